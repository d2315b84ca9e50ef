// Stand-in for the protocol framework's socket wire: the same messages the in-process wire hands
// over, carried between two processes over a TCP connection on this machine (127.0.0.1). Each
// message is a frame: the entity's id, the length, the bytes. A server listens on a port (a free
// one when none is given) and takes one client; what is sent before the peer connects waits, and so
// does what arrives for an entity not bound yet. Messages are delivered on the scheduler.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.reactive.Property
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket

abstract class SocketWire private constructor(protected val lifetime: Lifetime, private val scheduler: IScheduler, val id: String) : IWire {
    override val connected = Property(false)
    private val entities = HashMap<RdId, IRdWireable>()
    private val pending = HashMap<RdId, MutableList<ByteArray>>()
    private val unsent = mutableListOf<Pair<RdId, ByteArray>>()
    private var output: DataOutputStream? = null
    private var socket: Socket? = null

    init {
        lifetime.onTermination { close() }
    }

    override fun send(id: RdId, writer: (AbstractBuffer) -> Unit) {
        val bytes = ByteArrayBuffer().also(writer).toByteArray()
        synchronized(this) {
            val out = output ?: return run { unsent.add(id to bytes) }
            write(out, id, bytes)
        }
    }

    private fun write(out: DataOutputStream, id: RdId, bytes: ByteArray) {
        try {
            out.writeLong(id.hash)
            out.writeInt(bytes.size)
            out.write(bytes)
            out.flush()
        } catch (e: IOException) {
            close()
        }
    }

    override fun advise(lifetime: Lifetime, entity: IRdWireable) {
        val queued = synchronized(this) {
            entities[entity.rdid] = entity
            pending.remove(entity.rdid).orEmpty()
        }
        lifetime.onTermination { synchronized(this) { if (entities[entity.rdid] === entity) entities.remove(entity.rdid) } }
        queued.forEach { bytes -> scheduler.queue { entity.onWireReceived(ByteArrayBuffer.of(bytes)) } }
    }

    /** Starts the exchange over a connected socket: sends what waited, then reads until the connection ends. */
    protected fun connect(connection: Socket) {
        synchronized(this) {
            if (lifetime.isNotAlive) return connection.close()
            socket = connection
            val out = DataOutputStream(connection.getOutputStream().buffered())
            unsent.forEach { (id, bytes) -> write(out, id, bytes) }
            unsent.clear()
            output = out
        }
        connected.value = true
        Thread({ read(connection) }, "$id reader").apply { isDaemon = true }.start()
    }

    private fun read(connection: Socket) {
        try {
            val input = DataInputStream(connection.getInputStream().buffered())
            while (true) {
                val id = RdId(input.readLong())
                val bytes = ByteArray(input.readInt()).also { input.readFully(it) }
                val entity = synchronized(this) {
                    entities[id] ?: run { pending.getOrPut(id) { mutableListOf() }.add(bytes); null }
                }
                if (entity != null) scheduler.queue { entity.onWireReceived(ByteArrayBuffer.of(bytes)) }
            }
        } catch (e: IOException) {
            close()
        }
    }

    protected open fun close() {
        synchronized(this) {
            output = null
            socket?.runCatching { close() }
        }
        connected.value = false
    }

    /** Listens on 127.0.0.1 at [port], or at a free port when it is null, and takes one client. */
    class Server(lifetime: Lifetime, scheduler: IScheduler, port: Int?, optId: String) : SocketWire(lifetime, scheduler, optId) {
        private val serverSocket = ServerSocket(port ?: 0, 1, InetAddress.getLoopbackAddress())

        /** The port clients connect to. */
        val port: Int get() = serverSocket.localPort

        init {
            Thread({
                try {
                    connect(serverSocket.accept())
                } catch (e: IOException) {
                    // closed before a client came
                }
            }, "$optId accept").apply { isDaemon = true }.start()
        }

        override fun close() {
            serverSocket.runCatching { close() }
            super.close()
        }
    }

    /** Connects to the server at [port] on 127.0.0.1. */
    class Client(lifetime: Lifetime, scheduler: IScheduler, port: Int, optId: String) : SocketWire(lifetime, scheduler, optId) {
        init {
            connect(Socket(InetAddress.getLoopbackAddress(), port))
        }
    }
}
