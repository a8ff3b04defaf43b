package jp.co.cymera.wnnlab.controlpanel;

import androidx.fragment.app.c0_2;

/**
 * Preference fragment that sets the activity title from the string resource named by
 * "fragmentTitle", like BaseTitledFragment.
 */
public class TitledPreferenceFragment extends androidx.fragment.app.z_2 {

    @Override
    public final void w() {
        super.w();
        c0_2 activity = i();
        if (null != activity && null != g) {
            String title = g.getString("fragmentTitle");
            if (null != title) {
                int resId = n().getIdentifier(title, "string", activity.getPackageName());
                if (0 != resId) activity.setTitle(resId);
            }
        }
    }
}
