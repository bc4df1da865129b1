/*
 * Builds FsmEmulator objects by parsing line-based text specs top-down: fsm() reads the header and
 * then states, each state reads transitions and then actions, each action reads its conditions and
 * then outputs, and each output reads expression lines and then input lines. All parsers share one
 * int[1] cursor into the spec array, and each moves it past the lines it consumes. Every loop
 * stops at the first line without the prefix it expects, so a line out of order silently ends the
 * parse at that level and every level above it. Leaf helpers turn text tokens into sources,
 * destinations, operator codes and matrix sizes.
 */
package gov.velvetro.controls.applications.fsm.examples;

import gov.velvetro.controls.applications.fsm.emulator.FsmBase;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.emulator.FsmUtilities;
import gov.velvetro.controls.applications.fsm.emulator.action.FsmAction;
import gov.velvetro.controls.applications.fsm.emulator.condition.FsmCondition;
import gov.velvetro.controls.applications.fsm.emulator.condition.FsmMultipleConditions;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmClientSource;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmConstantSource;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmInput;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmInternalSource;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmReadingSource;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmSource;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmClientDestination;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmDestination;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmInternalDestination;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmOutput;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmPrintoutDestination;
import gov.velvetro.controls.applications.fsm.emulator.state.FsmState;
import gov.velvetro.controls.applications.fsm.emulator.transition.FsmTransition;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

/**
 * Holds no fields; the parsing methods are instance methods, so the static builders call them on a
 * new FsmFactory.
 */
public class FsmFactory {


  /**
   * Builds all three sample emulators on every call and returns one at random; Math.random() is in
   * [0,1), so with three entries the index is 0, 1 or 2 and never reaches the array length.
   */
  public static FsmEmulator fsm() {

    FsmEmulator[] fsm = { test(), fib(), counter() };

    return fsm[(int)(Math.random() * fsm.length)];

  }


  public static FsmEmulator test() {

  	// One state with one self-loop transition that compares two reading sources; the ';' in
  	// "X;SCTIME" becomes ':' in source(), because split(":")[1] would otherwise cut the token at a
  	// colon.
  	String[] spec = {

      "FSM :        0 -1",
    	"STATE :      Start 0",
    	"TRANSITION : 0",
    	"CONDITIONS : ANDED",
    	"CONDITION :  X;SCTIME < G;SCTIME",
    	"ACTION :     WITHIN",
    	"CONDITIONS : TRUE",
    	"OUTPUT :     COUNT[2x2]",
    	"EXPRESSION : y = ( x.1 + 1 ) ",
    	"INPUT :      COUNT[2x2]",
    	"OUTPUT :     Print [2x2]",
      "EXPRESSION : y = ( x.1 + 0 ) ",
   	  "INPUT :      COUNT[2x2]",
      };

    return new FsmFactory().fsm(spec, new int[1]);
  }


