/*
 * Lets callers fill the public params object instead of calling setters. create copies the params
 * that are set onto the builder just before building, so params win over direct setter calls made
 * earlier.
 */
package dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * AlertDialog.Builder whose {@link #params} fields are applied when the dialog is created.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

    /** Settings applied by {@link #create()}. */
    public final AlertDialogParams params = new AlertDialogParams();

    /** Builder with the context's default alert dialog theme. */
    public AlertDialogBuilder(Context context) {
        super(context);
    }

    /** Builder with the given theme. */
    public AlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Applies the set fields of {@link #params}, then creates the dialog. */
    @Override
    public AlertDialog create() {
        // A null, or 0 for the icon, leaves whatever the builder already had.
        if (params.view != null) {
            setView(params.view);
        }
        if (params.title != null) {
            setTitle(params.title);
        }
        if (params.message != null) {
            setMessage(params.message);
        }
        if (params.iconId != 0) {
            setIcon(params.iconId);
        }
        if (params.onCancelListener != null) {
            setOnCancelListener(params.onCancelListener);
        }
        // cancelable is copied every time, so it overrides any direct setCancelable call; it is
        // true unless a caller cleared it.
        setCancelable(params.cancelable);
        return super.create();
    }
}
