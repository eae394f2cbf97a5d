package standin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the stand-ins' seed data: tab-separated files in stubs/data whose first line names the
 * columns; "\n" in a cell is a line break, "\t" a tab, and lines starting with # are skipped.
 */
public class Table {
	public static List<Map<String, String>> load(String name) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(open(name), "UTF-8"));
			String[] columns = null;
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] cells = line.split("\t", -1);
				if (columns == null) {
					columns = cells;
					continue;
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < columns.length; i++) {
					String cell = i < cells.length ? cells[i] : "";
					row.put(columns[i], cell.replace("\\n", "\n").replace("\\t", "\t"));
				}
				rows.add(row);
			}
			reader.close();
		} catch (Exception e) {
			throw new RuntimeException("cannot read stubs/" + name, e);
		}
		return rows;
	}

	/** A seed file as bytes, or null when there is none. */
	public static byte[] bytes(String name) {
		try {
			InputStream in = Table.class.getClassLoader().getResourceAsStream("stubs/" + name);
			if (in == null) {
				return null;
			}
			byte[] data = StandInServer.readAll(in);
			in.close();
			return data;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static InputStream open(String name) {
		InputStream in = Table.class.getClassLoader().getResourceAsStream("stubs/" + name);
		if (in == null) {
			throw new IllegalArgumentException("no stubs/" + name);
		}
		return in;
	}
}
