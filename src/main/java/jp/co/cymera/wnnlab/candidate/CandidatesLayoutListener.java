/*
 * Records when three of the manager's views (view pager, scroll view and root) finish their first
 * layout, and refreshes the candidate layout once all three have. Each instance watches one view,
 * chosen by mode: 0 for the pager, 1 for the scroll view, and any other value for the root. On
 * that view's first global layout it unregisters the manager's listener for the view and sets the
 * matching laid-out flag. It calls updateCandidatesLayout only if the other two flags are already
 * set, so whichever view finishes last triggers the single update.
 */
package jp.co.cymera.wnnlab.candidate;

import android.view.ViewTreeObserver;

/**
 * Candidates view pane initialization listener.
 */
public final class CandidatesLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	/** ViewPager のレイアウト完了を監視する */
	static final int TYPE_FULL_SYMBOL_CANDIDATES = 0;

	/** スクロールView のレイアウト完了を監視する */
	static final int TYPE_FLICK_SYMBOL_CANDIDATES = 1;

	/**
	 * Function selector.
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
	public CandidatesLayoutListener( CandidatesManager manager, int mode ) {
		this.mode = mode;
		this.manager = manager;
	}

	/**
	 * 各Viewのレイアウト完了を記録し、全て揃ったら候補表示を更新する。
	 */
	@Override
	@SuppressWarnings("deprecation")
	public final void onGlobalLayout(){
		CandidatesManager manager = this.manager;
		ViewTreeObserver viewTreeObserver;

		switch( this.mode ){
		case TYPE_FULL_SYMBOL_CANDIDATES:
			// If the view or its observer is null, the flag stays false and this listener never
			// triggers the update.
			if( manager.viewPager != null ) {
				viewTreeObserver = manager.viewPager.getViewTreeObserver();
				if (viewTreeObserver != null) {
					// Removing the listener makes the check run once; later layouts of the pager
					// do not reach this code again.
					viewTreeObserver.removeOnGlobalLayoutListener(manager.pagerLayoutListener);
					manager.isPagerLaidOut = true;
					if(manager.isScrollViewLaidOut && manager.isRootLaidOut) {
						CandidatesManager.updateCandidatesLayout(manager);
					}
				}
			}
			return;

		case TYPE_FLICK_SYMBOL_CANDIDATES:
			if( manager.scrollView != null ) {
				viewTreeObserver = manager.scrollView.getViewTreeObserver();
				if (viewTreeObserver != null) {
					viewTreeObserver.removeOnGlobalLayoutListener(manager.scrollViewLayoutListener);
					manager.isScrollViewLaidOut = true;
					if(manager.isPagerLaidOut && manager.isRootLaidOut) {
						CandidatesManager.updateCandidatesLayout(manager);
					}
				}
			}
			return;

		default:
			if( manager.rootView != null ) {
				viewTreeObserver = manager.rootView.getViewTreeObserver();
				if (viewTreeObserver != null) {
					viewTreeObserver.removeOnGlobalLayoutListener(manager.rootLayoutListener);
					manager.isRootLaidOut = true;
					if(manager.isPagerLaidOut && manager.isScrollViewLaidOut) {
						CandidatesManager.updateCandidatesLayout(manager);
					}
				}
			}
			return;
		}
	}

}
