package dialog;

import android.content.DialogInterface;
import android.view.View;

/**
 * Dialog settings that callers write as fields; {@link AlertDialogBuilder#create()} applies them.
 */
public final class AlertDialogParams {

    /** Custom content view, or null for none. */
    public View view;

    /** Whether Back and touches outside cancel the dialog. */
    public boolean cancelable = true;

    /** Title text, or null to keep the builder's title. */
    public CharSequence title;

    /** Message text, or null to keep the builder's message. */
    public CharSequence message;

    /** Drawable resource id of the title icon, or 0 for none. */
    public int iconId;

    /** Called when the dialog is cancelled, or null. */
    public DialogInterface.OnCancelListener onCancelListener;
}