  public static FsmEmulator fib() {

  	// State 0 loads 2x2 ones into PREV1 and PREV2 when PREV1 equals a 2x2 zero matrix and then
  	// moves to state 1; state 1 sums PREV1 and PREV2 into NEXT, shifts the values along and sends
  	// PREV1 to client FIB before returning to state 0.
  	String[] spec = {

      "FSM :        0 -1",
      "STATE :      Read 0",
      "TRANSITION : 1",
      "CONDITIONS : TRUE",
      "ACTION :     WITHIN",
      "CONDITONS :  ANDED",
      "CONDITION :  PREV1[2x2] == 0.0[2x2]",
      "OUTPUT :     PREV1[2x2]",
      "EXPRESSION : y = ( x.1 + 0 ) ",
      "INPUT :      1.0[2x2]",
      "OUTPUT :     PREV2[2x2]",
      "EXPRESSION : y = ( x.1 + 0 ) ",
      "INPUT :      1.0[2x2]",
      "OUTPUT :     Client GSCTIME",
      "EXPRESSION : y = ( x.1 + 0 ) ",
      "INPUT :      G;SCTIME",
      "STATE :      FIBBONACI 1",
      "TRANSITION : 0",
      "CONDITIONS : TRUE",
      "ACTION :     WITHIN",
      "CONDITONS :  TRUE",
      "OUTPUT :     NEXT[2x2]",
      "EXPRESSION : y = ( x.1 + x.2 )",
	    "INPUT :      PREV1[2x2]",
      "INPUT :      PREV2[2x2]",
      "OUTPUT :     PREV1[2x2]",
      "EXPRESSION : y = ( x.1 + 0 ) ",
      "INPUT :      PREV2[2x2]",
      "OUTPUT :     PREV2[2x2]",
        "EXPRESSION : y = ( x.1 + 0 ) ",
      "INPUT :      NEXT[2x2]",
      "OUTPUT :     Client[2x2] FIB",
        "EXPRESSION : y = ( x.1 + 0 ) ",
      "INPUT :      PREV1[2x2]",
      "OUTPUT :     Client XSCTIME",
        "EXPRESSION : y = ( x.1 + 0 ) ",
      "INPUT :      X;SCTIME",

      };

    return new FsmFactory().fsm(spec, new int[1]);
  }


  public static FsmEmulator counter() {

  	// Ten states in a ring: each moves forward when client value CHECK is 1.0 and back when it is
  	// 2.0, wrapping 9 to 0 and 0 to 9.
  	String[] spec = {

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
      "INPUT :      1.0",

      };

    return new FsmFactory().fsm(spec, new int[1]);
  }


	public static void main(String[] args) {
		try {

      // Any exception is caught and discarded, so a parse or cast failure simply ends the output.
      FsmEmulator fsm = counter();
      FsmUtilities.initializeIDs(fsm);

      // 256 selects the input elements
      for (FsmBase f: FsmUtilities.query(fsm, 256)) {
        System.out.println(((FsmInput) f).getSource() + " :::: " + f.getID());
      }

		 } catch (Exception e) { }
	}

	private static void pln(String s) {
		System.out.println(s);
	}



  /**
   * The cursor must point at the "FSM :" header line; parsing then continues only while the
   * following lines start with "STATE :".
   */
  public FsmEmulator fsm(String[] spec, int[] index) {
  	FsmEmulator fsm = new FsmEmulator();
  	// "FSM :        0 -1" gives "0 -1" after trimming, which split(" ") turns into entrance 0 and
  	// exit -1; a second space between the numbers would yield an empty token and make parseInt
  	// throw.
  	String[] ss = spec[index[0]].split(":")[1].trim().split(" ");
  	fsm.setEntrance(Integer.parseInt(ss[0].trim()));
  	fsm.setExit(Integer.parseInt(ss[1].trim()));
    index[0]++;

  	while(index[0] < spec.length && spec[index[0]].startsWith("STATE :")) {
  		fsm.getStates().add(state(spec, index));
  	}

  	return fsm;
  }


  /**
   * Skips the STATE line without reading its name or number, so a state's place in the list comes
   * only from its order in the spec.
   */
  public FsmState state(String[] spec, int[] index) {

  	FsmState s = new FsmState();
    index[0]++;

    while (index[0] < spec.length && spec[index[0]].startsWith("TRANSITION :")) {
  		s.getTransitions().add(transition(spec, index));
  	}

  	// Transitions have to come before actions; a TRANSITION line after an ACTION ends this state.
  	while (index[0] < spec.length && spec[index[0]].startsWith("ACTION :")) {
  		s.getActions().add(action(spec, index));
  	}
  	return s;
  }


  public FsmTransition transition(String[] spec, int[] index) {
  	FsmTransition t = new FsmTransition();

    // Reads the target state number from the TRANSITION line, for example 9 from "TRANSITION : 9".
    t.setNextState(Integer.parseInt(spec[index[0]].split(":")[1].trim()));
    index[0]++;

 		// The line straight after TRANSITION is always taken as the conditions header.
 		t.setConditions(conditions(spec, index));
  	return t;
  }


