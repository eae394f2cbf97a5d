/*
 * Loads the conversation's current participants into an in-memory name list shown by an
 * ArrayAdapter. Each typed name is sent through a TapatalkEngine bound to the app's current
 * ForumStatus. The name is held in invited between the submit click and the engine's callBack. The
 * callBack either shows the error text, or appends the name to the list and clears the field.
 * Cancellation of the engine's work is tied to the Activity finishing.
 */
package com.syledor.tapatalktshirtforums.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.adapter.CallBackInterface;
import com.syledor.tapatalktshirtforums.adapter.forum.TabConvAdapter;
import com.syledor.tapatalktshirtforums.bean.Conversation;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.bean.Participant;
import com.syledor.tapatalktshirtforums.util.TapatalkEngine;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Invites a user, by name, to the conversation passed as the "conv" extra (invite_participant).
 * The list shows its participants, the invited one added once the forum accepts; a refusal of the
 * forum (an unknown user) is shown as it gives it.
 */
public class ConversationInviteActivity extends Activity implements CallBackInterface {
	private TapatalkEngine engine;
	private Conversation conv;
	private EditText name;
	/**
	 * Holds the most recently submitted name; callBack appends this value.
	 */
	private String invited;
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayAdapter<String> namesAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView for the layout to inflate
		// with it.
		if (TapPreferenceActivity.isLightTheme(this)) {
			setTheme(R.style.BlueLight);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_invite);
		ForumStatus forumStatus = ((Tapatalkpro) getApplication()).getForumStatus();
		engine = new TapatalkEngine(forumStatus.getUrl(), this, TapPreferenceActivity.getSFR(this), forumStatus);
		conv = (Conversation) getIntent().getSerializableExtra("conv");
		setTitle(getString(R.string.conversation_invite) + ": " + conv.getConv_subject());
		// Only the user names of the map's values are listed, in the map's iteration order.
		for (Participant participant : conv.partcipated.values()) {
			names.add(participant.getUserName());
		}
		namesAdapter = new ArrayAdapter<String>(this, R.layout.conversation_invite_listview_item,
				R.id.conversation_invite_listview_item_name, names);
		((ListView) findViewById(R.id.conversation_invite_list)).setAdapter(namesAdapter);
		name = (EditText) findViewById(R.id.conversation_invite_name);
		findViewById(R.id.conversation_invite_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				invited = name.getText().toString().trim();
				// Parameters, in order: the names as an array holding one UTF-8 byte array, then
				// the conversation id.
				ArrayList params = new ArrayList();
				params.add(new Object[] { invited.getBytes(Charset.forName("UTF-8")) });
				params.add(conv.getConv_id());
				engine.call("invite_participant", params);
			}
		});
		findViewById(R.id.conversation_invite_discard).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void callBack(ArrayList callBackArgs) {
		// A non-null text from errorText means the forum refused. The name is then not added, and
		// the field keeps its text so it can be corrected.
		String error = TabConvAdapter.errorText(callBackArgs);
		if (error != null) {
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
			return;
		}
		names.add(invited);
		namesAdapter.notifyDataSetChanged();
		name.setText("");
		Toast.makeText(this, getString(R.string.conversation_invite_success, invited), Toast.LENGTH_LONG).show();
	}

	/**
	 * Reports the operation as cancelled once the Activity is finishing, for example after
	 * Discard.
	 */
	public boolean isOpCancel() {
		return isFinishing();
	}

	public void setOpCancel(boolean opCancel) {
	}

	public void updateSubclassDialog(int op) {
	}
}
