package gov.velvetro.controls.applications.PXIESlitScanner;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

public class AnalyzeDataTest {

	/** A beam with equal X and Y variances and a positive covariance lies along the 45 degree line. */
	@Test
	public void ellipseAngleOfTiltedBeam() {
		new ApplicationMessageWindow(3, 80); // the program builds its message window first
		AnalyzeData analyzeData = new AnalyzeData(1.0, 1.0, "Automatic", 0.0, null);
		analyzeData.sigXX = 2.0;
		analyzeData.sigYY = 2.0;
		analyzeData.sigXY = 1.0;
		analyzeData.calculateBeamElipse();
		assertEquals(Math.sqrt(3.0), analyzeData.beamElipseSigma1, 1e-12);
		assertEquals(Math.PI / 4.0, analyzeData.beamElipseAngle, 1e-12);
	}
}
