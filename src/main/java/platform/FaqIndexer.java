/*
 * A Runnable that builds the index on whatever thread runs it, so it can be handed to an executor
 * or a thread.
 */
package platform;

/** Builds the search index of the stored FAQs. */
public class FaqIndexer implements Runnable {
    public final FaqDatabase database;

    public FaqIndexer(FaqDatabase database) {
        this.database = database;
    }

    @Override
    public void run() {
        database.searchIndex.build();
    }
}
