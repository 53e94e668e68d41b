// Stand-in for an outside library: a TLS context wrapper that counts the TLS engines (connections) it creates.
package com.palantir.tritium.metrics;

import com.codahale.metrics.Meter;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;
import java.security.KeyManagementException;
import java.security.SecureRandom;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/** Records {@code tls.engine.created} (meter); everything else is the delegate's. */
final class InstrumentedSslContext extends SSLContext {

    private InstrumentedSslContext(SSLContext delegate, Meter created) {
        super(new Spi(delegate, created), delegate.getProvider(), delegate.getProtocol());
    }

    static SSLContext wrap(SSLContext delegate, TaggedMetricRegistry registry, String name) {
        return new InstrumentedSslContext(
                delegate, registry.meter(MetricRegistries.name("tls.engine.created", "context", name)));
    }

    private static final class Spi extends SSLContextSpi {
        private final SSLContext delegate;
        private final Meter created;

        Spi(SSLContext delegate, Meter created) {
            this.delegate = delegate;
            this.created = created;
        }

        @Override
        protected void engineInit(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random)
                throws KeyManagementException {
            delegate.init(keyManagers, trustManagers, random);
        }

        @Override
        protected SSLSocketFactory engineGetSocketFactory() {
            return delegate.getSocketFactory();
        }

        @Override
        protected SSLServerSocketFactory engineGetServerSocketFactory() {
            return delegate.getServerSocketFactory();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine() {
            SSLEngine engine = delegate.createSSLEngine();
            created.mark();
            return engine;
        }

        @Override
        protected SSLEngine engineCreateSSLEngine(String host, int port) {
            SSLEngine engine = delegate.createSSLEngine(host, port);
            created.mark();
            return engine;
        }

        @Override
        protected SSLSessionContext engineGetServerSessionContext() {
            return delegate.getServerSessionContext();
        }

        @Override
        protected SSLSessionContext engineGetClientSessionContext() {
            return delegate.getClientSessionContext();
        }

        @Override
        protected SSLParameters engineGetDefaultSSLParameters() {
            return delegate.getDefaultSSLParameters();
        }

        @Override
        protected SSLParameters engineGetSupportedSSLParameters() {
            return delegate.getSupportedSSLParameters();
        }
    }
}
