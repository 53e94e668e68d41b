/*
 * Passes every OpenListener call straight to a wrapped listener. Subclasses can override only the
 * calls they need to intercept, and all other calls keep the delegate's behavior.
 */
package com.palantir.witchcraft;

import io.undertow.connector.ByteBufferPool;
import io.undertow.server.ConnectorStatistics;
import io.undertow.server.HttpHandler;
import io.undertow.server.OpenListener;

import org.xnio.OptionMap;
import org.xnio.StreamConnection;

/**
 * Utility forwarding {@link OpenListener}.
 */
abstract class ForwardingOpenListener implements OpenListener {
    /**
     * Receives every call that a subclass does not override. The root handler, options, buffer
     * pool and statistics all live on the delegate, not on this wrapper.
     */
    private final OpenListener delegate;

    ForwardingOpenListener(OpenListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void handleEvent(StreamConnection channel) {
        // Each accepted connection is handed to the delegate unless a subclass overrides this
        // method.
        delegate.handleEvent(channel);
    }

    @Override
    public HttpHandler getRootHandler() {
        return delegate.getRootHandler();
    }

    @Override
    public void setRootHandler(HttpHandler httpHandler) {
        // The new handler is stored on the delegate, so a later getRootHandler returns it.
        delegate.setRootHandler(httpHandler);
    }

    @Override
    public OptionMap getUndertowOptions() {
        return delegate.getUndertowOptions();
    }

    @Override
    public void setUndertowOptions(OptionMap optionMap) {
        delegate.setUndertowOptions(optionMap);
    }

    @Override
    public ByteBufferPool getBufferPool() {
        return delegate.getBufferPool();
    }

    @Override
    public ConnectorStatistics getConnectorStatistics() {
        return delegate.getConnectorStatistics();
    }

    @Override
    public void closeConnections() {
        delegate.closeConnections();
    }
}
