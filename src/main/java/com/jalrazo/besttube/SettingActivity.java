/*
 * Builds the app's settings screen in code rather than from a resource. onCreate installs a
 * preference tree with a search group and a download group, each stored under a key from C in the
 * default shared preferences. Unchecking the search-history box also clears stored search
 * suggestions at once. An options menu offers a back item that closes the screen.
 */
package com.jalrazo.besttube;

import android.content.SearchRecentSuggestionsProvider;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.SearchRecentSuggestions;
import android.view.Menu;
import android.view.MenuItem;

public class  SettingActivity extends PreferenceActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setPreferenceScreen(createPreferenceHierarchy());
	}

	private PreferenceScreen createPreferenceHierarchy() {

		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		// Search category
		PreferenceCategory keywordPreference = new PreferenceCategory(this);
		keywordPreference.setTitle(R.string.search_option);
		root.addPreference(keywordPreference);

		CheckBoxPreference historyPref = new CheckBoxPreference(this);
		historyPref.setKey(C.KEY_SEARCH_OPTION);
		historyPref.setTitle(R.string.save_keyword_his);
		historyPref.setSummary(R.string.save_keyword_his_summary);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to true, so search history is saved until the user opts out; the checkbox
		// mirrors the stored value before it is shown.
		boolean flag = prefs.getBoolean(C.KEY_SEARCH_OPTION, true);
		historyPref.setChecked(flag);
		
		historyPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if(newValue instanceof Boolean){
					boolean flag = (Boolean)newValue;
					// Only a change to false clears the history; turning saving back on restores
					// nothing.
					if(!flag){
						SearchRecentSuggestions suggestions =
				            new SearchRecentSuggestions(SettingActivity.this,
				                    "com.jalrazo.besttube.keywords",
				                    SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
						suggestions.clearHistory();
					}
				}
				// Returning true lets the preference persist the new value; returning false would
				// reject the toggle.
				return true;
			}
			
		});
		keywordPreference.addPreference(historyPref);
		
		//Download Category
		PreferenceCategory downloadPreference = new PreferenceCategory(this);
		downloadPreference.setTitle(R.string.download_option);
		root.addPreference(downloadPreference);
		ListPreference listPref = new ListPreference(this);
		listPref.setEntries(R.array.download_opt_labels);
		listPref.setEntryValues(R.array.download_opt_values);
		listPref.setDialogTitle(R.string.download_parallel_title2);
		listPref.setKey(C.KEY_PARALLEL_OPTION);
		listPref.setTitle(R.string.download_parallel_title1);
		// The summary is fixed text and the list is disabled, so the parallel-download choice
		// can't be edited on this screen.
		listPref.setSummary(" 2 tasks");
		listPref.setEnabled(false);
		downloadPreference.addPreference(listPref);
		CheckBoxPreference downloadingPlayPref = new CheckBoxPreference(this);
		downloadingPlayPref.setKey(C.KEY_DOWNLOAD_PLAY);
		downloadingPlayPref.setTitle(R.string.dling_play_title);
		downloadingPlayPref.setSummary(R.string.dling_play_summary);
		// Unlike search history, playing while downloading defaults to off.
		boolean dlFlag = prefs.getBoolean(C.KEY_DOWNLOAD_PLAY, false);
		downloadingPlayPref.setChecked(dlFlag);
		downloadPreference.addPreference(downloadingPlayPref);
		
		return root;
	}
	
	//options menu
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.setting_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()){
			case R.id.menu_back:
				finish();
				break;
		}
		// Returns true for every item, including ones not handled, which marks the menu event as
		// consumed.
		return true;
	}
}
