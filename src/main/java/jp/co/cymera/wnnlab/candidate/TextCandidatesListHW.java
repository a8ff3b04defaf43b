/*
 * Shows candidates as a vertical list, one page at a time, with an index bar showing position over
 * total. pageIndex and pageSize map each on-screen row to an absolute candidate index, so getWord,
 * isSelectableItem, getAbsoluteIndex and getPageItemCount all offset by pageIndex * pageSize, and
 * selectedIndex is a cell within the page. updateItemWidths measures each candidate into
 * itemWidths. updateLayout sizes the view to the widest candidate seen on the current page, capped
 * at viewWidth, then refreshes rows, index text and selection. moveSelection and updateColumnCount
 * change the page and call updateLayout when it moves.
 */
package jp.co.cymera.wnnlab.candidate;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import annotation.ImeMethodTag;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.KeyboardResourcesDataManager;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnWord;
import jp.co.cymera.wnnlab.iwnn.iWnnEngine;
import events.KeyEventSender;

/**
 * Candidate list that shows the candidates vertically, page by page, with an index bar.
 */
public class TextCandidatesListHW extends TextCandidatesList {
    /** The current page index */
    public int pageIndex;

    /** Number of candidates per page */
    public int pageSize;

    /** Width of each candidate */
    public ArrayList<Integer> itemWidths;

