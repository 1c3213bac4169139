/*
 * A fragment base class that passes a title to its activity only when a subclass opts in.
 */
package ma;

import androidx.fragment.app.Fragment;

/** A screen of the support SDK: its header shows a title. */
public class BaseFragment extends Fragment {

    public boolean showsHeader() {
        return false;
    }

    public void setHeaderTitle(String title) {
        // showsHeader is false here, so only a subclass that overrides it sets a title, and only
        // while an activity is attached.
        if (showsHeader() && getActivity() != null) {
            getActivity().setTitle(title);
        }
    }
}
