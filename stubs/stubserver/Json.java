// Stand-in for the app's server: a tiny JSON reader and writer (org.json exists only on Android).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Maps, lists, strings, Long/Double, Boolean or null; throws IllegalArgumentException on bad text. */
	static Object parse(String text) {
		Json p = new Json(text);
		try {
			Object v = p.value();
			p.ws();
			if (p.i != text.length())
				throw new IllegalArgumentException("trailing text at " + p.i);
			return v;
		} catch (StringIndexOutOfBoundsException e) {
			throw new IllegalArgumentException("unexpected end");
		}
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}

	private Object value() {
		ws();
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			i++;
			ws();
			if (s.charAt(i) == '}') {
				i++;
				return m;
			}
			while (true) {
				ws();
				String k = string();
				ws();
				if (s.charAt(i++) != ':')
					throw new IllegalArgumentException("':' expected at " + i);
				m.put(k, value());
				ws();
				c = s.charAt(i++);
				if (c == '}')
					return m;
				if (c != ',')
					throw new IllegalArgumentException("',' expected at " + i);
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			i++;
			ws();
			if (s.charAt(i) == ']') {
				i++;
				return l;
			}
			while (true) {
				l.add(value());
				ws();
				c = s.charAt(i++);
				if (c == ']')
					return l;
				if (c != ',')
					throw new IllegalArgumentException("',' expected at " + i);
			}
		}
		if (c == '"')
			return string();
		for (String w : new String[] { "true", "false", "null" }) {
			if (s.startsWith(w, i)) {
				i += w.length();
				return w.equals("null") ? null : Boolean.valueOf(w);
			}
		}
		int st = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
			i++;
		String n = s.substring(st, i);
		try {
			// Integers of up to 18 digits, with an optional minus, come back as Long and every
			// other number as Double, whereas Android's org.json JSONTokener returns an Integer
			// for a whole number that fits in an int.
			return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("bad value at " + st);
		}
	}

	private String string() {
		if (s.charAt(i++) != '"')
			throw new IllegalArgumentException("string expected at " + i);
		StringBuilder b = new StringBuilder();
		while (true) {
			char c = s.charAt(i++);
			if (c == '"')
				return b.toString();
			if (c == '\\') {
				c = s.charAt(i++);
				if (c == 'u') {
					b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
					i += 4;
				} else {
					int k = "bfnrt".indexOf(c);
					b.append(k >= 0 ? "\b\f\n\r\t".charAt(k) : c);
				}
			} else {
				b.append(c);
			}
		}
	}

	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		if (v instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first)
					b.append(',');
				first = false;
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			List<?> l = (List<?>) v;
			for (int k = 0; k < l.size(); k++) {
				if (k > 0)
					b.append(',');
				write(b, l.get(k));
			}
			b.append(']');
		} else if (v instanceof String) {
			b.append('"');
			for (char c : ((String) v).toCharArray()) {
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		} else if (v instanceof Double && ((Double) v).isNaN()) {
			b.append("null");
		} else {
			b.append(v);
		}
	}
}
