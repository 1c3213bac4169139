/*
 * Single window of the support screens. It builds a frame container in code and, on first creation
 * only, adds one fragment chosen by the MODE extra. The conversation mode gets a SupportFragment
 * with all the intent's extras as its arguments. MODE_QUESTION gets a QuestionFragment for the
 * publish id. Every other mode goes to FaqListFragment with the mode and FAQ_ARGUMENT.
 */
package com.helpshift.support;

import android.os.Bundle;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import app.faq.FaqListFragment;
import app.faq.QuestionFragment;
import support.SupportFragment;

/**
 * The support SDK's window: holds the SupportFragment, which shows the part that MODE names, or an FAQ
 * screen (the list, a section, a question or search, FAQ_ARGUMENT its id or query).
 */
public class SupportActivity extends AppCompatActivity {

    public static final String MODE = "support_mode";
    public static final int MODE_CONVERSATION = 1;
    public static final int MODE_FAQS = 2;
    public static final int MODE_SECTION = 3;
    public static final int MODE_QUESTION = 4;
    public static final int MODE_SEARCH = 5;
    public static final String FAQ_ARGUMENT = "faq_argument";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id lets the transaction below target this container, and lets the fragment manager
        // restore into it.
        container.setId(com.helpshift.R.id.support_fragment_container);
        setContentView(container);
        // On recreation the fragment manager restores the fragment itself; adding it again here
        // would stack a second one.
        if (savedInstanceState == null) {
            // A missing MODE extra opens the conversation.
            int mode = getIntent().getIntExtra(MODE, MODE_CONVERSATION);
            String argument = getIntent().getStringExtra(FAQ_ARGUMENT);
            Fragment fragment = mode == MODE_CONVERSATION ? new SupportFragment()
                    : mode == MODE_QUESTION ? QuestionFragment.newInstance(questionArguments(argument), 1, false, null)
                    : FaqListFragment.newInstance(mode, argument);
            if (mode == MODE_CONVERSATION) {
                fragment.setArguments(getIntent().getExtras());
            }
            // commitNow attaches the fragment before onCreate returns. As the primary navigation
            // fragment, its own back stack gets back presses first.
            getSupportFragmentManager().beginTransaction()
                    .add(com.helpshift.R.id.support_fragment_container, fragment)
                    .setPrimaryNavigationFragment(fragment).commitNow();
        }
    }

    private static Bundle questionArguments(String publishId) {
        Bundle arguments = new Bundle();
        arguments.putString(QuestionFragment.PUBLISH_ID, publishId);
        return arguments;
    }
}
