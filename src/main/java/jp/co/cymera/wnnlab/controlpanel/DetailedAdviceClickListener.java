package jp.co.cymera.wnnlab.controlpanel;

import android.content.Intent;
import android.view.View;

/**
 * Button Event handler used for detailed button.
 *
 */
public final class DetailedAdviceClickListener implements View.OnClickListener {

    /**
     * Index value for selecting detailed advice information
     */
    public final int index;

    /**
     * A reference of {@linkplain OnePointAdviceDetailedActivity}
     */
    public final OnePointAdviceDetailedActivity activity;

    /**
     * Constructs a new event handler.
     *
     * @param activity A reference of {@linkplain OnePointAdviceDetailedActivity}
     * @param index Index value for selecting detailed advice information
     */
    public DetailedAdviceClickListener(OnePointAdviceDetailedActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // Starts OnePointAdviceDetailedActivity by explicit package and class name, from within
        // that same activity.
        intent.setClassName("jp.co.cymera.wnnlab", "jp.co.cymera.wnnlab.controlpanel.OnePointAdviceDetailedActivity");
        // The receiving activity has to read the index under this exact extra name.
        intent.putExtra("detailed_index_key", index);
        activity.startActivity(intent);
    }
}
