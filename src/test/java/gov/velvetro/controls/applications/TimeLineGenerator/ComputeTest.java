package gov.velvetro.controls.applications.TimeLineGenerator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ComputeTest {

	/**
	 * An event setup block (count, then six shorts an event) read into a fresh setup record.
	 */
	@Test
	public void readsEventSetupBlock() {
		short[] block = {2, 0, 0, 0, 0, 3, 0x1d, 0, 0, 0, 0, 8, 0x17};
		Compute.FE_EVENT_SETUP_S setup = new Compute.FE_EVENT_SETUP_S();
		assertEquals(block.length, setup.expand(block, 0));
		assertArrayEquals(block, setup.compress());
	}

	/**
	 * A module placed evenly (type 2) from tick 0 to 100 with a maximum end tick of 60: the end is
	 * capped at 60 and the 4 repetitions are spread over it.
	 */
	@Test
	public void capsEndTickAtMaximum() {
		Compute.FE_RESOLVED_MODULE_S mod = new Compute.FE_RESOLVED_MODULE_S();
		mod.type_of_placement = 2;
		mod.end_tick = 100;
		mod.Nrepetitions = 4;
		mod.minimum_start_tick = mod.minimum_repeat_period = mod.maximum_repetitions = -1;
		mod.maximum_end_tick = 60;
		new Compute().calculate_computed_attributes(mod, new short[3]);
		assertEquals(60, mod.end_tick);
		assertEquals(15, mod.delta_ticks);
	}
}
