package jp.co.cymera.wnnlab.controlpanel.theme;

import java.util.ArrayList;

import jp.co.cymera.wnnlab.ViewModelHolder;

public class ThemeListViewModel extends ViewModelHolder {

	/** マイテーマアイテムリスト  */
	public ArrayList<ThemeListItem> mMyThemeItems = null;

	/** キーボード背景画像リスト  */
	public ArrayList<ThemeListItem> mKeyboardImageItems = null;

	public androidx.lifecycle.r_2 mLoadingLiveData = null;

	@Override
	public final void onCleared() {
		// The lists are cleared before being dropped, so any caller still holding them from the
		// getters sees them empty.
		if (mMyThemeItems != null) {
			mMyThemeItems.clear();
			mMyThemeItems = null;
		}

		if (mKeyboardImageItems != null) {
			mKeyboardImageItems.clear();
			mKeyboardImageItems = null;
		}
	}

	/**
	 * キーボード背景画像リスト.
	 *
	 * @return ArrayList キーボード背景画像リスト
	 */
	@e.a_2
	public ArrayList<ThemeListItem> getListKeyboardImageItems() {
		return mKeyboardImageItems;
	}

	/**
	 * マイテーマリスト.
	 *
	 * @return ArrayList マイテーマリスト
	 */
	@e.a_2
	public ArrayList<ThemeListItem> getListMyThemeItems() {
		return mMyThemeItems;
	}

}
