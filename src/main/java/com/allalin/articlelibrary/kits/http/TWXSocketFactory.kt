/*
 * Wraps another SocketFactory so that every socket returned by any of its five createSocket
 * overloads is first tagged for Android traffic statistics.
 */
package com.allalin.articlelibrary.kits.http

import android.net.TrafficStats

import java.net.InetAddress
import java.net.Socket

import javax.net.SocketFactory

/**
 * SocketFactory ensuring data gets tagged for network statistics.
 *
 * @param delegate SocketFactory that actually creates connections.
 */
class TWXSocketFactory(private val delegate: SocketFactory) : SocketFactory() {

    /**
     * The unconnected socket is tagged before any connection is made on it.
     */
    override fun createSocket(): Socket {
        val socket = delegate.createSocket()
        return configureSocket(socket)
    }

    override fun createSocket(host: String, port: Int): Socket {
        val socket = delegate.createSocket(host, port)
        return configureSocket(socket)
    }

    override fun createSocket(host: String, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        val socket = delegate.createSocket(host, port, localAddress, localPort)
        return configureSocket(socket)
    }

    override fun createSocket(host: InetAddress, port: Int): Socket {
        val socket = delegate.createSocket(host, port)
        return configureSocket(socket)
    }

    override fun createSocket(host: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        val socket = delegate.createSocket(host, port, localAddress, localPort)
        return configureSocket(socket)
    }

    /**
     * Sets the calling thread's stats tag, then tags the socket, which takes the thread's current
     * tag. The thread tag stays set afterwards, so later traffic on that thread carries it too.
     */
    private fun configureSocket(socket: Socket): Socket {
        TrafficStats.setThreadStatsTag(200)
        TrafficStats.tagSocket(socket)
        return socket
    }
}
