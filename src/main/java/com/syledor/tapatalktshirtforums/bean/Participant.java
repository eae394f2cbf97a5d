package com.syledor.tapatalktshirtforums.bean;

import java.io.Serializable;

/**
 * A conversation participant keyed by user id in Conversation.partcipated.
 */
public class Participant extends BaseBean implements Serializable {

	String getUserName() {
		throw new UnsupportedOperationException();
	}
}
