/*
 * Provides static helpers that move values between entity objects and the column descriptions of a
 * data dictionary. The first group copies, clears or compares the public fields of plain objects
 * through reflection, and the next turns underscore column names into camel-case property and
 * setter names. Dictionary-driven reads and writes look up the shared ApplicationContext
 * singleton, find the class metadata for the entity, and get or set the property named by a
 * dictionary column. Writes pass the value through transferObject first, so strings and numbers
 * are converted to the column's Java type. Reference columns resolve either to Menu entries or to
 * rows of another table, and the JSON merge path maps select-item labels back to stored values
 * before writing.
 */
package com.brivivan.cache.tools;

import com.brivivan.swap.ApplicationContext;
import com.brivivan.swap.SwapContext;
import com.brivivan.swap.SwapService;
import com.brivivan.swap.annotation.AnnotationClassMetadata;
import com.brivivan.swap.database.system.Menu;
import com.brivivan.swap.database.system.SysdictBasicobject;
import com.brivivan.swap.database.system.SysdictBasicproperty;
import com.brivivan.swap.database.system.SysdictBasicpropertyId;
import com.brivivan.swap.tools.SpringUtils;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.faces.model.SelectItem;

public final class EntityUtils {
	/**
	 * Copies the value of each public field, including inherited ones, from source to target. Both
	 * objects must have exactly the same runtime class or a ClassCastException is thrown. The copy
	 * is shallow, so mutable field values end up shared by both objects.
	 */
	public static void merge(Object source, Object target) throws Exception {
		// Entity 拷贝函数
		Class<?> cl_source = source.getClass();
		Class<?> cl_target = target.getClass();
		if(!cl_source.equals(cl_target)) 
			throw new ClassCastException("Source Class : " + cl_source + ", Target Class : " + cl_target);
		Field[] fields = cl_source.getFields();
		Field.setAccessible(fields, true);
		for(Field field : fields) {
			field.set(target, field.get(source));
		}
	}
	
	public static void inherit(Object parent, Object son) throws Exception {
		// 继承复制函数
		Class<?> cl_parent = parent.getClass();
		// Only the parent class's public fields are copied, so any extra fields declared by the
		// subclass keep their current values in son.
		Class<?> cl_son = son.getClass();
		// Passes only when son's class is the parent's class or a subclass of it.
		if(!cl_parent.isAssignableFrom(cl_son)) 
			throw new ClassCastException("Parent Class : " + cl_parent + ", Child Class : " + cl_son);
		Field[] fields = cl_parent.getFields();
		Field.setAccessible(fields, true);
		for(Field field : fields) {
			field.set(son, field.get(parent));
		}		
	}
	
	/**
	 * Creates a shallow copy by calling the class's no-argument constructor and then assigning
	 * each public field from source. A class without an accessible no-argument constructor fails
	 * in newInstance before any field is copied.
	 */
	public static Object copy(Object source) throws Exception {
		Class<?> cl_source = source.getClass();
		Object target = cl_source.newInstance();
		Field[] fields = cl_source.getFields();
		Field.setAccessible(fields, true);
		for(Field field : fields) {
			field.set(target, field.get(source));
		}
		return target;
	}
	
	/**
	 * Sets every public field to null. If any public field is primitive, Field.set throws
	 * IllegalArgumentException.
	 */
	public static void clear(Object source) throws Exception {
		// 清除函数
		Class<?> cl_source = source.getClass();
		Field[] fields = cl_source.getFields();
		Field.setAccessible(fields, true);
		for(Field field : fields) {
			field.set(source, null);
		}
	}
	
	/**
	 * Two values are equal here if they are the same reference, or if they have exactly the same
	 * class and every public field pair is identical or equal by equals. A null field matches only
	 * another null.
	 */
	public static boolean compare(Object val1, Object val2) throws Exception {
		// 比较函数
		if(val1 == val2) return true;
		if(val1 == null || val2 == null) return false;
		Class<?> cl_source = val1.getClass();
		Class<?> cl_target = val2.getClass();
		if(!cl_source.equals(cl_target)) return false;
		Field[] fields = cl_source.getFields();
		Field.setAccessible(fields, true);
		for(Field field : fields) {
			Object source = field.get(val1);
			Object target = field.get(val2);
			if(source == target) continue;
			if(source == null || target == null) return false;
			if(!source.equals(target)) return false;
		}
		return true;
	}
	
