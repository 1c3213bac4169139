/*
 * Prefills the subject field with the given subject, with its first letter upper-cased.
 */
package app.conversation2;

import app.util.TextAndViewUtils;

import domain.Task;

public class CapitalizeSubjectTask extends Task {

    public final NewConversationViewModel viewModel;
    public final String subject;

    public CapitalizeSubjectTask(final NewConversationViewModel viewModel, final String subject) {
        this.viewModel = viewModel;
        this.subject = subject;
    }

    @Override
    public void run() {
        // It never overwrites text the user has already typed, and a blank subject changes
        // nothing.
        if (TextAndViewUtils.isBlank(viewModel.subjectField.getText())) {
            if (!TextAndViewUtils.isBlank(subject)) {
                // For example, "printer broken" becomes "Printer broken"; the rest of the string
                // keeps its case.
                final String capitalized =
                        subject.substring(0, 1).toUpperCase() + subject.substring(1);
                viewModel.subjectField.setText(capitalized);
            }
        }
    }

}
