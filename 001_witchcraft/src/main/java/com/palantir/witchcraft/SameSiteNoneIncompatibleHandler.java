/*
 * Adds a listener to each request that runs just before the response is committed and removes the
 * SameSite=None attribute from response cookies when the Undertow checker says the client's
 * User-Agent should not receive it. Other cookies, and compatible or unidentified clients, are
 * left unchanged.
 */
package com.palantir.witchcraft;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.server.ResponseCommitListener;
import io.undertow.server.handlers.Cookie;
import io.undertow.server.handlers.CookieSameSiteMode;
import io.undertow.util.Headers;
import io.undertow.util.SameSiteNoneIncompatibleClientChecker;

final class SameSiteNoneIncompatibleHandler implements HttpHandler {

    /* next handler in the chain */
    private final HttpHandler next;

    SameSiteNoneIncompatibleHandler(final HttpHandler next) {
        this.next = next;
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        // Registered before calling the next handler, since that handler may commit the response.
        exchange.addResponseCommitListener(SameSiteNoneIncompatibleResponseCommitListener.INSTANCE);
        next.handleRequest(exchange);
    }

    private enum SameSiteNoneIncompatibleResponseCommitListener implements ResponseCommitListener {
        INSTANCE;

        public void beforeCommit(HttpServerExchange exchange) {
            boolean checked = false;
            for (Cookie cookie : exchange.responseCookies()) {
                if (!CookieSameSiteMode.NONE.toString().equals(cookie.getSameSiteMode())) {
                    continue;
                }

                // The User-Agent is read at most once, and only when a SameSite=None cookie
                // exists; a missing header or a compatible client returns early and leaves every
                // cookie as is.
                if (!checked) {
                    String userAgent = exchange.getRequestHeaders().getFirst(Headers.USER_AGENT);
                    if (userAgent == null
                            || SameSiteNoneIncompatibleClientChecker.shouldSendSameSiteNone(userAgent)) {
                        return;
                    }
                    checked = true;
                }

                cookie.setSameSite(false);
            }
        }
    }
}
