package gov.velvetro.controls.daq.scaling;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Scanning readings against an analog alarm block in Nominal +- percent mode.
 */
public class AnalogAlarmScalingTest {

	private static AnalogAlarmScaling percentAlarm(double nominal, double percent) {
		AnalogAlarmScaling a = new AnalogAlarmScaling();
		a.setActiveStatus(true);
		a.setNominalPercentToleranceStatus(true);
		a.minimumOrNominalScaled = nominal;
		a.maximumOrToleranceOrPercentScaled = percent;
		return a;
	}

	/** Nominal 100 +- 20 %: 121 is out of the band and alarms high, 119 stays good. */
	@Test
	public void percentIsOfTheNominal() {
		AnalogAlarmScaling a = percentAlarm(100.0, 20.0);
		a.scan(119.0, (data, count, size, oset, update, send, reading) -> { });
		assertFalse(a.isHighStatus());
		a.scan(121.0, (data, count, size, oset, update, send, reading) -> { });
		assertTrue(a.isHighStatus());
	}
}
