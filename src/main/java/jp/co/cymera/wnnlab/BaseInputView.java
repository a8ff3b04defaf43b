/*
 * Builds the keyboard window's root ConstraintLayout in code and manages the dialogs shown over
 * it. The constructor creates the focus handlers and listeners, then buildAreas adds the guides
 * and stacks the menu, candidate and keyboard areas between them. setCandidatesView and
 * setKeyboardView fill those areas, and the keyboard area also gets image layers for a skin.
 * showDialog attaches a dialog to this view's window token and tracks it in currentDialog. Window
 * focus callbacks and onDetachedFromWindow close that dialog so it does not outlive the keyboard.
 * Key feedback reads the vibration setting cached by applyVibrateSetting.
 */
package jp.co.cymera.wnnlab;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.preference.PreferenceManager;

import dialog.AlertDialogBuilder;
import events.KeyEventSender;

/**
 * The input view: the root layout of the keyboard window. From top to bottom it holds the menu
 * area ({@code R.id.inputview_keyboard_menu_area}), the candidate area
 * ({@code R.id.inputview_inline_candidates_area}) and the keyboard area, between three empty
 * guide views on the left, right and bottom edges ({@code R.id.inputview_margine_left},
 * {@code _right}, {@code _bottom}) that panels added later are constrained to. It also shows the
 * keyboard's dialogs, attached to the input method's window.
 */
public class BaseInputView extends ConstraintLayout {
    /** Command code that asks the input method to reload its input view with the stored settings. */
    private static final int COMMAND_RELOAD_INPUT_VIEW = -268435427;

    /** The dialog shown over the keyboard, or null. */
    public Dialog currentDialog;

    /** Posts focus losses of this view's window (InputViewMessageHandler mode 0, message 1). */
    public Handler focusHandler;

    /** Posts focus losses of the dialog's window (InputViewMessageHandler mode 1, message 2). */
    public Handler subFocusHandler;

    /** Watches the dialog's window focus while a dialog shows (WindowFocusListener mode 1). */
    public ViewTreeObserver.OnWindowFocusChangeListener windowFocusChangeListener;

    /** Watches this view's window focus (WindowFocusListener mode 0). */
    public ViewTreeObserver.OnWindowFocusChangeListener inputWindowFocusListener;

    /** The candidate area, R.id.inputview_inline_candidates_area: the candidate view goes in here. */
    public FrameLayout candidatesArea;

    /** The keyboard area below the candidates: the keyboard view goes in here. */
    public FrameLayout keyboardArea;

    /** The key vibration time in milliseconds from the preference "key_vibrate_time". */
    public int keyVibrateTime;

    /** An input view built in code. */
    public BaseInputView(Context context) {
        // Delegates so that both constructors build the same areas and read the same settings.
        this(context, null);
    }

