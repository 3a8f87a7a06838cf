/*
 * Checks that cancelling a running M3c service function still sends its stop request. The test
 * installs an Elm327Session over an in-memory stream pair that answers each command as soon as it
 * is written, and it records every command sent. It cancels the job once the start request has
 * gone out, then checks the last request that begins with 30.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m3c

import com.dradavia.coodiag.core.elm327.Elm327Session
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class M3cDiagnosticReaderTest {
    @After
    fun disconnect() = ObdRuntimeSession.INSTANCE.disconnect()

    /** An ECU that accepts every request (the service id + 0x40, the rest echoed), as no locked ECU does. */
    @Test
    fun cancellingARunningOutputStillSendsStop() = runBlocking {
        val sent = CopyOnWriteArrayList<String>()
        val replies = ConcurrentLinkedQueue<Byte>()
        val line = StringBuilder()
        // Reads take bytes from the reply queue and return -1 while the queue is empty.
        val input = object : InputStream() {
            override fun available() = replies.size
            override fun read() = replies.poll()?.toInt()?.and(0xFF) ?: -1
        }
        // Written bytes collect into a line until a carriage return. The trimmed command is then
        // recorded, and its reply is queued ending in \r\r> like an adapter reply.
        val output = object : OutputStream() {
            override fun write(b: Int) {
                if (b != '\r'.code) { line.append(b.toChar()); return }
                val command = line.toString().trim().also { line.clear() }.also { sent += it }
                // AT commands get OK. Any other command gets its first byte plus 0x40 with the
                // rest echoed, so 30090701 is answered with 70090701.
                val reply = if (command.startsWith("AT")) "OK" else "%02X".format(command.take(2).toInt(16) + 0x40) + command.drop(2)
                "$reply\r\r>".toByteArray().forEach { replies += it }
            }
        }
        ObdRuntimeSession.INSTANCE.setElm327Session(Elm327Session(input, output))
        val fuelPump = M3cDefinitions.serviceFunctions.single { it.id == "m3c_fuel_pump" }

        val job = launch(Dispatchers.Default) { M3cDiagnosticReader.executeServiceFunction(fuelPump, true) }
        // Waits for the start request 30090701, so the cancel hits an output that is already
        // running.
        while ("30090701" !in sent) delay(10)
        // cancelAndJoin returns only after the job has finished, including any request it sends
        // while cancelling.
        job.cancelAndJoin()

        // The last request beginning with 30 must be the stop, 30090401, sent after the start.
        assertEquals("30090401", sent.last { it.startsWith("30") })
    }
}
