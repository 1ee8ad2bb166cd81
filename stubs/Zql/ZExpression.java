/*
 * Stand-in for the Zql SQL parser, which no registry serves: the parsing is handed to JSqlParser,
 * and only the members that the project calls are here.
 */
package Zql;

/** An operator, upper case ("AND", "=", "LIKE", ...), applied to its operands. */
public class ZExpression implements ZExp {
	private final String operator;
	private final ZExp[] operands;

	ZExpression(String operator, ZExp... operands) {
		this.operator = operator;
		this.operands = operands;
	}

	public String getOperator() {
		return operator;
	}

	public int nbOperands() {
		return operands.length;
	}

	public ZExp getOperand(int pos) {
		return operands[pos];
	}
}
