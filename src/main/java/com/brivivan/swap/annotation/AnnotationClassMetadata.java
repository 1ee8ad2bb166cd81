/*
 * Describes one entity class from its JPA annotations and gives reflective access to its
 * properties. The constructor reads the @Table name and introspects the bean's getters. It records
 * each property under its @Column name, or under its property name when there is none, and keeps
 * the @Id or @EmbeddedId property as the key. The get and set methods invoke the recorded getter
 * or setter on a given entity, and the key methods do the same for the key property.
 */
package com.brivivan.swap.annotation;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An entity class as its JPA annotations describe it: its table, its properties by column name
 * (the property name where the getter has no @Column) and its @Id or @EmbeddedId property.
 */
public class AnnotationClassMetadata {
	private Class<?> entityClass;
	private String tableName;
	private Map<String, PropertyDescriptor> fieldNames = new LinkedHashMap<String, PropertyDescriptor>();
	private PropertyDescriptor keyProperty;
	private boolean mutilKey;

	public AnnotationClassMetadata(Class<?> entityClass) {
		this.entityClass = entityClass;
		// A class without @Table fails here with a NullPointerException.
		this.tableName = entityClass.getAnnotation(Table.class).name();
		try {
			// Stopping at Object.class leaves out getClass, so only the entity's own bean
			// properties are indexed.
			for (PropertyDescriptor property : Introspector.getBeanInfo(entityClass, Object.class).getPropertyDescriptors()) {
				Method getter = property.getReadMethod();
				// Every property must have a getter, because the annotations are read from it.
				Column column = getter.getAnnotation(Column.class);
				// Column names are the map keys: for Area, "AREA_ID" maps to areaId and
				// "AREA_NAME" maps to name.
				fieldNames.put((column == null) ? property.getName() : column.name(), property);
				if (getter.isAnnotationPresent(Id.class) || getter.isAnnotationPresent(EmbeddedId.class)) {
					// If more than one getter carries a key annotation, the last one introspected
					// becomes the key.
					keyProperty = property;
					mutilKey = getter.isAnnotationPresent(EmbeddedId.class);
				}
			}
		} catch (IntrospectionException e) {
			throw new IllegalArgumentException(entityClass.getName(), e);
		}
	}

	public Class<?> getEntityClass() {
		return entityClass;
	}

	public String getTableName() {
		return tableName;
	}

	public Map<String, PropertyDescriptor> getFieldNames() {
		return fieldNames;
	}

	public Object getPropertyValue(PropertyDescriptor property, Object entity) throws Exception {
		return property.getReadMethod().invoke(entity);
	}

	public void setPropertyValue(PropertyDescriptor property, Object entity, Object value) throws Exception {
		property.getWriteMethod().invoke(entity, value);
	}

	public Object getKeyValue(Object entity) throws Exception {
		return getPropertyValue(keyProperty, entity);
	}

	public void setKeyValue(Object entity, Object value) throws Exception {
		setPropertyValue(keyProperty, entity, value);
	}

	public Class<?> getKeyType() {
		return keyProperty.getPropertyType();
	}

	/** True for a composite (@EmbeddedId) key. */
	public boolean isMutilKey() {
		return mutilKey;
	}
}
