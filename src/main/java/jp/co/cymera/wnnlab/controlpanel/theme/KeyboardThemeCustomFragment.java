package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import annotation.ImeMethodTag;

import command.ImeCommand;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.KeyboardManager;
import jp.co.cymera.wnnlab.KeyboardSkinData;
import jp.co.cymera.wnnlab.KeyboardThemeCustomClickListener;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnUtility;

import listener.ImeViewPreDrawListener;

import touch.KeyboardThemeCustomTouchListener;

/**
 * Displays the customize mytheme fragment.
 */
public class KeyboardThemeCustomFragment extends Fragment {
    //========================================================================================
    // Constant definition
    //========================================================================================
    /** Bundle key name for edit theme index */
    private static final String EXTRA_EDIT_THEME_INDEX = "edit_theme_index";
    /** Bundle key name for screen orientation */
    private static final String EXTRA_SCREEN_ORIENTATION = "screen_orientation";
    /** Tab icon definition */
    public static final int[] tabIconResIds = {R.drawable.keyboard_theme_custom_icon_image,
            R.drawable.keyboard_theme_custom_icon_keytop,
            R.drawable.keyboard_theme_custom_icon_preview};
    /** Tab title definition (for Content Description) */
    public static final int[] tabTitleResIds = {R.string.ti_description_mytheme_custom_tab_image,
            R.string.ti_description_mytheme_custom_tab_key,
            R.string.ti_description_mytheme_custom_tab_keypreview};
    /** Tab title definition (for transitions) */
    public static final int[] transitionTabTitleResIds = {R.string.ti_description_mytheme_transition_tab_image,
            R.string.ti_description_mytheme_transition_tab_key,
            R.string.ti_description_mytheme_transition_tab_keypreview};
    //========================================================================================
    // Variable definition
    //========================================================================================
    /** The index of edit my theme object */
    public int editThemeIndex = -1;
    /** The my theme view model */
    public MyThemeViewModel viewModel = null;
    /** The on key listener of this view */
    public KeyboardThemeCustomViewOnKeyListener keyListener = null;
    /** The root layout */
    public ConstraintLayout rootLayout = null;
    /** The keyboard preview view */
    public KeyboardThemeKeyboardView keyboardView = null;
    /** The image preview view */
    public ImageFilterView previewImageView = null;
    /** The view pager of TabLayout */
    public ViewPager2 tabPager = null;
    /** The TabLayout */
    public TabLayout tabLayout = null;
    /** The keyboard theme data store */
    public KeyboardThemeData themeStore = null;
    /** The screen orientation */
    public int screenOrientation = Configuration.ORIENTATION_PORTRAIT;
    /** Whether the key preview is shown in full size in the landscape */
    public boolean previewEnlarged = false;
    /** The zoom in button image of key preview */
    public Bitmap zoomInBitmap = null;
    /** The zoom out button image of key preview */
    public Bitmap zoomOutBitmap = null;
    /** The pending count */
    public int pendingCount = 0;
    /** Height of the key preview shown in the landscape, taken off the room for the keyboard preview */
    public int dispPreviewHeight = 0;
    /** The pre-draw listener of the keyboard preview */
    public final ImeViewPreDrawListener preDrawListener
            = new ImeViewPreDrawListener(4, this);
    /** The layout change listener of the root layout */
    public final KeyboardThemeLayoutChangeListener layoutChangeListener
            = new KeyboardThemeLayoutChangeListener(0, this);
    /** The callback listener of ViewPager2 */
    public final TaggedPageChangeCallback pageChangeCallback = new TaggedPageChangeCallback(1, this);
    //========================================================================================
    // Class definition
    //========================================================================================
    /**
     * The KeyboardThemeCustomTabAdapter setting the content of each Tab for {@link ViewPager2}
     */
    public static class KeyboardThemeCustomTabAdapter extends FragmentStateAdapter {
        //========================================================================================
        // Implement method of super class
        //========================================================================================
        @Override
        public final int getItemCount() {
            // This count must match the three entries of tabIconResIds and tabTitleResIds, which
            // onConfigureTab indexes by position.
            return 3;
        }

