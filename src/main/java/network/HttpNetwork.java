/*
 * Turns one form request into an HTTP exchange for a fixed route and method. makeRequest copies
 * the form into a key-sorted map and adds the timestamp and events fields. It URL-encodes the
 * non-null fields, then either appends them to the URL (GET) or writes them as the body. It reads
 * the status, every header and the body into a Response, and on a GET keeps the ETag through
 * platform.networkStore so the route's next GET can send If-None-Match. Any IOException along the
 * way becomes a RootAPIException.
 */
package network;

import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.exception.NetworkError;

import analytics.SupportAnalytics;
import http.Header;
import http.Response;
import platform.AndroidPlatform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sends a request's form to http://domain/route: as the body of a POST, as the query of a GET.
 * Each send stamps the form with the device clock corrected by the server time delta and carries the
 * analytics events that wait (events); a GET
 * carries the route's ETag and keeps the one the answer brings.
 */
public class HttpNetwork implements Network {
    public final String route;
    public final String method;
    public final AndroidPlatform platform;

    public HttpNetwork(String route, String method, AndroidPlatform platform) {
        this.route = route;
        this.method = method;
        this.platform = platform;
    }

    @Override
    public Response makeRequest(androidx.viewpager2.widget.FormRequest request) {
        // Copying into a TreeMap leaves the caller's form untouched and orders fields by key, so
        // the same form always encodes the same way; e.g. {b=2, a=x y} encodes as
        // a=x+y&b=2&…&timestamp=….
        Map<String, String> form = new TreeMap<>(request.form);
        // Seconds on the server's clock: 1000000000250 ms with a delta of 1.5 gives 1000000001.75,
        // written as "1000000001.750"; Locale.US keeps the decimal separator a dot whatever the
        // device locale.
        double seconds = System.currentTimeMillis() / 1000.0 + platform.getServerTimeDelta();
        form.put("timestamp", String.format(Locale.US, "%.3f", seconds));
        form.put("events", SupportAnalytics.take());
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            // Fields whose value is null, which can include events if take() returned null, are
            // left out entirely; the '&' goes only between fields, never before the first.
            if (field.getValue() != null) {
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
            }
        }
        boolean get = "GET".equals(method);
        try {
            // domain and route are joined with nothing between them, so route has to begin with
            // '/'; only a GET carries the encoded form after '?'.
            URL url = new URL("http://" + platform.domain + route + (get ? "?" + body : ""));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : platform.getNetworkMetadata().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Only GETs send the stored ETag; a 304 answer is below 400, so the input stream is
            // read and the Response carries an empty body.
            String etag = get ? platform.networkStore.getRouteEtag(route) : null;
            if (etag != null) {
                connection.setRequestProperty("If-None-Match", etag);
            }
            // Non-GET methods send the same encoded string as a form body; setDoOutput must come
            // before getOutputStream, and try-with-resources closes the stream so the body is
            // complete before the status is read.
            if (!get) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            List<Header> headers = new ArrayList<>();
            // Every value of a repeated header becomes its own Header; HttpURLConnection also
            // lists the status line under a null key, so one Header has a null name.
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                for (String value : header.getValue()) {
                    headers.add(new Header(header.getKey(), value));
                }
            }
            // getResponseCode does not throw on 4xx or 5xx, but getInputStream does from 400 up,
            // hence the split; getErrorStream may return null, which leaves the body empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(bytes);
                }
            }
            String newEtag = connection.getHeaderField("ETag");
            // Only a 200 to a GET replaces the stored ETag, so a 304 or an error keeps the
            // previous one for the next request.
            if (get && status == 200 && newEtag != null) {
                platform.networkStore.putRouteEtag(route, newEtag);
            }
            connection.disconnect();
            return new Response(status, headers, bytes.toString(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Connection, write and read failures all surface as the RootAPIException built by
            // wrap with NO_CONNECTION.
            throw RootAPIException.wrap(e, NetworkError.NO_CONNECTION);
        }
    }
}