  public FsmAction action(String[] spec, int[] index) {

  	FsmAction a = new FsmAction();
    // The ACTION line's text, such as WITHIN, is skipped unread.
    index[0]++;

 		// conditions() reads whatever line follows without checking its prefix, so the "CONDITONS
 		// :" lines in the specs still parse as headers.
 		a.setConditions(conditions(spec, index));

  	while (index[0] < spec.length && spec[index[0]].startsWith("OUTPUT :")) {
  		a.getOutputs().add(output(spec, index));
  	}

  	return a;
  }



  public FsmOutput output(String[] spec, int[] index) {
  	// The destination comes from the text after the colon on the OUTPUT line.
  	FsmOutput o = new FsmOutput(destination(spec[index[0]].split(":")[1].trim()));
    index[0]++;

  	while(index[0] < spec.length && spec[index[0]].startsWith("EXPRESSION :") ) {
  		// Each EXPRESSION line is appended to the function's current expression and ends with a
  		// newline, so several lines build up one expression.
  		String s = o.getFunction().getExpression() + spec[index[0]].split(":")[1].trim();
      o.getFunction().setExpression(s + "\n");
      index[0]++;
  	}

  	// Inputs are added in spec order and must follow all EXPRESSION lines.
  	while(index[0] < spec.length && spec[index[0]].startsWith("INPUT :") ) {
  		o.getFunction().getInputs().add(input(spec[index[0]].split(":")[1].trim()));
      index[0]++;
  	}

  	return o;
  }


  public FsmMultipleConditions conditions(String[] spec, int[] index) {
  	FsmMultipleConditions m = new FsmMultipleConditions();

    // Maps the header word to a code; "TRUE" matches no prefix and gets the default 1, "ANDED"
    // gets 2.
    m.setOperation(operations(spec[index[0]].split(":")[1].trim()));
    index[0]++;

  	// "CONDITIONS :" does not match this prefix, because 'S' follows "CONDITION" where a space is
  	// expected.
  	while(index[0] < spec.length && spec[index[0]].startsWith("CONDITION :") ) {
      m.getConditions().add(condition(spec[index[0]]));
      index[0]++;
  	}

  	return m;
  }

  public FsmCondition condition(String spec) {
  	FsmCondition c = new FsmCondition();
      // "<left> <operator> <right>"
      String[] ss = spec.split(":")[1].trim().split(" ");
      // For "ClientCHECK == 1.0" the tokens are "ClientCHECK", "==" and "1.0"; "==" gets the
      // default code 1. Tokens need exactly one space between them, since split(" ") yields an
      // empty token for each extra space.
      c.setOperation(operation(ss[1].trim()));
      c.getInputs().add(input(ss[0].trim()));
      c.getInputs().add(input(ss[2].trim()));
  	return c;
  }


  public FsmInput input(String in) {
  	return new FsmInput(source(in));
  }

  public FsmDestination destination(String out) {

    // Positions of '[', ']' and "Client" in the raw text; -1 means absent.
    int[]is = {out.indexOf("["), out.indexOf("]"), out.indexOf("Client")};

    String dest = "";
    // The name is the text before '[', untrimmed, so "Print [2x2]" gives "Print ".
    if (is[0] >= 0) dest = out.substring(0, is[0]);
    else dest = out;

    int[]i = dim(out);
    int width = i[0];
    int height = i[1];


    // Print is tested before Client, so a name containing both becomes a printout destination.
    if (dest.indexOf("Print") >= 0) {
  		return new FsmPrintoutDestination(dest, width, height);

    } else if (dest.indexOf("Client") >= 0) {
    	// The client name is the text after ']' if one is present, else the text after "Client":
    	// "Client[2x2] FIB" gives "FIB" and "Client GSCTIME" gives "GSCTIME".
    	return new FsmClientDestination((is[1] >= 0) ? out.substring(is[1] + 1).trim() : out.substring(is[2] + 6).trim(), width, height);

    } else {
    	return new FsmInternalDestination(dest, width, height);
    }
  }

