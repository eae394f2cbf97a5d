/*
 * Validates the visible fields, builds the parameter list for one of two engine calls, and closes
 * with a result code only when callBack reports no error. isReply is read once from the intent and
 * decides which fields are shown, which are checked and which call is made. conv is used only in
 * that mode. The caller tells the two outcomes apart by the result code.
 */
package com.syledor.tapatalktshirtforums.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.adapter.CallBackInterface;
import com.syledor.tapatalktshirtforums.adapter.forum.TabConvAdapter;
import com.syledor.tapatalktshirtforums.bean.Conversation;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.util.TapatalkEngine;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Compose screen for a new conversation (recipients separated by commas, subject, message; sent as
 * new_conversation, returning result 26) or, with the extras is_reply and conv, a reply to that
 * conversation (message only; reply_conversation, result 27). A missing field is refused with its
 * message, a refusal of the forum is shown and the screen stays.
 */
public class CreateConversationActivity extends Activity implements CallBackInterface {
	static final int RESULT_NEW = 26;
	static final int RESULT_REPLY = 27;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private TapatalkEngine engine;
	private boolean isReply;
	private Conversation conv;
	private EditText recipient;
	private EditText subject;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (TapPreferenceActivity.isLightTheme(this)) {
			setTheme(R.style.BlueLight);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newpm);
		ForumStatus forumStatus = ((Tapatalkpro) getApplication()).getForumStatus();
		engine = new TapatalkEngine(forumStatus.getUrl(), this, TapPreferenceActivity.getSFR(this), forumStatus);
		isReply = getIntent().getBooleanExtra("is_reply", false);
		conv = (Conversation) getIntent().getSerializableExtra("conv");
		recipient = (EditText) findViewById(R.id.msgrecipient);
		subject = (EditText) findViewById(R.id.msgsubject);
		content = (EditText) findViewById(R.id.msgcontent);
		// In reply mode the recipient and subject fields are hidden and never read. conv must then
		// be present, since its subject and id are used.
		if (isReply) {
			recipient.setVisibility(View.GONE);
			subject.setVisibility(View.GONE);
			setTitle(getString(R.string.conversation_reply) + ": " + conv.getConv_subject());
		} else {
			setTitle(R.string.conversation_create);
		}
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
	}

	/**
	 * The checks stop at the first missing field, in the order recipient, subject, content, so
	 * only one message is shown. For example, with both recipient and content empty, the user sees
	 * the recipient message. Text of only whitespace counts as empty.
	 */
	private void send() {
		int missing = 0;
		if (!isReply && recipient.getText().toString().trim().length() == 0) {
			missing = R.string.createpmactivity_recipient_not_be_empty;
		} else if (!isReply && subject.getText().toString().trim().length() == 0) {
			missing = R.string.createpmactivity_message_subject_not_be_empty;
		} else if (content.getText().toString().trim().length() == 0) {
			missing = R.string.createpmactivity_message_content_not_be_empty;
		}
		if (missing != 0) {
			Toast.makeText(this, getString(missing), Toast.LENGTH_LONG).show();
			return;
		}
		ArrayList params = new ArrayList();
		if (isReply) {
			params.add(conv.getConv_id());
			// Reply parameters: the conversation id, then the message as UTF-8 bytes. The
			// untrimmed text is what gets sent.
			params.add(content.getText().toString().getBytes(UTF8));
			engine.call("reply_conversation", params);
			return;
		}
		ArrayList<byte[]> names = new ArrayList<byte[]>();
		// For example, "a, ,b," splits into "a", " " and "b", because split drops trailing empty
		// strings. The blank part is skipped, so two names are sent.
		String[] parts = recipient.getText().toString().split(",");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].trim().length() > 0) {
				names.add(parts[i].trim().getBytes(UTF8));
			}
		}
		// names.toArray() gives an Object[] of byte arrays as the first parameter; the subject and
		// content follow as UTF-8 bytes.
		params.add(names.toArray());
		params.add(subject.getText().toString().getBytes(UTF8));
		params.add(content.getText().toString().getBytes(UTF8));
		engine.call("new_conversation", params);
	}

	public void callBack(ArrayList callBackArgs) {
		String error = TabConvAdapter.errorText(callBackArgs);
		if (error != null) {
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
			return;
		}
		// Only reached on success; on error the screen stays open, so the typed text is not lost.
		setResult(isReply ? RESULT_REPLY : RESULT_NEW);
		finish();
	}

	public boolean isOpCancel() {
		return isFinishing();
	}

	public void setOpCancel(boolean opCancel) {
	}

	public void updateSubclassDialog(int op) {
	}
}
