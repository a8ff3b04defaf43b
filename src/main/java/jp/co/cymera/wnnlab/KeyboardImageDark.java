/*
 * An empty activity that only inherits the platform Activity behavior.
 */
package jp.co.cymera.wnnlab;

import android.app.Activity;

public class KeyboardImageDark extends Activity { }
