/*
 * Records whether FAQ search is enabled on the new-conversation view model. If the model then says
 * FAQs should be searched, it builds the FAQ search index off the calling thread.
 */
package app.conversation2;

import android.os.Handler;
import android.os.HandlerThread;

import domain.Task;
import platform.FaqDatabase;
import platform.FaqIndexer;

public class IndexFaqTask extends Task {

    public final NewConversationViewModel viewModel;
    public final boolean enabled;

    public IndexFaqTask(final NewConversationViewModel viewModel, final boolean enabled) {
        this.viewModel = viewModel;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        // The flag is stored before shouldSearchFaqs is asked.
        viewModel.searchEnabled = enabled;
        if (viewModel.shouldSearchFaqs()) {
            final FaqDatabase faqDatabase = (FaqDatabase) viewModel.conversationManager.faqProvider;
            // Index the FAQs on a dedicated background thread
            final HandlerThread thread = new HandlerThread("HS-faqdm-index");
            thread.start();
            // The indexer is posted to the new thread's looper, so run returns without waiting for
            // indexing to finish.
            new Handler(thread.getLooper()).post(new FaqIndexer(faqDatabase));
            // The thread ends once the indexer has run.
            thread.quitSafely();
        }
    }
}
