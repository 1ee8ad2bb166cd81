/*
 * Copies a slice of database rows into the Coherence cache named after the entity class. load
 * reads the rows with HQL in pages, keys each object by calling the getter named by the
 * parameter's key name, and writes them to the cache in batches with putAll. The session it opens
 * is closed in every case.
 */
package com.brivivan.cache;

import com.brivivan.cache.context.DBDownLoadParam;
import com.brivivan.swap.database.HibernateSessionFactory;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;

public class ObjectLoader {
	
	private DBDownLoadParam param;
	
	static final int FIRST_PER_TIME = 20000;//每次获取rows
	
	static final int PUTALL_RECORDS = 10000;//每次putAll records
	
	public ObjectLoader(DBDownLoadParam param){
		this.param = param;
	}

	@SuppressWarnings("unchecked")
	public void load(int first,int number){
		Session session = HibernateSessionFactory.getSession();
		NamedCache cache = getNamedCache();
		long ldtStart = System.currentTimeMillis();
		// Ordering by id keeps row offsets stable, so the same offset names the same row in every
		// member's query.
		Query query = session.createQuery(" from "+param.getClassName()+" order by id");
		try{
	        Class<?> paramClass = null;

			Map buffer = new HashMap();
			// Steps through the slice in pages of FIRST_PER_TIME rows: with first 0 and number
			// 50000 the pages start at 0, 20000 and 40000.
			for(int i=first;i< (first+number);i+=FIRST_PER_TIME) {
				query.setFirstResult(i);
				query.setMaxResults(FIRST_PER_TIME);
				
				paramClass = Class.forName(param.getClassName());
				List result = query.list();
				int count = 0;
				for(Object vo:result){
					// The key getter is looked up by name with no parameters, and its return value
					// becomes the cache key, so rows with equal keys keep only the later one.
					Method method = paramClass.getMethod(param.getKeyName(), null);
					buffer.put(method.invoke(vo,null), vo);
					// count is tested before it grows, so the first row is written alone and later
					// flushes come at every 10000th row after it: rows 1, 10001 and 20001 of a
					// page.
					if(count++%PUTALL_RECORDS==0){
						cache.putAll(buffer);
						buffer.clear();
					}
				}
				// Writes the rest of the page so nothing carries over into the next page.
				if(!buffer.isEmpty()){
					cache.putAll(buffer);
					buffer.clear();
				}

				CacheFactory.log("iiiiiii ================= "+i +" result size:"+ result.size() +"    case size ::::" + cache.size(),CacheFactory.LOG_DEBUG);

			}
			
			CacheFactory.log("Finish !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!",CacheFactory.LOG_DEBUG);
			long lLoadMillis = System.currentTimeMillis() - ldtStart;
			CacheFactory.log(String.format("Load finished in %.2f secs", lLoadMillis/1000.0),CacheFactory.LOG_DEBUG);
			CacheFactory.log(String.format("Final cache size: %d", cache.size()),CacheFactory.LOG_DEBUG);
		
		} catch (Exception e) {
			// Errors are printed and rethrown, so the member reports the load as failed.
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally {
			session.close();
		}
	}
	
	private NamedCache getNamedCache(){
		return CacheFactory.getCache(param.getClassName());
	}

}