	/**
	 * Turns a column name into camel case, for example "user_name" becomes "userName". A
	 * one-letter first segment is upper-cased, so "T_FACTOR" becomes "TFactor". An empty segment,
	 * as in "A__B" or a trailing underscore, makes charAt(0) throw
	 * StringIndexOutOfBoundsException.
	 */
	public static String getEntityFieldNameByFieldName(String fieldName) {
		String[] splits = fieldName.toLowerCase().split("_");
		String retname = (splits[0].length() > 1) ? splits[0] : splits[0].toUpperCase();
		for(int i=1; i<splits.length; i++) {
			char ch = Character.toUpperCase(splits[i].charAt(0));
			retname += Character.toString(ch) + splits[i].substring(1);
		}
		return retname;
	}
	
	/**
	 * Builds an accessor name by capitalising every segment after the prefix, for example
	 * ("order_id", "set") gives "setOrderId". createPrimaryKey uses it to find key setters.
	 */
	public static String getEntityMethodNameByFieldName(String propertyName, String prefix) {
		String retname = prefix;
		String[] splits = propertyName.toLowerCase().split("_");
		for(int i=0; i<splits.length; i++) {
			char ch = Character.toUpperCase(splits[i].charAt(0));
			retname += Character.toString(ch) + splits[i].substring(1);
		}
		return retname;
	}
	
	/**
	 * Gives the same results as getEntityFieldNameByFieldName, because the name is lower-cased
	 * before the first letter is chosen. For example "USER_NAME" becomes "userName" and "T_FACTOR"
	 * becomes "TFactor".
	 */
	public static String getEntityPropertyNameByFieldName(String fieldName) {
		String[] splits = fieldName.toLowerCase().split("_");
		char ch = (splits[0].length() == 1) ? Character.toUpperCase(splits[0].charAt(0)) : Character.toLowerCase(splits[0].charAt(0));
		String temp = Character.toString(ch) + splits[0].substring(1);
		for(int i=1; i<splits.length; i++) {
			ch = Character.toUpperCase(splits[i].charAt(0));
			temp += Character.toString(ch) + splits[i].substring(1);
		}
		return temp;
	}
	
	/**
	 * Reads the property whose name equals the dictionary column's property name from the entity,
	 * using that class's metadata. A null column or null entity gives null, and a value that is
	 * not Serializable makes the cast throw.
	 */
	public static Serializable getValueByField(SysdictBasicproperty field, Object map) throws Exception {
		if(field == null || map == null) return null;
		ApplicationContext context = SwapContext.getInstance().getApplicationContext();
		AnnotationClassMetadata metadata = context.getClassMetadata(map.getClass());
		PropertyDescriptor property = metadata.getFieldNames().get(field.getId().getPropertyname());
		return (Serializable) metadata.getPropertyValue(property, map);
	}
	
	/**
	 * Converts the value to the column's Java type with transferObject before storing it. Because
	 * of that, callers can pass raw strings from a form or JSON.
	 */
	public static void setValueByField(SysdictBasicproperty field, Object map, Serializable value) throws Exception {
		if(field == null || map == null) return;
		value = transferObject(field, value);
		ApplicationContext context = SwapContext.getInstance().getApplicationContext();
		AnnotationClassMetadata metadata = context.getClassMetadata(map.getClass());
		PropertyDescriptor property = metadata.getFieldNames().get(field.getId().getPropertyname());
		metadata.setPropertyValue(property, map, value);
	}
	
	/**
	 * Returns 0 when the dictionary has no property collection for the table.
	 */
	public static int getFieldCount(String tableName) {
		ApplicationContext context = SwapContext.getInstance().getApplicationContext();
		SysdictBasicobject obj = context.getDictObject(tableName);
		Collection<SysdictBasicproperty> columns = context.getDictProperties(obj);
		return (columns == null) ? 0 : columns.size();
	}
	
	/**
	 * Menu entries are fetched by index from 0 up to 255, and the scan stops at the first missing
	 * index. The first entry whose actual value equals actualValue is returned. Entries at later
	 * indices, or past a gap, are never seen.
	 */
	public static Menu getMenuByActualValue(String menuName, String actualValue) {
		ApplicationContext context = SwapContext.getInstance().getApplicationContext();
		for(int i=0; i<256; i++) {
			Menu menu = context.getSysMenu(menuName, new Long(i));
			if(menu == null) break;
			if(menu.getActualValue() != null && menu.getActualValue().equals(actualValue))
				return menu;
		}
		return null;
	}
	
