/*
 * Builds XML-RPC values from SAX events with three parallel stacks and reports top-level members
 * and list items as they complete, so long lists reach the screen while the download goes on. A
 * typed element stores its converted value in value and hasValue, and the enclosing end of value
 * adds it to the innermost open container. Closing a struct or array pops it, and it becomes the
 * value of its own value element.
 */
package com.syledor.tapatalktshirtforums.saxparser;

import android.app.Activity;
import android.util.Base64;

import com.syledor.tapatalktshirtforums.activity.forum.ForumActivityStatus;
import com.syledor.tapatalktshirtforums.adapter.forum.TopicAdapter;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.bean.Topic;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * SAX handler over the raw XML-RPC response of get_topic / search_topic, reporting through
 * ICallback on the engine's worker thread: the total (total_topic_num), the search id, one Topic
 * per struct of "topics" as soon as it is read, the forum's result_text (or fault) and the ends
 * of the document. For TopicAdapter it also fills can_post, can_upload, prefixes and
 * require_prefix, and after each topic waits until the list says it has added it.
 *
 * The XML-RPC value tree is built here for every parser of the package: subclasses override the
 * hooks (onBegin, onEnd, onMember for the members of the top struct, onItem for the structs of a
 * top-level array or of an array member of the top struct, onListEnd).
 */
public class TopicSaxParser extends DefaultHandler {
	protected Activity mActivity;
	protected ForumStatus forumStatus;
	private TopicAdapter mAdapter;
	private ICallback mCallback;
	/**
	 * True while no item is pending; it starts true, so a waitForAdd without expectAdd returns at
	 * once.
	 */
	private boolean isAddFinished = true;
	/** Open structs (HashMap) and arrays (ArrayList), outermost first. */
	private ArrayList<Object> containers = new ArrayList<Object>();
	/** For each open container, the name of the member being read (structs) or null. */
	private ArrayList<String> names = new ArrayList<String>();
	/** For each open container, the number of values read into it (items handed on included). */
	private ArrayList<Integer> sizes = new ArrayList<Integer>();
	/**
	 * Character data since the last start or end tag; it is reset at both, so whitespace between
	 * tags is dropped.
	 */
	private StringBuilder text = new StringBuilder();
	private Object value;
	/**
	 * Set once a typed child of the current value was read; otherwise an untyped value's own text
	 * is its string.
	 */
	private boolean hasValue;

	public TopicSaxParser(Activity activity, ForumStatus forumStatus) {
		mActivity = activity;
		this.forumStatus = forumStatus;
	}

	/** A parser of the forum session that the activity (a ForumActivityStatus) holds. */
	protected TopicSaxParser(Activity activity) {
		// The activity must implement ForumActivityStatus.
		this(activity, ((ForumActivityStatus) activity).getForumStatus());
	}

	public TopicSaxParser(Activity activity, TopicAdapter adapter) {
		this(activity);
		mAdapter = adapter;
	}

	public void setCallback(ICallback callback) {
		mCallback = callback;
	}

	public synchronized void setIsAddFinished(boolean isAddFinished) {
		this.isAddFinished = isAddFinished;
		// notifyAll wakes a parser thread blocked in waitForAdd.
		notifyAll();
	}

	/** Waits (a few seconds at most) until the list has taken the item just handed over. */
	protected synchronized void waitForAdd() {
		// A single wait: after the 5000 ms timeout or a wake-up, parsing goes on even if no
		// acknowledgment came. An interrupt also ends the wait.
		if (!isAddFinished) {
			try {
				wait(5000);
			} catch (InterruptedException e) {
			}
		}
	}

	/** Before handing over an item that the list acknowledges with setIsAddFinished. */
	protected synchronized void expectAdd() {
		// Called before the item is handed on, so an acknowledgment that arrives before waitForAdd
		// is not lost.
		isAddFinished = false;
	}

	protected void onBegin() {
		mCallback.onDocBegin();
	}

	protected void onEnd() {
		mCallback.onDocEnd();
	}

	protected void onMember(String name, Object value) {
		if ("total_topic_num".equals(name)) {
			mCallback.onGetTopicNum((Integer) value);
		} else if ("search_id".equals(name)) {
			mCallback.onGetSearchID((String) value);
		} else if ("result_text".equals(name) || "faultString".equals(name)) {
			mCallback.onGetResultText(text(value));
		} else if (mAdapter != null && "can_post".equals(name)) {
			mAdapter.canPost = (Boolean) value;
		} else if (mAdapter != null && "can_upload".equals(name)) {
			mAdapter.canUpload = (Boolean) value;
		} else if (mAdapter != null && "require_prefix".equals(name)) {
			mAdapter.requiredPrefix = (Boolean) value;
		} else if (mAdapter != null && "prefixes".equals(name)) {
			ArrayList<HashMap> prefixes = new ArrayList<HashMap>();
			// Arrays reach here as Object[], since closed arrays are converted with toArray.
			for (Object prefix : (Object[]) value) {
				prefixes.add((HashMap) prefix);
			}
			mAdapter.mPrefixes = prefixes;
		}
	}

