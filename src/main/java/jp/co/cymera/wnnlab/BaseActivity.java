/*
 * Base for the settings screens, built on FragmentActivity. onCreate calls the subclass's
 * initViewModel right after super.onCreate, so viewModel is set before any insets can arrive. From
 * SDK 35 on it also puts an insets listener on the content view: that listener pads the left, top
 * and right edges and publishes the bottom inset through viewModel.getBottomPadding() instead of
 * padding the bottom. The lists observing that value pad their own ends. onOptionsItemSelected
 * turns the Up button into a press on the back dispatcher.
 */
package jp.co.cymera.wnnlab;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the settings sub screens. Holds the screen's view model and, where the window is drawn
 * edge to edge, posts the bottom system inset to the view model's LiveData so that the lists of
 * the screen can pad their end. The Up button of the action bar acts as Back.
 */
public abstract class BaseActivity extends FragmentActivity {

    /** View model of the screen, set by initViewModel(). */
    public ViewModelHolder viewModel = null;

    /** Creates the view model of the screen into viewModel. Called from onCreate. */
    public abstract void initViewModel();

    /** Creates the view model and, from SDK 35 on, listens for the window insets. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before the listener is set, because insets that arrive while viewModel
        // is null are dropped.
        initViewModel();

        // From SDK 35 on the window is drawn behind the system bars.
        if (Build.VERSION.SDK_INT > 34) {
            View content = findViewById(android.R.id.content);
            // The listener goes on android.R.id.content, so the padding applies to the whole
            // screen content under the window's decor.
            ViewCompat.setOnApplyWindowInsetsListener(content, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                    // The sides and the top pad the content; the bottom goes to the lists.
                    view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                            insets.getSystemWindowInsetRight(), 0);
                    // If initViewModel left viewModel null, the bottom inset is lost and no view
                    // pads the bottom.
                    if (viewModel != null) {
                        viewModel.getBottomPadding().setValue(insets.getSystemWindowInsetBottom());
                    }
                    // The insets are returned unconsumed so child views are still given them.
                    return insets;
                }
            });
        }
    }

    /** The Up button goes back like the Back key: it leaves the shown fragment or the screen. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Going through the dispatcher lets registered back callbacks, such as a fragment back
            // stack, run before the screen finishes.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        // All other items get the default handling.
        return super.onOptionsItemSelected(item);
    }
}
