package gov.velvetro.controls.applications.LookupVac;

class ValveConversionType {

/*
 * conv values identifying the kinds of valves, pumps and
 * remote/ready devices.
 */

		static final short TEVATRON_VLV = 2; 
		static final short SWITCH_YARD_VLV = 3; 
		static final short REMOTE_READY = 4; 
		static final short ISOLATE_VLV = 5; 
		static final short SCROLL_PUMP = 6;

}
