/*
 * Handles touches on text candidate views, with behaviour chosen by mode. Modes 0 and 1 treat a
 * tap as a width toggle: press clears the moved-out flag and sets isTouching, and moving outside
 * the view sets the moved-out flag. A release inside a shown view plays feedback, makes an
 * accessibility announcement and sends one of two key codes chosen by list.isFullWidth. Mode 0
 * first closes any open popup keyboard and swallows that touch. Mode 2 scrolls up and mode 3, like
 * any unknown mode, scrolls down. These scroll modes scroll by scrollStep at once, schedule
 * message 0 or 1 on list.scrollHandler after 400 ms, and cancel it on release or when the finger
 * leaves the button. Every event is consumed.
 */
package jp.co.cymera.wnnlab.candidate;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import events.KeyEventSender;
import jp.co.cymera.wnnlab.DefaultSoftKeyboard;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.KeyboardAccessibilityUtils;

/**
 * 候補表示部分のタッチイベントを検知するクラス。
 *
 */
public final class TextCandidatesTouchListener implements View.OnTouchListener {

    /**
     * Function selector.
     */
    public final int mode;

    /**
     * Mode values: 0 is the normal candidate view, 1 the handwriting drawing view, 2 the scroll-up
     * button and 3 the scroll-down button.
     */
    public static final int TOUCH_MODE_TYPE_NORMAL = 0;

    public static final int TOUCH_MODE_TYPE_HW_DRAW = 1;

    public static final int TOUCH_MODE_TYPE_SCROLLUP_BTN = 2;

    public static final int TOUCH_MODE_TYPE_SCROLLDOWN_BTN = 3;

    /**
     * Text candidates list instance.
     */
    public final TextCandidatesList list;

    /**
     * Constructor.
     *
     * @param list CandidateList instance
     * @param mode function selector
     */
    public TextCandidatesTouchListener(TextCandidatesList list, int mode ) {
        this.mode = mode;
        this.list = list;
    }

