/*
 * Shows a 12-key Japanese keyboard for flick calibration and turns the user's releases around one
 * key into border angles. Each time the window gains focus, it builds and installs the keyboard
 * and turns on key previews and the flick guide. Key previews are drawn with the calibration
 * labels and placed as views in the parent layout. In each cycle, onTouchEvent records one release
 * to start and then releases on the left, upper, right and lower side of the key area center,
 * coloring the step message as it goes. On the fourth side it computes four angles into the shared
 * CalibrationState, and after three cycles it enables the activity's Done button.
 */
package jp.co.cymera.wnnlab.controlpanel.calibration;

import util.KeyEventSender;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

import app.keyboard.calibration.CalibrationHolder;
import app.keyboard.calibration.CalibrationState;
import app.keyboard.calibration.CalibrationTouchCallback;

import jp.co.cymera.wnnlab.FlickKeyboardView;
import jp.co.cymera.wnnlab.Keyboard;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnKeyboardFactory;

/**
 * The class which calibration keyboard
 *
 */
public class WnnCalibrationKeyboardView extends FlickKeyboardView {

    /** The listener to be notified touch event */
    public CalibrationTouchCallback touchListener = null;
    /** The context object */
    public final Context context;

    /**
     * The constructor
     * @param context The context
     * @param attrs The AttributeSet
     */
    public WnnCalibrationKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The context is kept because onWindowFocusChanged builds a keyboard and an inflater from
        // it on every focus gain.
        this.context = context;
    }

    /**
     * Sets the listener to be notified touch event
     * @param handler The listener to be notified touch event
     */
    public void setOnCalibrationKeyboardViewTouchListener(CalibrationTouchCallback handler) {
        // The handler must be a CalibrationHolder, because onTouchEvent casts it to one to reach
        // the shared state.
        touchListener = handler;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Losing focus changes nothing. Each gain of focus builds and sets a new keyboard, so the
        // preview key index is looked up again in that keyboard.
        if (!hasWindowFocus) {
            return;
        }

        WnnKeyboardFactory keyboardFactory = new WnnKeyboardFactory(context, R.xml.keyboard_12key_jp_layout);
        Keyboard keyboard = keyboardFactory.createKeyboard(3, 1, 1427183105);

        setKeyboard(keyboard);
        // Preview and flick guide are switched on only when the factory returned a keyboard.
        if (keyboard != null) {
            // The な key (-205) shows the calibration labels around it, and a touch on it their
            // preview.
            previewKeyIndex = keyboard.getKeyIndex(-205);
            setPreviewEnabled(true);
            setFlickedKeyGuide(true);
        }
        // Get text size for key previews
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The preview text size is read from a preview view that is inflated and then discarded,
        // so it follows that layout's text size.
        if (inflater != null) {
            keyPreviewTextSize = ((TextView) inflater.inflate(R.layout.keyboard_key_preview, null)).getTextSize();
        }
        // Sets the inherited activeKeyboardView to this view once the keyboard is set up.
        activeKeyboardView = this;
    }

    @Override
    public final BitmapDrawable getKeyPreviewDrawable(Keyboard.Key key) {
        // Draws keys with the calibration labels
        return createKeyPreviewDrawable(key, CalibrationState.kanaKeys);
    }

    @Override
    public final void removeKeyPreview(View couple) {
		// The view is only removed from this view's parent.
		ViewParent parent = this.getParent();
		// If the parent is not a ViewGroup, the preview view is left where it is.
		if (parent instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)parent;
			vg.removeView(couple);
		}
	}

    @Override
    public final void placeKeyPreview(int relx, int rely, int top, int width, int height, View coupleBackground) {
        // A null preview is ignored, so nothing is queued or redrawn.
        if (coupleBackground == null) {
            return;
        }

        // The preview is positioned in the parent's coordinates, so the keyboard's top is added: a
        // relative y of 20 with the keyboard top at 400 gives 420. The x value is used as given.
        rely = rely + getTop();

        coupleBackground.setTranslationX(relx);
        coupleBackground.setTranslationY(rely);

        // Adds the view to the parent so it is drawn over the keyboard
        ViewParent parent = this.getParent();
        if (parent instanceof ViewGroup) {
            // The queue holds each preview view once, even when the same view is placed again.
            ArrayDeque<View> queue = coupleViews;
            if (!queue.contains(coupleBackground)) {
                queue.add(coupleBackground);
            }

            ViewGroup vg = (ViewGroup) parent;
            vg.addView(coupleBackground);
        }

        // redraw runs even when the parent is not a ViewGroup.
        redraw(redrawArea);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The normal keyboard handling runs first and its result is returned unchanged, so
        // calibration only observes touches.
        boolean superTouchEvent = super.onTouchEvent(event);
        CalibrationTouchCallback listener = this.touchListener;
        if (listener != null) {
            CalibrationState state = ((CalibrationHolder) listener).state;
            HashMap<String, HashMap<String, String>> learnedKeys = state.learnedValues;
            final int action = event.getActionMasked();
            // Only releases are counted, including a lifted extra finger; downs and moves are
            // ignored here.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                WnnCalibrationActivity activity = state.activity;
                if (KeyEventSender.isAvailable(activity)) {
                    // A release while a flick is pending counts as an input error and records
                    // nothing.
                    if (state.flickPending) {
                        state.activity.showInputError();
                    } else {
                        if (state.keyboardView.keyArea != null) {
                            // Releases are not recorded while the Re-do button is invisible.
                            if (activity.leftButton.getVisibility() != View.INVISIBLE) {
                                String[] labelOrder = CalibrationState.kanaKeys;
                                String hitLabel = null;

                                int posX = (int) event.getX();
                                int posY = (int) event.getY();
                                int centerX = (int) state.keyboardView.keyArea.centerX();
                                int centerY = (int) state.keyboardView.keyArea.centerY();

                                // Every learned label maps to one shared inner map, stored first
                                // under the first label. Its size says how many sides of the
                                // current cycle are recorded.
                                HashMap<String, String> hittedContainer = learnedKeys.get(labelOrder[0]);
                                // With no inner map yet, the release starts a cycle wherever it
                                // lands.
                                if (hittedContainer != null && learnedKeys.size() > 0) {
                                    // Each side is recorded as posX,posY,centerX,centerY; for
                                    // example, a release at (150, 310) with the key area centered
                                    // at (200, 300) gives 150,310,200,300.
                                    String hittedCoord = String.valueOf(posX) + "," + String.valueOf(posY) + "," + String.valueOf(centerX) + "," + String.valueOf(centerY);
                                    // Sides must come in the order left, up, right, down, each
                                    // judged against the key area center. With the center at (200,
                                    // 300) and one side recorded, a release at y 280 is above and
                                    // counts as up, while one at y 320 hits nothing.
                                    switch (hittedContainer.size()) {
                                        case 0:
                                            if (posX < centerX) {
                                                hittedContainer.put(labelOrder[1], hittedCoord);
                                                learnedKeys.put(labelOrder[1], hittedContainer);
                                                hitLabel = labelOrder[1];
                                            }
                                            break;
                                        case 1:
                                            if (posY < centerY) {
                                                hittedContainer.put(labelOrder[2], hittedCoord);
                                                learnedKeys.put(labelOrder[2], hittedContainer);
                                                hitLabel = labelOrder[2];
                                            }
                                            break;
                                        case 2:
                                            if (posX > centerX) {
                                                hittedContainer.put(labelOrder[3], hittedCoord);
                                                learnedKeys.put(labelOrder[3], hittedContainer);
                                                hitLabel = labelOrder[3];
                                            }
                                            break;
                                        case 3:
                                            if (posY > centerY) {
                                                hittedContainer.put(labelOrder[4], hittedCoord);
                                                learnedKeys.put(labelOrder[4], hittedContainer);
                                                hitLabel = labelOrder[4];
                                            }
                                            break;
                                        // With four sides recorded, further releases hit nothing;
                                        // this is what happens after the third cycle, whose map is
                                        // never cleared.
                                        default:
                                            break;
                                    }
                                } else {
                                    // First touched key
                                    hittedContainer = new HashMap<String, String>();
                                    learnedKeys.put(labelOrder[0], hittedContainer);
                                    hitLabel = labelOrder[0];
                                }
                                int currentSteps = state.calibrationStep;
                                ArrayList<TextView> targetMessages = activity.messageViews;
                                if (hitLabel == null) { // Treated as input error because nothing was hit
                                    state.activity.showInputError();
                                } else {
                                    // The message for the current step is used, so the step must
                                    // stay within 1 to 3 to match the three message views.
                                    CharSequence msgCharSeq = targetMessages.get(currentSteps - 1)
                                            .getText();
                                    String msgString = msgCharSeq.toString();
                                    SpannableString content = new SpannableString(msgCharSeq);
                                    if (msgString != null && msgString.contains(hitLabel)) {
                                        int position = msgString.indexOf(hitLabel);
                                        if (position <= msgString.length()) {
                                            // The green span runs from the start through the first
                                            // character of the hit label, so each registered side
                                            // extends the colored prefix of the step message.
                                            content.setSpan(new ForegroundColorSpan(Color.parseColor("#1eaa5a")),
                                                    0, position + 1, 0);
                                            targetMessages.get(currentSteps - 1)
                                                    .setText(content);
                                        }
                                    }
                                }

                                // Enables left button after the first touched key registered.
                                if (labelOrder[0].equals(hitLabel)) {
                                    state.activity.leftButton.setEnabled(true);
                                } else if (labelOrder[4].equals(hitLabel)) {
                                    // Last touched key for each calibration cycle. Calculates angle between each guidance.
                                    hittedContainer = learnedKeys.get(labelOrder[0]);
                                    if (hittedContainer != null && hittedContainer.size() <= 4) {
                                        // When the last side is hit, all four sides are present,
                                        // so each lookup returns a coordinate string.
                                        String[] hitCoords1 = hittedContainer.get(labelOrder[1]).split(",", 0);
                                        String[] hitCoords2 = hittedContainer.get(labelOrder[2]).split(",", 0);
                                        String[] hitCoords3 = hittedContainer.get(labelOrder[3]).split(",", 0);
                                        String[] hitCoords4 = hittedContainer.get(labelOrder[4]).split(",", 0);
                                        int[] loTriangleDegree = new int[4];
                                        // Angles are taken between consecutive sides: left to up,
                                        // up to right, right to down and down to left, in the same
                                        // order as the four preference keys the activity saves.
                                        loTriangleDegree[0] = state.computeAngle(hitCoords1, hitCoords2);
                                        int degree2 = state.computeAngle(hitCoords2, hitCoords3);
                                        // An up-to-right angle above 270 is lowered by 180; for
                                        // example, 300 becomes 120.
                                        if (degree2 > 270) {
                                            degree2 -= 180;
                                        }
                                        loTriangleDegree[1] = degree2;
                                        loTriangleDegree[2] = state.computeAngle(hitCoords3, hitCoords4);
                                        int degree4 = state.computeAngle(hitCoords4, hitCoords1);
                                        // A down-to-left angle strictly between 90 and 180 is
                                        // raised by 180; for example, 135 becomes 315, while 90
                                        // and 180 stay as they are.
                                        if (degree4 > 90 && degree4 < 180) {
                                            degree4 += 180;
                                        }
                                        loTriangleDegree[3] = degree4;
                                        // Row step-1 receives the angles, so steps 1 to 3 fill
                                        // rows 0 to 2.
                                        state.keyCoordinates[state.calibrationStep - 1] = loTriangleDegree;
                                    }

                                    // Steps 1 and 2 advance and clear the learned keys, so the
                                    // next release starts a new cycle. Step 3 keeps them and
                                    // enables Done.
                                    if (state.calibrationStep < 3) {
                                        state.calibrationStep++; // Advance next step
                                        if (learnedKeys != null) {
                                            learnedKeys.clear();
                                        }
                                    } else {
                                        state.activity.rightButton.setEnabled(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return superTouchEvent;
    }
}
