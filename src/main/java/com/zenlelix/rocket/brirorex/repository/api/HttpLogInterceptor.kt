/*
 * Logs every HTTP exchange passing through an OkHttp chain to BoosterLogger. It writes the request
 * line, headers and text body, then proceeds and logs status, timing, headers and the text
 * response body. Bodies are read only through copies or clones, so the request still goes out and
 * the caller still receives the full response body. Gzip responses are inflated from a clone just
 * for logging. The top-level isProbablyUtf8 check decides whether a body is printed or reported
 * only by size.
 */
package com.zenlelix.rocket.brirorex.repository.api

import androidx.annotation.RequiresApi
import com.zenlelix.rocket.brirorex.utils.BoosterLogger
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import okio.GzipSource
import java.io.EOFException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets.UTF_8
import java.util.concurrent.TimeUnit

class HttpLogInterceptor : Interceptor {

    private val TAG = "HttpLogInterceptor"

    @Volatile
    private var headersToRedact = emptySet<String>()

    /**
     * Returns true only when Content-Encoding is present and is neither identity nor gzip,
     * ignoring case. For example, "br" gives true, "GZIP" gives false and a missing header gives
     * false.
     */
    private fun bodyHasUnknownEncoding(headers: Headers): Boolean {
        val contentEncoding = headers["Content-Encoding"] ?: return false
        return !contentEncoding.equals("identity", ignoreCase = true) &&
            !contentEncoding.equals("gzip", ignoreCase = true)
    }

    @RequiresApi(19)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val requestBody = request.body

        // chain.connection() is null for an application interceptor, so the route is appended only
        // when a connection exists.
        val connection = chain.connection()
        var requestStartMessage =
            "--> ${request.method} ${request.url}${if (connection != null) " " + connection.route() else ""}"
        if (requestBody != null) {
            // contentLength() is -1 when the size is unknown, which logs "(-1-byte body)".
            requestStartMessage += " (${requestBody.contentLength()}-byte body)"
        }
        BoosterLogger.i("$TAG:$requestStartMessage")

        // Content-Type and Content-Length are taken from the body only when the request has no
        // such header, so they are not printed twice by the header loop below.
        val headers = request.headers.apply {
            if (requestBody != null) {
                val contentType = requestBody.contentType()
                if (contentType != null) {
                    if (get("Content-Type") == null) {
                        BoosterLogger.i("$TAG Content-Type: $contentType")
                    }
                }
                if (requestBody.contentLength() != -1L) {
                    if (get("Content-Length") == null) {
                        BoosterLogger.i("$TAG Content-Length: ${requestBody.contentLength()}")
                    }
                }
            }
            for (i in 0 until size) {
                val name = name(i)
                BoosterLogger.i("$TAG$name: ${if (headersToRedact.contains(name)) "██" else value(i)}")
            }
        }

        // Duplex and one-shot bodies are skipped because writing them here would consume the data
        // the network step still has to send.
        if (requestBody == null) {
            BoosterLogger.i("$TAG --> END ${request.method}")
        } else if (bodyHasUnknownEncoding(request.headers)) {
            BoosterLogger.i("$TAG --> END ${request.method} (encoded body omitted)")
        } else if (requestBody.isDuplex()) {
            BoosterLogger.i("$TAG --> END ${request.method} (duplex request body omitted)")
        } else if (requestBody.isOneShot()) {
            BoosterLogger.i("$TAG --> END ${request.method} (one-shot body omitted)")
        } else {
            // Only a repeatable body reaches this branch, so it can be written once into this
            // buffer for logging and again when the request is sent.
            val buffer = Buffer()
            requestBody.writeTo(buffer)

            val contentType = requestBody.contentType()
            // The charset comes from Content-Type and falls back to UTF-8 when there is no type or
            // no charset parameter.
            val charset: Charset = contentType?.charset(UTF_8) ?: UTF_8

            if (buffer.isProbablyUtf8()) {
                BoosterLogger.i("$TAG${buffer.readString(charset)}")
                BoosterLogger.i("$TAG --> END ${request.method} (${requestBody.contentLength()}-byte body)")
            } else {
                BoosterLogger.i("$TAG --> END ${request.method} (binary ${requestBody.contentLength()}-byte body omitted)")
            }
        }

