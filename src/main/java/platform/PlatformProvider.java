/*
 * One getter: the conversation store the platform exposes to other SDK parts.
 */
package platform;

/** What the platform hands to the SDK's parts that find it through PlatformHolder.platform. */
public interface PlatformProvider {
    ConversationStore getConversationStore();
}
