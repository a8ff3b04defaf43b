package jp.co.cymera.wnnlab.controlpanel.theme;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Theme data.<br>
 */
public final class ThemeListItem {

	/**
	 * brightness of image, in percent.
	 */
	public int brightness = 100;
	/**
	 * background image.
	 */
	public Drawable background = null;
	/**
	 * image URI.
	 */
	public Uri imageUri = null;
	/**
	 * display label of theme.
	 */
	public CharSequence label = null;
	/**
	 * name of theme.
	 */
	public String name = null;
}
