package gov.velvetro.controls.applications.pidcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gov.velvetro.controls.tools.functors.Functor;

import org.junit.Test;

public class PIDControllerTest {

	private static PIDController controller(int algorithm) {
		PIDController c = new PIDController();
		c.setProp("lSet", 10.0);
		c.setProp("minErr", 0.5);
		c.setProp("maxErr", 1.0);
		c.setProp("outMinP", 0.0);
		c.setProp("outMaxP", 100.0);
		c.setProp("outMaxPC", 5.0);
		c.setProp("fTime", 1);
		c.setProp("sTime", 1);
		c.setProp("algorithm", algorithm);
		c.clear();
		return c;
	}

	/**
	 * PID (odd algorithm): the error lSet - readback times coefficient 0 moves the setting from its
	 * reading; a change larger than outMaxPC is limited to it.
	 */
	@Test
	public void pidStepFromSettingReading() {
		PIDController c = controller(3);
		c.setCoefficient(0, 1.0);
		Functor f = c.pidFunctor(Double.valueOf(7.0), Double.valueOf(50.0));
		assertEquals(53.0, ((Double) f.evaluate()).doubleValue(), 1e-12);

		c = controller(3);
		c.setCoefficient(0, 4.0);
		f = c.pidFunctor(Double.valueOf(7.0), Double.valueOf(50.0));
		assertEquals(55.0, ((Double) f.evaluate()).doubleValue(), 1e-12);
	}

	/** Bang-bang (algorithm 1): outside the dead band the setting steps by outMaxPC, inside nothing is set. */
	@Test
	public void bangBangDeadBand() {
		PIDController c = controller(1);
		assertEquals(45.0, ((Double) c.pidFunctor(Double.valueOf(12.0), Double.valueOf(50.0)).evaluate()).doubleValue(), 1e-12);
		assertNull(c.pidFunctor(Double.valueOf(10.2), Double.valueOf(50.0)).evaluate());
	}

	/** A missing readback gives no output, and a disabled loop gives none either. */
	@Test
	public void noOutputWithoutReadbackOrWhenDisabled() {
		PIDController c = controller(3);
		c.setCoefficient(0, 1.0);
		assertNull(c.pidFunctor(Double.valueOf(Double.NaN), Double.valueOf(50.0)).evaluate());
		c.setProp("enabled", 0);
		assertNull(c.pidFunctor(Double.valueOf(7.0), Double.valueOf(50.0)).evaluate());
	}

	/** A missing readback on a call with only the slow check gives no output and leaves the history. */
	@Test
	public void missingReadbackOnSlowCheckOnly() {
		PIDController c = controller(3);
		c.setCoefficient(0, 1.0);
		c.setProp("fTime", 2);
		Functor f = c.pidFunctor(Double.valueOf(9.8), Double.valueOf(50.0));
		f.evaluate();
		assertEquals(50.2, ((Double) f.evaluate()).doubleValue(), 1e-12);
		assertNull(c.pidFunctor(Double.valueOf(Double.NaN), Double.valueOf(50.0)).evaluate());
		assertEquals(50.2, ((Double) f.evaluate()).doubleValue(), 1e-12);
	}
}
