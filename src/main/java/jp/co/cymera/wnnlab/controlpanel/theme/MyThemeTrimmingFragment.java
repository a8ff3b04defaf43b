/*
 * Lets the user pan and zoom the chosen background image behind a keyboard preview, then crops the
 * part under that preview and passes it on. The activity-scoped view model carries state across
 * views: onDestroyView saves the image matrix and onViewCreated restores it, the preview size is
 * stored for later screens, and the cropped bitmap is handed over before the customize fragment
 * replaces this one. onResume applies the default my theme to the skin data so the preview draws
 * with it. The Next menu item leads to openCustomThemeFragment.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.KeyboardManager;
import jp.co.cymera.wnnlab.KeyboardSkinData;
import jp.co.cymera.wnnlab.R;

import listener.ImeViewPreDrawListener;

import preference.PreferenceHelper;

/** Fragment screen to specify trimming of my theme background image. */
public class MyThemeTrimmingFragment extends androidx.fragment.app.Fragment {
    /** URI of the background image given in the arguments. */
    public Uri backImageUri = null;

    /** MyThemeViewModel. */
    public MyThemeViewModel viewModel = null;

    /** Keyboard theme trimming image view. */
    public KeyboardThemeTrimmingImageView trimmingImageView = null;

    /** Keyboard theme configuration keyboard view. */
    public KeyboardThemeKeyboardView keyboardView = null;

    /** Layout for this fragment view. */
    public ConstraintLayout rootLayout = null;

    public boolean enterPressed = false;

    /** Listener to be notified when the Android view tree is about to be drawn. */
    public final ImeViewPreDrawListener preDrawListener = new ImeViewPreDrawListener(5, this);

    /** Layout change listener. */
    public final KeyboardThemeLayoutChangeListener layoutChangeListener = new KeyboardThemeLayoutChangeListener(1, this);

