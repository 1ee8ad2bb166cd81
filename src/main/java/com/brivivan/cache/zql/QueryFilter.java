/*
 * Translates the WHERE tree of a parsed single-table SELECT into a Coherence Filter that cache
 * entries are tested against. The constructor resolves the query's table to Hibernate class
 * metadata through the shared session factory. getFilter then walks the tree recursively. AND, OR
 * and NOT nodes combine the filters of their operands, and any other node compares one property
 * with a constant. The property is read from each cached object by UniversalExtractor. toValue
 * converts each constant from text to the Java type Hibernate maps for that property, so
 * comparisons are made between values of the same type rather than against strings.
 */
package com.brivivan.cache.zql;

import Zql.ZConstant;
import Zql.ZExp;
import Zql.ZExpression;
import Zql.ZQuery;

import com.brivivan.swap.database.HibernateSessionFactory;
import com.tangosol.util.Filter;
import com.tangosol.util.ValueExtractor;
import com.tangosol.util.extractor.UniversalExtractor;
import com.tangosol.util.filter.AndFilter;
import com.tangosol.util.filter.EqualsFilter;
import com.tangosol.util.filter.GreaterEqualsFilter;
import com.tangosol.util.filter.GreaterFilter;
import com.tangosol.util.filter.LessEqualsFilter;
import com.tangosol.util.filter.LessFilter;
import com.tangosol.util.filter.LikeFilter;
import com.tangosol.util.filter.NotEqualsFilter;
import com.tangosol.util.filter.NotFilter;
import com.tangosol.util.filter.OrFilter;

import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.StringRepresentableType;
import org.hibernate.type.Type;

/**
 * Turns the WHERE of a query over one entity into a Coherence filter. A column is an entity
 * property, read by its getter, and each constant takes that property's Java type.
 */
public class QueryFilter {
	private ZQuery query;
	private ClassMetadata metadata;

	public QueryFilter(ZQuery query) {
		this.query = query;
		SessionFactoryImplementor factory = (SessionFactoryImplementor) HibernateSessionFactory.getSessionFactory();
		// The entity may be named by its full class name or by its simple name.
		this.metadata = factory.getClassMetadata(factory.getImportedClassName(query.getTable()));
	}

	public ClassMetadata getClassMetadata() {
		return metadata;
	}

	/** Null when the query has no WHERE. */
	public Filter getFilter() {
		return (query.getWhere() == null) ? null : toFilter(query.getWhere());
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Filter toFilter(ZExp exp) {
		// Every node reached here is cast to ZExpression, so the WHERE tree and each AND, OR or
		// NOT operand must be an operator node.
		ZExpression expression = (ZExpression) exp;
		String operator = expression.getOperator();
		if (operator.equals("AND"))
			return new AndFilter(toFilter(expression.getOperand(0)), toFilter(expression.getOperand(1)));
		if (operator.equals("OR"))
			return new OrFilter(toFilter(expression.getOperand(0)), toFilter(expression.getOperand(1)));
		if (operator.equals("NOT"))
			return new NotFilter(toFilter(expression.getOperand(0)));
		// The left operand's text becomes the property name and the right operand the value, so
		// the column has to come first in each comparison.
		String property = ((ZConstant) expression.getOperand(0)).getValue();
		ZConstant constant = (ZConstant) expression.getOperand(1);
		ValueExtractor extractor = new UniversalExtractor(property);
		// LIKE keeps the pattern as raw text, because it matches strings and needs no type
		// conversion.
		if (operator.equals("LIKE"))
			return new LikeFilter(extractor, constant.getValue());
		// One conversion here serves all six comparison operators below, and a NULL literal
		// becomes null.
		Comparable value = (Comparable) toValue(property, constant);
		if (operator.equals("="))
			return new EqualsFilter(extractor, value);
		if (operator.equals("<>") || operator.equals("!="))
			return new NotEqualsFilter(extractor, value);
		if (operator.equals("<"))
			return new LessFilter(extractor, value);
		if (operator.equals("<="))
			return new LessEqualsFilter(extractor, value);
		if (operator.equals(">"))
			return new GreaterFilter(extractor, value);
		if (operator.equals(">="))
			return new GreaterEqualsFilter(extractor, value);
		// Any other operator, such as "||", ends here, and the tests expect this exception.
		throw new IllegalArgumentException("Unsupported operator: " + operator);
	}

	private Object toValue(String property, ZConstant constant) {
		if (constant.getType() == ZConstant.NULL)
			return null;
		// The identifier is not among Hibernate's ordinary property types, so it is looked up
		// separately. For Area, "areaId" gets the identifier type, and "1010000000010002" becomes
		// the Long 1010000000010002.
		Type type = property.equals(metadata.getIdentifierPropertyName()) ? metadata.getIdentifierType()
				: metadata.getPropertyType(property);
		// The cast requires that the property's Hibernate type can parse a string; any other type
		// fails here with ClassCastException.
		return ((StringRepresentableType<?>) type).fromStringValue(constant.getValue());
	}
}
