package app.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AttachmentMessageTest {

    @Test
    public void oneStateShowsOnTheUserAndTheAgentRow() {
        AttachmentMessage file = new AttachmentMessage("s1", "log.txt", 0,
                new Author("Ann", "a", Author.AuthorType.AGENT), AttachmentMessage.State.DOWNLOAD_NOT_STARTED);
        assertEquals(MessageStatus.DOWNLOAD_NOT_STARTED, file.status);
        assertEquals(AttachmentMessage.DownloadState.DOWNLOAD_NOT_STARTED, file.downloadState);

        file.setState(AttachmentMessage.State.DOWNLOADING);
        assertEquals(MessageStatus.DOWNLOADING, file.status);
        assertEquals(AttachmentMessage.DownloadState.DOWNLOADING, file.downloadState);

        file.filePath = "/files/log.txt";
        file.setState(AttachmentMessage.State.DOWNLOADED);
        assertEquals(MessageStatus.SENT, file.status);
        assertEquals(AttachmentMessage.DownloadState.DOWNLOADED, file.downloadState);
        // a copy keeps the state
        assertEquals(AttachmentMessage.DownloadState.DOWNLOADED, ((AttachmentMessage) file.copyMessage()).downloadState);
    }
}
