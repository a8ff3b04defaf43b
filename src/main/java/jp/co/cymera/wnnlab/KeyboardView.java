/*
 * Draws a keyboard's keys and turns single-finger touches into listener calls, keeping the touch
 * in three shared fields: touchState, currentKeyIndex and popupOpened. A down picks the key with
 * getKeyIndexAt and calls onPress. It then either types a repeatable key at once and posts
 * MSG_REPEAT, or shows a preview and posts MSG_LONG_PRESS to the handler; moves and ups read and
 * reset the same fields. cancelTouchEvent is the common path that drops a touch together with its
 * pending messages, preview and mini keyboard. A mini keyboard keeps its characters, bounds and
 * selection in miniKeys, miniKeyboardArea and miniKeyIndex. It is drawn by a child view placed
 * through the input method's view manager when one is available, otherwise directly in onDraw.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeProvider;

import app.keyboard.calibration.TapCalibrationData;

import preference.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A view that draws a {@link Keyboard} (each key as a plain rounded background with its label or
 * icon) and turns touches into {@link KeyboardActionListener} calls: onPress on the way down,
 * onKey (or onText) and onRelease on the way up. A repeatable key types on the way down and
 * again every 50 ms while held; holding another key opens its mini keyboard (the key's popup
 * characters) unless the listener takes the long press.
 */
public class KeyboardView extends View {
    /** Delay before a held repeatable key starts repeating, in milliseconds. */
    private static final long REPEAT_START_DELAY = 400L;

    /** Delay before a held key counts as a long press, in milliseconds. */
    private static final long LONG_PRESS_DELAY = 500L;

    /** Handler message: repeat the held key. */
    static final int MSG_REPEAT = 1;

    /** Handler message: long press (obj is the down event). */
    static final int MSG_LONG_PRESS = 2;

    /** Handler message: deferred state update of a view in delayedViews. */
    private static final int MSG_VIEW_STATE = 3;

    /** Key code of the enter key, drawn in the accent colour. */
    private static final int KEYCODE_ENTER = -101;

    /** The keyboard shown, or null. */
    public Keyboard keyboard = null;

    /**
     * The keys of the keyboard shown (empty without one), where the view draws them (copies moved
     * into the halves while split); a key's index here is its key index.
     */
    public Keyboard.Key[] keys = new Keyboard.Key[0];

    /** The view's position on the screen, filled by the accessibility provider. */
    public final int[] screenLocation = new int[2];

    /** Whether the keys are hidden from accessibility services (the provider then serves no node). */
    public boolean suppressAccessibility = false;

    /** Receives the texts chosen on the mini keyboard, or null (they then go to onText). */
    public KeyboardInputListener inputListener = null;

    /** Passes the mini keyboard's input to inputListener and then calls onInputDelivered. */
    public final KeyboardInputListener inputForwarder = new KeyboardViewActionForwarder(this);

    /** Receives the key actions, or null. */
    public KeyboardActionListener actionListener = null;

    /** Touch state: 0 no key held, 1 a key held, 2 a held key that has already typed (repeat). */
    public int touchState = 0;

    /** Index of the key held, or -1. */
    public int currentKeyIndex = -1;

    /** Whether a long press opened a popup (or the listener took it) for the held key. */
    public boolean popupOpened = false;

    /** Views whose state update waits in the handler (message 3); an update runs only once. */
    public final Collection<View> delayedViews = new ArrayList<View>();

    /** Handler of the key repeat, the long press and the deferred view states. */
    public final TargetMessageHandler handler;

    /** Tap calibration whose levels move the borders between the rows of 12-key keys, or null. */
    public TapCalibrationData tapCalibration = null;

    /** Whether letter labels are drawn as capitals. */
    public boolean shifted = false;

    /** The characters of the open mini keyboard, or null. */
    public String[] miniKeys = null;

    /** Bounds of the open mini keyboard in view coordinates. */
    public final RectF miniKeyboardArea = new RectF();

    /** Index of the selected mini keyboard key. */
    public int miniKeyIndex = 0;

    /**
     * The open mini keyboard's own view, which the input method's view manager places inside the
     * input window over the held key (show type 4); null while none is placed.
     */
    public View miniKeyboardView;

    /** Mini keyboards already split into keys, by key. */
    public final Map<Keyboard.Key, String[]> miniKeyboardCache = new HashMap<Keyboard.Key, String[]>();

