/*
 * Extends the FSM source contract with one inbound call that takes an AclRequest and returns
 * MatrixData, and may throw any exception.
 */
package gov.velvetro.controls.applications.fsmx.interfaces;

import gov.velvetro.controls.applications.fsm.interfaces.FsmSourceInterface;
import gov.velvetro.controls.applications.fsmx.emulator.input.AclRequest;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

public interface DaeSourceInterface extends FsmSourceInterface
{
	public MatrixData receiveFromAcl(AclRequest request) throws Exception;
	
}
