/*
 * Runs long FSM jobs on a background thread: loading, saving, parsing, launching, deleting,
 * renaming and function evaluation. It also holds the static helpers those jobs and other callers
 * share. A caller gives the thread an operation code, a progress action and an Object[] of
 * parameters. run dispatches on the code, and each job reads its inputs from fixed slots of that
 * array and writes its results back into slots of the same array. An exception raised inside a job
 * is kept as the status rather than thrown. Progress is reported by setting a stage number and
 * invoking the action, which reads the number back through getWhere. The static helpers move FSM
 * data between the server interface, .txt/.dsp/.pos/.xml files, the emulator model and its
 * display; they verify and approve functions before a save and keep a per-type cache of input and
 * output descriptors sorted by offset.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.awt.Color;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.JTree;

import org.apache.xmlrpc.XmlRpcClient;

/**
  A <i> Swing Worker Thread </i> for processing large compute operations.
***/

public class ComputeThread extends Thread {

    /**
     * Operation codes accepted by the constructor. run maps each code to one private job; any
     * other value produces only the start and end progress events.
     */
    public static final int READ_DATABASE = 1; 
    public static final int SAVE_DATABASE = 2; 
    public static final int READ_FILE = 3; 
    public static final int SAVE_FILE = 4; 
    public static final int PARSE_FSM = 5; 
    public static final int PARSE_XMLFSM = 6; 
    public static final int LAUNCH_DATABASE = 7; 
    public static final int LAUNCH_FILE = 8; 
    public static final int DELETE_DATABASE = 9; 
    public static final int RENAME_DATABASE = 10; 
    public static final int COMPUTE_FUNCTION = 11; 

    /**
     * Job selector, read once by run. The no-arg default of 0 matches no case.
     */
    private int operation = 0;
    /**
     * Progress callback. fireAction invokes it with a null event, so it must read the stage from
     * getWhere rather than from its argument.
     */
    private AbstractAction action  = null;
    /**
     * Shared parameter and result array. Each job reads fixed slots and overwrites some of them
     * with its results, so the caller reads the results from this same array once the job has
     * completed.
     */
    private Object[] objects = null;
    /**
     * The exception caught by the job, or null when the job finished without one. Jobs return
     * right after storing it, so later steps and result slots are skipped.
     */
    private Exception status = null;
    /**
     * Current progress stage: 0 before the job, positive numbers for stages inside it and -1 after
     * it, after which it is reset to 0.
     */
    private int where = 0; 

    /**
     * Set only after the final -1 callback has returned, so that callback still sees false.
     */
    protected boolean isCompleted = false;

    /**
     * run calls the action through fireAction and needs it to be non-null; this constructor leaves
     * it null.
     */
    public ComputeThread() {}
    public ComputeThread(int operation, AbstractAction action, Object[] objects) {
	this.operation = operation;
	this.action = action;
	this.objects = objects;
    }
    public int getOperation() { return operation; }
    public int getWhere() { return where; }
    /**
     * Returns the live array, not a copy, so values written by the job appear here.
     */
    public Object[] getObjects () { return objects; }
    public Exception getStatus() { return status; }

    public boolean isCompleted() { return isCompleted; }
    /**
     * Fires stage 0, runs the selected job, fires -1, then clears where and marks completion. An
     * exception raised inside a job's try block is stored in status, so the -1 event still fires.
     * A slot cast that fails before a job's try block escapes run and skips the -1 event and the
     * completion flag.
     */
    public void run() {
	fireAction(0);
	switch(operation) {
	    case READ_DATABASE:
		readDataBaseTable();
		break;
	    case SAVE_DATABASE:
		saveDataBaseTable();
		break;
	    case READ_FILE:
		readFile();
		break;
	    case SAVE_FILE:
		saveFile();
		break;
	    case PARSE_FSM:
		parseFsm();
		break;
	    case PARSE_XMLFSM:
		parseXmlFsm();
		break;
	    case LAUNCH_DATABASE:
		launchDataBaseTable();
		break;
	    case LAUNCH_FILE:
		launchFile();
		break;
	    case DELETE_DATABASE:
		deleteDataBaseTable();
		break;
	    case RENAME_DATABASE:
		renameDataBaseTable();
		break;
	    case COMPUTE_FUNCTION:
		computeFunction();
		break;
	    default :
		break;
	}
	fireAction(-1);
	where = 0;
	isCompleted = true;
    }

    /**
     * Stores the stage before calling the action so the callback, which reads getWhere, sees the
     * new value.
     */
    private void fireAction(int where) {
	this.where = where; // note where BEFORE, DURING, AFTER !
	action.actionPerformed(null);
    }

    /**
     * Loads a named FSM from the server. Emulator and display data come together in one Fsm:All
     * reply, and the position and extended reads follow. The display is then settled, names flow
     * back to the emulator and the cache is rebuilt. Stage 1 fires after the main read and stage 2
     * after the position and extended reads. Slots 1 to 5 are replaced with the results.
     */
    private void readDataBaseTable() {

	String fsmName 		= (String)objects[0];
	// State 0 is BEFORE               , State 1 is DURING
	// objects: 1 emulator, 2 display, 3 extended data, 4 positions, 5 cache
	String[] extended	 	= ((String[])objects[3]);
	double[] position	 	= ((double[])objects[4]);
	double[][][] cache	 	= ((double[][][])objects[5]);

	try {
	    /*  Initilaize Control Objects  */
	    FsmEmulator emulator = new FsmEmulator();
	    FsmDisplay display = new FsmDisplay();
	    // Row 0 of the Fsm:All reply is expanded into the emulator starting at offset 0.
	    emulator.init();
	    display.init();
	    /*  Retrieve from Data Base  */
		double[][] fsmData = ((double[][])FsmEmulator.serverInterface.getFsmData("Fsm:All:" + fsmName));
	    fireAction(1); // DURING : END OF READING DATA BASE
	    /*  Set Emulator Values  */
		emulator.expand(fsmData[0], 0);
        // The id has to be set here because the extended-data request below is keyed by id rather
        // than by name.
        emulator.setId(FsmEmulator.serverInterface.mapNameToIndex("Fsm", fsmName)); // AT END OF READING
	    // Row 1 of the reply holds saved display data. When it is null or empty, the display is
	    // rebuilt from the FSM instead.
	    if(fsmData[1] != null && fsmData[1].length != 0) display.expand(fsmData[1], 0);
	    else { // no saved display: build it from the FSM
	    	mapFsmToDsp(emulator, display);
	    }
		double[] positionData = (double[])FsmEmulator.serverInterface.getFsmData("Fsm:Position:" + fsmName);
	    String[] extendedData = ((String[])FsmEmulator.serverInterface.getFsmData("Fsm:Extended:" + emulator.getId()));
	    fireAction(2);
	    /*  Set Display Parameters  */
	    mapDspToFsm(emulator, display);  // AT END OF PARSING
	    // mapDspToFsm has just copied display-side names onto the emulator. This call applies
	    // saved pixel positions and sizes, plus colours and formats for newer records; a null or
	    // empty position array leaves the display as it is.
	    mapDBToXML(emulator, display, positionData); // AT END OF XML POSITION
	    /*  Set Caches for Dialog  */
	    clearCache(cache);
	    // The cache was emptied on the line before, so only this FSM's descriptors are appended
	    // here, with duplicates skipped and the bins re-sorted.
	    setCache(emulator, cache);
	    // Spreads user-given scratch and persistent names to every descriptor that shares their
	    // offset, then re-sorts the cache.
	    setScratch(emulator, display, cache);
	    /*  Set Values  */
	    emulator.setName(fsmName);
	    display.setName(fsmName);
	    objects[1] = emulator;
	    objects[2] = display;
	    objects[3] = extendedData;
	    objects[4] = positionData;
	    objects[5] = cache;
	} catch(Exception e) {
	    status = e; return;
	}

    }

    /**
     * Writes the emulator and display to the server under newName. A new record is created when
     * fsmId is -1; otherwise the record is overwritten. Stages 1 to 3 bracket approval,
     * verification and writing. Both objects are compressed before approval and verification, and
     * nothing is sent until both have passed, so a failure in either stops the job with nothing
     * written.
     */
    private void saveDataBaseTable() {
	// objects: 0 name, 1 new name, 2 emulator, 3 display, 4 extended data, 5 positions, 6 id, 7 approve flag
	String name		 	= (String)objects[0];
	String newName		 	= (String)objects[1];
	FsmEmulator emulator 	= (FsmEmulator)objects[2];
	FsmDisplay display	 	= (FsmDisplay)objects[3];
	String[] extended	 	= ((String[])objects[4]);
	double[] position	 	= ((double[])objects[5]);
	int fsmId				= ((Integer)objects[6]).intValue();
	boolean doApprove		= ((Boolean)objects[7]).booleanValue();
	try {
	    // Syncs the display to the current FSM so the compressed display matches its state count,
	    // transitions, user inputs and names.
	    setupFsmSave(emulator, display); // AT START OF SAVE
	    Object[] saved = new Object[] { emulator.compress(), display.compress() };
	    fireAction(1); // DURING : START OF APPROVING FUNCTIONS
	    if(doApprove) approve(emulator); // APPROVE FUNCTIONS
	    fireAction(2); // AFTER : COMPLETED APPROVING FUNCTIONS
	    verify(emulator); // VERIFY FSM 
	    fireAction(3); // DURING : START OF WRITING
	    if(fsmId == -1) { 
			FsmEmulator.serverInterface.setFsmData("Write:Fsm:" + newName, saved);
	    } else FsmEmulator.serverInterface.setFsmData("OverWrite:Fsm:" + newName, saved);
        // The record index is read back after the write so the emulator and the extended data both
        // use the index the server now holds for newName.
        int index = FsmEmulator.serverInterface.mapNameToIndex("Fsm", newName);
        emulator.setId(index);
	    // No extended request is sent when the extended array is null.
	    if(extended != null) FsmEmulator.serverInterface.setFsmData("SetExtended:Fsm:" + index, extended);
	    display.setName(newName);
	    emulator.setName(newName);
	} catch(Exception e) {
	    status = e; return;
	}
    }

    /**
     * Loads an FSM and its display from a file through getFile, names scratch and persistent
     * descriptors, then adds every descriptor to the cache. The cache is not cleared first, so
     * existing entries stay and only descriptors not already present are appended.
     */
    private void readFile() {
	// objects: 0 file, 3 cache; results go to 1 emulator, 2 display
	// State 0 is BEFORE                   , State 1 is DURING 
	File file = (File)objects[0];
	FsmEmulator emulator = null;
	FsmDisplay display = null;
	double[][][] cache = ((double[][][])objects[3]);
	try {
	    Object[] loaded = getFile(file); 
	    emulator = (FsmEmulator)loaded[0];
	    display  = (FsmDisplay)loaded[1];
	    // For the .txt family the emulator's name comes from the parsed text, and the display is
	    // given that same name.
	    display.setName(emulator.getName());
	    fireAction(1); // DURING : END OF READING FILE & PARSING DSP & POS
	    /*  Setup Time  */
	    setScratch(emulator, display, cache);
	    setCache(emulator, cache);
	    /*  Save Values  */
	    objects[1] = emulator;
	    objects[2] = display;
	    objects[3] = cache;
	} catch(Exception e) {
	    status = e; return;
	}
    }

    /**
     * Prepares and verifies the FSM, approving it first when asked, then writes it in the format
     * chosen by the file's extension. A .xml file receives emulator and display together. A .txt
     * file receives the emulator as text plus a .dsp sibling holding the display. A .dsp file
     * receives the display alone. A .pos name passes without anything being written, and any other
     * extension fails with Invalid File PostFix. Besides being stored, the failure's stack trace
     * is printed.
     */
    private void saveFile() {
	// objects: 0 file, 1 emulator, 2 display, 3 positions, 4 approve flag
	File file		 	= (File)objects[0];
	FsmEmulator emulator 	= (FsmEmulator)objects[1];
	FsmDisplay display	 	= (FsmDisplay)objects[2];
	double[] position	 	= ((double[])objects[3]);
	boolean doApprove		= ((Boolean)objects[4]).booleanValue();
	try {
	    setupFsmSave(emulator, display); // AT START OF SAVE
	    if(doApprove) approve(emulator);
	    fireAction(1); // DURING : START OF VERIFYING
	    verify(emulator); // VERIFY FSM 
	    fireAction(2); // DURING : START OF WRITING
	    if(file.getName().endsWith(".xml")) { 
			XmlParser xmlParser = new XmlParser(); 
	    	xmlParser.write(file, emulator, display);
		} else if(file.getName().endsWith(".txt")) {
		    String text = FsmParseDialog.getDisplay(emulator);
		    FileOutputStream fout = new FileOutputStream(file, false);
		    PrintStream pout = new PrintStream(fout); pout.println(text);
		    // The display array is written through the two-argument saveFile as numbers separated
		    // by spaces, into a sibling path derived from the .txt path.
		    ComputeThread.saveFile(new File(file.getPath().replaceAll(".txt",".dsp")), display.compress());
		} else if(file.getName().endsWith(".dsp")) {
			ComputeThread.saveFile(file, display.compress());
		} else if(!file.getName().endsWith(".pos")) throw new Exception("Invalid File PostFix");
	} catch(Exception e) {
	    e.printStackTrace();
	    status = e; return;
	}
    }

    /**
     * Parses FSM text held by a FsmParseDialog. The display in slot 2 is reused, or a fresh
     * initialised one is built when it is null. setupTextFile with false fetches nothing from the
     * server and only resizes and refills the display from the parsed FSM. The cache then gains
     * the new descriptors.
     */
    private void parseFsm() {
	// objects: 0 FsmParseDialog, 2 display (may be null), 3 cache; results go to 1 emulator, 2 display
	// State 0 is BEFORE                   , State 1 is DURING 
	FsmParseDialog dialog = (FsmParseDialog)objects[0];
	double[][][] cache = ((double[][][])objects[3]);
	try {
	    /*  Initialize Parse Time Objects  */
	    FsmEmulator emulator = dialog.parseFsm(); // AT END OF PARSING
	    FsmDisplay display = (FsmDisplay)objects[2]; if(display == null) {
			display = new FsmDisplay();
			display.init();
		}
	    fireAction(1); // DURING : END OF SPECIFIC PARSING
	    /*  Set Display Parameters  */
	    setupTextFile(false, emulator, display); // AT END OF PARSING
        // The id lookup by name is best effort. An unknown name or a failed call is ignored, and
        // the emulator keeps whatever id parsing gave it.
        try { 
        	emulator.setId(FsmEmulator.serverInterface.mapNameToIndex("Fsm", emulator.getName())); 
    	} catch(Exception e) { }
	    /*  Set Caches for Dialog  */
	    setCache(emulator, cache);
	    /*  Save Parsing Results  */
	    objects[1] = emulator;
	    objects[2] = display;
	    objects[3] = cache;
	} catch(Exception e) {
	    status = e; return;
	}
    }

