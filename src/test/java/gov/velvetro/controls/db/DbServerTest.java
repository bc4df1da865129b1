package gov.velvetro.controls.db;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DbServerTest {

	/** The bugs flag reads the logger's inherited level before setClassBugs has set one (SetBugs asks so). */
	@Test
	public void classBugsFollowsTheInheritedLoggerLevel() {
		assertFalse(DbServer.isClassBugs());
	}
}
