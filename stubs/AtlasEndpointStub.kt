import com.fasterxml.jackson.databind.ObjectMapper
import gaia.sdk.api.ClientOptions
import gaia.sdk.api.ITransporter
import org.reactivestreams.Publisher
import reactor.core.publisher.Mono

/**
 * A plain stand-in for the atlas endpoint, which can't be had here. It does no lexicon,
 * dependency or entity work: it reads the text from the payload's variables and answers it
 * back as the one nlu entry's txt and raw.
 */
class AtlasEndpointStub : ITransporter {
    /**
     * JSON serializer.
     */
    private val json = ObjectMapper()

    override fun <T : Any> transport(options: ClientOptions, type: Class<T>, payload: ByteArray): Publisher<T> = Mono.fromCallable {
        val text = json.readTree(payload).path("variables").path("text").asText()
        json.convertValue(mapOf("data" to mapOf("nlu" to listOf(mapOf("txt" to text, "raw" to text)))), type)
    }
}