    /**
     * Reads an FSM and its display from an XML path in one parser call and adds the descriptors to
     * the cache. Unlike the .xml branch of getFile, the emulator and display are not initialised
     * before parsing.
     */
    private void parseXmlFsm() {
	// objects: 0 path, 3 cache; results go to 1 emulator, 2 display
	// State 0 is BEFORE                   , State 1 is DURING 
	String path = (String)objects[0];
	double[][][] cache = ((double[][][])objects[3]);
	try {
		XmlParser parser = new XmlParser(); 
	    FsmEmulator emulator = new FsmEmulator();
	    FsmDisplay display = new FsmDisplay();
	    parser.parse(emulator, display, path); // AT END OF PARSING
	    fireAction(1); // DURING : END OF SPECIFIC PARSING
	    /*  Set Caches for Dialog  */
	    setCache(emulator, cache);
	    /*  Save Parsing Results  */
	    objects[1] = emulator;
	    objects[2] = display;
	    objects[3] = cache;
	} catch(Exception e) {
	    status = e; return;
	}
    }


    /**
     * Loads a named FSM from the server for running rather than editing. It reads the same Fsm:All
     * record as readDataBaseTable and rebuilds a missing display the same way, but fetches no
     * positions or extended data and leaves the cache alone. Results go to slots 1 to 3, with the
     * id boxed as an Integer in slot 1.
     */
    private void launchDataBaseTable() {
	// objects: 0 name; results go to 1 id, 2 emulator, 3 display
	String name		 	= (String)objects[0];
	try {
	    FsmEmulator emulator = new FsmEmulator();
	    FsmDisplay display = new FsmDisplay();
	    emulator.init();
	    display.init();
		double[][] fsmData = ((double[][])FsmEmulator.serverInterface.getFsmData("Fsm:All:" + name));
	    fireAction(1); // DURING : END OF READING DATA BASE
		emulator.expand(fsmData[0], 0);
		int index = FsmEmulator.serverInterface.mapNameToIndex("Fsm", name);
	    emulator.setId(index);
	    if(fsmData[1] != null && fsmData[1].length != 0) display.expand(fsmData[1], 0);
	    	else mapFsmToDsp(emulator, display); // no saved display: build it from the FSM
	    // Runs once the display is settled, so names saved with the display, or rebuilt from the
	    // FSM, end up on the emulator.
	    mapDspToFsm(emulator, display);
	    emulator.setName(name);
	    display.setName(name);
	    objects[1] = new Integer(index);
	    objects[2] = emulator;
	    objects[3] = display;
	} catch(Exception e) {
	    status = e; return;
	}
    }

    /**
     * Loads an FSM and display from a file through getFile and calls setupNestedFsms on the
     * display before giving it the emulator's name. Stage 1 fires once reading and parsing are
     * done.
     */
    private void launchFile() {
	// objects: 0 file; results go to 1 emulator, 2 display
	// State 0 is BEFORE			, State 1 is DURING 
	File file = (File)objects[0];
	FsmEmulator emulator = null;
	FsmDisplay display = null;
	try {
	    Object[] loaded = getFile(file);
	    emulator = (FsmEmulator)loaded[0];
	    display  = (FsmDisplay)loaded[1];
	    fireAction(1); // DURING : END OF READING FILE & PARSING DSP & POS
	    display.setupNestedFsms();
	    /*  Save Values  */
	    display.setName(emulator.getName());
	    objects[1] = emulator;
	    objects[2] = display;
	} catch(Exception e) {
	    status = e; return;
	}

    }

    /**
     * Deletes the named FSM and its extended data on the server. The name is mapped to its index
     * before the first delete request is sent, and the extended data is then deleted by that
     * index.
     */
    private void deleteDataBaseTable() {
	// objects: 0 id, 1 name
	int fsmId = ((Integer)objects[0]).intValue();
	String name = (String)objects[1];
	try {
        int index = FsmEmulator.serverInterface.mapNameToIndex("Fsm", name);
	    FsmEmulator.serverInterface.setFsmData("Delete:Fsm:" + name, null);
	    FsmEmulator.serverInterface.setFsmData("DeleteExtended:Fsm:" + index, null);
	} catch(Exception e) {
	    status = e; return;
	}
    }

    /**
     * Renames an FSM on the server with one request whose key carries the old and new names
     * separated by a colon. A failure is stored as the status.
     */
    private void renameDataBaseTable() {
	// objects: 0 id, 1 name, 2 new name
	int fsmId = ((Integer)objects[0]).intValue();
	String name = (String)objects[1];
	String newName = (String)objects[2];
	try {
	    FsmEmulator.serverInterface.setFsmData("Rename:Fsm:" + name +":"+ newName, null);
	} catch(Exception e) {
	    status = e; return;
	}
    }

    /**
     * Evaluates the function of one action output from the expressions typed in a text pane and
     * stores the result in slot 3. Live input objects are fetched first, and stage 1 fires after
     * that. The pane text then replaces the function's expressions, the pane is redrawn formatted,
     * globals are mapped and the function is executed. Finally the expressions returned by global
     * mapping are merged into the expression list.
     */
    private void computeFunction() {
	// objects: 0 text pane, 1 FsmAction, 2 output index; result goes to 3
	// Setup Important Parameters
	JTextPane jTextPane = (JTextPane)objects[0];
	FsmAction action = (FsmAction)objects[1];
	int outputIndex = ((Integer)objects[2]).intValue();
	FsmFunction function = action.getOutput(outputIndex).getFunction();
	// Input objects are refreshed only when the server reports a DAQ user. Without one, the
	// function keeps whatever input objects it already had.
	try {
		// Retrieve and Set Input Objects
		if(FsmEmulator.serverInterface.execute("ApplicationManager:getDaqUser:false", null) != null)
	    	setInputObjects(function);	
		fireAction(1); // DURING : END OF INPUTS RETRIEVED & OBJECTS BUILT 
	    // Get Text
	    getFunctionExpressions(jTextPane, action, outputIndex);
		displayExpressions(jTextPane, action, outputIndex);
		// Map Parameters and Execute Function
    	HashMap global = new HashMap(); 
    	// mapGlobal fills the global map and returns rows of { Integer position, String expression
    	// } that are merged into the list below.
    	Object[][] mapped = FsmDefinitions.mapGlobal(function, global); 
	    function.setGlobal(global);
		objects[3] = function.execute(false);
		// Update Array Of Expressions
		int nadded = mapped.length;
    	// Rows of mapped are consumed in array order, each taking the first slot at or after its
    	// position, and the original expressions fill the remaining slots. For example,
    	// expressions A, B, C with mapped { {1, X} } give A, X, B, C. The nadded > 0 guard skips
    	// the rebuild entirely when nothing was mapped.
    	String[] newExpressions = new String[function.getNexpressions()+nadded];
    	int mapIndex = 0, index = 0;
    	for(int e = 0; nadded > 0 && e < newExpressions.length; e++) {
    		if(mapIndex < nadded && e >= ((Integer)mapped[mapIndex][0]).intValue()) {
    	    		newExpressions[e] = new String((String)mapped[mapIndex++][1]);
    		} else newExpressions[e] = new String(function.getExpression(index++));   
    	}
    	// Save Returned Objects
    	function.addExpressions(nadded);
    	// The list was grown by nadded just before this loop, so it has room for the merged array,
    	// which is nadded entries longer than the old list.
    	for(int e = 0; nadded > 0 && e < newExpressions.length; e++) function.setExpression(e, newExpressions[e]); 
	} catch(Exception e) {
	    status = e; return;
	}

    }

    /**
     * Same steps as the threaded job but without progress events, returning what execute produced.
     * Exceptions reach the caller instead of a status field. An exception from execute leaves the
     * expression list as read from the pane, without the mapped insertions.
     */
    public static Object computeFunction(JTextPane jTextPane, FsmAction action, int outputIndex) throws Exception {

	Object returned = null;
	FsmFunction function = action.getOutput(outputIndex).getFunction();
	try {
		// Retrieve and Set Input Objects
		if(FsmEmulator.serverInterface.execute("ApplicationManager:getDaqUser:false", null) != null)
	    	setInputObjects(function);	
	    // Get Text
	    getFunctionExpressions(jTextPane, action, outputIndex);
		displayExpressions(jTextPane, action, outputIndex);
		// Map Parameters and Execute Function
    	HashMap global = new HashMap(); 
    	Object[][] mapped = FsmDefinitions.mapGlobal(function, global); 
	    function.setGlobal(global);
		returned = function.execute(false);
		// Update Array Of Expressions
		int nadded = mapped.length;
    	String[] newExpressions = new String[function.getNexpressions()+nadded];
    	int mapIndex = 0, index = 0;
    	for(int e = 0; nadded > 0 && e < newExpressions.length; e++) {
    		if(mapIndex < nadded && e >= ((Integer)mapped[mapIndex][0]).intValue()) {
    	    		newExpressions[e] = new String((String)mapped[mapIndex++][1]);
    		} else newExpressions[e] = new String(function.getExpression(index++));   
    	}
    	// Save Returned Objects
    	function.addExpressions(nadded);
    	for(int e = 0; nadded > 0 && e < newExpressions.length; e++) function.setExpression(e, newExpressions[e]); 
	} catch(Exception e) {
		throw e;
	}

    	return returned;
    }

    /**
     * Replaces the function's expressions with the pane text, one expression per line. Lines are
     * split on newlines and trimmed, blank lines are skipped, and each kept line is appended with
     * addExpressions(1) and then set at the next index. For example, the text a, a blank line,
     * then " b " yields the two expressions a and b. fitExpressions is called once at the end.
     */
    public static void getFunctionExpressions(JTextPane jTextPane, FsmAction action, int outputIndex) throws Exception {

		FsmFunction function = action.getOutput(outputIndex).getFunction();
	    String text = jTextPane.getText();
	    StringTokenizer st = new StringTokenizer(text, "\n");
	    String nextLine = null;
	    int nexpressions = 0;

		function.deleteExpressions(null);
	    try {
		while(st.hasMoreTokens()) {
		    nextLine = st.nextToken().trim();
		    if(!"".equals(nextLine)) { 
			function.addExpressions(1);
			function.setExpression(nexpressions++, nextLine.trim());
		    }
		}
		function.fitExpressions();
	    } catch(Exception e) {
		    throw e;
	    }
		
    }
    /**
     * Rebuilds the pane from the function's expressions after FsmParseDialog.tabExpressions
     * formats them. Only the first getNexpressions formatted entries are used, each followed by a
     * newline, and the result is installed through setupPane.
     */
    public static void displayExpressions(JTextPane jTextPane, FsmAction action, int outputIndex) throws Exception {

	String[] formatted = new String[0];
	String displayText = "";
		FsmFunction function = action.getOutput(outputIndex).getFunction();
	formatted = FsmParseDialog.tabExpressions(function.getExpression());
	for(int e = 0; e < function.getNexpressions(); e++)
	    displayText = displayText.concat(formatted[e] + "\n");
	FsmParseDialog.setupPane(jTextPane, displayText);

    }

    // Retrieval Methods
    public static FsmEmulator getFsm(int id) throws Exception {
	// Builds an emulator for a server id. The id is mapped to a name, the Fsm:All record is read,
	// row 0 fills the emulator and row 1 the display, and the display's names are copied onto the
	// emulator. Only the emulator is returned.
	FsmEmulator emulator = new FsmEmulator();
	FsmDisplay display = new FsmDisplay();
	emulator.init();
	emulator.setId(id);
	display.init();
	try {
		double[][] fsmData = ((double[][])FsmEmulator.serverInterface.getFsmData("Fsm:All:" + FsmEmulator.serverInterface.mapIndexToName("Fsm", id)));
		int[] length = new int[] { emulator.expand(fsmData[0], 0), display.expand(fsmData[1], 0) };
	} catch(Exception e) {
	    throw e;
	}
	mapDspToFsm(emulator, display); // AT END OF PARSING
	return emulator;
    }

    // FSM Data Base Saving Methods
    public static void saveDataBaseTable(String name, FsmEmulator emulator, FsmDisplay display, boolean doApprove) throws Exception {
	// Overwrites an existing server record and never creates one: it first asks whether the name
	// is found and throws FSM < name > : Not Found otherwise. The display is synced and both
	// objects are compressed before approval and verification, either of which can still stop the
	// write by throwing.
	try {
	    /*  Verify it Was Found  */
	    if(!((Boolean)FsmEmulator.serverInterface.getFsmData("Fsm:IsNameFound:" + name)).booleanValue()) throw new Exception("FSM < " + name + " > : Not Found");
		setupFsmSave(emulator, display); // AT START OF SAVE
		Object[] saved = new Object[] { emulator.compress(), display.compress() };
		if(doApprove) approve(emulator); // APPROVE FUNCTIONS
		verify(emulator); // VERIFY FSM 
	    FsmEmulator.serverInterface.setFsmData("OverWrite:Fsm:" + name, saved);
	} catch(Exception e) {
	    throw e;
	}
    }

    // FSM File Saving Methods
    public static void saveFile(File file, FsmEmulator emulator, FsmDisplay display, double[] position, boolean doApprove) throws Exception {
	// Static form of the saveFile job, with the same extension rules and the same order of sync,
	// approval, verification and writing. Exceptions go to the caller, and no progress is fired.
	try {
	    setupFsmSave(emulator, display); // AT START OF SAVE
	    if(doApprove) approve(emulator); // APPROVE FUNCTIONS
	    verify(emulator); // VERIFY FSM 
	    if(file.getName().endsWith(".xml")) { 
			XmlParser xmlParser = new XmlParser(); 
	    	xmlParser.write(file, emulator, display);
		} else if(file.getName().endsWith(".txt")) {
		    String text = FsmParseDialog.getDisplay(emulator);
		    FileOutputStream fout = new FileOutputStream(file, false);
		    PrintStream pout = new PrintStream(fout); pout.println(text);
		    ComputeThread.saveFile(new File(file.getPath().replaceAll(".txt",".dsp")), display.compress());
		} else if(file.getName().endsWith(".dsp")) {
			ComputeThread.saveFile(file, display.compress());
		} else if(!file.getName().endsWith(".pos")) throw new Exception("Invalid File PostFix");
	} catch(Exception e) {
	    throw e;
	}
    }

    /**
     * Builds one matrix input object per function input from its source descriptor, dispatching on
     * the type code in slot 0. Types not listed leave their slot null. Each fetch helper returns
     * null when its own fetch fails, so the array handed to setInputObjects can contain nulls.
     */
    private static void setInputObjects(FsmFunction function) throws Exception {
    	try {
        	DefaultMatrixExpressionObject[] objects = new DefaultMatrixExpressionObject[function.getNinputs()];
        	for(int i = 0; i < function.getNinputs(); i++) {
	    		double[] source = function.getInput(i).getSourceInfo();
	    		String sqlText = function.getInput(i).getSqlText();
	    		switch(FsmDefinitions.type(source[0])) {
					case -17: 	
					case -13:
					case -2:
						objects[i] = (DefaultMatrixExpressionObject)device(source);
						break;
		    		case -18: objects[i] = (DefaultMatrixExpressionObject)filesystem(source, sqlText); break;
		    		case -4: objects[i] = (DefaultMatrixExpressionObject)database(source, sqlText); break;
		    		case -3: objects[i] = (DefaultMatrixExpressionObject)event(source, sqlText); break;
		    		case -22: objects[i] = (DefaultMatrixExpressionObject)acnet(source, sqlText); break;
		    		case -21: objects[i] = (DefaultMatrixExpressionObject)acl(source, sqlText); break;
		    		case -20: objects[i] = (DefaultMatrixExpressionObject)xmlrpc(source, sqlText); break;
		    		default: break;
	    		}
        	}
        	function.setInputObjects(objects);
    	} catch(Exception e) {
    	    throw e;
    	}
    }

