package jp.co.cymera.wnnlab.controlpanel.languages;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import annotation.ImeMethodTag;

import jp.co.cymera.wnnlab.ViewModelHolder;

public class SelectLanguagesViewModel
extends ViewModelHolder {
	/**
	 * Preference update LiveData.
	 */
	public MutableLiveData preferenceUpdateLiveData = null;

	/**
	 * LiveData for Language Pack installation status.
	 */
	public MutableLiveData installationStatusLiveData = null;

	/**
	 * LiveData for Last Enable Language.
	 */
	public MutableLiveData lastEnabledLiveData = null;

	/**
	 * Creates the LiveData that are still missing: preference updates, the last enabled
	 * languages and the installation status.
	 */
	public void initialize() {
		if (preferenceUpdateLiveData == null) {
			preferenceUpdateLiveData = new MutableLiveData();
		}
		if (lastEnabledLiveData == null) {
			lastEnabledLiveData = new MutableLiveData();
		}
		getLanguagePackInstallationStatusHandleLiveData();
	}

	/**
	 * Get handle to LiveData for Language Pack installation status.<br>
	 * Return LiveData instance.
	 *
	 * @return LiveData instance
	 */
	@ImeMethodTag
	public LiveData getLanguagePackInstallationStatusHandleLiveData() {
		// Created lazily on first request. Later calls return the same instance, so registering
		// and removing an observer act on one LiveData.
		if (installationStatusLiveData == null) {
			installationStatusLiveData = new MutableLiveData();
		}

		return installationStatusLiveData;
	}
}
