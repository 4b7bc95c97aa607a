package net.belrerix.pki.encoding.json;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object; members keep their order, and adding a name again replaces its value. The
 * normalized form has the members sorted by name and no white space.
 */
public final class JSONObject extends JSON {
	private final LinkedHashMap<String, JSON> members = new LinkedHashMap<String, JSON>();

	public void add(String name, JSON value) {
		members.put(name, value);
	}

	@Override
	public String encode(String newline, int deep, String tab) {
		StringBuilder indent = new StringBuilder();
		for (int i = 0; i < deep; i++) {
			indent.append(tab);
		}
		String inner = indent + tab;
		StringBuilder sb = new StringBuilder(indent).append('{').append(newline);
		int n = 0;
		for (Map.Entry<String, JSON> e : members.entrySet()) {
			String v = e.getValue().encode(newline, deep + 1, tab);
			sb.append(inner).append(JSONString.quote(e.getKey())).append(':').append(v.substring(inner.length()));
			if (++n < members.size()) {
				sb.append(',');
			}
			sb.append(newline);
		}
		return sb.append(indent).append('}').toString();
	}

	@Override
	public byte[] normalize() {
		ArrayList<String> names = new ArrayList<String>(members.keySet());
		Collections.sort(names);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('{');
		for (int i = 0; i < names.size(); i++) {
			if (i > 0) {
				out.write(',');
			}
			byte[] name = JSONString.quote(names.get(i)).getBytes(Charset.forName("UTF-8"));
			out.write(name, 0, name.length);
			out.write(':');
			byte[] v = members.get(names.get(i)).normalize();
			out.write(v, 0, v.length);
		}
		out.write('}');
		return out.toByteArray();
	}
}
