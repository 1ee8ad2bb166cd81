/*
 * Indexes the JPA-annotation metadata of every entity class the Hibernate session factory maps, by
 * class and by table name, and answers data-dictionary and menu lookups from the database. The
 * constructor reads the mapped classes from the factory's metadata and wraps each one in
 * AnnotationClassMetadata. Both maps are filled together there, and nothing in this class changes
 * them afterwards. Lookups by key go through SwapService.get, and query lookups go through find,
 * which opens and closes its own Hibernate session on every call.
 */
package com.brivivan.swap;

import com.brivivan.swap.annotation.AnnotationClassMetadata;
import com.brivivan.swap.database.HibernateSessionFactory;
import com.brivivan.swap.database.system.Menu;
import com.brivivan.swap.database.system.SysdictBasicobject;
import com.brivivan.swap.database.system.SysdictBasicproperty;
import com.brivivan.swap.database.system.SysdictBasicpropertyId;
import com.brivivan.swap.tools.SpringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.EntityMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.metadata.ClassMetadata;

/**
 * The metadata of the entities that HibernateSessionFactory maps, and the data dictionary and menus
 * stored in the database.
 */
public class ApplicationContext {
	private Map<Class<?>, AnnotationClassMetadata> metadataByClass = new HashMap<Class<?>, AnnotationClassMetadata>();
	private Map<String, AnnotationClassMetadata> metadataByTable = new HashMap<String, AnnotationClassMetadata>();

	public ApplicationContext() {
		for (Object mapped : HibernateSessionFactory.getSessionFactory().getAllClassMetadata().values()) {
			AnnotationClassMetadata metadata = new AnnotationClassMetadata(((ClassMetadata) mapped).getMappedClass(EntityMode.POJO));
			metadataByClass.put(metadata.getEntityClass(), metadata);
			// Two classes annotated with the same table name would leave only the later one in
			// this map.
			metadataByTable.put(metadata.getTableName(), metadata);
		}
	}

	public AnnotationClassMetadata getClassMetadata(Class<?> entityClass) {
		return metadataByClass.get(entityClass);
	}

	public AnnotationClassMetadata getClassMetadataByTable(String tableName) {
		return metadataByTable.get(tableName);
	}

	public SysdictBasicobject getDictObject(String objectName) {
		return (SysdictBasicobject) SpringUtils.getSwapService().get(SysdictBasicobject.class, objectName);
	}

	/** The object's properties ordered by column name; null for a null object. */
	@SuppressWarnings("unchecked")
	public List<SysdictBasicproperty> getDictProperties(SysdictBasicobject object) {
		if (object == null)
			return null;
		return (List<SysdictBasicproperty>) find(false,
				"from SysdictBasicproperty p where p.id.objectname = ? order by p.id.propertyname", object.getObjectname());
	}

	public SysdictBasicproperty getDictProperty(String objectName, String propertyName) {
		SysdictBasicpropertyId id = new SysdictBasicpropertyId();
		id.setObjectname(objectName);
		id.setPropertyname(propertyName);
		return (SysdictBasicproperty) SpringUtils.getSwapService().get(SysdictBasicproperty.class, id);
	}

	public Menu getSysMenu(String menuName, Long index) {
		// Expects at most one row per menu name and index: uniqueResult gives null when none match
		// and throws when more than one does.
		return (Menu) find(true, "from Menu m where m.menuName = ? and m.menuIndex = ?", menuName, index);
	}

	/**
	 * Binds values in order to the HQL's positional "?" parameters, starting at 0, then returns
	 * either one result or the whole list, depending on unique.
	 */
	private Object find(boolean unique, String hql, Object... values) {
		Session session = HibernateSessionFactory.getSession();
		try {
			Query query = session.createQuery(hql);
			for (int i = 0; i < values.length; i++)
				query.setParameter(i, values[i]);
			return unique ? query.uniqueResult() : query.list();
		} finally {
			// The session is closed even when the query throws, so a call never leaves a session
			// open.
			session.close();
		}
	}
}
