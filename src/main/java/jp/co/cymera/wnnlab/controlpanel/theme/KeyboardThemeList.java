/*
 * Activity that hosts the keyboard theme list. It creates a ThemeListViewModel, puts a
 * KeyboardThemeListFragment into its container on first creation, and treats the action bar Up
 * button as back navigation.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import jp.co.cymera.wnnlab.BaseActivity;
import jp.co.cymera.wnnlab.R;

public class KeyboardThemeList extends BaseActivity {
    
    @Override
    public final void initViewModel() {
        viewModel = new ViewModelProvider(this).get(ThemeListViewModel.class);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyboard_theme_activity);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.keyboard_theme_activity_container, new KeyboardThemeListFragment());
            transaction.commit();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Back navigation
        if (id == android.R.id.home) {
            // Up goes through the back dispatcher, so it behaves exactly like the back button.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