    /**
     * Reads device values with a Oneshot:ReadDevice request carrying the whole descriptor, shaped
     * as source[1] rows by source[2] columns. A failure is printed and gives null.
     */
    private static ExpressionObject device(double[] source) {
    	DefaultMatrixExpressionObject tmp = null;
    	try {
	    	tmp = matrix((int)source[1], (int)source[2], (double[])FsmEmulator.serverInterface.execute("Oneshot:ReadDevice", source));
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	return tmp;
    }

    /**
     * Turns the descriptor's SQL text into arguments and a query, reads the values from the
     * repository and fits them to rows times columns.
     */
    private static ExpressionObject database(double[] source, String sqlText) {
    	DefaultMatrixExpressionObject tmp = null;
    	try {
	    	int[] args = FsmDefinitions.parseSql(sqlText);
	    	String sql = FsmDefinitions.parseSql(true, sqlText, new double[0]);
    		double[] localTmp = (double[])FsmEmulator.serverInterface.queryRepository("Read:"+sql, args);
	    	// The result has exactly source[1]*source[2] values. For a 2 by 3 input, a 4-value
	    	// reply is padded with two zeros and an 8-value reply is cut to its first 6 values.
	    	double[] data = new double[(int)(source[1]*source[2])];
    		for(int d = 0; d < data.length; d++) data[d] = d < localTmp.length ? localTmp[d] : 0.0;
	    	tmp = matrix((int)source[1], (int)source[2], data);
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	return tmp;
    }

    /**
     * Reads numbers from the file named by the parsed SQL text, then pads or truncates them to
     * rows times columns exactly as database does.
     */
    private static ExpressionObject filesystem(double[] source, String sqlText) {
    	DefaultMatrixExpressionObject tmp = null;
    	try {
	    	double[] localTmp = FsmDefinitions.readFile(FsmDefinitions.parseSql(true, sqlText, new double[0]));
	    	double[] data = new double[(int)(source[1]*source[2])];
    		for(int d = 0; d < data.length; d++) data[d] = d < localTmp.length ? localTmp[d] : 0.0;
	    	tmp = matrix((int)source[1], (int)source[2], data);
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	return tmp;
    }

    private static ExpressionObject xmlrpc(double[] source, String sqlText) {
	    DefaultMatrixExpressionObject tmp = null;
    	try {
    		FsmDefinitions.XmlRpc xmlRpc = new FsmDefinitions.XmlRpc(-20); xmlRpc.expand(source, 0);
    		XmlRpcClient client = new XmlRpcClient("http://"+xmlRpc.url.trim());
    		Object localTmp = client.execute(xmlRpc.function.trim(), xmlRpc.parseXmlRpc(false, 0, source));
    		double[] data = FsmDefinitions.XmlRpc.data(localTmp);
	    	tmp = matrix(data.length, (int)source[2], data);
    	} catch(Exception e) {
    		System.out.println("Getting XMLRPC Input: "+e);
    	}
    	return tmp;
    }

    /**
     * Sends the descriptor and its text to the ExecuteAcl request and shapes the reply as a single
     * column with one row per value. A failure prints a message and gives null.
     */
    private static ExpressionObject acl(double[] source, String description) {
	    DefaultMatrixExpressionObject tmp = null;
    	try {
			Object[] args = new Object[] { source, description };
    		double[] data = (double[])FsmEmulator.serverInterface.execute("ExecuteAcl", args);
	    	tmp = matrix(data.length, 1, data);
    	} catch(Exception e) {
    		System.out.println("Getting ACL Input: "+e);
    	}
    	return tmp;
    }

    /**
     * Same as acl, but through the ExecuteAcnet request.
     */
    private static ExpressionObject acnet(double[] source, String description) {
	    DefaultMatrixExpressionObject tmp = null;
    	try {
			Object[] args = new Object[] { source, description };
    		double[] data = (double[])FsmEmulator.serverInterface.execute("ExecuteAcnet", args);
	    	tmp = matrix(data.length, 1, data);
    	} catch(Exception e) {
    		System.out.println("Getting ACnet Input: "+e);
    	}
    	return tmp;
    }

    /**
     * Same as acl, but through the ExecuteEvent request.
     */
    private static ExpressionObject event(double[] source, String description) {
	    DefaultMatrixExpressionObject tmp = null;
    	try {
			Object[] args = new Object[] { source, description };
    		double[] data = (double[])FsmEmulator.serverInterface.execute("ExecuteEvent", args);
	    	tmp = matrix(data.length, 1, data);
    	} catch(Exception e) {
    		System.out.println("Getting EVENT Input: "+e);
    	}
    	return tmp;
    }

    /**
     * Wraps the values with the shape { rows, cols }. The array is passed as is, and its length is
     * not compared with rows times cols.
     */
    private static DefaultMatrixExpressionObject matrix(int rows, int cols, double[] matrix) {
    	int nRows = rows; int nCols = cols;
	    int[] shape = new int[] { nRows, nCols };
	    return new DefaultMatrixExpressionObject(shape, matrix);
    }

    public static Object listMethods(String urlRef, String className) {
		Object ret = null;
    	try {
	    	XmlRpcClient client = new XmlRpcClient("http://"+urlRef);
	    	String[] tmp = null;
    		Vector args = new Vector();
    		args.add(className);
    		Object local = client.execute("listMethods", args);
    		tmp = new String[((Vector)local).size()];
    		for(int i = 0; i < tmp.length; i++) 
    			tmp[i] = (String)((Vector)local).get(i);
    		ret = tmp;
    	} catch(Exception e) {
    		System.out.println("XmlRpc Exception(listMethods): "+e);
    	}
    	return ret;
    }

    /**
     * Same request pattern using methodSignature. Each element of the reply is itself a Vector of
     * strings and is copied into one row of the result, so rows may differ in length.
     */
    public static Object methodSignature(String urlRef, String className, String methodName) {
		Object ret = null;
    	try {
	    	XmlRpcClient client = new XmlRpcClient("http://"+urlRef);
	    	String[][] tmp = null;
    		Vector args = new Vector();
    		args.add(className);
    		args.add(methodName);
    		Object local = client.execute("methodSignature", args);
    		tmp = new String[((Vector)local).size()][];
    		for(int i = 0; i < tmp.length; i++) {
			Vector now = (Vector)((Vector)local).get(i);
    		tmp[i] = new String[now.size()];
				for(int j = 0; j < tmp[i].length; j++) 
    				tmp[i][j] = (String)now.get(j);
			}
    		ret = tmp;
    	} catch(Exception e) {
    		System.out.println("XmlRpc Exception(methodSignature): "+e);
    	}
    	return ret;
    }

    // FSM File Saving Methods
    public static void saveFile(File file, double[] position) throws Exception {
	// Writes an array as one line of space-separated numbers; for example, { 1.0, 2.5 } becomes
	// 1.0 2.5 followed by a space. A null array writes nothing and returns, and a name ending in
	// .txt is refused with an exception.
	try {
	    if(position == null) return;
	    if(file.getName().endsWith(".txt")) throw new Exception("Invalid file PostFix (.txt)");
	    StringBuffer buffer = new StringBuffer();
	    for(int i = 0; i < position.length; i++) buffer.append(position[i] + " ");
	    FileOutputStream fout = new FileOutputStream(file, false);
	    PrintStream pout = new PrintStream(fout); pout.println(buffer.toString());
	} catch(Exception e) {
	    throw e;
	}

    }

    // FSM File Reading Methods
    public static Object[] getFile(File file) throws Exception {
	try {
	    return getFile(file.getPath());
	} catch(Exception e) {
	    throw e;
	}
    }
    /**
     * Returns { emulator, display } for a path. An .xml path is read into a freshly initialised
     * pair. Any other path is treated as part of the .txt/.dsp/.pos family: the emulator comes
     * from the .txt sibling and the display from the .dsp and .pos siblings, and these replace the
     * initialised pair.
     */
    public static Object[] getFile(String fileName) throws Exception {
	Object[] parsed = new Object[] { new FsmEmulator(), new FsmDisplay() };
	((FsmEmulator)parsed[0]).init();
	((FsmDisplay)parsed[1]).init();
	try {
	    if(fileName.endsWith(".xml")) {
			File file = new File(fileName);
			XmlParser reader = new XmlParser();
		    reader.read(file, (FsmEmulator)parsed[0], (FsmDisplay)parsed[1]);
	    } else {
			parsed[0] = getTxtFile(fileName);
			parsed[1] = getDspFile(fileName, ((FsmEmulator)parsed[0]));
	   	}
	    return parsed;
	} catch(Exception e) {
	    throw e;
	}
    }
    /**
     * Maps a .dsp or .pos name to its .txt sibling, reads the whole file, parses it into an
     * emulator and then tries to set the server id by name. A name that does not end in .txt after
     * the mapping returns the emulator created here, without reading anything or calling init.
     */
    public static FsmEmulator getTxtFile(String fileName) throws Exception {
	FsmEmulator emulator = new FsmEmulator();;
	try {
	    String name = fileName.endsWith(".dsp") ? fileName.replaceAll(".dsp", ".txt") : fileName;
	    name = name.endsWith(".pos") ? name.replaceAll(".pos", ".txt") : name;
	    if(name.endsWith(".txt")) {
			File file = new File(name);
			FileInputStream fin = new FileInputStream(file);
			FsmParseDialog parser = new FsmParseDialog();
			/*read the text*/ 
			int bytesRead = 0;
			// The file is read in 16-byte chunks appended to a buffer until read returns -1.
			byte[] data = new byte[16]; StringBuffer buffer = new StringBuffer();
			while((bytesRead = fin.read(data)) != -1) buffer.append(new String(data, 0, bytesRead));
			String fileText = buffer.toString();
			/*parse it!*/ fin.close(); emulator = parser.parseFsm(fileText);
	        try { 
	        	emulator.setId(FsmEmulator.serverInterface.mapNameToIndex("Fsm", emulator.getName())); 
	    	} catch(Exception e) { }
	    }
	} catch(Exception e) {
	    throw e;
	}
	return emulator;

    }

    // FSM File Reading Methods
    public static FsmDisplay getDspFile(File file, FsmEmulator emulator) throws Exception {
	try {
	    return getDspFile(file.getPath(), emulator);
	} catch(Exception e) {
	    throw e;
	}
    }
    /**
     * Builds the display for the .txt/.dsp/.pos family. The .dsp sibling's numbers are expanded
     * into the display, and the .pos sibling, when it can be read, supplies positions. When the
     * .dsp read or expand fails, the display is sized to the emulator's states, filled from the
     * server copy found by name and then synced from the FSM. A name that maps to no .txt returns
     * the new display without init.
     */
    public static FsmDisplay getDspFile(String fileName, FsmEmulator emulator) throws Exception {
	FsmDisplay display = new FsmDisplay();;
	try {
	    String name = fileName.endsWith(".dsp") ? fileName.replaceAll(".dsp", ".txt") : fileName;
	    name = name.endsWith(".pos") ? name.replaceAll(".pos", ".txt") : name;
	    if(name.endsWith(".txt")) { 
			try {
			    double[] position = getFileData(name, ".dsp"); // TXT -> DSP
			    display.expand(position, 0);
				try {
			    	double[] pos = getFileData(name, ".pos"); // TXT -> POS
			    	ComputeThread.mapDBToXML(emulator, display, pos);
				} catch(Exception e) { }
			} catch(Exception e) {
				display.init(emulator.getNstates());
			    ComputeThread.setupTextFile(true, emulator, display); // EST VIA TXT
			}
	    }
	} catch(Exception e) {
	    throw e;
	}
	return display;
    }
    /**
     * Reads the sibling file whose name swaps .txt for fileExt and returns, in order, every
     * space-separated token that parses as a double. Tokens are trimmed and skipped when parsing
     * fails. So 1.0 2.5 followed by a space and a newline gives { 1.0, 2.5 }, because the lone
     * newline token trims to empty and is dropped. A value beyond 1048576 makes the store throw,
     * and the same catch drops it like a bad token.
     */
    public static double[] getFileData(String fileName, String fileExt) throws Exception {
	double[] ret = new double[0];
	try {
	    String name = fileName.replaceAll(".txt", fileExt).trim();
	    File file = new File(name);
	    FileInputStream fin = new FileInputStream(file);
		/*read the text*/ 
	    int bytesRead = 0;
	    byte[] data = new byte[16]; StringBuffer buffer = new StringBuffer();
	    while((bytesRead = fin.read(data)) != -1) buffer.append(new String(data, 0, bytesRead));
	    String text = buffer.toString();
		StringTokenizer tokenizer = new StringTokenizer(text, " ");
	    int nparallel = 0;
		double[] toArrayDouble = new double[1048576];
		while(tokenizer.hasMoreTokens()) {
			try { 
		    	toArrayDouble[nparallel] = Double.parseDouble(tokenizer.nextToken().trim());
		    } catch(Exception e) { continue; } // skip tokens that are not numbers
		    nparallel++;
		}
	    ret = new double[nparallel]; 
	    for(int i = 0; i < nparallel; i++) ret[i] = toArrayDouble[i];
	} catch(Exception e) {
	    throw e;
	}
	return ret;

    }

    // Function Parsing Methods
    public static void approve(FsmEmulator emulator) throws Exception {
	// Approves every function in the FSM with one shared global map, created empty here. What
	// earlier functions put in the map stays present for later ones, in state, action, output
	// order.
	approveFunction(emulator, new HashMap()); // global 
    }
    /**
     * Walks the states and wraps any failure with the 1-based state number. Combined with the
     * inner levels, a failure in output 2 of action 1 of state 3 reads: Parsing Expressions Failed
     * : [ state = 3 : action = 1 : output = 2 ] followed by the original message.
     */
    public static void approveFunction(FsmEmulator emulator, HashMap global) throws Exception {
	int stateIndex = 0;
	try {
	    for(stateIndex = 0; stateIndex < emulator.getNstates(); stateIndex++) 
		approveFunction(emulator.getState(stateIndex), global);
	} catch(Exception e) {
	    throw new Exception(" Parsing Expressions Failed : [ state = " + (stateIndex + 1) + " : " + e.getMessage()); 
	}
    }
    /**
     * Adds the 1-based action number to the message of a failing action.
     */
    public static void approveFunction(FsmState state, HashMap global) throws Exception {
	int actionIndex = 0;
	try {
	    for(actionIndex = 0; actionIndex < state.getNactions(); actionIndex++) 
		approveFunction(state.getAction(actionIndex), global);
	} catch(Exception e) {
	    throw new Exception("action = " + (actionIndex + 1)  + " : " + e.getMessage()); 
	}
    }
    /**
     * Adds the 1-based output number and the closing bracket to the message of a failing function.
     */
    public static void approveFunction(FsmAction action, HashMap global) throws Exception {
	int index = 0;
	try {
	    for(index = 0; index < action.getNoutputs(); index++) 
		approveFunction(action.getOutput(index).getFunction(), global);
	} catch(Exception e) {
	    throw new Exception("output = " + (index + 1)  + " ] " + e.getMessage()); 
	}
    }
    /**
     * Maps globals, executes the function and merges the mapped expressions into its list as
     * computeFunction does, then releases the function. An exception from execute skips both the
     * merge and the release.
     */
    public static void approveFunction(FsmFunction function, HashMap global) throws Exception {
	try {
	    // Map Parameters and Execute Function
    	Object[][] mapped = FsmDefinitions.mapGlobal(function, global); 
	    function.setGlobal(global);
		function.execute(false);
		// Update Array Of Expressions
		int nadded = mapped.length;
    	String[] newExpressions = new String[function.getNexpressions()+nadded];
    	int mapIndex = 0, index = 0;
    	for(int e = 0; nadded > 0 && e < newExpressions.length; e++) {
    		if(mapIndex < nadded && e >= ((Integer)mapped[mapIndex][0]).intValue()) {
    	    		newExpressions[e] = new String((String)mapped[mapIndex++][1]);
    		} else newExpressions[e] = new String(function.getExpression(index++));   
    	}
    	// Save Returned Objects
    	function.addExpressions(nadded);
    	for(int e = 0; nadded > 0 && e < newExpressions.length; e++) function.setExpression(e, newExpressions[e]); 
    	function.release();
	} catch(Exception e) {
	    throw e;
	}
    }

    // VERIFY FSM 
    public static void verify(FsmEmulator emulator) throws Exception {
	// The checks run in the order lengths, input/output text, devices. The first failure throws,
	// and the later checks do not run.
	verifyLengths(emulator);
	verifyIO(emulator);
	verifyDevices(emulator);
    }
    /**
     * Checks each input descriptor and then each output against its text. For each descriptor,
     * where supplies the kind, state and indices that who turns into the error prefix, giving
     * messages such as Output[Sta 1 : Act 2 : Out 3] : Invalid D/B Output.
     */
    private static void verifyIO(FsmEmulator emulator) throws Exception {
	double[][][] query 		= new double[][][] { FsmDefinitions.query(emulator, true, 0.0),  FsmDefinitions.query(emulator, false, 0.0) };
	String 		[][][] queryStr 		= new String[][][] { FsmDefinitions.queryString(emulator, true, 0.0),  FsmDefinitions.queryString(emulator, false, 0.0) };
    	int[][][] where = new int[][][] { FsmDefinitions.queryWhere(0, emulator, true, 0.0),  FsmDefinitions.queryWhere(0, emulator, false, 0.0) };
	for(int in_out = 0; in_out < query.length; in_out++) {
		for(int i = 0; i < query[in_out].length; i++)
	    	try {	
				// Column 1 of each queryString row is the text handed to the check.
				verifyIO((in_out==0), query[in_out][i], queryStr[in_out][i][1]);	
	    	} catch(Exception e) {
	    		throw new Exception(who(where[in_out][i][0]+1,where[in_out][i][2],where[in_out][i][3],where[in_out][i][4],where[in_out][i][5])+" : "+e.getMessage());
	    	}
	}
    }
    /**
     * Checks text only for output type -8 (Acnet), input type -4 or output type -3 (D/B), and
     * input type -18 or output type -13 (FIL); every other type passes. Each check parses the text
     * against an array sized from the descriptor and turns any exception into a short labelled
     * one.
     */
    private static void verifyIO(boolean isInput, double[] description, String sqlText) throws Exception {
	try {

		boolean isAcnet = 	!isInput && FsmDefinitions.type(description[0]) == -8;
		boolean isDB = 		isInput ? FsmDefinitions.type(description[0]) == -4 : FsmDefinitions.type(description[0]) == -3;
		boolean isFIL = 	isInput ? FsmDefinitions.type(description[0]) == -18 : FsmDefinitions.type(description[0]) == -13;
		if(isAcnet) 		try { 
								double[] acnet = new double[(int)(description[1]*description[2])];
								// an empty parse result counts as invalid (division by zero)
								int length = FsmDefinitions.parseAcnet((new String[] {
										FsmDefinitions.getSubString(sqlText, 0, null, 0, 1, ",", 1),
										FsmDefinitions.getSubString(sqlText, 1, ",", 1, 1, ",", 1),
										FsmDefinitions.getSubString(sqlText, 1, ",", 2, 0, null, 1) })[2], acnet).length;
		    					length = 1/length;
								} catch(Exception e) { 
							    	throw new Exception(" : Invalid Acnet Output");
								}
		else if(isDB && isInput) 	
							try { int description6 = (int)description[6]; double[] value = new double[description6];
								int[] args = FsmDefinitions.parseSql(sqlText);
							    String sql = FsmDefinitions.parseSql(true, sqlText, value);
							    // Dividing by a zero argument count throws, and the catch reports
							    // it as Invalid D/B Input. So D/B input text must yield at least
							    // one argument.
							    int length = args.length; length = 1/length;
							} catch(Exception e) { 
								throw new Exception(" : Invalid D/B Input");
							}
		else if(isDB)   
							try { double[] value = new double[(int)(description[1]*description[2])];	
								FsmDefinitions.parseSql(false, sqlText, value);
							} catch(Exception e) { 
							    throw new Exception(" : Invalid D/B Output");
							}
		else if(isFIL && isInput) 	
							try { int description6 = (int)description[6]; double[] value = new double[description6];
							    FsmDefinitions.parseSql(true, sqlText, value);
							} catch(Exception e) { 
							    throw new Exception(" : Invalid FIL Input");
							}
		else if(isFIL)   
							try { double[] value = new double[(int)(description[1]*description[2])];
								FsmDefinitions.parseSql(false, sqlText, value);
							} catch(Exception e) { 
							    throw new Exception(" : Invalid FIL Output");
							}
	} catch(Exception e) {
	    throw e;
	}
    }
    /**
     * Compares each descriptor's actual length with the length its type expects, taken from
     * getInputLength for inputs and getOutputLength for outputs, and names the first mismatch, for
     * example Invalid Length : 6 != 8.
     */
    private static void verifyLengths(FsmEmulator emulator) throws Exception {
	double[][][] query 		= new double[][][] { FsmDefinitions.query(emulator, true, 0.0),  FsmDefinitions.query(emulator, false, 0.0) };
    	int[][][] where = new int[][][] { FsmDefinitions.queryWhere(0, emulator, true, 0.0),  FsmDefinitions.queryWhere(0, emulator, false, 0.0) };
	for(int in_out = 0; in_out < query.length; in_out++) {
		for(int i = 0; i < query[in_out].length; i++) {
		    int length 		= in_out == 0 ? FsmDefinitions.getInputLength(query[in_out][i], 0) 	// Find Length
			    					: FsmDefinitions.getOutputLength(query[in_out][i], 0); 
		    if(query[in_out][i].length != length) throw new Exception(who(where[in_out][i][0]+1,where[in_out][i][2],where[in_out][i][3],where[in_out][i][4],where[in_out][i][5])+" : Invalid Length : "+query[in_out][i].length+" != "+length);
		}
	}
    }
    /**
     * One map is shared by every input and output, so a device used in several places is checked
     * for consistent size across the whole FSM.
     */
    private static void verifyDevices(FsmEmulator emulator) throws Exception {
	HashMap checked = new HashMap();
	double[][][] query 		= new double[][][] { FsmDefinitions.query(emulator, true, 0.0),  FsmDefinitions.query(emulator, false, 0.0) };
    	int[][][] where = new int[][][] { FsmDefinitions.queryWhere(0, emulator, true, 0.0),  FsmDefinitions.queryWhere(0, emulator, false, 0.0) };
	for(int in_out = 0; in_out < query.length; in_out++) {
		for(int i = 0; i < query[in_out].length; i++)
	    	try {	verifyDevices((in_out==0), query[in_out][i], checked);	
	    	} catch(Exception e) {
	    		throw new Exception(who(where[in_out][i][0]+1,where[in_out][i][2],where[in_out][i][3],where[in_out][i][4],where[in_out][i][5])+" : "+e.getMessage());
	    	}
	}
    }

	/**
	 * Builds the location label for error messages from a kind code and 0-based indices, printed
	 * 1-based. Code 1 gives Input[Sta : Trn : Cnd : Inp], 2 gives Input[Sta : Act : Cnd : Inp], 3
	 * gives Output[Sta : Act : Out] and 4 gives Input[Sta : Act : Out : Inp]. For example who(3,
	 * 0, 1, 2, 0) gives Output[Sta 1 : Act 2 : Out 3]. Any other code gives an empty string.
	 */
	private static String who(int in_out, int state, int action, int returnCondition, int input) {
		String name = "";
		if(in_out == 1)
    		name = "Input[Sta "+(state+1)+" : Trn "+(action+1)+" : Cnd "+(returnCondition+1)+" : Inp "+(input+1)+"]";
		else if(in_out == 2)
    		name = "Input[Sta "+(state+1)+" : Act "+(action+1)+" : Cnd "+(returnCondition+1)+" : Inp "+(input+1)+"]";
		else if(in_out == 3)
    		name = "Output[Sta "+(state+1)+" : Act "+(action+1)+" : Out "+(returnCondition+1)+"]";
		else if(in_out == 4)
    		name = "Input[Sta "+(state+1)+" : Act "+(action+1)+" : Out "+(returnCondition+1)+" : Inp "+(input+1)+"]";
		return name;
	}

    /**
     * Checks only input types -11, -12, -2, -13 and -17 and output types -2 and -7, each with its
     * own selection of descriptor fields. The map key is tagged with a digit from 1 to 5 for the
     * kind of use, so the same device under different tags is recorded separately. The size passed
     * on is rows times columns.
     */
    private static void verifyDevices(boolean isInput, double[]description, HashMap map) throws Exception {
	try {	
	    
	    boolean isIn_Device  =  FsmDefinitions.type(description[0]) == -11;
	    boolean isIn_User    =  FsmDefinitions.type(description[0]) == -12;
	    boolean isIn_Read  	=  FsmDefinitions.type(description[0]) == -2 
	    							|| FsmDefinitions.type(description[0]) == -13
	    							|| FsmDefinitions.type(description[0]) == -17;
	    boolean isOut_Device =  FsmDefinitions.type(description[0]) == -2;
	    boolean isOut_Alarm  =  FsmDefinitions.type(description[0]) == -7;
	    
	    double length 	= description[1] * description[2];
	    if(isInput && isIn_Device)      verifyDevices("1", length, map, description[4], description[5], description[6], description[7], 0, 0);
	    else if(isInput && isIn_User)   verifyDevices("2", length, map, description[4], description[5], 0, 0, 0, 0);
	    else if(isInput && isIn_Read)   verifyDevices("3", length, map, description[4], description[5], description[6], description[7], description[8], description[9]);
	    else if(!isInput && isOut_Device)   verifyDevices("4", length, map, description[4], description[5], description[6], description[7], 1,description[8]);
	    else if(!isInput && isOut_Alarm)   	verifyDevices("5", length, map, description[4], description[5], description[6], description[7], 0, 0);
	} catch(Exception e) {
	    throw e;
	}
    }
    /**
     * Validates one device use against its limits. A zero length skips the length rules.
     * Otherwise, with default 4 and maximum 40, a length of 12 passes, 2 fails as smaller than the
     * default, 10 fails as not a multiple and 44 fails as over the maximum. When isMin is set, a
     * nonzero minimum must equal the default.
     */
    private static void verifyDevices(String in_out, double size, HashMap map,double di, double pi, double df, double length_, double isMin, double minLength) 			
					throws Exception {
	try {
	    if(di <= 0) throw new Exception("Device " + (int)di + " : Invalid Index");
	    /* Get & Set Values */
	    Vector test = new Vector(); // Find Limits
	    test.add(((int)di) + ":" + ((int)pi) + ":" + ((int)df) + ":" + ((int)length_));
	    // The request sends one di:pi:df:length key and returns a Vector whose first int array
	    // holds the default length at index 2 and the maximum at index 3.
	    test = (Vector)FsmEmulator.serverInterface.execute("getLimits:Device", test);
	    String deviceName = FsmEmulator.serverInterface.mapIndexToName("Device", (int)di);
	    String who = "Device "+deviceName+" : ";
	    String dipifilen = in_out+":"+(int)di+":"+(int)pi+":"+(int)df+":"+(int)length_;
	    int length 	= ((int)length_); 		// Find Length
	    int length_min 	= ((int)minLength);
	    int length_def 	= ((int[])test.get(0))[2]; // Get Default
	    int length_max 	= ((int[])test.get(0))[3]; // Get Max 
	    /* Compare Length to Maximum */

	    if(length != 0 && length > length_max)  throw new Exception(who+"Length("+length+") exceeds Max("+length_max+")");
	    if(length != 0 && length < length_def)  throw new Exception(who+"Length("+length+") smaller than Default("+length_def+")");
	    if(length != 0 && length%length_def != 0)  throw new Exception(who+"Length("+length+") not multiple of Default("+length_def+")");
	    if(isMin != 0 && length_min != 0 && length_min != length_def) throw new Exception(who+"Min Length("+length_min+") != Default("+length_def+")");
	    // With isMin zero and pi equal to either of the first two Reading types, a di that maps to
	    // no device name is rejected.
	    if(isMin == 0 && (pi == FsmEmulator.serverInterface.getTypes("Reading")[0] ||  pi == FsmEmulator.serverInterface.getTypes("Reading")[1]) && deviceName == null) throw new Exception(who+"Reading/Setting Property doesnt exist ( Di = " + di + " : Pi = "+pi+" )");

	    // The first use of a key records its size. A later use with a nonzero length and a
	    // different rows-times-columns count fails. The size is stored as text such as 6.0 and
	    // read back through parseDouble.
	    if(!map.containsKey(dipifilen)) {
					map.put(dipifilen, "" + size);
	    } else if(length != 0 && size != (int) Double.parseDouble((((String)map.get(dipifilen)))))
		throw new Exception("Duplicate devices w/different rows and cols found for "+who);
	} catch(Exception e) {
	    throw e;
	}
    }

    // FSM to Display	
    public static void mapFsmToDsp(FsmEmulator emulator, FsmDisplay display) {
	// Makes the display match the emulator. The state count is levelled by adding states or
	// deleting the trailing ones; for example, 3 FSM states and 5 display states delete indices 3
	// and 4. Transitions, user inputs and names are then rewritten from the FSM.
	int[] nstates = new int[] { emulator.getNstates(), display.getNstates() };
	if(nstates[0] > nstates[1]) display.addStates(nstates[0] - nstates[1]);
	else if(nstates[0] < nstates[1]) {
	    int[] delete = new int[nstates[1] - nstates[0]];
	    for(int i = 0; i < (nstates[1] - nstates[0]); i++) delete[i] = nstates[0] + i;
	    display.deleteStates(delete);
	}
	saveTransitions(emulator, display);
	saveInputs(emulator, display);
	saveNames(emulator, display);
    }

    // Prepares the display for saving
    public static void setupFsmSave(FsmEmulator emulator, FsmDisplay display) {
	mapFsmToDsp(emulator, display);
    }

    /**
     * Copies each state's next-state list into the display and places one label per transition,
     * two pixels up and left of the midpoint between the two state centres. With a state at x 0
     * and width 20 and its target at x 100 and width 40, the centres are 10 and 120, half the gap
     * is 55, and the label x is 10 + 55 - 2 = 63. Only states present in both models are visited.
     * An exception is printed and ends the walk.
     */
    public static void saveTransitions(FsmEmulator emulator, FsmDisplay display) {
	try {
	    int smallest = 	Math.min(emulator.getNstates(), display.getNstates());
	    for(int sta_indx = 0; sta_indx < smallest; sta_indx++) {
			int[] tmp = new int[emulator.getState(sta_indx).getNtransitions()];
			for(int t = 0; t < emulator.getState(sta_indx).getNtransitions(); t++) {
	    		tmp[t] = emulator.getState(sta_indx).getTransition(t).getNextState();
			}
			display.getStateDisplay(sta_indx).setTransitions(tmp);
			FsmDisplay.TransitionDisplay transition = display.getTransitionDisplay(sta_indx);
			transition.setIndex(sta_indx);
			for(int t = 0; t < tmp.length; t++) {
    		int nextState = tmp[t];
	    		int[] mid = new int[] { 
					display.getStateDisplay(sta_indx).getXpixel()+display.getStateDisplay(sta_indx).getWidth()/2, 
					display.getStateDisplay(nextState).getXpixel()+display.getStateDisplay(nextState).getWidth()/2 
				};
	    		int[] midy = new int[] { 
					display.getStateDisplay(sta_indx).getYpixel()+display.getStateDisplay(sta_indx).getHeight()/2,
					display.getStateDisplay(nextState).getYpixel()+display.getStateDisplay(nextState).getHeight()/2 
				};
	    		int[] half = new int[] { (mid[1]-mid[0])/2, (midy[1]-midy[0])/2 };
	    		int[] xy = new int[] { 0, sta_indx, nextState, mid[0]+half[0]-2, midy[0]+half[1]-2 };
				transition.update(nextState,
						"" + display.getStateDisplay(sta_indx).getName() + " To " + display.getStateDisplay(nextState).getName(), 
						xy[0], xy[1], xy[2], xy[3], xy[4]);
			 }
			transition.update(tmp);
	    }
	} catch(Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Rebuilds the display's user input list from the FSM's -9.0 inputs, visited in order of
     * column 3 and kept once per identical descriptor. A new entry whose position already existed
     * on the display copies that display entry's saved layout and then takes the FSM name. At most
     * 4096 distinct inputs fit the staging array.
     */
    public static void saveInputs(FsmEmulator emulator, FsmDisplay display) {
	int inputIndex = 0;
	// Starting from a zero-row array rather than null matters: updateUserInputs returns null for a
	// null list, so nothing would ever be recorded and duplicates would not be skipped.
	double[][] userInputs = new double[inputIndex][5];
	double[][] query = FsmDefinitions.query(emulator, true, -9.0); 
	String[][] names = FsmDefinitions.queryString(emulator, true, -9.0); 
	int[][] indices = FsmDefinitions.queryWhere(0, emulator, true, -9.0); 
	int[] order = FsmDefinitions.ordered(query, 3); /* ordered by offset (column 3) */
	/* Add Search For Unique Only */
	FsmDisplay.UserInput[] userInput = new FsmDisplay.UserInput[4096];
	for(int i = 0; i < query.length; i++) {
		int tmpIndex = order[i];
		if(isInputFound(0, query[tmpIndex], userInputs)) { 
			/*  USER INPUT : already found so do nothing  */ 
		} else { /*  USER INPUT : not found so add it  */
			userInputs = addUserInput(query[tmpIndex], userInputs);
		    // The entry takes the state index from slot 2 of indices, the name, the offset from
		    // column 3, and the rows and columns from columns 1 and 2.
		    userInput[inputIndex] = new FsmDisplay.UserInput(indices[tmpIndex][2], names[tmpIndex][0], (int)query[tmpIndex][3], (int)query[tmpIndex][1], (int)query[tmpIndex][2], new int[4]); 
		    if(inputIndex < display.getNinputs()) {
				/* Dont Mess With Saved Display Values ( unless replace name ) */
				userInput[inputIndex].copy(display.getUserInput(inputIndex));
				userInput[inputIndex].setName(names[tmpIndex][0]);
		    }
		    inputIndex++;
		}
	}
	FsmDisplay.UserInput[] tmp = new FsmDisplay.UserInput[inputIndex];
	for(int i = 0; i < inputIndex; i++) tmp[i] = userInput[i];
	display.setUserInput(tmp);
    }

    /**
     * Appends the descriptor only when no identical row exists; otherwise the list is returned
     * unchanged.
     */
    public static double[][] addUserInput(double[] description, double[][] userInputs) {
	if(isInputFound(0, description, userInputs)) return userInputs;
	else return updateUserInputs(description, userInputs);
    }

    /**
     * Matches when some row has the same length and equal values at every position. A null list
     * matches nothing.
     */
    public static boolean isInputFound(int inputType, double[] input, double[][] data) {
	boolean found = false;
	int length = input.length;
	for(int i = 0; !found && data != null && i < data.length; i++) {
	    found = length == data[i].length;
	    for(int in = 0; found && (in < length); in++) found = input[in] == data[i][in];
	}
	return found;
    }

    /**
     * Returns a new list one row longer, holding copies of the old rows followed by a copy of the
     * description. A null list gives null. The new rows are sized to the description's length
     * before the old values are copied in.
     */
    public static double[][] updateUserInputs(double[] description, double[][] userInputs) {
	double[][] tmp = userInputs;
	if(tmp == null) return (double[][])null;
	int[] dim = new int[] { tmp.length, description.length };
	double[][] tmpUpdated = new double[dim[0]+1][dim[1]];
	for(int d0 = 0; d0 < dim[0]; d0++)
	    for(int d1 = 0; d1 < tmp[d0].length; d1++)
			tmpUpdated[d0][d1] = tmp[d0][d1];
	tmpUpdated[dim[0]] = new double[description.length];
	for(int d0 = 0; d0 < description.length; d0++)
			tmpUpdated[dim[0]][d0] = description[d0];	    
	return tmpUpdated;
    }

    /**
     * Rewrites state ids and names on the display and rebuilds each state's input and output name
     * lists from the FSM. Input names are kept only for the types accepted by isInputNameSaved.
     * Outputs of -9.0 or -4.0 store one name each, while -1.0 outputs store one name per element,
     * taken from the strings after the first two columns.
     */
    private static void saveNames(FsmEmulator emulator, FsmDisplay display) {
	double[][][] query = new double[][][] { 
	    FsmDefinitions.query(emulator, true, 0.0),  
	    FsmDefinitions.query(emulator, false, 0.0) 
	};
	String 		[][][] strings = new String[][][] { 
		FsmDefinitions.queryString(emulator, true, 0.0), 
	    FsmDefinitions.queryString(emulator, false, 0.0) };
	int[][][] where = new int[][][] { 
		FsmDefinitions.queryWhere(0, emulator, true, 0.0),  
		FsmDefinitions.queryWhere(0, emulator, false, 0.0) };
	display.setName(emulator.getName());
	for(int sta_indx = 0; sta_indx < emulator.getNstates(); sta_indx++) {
		FsmState state = emulator.getState(sta_indx);
	    	display.getStateDisplay(sta_indx).setFsmId(state.getFsmId());
	    	display.getStateDisplay(sta_indx).setName(state.getName());
	    	// Each state's name lists are cleared first, so the add calls below rebuild them
	    	// rather than append to saved entries.
	    	display.getOutputDisplay(sta_indx).setNoutputNames(0);
	    	display.getOutputDisplay(sta_indx).setOuputNameIndex(null);
	    	display.getOutputDisplay(sta_indx).setOutputNames(null);
	    	display.getOutputDisplay(sta_indx).setNinputNames(0);
	    	display.getOutputDisplay(sta_indx).setInputNameIndex(null);
	    	display.getOutputDisplay(sta_indx).setInputNames(null);
			for(int i = 0; i < query[0].length; i++) { 
			    // Slot 2 of where is the state index. The five values passed hold the transition
			    // index only for kind 0, the condition index for kinds 0 and 1, the action index
			    // for kinds 1 and up, and the output index for kind 3, with -1 elsewhere.
			    // setDisplayNames reads them back by testing the first slot and then the second.
			    if(where[0][i][2] == sta_indx && isInputNameSaved(query[0][i]) ) 
					display.getOutputDisplay(sta_indx).addInputNames(
                                            (where[0][i][0]==0 ? where[0][i][3] : -1), 
                                            (where[0][i][0]<=1 ? where[0][i][4] : -1), 
                                            (where[0][i][0]>=1 ? where[0][i][3] : -1), 
                                            (where[0][i][0]==3 ? where[0][i][4] : -1), 
                                            where[0][i][5], 
                                            strings[0][i][0]);
		    	}
			for(int i = 0; i < query[1].length; i++) { 
			    if(where[1][i][2] == sta_indx && isOutputNameSaved(query[1][i]) ) 
				    display.getOutputDisplay(sta_indx).addOutputNames(
                                            where[1][i][3], 
                                            where[1][i][4], 
                                            -1, 
                                            strings[1][i][0]);
					    else if(where[1][i][2] == sta_indx && query[1][i][0] == -1.0 ) 
						for(int w = 0; w < (int)(query[1][i][1]*query[1][i][2]); w++) 
				    		display.getOutputDisplay(sta_indx).addOutputNames(
                                                        where[1][i][3], 
                                                        where[1][i][4], 
                                                        w, 
                                                        strings[1][i][2+w]);
	    	}
	}
    }

    /**
     * Input names are saved for types -10 and -5 as returned by FsmDefinitions.type, and for the
     * raw value -15.0.
     */
    private static boolean isInputNameSaved(double[] input) { 
	if(FsmDefinitions.type(input[0]) == -10 || FsmDefinitions.type(input[0]) == -5
		|| input[0] == -15.0) return true;
	return false;
    }
    /**
     * Output names are saved only for the raw codes -9.0 and -4.0.
     */
    private static boolean isOutputNameSaved(double[] output) { 
	if(output[0] == -9.0 || output[0] == -4.0) return true;
	return false;
    }

    /**
     * Applies a flat position record to the display. Slot 0 is a type word: its value modulo 4096,
     * halved, gives the state count n. Slots 1 and 2 give the window size. Next come n x,y pairs
     * and n packed size pairs, then the input count m at 3+4n, m input x,y pairs and m input size
     * pairs. Records whose type word is 4096 or more continue with a rate, a connect flag and 49
     * values per state. A null or empty record, or a display of type code -2, is left untouched.
     */
    public static void mapDBToXML(FsmEmulator emulator, FsmDisplay display, double[] position_db) {
	/*  Parse Display Table  */
	int databaseType, xPositions, yPositions, xSizes, ySizes, nstates;
	int nsaved_sta_indx, nsaved_inp;
	int nfile_sta, nfile_inp;
	// The 49 values per state are popup, shown, logged, FSM shown, stack size, four colours, and
	// 40 values converted to the format and filter strings.
	int size = 49; // values saved per state
	int theRegister, iOffset;
	/*  Set Display Values  */
	if(position_db == null || position_db.length == 0) return;
	else if(display.getTypecode() == -2) return;
	// Worked example: type 4100 with one input gives n = (4100 % 4096) / 2 = 2. The state pairs
	// sit at 3 to 6, the sizes at 7 to 10, m at 11 and the input pairs at 12 to 15. The rate is at
	// 16, the connect flag at 17, and the state blocks start at 18 and 67.
	databaseType = (int)position_db[0];
	nfile_sta = (databaseType%4096)/2;
	// Only states and inputs present in both the record and the display are applied; extra entries
	// on either side are ignored.
	nsaved_sta_indx = Math.min(display.getNstates(), nfile_sta);
	nfile_inp = (int)position_db[3 + 4*nfile_sta];
	nsaved_inp = Math.min(display.getNinputs(), nfile_inp);
	theRegister = 4 + 4*nfile_sta + 4*nfile_inp;
	display.setXpixel(0);
	display.setYpixel(0);
	display.setWidth((int)position_db[1]);
	display.setHeight((int)position_db[2]);
	// The display type keeps the record's low 12 bits with 4096 added, so a record type of 4100
	// stays 4100 and a type of 4 becomes 4100.
	display.setTypecode(4096 + (databaseType&0xFFF));
	if(databaseType >= 4096) {
		display.setRate((long)position_db[theRegister]);
	}
	theRegister++;
	if(databaseType >= 4096) {
		display.setConnect(position_db[theRegister] > 0);
	}
	theRegister++;
	iOffset = 4 + 4*nfile_sta;
	for(int i = 0; i < nsaved_inp; i++) { 
	    display.getUserInput(i).setXpixel((int)position_db[iOffset + 2*i]);
	    display.getUserInput(i).setYpixel((int)position_db[iOffset + 2*i + 1]);
	    display.getUserInput(i).setWidth((int)position_db[iOffset + 2*nfile_inp + 2*i]);
	    display.getUserInput(i).setHeight((int)position_db[iOffset + 2*nfile_inp + 2*i + 1]);
	}

	iOffset = 3 + 2*nfile_sta;
	for(int i = 0; i < nsaved_sta_indx; i++) {
		xPositions = (int)position_db[3 + i*2 + 0];
	    yPositions = (int)position_db[3 + i*2 + 1];
	    xSizes = (int)position_db[iOffset + 2*i];
	    ySizes = (int)position_db[iOffset + 2*i + 1];
	    int[] xPixelN = new int[] { xPositions, xPositions };
	    int[] yPixelN = new int[] { yPositions, yPositions };
	    // Each size packs two values as high * 65536 + low, and a zero high part repeats the low
	    // one. So 196688 gives { 80, 3 } and 80 gives { 80, 80 }.
	    int[] widthN = new int[] { xSizes%65536, xSizes/65536 == 0 ? xSizes%65536 : xSizes/65536 };
	    int[] heightN = new int[] { ySizes%65536, ySizes/65536 == 0 ? ySizes%65536 : ySizes/65536}; 
	    display.getStateDisplay(i).setXpixelN(xPixelN);
	    display.getStateDisplay(i).setYpixelN(yPixelN);
	    display.getStateDisplay(i).setWidthN(widthN);
	    display.getStateDisplay(i).setHeightN(heightN);
		if(databaseType >= 4096) {
		    display.getOutputDisplay(i).setPopup(position_db[theRegister + size*i + 0] > 0);
		    display.getOutputDisplay(i).setShown(position_db[theRegister + size*i + 1] > 0);
		    display.getOutputDisplay(i).setLogged(position_db[theRegister + size*i + 2] > 0);
		    display.getStateDisplay(i).setFsmShown(position_db[theRegister + size*i + 3] > 0);
		    display.getOutputDisplay(i).setStackSize((int)position_db[theRegister + size*i + 4]);
		    display.getStateDisplay(i).setFore(new Color((int)position_db[theRegister + size*i + 5]));
		    display.getStateDisplay(i).setBack(new Color((int)position_db[theRegister + size*i + 6]));
		    display.getOutputDisplay(i).setFore(new Color((int)position_db[theRegister + size*i + 7]));
		    display.getOutputDisplay(i).setBack(new Color((int)position_db[theRegister + size*i + 8]));
			// A failed format conversion is ignored and leaves the previous format and filter in
			// place.
			try {
				double[] format = new double[40];
				for(int f = 0; f < 40; f++) format[f] = position_db[theRegister + size*i + 9 + f];
				String[] what = Conversions.convertDoublesToStrings(format);
		    	display.getOutputDisplay(i).setFormat(what[0].trim());
		    	display.getOutputDisplay(i).setFilter(what[1].trim());
			} catch(Exception e) { }
		}
	}
	/*  Update Non Existing Values  */
	nstates = display.getNstates();
	// Rebuilds transition labels for every display state from the new positions. It uses the
	// midpoint rule of saveTransitions, with labels such as Transition From 0 To 2.
	for(int sta_indx = 0; sta_indx < nstates; sta_indx++) {
	    FsmDisplay.TransitionDisplay transition = display.getTransitionDisplay(sta_indx);
	    int[] tmp = display.getStateDisplay(sta_indx).getTransitions();
	    int nlength = tmp == null ? 0 : tmp.length;
	    int[][] dimensions = new int[nlength][5];
	    transition.setIndex(sta_indx);
	    for(int t = 0; t < nlength; t++) {
	    	int nextState = tmp[t];
		    int[] mid = new int[] { 
				display.getStateDisplay(sta_indx).getXpixel()+display.getStateDisplay(sta_indx).getWidth()/2, 
				display.getStateDisplay(nextState).getXpixel()+display.getStateDisplay(nextState).getWidth()/2 
			};
		    int[] midy = new int[] { 
				display.getStateDisplay(sta_indx).getYpixel()+display.getStateDisplay(sta_indx).getHeight()/2,
				display.getStateDisplay(nextState).getYpixel()+display.getStateDisplay(nextState).getHeight()/2 
			};
		    int[] half = new int[] { (mid[1]-mid[0])/2, (midy[1]-midy[0])/2 };
		    int[] xy = new int[] { 0, sta_indx, nextState, mid[0]+half[0]-2, midy[0]+half[1]-2 };
			transition.add(false, nextState,
					"Transition From " + sta_indx + " To " + nextState, 
					xy[0], xy[1], xy[2], xy[3], xy[4]);
	    }
	}

    }

    /**
     * Copies the FSM name and the state names from the display to the emulator. The display needs
     * at least as many states as the emulator.
     */
    public static void mapDisplayNames(FsmEmulator emulator, FsmDisplay display) {
	emulator.setName(display.getName());
	for(int i = 0; i < emulator.getNstates(); i++) 
	    emulator.getState(i).setName(display.getStateDisplay(i).getName());
    }

    /**
     * Copies the FSM name and the state names from the emulator to the display, with the same
     * requirement on the display's state count.
     */
    public static void mapFsmNames(FsmEmulator emulator, FsmDisplay display) {
	display.setName(emulator.getName());
	for(int i = 0; i < emulator.getNstates(); i++) 
	    display.getStateDisplay(i).setName(emulator.getState(i).getName());
    }
    /**
     * Like mapFsmNames, but first grows the display when it has fewer states, so it can follow an
     * FSM that has gained states.
     */
    public static void updateFsmNames(FsmEmulator emulator, FsmDisplay display) {
	display.setName(emulator.getName());
	if(emulator.getNstates() > display.getNstates()) 
	    display.addStates(emulator.getNstates() - display.getNstates());
	for(int i = 0; i < emulator.getNstates(); i++)
	    display.getStateDisplay(i).setName(emulator.getState(i).getName());
    }
    /**
     * Moves display-side names onto the emulator: the FSM and state names first, then output and
     * input names, and finally the user input names.
     */
    public static void mapDspToFsm(FsmEmulator emulator, FsmDisplay display) {
	mapDisplayNames(emulator, display);
	setDisplayNames(emulator, display);
    }

    /**
     * Output names carry three indices each: action, output and element, where element -1 names
     * the whole output. Input names carry five. A non-negative first index selects a transition
     * condition input; otherwise a non-negative second index selects an action condition input;
     * otherwise the name goes to a function input of the given output. Any exception prints the
     * FSM name and the stack trace and skips the remaining names and the readInputs step.
     */
    public static void setDisplayNames(FsmEmulator emulator, FsmDisplay display) {
	try {
	    for(int sta_indx = 0; sta_indx < emulator.getNstates(); sta_indx++) {
		FsmState state = emulator.getState(sta_indx);
		String[] names = display.getOutputDisplay(sta_indx).getOutputNames();
		int[] index = display.getOutputDisplay(sta_indx).getOuputNameIndex();
		for(int n= 0; names != null && n < names.length; n++) {
		    int[] indx = new int[] { index[3*n+0], index[3*n+1], index[3*n+2] };
		    if(indx[2] == -1) state.getAction(indx[0]).getOutput(indx[1]).setName(names[n]);
		    else state.getAction(indx[0]).getOutput(indx[1]).setName(indx[2], names[n]);
		}
		//   INPUT NAMES  // 
		names = display.getOutputDisplay(sta_indx).getInputNames();
		index = display.getOutputDisplay(sta_indx).getInputNameIndex();
		for(int n= 0; names != null && n < names.length; n++) {
		    int[] indx = new int[] { index[5*n+0], index[5*n+1], index[5*n+2], index[5*n+3], index[5*n+4] };
		    if(indx[0] >= 0) state.getTransition(indx[0]).getMultipleConditions().getCondition(indx[1]).getInput(indx[4]).setName(names[n]);
		    else if(indx[1] >= 0) state.getAction(indx[2]).getMultipleConditions().getCondition(indx[1]).getInput(indx[4]).setName(names[n]); 
		    else state.getAction(indx[2]).getOutput(indx[3]).getFunction().getInput(indx[4]).setName(names[n]);
		}
	    }
	    readInputs(emulator, display); // step 2
	} catch(Exception e) {
	    System.out.println("Fsm = "+emulator.getName());
	    e.printStackTrace();
	}
    }

    /**
     * For each display user input, builds the descriptor { -9.0, rows, cols, offset } and gives
     * its name to the matching FSM inputs.
     */
    public static void readInputs(FsmEmulator emulator, FsmDisplay display) {
	for(int i = 0; i < display.getNinputs(); i++) {
		readInputs(emulator, display, new double[] { -9.0, 
		display.getUserInput(i).getNrows(), display.getUserInput(i).getNcols(), display.getUserInput(i).getOffset() }, 
		display.getUserInput(i).getName());
	}
    }

    /**
     * An input matches when its first four descriptor values equal those of sourceInfo, so the
     * type code, rows, columns and offset must all agree.
     */
    public static void readInputs(FsmEmulator emulator, FsmDisplay display, double[] sourceInfo, String name) {
	double[][] query = FsmDefinitions.query(emulator, true, 0.0);  
    	Object[] object = FsmDefinitions.queryObject(emulator, true, 0.0);
	for(int i = 0; i < query.length; i++) {
	    boolean isFound = true; int w = 0;
	    while(isFound && w < 4) {isFound = query[i][w] == sourceInfo[w]; w++; }
	    if(isFound) ((FsmInput)object[i]).setName(name);
	}
    }

    /**
     * Delegates with isFreshFile set, so the server copy of the display is tried first.
     */
    public static void setupTextFile(FsmEmulator emulator, FsmDisplay display) {
		setupTextFile(true, emulator, display);
    }
    /**
     * When isFreshFile is set, loads the display and positions stored on the server under the
     * emulator's name, ignoring any failure. In every case the display is then synced from the
     * FSM, so the FSM's states, transitions and names override the server copy.
     */
    public static void setupTextFile(boolean isFreshFile, FsmEmulator emulator, FsmDisplay display) {
		if(isFreshFile) {
		    try {
				double[][] temp = new double[][] {
					(double[])FsmEmulator.serverInterface.getFsmData("Fsm:Display:" + emulator.getName()),
					(double[])FsmEmulator.serverInterface.getFsmData("Fsm:Position:" + emulator.getName())
				};
	    		display.expand(temp[0], 0); temp[0] = null;
		    	ComputeThread.mapDBToXML(emulator, display, temp[1]); temp[1] = null;
		    } catch(Exception e) { }
		}
		mapFsmToDsp(emulator, display);
	}

    // FSM to GUI
    public static void setCache(FsmEmulator emulator, double[][][] cache) {
    	// Adds every input descriptor to its input bin and every output descriptor to its output
    	// bin. Each add skips exact duplicates and re-sorts.
    	double[][][] query = new double[][][] { FsmDefinitions.query(emulator, true, 0.0),  FsmDefinitions.query(emulator, false, 0.0) };
    	for(int in_out = 0; in_out < query.length; in_out++) 
    		for(int i = 0; i < query[in_out].length; i++) {
    	    	if(in_out == 0) addInput(query[in_out][i], cache);
    	    	else addOutput(query[in_out][i], cache);
		}
    }

    /**
     * Input bins sit at index -t-1, where t is FsmDefinitions.type of the given code.
     */
    public static double[][] getSavedInputs(int type, double[][][] cache) { 
	return cache[-FsmDefinitions.type(type)-1]; 
    }
    public static void addInput(double[] newInput, double[][][] cache) { 
	// The bin is chosen from slot 0 of the descriptor through FsmDefinitions.type.
	addInput(FsmDefinitions.type(newInput[0]), newInput, cache); 
    }
    /**
     * Appends and re-sorts only when the bin holds no identical descriptor.
     */
    public static void addInput(int inputType, double[] input, double[][][] cache) {
	if(isInputFound(inputType, input, getSavedInputs(inputType, cache))) return;
	else {
	    updateSavedInput(inputType, input, cache);
	    orderCache(cache);
	}
    }
    /**
     * Replaces the bin with a copy one row longer that ends with the new descriptor. A null bin
     * stays null, and the descriptor is dropped.
     */
    public static void updateSavedInput(int inputType, double[] input, double[][][] cache) {
	double[][] tmp = getSavedInputs(inputType, cache);
	if(tmp == null) return;
	int length = tmp.length;
	double[][] tmpUpdated = new double[length + 1][];
	for(int i = 0; i < length; i++)
	    tmpUpdated[i] = tmp[i];
	tmpUpdated[length] = new double[input.length];
	for(int i = 0; i < input.length; i++)
	    tmpUpdated[length][i] = input[i];
	cache[-inputType-1] = tmpUpdated;
    }

    /**
     * Output bins follow the input bins: code t uses index INPUT_NAMES.length - t - 1, so -4 uses
     * INPUT_NAMES.length + 3.
     */
    public static double[][] getSavedOutputs(int inputType, double[][][] cache) { 
	return cache[FsmDefinitions.INPUT_NAMES.length - inputType -1]; 
    }
    /**
     * Unlike addInput, the output bin is chosen from the raw integer value of slot 0.
     */
    public static void addOutput(double[] newOutput, double[][][] cache) { 
	addOutput((int)newOutput[0], newOutput, cache); 
    }
    public static void addOutput(int outputType, double[] output, double[][][] cache) {
		if(isOutputFound(outputType, output, cache)) return;
		else {
		    updateSavedOutput(outputType, output, cache);
		    orderCache(cache);
		}
    }
    /**
     * Applies the exact-match rule of isInputFound to the output bin.
     */
    public static boolean isOutputFound(int outputType, double[] output, double[][][] cache) {
		boolean found = false;
		double[][] saved = getSavedOutputs(outputType, cache);
		int length = output.length;
		for(int i = 0; !found && saved != null && (i < saved.length); i++) {
		    found = length == saved[i].length;
		    for(int j = 0; found && (j < length); j++) found = output[j] == saved[i][j];
		}
		return found;
    }
    /**
     * Grows the output bin the same way updateSavedInput grows an input bin.
     */
    public static void updateSavedOutput(int outputType, double[] output, double[][][] cache) {
		double[][] tmp = getSavedOutputs(outputType, cache);
		if(tmp == null) return;
		int length = tmp.length;
		double[][] tmpUpdated = new double[length + 1][];
		for(int i = 0; i < length; i++)
		    tmpUpdated[i] = tmp[i];
		tmpUpdated[length] = new double[output.length];
		for(int i = 0; i < output.length; i++)
	    	tmpUpdated[length][i] = output[i];
		cache[FsmDefinitions.INPUT_NAMES.length - outputType - 1] = tmpUpdated;
    }

    /**
     * Resets every bin to zero rows. The nominal row width comes from the expected length of a
     * large zero array whose slot 0 holds -i-1. Input bin i therefore corresponds to type -i-1,
     * and output bin INPUT_NAMES.length + i to output code -i-1, matching the index rules of
     * getSavedInputs and getSavedOutputs.
     */
    public static void clearCache(double[][][] cache) {
    	int[] length = new int[] { FsmDefinitions.INPUT_NAMES.length, FsmDefinitions.OUTPUT_NAMES.length };
    	for(int i = 0; i < length[0]; i++) {
	double[] dummy = new double[65536];
	dummy[0] = -i-1;
    	    cache[i] = new double[0][FsmDefinitions.getInputLength(dummy, 0)];
    	}
    	for(int i = 0; i < length[1]; i++) {
	double[] dummy = new double[65536];
	dummy[0] = -i-1;
    	    cache[i+length[0]] = new double[0][FsmDefinitions.getOutputLength(dummy, 0)];
    	}
    }

    /**
     * Spreads names for the -5.0/-4.0 pair and the -10.0/-9.0 pair, then sorts the cache.
     */
    public static void setScratch(FsmEmulator emulator, FsmDisplay display, double[][][] cache) {
	setScratch(emulator, display, -5.0, -4.0);
	setScratch(emulator, display, -10.0, -9.0);
	orderCache(cache);
    }
    /**
     * Names the -5.0 inputs and -4.0 outputs at an offset. The second call passes isInput false,
     * which is what lets setInput rename outputs as well.
     */
    public static void setScratch(FsmEmulator emulator, FsmDisplay display, String name, double offset) {
		setInput(emulator, display, true, -5.0, name, offset);
		setInput(emulator, display, false, -4.0, name, offset);
    }
    /**
     * Same as the scratch form, for the -10.0/-9.0 pair.
     */
    public static void setPersistent(FsmEmulator emulator, FsmDisplay display, String name, double offset) {
		setInput(emulator, display, true, -10.0, name, offset);
		setInput(emulator, display, false, -9.0, name, offset);
    }
    /**
     * Passes -9.0 with isInput true, so setInput renames only inputs. Because -9.0 counts as an
     * output code there, the inputs queried are those of the paired code -10.0.
     */
    public static void setUser(FsmEmulator emulator, FsmDisplay display, String name, double offset) {
		setInput(emulator, display, true, -9.0, name, offset);
    }
    
    /**
     * For each input of inputType whose name does not start with Input, and each output of
     * outputType whose name does not start with Output, gives that name to every matching
     * descriptor with the same column 3 offset. Names still starting with Input or Output are not
     * spread.
     */
    public static void setScratch(FsmEmulator emulator, FsmDisplay display, double inputType, double outputType) {
    	double[][][] query = new double[][][] { FsmDefinitions.query(emulator, true, inputType),  FsmDefinitions.query(emulator, false, outputType) };
    	String 		[][][] names = new String[][][] { FsmDefinitions.queryString(emulator, true, inputType),  FsmDefinitions.queryString(emulator, false, outputType) };
    	for(int in_out = 0; in_out < query.length; in_out++) 
    		for(int i = 0; i < query[in_out].length; i++) {
		    	if(in_out == 0 && !names[in_out][i][0].startsWith("Input")) { 
					setInput(emulator, display, true, inputType, names[in_out][i][0], query[in_out][i][3]);
				} else if(in_out == 1 && !names[in_out][i][0].startsWith("Output")) { 
					setInput(emulator, display, false, outputType, names[in_out][i][0], query[in_out][i][3]);
				}
			}
    }

    /**
     * Works out the partner of the given code. Output codes -4.0 and -9.0 pair with inputs of -5.0
     * and -10.0, and input codes pair with outputs of -4.0 or -9.0; so type -5.0 queries inputs of
     * -5.0 and outputs of -4.0. Inputs at the offset are renamed on every call, outputs only when
     * isInput is false.
     */
    public static void setInput(FsmEmulator emulator, FsmDisplay display, boolean isInput, double type, String name, double offset) {
    	boolean input = type == -5.0 || FsmDefinitions.type(type) == -10;
    	boolean output = type == -4.0 || type == -9.0;
    	double inputType = type == -4.0 ? -5.0 : -10.0;
    	double outputType = type == -5.0 ? -4.0 : -9.0;
    	double[][][] query = new double[][][] { FsmDefinitions.query(emulator, true, output ? inputType : type),  FsmDefinitions.query(emulator, false, input ? outputType : type) };
    	Object[][] object = new Object[][] { FsmDefinitions.queryObject(emulator, true, output ? inputType : type),  FsmDefinitions.queryObject(emulator, false, input ? outputType : type) };
    	for(int in_out = 0; in_out < query.length; in_out++) 
    		for(int i = 0; i < query[in_out].length; i++) {
		    	if(in_out == 0 && query[in_out][i][3] == offset) 
					((FsmInput)object[in_out][i]).setName(name);
		   		else if(!isInput && in_out == 1 && query[in_out][i][3] == offset)
					((FsmOutput)object[in_out][i]).setName(name);
			}
    }

    /**
     * Returns the user-given name of the slot at offset output[3]. Inputs are scanned and then
     * outputs of the paired codes, and the last name found that does not start with Input or
     * Output is kept, so an output's name wins over an input's. With no such name, the result is
     * Persistent for persistent codes and Scratch otherwise.
     */
    public static String getScratchName(FsmEmulator emulator, FsmDisplay display, boolean isInput, double[] output) {
    	boolean[] scratch = new boolean[] { output[0] == -5.0, output[0] == -4.0 };
    	boolean[] persist = new boolean[] { FsmDefinitions.type(output[0]) == -10, output[0] == -9.0 };
    	double[] type = new double[] { scratch[0] ? -5.0 : persist[0] ? -10.0 : 0, scratch[1] ? -4.0 : persist[1] ? -9.0 : 0};
    	String ret = persist[0] || persist[1] ? "Persistent" : "Scratch";
    	double[][][] query = new double[][][] { FsmDefinitions.query(emulator, true, type[0]),  FsmDefinitions.query(emulator, false, type[1]) };
    	String 		[][][] names = new String[][][] { FsmDefinitions.queryString(emulator, true, type[0]),  FsmDefinitions.queryString(emulator, false, type[1]) };
    	for(int in_out = 0; in_out < query.length; in_out++) 
    		for(int i = 0; i < query[in_out].length; i++) {
		    	ret = in_out == 0 && !names[in_out][i][0].startsWith("Input") && query[in_out][i][3] == output[3] || in_out == 1 && !names[in_out][i][0].startsWith("Output") && query[in_out][i][3] == output[3] ? names[in_out][i][0].trim() : ret;
			}
	return ret;
    }

        /**
         * The result is the input's own getDesc text.
         */
        public static String getDesc(FsmEmulator emulator, FsmDisplay display, FsmInput input) {
	boolean input_in = input.getSourceInfo(0) == -5.0 || FsmDefinitions.type(input.getSourceInfo(0)) == -10;
	int length = (int)input.getSourceInfo(1);
	int width = (int)input.getSourceInfo(2);
	int offset = (int) input.getSourceInfo(3);
	String ret = length*width == 1 ? " ( "+offset+" )" : " ["+length+"x"+width+"] ( "+offset+" )";
    return input.getDesc();
    }
    /**
     * The result is the output's own getDesc text.
     */
    public static String getDesc(FsmEmulator emulator, FsmDisplay display, FsmOutput output) {
	boolean output_in = output.getDestinationInfo(0) == -4.0 || output.getDestinationInfo(0) == -9.0;
	int length = (int)output.getDestinationInfo(1);
	int width = (int)output.getDestinationInfo(2);
	int offset = (int) output.getDestinationInfo(3);
	String ret = length*width == 1 ? " ( "+offset+" )" : " ["+length+"x"+width+"] ( "+offset+" )";
    return output.getDesc();
    }

    /**
     * Returns the name that getScratchName finds for output, or Input 1 or Output 1, chosen by
     * isInput, when that name is still Scratch or Persistent. For example, a slot named Speed
     * gives Speed, while an unnamed scratch slot requested as an input gives Input 1.
     */
    public static String scratchOffseToName(FsmEmulator emulator, FsmDisplay display, boolean isInput, double[] output) {
    	String[] names = new String[] { 
			getScratchName(emulator, display, true, output) /* scratch in/persist in */, 
				getScratchName(emulator, display, false, output) /* scratch out/persist out */
   		};
    	String ret = names[isInput ? 0 : 1];
    	ret = ret.startsWith("Scratch") ? names[isInput ? 1 : 0] : ret;
    	ret = ret.startsWith("Persistent") ? names[isInput ? 1 : 0] : ret;
    	ret = ret.startsWith("Scratch") ? (isInput ? "Input 1" : "Output 1") : ret;
    	ret = ret.startsWith("Persistent") ? (isInput ? "Input 1" : "Output 1") : ret;
    	return ret;
    }

    /**
     * Sorts only the -5.0 and -10.0 input bins and the -4.0 and -9.0 output bins.
     */
    public static void orderCache(double[][][] cache) {
		orderCache(true, -5.0, cache);
		orderCache(false, -4.0, cache);
		orderCache(true, -10.0, cache);
		orderCache(false, -9.0, cache);
    }
    /**
     * Exchange sort, ascending on column 3, within one bin; a null bin is left alone. A swap
     * places the later row at position a and a copy of the earlier row at position b, so moved
     * rows are new arrays rather than the originals.
     */
    public static void orderCache(boolean isInput, double type, double[][][] cache) {
		double[][] arr = cache[isInput ? (int)-type-1 : FsmDefinitions.INPUT_NAMES.length - (int)type - 1];
		if(arr == null) return;
		for(int a = 0; a < arr.length-1; a++) 
	    	for(int b = a+1; b < arr.length; b++) 
				if(arr[a][3] > arr[b][3]) {
		    		double[] a_array = new double[arr[a].length];
		    		for(int c = 0; c < arr[a].length; c++) a_array[c] = arr[a][c];
		    		arr[a] = arr[b];
		    		arr[b] = a_array;
				}
   }

    /**
     * Returns a fresh display sized to the emulator's state count and named fsmName.
     */
    private FsmDisplay setupDisplay(FsmEmulator emulator, String fsmName) {
	FsmDisplay display = new FsmDisplay();
	display.init(emulator.getNstates());
	display.setName(fsmName);
	return display;
    }

    /**
     * Removes newlines and re-wraps the text every width characters, each piece followed by a
     * newline; abcdefg at width 3 gives abc, def and g on three lines. Null text gives an empty
     * string. width must be positive, because zero makes the modulo throw.
     */
    public static String format(String text, int width) {
		String ret = "";
		String no_carriages = text == null ? "" : new String(text).replaceAll("\n", "");
		int length = no_carriages.length();
		length = length%width == 0 ? length/width : length/width + 1;
		for(int i = 0; i < length; i++) {
		    ret += no_carriages.substring(i*width, Math.min(i*width + width, no_carriages.length())) + "\n";
		}
		return ret;
    }

    /**
     * Collapses the whole tree, then opens the path to the selected item.
     */
    public static void expandTree(JTree tree, FsmEmulator emulator, int[] selected) {
	collapseTree(tree);
	expandFsmTree(tree, emulator, selected, 0);
    }
    /**
     * Collapses rows from 1024 down to 1. Working upward means that collapsing a row, which
     * removes the rows beneath it, does not shift any row still to be visited.
     */
    public static void collapseTree(JTree tree) {
    	for(int i = 1024; i > 0; i--)
    		tree.collapseRow(i);
    }

    /**
     * Opens the tree rows leading to a selection given as 0-based indices. Each index is shifted
     * by one, so 0 means not set. Slot 0 picks the state. Slots 1 to 3 form one path below it,
     * slots 4 to 6 a condition path under an action, slots 4, 7 and 8 an expression path under an
     * action output, and slots 4 and 7 the output alone. Action paths add the state's transition
     * count, and the expression path also adds the output function's expression count.
     */
    public static void expandFsmTree(JTree tree, FsmEmulator emulator, int[] selected, int rowIncrement) {
	int[] s = new int[selected.length];
	for(int i = 0; i < s.length; i++) s[i] = selected[i] + 1;

	tree.expandRow(rowIncrement+s[0]); 
	if(s[1] > 0 && s[2] > 0 && s[3] > 0) {
	    tree.expandRow(rowIncrement+s[0]+ s[1]);	
	    tree.expandRow(rowIncrement+s[0]+ s[1]+1);	
	    tree.expandRow(rowIncrement+s[0]+ s[1]+1+s[2]);	
	    tree.setSelectionRow((rowIncrement+s[0]+ s[1]+1+s[2]+s[3]) );
	    return;
	} else if(s[4] > 0 && s[5] > 0 && s[6] > 0) { 
	    int nrowstrans = 0;
	    nrowstrans = emulator.getState(s[0]-1).getNtransitions();
	    tree.expandRow(rowIncrement+s[0]+ nrowstrans+s[4]);	
	    tree.expandRow(rowIncrement+s[0]+ nrowstrans+s[4]+1);	
	    tree.expandRow(rowIncrement+s[0]+ nrowstrans+s[4]+1+s[5]);	
	    tree.setSelectionRow((rowIncrement+s[0]+ nrowstrans+s[4]+1+s[5]+s[6]) );
	    return;
	} else if(s[4] > 0 && s[7] > 0 && s[8] > 0) { 
	    int nrowstrans = 0;
	    int nrowsfunct = 0;
	    nrowstrans = emulator.getState(s[0]-1).getNtransitions();
	    nrowsfunct = emulator.getState(s[0]-1).getAction(s[4]-1).getOutput(s[7]-1).getFunction().getNexpressions();
	    tree.expandRow(rowIncrement+s[0]+ nrowstrans+s[4]);	
	    tree.expandRow(rowIncrement+s[0]+ nrowstrans+s[4]+1+s[7]);	
	    tree.expandRow(rowIncrement+s[0]+ nrowstrans+s[4]+1+s[7]+1);	
	    tree.setSelectionRow((rowIncrement+s[0]+ nrowstrans+s[4]+1+s[7]+1+nrowsfunct+s[8]) );
	    return;
	} else if(s[4] > 0 && s[7] > 0) {
	    int nrowstrans = 0;
	    nrowstrans = emulator.getState(s[0]-1).getNtransitions();
	    tree.expandRow(rowIncrement+s[0]+ nrowstrans+s[4]);	
	    tree.expandRow(rowIncrement+s[0]+ nrowstrans+s[4]+1+s[7]);	
	}
    }

    /**
     * Walks up the parent chain until a component casts to JDialog. When no ancestor is a JDialog,
     * the walk reaches a null parent; casting null succeeds, so the result is null. The JDialog
     * created at the start is returned only when a component is its own parent.
     */
    public static JDialog getDialogFrom(Container current) {
	boolean notFound = true;
	JDialog ret = new JDialog();
	while(notFound) {
	    try {   ret = (JDialog)current; 
		    notFound = false;
	    } catch(Exception e) { 
		try {
		    if(current == current.getParent()) throw new Exception("Done");
		    else 
			current = current.getParent();
		} catch(Exception e1) {
		    notFound = false;
		}
	    }
	}
	return ret;
    }

    /**
     * The same parent walk for JFrame, with the same null result when no frame is found.
     */
    public static JFrame getFrameFrom(Container current) {
	boolean notFound = true;
	JFrame ret = new JFrame();
	while(notFound) {
	    try {   ret = (JFrame)current; 
		    notFound = false;
	    } catch(Exception e) { 
		try {
		    if(current == current.getParent()) throw new Exception("Done");
		    else 
			current = current.getParent();
		} catch(Exception e1) {
		    notFound = false;
		}
	    }
	}
	return ret;
    }
	/*
		Returns the reading devices of a server: key = "di:pi:df:0",
		value = { int[] description, double[] values, String key text }
	*/
    public static HashMap getReadingMap(boolean isInput, int serverId, int[] moduleIds, int ninputs, int noutputs) throws Exception {
    	// Each oac row is read as di in column 0, pi in column 1, server id in column 3, key text
    	// in column 4 and an enabled flag in column 5. Rows are filtered twice with the same test:
    	// the first pass asks for limits for each accepted device, and the second builds the
    	// entries. The n-th limits result therefore belongs to the n-th accepted row. Each entry
    	// holds maximum/default values; a maximum of 40 and a default of 4 give 10.
    	HashMap ret = new HashMap();
    	try {
			int mult_channel_ni = 256;
			int userInputs_ni = serverId;
	    	String[][] oac = (String[][])FsmEmulator.serverInterface.queryRepository("getOac",null);
	    	int[] length = new int[oac.length];
			int[] defaults = new int[oac.length];
	    	Vector limits = new Vector();
			for(int i = 0; i < oac.length; i++) {
			    int di = Integer.parseInt(oac[i][0].trim());
			    int pi = Integer.parseInt(oac[i][1].trim());
			    int fsmId = Integer.parseInt(oac[i][3].trim());
			    boolean ok = Integer.parseInt(oac[i][5].trim()) != 0;
			    if(di <= 0 || !ok || fsmId != serverId) continue;
			    else if(pi != FsmEmulator.serverInterface.getTypes("Reading")[0] &&
					pi != FsmEmulator.serverInterface.getTypes("Reading")[2]) continue;
				limits.add(di+":"+pi+":"+(0)+":"+(0));
			}
	    	limits = (Vector)FsmEmulator.serverInterface.execute("getLimits:Device",limits);
			int icnt = 0; 
			Iterator iter = limits.iterator();
			while(iter.hasNext()) {
				int array[] = (int[])iter.next();
				length[icnt] = array[3];
				defaults[icnt] = array[2];
				icnt++;
			}
			int ii = 0;
			for(int i = 0; i < oac.length; i++) {
			    int di = Integer.parseInt(oac[i][0].trim());
			    int pi = Integer.parseInt(oac[i][1].trim());
			    int fsmId = Integer.parseInt(oac[i][3].trim());
			   	boolean ok = Integer.parseInt(oac[i][5].trim()) != 0;
			    if(di <= 0 || !ok || fsmId != serverId) continue;
			    int df = 0; // Df is zero for reading devices
			    if(pi != FsmEmulator.serverInterface.getTypes("Reading")[0] &&
					pi != FsmEmulator.serverInterface.getTypes("Reading")[2]) continue;
				int nvalues1 = length[ii]/defaults[ii];
				String key = di+":"+pi+":"+(df)+":"+(0);
				int[] diPiValue = new int[] { di, pi, 0, length[ii], 0, nvalues1 };
				double[] value1 = new double[nvalues1];
				Object[] data = new Object[] { diPiValue, value1, oac[i][4].trim() };
				ret.put(key, data);
				ii++;
			}
			// For outputs, one extra entry is added for moduleIds[5] at offset 4 * serverId,
			// holding 10 values.
			if(!isInput)  {
				String key = moduleIds[5]+":"+FsmEmulator.serverInterface.getTypes("Reading")[0]+":"+4*serverId+":"+(0);
				int[] diPiValue = new int[] { moduleIds[5], FsmEmulator.serverInterface.getTypes("Reading")[0], 4*serverId, 40, 0, 10 }; 
				double[] value1 = new double[10];
				Object[] data = new Object[] { diPiValue, value1, "" };
				ret.put(key, data);
			} 
			// For inputs, entries are added on moduleIds[6], one per user input and then one per
			// user output, spaced 256 channels apart. With serverId 3 and two inputs the input
			// offsets are 12 and 1036, and the first output's offset is 4 * (3 + 512) = 2060.
			for(int i = 0; isInput && i < ninputs; i++) {  //  USER INPUTS  // 
				int offset = 4*(userInputs_ni + mult_channel_ni*i);
				String key = moduleIds[6]+":"+FsmEmulator.serverInterface.getTypes("Reading")[0]+":"+offset+":"+(0);
				int[] diPiValue = new int[] { moduleIds[6], FsmEmulator.serverInterface.getTypes("Reading")[0], offset, 40, 0, 10 }; 
				double[] value1 = new double[10];
				Object[] data = new Object[] { diPiValue, value1, "" };
				ret.put(key, data);
			} 
			for(int i = 0; isInput && i < noutputs; i++) {   //  USER OUTPUTS  // 
				int offset = 4*(userInputs_ni + mult_channel_ni*(ninputs+i));
				String key = moduleIds[6]+":"+FsmEmulator.serverInterface.getTypes("Reading")[0]+":"+offset+":"+(0);
				int[] diPiValue = new int[] { moduleIds[6], FsmEmulator.serverInterface.getTypes("Reading")[0], offset, 40, 0, 10 };
				double[] value1 = new double[10];
				Object[] data = new Object[] { diPiValue, value1, "" };
				ret.put(key, data);
			} 
    	} catch(Exception e) {
    	    throw e;
    	}
		return ret;
    }

	/*
		Returns the setting devices of a server: key = hex string built from the
		device key text, value = { di, pi, 0, length }
	*/
    public static HashMap getSettingMap(int serverId) throws Exception {
    	// Applies the same two-pass filter to the Setting property types. Each accepted device is
    	// keyed by three parts of its hex key text, each passed through i2h: for 0A0B0C the parts
    	// are 0x0A, 0x0B and 0x0C. The value stored is { di, pi, 0, maximum length }.
    	HashMap ret = new HashMap();
    	try {
	    	String[][] oac = (String[][])FsmEmulator.serverInterface.queryRepository("getOac",null);
	    	int[] length = new int[oac.length];
			int[] defaults = new int[oac.length];
	    	Vector limits = new Vector();
			for(int i = 0; i < oac.length; i++) {
			    int di = Integer.parseInt(oac[i][0].trim());
			    int pi = Integer.parseInt(oac[i][1].trim());
			    int fsmId = Integer.parseInt(oac[i][3].trim());
			    boolean ok = Integer.parseInt(oac[i][5].trim()) != 0;
			    if(di <= 0 || !ok || fsmId != serverId) continue;
			    else if(pi != FsmEmulator.serverInterface.getTypes("Setting")[0] &&
					pi != FsmEmulator.serverInterface.getTypes("Setting")[1]) continue;
				limits.add(di+":"+pi+":"+(0)+":"+(0));
			}
	    	limits = (Vector)FsmEmulator.serverInterface.execute("getLimits:Device",limits);
			int icnt = 0; 
			Iterator iter = limits.iterator();
			while(iter.hasNext()) {
				int array[] = (int[])iter.next();
				length[icnt] = array[3];
				defaults[icnt] = array[2];
				icnt++;
			}
			int ii = 0;
			for(int i = 0; i < oac.length; i++) {
			    int di = Integer.parseInt(oac[i][0].trim());
			    int pi = Integer.parseInt(oac[i][1].trim());
			    int fsmId = Integer.parseInt(oac[i][3].trim());
			   	boolean ok = Integer.parseInt(oac[i][5].trim()) != 0;
			    if(di <= 0 || !ok || fsmId != serverId) continue;
			    if(pi != FsmEmulator.serverInterface.getTypes("Setting")[0] &&
					pi != FsmEmulator.serverInterface.getTypes("Setting")[1]) continue;
			    int key_di = Integer.parseInt(oac[i][4].trim(),16);
			    int key_2 = Math.abs(key_di);
			    int[] dipilen = new int[] { Integer.parseInt(oac[i][4].trim(),16)/0x10000, key_2/0x100%0x100, key_2%0x100 };
			    ret.put(FsmDefinitions.i2h(dipilen[0])+
			    		FsmDefinitions.i2h(dipilen[1])+
			    		FsmDefinitions.i2h(dipilen[2]), new int[] { di, pi, 0, length[ii] });  
				ii++;
			}
    	} catch(Exception e) {
    	    throw e;
    	}
		return ret;
    }

    /**
     * Collects the values that a reading descriptor (code 4.0) or setting descriptor (code 11.0)
     * would receive from a map built by getReadingMap. For each of description[7] elements it
     * derives a row and a column, scans the map for an entry whose parsed key text accepts that
     * position, and takes the value at index r. Other codes give a one-element zero array. Errors
     * are printed and give an empty array.
     */
    public static double[] getMatchedData(boolean isInput, HashMap map, double[] description) {
    	double[] ret = new double[0];
    	try {
			boolean isReading = description[0] == 4.0, 
					isSetting = description[0] == 11.0;
			if(!isReading && !isSetting) return new double[1];
			int length  = (int)description[7];
			double[] localret = new double[65536];
			int j = 0;
			for(int i = 0; i < length; i++) { 
		    	int di = (int)description[1], rc = (int)description[5], df = (int)description[6];
		    	// Readings use row rc+1 and column i, and settings with df 0 do the same. For
		    	// settings, df > 0 uses row rc+i and column df, while df < 0 uses row rc+1 and
		    	// column -df+i. For settings with nonzero df the value index is the column minus
		    	// one, so df -2, rc 0, i 1 gives row 1, column 3 and index 2.
		    	int rl = isReading ? (rc+1) : (df == 0 ? (rc+1) : (df > 0 ? (rc+i) : (rc+1)));
		    	int cl = isReading ? (i) : (df == 0 ? (i) : (df > 0 ? (df) : (-df+i)));
		    	// index into the stored values
		    	int r = !isReading && df != 0 ? cl - 1 : cl;
		    	int[] load = new int[] { (int)description[0], (int)description[3]+1, (int)description[4]+1, rl, cl };
		    	// The input key extends the load key used for outputs with di, raised by one when
		    	// it is non-negative.
		    	int[] keyDi = new int[] { (int)description[0], (int)description[3]+1, (int)description[4]+1, rl, cl, di >= 0 ? di+1: di };
				boolean isValue = false;
				Iterator iterator = null;
				iterator = map.values().iterator();
				Vector already = new Vector();
				while(!isValue && iterator.hasNext()) { 
			   		Object[] data = (Object[])iterator.next();
			    	int[] obtain_dipilen = (int[])data[0];
			    	double[] obtain_value = (double[])data[1];
					String key = (String)data[2];
					int[][] acnet = isInput ? FsmDefinitions.parse(key, 5) : FsmDefinitions.parse(key, 4);
					int[] obtain = isInput ? keyDi : load;
					isValue = !already.contains(key) && FsmDefinitions.isDataTransmitted(obtain, acnet); 
					// Within one element's scan, entries that share a key text, such as several
					// built with an empty text, are tested only for the first of them met.
					if(!already.contains(key)) already.add(key); // each key is read only once
					if(isValue) localret[j++] = (r < obtain_value.length ? obtain_value[r] : 0.0);
				}
			}
			ret = new double[j];
			for(int i = 0; i < j; i++) ret[i] = localret[i];
    	} catch(Exception e) {
    	    e.printStackTrace();
    	}
    	return ret;
    }
    /**
     * Treats ms as milliseconds since the epoch.
     */
    public static String date(long ms) { return date(new Date(ms)); }
    /**
     * Formats the date with the default locale's short date and short time styles.
     */
    public static String date(Date date) { 
		DateFormat nf = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		return nf.format(date); 
    }

    /**
     * Prefixes who with the DAQ user name, joined by a colon unless who is empty. It then writes {
     * seconds since the epoch, 0, who, what } through the setLog repository request. A failure is
     * only printed.
     */
    public static void log(String what, String who) {
		try {
		    who = "".equals(who) ? (String)FsmEmulator.serverInterface.execute("ApplicationManager:getDaqUserName", null) : (String)FsmEmulator.serverInterface.execute("ApplicationManager:getDaqUserName", null)+" : "+who;
	  	    String[] logger = new String[] { "" + (int)(System.currentTimeMillis()/1000), "0", who, what };
			FsmEmulator.serverInterface.writeRepository("setLog", logger);
		} catch(Exception e) {
	    	e.printStackTrace();
		}
    }

    /**
     * With addNone, an extra None comes first and state i appears at position i+1, so index 0
     * means no state.
     */
    public static String[] getStateNames(boolean addNone, FsmEmulator emulator) {
    	String[] ret = new String[addNone ? (emulator.getNstates()+1) : emulator.getNstates()];
    	for(int i = 0; i < ret.length; i++) 
    		ret[i] = addNone ? (i == 0 ? "None" : emulator.getState(i-1).getName()) : emulator.getState(i).getName();
    	return ret;
    }

    /**
     * None comes first, followed by the trimmed server names. On failure only None is returned.
     */
    public static String[] getFsmNames() {
    	String[] tmp = new String[] { "None" };
    	try {
    	    String[] names = (String[])FsmEmulator.serverInterface.queryRepository("Fsm Names", null);
    	    tmp = new String[names.length + 1]; 
    	    tmp[0] = "None";
    	    for(int i = 0; i < names.length; i++)
	    		tmp[i+1] = names[i].trim();
    	} catch(Exception e) {
    	}
	return tmp;
    }

    /**
     * Returns the 1-based position of id in the server's id list, or 0 when id is 0, absent, or
     * the query fails; with ids { 7, 9, 12 }, id 9 gives 2. The flag named notFound becomes true
     * once the id matches, which ends the loop.
     */
    public static int getFsmIndex(int id) {
    	int index = 0;
    	try {
    	    int[] ids = (int[])FsmEmulator.serverInterface.queryRepository("Fsm Ids", null);
    	    boolean notFound = id == 0;
    	    for(int i = 0; !notFound && i < ids.length; i++) {
        		notFound = ids[i] == id;
        		index = notFound ? i + 1 : index;
	    	}
    	} catch(Exception e) {
    	}
	return index;
    }

    /**
     * Inverse of getFsmIndex. Index 0 gives 0, and index 2 with ids { 7, 9, 12 } gives 9. An
     * out-of-range index throws inside the try and gives 0.
     */
    public static int getFsmId(int index) {
    	int id = 0;
    	try {
    	    int[] ids = (int[])FsmEmulator.serverInterface.queryRepository("Fsm Ids", null);
	    	id = index == 0 ? index : ids[index-1];
    	} catch(Exception e) {
    	}
	return id;
    }
    
    /**
     * Returns an array of two single-row matrices, the inputs first and the outputs second.
     */
    public static Object createMatrix(double[] inputs, double[] outputs) {
    	Object matrix = null;
    	try {
	    	int[][] dimensions = new int[][] {{ 1, inputs.length }, { 1, outputs.length }}; 
	    	matrix = new DefaultMatrixExpressionObject[] {
						   new DefaultMatrixExpressionObject(dimensions[0], inputs), 
						   new DefaultMatrixExpressionObject(dimensions[1], outputs)
						};
    	} catch(Exception e) {
    	}
		return matrix;
    }

    /**
     * Gives name to every FSM input or output whose code and offset match iO. Inputs of -10.0 keep
     * their offset in slot 4 and all others in slot 3. Only input codes -5.0, -10.0 and -9.0 and
     * output codes -4.0 and -9.0 rename anything.
     */
    public static void matchNames(FsmEmulator emulator, boolean isInput, double[] iO, String name) {
	double inputOutput = iO[0];
	boolean[] sourceDestination = new boolean[] { inputOutput == -5.0, 
		inputOutput == -10.0, inputOutput == -9.0, 
		inputOutput == -4.0, inputOutput == -9.0 };

	int atWhichIio = isInput && sourceDestination[1] ? 4 : 3; // offset index is 4 for persistent inputs

	boolean setMultipleNames = isInput ? sourceDestination[0] || sourceDestination[1] || sourceDestination[2]
		 : sourceDestination[3] || sourceDestination[4];

	Object[] object = FsmDefinitions.queryObject(emulator, -1, 0.0);
    for(int i = 0; setMultipleNames && i < object.length; i++) { 
    	FsmInput input = object[i] instanceof FsmInput ? (FsmInput)object[i] : null;
		FsmOutput output = object[i] instanceof FsmOutput ? (FsmOutput)object[i] : null;
        double[] iio = input != null ? input.getSourceInfo() :
			output != null ? output.getDestinationInfo() : null;
        double in_out = iio == null ? 0 : iio[0];
       	boolean isNotNull = iio != null;
    	boolean sourceDestination_[] = new boolean[] { in_out == -5.0, in_out == -10.0, 
				in_out == -9.0, in_out == -4.0, in_out == -9.0 };

    	boolean isInput_ = input != null;
		int atWhichIio_ = isInput_ && sourceDestination_[1] ? 4 : 3; // offset index is 4 for persistent inputs

		// Besides same-code matches, a -5.0 input also names -4.0 outputs and the reverse, and a
		// -10.0 input names -9.0 outputs and the reverse, comparing each side's offset slot. For
		// example, naming a -5.0 input with offset 7 renames every -5.0 input and -4.0 output
		// whose slot 3 holds 7.
		if(!isNotNull) continue;
		if(isInput && isInput_ 
			&& iO[0] == iio[0] && iO[atWhichIio] == iio[atWhichIio_]) 
			input.setName(name);
		else if(!isInput && !isInput_ 
				&& iO[0] == iio[0] && iO[atWhichIio] == iio[atWhichIio_]) 
			output.setName(name);
		else if(isInput && !isInput_ 
				&& sourceDestination[0] && sourceDestination_[3] && iO[atWhichIio] == iio[atWhichIio_]) 
			output.setName(name);
		else if(isInput && !isInput_ 
				&& sourceDestination[1] && sourceDestination_[4] && iO[atWhichIio] == iio[atWhichIio_]) 
			output.setName(name);
		else if(!isInput && isInput_ 
				&& sourceDestination[3] && sourceDestination_[0] && iO[atWhichIio] == iio[atWhichIio_]) 
			input.setName(name);
		else if(!isInput && isInput_ 
				&& sourceDestination[4] && sourceDestination_[1] && iO[atWhichIio] == iio[atWhichIio_]) 
			input.setName(name);
    }
    }

    /**
     * Maps each -9.0 input offset, as text, to the state indices that use it, in query order. Only
     * a repeat of the state just added is dropped, so offset 5 seen in states 0, 0, 2, 0 maps to
     * 0, 2, 0.
     */
    public static HashMap getUserStates(FsmEmulator emulator) {
    	HashMap ret = new HashMap();
    	double[][] query = FsmDefinitions.query(emulator, true, -9.0); int[][] indices = FsmDefinitions.queryWhere(0, emulator, true, -9.0);
    	for(int i = 0; i < query.length; i++) {
	    	String key = ""+(int)query[i][3];
	    	String value = ""+indices[i][2];
    	    Vector states = ret.containsKey(key) ? (Vector)ret.get(key) : new Vector();
    	    if(states.isEmpty() || !value.equals((String)states.lastElement())) states.add(value);
    	    ret.put(key, states);
    	}
    	return ret;
    }

}
