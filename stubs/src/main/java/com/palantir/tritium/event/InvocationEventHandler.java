// Stand-in for an outside library: receives the start and the outcome of each instrumented invocation.
package com.palantir.tritium.event;

import java.lang.reflect.Method;
import javax.annotation.Nullable;

public interface InvocationEventHandler<C extends InvocationContext> {

    /** Called before the invocation; the returned context is handed to onSuccess or onFailure. */
    C preInvocation(Object instance, Method method, Object[] args);

    void onSuccess(C context, @Nullable Object result);

    void onFailure(C context, Throwable cause);
}
