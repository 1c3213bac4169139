package app.conversation2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import domain.Task;
import intent.SmartIntentTree.Option;

public class LoadSuggestionsTask extends Task {

    public final SuggestionsController controller;
    public final List queries;

    public LoadSuggestionsTask(final SuggestionsController controller, final List queries) {
        this.controller = controller;
        this.queries = queries;
    }

    @Override
    public void run() {
        // Rules run in this order. The LinkedHashSet keeps first-seen order, so an option matched
        // by several rules appears once, at its earliest rule's position.
        final List<SuggestionsController.Rule> rules = new ArrayList<SuggestionsController.Rule>(
                Arrays.asList(controller.new PrimaryRule(),
                              controller.new SecondaryRule(),
                              controller.new TertiaryRule()));

        // Find the options matching the given queries. A Set keeps each option only once.
        List<Option> options = controller.conversation.smartIntent.options;
        Set<Option> optionSet = new LinkedHashSet<Option>();
        for (SuggestionsController.Rule rule : rules) {
            optionSet.addAll(rule.match(options, queries));
        }
        List<Option> uniqueOptions = new ArrayList<Option>(optionSet);

        // No relevant options found. Show the empty state.
        if (uniqueOptions.size() == 0) {
            controller.dispatcher.runOnUi(new ShowEmptyStateTask(controller));
            return;
        }

        // Found some options. Build a suggestion for each and hand them to the UI thread for
        // presentation.
        List<Suggestion> suggestions = new ArrayList<Suggestion>();
        // Each suggestion is built with the same queries used for matching. The whole list goes to
        // the UI thread in one task.
        for (Option option : uniqueOptions) {
            suggestions.add(controller.buildSuggestion(option, queries));
        }
        controller.dispatcher.runOnUi(new ShowSuggestionsTask(controller, suggestions));
    }

}
