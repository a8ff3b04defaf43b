/*
 * Runs the flick calibration screen. It builds one CalibrationState that is shared by the key
 * listener, the touch holder, the click holder and this activity, and connects the calibration
 * keyboard view to it. The keyboard view moves the state through three cycles and enables the
 * buttons, while this activity owns the three step messages, shows input errors and handles the
 * two buttons. Done averages the four border angles of the three cycles, saves them to
 * preferences, reloads them into FlickKeyboardView and closes the screen; Re-do resets the state.
 * On tablets, a rotation during calibration resets it.
 */
package jp.co.cymera.wnnlab.controlpanel.calibration;

import util.KeyEventSender;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import app.keyboard.calibration.CalibrationHolder;
import app.keyboard.calibration.CalibrationKeyListener;
import app.keyboard.calibration.CalibrationState;

import jp.co.cymera.wnnlab.FlickKeyboardView;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.InsetsActivity;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.controlpanel.ControlPanelPrefFragment;

import preference.PreferenceHelper;

/**
 * The class which controls flick calibration screen, and flick calibration keyboard
 *
 */
public class WnnCalibrationActivity extends InsetsActivity implements
        View.OnClickListener {
    /** The state of the calibration */
    public CalibrationState calibrationState = null;
    /** The left button */
    public TextView leftButton = null;
    /** The right button */
    public TextView rightButton = null;
    /** The message area */
    public final ArrayList<TextView> messageViews = new ArrayList<TextView>();
    /** The toast view for message output */
    public Toast toast = null;
    /** The handler for button clicks */
    public CalibrationHolder touchHandler = null;
    /** The orientation */
    public int orientation = -1;

    /**
     * findViewById returns null if called before setContentView has run in onCreate.
     */
    @Override
    public final View getRootContentView() {
        return findViewById(R.id.calibration_layout);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded before any rotation lock; onConfigurationChanged compares each new orientation
        // against this value.
        orientation = getResources().getConfiguration().orientation;

        // Calibration runs in portrait except on tablets.
        if (!IWnnIME.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.calibration_activity_main_layout);

        // The three rows of four ints hold one row of border angles per calibration cycle, and the
        // step counts from 1 to 3.
        CalibrationState state = new CalibrationState();
        state.keyCoordinates = new int[3][4];
        state.learnedValues = new HashMap<String, HashMap<String, String>>();
        state.flickPending = false;
        state.calibrationStep = 1;
        state.keyboardView = null;
        // All three listeners wrap the same state object, so a touch on the keyboard and a button
        // click see the same progress.
        CalibrationKeyListener keyActionListener = new CalibrationKeyListener(state);
        CalibrationHolder touchListener = new CalibrationHolder(state);
        CalibrationHolder clickHolder = new CalibrationHolder(state);

        // The keyboard view reaches this activity's buttons and messages through this reference.
        state.activity = this;
        calibrationState = state;
        touchHandler = clickHolder;

        //Set up keyboard view
        WnnCalibrationKeyboardView keyboardView = (WnnCalibrationKeyboardView) findViewById(R.id.calibration_flick_keyboard);
        state.keyboardView = keyboardView;
        // If the layout has no keyboard view, no listeners are attached and neither button can
        // become enabled, because the shown code enables them only from the keyboard view.
        if (keyboardView != null) {
            keyboardView.setOnKeyboardActionListener(keyActionListener);
            state.keyboardView
                    .setOnCalibrationKeyboardViewTouchListener(touchListener);
        }

        leftButton = (TextView) findViewById(R.id.calibration_message_area_button_left);
        rightButton = (TextView) findViewById(R.id.calibration_message_area_button_right);
        {
            // The list order matters: index n-1 is the message for calibration step n, which the
            // keyboard view colors as keys are hit.
            messageViews.add((TextView) findViewById(R.id.calibration_message_area_sub));
            messageViews.add((TextView) findViewById(R.id.calibration_message_area_sub_second));
            messageViews.add((TextView) findViewById(R.id.calibration_message_area_sub_third));
        }
        dimMessageAreas();

        // Both buttons stay disabled until the keyboard view enables Re-do after the first key and
        // Done after the third cycle.
        leftButton.setEnabled(false);
        rightButton.setEnabled(false);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

    }

    @Override
    public final void onResume() {
        super.onResume();

        // Closes the screen when flick calibration is not available.
        if (!ControlPanelPrefFragment.isCalibrationAvailable(getResources())) {
            // finish runs after super.onResume, so the screen also closes when it returns to the
            // foreground and calibration has meanwhile become unavailable.
            finish();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Makes messages grayed out.
     */
    public final void dimMessageAreas() {
        // Covers the whole text of each message with a light gray span; the keyboard view later
        // lays a green span over the part up to the key just hit.
        for (int i = 0; i < messageViews.size(); i++) {
            CharSequence msgCharSeq = messageViews.get(i).getText();
            SpannableString content = new SpannableString(msgCharSeq);
            content.setSpan(new ForegroundColorSpan(
                            Color.LTGRAY), 0,
                    content.length(), 0);
            messageViews.get(i).setText(content);
        }
    }

    /**
     * Shows the input error
     */
    public final void showInputError() {
        // Above API 27 a new toast is made for each error. At or below it, one Toast object is
        // kept in the field and given the view of a freshly made toast each time.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            toast = Toast.makeText(this, getString(
                            R.string.ti_preference_flick_calibration_set_input_error_message),
                    Toast.LENGTH_SHORT);
            toast.show();
        } else {
            if (toast == null) {
                toast = new Toast(this);
            }
            toast.setView(Toast.makeText(this, getString(
                            R.string.ti_preference_flick_calibration_set_input_error_message),
                    Toast.LENGTH_SHORT).getView());
            toast.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until onCreate has set the holder, and the state's activity is used
        // for every later call.
        CalibrationHolder touchHandler = this.touchHandler;
        if (touchHandler != null) {
            CalibrationState state = touchHandler.state;
            Activity activity = state.activity;
            // Nothing happens unless KeyEventSender.isAvailable reports true for the activity.
            if (KeyEventSender.isAvailable(activity)) {
                if (v != null) {
                    switch (v.getId()) {
                        case R.id.calibration_message_area_button_left: { // Re-do
                            // Re-do clears the progress through state.reset and keeps the screen
                            // open.
                            state.reset();
                            break;
                        }
                        case R.id.calibration_message_area_button_right: { // Done
                            int[][] ticks = state.keyCoordinates;
                            // Only a three-row array is used. Otherwise Done skips saving but
                            // still resets the step and closes the screen.
                            if (ticks != null && ticks.length == 3) {
                                // Calculate the average of ticks for each key
                                int total[] = new int[4];
                                // Sums each of the four border angles over the three cycles.
                                // Columns 0 to 3 hold the left-up, up-right, right-down and
                                // down-left angles written by the keyboard view.
                                for (int i = 0; i < ticks.length; i++) {
                                    for (int j = 0; j < 4; j++) {
                                        total[j] += ticks[i][j];
                                    }
                                }
                                int avg[] = new int[4];
                                for (int i = 0; i < 4; i++) {
                                    // Integer division truncates: totals of 100, 101 and 103 sum
                                    // to 304 and give 101.
                                    avg[i] = total[i] / 3;
                                }

                                // Save average values into preferences
                                SharedPreferences pref = PreferenceHelper.getSharedPreferences(activity);
                                SharedPreferences.Editor editor = pref.edit();
                                // The keys follow the column order, so each border gets its own
                                // average.
                                editor.putInt("flick_calibration_left_up", avg[0]);
                                editor.putInt("flick_calibration_up_right", avg[1]);
                                editor.putInt("flick_calibration_right_down", avg[2]);
                                editor.putInt("flick_calibration_down_left", avg[3]);
                                // commit writes synchronously, so the loadFlickAngles call that
                                // follows reads the new values.
                                editor.commit();
                                // The keyboard reads flicks by the new borders from now on.
                                FlickKeyboardView.loadFlickAngles(activity);

                                // Record that flick calibration has been set
                                if (state.keyboardView != null) {
                                    if (activity != null) {
                                        // The flag goes to the separate file
                                        // not_reset_settings_pref rather than to the preferences
                                        // that hold the angles.
                                        SharedPreferences spref = activity
                                                .getSharedPreferences(
                                                        "not_reset_settings_pref",
                                                        Context.MODE_PRIVATE);
                                        SharedPreferences.Editor seditor = spref
                                                .edit();
                                        seditor.putBoolean("key_setting_flick_calibration", true);
                                        seditor.commit();
                                    }
                                }
                            }
                            // The step is set back to 1 before finishing, on both the saving and
                            // the skipping path.
                            state.calibrationStep = 1; // Reset steps
                            activity.finish();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (IWnnIME.isTablet) {
            // Rotation is handled only on tablets; otherwise onCreate has already locked the
            // screen to portrait.
            if (orientation != -1) {
                // A real change of orientation drops all calibration progress through reset and
                // tells the user with a long toast.
                if (orientation != newConfig.orientation) {
                    if (calibrationState != null) {
                        calibrationState.reset();
                    }
                    // Uses the same API-level split as showInputError, reusing the Toast in the
                    // field at or below API 27.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                        toast = Toast.makeText(this, getString(
                                        R.string.ti_preference_flick_calibration_orientation_changed_message),
                                Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        if (toast == null) {
                            toast = new Toast(this);
                        }
                        toast.setView(Toast.makeText(this, getString(
                                        R.string.ti_preference_flick_calibration_orientation_changed_message),
                                Toast.LENGTH_LONG).getView());
                        toast.show();
                    }
                    // Stored only after a change, so rotating back again also resets the
                    // calibration.
                    orientation = newConfig.orientation;
                }
            }
        }
    }
}
