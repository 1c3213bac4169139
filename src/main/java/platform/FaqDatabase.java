package platform;

import com.helpshift.support.d_2;

/** The FAQs that can be searched on the device: searchIndex.search(query, KEYWORD_SEARCH, null). */
public class FaqDatabase {
    public final d_2 searchIndex;

    public FaqDatabase(d_2 searchIndex) {
        this.searchIndex = searchIndex;
    }
}