    /**
     * The options menu is enabled so onCreateOptionsMenu gets called; requireArguments throws if
     * the fragment was created without arguments, and the URI is null when the key is absent.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        this.backImageUri = this.requireArguments().getParcelable("back_image_uri");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The root is kept in rootLayout because onViewCreated reads it for the view tree
        // observer, the listeners and the constraint changes.
        final ConstraintLayout layout = (ConstraintLayout) inflater.inflate(R.layout.keyboard_theme_trimming, container, false);
        rootLayout = layout;
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The bitmap is recycled to free its pixels and the field cleared, then the matrix
        // reference is parked in the view model so a recreated view gets the same pan and zoom
        // back in onViewCreated.
        if (this.trimmingImageView != null) {
            final Bitmap bitmap = this.trimmingImageView.mBitmap;
            if (bitmap != null) {
                bitmap.recycle();
                this.trimmingImageView.mBitmap = null;
            }

            final KeyboardThemeTrimmingImageView imageView = this.trimmingImageView;
            final MyThemeViewModel model = this.viewModel;
            if (model != null) {
                model.mPreviewMatrix = imageView.mMatrix;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.keyboard_theme_trimming_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // Home goes through the back dispatcher, the Next item crops and moves on, and any other
        // item is reported as handled without doing anything.
        if (itemId != android.R.id.home) {
            if (itemId != R.id.next_button) {
                return true;
            } else {
                return this.openCustomThemeFragment();
            }
        }

        this.requireActivity().getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The default my theme is applied first so that reloadTheme draws the preview with it; the
        // reload is skipped while either view is still unset.
        final FragmentActivity activity = this.requireActivity();
        final KeyboardThemeItem defaultTempTheme = KeyboardThemeData.getInstance().getDefaultMyTheme(activity);
        KeyboardSkinData.getInstance().applyCustomThemeData(activity, defaultTempTheme);

        if (this.trimmingImageView != null && this.keyboardView != null) {
            this.keyboardView.reloadTheme();
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        final FragmentActivity activity = this.requireActivity();
        // Scoped to the activity, so the instance outlives this fragment's view and can be shared
        // with other fragments of the same activity.
        viewModel = new ViewModelProvider(activity).get(MyThemeViewModel.class);

        final Resources resources = activity.getResources();
        view.setContentDescription(resources.getString(R.string.ti_description_mytheme_trimming));

        final ViewTreeObserver viewTreeObserver = this.rootLayout.getViewTreeObserver();
        if (viewTreeObserver != null) {
            // Removing before adding guards against registering the same listener twice on this
            // observer.
            viewTreeObserver.removeOnPreDrawListener(preDrawListener);
            viewTreeObserver.addOnPreDrawListener(preDrawListener);
        }

        trimmingImageView = this.rootLayout.findViewById(R.id.triming_image);
        final KeyboardThemeTrimmingImageView imageView = this.trimmingImageView;
        final MyThemeViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            // Restores the pan and zoom saved by onDestroyView; the view and the view model then
            // share the same matrix object.
            imageView.mMatrix = viewModel.mPreviewMatrix;
        }
        keyboardView = view.findViewById(R.id.triming_keyboard);
        // The keyboard preview marks the area that Next crops.
        keyboardView.setDisplayData(viewModel);

        // One listener instance watches both the root layout and the keyboard preview.
        rootLayout.addOnLayoutChangeListener(layoutChangeListener);
        keyboardView.addOnLayoutChangeListener(layoutChangeListener);

        final Point previewSize = this.viewModel.mPreviewSize;
        final SharedPreferences preferences = activity.getSharedPreferences(PreferenceHelper.getPreferencesName(activity), 0);

        int width;
        int height;
        // The stored preview size is used unless the screen is large (IWnnIME.isTablet) on SDK 36
        // or later. In that case per-orientation sizes are read, for example "kbd_preview_width_land".
        if (previewSize != null && (!IWnnIME.isTablet || Build.VERSION.SDK_INT < 36)) {
            width = previewSize.x;
            height = previewSize.y;
        } else {
            // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; keys that were never written
            // read as 0, which sends the code into the fallback below.
            final String orientation = resources.getConfiguration().orientation == 2 ? "_land" : "_port";

            width = preferences.getInt("kbd_preview_width".concat(orientation), 0);
            height = preferences.getInt("kbd_preview_height".concat(orientation), 0);
        }

        final ConstraintSet editor = new ConstraintSet();
        editor.clone(this.rootLayout);

        // Fallback when no size is known: the width becomes a percentage of the parent, nearly
        // full at 0.999999 or the floating default rate when floating mode is on, and the height
        // comes from KeyboardManager. Example: a stored size of 1080 by 700 on a phone skips this
        // and fixes the preview at exactly 1080 by 700 pixels.
        if (width == 0 || height == 0) {
            float rate = 0.999999f;
            if (preferences.getBoolean("floating_status", false)) {
                rate = resources.getFraction(R.fraction.floating_default_width_rate, 1, 1);
            }
            editor.constrainPercentWidth(R.id.triming_keyboard, rate);

            height = KeyboardManager.getKeyboardHeight(activity);
            editor.constrainHeight(R.id.triming_keyboard, height);
        } else {
            editor.constrainWidth(R.id.triming_keyboard, width);
            editor.constrainHeight(R.id.triming_keyboard, height);
        }
        editor.applyTo(this.rootLayout);

        // Only a known size is stored. In the fallback case the width is still 0 here, so nothing
        // is stored and the customize screen measures its laid-out preview instead.
        if (0 != width) {
            this.viewModel.setPreviewSize(new Point(width, height));
        }

        // Giving the root focus in touch mode lets the key listener receive hardware key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new ThemeKeyListener(3, this));
    }

    /**
     * Crops the image region under the keyboard preview into a bitmap, hands it to the view model
     * and swaps in the customize fragment on the back stack so Back returns here. It returns false
     * and does nothing while no image view has been found.
     */
    public final boolean openCustomThemeFragment() {
        if (this.trimmingImageView != null) {
            final Bitmap imageDrawnOnKeyboardPreviewLayer = this.trimmingImageView.getBitmapImageDrawnOnKeyboardPreviewLayer();
            this.viewModel.setBackImageBitmap(imageDrawnOnKeyboardPreviewLayer);

            final FragmentManager fm = this.getParentFragmentManager();
            final FragmentTransaction transaction = fm.beginTransaction();
            final androidx.fragment.app.Fragment customThemeFragment = new KeyboardThemeCustomFragment();
            final Bundle bundle = new Bundle();
            // The current orientation travels with the arguments under screen_orientation.
            bundle.putInt("screen_orientation", this.requireActivity().getResources().getConfiguration().orientation);
            customThemeFragment.setArguments(bundle);
            transaction.addToBackStack(null);
            transaction.replace(R.id.keyboard_theme_activity_container, customThemeFragment);
            transaction.commit();

            return true;
        }

        return false;
    }
}
