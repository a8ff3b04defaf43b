/*
 * Runs the screen for a custom keyboard theme, either editing an existing theme or building a new
 * one from a picked image. On first creation, onCreate reads the orientation and the theme index
 * from the intent. An index opens KeyboardThemeCustomFragment; without one, the content picker is
 * launched. Its callback checks the image and shows either MyThemeTrimmingFragment or an
 * unsupported-image dialog. When that dialog is dismissed it posts 0 to the shared view model's
 * finish live data, which the activity observes. onPause reloads the skin and notifies the running
 * IME.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import annotation.ImeMethodTag;
import command.ImeCommand;
import listener.PreferenceClickListener;

import java.io.IOException;
import java.io.InputStream;

import jp.co.cymera.wnnlab.BaseActivity;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.KeyboardSkinData;
import jp.co.cymera.wnnlab.R;

/**
 * My theme setting activity.
 * 
 */
public class KeyboardThemeMyTheme extends BaseActivity {

    /** my theme instance */
    public static KeyboardThemeMyTheme activityInstance;

    /**
     * Registered as a field initializer so it exists before the activity starts, which
     * registerForActivityResult requires. A null uri means the picker returned nothing, so the
     * activity closes instead of showing an empty screen.
     */
    public final ActivityResultLauncher<String> mGetContentLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
        @Override @ImeMethodTag public void onActivityResult(Uri uri) {
            if (uri == null){
                finish();
                return;
            }

            FragmentManager fm = getSupportFragmentManager();
            ContentResolver r = getContentResolver();
            boolean checked = false;
            // These stay 0 when there is no resolver or no cursor, so checked stays false and the
            // unsupported dialog is shown.
            int width = 0, height = 0, size = 0, min = 0, max = 0;
            if (r != null) {
                InputStream is = null;
                Cursor cursor = r.query(uri, null, null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            int idx = cursor.getColumnIndex("_size");
                            if(!cursor.isNull(idx)) {
                                // A non-numeric size makes Integer.valueOf throw
                                // NumberFormatException, an IllegalArgumentException, so it is
                                // caught below and the image is rejected.
                                size = Integer.valueOf(cursor.getString(idx));
                            }
                        }
                        // the image data may be at most 30 MB
                        if (0 < size && 31457280 >= size) {
                            // 31457280 is 30 × 1024 × 1024. Decoding bounds only fills outWidth
                            // and outHeight without allocating pixels, so large images can be
                            // measured cheaply. If decoding fails the fields are -1, so min is
                            // below 100 and the check fails.
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            opt.inJustDecodeBounds = true;
                            is = r.openInputStream(uri);
                            BitmapFactory.decodeStream(is, null, opt);
                            width = opt.outWidth;
                            height = opt.outHeight;
                            // Orders the sides so the limits ignore orientation. For example,
                            // 1080×1920 gives max 1920 and min 1080 and passes. 90×500 fails the
                            // minimum side of 100, and 12000×800 fails the maximum side of 10000.
                            if(width > height) {
                                max = width;
                                min = height;
                            } else {
                                max = height;
                                min = width;
                            }
                            if(100 <= min
                            && 10000 >= max) {
                                checked = true;
                            }
                        }
                    } catch (IOException e){
                        // Every failure path resets checked and logs, so any error while reading
                        // ends in the unsupported-image dialog rather than a crash.
                        checked = false;
                        Log.e("IWnnIME", "KeyboardThemeMyTheme::checkImageFile" + e.toString());
                    } catch (IllegalArgumentException e){
                        checked = false;
                        Log.e("IWnnIME", "KeyboardThemeMyTheme::checkImageFile" + e.toString());
                    } catch (IllegalStateException e){
                        checked = false;
                        Log.e("IWnnIME", "KeyboardThemeMyTheme::checkImageFile" + e.toString());
                    } catch (SecurityException e){
                        checked = false;
                        Log.e("IWnnIME", "KeyboardThemeMyTheme::checkImageFile" + e.toString());
                    } catch (ActivityNotFoundException e){
                        checked = false;
                        Log.e("IWnnIME", "KeyboardThemeMyTheme::checkImageFile" + e.toString());
                    } catch (SQLiteException e){
                        checked = false;
                        Log.e("IWnnIME", "KeyboardThemeMyTheme::checkImageFile" + e.toString());
                    } catch (SQLException e) {
                        checked = false;
                        Log.e("IWnnIME", "KeyboardThemeMyTheme::checkImageFile" + e.toString());
                    } finally {
                        // Runs whether the check passed or threw, so the cursor and any opened
                        // stream are always released before the fragment uses the uri again.
                        cursor.close();
                        if(null != is) {
                            try {
                                is.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
            if(checked) {
                // The trimming fragment receives the picked uri under "back_image_uri" and
                // replaces whatever is in the container.
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                androidx.fragment.app.Fragment fragment = new MyThemeTrimmingFragment();
                Bundle args = new Bundle();
                args.putParcelable("back_image_uri", uri);
                fragment.setArguments(args);
                fragmentTransaction.replace(R.id.keyboard_theme_activity_container, fragment);
                // display fragment
                fragmentTransaction.commit();
            } else {
                // This dialog's dismissal is what eventually finishes the flow through the view
                // model's live data.
                new UnsupportedImageDialogFragment().show(fm, "");
            }
        }
    });

    @Override public final void initViewModel() {
        // Scoped to this activity, so UnsupportedImageDialogFragment gets the same
        // MyThemeViewModel instance and its posts reach the observer registered in onCreate.
        this.viewModel = new ViewModelProvider(this).get(MyThemeViewModel.class);
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Publishes the live activity statically; onDestroy clears it again.
        activityInstance = this;

        setContentView(R.layout.keyboard_theme_activity);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        MyThemeViewModel model = (MyThemeViewModel) viewModel;
        // create the live data on first use
        if (model.mFinishLiveData == null) {
            // Must exist before the dialog fragment can call setValue on it in onDismiss.
            model.mFinishLiveData = new MutableLiveData();
        }
        // Observes with this activity as lifecycle owner, so the listener stops receiving values
        // once the activity is destroyed.
        model.mFinishLiveData.observe(this, new PreferenceClickListener(23, this));

        // Skipped on recreation, because the fragment manager restores the current fragment and
        // relaunching the picker would open it twice.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            int orientation = intent.getIntExtra(
                    "screen_orientation", Configuration.ORIENTATION_PORTRAIT);
            // Locks the activity to the orientation passed in, defaulting to portrait. Tablets on
            // SDK 36 or later are left unlocked.
            if(!IWnnIME.isTablet || 36 > Build.VERSION.SDK_INT) {
                setRequestedOrientation((Configuration.ORIENTATION_LANDSCAPE == orientation) ?
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            int index = intent.getIntExtra("edit_theme_index", -1);
            // -1, the default when no index was sent, means a new theme is being made, so an image
            // must be picked first.
            if (-1 != index) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                androidx.fragment.app.Fragment fragment = new KeyboardThemeCustomFragment();
                Bundle args = new Bundle();
                args.putInt("edit_theme_index", index);
                args.putInt("screen_orientation", orientation);
                fragment.setArguments(args);
                fragmentTransaction.replace(R.id.keyboard_theme_activity_container, fragment);
                // display fragment
                fragmentTransaction.commit();
            } else {
                // The MIME filter limits the picker to images; the result arrives in
                // mGetContentLauncher's callback.
                mGetContentLauncher.launch("image/*");
            }
        }
    }

