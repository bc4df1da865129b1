/*
 * Builds sample FSM emulators from line-based text descriptions, which the inherited fsm(text,
 * start) turns into emulators. While parsing, the parser calls back into the overridden source and
 * destination methods for input and output names. Those overrides add two cases. Input text
 * starting with "Acl" gets an ACL request source, and a name that resolves as a device becomes a 1
 * x 1 setting destination. Everything else falls back to the base factory.
 */
package gov.velvetro.controls.applications.fsmx.examples;

import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmSource;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmDestination;
import gov.velvetro.controls.applications.fsm.examples.FsmFactory;
import gov.velvetro.controls.applications.fsmx.emulator.DaeUtilities;
import gov.velvetro.controls.applications.fsmx.emulator.input.AclRequest;
import gov.velvetro.controls.applications.fsmx.emulator.input.FsmAclSource;
import gov.velvetro.controls.applications.fsmx.emulator.output.FsmSettingDestination;

public class DaeFsmFactory extends FsmFactory {


    /**
     * All four samples are fully built on every call, even though only one is returned.
     */
    public static FsmEmulator fsm() {
        FsmEmulator[] fsms = {
            test(),
            fib(),
            counter(),
            acl()
        };

        // Math.random() is in [0, 1), so with 4 entries the product lies in [0, 4) and the cast
        // truncates it to an index from 0 to 3.
        return fsms[(int)(fsms.length*Math.random())];
    }


    /**
     * Builds a one-state machine whose WITHIN action writes COUNT[2 2] from itself plus 1. It also
     * copies COUNT[2 2] to the "Print [2 2]" output, all under a condition comparing X;SCTIME with
     * G;SCTIME.
     */
    public static FsmEmulator test() {

	String[] text = { 
	    "FSM :        0 -1",
	    "STATE :      Start 0",
		"TRANSITION : 0",
		    "CONDITIONS : ANDED",
			"CONDITION :  X;SCTIME < G;SCTIME",
		    "ACTION :     WITHIN",
			"CONDITIONS : TRUE",
			    "OUTPUT :     COUNT[2 2]",
			    "EXPRESSION : y = ( x.1 + 1 ) ",
				"INPUT :      COUNT[2 2]",
		    "OUTPUT :     Print [2 2]",
		    "EXPRESSION : y = ( x.1 + 0 ) ",
	       		"INPUT :      COUNT[2 2]"
	};

	// A one-element array, initially 0, handed to the inherited parser with the text.
	int[] start = new int[1];

	return new DaeFsmFactory().fsm(text, start);
    }



    /**
     * Has the same two-state layout as fib(). In place of the cache and X;SCTIME outputs, it
     * writes PREV1 to "Client FIB" and sends the string of the "Acl" input to "Client Reading".
     * The "Acl" input line is what source() maps to an FsmAclSource.
     */
    public static FsmEmulator acl() {

	String[] text = { 
	    "FSM :        0 -1",
	    "STATE :      Read 0",
		"TRANSITION : 1",
		    "CONDITIONS : TRUE",
		    "ACTION :     WITHIN",
			"CONDITONS :  ANDED",
			    "CONDITION :  PREV1 == 0.0",
			"OUTPUT :     PREV1",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      1.0",
			"OUTPUT :     PREV2",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      1.0",
			"OUTPUT :     Client GSCTIME",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      G;SCTIME",

	    "STATE :      FIBBONACI 1",
		"TRANSITION : 0",
		    "CONDITIONS : TRUE",
		    "ACTION :     WITHIN",
			"CONDITONS :  TRUE",
			"OUTPUT :     NEXT",
			"EXPRESSION : y = ( x.1 + x.2 )",
			    "INPUT :      PREV1",
			    "INPUT :      PREV2",

			"OUTPUT :     PREV1",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      PREV2",
			"OUTPUT :     PREV2",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      NEXT",

			"OUTPUT :     Client FIB",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      PREV1",
			"OUTPUT :     Client Reading",
			"EXPRESSION : y = ( string x.1 ) ",
				"INPUT :      Acl"
	};

	int[] start = new int[1];

	return new DaeFsmFactory().fsm(text, start);
    }




