package com.helpshift.support;

/** An FAQ section: a = publish id, h = title. */
public class Section {
    public final String a;
    public final String h;

    public Section(String publishId, String title) {
        this.a = publishId;
        this.h = title;
    }
}
