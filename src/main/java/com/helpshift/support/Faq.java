package com.helpshift.support;

import model.FaqModel;

/** An FAQ as shown: b = publish id, h = language, n = question id, with its section's title. */
public class Faq {
    public final String b;
    public final String h;
    public final String n;
    public final String sectionPublishId;
    public final String sectionTitle;
    public final String title;
    public final String body;

    public Faq(FaqModel model, String sectionTitle) {
        this.b = model.publishId;
        this.h = model.language;
        this.n = model.questionId;
        this.sectionPublishId = model.sectionPublishId;
        this.sectionTitle = sectionTitle;
        this.title = model.title;
        this.body = model.body;
    }
}
