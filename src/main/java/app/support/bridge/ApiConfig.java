/*
 * Immutable bundle of SDK settings that the caller builds once and reads through public final
 * fields. The constructor accepts a long argument list and copies a subset of it into the fields.
 * The two maps are stored as the caller's own references, so later changes the caller makes to
 * those maps remain visible through this object.
 */
package app.support.bridge;

import com.helpshift.support.b_2;

import issues.CustomIssueField;

/**
 * It is a compound data type that holds the information of configs which can be passed to the SDK.
 */
public class ApiConfig {
    public final boolean enabled;
    public final Integer pageSize;
    public final b_2 support;

    public final androidx.appcompat.widget.m_2 menuHolder;
    public final java.util.Map<String, String[]> filters;
    public final java.util.Map<String, Object> metadata;
    public final boolean hideNameAndEmail;
    public final boolean requireEmail;

    /**
     * The tags argument ends up in the filters field and menu in menuHolder. Every other field
     * keeps the name of the argument it comes from.
     */
    public ApiConfig(final Integer pageSize, final boolean enabled,
                     final boolean gotoConversationAfterContactUs, final boolean showConversationResolutionQuestion,
                     final String sdkType,
                     final boolean enableFullPrivacy, final boolean hideNameAndEmail,
                     final boolean requireEmail,
                     final java.util.List<CustomIssueField> customIssueFields,
                     final b_2 support,
                     final androidx.appcompat.widget.m_2 menu,
                     final int refNum,
                     final boolean notificationMute,
                     final boolean disableAnimations,
                     final java.util.Map<String, String[]> tags,
                     final java.util.Map<String, Object> metadata
                     ) {
        this.pageSize = pageSize;
        this.enabled = enabled;
        this.hideNameAndEmail = hideNameAndEmail;
        this.requireEmail = requireEmail;

        this.support = support;
        this.menuHolder = menu;
        // Both map fields keep the caller's reference directly; no defensive copy is made.
        this.filters = tags;
        this.metadata = metadata;
    }
}
