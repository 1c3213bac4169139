/*
 * Keeps the stored FAQ sections, the FAQs and the search index in step with the backend. refresh
 * downloads the whole list, replaces both tables and rebuilds the index. fetchFaq downloads one
 * FAQ and answers through FaqCallbacks. Both go through get, which stores each route's last 200
 * body in a shared cache and serves it on a 304. Both wait for the response on the calling thread.
 */
package com.helpshift.support;

import android.os.Handler;
import androidx.viewpager2.widget.FormRequest;
import app.support.bridge.FaqCallbacks;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.util.LogUtil;
import http.Response;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import model.FaqModel;
import network.RequestCache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import platform.AndroidPlatform;
import platform.FaqDatabase;
import storage.FaqDao;
import storage.SectionDao;

/**
 * The FAQ data: sections and FAQs fetched from the backend into the support database, and their
 * search index. refresh() fetches them again and rebuilds the index.
 */
public class FaqData extends FaqDatabase {
    public final SectionDao sectionDao;
    public final FaqDao faqDao;
    public final AndroidPlatform platform;

    public FaqData(AndroidPlatform platform) {
        // The FaqDao is made here and passed on because the super call must come first. This way
        // the search index and the faqDao field share one instance.
        this(platform, new FaqDao(platform.database));
    }

    private FaqData(AndroidPlatform platform, FaqDao faqDao) {
        super(new com.helpshift.support.FaqSearchIndex(new File(platform.context.getFilesDir(), "hs_faq_index"), faqDao));
        this.sectionDao = new SectionDao(platform.database);
        this.faqDao = faqDao;
        this.platform = platform;
    }

    public ArrayList<Section> getSections() {
        return sectionDao.getSections();
    }

    /** Fetches the sections and FAQs (kept as they are when the backend can't be reached) and rebuilds the index. */
    public void refresh() {
        try {
            String body = get("/faqs/");
            JSONArray sections = new JSONObject(body).getJSONArray("sections");
            // Every section and FAQ is parsed into these lists before anything is written, so a
            // reply that fails halfway leaves the stored tables as they were.
            ArrayList<Section> sectionList = new ArrayList<>();
            ArrayList<Faq> faqs = new ArrayList<>();
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                // getString throws JSONException when a section lacks publishId or title, which
                // ends the whole refresh.
                sectionList.add(new Section(section.getString("publishId"), section.getString("title")));
                JSONArray list = section.getJSONArray("faqs");
                for (int j = 0; j < list.length(); j++) {
                    faqs.add(new Faq(FaqModel.fromJson(list.getJSONObject(j)), section.getString("title")));
                }
            }
            sectionDao.replaceAll(sectionList);
            faqDao.replaceAll(faqs);
        } catch (RootAPIException | UnexpectedStatus | JSONException e) {
            // Exceptions of other types are not caught here, so they leave refresh before the
            // index is rebuilt.
            LogUtil.error("Helpshift_ApiData", "Error in fetching FAQs", e);
        }
        // Runs after a caught failure too, so the index is rebuilt from whatever FAQs are stored.
        searchIndex.build();
    }

    /**
     * Fetches one FAQ and answers on callbacks: onSuccess(FaqModel), or onFailure(status) when the backend
     * has no such FAQ or can't be reached (status 0).
     */
    public void fetchFaq(String publishId, Handler resultHandler, Handler errorHandler, boolean suggestion) {
        FaqCallbacks callbacks = new FaqCallbacks(this, resultHandler, suggestion, errorHandler, publishId);
        try {
            callbacks.onSuccess(FaqModel.fromJson(new JSONObject(get("/faqs/" + publishId + "/"))));
        } catch (UnexpectedStatus e) {
            // A 404 reaches onFailure(404). A 304 with no cached body does the same, as
            // onFailure(304).
            callbacks.onFailure(e.status);
        } catch (RootAPIException | JSONException e) {
            LogUtil.error("Helpshift_ApiData", "Error in fetching FAQ " + publishId, e);
            // Failures that have no HTTP status are reported as 0.
            callbacks.onFailure(0);
        }
    }

    // GET route: the body, or the last one when not modified (304)
    private String get(String route) {
        Response response = platform.getNetwork(route, "GET").makeRequest(new FormRequest(new HashMap<>()));
        // A 304 is served from the cache only when the route has a stored body. Otherwise it falls
        // through to the check below and throws.
        if (response.status == 304 && RequestCache.Holder.INSTANCE.cache.containsKey(route)) {
            return RequestCache.Holder.INSTANCE.cache.get(route);
        }
        if (response.status != 200) {
            throw new UnexpectedStatus(response.status);
        }
        // Only 200 bodies are cached, keyed by route, replacing the route's previous body.
        RequestCache.Holder.INSTANCE.cache.put(route, response.body);
        return response.body;
    }

    /**
     * Carries the HTTP status so that fetchFaq can report it; refresh only logs it.
     */
    static class UnexpectedStatus extends RuntimeException {
        final int status;

        UnexpectedStatus(int status) {
            super("status " + status);
            this.status = status;
        }
    }
}
