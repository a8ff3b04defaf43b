/*
 * Shows a chosen image behind a keyboard-shaped area, lets it be panned and zoomed, and cuts out
 * what lies under that area. setDrawImage loads the bitmap, and the first onDraw builds a
 * center-crop matrix. setKeyboardAreaRect sets the area and refits the image to cover it.
 * translateImage and scaleImageAround move and zoom the matrix; panning and zooming out are
 * clamped so the bitmap edges stay on or outside mKeyboardAreaRect. Until the first draw with a
 * bitmap, the matrix is null and both return false.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Keep;

import java.io.FileDescriptor;
import java.io.IOException;

import jp.co.cymera.wnnlab.TrimmingGestureListener;

/**
 * 汎用画像クロッピング＋αを実現するカスタマイズView.
 */
public class KeyboardThemeTrimmingImageView extends View {

	/** ペイント */
	public Paint mPaint = null;

	/** Bitmap */
	public Bitmap mBitmap = null;

	/** キーボードエリアの矩形 */
	public final RectF mKeyboardAreaRect = new RectF();

	/** MatrixによるScale変換の最小値 */
	public float mMinScale = 0.0f;

	/** 最後のタッチ情報.  */
	public PointF mLastTouch = null;

	/** 描画用のMatrix */
	public Matrix mMatrix = null;

	/** Scale gesture */
	public ScaleGestureDetector mScaleDetector = null;

	/** Scale gesture Listener */
	@Keep
	private ScaleGestureDetector.SimpleOnScaleGestureListener mScaleGestureListener =
		new TrimmingScaleListener(this);

	/** Gesture */
	public GestureDetector mGestureDetector = null;

	/** Simple gesture Listener */
	@Keep
	private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener =
			new TrimmingGestureListener(this, 1);

