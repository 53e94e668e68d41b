// Stand-in for an outside library: marks a parameter that must not receive objects using javax annotations (a compile-time check hint).
package com.palantir.errorprone;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.PARAMETER)
public @interface ForbidJavax {}