    /**
     * State 0 seeds PREV1 and PREV2 with 1.0 and then takes transition 1. State 1 repeatedly
     * computes NEXT = PREV1 + PREV2 and shifts PREV2 into PREV1 and NEXT into PREV2. It also
     * copies PREV1 to Z;CACHE, which destination() turns into "Z:CACHE" before trying it as a
     * device.
     */
    public static FsmEmulator fib() {

	String[] text = { 
	    "FSM :        0 -1",
	    "STATE :      Read 0",
		"TRANSITION : 1",
		    "CONDITIONS : TRUE",
		    "ACTION :     WITHIN",
			"CONDITONS :  ANDED",
			    "CONDITION :  PREV1 == 0.0",
			"OUTPUT :     PREV1",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      1.0",
			"OUTPUT :     PREV2",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      1.0",
			"OUTPUT :     Client GSCTIME",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      G;SCTIME",

	    "STATE :      FIBBONACI 1",
		"TRANSITION : 0",
		    "CONDITIONS : TRUE",
		    "ACTION :     WITHIN",
			"CONDITONS :  TRUE",
			"OUTPUT :     NEXT",
			"EXPRESSION : y = ( x.1 + x.2 )",
			    "INPUT :      PREV1",
			    "INPUT :      PREV2",
			"OUTPUT :     PREV1",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      PREV2",
			"OUTPUT :     PREV2",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      NEXT",

			"OUTPUT :     Z;CACHE",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      PREV1",

			"OUTPUT :     Client XSCTIME",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      X;SCTIME"
	};

	int[] start = new int[1];

	return new DaeFsmFactory().fsm(text, start);
    }

