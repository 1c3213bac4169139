/*
 * Immutable FAQ as the support screens show it. The model's ids, language, title and body are
 * copied, and the title of the FAQ's section is added. FaqData.refresh makes one for each FAQ of
 * every section.
 */
package com.helpshift.support;

import model.FaqModel;

/** An FAQ as shown, with its section's title. */
public class Faq {
    public final String publishId;
    public final String language;
    public final String questionId;
    public final String sectionPublishId;
    public final String sectionTitle;
    public final String title;
    public final String body;

    public Faq(FaqModel model, String sectionTitle) {
        this.publishId = model.publishId;
        this.language = model.language;
        this.questionId = model.questionId;
        this.sectionPublishId = model.sectionPublishId;
        this.sectionTitle = sectionTitle;
        this.title = model.title;
        this.body = model.body;
    }
}
