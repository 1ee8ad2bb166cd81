/*
 * Stand-in for the Zql SQL parser, which no registry serves: the parsing is handed to JSqlParser,
 * and only the members that the project calls are here.
 */
package Zql;

/** A node of a WHERE tree: a ZExpression or a ZConstant. */
public interface ZExp {
}
