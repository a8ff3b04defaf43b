/*
 * Offers a grid of single colours for the keyboard skin. onCreate loads the colours from an array
 * resource, finds the stored colour's index and previews it. A grid tap goes to selectColor, which
 * moves the adapter's highlight, previews the colour and opens a non-cancellable OK/Cancel dialog.
 * The ColorSelectClickListener instances share this activity's fields: selectedIndex is the colour
 * to store, and savedIndex is the one to restore.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import jp.co.cymera.wnnlab.R;
import preference.PreferenceHelper;

/**
 * The single-colour keyboard skin picker: a preview of the colour above a grid of colours.
 * Tapping a colour previews it and asks to apply it; OK stores it as the keyboard skin
 * (see {@link ColorSelectClickListener}), Cancel returns to the colour applied before.
 */
public class KeyboardSelectColor extends Activity {
    /** The grid's colours (ARGB), in grid order; the first is the default */
    public ArrayList<Integer> colors;

    /** Index in colors of the colour shown selected */
    public int selectedIndex;

    /** Index in colors of the colour last applied; Cancel returns to it */
    public int savedIndex;

    /** Context used for the preferences */
    public Context context;

    /** The grid of colours (adapter: KeyboardColorAdapter) */
    public GridView colorGrid;

    /** The view filled with the previewed colour */
    public View previewView;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyboard_select_color);
        context = this;

        colors = new ArrayList<Integer>();
        TypedArray colorArray = getResources().obtainTypedArray(R.array.keyboard_select_color_list);
        // An entry that is not a colour reads as 0, so the list length always matches the resource
        // array.
        for (int i = 0; i < colorArray.length(); i++) {
            colors.add(colorArray.getColor(i, 0));
        }
        colorArray.recycle();

        // The stored colour (the first one when none is stored) starts selected.
        int stored = PreferenceHelper.getSharedPreferences(context)
                .getInt("select_keyboard_color", colors.get(0));
        // A stored colour absent from the list gives -1, which clamps to the first colour. For
        // example, a stored value of 0xFF123456 not in the array starts on index 0.
        savedIndex = Math.max(0, colors.indexOf(stored));
        selectedIndex = savedIndex;

        previewView = findViewById(R.id.keyboard_color_preview);
        setPreviewColor(colors.get(selectedIndex));

        KeyboardColorAdapter adapter = new KeyboardColorAdapter();
        adapter.colors = colors;
        adapter.inflater = getLayoutInflater();
        adapter.itemLayout = R.layout.keyboard_color_item;
        adapter.picker = this;
        // Starts the adapter in its initial-selection state. selectColor clears that state on the
        // first tap.
        adapter.initialSelect = true;

        colorGrid = (GridView) findViewById(R.id.keyboard_color_grid);
        colorGrid.setAdapter(adapter);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectColor(position);
            }
        });
    }

    /**
     * Selects and previews a colour of the grid, then asks whether to apply it.
     *
     * @param position index in colors
     */
    public void selectColor(int position) {
        selectedIndex = position;
        setPreviewColor(colors.get(position));
        KeyboardColorAdapter adapter = (KeyboardColorAdapter) colorGrid.getAdapter();
        adapter.selectedPosition = position;
        // From the first tap on, the adapter highlights selectedPosition.
        adapter.initialSelect = false;
        adapter.notifyDataSetChanged();

        // The dialog cannot be cancelled, so every tap ends in OK or Cancel and the preview never
        // stays on an unconfirmed colour.
        new AlertDialog.Builder(this)
                .setTitle(R.string.ti_preference_keyboard_add_color_txt)
                .setPositiveButton(android.R.string.ok, new ColorSelectClickListener(this, 0))
                .setNegativeButton(android.R.string.cancel, new ColorSelectClickListener(this, 1))
                .setCancelable(false)
                .show();
    }

    /**
     * Shows a colour in the preview.
     *
     * @param color the colour (ARGB)
     */
    public void setPreviewColor(int color) {
        previewView.setBackgroundColor(color);
    }
}
