/*
 * Holds a participant's user name. The avatar fields come from BaseBean, so the same object can
 * carry the downloaded icon alongside the name.
 */
package com.syledor.tapatalktshirtforums.bean;

import java.io.Serializable;

/**
 * A conversation participant keyed by user id in Conversation.partcipated: the user name, and the
 * avatar through BaseBean's local icon once downloaded.
 */
public class Participant extends BaseBean implements Serializable {
	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
