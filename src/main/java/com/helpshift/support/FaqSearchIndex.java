/*
 * Word-to-score map for FAQ search, built from the stored FAQs and kept both in memory and in a
 * serialized file. build makes a new map and swaps it in whole, so a search running meanwhile sees
 * either the old map or the new one, never a partial one. search adds up each query word's scores
 * per FAQ, sorts the ids with ScoreComparator and keeps only those whose FAQ is still stored.
 */
package com.helpshift.support;

import app.support.bridge.ScoreComparator;
import com.helpshift.util.LogUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import storage.FaqDao;

/**
 * The FAQ search index: for each word, the score of each FAQ (publish id) that has it, a word of the
 * title weighing TITLE_WEIGHT, one of the body 1. Kept in memory and in a file: load() reads the file,
 * build() makes the index from the stored FAQs and writes the file.
 */
public class FaqSearchIndex {
    public enum SearchMode {
        KEYWORD_SEARCH
    }

    static final double TITLE_WEIGHT = 3;

    public final File file;
    public final FaqDao faqDao;
    /**
     * volatile, so a map swapped in by build or load on one thread is seen by searches on other
     * threads.
     */
    private volatile HashMap<String, HashMap<String, Double>> index = new HashMap<>();

    public FaqSearchIndex(File file, FaqDao faqDao) {
        this.file = file;
        this.faqDao = faqDao;
    }

    /** Loads the index from its file. */
    @SuppressWarnings("unchecked")
    public void load() throws IOException, ClassNotFoundException {
        // A missing file throws FileNotFoundException, and the in-memory index stays as it was.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            index = (HashMap<String, HashMap<String, Double>>) in.readObject();
        }
    }

    /**
     * synchronized, so two builds never write the file at the same time.
     */
    public synchronized void build() {
        HashMap<String, HashMap<String, Double>> words = new HashMap<>();
        for (Faq faq : faqDao.getFaqs()) {
            // Take an FAQ p1 with title "Reset password" and body "Reset in settings". It scores
            // reset 3+1=4, password 3, in 1 and settings 1, so the query "reset settings" gives p1
            // 4+1=5.
            add(words, faq.title, faq.publishId, TITLE_WEIGHT);
            add(words, faq.body, faq.publishId, 1);
        }
        index = words;
        // A failed write is only logged; the new map is already in use.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(words);
        } catch (IOException e) {
            LogUtil.error("Helpshift_ApiData", "Error in writing the FAQ index", e);
        }
    }

    /** The FAQs that have a word of the query, the highest sum of scores first. */
    public ArrayList<Faq> search(String query, SearchMode mode, Object searchOptions) {
        HashMap<String, Double> scores = new HashMap<>();
        for (String word : words(query)) {
            Map<String, Double> found = index.get(word);
            if (found != null) {
                for (Map.Entry<String, Double> entry : found.entrySet()) {
                    scores.merge(entry.getKey(), entry.getValue(), Double::sum);
                }
            }
        }
        ArrayList<String> ids = new ArrayList<>(scores.keySet());
        Collections.sort(ids, new ScoreComparator(scores));
        HashMap<String, Faq> faqs = new HashMap<>();
        for (Faq faq : faqDao.getFaqs()) {
            faqs.put(faq.publishId, faq);
        }
        ArrayList<Faq> results = new ArrayList<>();
        for (String id : ids) {
            // Ids of FAQs that left the database after the index was built are dropped.
            if (faqs.containsKey(id)) {
                results.add(faqs.get(id));
            }
        }
        return results;
    }

    private static void add(HashMap<String, HashMap<String, Double>> words, String text, String publishId,
            double weight) {
        for (String word : words(text)) {
            // Scores add up per occurrence, so a word that appears twice in a body scores 2.
            words.computeIfAbsent(word, w -> new HashMap<>()).merge(publishId, weight, Double::sum);
        }
    }

    private static String[] words(String text) {
        // Lower-cases with the root locale, turns every run of characters that are not letters or
        // digits into one space, and trims: "Can't log-in!" gives can, t, log, in.
        String plain = text == null ? "" : text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
        // Empty text gives no words, rather than the single empty string that split would return.
        return plain.isEmpty() ? new String[0] : plain.split(" ");
    }
}