    /** An input view inflated from a layout. */
    public BaseInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The handlers use the main looper, the thread that owns these views and dialogs.
        Looper looper = Looper.getMainLooper();
        // Mode 0 serves this view's window and mode 1 the dialog's window; the message codes 1 and
        // 2 are the ones removed later in onDetachedFromWindow and onDialogDismissed.
        focusHandler = new InputViewMessageHandler(this, looper, 0);
        subFocusHandler = new InputViewMessageHandler(this, looper, 1);
        windowFocusChangeListener = new WindowFocusListener(this, 1);
        inputWindowFocusListener = new WindowFocusListener(this, 0);
        // The areas exist from construction, so setCandidatesView and setKeyboardView can always
        // fill candidatesArea and keyboardArea.
        buildAreas(context);
        // The vibration time is cached here and changes only through applyVibrateSetting, which
        // refresh also calls.
        applyVibrateSetting();
    }

    /** Adds the guides, the menu area, the candidate area and the keyboard area, and ties them together. */
    private void buildAreas(Context context) {
        // The guides get fixed resource ids so that panels added later can be constrained to them
        // by id.
        View left = newGuide(context, R.id.inputview_margine_left);
        View right = newGuide(context, R.id.inputview_margine_right);
        View bottom = newGuide(context, R.id.inputview_margine_bottom);
        FrameLayout menuArea = new FrameLayout(context);
        menuArea.setId(R.id.inputview_keyboard_menu_area);
        candidatesArea = new FrameLayout(context);
        candidatesArea.setId(R.id.inputview_inline_candidates_area);
        keyboardArea = new FrameLayout(context);
        // A generated id keeps the keyboard area from clashing with resource ids. ConstraintSet
        // needs every constrained child to have an id.
        keyboardArea.setId(View.generateViewId());
        // Every child is added before set.clone(this), because clone copies only the children
        // present at that moment.
        addView(left);
        addView(right);
        addView(menuArea);
        addView(candidatesArea);
        addView(keyboardArea);
        addView(bottom);

        // Cloning starts from the children's current params, the 0x0 guides and default areas, and
        // the connections below are laid over them.
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        // The left and right guides span the full height at the parent's edges. Having no width,
        // they only mark where the rows begin and end.
        set.connect(left.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        set.connect(left.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(left.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(right.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        set.connect(right.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(right.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // The bottom guide sits on the parent's bottom edge across the full width.
        set.connect(bottom.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(bottom.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        set.connect(bottom.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        // The rows chain downwards: the menu hangs from the parent's top, the candidates from the
        // menu's bottom and the keyboard from the candidates' bottom. Each row spans from the left
        // guide's right side to the right guide's left side.
        stackRow(set, menuArea.getId(), ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                left.getId(), right.getId());
        stackRow(set, candidatesArea.getId(), menuArea.getId(), ConstraintSet.BOTTOM,
                left.getId(), right.getId());
        stackRow(set, keyboardArea.getId(), candidatesArea.getId(), ConstraintSet.BOTTOM,
                left.getId(), right.getId());
        // The keyboard's bottom is tied to the bottom guide, which closes the vertical chain down
        // to the parent's bottom.
        set.connect(keyboardArea.getId(), ConstraintSet.BOTTOM, bottom.getId(), ConstraintSet.TOP);
        // The candidate area matches its constraints but is measured by its content (never at 0 wide
        // before the constraints are solved, which would make the pager's pages 0 wide).
        set.constrainDefaultWidth(candidatesArea.getId(), ConstraintSet.MATCH_CONSTRAINT_WRAP);
        set.constrainDefaultHeight(candidatesArea.getId(), ConstraintSet.MATCH_CONSTRAINT_WRAP);
        // applyTo writes the constraints onto the children. Without it the areas would sit
        // unconstrained at the top left.
        set.applyTo(this);
    }

    /** An empty guide view of no size with the given id. */
    private static View newGuide(Context context, int id) {
        View guide = new View(context);
        guide.setId(id);
        // At size 0x0 a guide takes no space and serves only as an anchor.
        guide.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
        return guide;
    }

    /** Places a full-width, content-high row below the given side of the view above it. */
    private static void stackRow(ConstraintSet set, int id, int aboveId, int aboveSide, int leftId, int rightId) {
        // A MATCH_CONSTRAINT width stretches the row between the two guides, and the height
        // follows the content.
        set.constrainWidth(id, ConstraintSet.MATCH_CONSTRAINT);
        set.constrainHeight(id, ConstraintSet.WRAP_CONTENT);
        set.connect(id, ConstraintSet.TOP, aboveId, aboveSide);
        set.connect(id, ConstraintSet.LEFT, leftId, ConstraintSet.RIGHT);
        set.connect(id, ConstraintSet.RIGHT, rightId, ConstraintSet.LEFT);
    }

    /** Puts the given view (the candidate view) into the candidate area, replacing what was there. */
    public void setCandidatesView(View view) {
        putInto(candidatesArea, view);
    }

    /** Puts the given view (the keyboard view) into the keyboard area, replacing what was there, with the content layers. */
    public void setKeyboardView(View view) {
        putInto(keyboardArea, view);
        // The layers are added after the view, so the removeAllViews in the next putInto call also
        // clears them and they are rebuilt each time.
        addContentLayers(view);
    }

    /**
     * The layers of a linked content package's skin in the keyboard area: backgrounds 2 and 3 and
     * the keyboard's main and sub images behind the keys (its picture draws in background 2, the
     * keyboard view then leaving its own background clear), and the secret images over them,
     * hidden until used. Their transparency follows the skin list's slider (applySeekAlpha).
     */
    private void addContentLayers(View keyboardView) {
        // The index decides the stacking. Entries 0 to 3 are inserted at child positions 0 to 3,
        // under the keyboard view already in the area, and entries 4 to 7 are appended on top. The
        // area then holds background2, background3, main, sub, the keyboard view, then the four
        // secret images.
        int[] ids = {R.id.keyboard_background2, R.id.keyboard_background3, View.NO_ID, View.NO_ID,
            R.id.secret_img, R.id.secret_img2, R.id.secret_img3, R.id.secret_img4};
        ImageView[] layers = new ImageView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            layers[i] = new ImageView(getContext());
            // View.NO_ID leaves the main and sub layers without an id, so they are reached only
            // through the keyboard fields set below.
            layers[i].setId(ids[i]);
            // FIT_XY stretches each image over the whole area regardless of its aspect ratio.
            layers[i].setScaleType(ImageView.ScaleType.FIT_XY);
            // The secret images start GONE, and the other four layers start VISIBLE.
            layers[i].setVisibility((4 <= i) ? View.GONE : View.VISIBLE);
            keyboardArea.addView(layers[i], (4 <= i) ? -1 : i, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // With no running IME or no current keyboard, the main and sub layers are still added but
        // no keyboard holds them.
        DefaultSoftKeyboard keyboard = (null != IWnnIME.instance) ? IWnnIME.instance.getCurrentDefaultSoftKeyboard() : null;
        if (null != keyboard) {
            keyboard.mainImageView = layers[2];
            keyboard.subImageView = layers[3];
        }
        // The picture moves to layer 0 only for a KeyboardView that has a background image, while
        // a skin package is set and content linkage is on.
        if (keyboardView instanceof KeyboardView && null != ((KeyboardView) keyboardView).backgroundImage
                && null != KeyboardSkinData.getInstance().skinPackage && ContentLinkageManager.isContentsLinkageEnabled()) {
            // The picture fills its layer but has no size of its own: the keyboard keeps its height.
            android.graphics.drawable.LayerDrawable picture = new android.graphics.drawable.LayerDrawable(
                    new android.graphics.drawable.Drawable[] {((KeyboardView) keyboardView).backgroundImage});
            // Layer width and height 0 with FILL gravity give the drawable no intrinsic size of
            // its own while it still stretches over the layer's bounds.
            picture.setLayerSize(0, 0, 0);
            picture.setLayerGravity(0, android.view.Gravity.FILL);
            // The keyboard view then loses its own image and colour, so the picture in layer 0
            // shows through it and is not drawn twice.
            layers[0].setBackground(picture);
            ((KeyboardView) keyboardView).backgroundImage = null;
            ((KeyboardView) keyboardView).backgroundColor = android.graphics.Color.TRANSPARENT;
        }
    }

    /** Replaces the content of an area with the view, taking it from its old parent first. */
    private static void putInto(FrameLayout area, View view) {
        // The old content is removed first, so a null view just leaves the area empty.
        area.removeAllViews();
        if (view == null) {
            return;
        }
        // A view still inside another parent would make addView throw IllegalStateException.
        if (view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        // The content gets the area's full width and its own height.
        area.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Focus is watched only while the view is attached, and onDetachedFromWindow removes the
        // same listener.
        getViewTreeObserver().addOnWindowFocusChangeListener(inputWindowFocusListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is removed and pending focus-loss messages are dropped, so nothing reaches
        // a detached view. Any dialog is closed because the window its token points to is going
        // away.
        getViewTreeObserver().removeOnWindowFocusChangeListener(inputWindowFocusListener);
        focusHandler.removeMessages(1);
        subFocusHandler.removeMessages(2);
        closeDialog();
        super.onDetachedFromWindow();
    }

    /** A new dialog builder in the app's alert dialog theme, for a dialog shown with showDialog. */
    public AlertDialogBuilder createDialogBuilder() {
        // The AppCompat DayNight alert theme makes the dialog follow the system night mode.
        return new AlertDialogBuilder(getContext(),
                androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert);
    }

    /** Creates the builder's dialog, makes it the current dialog and shows it over the keyboard. */
    public void showDialog(AlertDialogBuilder builder) {
        // Focus watching is on and the default dismiss handling is used.
        showDialog(builder.create(), true, null);
    }

    /**
     * Shows a dialog over the keyboard, closing the one shown before. The dialog is attached to the
     * input method's window (an IME has no activity window of its own to show dialogs in).
     *
     * @param newDialog       the dialog; it becomes {@link #currentDialog}
     * @param watchFocus      whether to close the dialog when its window loses focus while the
     *                        keyboard is no longer shown
     * @param dismissListener called when the dialog goes away; null for the default, which clears
     *                        {@link #currentDialog}
     */
    public void showDialog(Dialog newDialog, boolean watchFocus, DialogInterface.OnDismissListener dismissListener) {
        // A null dialog changes nothing, not even currentDialog.
        if (newDialog == null) {
            return;
        }
        // Showing the current dialog again does not dismiss it.
        if (currentDialog != null && currentDialog != newDialog && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        // Set before show so the default dismiss listener can compare the closing dialog against
        // it.
        currentDialog = newDialog;
        Window window = newDialog.getWindow();
        IBinder token = getWindowToken();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // When the view is not attached there is no token, and the dialog's own token is left
            // as it was.
            if (token != null) {
                params.token = token;
            }
            // An attached-dialog window sits over the window whose token it carries, here the
            // keyboard's window.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(params);
            // On a focusable window this flag keeps the dialog from interacting with the input
            // method, so it can sit over the keyboard.
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        // A caller's listener replaces the default one entirely, so currentDialog and the alert
        // flag stay set unless that listener clears them.
        if (dismissListener != null) {
            newDialog.setOnDismissListener(dismissListener);
        } else {
            newDialog.setOnDismissListener(d -> {
                // The focus listener comes off the dismissed dialog's window so it fires no more
                // for it.
                ViewTreeObserver observer = (d instanceof Dialog) ? decorObserver((Dialog) d) : null;
                if (observer != null) {
                    observer.removeOnWindowFocusChangeListener(windowFocusChangeListener);
                }
                // Only the current dialog resets state. A dialog that was replaced leaves
                // currentDialog pointing at the newer one.
                if (d == currentDialog) {
                    onDialogDismissed();
                }
                ((IWnnIME) getContext()).getCurrentImeViewManager().setShowAlertDialog(null != currentDialog);
            });
        }
        // While it shows, screen readers get no keys under it (ImeViewManager.isDialogShown).
        ((IWnnIME) getContext()).getCurrentImeViewManager().setShowAlertDialog(true);
        // The dialog is shown after the alert flag is set, so the flag is already true while it is
        // on screen.
        newDialog.show();
        if (watchFocus) {
            // decorObserver returns null for a dialog with no window or a dead observer, and
            // watching is then skipped.
            ViewTreeObserver observer = decorObserver(newDialog);
            if (observer != null) {
                observer.addOnWindowFocusChangeListener(windowFocusChangeListener);
            }
        }
    }

    /** The view tree observer of the dialog's window, or null when it has no window yet. */
    public static ViewTreeObserver getDialogViewTreeObserver(BaseInputView view, AlertDialog alertDialog) {
        // The result comes from decorObserver and depends only on the dialog's window.
        return decorObserver(alertDialog);
    }

    /** The view tree observer of a dialog's decor view, or null. */
    private static ViewTreeObserver decorObserver(Dialog d) {
        if (d == null || d.getWindow() == null) {
            return null;
        }
        ViewTreeObserver observer = d.getWindow().getDecorView().getViewTreeObserver();
        // A dead observer throws IllegalStateException when listeners are added or removed, so it
        // is reported as null.
        return (observer != null && observer.isAlive()) ? observer : null;
    }

    /** Closes the current dialog, if any. */
    public void closeDialog() {
        // currentDialog is cleared before dismiss. The default dismiss listener then sees d !=
        // currentDialog, skips onDialogDismissed, and sets the alert flag to false.
        Dialog current = currentDialog;
        currentDialog = null;
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
    }

    /** Called when the current dialog went away: it is no longer current. */
    public void onDialogDismissed() {
        currentDialog = null;
        // A pending focus loss of the dialog's window is dropped so it cannot close a later
        // dialog.
        subFocusHandler.removeMessages(2);
    }

    /** This view's window lost focus with no dialog showing: nothing may stay open over it. */
    public void onWindowFocusLost() {
        // Unlike onSubWindowFocusLost, this closes the dialog without checking whether the
        // keyboard is still shown.
        closeDialog();
    }

    /** This view's window has focus (or a dialog of ours took it): a pending focus loss is void. */
    public void onWindowFocusKept() {
        // This cancels focusHandler's message 1, so a brief focus loss followed by regained focus
        // closes nothing.
        focusHandler.removeMessages(1);
    }

    /** The dialog's window lost focus: the dialog is closed when the keyboard is no longer shown. */
    public void onSubWindowFocusLost() {
        IWnnIME ime = IWnnIME.instance;
        // The dialog stays only while the IME exists, its input view is shown and this view is
        // shown. If any of these fails, it is closed.
        if (ime == null || !ime.isInputViewShown() || !isShown()) {
            closeDialog();
        }
    }

    /** Re-reads the key vibration time from the preferences (the settings' default when none is stored). */
    public void applyVibrateSetting() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The resource default applies only when the key is absent from the default shared
        // preferences.
        keyVibrateTime = prefs.getInt("key_vibrate_time", getResources().getInteger(R.integer.vibrate_time_default_value));
    }

    /** The feedback of a touched key or candidate: the key click (setting "key_sound") and the key vibration. */
    public void playKeyFeedback() {
        // Sound is off when the preference has not been set.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("key_sound", false)) {
            AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (null != audio) {
                audio.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
            }
        }
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // A time of 0 or less turns vibration off, as does a device without a vibrator.
        if (0 < keyVibrateTime && null != vibrator && vibrator.hasVibrator()) {
            // API 26 and above use a one-shot vibration effect, and older releases use the
            // millisecond overload.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                vibrator.vibrate(ApiCompat.createOneShotVibration(keyVibrateTime));
            } else {
                vibrator.vibrate(keyVibrateTime);
            }
        }
    }

    /** Applies changed keyboard settings: re-reads the vibration time and has the IME reload the input view. */
    public void refresh() {
        applyVibrateSetting();
        // The vibration time is re-read first, so the reloaded view plays the new value.
        KeyEventSender.sendEvent(COMMAND_RELOAD_INPUT_VIEW, IWnnIME.instance);
    }

    /** A voice finished playing: its playing animation stops. */
    public void onPlaybackCompleted() {
        resetPlayingAnimation();
    }

    /** Stops the playing animation of any view of the input view. */
    public void resetPlayingAnimation() {
        clearAnimations(this);
    }

    /** Clears the animation of the view and of every view under it. */
    private static void clearAnimations(View view) {
        // Recurses through every descendant, so each view in the input view loses its animation.
        view.clearAnimation();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clearAnimations(group.getChildAt(i));
            }
        }
    }
}
