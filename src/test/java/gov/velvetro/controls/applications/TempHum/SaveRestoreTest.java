package gov.velvetro.controls.applications.TempHum;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.framework.ApplicationManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The save dialog's Save (SaveRestore.saveParams) under a display without a DAE (dae.enabled=0 in
 * SaveRestoreTest.properties) and without the Sybase database.
 */
public class SaveRestoreTest {

	@BeforeClass
	public static void init() {
		ApplicationManager.init(new String[0]);
	}

	/** With no DAE connected no job is built: the save ends, saves nothing and is not reported done. */
	@Test(timeout = 30000)
	public void saveWithoutADaeEnds() {
		SaveRestore save = new SaveRestore();
		try {
			save.saveParams();
			assertEquals(0, save.isSaveOK());
		} finally {
			save.dispose();
		}
	}
}
