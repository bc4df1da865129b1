package gov.velvetro.controls.fe.irm.BeamEnable;

import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Color;

import junit.framework.JUnit4TestAdapter;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives digitalStatus through the path without a timestamp, using the TEST layout, and checks the
 * field colours.
 */
public class BeamEnableFrameTest {
	private static BeamEnableFrame	frame;
	
	/**
	 * The framework must be initialised before the frame is built. Empty args select the TEST
	 * layout.
	 */
	@BeforeClass
	public static void runOncePrior() throws Exception {
		// Initialize the args
		String[] args = {};
		// hack to re-enter framework mode ( since we are in test mode)...
		ApplicationManager.init(args);
		// instantiate BeamEnableFrame ...
		frame = new BeamEnableFrame(args);
		// call the init
		frame.init();
	}
	
	@Test
	public void testDigitalStatus() {
		/* Create a whatDaq from an ftp name */
		WhatDaq what = FTPRequest.ftpNameToWhatDaq("L:BMENST");
		/* Loop through all possible values */
		int val = 0;
		// val gains one bit per pass: after index n it is 2^(n+1)-1. The last pass sends all 32
		// bits set (-1 as int). The same value goes to offsets 0, 4 and 8.
		for(int index = 0; index < 32; index++) {
			/* increment the value that is used for the status */
			val = val + (1 << index);
			/* set the daq for the first status */
			what.setLengthOffset(4, 0);
			/* call digital status for the first status */
			frame.digitalStatus(what, 0, 0, null, null, new BasicStatus(val));
			/* set the daq for 2nd status */
			what.setLengthOffset(4, 4);
			/* call digital status */
			frame.digitalStatus(what, 0, 0, null, null, new BasicStatus(val));
			/* set the daq for 3rd status */
			what.setLengthOffset(4, 8);
			/* call digital status */
			frame.digitalStatus(what, 0, 0, null, null, new BasicStatus(val));
			// The pause lets the display catch up between passes. An interrupt is ignored and the
			// loop continues.
			try {
				/* pause for 100 ms */
				Thread.sleep(100);
			} catch (Exception e) {
				/* ok to swallow..we will make sure we get test cases through.. . */
			}
		}
		System.out.println(" "+frame.panelLayout.getField(1));
		
		// The expected colours are those left by the final all-ones value.
		Assert.assertEquals(frame.panelLayout.getField(0).getForeground(), Color.green);
		Assert.assertEquals(frame.panelLayout.getField(1).getForeground(), Color.green);
		Assert.assertEquals(frame.panelLayout.getField(3).getForeground(), Color.green);
		Assert.assertEquals(frame.panelLayout.getField(2).getForeground(), Color.green);
		Assert.assertEquals(frame.panelLayout.getField(4).getForeground(), Color.gray);
		Assert.assertEquals(frame.panelLayout.getField(12).getForeground(), Color.yellow);
		Assert.assertEquals(frame.panelLayout.getField(13).getForeground(), Color.yellow);
		Assert.assertEquals(frame.panelLayout.getField(15).getForeground(), Color.yellow);
		Assert.assertEquals(frame.panelLayout.getField(14).getForeground(), Color.yellow);
		
	}
	
	@AfterClass
	public static void runOnceAfter() {
		frame.dispose();
	}
	
	/**
	 * Lets JUnit 3 style runners execute this JUnit 4 class.
	 */
	public static junit.framework.Test suite() {
		return new JUnit4TestAdapter(BeamEnableFrameTest.class);
	}
}