	/**
	 * Gives null when no class metadata is registered for the entity's class.
	 */
	public static Serializable getPrimaryKeyValue(Object entity) throws Exception {
		ApplicationContext context = SwapContext.getInstance().getApplicationContext();
		AnnotationClassMetadata metadata = context.getClassMetadata(entity.getClass());
		if(metadata != null) return (Serializable) metadata.getKeyValue(entity);
		return null;
	}
	
	/**
	 * Does nothing when the class has no registered metadata.
	 */
	public static void setPrimaryKeyValue(Object entity, Serializable val) throws Exception {
		ApplicationContext context = SwapContext.getInstance().getApplicationContext();
		AnnotationClassMetadata metadata = context.getClassMetadata(entity.getClass());
		if(metadata != null)
			metadata.setKeyValue(entity, val);
	}
	
	/**
	 * Resolves a stored raw value to the object it points to. Menu columns are checked first and
	 * yield the matching Menu. Foreign-key columns yield the referenced entity, loaded by primary
	 * key through the swap service. In every other case, including when the referenced property or
	 * table metadata is missing, the raw value is returned.
	 */
	private static Object getReferenceValueByField(SysdictBasicproperty dict, Serializable value) throws Exception {
		if(dict == null || value == null) 
			return value;
		if(isMenuReference(dict)) {
			return getMenuByActualValue(dict.getMenuName(), value.toString());
		} else if(isForeignKey(dict)) {
			ApplicationContext context = SwapContext.getInstance().getApplicationContext();
			SwapService service = SpringUtils.getSwapService();
			SysdictBasicproperty refDict = context.getDictProperty(dict.getRefObject(), dict.getRefProperty());
			if(refDict != null) {
				AnnotationClassMetadata metaData = context.getClassMetadataByTable(dict.getRefObject());
				if(metaData != null) {
					// Logs the referenced object and property before the lookup.
					System.out.println(refDict.getId().getObjectname() + "." + refDict.getId().getPropertyname());
					return service.get(metaData.getEntityClass(), value);
				}
			}
		}
		return value;
	}
	
	/**
	 * Reads the raw column value from the container and then resolves it, so a menu column yields
	 * a Menu and a foreign-key column yields the referenced entity.
	 */
	public static Object getReferenceValueByField(SysdictBasicproperty dict, Object container) throws Exception {
		Serializable value = getValueByField(dict, container);
		return getReferenceValueByField(dict, value);
	}
	
	/**
	 * Does the reverse of the reference lookup. A Menu is stored as its actual value. For a
	 * foreign-key column, the value of the referenced property is read off refVal, which is
	 * expected to be the referenced entity. Otherwise refVal is stored unchanged.
	 */
	public static void setReferenceValueByField(SysdictBasicproperty dict, Object container, Serializable refVal) throws Exception {
		Serializable value = refVal;
		if(dict.getMenuName() != null && dict.getMenuName().length() > 0 && refVal != null && refVal instanceof Menu) {
			Menu menu = (Menu)refVal;
			value = menu.getActualValue();
		} else if(dict.getRefObject() != null && dict.getRefProperty() != null) {
			ApplicationContext context = SwapContext.getInstance().getApplicationContext();
			SysdictBasicproperty refDict = context.getDictProperty(dict.getRefObject(), dict.getRefProperty());
			if(refDict != null) {
				value = getValueByField(refDict, refVal);
			}
		}
		setValueByField(dict, container, value);
	}
	
	/**
	 * Finds the first dictionary column flagged as the reference display column, where the flag
	 * equals 1, and resolves its value on the object. Returns null when there is no dictionary, no
	 * columns or no flagged column.
	 */
	public static Object getDisplayValue(SysdictBasicobject dict, Object object) throws Exception {
		if(dict != null) {
			ApplicationContext context = SwapContext.getInstance().getApplicationContext();
			List<SysdictBasicproperty> properties = context.getDictProperties(dict);
			if(properties != null) {
				for(SysdictBasicproperty column : properties) {
					if(column.getIsReferenceDisplay() != null && column.getIsReferenceDisplay().shortValue() == 1)
						return getReferenceValueByField(column, object);
				}
			}
		}
		return null;
	}
	
	public static boolean isReferenceField(SysdictBasicproperty dict) {
		if(isForeignKey(dict) || isMenuReference(dict)) return true;
		return false;
	}
	
	/**
	 * Only checks for a non-null menu name, so an empty name still counts as a menu reference
	 * here. setReferenceValueByField also requires a non-empty name.
	 */
	public static boolean isMenuReference(SysdictBasicproperty dict) {
		if(dict.getMenuName() != null) return true;
		return false;
	}
	
	public static boolean isForeignKey(SysdictBasicproperty dict) {
		if(dict.getRefObject() != null && dict.getRefProperty() != null) return true;
		return false;
	}
	
