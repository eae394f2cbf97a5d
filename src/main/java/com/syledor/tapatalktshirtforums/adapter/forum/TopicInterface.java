/*
 * Implemented by hosting Activities; TopicAdapter registers itself through setActiveAdapter.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

public interface TopicInterface {
	public void setActiveAdapter(ForumRootAdapter adapter);

	public void setTabAdapter(ForumRootAdapter adapter);
}
