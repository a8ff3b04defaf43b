/*
 * Holds two lists of theme list items, the user's own themes and the keyboard background images,
 * plus mDeleteLiveData. The getters return the stored lists themselves. onCleared empties and
 * drops both lists, so afterwards the getters return null until the lists are set again.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import java.util.ArrayList;

import androidx.annotation.Keep;

import jp.co.cymera.wnnlab.ViewModelHolder;

public class ThemeListViewModel extends ViewModelHolder {

	/** マイテーマアイテムリスト  */
	public ArrayList<ThemeListItem> mMyThemeItems = null;

	/** キーボード背景画像リスト  */
	public ArrayList<ThemeListItem> mKeyboardImageItems = null;

	public androidx.lifecycle.MutableLiveData mDeleteLiveData = null;

	@Override
	public final void onCleared() {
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
	@Keep
	public ArrayList<ThemeListItem> getListKeyboardImageItems() {
		return mKeyboardImageItems;
	}

	/**
	 * マイテーマリスト.
	 *
	 * @return ArrayList マイテーマリスト
	 */
	@Keep
	public ArrayList<ThemeListItem> getListMyThemeItems() {
		return mMyThemeItems;
	}

}
