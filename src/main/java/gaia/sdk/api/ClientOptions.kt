package gaia.sdk.api

/**
 * The options a client is created with. The client hands them on to its transporter with every
 * request.
 */
class ClientOptions