    /**
     * Holds ten states, 0 to 9. In each one, ClientCHECK == 1.0 leads to the next state number and
     * ClientCHECK == 2.0 to the previous one, with 9 and 0 wrapping to each other. State 0 writes
     * G;SCTIME to COUNT, and the other states write 1.0 to TEMP.
     */
    public static FsmEmulator counter() {

	String[] text = { 
	    "FSM :        0 -1",
	    "STATE :      State 0",
		"TRANSITION : 1",
		    "CONDITIONS : ANDED",
			"CONDITION :  ClientCHECK == 1.0",
		"TRANSITION : 9",
		    "CONDITIONS : ANDED",
			"CONDITION :  ClientCHECK == 2.0",
		"ACTION :     WITHIN",
			"CONDITONS :  TRUE",
			"OUTPUT :     COUNT",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      G;SCTIME",

	    "STATE :      State 1",
		"TRANSITION : 2",
		    "CONDITIONS : ANDED",
			"CONDITION :  ClientCHECK == 1.0",
		"TRANSITION : 0",
		    "CONDITIONS : ANDED",
			"CONDITION :  ClientCHECK == 2.0",
		"ACTION :     WITHIN",
			"CONDITONS :  TRUE",
			"OUTPUT :     TEMP",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      1.0",

	    "STATE :      State 2",
		"TRANSITION : 3",
		    "CONDITIONS : ANDED",
			"CONDITION :  ClientCHECK == 1.0",
		"TRANSITION : 1",
		    "CONDITIONS : ANDED",
			"CONDITION :  ClientCHECK == 2.0",
		"ACTION :     WITHIN",
			"CONDITONS :  TRUE",
			"OUTPUT :     TEMP",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      1.0",

	    "STATE :      State 3",
		"TRANSITION : 4",
		    "CONDITIONS : ANDED",
			"CONDITION :  ClientCHECK == 1.0",
		"TRANSITION : 2",
		    "CONDITIONS : ANDED",
			"CONDITION :  ClientCHECK == 2.0",
		"ACTION :     WITHIN",
			"CONDITONS :  TRUE",
			"OUTPUT :     TEMP",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      1.0",

	    "STATE :      State 4",
		"TRANSITION : 5",
		    "CONDITIONS : ANDED",
			"CONDITION :  ClientCHECK == 1.0",
		"TRANSITION : 3",
		    "CONDITIONS : ANDED",
			"CONDITION :  ClientCHECK == 2.0",
		"ACTION :     WITHIN",
			"CONDITONS :  TRUE",
			"OUTPUT :     TEMP",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      1.0",

	    "STATE :      State 5",
		"TRANSITION : 6",
		    "CONDITIONS : ANDED",
			"CONDITION :  ClientCHECK == 1.0",
		"TRANSITION : 4",
		    "CONDITIONS : ANDED",
			"CONDITION :  ClientCHECK == 2.0",
		"ACTION :     WITHIN",
			"CONDITONS :  TRUE",
			"OUTPUT :     TEMP",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      1.0",

	    "STATE :      State 6",
		"TRANSITION : 7",
		    "CONDITIONS : ANDED",
			"CONDITION :  ClientCHECK == 1.0",
		"TRANSITION : 5",
		    "CONDITIONS : ANDED",
			"CONDITION :  ClientCHECK == 2.0",
		"ACTION :     WITHIN",
			"CONDITONS :  TRUE",
			"OUTPUT :     TEMP",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      1.0",

	    "STATE :      State 7",
		"TRANSITION : 8",
		    "CONDITIONS : ANDED",
			"CONDITION :  ClientCHECK == 1.0",
		"TRANSITION : 6",
		    "CONDITIONS : ANDED",
			"CONDITION :  ClientCHECK == 2.0",
		"ACTION :     WITHIN",
			"CONDITONS :  TRUE",
			"OUTPUT :     TEMP",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      1.0",

	    "STATE :      State 8",
		"TRANSITION : 9",
		    "CONDITIONS : ANDED",
			"CONDITION :  ClientCHECK == 1.0",
		"TRANSITION : 7",
		    "CONDITIONS : ANDED",
			"CONDITION :  ClientCHECK == 2.0",
		"ACTION :     WITHIN",
			"CONDITONS :  TRUE",
			"OUTPUT :     TEMP",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      1.0",

	    "STATE :      State 9",
		"TRANSITION : 0",
		    "CONDITIONS : ANDED",
			"CONDITION :  ClientCHECK == 1.0",
		"TRANSITION : 8",
		    "CONDITIONS : ANDED",
			"CONDITION :  ClientCHECK == 2.0",
		"ACTION :     WITHIN",
			"CONDITONS :  TRUE",
			"OUTPUT :     TEMP",
			"EXPRESSION : y = ( x.1 + 0 ) ",
				"INPUT :      1.0"
	};

	int[] start = new int[1];

	return new DaeFsmFactory().fsm(text, start);
    }





    public FsmSource source(String text) {
        // The test uses the trimmed text, so any input beginning with "Acl" (including a longer
        // word) gets its own new AclRequest.
        if (text.trim().startsWith("Acl")) return new FsmAclSource(new AclRequest());
        return super.source(text);
    }



    public FsmDestination destination(String text) {
    	
    	// Stays all zeros if resolution throws, so address[0] > 0 then fails and the base
    	// destination is used.
    	int[] address = new int[4];
        // names that are not devices fall through to the default destination
        try { 
        // Semicolons become colons before lookup, so "Z;CACHE" is resolved as "Z:CACHE".
        address = DaeUtilities.resolveDevice(text.replace(";", ":").trim());
        } catch (Exception exception) {} ;
        
    	// A positive first element marks a resolved device. Its setting destination is named with
    	// the same colon form and is always 1 x 1, so its toString shows no shape.
    	if (address[0] > 0) {
    	return new FsmSettingDestination(text.replace(";", ":").trim(), 1, 1);
    	}
    	
        return super.destination(text);
    }


}
