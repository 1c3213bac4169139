package platform;

import http.ServerTimeProvider;

/** The device side of the support SDK; its clock is corrected by the server time delta. */
public interface Platform extends ServerTimeProvider {
}
