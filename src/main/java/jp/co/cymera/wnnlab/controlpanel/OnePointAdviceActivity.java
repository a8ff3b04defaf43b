/*
 * Shows the one-point advice titles as a plain ListView built in code, without a layout. Each
 * row's position is sent as the index extra to the detail screen. The order of the titles array
 * must therefore match the keys, texts and defaults that the detail screen reads by the same
 * index. The two text appearance fields and applyItemData style the rows for the list adapter.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.cymera.wnnlab.R;

/**
 * The one-point advice list: one row per advice title; a row opens its advice page.
 */
public class OnePointAdviceActivity extends Activity {

    /** Text appearance of a special row (AdviceListAdapter gives it to the first row). */
    public final int specialItemData = android.R.style.TextAppearance_Material_Title;

    /** Text appearance of the advice rows. */
    public final int normalItemData = android.R.style.TextAppearance_Material_Subhead;

    /** Gives the row's text the text appearance data. */
    public static void applyItemData(OnePointAdviceActivity activity, View row, int data) {
        ((TextView) row).setTextAppearance(activity, data);
    }

    /** Lists the advice titles; a row click opens OnePointAdviceDetailedActivity on that advice. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdviceListAdapter adapter = new AdviceListAdapter(this, this);
        adapter.addAll(getResources().getStringArray(R.array.one_point_advice_titles));
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        // position is the row's index in the titles array; e.g. the third row sends 2.
        list.setOnItemClickListener((parent, row, position, id) -> startActivity(new Intent(this,
                OnePointAdviceDetailedActivity.class).putExtra(OnePointAdviceDetailedActivity.INDEX_KEY, position)));
        setContentView(list);
    }
}
