package gov.velvetro.controls.applications.Booster.TuneBumps.DBInterface;

import static org.junit.Assert.assertEquals;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.Test;

import gov.velvetro.controls.db.DbServer;

/**
 * Needs the PostgreSQL server of this machine (127.0.0.1:5432, database adbs); the test makes and drops the schema
 * waller with its table BoosterTuneBumpDir.
 */
public class TuneBumpDirViewTest {

	/** A ramp with fewer than thirty directory rows shows the rows it has. */
	@Test
	public void rampWithFewerThanThirtyEntries() throws Exception {
		System.setProperty("PostgreSQLServer.host.adbs", "127.0.0.1");
		System.setProperty("PostgreSQLServer.database.adbs", "adbs");
		DbServer db = DbServer.getDbServer("adbs");
		db.executeUpdate("create schema waller");
		try {
			db.executeUpdate("create table waller.BoosterTuneBumpDir (ramp int, entry int, title varchar(60), date varchar(30))");
			db.executeUpdate("insert into waller.BoosterTuneBumpDir values (1, 1, 'first', '01-JAN-2014 10:00'), (1, 2, 'second', '02-JAN-2014 10:00')");
			JTree tree = (JTree) ((JScrollPane) new TuneBumpDirView().getComponent(0)).getViewport().getView();
			TreeNode ramp1 = ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
			assertEquals(2, ramp1.getChildCount());
		} finally {
			db.executeUpdate("drop schema waller cascade");
		}
	}
}