    /** @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent) */
    @Override
    public final boolean onTouch( View v, MotionEvent e ){

        switch (this.mode) {
        case TOUCH_MODE_TYPE_NORMAL:
            // Events from any pointer with id above 0, such as a second finger, are ignored in
            // this mode.
            if(0 < e.getPointerId( e.getActionIndex() )){
                break;
            }
            TextCandidatesList list = this.list;
            if( list.ime != null ){
                DefaultSoftKeyboard keyboard = list.ime.getCurrentDefaultSoftKeyboard(  );
                if( keyboard != null ){
                    // While a popup keyboard is showing, the touch only closes it and does not
                    // start or finish a toggle.
                    if( keyboard.isPopupKeyboardShowing() ) {
                        keyboard.closePopupKeyboard(  );
                        break;
                    }
                }
            }
            switch( e.getAction(  ) ) {
            case MotionEvent.ACTION_DOWN:
                list.isTouchMovedOut = false;
                list.isTouching = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                list.isTouching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Y equal to 0 already counts as outside, while X equal to 0 does not; either way
                // the later release will not toggle.
                if(e.getX(  ) < 0 ||
                    e.getY(  ) <= 0 ||
                    e.getX(  ) > v.getWidth(  ) ||
                    e.getY(  ) > v.getHeight(  ))
                {
                    list.isTouchMovedOut = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // The toggle fires only when the view is shown, the finger never left it and the
                // IME exists; otherwise the release just clears isTouching.
                if( v.isShown(  ) && !list.isTouchMovedOut && list.ime != null ){
                    list.playTouchFeedback(  );

                    // スクリーンリーダー対応：全角、半角読み上げ
                    KeyboardAccessibilityUtils.announceForAccessibility( list.ime, list.isFullWidth ?
                            list.ime.getString(R.string.ti_description_candidates_view_normal_changed)
                            : list.ime.getString(R.string.ti_description_candidates_view_full_changed), v );
                    if( list.isFullWidth ){
                        KeyEventSender.sendEvent( -268435453, list.ime );
                    }else{
                        KeyEventSender.sendEvent( -268435452, list.ime );
                    }
                    list.isTouching = false;
                } else {
                    list.isTouching = false;
                }
                break;
            default:
                break;
            }
            break;
        case TOUCH_MODE_TYPE_HW_DRAW:
            // The drawing view follows the same toggle logic as mode 0 but skips the popup
            // keyboard check.
            if(0 < e.getPointerId( e.getActionIndex() ) ){
                break;
            }
            TextCandidatesList list2 = this.list;
            switch( e.getAction(  ) ) {
            case MotionEvent.ACTION_DOWN:
                list2.isTouchMovedOut = false;
                list2.isTouching = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                list2.isTouching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if(e.getX(  ) < 0 ||
                    e.getY(  ) <= 0 ||
                    e.getX(  ) > v.getWidth(  ) ||
                    e.getY(  ) > v.getHeight(  ))
                {
                    list2.isTouchMovedOut = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if( v.isShown(  ) && !list2.isTouchMovedOut && list2.ime != null ){
                    list2.playTouchFeedback(  );

                    // スクリーンリーダー対応：全角、半角読み上げ
                    KeyboardAccessibilityUtils.announceForAccessibility( list2.ime, list2.isFullWidth ?
                    list2.ime.getString(R.string.ti_description_candidates_view_normal_changed)
                    : list2.ime.getString(R.string.ti_description_candidates_view_full_changed), v );
                    if( list2.isFullWidth ){
                        KeyEventSender.sendEvent( -268435453, list2.ime );
                    }else{
                        KeyEventSender.sendEvent( -268435452, list2.ime );
                    }
                    list2.isTouching = false;
                } else {
                list2.isTouching = false;
                }
                break;
            default:
                break;
            }
            break;
        case TOUCH_MODE_TYPE_SCROLLUP_BTN:
            {
                Handler handler = this.list.scrollHandler;
                switch(e.getActionMasked()){
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    {
                        // Message 0 is scheduled 400 ms after the press and is removed on release,
                        // cancel or leaving the button.
                        handler.sendMessageDelayed( handler.obtainMessage( 0 ), 400L );
                        this.list.playTouchFeedback(  );
                        // A negative step scrolls the candidate list up by one scrollStep, and the
                        // buttons are then refreshed to match the new scroll position.
                        this.list.candidatesScrollView.scrollBy( 0, -this.list.scrollStep );
                        this.list.updateScrollButtons(  );
                        this.list.setViewBackground(v, R.drawable.cand_back_focuse);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    handler.removeMessages( 0 );
                    // A button that holds focus keeps its focus background; only an unfocused one
                    // goes back to scroll_btn_back.
                    if (this.list.focusedView != v){
                        this.list.setViewBackground(v, R.drawable.scroll_btn_back);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moving off the button cancels the pending message and restores the
                    // background, just as a release does.
                    if(e.getX() < 0 || e.getY() < 0 || e.getX() > v.getWidth() || e.getY() > v.getHeight()){
                        handler.removeMessages( 0 );
                        if (this.list.focusedView != v){
                            this.list.setViewBackground(v, R.drawable.scroll_btn_back);
                        }
                        break;
                    }
                    break;
                default:
                    break;
                }
            }
            break;
        case TOUCH_MODE_TYPE_SCROLLDOWN_BTN:
        // Any mode value other than 0, 1 or 2 falls through to the scroll-down behaviour.
        default:
            {
                Handler handler = this.list.scrollHandler;
                switch(e.getActionMasked()){
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    {
                        // Message 1 is scheduled here, separate from the scroll-up button's
                        // message 0.
                        handler.sendMessageDelayed( handler.obtainMessage( 1 ), 400L );
                        this.list.playTouchFeedback(  );
                        // A positive step scrolls the candidate list down by one scrollStep.
                        this.list.candidatesScrollView.scrollBy( 0, this.list.scrollStep );
                        this.list.updateScrollButtons(  );
                        this.list.setViewBackground(v, R.drawable.cand_back_focuse);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    handler.removeMessages( 1 );
                    if (this.list.focusedView != v){
                        this.list.setViewBackground(v, R.drawable.scroll_btn_back);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(e.getX() < 0 || e.getY() < 0 || e.getX() > v.getWidth() || e.getY() > v.getHeight()){
                        handler.removeMessages( 1 );
                        if (this.list.focusedView != v){
                            this.list.setViewBackground(v, R.drawable.scroll_btn_back);
                        }
                        break;
                    }
                    break;
                default:
                    break;
                }
            }
            break;
        }
        // Every mode consumes the event, including touches ignored for other pointers or closed
        // popups.
        return true;
    }
}
