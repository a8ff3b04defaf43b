/*
 * Adapts the theme lists of ThemeListViewModel to a RecyclerView in two sections, each led by a
 * header row. The my-theme section is present only when its list is non-empty, and the keyboard
 * image section follows it. With n my themes, position 0 is a header, 1..n are my themes, n+1 is
 * the image header, and later positions are images. Item rows get a preview image, label,
 * selection state and listeners, except that the entry at position 1 is shown disabled when the
 * my-theme list has no space. Binding and setSelectedThemeId both lock the KeyboardThemeData
 * instance.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import annotation.ImeMethodTag;
import com.bumptech.glide.Glide;


import java.util.ArrayList;

import jp.co.cymera.wnnlab.ThemeAdapterItemListener;
import jp.co.cymera.wnnlab.R;

/**
 * This adapter class provides the list that shows the keyboard themes.
 *
 */
public class KeyboardThemeListAdapter extends RecyclerView.Adapter<ThemeViewHolder> {

    /** Holder of the list fragment, read by the item listeners. */
    public ThemeListFragmentHolder host;

    /** The context. */
    public FragmentActivity recyclerContext;

    /** The view model holding the theme lists. */
    public ThemeListViewModel viewModel;
    
    /** Touch listener of the theme items. */
    public ThemeAdapterItemListener touchListener;

    /** Click listener of the theme items. */
    public ThemeListItemClickListener clickListener;

    /**
     * Key listener attached to every enabled item row.
     */
    public ThemeKeyListener keyListener;
    
    /**
     * Limit compared in hasSpace and shown after the slash in the my-theme header.
     */
    public int myThemeMaximum;
    
    /** The LayoutInflater instance for theme list item. */
    public LayoutInflater inflater;

    /**
     * Read at position - 1 for my-theme rows whose item has no label.
     */
    public static final int[] myThemeLabels = new int[] {
        0,
        R.string.ti_description_mytheme_1,
        R.string.ti_description_mytheme_2,
        R.string.ti_description_mytheme_3,
        R.string.ti_description_mytheme_4,
        R.string.ti_description_mytheme_5,
        R.string.ti_description_mytheme_6,
        R.string.ti_description_mytheme_7,
        R.string.ti_description_mytheme_8,
        R.string.ti_description_mytheme_9,
        R.string.ti_description_mytheme_10,
    };
    
    public static final int[] myThemeCountLabels = new int[] {
        R.string.ti_description_mytheme_count_0,
        R.string.ti_description_mytheme_count_1,
        R.string.ti_description_mytheme_count_2,
        R.string.ti_description_mytheme_count_3,
        R.string.ti_description_mytheme_count_4,
        R.string.ti_description_mytheme_count_5,
        R.string.ti_description_mytheme_count_6,
        R.string.ti_description_mytheme_count_7,
        R.string.ti_description_mytheme_count_8,
        R.string.ti_description_mytheme_count_9,
        R.string.ti_description_mytheme_count_10,
    };

    @Override
    public final int getItemViewType(int position) {
        // Position 0 is a header in every case. Example: with 3 my themes, positions 0 and 4 are
        // headers, 1–3 are my themes, and 5 onward are images.
        if(position == 0) {
            return 0;
        }
        if(viewModel != null) {
            ArrayList<ThemeListItem> listMyThemeItems = viewModel.getListMyThemeItems();
    
            // With no my themes, the only header is position 0, which then heads the image
            // section.
            if(listMyThemeItems != null && !listMyThemeItems.isEmpty() && position == listMyThemeItems.size() + 1) {
                return 0;
            }
        }

        return 1;
    }

    @Override
    public final int getItemCount() {
        // Example: 3 my themes and 5 images give 4 + 5 + 1 = 10 rows. When the image list is null,
        // only the my-theme rows are counted, with no image header.
        int myThemeRowCount = 0;
        if(viewModel != null) {
            ArrayList<ThemeListItem> listMyThemeItems = viewModel.getListMyThemeItems();
            if(listMyThemeItems != null && !listMyThemeItems.isEmpty()) {
                myThemeRowCount = listMyThemeItems.size() + 1;
            }

            ArrayList<ThemeListItem> listKeyboardImageItems = viewModel.getListKeyboardImageItems();
            if(listKeyboardImageItems != null) {
                return myThemeRowCount + listKeyboardImageItems.size() + 1;
            }
        }
        return myThemeRowCount;
    }

    public String selectedThemeId;
    
    public View selectedView;
    
    public final void setSelectedThemeId(String selected) {
        // Locks the same KeyboardThemeData monitor as onBindViewHolder, so a bind never sees a
        // half-updated selection.
        synchronized(KeyboardThemeData.getInstance()) {
            selectedThemeId = selected;
        }
    }

    @ImeMethodTag
    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View theme;
        
        // recyclerContext must be set before the first holder is created.
        final Context context = recyclerContext;

        // The inflater is fetched once and reused for later holders.
        if(inflater == null) {
            inflater =  (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }
            
        // Inflate the custom layout
        if(1 == viewType) {
            theme = inflater.inflate(R.layout.keyboard_theme_list_item, parent, false);
            ThemeViewHolder result =new ThemeViewHolder(theme);
            
            result.previewImage = theme.findViewById(R.id.keyboard_theme_icon);

            result.iconImage = theme.findViewById(R.id.keyboard_theme_create_disable_icon);
            // This icon is made visible only for the disabled entry.
            result.iconImage.setEnabled(false);

            result.labelView = theme.findViewById(R.id.keyboard_theme_title);

            return result;
        } else if(0 == viewType) {
            theme = inflater.inflate(R.layout.keyboard_theme_list_category, parent, false);
            ThemeViewHolder result = new ThemeViewHolder(theme);

            result.titleView = theme.findViewById(R.id.keyboard_theme_category_title);

            result.summaryView = theme.findViewById(R.id.keyboard_theme_category_count);
            
            return result;
        } else {
            // getItemViewType returns only 0 or 1, so this empty view is a fallback for any other
            // type.
            theme = new View(context);
            return new ThemeViewHolder(theme);
        }
    }

