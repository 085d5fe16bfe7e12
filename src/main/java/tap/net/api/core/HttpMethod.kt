/*
 * The two request methods RequestParams chooses between: POST, otherwise GET.
 */
package tap.net.api.core

enum class HttpMethod {
    GET,
    POST
}
