package com.helpshift.support;

import android.os.Bundle;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import support.SupportFragment;

/** The support SDK's window: holds the SupportFragment, which shows the part that MODE names. */
public class SupportActivity extends AppCompatActivity {

    public static final String MODE = "support_mode";
    public static final int MODE_CONVERSATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(com.helpshift.R.id.support_fragment_container);
        setContentView(container);
        if (savedInstanceState == null) {
            SupportFragment fragment = new SupportFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(com.helpshift.R.id.support_fragment_container, fragment).commitNow();
        }
    }
}
