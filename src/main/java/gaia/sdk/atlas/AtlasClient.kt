package gaia.sdk.atlas

import com.fasterxml.jackson.databind.ObjectMapper
import gaia.sdk.api.ClientOptions
import gaia.sdk.api.ITransporter
import org.reactivestreams.Publisher
import org.slf4j.LoggerFactory
import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicLong

/**
 * The atlas client. Simple wrapper to execute queries against the atlas endpoint
 *
 * @property options The options used initialize this client
 * @constructor
 * Creates a new atlas client.
 *
 * @param options The options
 * @param transporter The transporter the SDK should use
 */
class AtlasClient(override val options: ClientOptions, private val transporter: ITransporter): IAtlasClient {
    /**
     * JSON serializer.
     */
    private val json = ObjectMapper()

    /**
     * Nonce, incremented for every request sent.
     */
    private val nonce = AtomicLong(SecureRandom().nextLong())

    /**
     * Executes a native request.
     *
     * @param statement The statement
     * @param variables And variables to fill the statement
     * @param preprocessors A list of processors to apply to the request
     * @return Sends the atlas request
     */
    override fun executeNative(statement: String, variables: Map<String, Any>, preprocessors: MutableList<String>): Publisher<AtlasResponse> {
        val payload = hashMapOf<String, Any>()

        payload["statement"] = statement
        payload["variables"] = variables
        // Epoch milliseconds at the moment the payload is built.
        payload["timestamp"] = System.currentTimeMillis()
        // Each call takes a distinct value, even across threads, starting from a random seed so
        // separate clients are unlikely to share a sequence. Past Long.MAX_VALUE it wraps to
        // Long.MIN_VALUE. The value is sent as a decimal string.
        payload["nonce"] = nonce.getAndIncrement().toString()
        payload["preprocessors"] = preprocessors

        // Log the statement and its variables.
        if(log.isDebugEnabled) {
            log.debug("Statement: $statement")
            log.debug("Variables: $variables")
        }

        // The payload is serialized once, so the trace log shows exactly the bytes that are sent.
        val serialized = json.writeValueAsBytes(payload)

        // Potentially big map. Only log if trace enabled
        if(log.isTraceEnabled) {
            // Jackson writes UTF-8, but String(bytes) decodes with the platform default charset.
            log.trace("Payload: ${String(serialized)}")
        }

        return transporter.transport(options, AtlasResponse::class.java, serialized)
    }

    /**
     * Executes the request.
     *
     * @param request The request
     * @return The desired response
     */
    override fun execute(request: AtlasRequest): Publisher<AtlasResponse> {
        // Names are added in a fixed order, addPunctuation first. The list is empty when neither
        // flag is set.
        val preprocessors = mutableListOf<String>()

        // Setup the preprocessors
        if(request.preprocessors.addPunctuation) {
            preprocessors.add("addPunctuation")
        }

        if(request.preprocessors.removeSignature) {
            preprocessors.add("removeSignature")
        }

        // Fuse the fields into the statement.
        val statement = """query atlas(${'$'}text: String!, ${'$'}merge: Boolean!) { nlu(text: ${'$'}text, merge: ${'$'}merge) { ${request.fields.joinToString(" ")} }}"""

        // Delegate the request to native.
        return executeNative(statement, mapOf("text" to request.text, "merge" to request.merge), preprocessors)
    }

    /**
     * enclosingClass names the logger after AtlasClient rather than its companion.
     */
    companion object {
        /**
         * Logger
         */
        private val log = LoggerFactory.getLogger(Companion::class.java.enclosingClass)
    }
}
