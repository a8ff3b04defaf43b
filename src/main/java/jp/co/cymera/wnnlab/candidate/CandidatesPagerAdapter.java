/*
 * Supplies ViewPager pages for the candidates pane, one CandidatesList per position. Each list is
 * built the first time its page is instantiated and is cached in manager.candidatesListMap under
 * that position. In symbol mode the list is a SymbolCandidatesList bound to a category and the
 * symbol engine. Otherwise it is a TextCandidatesList, or its handwriting variant when the IME is
 * in handwriting mode. Every new list is posted to manager.handler as message 0. destroyItem only
 * detaches the view, so a cached list is reattached when its page comes back. getItemPosition
 * returns POSITION_NONE so that notifyDataSetChanged recreates every page.
 */
package jp.co.cymera.wnnlab.candidate;

import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.PagerAdapter;

import category.CandidateItem;
import jp.co.cymera.wnnlab.BaseInputView;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.KeyboardResourcesDataManager;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.iwnn.IWnnSymbolEngine;
import jp.co.cymera.wnnlab.iwnn.iWnnEngine;

/**
 * 候補一覧画面の候補部分を制御するクラス。
 *
 */
public final class CandidatesPagerAdapter extends PagerAdapter {

    /**
     * Candidates view pane manager instance.
     */
    public final CandidatesManager manager;

    /**
     * Constructor.
     *
     * @param manager CandidatesManager instance
     */
    public CandidatesPagerAdapter( CandidatesManager manager ) {
        this.manager = manager;
    }

    /** ページ数を返す。 */
    @Override
    public final int getCount(  ) {
        // The pager asks for positions 0 to pageCount-1, and these are the keys used in
        // candidatesListMap.
        return this.manager.pageCount;
    }

