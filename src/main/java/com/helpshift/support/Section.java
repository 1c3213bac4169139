/*
 * Publish id and title of an FAQ section, as FaqData.refresh reads them from each section.
 */
package com.helpshift.support;

/** An FAQ section: its publish id and title. */
public class Section {
    public final String publishId;
    public final String title;

    public Section(String publishId, String title) {
        this.publishId = publishId;
        this.title = title;
    }
}
