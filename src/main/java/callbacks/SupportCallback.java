package callbacks;

/** A callback that the host app gives the support SDK. */
public interface SupportCallback {
}
