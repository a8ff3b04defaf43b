/*
 * Pop-up colour picker preference. Each bind wires the OK button and the preference view to the
 * listeners. It then builds a new grid adapter of the preset swatches, selecting the colour
 * currently stored for colorKey. The owning fragment sets colorKey and clickListener before
 * showing the picker.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.preference.PreferenceViewHolder;

import jp.co.cymera.wnnlab.R;

public class KeyboardThemeCustomColorPickerPreference extends KeyboardThemeCustomColorBasePreference {

    public RecyclerView colorRecyclerView = null;
    /**
     * Empty until a colour-select preference is clicked; getColorForKey returns 0 for it.
     */
    public String colorKey = "";
    public KeyboardThemeColorPickerOkListener clickListener = null;
	public final KeyboardThemeCustomColorPickerItemListener itemEventListener = new KeyboardThemeCustomColorPickerItemListener(this);

    public KeyboardThemeCustomColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.keyboard_theme_custom_color_picker);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        View	button = holder.findViewById(R.id.ok_button);
        button.setOnClickListener(clickListener);
        button.setOnKeyListener(keyListener);

        Context context = getContext();
		// The column count comes from resources, so it can differ by configuration.
		int i = context.getResources().getInteger(R.integer.keyboard_theme_color_picker_column);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(context, i);

        // A fresh adapter on every bind means the highlighted swatch follows colorKey as it stands
        // at bind time.
        KeyboardThemeColorPickerAdapter adapter = new KeyboardThemeColorPickerAdapter();
		//init
		adapter.itemEventListener = null;
		adapter.selectedColor = 0;
		adapter.selectedView = null;
		adapter.clickListener = new KeyboardThemeColorPickerClickListener(adapter);
		adapter.keyListener = new KeyboardThemeColorPickerKeyListener(adapter);
		adapter.context = context;
        //set listener
        adapter.setSelectedColor(getColorForKey(colorKey));
        adapter.itemEventListener = itemEventListener;

        colorRecyclerView = ((RecyclerView) holder.findViewById(R.id.color_picker));
        colorRecyclerView.setLayoutManager(gridLayoutManager);
		colorRecyclerView.setAdapter(adapter);
		colorRecyclerView.setHasFixedSize(true);

        holder.itemView.setOnKeyListener(keyListener);
    }
}
