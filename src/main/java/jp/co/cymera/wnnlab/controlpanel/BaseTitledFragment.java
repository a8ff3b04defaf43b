package jp.co.cymera.wnnlab.controlpanel;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import jp.co.cymera.wnnlab.ViewModelFragment;
import jp.co.cymera.wnnlab.ViewModelHolder;

/** Base fragment that sets the activity title from the "fragmentTitle" resource name argument. */
public abstract class BaseTitledFragment extends ViewModelFragment<ViewModelHolder> {

    /** Obtains the view model from the hosting activity. */
    @Override
    public final void setupViews() {
        viewModel = new ViewModelProvider(requireActivity()).get(ViewModelHolder.class);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        Bundle args = getArguments();
        // The title is set only when the activity and the arguments are both non-null and the
        // arguments hold "fragmentTitle".
        if (null != activity && null != args) {
            String title = args.getString("fragmentTitle");
            if (null != title) {
                // getIdentifier returns 0 when no string resource has that name, and then the
                // current title stays.
                int resId = getResources().getIdentifier(title, "string", activity.getPackageName());
                if (0 != resId) activity.setTitle(resId);
            }
        }
    }
}
