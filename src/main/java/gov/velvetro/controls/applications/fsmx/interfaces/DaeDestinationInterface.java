/*
 * Extends the FSM destination contract with two outbound calls: sending a MatrixData setting to an
 * address, and passing any object to the ACL.
 */
package gov.velvetro.controls.applications.fsmx.interfaces;

import gov.velvetro.controls.applications.fsm.interfaces.FsmDestinationInterface;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

public interface DaeDestinationInterface extends FsmDestinationInterface
{
	public int sendSetting(String address, MatrixData value) throws Exception;
	public void sendToAcl(Object data) throws Exception;
}
