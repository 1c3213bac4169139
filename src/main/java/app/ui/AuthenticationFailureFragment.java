/*
 * Screen shown on authentication failure: it inflates a fixed layout, asks the base fragment to
 * show a header, and titles that header with the conversation string on every resume. After the
 * view is created, the info icon's drawable is tinted with the theme's primary text colour before
 * the base class handles the view.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.helpshift.R;
import com.helpshift.util.ThemeUtils;

import ma.BaseFragment;

public class AuthenticationFailureFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hs__authentication_failure_fragment, container, false);
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setHeaderTitle(getString(R.string.hs__conversation_header));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Context context = getContext();
        ImageView infoIcon = view.findViewById(R.id.info_icon);
        ThemeUtils.tintDrawable(context, infoIcon.getDrawable(), android.R.attr.textColorPrimary);
        super.onViewCreated(view, savedInstanceState);
    }
}
