/*
 * Lets the tab host tell a tab activity that it has become the selected tab.
 */
package com.syledor.tapatalktshirtforums.activity;

/**
 * Implemented by the tab activities; the tab host calls tabChangeAction() when the user switches to the tab.
 */
public interface TabActivityInterface {
	public void tabChangeAction();
}