	/**
	 * A struct of a list; list is the member name of the array, "" for a top-level array.
	 * Returns true when the item is handed on, so it is not kept in the tree.
	 */
	protected boolean onItem(String list, HashMap item) {
		// Structs of any other named list stay in the tree.
		if (!"topics".equals(list)) {
			return false;
		}
		if (mAdapter != null) {
			expectAdd();
		}
		mCallback.onAddItem(Topic.createTopicBean(item, null, null, mActivity, forumStatus));
		if (mAdapter != null) {
			waitForAdd();
		}
		return true;
	}

	/** The end of a list; count is the number of its items. */
	protected void onListEnd(String list, int count) {
	}

	/** Text sent as base64 (UTF-8 bytes) or as a string. */
	protected static String text(Object value) {
		try {
			return value instanceof byte[] ? new String((byte[]) value, "UTF-8") : (String) value;
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void startDocument() {
		// Clearing the stacks lets one parser be reused for another document.
		containers.clear();
		names.clear();
		sizes.clear();
		onBegin();
	}

	@Override
	public void endDocument() {
		onEnd();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if ("value".equals(qName)) {
			hasValue = false;
		} else if ("struct".equals(qName)) {
			open(new HashMap<String, Object>());
		} else if ("array".equals(qName)) {
			open(new ArrayList<Object>());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String content = text.toString();
		if ("name".equals(qName)) {
			// Names the member that the next end of value belongs to, in the innermost struct.
			names.set(names.size() - 1, content);
		} else if ("string".equals(qName)) {
			setValue(content);
		} else if ("int".equals(qName) || "i4".equals(qName)) {
			setValue(Integer.valueOf(content.trim()));
		} else if ("boolean".equals(qName)) {
			// Only "1" is true; "0" or any other text is false.
			setValue(Boolean.valueOf("1".equals(content.trim())));
		} else if ("double".equals(qName)) {
			setValue(Double.valueOf(content.trim()));
		} else if ("base64".equals(qName)) {
			setValue(Base64.decode(content, Base64.DEFAULT));
		} else if ("dateTime.iso8601".equals(qName)) {
			try {
				// A malformed date becomes null rather than failing the parse.
				setValue(new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss").parse(content.trim()));
			} catch (java.text.ParseException e) {
				setValue(null);
			}
		} else if ("struct".equals(qName) || "array".equals(qName)) {
			// The container is popped before onListEnd, so listName gives this array's own name.
			Object container = containers.remove(containers.size() - 1);
			names.remove(names.size() - 1);
			int size = sizes.remove(sizes.size() - 1);
			if (container instanceof ArrayList) {
				onListEnd(listName(), size);
				// Arrays become Object[] values; structs stay HashMaps.
				container = ((ArrayList) container).toArray();
			}
			setValue(container);
		} else if ("value".equals(qName)) {
			// For example, <value>abc</value> adds "abc". <value><int>3</int></value> adds 3,
			// because the int set hasValue and its end tag cleared the text.
			addValue(hasValue ? value : content);
		}
		text.setLength(0);
	}

	private void open(Object container) {
		containers.add(container);
		names.add(null);
		sizes.add(0);
	}

	private void setValue(Object value) {
		this.value = value;
		hasValue = true;
	}

	/** The name of the list now open: "" at the top, its member name inside the top struct. */
	private String listName() {
		// With nothing open, the array was the response's top value.
		if (containers.isEmpty()) {
			return "";
		}
		if (containers.size() == 1 && containers.get(0) instanceof HashMap) {
			return names.get(0);
		}
		// Lists nested any deeper have no name and are never handed on.
		return null;
	}

	private void addValue(Object value) {
		if (containers.isEmpty()) {
			// The top value itself has no parent and is not stored.
			return;
		}
		Object parent = containers.get(containers.size() - 1);
		// The size counts every value, including items later handed on, so onListEnd gets the full
		// number.
		sizes.set(sizes.size() - 1, sizes.get(sizes.size() - 1) + 1);
		if (parent instanceof HashMap) {
			String name = names.get(names.size() - 1);
			// Only members of the top struct are reported; deeper members are just stored.
			if (containers.size() == 1) {
				onMember(name, value);
			}
			((HashMap) parent).put(name, value);
		} else {
			// The array is lifted off for a moment, so listName reports this array's own name
			// rather than the name of the one it sits in.
			containers.remove(containers.size() - 1);
			String list = listName();
			containers.add(parent);
			// A struct that onItem hands on is not added, so the topics array stays empty and
			// memory does not grow with the list.
			if (!(value instanceof HashMap && list != null && onItem(list, (HashMap) value))) {
				((ArrayList) parent).add(value);
			}
		}
	}

	public interface ICallback {
		public void onDocBegin();

		public void onGetTopicNum(int num);

		public void onAddItem(Topic topic);

		public void onGetSearchID(String searchId);

		public void onGetResultText(String text);

		public void onDocEnd();
	}
}
