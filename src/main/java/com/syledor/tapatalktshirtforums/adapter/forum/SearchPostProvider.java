/*
 * Stores recent search queries for the search suggestion list, under an authority that the
 * manifest's provider declaration must match.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.content.SearchRecentSuggestionsProvider;

public class SearchPostProvider extends SearchRecentSuggestionsProvider {
	
		    public final static String AUTHORITY = "com.syledor.tapatalktshirtforums.forum.SearchPostSuggestionProvider";
		    public final static int MODE = DATABASE_MODE_QUERIES;

	   public SearchPostProvider() {  
	             setupSuggestions(AUTHORITY, MODE);  
	    }  

}
