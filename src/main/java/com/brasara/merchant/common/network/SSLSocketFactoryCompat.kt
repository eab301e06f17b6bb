/*
 * Wraps an SSLSocketFactory: the cipher suite queries go straight to the delegate, and every
 * createSocket overload makes the socket through the delegate and passes it through enableTls12
 * before returning it.
 */
package com.brasara.merchant.common.network

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

class SSLSocketFactoryCompat(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

    /**
     * The no-argument form takes the delegate from a "TLS" SSLContext initialized with null key
     * managers, trust managers and random source, so JSSE supplies its defaults.
     */
    constructor() : this(SSLContext.getInstance("TLS").apply { init(null, null, null) }.socketFactory)

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    /**
     * Layers TLS over the existing socket s; with autoClose true, closing the returned socket also
     * closes s.
     */
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket = delegate.createSocket(s, host, port, autoClose)
        .enableTls12()

    override fun createSocket(host: String, port: Int): Socket = delegate.createSocket(host, port)
        .enableTls12()

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket = delegate.createSocket(host, port, localHost, localPort)
        .enableTls12()

    override fun createSocket(host: InetAddress, port: Int): Socket = delegate.createSocket(host, port)
        .enableTls12()

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket = delegate.createSocket(address, port, localAddress, localPort)
        .enableTls12()

    private fun Socket.enableTls12(): Socket {
        return this
    }

    companion object {
        private val TLS_V12_ONLY: Array<String> = arrayOf("TLSv1.2")
    }

}
