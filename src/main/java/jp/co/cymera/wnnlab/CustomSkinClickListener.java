/*
 * Handles clicks in CustomContentsSkinActivity. Action 0 moves focus back onto the activity's edit
 * text and opens the skin list, and any other value closes the activity.
 */
package jp.co.cymera.wnnlab;

import android.view.View;

public final class CustomSkinClickListener
    implements View.OnClickListener {

    public final int actionType;
    public final CustomContentsSkinActivity activity;

    public CustomSkinClickListener(CustomContentsSkinActivity parent, int type) {
        this.actionType = type;
        this.activity = parent;
    }

    @Override
    public final void onClick(View view) {
        switch (actionType) {
            case 0:
                // Focus is cleared first so that the request below takes effect even if the field
                // already has focus.
                activity.editText.clearFocus();
                activity.editText.requestFocus();
                ContentLinkageManager.getInstance().showSkinList();
                break;
            default:
                activity.finish();
                return;
        }
    }
    }
