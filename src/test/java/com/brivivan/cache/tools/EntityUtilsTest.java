/*
 * Tests the EntityUtils helpers against a small data dictionary saved once before the tests. That
 * dictionary holds the AREA object, with AREA_ID as a BIGINT of width 16 and AREA_NAME as a
 * VARCHAR of width 64 tied to the menu COLOR. The same setup saves one Area with id 7 and the
 * COLOR entries R at index 0 and G at index 1. The dictionary rows are static fields, so the tests
 * reuse the very objects that were saved. The tests cover copying between plain objects,
 * column-to-property name conversion, reading and writing values through dictionary columns, menu
 * and foreign-key references, primary keys, and building entities from JSON-like maps.
 */
package com.brivivan.cache.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivivan.swap.SwapContext;
import com.brivivan.swap.database.Area;
import com.brivivan.swap.database.HibernateSessionFactory;
import com.brivivan.swap.database.system.Menu;
import com.brivivan.swap.database.system.SysdictBasicobject;
import com.brivivan.swap.database.system.SysdictBasicproperty;
import com.brivivan.swap.database.system.SysdictBasicpropertyId;

import java.io.Serializable;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.model.SelectItem;

import org.hibernate.Session;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * EntityUtils over a dictionary for AREA: AREA_ID, and AREA_NAME, which takes its values from the
 * menu COLOR and supplies the display value.
 */
public class EntityUtilsTest {
	private static SysdictBasicobject areaObject = new SysdictBasicobject();
	private static SysdictBasicproperty areaId = property("AREA_ID", Types.BIGINT, 16);
	private static SysdictBasicproperty areaName = property("AREA_NAME", Types.VARCHAR, 64);

	@BeforeClass
	public static void dictionary() {
		areaObject.setObjectname("AREA");
		areaName.setMenuName("COLOR");
		areaName.setIsReferenceDisplay((short) 1);
		Session session = HibernateSessionFactory.getSession();
		session.beginTransaction();
		// The dictionary rows and the data they describe are saved in one transaction, so each
		// test finds all of them.
		for (Object row : new Object[] { areaObject, areaId, areaName, area(7L, "Seven"), menu(0L, "R"), menu(1L, "G") })
			session.save(row);
		session.getTransaction().commit();
		session.close();
	}

	private static SysdictBasicproperty property(String column, int datatype, int width) {
		SysdictBasicpropertyId id = new SysdictBasicpropertyId();
		id.setObjectname("AREA");
		id.setPropertyname(column);
		SysdictBasicproperty property = new SysdictBasicproperty();
		property.setId(id);
		property.setDatatype(datatype);
		property.setDatawidth(width);
		return property;
	}

	private static Area area(Long id, String name) {
		Area area = new Area();
		area.setAreaId(id);
		area.setName(name);
		return area;
	}

	private static Menu menu(Long index, String actualValue) {
		Menu menu = new Menu();
		menu.setMenuName("COLOR");
		menu.setMenuIndex(index);
		menu.setActualValue(actualValue);
		return menu;
	}

	/**
	 * A plain class with public fields and no entity annotations, used to show that the copy
	 * helpers also work on ordinary objects.
	 */
	public static class Point {
		public Integer x;
		public String label;
	}

	/**
	 * A subclass with no fields of its own, used to test which direction of copying across a class
	 * hierarchy is allowed.
	 */
	public static class LabelledPoint extends Point {
	}

	@Test
	public void copyHelpers() throws Exception {
		Point source = new Point();
		source.x = 3;
		source.label = "a";
		Point target = new Point();
		EntityUtils.merge(source, target);
		assertTrue(EntityUtils.compare(source, target));
		Point copy = (Point) EntityUtils.copy(source);
		assertEquals("a", copy.label);
		LabelledPoint son = new LabelledPoint();
		// Copying from a superclass instance into a subclass instance works; the reverse direction
		// throws ClassCastException.
		EntityUtils.inherit(source, son);
		assertEquals("a", son.label);
		try {
			EntityUtils.inherit(son, target);
			throw new AssertionError("inherit from a subclass");
		} catch (ClassCastException expected) {
		}
		// clear sets the fields to null, so compare then reports a difference from the source.
		EntityUtils.clear(copy);
		assertNull(copy.x);
		assertFalse(EntityUtils.compare(source, copy));
		// compare is false across classes, and merge across them throws ClassCastException.
		assertFalse(EntityUtils.compare(source, new LabelledPoint()));
		try {
			EntityUtils.merge(source, new LabelledPoint());
			throw new AssertionError("merge across classes");
		} catch (ClassCastException expected) {
		}
	}

	@Test
	public void nameConversions() {
		// Upper-case underscore column names become camel case: USER_NAME gives userName, while a
		// one-letter first segment stays upper case, so T_FACTOR gives TFactor.
		assertEquals("userName", EntityUtils.getEntityFieldNameByFieldName("USER_NAME"));
		assertEquals("TFactor", EntityUtils.getEntityFieldNameByFieldName("T_FACTOR"));
		// The input's case does not matter: user_name with the prefix "set" gives setUserName.
		assertEquals("setUserName", EntityUtils.getEntityMethodNameByFieldName("user_name", "set"));
		assertEquals("TFactor", EntityUtils.getEntityPropertyNameByFieldName("T_FACTOR"));
		assertEquals("userName", EntityUtils.getEntityPropertyNameByFieldName("USER_NAME"));
	}

