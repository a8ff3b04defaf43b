package jp.co.cymera.wnnlab.controlpanel.theme;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;

import androidx.annotation.Keep;

import jp.co.cymera.wnnlab.ViewModelHolder;

/** マイテーマ設定画面のための値を保持するViewModel  */
public class MyThemeViewModel extends ViewModelHolder {

    /** カスタマイズした結果のマイテーマの情報.  */
    public androidx.lifecycle.MutableLiveData mThemeLiveData = null;

    /** マイテーマのカスタマイズ中のテーマ情報.  */
    public KeyboardThemeItem mCustomMyThemeDataInfo = null;

    /** Shift+EnterKeyのキーイベント通知.  */
    public androidx.lifecycle.MutableLiveData mShiftEnterLiveData = null;

    public androidx.lifecycle.MutableLiveData mFinishLiveData = null;

    /** Trimmed image.  */
    public Bitmap mBackImageBitmap = null;

    /** Preview data.  */
    public KeyboardBounds mPreviewData = null;

    /** Preview size.  */
    public Point mPreviewSize = null;

    /** Preview matrix.  */
    public Matrix mPreviewMatrix = null;

    /** Height of the key preview displayed in the landscape; observed by the customize screen.  */
    public final androidx.lifecycle.MutableLiveData<Integer> mPreviewHeightLiveData =
            new androidx.lifecycle.MutableLiveData<>();

    /**
     * This view model owns the trimmed image and recycles it. The LiveData fields are left as they
     * are.
     */
    @Override
    public final void onCleared() {
        if (mBackImageBitmap != null) {
            mBackImageBitmap.recycle();
        }
        mBackImageBitmap = null;
        mCustomMyThemeDataInfo = null;
        mPreviewData = null;
        mPreviewSize = null;
        mPreviewMatrix = null;
    }

    /**
     * Scale済みのキーボード背景画像Bitmapを取得する.
     *
     * @return スケール補正済みの背景画像
     */
    @Keep
    public Bitmap getBackImageBitmap() {
        return mBackImageBitmap;
    }

    /**
     * カスタマイズ中のマイテーマデータを取得する.
     *
     * @return カスタムデータ
     */
    @Keep
    public KeyboardThemeItem getCustomMyThemeDataInfo() {
        return mCustomMyThemeDataInfo;
    }

    /**
     * Returns the LiveData of the displayed key preview height.
     *
     * @return the LiveData of the height in pixels
     */
    @Keep
    public androidx.lifecycle.MutableLiveData<Integer> getPreviewData() {
        return mPreviewHeightLiveData;
    }

    /**
     * Shift+Enterキーのイベントをハンドリングする.
     */
    @Keep
    public void onShiftEnterKeyEventHandle() {
        mShiftEnterLiveData.setValue(0);
    }

    /**
     * 画像を更新する.
     *
     * @param bitmap スケール補正済みの背景画像
     */
    @Keep
    public void setBackImageBitmap(final Bitmap bitmap) {
        // Takes ownership of the bitmap and recycles the one held before. Callers must not use the
        // old bitmap afterwards, nor pass the one already held.
        if (mBackImageBitmap != null) {
            mBackImageBitmap.recycle();
        }
        mBackImageBitmap = bitmap;
    }

    /**
     * プレビューサイズを設定する.
     *
     * @param size プレビューサイズ
     */
    @Keep
    public void setPreviewSize(final Point size) {
        mPreviewSize = size;
    }

    /**
     * カスタマイズ中のマイテーマデータを更新する.
     *
     * @param themeItem 更新されたマイテーマのカスタムデータ
     */
    @Keep
    public void updateCustomMyThemeDataInfo(final KeyboardThemeItem themeItem) {
        mCustomMyThemeDataInfo = themeItem;
        // The field is set before mThemeLiveData.setValue is called, so observers reading
        // getCustomMyThemeDataInfo see the new item.
        mThemeLiveData.setValue(themeItem);
    }

}
