/*
 * Builds a multipart/form-data body by hand for a Volley request and returns the reply as text.
 * getBody writes one part per text parameter, then one part per file with its bytes, then the
 * closing boundary. getBodyContentType announces the same boundary field, so the two always match.
 * parseNetworkResponse decodes the reply, and deliverResponse passes it to the listener.
 */
package radio.app.helpers

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.charset.Charset

/**
 * Sends textParams and fileParams as one multipart/form-data body. Each file part takes its
 * Content-Type from contentTypes under the same name. The answer is delivered as text.
 */
class MultipartRequest(
    method: Int,
    url: String,
    private val listener: Response.Listener<String>,
    errorListener: Response.ErrorListener,
    private val textParams: Map<String, String>,
    private val fileParams: Map<String, File>,
    private val contentTypes: Map<String, String>
) : Request<String>(method, url, errorListener) {

    /**
     * The boundary is made once per request from the current time, and it must not occur inside
     * any part's content.
     */
    private val boundary = "----RadioAppBoundary" + System.currentTimeMillis()

    override fun getBodyContentType(): String = "multipart/form-data; boundary=$boundary"

    override fun getBody(): ByteArray {
        val body = ByteArrayOutputStream()
        fun write(text: String) = body.write(text.toByteArray(Charsets.UTF_8))
        textParams.forEach { (name, value) ->
            write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n")
        }
        fileParams.forEach { (name, file) ->
            write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"${file.name}\"\r\n")
            write("Content-Type: ${contentTypes[name] ?: "application/octet-stream"}\r\n\r\n")
            // The whole file is read into memory and copied into the body.
            body.write(file.readBytes())
            write("\r\n")
        }
        // The final boundary ends with two extra dashes, which closes the body.
        write("--$boundary--\r\n")
        return body.toByteArray()
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
        // The charset comes from the response's Content-Type header, and UTF-8 is used when none
        // is given.
        val text = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response))
    }

    override fun deliverResponse(response: String) {
        listener.onResponse(response)
    }
}