	/**
	 * The checks run in order: a foreign key maps to Map and a menu reference maps to List,
	 * whatever the SQL type is. After that the JDBC type decides. For example, DECIMAL with
	 * precision 2 gives Double, INTEGER with width 1 gives Boolean, and INTEGER with width 10
	 * gives Long. An unknown or null type falls back to String.
	 */
	public static Class<?> getFieldClass(SysdictBasicproperty dict) {
		if(dict.getRefObject() != null && dict.getRefProperty() != null) return Map.class;
		if(dict.getMenuName() != null) return List.class;
		if(dict.getDatatype() != null) {
			switch(dict.getDatatype().intValue()) {
			case Types.BIT:
				return Byte.class;
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.DECIMAL:
			case Types.INTEGER:
			case Types.SMALLINT:
				if(dict.getDataprecision() != null && dict.getDataprecision() > 0)
					return Double.class;
				if(dict.getDatawidth() == 1) return Boolean.class;
				return Long.class;
			case Types.LONGVARBINARY:
			case Types.BINARY:
			case Types.LONGVARCHAR:
			case Types.BLOB:
			case Types.CLOB:
				return File.class;
			case Types.FLOAT:
			case Types.DOUBLE:
				return Double.class;
			case Types.BOOLEAN:
				return Boolean.class;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return Date.class;
			default:
				break;
			}
		}
		return String.class;
	}
	
	/**
	 * Needs metadata registered for the table name and a no-argument constructor on the entity
	 * class.
	 */
	public static Object createEntity(SysdictBasicobject dict) throws Exception {
		ApplicationContext context = SwapContext.getInstance().getApplicationContext();
		AnnotationClassMetadata metadata = context.getClassMetadataByTable(dict.getObjectname());
		Class<?> cl = metadata.getEntityClass();
		return cl.newInstance();
	}
	
	public static Object createEntityByJSON(SysdictBasicobject dict, Map<SysdictBasicpropertyId, SelectItem[]> infoItems, Map<?, ?> json) throws Exception {
		Object entity = createEntity(dict);
		return mergyEntityByJSON(dict, entity, infoItems, json);
	}
	
	/**
	 * Writes each dictionary column that has a non-null value under its property name in the JSON
	 * map. Missing keys leave the entity unchanged.
	 */
	public static Object mergyEntityByJSON(SysdictBasicobject dict, Object entity, Map<SysdictBasicpropertyId, SelectItem[]> infoItems, Map<?, ?> json) throws Exception {
		ApplicationContext context = SwapContext.getInstance().getApplicationContext();
		Collection<SysdictBasicproperty> fields = context.getDictProperties(dict);
		if(fields == null) return entity;
		for(SysdictBasicproperty field : fields) {
			Serializable value = (Serializable)json.get(field.getId().getPropertyname());
			if(value != null) {
				System.out.println("property:" + field.getId().getPropertyname() + ", value:" + value);
				// For reference columns, the JSON holds a display label. The first select item
				// whose label matches case-insensitively supplies the value that is stored. If no
				// item matches, the label itself is passed on.
				if(isMenuReference(field) || isForeignKey(field)) {	
					SelectItem[] items = infoItems.get(field.getId());
					if(items != null) {
						for(SelectItem item : items) {
							if(item.getLabel().equalsIgnoreCase(value.toString())) {
								value = (Serializable) item.getValue();
								break;
							}
						}
					}
				}
				setValueByField(field, entity, value);
			}
		}
		return entity;
	}
	
