/*
 * Stand-in for the Zql SQL parser, which no registry serves: the parsing is handed to JSqlParser,
 * and only the members that the project calls are here.
 */
package Zql;

/** A column name or a literal, kept as text. */
public class ZConstant implements ZExp {
	public static final int COLUMNNAME = 0;
	public static final int NULL = 1;
	public static final int NUMBER = 2;
	public static final int STRING = 3;
	private final String value;
	private final int type;

	ZConstant(String value, int type) {
		this.value = value;
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public int getType() {
		return type;
	}
}
