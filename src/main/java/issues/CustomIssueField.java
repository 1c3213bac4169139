package issues;

/** A custom field that a new conversation carries (only its type is used). */
public class CustomIssueField {
}
