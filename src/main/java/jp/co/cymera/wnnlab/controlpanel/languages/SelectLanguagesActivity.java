/*
 * Hosts the language selection screen and ties it to a SelectLanguagesViewModel held per activity.
 * onCreate creates and initializes the view model and observes its installation-status LiveData
 * with an observer that finishes the activity. It also hands the view model to the
 * KeyboardLanguagePackData singleton and adds SelectLanguagesFragment on first creation. While no
 * IWnnIME instance exists, a receiver forwards language pack installs to the singleton. onDestroy
 * undoes each of these registrations.
 */
package jp.co.cymera.wnnlab.controlpanel.languages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import annotation.ImeMethodTag;

import jp.co.cymera.wnnlab.BaseActivity;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.KeyboardLanguagePackData;
import jp.co.cymera.wnnlab.R;

public class SelectLanguagesActivity
extends BaseActivity {
	/** Reference to observer for this view model */
	public final Observer<Integer> languageStatusObserver = new Observer<Integer>() {
		@Override
		@ImeMethodTag
		public void onChanged(final Integer status) {
			// Any posted status, whatever its value, closes the screen.
			SelectLanguagesActivity.this.finish();
		}
	};
	
	/** Install detect receiver */
	public InstallReceiverForLangPacks installReceiver = null;
	
	/** {@inheritDoc} */
	@Override
	public final void initViewModel() {
		// Scoped to this activity, so the fragment's lookup through requireActivity() returns the
		// same instance.
		ViewModelProvider provider = new ViewModelProvider(this);
		SelectLanguagesViewModel viewModel = provider.get(SelectLanguagesViewModel.class);
		this.viewModel = viewModel;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.select_languages_activity);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// BaseActivity.onCreate made the view model (initViewModel).
		SelectLanguagesViewModel viewModel = (SelectLanguagesViewModel) this.viewModel;
		// The same observer instance is passed to removeObserver(...) in onDestroy, so these two
		// calls must stay paired.
		viewModel.getLanguagePackInstallationStatusHandleLiveData()
		         .observeForever(languageStatusObserver);
		// Creates any missing LiveData fields, so later observers and setValue callers such as
		// SelectLanguagesDataStore find them set.
		viewModel.initialize();
		
		KeyboardLanguagePackData packData = KeyboardLanguagePackData.getInstance();
		// The singleton keeps this view model until onDestroy sets it back to null.
		packData.setSelectLanguagesViewModel(viewModel);
		
		// If service is stopped, register install intent receiver
		if ((IWnnIME.instance == null) && (installReceiver == null)) {
			// Registered only while the input method service is not running, and at most once,
			// since onDestroy unregisters it and clears the field.
			installReceiver = new InstallReceiverForLangPacks();
			IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			// ACTION_PACKAGE_ADDED carries a package URI, so the filter must name that scheme or
			// no broadcast matches.
			packageFilter.addDataScheme("package");
			registerReceiver(installReceiver, packageFilter);
		}
		
		// On recreation the fragment manager restores the existing fragment, so a new one is added
		// only on first creation.
		if (savedInstanceState == null) {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.select_languages_activity_container, new SelectLanguagesFragment());
			transaction.commit();
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		
		SelectLanguagesViewModel viewModel = (SelectLanguagesViewModel) this.viewModel;
		// observeForever has no lifecycle owner, so without this removal the view model would keep
		// calling into a destroyed activity.
		viewModel.getLanguagePackInstallationStatusHandleLiveData().removeObserver(languageStatusObserver);
		
		KeyboardLanguagePackData packData = KeyboardLanguagePackData.getInstance();
		packData.setSelectLanguagesViewModel(null);
		
		// If install receiver is exist, unregister it
		if (installReceiver != null) {
			unregisterReceiver(installReceiver);
			installReceiver = null;
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			// The up arrow behaves like back, and every item, handled or not, is reported as
			// consumed.
			getOnBackPressedDispatcher().onBackPressed();
		}
		return true;
	}
	
	/**
	 * Receiver class for install notification
	 */
	@ImeMethodTag
	public static class InstallReceiverForLangPacks extends BroadcastReceiver {
		/** {@inheritDoc} */
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// A reinstall sets EXTRA_REPLACING and is ignored, so only fresh installs count.
			if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				Uri iwnnlangPackUri = intent.getData();
				if (iwnnlangPackUri != null) {
					String pkgName = iwnnlangPackUri.getSchemeSpecificPart();
					if (pkgName != null) {
						KeyboardLanguagePackData packData = KeyboardLanguagePackData.getInstance();
						// Dropping the last dot segment must leave the language pack prefix, as
						// jp.co.cymera.wnnext.languagepack.xx does. Otherwise the whole name must
						// equal the cloud package.
						String pkgHeader = pkgName.substring(0, pkgName.lastIndexOf('.'));
						if (pkgHeader.equals("jp.co.cymera.wnnext.languagepack")
						 || pkgName.equals("jp.co.cymera.wnnext.cloudwnn.ja")) {
							packData.onLanguagePackInstalled(context);
						}
					}
				}
			}
		}
	}
}
