/*
 * Tests, on a one-member Coherence cluster, that loading fills the entity cache and that SQL
 * SELECTs are answered from it. Before any test, four Area rows are saved through Hibernate, and
 * the first entry of dbdownload.txt is loaded through the InvocationService with LoaderInvocable.
 * Every test then reads that one shared cache, and the cluster shuts down after the class. Queries
 * go through one shared CoherenceStatement. names reduces each result to a sorted set of names, so
 * the assertions do not depend on cache order.
 */
package com.brivivan.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivivan.cache.context.DBDownLoadContext;
import com.brivivan.cache.context.DBDownLoadParam;
import com.brivivan.swap.database.Area;
import com.brivivan.swap.database.HibernateSessionFactory;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.InvocationService;
import com.tangosol.net.NamedCache;

import java.util.Collection;
import java.util.TreeSet;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The load into the cache, and the SQL statement answered from it, on a one-member cluster. */
public class CoherenceCacheTest {
	private static final CoherenceStatement statement = new CoherenceStatement();

	@BeforeClass
	public static void loadAreas() {
		Session session = HibernateSessionFactory.getSession();
		session.beginTransaction();
		String[] names = { "North", "South", "East", "West" };
		for (int i = 0; i < names.length; i++)
			session.save(area(1010000000010000L + i, names[i]));
		session.getTransaction().commit();
		session.close();
		// Assumes the first line of dbdownload.txt names Area. Passing null runs the task on every
		// member of the service (here the only one), and query waits for it to finish.
		DBDownLoadParam param = DBDownLoadContext.loadContext().get(0);
		((InvocationService) CacheFactory.getService("InvocationService")).query(new LoaderInvocable(param, 0, names.length), null);
	}

	@AfterClass
	public static void shutdown() {
		CacheFactory.shutdown();
	}

	private static Area area(long id, String name) {
		Area area = new Area();
		area.setAreaId(id);
		area.setName(name);
		return area;
	}

	private static TreeSet<String> names(String sql) throws Exception {
		TreeSet<String> names = new TreeSet<String>();
		for (Object row : statement.executeQuery(sql))
			names.add(((Area) row).getName());
		return names;
	}

	@Test
	public void loadFillsTheEntityCacheKeyedByTheConfiguredGetter() {
		NamedCache cache = CacheFactory.getCache(Area.class.getName());
		assertEquals(4, cache.size());
		// The cache key is the Long areaId, so 1010000000010002 finds East.
		assertEquals("East", ((Area) cache.get(1010000000010002L)).getName());
	}

	@Test(expected = RuntimeException.class)
	public void aFailedLoadThrowsSoTheMemberReportsFailure() {
		// Runs the task directly, outside the cluster: a key getter that Area lacks must surface
		// as an exception.
		new LoaderInvocable(new DBDownLoadParam(Area.class.getName(), "getNoSuchKey"), 0, 4).run();
	}

	@Test
	public void orOfTwoIds() throws Exception {
		assertEquals("[North, South]", names("select * from Area where areaId=1010000000010000 or areaId=1010000000010001;").toString());
	}

	@Test
	public void comparisonsAndNotLike() throws Exception {
		assertEquals("[East, West]", names("select * from Area where areaId >= 1010000000010002").toString());
		assertEquals("[South]", names("select * from Area where areaId > 1010000000010000 and areaId < 1010000000010002").toString());
		// The result keeps every row except West.
		assertEquals("[East, North, South]", names("select * from Area where areaId <> 1010000000010003").toString());
		// The full class name resolves too; "%th" matches North and South, so NOT leaves East and
		// West.
		assertEquals("[East, West]", names("select * from com.brivivan.swap.database.Area where not (name like '%th')").toString());
		// A table alias before the column, as in a.name, is accepted.
		assertEquals("[North]", names("select * from Area a where a.name like 'N%' and areaId <= 1010000000010000").toString());
	}

	@Test(expected = IllegalArgumentException.class)
	public void otherOperatorThrows() throws Exception {
		statement.executeQuery("select * from Area where name || 'x'");
	}

	@Test
	public void noWhereGivesEveryRowAndOtherStatementsGiveNull() throws Exception {
		assertEquals("[East, North, South, West]", names("select * from Area").toString());
		// Only a SELECT yields rows; the test expects null for an UPDATE.
		assertNull(statement.executeQuery("update Area set name = 'x'"));
	}

	@Test
	public void containsAndRemoveGoByTheIdentifier() throws Exception {
		Collection<?> rows = statement.executeQuery("select * from Area where areaId < 1010000000010002");
		// contains matches on the identifier alone, so a different name with id 1010000000010001
		// still counts.
		assertTrue(rows.contains(area(1010000000010001L, "another name")));
		assertFalse(rows.contains(area(1010000000010003L, "West")));
		// remove also matches by identifier, even with a null name, and shrinks the result from 2
		// rows to 1.
		assertTrue(rows.remove(area(1010000000010000L, null)));
		assertEquals(1, rows.size());
		assertTrue(statement.executeQuery("select * from Area").remove(area(1010000000010003L, null)));
		// Removing rows from a result leaves the cache untouched; it still holds all 4 areas.
		assertEquals(4, CacheFactory.getCache(Area.class.getName()).size());
	}
}
