package jp.co.cymera.wnnlab.controlpanel;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.c0_2;

import jp.co.cymera.wnnlab.ViewModelFragment;
import jp.co.cymera.wnnlab.ViewModelHolder;

/** Base fragment that sets the activity title from the "fragmentTitle" resource name argument. */
public abstract class BaseTitledFragment extends ViewModelFragment<ViewModelHolder> {

    /** Obtains the view model from the hosting activity. */
    @Override
    public final void setupViews() {
        viewModel = (ViewModelHolder) new androidx.lifecycle.h0_2(P()).n(ViewModelHolder.class);
    }

    @Override
    public final void M(View view, Bundle savedInstanceState) {
        super.M(view, savedInstanceState);
        c0_2 activity = i();
        // The title is set only when i() and g are both non-null and g holds "fragmentTitle".
        if (null != activity && null != g) {
            String title = g.getString("fragmentTitle");
            if (null != title) {
                // getIdentifier returns 0 when no string resource has that name, and then the
                // current title stays.
                int resId = n().getIdentifier(title, "string", activity.getPackageName());
                if (0 != resId) activity.setTitle(resId);
            }
        }
    }
}
