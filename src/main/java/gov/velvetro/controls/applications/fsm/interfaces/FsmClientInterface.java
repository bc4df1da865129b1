/*
 * Callbacks a client implements to hear that an emulated machine started, changed state, produced
 * a matrix output, ended, or reported statistics.
 */
package gov.velvetro.controls.applications.fsm.interfaces;

import gov.velvetro.controls.applications.fsm.emulator.FsmStatistics;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

public interface FsmClientInterface
{
	public void fsmStarted(int fsmID);
	
	public void fsmTransition(int fsmID, int newState);
	
	public void fsmOutput(String fsmID, MatrixData output);
	
	public void fsmEnded(int fsmID);
	
	public void fsmStatistics(FsmStatistics statistics);
}
