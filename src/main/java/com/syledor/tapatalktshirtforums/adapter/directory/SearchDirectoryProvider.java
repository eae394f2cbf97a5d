/*
 * Provides recent-search suggestions by recording the query text of past directory searches.
 */
package com.syledor.tapatalktshirtforums.adapter.directory;

import android.content.SearchRecentSuggestionsProvider;

public class SearchDirectoryProvider extends SearchRecentSuggestionsProvider {
    /**
     * Must match the authority declared for this provider in the manifest, and the one used when
     * saving queries.
     */
    public final static String AUTHORITY = "com.syledor.tapatalktshirtforums.directory.SearchDirectorySuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchDirectoryProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
