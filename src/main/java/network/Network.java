/*
 * The single call every network layer implements, so wrappers and the HTTP sender can be stacked.
 */
package network;

import http.Response;

/** Sends one request to the backend; decorators (413 and 422 retries) wrap the HTTP network. */
public interface Network {
    Response makeRequest(androidx.viewpager2.widget.FormRequest request);
}
