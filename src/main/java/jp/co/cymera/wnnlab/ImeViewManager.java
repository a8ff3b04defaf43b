/*
 * Tracks which temporary views sit on the IME's absolute layout and where, so the IME can ask for
 * the screen area they cover. placeView always calls removeView first, then clamps the position to
 * the screen width, updates counters or flags by show type and adds the view using translations;
 * removeView undoes that bookkeeping and resets the stored geometry. showLayout is the entry for
 * the single layout view (type 5): it installs the outside-touch and pre-draw listeners before
 * placing it. getVisibleRect builds its area from the shared posX, posY, width, height, viewCount
 * and dialogShown.
 */
package jp.co.cymera.wnnlab;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;

import annotation.ImeMethodTag;

/**
 * IMEのView管理クラス.
 * IMEで発生する各種Viewの表示状態を管理し、IME側から利用する状態遷移を隠蔽する。
 *
 */
public class ImeViewManager {
    /** Reference for "WnnIME" instance */
    public final IWnnIME ime;
    /** Reference for "KeyboardManager" instance */
    public KeyboardManager keyboardManager = null;
    /** 表示中のビュー数: placeView で増え、removeView で減る **/
    public int viewCount = 0;
    /** 各種フラグ ミニキーボードの表示状態を保持する **/
    public boolean miniKeyboardShown = false;
    /** 各種フラグ 候補ダイアログの表示状態を保持する **/
    public boolean dialogShown = false;
    /** 現在の表示位置（X座標） */
    public int posX = 0;
    /** 現在の表示位置（Y座標） */
    public int posY = -1;
    /** 現在の表示範囲（テンポラリビューの幅） */
    public int width = 0;
    /** 現在の表示範囲（テンポラリビューの高さ） */
    public int height = 0;
    /** 現在のテンポラリビュー */
    public WnnLinearLayout layoutView = null;
    /** Status bar offset */
    private @ImeMethodTag int mStatusBarOffset = 0;
    /**
     * Listener called before the layout view is drawn: once the view has its measured width, it
     * is moved left as far as needed to fit the screen width, and the listener removes itself.
     */
    public final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // The field is read once; if no layout view is shown any more, nothing is adjusted and
            // drawing goes on.
            WnnLinearLayout view = layoutView;
            if (view == null) {
                return true;
            }
            ViewTreeObserver observer = view.getViewTreeObserver();
            if (observer != null && observer.isAlive()) {
                // Removing itself first makes the adjustment run once per showLayout call, which
                // registers it again each time.
                observer.removeOnPreDrawListener(this);
            }
            int measured = view.getWidth();
            int screenWidth = ime.getDisplaySize().x;
            // Width is 0 until measured, so nothing moves then. Example: posX 900, measured 300,
            // screen 1080 gives 1200 > 1080, so posX becomes 780; a view 1200 wide gives max(0,
            // -120) = 0.
            if (measured > 0 && posX + measured > screenWidth) {
                posX = Math.max(0, screenWidth - measured);
                // Only translation X changes; the stored width field keeps the value placeView
                // set.
                view.setTranslationX(posX);
            }
            return true;
        }
    };

    /**
     * Touch listener of the IME layer while a layout view is shown: a touch outside the layout
     * view closes it. The touch is always consumed, so nothing under the layer gets it.
     */
    public final View.OnTouchListener outsideTouchListener = (v, event) -> {
        // Acts on release only, so the down and move events of the same gesture are consumed
        // without closing anything.
        if (event.getAction() == MotionEvent.ACTION_UP && layoutView != null) {
            removeView(layoutView, 5);
        }
        return true;
    };

    /**
     * Constructor
     *
     * @param ime           A reference to IME framework
     */
    public ImeViewManager(IWnnIME ime) {
        this.ime = ime;
        keyboardManager = ime.getCurrentKeyboardManager();
    }

    /**
     * Viewを削除する
     *
     * @param view        ビュー
     * @param showType    削除対象のビューの種別
     */
    public final void removeView(View view, int showType) {
        // Geometry is reset first, even when the view is null or not a child, so getVisibleRect
        // sees no stored area after any call.
        posX = 0;
        posY = -1;
        width = 0;
        height = 0;

        if (view == null) return;
        AbsoluteLayout layout = getLayout();
        if (layout == null) return;

        //削除するViewがない場合は何もしない
        if (layout.indexOfChild(view) == -1) return;

        // Undoes the bookkeeping of the matching placeView case; type 5 also detaches the
        // outside-touch listener and forgets the layout view so showLayout can run again.
        switch (showType) {
        case 0:
        case 1:
        case 3:
            viewCount--;
            break;
        case 4:
            miniKeyboardShown = false;
            break;
        case 5:
            layout.setOnTouchListener(null);
            dialogShown = false;
            layoutView = null;
            break;
        case 6:
            viewCount--;
            break;
        default:
            break;
        }
        layout.removeView(view);
    }

    /**
     * IMEのレイアウトを取得します。
     *
     * @return IMEのレイアウト
     */
    public final AbsoluteLayout getLayout() {
        if (ime == null) return null;
        return ime.inputViewLayout;
    }

    /**
     * View管理上の現在の表示領域を返す
     * ※ delegationMode と dialogShown の判定順に注意すること
     * @param l     IME自身が想定しているViewの左範囲(IMEのCandidateViewが使用)
     * @param t     IME自身が想定しているViewの上範囲(IMEのCandidateViewが使用)
     * @param r     IME自身が想定しているViewの右範囲(IMEのCandidateViewが使用)
     * @param b     IME自身が想定しているViewの下範囲(IMEのCandidateViewが使用)
     * @return      表示領域(表示されていなければ null)
     */
    public final Rect getVisibleRect(int l, int t, int r, int b) {
        // Without a keyboard manager no area is reported.
        if (keyboardManager == null) { return null; }
        Rect dispRect = ime.getDecorViewRect();
        // Order matters: a shown dialog wins over delegation mode and covers the whole decor view
        // from 0,0.
        if (isDialogShown() == true) {
            l = 0;
            t = 0;
            r = dispRect.right;
            b = dispRect.bottom;
        } else if (keyboardManager.isDelegationMode() == true) {
            // Widens the caller's rect to include the stored view; width and height stay 0 for
            // types 0, 1, 3 and 6, so only types 4 and 5 widen it. Example: caller
            // (0,1000,1080,1800), view at 100,900 sized 300x200 gives (0,900,1080,1800).
            if ((width != 0) && (height != 0)) {
                l = Math.min(l, posX);
                t = Math.min(t, posY);
                r = Math.max(r, posX + width);
                b = Math.max(b, posY + height);
            }
        } else if (posY != -1 && t > posY) {
            if (viewCount > 0) {
                return null;
            }
            l = 0;
            t = posY;
            r = dispRect.right;
            b = dispRect.bottom;
        } else {
            return null;
        }
        return new Rect(l, t, r, b);
    }

    /**
     * 一時的に表示するViewを表示状態にする
     *
     * @param view              ビュー
     * @param l                 ビューの左座標
     * @param t                 ビューの上座標
     * @param width             ビューの幅
     * @param height            ビューの高さ
     */
    public final void showLayout(WnnLinearLayout view, int l, int t, int width, int height) {
        // Only one layout view at a time; further calls are ignored until removeView clears it
        // with type 5.
        if (this.layoutView != null) {
            return;
        }
        View layout = getLayout();
        if (layout == null) return;
        layout.setOnTouchListener(outsideTouchListener);
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer == null) return;
        // Removing before adding keeps the listener from being registered twice on the same
        // observer.
        observer.removeOnPreDrawListener(preDrawListener);
        observer.addOnPreDrawListener(preDrawListener);

        // Set before placing so the pre-draw listener and outside touches can find it.
        this.layoutView = view;
        int top = t - mStatusBarOffset;
        placeView(l, top, width, height, 5, view);
    }

    /**
     * Viewを表示状態にする.
     *
     * @param l                 ビューの左座標
     * @param t                 ビューの上座標
     * @param width             ビューの幅（ミニキーボードとレイアウトビュー以外は保持しない）
     * @param height            ビューの高さ（ミニキーボードとレイアウトビュー以外は保持しない）
     * @param showType          表示するビューの種別
     * @param view              ビュー
     */
    public final void placeView(int l, int t, int width, int height, int showType, View view) {
        // Removing first lets a view be placed again without becoming a duplicate child; it also
        // resets the stored geometry and, for counted types, decrements viewCount before it is
        // incremented again below.
        removeView(view, showType);

        ViewGroup layout = getLayout();
        if (layout == null) return;
        if (keyboardManager == null)  return;
        int screenWidth = ime.getDisplaySize().x;

        switch (showType) {
        case 0:
        case 1:
            // Shifts the view left by its overflow past the right edge: l 900, width 300, screen
            // 1080 moves l by 120 to 780; a negative result is then clamped to 0.
            if ((l + width - screenWidth) > 0) {
                l -= l + width - screenWidth;
            }
            if (l < 0) {
                l = 0;
            }
            viewCount++;
            // Counted types keep no size, which keeps them out of the delegation-mode area in
            // getVisibleRect.
            width = 0;
            height = 0;
            break;
        case 5:
            if ((l + width - screenWidth) > 0) {
                l -= l + width - screenWidth;
            }
            if (l < 0) {
                l = 0;
            }
            if (t <0) {
                t = 0;
            }
            dialogShown = true;
            break;
        case 4:
            if ((l + width - screenWidth) > 0) {
                l -= l + width - screenWidth;
            }
            // For the mini keyboard only the top is clamped; the left is shifted but not clamped.
            if (t < 0) {
                t = 0;
            }
            miniKeyboardShown = true;
            break;
        case 3:
            // Type 3 is only shifted left, with no clamping of either coordinate.
            if ((l + width - screenWidth) > 0) {
                l -= l + width - screenWidth;
            }
            viewCount++;
            width = 0;
            height = 0;
            break;
        case 6:
            if ((l + width - screenWidth) > 0) {
                l -= l + width - screenWidth;
            }
            if (l < 0) {
                l = 0;
            }
            viewCount++;
            width = 0;
            height = 0;
            break;
        default:
            // Unknown types clear all stored state, including viewCount, and add nothing.
            this.posX = 0;
            this.posY = -1;
            this.width = 0;
            this.height = 0;
            viewCount = 0;
            dialogShown = false;
            layoutView = null;
            return;
        }
        this.posX = l;
        this.posY = t;
        this.width = width;
        this.height = height;
        // Position is applied by translation before the view is added.
        view.setTranslationX(l);
        view.setTranslationY(t);
        layout.addView(view);
    }

    /**
     * @hide
     */
    @ImeMethodTag
    public boolean isDialogShown() {
        return dialogShown;
    }
    @ImeMethodTag
    public boolean isMiniKeyboardShown() {
        return miniKeyboardShown;
    }

    /**
     * @hide
     */
    @ImeMethodTag
    public void setShowAlertDialog(boolean dialogShown) {
        // Sets the flag without touching any view, so getVisibleRect reports the whole decor view
        // while it is true.
        this.dialogShown = dialogShown;
    }
}
