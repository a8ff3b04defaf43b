/*
 * Shows a grid of keyboard themes and handles choosing one. The grid has MyTheme items first, then
 * built-in keyboard image items, then items from installed add-on skin packages. The options menu
 * can edit or delete the current MyTheme. onViewCreated connects an activity-scoped
 * ThemeListViewModel, a GridLayoutManager with a span lookup and a KeyboardThemeListAdapter.
 * onResume rebuilds both item lists in the view model, marks the current skin and refreshes the
 * adapter. A single tap goes through the GestureDetector to findThemeItem and then to selectTheme,
 * and the skin id stored by KeyboardThemeData decides which menu entries are visible.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnCustomFunctionUtility;
import jp.co.cymera.wnnlab.WnnUtility;
import jp.co.cymera.wnnlab.controlpanel.KeyboardSelectColor;
import jp.co.cymera.wnnlab.ThemeAdapterItemListener;

/**
* Keyboard theme list fragment class
*/
public class KeyboardThemeListFragment extends androidx.fragment.app.Fragment {

    /** ThemeListViewModel */
    public ThemeListViewModel viewModel = null;
    /** KeyboardThemeData */
    public KeyboardThemeData themeManager = null;
    /** RecyclerView */
    public RecyclerView recyclerView = null;
    /** Menu */
    public Menu menu = null;
    /** Listener of item gesture(double tap) */
    public GestureDetector gestureDetector = null;
    /** Item gesture(double tap) listener */
    public final KeyboardThemeItemGestureListener gestureListener = new KeyboardThemeItemGestureListener();
    /** View which was on a tap */
    public View tappedView = null;
    /** Holder of this fragment, read by the item listeners of the adapter */
    public final ThemeListFragmentHolder fragmentHolder = new ThemeListFragmentHolder(this);

