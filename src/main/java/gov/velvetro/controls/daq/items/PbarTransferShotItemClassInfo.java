/*
 * Describes a four-boolean PbarTransferShotItem constructor to ObjectBuilder, giving each
 * parameter a name and a short description. The method named after the class does not build an
 * item. It ignores its arguments and returns a new descriptor on each call.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

public class PbarTransferShotItemClassInfo extends ClassInfo
{	
	public PbarTransferShotItemClassInfo()
	{    
		super();
	}
	
	public ConstructorDescriptor PbarTransferShotItem( boolean isTest,
											   boolean oneShot, 
											   boolean doScalars,
											   boolean doSnaps)
	{
		// The signature string lists four booleans, in the same order as the parameter entries
		// below: isTest, oneShot, doScalars and doSnaps.
		return (	new ConstructorDescriptor( "PbarTransferShotItem(" +
											   "boolean,  " +
											   "boolean,  " +
											   "boolean, " +
											   "boolean)",
											   "",
									new ParameterDescriptor[]
	                                    {
											new ParameterDescriptor( "isTest ",
																	 "under test "
																	 + "when true",
																	 null),
											new ParameterDescriptor( "oneShot ",
																	 "One case only "
																	 + "when true",
																	 null),
										    new ParameterDescriptor( "doScalars ",
										    						 "doScalars "
										    						 + "when true",
										    						 null),		
											new ParameterDescriptor( "doSnaps ",
																 	 "doSnaps "
																 	 + "when true",
																 	 null)
	                                    }));
	}
}
