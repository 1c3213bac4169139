/*
 * Orders string keys by their value in a shared score map, highest first. For example, a=0.9 and
 * b=0.4 sort as a, then b.
 */
package app.support.bridge;

import java.util.Comparator;
import java.util.HashMap;

public class ScoreComparator implements Comparator {
    public HashMap<String, Double> scores;

    public ScoreComparator(HashMap<String, Double> score) {
        this.scores = score;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        String m = (String) obj;
        String n = (String) obj1;

        // A key missing from scores gives null, and unboxing it in Double.compare throws
        // NullPointerException.
        Double score1 = scores.get(m);
        Double score2 = scores.get(n);
        // Higher scores first
        return Double.compare(score2, score1);
    }
}