  /**
   * Chooses a source type in fixed order: a numeric constant, then a reading source if there is
   * ';', then a client source if "Client" appears, otherwise an internal variable.
   */
  public FsmSource source(String in) {

    int[] is = {in.indexOf("["), in.indexOf("]"), in.indexOf("Client")};

    String source = "";
    if (is[0] >= 0) source = in.substring(0, is[0]);
    else source = in;

    int[]i = dim(in);
  	int width = i[0];
  	int height = i[1];

    boolean numeric = true;
    double[] data = new double[width * height];
    try {
     	// "1.0[2x2]" parses 1.0 and fills all four cells with it; a non-numeric name throws, and
     	// the catch marks the token as not numeric.
     	double d = Double.parseDouble(source.trim());
     	for(int n = 0; n < data.length; n++)
     		data[n] = d;
    } catch (Exception e) { numeric = false; }

    if (numeric) {
    	return new FsmConstantSource(MatrixData.buildMatrix(width, height, data, 0, null));

    } else if (source.indexOf(";") >= 0) {
    	// Each ';' is turned back into ':', so "G;SCTIME" is read as "G:SCTIME".
    	return new FsmReadingSource(source.replace(";", ":"), width, height);

    } else if (is[2] >= 0) {
    	// As with destinations, "ClientCHECK" yields the client name "CHECK", taken from the text
    	// after the six letters of "Client".
    	return new FsmClientSource((is[1] >= 0) ? in.substring(is[1] + 1).trim() : in.substring(is[2] + 6).trim(), width, height);

    } else {
    	return new FsmInternalSource(source, width, height);
    }
  }



  /**
   * "enter..." maps to 1, "exit..." to 3, and anything else, such as WITHIN, to 2; matching
   * ignores case.
   */
  public int when(String when) {
   	int b = 2;
   	if(when.toLowerCase().startsWith("enter")) b = 1;
   	else if(when.toLowerCase().startsWith("exit")) b = 3;
   	return b;
  }


 	public int operations(String operation) {
   	int b = 1;
   	// "nand" and "nor" don't start with "and" or "or", so they reach their own checks and get 4
   	// and 5.
   	if (operation.toLowerCase().startsWith("and")) b = 2;
   	else if (operation.toLowerCase().startsWith("or")) b = 3;
   	else if (operation.toLowerCase().startsWith("nand")) b = 4;
   	else if (operation.toLowerCase().startsWith("nor")) b = 5;
   	return b;
  }


   public int operation(String operation) {
   	int c = 1;
   	// "<=" and ">=" are tested before "<" and ">", because each also starts with the shorter
   	// symbol and would otherwise get 2 or 3.
   	if (operation.toLowerCase().startsWith("<=")) c = 4;
   	else if (operation.toLowerCase().startsWith(">=")) c = 5;
   	else if (operation.toLowerCase().startsWith("<")) c = 2;
   	else if (operation.toLowerCase().startsWith(">")) c = 3;
   	else if (operation.toLowerCase().startsWith("!=")) c = 6;
   	return c;
  }


  /**
   * Returns {width, height} taken from "[WxH]", or {1, 1} when the brackets are absent or
   * unreadable.
   */
  private int[] dim(String dimension) {
  	int[] widthHeight = {1, 1};
  	try {
  		int[]i = {dimension.indexOf("["), dimension.indexOf("]")};
  		if (i[0] >= 0 && i[1] >= 0) {
  			String[] dim = dimension.substring(i[0] + 1, i[1]).split("x");
  			widthHeight[0] = Integer.parseInt(dim[0].trim());
  			// A malformed size can leave the result half set: "[3]" stores width 3, then dim[1]
  			// throws and is caught, so the result is {3, 1}.
  			widthHeight[1] = Integer.parseInt(dim[1].trim());
  		}
    } catch (Exception e) { }

     return widthHeight;
  }

}