    /**
     * Called when the fragment is created
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // KeyboardThemeData is a shared instance, which is why onResume synchronizes on it while
        // it builds the image list.
        themeManager = KeyboardThemeData.getInstance();

        // Set that the actionbar has menu buttons.
        setHasOptionsMenu(true);
    }

    /**
     * Create options menu
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.keyboard_theme_list_menu, menu);
        // The menu is kept so that updateMenuItems, which onResume and selectTheme also call, can
        // show or hide the edit and delete entries later.
        this.menu = menu;
        updateMenuItems();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.keyboard_theme_list_main, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, including unhandled ones, so the selection is always reported
        // as consumed.
        switch (item.getItemId()) {
            case R.id.edit_button:
                editMyTheme();
                break;
            case R.id.delete_button:
                // The dialog gets the same activity-scoped view model on its own, so no arguments
                // are passed and the tag is empty.
                new ThemeDeleteDialogFragment().show(getParentFragmentManager(), "");
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onResume() {
        super.onResume();

        // recyclerView is assigned only in onViewCreated, so a resume before the view exists has
        // nothing to refresh.
        if (recyclerView == null) {
            return;
        }
        updateMenuItems();

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The lists are stored in the view model, and the adapter holds a reference to that same
        // view model. Both therefore have to be in place before anything is rebuilt.
        if (!(adapter instanceof KeyboardThemeListAdapter) || viewModel == null) {
            return;
        }

        FragmentActivity context = requireActivity();
        KeyboardThemeListAdapter themeAdapter = (KeyboardThemeListAdapter) adapter;

        // Create the MyTheme item list.
        int orientation = context.getResources().getConfiguration().orientation;
        // MyTheme items are built for the current orientation on every resume, so they reflect
        // rotation or changes made in the editor.
        ArrayList<ThemeListItem> list = themeManager.getThemeListItems(context, orientation);
        // The old list is emptied before it is replaced, so any other holder of that list
        // reference sees it as empty.
        if (viewModel.mMyThemeItems != null) {
            viewModel.mMyThemeItems.clear();
            viewModel.mMyThemeItems = null;
        }
        viewModel.mMyThemeItems = list;

        // Create the keyboard image theme item list.
        ArrayList<ThemeListItem> imageList;
        // When the hidden-function list contains keyboard_image_list, break createImageList leaves
        // the block with imageList set to null and releases the monitor. The null is then stored
        // in the view model, so no image items are listed.
        createImageList: {
            // The image list is built while holding the shared KeyboardThemeData instance's monitor.
            synchronized (themeManager) {
                imageList = new ArrayList<>();
                // The list is raw, so each entry is cast to String for the comparison.
                ArrayList disabledFunctions = WnnCustomFunctionUtility.getHiddenValueList();
                if (disabledFunctions != null) {
                    for (int i = 0; i < disabledFunctions.size(); i++) {
                        if (((String) disabledFunctions.get(i)).equals("keyboard_image_list")) {
                            imageList = null;
                            break createImageList;
                        }
                    }
                }

                Resources resources = context.getResources();
                boolean isDark = WnnUtility.isDarkTheme(context);

                // Default (frame)
                ThemeListItem frameItem = new ThemeListItem();
                // The light and dark variants differ in both the preview drawable and the name.
                // The name is what selectTheme passes to setKeyboardSkinAdd.
                if (isDark) {
                    frameItem.background = WnnUtility.getDrawable(context, resources,
                            R.drawable.keyimage_dark_frame_skin);
                    frameItem.name = "jp.co.cymera.wnnlab.KeyboardImageDarkFrame";
                } else {
                    frameItem.background = WnnUtility.getDrawable(context, resources, R.drawable.standard_skin_frame);
                    frameItem.name = "jp.co.cymera.wnnlab.KeyboardImageFrame";
                }
                frameItem.label = context.getString(R.string.ti_preference_keyboard_add_default_txt);
                imageList.add(frameItem);

                // Color change
                ThemeListItem colorItem = new ThemeListItem();
                colorItem.background = WnnUtility.getDrawable(context, resources, R.drawable.standard_skin_frame);
                colorItem.label = context.getString(R.string.ti_preference_keyboard_add_color_txt);
                // color_change is not a skin name. selectTheme recognizes it and opens
                // KeyboardSelectColor instead of applying a skin.
                colorItem.name = "color_change";
                imageList.add(colorItem);

                // No frame
                ThemeListItem noFrameItem = new ThemeListItem();
                if (isDark) {
                    noFrameItem.background = WnnUtility.getDrawable(context, resources,
                            R.drawable.keyimage_dark_no_frame_skin);
                    noFrameItem.name = "jp.co.cymera.wnnlab.KeyboardImageDarkNoFrame";
                } else {
                    noFrameItem.background = WnnUtility.getDrawable(context, resources, R.drawable.standard_skin);
                    noFrameItem.name = "";
                }
                noFrameItem.label = context.getString(R.string.ti_preference_keyboard_add_no_frame_txt);
                imageList.add(noFrameItem);

                // Dark frame
                ThemeListItem darkItem = new ThemeListItem();
                // The dark frame item always uses the dark drawable, whether or not the system
                // theme is dark.
                darkItem.background = WnnUtility.getDrawable(context, resources, R.drawable.keyimage_dark_frame_skin);
                darkItem.label = context.getString(R.string.ti_preference_keyboard_add_dark_frame_txt);
                darkItem.name = "jp.co.cymera.wnnlab.KeyboardImageDark";
                imageList.add(darkItem);

                // The custom theme item is optional and follows the four fixed items, so it always
                // comes before any package items.
                ThemeListItem customItem = WnnCustomFunctionUtility.getCustomThemeDataInformation(context);
                if (customItem != null) {
                    imageList.add(customItem);
                }

                // Additional skin packages
                List<ResolveInfo> skinPackages = WnnUtility.getPackageInfo(context,
                        "jp.co.cymera.wnnext.ADD_SKIN");
                // Each resolved package becomes either one item per declared skin, taken from its
                // meta-data, or a single fallback item built from its label and icon.
                PackageManager packageManager = context.getPackageManager();
                for (ResolveInfo info : skinPackages) {
                    ActivityInfo activityInfo = info.activityInfo;
                    try {
                        ApplicationInfo applicationInfo;
                        if (activityInfo != null) {
                            // Without PackageManager.GET_META_DATA,
                            // applicationInfo.metaData is null and the per-skin branch is never
                            // taken.
                            applicationInfo = packageManager.getApplicationInfo(activityInfo.packageName,
                                    PackageManager.GET_META_DATA);
                        } else {
                            applicationInfo = null;
                        }
                        if (activityInfo != null && applicationInfo != null) {
                            Bundle metaData = applicationInfo.metaData;
                            if (metaData != null) {
                                // appcnt is the number of skins the package declares. The keys
                                // settingfile1 to settingfileN hold each skin's XML resource id;
                                // for example, appcnt 2 reads settingfile1 and settingfile2.
                                // Bundle.getInt returns 0 for a missing key, so the loop does not
                                // run then.
                                int appCount = metaData.getInt("appcnt");
                                for (int index = 1; index <= appCount; index++) {
                                    int settingFile = applicationInfo.metaData.getInt("settingfile" + index);
                                    XmlResourceParser xml = packageManager.getXml(activityInfo.packageName,
                                            settingFile, null);
                                    if (xml != null) {
                                        // A label is looked up only when the setting XML has a
                                        // label_name start tag; otherwise the item's label stays
                                        // null.
                                        String labelName = KeyboardThemeData.getStartTag("label_name", xml) != null
                                                ? KeyboardThemeData.getLabelName(context, applicationInfo, index) : null;
                                        // A second parser on the same resource is used for the
                                        // keyimage_skin_m search, separate from the one used for
                                        // label_name.
                                        XmlResourceParser skinXml = packageManager.getXml(activityInfo.packageName,
                                                settingFile, null);
                                        AttributeSet skinAttributes = KeyboardThemeData.getStartTag("keyimage_skin_m", skinXml);
                                        if (skinAttributes != null) {
                                            // The first attribute of the skin tag is read as a
                                            // drawable resource id from the add-on package,
                                            // defaulting to 0.
                                            int skinResId = skinAttributes.getAttributeResourceValue(0, 0);
                                            Resources skinResources =
                                                    packageManager.getResourcesForApplication(applicationInfo.packageName);
                                            Drawable drawable;
                                            if (skinResources != null) {
                                                // getDrawable(int, Theme) exists from API 22. Older
                                                // devices use the single-argument overload, and
                                                // neither call applies a theme.
                                                drawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                                                        ? skinResources.getDrawable(skinResId, null)
                                                        : skinResources.getDrawable(skinResId);
                                            } else {
                                                drawable = null;
                                            }
                                            ThemeListItem skinItem = new ThemeListItem();
                                            skinItem.background = drawable;
                                            skinItem.label = labelName;
                                            // The name encodes package and skin index separated by
                                            // a comma; for example, skin 2 of package pkg becomes
                                            // "pkg,2".
                                            skinItem.name = new StringBuffer(activityInfo.packageName).append(",")
                                                    .append(index).toString();
                                            imageList.add(skinItem);
                                        }
                                        // Both parsers are closed after each skin entry. skinXml
                                        // is checked because getXml can return null.
                                        xml.close();
                                        if (null != skinXml) {
                                            skinXml.close();
                                        }
                                    }
                                }
                                // Once meta-data exists, the fallback item below is skipped, even
                                // if no skin entry was added.
                                continue;
                            }
                        }

                        // Packages without usable meta-data are shown with their launcher label
                        // and icon. The label falls back to the activity class name, then to an
                        // empty string.
                        CharSequence label = info.loadLabel(packageManager);
                        if (label == null) {
                            if (activityInfo != null) {
                                label = activityInfo.name;
                            } else {
                                label = "";
                            }
                        }
                        ThemeListItem packageItem = new ThemeListItem();
                        packageItem.background = info.loadIcon(packageManager);
                        packageItem.label = label;
                        if (activityInfo != null) {
                            packageItem.name = activityInfo.name;
                        } else {
                            packageItem.name = "";
                        }
                        imageList.add(packageItem);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The image list is replaced the same way as the MyTheme list, and it may be null here
        // when image items are hidden.
        if (viewModel.mKeyboardImageItems != null) {
            viewModel.mKeyboardImageItems.clear();
            viewModel.mKeyboardImageItems = null;
        }
        viewModel.mKeyboardImageItems = imageList;

        // Update the selectedView for KeyboardThemeListAdapter
        String currentThemeId = themeManager.loadKeyboardSkin(context);
        // The adapter uses the stored skin id to decide which item is drawn as selected.
        themeAdapter.setSelectedThemeId(currentThemeId);

        // Update all items of RecyclerView
        themeAdapter.notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentActivity context = requireActivity();

        // The view model is scoped to the activity, so the delete dialog and later views of this
        // fragment share the same instance and lists.
        viewModel = new ViewModelProvider(context).get(ThemeListViewModel.class);
        // The delete LiveData is created once per view model, so a recreated view observes the
        // existing one.
        if (viewModel.mDeleteLiveData == null) {
            viewModel.mDeleteLiveData = new androidx.lifecycle.MutableLiveData();
        }
        // Both observers are bound to the view lifecycle, so they stop receiving updates when the
        // view is destroyed.
        viewModel.mDeleteLiveData.observe(
                getViewLifecycleOwner(),
                new ThemeListObserver(this, 0));

        viewModel.getBottomPadding().observe(
                getViewLifecycleOwner(),
                new ThemeListObserver(this, 1));

        // The requested orientation is reset to unspecified except on tablets running SDK 36 or
        // later.
        if (!IWnnIME.isTablet || Build.VERSION.SDK_INT < 36) {
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // The column count comes from resources, so it can differ between screen configurations.
        int columnNum = context.getResources().getInteger(R.integer.keyboard_theme_list_column);

        GridLayoutManager layoutManager = new GridLayoutManager(context, columnNum);
        // Set a span size resolver to GridLayoutManager
        ThemeListSpanSizeLookup resolver = new ThemeListSpanSizeLookup();
        resolver.viewModel = viewModel;
        // Setting the header span to the full column count lets a header returned by the lookup
        // take a whole row.
        resolver.headerSpanSize = columnNum;
        layoutManager.setSpanSizeLookup(resolver);

        KeyboardThemeListAdapter adapter = new KeyboardThemeListAdapter();
        // These fields are reset first. myThemeMaximum, viewModel and host are then
        // overwritten with real values before the adapter is attached.
        adapter.host = null;
        adapter.inflater = null;
        adapter.myThemeMaximum = 0;
        adapter.viewModel = null;
        adapter.selectedThemeId = "";
        adapter.selectedView = null;
        // Each listener keeps a reference to the adapter, so the adapter must exist before the
        // listeners are created.
        adapter.touchListener = new ThemeAdapterItemListener(2, adapter);
        adapter.keyListener = new ThemeKeyListener(2, adapter);
        adapter.clickListener = new ThemeListItemClickListener(adapter);
        // Set data to adapter
        adapter.recyclerContext = context;
        // myThemeMaximum is read from resources and caps the number of MyTheme entries the adapter
        // works with.
        adapter.myThemeMaximum = context.getResources().getInteger(R.integer.keyboard_my_theme_maximum);
        adapter.viewModel = viewModel;
        adapter.host = fragmentHolder;

        // Initialize RecyclerView and register adapter to it.
        recyclerView = view.findViewById(R.id.keyboard_theme_list_main);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Fixed size tells RecyclerView that item changes do not alter its own dimensions, which
        // avoids extra layout passes.
        recyclerView.setHasFixedSize(true);

        // The same listener handles both single taps and double taps. The detector only reacts
        // once touch events are fed to it.
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setOnDoubleTapListener(gestureListener);
    }

    /**
     * Update menu items.
     */
    public final void updateMenuItems() {
        // The menu is null until the options menu has been created. onCreateOptionsMenu stores it
        // and then calls this method.
        if (menu == null) {
            return;
        }

        FragmentActivity context = requireActivity();
        String currentThemeId = themeManager.loadKeyboardSkin(context);
        // Any skin id that contains the MyTheme prefix counts as a MyTheme and enables both menu
        // entries.
        boolean isMyTheme = (currentThemeId != null && currentThemeId.contains("jp.co.cymera.wnnlab.mytheme"));

        MenuItem item = menu.findItem(R.id.delete_button);
        if (item != null) {
            item.setVisible(isMyTheme);
        }
        item = menu.findItem(R.id.edit_button);
        if (item != null) {
            item.setVisible(isMyTheme);
        }
    }

