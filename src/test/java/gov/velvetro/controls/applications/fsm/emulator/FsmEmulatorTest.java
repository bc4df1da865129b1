/*
 * Builds the counter machine and wires it by hand. Inputs with a client source read from a client
 * map. Each output writes to a status map, and outputs with an internal destination also write to
 * an internal map. States, transitions and actions all share one FsmStatistics. Each step puts a
 * CHECK value in the client map and calls execute. Trace: 1, 1 step 0 to 1 to 2; 0 stays at 2; 2,
 * 2, 2 step back to 1, then 0, then wrap to 9.
 */
package gov.velvetro.controls.applications.fsm.emulator;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

import gov.velvetro.controls.applications.fsm.emulator.action.FsmAction;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmClientSource;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmInput;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmInternalDestination;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmOutput;
import gov.velvetro.controls.applications.fsm.emulator.state.FsmState;
import gov.velvetro.controls.applications.fsm.emulator.transition.FsmTransition;
import gov.velvetro.controls.applications.fsm.examples.FsmFactory;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

public class FsmEmulatorTest {

	/**
	 * The ten-state counter of FsmFactory, wired as FsmTaskManager wires a launched machine: the client
	 * value CHECK = 1 steps to the next state, 2 to the previous one (wrapping 0 to 9), anything else stays.
	 */
	@Test
	public void counterFollowsClientInput() throws Exception {
		FsmEmulator fsm = FsmFactory.counter();
		FsmUtilities.initializeIDs(fsm);
		HashMap<String, MatrixData> client = new HashMap<String, MatrixData>();
		HashMap<String, MatrixData> internal = new HashMap<String, MatrixData>();
		HashMap<String, MatrixData> status = new HashMap<String, MatrixData>();
		// Every element that query returns for 256 is cast to FsmInput without a check, so any
		// other kind would throw ClassCastException.
		for (FsmBase b : FsmUtilities.query(fsm, 256))
			if (((FsmInput) b).getSource() instanceof FsmClientSource)
				((FsmClientSource) ((FsmInput) b).getSource()).setMap(client);
		for (FsmBase b : FsmUtilities.query(fsm, 64)) {
			FsmOutput out = (FsmOutput) b;
			out.setMap(status);
			if (out.getDestination() instanceof FsmInternalDestination)
				((FsmInternalDestination) out.getDestination()).setMap(internal);
		}
		FsmStatistics stats = new FsmStatistics();
		// These elements come in three kinds, so each is handed the shared statistics through the
		// matching instanceof branch.
		for (FsmBase b : FsmUtilities.query(fsm, 14)) {
			if (b instanceof FsmState) ((FsmState) b).setStatistics(stats);
			else if (b instanceof FsmTransition) ((FsmTransition) b).setStatistics(stats);
			else if (b instanceof FsmAction) ((FsmAction) b).setStatistics(stats);
		}
		stats.setRunning(true);
		stats.setNewState(true);
		// The first step with CHECK = 1 must give state 1, so the entrance counts as state 0.
		stats.setCurrentState(fsm.getEntrance());

		double[] check = { 1, 1, 0, 2, 2, 2 };
		int[] expected = { 1, 2, 2, 1, 0, 9 };
		for (int i = 0; i < check.length; i++) {
			// A fresh 1 x 1 matrix replaces the CHECK entry before each step.
			client.put("CHECK", new MatrixData(1, 1, new double[] { check[i] }, 0, null));
			// execute returns the statistics for the next step, so the variable is reassigned
			// every time.
			stats = fsm.execute(stats);
			assertEquals("step " + i, expected[i], stats.currentState());
		}
	}
}
