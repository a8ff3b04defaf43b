/*
 * Turns touches on keys that carry flick characters into typed text: onKeyDown records where the
 * touch landed and picks the centre, onKeyMove classifies each move by distance and by angle
 * against the shared static flickAngles, and onKeyUp sends the picked character as text or the key
 * itself. Touches on other keys, and any touch while a popup or mini keys are open, go to the
 * superclass. Previews are five-cell images drawn on demand and shown in untouchable popups. They
 * are tracked in coupleViews so removeKeyPreviews can dismiss every one, and onDraw can paint the
 * same image over an idle key as a guide.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import preference.PreferenceHelper;

/**
 * A keyboard view with flick input: on a key with flick characters (centre, left, up, right,
 * down) a touch that moves away from where it landed picks the character of its direction, which
 * is typed as a text (onText) when the touch lifts; a touch that stays types the key (onKey).
 * The four borders between the directions are angles that the flick calibration may change.
 * While a flick key is held, its key top shows the character picked, and a preview of the five
 * characters may be shown around it.
 */
public class FlickKeyboardView extends KeyboardView {
    /**
     * The borders between the flick directions, in degrees of the direction from the touch back
     * to where it landed (0 that of a flick to the left, 90 upward, 180 to the right, 270
     * downward): left-up, up-right, right-down and down-left.
     */
    public static float[] flickAngles = {45f, 135f, 225f, 315f};

    /** The flick keyboard view made last. */
    public static FlickKeyboardView activeKeyboardView = null;

    /** Preference keys of the four calibrated borders, in the order of flickAngles. */
    private static final String[] ANGLE_KEYS = {
        "flick_calibration_left_up", "flick_calibration_up_right",
        "flick_calibration_right_down", "flick_calibration_down_left"
    };

    /** Handler message of a deferred preview state (handled by the handler of type 1). */
    private static final int MSG_FLICK_VIEW_STATE = 0;

    /** Text size of the key preview (read from the preview layout); 0 before it is read. */
    public float keyPreviewTextSize;

    /** Inflater of the preview layout. */
    public LayoutInflater layoutInflater;

    /** Index of the key whose preview and flick guide are shown without a touch, or -1. */
    public int previewKeyIndex = -1;

    /** Bounds of the flick key held last, in view coordinates (its centre is where flicks start). */
    public RectF keyArea = null;

    /** The preview views shown now. */
    public final ArrayDeque<View> coupleViews = new ArrayDeque<View>();

    /** The area to redraw after a preview is placed (the bounds of its key). */
    public Rect redrawArea = null;

    /** Preview views whose state update waits in flickHandler; an update runs only once. */
    public final Collection<View> flickDelayedViews = new ArrayList<View>();

    /** The preview view of the key held (drawn selected). */
    public View focusedView = null;

    /** Handler of the deferred preview states. */
    public final TargetMessageHandler flickHandler = new TargetMessageHandler(this, Looper.getMainLooper(), 1);

    /** Popups that show the preview views in this class's own placement. */
    public final Map<View, PopupWindow> previewPopups = new HashMap<View, PopupWindow>();

    /** Whether a touch on a flick key shows the preview of its characters. */
    public boolean previewEnabled = false;

    /** Whether the key at previewKeyIndex shows its flick guide without a touch. */
    public boolean flickedKeyGuide = false;

    /** Direction picked by the touch: -1 none, 0 centre, 1 left, 2 up, 3 right, 4 down. */
    public int flickDirection = -1;

    /** The character the held key's top shows, or null for its label. */
    public String flickedKeyTop = null;

    /** Where the touch on a flick key landed. */
    public float downX;

    /** Where the touch on a flick key landed. */
    public float downY;

