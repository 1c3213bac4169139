/*
 * Models a file row: its name, MIME type, address, size and local path, plus one State. From that
 * State, setState derives the user-row status and the agent-row download state. Both constructors
 * end in setState, so the three fields never start out of step. The size getters format byte
 * counts through Size.text.
 */
package app.model;

/**
 * A file in the chat, sent by the user or by the agent. Its one state shows as status (the user's
 * row), state and downloadState (the agent's row); setState keeps the three together.
 */
public class AttachmentMessage extends ChatItem {

    public enum State {
        SENDING, SENT, UNSENT_RETRYABLE, UNSENT_NOT_RETRYABLE, DOWNLOAD_NOT_STARTED, DOWNLOADING, DOWNLOADED
    }

    public enum DownloadState {
        DOWNLOAD_NOT_STARTED, DOWNLOADING, DOWNLOADED
    }

    public String fileName;
    public String contentType;
    public String url;
    public boolean isSecure;
    public long size;
    public String filePath;
    // bytes downloaded so far
    public long downloadProgress;
    public boolean unsupportedType;
    public Object platform;
    public Object conversation;
    public State state;
    public MessageStatus status;
    public DownloadState downloadState;

    public AttachmentMessage(String serverId, String fileName, long timestamp, Author sender, State state) {
        super(serverId, fileName, timestamp, sender, null);
        this.fileName = fileName;
        // filePath is still null here, so every state except DOWNLOADING leaves downloadState at
        // DOWNLOAD_NOT_STARTED.
        setState(state);
    }

    public AttachmentMessage(AttachmentMessage other) {
        super(other);
        fileName = other.fileName;
        contentType = other.contentType;
        url = other.url;
        isSecure = other.isSecure;
        size = other.size;
        filePath = other.filePath;
        downloadProgress = other.downloadProgress;
        unsupportedType = other.unsupportedType;
        platform = other.platform;
        conversation = other.conversation;
        // This runs after filePath is copied, so a copy that has a local file gets DOWNLOADED as
        // its download state.
        setState(other.state);
    }

    public void setState(State state) {
        this.state = state;
        // a downloaded file of the user's counts as sent: it is there to open
        this.status = state == State.DOWNLOADED ? MessageStatus.SENT : MessageStatus.valueOf(state.name());
        switch (state) {
            case DOWNLOAD_NOT_STARTED:
                downloadState = DownloadState.DOWNLOAD_NOT_STARTED;
                break;
            case DOWNLOADING:
                downloadState = DownloadState.DOWNLOADING;
                break;
            default:
                // SENDING, SENT, DOWNLOADED and both unsent states take their download state only
                // from whether a local file path is set.
                downloadState = filePath == null ? DownloadState.DOWNLOAD_NOT_STARTED : DownloadState.DOWNLOADED;
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileSize() {
        return Size.text(size);
    }

    public String getSizeText() {
        return getFileSize();
    }

    public String getDownloadedSize() {
        return Size.text(downloadProgress);
    }

    @Override
    public ChatItem copyMessage() {
        return new AttachmentMessage(this);
    }
}
