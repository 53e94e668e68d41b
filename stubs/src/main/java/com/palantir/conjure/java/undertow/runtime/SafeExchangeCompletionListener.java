// Stand-in for an outside library: an exchange completion listener that never breaks the listener chain.
package com.palantir.conjure.java.undertow.runtime;

import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;
import io.undertow.server.ExchangeCompletionListener;
import io.undertow.server.HttpServerExchange;
import java.util.function.Consumer;

public final class SafeExchangeCompletionListener {
    private static final SafeLogger log = SafeLoggerFactory.get(SafeExchangeCompletionListener.class);

    private SafeExchangeCompletionListener() {}

    /** Runs the action, logs anything it throws, and always proceeds to the next listener. */
    public static ExchangeCompletionListener of(Consumer<HttpServerExchange> action) {
        return (exchange, nextListener) -> {
            try {
                action.accept(exchange);
            } catch (Throwable t) {
                log.error("Exchange completion listener failed", t);
            } finally {
                nextListener.proceed();
            }
        };
    }
}
