package app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.google.protobuf.ByteString;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialMessagesTest {
    @Test
    public void aPartMessageParsesWhatItSerializes() throws Exception {
        // field 1, the string "abc"; field 2, the number 7: unknown to the message, kept as they are
        ByteString bytes = ByteString.copyFrom(new byte[] {10, 3, 'a', 'b', 'c', 16, 7});
        InviterInfo parsed = InviterInfo.DEFAULT_INSTANCE.getParserForType().parseFrom(bytes);
        assertNotSame(InviterInfo.DEFAULT_INSTANCE, parsed);
        assertEquals(bytes, parsed.toByteString());
        assertEquals(parsed, InviterInfo.DEFAULT_INSTANCE.getParserForType().parseFrom(parsed.toByteArray()));
    }
}
