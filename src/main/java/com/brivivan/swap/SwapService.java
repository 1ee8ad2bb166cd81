/*
 * Loads an entity by class and identifier in a fresh Hibernate session that is closed before the
 * method returns; the result is null when no row has that identifier.
 */
package com.brivivan.swap;

import com.brivivan.swap.database.HibernateSessionFactory;

import java.io.Serializable;

import org.hibernate.Session;

/** Entity access through Hibernate, one session per call. */
public class SwapService {
	public Object get(Class<?> entityClass, Serializable id) {
		Session session = HibernateSessionFactory.getSession();
		try {
			return session.get(entityClass, id);
		} finally {
			session.close();
		}
	}
}
