/*
 * Runs SQL SELECT text against a Coherence cache. executeQuery parses the text with Zql, lets
 * QueryFilter turn the query into Hibernate class metadata and a Coherence filter, and fetches the
 * matching keys from the cache named after the entity. The keys are wrapped in ResultSets, whose
 * ResultIterator reads each value from the cache only when iteration reaches it. Of the statement
 * methods, only executeQuery does any work; the others return fixed values.
 */
package com.brivivan.cache;

import Zql.ZQuery;
import Zql.ZStatement;
import Zql.ZqlParser;

import com.brivivan.cache.zql.QueryFilter;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;
import com.tangosol.util.filter.AlwaysFilter;

import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.EntityMode;
import org.hibernate.metadata.ClassMetadata;

public class CoherenceStatement implements IStatemenet {
	
	private static final Log log = LogFactory.getLog(CoherenceStatement.class);
	
	public void close() throws Exception {
		
	}

	public boolean execute(String sql) throws Exception {
		return false;
	}

	public Collection<?> executeQuery(String sql) throws Exception {
		// getBytes uses the platform default charset, so how non-ASCII text in the SQL is read
		// depends on the JVM's encoding.
		ZqlParser p = new ZqlParser(new ByteArrayInputStream(sql.getBytes()));
		ZStatement stmt = p.readStatement();
		// A null statement or any statement that is not a query falls through to the null return
		// at the end, so callers must check for null as main does.
		if (stmt != null && stmt instanceof ZQuery) {
			log.info(stmt.toString());
			ZQuery query = (ZQuery) stmt;
			QueryFilter qfilter = new QueryFilter(query);
			ClassMetadata metadata = qfilter.getClassMetadata();
			// The cache is looked up by the Hibernate entity name, so that name must match the
			// name the cache was filled under.
			NamedCache cache = CacheFactory.getCache(metadata.getEntityName());
			Set<?> set = null;
			// Without a WHERE filter every key in the cache is returned, as a copy like a filtered
			// query's, so changing the result leaves the cache as it is.
			if (qfilter.getFilter() == null) {
				set = cache.keySet(AlwaysFilter.INSTANCE);
			} else {
				set = cache.keySet(qfilter.getFilter());
			}
			if (set != null) {
				// Only keys are held here; values are fetched one at a time during iteration.
				return new ResultSets(set, cache, metadata);
			}
		}
		return null;
	}

	public boolean executeUpdate(String sql) throws Exception {
		return false;
	}

	public boolean isClosed() {
		return false;
	}
	
	/**
	 * Collection view over the matched keys that works in entity objects: lookups turn an entity
	 * into its key through its Hibernate identifier, while size and emptiness come straight from
	 * the key set.
	 */
	private class ResultSets implements Collection {
		
		private Set keySet;
		private ClassMetadata metadata;
		private NamedCache cache;
		
		public ResultSets(Set keySet,NamedCache cache,ClassMetadata metadata) {
			this.keySet = keySet;
			this.metadata = metadata;
			this.cache = cache;
		}

		public boolean add(Object e) {
			metadata.getIdentifier(e, EntityMode.POJO);
			return false;
		}

		public boolean addAll(Collection c) {
			return false;
		}

		public void clear() {
			keySet.clear();
		}

		public boolean contains(Object o) {
			// An object whose id is null cannot be among the keys, so false is returned without
			// touching the key set.
			Object key = metadata.getIdentifier(o, EntityMode.POJO);
			if (key != null) 
				return keySet.contains(key);
			return false;
		}

		public boolean containsAll(Collection c) {
			return false;
		}

		public boolean isEmpty() {
			return keySet.isEmpty();
		}

		public Iterator iterator() {
			return new ResultIterator(keySet.iterator(),cache);
		}

		public boolean remove(Object o) {
			Object key = metadata.getIdentifier(o, EntityMode.POJO);
			if (key != null)
				return keySet.remove(key);
			return false;
		}

		/**
		 * Stops at the first element that cannot be removed and returns false, keeping earlier
		 * removals: for [a, b, c] where b is absent, a is removed, c is not tried, and the result
		 * is false.
		 */
		public boolean removeAll(Collection c) {
			Iterator i = c.iterator();
			while (i.hasNext()) {
				if (!remove(i.next())) {
					return false;
				}
			}
			return true;
		}

		public boolean retainAll(Collection c) {
			return false;
		}

		public int size() {
			return keySet.size();
		}

		public Object[] toArray() {
			return null;
		}

		public Object[] toArray(Object[] a) {
			return null;
		}
		
	}
	
	/**
	 * Walks the key iterator and turns each key into its cached value.
	 */
	private class ResultIterator implements Iterator {

		private Iterator entryIterator;
		private NamedCache cache;
		
		public ResultIterator(Iterator entryIterator,NamedCache cache) {
			this.entryIterator = entryIterator;
			this.cache = cache;
		}
		
		public boolean hasNext() {
			return entryIterator.hasNext();
		}

		public Object next() {
			Object key = entryIterator.next();
			// The value is read at this moment, so an entry removed from the cache after the query
			// yields null rather than being skipped.
			return cache.get(key); 
		}

		public void remove() {
			entryIterator.remove();
		}
		
	}
	
	
	/**
	 * The Coherence properties are set before the first CacheFactory call, since the member joins
	 * the cluster with them; local storage is off, so this process holds no cache data.
	 */
	public static void main(String[] args) {
		System.setProperty("tangosol.coherence.ttl","4");
		System.setProperty("tangosol.coherence.clusterport","12358");
		System.setProperty("tangosol.coherence.distributed.localstorage","false");
		System.setProperty("tangosol.coherence.cacheconfig","coherence-cache-config.xml");
		System.setProperty("tangosol.pof.config","pof-config.xml");
		// The well-known-address property keeps any value given on the command line and only
		// otherwise falls back to the built-in one.
		System.setProperty("tangosol.coherence.wka",System.getProperty("tangosol.coherence.wka","10.144.119.97"));
		CoherenceStatement statement = new CoherenceStatement();
		try {
			Collection col = statement.executeQuery("select * from Area where areaId=1010000000010000 or areaId=1010000000010001;");
			if (col != null) {
				Iterator i = col.iterator();
				while (i.hasNext()) {
					System.out.println(i.next());
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
