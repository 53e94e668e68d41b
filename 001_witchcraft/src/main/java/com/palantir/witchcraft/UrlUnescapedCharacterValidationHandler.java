/*
 * Inspects each request's URI and query string for the first character that HttpRequestParser does
 * not allow in a request target, and always passes the request on to the next handler. When it
 * finds such a character, it adds two log parameters to the exchange: a flag and the offending
 * character. It also attaches a shared completion listener that marks a meter once the response
 * has finished, but only if the final status is not 4xx or 5xx.
 */
package com.palantir.witchcraft;

import com.codahale.metrics.Meter;
import com.palantir.conjure.java.undertow.runtime.SafeExchangeCompletionListener;
import com.palantir.logsafe.SafeArg;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import com.palantir.witchcraft.logging.undertow.RequestLoggingAttachments;
import com.palantir.witchcraft.metrics.undertow.UndertowServerMetrics;

import io.undertow.server.ExchangeCompletionListener;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.server.protocol.http.HttpRequestParser;

final class UrlUnescapedCharacterValidationHandler implements HttpHandler {
    private static final SafeArg<Boolean> UNESCAPED_CHARACTERS_IN_URL_ARG = SafeArg.of("_unescapedCharactersInUrl", true);
    private static final String UNESCAPED_CHARACTER_PARAM = "_unescapedCharacter";

    private final HttpHandler next;
    /**
     * One listener instance serves every exchange; it keeps no per-exchange state and reads only
     * the final status code.
     */
    private final ExchangeCompletionListener listener;

    UrlUnescapedCharacterValidationHandler(HttpHandler next, TaggedMetricRegistry registry) {
        this.next = next;
        UndertowServerMetrics metrics = UndertowServerMetrics.of(registry);
        Meter unescapedCharacterMeter = metrics.requestUnescapedCharacter();
        // Only requests that did not end in a client or server error are counted
        this.listener = SafeExchangeCompletionListener.of(exchange -> {
            // Integer division gives the status family: 404 / 100 = 4 is skipped, while 200 / 100
            // = 2 is counted.
            int statusCodeFamily = exchange.getStatusCode() / 100;
            if (statusCodeFamily != 4 && statusCodeFamily != 5) {
                unescapedCharacterMeter.mark();
            }
        });
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        // Validation only records; the request goes to next either way.
        validate(exchange);
        next.handleRequest(exchange);
    }

    private void validate(HttpServerExchange exchange) {
        // The query string is scanned only if the URI passed, so at most one failure is recorded
        // and the listener is added at most once per exchange.
        if (validate(exchange, exchange.getRequestURI())) {
            validate(exchange, exchange.getQueryString());
        }
    }

    private boolean validate(HttpServerExchange exchange, String string) {
        if (string != null) {
            for (int i = 0; i < string.length(); i++) {
                char currentChar = string.charAt(i);
                if (!HttpRequestParser.isTargetCharacterAllowed(currentChar)) {
                    // The scan stops at the first disallowed character, so only that one is
                    // logged.
                    onFailure(exchange, currentChar);
                    return false;
                }
            }
        }
        return true;
    }

    private void onFailure(HttpServerExchange exchange, char currentChar) {
        RequestLoggingAttachments.addParam(exchange, UNESCAPED_CHARACTERS_IN_URL_ARG);
        RequestLoggingAttachments.addParam(exchange, SafeArg.of(UNESCAPED_CHARACTER_PARAM, Character.toString(currentChar)));
        exchange.addExchangeCompleteListener(listener);
    }
}
