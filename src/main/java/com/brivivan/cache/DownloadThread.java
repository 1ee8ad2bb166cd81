/*
 * Loads one entity class from the database into its Coherence cache by splitting the rows across
 * storage members. run waits for at least three storage-enabled members, counts the rows, and
 * sends each member a LoaderInvocable for a consecutive slice through the invocation service. This
 * object is the observer for those invocations: each completion, failure or departure counts down
 * a latch that run waits on, so run finishes only after as many callbacks as there were members.
 */
package com.brivivan.cache;

import com.brivivan.cache.context.DBDownLoadParam;
import com.brivivan.swap.database.HibernateSessionFactory;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.DistributedCacheService;
import com.tangosol.net.InvocationObserver;
import com.tangosol.net.InvocationService;
import com.tangosol.net.Member;
import com.tangosol.net.NamedCache;
import com.tangosol.util.Base;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.hibernate.Query;
import org.hibernate.Session;

public class DownloadThread extends Thread implements InvocationObserver{
	private NamedCache m_cache;
    private CountDownLatch m_latchDone;
    private InvocationService m_service;
	public static HibernateSessionFactory sessionFactory;
	private Session session;
    private DBDownLoadParam param;
	public DownloadThread(DBDownLoadParam param) {
		this.param = param;
		// The session is opened on the thread that builds this object and is used later by
		// getRowCount inside run.
		session = HibernateSessionFactory.getSession();
		m_cache = CacheFactory.getCache(param.getClassName());       
        m_service=(InvocationService) CacheFactory.getService("InvocationService");
	}
	
	public void run() {
		waitClusterValid();
		Set members = getStorageMembers();
		Base.log(param.getClassName()+" begin !\n");
		CacheFactory.log("members num:::::::::"+members.size(),CacheFactory.LOG_DEBUG);
        long ldtStart = System.currentTimeMillis();
		// The latch must exist before any invokeLoad call, because the observer callbacks count it
		// down and may arrive as soon as a task is sent.
		m_latchDone = new CountDownLatch(members.size());
		int count = (int)getRowCount();
		CacheFactory.log(param.getClassName()+" row num:"+count,CacheFactory.LOG_DEBUG);
		// Adding one rounds the slice size up so the slices cover every row: with 10 rows and 3
		// members, number is 10/3+1 = 4 and the slices start at 0, 4 and 8.
		int number = (count/members.size())+1;
		int first = 0;
		Iterator iter = members.iterator();
		while(iter.hasNext()){
			invokeLoad((Member)iter.next(), first, number);
			first += number;
		}
		try {
			// An interrupt ends the wait early, and run goes on to log timings while loads may
			// still be running.
			m_latchDone.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		long lLoadMillis = System.currentTimeMillis() - ldtStart;
        CacheFactory.log(String.format("Load finished in %.2f secs", lLoadMillis/1000.0),CacheFactory.LOG_DEBUG);
        CacheFactory.log(String.format("Final cache size: %d", m_cache.size()),CacheFactory.LOG_DEBUG);
		
	}

	private void invokeLoad(Member member, int first, int number) {
		LoaderInvocable task = new LoaderInvocable(param,first,number);
        // execute returns at once; the outcome arrives later through this object's observer
        // methods.
        m_service.execute(task, Collections.singleton(member), this);
	}

	private long getRowCount(){
		Query query = session.createQuery("select count(*) from "+param.getClassName());
		// An HQL count(*) yields a Long, which run narrows to int.
		return (Long)query.iterate().next();
	}
	
	 private void waitClusterValid() {
        // wait until at least three storage-enabled members are present
		 Set members = getStorageMembers();
		 try {
			 while (members.size() < 3){
				 CacheFactory.log("wait member jion,now member num: "+members.size()+" ;need >=3 member!!!",CacheFactory.LOG_DEBUG);
				 Thread.sleep(2000);
				 members = getStorageMembers();
			 }
		 } catch (InterruptedException e) {
			e.printStackTrace();
		 }
    }
	    
	 private Set getStorageMembers(){
		 // The cast requires the cache to run on a distributed cache service.
		 return ((DistributedCacheService)m_cache.getCacheService()).getStorageEnabledMembers();
	 }
	 
	public void invocationCompleted() {
	}

	public void memberCompleted(Member member, Object result) {
		CacheFactory.log("Finished loading on member: "+member,CacheFactory.LOG_DEBUG);
		m_latchDone.countDown();
	}

	public void memberFailed(Member member, Throwable eFailure) {
		CacheFactory.log("Load failed on member: "+member,CacheFactory.LOG_ERR);
        Base.log(eFailure);
        m_latchDone.countDown();
	}

	/**
	 * A departed member still counts down, so run is not left waiting for a load that can no
	 * longer report.
	 */
	public void memberLeft(Member member) {
		m_latchDone.countDown();
	}

}
