package gaia.sdk.api

import org.reactivestreams.Publisher

/**
 * The transporter interface. The caller of the SDK hands an implementation in, which carries
 * each request to the endpoint.
 */
interface ITransporter {
    /**
     * Sends the serialized payload to the endpoint.
     *
     * @param options The options of the client that sends the request
     * @param type The type the endpoint's reply is read into
     * @param payload The serialized payload
     * @return The awaitable reply
     */
    fun <T : Any> transport(options: ClientOptions, type: Class<T>, payload: ByteArray): Publisher<T>
}