        @Override
        @ImeMethodTag
        public Fragment createFragment(int position) {
            // Page order is 0 image, 1 key, 2 key preview, the same as the tab icon and title
            // arrays. The empty default is reached only if getItemCount grows.
            switch (position) {
                case 0: {
                    return new BrightnessFragment();
                }
                case 1: {
                    return new CustomKeyPreferenceFragment();
                }
                case 2:
                    return new CustomKeyPreviewPreferenceFragment();
                default:
                    return new Fragment();
            }
        }

        //========================================================================================
        // Constructor
        //========================================================================================
        /**
         * Constructor
         *
         * @param fragment  the parent fragment
         */
        public KeyboardThemeCustomTabAdapter(KeyboardThemeCustomFragment fragment) {
            super(fragment);
        }
    }

    /**
     * The listener for handling Key event.
     */
    @ImeMethodTag
    public static class KeyboardThemeCustomViewOnKeyListener implements View.OnKeyListener {
        //========================================================================================
        // Variable definition
        //========================================================================================
        private MyThemeViewModel mViewModel;

        //========================================================================================
        // Implement method of Interface
        //========================================================================================
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            //Return determination result
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    int action = event.getAction();
                    // Only ACTION_UP with Shift held is consumed, so one press runs the handler
                    // once. Key down and auto-repeat fall through and return false.
                    if (event.isShiftPressed() && KeyEvent.ACTION_UP == action) {
                        // Without a view model the event is not consumed and passes on to the next
                        // handler.
                        if (null != mViewModel) {
                            mViewModel.onShiftEnterKeyEventHandle();
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        //========================================================================================
        // Constructor
        //========================================================================================
        /**
         * Constructor
         *
         * @param viewModel The key view model
         */
        public KeyboardThemeCustomViewOnKeyListener(MyThemeViewModel viewModel) {
            mViewModel = viewModel;
        }
    }

    //========================================================================================
    // Implementation of super class
    //========================================================================================
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Show menu
        this.setHasOptionsMenu(true);
        //Reading arguments
        Bundle args = this.getArguments();
        synchronized (this) {
            // -1 means a new theme is being added. Any other value indexes the saved my-theme
            // list. getArguments() must not be null here.
            editThemeIndex = args.getInt(EXTRA_EDIT_THEME_INDEX, -1);
        }
        // Adaptive layout on BAKLAVA or later reads the current orientation. Otherwise the
        // argument is used, and portrait is the default when it is absent.
        if (IWnnIME.isTablet && (36 <= Build.VERSION.SDK_INT)) {
            Configuration configuration = this.getResources().getConfiguration();
            screenOrientation = configuration.orientation;
        } else {
            screenOrientation = args.getInt(EXTRA_SCREEN_ORIENTATION, Configuration.ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.keyboard_theme_custom_menu, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (ConstraintLayout) inflater.inflate(R.layout.keyboard_theme_custom, container, false);
        rootLayout.addOnLayoutChangeListener(layoutChangeListener);
        return rootLayout;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The zoom bitmaps exist only in landscape. They are recycled and nulled so a recreated
        // view builds fresh ones and never reuses recycled ones.
        Bitmap bitmap = zoomInBitmap;
        if (null != bitmap) {
            bitmap.recycle();
            zoomInBitmap = null;
        }
        bitmap = zoomOutBitmap;
        if (null != bitmap) {
            bitmap.recycle();
            zoomOutBitmap = null;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            FragmentManager fm = this.requireActivity().getSupportFragmentManager();
            fm.popBackStack();
        } else if (id == R.id.done_button) {
            return saveCustomTheme();
        }
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // viewModel is assigned in onViewCreated, which runs before onResume.
        viewModel.updateCustomMyThemeDataInfo(viewModel.getCustomMyThemeDataInfo());
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        final FragmentActivity activity = this.requireActivity();
        // Activity scope lets other fragments of the activity share this data, and the data
        // outlives this fragment's view.
        viewModel = new ViewModelProvider(activity).get(MyThemeViewModel.class);
        //Set up event handler
        keyListener = new KeyboardThemeCustomViewOnKeyListener(viewModel);
        //Set up for adapter TabLayout
        KeyboardThemeCustomTabAdapter viewPagerAdapter = new KeyboardThemeCustomTabAdapter(this);
        tabPager = view.findViewById(R.id.keyboard_theme_custom_pager);
        tabPager.setAdapter(viewPagerAdapter);
        //Set up the callback to tabPager
        tabPager.unregisterOnPageChangeCallback(pageChangeCallback);  //Force remove registered listener first
        tabPager.registerOnPageChangeCallback(pageChangeCallback);
        //Set up for TabLayout
        tabLayout = view.findViewById(R.id.keyboard_theme_custom_tab);
        TabLayoutMediator tabMediator = new TabLayoutMediator(tabLayout, tabPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            @ImeMethodTag
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // position is 0 to 2, as bounded by the adapter's getItemCount.
                tab.setIcon(KeyboardThemeCustomFragment.tabIconResIds[position]);
                tab.setContentDescription(KeyboardThemeCustomFragment.tabTitleResIds[position]);
                //Setup event handler.
                tab.view.setOnKeyListener(keyListener);
            }
        });
        tabMediator.attach();
        //Observe the theme data of the view model
        if (null == viewModel.mThemeLiveData) {
            viewModel.mThemeLiveData = new MutableLiveData<>();
        }
        // The view lifecycle owner drops the observer in onDestroyView, so a recreated view does
        // not stack observers.
        viewModel.mThemeLiveData.observe(
                this.getViewLifecycleOwner(), new KeyboardThemeCustomObserver(this, 0));
        //Set up customize my theme object
        KeyboardThemeItem data = viewModel.getCustomMyThemeDataInfo();
        Bitmap bitmap = viewModel.getBackImageBitmap();
        Resources resources = activity.getResources();
        synchronized (this) {
            themeStore = KeyboardThemeData.getInstance();
            // data is non-null when an edit is already in progress, such as after the view is
            // recreated. The in-progress data and bitmap are then kept, not reloaded from storage.
            if (null == data) {
                if (-1 == editThemeIndex) {
                    //Add new keyboard theme
                    data = themeStore.getDefaultMyTheme(activity);
                } else {
                    //Edit selected keyboard theme
                    ArrayList<KeyboardThemeItem> list = themeStore.loadMyThemeList(
                            screenOrientation, activity);
                    data = list.get(editThemeIndex);
                    File dir = activity.getFilesDir();
                    StringBuffer fullpath = new StringBuffer(dir.getPath());
                    // decodeFile returns null if the file is missing or cannot be decoded. A null
                    // back image makes saveCustomTheme return false.
                    bitmap = BitmapFactory.decodeFile(fullpath.append("/").append(data.imageName).toString());
                    viewModel.setBackImageBitmap(bitmap);
                }
                viewModel.updateCustomMyThemeDataInfo(data);
            }
        }
        previewImageView = view.findViewById(R.id.keyboard_theme_custom_preview_image);
        previewImageView.setImageBitmap(bitmap);
        keyboardView = view.findViewById(R.id.keyboard_theme_custom_preview);
        keyboardView.setDisplayData(viewModel);
        updatePreviewSize(false);
        //Set up View key event handler
        view.setFocusableInTouchMode(true);
        // The root view takes focus in touch mode so that ThemeKeyListener receives key events.
        view.requestFocus();
        view.setOnKeyListener(new ThemeKeyListener(0, this));
        //Set up the callback to be received when the Shift + Enter key is acquired
        if (null == viewModel.mShiftEnterLiveData) {
            viewModel.mShiftEnterLiveData = new MutableLiveData<>();
        }
        // Every value posted to shiftEnterLiveData triggers a save.
        viewModel.mShiftEnterLiveData.observe(
                this.getViewLifecycleOwner(), new Observer<Integer>() {
                    @Override
                    @ImeMethodTag
                    public void onChanged(Integer anInt) {
                        // Save custom theme data
                        saveCustomTheme();
                    }
                });
        // Zoom controls and preview observation exist only in landscape. In portrait both zoom
        // bitmaps stay null.
        if (Configuration.ORIENTATION_LANDSCAPE == screenOrientation) {
            //View to prevent height scrolling in the landscape
            view.findViewById(R.id.keyboard_theme_custom_preview_back)
                    .setOnTouchListener(new KeyboardThemeCustomTouchListener(4));
            //Observe the preview data of the view model
            viewModel.getPreviewData().observe(
                    this.getViewLifecycleOwner(), new KeyboardThemeCustomObserver(this, 1));
            //Get the original drawable for the zoom button in the landscape
            Drawable drawable = WnnUtility.getDrawable(
                    activity, resources, R.drawable.keyboard_theme_custom_icon_zoom_in);
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // createBitmap throws if the intrinsic width or height is not positive, so both icons
            // need an intrinsic size.
            Bitmap bitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas1 = new Canvas(bitmap1);
            drawable.setBounds(0, 0, canvas1.getWidth(), canvas1.getHeight());
            drawable.draw(canvas1);
            Matrix matrix = new Matrix();
            // Mirrors horizontally: a pixel at x in a 48-pixel-wide icon lands at 47 - x. The same
            // matrix is reused for the zoom-out icon.
            matrix.preScale(-1f, 1f);
            zoomInBitmap = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, false);
            bitmap1.recycle();
            //Get the original drawable for the zoom button in the landscape
            drawable = WnnUtility.getDrawable(activity, resources, R.drawable.keyboard_theme_custom_icon_zoom_out);
            // Reusing the local only rebinds it. previewImageView still holds the back image, so
            // the recycle below frees only this zoom-out intermediate.
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            zoomOutBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            bitmap.recycle();
            ImageView button = view.findViewById(R.id.keyboard_theme_custom_preview_zoom_btn);
            // The view starts with the zoom-in icon and the enlarge description because
            // previewEnlarged starts false.
            button.setImageBitmap(zoomInBitmap);
            String desc = resources.getString(R.string.ti_description_mytheme_enlarge_preview);
            button.setContentDescription(desc);
            button.setOnClickListener(new KeyboardThemeCustomClickListener(
                    this, button, resources, 1));
        }
    }
    //========================================================================================
    // Original method
    //========================================================================================
    /**
     * Save custom theme to preference file.
     *
     * @return true if successful, or false if an error occurs.
     */
    public final synchronized boolean saveCustomTheme() {
        //Nothing to save without a back image
        if (null == viewModel.getBackImageBitmap()) {
            // With no back image, nothing is written and the screen stays open.
            return false;
        }
        final Context context = requireActivity();
        KeyboardThemeItem item = viewModel.getCustomMyThemeDataInfo();
        if (-1 == editThemeIndex) {
            //Add new my theme
            ArrayList<KeyboardThemeItem> list
                    = themeStore.loadMyThemeList(Configuration.ORIENTATION_PORTRAIT, context);
            Resources resources = context.getResources();
            int themeMaximum = resources.getInteger(R.integer.keyboard_my_theme_maximum);
            if (themeMaximum <= list.size()) {
                //The number of themes has reached the maximum.
                return false;
            }
            // The image is written before either list changes, so a failure here leaves the saved
            // lists untouched.
            String fileName = createPreviewImageFile();
            if (null == fileName) {
                return false;
            }
            item.imageName = fileName;  //Set the path to the saved wallpaper
            list.add(item);
            themeStore.saveMyThemeSettings(context, list, Configuration.ORIENTATION_PORTRAIT);
            list = themeStore.loadMyThemeList(Configuration.ORIENTATION_LANDSCAPE, context);
            list.add(item);
            themeStore.saveMyThemeSettings(context, list, Configuration.ORIENTATION_LANDSCAPE);
            // The skin id is a fixed prefix plus the new theme's index in the list. For example,
            // two existing themes make the size 3, so the suffix is 2.
            StringBuffer buffer = new StringBuffer("jp.co.cymera.wnnlab.mytheme");
            int index = list.size()-1;
            String epilog = buffer.append(index).toString();
            //Add to the skin list
            themeStore.setKeyboardSkinAdd(context, epilog);
        } else {
            //Edit selected my theme
            ArrayList<KeyboardThemeItem> list
                    = themeStore.loadMyThemeList(Configuration.ORIENTATION_PORTRAIT, context);
            // Removing and then inserting at the same index replaces the entry in place and keeps
            // the order. editThemeIndex must be valid in both lists.
            list.remove(editThemeIndex);  //Delete the edit target from the list
            list.add(editThemeIndex, item);
            themeStore.saveMyThemeSettings(context, list, Configuration.ORIENTATION_PORTRAIT);
            list = themeStore.loadMyThemeList(Configuration.ORIENTATION_LANDSCAPE, context);
            list.remove(editThemeIndex);
            list.add(editThemeIndex, item);
            themeStore.saveMyThemeSettings(context, list, Configuration.ORIENTATION_LANDSCAPE);
        }
        //Obtain the instance of the keyboard skin data
        KeyboardSkinData skinData = KeyboardSkinData.getInstance();
        //Read the instance of the keyboard skin data to IWnnIME
        IWnnIME ime = IWnnIME.instance;
        // A running IME reloads the skin data and receives a command. Without one, the skin data
        // is reloaded with no IME.
        if (ime != null) {
            //Apply settings to IME
            skinData.reloadSkin(ime, null);
            //Send a message to IME
            ime.sendCommand(new ImeCommand(-268435427));
        } else {
            //Reset the instance of the keyboard skin data
            skinData.reloadSkin(null, null);
        }
        //Clear data of ViewModel
        viewModel.setBackImageBitmap(null);
        //Return to the top screen
        Intent intent = new Intent(context, KeyboardThemeList.class);
        // CLEAR_TASK with NEW_TASK removes this task's activities, including this editor, and
        // starts the list as the new root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return true;
    }