    /**
     * Applies the base style, then a borderless background and left alignment. When attached, the
     * index bar gets the candidate text size and the item height, so it is the same height as one
     * row.
     */
    @Override
    public final void setTextViewStyle(TextView textView, Typeface typeface) {
        if (textView == null) {
            return;
        }
        super.setTextViewStyle(textView, typeface);

        setItemBackground(textView, R.drawable.cand_back_noline);
        textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        if (indexBar != null) {
            int color = KeyboardResourcesDataManager.getInstance().getColor(ime, R.color.candidate_index_bar_color);
            indexBar.setTextColor(color);
            Drawable drawable = KeyboardResourcesDataManager.getDrawable(ime, R.drawable.cand_index_bar);
            indexBar.setBackground(drawable);
            indexBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, candidateTextSize);
            indexBar.setHeight(itemHeight);
        }
    }

    /**
     * Each new index setup returns to the first page and sets itemMaxWidth to a quarter of
     * viewWidth. updateLayout only ever raises itemMaxWidth, so this reset is what lets it shrink
     * again.
     */
    @Override
    public final void setCandidateIndex(int widthSize, boolean onConfigurationChanged) {
        super.setCandidateIndex(widthSize, onConfigurationChanged);
        this.pageIndex = 0;
        this.itemMaxWidth = viewWidth/4; // Default width estimate of a candidate
    }

    /**
     * layoutOrientation is set after super.initViews(), so this value is the one kept. The adapter
     * delegates its callbacks back to this list.
     */
    @Override
    public final void initViews() {
        super.initViews();
        layoutOrientation = 1;

        final LinearLayoutManager layoutManager = new LinearLayoutManager(ime, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        final CandidateItemAdapter candidateItemAdapter = new CandidateItemAdapter();
        candidateItemAdapter.delegate = this;
        recyclerView.setAdapter(candidateItemAdapter);
    }

    /**
     * Directions -999 and 999 jump to the last cell of the last page or to the first cell of the
     * first page. -998 and 998 go to the next or previous page, wrapping around. Any other value
     * steps by that many cells, crossing into neighbouring pages with wraparound. The method
     * always returns false.
     */
    @Override
    public final boolean moveSelection(int direction, boolean forceReset, boolean autoHide) {
        // Nothing happens when there is no selection and no view exists for row 0.
        boolean noSelection = (-1 == selectedIndex && -1 == pendingSelectedIndex);
        if (!noSelection || (getItemView(0) != null)) {
            if (direction == 0) {
                updateSelection();
            }
            int totalSize = candidates.size();
            int selectCell;
            int oldPageIndex = this.pageIndex;
            // Example: 12 candidates with pageSize 5 give maxPage 11 / 5 = 2, and the last page
            // holds cells 0 and 1, since 11 % 5 = 1.
            int maxPage = (totalSize - 1) / pageSize;
            if (direction == -999) {
                // Last cell of the last page
                this.pageIndex = maxPage;
                selectCell = (totalSize - 1) % pageSize;
            } else if (direction == 999) {
                this.pageIndex = 0;
                selectCell = 0;
            } else if (direction == -998) {
                if (++this.pageIndex > maxPage) {
                    this.pageIndex = 0;
                }
                selectCell = 0;
            } else if (direction == 998) {
                if (--this.pageIndex < 0) {
                    this.pageIndex = maxPage;
                }
                selectCell = 0;
            } else {
                int itemTotalSize = pageSize;
                int lastSelectPosition = selectedIndex + direction;
                // Stepping before cell 0 selects the previous page's last cell. Only wrapping to
                // the last page can give fewer than pageSize cells. Example: with pageSize 5 and
                // 12 candidates, stepping -1 on page 0 wraps to page 2, where itemTotalSize is 11
                // % 5 + 1 = 2, so cell 1 is selected.
                if (lastSelectPosition < 0 ) {
                    this.pageIndex--;
                    if (this.pageIndex < 0) {
                        this.pageIndex = maxPage;
                        // Last page
                        itemTotalSize = (totalSize - 1) % pageSize + 1;
                    }
                    selectCell = itemTotalSize - 1;
                } else {
                    boolean isSpecifyLastCell = false;

                    if (oldPageIndex == maxPage) {
                        // On the last page, check whether the position is past the last cell
                        isSpecifyLastCell = (lastSelectPosition > ((totalSize - 1) % pageSize));
                    }

                    // Example: with pageSize 5 and 12 candidates, on page 2 with selectedIndex 1
                    // and direction 1, position 2 exceeds 11 % 5 = 1, so the selection wraps to
                    // page 0, cell 0.
                    if (lastSelectPosition >= pageSize || isSpecifyLastCell) {
                        // Move to the first cell of the next page
                        this.pageIndex++;
                        if (this.pageIndex > maxPage) {
                            this.pageIndex = 0;
                        }
                        lastSelectPosition = 0;
                    }
                    selectCell = lastSelectPosition;
                }
            }

            if (selectCell >= 0) {
                this.selectedIndex = selectCell;
                updateSelection();
            }

            // A page change rebuilds the rows, so the new cell is kept in pendingSelectedIndex
            // across the relayout. On the same page, only the highlight and index text change, and
            // the pending index is cleared.
            if (oldPageIndex != this.pageIndex) {
                pendingSelectedIndex = this.selectedIndex;
                updateLayout();
            } else {
                updateSelection();
                updateIndexText();
                pendingSelectedIndex = -1;
            }
            if (noSelection) {
                // Notify the IME that a selection has started.
                KeyEventSender.sendEvent(-268419072, ime);
            }
        }
        return false;
    }

    @Override
    public final void moveToPreviousOrNextPage(boolean nextPage) {
        // When the page cannot move, this steps the selection by one cell. Otherwise, next maps to
        // -998 and previous maps to 998.
        if(canMovePage() != true) {
            moveSelection(1, true, false);
        } else if (nextPage == true) {
            moveSelection(-998, true, false);
        } else {
            moveSelection(998, true, false);
        }
    }

    @Override
    public final void onReset() {
        // The layout is rebuilt after the base reset, so the view size and the index bar reflect
        // the reset state.
        super.onReset();
        updateLayout();
    }

    @Override
    public final void updateItemPadding(CandidateViewHolder holder, int position, WnnWord word) {
        // Left padding is the horizontal padding. Right padding also reserves room for the hint,
        // but only when the candidate's measured width exceeds viewWidth.
        TextView hintView = holder.hintTextView;
        int hintSize;
        int hintTextWidth;
        if (hintView != null) {
            Paint hintPaint = new Paint();
            hintSize = (int) hintView.getTextSize();
            hintPaint.setTextSize(hintSize);
            hintTextWidth = (int) hintPaint.measureText(word.extraText);
        } else {
            hintTextWidth = 0;
            hintSize = 0;
        }
        int horizontalPadding;
        if (ime.isCandidatePaddingEnabled()) {
            // Example: viewWidth 480 gives a padding of (int)(480 * 0.041666668) = 20.
            horizontalPadding = (int) (viewWidth * 0.041666668F);
        } else {
            horizontalPadding = 0;
        }
        // The adapter position is a cell within the page, so it is converted to an absolute index
        // before reading itemWidths.
        int absoluteIndex = getAbsoluteIndex(position);
        // Leave room for the hint when the candidate is wider than the view
        int rightPadding = itemWidths.get(absoluteIndex) > viewWidth
                ? hintTextWidth + hintSize + horizontalPadding : horizontalPadding;
        holder.mainTextView.setPadding(horizontalPadding, 0, rightPadding, 0);
        if (hintView != null) {
            hintView.setPadding(0, 0, horizontalPadding + hintSize, hintSize / 2);
        }
    }

    @Override
    public final void updateItemWidths(int widthSize, boolean onConfigurationChanged) {
        // Appends each candidate's width, and whether it exceeds viewWidth, to itemWidths and
        // itemWidthOver, keeping the two lists index-aligned. On a configuration change, entries
        // before measureStartIndex are kept if it is above defaultMeasureIndex. Otherwise both
        // lists are rebuilt from 0.
        ArrayList<Integer> oldItemWidths = this.itemWidths;
        ArrayList<Boolean> oldWidthOver = itemWidthOver;
        int initialIndex = CandidatesList.defaultMeasureIndex;
        int start;

        if (onConfigurationChanged == true) {
            start = measureStartIndex;
            if (start <= initialIndex) {
                oldItemWidths.clear();
                oldWidthOver.clear();
                start = 0;
            }else{
                // Remove the entries that are measured again
                for (int i = oldItemWidths.size() - 1; i >= start; i--) {
                    oldItemWidths.remove(i);
                    oldWidthOver.remove(i);
                }
            }
        } else {
            oldItemWidths.clear();
            oldWidthOver.clear();
            start = 0;
        }

        // After this reset, the loop sets measureStartIndex to the last candidate whose attribute
        // has a 0x4200 bit. It also sets it to a candidate with bit 0x100000, but only while it
        // still equals defaultMeasureIndex.
        measureStartIndex = initialIndex;

        // Must run before the loop, because hint widths are measured with hintTemplateView's text
        // size.
        createTemplateHintView();

        // Keep the size of each candidate
        WnnWord word;
        int j = start;
        int hintSize = 0;
        int itemWidth = 0;
        int candidateHorizontalPadding = 0;
        int hintHorizontalPadding = 0;
        Paint hintPaint;
        int hintTextWidth = 0;
        int dscTextWidth = 0;
        int size = candidates.size();
        while(j < size) {
            word = (WnnWord) candidates.get(j);
            if (((word.attribute & 0x4200) != 0)
                    || (((word.attribute & 0x100000) != 0) && initialIndex == measureStartIndex)) {
                measureStartIndex = j;
            }
            hintTextWidth = 0;
            hintSize = 0;

            if(word.extraText != null && word.extraText.length() > 0) {
                // If hint exists, measure its width
                hintPaint = new Paint();
                hintSize = (int)hintTemplateView.getTextSize(); // Text size.
                hintPaint.setTextSize(hintSize);
                hintTextWidth = (int)hintPaint.measureText(word.extraText);
            }

            // Width is twice (hint width + hint size), plus two paddings, plus the candidate text
            // width. Example: a hint 30 px wide, hint size 20, padding 20 and text 100 give 100 +
            // 20 + 20 + 100 = 240.
            itemWidth = (hintTextWidth + hintSize) * 2;
            if (ime.isCandidatePaddingEnabled()) {
                hintHorizontalPadding = (int) (viewWidth * 0.041666668F);
            } else {
                hintHorizontalPadding = 0;
            }
            candidateHorizontalPadding = hintHorizontalPadding;
            itemWidth += hintHorizontalPadding;
            itemWidth += candidateHorizontalPadding;
            dscTextWidth = getCandidateTextWidth(word);
            itemWidth += dscTextWidth;

            oldItemWidths.add(itemWidth);
            oldWidthOver.add(viewWidth < itemWidth);
            j++;
        }
    }

    @Override
    public final void clearCandidates() {
        // pageSize goes back to five before clearing, then the layout is rebuilt for the empty
        // list.
        this.pageSize = 5;
        super.clearCandidates();
        updateLayout();
    }

    @Override
    public final void updateColumnCount(int width) {
        // pageSize is width / itemHeight less one row for the index bar, clamped to 1..5. Example:
        // width 300 and itemHeight 50 give 300 / 50 - 1 = 5.
        int oldPageSize = this.pageSize;

        if (itemHeight > 0) {
            //   Space for indexes bar
            this.pageSize = (width / itemHeight) - 1;
        }

        // pageSize is between one and five
        if(0 >= this.pageSize) {
            this.pageSize = 1;
        } else if(5 < this.pageSize) {
            this.pageSize = 5;
        }

        if (oldPageSize == this.pageSize) {
            return;
        } else {
            // Page size changed
            int selectCell = 0;
            // A changed pageSize keeps the selection's absolute position and splits it again into
            // page and cell. Example: page 1, cell 2 with old size 5 is position 7; with size 3 it
            // becomes page 2, cell 1. With no selection, the page becomes 0.
            if (this.selectedIndex != -1) {
                selectCell = (this.pageIndex * oldPageSize) + this.selectedIndex;
            }
            this.pageIndex = selectCell / this.pageSize;
            if (this.selectedIndex != -1) {
                this.selectedIndex = selectCell - (this.pageIndex * this.pageSize);
            }
        }
        updateLayout();
    }

    @Override
    public final void onItemScrolled(int direction) {
    }

    @Override
    public final int getAbsoluteIndex(int pageIndex) {
        // The parameter is a cell on the current page, while this.pageIndex is the field. Example:
        // page 2, size 5 and cell 1 give 11.
        return this.pageIndex * this.pageSize + pageIndex;
    }

    @Override
    public final int getColumnIndex(int absoluteIndex) {
        // Gives the cell within a page: 11 % 5 = 1.
        return absoluteIndex % this.pageSize;
    }

    @Override
    public final void attachViews(IWnnIME parent, iWnnEngine engine, int width, CandidatesViewPager pager) {
        super.attachViews(parent, engine, width, pager);
        
        // The index bar in the shared main view is shown for this list. The read-more button is
        // looked up only if it is not yet set, then it is hidden, consistent with hasMoreButton
        // returning false.
        indexBar = (TextView) mainView.findViewById(R.id.index_bar);
        indexBar.setVisibility(View.VISIBLE);

        if(readMoreButton == null) {
            readMoreButton = (TextView)mainView.findViewById(R.id.read_more_button_easy_input);
        }
        readMoreButton.setVisibility(View.GONE);
    }

    @Override
    public final boolean isSelectableItem(int pageIndex) {
        // Converts the page cell to an absolute index before delegating, as getWord does.
        return super.isSelectableItem(pageIndex + this.pageIndex * this.pageSize);
    }

    @Override
    public final WnnWord getWord(int pageIndex) {
        return super.getWord(pageIndex + this.pageIndex * this.pageSize);
    }

    @Override
    @ImeMethodTag
    public int getItemCount() {
        // The adapter sees only the current page's rows.
        return getPageItemCount();
    }

    @Override
    public final int getPageItemCount() {
        // currentPageEnd holds the first absolute index of the page. Example: with 12 candidates,
        // size 5 and page 2, 10 + 5 > 12, so the page has 2 rows.
        final int currentPageEnd = this.pageIndex * this.pageSize;
        int ret = this.pageSize;
        if ((currentPageEnd + this.pageSize) > candidates.size()) {
            ret = candidates.size() - currentPageEnd;
        }
        return ret;
    }

    @Override
    public final boolean hasMoreButton() {
        return false;
    }

    /**
     * To update the layout after changing the contents of the selected item
     */
    public final void updateLayout() {
        // itemWidths is indexed absolutely, so the loop reads this page's slice from pageIndex *
        // pageSize and stops early at the end of the list. Widening runs only while itemMaxWidth
        // is below viewWidth.
        ArrayList<Integer> oldItemWidths = this.itemWidths;

        // Adjust the width to the widest candidate of the current page
        if(this.itemMaxWidth < viewWidth) {
            // The width never exceeds the view width
            int max = this.itemMaxWidth;
            int i = this.pageIndex * this.pageSize;
            while(i < (this.pageIndex * this.pageSize) + this.pageSize && oldItemWidths.size() > i) {
                if(oldItemWidths.get(i) > max) {
                    max = oldItemWidths.get(i);
                }
                i++;
            }
            if(viewWidth < max) {
                max = viewWidth;
            }
            this.itemMaxWidth = max;
        }
        refreshItems();
        updateIndexText();
        updateSelection();

        // The height covers the page's rows plus one row for the index bar. Example: 3 rows with
        // itemHeight 50 give 200.
        viewSize = new Size(this.itemMaxWidth, itemHeight * (getPageItemCount()+ 1));
    }

    /**
     * Writes position/total to the index bar, with the position left-padded in spaces to the digit
     * count of the total; "-" means no selection. Example: page 1, cell 2 and 12 candidates give "
     * 8/12". With no candidates, the old text is left as it was.
     */
    public final void updateIndexText() {
        final String paging;
        String current;
        int length = candidates.size();
        if (length <= 0) {
            return;
        }

        if (selectedIndex != -1){
            current = String.valueOf(this.pageIndex * this.pageSize + selectedIndex + 1);
        } else {
            current = "-";
        }

        String max = String.valueOf(length);
        int dif = max.length() - current.length();
        StringBuffer sb = new StringBuffer();
        for(int i = 0 ; i < dif; i++){
            sb.append(" ");
        }
        paging = sb.toString() + current + "/" + max;

        indexBar.setText(paging);
        indexBar.setContentDescription(paging);
        indexBar.setHeight(itemHeight);
    }
}
