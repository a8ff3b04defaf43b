package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;

import jp.co.cymera.wnnlab.R;

import n.m2_2;

/**
 * type chooses the parent and behaviour: 0 KeyboardThemeCustomFragment, 1 MyThemeTrimmingFragment,
 * 2 SearchView. A parent of another class throws ClassCastException.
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
				// Wait until the root and the keyboard have a size; this also keeps the divisions
				// below away from zero.
				if (0 < _this.rootLayout.getWidth() && 0 < _this.rootLayout.getHeight()) {
					if (null != _this.keyboardView && 0 < _this.keyboardView.getWidth() && 0 < _this.keyboardView.getHeight()) {
						float heightScale;
						// Orientation 2 is landscape. There, half the root height, less the zoom
						// buttons and dispPreviewHeight, is set against half the keyboard height.
						if (2 == _this.screenOrientation) {
							View zoomBtnLayout = v.findViewById(R.id.keyboard_theme_custom_preview_zoom_btn);
							heightScale = (float) _this.keyboardView.getHeight() / 2.0f / ((float) _this.rootLayout.getHeight() / 2.0f - zoomBtnLayout.getHeight() - _this.dispPreviewHeight);
						} else {
							heightScale = (float) _this.keyboardView.getHeight() / ((float) _this.rootLayout.getHeight() - _this.dispPreviewHeight);
						}
						// 横画面かつズームしていない場合はプレビューを幅の半分に収める
						float widthDivisor = (2 != _this.screenOrientation || _this.previewZoomed) ? 1.0f : 2.0f;
						// scale tells how far the keyboard exceeds the space left. Only values
						// above 1 change the layout, passing the keyboard's size divided by scale
						// for the preview. Example: keyboard 1080x600 in a portrait root 900x1600
						// with dispPreviewHeight 200 gives max(1.2, 0.43) = 1.2, hence 900x500.
						float scale = Math.max((float) _this.keyboardView.getWidth() / ((float) _this.rootLayout.getWidth() / widthDivisor), heightScale);
						if (1.0f < scale) {
							y.l_2 set = new y.l_2();
							set.c(_this.rootLayout);
							set.h(R.id.keyboard_theme_custom_preview, (int) ((float) _this.keyboardView.getWidth() / scale));
							set.e(R.id.keyboard_theme_custom_preview, (int) ((float) _this.keyboardView.getHeight() / scale));
							set.a(_this.rootLayout);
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
					// Same fitting as above, with no preview height or zoom buttons.
					float scale = Math.max((float) _this.keyboardView.getWidth() / (float) _this.rootLayout.getWidth(), (float) _this.keyboardView.getHeight() / (float) _this.rootLayout.getHeight());
					if (1.0f < scale) {
						y.l_2 set = new y.l_2();
						set.c(_this.rootLayout);
						set.h(R.id.triming_keyboard, (int) ((float) _this.keyboardView.getWidth() / scale));
						set.e(R.id.triming_keyboard, (int) ((float) _this.keyboardView.getHeight() / scale));
						set.a(_this.rootLayout);
					}
				}
			} else if (v == _this.keyboardView) {
				// The keyboard's bounds become the crop area of the trimming view, which is then
				// redrawn.
				_this.trimmingImageView.setKeyboardAreaRect(new RectF(_this.keyboardView.getLeft(), _this.keyboardView.getTop(), _this.keyboardView.getRight(), _this.keyboardView.getBottom()));
				_this.trimmingImageView.invalidate();
			}
			break;
		}
		case 2: {
			SearchView _this = (SearchView) this.parent;
			AutoCompleteTextView search = _this.q;
			View anchor = _this.y;
			// Skipped until the anchor has a real width. The dropdown offset and width are then
			// computed from that width, the popup background padding and, when _this.N is set, the
			// icon width plus text padding.
			if (anchor.getWidth() > 1) {
				Resources res = _this.getContext().getResources();
				int horizontalPadding = _this.s.getPaddingLeft();
				 Rect popupPadding = new Rect();
				int iconOffset = 0;
				boolean isLayoutRtl = m2_2.a(_this);
				if (_this.N) {
					iconOffset = res.getDimensionPixelSize(R.dimen.abc_dropdownitem_icon_width) + res.getDimensionPixelSize(R.dimen.abc_dropdownitem_text_padding_left);
				}
				search.getDropDownBackground().getPadding(popupPadding);
				search.setDropDownHorizontalOffset(isLayoutRtl ? -popupPadding.left: horizontalPadding - (popupPadding.left + iconOffset));
				search.setDropDownWidth(anchor.getWidth() + popupPadding.left + popupPadding.right + iconOffset - horizontalPadding);
			}
			break;
		}
		default: {
			throw new java.lang.NullPointerException();
		}}
		return;
	}

}
