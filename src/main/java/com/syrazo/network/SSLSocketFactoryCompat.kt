/*
 * An SSLSocketFactory that forwards every call to a wrapped delegate factory. Each createSocket
 * overload routes the delegate's socket through enableTls12 before handing it back. The delegate
 * comes either from a fresh default TLS context or from a factory the caller supplies.
 */
package com.syrazo.network

import java.net.InetAddress
import java.net.Socket

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

class SSLSocketFactoryCompat : SSLSocketFactory {

    /**
     * Set exactly once by whichever constructor runs; all overrides read only this.
     */
    private val delegate: SSLSocketFactory

    constructor() {
        var context = SSLContext.getInstance("TLS")
        // Passing null for key managers, trust managers and the random source makes JSSE use its
        // installed defaults.
        context.init(null, null, null)
        delegate = context.getSocketFactory()
    }

    /**
     * Wraps an existing factory, for example one from a custom SSLContext, so its trust setup is
     * kept.
     */
    constructor(base: SSLSocketFactory) {
        delegate = base
    }

    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.getDefaultCipherSuites()
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.getSupportedCipherSuites()
    }

    /**
     * This layered overload wraps an already-connected plain socket.
     */
    override fun createSocket(socket: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        return enableTls12(delegate.createSocket(socket, host, port, autoClose))
    }

    override fun createSocket(host: String, port: Int): Socket {
        return enableTls12(delegate.createSocket(host, port))
    }

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        return enableTls12(delegate.createSocket(host, port, localHost, localPort))
    }

    override fun createSocket(host: InetAddress, port: Int): Socket {
        return enableTls12(delegate.createSocket(host, port))
    }

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        return enableTls12(delegate.createSocket(address, port, localAddress, localPort))
    }

    // Sockets are passed through unchanged.
    private fun enableTls12(socket: Socket): Socket {

        return socket
    }

    companion object {
        private val TLS_V12_ONLY = arrayOf("TLSv1.2")
    }
}
