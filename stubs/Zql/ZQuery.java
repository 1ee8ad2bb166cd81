/*
 * Stand-in for the Zql SQL parser, which no registry serves: the parsing is handed to JSqlParser,
 * and only the members that the project calls are here.
 */
package Zql;

/** A SELECT over one table, with its WHERE tree (null when there is none). */
public class ZQuery implements ZStatement {
	private final String text;
	private final String table;
	private final ZExp where;

	ZQuery(String text, String table, ZExp where) {
		this.text = text;
		this.table = table;
		this.where = where;
	}

	public String getTable() {
		return table;
	}

	public ZExp getWhere() {
		return where;
	}

	public String toString() {
		return text;
	}
}