    /** 指定位置のページの候補Viewを生成し、コンテナに追加する。 */
    @Override
    public final Object instantiateItem( ViewGroup container, int position ) {
        CandidatesManager manager = this.manager;
        HashMap map = manager.candidatesListMap;
        Handler handler = manager.handler;

        // The raw map is keyed by the boxed position, so the lookup must use the same int position
        // that put stored.
        CandidatesList list = (CandidatesList) map.get(position);

        // Null means this position has not been built yet; a cached list skips straight to
        // attaching its view.
        if (list == null) {
            IWnnIME ime = manager.ime;
            // This is the container's last measured width, which can be 0 if the container has not
            // been measured yet.
            int containerWidth = container.getMeasuredWidth();

            if (manager.isSymbolMode) {
                SymbolCandidatesList symbolCandidates = new SymbolCandidatesList();
                symbolCandidates.symbolDivision = 0;
                symbolCandidates.emojiDivision = 0;
                symbolCandidates.selectedCandidate = null;
                symbolCandidates.selectedCandidateView = null;
                symbolCandidates.categoryIndex = 0;
                // -1 marks that nothing is selected; the page shows 15 candidates, per
                // pageCandidateCount below.
                symbolCandidates.selectedPosition = -1;
                symbolCandidates.candidateViewMap = new HashMap<>();
                symbolCandidates.pageCandidateCount = 15;
                symbolCandidates.useReadingHints = false;
                symbolCandidates.candidateClickListener = new SymbolCandidatesClickListener(symbolCandidates, 0);
                // With isReversed, positions count from the end: with 5 categories, position 0
                // asks for category 4 and position 4 asks for category 0.
                int categoryIndex = manager.getCategoryPosition(manager.isReversed ? ((manager.categories.size()-1) - position) : position);
                // For symbolType 6, a 1-based index that falls within candidateItems is replaced
                // by that item's categoryId; for example, index 2 reads candidateItems.get(1).
                // Index 0, or an index past the end, is kept unchanged.
                if (manager.symbolType == 6
                        && categoryIndex > 0 && categoryIndex <= manager.candidateItems.size() ) {
                    categoryIndex = ((CandidateItem) manager.candidateItems.get(categoryIndex-1)).categoryId;
                }
                IWnnSymbolEngine engine = (IWnnSymbolEngine)manager.engine;
                int type = manager.symbolType;
                symbolCandidates.setUp( ime, containerWidth, manager.viewPager );
                symbolCandidates.candidatesManager = manager;
                symbolCandidates.symbolType = type;
                symbolCandidates.categoryIndex = categoryIndex;
                symbolCandidates.candidateEngine = engine;
                // Without an inflater, or without resources, no layoutView is inflated and
                // initViews is not called, although preferences and updateCandidates still run.
                if (symbolCandidates.ime != null && symbolCandidates.ime.getLayoutInflater() != null) {
                    symbolCandidates.useReadingHints = false;
                    // Reading hints are asked for only when symbolType is 1 and stay false for
                    // every other type.
                    if (1 == symbolCandidates.symbolType) {
                        symbolCandidates.useReadingHints = symbolCandidates.ime.canShowReadingHints(true);
                    }
                    Resources resources = symbolCandidates.ime.getResources();
                    if (resources != null) {
                        symbolCandidates.layoutView = (ViewGroup) symbolCandidates.ime.getLayoutInflater()
                                .inflate(R.layout.candidates_list_layout_symbol, null);
                        symbolCandidates.symbolDivision = resources.getInteger(R.integer.cand_view_symbol_div);
                        symbolCandidates.emojiDivision = resources.getInteger(R.integer.cand_view_emoji_div);
                        symbolCandidates.minimumHeight = resources.getDimensionPixelSize(R.dimen.cand_symbol_minimum_height);
                        symbolCandidates.textColor = KeyboardResourcesDataManager.getInstance()
                                .getKeyboardColor(symbolCandidates.ime, R.color.candidate_text_symbol);
                        // initViews runs after the divisions, minimum height and text colour are
                        // read, so it can use them.
                        symbolCandidates.initViews();
                    }
                }
                symbolCandidates.setPreferences( manager.prefAutoCorrection, manager.prefPrediction, manager.prefLearning, manager.prefDisplayStyle );
                symbolCandidates.updateCandidates();

                list = symbolCandidates;
            } else {
                TextCandidatesList textCandidates;
                if (ime.isHandwriting()) { // 手書きの場合
                    // Handwriting lists start at page 0 with 5 items per page, and they measure
                    // against the full display width instead of the container width.
                    textCandidates = new TextCandidatesListHW();
                    ((TextCandidatesListHW)textCandidates).pageIndex = 0;
                    ((TextCandidatesListHW)textCandidates).pageSize = 5;
                    ((TextCandidatesListHW)textCandidates).itemWidths = new ArrayList<Integer>();
                    containerWidth = ime.getDisplaySize().x;

                     BaseInputView v = ime.getCurrentInputViewBaseLayout();
                     // The inline candidates area is collapsed to width 0, height 0 and zero left
                     // and top margins; ConstraintSet treats a size of 0 as match-constraint.
                     if (null != v) {
                         // 再配置が必要なviewを設定する
                         ConstraintSet constraintSet = new ConstraintSet();
                         // 再配置準備
                         constraintSet.clone(v);

                         constraintSet.constrainWidth(R.id.inputview_inline_candidates_area, 0);//Width
                         constraintSet.constrainHeight(R.id.inputview_inline_candidates_area, 0);//Height
                         constraintSet.setMargin(R.id.inputview_inline_candidates_area, ConstraintSet.LEFT, 0);
                         constraintSet.setMargin(R.id.inputview_inline_candidates_area, ConstraintSet.TOP, 0);
                         // 再配置依頼
                         constraintSet.applyTo(v);
                    }
                } else {
                    textCandidates = new TextCandidatesList();
                }
                // Text lists take the engine as iWnnEngine, while symbol lists above cast the same
                // manager.engine to IWnnSymbolEngine, so the engine type must match isSymbolMode.
                textCandidates.initialize( ime, (iWnnEngine)manager.engine, containerWidth, manager.viewPager );
                textCandidates.setPreferences( manager.prefAutoCorrection, manager.prefPrediction, manager.prefLearning, manager.prefDisplayStyle );
                list = textCandidates;
            }

            // These shared settings are applied to either kind of list before createCandidatesView
            // builds its views.
            list.setNumberOfDisplayLines( manager.portraitLineCount, manager.landscapeLineCount );
            list.setEnableCandidateLongClick( manager.enableCandidateLongClick );
            list.setKeyboardStyle( manager.keyboardStyle );
            list.setCandidateSize( manager.candidateSize, true );
            list.setHintLabelCorrection( manager.hintLabelCorrection );
            list.createCandidatesView(  );
            // Only text lists get a start index; symbol lists fill their page by category instead.
            if( !manager.isSymbolMode ){
                list.setStartIndex( manager.getStartIndex(  ) );
            }
            // The list is cached before the handler message goes out, so a handler that looks the
            // list up by position can find it.
            map.put( position, list );
            // The message carries the new list as obj with what 0; it is sent only when a list is
            // created, not when a cached one is reused.
            handler.sendMessage( handler.obtainMessage( 0, list ) );
        }

        // The view is added on every call, including for cached lists whose view destroyItem
        // removed earlier.
        View view = list.getCandidatesListView(  );
        container.addView( view );
        return view;
    }

    /** 破棄されたページのViewをコンテナから外す。 */
    @Override
    public final void destroyItem( ViewGroup container, int position, Object object ) {
        // The list stays in the map, so a later instantiateItem for this position reuses it.
        container.removeView( (View) object );
    }

    /** Viewとページのオブジェクトが一致するかを返す。 */
    @Override
    public final boolean isViewFromObject( View view, Object obj ) {
        // Pages are matched by their view, since instantiateItem returns the view itself.
        return view.equals( obj );
    }

    /** ページ位置を常に再計算させる。 */
    @Override
    public final int getItemPosition( Object object ) {
        // Returning POSITION_NONE makes the pager drop and re-instantiate every page on
        // notifyDataSetChanged, which reuses cached lists rather than rebuilding them.
        return POSITION_NONE;
    }

}
