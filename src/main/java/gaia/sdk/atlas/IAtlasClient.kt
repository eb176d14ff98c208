package gaia.sdk.atlas

import gaia.sdk.api.ClientOptions
import org.reactivestreams.Publisher

/**
 * The basic atlas client interface
 */
interface IAtlasClient {
    /**
     * The options to invoke the SDK
     */
    val options: ClientOptions

    /**
     * Executes a statement per native query
     *
     * @param statement The actual statement
     * @param variables The variables
     * @param preprocessors The optional list of pre-processors
     * @return The awaitable response
     */
    fun executeNative(statement: String, variables: Map<String, Any>, preprocessors: MutableList<String> = mutableListOf()): Publisher<AtlasResponse>

    /**
     * Executes the request denoted by the request.
     *
     * @param request The request
     * @return The awaitable response
     */
    fun execute(request: AtlasRequest): Publisher<AtlasResponse>
}
