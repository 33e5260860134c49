package com.sybase.persistence;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One item of a select list, written "[aggregate(][alias.]attribute[)] [as name]", for example
 * "x.id", "count(x.id) as n" or "x.*"; or a subquery selected under an AS name.
 */
public class SelectItem {
	/**
	 * Group 1 is the aggregate, 2 its argument, 3 an item with no aggregate, 4 the AS name;
	 * "count(x.id) as n" gives "count", "x.id" and "n".
	 */
	private static final Pattern ITEM = Pattern.compile(
			"(?:(\\w+)\\s*\\(\\s*(.*?)\\s*\\)|(.*?))(?:\\s+[aA][sS]\\s+(\\S+))?");

	private String __alias;
	private String __attribute;
	private String __aggregate;
	private String __asAlias;
	private String __fullName;
	private Query __query;

	/**
	 * Parses one select item. Its full name is "alias.attribute", or the attribute alone when the
	 * item has no alias.
	 */
	public static SelectItem get(String text) {
		SelectItem si = new SelectItem();
		// Trimmed first, since the pattern allows no leading space and trailing space would end up
		// in the name.
		String name = text.trim();
		Matcher m = ITEM.matcher(name);
		// Only a line break in the text stops the match; then the whole trimmed text is taken as
		// the name.
		if (m.matches()) {
			si.__aggregate = m.group(1);
			name = m.group(1) != null ? m.group(2) : m.group(3);
			si.__asAlias = m.group(4);
		}
		// Split at the first dot: "x.id" gives alias "x" and attribute "id"; "x.*" gives attribute
		// "*".
		int dot = name.indexOf('.');
		if (dot != -1) {
			si.__alias = name.substring(0, dot);
			si.__attribute = name.substring(dot + 1);
		} else {
			si.__attribute = name;
		}
		// Leaves out the aggregate and the AS name, which toString puts back.
		si.__fullName = name;
		return si;
	}

	public String getAlias() {
		return __alias;
	}

	public String getAttribute() {
		return __attribute;
	}

	public String getAggregate() {
		return __aggregate;
	}

	public String getAsAlias() {
		return __asAlias;
	}

	public String getFullName() {
		return __fullName;
	}

	public void setFullName(String fullName) {
		__fullName = fullName;
	}

	/**
	 * The subquery this item selects, or null for an attribute.
	 */
	public Query getQuery() {
		return __query;
	}

	public void setQuery(Query query) {
		__query = query;
	}

	@Override
	public String toString() {
		String item = __query != null ? "(" + __query + ")"
				: __aggregate != null ? __aggregate + "(" + __fullName + ")" : __fullName;
		return __asAlias != null ? item + " as " + __asAlias : item;
	}
}
