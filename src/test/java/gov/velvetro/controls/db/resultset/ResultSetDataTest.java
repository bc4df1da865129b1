package gov.velvetro.controls.db.resultset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.Test;

import gov.velvetro.controls.db.direct.PostgreSQLServer;

/** The in-memory result sets: filled from a query on this machine's PostgreSQL, or built directly. */
public class ResultSetDataTest {

	private static final String QUERY = "select * from (values (2, 'beta', timestamp '2024-03-01 12:34:56.789'),"
			+ " (1, 'alpha', null::timestamp)) as t(id, name, at)";

	private static ResultSetData query() throws Exception {
		Properties p = new Properties();
		p.setProperty("PostgreSQLServer.url", "jdbc:postgresql://<host>/<database>");
		p.setProperty("PostgreSQLServer.database.rstest", "postgres");
		try (Connection c = PostgreSQLServer.getInstance("rstest", p).getConnection("postgres", "any");
				ResultSet rs = c.createStatement().executeQuery(QUERY)) {
			return PostgreSQLResultSetData.getInstance(rs);
		}
	}

	private static Calendar zone(String id) {
		return Calendar.getInstance(TimeZone.getTimeZone(id));
	}

	/** A query's rows are kept after the connection closed and read back through a ResultSet. */
	@Test
	public void queryIsHeldAndReadBack() throws Exception {
		ResultSetData data = query();
		assertEquals(2, data.size());
		assertEquals(2, data.findColumn("AT"));

		// a timestamp column is read as UTC wall time and shifted into the zone asked for
		assertEquals(Timestamp.from(Instant.parse("2024-03-01T12:34:56.789Z")), data.get(0, 2, zone("UTC")));
		assertEquals(Timestamp.from(Instant.parse("2024-03-01T10:34:56.789Z")), data.get(0, 2, zone("GMT+02:00")));

		RestrictedResultSet rs = new RestrictedResultSet(data);
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
		assertEquals("beta", rs.getString("name"));
		assertTrue(rs.next());
		assertEquals("alpha", rs.getString(2));
		assertNull(rs.getTimestamp(3));
		assertFalse(rs.next());
		assertTrue(rs.isAfterLast());
	}

	/** Built in memory: union drops duplicate rows, union all keeps them, sorting orders by column. */
	@Test
	public void unionAndSortInMemory() {
		String[] cols = { "id", "name" };
		String[] classes = { "java.lang.Integer", "java.lang.String" };
		PostgreSQLResultSetData a = new PostgreSQLResultSetData(cols, cols, classes,
				new Object[] { 3, "c" }, new Object[] { 1, "a" });
		PostgreSQLResultSetData b = new PostgreSQLResultSetData(cols, cols, classes,
				new Object[] { 1, "a" }, new Object[] { 2, "b" });
		Comparator<Object[]> byId = (r1, r2) -> ((Integer) r1[0]).compareTo((Integer) r2[0]);

		assertEquals(4, a.unionAll(b).size());
		ResultSetData u = a.union(b, byId);
		assertEquals(3, u.size());
		assertArrayEquals(new Integer[] { 1, 2, 3 }, u.toArray(0, new Integer[0]));

		ArrayResultSetImpl sorted = new ArrayResultSetImpl(a.unionAll(b));
		sorted.sortRows();
		assertEquals("a", sorted.get(0, "name"));
		assertEquals("a", sorted.get(1, "name"));
		assertEquals("c", sorted.get(3, 2));
	}

	/** Unknown columns and rows of an empty set are refused. */
	@Test
	public void badAccessIsRefused() {
		String[] cols = { "id" };
		ResultSetData empty = new PostgreSQLResultSetData(cols, cols, new String[] { "java.lang.Integer" });
		try {
			empty.findColumn("nope");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Column not found: nope", e.getMessage());
		}
		try {
			empty.getRow(0, new Object[1]);
			fail();
		} catch (IllegalStateException e) {
			// expected
		}
	}
}
