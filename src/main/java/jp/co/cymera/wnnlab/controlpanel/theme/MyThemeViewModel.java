package jp.co.cymera.wnnlab.controlpanel.theme;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;

import jp.co.cymera.wnnlab.ViewModelHolder;

/** マイテーマ設定画面のための値を保持するViewModel  */
public class MyThemeViewModel extends ViewModelHolder {

    /** カスタマイズした結果のマイテーマの情報.  */
    public androidx.lifecycle.r_2 mThemeLiveData = null;

    /** マイテーマのカスタマイズ中のテーマ情報.  */
    public KeyboardThemeItem mCustomMyThemeDataInfo = null;

    /** Shift+EnterKeyのキーイベント通知.  */
    public androidx.lifecycle.r_2 mShiftEnterLiveData = null;

    public androidx.lifecycle.r_2 mPreviewLiveData = null;

    /** Trimmed image.  */
    public Bitmap mBackImageBitmap = null;

    /** Preview data.  */
    public KeyboardBounds mPreviewData = null;

    /** Preview size.  */
    public Point mPreviewSize = null;

    /** Preview matrix.  */
    public Matrix mPreviewMatrix = null;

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
    @e.a_2
    public Bitmap getBackImageBitmap() {
        return mBackImageBitmap;
    }

    /**
     * カスタマイズ中のマイテーマデータを取得する.
     *
     * @return カスタムデータ
     */
    @e.a_2
    public KeyboardThemeItem getCustomMyThemeDataInfo() {
        return mCustomMyThemeDataInfo;
    }

    /**
     * Shift+Enterキーのイベントをハンドリングする.
     */
    @e.a_2
    public void onShiftEnterKeyEventHandle() {
        mShiftEnterLiveData.g(0);
    }

    /**
     * 画像を更新する.
     *
     * @param bitmap スケール補正済みの背景画像
     */
    @e.a_2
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
    @e.a_2
    public void setPreviewSize(final Point size) {
        mPreviewSize = size;
    }

    /**
     * カスタマイズ中のマイテーマデータを更新する.
     *
     * @param themeItem 更新されたマイテーマのカスタムデータ
     */
    @e.a_2
    public void updateCustomMyThemeDataInfo(final KeyboardThemeItem themeItem) {
        mCustomMyThemeDataInfo = themeItem;
        // The field is set before mThemeLiveData.g is called, so observers reading
        // getCustomMyThemeDataInfo see the new item.
        mThemeLiveData.g(themeItem);
    }

}