    /**
     * Generate an image file of custom theme
     *
     * @return the file name, or null is something wrong.
     */
    public final String createPreviewImageFile() {
        StringBuffer filePath = new StringBuffer(requireActivity().getFilesDir().getPath()).append("/");
        Calendar calendar = Calendar.getInstance();
        // The local time fields are joined with no separators or padding. Calendar.MONTH is
        // zero-based, hence the + 1.
        String fileName = new StringBuffer()
                .append(calendar.get(Calendar.YEAR))
                .append(calendar.get(Calendar.MONTH) + 1)
                .append(calendar.get(Calendar.DAY_OF_MONTH))
                .append(calendar.get(Calendar.HOUR_OF_DAY))
                .append(calendar.get(Calendar.MINUTE))
                .append(calendar.get(Calendar.SECOND))
                .append(calendar.get(Calendar.MILLISECOND))
                .append(".png")
                .toString();
        // Only the bare name is returned. Callers join it with getFilesDir(), as onViewCreated
        // does.
        String fullPath = filePath.append(fileName).toString();
        OutputStream os = null;
        try {
            File file = new File(fullPath);
            File dir = file.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                //Failed to create directory
                return null;
            }
            // If the file already exists, it is deleted and recreated so no old bytes remain
            // before the append-mode stream writes.
            if (!file.createNewFile()) {
                //It has already existed.
                if (!file.delete()) {
                    return null;
                }
                if (!file.createNewFile()) {
                    return null;
                }
            }
            os = new FileOutputStream(file, true);
            // PNG is lossless, so the quality value 100 has no effect.
            viewModel.getBackImageBitmap().compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on both success and failure. A close error is only logged, and
            // the name is still returned.
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileName;
    }

