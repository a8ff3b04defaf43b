package jp.co.cymera.wnnlab.controlpanel;

import androidx.preference.Preference;

/** The web API list's parts: its preference and the listener to its changes. */
public class WebApiListCommon {
    /** The web API list preference. */
    public WebApiListPreference preference;

    /** The listener to the list's changes. */
    public Preference.OnPreferenceChangeListener listener;
}
