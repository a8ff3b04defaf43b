package jp.co.cymera.wnnlab.controlpanel.theme;

/**
 * Settings of one my theme, as KeyboardThemeData saves and loads them.<br>
 */
public final class KeyboardThemeItem {

	/** file name of the background image. */
	public String imageName = null;
	/** brightness of the background image in percent. */
	public int imageBrightness = 0;
	/** key top edging: 1 on, 0 off. */
	public int keyTopEdge = 0;
	/** colour of the key top characters. */
	public int keyTopCharColor = 0;
	/** colour of the key top edging. */
	public int keyTopEdgeColor = 0;
	/** colour of the key preview characters. */
	public int keyPreviewCharColor = 0;
	/** background colour of the key preview. */
	public int keyPreviewBgColor = 0;
	/** key frame type. */
	public int keyFrame = 0;
	/** character colour of the input mode select key. */
	public int keyInputModeSelectCharColor = 0;
	/** colour of the key frame. */
	public int keyFrameColor = 0;
	/** background colour of the enter key. */
	public int keyEnterBgColor = 0;
	/** edging colour of the input mode select key. */
	public int keyInputModeSelectEdgeColor = 0;
}