	@Test
	public void dictionaryDrivenValues() throws Exception {
		Area area = new Area();
		// The dictionary column drives the conversion: AREA_ID is a BIGINT, so the text "42" is
		// stored as the Long 42.
		EntityUtils.setValueByField(areaId, area, "42");
		assertEquals(Long.valueOf(42), area.getAreaId());
		assertEquals(Long.valueOf(42), EntityUtils.getValueByField(areaId, area));
		SysdictBasicproperty flag = property("FLAG", Types.INTEGER, 1);
		// The expected types are Boolean for an INTEGER of width 1 and Long for BIGINT. A column
		// tied to a menu gives List, whatever its VARCHAR type.
		assertEquals(Boolean.class, EntityUtils.getFieldClass(flag));
		assertEquals(Long.class, EntityUtils.getFieldClass(areaId));
		assertEquals(List.class, EntityUtils.getFieldClass(areaName));
		// Counts the dictionary columns saved for AREA; an unknown object gives 0 rather than an
		// error.
		assertEquals(2, EntityUtils.getFieldCount("AREA"));
		assertEquals(0, EntityUtils.getFieldCount("NONE"));
		// A menu name makes AREA_NAME a reference field but not a foreign key, because it has no
		// referenced object.
		assertTrue(EntityUtils.isReferenceField(areaName));
		assertFalse(EntityUtils.isForeignKey(areaName));
		assertFalse(EntityUtils.isReferenceField(areaId));
		flag.setPropertystyle("PASSWORD");
		assertTrue(EntityUtils.isPasswordField(flag));
	}

	@Test
	public void menusAndReferences() throws Exception {
		// Looks an entry up by menu name and actual value: G is at index 1, and the absent value B
		// gives null.
		assertEquals(Long.valueOf(1), EntityUtils.getMenuByActualValue("COLOR", "G").getMenuIndex());
		assertNull(EntityUtils.getMenuByActualValue("COLOR", "B"));
		Area area = area(7L, "G");
		// For a menu column, the reference is the COLOR entry whose actual value equals the
		// entity's name. getDisplayValue reaches it through AREA_NAME, the column flagged with
		// isReferenceDisplay.
		assertEquals("G", ((Menu) EntityUtils.getReferenceValueByField(areaName, area)).getActualValue());
		assertEquals("G", ((Menu) EntityUtils.getDisplayValue(areaObject, area)).getActualValue());
		// A fresh AREA_ID property that points back at AREA.AREA_ID acts as a foreign key; with
		// area id 7 it resolves to the saved Area named Seven.
		SysdictBasicproperty foreignKey = property("AREA_ID", Types.BIGINT, 16);
		foreignKey.setRefObject("AREA");
		foreignKey.setRefProperty("AREA_ID");
		assertEquals("Seven", ((Area) EntityUtils.getReferenceValueByField(foreignKey, area)).getName());
		// Setting a reference writes its value back into the entity: the menu entry R writes "R"
		// into the name, and the Area with id 9 writes 9 into areaId.
		EntityUtils.setReferenceValueByField(areaName, area, EntityUtils.getMenuByActualValue("COLOR", "R"));
		assertEquals("R", area.getName());
		EntityUtils.setReferenceValueByField(foreignKey, area, area(9L, "Nine"));
		assertEquals(Long.valueOf(9), area.getAreaId());
	}

	@Test
	public void primaryKeys() throws Exception {
		Area area = area(7L, "Seven");
		assertEquals(Long.valueOf(7), EntityUtils.getPrimaryKeyValue(area));
		// The key is found from the @Id getter, so it is read and written as areaId.
		EntityUtils.setPrimaryKeyValue(area, 8L);
		assertEquals(Long.valueOf(8), area.getAreaId());
		SwapContext context = SwapContext.getInstance();
		// For a single key, createPrimaryKey returns the given value. For the composite key of
		// SYSDICT_BASICPROPERTY, it builds a SysdictBasicpropertyId with only the named column
		// filled and the other one null.
		assertEquals(5L, EntityUtils.createPrimaryKey(context.getApplicationContext().getClassMetadata(Area.class), "AREA_ID", 5L));
		SysdictBasicpropertyId id = (SysdictBasicpropertyId) EntityUtils.createPrimaryKey(
				context.getApplicationContext().getClassMetadataByTable("SYSDICT_BASICPROPERTY"), "OBJECTNAME", "AREA");
		assertEquals("AREA", id.getObjectname());
		assertNull(id.getPropertyname());
	}

	@Test
	public void entitiesFromJson() throws Exception {
		// Menu values arrive as labels: each SelectItem pairs a value such as "R" with a label
		// such as "Red", and the map is keyed by the column's dictionary id.
		Map<SysdictBasicpropertyId, SelectItem[]> items = Collections.singletonMap(areaName.getId(),
				new SelectItem[] { new SelectItem("R", "Red"), new SelectItem("G", "Green") });
		Map<String, Serializable> json = new HashMap<String, Serializable>();
		json.put("AREA_ID", "42");
		json.put("AREA_NAME", "green");
		// "42" becomes the Long 42. The test expects the lower-case label "green" to match the
		// item labelled Green and to be stored as its value G.
		Area area = (Area) EntityUtils.createEntityByJSON(areaObject, items, json);
		assertEquals("Area[areaId=42, name=G]", area.toString());
		// Merging changes only the keys given, so AREA_ID becomes 43 and the name stays G.
		EntityUtils.mergyEntityByJSON(areaObject, area, items, Collections.singletonMap("AREA_ID", 43L));
		assertEquals("Area[areaId=43, name=G]", area.toString());
	}

	@Test
	public void trimProprties() {
		// The test expects the property named NONE, for which Area has no column, to be dropped
		// while AREA_ID stays. For the unknown object NONE, the result is empty.
		assertEquals(Arrays.asList(areaId), EntityUtils.trimProprties("AREA", Arrays.asList(areaId, property("NONE", Types.VARCHAR, 8))));
		assertTrue(EntityUtils.trimProprties("NONE", Arrays.asList(areaId)).isEmpty());
	}
}