    /**
     * Update the preview size of key preview in the Image settings tab.
     *
     * @param enlarged   true if the preview is shown in full size, or false if it is halved in the landscape.
     */
    public final void updatePreviewSize(final boolean enlarged) {
        Context context = requireActivity();
        ConstraintSet editor = new ConstraintSet();
        editor.clone(rootLayout);
        boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == screenOrientation;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Point preview = viewModel.mPreviewSize;
        int width;
        int height;
        // The cached size is used unless adaptive layout is on at BAKLAVA or later, in which case
        // preferences are read every time.
        if ((null != preview) && !(IWnnIME.isTablet && (36 <= Build.VERSION.SDK_INT))) {
            /* With IWnnIME.isTablet on Android 16 or later,
             ** the recorded size is read again even if there is a defined value. */
            width = preview.x;
            height = preview.y;
        } else {
            //Obtain the recorded size of the preview view
            String mode = isLandscape ? "_land" : "_port";
            // Keys are per orientation, such as kbd_preview_width_land. Either value is 0 when
            // nothing has been recorded.
            width = prefs.getInt("kbd_preview_width".concat(mode), 0);
            height = prefs.getInt("kbd_preview_height".concat(mode), 0);
        }
        int previewWidth = width;
        int previewHeight = height;
        // Landscape without enlargement halves both sides with integer division, for example
        // 1080x600 to 540x300.
        if (isLandscape && !enlarged) {
            previewWidth /= 2;
            previewHeight /= 2;
        }
        // Both sides must be non-zero. Otherwise the size is estimated from the keyboard instead.
        if ((0 != previewWidth) && (0 != previewHeight)) {
            // Previously preview size for IME is already recorded.
            editor.constrainWidth(R.id.keyboard_theme_custom_preview, previewWidth);
            editor.constrainHeight(R.id.keyboard_theme_custom_preview, previewHeight);
            // Only the full, unhalved size is cached, so each later call halves again from the
            // full value rather than from a halved one.
            if (null == preview) {
                viewModel.setPreviewSize(new Point(width, height));
            }
        } else {
            // It has not recorded yet.
            // Calculate the size including floating view as KeyboardView.
            float keyBoardWidth;
            if (prefs.getBoolean("floating_status", false)) {
                keyBoardWidth = context.getResources().getFraction(R.fraction.floating_default_width_rate, 1, 1);
            } else {
                // A percent width just under 1 fills almost the whole width. Halving it gives
                // about 0.5.
                keyBoardWidth = 0.999999F;
            }
            int keyboardHeight = KeyboardManager.getKeyboardHeight(context);
            if (isLandscape && !enlarged) {
                keyBoardWidth /= 2.0F;
                keyboardHeight /= 2;
            }
            editor.constrainPercentWidth(R.id.keyboard_theme_custom_preview, keyBoardWidth);
            editor.constrainHeight(R.id.keyboard_theme_custom_preview, keyboardHeight);
            // The pre-draw listener is used only while no size is cached. It is removed first so
            // repeated calls register it just once.
            if ((null != keyboardView) && (null == preview)) {
                ViewTreeObserver observer = keyboardView.getViewTreeObserver();
                if (null != observer) {
                    observer.removeOnPreDrawListener(preDrawListener);
                    observer.addOnPreDrawListener(preDrawListener);
                }
            }
        }
        editor.applyTo(rootLayout);
        // The zoom toggle reads previewEnlarged to pick the next state.
        previewEnlarged = enlarged;
    }
    //========================================================================================
    // Constructor
    //========================================================================================
    /**
     * Constructor
     */
    public KeyboardThemeCustomFragment() {
        super();
    }
}
