package platform;

/** What the platform hands to the SDK's parts that find it through r_2.d. */
public interface PlatformProvider {
    ConversationStore getConversationStore();
}
