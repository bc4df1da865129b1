/*
 * Groups the suites from LinacTuneTest, LinacTuneFrameTest and JobControlTest into one named JUnit
 * suite for a test runner.
 */
package gov.velvetro.controls.fe.irm.LinacTune;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

	public static Test suite() {
		TestSuite suite = new TestSuite("Test for gov.velvetro.controls.fe.irm.LinacTune");
		suite.addTest(LinacTuneTest.suite());
		suite.addTest(LinacTuneFrameTest.suite());
		suite.addTest(JobControlTest.suite());
		return suite;
	}

}