        val startNs = System.nanoTime()
        // A failure is logged and then rethrown unchanged, so callers see the same exception.
        val response: Response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            BoosterLogger.i("$TAG <-- HTTP FAILED: $e")
            throw e
        }

        // The elapsed time covers everything downstream of this interceptor, including the network
        // round trip.
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)

        // `!!` throws NullPointerException if the response carries no body.
        val responseBody = response.body!!
        val contentLength = responseBody.contentLength()
        BoosterLogger.i(
            "$TAG <-- ${response.code}${if (response.message.isEmpty()) "" else ' ' + response.message} ${response.request.url} (${tookMs}ms)",
        )

        response.headers.apply {
            for (i in 0 until this@apply.size) {
                val name = name(i)
                BoosterLogger.i("$TAG$name: ${if (headersToRedact.contains(name)) "██" else value(i)}")
            }
        }

        if (bodyHasUnknownEncoding(response.headers)) {
            BoosterLogger.i("$TAG <-- END HTTP (encoded body omitted)")
        } else {
            val source = responseBody.source()
            // Requesting Long.MAX_VALUE pulls the whole body into the source's buffer without
            // consuming it, so the whole body is held in memory.
            source.request(Long.MAX_VALUE) // Buffer the entire body.
            val contentEncoding = response.headers["Content-Encoding"]
            var buffer = source.buffer
            var gzippedLength: Long? = null

            // A clone is inflated so the compressed bytes stay intact for the caller. For example,
            // 300 gzipped bytes that inflate to 1200 are logged as "(1200-byte, 300-gzipped-byte
            // body)".
            if ("gzip".equals(contentEncoding, ignoreCase = true)) {
                gzippedLength = buffer.size
                GzipSource(buffer.clone()).use { gzippedResponseBody ->
                    buffer = Buffer()
                    buffer.writeAll(gzippedResponseBody)
                }
            }

            val contentType = responseBody.contentType()
            val charset: Charset = contentType?.charset(UTF_8) ?: UTF_8

            if (!buffer.isProbablyUtf8()) {
                BoosterLogger.i("$TAG <-- END HTTP (binary ${buffer.size}-byte body omitted)")
                return response
            }

            // A declared length of 0 skips printing, but -1 (unknown) still prints. The clone is
            // needed because, for plain bodies, buffer is the source's own buffer and reading it
            // would drain the caller's body.
            if (contentLength != 0L) {
                BoosterLogger.i("$TAG${buffer.clone().readString(charset)}")
            }

            if (gzippedLength != null) {
                BoosterLogger.i("$TAG <-- END HTTP (${buffer.size}-byte, $gzippedLength-gzipped-byte body)")
            } else {
                BoosterLogger.i("$TAG <-- END HTTP (${buffer.size}-byte body)")
            }
        }

        return response
    }
}

/**
 * Copies at most the first 64 bytes and decodes up to 16 code points from them. Any control
 * character other than whitespace returns false, so a tab passes and a 0x00 byte fails. A
 * multi-byte sequence cut off by the 64-byte limit raises EOFException, which also returns false.
 * An empty buffer returns true.
 */
fun Buffer.isProbablyUtf8(): Boolean {
    return try {
        val prefix = Buffer()
        val byteCount = size.coerceAtMost(64)
        copyTo(prefix, 0, byteCount)
        for (i in 0 until 16) {
            if (prefix.exhausted()) break
            val codePoint = prefix.readUtf8CodePoint()
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                return false
            }
        }
        true
    } catch (_: EOFException) {
        false
    }
}
