/*
 * Holds one FAQ's identifiers, language, title and body as immutable fields, built by fromJson
 * from a JSON object.
 */
package model;

import org.json.JSONObject;

/** An FAQ as the backend sends it (GET /faqs/ and /faqs/{publishId}/). */
public class FaqModel {
    public final String publishId;
    public final String questionId;
    public final String sectionPublishId;
    public final String language;
    public final String title;
    public final String body;

    public FaqModel(String publishId, String questionId, String sectionPublishId, String language, String title,
            String body) {
        this.publishId = publishId;
        this.questionId = questionId;
        this.sectionPublishId = sectionPublishId;
        this.language = language;
        this.title = title;
        this.body = body;
    }

    public static FaqModel fromJson(JSONObject json) {
        // optString yields an empty string instead of throwing when a key is missing, so an object
        // lacking some fields still builds a model.
        return new FaqModel(json.optString("publishId"), json.optString("questionId"),
                json.optString("sectionPublishId"), json.optString("language"), json.optString("title"),
                json.optString("body"));
    }
}