    /** Index of the key whose preview is drawn, or -1. */
    public int previewIndex = -1;

    /** Flick direction of the preview (-1 none, 0 centre, 1 left, 2 up, 3 right, 4 down). */
    public int previewDirection = -1;

    /** The accessibility provider, made on first request. */
    public AccessibilityNodeProvider accessibilityProvider = null;

    /** Paint of the key backgrounds. */
    public final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Paint of the labels. */
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Keyboard background colour. */
    public int backgroundColor;

    /** Background image of the keyboard (from the skin), or null. */
    public Drawable backgroundImage;

    /** Key background colour. */
    public int keyColor;

    /** Colour of a pressed key. */
    public int keyPressedColor;

    /** Colour of the enter key. */
    public int enterKeyColor;

    /** Label colour. */
    public int labelColor;

    /** Background colour of the preview and the mini keyboard. */
    public int previewColor;

    /** Text colour of the preview and the mini keyboard. */
    public int previewTextColor;

    /** Gap around each key, in pixels. */
    public float keyGap;

    /** Corner radius of the keys, in pixels. */
    public float keyRadius;

    /**
     * Whether the input method's keyboard is split (preference "opt_split_keyboard_key"): its keys
     * in two halves with a gap between.
     */
    public boolean split;

    /**
     * Creates a keyboard view.
     *
     * @param context Context
     * @param attrs   Attributes of the layout, or null
     */
    public KeyboardView(Context context, AttributeSet attrs) {
        // Delegates with no default style attribute.
        this(context, attrs, 0);
    }

