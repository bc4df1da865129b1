package gov.velvetro.controls.db.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.Test;

/** Needs the PostgreSQL server of this machine on localhost:5432 (trust authentication). */
public class PostgreSQLServerTest {

	private static PostgreSQLServer server(String database) {
		Properties p = new Properties();
		p.setProperty("PostgreSQLServer.url", "jdbc:postgresql://<host>/<database>");
		p.setProperty("PostgreSQLServer.database.test", database);
		return PostgreSQLServer.getInstance("test", p);
	}

	/** A named server's URL is filled from its settings, and a query runs on its connection. */
	@Test
	public void queriesThroughTheNamedServer() throws Exception {
		PostgreSQLServer s = server("postgres");
		try (Connection c = s.getConnection("postgres", "any");
				ResultSet rs = c.createStatement().executeQuery("select current_database(), 6 * 7")) {
			assertTrue(rs.next());
			assertEquals("postgres", rs.getString(1));
			assertEquals(42, rs.getInt(2));
		}
	}

	/** A failed connection is thrown to the caller and kept in the server's exception log. */
	@Test
	public void failedConnectionIsLogged() {
		PostgreSQLServer s = server("no_such_database");
		try {
			s.getConnection("postgres", "any").close();
			fail();
		} catch (SQLException e) {
			assertEquals(1, s.getExceptionLog().size());
			assertTrue(s.getStatistics(), s.getStatistics().contains("numGetConnection:    1"));
		}
	}
}
