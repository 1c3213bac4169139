/*
 * Immutable holder that travels with a download; conversation and platform are typed Object, so
 * readers must cast them.
 */
package app.request;

/** What a download belongs to: the conversation and platform of the message, and its address. */
public class DownloadOptions {

    public final Object conversation;
    public final Object platform;
    public final String url;

    public DownloadOptions(Object conversation, Object platform, String url) {
        this.conversation = conversation;
        this.platform = platform;
        this.url = url;
    }
}