    /**
     * Creates a keyboard view.
     *
     * @param context      Context
     * @param attrs        Attributes of the layout, or null
     * @param defStyleAttr Default style attribute
     */
    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The handler is made before loadResources and initView so that any later call that posts
        // or removes messages always finds it; it runs on the main looper, the same thread that
        // delivers touches.
        handler = new TargetMessageHandler(this, Looper.getMainLooper(), 5);
        // Colours and sizes are loaded before initView, so a subclass's setup there already sees
        // them.
        loadResources(context);
        initView();
    }

    /**
     * Prepares the view after construction; subclasses add their own setup.
     */
    public void initView() {
        setFocusable(false);
    }

    /**
     * Reads the colours of the keys from the keyboard's skin, and their sizes from the resources.
     *
     * @param context Context
     */
    public void loadResources(Context context) {
        Resources res = context.getResources();
        float density = res.getDisplayMetrics().density;
        KeyboardSkinData skin = KeyboardSkinData.getInstance();
        // The skin is a shared instance and is loaded only when it has no id yet, so every
        // keyboard view after the first reuses the loaded colours.
        if (null == skin.skinId) {
            skin.loadKeyboardSkin(context);
        }
        backgroundColor = skin.backgroundColor;
        backgroundImage = skin.backgroundImage;
        keyColor = skin.keyColor;
        // Unlike the other colours, the pressed colour comes from the app resources, not from the
        // skin.
        keyPressedColor = res.getColor(R.color.keyboard_menu_bar_bg_color_selected, null);
        enterKeyColor = skin.enterKeyColor;
        labelColor = skin.labelColor;
        previewColor = skin.previewColor;
        previewTextColor = skin.previewTextColor;
        // Sizes are given in density-independent units; at density 2 the gap is 6 px and the
        // corner radius 10 px.
        keyGap = 3 * density;
        keyRadius = 5 * density;
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // Split applies only when the view lives in the input method service itself; in any other
        // context, such as a settings screen, it is always false whatever the preference says.
        split = (context instanceof InputMethodService) && PreferenceHelper.getSharedPreferences(context)
            .getBoolean("opt_split_keyboard_key", res.getBoolean(R.bool.opt_split_keyboard_default_value));
    }

    /**
     * Re-reads the key colours and redraws.
     */
    public void reloadTheme() {
        loadResources(getContext());
        invalidate();
    }

    /**
     * Shows a keyboard; a held key, a preview and a mini keyboard are dropped.
     *
     * @param keyboard The keyboard, or null for none
     */
    public void setKeyboard(Keyboard keyboard) {
        // The touch is cancelled first, while keys still holds the old array, so the held index is
        // reported against the key it belongs to.
        cancelTouchEvent();
        this.keyboard = keyboard;
        // Keys are copied into an array so that split can swap in moved copies without changing
        // the keyboard's own keys.
        keys = (keyboard != null) ? keyboard.keys.toArray(new Keyboard.Key[0]) : new Keyboard.Key[0];
        // With split off the loop never runs; when it runs keys is non-empty, so keyboard is
        // non-null.
        for (int i = 0; split && (i < keys.length); i++) {
            // Split: the keys shrink to leave a fifth of the width in the middle, and a key whose
            // centre lies right of the middle goes to the right half.
            Keyboard.Key key = keys[i].copy();
            // With a keyboard 1000 wide, a key at x 400 width 100 (centre 450) moves to 320 and
            // ends at 400. A key at x 500 (centre 550) goes to 400 + 200 = 600, leaving a 200 gap.
            // Integer division truncates.
            key.x = key.x * 4 / 5 + ((2 * key.x + key.width > keyboard.width) ? keyboard.width / 5 : 0);
            key.width = key.width * 4 / 5;
            keys[i] = key;
        }
        // A new layout is requested because onMeasure takes its size from the keyboard.
        requestLayout();
        invalidate();
    }

    /**
     * Sets the listener of the key actions.
     *
     * @param listener Listener, or null
     */
    public void setOnKeyboardActionListener(KeyboardActionListener listener) {
        actionListener = listener;
    }

    /**
     * Sets whether letter labels are drawn as capitals.
     *
     * @param shifted true for capitals
     * @return true if the state changed
     */
    public boolean setShifted(boolean shifted) {
        // An unchanged state returns false without a redraw.
        if (this.shifted == shifted) {
            return false;
        }
        this.shifted = shifted;
        invalidate();
        return true;
    }

    /**
     * Returns the typeface of the keys in the easy input mode (bold, for larger and clearer keys).
     *
     * @return Typeface
     */
    public Typeface getTypefaceEasyInputMode() {
        // A new bold typeface object is built on every call.
        return Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
    }

    /**
     * Returns whether a mini keyboard is open.
     *
     * @return true if one is shown
     */
    public boolean isMiniKeyboardOnScreen() {
        return miniKeys != null;
    }

    /**
     * Drops the cached mini keyboards (after a change of their layout).
     */
    public void clearMiniKeyboardCache() {
        miniKeyboardCache.clear();
    }

    /**
     * Handles the back key: closes an open mini keyboard.
     *
     * @return true if a mini keyboard was closed
     */
    public boolean handleBack() {
        if (miniKeys == null) {
            return false;
        }
        dismissMiniKeyboard();
        return true;
    }

    /**
     * Called after the mini keyboard's input has been delivered: closes the mini keyboard.
     */
    public void onInputDelivered() {
        dismissMiniKeyboard();
    }

    /**
     * Closes the mini keyboard and the long-press state.
     */
    public void dismissMiniKeyboard() {
        // Only the state of a mini keyboard drawn in this view is guarded here; the separately
        // placed view is removed below regardless of miniKeys.
        if (miniKeys != null) {
            miniKeys = null;
            suppressAccessibility = false;
            invalidate();
        }
        IWnnIME ime = IWnnIME.instance;
        // The view is removed with show type 4, the same type placeMiniKeyboard used to place it.
        if ((miniKeyboardView != null) && (ime != null) && (ime.getCurrentImeViewManager() != null)) {
            ime.getCurrentImeViewManager().removeView(miniKeyboardView, 4);
        }
        // Both fields are cleared even when there was nothing to close, so a long press never
        // carries over into the next touch.
        miniKeyboardView = null;
        popupOpened = false;
    }

    /**
     * Hands the open mini keyboard to the input method's view manager, which places its view inside
     * the input window over {@link #miniKeyboardArea}. Without a view manager the keyboard view
     * draws it itself.
     */
    private void placeMiniKeyboard() {
        IWnnIME ime = IWnnIME.instance;
        // When any of these is missing, miniKeyboardView stays null and onDraw draws the mini
        // keyboard inside this view instead.
        if ((ime == null) || (ime.getCurrentImeViewManager() == null) || (ime.inputViewLayout == null)) {
            return;
        }
        // The child's size is fixed at creation from the rounded area; a later change to
        // miniKeyboardArea does not resize it.
        final int width = Math.round(miniKeyboardArea.width());
        final int height = Math.round(miniKeyboardArea.height());
        miniKeyboardView = new View(getContext()) {
            // The child always measures to the area's size, whatever its parent offers.
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                setMeasuredDimension(width, height);
            }

            // The child shares miniKeys, miniKeyIndex and the paints with this view, so it draws
            // what this view would.
            @Override
            protected void onDraw(Canvas canvas) {
                if (miniKeys != null) {
                    // drawMiniKeyboard works in this view's coordinates, so shifting by the area's
                    // corner makes the area start at the child's origin.
                    canvas.translate(-miniKeyboardArea.left, -miniKeyboardArea.top);
                    drawMiniKeyboard(canvas);
                }
            }
        };
        // Placement is relative to the input view layout: with this view at window y 300, the
        // layout at y 100 and the area top at 20, the child goes to y 220.
        int[] at = new int[2];
        int[] layoutAt = new int[2];
        getLocationInWindow(at);
        ime.inputViewLayout.getLocationInWindow(layoutAt);
        ime.getCurrentImeViewManager().placeView(at[0] - layoutAt[0] + Math.round(miniKeyboardArea.left),
            at[1] - layoutAt[1] + Math.round(miniKeyboardArea.top), width, height, 4, miniKeyboardView);
    }

    /**
     * Drops the touch in progress: the held key is cancelled (onKeyCancel) without typing, and
     * the preview, the repeat and the mini keyboard end.
     */
    public void cancelTouchEvent() {
        // Pending repeat and long-press messages are removed first so neither fires after the
        // cancel.
        handler.removeMessages(MSG_REPEAT);
        handler.removeMessages(MSG_LONG_PRESS);
        // The index and held flag are read before the state is reset, so onKeyCancel arrives when
        // the view is already idle.
        int index = currentKeyIndex;
        boolean held = (touchState != 0);
        touchState = 0;
        currentKeyIndex = -1;
        showPreview(-1, -1);
        dismissMiniKeyboard();
        // onKeyCancel is sent only for a key that was actually held and still has an index in
        // keys.
        if (held && (index >= 0) && (index < keys.length) && (actionListener != null)) {
            actionListener.onKeyCancel(keys[index].codes[0]);
        }
        invalidate();
    }

    /**
     * Returns whether the held key may type again (key repeat): a repeatable key is held and no
     * popup is open.
     *
     * @return true if the key repeat goes on
     */
    public boolean canRepeatKey() {
        // Repeat stops as soon as the touch ends, a popup opens, or the held index is no longer
        // valid.
        return (touchState != 0) && !popupOpened && (currentKeyIndex >= 0)
            && (currentKeyIndex < keys.length) && keys[currentKeyIndex].repeatable;
    }

    /**
     * Types the held key of a view once more (a step of the key repeat).
     *
     * @param view The keyboard view
     */
    public static void repeatKey(KeyboardView view) {
        if ((view.currentKeyIndex >= 0) && (view.currentKeyIndex < view.keys.length)) {
            // State 2 records that the key has typed, which keeps onKeyUp from typing it once
            // more.
            view.touchState = 2;
            view.sendKey(view.keys[view.currentKeyIndex]);
        }
    }

    /**
     * Opens what a long press on a key asks for: the listener's own action (onLongPress), or the
     * mini keyboard of the key's popup characters.
     *
     * @param key   The held key
     * @param event The down event of the touch
     * @return true if something opened (the release then types nothing)
     */
    public boolean openPopupIfRequired(Keyboard.Key key, MotionEvent event) {
        // The listener gets the long press first; when it returns true, no mini keyboard opens.
        if ((actionListener != null) && actionListener.onLongPress(key)) {
            return true;
        }
        if ((key.popupCharacters == null) || (key.popupCharacters.length() == 0)) {
            return false;
        }
        // Each key's characters are split once and reused on later long presses.
        String[] chars = miniKeyboardCache.get(key);
        if (chars == null) {
            String text = key.popupCharacters.toString();
            // Splitting by code points keeps a character outside the basic plane in one cell; two
            // code points give two cells.
            chars = new String[text.codePointCount(0, text.length())];
            for (int i = 0, p = 0; i < chars.length; i++) {
                int next = text.offsetByCodePoints(p, 1);
                chars[i] = text.substring(p, next);
                p = next;
            }
            miniKeyboardCache.put(key, chars);
        }
        // The mini keyboard is one key wide per character, centred over the key and clamped to the
        // view. With key x 100, width 80 and three characters, width 240 gives left 20. In a view
        // 200 wide, min(20, -40) is -40 and max(0, ...) makes it 0, so it overflows on the right.
        float cellWidth = key.width;
        float width = cellWidth * chars.length;
        float left = Math.max(0, Math.min(key.x + key.width / 2f - width / 2f, getWidth() - width));
        // It sits one key height above the key; on the top row top clamps to 0 and it covers the
        // key itself.
        float top = Math.max(0, key.y - key.height);
        miniKeyboardArea.set(left, top, left + width, top + key.height);
        miniKeys = chars;
        // The initial selection is the cell under the down event, clamped to a valid index: x 130
        // with left 20 and cells 80 wide selects cell 1.
        miniKeyIndex = Math.max(0, Math.min(chars.length - 1,
            (int) ((event.getX() - left) / cellWidth)));
        // While a mini keyboard is open, the provider serves no key nodes.
        suppressAccessibility = true;
        placeMiniKeyboard();
        invalidate();
        return true;
    }

    /**
     * Shows the preview balloon of a key, or hides it.
     *
     * @param keyIndex  Key index, or -1 to hide
     * @param direction Flick direction shown (-1 none, 0 centre, 1 left, 2 up, 3 right, 4 down)
     */
    public void showPreview(int keyIndex, int direction) {
        // A redraw is requested only on a change, so repeated calls with the same values cost
        // nothing.
        if ((previewIndex != keyIndex) || (previewDirection != direction)) {
            previewIndex = keyIndex;
            previewDirection = direction;
            invalidate();
        }
    }

    /**
     * Sets the drawn state of a view that belongs to the keyboard (a preview or key view).
     *
     * @param view  The view
     * @param state 0 normal, bit 1 pressed, bit 2 selected
     */
    public void updateViewState(View view, int state) {
        // Bit 1 sets pressed and bit 2 selected; a state of 3 sets both, 0 clears both.
        view.setPressed((state & 1) != 0);
        view.setSelected((state & 2) != 0);
        view.invalidate();
    }

    /**
     * Sets the state of a view a little later (message 3, state 1); a second request for the same
     * view before then runs once.
     *
     * @param view  The view
     * @param delay Delay in milliseconds
     */
    public void postViewState(View view, long delay) {
        // The list holds each view once, but every call posts its own message carrying the view.
        if (!delayedViews.contains(view)) {
            delayedViews.add(view);
        }
        handler.sendMessageDelayed(Message.obtain(handler, MSG_VIEW_STATE, view), delay);
    }

    /** The provider of the keys' virtual nodes for screen readers (it serves none while accessibility is off). */
    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider() {
        // The provider is made once and then reused for the view's lifetime.
        if (accessibilityProvider == null) {
            accessibilityProvider = new KeyboardAccessibilityNodeProvider(this);
        }
        return accessibilityProvider;
    }

    /**
     * The desired size is the keyboard's size plus padding, zero without a keyboard; resolveSize
     * applies the parent's limits. Split moves keys within this width and does not widen the view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (keyboard != null) ? keyboard.width : 0;
        int height = (keyboard != null) ? keyboard.height : 0;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
            resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /**
     * The input method's keyboard stores its size for the orientation (kbd_preview_width_port and
     * so on), which the my-theme screens give their keyboard preview.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sizes are stored only for a view in the input method service that has a positive size;
        // the key gets a "_land" or "_port" suffix, and apply writes in the background.
        if (getContext() instanceof InputMethodService && w > 0 && h > 0) {
            String mode = (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) ? "_land" : "_port";
            PreferenceHelper.getSharedPreferences(getContext()).edit()
                .putInt("kbd_preview_width" + mode, w).putInt("kbd_preview_height" + mode, h).apply();
        }
    }

    /**
     * Detaching cancels the touch and then removes every pending message, including deferred view
     * states, so none reaches a view that has left its window.
     */
    @Override
    protected void onDetachedFromWindow() {
        cancelTouchEvent();
        handler.removeCallbacksAndMessages(null);
        delayedViews.clear();
        super.onDetachedFromWindow();
    }

    /**
     * Drawing order: background colour, stretched background image, keys, then either the preview
     * or an inline mini keyboard on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
        if (backgroundImage != null) {
            backgroundImage.setBounds(0, 0, getWidth(), getHeight());
            backgroundImage.draw(canvas);
        }
        for (int i = 0; i < keys.length; i++) {
            // A key is drawn pressed only while a touch holds it.
            drawKey(canvas, keys[i], (i == currentKeyIndex) && (touchState != 0));
        }
        // The preview is hidden while a mini keyboard is open.
        if ((previewIndex >= 0) && (previewIndex < keys.length) && (miniKeys == null)) {
            drawPreview(canvas, keys[previewIndex], previewDirection);
        }
        // An inline mini keyboard is drawn only when no separate view was placed for it.
        if ((miniKeys != null) && (miniKeyboardView == null)) {
            drawMiniKeyboard(canvas);
        }
    }

    /**
     * Draws one key: its background, then its icon or label.
     *
     * @param canvas  Canvas
     * @param key     The key
     * @param pressed Whether it is held
     */
    public void drawKey(Canvas canvas, Keyboard.Key key, boolean pressed) {
        // The key rectangle is inset by keyGap on every side: a 100 by 60 key with a 6 px gap
        // draws 88 by 48.
        RectF rect = new RectF(key.x + keyGap, key.y + keyGap,
            key.x + key.width - keyGap, key.y + key.height - keyGap);
        // Pressed wins over the enter colour, and a key with no codes gets the plain key colour.
        int color = pressed ? keyPressedColor
            : ((key.codes.length > 0) && (key.codes[0] == KEYCODE_ENTER)) ? enterKeyColor : keyColor;
        keyPaint.setColor(color);
        canvas.drawRoundRect(rect, keyRadius, keyRadius, keyPaint);
        // An icon takes precedence over a label.
        if (key.icon != null) {
            Drawable icon = key.icon;
            // The cast applies before the multiplication: for 88 by 48, min gives 48 and the size
            // is 32. An icon of intrinsic size 24 is drawn at 24, while one with no intrinsic size
            // fills 32.
            int size = (int) Math.min(rect.width(), rect.height()) * 2 / 3;
            int w = (icon.getIntrinsicWidth() > 0) ? Math.min(icon.getIntrinsicWidth(), size) : size;
            int h = (icon.getIntrinsicHeight() > 0) ? Math.min(icon.getIntrinsicHeight(), size) : size;
            int cx = (int) rect.centerX();
            int cy = (int) rect.centerY();
            icon.setBounds(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
            icon.draw(canvas);
        } else if (key.label != null) {
            drawLabel(canvas, getLabel(key), rect, labelColor);
        }
    }

    /**
     * Returns the label drawn on a key: single letters as capitals while shifted.
     *
     * @param key The key
     * @return The label
     */
    public String getLabel(Keyboard.Key key) {
        String label = key.label.toString();
        // Only a single lowercase character is capitalised, and the root locale keeps the result
        // independent of the device language.
        if (shifted && (label.length() == 1) && Character.isLowerCase(label.charAt(0))) {
            return label.toUpperCase(Locale.ROOT);
        }
        return label;
    }

    /**
     * Draws a text centred in a rectangle, at a size that fits it.
     *
     * @param canvas Canvas
     * @param text   Text
     * @param rect   Rectangle
     * @param color  Colour
     */
    public void drawLabel(Canvas canvas, String text, RectF rect, int color) {
        // A single character gets 45% of the height or 60% of the width, whichever is smaller:
        // 21.6 for an 88 by 48 rectangle.
        float size = Math.min(rect.height() * 0.45f, rect.width() * 0.6f);
        if (text.codePointCount(0, text.length()) > 1) {
            // Longer text shrinks to three quarters and must fit 90% of the width: three code
            // points in 88 by 48 give min(16.2, 26.4) = 16.2.
            size = Math.min(size * 0.75f, rect.width() * 0.9f / text.codePointCount(0, text.length()));
        }
        labelPaint.setTextSize(size);
        labelPaint.setColor(color);
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent centres the glyph box
        // vertically on the rectangle.
        float y = rect.centerY() - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, rect.centerX(), y, labelPaint);
    }

    /**
     * Draws the preview balloon of a key above it (inside the view): the character of the flick
     * direction, or the key's label.
     *
     * @param canvas    Canvas
     * @param key       The key
     * @param direction Flick direction (-1 none, 0 centre, 1 left, 2 up, 3 right, 4 down)
     */
    public void drawPreview(Canvas canvas, Keyboard.Key key, int direction) {
        String text = null;
        // A flick direction selects an entry of flickChars by index; a missing direction, entry or
        // array falls back to the label.
        if ((direction >= 0) && (key.flickChars != null) && (direction < key.flickChars.length)) {
            text = key.flickChars[direction];
        }
        if ((text == null) && (key.label != null)) {
            text = getLabel(key);
        }
        // A key with neither flick text nor label gets no preview.
        if (text == null) {
            return;
        }
        // The balloon has the key's size and sits one key height above it, clamped at the top edge
        // so that on the top row it covers the key.
        float top = Math.max(0, key.y - key.height);
        RectF rect = new RectF(key.x, top, key.x + key.width, top + key.height);
        keyPaint.setColor(previewColor);
        canvas.drawRoundRect(rect, keyRadius, keyRadius, keyPaint);
        drawLabel(canvas, text, rect, previewTextColor);
    }

    /**
     * Draws the open mini keyboard, its selected key marked.
     *
     * @param canvas Canvas
     */
    public void drawMiniKeyboard(Canvas canvas) {
        keyPaint.setColor(previewColor);
        canvas.drawRoundRect(miniKeyboardArea, keyRadius, keyRadius, keyPaint);
        // Cells split the area equally, matching the cell arithmetic in onKeyMove and
        // openPopupIfRequired.
        float cellWidth = miniKeyboardArea.width() / miniKeys.length;
        for (int i = 0; i < miniKeys.length; i++) {
            RectF cell = new RectF(miniKeyboardArea.left + cellWidth * i, miniKeyboardArea.top,
                miniKeyboardArea.left + cellWidth * (i + 1), miniKeyboardArea.bottom);
            // The selected cell is drawn in the pressed colour over the shared background.
            if (i == miniKeyIndex) {
                keyPaint.setColor(keyPressedColor);
                canvas.drawRoundRect(cell, keyRadius, keyRadius, keyPaint);
            }
            drawLabel(canvas, miniKeys[i], cell, previewTextColor);
        }
    }

    /**
     * Returns the key under a point, or the nearest key; the tap calibration moves the top and
     * bottom of the keys it has learned.
     *
     * @param x X in view coordinates
     * @param y Y in view coordinates
     * @return Key index, or -1 without keys
     */
    public int getKeyIndexAt(float x, float y) {
        // Picks the key whose rectangle is closest by squared distance. A point inside a key
        // returns at once, so where keys overlap the earlier index wins. A point 5 px right of a
        // key at a row height it covers scores 25.
        int nearest = -1;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < keys.length; i++) {
            Keyboard.Key key = keys[i];
            float dx = Math.max(Math.max(key.x - x, x - (key.x + key.width)), 0);
            float top = key.y;
            float bottom = key.y + key.height;
            if (tapCalibration != null) {
                // Calibration moves the top up by the first adjustment and the bottom down by the
                // second, so positive values enlarge the key's vertical catch area.
                top -= tapCalibration.getKeyAdjustment(key.codes[0], true);
                bottom += tapCalibration.getKeyAdjustment(key.codes[0], false);
            }
            float dy = Math.max(Math.max(top - y, y - bottom), 0);
            float distance = dx * dx + dy * dy;
            if (distance == 0) {
                return i;
            }
            if (distance < best) {
                best = distance;
                nearest = i;
            }
        }
        // -1 comes back only when there are no keys; otherwise some key is always nearest.
        return nearest;
    }

    /**
     * Types a key: onKey with its codes and first code.
     *
     * @param key The key
     */
    public void sendKey(Keyboard.Key key) {
        if (actionListener != null) {
            // The first code is passed as the primary code, along with the whole code array.
            actionListener.onKey(key.codes, key.codes[0]);
        }
    }

    /**
     * Types a text chosen by a flick or the mini keyboard: onText.
     *
     * @param text The text
     */
    public void sendText(CharSequence text) {
        if (actionListener != null) {
            actionListener.onText(text);
        }
    }

    /**
     * Every action is consumed, including those not listed, so touches never pass to views behind;
     * only the primary pointer's coordinates are used.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            onKeyDown(event.getX(), event.getY(), event);
            return true;
        case MotionEvent.ACTION_MOVE:
            onKeyMove(event.getX(), event.getY());
            return true;
        case MotionEvent.ACTION_UP:
            onKeyUp(event.getX(), event.getY());
            return true;
        case MotionEvent.ACTION_CANCEL:
            cancelTouchEvent();
            return true;
        default:
            return true;
        }
    }

    /**
     * A touch lands: the key under it is held (onPress); a repeatable key types at once and
     * starts the repeat, another waits for a long press.
     *
     * @param x     X in view coordinates
     * @param y     Y in view coordinates
     * @param event The down event
     */
    public void onKeyDown(float x, float y, MotionEvent event) {
        // A new touch first clears any pending repeat or long press and any open mini keyboard.
        handler.removeMessages(MSG_REPEAT);
        handler.removeMessages(MSG_LONG_PRESS);
        dismissMiniKeyboard();
        int index = getKeyIndexAt(x, y);
        currentKeyIndex = index;
        // A touch on a view without keys does nothing and leaves the state idle.
        if (index < 0) {
            touchState = 0;
            return;
        }
        touchState = 1;
        Keyboard.Key key = keys[index];
        if (actionListener != null) {
            // onPress always precedes any typing of the same key.
            actionListener.onPress(key.codes[0]);
        }
        // A repeatable key types on the way down and starts repeating after 400 ms; it shows no
        // preview and posts no long press.
        if (key.repeatable) {
            touchState = 2;
            sendKey(key);
            handler.sendMessageDelayed(Message.obtain(handler, MSG_REPEAT), REPEAT_START_DELAY);
        } else {
            showPreview(index, -1);
            // The down event is copied because the framework reuses its event objects after
            // dispatch; the copy rides along as the message's object.
            handler.sendMessageDelayed(Message.obtain(handler, MSG_LONG_PRESS, MotionEvent.obtain(event)),
                LONG_PRESS_DELAY);
        }
        invalidate();
    }

    /**
     * The touch moves: on an open mini keyboard it selects the key under it; otherwise it
     * leaves the held key when it moves to another one (which is cancelled).
     *
     * @param x X in view coordinates
     * @param y Y in view coordinates
     */
    public void onKeyMove(float x, float y) {
        // While a mini keyboard is open, movement only changes the selected cell, chosen from x
        // alone and clamped to the ends.
        if (miniKeys != null) {
            float cellWidth = miniKeyboardArea.width() / miniKeys.length;
            int index = Math.max(0, Math.min(miniKeys.length - 1,
                (int) ((x - miniKeyboardArea.left) / cellWidth)));
            if (index != miniKeyIndex) {
                miniKeyIndex = index;
                invalidate();
                // A separately placed mini keyboard view needs its own redraw.
                if (miniKeyboardView != null) {
                    miniKeyboardView.invalidate();
                }
            }
            return;
        }
        // After a long press opened something, and for an idle touch, movement is ignored.
        if ((touchState == 0) || popupOpened || (currentKeyIndex < 0)) {
            return;
        }
        Keyboard.Key key = keys[currentKeyIndex];
        // Sliding off a non-repeatable key cancels it through onKeyCancel, so the later up types
        // nothing and sends no onRelease; a repeatable key keeps repeating wherever the finger
        // goes.
        if (!key.repeatable && (getKeyIndexAt(x, y) != currentKeyIndex)) {
            cancelTouchEvent();
        }
    }

    /**
     * The touch lifts: the mini keyboard's selection is typed, or the held key (unless it has
     * typed already by repeat), then onRelease.
     *
     * @param x X in view coordinates
     * @param y Y in view coordinates
     */
    public void onKeyUp(float x, float y) {
        // The state is read and reset before any listener call, so listeners see an idle view.
        handler.removeMessages(MSG_REPEAT);
        handler.removeMessages(MSG_LONG_PRESS);
        int index = currentKeyIndex;
        int state = touchState;
        touchState = 0;
        currentKeyIndex = -1;
        showPreview(-1, -1);
        // A touch that was cancelled or never landed on a key types nothing and sends no
        // onRelease.
        if ((index < 0) || (state == 0)) {
            dismissMiniKeyboard();
            invalidate();
            return;
        }
        Keyboard.Key key = keys[index];
        // An open mini keyboard's selection takes precedence over the held key. With an
        // inputListener the forwarder delivers it and then closes the mini keyboard; otherwise
        // onText receives it and the mini keyboard closes here.
        if (miniKeys != null) {
            String text = miniKeys[miniKeyIndex];
            if (inputListener != null) {
                inputForwarder.onTextCommitted(text);
            } else {
                sendText(text);
                onInputDelivered();
            }
        } else if (!popupOpened && (state != 2)) {
            sendKey(key);
        }
        popupOpened = false;
        if (actionListener != null) {
            // onRelease always ends a held key, whether it typed, repeated or chose from a mini
            // keyboard.
            actionListener.onRelease(key.codes[0]);
        }
        invalidate();
    }
}
