package com.palantir.witchcraft.jersey;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that sets a limit on the request size (in bytes).
 *
 * <p>Method-level annotation for managing custom limits on specific endpoints. In the following example,
 * `uploadFile` accepts request bodies up to 1000000 bytes (or 1MB) and `plainTextEndpoint` accepts request bodies up
 * to 50000000 bytes (or 50MB).
 *
 * <pre>
 * &#064;Service
 * public final class TestService {
 *     &#064;LimitRequestSize(1_000_000)
 *     public void uploadFile(TestData data) {}
 *
 *     &#064;LimitRequestSize(50_000_000)
 *     public void plainTextEndpoint(String data) {}
 * }
 * </pre>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LimitRequestSize {
    /**
     * Sentinel to lift the limit. Any other value is a byte count.
     */
    long UNLIMITED = -1L;

    /**
     * 50_000_000 bytes, the same as RequestLimitingInterceptor.DEFAULT_MAX_REQUEST_SIZE_BYTES.
     */
    long value() default 50_000_000;
}
