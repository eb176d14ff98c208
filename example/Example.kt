import gaia.sdk.api.ClientOptions
import gaia.sdk.atlas.AtlasClient
import gaia.sdk.atlas.AtlasRequest
import reactor.core.publisher.Mono

/**
 * Runs each kind of request through the endpoint's stand-in, as a caller would, and prints
 * each response. The text is taken from the arguments.
 */
fun main(args: Array<String>) {
    val text = args.joinToString(" ")
    val client = AtlasClient(ClientOptions(), AtlasEndpointStub())

    val request = AtlasRequest.create(text) {
        txt()
        lex()
        ner {
            location()
            datetime()
        }
        preprocessors.addPunctuation = true
    }
    println(Mono.from(client.execute(request)).block())

    println(Mono.from(client.execute(AtlasRequest.full(text, nerList = listOf("location", "person")))).block())

    val statement = """query atlas(${'$'}text: String!) { nlu(text: ${'$'}text) { txt raw }}"""
    println(Mono.from(client.executeNative(statement, mapOf("text" to text))).block())
}
