package gov.velvetro.controls.applications.LookupVac;

/**
 * Plain holder with no constructor: the fields start as null or zero until they are assigned.
 */
class DeviceCommand{
	 
	    String  device_names;      // Device names
	    short   property;          // The property
	    byte[]  command_data;          // ASCII command data
	  
	};
