/*
 * Models one private conversation and builds its list row. getConversationView inflates the
 * conversation_item layout, gathers its views into a PMViewHolder and fills them from the
 * conversation and its participant map. Avatars are looked up by the last user's id and by two
 * static ids, and each bitmap is fetched once through Util and cached on the Participant.
 */
package com.syledor.tapatalktshirtforums.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.util.Util;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class Conversation extends BaseBean implements Serializable {
	private String conv_id;
	private String reply_count;
	private String participant_count;
	private String start_user_id;
	private String last_user_id;
	private Date last_conv_time;
	private Date start_conv_time;
	private String conv_subject;
	/**
	 * Static, so these two ids are shared across all Conversation instances; every row looks up
	 * its second and third avatars with the same pair.
	 */
	public static String other_1_id;
	public static String other_2_id;
	/**
	 * Participants keyed by user id; getConversationView uses this map's size as the participant
	 * count, not participant_count.
	 */
	public HashMap<String, Participant> partcipated = new HashMap<String, Participant>();
	ForumStatus forumStatus;

	/**
	 * Builds and fills a row only when convertView is null or carries no tag; otherwise the holder
	 * is read from the tag and convertView is returned as given.
	 */
	public static View getConversationView(Conversation conversation,
			View convertView, Context context) {

		PMViewHolder commonViewHolder = null;
		if (convertView == null || convertView.getTag() == null) {
			commonViewHolder = new PMViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.conversation_item, null);
			commonViewHolder.conv_name = (TextView) convertView
					.findViewById(R.id.conv_name);
			commonViewHolder.conv_date_time = (TextView) convertView
					.findViewById(R.id.conv_date_time);
			commonViewHolder.conv_participants_count = (TextView) convertView
					.findViewById(R.id.conv_participants_count);
			commonViewHolder.conv_lastUser_img = (ImageView) convertView
					.findViewById(R.id.conv_lastUser_img);
			commonViewHolder.conv_participant_others1_img = (ImageView) convertView
					.findViewById(R.id.conv_participant_other_1);
			commonViewHolder.conv_participant_others2_img = (ImageView) convertView
					.findViewById(R.id.conv_participant_other_2);
			commonViewHolder.subject = (TextView) convertView
					.findViewById(R.id.subject);
			// A null conversation still yields the inflated row, with its views left at their
			// layout defaults.
			if (conversation != null) {
				int paticipantCount = conversation.partcipated.size();
				Participant lastUser = conversation.partcipated
						.get(conversation.getLast_user_id());
				Participant otherUser_1 = conversation.partcipated
						.get(other_1_id);
				Participant otherUser_2 = conversation.partcipated
						.get(other_2_id);
				commonViewHolder.subject.setText(conversation.getConv_subject());
				// With no map entry for the last user's id, the name and main avatar keep their
				// layout content.
				if (lastUser != null)
					commonViewHolder.conv_name.setText(lastUser.getUserName());
				if (lastUser != null) {
					if (lastUser.getLocalIconUri() != null
							&& lastUser.getLocalIconUri().length() > 0) {
						// Fetch the bitmap only once; later rows for the same Participant reuse
						// the cached icon.
						if (lastUser.getIcon() == null) {
							lastUser.setIcon(Util.getRemotePic(lastUser
									.getLocalIconUri()));
						}
						commonViewHolder.conv_lastUser_img.setImageBitmap(lastUser.getIcon());
					} else {
						// A null or empty icon URI falls back to the bundled default avatar.
						commonViewHolder.conv_lastUser_img
								.setImageResource(R.drawable.default_avatar);
					}
				}
				if (otherUser_1 != null) {
					if (otherUser_1.getLocalIconUri() != null
							&& otherUser_1.getLocalIconUri().length() > 0) {
						if (otherUser_1.getIcon() == null) {
							// The first other participant uses the small-picture loader, unlike
							// the last user and the second other.
							otherUser_1.setIcon(Util
									.getRemotePicSmall(otherUser_1
											.getLocalIconUri()));
						}
						commonViewHolder.conv_participant_others1_img.setImageBitmap(otherUser_1.getIcon());
					} else {
						commonViewHolder.conv_participant_others1_img
								.setImageResource(R.drawable.default_avatar);
					}

				}
				// The third avatar is made visible only with three or more map entries; for
				// example, with 2 participants this branch is skipped and the view keeps its
				// layout visibility.
				if (paticipantCount >= 3) {
					commonViewHolder.conv_participant_others2_img
							.setVisibility(View.VISIBLE);
					if (otherUser_2 != null) {
						if (otherUser_2.getLocalIconUri() != null
								&& otherUser_2.getLocalIconUri().length() > 0) {
							if (otherUser_2.getIcon() == null) {
								otherUser_2.setIcon(Util
										.getRemotePic(otherUser_2
												.getLocalIconUri()));
							}
							commonViewHolder.conv_participant_others2_img.setImageBitmap(otherUser_2.getIcon());
						} else {
							commonViewHolder.conv_participant_others2_img
									.setImageResource(R.drawable.default_avatar);
						}
					}
				}
				// The date text is set only when a last time exists, formatted by Util with the
				// context.
				if (conversation.getLast_conv_time() != null)
					commonViewHolder.conv_date_time.setText(Util
							.formatDate(conversation.getLast_conv_time(),
									context));
			}
		} else {
			commonViewHolder = (PMViewHolder) convertView.getTag();
		}

		return convertView;
	}

	public String getConv_id() {
		return conv_id;
	}

	public void setConv_id(String conv_id) {
		this.conv_id = conv_id;
	}

	public String getReply_count() {
		return reply_count;
	}

	public void setReply_count(String reply_count) {
		this.reply_count = reply_count;
	}

	public String getParticipant_count() {
		return participant_count;
	}

	public void setParticipant_count(String participant_count) {
		this.participant_count = participant_count;
	}

	public String getStart_user_id() {
		return start_user_id;
	}

	public void setStart_user_id(String start_user_id) {
		this.start_user_id = start_user_id;
	}

	public String getLast_user_id() {
		return last_user_id;
	}

	public void setLast_user_id(String last_user_id) {
		this.last_user_id = last_user_id;
	}

	public Date getLast_conv_time() {
		return last_conv_time;
	}

	public void setLast_conv_time(Date last_conv_time) {
		this.last_conv_time = last_conv_time;
	}

	public Date getStart_conv_time() {
		return start_conv_time;
	}

	public void setStart_conv_time(Date start_conv_time) {
		this.start_conv_time = start_conv_time;

	}

	public String getConv_subject() {
		return conv_subject;
	}

	public void setConv_subject(String conv_subject) {
		this.conv_subject = conv_subject;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is inflated.
	 */
	public static class PMViewHolder {
		TextView conv_name;
		TextView conv_date_time;
		TextView conv_participants_count;
		ImageView conv_lastUser_img;
		ImageView conv_participant_others1_img;
		ImageView conv_participant_others2_img;

		ImageView conv_date_img;

		TextView subject;
	}
}
