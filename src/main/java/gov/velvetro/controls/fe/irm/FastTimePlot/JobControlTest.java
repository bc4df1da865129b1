/*
 * JUnit tests for JobControl, which starts and stops acquisition jobs for device names and takes
 * their readings into arrays for plotting. Calls that need a frame are checked to return false,
 * because the instance is built with a null frame. The reading tests skip job setup: they assign
 * the name table and storage arrays directly, then call the callbacks with a WhatDaq built from
 * the same name. JUnit 4 creates a new instance for each test method, so the fields start fresh in
 * every test.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.junit.Assert;
import org.junit.Test;

public class JobControlTest {

	/**
	 * The JobControl has no frame, so calls that need one are expected to return false.
	 */
	JobControl jobControl = new JobControl(null);
	/**
	 * Device names in order; nameHT maps each name to its index in this list.
	 */
	Vector<String> names = new Vector<String>();
	Hashtable<Object, Integer> nameHT = new Hashtable<Object, Integer>();
	/**
	 * Only assigned inside tests that call getDaqUser.
	 */
	DaqUser user;

	@Test
	public void testJobControl() {
		ApplicationManager.init(new String[] {""});
		// Prints null here, since this instance never assigns user.
		System.out.println("user = " + user);
		// Turns off trace output for the remaining tests.
		ClassBugs.setClassBugs(false);
	}

	@Test
	public void testStartJobVectorOfStringHashtableOfObjectIntegerDaqUserIntInt() {
		int tick = 143;
		int offset = 0;
		// The cast narrows the returned user to the DaqUser type that startJob takes.
		user = (DaqUser) ApplicationManager.getDaqUser(true);
		names.add("M:OUTTMP");
		// The one name sits at index 0 in names.
		nameHT.put("M:OUTTMP", new Integer(0));
		System.out.println("names = " + names);
		Assert.assertNotNull("No job found.", jobControl.startJob(names,nameHT,user, tick, offset));
		// A null return shows that no job remains after stopping.
		Assert.assertNull("DaqJob not null", jobControl.stopJob());
		Assert.assertNotNull("nameHT null.", jobControl.getNameHT());
	}

	@Test
	public void testStartJobVectorOfStringHashtableOfObjectIntegerDaqUserIntIntIntInt() {
		int tick = 143;
		int offset = 0;
		int count = 200;
		int period = 0;
		names.clear();
		nameHT.clear();
		names.add("L:GNDQD0");
		nameHT.put("L:GNDQD0", new Integer(0));
		user = (DaqUser) ApplicationManager.getDaqUser(true);
		// This overload also takes a sample count of 200 and a period of 0.
		Assert.assertNotNull("No job found.", jobControl.startJob(names,nameHT,user, tick, offset, count, period));
		Assert.assertNull("DaqJob not null", jobControl.stopJob());
		Assert.assertNotNull("nameHT null.", jobControl.getNameHT());
	}

	@Test
	public void testStartJobVectorOfStringHashtableOfObjectIntegerDaqUserByteIntIntBoolean() {
	}

	@Test
	public void testStartJobVectorOfStringHashtableOfObjectIntegerDaqUserIntArrayInt() {
	}

	@Test
	public void testStopJob() {
	}

	@Test
	public void testGetLogData() {
		names.clear();
		names.add("L:TO1IN");
		// Built with a null parent and a single name, so loggerList has one entry at index 0.
		DataLogDialog dataLogDialog = new DataLogDialog(null, names);		
		// Needs at least two logger entries.
		dataLogDialog.loggerList[0].setSelectedIndex(1);
		dataLogDialog.getLogData();
		Assert.assertNotNull("DataLogDialog Null", dataLogDialog);
		dataLogDialog.dispose();
	}

	@Test
	public void testGetNameHT() {
	}

	@Test
	public void testSetFrame() {
		Assert.assertFalse("Frame was not null", jobControl.setFrame(null));
	}

	@Test
	public void testScalePlot() {
		Assert.assertFalse("Frame was not null", jobControl.scalePlot());
	}

	@Test
	public void testSetXMinXMax() {
		Assert.assertFalse("Returned true.", jobControl.setXMinXMax(0.0, 100.0));
	}

	@Test
	public void testSetDataSize() {
		// Whatever the three sizes mean, the test only checks that the first row of savedDataA is
		// non-empty.
		jobControl.setDataSize(1, 15, 100);
		Assert.assertTrue("Wrong size", jobControl.savedDataA[0].length > 0);
	}

	@Test
	public void testRedrawData() {
		Assert.assertFalse("Returned true not false.", jobControl.redrawData(1, 1.0, 100.0, 0.0));
	}

	@Test
	public void testCancel() {
		Assert.assertNull("DaqJob not null", jobControl.cancel());
	}

	@Test
	public void testReading() {
		names.clear();
		nameHT.clear();
		names.add("M:OUTTMP");
		nameHT.put(names.get(0), new Integer(0));
		// Assigned directly so reading can match w against the table without starting a job.
		jobControl.nameHT = nameHT;
		// Provides storage for incoming values; the name's index 0 falls inside these two slots.
		jobControl.newReadings = new double[2];
		WhatDaq w = FTPRequest.ftpNameToWhatDaq(names.get(0));
		int stamp = 0;
		int status = 0;
		Date date = new Date();
		double value = 78.0;
		jobControl.reading(w, stamp, status, date, null, value);
		Assert.assertEquals(value, 78.0, 0.0);
	}

	@Test
	public void testReadings() {
		int kount = 200;
		double freq = 10.0;
		double rate = 1000.0;
		double[] values = new double[kount];
		
		for (int j=0; j < kount; j++){
			// A 10 Hz sine sampled at 1000 Hz; 200 samples cover two full periods.
			values[j] = Math.sin(2.0*Math.PI*freq*(j/rate));
		}
		
		names.clear();
		nameHT.clear();
		names.add("L:GNDQD0");
		nameHT.put(names.get(0), new Integer(0));
		jobControl.nameHT = nameHT;
		// readings stores into these arrays, so each must exist beforehand. savedWaveA holds one
		// wave of 200 points for the single name.
		jobControl.waveIndex = new int[1];
		// Dimensions are [name][wave][sample], so index 0 in nameHT selects the first row.
		jobControl.savedWaveA = new double[names.size()][1][kount];
		// Timestamp storage, sized well above the 200 samples given.
		jobControl.savedTimeA = new long[30000];
		WhatDaq w = FTPRequest.ftpNameToWhatDaq(names.get(0));
		int stamp = 0;
		int status = 0;
		Date date = new Date();
		jobControl.readings(w, stamp, status, date, null, values);
		
		for (int j=0; j < kount; j++){
			// Reads back the first wave of the first name.
			double value = jobControl.savedWaveA[0][0][j];
			double expected = values[j];
			// A delta of 0 requires the stored samples to equal the input exactly.
			Assert.assertEquals(expected, value, 0.0);
		}
	}

	@Test
	public void testGetNarrowOptionPane() {
		// Asks for a pane with a width argument of 20; nothing is asserted.
		JOptionPane pane = JobControl.getNarrowOptionPane(20);
		// The pane may be null.
		if (pane != null) pane.setVisible(false);
	}

}
