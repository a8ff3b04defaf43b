/*
 * Sets the hosting activity's title from a string resource whose name is passed in the
 * "fragmentTitle" argument, once the activity is created.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class TitledPreferenceFragment extends Fragment {

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        Bundle args = getArguments();
        if (null != activity && null != args) {
            String title = args.getString("fragmentTitle");
            if (null != title) {
                // getIdentifier returns 0 for an unknown name, and the title is then left
                // unchanged; a missing activity, arguments or title also skips it.
                int resId = getResources().getIdentifier(title, "string", activity.getPackageName());
                if (0 != resId) activity.setTitle(resId);
            }
        }
    }
}
