/*
 * Builds a title and a WebView in code and shows the stored copy of the FAQ named by PUBLISH_ID.
 * It then fetches the FAQ in the background and shows the result through a main-thread handler.
 * The WebView never navigates on its own; every link goes to Support.linkOpenListener when one is
 * set.
 */
package app.faq;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.helpshift.R;
import com.helpshift.support.Faq;
import com.helpshift.support.FaqData;
import com.helpshift.support.Support;
import com.helpshift.util.LogUtil;

/**
 * One FAQ: its question, and its answer as a page whose links go to the SDK's link listener. The stored
 * copy shows first, then the one the backend gives; one the backend doesn't have shows as unavailable.
 */
public class QuestionFragment extends Fragment {
    public static final String PUBLISH_ID = "questionPublishId";
    public static final String SOURCE = "questionSourceScreen";

    // the chat's listener of the question (a suggestion click hands it in), or null
    public Object questionListener;
    public boolean expanded;
    public TextView titleView;
    public WebView answerView;

    public static QuestionFragment newInstance(Bundle arguments, int source, boolean expanded, Object listener) {
        QuestionFragment fragment = new QuestionFragment();
        // Copying leaves the caller's bundle unchanged when SOURCE is added.
        Bundle copy = new Bundle(arguments);
        copy.putInt(SOURCE, source);
        fragment.setArguments(copy);
        // expanded and the listener are set as fields, not as arguments.
        fragment.expanded = expanded;
        fragment.questionListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(inflater.getContext());
        answerView = new WebView(inflater.getContext());
        answerView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Support.linkOpenListener != null) {
                    Support.linkOpenListener.onLinkOpened(Uri.parse(url));
                }
                // Returning true even when there is no listener keeps every link from loading
                // inside the answer view.
                return true;
            }
        });
        root.addView(titleView);
        root.addView(answerView);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String publishId = getArguments().getString(PUBLISH_ID);
        // Only a QuestionSelectListener is told that the question was shown; any other object is
        // ignored here.
        if (questionListener instanceof app.ui.QuestionSelectListener) {
            ((app.ui.QuestionSelectListener) questionListener).onQuestionShown();
        }
        final FaqData faqs = Support.platform.faqData;
        // Shows the stored copy at once, before the fetch. With no stored match, the views stay
        // empty until the answer arrives.
        for (Faq faq : faqs.faqDao.getFaqs()) {
            if (faq.publishId.equals(publishId)) {
                show(faq);
            }
        }
        // One handler serves as both the success and the failure callback of fetchFaq, and tells
        // them apart by message.obj.
        final Handler answers = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // The answer may arrive after the view has been destroyed.
                if (getView() == null) {
                    return;
                }
                if (message.obj instanceof Faq) {
                    show((Faq) message.obj);
                } else {
                    LogUtil.warn("Helpshift_Question", "FAQ " + publishId + " not available: " + message.obj);
                    titleView.setText(R.string.hs__question_unavailable);
                    answerView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                }
            }
        };
        Support.dispatcher.runAsync(() -> faqs.fetchFaq(publishId, answers, answers, false));
    }

    private void show(Faq faq) {
        titleView.setText(faq.title);
        // The body is loaded as UTF-8 HTML with no base URL.
        answerView.loadDataWithBaseURL(null, faq.body, "text/html", "utf-8", null);
    }
}