	/** コンストラクタ */
	public KeyboardThemeTrimmingImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Field initializers run before this body, so both listener fields are already set here.
		mScaleDetector = new ScaleGestureDetector(context, mScaleGestureListener);
		mGestureDetector = new GestureDetector(context, mSimpleOnGestureListener);
	}

	/**
	 * 現在のマトリクスによる表示のxy軸における平行移動.
	 *
	 * @param distanceX
	 *            平行移動の移動量（px）
	 * @param distanceY
	 *            平行移動の移動量（px）
	 * @return true:成功 false:失敗
	 */
	public final boolean translateImage(final float distanceX, final float distanceY) {
		if (null == mMatrix) {
			return false;
		}
		float tranX = distanceX;
		float tranY = distanceY;

		final float[] matrixValues = new float[9];
		mMatrix.getValues(matrixValues);
		final float scaleX = matrixValues[Matrix.MSCALE_X];
		final float matrixTransX = matrixValues[Matrix.MTRANS_X];
		final float matrixTransY = matrixValues[Matrix.MTRANS_Y];
		final RectF keyboardRect = mKeyboardAreaRect;

		// The matrix moves by the negated distance, so a negative distanceX moves the image right,
		// stopping its left edge at the area's left. For example, transX -20, left 0 and distanceX
		// -50 would put the edge at 30, so distanceX becomes -20 and the edge lands on 0.
		if (0.0f > tranX) {
			if (keyboardRect.left < matrixTransX - tranX) {
				tranX = matrixTransX - keyboardRect.left;
			}
		} else if (0.0f < tranX) {
			final float scaleWidth = mBitmap.getWidth() * scaleX;
			if (keyboardRect.right > (matrixTransX - tranX) + scaleWidth) {
				tranX = matrixTransX - (keyboardRect.right - scaleWidth);
			}
		}
		if (0.0f > tranY) {
			if (keyboardRect.top < matrixTransY - tranY) {
				tranY = matrixTransY - keyboardRect.top;
			}
		} else if (0.0f < tranY) {
			// The X scale is also used for the height, matching the equal-axis postScale calls in
			// this class.
			final float scaleHeight = mBitmap.getHeight() * scaleX;
			if (keyboardRect.bottom > (matrixTransY - tranY) + scaleHeight) {
				tranY = matrixTransY - (keyboardRect.bottom - scaleHeight);
			}
		}

		mMatrix.postTranslate(-tranX, -tranY);

		invalidate();

		return true;
	}

	/**
	 * 指定された倍率で焦点を中心にScale変換を行う.
	 *
	 * @param scaleByValue
	 *            倍率
	 * @param tranX
	 *            xの焦点座標
	 * @param tranY
	 *            yの焦点座標
	 * @return true:処理成功 false:処理失敗
	 */
	public final boolean scaleImageAround(final float scaleByValue, final float tranX,
										final float tranY) {
		float scaleValue = scaleByValue;
		if (null == mMatrix) {
			return false;
		}
		final RectF keyboardRect = mKeyboardAreaRect;
		// Computed once, while still 0, as the smallest scale at which the bitmap covers the area.
		// For example, a 1080 x 600 area over a 2000 x 1000 bitmap gives max(0.54, 0.6) = 0.6.
		if (0.0f == mMinScale) {
			final float scaleW = keyboardRect.width() / mBitmap.getWidth();
			final float scaleH = keyboardRect.height() / mBitmap.getHeight();
			mMinScale = Math.max(scaleW, scaleH);
		}
		final float[] matrixValues = new float[9];
		mMatrix.getValues(matrixValues);
		final float scaleX = matrixValues[Matrix.MSCALE_X];
		// Zooming out is cut at mMinScale. For example, at scale 0.8 with factor 0.5 the result
		// 0.4 is below 0.6, so the factor becomes 0.6 / 0.8 = 0.75.
		if (1.0f > scaleValue) {
			if (mMinScale > scaleX * scaleValue) {
				scaleValue = mMinScale / scaleX;
			}
			mMatrix.postScale(scaleValue, scaleValue, tranX, tranY);

			// Scaling about the focus can open a gap at an area edge, so the image shifts by that
			// gap; for example, left 0 and transX 15 give a shift of -15.
			float residualTransX = 0.0f;
			float residualTransY = 0.0f;
			final float[] mContentRectFloat2 = new float[9];
			mMatrix.getValues(mContentRectFloat2);
			final float scaleXValue2 = mContentRectFloat2[Matrix.MSCALE_X];
			final float matrixTransX2 = mContentRectFloat2[Matrix.MTRANS_X];
			final float matrixTransY2 = mContentRectFloat2[Matrix.MTRANS_Y];
			final float scaleWidth2 = mBitmap.getWidth() * scaleXValue2;
			if (keyboardRect.left < matrixTransX2) {
				residualTransX = keyboardRect.left - matrixTransX2;
			} else if (keyboardRect.right > matrixTransX2 + scaleWidth2) {
				residualTransX = keyboardRect.right - (matrixTransX2 + scaleWidth2);
			} else {
				residualTransX = 0;
			}
			final float scaleHeight2 = mBitmap.getHeight() * scaleXValue2;
			if (keyboardRect.top < matrixTransY2) {
				residualTransY = keyboardRect.top - matrixTransY2;
			} else if (keyboardRect.bottom > matrixTransY2 + scaleHeight2) {
				residualTransY = keyboardRect.bottom - (matrixTransY2 + scaleHeight2);
			}
			mMatrix.postTranslate(residualTransX, residualTransY);
		} else if (1.0f < scaleValue) {
			if (100.0f < scaleX * scaleValue) {
				scaleValue = 100.0f / scaleX;
			}
			mMatrix.postScale(scaleValue, scaleValue, tranX, tranY);
		}
		invalidate();

		return true;
	}

	/**
	 * キーボードエリアに合わせてクロッピングした画像を取得する.
	 *
	 * @return キーボードエリアのみを取り出したBitmapデータ
	 */
	public Bitmap getBitmapImageDrawnOnKeyboardPreviewLayer() {
		// Renders the whole view into a view-sized bitmap, so the crop matches what is on screen.
		final Bitmap scrBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
				Bitmap.Config.ARGB_8888);
		this.draw(new Canvas(scrBitmap));
		final RectF keyboardRect = mKeyboardAreaRect;
		// The crop is clamped to the view. For example, a rect from -10 to 500 on a 400-wide view
		// gives left 0 and width min(510, 400) = 400.
		final int left = (int) Math.min(Math.max(0, keyboardRect.left), scrBitmap.getWidth());
		final int top = (int) Math.min(Math.max(0, keyboardRect.top), scrBitmap.getHeight());
		final int width = (int) Math.min(keyboardRect.width(), scrBitmap.getWidth() - left);
		final int height = (int) Math.min(keyboardRect.height(), scrBitmap.getHeight() - top);

		final Bitmap bitmap = Bitmap.createBitmap(scrBitmap, left, top, width, height);
		scrBitmap.recycle();

		return bitmap;
	}

	/**
	 * 描画処理を行う.
	 * onDraw
	 */
	@Override
	final public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		if (null != mBitmap) {
			if (null == mPaint) {
				mPaint = new Paint();
				mPaint.setAntiAlias(true);		// アンチエイリアス
			}
			/* Matrix計算なし */
			if (null == mMatrix) {
				// 起動時の画像サイズをもとにスケールの算出
				mMatrix = new Matrix();
				// Picks the center-crop scale that fills the view. For example, a 1000 x 500 view
				// and a 2000 x 2000 bitmap give max(0.5, 0.25) = 0.5.
				final float initScale = 
						Math.max((float) this.getWidth() / (float) mBitmap.getWidth(),
								(float) this.getHeight() / (float) mBitmap.getHeight());
				mMatrix.postScale(initScale, initScale, 0, 0);
				// 画像の中央表示
				final float initTranX = (this.getWidth() - (int) ((float)mBitmap.getWidth() * initScale)) / 2.0f;
				final float initTranY = (this.getHeight() - (int) ((float)mBitmap.getHeight() * initScale)) / 2.0f;
				mMatrix.postTranslate(initTranX, initTranY);
			}

			canvas.save();
			canvas.drawBitmap(mBitmap, mMatrix, mPaint);
			canvas.restore();
		}
	}

	/**
	 * タッチイベントを処理する.
	 * onTouchEvent
	 */
	@Override
	final public boolean onTouchEvent(final MotionEvent event) {
		// Each onTouchEvent call is made before the OR, so both detectors and the base View see
		// every event even when an earlier one consumed it.
		boolean consumed = mGestureDetector.onTouchEvent(event);
		consumed = mScaleDetector.onTouchEvent(event) || consumed;
		consumed = super.onTouchEvent(event) || consumed;
		return consumed;
	}

	/**
	 * 画像の拡大縮小.
	 */
	@Keep
	public boolean scaleImage(final float scaleByValue) {
		return scaleImageAround(scaleByValue, this.getWidth() / 2.0f, this.getHeight() / 2.0f);
	}

	/**
	 * 描画する画像の選択.
	 *
	 * @param uri 画像データuri
	 */
	public void setDrawImage(final Uri uri) {
		ContentResolver contentResolver = this.getContext().getContentResolver();
		if (null == contentResolver) {
			return;
		}
		ParcelFileDescriptor parcelFileDescriptor = null;
		try {
			// Opens the image read-only. A decode that fails without throwing sets mBitmap to
			// null; a caught exception leaves the old bitmap in place.
			parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
			if (parcelFileDescriptor != null) {
				FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
				mBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
			}
		} catch (IOException ex) {
			Log.e("iWnn", "KeyboardThemeTrimmingImageView#setDrawImage(): "
					+ "Failed to load image.", ex);
		} catch (IllegalArgumentException ex) {
			Log.e("iWnn", "KeyboardThemeTrimmingImageView#setDrawImage(): "
					+ "Failed to load image.", ex);
		} catch (IllegalStateException ex) {
			Log.e("iWnn", "KeyboardThemeTrimmingImageView#setDrawImage(): "
					+ "Failed to load image.", ex);
		} catch (SecurityException ex) {
			// パーミッションエラーで読み込み失敗
			Log.e("iWnn", "KeyboardThemeTrimmingImageView#setDrawImage(): "
					+ "Failed to load image.", ex);
		} catch (ActivityNotFoundException ex) {
			Log.e("iWnn", "KeyboardThemeTrimmingImageView#setDrawImage(): "
					+ "Failed to load image.", ex);
		} catch (SQLiteException ex) {
			Log.e("iWnn", "KeyboardThemeTrimmingImageView#setDrawImage(): "
					+ "Failed to load image.", ex);
		} catch (SQLException ex) {
			Log.e("iWnn", "KeyboardThemeTrimmingImageView#setDrawImage(): "
					+ "Failed to load image.", ex);
		} finally {
			// Closes the descriptor in every case, including after a caught exception.
			if (parcelFileDescriptor != null) {
				try {
					parcelFileDescriptor.close();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("iWnn", "KeyboardThemeTrimmingImageView#setDrawImage(): "
							+ "Error closing ParcelFile Descriptor.");
				}
			}
		}	
	}

	/**
	 * キーボードが描画される矩形領域を設定する.
	 *
	 * @param keyboardRect キーボードの矩形
	 */
	public void setKeyboardAreaRect(final RectF keyboardRect) {
		mKeyboardAreaRect.set(keyboardRect);
		final RectF keyboardArea = mKeyboardAreaRect;
		// Until the first onDraw builds the matrix, the rect is only stored.
		if (null != mBitmap && null != mMatrix) {
			if (0 >= mBitmap.getWidth() || 0 >= mBitmap.getHeight()) {
				return;
			}
			final float[] matrixValues = new float[9];
			mMatrix.getValues(matrixValues);
			// 画像とキーボードのスケールの比
			final float scaleW = keyboardArea.width()
					/ (mBitmap.getWidth() * matrixValues[Matrix.MSCALE_X]);
			final float scaleH = keyboardArea.height()
					/ (mBitmap.getHeight() * matrixValues[Matrix.MSCALE_Y]);
			// If the shown bitmap is smaller than the area in either axis, it is scaled up about
			// the origin by the larger ratio; for example, 800 shown over 1000 gives 1.25. It is
			// never scaled down here.
			final float scale = Math.max(scaleW, scaleH);
			if (1.0f < scale) {
				mMatrix.postScale(scale, scale, 0, 0);
				mMatrix.getValues(matrixValues);
			}
			// 画像が矩形外になる場合の補正
			int scrollX = (int) Math.min(0, keyboardArea.left - matrixValues[Matrix.MTRANS_X]);
			scrollX = (0 != scrollX) ?
					scrollX :
					(int) Math.max(0, keyboardArea.right
							- (matrixValues[Matrix.MTRANS_X] + (mBitmap.getWidth() * matrixValues[Matrix.MSCALE_X])));
			int scrollY = (int) Math.min(0, keyboardArea.top - matrixValues[Matrix.MTRANS_Y]);
			scrollY = (0 != scrollY) ?
					scrollY :
					(int) Math.max(0, keyboardArea.bottom
							- (matrixValues[Matrix.MTRANS_Y] + (mBitmap.getHeight() * matrixValues[Matrix.MSCALE_Y])));
			mMatrix.postTranslate(scrollX, scrollY);
		}
	}
}
