/*
 * Holds one backend answer in final fields; the headers list is stored as passed, without a copy.
 */
package http;

import java.util.List;

/** A backend's answer: status, headers in the order received, and the body as text (empty for 304). */
public class Response {
    public final int status;
    public final List<Header> headers;
    public final String body;

    public Response(int status, List<Header> headers, String body) {
        this.status = status;
        this.headers = headers;
        this.body = body;
    }
}