    /**
     * Callback function when theme item is selected.
     * - Create my theme
     * - Color change
     * - Apply keyboard skin theme
     *
     * @param fragment  The fragment showing the list
     * @param item  Theme list item
     * @param view  The view which was on selection
     */
    public static void selectTheme(KeyboardThemeListFragment fragment, ThemeListItem item, View view) {
        // Without the list there is no adapter to update, so a missing item or recyclerView ends
        // the call early.
        if (item == null || fragment.recyclerView == null) {
            return;
        }

        FragmentActivity context = fragment.requireActivity();
        // The item name picks one of three actions: create a MyTheme, open the color screen, or
        // apply the name as a skin id.
        if (item.name.equals("mytheme_create")) {

            // Start MyTheme customize screen
            // Check Android ver. 6.0 ~ 12
            int androidOsVer = Build.VERSION.SDK_INT;
            boolean isAndroidTUp = Build.VERSION_CODES.TIRAMISU <= androidOsVer;
            // The check runs only from SDK 23 up to, but not including, TIRAMISU (33). When it is
            // not granted, ThemePermissionFragment replaces the container content and the editor is
            // not opened.
            if (!isAndroidTUp && Build.VERSION_CODES.M <= androidOsVer &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                FragmentTransaction transaction =
                        fragment.getParentFragmentManager().beginTransaction();
                // Adding the transaction to the back stack lets Back return from the permission
                // screen to this list.
                transaction.addToBackStack(null);

                androidx.fragment.app.Fragment permissionFragment = new ThemePermissionFragment();
                transaction.replace(R.id.keyboard_theme_activity_container, permissionFragment);
                transaction.commit();
                return;
            }

            // Unlike editMyTheme, no edit_theme_index extra is passed here.
            Intent intent = new Intent(context, KeyboardThemeMyTheme.class);
            intent.putExtra("screen_orientation",
                            context.getResources().getConfiguration().orientation);
            fragment.startActivity(intent);
        } else if (item.name.equals("color_change")) {
            // Start Color change
            Intent intent = new Intent();
            intent.setClass(context, KeyboardSelectColor.class);
            fragment.startActivity(intent);
        } else {
            // Apply keyboard skin theme
            String currentThemeId = fragment.themeManager.loadKeyboardSkin(context);
            // Choosing the skin that is already active does nothing.
            if (item.name.equals(currentThemeId) == false) {
                // The new skin id is stored first, so the updateMenuItems call below already reads
                // it.
                fragment.themeManager.setKeyboardSkinAdd(context, item.name);

                // Recreate input view
                IWnnIME currentIME = IWnnIME.instance;
                if (currentIME != null) {
                    events.KeyEventSender.sendEvent(-268435427, currentIME);
                }

                // The menu is recomputed because the new skin may or may not be a MyTheme.
                fragment.updateMenuItems();
                RecyclerView.Adapter adapter = fragment.recyclerView.getAdapter();
                if (adapter instanceof KeyboardThemeListAdapter) {
                    KeyboardThemeListAdapter themeAdapter = (KeyboardThemeListAdapter) adapter;
                    themeAdapter.setSelectedThemeId(item.name);
                    // The highlight moves by hand: the previous icon is unselected and the icon
                    // inside the tapped item view is selected, without rebinding the list.
                    if (themeAdapter.selectedView != null) {
                        themeAdapter.selectedView.setSelected(false);
                    }
                    if (view != null) {
                        themeAdapter.selectedView =
                                view.findViewById(R.id.keyboard_theme_icon);
                        if (themeAdapter.selectedView != null) {
                            themeAdapter.selectedView.setSelected(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Start editing the currently selected MyTheme.
     */
    public final void editMyTheme() {
        FragmentActivity context = requireActivity();
        String keyboardSkinName = themeManager.loadKeyboardSkin(context);

        if (keyboardSkinName != null &&
            keyboardSkinName.contains("jp.co.cymera.wnnlab.mytheme")) {

            Intent intent = new Intent(context, KeyboardThemeMyTheme.class);
            intent.putExtra("screen_orientation",
                            context.getResources().getConfiguration().orientation);

            // The index follows the "jp.co.cymera.wnnlab.mytheme" prefix.
            String sub = keyboardSkinName.substring(
                    "jp.co.cymera.wnnlab.mytheme".length(),
                    keyboardSkinName.length()
                    );
            // The suffix after the prefix is parsed as a decimal index; for example, skin id
            // "jp.co.cymera.wnnlab.mytheme3" gives edit_theme_index 3.
            intent.putExtra("edit_theme_index", Integer.valueOf(sub).intValue());
            startActivity(intent);
        }
    }

    /**
     * Delete MyTheme image file.
     * @param fileName  file name of the delete target
     */
    public final void deleteThemeFile(String fileName) {
        FragmentActivity context = requireActivity();
        File dir = context.getFilesDir();
        // The file name is resolved relative to the app's internal files directory.
        StringBuffer buffer = new StringBuffer(dir.getPath()).append("/").append(fileName);
        final String filePath = buffer.toString();

        File file = new File(filePath);
        // File.delete returns false both on failure and when the file does not exist, and either
        // case is only logged.
        if (!file.delete()) {
            Log.e("iWnn", "MyThemeDeleteDialogFragment#deleteFile() Fail to delete my theme image file.");
        }
    }

    /**
     * Double tap
     */
    @annotation.ImeMethodTag
    public class KeyboardThemeItemGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * {@inheritDoc}
         */
        @Override public boolean onDoubleTap(MotionEvent e) {
            // A double tap always edits the current MyTheme, whichever item was tapped, and does
            // nothing when the current skin is not a MyTheme.
            KeyboardThemeListFragment.this.editMyTheme();
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override public boolean onSingleTapUp(MotionEvent e) {
            // tappedView must already hold the touched item view. When no item matches,
            // findThemeItem returns null and selectTheme returns without acting.
            ThemeListItem item = findThemeItem(KeyboardThemeListFragment.this, tappedView);
            selectTheme(KeyboardThemeListFragment.this, item, tappedView);
            return true;
        }
    }

    /**
     * Find theme list item that corresponds to specified view.
     */
    public static ThemeListItem findThemeItem(KeyboardThemeListFragment fragment, View view) {
        if (view == null) {
            return null;
        }
        if (fragment.viewModel != null) {
            // The adapter layout is position 0 as a header, then the MyTheme items, then one more
            // position, then the image items. With 3 MyTheme items, size is 4: position 2 maps to
            // MyTheme index 1, and position 6 maps to image index 6 - 4 - 1 = 1.
            int position = -1;
            RecyclerView.ViewHolder holder = fragment.recyclerView.getChildViewHolder(view);
            if (holder != null) {
                // The absolute position counts every row the adapter supplies, including headers,
                // which the mapping below relies on.
                position = holder.getAbsoluteAdapterPosition();
            }

            ArrayList<ThemeListItem> list = fragment.viewModel.getListMyThemeItems();
            boolean isMyTheme = false;
            // Header item plus MyTheme items
            int size = 0;

            if (list != null) {
                size = list.size() + 1;
                if (position < size) {
                    isMyTheme = true;
                }
            }
            if (isMyTheme) {
                return list.get(position - 1);
            }

            list = fragment.viewModel.getListKeyboardImageItems();
            if (list != null) {
                return list.get(position - size - 1);
            }
        }
        return null;
    }

    /**
     * Confirmation dialog of MyTheme delete
     */
    public static class ThemeDeleteDialogFragment extends androidx.fragment.app.DialogFragment {
        /** ThemeListViewModel */
        public ThemeListViewModel viewModel = null;

        /**
         * {@inheritDoc}
         */
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            FragmentActivity context = requireActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The view model comes from the activity, so it is the same instance the list fragment
            // observes for deletions.
            viewModel = new ViewModelProvider(context).get(ThemeListViewModel.class);
            builder.setMessage(R.string.ti_preference_keyboard_theme_delete_message_txt);
            builder.setPositiveButton(R.string.ti_dialog_button_ok_txt, new ThemeDialogPositiveListener(this));
            // Cancel only dismisses the dialog, and no MyTheme is removed.
            builder.setNegativeButton(R.string.ti_dialog_button_cancel_txt, new NoOpDialogClickListener());
            return builder.create();
        }
    }
}
