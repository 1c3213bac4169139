/*
 * Holds, unchangeably, what one download needs: the source address, the file name it is stored
 * under, its content type and whether fetching it needs the user's authorization.
 */
package app.download;

/** A file to download: its address, the name it is kept under and its type. */
public class DownloadRequest {

    public final String url;
    public final String fileName;
    public final String contentType;
    // the address needs the user's authorization
    public final boolean isSecure;

    public DownloadRequest(String url, String fileName, String contentType, boolean isSecure) {
        this.url = url;
        this.fileName = fileName;
        this.contentType = contentType;
        this.isSecure = isSecure;
    }
}
