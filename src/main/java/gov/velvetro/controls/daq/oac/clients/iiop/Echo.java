/*
 * CORBA object type combining echoString with org.omg.CORBA.Object.
 */
package gov.velvetro.controls.daq.oac.clients.iiop;

import org.omg.CORBA.portable.IDLEntity;

public interface Echo extends EchoOperations, org.omg.CORBA.Object, IDLEntity {}