    @Override public final void onDestroy() {
        super.onDestroy();
        activityInstance = null;
    }

    @Override public final void onPause() {
        super.onPause();

        // Reloads the skin on every pause so theme changes show up, even when no IME instance is
        // running; the command is only sent when one exists.
        KeyboardSkinData skinData = KeyboardSkinData.getInstance();
        IWnnIME imeInstance = IWnnIME.instance;
        skinData.reloadSkin(imeInstance, null);
        if(null != imeInstance) {
            imeInstance.sendCommand(new ImeCommand(-268435427));
        }
    }

    /**
     * A dialog fragment telling that the selected image is not supported.<br>
     */
    public static class UnsupportedImageDialogFragment extends androidx.fragment.app.DialogFragment {

        public MyThemeViewModel viewModel = null;
        /**
         * Stays false until onSaveInstanceState runs, and is used in onDismiss to tell a user
         * dismissal apart from one after state was saved.
         */
        public boolean created = false;

        @Override public final void onSaveInstanceState(Bundle savedInstanceState) {
            super.onSaveInstanceState(savedInstanceState);
            created = true;
        }

        @Override public final Dialog onCreateDialog(Bundle savedInstanceState) {
            FragmentActivity activity = requireActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Fetched from the activity, not the fragment, so it is the same instance the activity
            // observes.
            viewModel = new ViewModelProvider(activity).get(MyThemeViewModel.class);
            builder.setMessage(jp.co.cymera.wnnlab.R.string.ti_unsuppported_image_dialog_message_txt);
            builder.setPositiveButton(
                    jp.co.cymera.wnnlab.R.string.ti_dialog_button_ok_txt, new SecondNoOpDialogClickListener());

            return builder.create();
        }

        @Override public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Posts 0 only when this instance went through onCreateDialog but not
            // onSaveInstanceState.
            if(viewModel != null && !created) {
                // Dismissal, including the OK button, reports 0 to the activity's observer once
                // per shown dialog that saved no state.
                viewModel.mFinishLiveData.setValue(0);
            }
        }
    }
}
