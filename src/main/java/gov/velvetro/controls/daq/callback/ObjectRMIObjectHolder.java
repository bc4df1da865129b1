/*
 * Carries one of three payload kinds across RMI behind the ObjectRMIObject marker. Each
 * constructor fills only its own field and leaves the other two null.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.errors.ClientReport;

public class ObjectRMIObjectHolder implements ObjectRMIObject {
	private static final long serialVersionUID = 1L;
	private String objectIfString =null;
	private Exception objectIfException=null;
	private ClientReport [] objectIfClientReportArray=null;
	/**
	 * Checks the String first, then the Exception, and otherwise returns the ClientReport array. A
	 * holder built with a null String or null Exception therefore returns null.
	 */
	public Object getObjectRMIObject(){
		Object object = null;
		if(objectIfString!=null){
			object=objectIfString;
		}else if(objectIfException!=null){
			object=objectIfException;
		}else{
			object=objectIfClientReportArray;

		}	
		
		return object;
	}
	public ObjectRMIObjectHolder(String objectArg){
		objectIfString =objectArg;
	}
	public ObjectRMIObjectHolder(Exception objectArg){
		objectIfException=objectArg;
	}
	public ObjectRMIObjectHolder(ClientReport [] objectArg){
		objectIfClientReportArray=objectArg;
	}

}
