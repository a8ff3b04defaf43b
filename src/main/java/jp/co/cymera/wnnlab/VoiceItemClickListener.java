/*
 * Plays or explains a voice item when it is tapped in one of four lists. The item name comes from
 * voiceSettings, and a per-name preference decides the path. A visible item is played with its
 * thumbnail, using either a voice tag entry in voiceManager or a raw resource in the plugin
 * package. A hidden item shows a dialog with a hint and a thumbnail chosen by its number. That
 * number is read from an underscore-separated field of the name.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogParams;
import voicetag.VoiceTagEntry;

/**
 * Handles taps in the voice lists. The list view id (0 to 3) selects the list in voiceItemsByTab,
 * and the position selects the item name.
 */
public final class VoiceItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Holds the per-tab item lists and the voice thumbnails. Both are read only while this
     * object's lock is held.
     */
    public final ContentLinkageManager voiceSettings;
    public final SharedPreferences preferences;
    /**
     * Used for the voice tag lookup and the skin resources on the visible path. The hidden path
     * uses ExternalContentData.getInstance instead.
     */
    public final ExternalContentData voiceManager;
    /**
     * Context for the plugin query on the visible path. The hidden path uses IWnnIME.instance
     * instead.
     */
    public final IWnnIME ime;

    public VoiceItemClickListener(ContentLinkageManager contentLinkageManager, SharedPreferences sharedPreferences, ExternalContentData externalContentData, IWnnIME iWnnIME) {
        this.voiceSettings = contentLinkageManager;
        this.preferences = sharedPreferences;
        this.voiceManager = externalContentData;
        this.ime = iWnnIME;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long rowId) {
        int listId = parent.getId();
        // Clicks from any list whose id is outside 0 to 3 are ignored.
        if (listId >= 0 && listId <= 3) {
            String name;
            // voiceItemsByTab and voiceThumbnails are both read under the lock on voiceSettings.
            synchronized (voiceSettings) {
                name = (String) voiceSettings.voiceItemsByTab[listId].get(position);
            }
            String visibleKey = "voice_visible_" + name;
            // A name with no stored flag counts as hidden and gets the hint dialog.
            boolean visible = preferences.getBoolean(ContentLinkageManager.prefixedKey(visibleKey), false);
            String[] parts = name.split("_");
            int number;
            // The number is the third underscore-separated field when isSkinOrVoiceTag accepts the
            // name, otherwise the second. For example, "a_7" on the second path splits into
            // ["a","7"] and gives 7. A missing field or non-digits throw before anything is shown
            // or played.
            if (ContentLinkageManager.isSkinOrVoiceTag(name)) {
                number = Integer.parseInt(parts[2]);
            } else {
                number = Integer.parseInt(parts[1]);
            }
            if (!visible) {
                // With no IME instance a hidden item does nothing.
                IWnnIME iWnnIME = IWnnIME.instance;
                if (iWnnIME != null) {
                    BaseInputView currentView = (BaseInputView) iWnnIME.getCurrentDefaultSoftKeyboard().getCurrentView();
                    Context context = currentView.getContext();
                    AlertDialogBuilder builder = new AlertDialogBuilder(context, R.style.Theme_AlertDialog_Nontitle);
                    ExternalContentData contentData = ExternalContentData.getInstance();
                    boolean external = ContentLinkageManager.isSkinOrVoiceTag(name);
                    String[] info;
                    // External names are looked up as voice tag entries, and others are queried
                    // from the plugin package. A null result ends the click with nothing shown.
                    if (external) {
                        info = contentData.findVoiceTagEntry(name);
                    } else {
                        String packageName = ContentLinkageManager.pluginPackage;
                        info = ExternalContentData.queryVoiceTagInfo(iWnnIME, packageName, name);
                    }
                    if (info != null) {
                        // This runs before voiceTagData, the strings and the drawables are read
                        // below.
                        contentData.loadSetting(ContentLinkageManager.pluginDataName, "settingfile_voice");
                        if (external) {
                            ArrayList<VoiceTagEntry> list = contentData.voiceTagData;
                            VoiceTagEntry entry;
                            // An external number outside the voice tag list ends the click with no
                            // dialog.
                            if (list != null && number >= 0 && number < list.size()) {
                                entry = list.get(number);
                            } else {
                                entry = null;
                            }
                            if (entry == null) {
                                return;
                            }
                            // external entries are numbered from 0
                            number++;
                        }
                        String hint;
                        Drawable drawable;
                        // Only numbers 1, 2 and 3 have a hint and a thumbnail, and any other
                        // number ends the click. Example: external tag number 1 becomes 2 above
                        // and selects voice_hint_2 and voice_thumbnail_2.
                        if (number != 1) {
                            if (number != 2) {
                                if (number != 3) {
                                    return;
                                }
                                hint = contentData.getString("voice_hint_3");
                                drawable = contentData.getDrawable("voice_thumbnail_3");
                            } else {
                                hint = contentData.getString("voice_hint_2");
                                drawable = contentData.getDrawable("voice_thumbnail_2");
                            }
                        } else {
                            hint = contentData.getString("voice_hint_1");
                            drawable = contentData.getDrawable("voice_thumbnail_1");
                        }
                        // Both the hint and the thumbnail are needed; if either is missing, no
                        // dialog appears.
                        if (drawable != null && hint != null) {
                            // Bounds are set to the drawable's own size, so the span draws it at
                            // that size.
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            FontMetricsImageSpan span = new FontMetricsImageSpan(drawable, 0);
                            // The hint is a format string filled with the first character of
                            // info[2], so info[2] must not be empty.
                            String message = String.format(hint, info[2].substring(0, 1));
                            SpannableString text = new SpannableString(message);
                            // The image span covers the message's first character, from 0 to 1.
                            WnnUtility.setSpan(text, span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            AlertDialogParams params = builder.params;
                            params.message = text;
                            params.cancelable = true;
                            builder.setPositiveButton(R.string.ti_launcher_btn_txt, null);
                            // The dialog is stored in currentView.currentDialog before showDialog
                            // runs.
                            currentView.showDialog(currentView.currentDialog = builder.create(), true, null);
                            return;
                        }
                    }
                }
            } else {
                // A voice tag entry is tried first. Its info[1] is the sound URI, and the
                // thumbnail is taken at index number, so tag numbers here count from 0.
                String[] info = this.voiceManager.findVoiceTagEntry(name);
                if (info != null) {
                    String uri = info[1];
                    synchronized (voiceSettings) {
                        ContentLinkageManager.playSound(view.getContext(), uri, voiceSettings.voiceThumbnails.get(number), true);
                        return;
                    }
                }
                // Otherwise the sound is a raw resource in the plugin package named by
                // packageInfo[1], addressed by an android.resource URI built from its numeric id.
                // The thumbnail is taken at number - 1, so these numbers count from 1; for
                // example, number 1 uses thumbnail 0.
                String[] packageInfo = ExternalContentData.queryVoiceTagInfo(ime, ContentLinkageManager.pluginPackage, name);
                if (packageInfo != null) {
                    Resources resources = this.voiceManager.getSkinResources();
                    if (resources != null) {
                        Integer resId = resources.getIdentifier(packageInfo[1], "raw", ContentLinkageManager.pluginPackage);
                        String uri = "android.resource://" + ContentLinkageManager.pluginPackage + "/" + resId;
                        synchronized (voiceSettings) {
                            ContentLinkageManager.playSound(view.getContext(), uri, voiceSettings.voiceThumbnails.get(number - 1), false);
                            return;
                        }
                    }
                }
            }
        }
    }
}
