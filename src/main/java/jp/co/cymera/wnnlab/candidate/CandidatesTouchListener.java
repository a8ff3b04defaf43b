/*
 * Handles touches on the candidate pane's surrounding views, with behaviour chosen by mode. Mode 0
 * is the delete key: it deletes on press, schedules handler message 1 after 400 ms, and cancels
 * that message on release or when the finger leaves the key. When accessibility is active, it
 * deletes on release instead. Mode 1 is the category scroll view, which enables its scrollbar on
 * press and notifies the manager on release. Any other mode is a category next or previous button,
 * identified by its Integer tag. That mode drives the button's pressed state and label colour, and
 * switches category on a release that is still pressed. Modes 0 and 1 return false, so the view's
 * own handling still runs; the button mode always consumes the event.
 */
package jp.co.cymera.wnnlab.candidate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.KeyboardAccessibilityUtils;

/**
 * 候補View及びその周辺Viewに対する、タッチイベントリスナ。
 */
public final class CandidatesTouchListener implements View.OnTouchListener{

	/**
	 * Function selector.
	 * 0:削除キー、1:カテゴリのスクロールView、それ以外:カテゴリ切替えボタン
	 */
	public final int mode;

	/**
	 * Candidates view pane manager instance.
	 */
	public final CandidatesManager manager;

	/**
	 * Constructor.
	 *
	 * @param manager CandidatesManager instance
	 * @param mode function selector
	 */
	public CandidatesTouchListener( CandidatesManager manager, int mode ) {
		this.mode = mode;
		this.manager = manager;
	}

