package gov.velvetro.controls.applications.SLD_Stat;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Where the window puts the array readings of each front end (SLD_StatMain.readings). It runs
 * under a display without a DAE (dae.enabled=0 in SLD_StatMainTest.properties); the test hands it
 * the callbacks.
 */
public class SLD_StatMainTest {

	private SLD_StatMain frame;

	@BeforeClass
	public static void init() {
		ApplicationManager.init(new String[0]);
	}

	@Before
	public void setUp() {
		frame = new SLD_StatMain();
	}

	@After
	public void tearDown() {
		frame.dispose();
	}

	/** The MI1, MI2 and MI3 arrays (I:SLD, I:SLD2, I:SLD3) each fill the 21 array slots. */
	@Test
	public void everyMainInjectorArrayFillsTheArraySlots() {
		String[] names = { "I:SLD", "I:SLD2", "I:SLD3" };
		for (int k = 0; k < names.length; k++) {
			double[] reading = new double[21];
			for (int i = 0; i < 21; i++) {
				reading[i] = 100 * k + i;
			}
			WhatDaq device = new WhatDaq(1, 12, names[k], 9, 1, 0, 84, 0, 4, 84, 0, null, 0, 0, 0, null, null,
					null);
			frame.readings(device, 0, 0, null, null, reading);
			assertEquals(names[k], 100 * k, frame.getData(0), 0);
			assertEquals(names[k], 100 * k + 20, frame.getData(20), 0);
		}
	}
}