	/**
	 * Converts a raw value to the type the column's JDBC type calls for. A string "true" or
	 * "false", in any case, becomes a Boolean before the type is looked at, whatever the column
	 * type is.
	 */
	private static Serializable transferObject(SysdictBasicproperty dict, Serializable value) {
		if(dict.getDatatype() == null || value == null)
			return value;
		if(value instanceof String && (value.toString().equalsIgnoreCase("true") || value.toString().equalsIgnoreCase("false")))
			return new Boolean(value.toString());
			
		switch(dict.getDatatype().intValue()) {
		case Types.BIT:
			// 字节格式
			if(!(value instanceof Byte)) return new Byte(value.toString());
			break;
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.SMALLINT:
			// Integer-family columns: a positive precision gives Double, and a width of 1 gives a
			// boolean. Otherwise the width picks the size: width 4 with "1234" gives Short 1234,
			// width 8 gives Integer, and width 12 or more gives Long. Non-numeric text throws
			// NumberFormatException.
			if(dict.getDataprecision() != null && dict.getDataprecision() > 0)
				// 数值格式
				return new Double(value.toString());
			if(dict.getDatawidth() == 1) {
				// 布尔格式
				if(value instanceof String) return value.toString().equals("1") ? Boolean.TRUE : Boolean.FALSE;
				if(value instanceof Boolean) return value;
				// A non-string, non-Boolean value counts as true only when it parses as the short
				// 1, for example Integer 1. Integer 0 gives false.
				return (new Short(value.toString()) == 1) ? Boolean.TRUE : Boolean.FALSE;
			}
			if(dict.getDatawidth() < 5)
				// SHORT 格式
				return new Short(value.toString());
			if(dict.getDatawidth() < 10)
				// Integer 格式
				return new Integer(value.toString());
			// LONG 格式
			return new Long(value.toString());
		case Types.FLOAT:
		case Types.DOUBLE:
			if(!(value instanceof Double)) return new Double(value.toString());
			break;
		case Types.BOOLEAN:
			if(!(value instanceof Boolean)) return new Boolean(value.toString());
			break;
		case Types.DATE:
			// 日期格式
			if(!(value instanceof Date))  {
				// Parsing uses the default locale's date format. On a parse failure the stack
				// trace is printed and the original string is returned unchanged.
				DateFormat format = DateFormat.getDateInstance();
				try {
					return format.parse(value.toString()); 
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			break;
		case Types.TIME:
			// 时间格式
			if(!(value instanceof Date))  {
				DateFormat format = DateFormat.getTimeInstance();
				try {
					return format.parse(value.toString()); 
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			break;
		case Types.TIMESTAMP:
			// 时间格式
			if(!(value instanceof Date)) {
				DateFormat format = DateFormat.getDateTimeInstance();
				try {
					return format.parse(value.toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
		return value;
	}
	
	/**
	 * Keeps only the dictionary properties whose names match, ignoring case, a property known to
	 * the table's class metadata, in their original order. Unmatched properties are logged. The
	 * result is an empty list when either argument is null or the table has no metadata.
	 */
	public static List<SysdictBasicproperty> trimProprties(String objectName, Collection<SysdictBasicproperty> properties) {
		List<SysdictBasicproperty> newProperties = new LinkedList<SysdictBasicproperty>();
		if(objectName != null && properties != null) {
			List<String> columnNames = new ArrayList<String>();
			ApplicationContext context = SwapContext.getInstance().getApplicationContext();
			AnnotationClassMetadata metaData = context.getClassMetadataByTable(objectName);
			if(metaData != null) {
				Map<String, PropertyDescriptor> fields = metaData.getFieldNames();
				for(Iterator<String> it = fields.keySet().iterator(); it.hasNext();) {
					String columnName = it.next();
					columnNames.add(columnName.toUpperCase());
				}
				for(SysdictBasicproperty property : properties) {
					if(columnNames.contains(property.getId().getPropertyname().toUpperCase()))
						newProperties.add(property);
					else
						System.out.println("Column : " + property.getId().getPropertyname() + " is invalidated.");
				}
			}
		}
		return newProperties;
	}
	
	/**
	 * A single-column key is returned as is. For a composite key, a new key object is made and the
	 * setter built from fieldName is called on it. For example, "order_id" with a Long calls
	 * setOrderId(Long). getMethod looks for the exact runtime class of value, so a setter taking a
	 * primitive long is not found and NoSuchMethodException is thrown.
	 */
	public static Serializable createPrimaryKey(AnnotationClassMetadata entityClass, String fieldName, Serializable value) throws Exception {
		Class<?> retClass = entityClass.getKeyType();
		if(!entityClass.isMutilKey()) return value;
		Serializable id = (Serializable) retClass.newInstance();	
		String methodName = getEntityMethodNameByFieldName(fieldName, "set");
		Method method = retClass.getMethod(methodName, value.getClass());
		if(method != null) 
			method.invoke(id, value);
		else
			throw new IllegalArgumentException("Entity key method:" + methodName + " not found");
		return id;
	}
	
	/**
	 * Matches the property style "password" ignoring case. A null style is not a password field.
	 */
	public static boolean isPasswordField(SysdictBasicproperty column) {
		if(column.getPropertystyle() != null && column.getPropertystyle().equalsIgnoreCase("password"))
			return true;
		return false;
	}
	
	public static void main(String[] args) {
		// Prints "TFactor".
		String name = EntityUtils.getEntityPropertyNameByFieldName("T_FACTOR");
		System.out.println(name);
	}
}
