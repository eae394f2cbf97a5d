package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the forum directory server (directory.example/directory/sxmlrpc.php): its
 * XML-RPC methods are the public methods taking an XmlRpc.Call. It holds the category tree and
 * the forums of stubs/data/directory and pages, sorts, searches and looks them up by id.
 */
public class DirectoryStandIn {
	private final List<Map<String, String>> categories = Table.load("directory/categories.tsv");
	private final List<Map<String, String>> forums = Table.load("directory/forums.tsv");
	/** When set, every call fails with this fault text, as a directory that is down. */
	public String outage;

	/** [Boolean withCounts]: the category tree, each with its forum count when asked. */
	public Object get_nested_category(XmlRpc.Call call) throws XmlRpc.Fault {
		check();
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("total_public_num", forums.size());
		result.put("list", children("", Boolean.TRUE.equals(call.get(0))));
		return result;
	}

	/** [page (1-based), page size, category id, isSearchContent, "POP" | "NAME" | "DATE"]. */
	public Object get_directory(XmlRpc.Call call) throws XmlRpc.Fault {
		check();
		int page = call.integer(0, 1);
		int limit = call.integer(1, 10);
		List<Map<String, String>> found = inCategory(call.text(2));
		sort(found, call.text(4));
		int from = Math.min(found.size(), Math.max(0, (page - 1) * limit));
		return answer(found.subList(from, Math.min(found.size(), from + limit)), found.size());
	}

	/** [keywords, category id]: the most popular forums, ten at most. */
	public Object get_popular(XmlRpc.Call call) throws XmlRpc.Fault {
		check();
		List<Map<String, String>> found = matching(inCategory(call.text(1)), call.text(0));
		sort(found, "POP");
		found = found.subList(0, Math.min(10, found.size()));
		return answer(found, found.size());
	}

	/** [query bytes]: forums whose name or description holds the query, by name. */
	public Object search(XmlRpc.Call call) throws XmlRpc.Fault {
		check();
		List<Map<String, String>> found = matching(forums, call.text(0));
		sort(found, "NAME");
		return answer(found, found.size());
	}

	/** [array of ids]: those forums, unknown ids left out. */
	public Object get_forums_by_id(XmlRpc.Call call) throws XmlRpc.Fault {
		check();
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		Object[] ids = (Object[]) call.get(0);
		for (int i = 0; i < ids.length; i++) {
			for (Map<String, String> forum : forums) {
				if (forum.get("id").equals(String.valueOf(ids[i]))) {
					found.add(forum);
				}
			}
		}
		return answer(found, found.size());
	}

	private void check() throws XmlRpc.Fault {
		if (outage != null) {
			throw new XmlRpc.Fault(outage);
		}
	}

	private Object[] children(String parent, boolean withCounts) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> row : categories) {
			if (!row.get("parent").equals(parent)) {
				continue;
			}
			Map<String, Object> cat = new HashMap<String, Object>();
			cat.put("category_id", row.get("id"));
			cat.put("category_name", ForumStandIn.bytes(row.get("name")));
			cat.put("category_value", row.get("value"));
			if (row.get("icon_url").length() > 0) {
				cat.put("icon_url", row.get("icon_url"));
			}
			if (withCounts) {
				cat.put("public_num", inCategory(row.get("id")).size());
			}
			Object[] childList = children(row.get("id"), withCounts);
			if (childList.length > 0) {
				cat.put("child_list", childList);
			}
			list.add(cat);
		}
		return list.toArray();
	}

	/** The forums of a category and of the categories under it; all of them for no category. */
	private List<Map<String, String>> inCategory(String id) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> forum : forums) {
			if (id == null || id.length() == 0 || isUnder(forum.get("category"), id)) {
				found.add(forum);
			}
		}
		return found;
	}

	private boolean isUnder(String category, String id) {
		while (category.length() > 0) {
			if (category.equals(id)) {
				return true;
			}
			String parent = "";
			for (Map<String, String> row : categories) {
				if (row.get("id").equals(category)) {
					parent = row.get("parent");
				}
			}
			category = parent;
		}
		return false;
	}

	private List<Map<String, String>> matching(List<Map<String, String>> from, String keywords) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		String key = keywords == null ? "" : keywords.toLowerCase();
		for (Map<String, String> forum : from) {
			if ((forum.get("name") + "\n" + forum.get("description")).toLowerCase().contains(key)) {
				found.add(forum);
			}
		}
		return found;
	}

	/** POP: most popular first; NAME: by name; DATE: newest first. */
	private void sort(List<Map<String, String>> list, final String identify) throws XmlRpc.Fault {
		if (!"POP".equals(identify) && !"NAME".equals(identify) && !"DATE".equals(identify)) {
			throw new XmlRpc.Fault("unknown listing " + identify);
		}
		Collections.sort(list, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				if (identify.equals("POP")) {
					return Integer.parseInt(b.get("popularity")) - Integer.parseInt(a.get("popularity"));
				} else if (identify.equals("DATE")) {
					return b.get("created").compareTo(a.get("created"));
				}
				return a.get("name").compareToIgnoreCase(b.get("name"));
			}
		});
	}

	private Map<String, Object> answer(List<Map<String, String>> found, int total) {
		Object[] list = new Object[found.size()];
		for (int i = 0; i < list.length; i++) {
			Map<String, String> row = found.get(i);
			Map<String, Object> forum = new HashMap<String, Object>();
			forum.put("id", row.get("id"));
			forum.put("name", ForumStandIn.bytes(row.get("name")));
			forum.put("description", ForumStandIn.bytes(row.get("description")));
			forum.put("url", row.get("url"));
			forum.put("icon_url", row.get("icon_url"));
			if (row.get("folder").length() > 0) {
				forum.put("folder", row.get("folder"));
				forum.put("ext", row.get("ext"));
			}
			list[i] = forum;
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("list", list);
		result.put("total_forums_num", total);
		return result;
	}
}
