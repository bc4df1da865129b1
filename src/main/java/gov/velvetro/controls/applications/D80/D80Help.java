/*
 * Maps an integer code to a fixed node name: eight listed values have names, and every other
 * value, negative included, returns six question marks.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.db.DbServer;

public class D80Help implements DbServer.Constants {
    
    public static String getTrunk0Node(int i) {
	switch (i) {
	case 0:
	    return "LOCAL";
	case 17:
	    return "OOPER";
	case 18:
	    return "OCDBS";
	case 22:
	    return "OBOOST";
	case 24:
	    return "OTEV";
	case 26:
	    return "OSWYD";
	case 27:
	    return "OPBAR";
	case 31:
	    return "OMI";
	default:
	    return "??????";
	}
    }

}
