/*
 * Enum of redaction types; FULL, its only constant, has ordinal 0.
 */
package redaction;

/** Stored by ordinal in redaction_info_table: keep the order. */
public enum RedactionType {
    FULL
}
