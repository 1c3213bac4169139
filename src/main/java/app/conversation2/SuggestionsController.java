/*
 * Holds the three matching rules as inner classes and builds the highlight ranges for a chosen
 * option. Each rule lowercases labels and queries with Locale.ROOT. An option passes only if every
 * query matches, so an empty query list passes nothing.
 */
package app.conversation2;

import conversation.Conversation;
import dispatch.TaskDispatcher;
import intent.SmartIntentTree.Option;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Narrows a smart intent's options to what the user types (LoadSuggestionsTask): first the options
 * whose label starts with the whole query, then those with a word starting with each typed word, then
 * those that hold each typed word anywhere.
 */
public class SuggestionsController {

    public final ConversationHost host;
    public final Conversation conversation;
    public final TaskDispatcher dispatcher;

    public SuggestionsController(ConversationHost host, Conversation conversation, TaskDispatcher dispatcher) {
        this.host = host;
        this.conversation = conversation;
        this.dispatcher = dispatcher;
    }

    public abstract class Rule {
        public List<Option> match(List<Option> options, List queries) {
            List<Option> matched = new ArrayList<>();
            for (Option option : options) {
                String label = option.label.toLowerCase(Locale.ROOT);
                boolean all = !queries.isEmpty();
                for (Object query : queries) {
                    all &= matches(label, query.toString().toLowerCase(Locale.ROOT), queries);
                }
                if (all) {
                    matched.add(option);
                }
            }
            return matched;
        }

        abstract boolean matches(String label, String query, List queries);
    }

    public class PrimaryRule extends Rule {
        @Override
        boolean matches(String label, String query, List queries) {
            // Ignores the single query and tests the whole joined query each time. Queries
            // "Refund" and "order" pass "refund order status" but not "order refund".
            return label.startsWith(String.join(" ", queries).toLowerCase(Locale.ROOT));
        }
    }

    public class SecondaryRule extends Rule {
        @Override
        boolean matches(String label, String query, List queries) {
            // The leading space lets a match at the label's start count as a word start. "ord"
            // passes "refund order", but "fund" fails "refund".
            return (" " + label).contains(" " + query);
        }
    }

    public class TertiaryRule extends Rule {
        @Override
        boolean matches(String label, String query, List queries) {
            // Any substring passes, so "fund" passes "refund".
            return label.contains(query);
        }
    }

    /** The option with where each query stands in its label (start, end). */
    public Suggestion buildSuggestion(Option option, List queries) {
        // Only each query's first occurrence is marked, and a query not found in the label adds no
        // range. Query "order" in "refund order" gives start 7 and end 12, with the end exclusive.
        List<IntPair> ranges = new ArrayList<>();
        String label = option.label.toLowerCase(Locale.ROOT);
        for (Object query : queries) {
            int start = label.indexOf(query.toString().toLowerCase(Locale.ROOT));
            if (start >= 0) {
                ranges.add(new IntPair(start, start + query.toString().length()));
            }
        }
        return new Suggestion(option, ranges);
    }
}
