/*
 * Builds its views in code and fills a list of rows from Support.platform.faqData according to
 * mode: sections, the FAQs of one section, or search results. show() rebuilds the rows from
 * whatever is stored. onViewCreated calls it immediately, then again on the UI thread after a
 * RefreshTask has run in the background. Each row replaces this fragment with the next one, a
 * section list or a QuestionFragment, and puts it on the back stack.
 */
package app.faq;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.support.bridge.RefreshTask;
import app.support.bridge.SectionHandler;
import com.helpshift.R;
import com.helpshift.support.Faq;
import com.helpshift.support.Section;
import com.helpshift.support.SupportActivity;
import com.helpshift.support.FaqData;
import com.helpshift.support.FaqSearchIndex;
import com.helpshift.support.Support;
import java.util.ArrayList;
import java.util.List;

/**
 * The FAQ list (its sections), the FAQs of a section, or the results of a search, under a search box.
 * What is stored shows at once, and again when the FAQs are fetched and indexed.
 */
public class FaqListFragment extends Fragment {
    /**
     * Argument key for the mode; the section or the query travels under
     * SupportActivity.FAQ_ARGUMENT.
     */
    public static final String MODE = "faq_mode";

    public int mode;
    public String argument;
    public EditText queryField;
    public TextView headerView;
    public LinearLayout list;

    public static FaqListFragment newInstance(int mode, String argument) {
        FaqListFragment fragment = new FaqListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(MODE, mode);
        arguments.putString(SupportActivity.FAQ_ARGUMENT, argument);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These are read from the arguments on every view creation. A search started with the
        // button therefore lasts only until the view is rebuilt, for example on return from the
        // back stack.
        mode = getArguments().getInt(MODE);
        argument = getArguments().getString(SupportActivity.FAQ_ARGUMENT);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        queryField = new EditText(inflater.getContext());
        queryField.setId(R.id.hs__search_query);
        queryField.setHint(R.string.hs__search_hint);
        Button search = new Button(inflater.getContext());
        search.setText(R.string.hs__search);
        // Searching switches this same fragment into search mode in place, with no new fragment
        // and no back stack entry.
        search.setOnClickListener(v -> {
            mode = SupportActivity.MODE_SEARCH;
            argument = queryField.getText().toString();
            show();
        });
        headerView = new TextView(inflater.getContext());
        list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(list);
        root.addView(queryField);
        root.addView(search);
        root.addView(headerView);
        root.addView(scroll);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mode == SupportActivity.MODE_SEARCH) {
            queryField.setText(argument);
        }
        show();
        FaqData faqs = Support.platform.faqData;
        Support.dispatcher.runAsync(() -> {
            new RefreshTask(faqs).run();
            // The second show picks up the refreshed data. By then the view may be gone, which
            // show checks first.
            Support.dispatcher.runOnUi(this::show);
        });
    }

    private void show() {
        if (getView() == null) {
            return;
        }
        // Rows are rebuilt from scratch each time, so the two calls don't duplicate them.
        list.removeAllViews();
        FaqData faqs = Support.platform.faqData;
        // Each section row opens a section-mode list keyed by the section's publishId; the header
        // is left unchanged.
        if (mode == SupportActivity.MODE_FAQS) {
            for (Section section : faqs.getSections()) {
                add(section.title, FaqListFragment.newInstance(SupportActivity.MODE_SECTION, section.publishId));
            }
            return;
        }
        List<Faq> shown = new ArrayList<>();
        if (mode == SupportActivity.MODE_SEARCH) {
            // An empty result shows the no-results text; any results blank the header.
            shown = faqs.searchIndex.search(argument, FaqSearchIndex.SearchMode.KEYWORD_SEARCH, null);
            headerView.setText(shown.isEmpty() ? getString(R.string.hs__search_no_results) : "");
        } else {
            for (Faq faq : faqs.faqDao.getFaqs()) {
                if (faq.sectionPublishId.equals(argument)) {
                    shown.add(faq);
                }
            }
            // The header comes from the Section this main-thread handler receives, and is blank
            // when it receives none.
            new SectionHandler(faqs, argument, new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    headerView.setText(message.obj == null ? "" : ((Section) message.obj).title);
                }
            }).sendEmptyMessage(0);
        }
        for (Faq faq : shown) {
            Bundle arguments = new Bundle();
            arguments.putString(QuestionFragment.PUBLISH_ID, faq.publishId);
            // Each FAQ opens a QuestionFragment with the current mode as its source, not expanded
            // and with no listener.
            add(faq.title, QuestionFragment.newInstance(arguments, mode, false, null));
        }
    }

    // a row that opens next in this fragment's place
    private void add(String text, Fragment next) {
        TextView row = new TextView(getContext());
        row.setText(text);
        // Padding is in raw pixels: 24 above and 24 below.
        row.setPadding(0, 24, 0, 24);
        // replace(getId(), ...) swaps whatever fills this fragment's container, and the back stack
        // entry lets back return to this list.
        row.setOnClickListener(v -> getParentFragmentManager().beginTransaction().replace(getId(), next)
                .addToBackStack(null).commit());
        list.addView(row);
    }
}
