/*
 * Lets DirectoryAdapter report engine stages and results to its host screen.
 */
package com.syledor.tapatalktshirtforums.activity.directory;

/**
 * What DirectoryAdapter needs from its host Activity: engine progress and UI updates.
 */
public interface DirectoryActivityInterface {
	/**
	 * op is a stage index, 0 to 3, as in NetworkBaseActivity.STAGES.
	 */
	public void updateDialog(int op);

	public void updateUI(int what, Object data);
}
