/*
 * Stand-in for the Zql SQL parser, which no registry serves: the parsing is handed to JSqlParser,
 * and only the members that the project calls are here.
 */
package Zql;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;

/** Reads one SQL statement from a stream. */
public class ZqlParser {
	private final InputStream in;

	public ZqlParser(InputStream in) {
		this.in = in;
	}

	/**
	 * Gives a ZQuery for a SELECT from one table, and null for any other statement. A syntax error,
	 * or a WHERE part that has no Zql form, throws.
	 */
	public ZStatement readStatement() throws IOException, JSQLParserException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer))
			bytes.write(buffer, 0, n);
		Statement statement = CCJSqlParserUtil.parse(bytes.toString());
		if (!(statement instanceof PlainSelect))
			return null;
		PlainSelect select = (PlainSelect) statement;
		Expression where = select.getWhere();
		return new ZQuery(select.toString(), ((Table) select.getFromItem()).getFullyQualifiedName(), where == null ? null : toExp(where));
	}

	private static ZExp toExp(Expression e) throws JSQLParserException {
		if (e instanceof Parenthesis)
			return toExp(((Parenthesis) e).getExpression());
		if (e instanceof NotExpression)
			return new ZExpression("NOT", toExp(((NotExpression) e).getExpression()));
		if (e instanceof BinaryExpression) {
			BinaryExpression b = (BinaryExpression) e;
			ZExp exp = new ZExpression(b.getStringExpression().toUpperCase(), toExp(b.getLeftExpression()), toExp(b.getRightExpression()));
			// NOT LIKE comes as a LIKE marked "not".
			return e instanceof LikeExpression && ((LikeExpression) e).isNot() ? new ZExpression("NOT", exp) : exp;
		}
		if (e instanceof Column)
			return new ZConstant(((Column) e).getColumnName(), ZConstant.COLUMNNAME);
		if (e instanceof StringValue)
			return new ZConstant(((StringValue) e).getValue(), ZConstant.STRING);
		if (e instanceof LongValue || e instanceof DoubleValue || e instanceof SignedExpression)
			return new ZConstant(e.toString(), ZConstant.NUMBER);
		if (e instanceof NullValue)
			return new ZConstant(null, ZConstant.NULL);
		throw new JSQLParserException("Not supported in WHERE: " + e);
	}
}