	/** @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent) */
	@Override
	public final boolean onTouch(View view, MotionEvent event){
		switch( this.mode ){
		case 0:
			{
				CandidatesManager manager = this.manager;
				IWnnIME ime = manager.ime;
				Handler handler = manager.handler;
				// With no IME this returns false without acting.
				if( ime == null ){
					break;
				}
	
				switch( event.getActionMasked() ) {
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_DOWN:
					// The press path deletes immediately and arms the delayed message; with
					// accessibility active, nothing happens on press.
					if( !KeyboardAccessibilityUtils.isAccessibilityActive( ime ) ){
						handler.sendMessageDelayed( handler.obtainMessage( 1 ), 400L );
						manager.onCandidateAreaTouched(  );
						ime.processKeyEventDel(  );
					}
					break;
	
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// Under accessibility, deletion happens on release; otherwise release only
					// cancels the pending message 1.
					if( KeyboardAccessibilityUtils.isAccessibilityActive( ime ) ){
						ime.processKeyEventDel(  );
					} else {
						handler.removeMessages( 1 );
					}
					break;

				case MotionEvent.ACTION_MOVE:
					if( KeyboardAccessibilityUtils.isAccessibilityActive( ime ) ){
						break;
					}
					// Dragging outside the key bounds cancels message 1, but deletions already
					// made stay.
					if(event.getX() < 0 || event.getY() < 0 ||
						event.getX() > view.getWidth() ||
						event.getY() > view.getHeight())
					{
						/* cancel deleting */
						handler.removeMessages( 1 );
						break;
					}
					break;
	
				default:
					break;
				}
			}
			break;

		case 1:
			switch(event.getActionMasked()){
			case MotionEvent.ACTION_DOWN:
				/* enable scrollbar */
				this.manager.scrollView.setHorizontalScrollBarEnabled(true);
				break;
			case MotionEvent.ACTION_UP:
				this.manager.onCandidateAreaTouched(  );
				break;
			default:
				break;
			}
			break;

		default:
			{
				// Without a context, a tag, a background or the category bar, the event is
				// consumed with no effect.
				Context con = this.manager.ime;
				if( con == null || con.getApplicationContext() == null ){
					return true;
				}
				Object objTag = view.getTag();
				if( !(objTag instanceof Integer) ){
					return true;
				}
                Integer tag = (Integer) objTag;

				Drawable background = view.getBackground();
				if( background == null || this.manager.categoryBarView == null){
					return true;
				}
	
				int targetKeyViewId;
				// Tag 0 is the next button and tag 1 is the previous button; any other tag
				// consumes the event without acting.
				switch(tag) {
				case 0:
					targetKeyViewId = R.id.category_symbol_next_button;
					break;
				case 1:
					targetKeyViewId = R.id.category_symbol_prev_button;
					break;
				default:
					return true;
				}
				TextView targetKeyTextView = (Button) this.manager.categoryBarView.findViewById(targetKeyViewId);
	
				int action = event.getAction();
				// currentPosition is the category for the pager's current page, mapped through
				// getCategoryPosition.
				int currentPosition = this.manager.getCategoryPosition( this.manager.viewPager.getCurrentItem() );
	
				// 端のカテゴリでは、移動できる方向のボタンのみ文字色を変える
				boolean isActive = true;
				// At the first category only the next button (tag 0) recolours, and at the last
				// only the previous one (tag 1). With a single page both stay active, since 0+1
				// equals pageCount 1.
				if( currentPosition == 0 || currentPosition + 1 == this.manager.pageCount ){
					if( currentPosition == 0 && tag == 0 ){
						isActive = true;
					}else{
						isActive = currentPosition + 1 == this.manager.pageCount && tag == 1;
					}
				}
	
				switch( action ) {
				case MotionEvent.ACTION_DOWN:
					background.setState(CandidatesManager.STATE_PRESSED);
					if( isActive ){
						targetKeyTextView.setTextColor(this.manager.ime.getResources().getColor(R.color.button_pressed_text_color_easy_input));
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if( background.getState() == CandidatesManager.STATE_PRESSED ){
						float x = event.getX(  );
						float y = event.getY(  );
			
						// Leaving the button resets it to the normal state, so the later release
						// will not switch categories.
						if(x < 0 ||
							y < 0 ||
							x >= view.getWidth(  ) ||
							y >= view.getHeight(  ))
						{
							background.setState(CandidatesManager.STATE_NORMAL);
						}
					}else{
						if( isActive ){
							targetKeyTextView.setTextColor(this.manager.ime.getResources().getColor(R.color.key_text_color_easy_input));
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// Only a release that still holds the pressed state switches category;
					// otherwise the button just returns to normal.
					if( background.getState() == CandidatesManager.STATE_PRESSED ){
						TextView targetTextView = (TextView) this.manager.categoryBarView.findViewById(R.id.category_symbol_view_area);
						switch(tag) {
						case 0:
							// 1つ後のカテゴリに切り替えるが最後のカテゴリでは切替えない。
							if( currentPosition < this.manager.pageCount-1 ){
								if( this.manager.symbolType == 1 ){
									// The label is set from the name array for symbolType 1 or 3,
									// indexed by the new position; other types leave the label
									// unchanged.
									targetTextView.setText(CandidatesManager.EMOJI_CATEGORY_NAMES[currentPosition +1]);
								}else if( this.manager.symbolType == 3 ){
									targetTextView.setText(CandidatesManager.ICON_CATEGORY_NAMES[currentPosition +1]);
								}
								this.manager.selectCategory(  currentPosition + 1 );
							}
							break;
						case 1:
							// Previous moves back only from a position above 0.
							if( currentPosition < this.manager.pageCount && currentPosition != 0 ){
								if( this.manager.symbolType == 1 ){
									targetTextView.setText(CandidatesManager.EMOJI_CATEGORY_NAMES[currentPosition -1]);
								}else if( this.manager.symbolType == 3 ){
									targetTextView.setText(CandidatesManager.ICON_CATEGORY_NAMES[currentPosition -1]);
								}
								this.manager.selectCategory(  currentPosition - 1 );
							}
							break;
						}
						background.setState(CandidatesManager.STATE_NORMAL);
					}else{
						background.setState(CandidatesManager.STATE_NORMAL);
						if( isActive ){
							targetKeyTextView.setTextColor(this.manager.ime.getResources().getColor(R.color.key_text_color_easy_input));
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					background.setState(CandidatesManager.STATE_NORMAL);
					if( isActive ){
						targetKeyTextView.setTextColor(this.manager.ime.getResources().getColor(R.color.key_text_color_easy_input));
					}
					break;
				default:
					break;
				}
			}
			return true;
		}
		// Modes 0 and 1 reach here, leaving the event unconsumed.
		return false;
	}
}
