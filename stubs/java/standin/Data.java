/*
 * Stand-in (host only): reads standin-data.txt, the one data file that every stand-in server and
 * native-library shadow shares: accounts, controllers, cameras, recordings.
 */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Data {
	private static List<Map<String, String>> rows;

	private Data() {
	}

	/** Every row of one kind ("account", "controller", "camera", "recording"), in file order. */
	public static synchronized List<Map<String, String>> rows(String kind) {
		if (rows == null) {
			rows = load();
		}
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> row : rows) {
			if (kind.equals(row.get("kind"))) {
				out.add(row);
			}
		}
		return out;
	}

	/** The rows of one kind whose key has the given value. */
	public static List<Map<String, String>> where(String kind, String key, String value) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> row : rows(kind)) {
			if (value != null && value.equals(row.get(key))) {
				out.add(row);
			}
		}
		return out;
	}

	/** The first row of one kind whose key has the given value, or null. */
	public static Map<String, String> find(String kind, String key, String value) {
		List<Map<String, String>> found = where(kind, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	private static List<Map<String, String>> load() {
		List<Map<String, String>> out = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				Data.class.getResourceAsStream("/standin-data.txt"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] words = line.split("\\s+");
				Map<String, String> row = new LinkedHashMap<>();
				row.put("kind", words[0]);
				for (int i = 1; i < words.length; i++) {
					int eq = words[i].indexOf('=');
					row.put(words[i].substring(0, eq), words[i].substring(eq + 1));
				}
				out.add(row);
			}
		} catch (Exception e) {
			throw new IllegalStateException("standin-data.txt", e);
		}
		return out;
	}
}
