/*
 * Renders a keyboard preview for the theme settings screen that does not react to touch.
 * setDisplayData builds a keyboard from the saved language, input method and layout settings and
 * caches it in the view model by orientation, or reuses the cached one. updateSelectedTabPreview
 * then shows a key preview for the middle key of the middle row. A call made before the first
 * onDraw only sets pendingKeyPreview, and onDraw replays it once the view has been drawn.
 * placeKeyPreview puts the preview view into a container inside a ConstraintLayout parent, and
 * dismissKeyPreview removes it.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import annotation.ImeMethodTag;

import jp.co.cymera.wnnlab.DefaultSoftKeyboard;
import jp.co.cymera.wnnlab.FlickKeyboardView;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.Keyboard;
import jp.co.cymera.wnnlab.KeyboardLanguagePackData;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnKeyboardFactory;
import jp.co.cymera.wnnlab.WnnUtility;
import jp.co.cymera.wnnlab.controlpanel.KeyboardTypeListPreference;
import jp.co.cymera.wnnlab.jajp.DefaultSoftKeyboardJAJP;
import jp.co.cymera.wnnlab.latin.ex.DefaultSoftKeyboardLatinEx;
import jp.co.cymera.wnnlab.zh.DefaultSoftKeyboardZh;
import preference.PreferenceHelper;
import app.keyboard.HangulKeyboard;

public class KeyboardThemeKeyboardView extends FlickKeyboardView {
    /** The label list for kana-pad preview. */
    public static final String[] kanaPreviewLabels =
        new String[] { "や", "（", "ゆ", "）", "よ" };
    
    /** Whether the key preview should be updated on the next onDraw call. */
    public boolean pendingKeyPreview;
    
    /**
     * Built by setDisplayData: the keyboard and the settings and orientation it was built for.
     */
    public KeyboardBounds keyboardState = null;
    /**
     * The preview view currently added to the preview container. When it is non-null,
     * dismissKeyPreview has a view to remove.
     */
    public View customKeyPreview = null;
    /**
     * Becomes true after the first onDraw. Until then updateSelectedTabPreview only reserves the
     * preview.
     */
    public boolean hasDrawn = false;

    public KeyboardThemeKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pendingKeyPreview = false;
    }
    
    @Override
    public final void initView() {
        // Resources are loaded before the superclass initialization runs.
        loadResources(getContext());
        super.initView();
    }
    
    /**
     * Acts only when the parent is a ConstraintLayout. It adds previewKey to the container and
     * moves the container by translation to this view's position plus (x, y). The dw, width and dh
     * arguments are not read. The container is looked up by id and must exist in the parent.
     */
    @Override
    public final void placeKeyPreview(int x, int y, int dw, int width, int dh, View previewKey) {
        View _parent = (View) getParent();
        if(_parent instanceof ConstraintLayout) {
            ConstraintLayout parent = (ConstraintLayout) _parent;
            ViewGroup customPreview = parent.findViewById(R.id.keyboard_theme_custom_key_preview);
            customKeyPreview = previewKey;
            customPreview.addView(customKeyPreview);
            ConstraintSet editor = new ConstraintSet();
            // Cloning copies the parent's current constraints, so applyTo changes only the two
            // translations and keeps everything else.
            editor.clone(parent);
            editor.getConstraint(R.id.keyboard_theme_custom_key_preview).transform.translationX
                = this.getX() + x;
            editor.getConstraint(R.id.keyboard_theme_custom_key_preview).transform.translationY
                = this.getY() + y;
            editor.applyTo(parent);
        }
    }
    
    @Override
    public final BitmapDrawable getKeyPreviewDrawable(Keyboard.Key key) {
        // Every preview drawable is built with the fixed kana labels above.
        return createKeyPreviewDrawable(key, kanaPreviewLabels);
    }
    
    /**
     * Dismiss the key preview.
     */
    @ImeMethodTag
    public void dismissKeyPreview() {
        // The null check makes repeated calls harmless. Clearing the field afterwards means a
        // later call does not remove a view twice.
        if(customKeyPreview != null) {
            ViewGroup customPreview = ((View) getParent()).findViewById(R.id.keyboard_theme_custom_key_preview);
            customPreview.removeView(customKeyPreview);
            customKeyPreview = null;
        }
    }
    
    /**
     * Returns without action until setDisplayData has built a keyboard and layoutInflater exists.
     * Any earlier preview is dismissed before a new one is shown.
     */
    public final void updateSelectedTabPreview() {
        if(keyboardState == null || keyboardState.keyboard == null) {
            return;
        }
        
        LayoutInflater localLayoutInflater = layoutInflater;
        if (localLayoutInflater == null) {
            return;
        }
        // The text size comes from a freshly inflated preview layout, so the preview uses the size
        // that layout defines.
        keyPreviewTextSize = ((TextView)localLayoutInflater.inflate(R.layout.keyboard_key_preview, null)).getTextSize();
        
        dismissKeyPreview();
        
        // Before the first draw it only reserves the preview. onDraw calls this method again once
        // hasDrawn is true.
        if(!hasDrawn) {
            reserveShowKeyPreview();
            return;
        }
        
        Keyboard keyboard = keyboardState.keyboard;
        // Example: with 4 rows, 4 / 2 = 2 picks the third row; with 10 keys in that row, 10 / 2 =
        // 5 picks the sixth key. That key's first code is then turned back into an index.
        Keyboard.Row row = (Keyboard.Row) keyboard.rows.get(keyboard.rows.size() / 2);
        int column = row.keys.size() / 2;
        int code = ((Keyboard.Key)row.keys.get(column)).codes[0];
        
        int index = keyboard.getKeyIndex(code);
        
        // Type 1 is the 12-key layout. There the preview and flick guide are enabled for that key
        // instead of being shown directly.
        if(1 == keyboardState.keyboardType) {
            previewKeyIndex = index;
            setPreviewEnabled(true);
            setFlickedKeyGuide(true);
            return;
        } else {
            showKeyPreview(index);
        }
    }

    @ImeMethodTag
    public void reserveShowKeyPreview() {
        // Read and cleared by onDraw.
        pendingKeyPreview = true;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // hasDrawn is set before the replay, so the replayed updateSelectedTabPreview passes its
        // hasDrawn check instead of reserving again. The flag is cleared only after the replay.
        hasDrawn = true;
        if(pendingKeyPreview) {
            updateSelectedTabPreview();
            pendingKeyPreview = false;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning false handles no touch, so keys in the preview cannot be pressed.
        return false;
    }

    /**
     * Returns null until setDisplayData has built keyboardState.
     */
    public String getInputModeKeyMainLabel() {
        Context context = getContext();
        if(keyboardState != null) {
            // Language 0 is the branch that builds the jp layouts in setDisplayData.
            if(keyboardState.languageId == 0) {
                return DefaultSoftKeyboardJAJP.getInputModeKeyMainLabel(context);
            } else {
                return DefaultSoftKeyboard.getInputModeKeyMainLabel(context);
            }
        } else {
            return null;
        }
    }

    public int getMyThemePreviewInputMethod() {
        if(keyboardState != null) {
            return keyboardState.inputMethod;
        } else {
            // Falls back to 2 when no keyboard state has been built.
            return 2;
        }
    }

    /**
     * Does nothing on a null view model. The result is stored in viewModel.mPreviewData, so later
     * calls in the same orientation reuse that keyboard instead of rebuilding it.
     */
    public void setDisplayData(MyThemeViewModel viewModel) {
        if(viewModel == null) {
            return;
        }
        // Rebuild when nothing is cached or the stored orientation no longer matches.
        // Otherwise the cached keyboard is reused.
        if(viewModel.mPreviewData == null ||
                viewModel.mPreviewData.orientation != WnnUtility.getAppContext().getResources().getConfiguration().orientation) {
            keyboardState = new KeyboardBounds();
            keyboardState.keyboard = null;
            keyboardState.languageId = 0;
            keyboardState.inputMethod = 0;
            keyboardState.keyboardType = 0;
            keyboardState.languageCategory = 0;
            // The orientation is stored so the cache check above can detect a rotation.
            keyboardState.orientation = WnnUtility.getAppContext().getResources().getConfiguration().orientation;
    
    
            Context context = getContext();
    
            KeyboardLanguagePackData packdata = KeyboardLanguagePackData.getInstance();
            packdata.init(context);
    
            keyboardState.languageId = WnnUtility.getLanguageId(context);
            // When IWnnIME.instance is null, the language data for the current language id is
            // loaded here before the keyboard is built.
            if (IWnnIME.instance == null) {
                int count = packdata.getLanguageIndex(context, keyboardState.languageId);
                packdata.loadLanguage(context, count);
            }
    
            WnnKeyboardFactory wnnKeyboardFactory;
            Resources r = context.getResources();
            SharedPreferences mSharedPreferences = context.getSharedPreferences(PreferenceHelper.getPreferencesName(context), Context.MODE_PRIVATE);
            int keyboardLayoutResId = 0;
            String keyboardId = null;
            int languageType = 3;
            int modeCondition = 1;
            // A language id of -1 is handled like 0 and stored as 0.
            if (keyboardState.languageId == 0 || -1 == keyboardState.languageId) {
                keyboardState.languageId = 0;
    
                int portraitOrLandscape = 0;
    
                // 2 is Configuration.ORIENTATION_LANDSCAPE, so in landscape the landscape keyboard
                // type setting is read.
                if (2 == r.getConfiguration().orientation) {
                    portraitOrLandscape = 1;
                }
    
                String modeData = KeyboardTypeListPreference.getKeyboardType(context, 3, portraitOrLandscape);
    
                languageType = 3;
    
                if (modeData != null) {
                    // With no saved type, the type stays 0 and the qwerty layout is used. A
                    // non-numeric value throws NumberFormatException.
                    keyboardState.keyboardType = Integer.parseInt(modeData);
                }
    
                switch (keyboardState.keyboardType) {
                    case 1:
                        keyboardLayoutResId = R.xml.keyboard_12key_jp_layout;
                        break;
    
                    case 3:
                        // The stored 50-key type is a string parsed as an int, so a non-numeric
                        // value throws. The |= 1 below sets the lowest bit whatever
                        // get50KeyModeCondition returned.
                        String type50key = mSharedPreferences.getString("keyboard_50key_type",
                            r.getString(R.string.keyboard_50key_type_list_item_vertical_right));
                        modeCondition = DefaultSoftKeyboard.get50KeyModeCondition(Integer.parseInt(type50key));
                        keyboardLayoutResId = R.xml.keyboard_50key_jp_layout;
                        modeCondition |= 1;
                        break;
    
                    default:
                        keyboardLayoutResId = R.xml.keyboard_qwerty_jp_layout;
                        break;
                }
    
            } else {
    
                // Languages other than Japanese always use keyboard type 0; their layout is chosen
                // by language category.
                keyboardState.keyboardType = 0;
                keyboardState.languageCategory = packdata.getLangCategory(context);
                modeCondition = 5;
    
                switch (keyboardState.languageCategory) {
                    case 2:
                        if (15 == keyboardState.languageId) {
                            keyboardState.inputMethod = Integer.valueOf(mSharedPreferences.getString("input_method_for_zhtw",
                                    r.getString(R.string.chinese_tw_input_method_default_value)));
                        } else if (14 == keyboardState.languageId) {
                            keyboardState.inputMethod = Integer.valueOf(mSharedPreferences.getString("input_method_for_zhcn",
                                    r.getString(R.string.chinese_cn_input_method_default_value)));
                        } else {
                            keyboardState.inputMethod = Integer.valueOf(mSharedPreferences.getString("input_method_for_zhhk",
                                    r.getString(R.string.chinese_hk_input_method_default_value)));
                        }
    
                        int keyboardMode = keyboardState.inputMethod;
                        int languageId = keyboardState.languageId;
    
                        String[] puncList = DefaultSoftKeyboardZh.punctuationSymbols;
    
                        // Pinyin for language 14, and any method outside 1–5, leave keyboardId
                        // null, so the factory is built from the resource id instead.
                        if (1 == keyboardMode) {
                            if (14 != languageId) {
                                keyboardId = "keyboardOriginalPinyin";
                            }
                        } else if (2 == keyboardMode || 3 == keyboardMode) {
                            keyboardId = "keyboardOriginalCangjie";
                        } else if (4 == keyboardMode) {
                            keyboardId = "keyboardOriginalStroke";
                        } else if (5 == keyboardMode) {
                            keyboardId = "keyboardOriginalJyutping";
                        }
                        modeCondition = DefaultSoftKeyboardZh.getOriginalModeId(languageId, keyboardMode);
    
                        keyboardLayoutResId = 8;
                        break;
    
                    case 3:
                        String[] puncListEx = HangulKeyboard.punctuationKeys;
                        keyboardLayoutResId = 8;
                        modeCondition = 8;
                        break;
    
                    case 4:
                        modeCondition = DefaultSoftKeyboardLatinEx.getModeCondition(keyboardState.languageId, 3);
                        keyboardLayoutResId = 8;
                        break;
    
                    default:
                        // For an unknown category, languageType becomes 0 and the layout id stays
                        // 0.
                        languageType = 0;
                        break;
                }
            }
    
            // A named keyboardId takes precedence over keyboardLayoutResId.
            if (keyboardId != null) {
                wnnKeyboardFactory = new WnnKeyboardFactory(context, keyboardId);
            } else {
                wnnKeyboardFactory = new WnnKeyboardFactory(context, keyboardLayoutResId);
            }
            // Base flags differ when the keyboard mode can be hidden.
            if (r.getBoolean(R.bool.hide_keyboard_mode_default_value) && IWnnIME.hideKeyboardModeSupported){
                // Either set of base flags is ORed on top of the mode bits chosen above.
                modeCondition |= -1789848064;
            } else {
                modeCondition |= 1431377408;
            }
    
            keyboardState.keyboard = wnnKeyboardFactory.createKeyboard(languageType, keyboardState.keyboardType, modeCondition);
            if (keyboardState.keyboard != null) {
                // The key with code -101 gets the enter icon in place of its label. If no such key
                // exists, the keyboard is left unchanged.
                int index = keyboardState.keyboard.getKeyIndex(-101);
                if (index >= 0) {
                    Keyboard.Key enterKey = keyboardState.keyboard.getKey(index);
                    enterKey.label = null;
                    enterKey.icon = WnnUtility.getDrawable(context, r, R.drawable.key_enter);
                }
    
                // When createKeyboard returns null, the view keeps its previous keyboard, and
                // updateSelectedTabPreview later returns early.
                setKeyboard(keyboardState.keyboard);
            }
            // The state is cached even when its keyboard is null. The next call in the same
            // orientation then takes the reuse branch.
            viewModel.mPreviewData = keyboardState;
        } else {
            // Reuse path: no settings are read and the cached keyboard is set directly.
            keyboardState = viewModel.mPreviewData;
            setKeyboard(keyboardState.keyboard);
        }
    }
}
