/*
 * Checks the payload AtlasClient hands its transporter. It does this with a transporter that
 * parses each payload back into a JSON tree and keeps the options and reply type it was given.
 * Each test calls the client, then reads what the transporter recorded. JUnit 5 builds a fresh
 * test instance per test method, so the payload list starts empty in each test.
 */
package gaia.sdk.atlas

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import gaia.sdk.api.ClientOptions
import gaia.sdk.api.ITransporter
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.reactivestreams.Publisher

class AtlasClientTest {
    /**
     * Keeps what the client hands it, as a caller's transporter would receive it.
     */
    private class RecordingTransporter : ITransporter {
        val payloads = mutableListOf<JsonNode>()
        var options: ClientOptions? = null
        var type: Class<*>? = null
        /**
         * Its subscribe body does nothing, so it never signals a subscriber; the tests only check
         * that the client returns this same object.
         */
        val publisher = Publisher<Any> { }

        @Suppress("UNCHECKED_CAST")
        override fun <T : Any> transport(options: ClientOptions, type: Class<T>, payload: ByteArray): Publisher<T> {
            this.options = options
            this.type = type
            // Parsing lets the tests compare fields and values rather than the byte layout of the
            // serialized JSON.
            payloads.add(ObjectMapper().readTree(payload))
            return publisher as Publisher<T>
        }
    }

    private val options = ClientOptions()
    private val transporter = RecordingTransporter()
    private val client = AtlasClient(options, transporter)

    @Test
    fun `execute sends the statement, variables and preprocessors`() {
        // Taken before the first call, so the sent timestamp must fall between this value and the
        // time of the check.
        val before = System.currentTimeMillis()
        val returned = client.execute(AtlasRequest.create("Meet me", true) {
            txt()
            cls()
            preprocessors.removeSignature = true
            preprocessors.addPunctuation = true
        })
        client.execute(AtlasRequest.create("Graz") { raw() })
        // Each execute call adds one payload, so the two calls above give first and second in that
        // order.
        val (first, second) = transporter.payloads

        assertSame(transporter.publisher, returned)
        assertSame(options, transporter.options)
        assertEquals(AtlasResponse::class.java, transporter.type)
        assertEquals(
            "query atlas(\$text: String!, \$merge: Boolean!) { nlu(text: \$text, merge: \$merge) { txt cls }}",
            first["statement"].asText()
        )
        assertEquals("""{"text":"Meet me","merge":true}""", first["variables"].toString())
        // Expected in this order although the flags were set the other way round.
        assertEquals("""["addPunctuation","removeSignature"]""", first["preprocessors"].toString())
        assertEquals("[]", second["preprocessors"].toString())
        assertTrue(first["timestamp"].asLong() in before..System.currentTimeMillis())
        assertTrue(first["nonce"].isTextual)
        // The nonce is sent as text, and the second request's nonce must be the first one's plus
        // one.
        assertEquals(first["nonce"].asText().toLong() + 1, second["nonce"].asText().toLong())
    }

    @Test
    fun `executeNative sends the statement and variables as given`() {
        // The statement and variables are passed as given; the Boolean false must arrive as a JSON
        // false, not as text.
        client.executeNative("query { nlu { txt } }", mapOf("text" to "Graz", "merge" to false))
        val payload = transporter.payloads.single()

        assertEquals("query { nlu { txt } }", payload["statement"].asText())
        assertEquals("""{"text":"Graz","merge":false}""", payload["variables"].toString())
        assertEquals("[]", payload["preprocessors"].toString())
    }
}
