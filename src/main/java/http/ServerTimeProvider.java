/*
 * Supplies the backend's clock offset, for example 2.5 when the backend is 2.5 seconds ahead.
 */
package http;

/** Seconds to add to this device's clock to get the backend's (learnt from 422 answers). */
public interface ServerTimeProvider {
    float getServerTimeDelta();
}
