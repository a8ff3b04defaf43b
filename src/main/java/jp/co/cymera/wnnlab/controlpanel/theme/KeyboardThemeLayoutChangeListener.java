/*
 * On each layout change, shrinks a keyboard preview to fit its root layout, on either the custom
 * theme screen or the trimming screen. It works out how many times the keyboard view exceeds the
 * available room. Only when that factor is above 1 does it apply a ConstraintSet that divides the
 * preview size by it. On the trimming screen, a layout change of the keyboard view also gives the
 * trimming image view its crop area.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.res.Configuration;
import android.graphics.RectF;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import jp.co.cymera.wnnlab.R;

/**
 * type chooses the parent and behaviour: 0 KeyboardThemeCustomFragment, 1 MyThemeTrimmingFragment.
 * A parent of another class throws ClassCastException.
 */
public final class KeyboardThemeLayoutChangeListener implements View.OnLayoutChangeListener {

	public KeyboardThemeLayoutChangeListener(int type, Object parent) {
		this.type = type;
		this.parent = parent;
		return;
	}

	public final int type;
	public final Object parent;

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		switch (this.type) {
		case 0: {
			KeyboardThemeCustomFragment _this = (KeyboardThemeCustomFragment) this.parent;
			if (_this.rootLayout == v) {
				// Skips passes before the root and keyboard have a size.
				if (0 < _this.rootLayout.getWidth() && 0 < _this.rootLayout.getHeight()) {
					if (null != _this.keyboardView && 0 < _this.keyboardView.getWidth() && 0 < _this.keyboardView.getHeight()) {
						float heightScale;
						// In landscape the room is half the root height minus the zoom button and
						// the shown key preview height, against half the keyboard height. For
						// example, root 1000, button 100, preview 0 and keyboard 600 give 300 /
						// 400 = 0.75.
						if (Configuration.ORIENTATION_LANDSCAPE == _this.screenOrientation) {
							View zoomBtnLayout = v.findViewById(R.id.keyboard_theme_custom_preview_zoom_btn);
							heightScale = (float) _this.keyboardView.getHeight() / 2.0f / ((float) _this.rootLayout.getHeight() / 2.0f - zoomBtnLayout.getHeight() - _this.dispPreviewHeight);
						} else {
							heightScale = (float) _this.keyboardView.getHeight() / ((float) _this.rootLayout.getHeight() - _this.dispPreviewHeight);
						}
						// 横画面かつズームしていない場合はプレビューを幅の半分に収める
						float widthDivisor = (Configuration.ORIENTATION_LANDSCAPE != _this.screenOrientation || _this.previewEnlarged) ? 1.0f : 2.0f;
						// The larger of the width and height factors wins, so both fit. For
						// example, in landscape without enlargement, root width 2000 and keyboard
						// width 2000 give 2000 / 1000 = 2, so a 2000 x 600 keyboard is shown at
						// 1000 x 300.
						float scale = Math.max((float) _this.keyboardView.getWidth() / ((float) _this.rootLayout.getWidth() / widthDivisor), heightScale);
						if (1.0f < scale) {
							ConstraintSet set = new ConstraintSet();
							set.clone(_this.rootLayout);
							set.constrainWidth(R.id.keyboard_theme_custom_preview, (int) ((float) _this.keyboardView.getWidth() / scale));
							set.constrainHeight(R.id.keyboard_theme_custom_preview, (int) ((float) _this.keyboardView.getHeight() / scale));
							set.applyTo(_this.rootLayout);
						}
					}
				}
			}
			break;
		}
		case 1: {
			MyThemeTrimmingFragment _this = (MyThemeTrimmingFragment) this.parent;
			if (v == _this.rootLayout) {
				if (0 < _this.rootLayout.getWidth() && 0 < _this.rootLayout.getHeight()) {
					// Same fit with no preview height or zoom allowance; a keyboard that already
					// fits keeps its size.
					float scale = Math.max((float) _this.keyboardView.getWidth() / (float) _this.rootLayout.getWidth(), (float) _this.keyboardView.getHeight() / (float) _this.rootLayout.getHeight());
					if (1.0f < scale) {
						ConstraintSet set = new ConstraintSet();
						set.clone(_this.rootLayout);
						set.constrainWidth(R.id.triming_keyboard, (int) ((float) _this.keyboardView.getWidth() / scale));
						set.constrainHeight(R.id.triming_keyboard, (int) ((float) _this.keyboardView.getHeight() / scale));
						set.applyTo(_this.rootLayout);
					}
				}
			} else if (v == _this.keyboardView) {
				// getLeft and the others are relative to the keyboard view's parent, so the rect
				// is in the parent's coordinates.
				_this.trimmingImageView.setKeyboardAreaRect(new RectF(_this.keyboardView.getLeft(), _this.keyboardView.getTop(), _this.keyboardView.getRight(), _this.keyboardView.getBottom()));
				_this.trimmingImageView.invalidate();
			}
			break;
		}
		default: {
			throw new java.lang.NullPointerException();
		}}
		return;
	}

}
