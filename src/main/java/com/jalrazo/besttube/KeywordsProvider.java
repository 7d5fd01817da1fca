package com.jalrazo.besttube;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Recent search keywords, offered by the search UI. VideosActivity saves them and SettingActivity
 * clears them under this authority and mode.
 */
public class KeywordsProvider extends SearchRecentSuggestionsProvider {
	public KeywordsProvider() {
		setupSuggestions("com.jalrazo.besttube.keywords", DATABASE_MODE_QUERIES);
	}
}