    /**
     * Creates a flick keyboard view.
     *
     * @param context Context
     * @param attrs   Attributes of the layout, or null
     */
    public FlickKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates a flick keyboard view.
     *
     * @param context      Context
     * @param attrs        Attributes of the layout, or null
     * @param defStyleAttr Default style attribute
     */
    public FlickKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every new view replaces the static reference, even while an older one is still attached.
        activeKeyboardView = this;
    }

    @Override
    public void initView() {
        super.initView();
        Context context = getContext();
        layoutInflater = LayoutInflater.from(context);
        // The preview layout is inflated here only to read its text size, which
        // createKeyPreviewDrawable prefers for its labels; the inflated view is not kept.
        keyPreviewTextSize = ((TextView) layoutInflater.inflate(R.layout.keyboard_key_preview, null)).getTextSize();
        // The borders are static, so re-reading them on every initialisation applies a new
        // calibration to every flick view from then on.
        loadFlickAngles(context);
    }

    /**
     * Reads the calibrated flick borders from the preferences into flickAngles (each one left
     * out keeps its default).
     *
     * @param context Context
     */
    public static void loadFlickAngles(Context context) {
        SharedPreferences prefs = PreferenceHelper.getSharedPreferences(context);
        float[] defaults = {45f, 135f, 225f, 315f};
        float[] angles = new float[4];
        for (int i = 0; i < 4; i++) {
            // Borders are stored as whole degrees, so a calibrated value has no fraction; with no
            // preferences the defaults 45, 135, 225 and 315 are used.
            angles[i] = (prefs != null) ? prefs.getInt(ANGLE_KEYS[i], (int) defaults[i]) : defaults[i];
        }
        // The new array is assigned only once it is filled, and getFlickDirection takes the
        // reference once, so it reads all four borders from a single array.
        flickAngles = angles;
    }

    /**
     * Returns the flick direction of a move from where the touch landed.
     *
     * @param dx Move along x
     * @param dy Move along y
     * @return 1 left, 2 up, 3 right, 4 down
     */
    public static int getFlickDirection(float dx, float dy) {
        float[] angles = flickAngles;
        // Negating both deltas gives the direction from the touch back to the landing point, with
        // screen y flipped to point upward: a flick left by 50 px (dx -50, dy 0) gives 0 degrees,
        // and a flick up by 50 px (dy -50) gives 90.
        double angle = Math.toDegrees(Math.atan2(-dy, -dx));
        // atan2 returns -180 to 180; shifting negatives into 0 to 360 matches the range of the
        // borders.
        if (angle < 0) {
            angle += 360;
        }
        // With the default borders, 90 degrees falls in 45 to 135 and gives up, while 0 degrees
        // fails all three arcs and falls through to left, which owns the arc that wraps past 0.
        if (isInArc(angle, angles[0], angles[1])) {
            return 2;
        }
        if (isInArc(angle, angles[1], angles[2])) {
            return 3;
        }
        if (isInArc(angle, angles[2], angles[3])) {
            return 4;
        }
        return 1;
    }

    /**
     * Returns whether an angle lies in the arc from one angle to another (counter-clockwise in
     * degrees, over 0 if need be).
     *
     * @param angle Angle
     * @param from  Start of the arc
     * @param to    End of the arc
     * @return true if inside
     */
    private static boolean isInArc(double angle, float from, float to) {
        // Shifting both angles by from makes the arc start at 0, so the test also works across 0:
        // angle 10 in the arc 315 to 45 gives 55 < 90, true. The start is inside and the end
        // outside, so an angle on a border belongs to the next direction, and an arc with equal
        // ends is empty. The +720 keeps each left operand of % non-negative for differences down
        // to -720.
        return ((angle - from + 720) % 360) < ((to - from + 720) % 360);
    }

    /**
     * Sets whether a touch on a flick key shows the preview of its characters.
     *
     * @param enabled true to show it
     */
    public void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
        // onDraw paints the idle guide only while this flag is true, so the view is redrawn at
        // once.
        invalidate();
    }

    /**
     * Sets whether the key at previewKeyIndex shows its flick guide without a touch.
     *
     * @param enabled true to show it
     */
    public void setFlickedKeyGuide(boolean enabled) {
        flickedKeyGuide = enabled;
        invalidate();
    }

    /**
     * Redraws an area of the view.
     *
     * @param area The area, or null for the whole view
     */
    public void redraw(Rect area) {
        if (area != null) {
            invalidate(area);
        } else {
            invalidate();
        }
    }

    /**
     * Returns the preview image of a key: its flick characters around its centre character.
     *
     * @param key The key
     * @return The image, or null for a key without flick characters
     */
    public BitmapDrawable getKeyPreviewDrawable(Keyboard.Key key) {
        // Only keys with flick characters get an image; showKeyPreview and onDraw take null to
        // mean nothing to show.
        if (key.flickChars == null) {
            return null;
        }
        return createKeyPreviewDrawable(key, key.flickChars);
    }

    /**
     * Draws a preview image: a cross of five cells the size of the key, the centre cell in the
     * middle and the others to its left, top, right and bottom (a null label leaves its cell out).
     *
     * @param key    The key
     * @param labels Centre, left, up, right and down labels
     * @return The image
     */
    public BitmapDrawable createKeyPreviewDrawable(Keyboard.Key key, String[] labels) {
        // A key of zero width or height still gets a 1-pixel cell, since Bitmap.createBitmap
        // rejects a zero size.
        int cellWidth = Math.max(key.width, 1);
        int cellHeight = Math.max(key.height, 1);
        Bitmap bitmap = Bitmap.createBitmap(cellWidth * 3, cellHeight * 3, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Column and row of each cell in a 3 by 3 grid, in the order of labels: centre, left, up,
        // right, down.
        int[][] cells = {{1, 1}, {0, 1}, {1, 0}, {2, 1}, {1, 2}};
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextAlign(Paint.Align.CENTER);
        text.setColor(previewTextColor);
        // The preview layout's text size is preferred, else half the cell height, and either is
        // capped at 70% of the smaller side: a 60 by 80 key caps the text at 42 px.
        float size = (keyPreviewTextSize > 0) ? keyPreviewTextSize : cellHeight * 0.5f;
        text.setTextSize(Math.min(size, Math.min(cellWidth, cellHeight) * 0.7f));
        Paint.FontMetrics metrics = text.getFontMetrics();
        for (int i = 0; (i < cells.length) && (i < labels.length); i++) {
            if (labels[i] == null) {
                continue;
            }
            // Each cell is inset by keyGap on every side, so neighbouring cells are two keyGaps
            // apart.
            RectF cell = new RectF(cells[i][0] * cellWidth + keyGap, cells[i][1] * cellHeight + keyGap,
                (cells[i][0] + 1) * cellWidth - keyGap, (cells[i][1] + 1) * cellHeight - keyGap);
            // Only the centre cell uses the pressed colour.
            paint.setColor((i == 0) ? keyPressedColor : previewColor);
            canvas.drawRoundRect(cell, keyRadius, keyRadius, paint);
            // Subtracting half of ascent plus descent puts the glyphs' vertical middle on the cell
            // centre, since ascent is negative.
            canvas.drawText(labels[i], cell.centerX(),
                cell.centerY() - (metrics.ascent + metrics.descent) / 2f, text);
        }
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Shows the preview of a key (its image centred on the key), in place of any other.
     *
     * @param keyIndex Key index
     */
    public void showKeyPreview(int keyIndex) {
        // Earlier previews go first, even when the index is out of range or the key has no flick
        // characters, so a call with -1 only clears.
        removeKeyPreviews();
        if ((keyIndex < 0) || (keyIndex >= keys.length)) {
            return;
        }
        Keyboard.Key key = keys[keyIndex];
        BitmapDrawable drawable = getKeyPreviewDrawable(key);
        if (drawable == null) {
            return;
        }
        ImageView preview = new ImageView(getContext());
        preview.setImageDrawable(drawable);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Keeping the key's bounds lets removeKeyPreviews redraw only this key rather than the
        // whole view.
        redrawArea = new Rect(key.x, key.y, key.x + key.width, key.y + key.height);
        // The image is three cells wide and high, so centring it puts its centre cell exactly over
        // the key, with its left at key.x - key.width and its top at key.y - key.height.
        placeKeyPreview(key.x + key.width / 2 - width / 2, key.y + key.height / 2 - height / 2,
            key.y, width, height, preview);
        focusedView = preview;
        // The view is listed at most once while its state update waits in flickHandler;
        // removeKeyPreviews takes it off the list again.
        if (!flickDelayedViews.contains(preview)) {
            flickDelayedViews.add(preview);
        }
        flickHandler.sendMessage(Message.obtain(flickHandler, MSG_FLICK_VIEW_STATE, preview));
    }

    /**
     * Places a preview view over the keyboard, in a popup window.
     *
     * @param x       Left of the preview in view coordinates
     * @param y       Top of the preview in view coordinates
     * @param top     Top of the key in view coordinates
     * @param width   Width of the preview
     * @param height  Height of the preview
     * @param preview The preview view
     */
    public void placeKeyPreview(int x, int y, int top, int width, int height, View preview) {
        // The view is recorded before the window check, so removeKeyPreviews clears it from the
        // queue even when no popup was made.
        coupleViews.add(preview);
        // Without a window token the view is not attached and a popup cannot be shown, so the
        // preview stays invisible.
        if (getWindowToken() == null) {
            return;
        }
        int[] location = new int[2];
        // Popup positions are in window coordinates, so the view's own offset in its window is
        // added to x and y.
        getLocationInWindow(location);
        PopupWindow popup = new PopupWindow(preview, width, height);
        // Not touchable, so the popup takes no touch events, and with clipping off a preview near
        // the keyboard's edge may extend past the screen.
        popup.setTouchable(false);
        popup.setClippingEnabled(false);
        popup.showAtLocation(this, Gravity.NO_GRAVITY, location[0] + x, location[1] + y);
        previewPopups.put(preview, popup);
    }

    /**
     * Removes a preview view that placeKeyPreview placed.
     *
     * @param preview The preview view
     */
    public void removeKeyPreview(View preview) {
        // Views placed without a popup have no map entry, so nothing is dismissed for them.
        PopupWindow popup = previewPopups.remove(preview);
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Removes every preview view shown.
     */
    public void removeKeyPreviews() {
        // Empties coupleViews completely, so no preview from any earlier showKeyPreview stays
        // visible.
        while (!coupleViews.isEmpty()) {
            View preview = coupleViews.poll();
            flickDelayedViews.remove(preview);
            removeKeyPreview(preview);
        }
        focusedView = null;
        // redrawArea holds the bounds of the key previewed last; before any preview it is null and
        // the whole view is redrawn.
        redraw(redrawArea);
    }

    /**
     * Ends the flick of a released key.
     *
     * @param keyCode     Key code of the released key
     * @param hidePreview Whether its preview goes too
     */
    public void handleKeyRelease(int keyCode, boolean hidePreview) {
        // Clears the pick before the previews are hidden and the view redrawn.
        flickDirection = -1;
        if (hidePreview) {
            removeKeyPreviews();
        }
        invalidate();
    }

    /**
     * Lets the held key's top show its label again instead of the character picked.
     */
    public void clearFlickedKeyTop() {
        if (flickedKeyTop != null) {
            flickedKeyTop = null;
            invalidate();
        }
    }

    @Override
    public String getLabel(Keyboard.Key key) {
        // The picked character replaces the label only on the key held now; every other key, and
        // every key once currentKeyIndex is reset, shows its usual label.
        if ((flickedKeyTop != null) && (currentKeyIndex >= 0) && (currentKeyIndex < keys.length)
            && (keys[currentKeyIndex] == key)) {
            return flickedKeyTop;
        }
        return super.getLabel(key);
    }

    @Override
    public void cancelTouchEvent() {
        super.cancelTouchEvent();
        // A cancelled touch drops both the pick and the key-top character.
        flickDirection = -1;
        flickedKeyTop = null;
        // coupleViews is final and set by its initializer, so it can only be null if this runs
        // while the superclass constructor is still in progress.
        if (coupleViews != null) {
            removeKeyPreviews();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending preview-state messages so the handler does not act on views of a detached
        // keyboard.
        flickHandler.removeCallbacksAndMessages(null);
        flickDelayedViews.clear();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The guide is painted only while no key is touched (touchState 0), so it never overlaps
        // the preview of a touch.
        if (previewEnabled && flickedKeyGuide && (previewKeyIndex >= 0) && (previewKeyIndex < keys.length)
            && (touchState == 0)) {
            Keyboard.Key key = keys[previewKeyIndex];
            BitmapDrawable guide = getKeyPreviewDrawable(key);
            if (guide != null) {
                int width = guide.getIntrinsicWidth();
                int height = guide.getIntrinsicHeight();
                // Clamps the guide inside the view: in a view 300 wide, a 40-wide key at x 260
                // gives a 120-wide guide whose centred left of 220 is pulled back to 180; a guide
                // wider than the view starts at 0.
                int left = Math.max(0, Math.min(key.x + key.width / 2 - width / 2, getWidth() - width));
                int top = Math.max(0, Math.min(key.y + key.height / 2 - height / 2, getHeight() - height));
                guide.setBounds(left, top, left + width, top + height);
                guide.draw(canvas);
            }
        }
    }

    /**
     * Returns whether the key held is a flick key.
     *
     * @return true if it has flick characters
     */
    private boolean isFlickKeyHeld() {
        // Reads touchState and currentKeyIndex as the superclass leaves them; the bounds check
        // guards the index of -1 left after a release.
        return (touchState != 0) && (currentKeyIndex >= 0) && (currentKeyIndex < keys.length)
            && (keys[currentKeyIndex].flickChars != null);
    }

    @Override
    public void onKeyDown(float x, float y, MotionEvent event) {
        // The old pick and key top are cleared before the superclass takes the new key, so a touch
        // on a plain key never shows a stale character.
        flickDirection = -1;
        flickedKeyTop = null;
        super.onKeyDown(x, y, event);
        if (!isFlickKeyHeld()) {
            return;
        }
        Keyboard.Key key = keys[currentKeyIndex];
        // Later moves are measured from the landing point rather than from the key's centre.
        downX = x;
        downY = y;
        keyArea = new RectF(key.x, key.y, key.x + key.width, key.y + key.height);
        // Centre stays picked until a move leaves the dead zone around the landing point.
        flickDirection = 0;
        if (previewEnabled) {
            showKeyPreview(currentKeyIndex);
        }
    }

    @Override
    public void onKeyMove(float x, float y) {
        // Touches on plain keys, and touches made while a popup or mini keys are open, keep the
        // superclass behaviour.
        if (!isFlickKeyHeld() || popupOpened || (miniKeys != null)) {
            super.onKeyMove(x, y);
            return;
        }
        Keyboard.Key key = keys[currentKeyIndex];
        float dx = x - downX;
        float dy = y - downY;
        // Moves shorter than a quarter of the key's smaller side count as centre: for an 80 by 100
        // key the radius is 20, so a move of (12, 12), with squared length 288 < 400, stays
        // centre.
        float threshold = Math.min(key.width, key.height) / 4f;
        int direction = ((dx * dx + dy * dy) < threshold * threshold) ? 0 : getFlickDirection(dx, dy);
        // A direction whose flick character is null falls back to centre.
        if ((direction != 0) && (key.flickChars.length > direction) && (key.flickChars[direction] == null)) {
            direction = 0;
        }
        // Work is done only when the pick changes, so small moves within one direction cause no
        // redraw.
        if (direction != flickDirection) {
            flickDirection = direction;
            if (direction != 0) {
                // Leaving the centre drops the pending long-press message, so a flick is not
                // followed by it.
                handler.removeMessages(MSG_LONG_PRESS);
            }
            flickedKeyTop = (direction > 0) ? key.flickChars[direction] : null;
            showPreview(currentKeyIndex, direction);
            invalidate();
        }
    }

    @Override
    public void onKeyUp(float x, float y) {
        if (!isFlickKeyHeld() || popupOpened || (miniKeys != null)) {
            super.onKeyUp(x, y);
            return;
        }
        // The lift point is classified once more, so a flick finished between the last move and
        // the lift still counts.
        onKeyMove(x, y);
        // Pending repeat and long-press messages are dropped so neither fires after the key has
        // been typed.
        handler.removeMessages(MSG_REPEAT);
        handler.removeMessages(MSG_LONG_PRESS);
        // The key and direction are read before touchState and currentKeyIndex are reset; after
        // the reset isFlickKeyHeld is false and getLabel marks no key.
        Keyboard.Key key = keys[currentKeyIndex];
        int direction = flickDirection;
        touchState = 0;
        currentKeyIndex = -1;
        showPreview(-1, -1);
        // A picked direction types its character as text, while centre (0) types the key itself.
        if (direction > 0) {
            sendText(key.flickChars[direction]);
        } else {
            sendKey(key);
        }
        if (actionListener != null) {
            // The release reports the key's first code, whatever was typed.
            actionListener.onRelease(key.codes[0]);
        }
        flickedKeyTop = null;
        // The key top is cleared first, so the redraw in handleKeyRelease shows the plain label,
        // and every preview is taken away.
        handleKeyRelease(key.codes[0], true);
    }
}