    @ImeMethodTag
    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        if(viewModel == null) {
            return;
        }
        ArrayList<ThemeListItem> listMyThemeItems = viewModel.getListMyThemeItems();

        boolean isMyTheme = false;
        boolean hasSpace = true;
        int lastIndexOfMyTheme = 0;
        // lastIndexOfMyTheme is the position of the image header, or 0 when there are no my
        // themes.
        if(listMyThemeItems != null && !listMyThemeItems.isEmpty()) {
            int myThemeCount = listMyThemeItems.size();
            lastIndexOfMyTheme = myThemeCount + 1;
            if(position < lastIndexOfMyTheme) {
                // Example: list size 4 and myThemeMaximum 3 give the summary "3/3" and no space. The
                // entry at position 1 is then shown disabled.
                hasSpace = (myThemeCount - 1 < myThemeMaximum);
                isMyTheme = true;
            }
        }

        final Resources resources = recyclerContext.getResources();

        ThemeListItem item = null;

        // Shares its lock with setSelectedThemeId.
        synchronized(KeyboardThemeData.getInstance()) {
            // onCreateViewHolder fills either the header views or the item views, so the view type
            // decides which branch runs.
            if (holder.titleView != null && holder.summaryView != null) {
                if(isMyTheme) {
                    holder.titleView.setText(R.string.ti_preference_keyboard_mytheme_title_txt);
    
                    StringBuffer summaryText = new StringBuffer(Integer.toString(listMyThemeItems.size() - 1));
                    summaryText.append("/").append(myThemeMaximum);
                    holder.summaryView.setText(summaryText.toString());
                    holder.summaryView.setVisibility(View.VISIBLE);
                    holder.summaryView.setAccessibilityDelegate(new ThemeListAccessibilityDelegate(this, resources));
                } else {
                    holder.titleView.setText(R.string.ti_preference_keyboard_skinadd_title_txt);
                    holder.summaryView.setVisibility(View.GONE);
                }
            } else if(holder.previewImage != null && holder.iconImage != null && holder.labelView != null) {
                if (isMyTheme) {
                    // position - 1 skips the header at position 0.
                    item = listMyThemeItems.get(position - 1);
                } else {
                    ArrayList<ThemeListItem> listImageItems = viewModel.getListKeyboardImageItems();
                    if(listImageItems != null) {
                        // Example: with 3 my themes, lastIndexOfMyTheme is 4, so position 5 maps
                        // to image index 0. With none, position 1 maps to index 0.
                        item = listImageItems.get(position - lastIndexOfMyTheme - 1);
                    }
                }
    
                if (item != null) {
                    holder.labelView.setText(item.label);
                    // Clearing the listeners and disabling the row stop this entry from reacting
                    // to touch, key or click.
                    if (false == hasSpace && isMyTheme && 1 == position) {
                        holder.previewImage.setVisibility(View.INVISIBLE);
                        holder.iconImage.setVisibility(View.VISIBLE);
                        holder.itemView.setOnTouchListener(null);
                        holder.itemView.setOnKeyListener(null);
                        holder.itemView.setOnClickListener(null);
                        holder.itemView.setEnabled(false);
                    } else {
                        if(item.background != null) {
                            holder.previewImage.setImageDrawable(item.background);
                        } else {
                            // With no ready drawable, Glide loads imageUri into the preview.
                            Glide.with(recyclerContext).asDrawable().load(item.imageUri).into(holder.previewImage);
                        }
                        holder.previewImage.setVisibility(View.VISIBLE);
                        holder.iconImage.setVisibility(View.INVISIBLE);
                        holder.itemView.setOnTouchListener(touchListener);
                        holder.itemView.setOnKeyListener(keyListener);
                        holder.itemView.setOnClickListener(clickListener);
                        // A recycled holder may come from the disabled full-list entry.
                        holder.itemView.setEnabled(true);
                        // Brightness is a percentage; 50 becomes 0.5.
                        holder.previewImage.setBrightness((float) item.brightness / 100.0f);
                        // Only a my theme is spoken by the description below; a recycled row drops it.
                        holder.labelView.setContentDescription(null);
                        // An unlabeled my theme is spoken as the my-theme title followed by its
                        // numbered description.
                        if(isMyTheme && null == item.label) {
                            holder.labelView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                            StringBuffer myThemeLabel = new StringBuffer(resources.getString(R.string.ti_preference_keyboard_mytheme_title_txt));
                            myThemeLabel.append(" ").append(resources.getString(myThemeLabels[position - 1]));
                            holder.labelView.setContentDescription(myThemeLabel.toString());
                        }
                    }
                    
                    // selectedView is set to the image of the row bound for the selected theme.
                    if(selectedThemeId != null && selectedThemeId.equals(item.name)) {
                        holder.previewImage.setSelected(true);
                        selectedView = holder.previewImage;
                    } else {
                        holder.previewImage.setSelected(false);
                    }
                }
            }
        }
    }
}
