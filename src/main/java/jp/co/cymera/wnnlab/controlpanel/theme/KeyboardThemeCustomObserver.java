/*
 * Reacts to value changes for the custom theme screen, with type fixing what each value means.
 * Type 0 takes a KeyboardThemeItem, applies it to the keyboard skin and refreshes the preview. Any
 * other type stores an Integer as the fragment's preview height, which the layout listener
 * subtracts when fitting the preview.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import androidx.lifecycle.Observer;

import jp.co.cymera.wnnlab.KeyboardSkinData;

public final class KeyboardThemeCustomObserver implements Observer {

	public KeyboardThemeCustomObserver(KeyboardThemeCustomFragment parent, int type) {
		this.type = type;
		this.parent = parent;
		return;
	}

	public final int type;
	public final KeyboardThemeCustomFragment parent;

	@Override
	public void onChanged(Object obj) {
		switch (this.type) {
		case 0: {
			KeyboardThemeItem item = (KeyboardThemeItem) obj;
			// Nothing is applied until all three preview views exist.
			if (null != this.parent.previewImageView && null != this.parent.keyboardView && null != this.parent.tabLayout) {
				KeyboardSkinData.getInstance().applyCustomThemeData(this.parent.requireActivity(), item);

				// imageBrightness is divided by 100, so 50 becomes 0.5.
				this.parent.previewImageView.setBrightness((float) item.imageBrightness / 100.0f);
				this.parent.keyboardView.reloadTheme();
				if (2 == this.parent.tabLayout.getSelectedTabPosition()) {
					this.parent.keyboardView.updateSelectedTabPreview();
				}
			}
			break;
		}
		default: {
			this.parent.dispPreviewHeight = (Integer) obj;
		}}
		return;
	}

}
