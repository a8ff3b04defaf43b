/*
 * Settings row for one theme colour. It shows the colour stored for its key as a swatch. It builds
 * a spoken description from the row title plus the name of the preset with that colour. The
 * colour-to-name map is built once per instance from the picker adapter's parallel arrays.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnUtility;

public class KeyboardThemeCustomColorSelectPreference extends KeyboardThemeCustomColorBasePreference {

    /**
     * Maps a resolved colour value to the description string resource of the preset that has it.
     */
    public java.util.HashMap colorDescriptions = null;

    public KeyboardThemeCustomColorSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.keyboard_theme_custom_color_select_pref_widget);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        View view = holder.itemView;
        Context context = getContext();
        Resources resources = context.getResources();

        // Built on first bind, when a context is at hand. If two presets resolve to the same
        // value, the later one's name wins.
        if(colorDescriptions == null) {
            colorDescriptions = new java.util.HashMap();
            int i = 0;
            for(int j = 0; j < 16; j++) {
                int n = WnnUtility.getColor(context, resources, KeyboardThemeColorPickerAdapter.colorResIds[i]);
                colorDescriptions.put(n, KeyboardThemeColorPickerAdapter.descriptionResIds[i]);
                i++;
            }
        }

        String str = getKey();
        int colorValue = getColorForKey(str);

        //ボタンにcolorDrawable表示
        ImageView element = ((ImageView) holder.findViewById(R.id.image_color_value));
        if(element != null) {
            element.setImageDrawable(new ColorDrawable(colorValue));
        }

        //ボタンにCONTENT_DESCRIPTION設定
        TextView textView = (TextView) holder.findViewById(android.R.id.title);
        StringBuffer description = new StringBuffer();

        if(textView != null) {
            description.append(textView.getText());
        }

        // The lookup is by exact colour value, so the stored colour must equal one of the sixteen
        // presets.
        int id = ((Integer) colorDescriptions.get(colorValue)).intValue();
        // Produces the title, then the suffix string, then the colour name, e.g. "Key frame" +
        // suffix + the preset's name.
        description.append(resources.getString(R.string.ti_description_mytheme_color_select_item_sufix_msg))
                   .append(resources.getString(id));
        view.setContentDescription(description.toString());
        view.setOnKeyListener(keyListener);
    }
}
