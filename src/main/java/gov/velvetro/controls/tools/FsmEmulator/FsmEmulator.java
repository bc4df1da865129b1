/*
 * Runs a finite-state machine held as a vector of FsmState objects, converts it to and from a flat
 * double array, and refreshes each state's inputs through an FsmDeviceInterface before stepping
 * it. The data constructors expand the array and then call setup, which has FsmDefinitions wire
 * nested machines, header, device interface and globals, builds a two-row buffer for each input
 * category, and passes them all to FsmDefinitions.setData. Each execute variant and executeNoWait
 * loops the same way: populateInputs fills the inputs for the current state, that FsmState returns
 * the next index, and entry, transitions and exit are reported through transmitUserData. The stop
 * flag set by stopFsm is shared by the loops, the populate steps and every state.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/**
 * @noinspection ALL
 */
public class FsmEmulator implements Serializable {
    /**
     * Static, so one switch covers every instance; when false, exceptions passed to stackTrace are
     * dropped without any output.
     */
    private static boolean      classBugs = false;
    public static boolean       isClassBugs() { return classBugs; }
    public static void          setClassBugs(boolean value) { classBugs = value; }
    public static FsmServerInterface    serverInterface = null;

    /**
     * The transient fields are skipped by serialization, and field initializers do not run on
     * deserialization, so a deserialized machine has id 0, nesting level 0 and a null global map
     * until setId and setup run again.
     */
    private transient int       id = 0;
    /**
     * Zero for a top-level machine; it is passed to every FsmState and to getTypes and getWhere,
     * and executeState derives the outer machine's levels from it by subtracting one and two.
     */
    private transient int       nestedFsmLevel = 0;
    private transient HashMap   global = new HashMap();

    /**
     * These fields are serialized; nStates must always equal the size of states, because the loops
     * below index states from 0 to nStates - 1.
     */
    private String      name = null;
    private int         enterState = 0;
    private int         exitState = -1;
    private int         nStates = 0;
    private Vector      states = null;

    /**
     * Leaves states null and nStates 0, so init, expand or copy must run before any state is read
     * or executed.
     */
    public FsmEmulator() {
        name = new String("New");
    }

    public FsmEmulator(int nestedFsmLevel) {
        this.nestedFsmLevel = nestedFsmLevel;
        name = new String((nestedFsmLevel == 0) ? "New" : "Nested");
    }

    /**
     * Order matters: expand reads an id from the array and the assignment after it overrides that
     * with the given id; setup must come last because it works on the expanded states.
     */
    public FsmEmulator(int id, double[] compressed, int offset, int nestedFsmLevel, FsmDeviceInterface fdi) {
        this.nestedFsmLevel = nestedFsmLevel;
        name = new String((nestedFsmLevel == 0) ? "New" : "Nested");
        expand(compressed, offset);
        this.id = id;
        setup(fdi);
    }

    /**
     * Same sequence as the constructor above, with an abstraction map applied between expand and
     * setup; any exception from the mapping is discarded and setup still runs.
     */
    public FsmEmulator(int id, double[] compressed, int offset, int nestedFsmLevel, HashMap<String, String> map, FsmDeviceInterface fdi) {
        this.nestedFsmLevel = nestedFsmLevel;
        name = new String((nestedFsmLevel == 0) ? "New" : "Nested");
        expand(compressed, offset);
        this.id = id;
        try {
            FsmDefinitions.mapAbstraction(this, map);
        }
        catch (Exception ignored) {}
        setup(fdi);
    }

    /**
     * Single logging point for the many caught exceptions below; output depends on the static
     * classBugs switch.
     */
    private void stackTrace(Exception e) {
        if (classBugs) e.printStackTrace();
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String s) { name = s; }
    public int getEnterState() { return enterState; }
    public void setEnterState(int state) { enterState = state; }
    public int getExitState() { return exitState; }
    public void setExitState(int state) { exitState = state; }
    public int getNstates() { return nStates; }
    /**
     * The index wraps modulo nStates, so with 3 states getState(4) returns state 1; a negative
     * index leaves a negative remainder and Vector.get throws.
     */
    public FsmState getState(int i) { return (FsmState)states.get(i % nStates); }
    public String toString() { return new String("FSM : " + name); }


// Expand converts the compressed array to FsmEmulator representation

    public int expand(double[] compressed, int offset) {
        // The layout is id, enterState, exitState, nStates, then each state's block in order.
        // Post-increment moves offset past each header value, so starting at offset 10 the header
        // fills 10 to 13 and state 0 begins at 14.
        id = (int)compressed[offset++];
        enterState = (int)compressed[offset++];
        exitState = (int)compressed[offset++];
        nStates = (int)compressed[offset++];
        states = new Vector();
        for (int i = 0; i < nStates; i++) {
            // Each state is created with this machine's nesting level and its own index, and its
            // expand returns the offset just past its block, which chains the states together.
            FsmState state = new FsmState(nestedFsmLevel, i);
            offset = state.expand(compressed, offset);
            states.add(state);
        }
        // Returning the offset past the last state lets a caller continue reading further data
        // from the same array.
        return offset;
    }

    /**
     * Reads an XML definition in two passes: the parser first fills a scratch machine, given one
     * default state by init, whose header and states are copied here, and then each copied state
     * reads its own details from the same parser.
     */
    public void expand(String cdev, XmlParser parser) {
        try {
            FsmEmulator fsm = new FsmEmulator();
            fsm.init();
            parser.read(cdev, fsm);
            // copy rebuilds the states at this machine's nesting level, so the scratch machine's
            // level does not carry over.
            copy(fsm);

            for (int i = 0; i < nStates; i++) {
                ((FsmState)states.get(i)).expand(parser);
            }
        }
        catch(Exception e) {
            // Unlike most handlers here, this one prints regardless of classBugs.
            e.printStackTrace();
        }
    }

// Compress converts the FsmEmulator to a compressed structured array

    public double[] compress() {
        // Mirrors expand: four header values followed by each state's compressed block. The array
        // is sized by getLength, so with two states of lengths 5 and 7 it holds 4 + 5 + 7 = 16
        // values.
        int p = 0;
        double[] compressed = new double[getLength()];
        compressed[p++] = id;
        compressed[p++] = enterState;
        compressed[p++] = exitState;
        compressed[p++] = nStates;
        for (int i = 0; i < nStates; i++) {
            // Each state's block is copied value by value at the running position p, which must
            // end at exactly getLength.
            double[] cstate = ((FsmState)states.get(i)).compress();
            for (int j = 0; j < cstate.length; j++) compressed[p++] = cstate[j];
        }
        return compressed;
    }

// GetLength returns the length required for compressed structured array

    public int getLength() {
        // The four header slots are id, enterState, exitState and nStates.
        int length = 4;
        for (int i = 0; i < nStates; i++) length += ((FsmState)states.get(i)).getLength();
        return length;
    }


// Execute executes the state table until the exit state is reached.  No nesting.

    public void execute(boolean run) {
        // The minimal loop: it neither refreshes inputs nor reports to the device interface, and
        // it does not check the stop flag, so it ends only through the exit-state test.
        boolean go = true;
        boolean newState = true;
        int nextState,prevState;
        prevState = enterState;
        while (go) {
            // The first argument is false for a machine's own states, while executeState passes
            // true when it steps the outer state. newState is true on the first call and after any
            // step that changed state, so a state can tell it has just been entered.
            nextState = ((FsmState)states.get(prevState)).execute(false,newState,prevState,nStates,id);
            // The test uses the state just executed, so the exit state runs once before the loop
            // ends. With enterState 0 and exitState 2, the states run in order 0, 1, 2 and the
            // loop stops after state 2 returns.
            go = (prevState != exitState);
            newState = (nextState != prevState);
            prevState = nextState;
        }
    }


// IsFsmStopped set by a state to terminate executing state map at next state
    private transient boolean isFsmStopped = false;
    /**
     * Sets the shared flag and passes it to every state. Running loops finish the step in progress
     * and then end, populateInputs skips the categories not yet fetched, and every transmit that
     * checks the flag is suppressed.
     */
    public void stopFsm(boolean b) {
        isFsmStopped = b;
        for (int i = 0; i < nStates; i++) ((FsmState)states.get(i)).stopFsm(b);
    }

// Execute executes the state table until the exit state is reached.  No nesting.

    public void execute() {
        // Full top-level loop: it reports entry, refreshes inputs before each step, reports each
        // change of state, and reports exit unless stopped.
        boolean go = true;
        boolean newState = true;
        int nextState,prevState;
        prevState = enterState;
        // One type array is reused for every report; slot 0 is set to 1 for entry, 3 for each
        // transition and 2 for exit, and slots 3 and 4 carry the state numbers.
        int usertype[] = FsmDefinitions.getTypes(0,id,nestedFsmLevel,prevState,0,0,0);
        try {
            usertype[0] = 1;
            // A failed report is only logged, so the machine runs even when the device interface
            // rejects or lacks the entry message.
            fsmDeviceInterface.transmitUserData(usertype, 0, new double[1]);
        }
        catch (Exception e) {
            stackTrace(e);
        }
        while (go) {
            // The current state and nesting level are combined by getWhere into the value that the
            // state-keyed input categories compare against their stored state numbers.
            populateInputs(FsmDefinitions.getWhere(nestedFsmLevel,prevState,nestedFsmLevel - 1, 0));
            nextState = ((FsmState)states.get(prevState)).execute(false,newState,prevState,nStates,id);
            // Stops after the exit state has executed or after any step during which stopFsm set
            // the flag.
            go = (!isFsmStopped && (prevState != exitState));
            newState = (nextState != prevState);
            try {
                usertype[0] = 3;
                usertype[3] = prevState;
                usertype[4] = nextState;
                // Reports only real changes, with the old state in slot 3 and the new one in slot
                // 4; a state that returns itself sends nothing.
                if (!isFsmStopped && newState) fsmDeviceInterface.transmitUserData(usertype, 0, new double[1]);
            }
            catch (Exception e) {
                stackTrace(e);
            }
            prevState = nextState;
        }
        try {
            usertype[0] = 2;
            // The exit report carries exitState in slot 3 and is skipped entirely if the machine
            // was stopped.
            usertype[3] = exitState;
            if (!isFsmStopped) fsmDeviceInterface.transmitUserData(usertype, 0, new double[1]);
        }
        catch (Exception e) {
            stackTrace(e);
        }
    }

    /**
     * Same as executeNoWait: one step per call, returning whether the machine is still running.
     */
    public boolean executePn() {
        return executeNoWait();
    }

    /**
     * These fields carry executeNoWait's position between calls. isEntered is set on the first
     * call and nothing here clears it, so after the machine finishes every later call returns
     * false at once without executing.
     */
    private transient boolean isRunning = false;
    private transient boolean isEntered = false;
    private transient boolean isNewState = false;
    private transient int currentState = 0;

    /**
     * Runs a single step per call instead of looping. On the first call isEntered is false, so the
     * running flag, current state and new-state flag are reset to true, enterState and true, and
     * the entry report is sent before the step.
     */
    public boolean executeNoWait() {
        boolean nextRunning;
        boolean nextIsNewState;
        int nextState;
        // Built fresh on every call with enterState in slot 3; slots 0, 3 and 4 are overwritten
        // before each report.
        int usertype[] = FsmDefinitions.getTypes(0, id, nestedFsmLevel, enterState, 0, 0, 0);
        isRunning = isEntered ? isRunning : true;
        currentState = isEntered ? currentState : enterState;
        isNewState = isEntered ? isNewState : true;

        // Only reached as false after a finished run, since before entry isRunning is forced to
        // true.
        if (!isRunning) return isRunning;

        if (!isEntered) {
            isEntered = true;
            try {
                usertype[0] = 1;
                fsmDeviceInterface.transmitUserData(usertype, 0, new double[1]);
            }
            catch (Exception e) {
                stackTrace(e);
            }
        }

        populateInputs(FsmDefinitions.getWhere(nestedFsmLevel,currentState,nestedFsmLevel - 1, 0));
        nextState = ((FsmState)states.get(currentState)).execute(false,isNewState,currentState,nStates,id);
        // Computed from the state before it advances, so as in execute the exit state itself runs
        // once and the call that runs it returns false.
        nextRunning = (!isFsmStopped && (currentState != exitState));
        nextIsNewState = (nextState != currentState);
        try {
            usertype[0] = 3;
            usertype[3] = currentState;
            usertype[4] = nextState;
            if (!isFsmStopped && nextIsNewState) fsmDeviceInterface.transmitUserData(usertype, 0, new double[1]);
        }
        catch (Exception e) {
            stackTrace(e);
        }
        // The three fields are updated together after the step, so the next call resumes from the
        // state just returned.
        currentState = nextState;
        isRunning = nextRunning;
        isNewState = nextIsNewState;

        // The exit report goes out only on the call where running turns false, and is skipped if
        // stopped.
        if (!isRunning) {
            try {
                usertype[0] = 2;
                usertype[3] = exitState;
                if (!isFsmStopped) fsmDeviceInterface.transmitUserData(usertype, 0, new double[1]);
            }
            catch (Exception e) {
                stackTrace(e);
            }
        }
        return isRunning;
    }

// executeState executes subfsm of a state of another fsm.  No inside nesting.

    public int executeState(FsmEmulator outer, FsmState outerState, int outerPrevState, int outerNstates) {

        boolean go = true;
        boolean newState = true;
        boolean outerNewState = true;
        int nextState,prevState,outerNextState;
        prevState = enterState;
        // Row 0 describes the outer machine at one level up with state 0, row 1 this machine at
        // its own level with its entry state; only row 1 is reported at entry.
        int usertype[][] = {FsmDefinitions.getTypes(0,id,nestedFsmLevel - 1,0,0,0,0),FsmDefinitions.getTypes(0,id,nestedFsmLevel - 0,prevState,0,0,0)};
        try {
            usertype[1][0] = 1;
            fsmDeviceInterface.transmitUserData(usertype[1], 0, new double[1]);
        }
        catch (Exception e) {
            stackTrace(e);
        }
        while (go) {
            // The outer machine's inputs are refreshed for its current state every pass; from the
            // second pass on, while the outer state has not changed, they are also refreshed by
            // the key that getWhere builds from the inner state and the outer state.
            outer.populateInputs(FsmDefinitions.getWhere(nestedFsmLevel - 1,outerPrevState,nestedFsmLevel - 2, 0));
            if (!outerNewState) outer.populateInputs(FsmDefinitions.getWhere(nestedFsmLevel,prevState,nestedFsmLevel - 1,outerPrevState));
            nextState = ((FsmState)states.get(prevState)).execute(false,newState,prevState,nStates,id);
            // The outer state is stepped with true as first argument and with this machine's id,
            // after the inner state has run.
            outerNextState = outerState.execute(true,outerNewState,outerPrevState,outerNstates,id);
            outerNewState = (outerNextState != outerPrevState);
            // The loop continues only while the outer state returns itself. With the outer machine
            // in state 4: first pass inner 0 goes to 1 and outer returns 4, so it continues;
            // second pass outer returns 5, so the loop ends and 5 is returned.
            go = (!isFsmStopped && outerNextState == outerPrevState);
            newState = (nextState != prevState);
            try {
                // Both rows are updated every pass but only the inner row is sent per transition;
                // the outer row, holding the last outer pair, is sent once after the loop.
                usertype[0][0] = 3;
                usertype[0][3] = outerPrevState;
                usertype[0][4] = outerNextState;
                usertype[1][0] = 3;
                usertype[1][3] = prevState;
                usertype[1][4] = nextState;
                if (!isFsmStopped && newState) fsmDeviceInterface.transmitUserData(usertype[1], 0, new double[1]);
            }
            catch (Exception e) {
                stackTrace(e);
            }
            prevState = nextState;
            outerPrevState = outerNextState;
        }
        try {
            // The inner exit report keeps slot 3 from the last transition, and the two exit
            // reports are sent inner first, then outer, both skipped when stopped.
            usertype[1][0] = 2;
            if (!isFsmStopped) fsmDeviceInterface.transmitUserData(usertype[1], 0, new double[1]);
            if (!isFsmStopped) fsmDeviceInterface.transmitUserData(usertype[0], 0, new double[1]);
        }
        catch (Exception e) {
            stackTrace(e);
        }
        // After the loop this equals the outer next state from the final pass.
        return outerPrevState;
    }


// Execute executes the state table until the exit state is reached or fsmState n is reached.  No nesting.

    public boolean executeCondition(int n) {
        // Like execute, but the loop also ends once state n has executed, and the result says
        // whether the last step left the machine in n.
        boolean go = true;
        boolean newState = true;
        int nextState,prevState;
        prevState = enterState;
        int usertype[] = FsmDefinitions.getTypes(0,id,nestedFsmLevel,prevState,0,0,0);
        try {
            usertype[0] = 1;
            fsmDeviceInterface.transmitUserData(usertype, 0, new double[1]);
        }
        catch (Exception e) {
            stackTrace(e);
        }
        while (go) {
            // A fixed -1 replaces the getWhere value, so categories keyed by state refresh only
            // entries stored with -1.
            populateInputs(-1);
            nextState = ((FsmState)states.get(prevState)).execute(false,newState,prevState,nStates,id);
            // The test uses the state just executed, so state n runs once and the loop ends after
            // it whatever it returns.
            go = (!isFsmStopped && (prevState != exitState) && (prevState != n));
            newState = (nextState != prevState);
            try {
                usertype[0] = 3;
                usertype[3] = prevState;
                usertype[4] = nextState;
                if (!isFsmStopped && newState) fsmDeviceInterface.transmitUserData(usertype, 0, new double[1]);
            }
            catch (Exception e) {
                stackTrace(e);
            }
            prevState = nextState;
        }
        try {
            usertype[0] = 2;
            if (!isFsmStopped) fsmDeviceInterface.transmitUserData(usertype, 0, new double[1]);
        }
        catch (Exception e) {
            stackTrace(e);
        }
        // Compares the state returned by the final step: true when, for example, state n returns n
        // itself, false when it moves on to another state.
        return prevState == n;
    }

    /**
     * Order is required: nested machines, header, device interface, lengths and globals are set up
     * first; each category's buffers are then built, and setStatusIndices needs statusMapping from
     * setupStatusMapping. setData must stay last because it passes on the buffers created by all
     * the setup calls. A new global map replaces any earlier one on each call.
     */
    public void setup(FsmDeviceInterface fdi) {
        global = new HashMap();
        FsmDefinitions.setupNestedFsms(this, nestedFsmLevel, fdi);
        FsmDefinitions.setHeader(this, this);
        FsmDefinitions.setupDeviceInterface(this, fdi);
        FsmDefinitions.updateLengths(this);
        FsmDefinitions.mapGlobal(this, global);
        FsmDefinitions.setGlobal(this, global);
        setupDeviceInputs();
        setupEventInputs();
        setupUserInputs();
        setupExternalInputs();
        setupDataBaseInputs();
        setupFileInputs();
        setupPersistentInputs();
        setupScratchData();
        setupScalingInputs();
        setupUnScalingInputs();
        setupOneShotInputs();
        setupMultiShotInputs();
        setupAcnetInputs();
        setupAclInputs();
        setupXmlRpcInputs();
        setupStatusMapping();
        FsmDefinitions.setStatusIndices(this, statusMapping);
        setData(inputDeviceData, inputEventData, inputUserData, inputDataBaseData, scratchData, inputPersistentData, inputScalingData, inputUnScalingData, inputOneShotData, statusData, inputExternalData, inputMultiShotData, inputFileData, inputAcnetData, inputAclData, inputXmlRpcData);
    }

    /**
     * Transient and null until set; while null, each retrieval and transmit below throws inside
     * its try block and is only logged.
     */
    private transient FsmDeviceInterface fsmDeviceInterface = null;

    public void setDeviceInterface(FsmDeviceInterface fdi) {
        fsmDeviceInterface = fdi;
    }


    /**
     * Unpacks the sixteen category slots in the same order that the private setData builds them;
     * slots 4 and 9 are scratch and status, stored as row 0 of a two-row wrapper.
     */
    public void setData(double[][][] inputData) {
        setData(inputData[0], inputData[1], inputData[2], inputData[3], inputData[4][0], inputData[5], inputData[6], inputData[7], inputData[8], inputData[9][0], inputData[10], inputData[11], inputData[12], inputData[13], inputData[14], inputData[15]);
    }
    private void setData(double[][] inputDeviceData, double[][] inputEventData, double[][] inputUserData, double[][] inputDataBaseData, double[] scratchData, double[][] inputPersistentData, double[][] inputScalingData, double[][] inputUnScalingData, double[][] inputOneShotData, double[] statusData, double[][] inputExternalData, double[][] inputMultiShotData, double[][] inputFileData, double[][] inputAcnetData, double[][] inputAclData, double[][] inputXmlRpcData) {
        this.inputDeviceData = inputDeviceData;
        this.inputEventData = inputEventData;
        this.inputUserData = inputUserData;
        this.inputDataBaseData = inputDataBaseData;
        this.inputPersistentData = inputPersistentData;
        this.scratchData = scratchData;
        this.inputScalingData = inputScalingData;
        this.inputUnScalingData = inputUnScalingData;
        this.inputOneShotData = inputOneShotData;
        this.statusData = statusData;
        this.inputExternalData = inputExternalData;
        this.inputMultiShotData = inputMultiShotData;
        this.inputFileData = inputFileData;
        this.inputAcnetData = inputAcnetData;
        this.inputAclData = inputAclData;
        this.inputXmlRpcData = inputXmlRpcData;
        // Scratch and status are single arrays, so each is wrapped as row 0 with a null row 1 to
        // give all sixteen slots the same two-row shape.
        double[][] scratchData1 = {scratchData, null};
        double[][] statusData1 = {statusData, null};
        double[][][] inputData = {inputDeviceData, inputEventData, inputUserData, inputDataBaseData, scratchData1, inputPersistentData, inputScalingData, inputUnScalingData, inputOneShotData, statusData1, inputExternalData, inputMultiShotData, inputFileData, inputAcnetData, inputAclData, inputXmlRpcData};
        // A fresh empty map is passed on every call.
        FsmDefinitions.setData(this, fsmDeviceInterface, inputData, new HashMap());
    }

// populateInputs places the most recently gathered data in the inputs
    private void populateInputs(int prevState) {
        // The flag is checked again before every category, so a stop set during one retrieval
        // skips all later ones. Event, user and external inputs ignore the state argument; the
        // others use it.
        if (!isFsmStopped) populateDeviceInputs(prevState);
        if (!isFsmStopped) populateEventInputs();
        if (!isFsmStopped) populateUserInputs();
        if (!isFsmStopped) populateExternalInputs();
        if (!isFsmStopped) populateDataBaseInputs(prevState);
        if (!isFsmStopped) populateFileInputs(prevState);
        if (!isFsmStopped) populatePersistentInputs(prevState);
        if (!isFsmStopped) populateScalingInputs(prevState);
        if (!isFsmStopped) populateUnScalingInputs(prevState);
        if (!isFsmStopped) populateOneShotInputs(prevState);
        if (!isFsmStopped) populateMultiShotInputs(prevState);
        if (!isFsmStopped) populateAcnetInputs(prevState);
        if (!isFsmStopped) populateAclInputs(prevState);
        if (!isFsmStopped) populateXmlRpcInputs(prevState);
    }
    /**
     * The device category's size and source come from setup; the data holds two rows, row 0 from
     * FsmDefinitions and row 1 a zeroed array of the same length.
     */
    private transient int       inputDeviceSize = 0;
    private transient int[]     inputDeviceSource = null;
    private transient double[][] inputDeviceData = null;
    public int[] getInputDeviceSource() { return inputDeviceSource; }
    public int getInputDeviceSize() { return inputDeviceSize; }

    private void setupDeviceInputs() {
        // The returned array holds the size as an Integer in slot 0, the source in slot 1 and the
        // initial data in slot 2; a null slot 0 would fail on unboxing.
        Object[] deviceObject = FsmDefinitions.setupObjectInputs(-2, this, 256, 252, 4, 7);
        inputDeviceSize = (Integer)deviceObject[0];
        inputDeviceSource = (int[])deviceObject[1];
        inputDeviceData = new double[2][];
        inputDeviceData[0] = (double[])deviceObject[2];
        // Row 1 is allocated only when row 0 exists, so both rows stay the same length or both
        // null.
        inputDeviceData[1] = (deviceObject[2] == null) ? null : new double[inputDeviceData[0].length];
    }

    private void populateDeviceInputs(int prevState) {
        try {
            // Each returned row replaces a row reference within the same outer array, which is the
            // object passed to setData; a result with more than two rows throws after the first
            // two are replaced and the exception is only logged.
            double[][] x = fsmDeviceInterface.retrieveDeviceData(id, prevState);
            for (int i = 0; x != null && i < x.length; i++) {
                inputDeviceData[i] = x[i];
            }
        }
        catch (Exception e) {
            stackTrace(e);
        }
    }

    private transient int       inputEventSize = 0;
    private transient int[]     inputEventSource = null;
    private transient double[][] inputEventData = null;
    public int[] getInputEventSource() { return inputEventSource; }
    public int getInputEventSize() { return inputEventSize; }
    public void setInputEventSize(int size) { inputEventSize = size; }

    private void setupEventInputs() {
        Object[] eventObject = FsmDefinitions.setupObjectInputs(-3, this, 3, 2, 4, 2);
        inputEventSize = (Integer)eventObject[0];
        inputEventSource = (int[])eventObject[1];
        inputEventData = new double[2][];
        inputEventData[0] = (double[])eventObject[2];
        inputEventData[1] = (eventObject[2] == null) ? null : new double[inputEventData[0].length];
    }

    private void populateEventInputs() {
        try {
            // The whole event result replaces the rows of the event buffer the same way as for
            // devices, independent of the current state.
            double[][] x = fsmDeviceInterface.retrieveEventData(id);
            for (int i = 0; x != null && i < x.length; i++) {
                inputEventData[i] = x[i];
            }
        }
        catch (Exception e) {
            stackTrace(e);
        }
    }

    private transient int inputUserSize = 0;
    private transient double[][] inputUserData = null;
    private transient int[][] inputUserSource = null;
    public int getInputUserSize() { return inputUserSize; }

    /**
     * Looks up where among [key, offset] pairs and returns the offset of the first matching key,
     * or where unchanged if none matches or no source exists. With pairs {5,12} and {7,20},
     * getUserOffset(7) returns 20 and getUserOffset(9) returns 9.
     */
    public int getUserOffset(int where) {
        boolean done = false;
        for (int i = 0; !done && inputUserSource != null && i < inputUserSource.length; i++) {
            done = (inputUserSource[i][0] == where);
            where = done ? inputUserSource[i][1]: where;
        }
        return where;
    }

    private void setupUserInputs() {
        // This five-argument form returns the source as pairs of ints rather than a flat array,
        // which getUserOffset depends on.
        Object[] userObject = FsmDefinitions.setupObjectInputs(-9, this, 3, 4, 4);
        inputUserSize = (Integer)userObject[0];
        inputUserSource = (int[][])userObject[1];
        inputUserData = new double[2][];
        inputUserData[0] = (double[])userObject[2];
        inputUserData[1] = (userObject[2] == null) ? null : new double[inputUserData[0].length];
    }
    
    private void populateUserInputs() {
        try {
            // With a size of zero the device interface is not asked for user data and the buffer
            // keeps its previous rows.
            double[][] x = (inputUserSize == 0) ? null : fsmDeviceInterface.retrieveUserData(id); 
            for (int i = 0; x != null && i < x.length; i++) {
                inputUserData[i] = x[i];
            }
        }
        catch (Exception e) {
            stackTrace(e);
        }
    }

    private transient int inputExternalSize = 0;
    private transient double[][] inputExternalData = null;
    private transient int[][] inputExternalSource = null;
    public int getInputExternalSize() { return inputExternalSize; }

    /**
     * Same first-match lookup as getUserOffset, over the external source pairs.
     */
    public int getExternalOffset(int where) {
        boolean done = false;
        for (int i = 0; !done && inputExternalSource != null && i < inputExternalSource.length; i++) {
            done = (inputExternalSource[i][0] == where);
            where = done ? inputExternalSource[i][1]: where;
        }
        return where;
    }

    private void setupExternalInputs() {
        Object[] externalObject = FsmDefinitions.setupObjectInputs(-16, this, 5, 6, 3);
        inputExternalSize = (Integer)externalObject[0];
        inputExternalSource = (int[][])externalObject[1];
        inputExternalData = new double[2][];
        inputExternalData[0] = (double[])externalObject[2];
        inputExternalData[1] = (externalObject[2] == null) ? null : new double[inputExternalData[0].length];
    }

    private void populateExternalInputs() {
        try {
            // As for user data, a size of zero skips the retrieval.
            double[][] x = (inputExternalSize == 0) ? null : fsmDeviceInterface.retrieveExternalData(id); 
            for (int i = 0; x != null && i < x.length; i++) {
                inputExternalData[i] = x[i];
            }
        }
        catch (Exception e) {
            stackTrace(e);
        }
    }

    private transient double[] scratchData = null;
    private void setupScratchData() {
        // The size comes back as a double and is truncated to int by the cast.
        scratchData = new double[(int)FsmDefinitions.getScratchDataSize(this, 0d)];
    }

    /**
     * Each info row describes one database entry: column 0 the state it belongs to, 1 and 2 the
     * factors of its length, 3 its offset in the data rows, 4 its run mode, 5 and 6 a scratch
     * slice, and 15 a first-run marker.
     */
    private transient int[][] dataBaseInfo = null;
    private transient String[] dataBaseSql = null;
    private transient double[][] inputDataBaseData = null;

    private void setupDataBaseInputs() {
        // For these categories slot 1 holds the info rows, slot 2 the query texts and slot 3 the
        // initial data.
        Object[] dataBaseObject = FsmDefinitions.setupObjectInputs(-4, this);
        dataBaseInfo = (int[][])dataBaseObject[1];
        dataBaseSql = (String[])dataBaseObject[2];
        inputDataBaseData = new double[2][];
        inputDataBaseData[0] = (double[])dataBaseObject[3];
        inputDataBaseData[1] = (dataBaseObject[3] == null) ? null : new double[inputDataBaseData[0].length];
    }

    /**
     * An entry runs only while the machine is in its state. Column 15 at 0 forces a run, mode 1
     * runs every pass, and mode 2 runs then becomes -2 until a pass in another state flips it
     * back. With mode 2 and state 3, the first pass in 3 runs, later passes in 3 do not, and the
     * next visit to 3 runs again.
     */
    private void populateDataBaseInputs(int prevState) {
        double[][] x = null;
        int[] dataType = null;
        boolean doit = (dataBaseInfo != null && dataBaseInfo.length != 0);
        try {
            for (int i = 0; doit && i < dataBaseInfo.length; i++) {
                int scratchOffset, scratchLength, inputLength, inputOffset;
                double[] argument;
                String sql;
                boolean sameState = (dataBaseInfo[i][0] == prevState);
                boolean updateScratch = (dataBaseInfo[i][15] == 0);
                boolean aperiodic = (dataBaseInfo[i][4] == 1);
                boolean periodic = (dataBaseInfo[i][4] == 2);
                boolean onenter = (dataBaseInfo[i][4] == -2);
                boolean runit = updateScratch || aperiodic || periodic;
                runit = runit && sameState;
                periodic = periodic && sameState;
                onenter = onenter && !sameState;
                if (periodic) dataBaseInfo[i][4] = -2;
                if (onenter) dataBaseInfo[i][4] = 2;
                // Marks the first run as done so column 15 alone no longer triggers further runs.
                if (runit) dataBaseInfo[i][15] = 1;
                if (runit) {
                    scratchLength = dataBaseInfo[i][6];
                    scratchOffset = dataBaseInfo[i][5];
                    inputLength = dataBaseInfo[i][1] * dataBaseInfo[i][2];
                    // The scratch slice from column 5 with length column 6 becomes the arguments;
                    // the query text yields the data types and, with those arguments substituted,
                    // the query sent.
                    argument = new double[scratchLength];
                    for (int j = 0; j < scratchLength; j++) argument[j] = scratchData[scratchOffset + j];
                    dataType = FsmDefinitions.parseSql(dataBaseSql[i]);
                    sql = FsmDefinitions.parseSql(true, dataBaseSql[i], argument);
                    x = null;
                    try {
                        x = fsmDeviceInterface.retrieveDataBaseData(id, sql, dataType);
                    }
                    catch (Exception e) {
                        // On failure row 0 stays zero and every value of row 1 holds the code that
                        // translateException returns for this category.
                        x = new double[2][inputLength];
                        for (int j = 0; j < inputLength; j++) x[1][j] = FsmDefinitions.translateException(-4, e);
                    }
                    inputOffset = dataBaseInfo[i][3];
                    // Copies inputLength values per row starting at column 3, with zeros where a
                    // row is null or short. Length 2 by 3 at offset 10 with a 4-value row fills
                    // slots 10 to 13 and zeroes 14 and 15; any exception here ends the loop for
                    // the remaining entries.
                    for (int j = 0; x != null && j < x.length; j++) {
                        for (int k = 0; k < inputLength; k++) {
                            boolean setit = (x[j] != null && k < x[j].length);
                            inputDataBaseData[j][inputOffset + k] = setit ? x[j][k] : 0d;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            stackTrace(e);
        }
    }

    private transient int[][] fileInfo = null;
    private transient String[] fileSql = null;
    private transient double[][] inputFileData = null;

    private void setupFileInputs() {
        Object[] fileObject = FsmDefinitions.setupObjectInputs(-18, this);
        fileInfo = (int[][])fileObject[1];
        fileSql = (String[])fileObject[2];
        inputFileData = new double[2][];
        inputFileData[0] = (double[])fileObject[3];
        inputFileData[1] = (fileObject[3] == null) ? null : new double[inputFileData[0].length];
    }

    /**
     * Same run-mode and first-run scheme as the database inputs, but the query text is passed
     * without data types and failures are translated with this category's own code.
     */
    private void populateFileInputs(int prevState) {
        double[][] x = null;
        boolean doit = (fileInfo != null && fileInfo.length != 0);
        try {
            for (int i = 0; doit && i < fileInfo.length; i++) {
                int scratchOffset, scratchLength, inputLength, inputOffset;
                double[] argument;
                String sql;
                boolean sameState = (fileInfo[i][0] == prevState);
                boolean updateScratch = (fileInfo[i][15] == 0);
                boolean aperiodic = (fileInfo[i][4] == 1);
                boolean periodic = (fileInfo[i][4] == 2);
                boolean onenter = (fileInfo[i][4] == -2);
                boolean runit = updateScratch || aperiodic || periodic;
                runit = runit && sameState;
                periodic = periodic && sameState;
                onenter = onenter && !sameState;
                if (periodic) fileInfo[i][4] = -2;
                if (onenter) fileInfo[i][4] = 2;
                if (runit) fileInfo[i][15] = 1;
                if (runit) {
                    scratchLength = fileInfo[i][6];
                    scratchOffset = fileInfo[i][5];
                    inputLength = fileInfo[i][1] * fileInfo[i][2];
                    argument = new double[scratchLength];
                    for (int j = 0; j < scratchLength; j++) argument[j] = scratchData[scratchOffset + j];
                    sql = FsmDefinitions.parseSql(true, fileSql[i], argument);
                    x = null;
                    try {
                        // The whole substituted text goes to the device interface as the file
                        // request.
                        x = fsmDeviceInterface.retrieveFileData(id, sql);
                    }
                    catch (Exception e) {
                        x = new double[2][inputLength];
                        for (int j = 0; j < inputLength; j++) x[1][j] = FsmDefinitions.translateException(-18, e);
                    }
                    inputOffset = fileInfo[i][3];
                    for (int j = 0; x != null && j < x.length; j++) {
                        for (int k = 0; k < inputLength; k++) {
                            boolean setit = (x[j] != null && k < x[j].length);
                            inputFileData[j][inputOffset + k] = setit ? x[j][k] : 0d;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            stackTrace(e);
        }
    }

    private transient int[][] persistentInfo = null;
    private transient double[][] inputPersistentData = null;

    private void setupPersistentInputs() {
        Object[] persistentObject = FsmDefinitions.setupObjectInputs(-10, this);
        persistentInfo = (int[][])persistentObject[1];
        inputPersistentData = new double[2][];
        inputPersistentData[0] = (double[])persistentObject[3];
        inputPersistentData[1] = (persistentObject[3] == null) ? null : new double[inputPersistentData[0].length];
    }

    /**
     * No run mode or first-run marker here: every entry whose state matches is fetched on every
     * pass, using the key in column 4.
     */
    private void populatePersistentInputs(int prevState) {
        boolean doit = (persistentInfo != null && persistentInfo.length != 0);
        try {
            for (int i = 0; doit && i < persistentInfo.length; i++) {
                if (persistentInfo[i][0] == prevState) {
                    int inputOffset, key, inputLength;
                    inputOffset = persistentInfo[i][3];
                    key = persistentInfo[i][4];
                    inputLength = persistentInfo[i][1] * persistentInfo[i][2];
                    double[][] x = null;
                    try {
                        x = fsmDeviceInterface.retrievePersistentData(id, key);
                    }
                    catch (Exception e) {
                        // On failure row 1 is filled with the translated error code, as for the
                        // other categories.
                        x = new double[2][inputLength];
                        for (int j = 0; j < inputLength; j++) x[1][j] = FsmDefinitions.translateException(-10, e);
                    }
                    for (int j = 0; x != null && j < x.length; j++) {
                        for (int k = 0; k < inputLength; k++) {
                            boolean setit = (x[j] != null && k < x[j].length);
                            inputPersistentData[j][inputOffset + k] = setit ? x[j][k] : 0d;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            stackTrace(e);
        }
    }

    private transient int[][] scalingInfo = null;
    private transient double[][] inputScalingData = null;

    private void setupScalingInputs() {
        Object[] scalingObject = FsmDefinitions.setupObjectInputs(-11, this);
        scalingInfo = (int[][])scalingObject[1];
        inputScalingData = new double[2][];
        inputScalingData[0] = (double[])scalingObject[3];
        inputScalingData[1] = (scalingObject[3] == null) ? null : new double[inputScalingData[0].length];
    }

    /**
     * Entries for the current state are fetched every pass; columns 4 to 8 are passed to the
     * device interface and column 9 gives the scratch offset for inputLength parameter values.
     */
    private void populateScalingInputs(int prevState) {
        boolean doit = (scalingInfo != null && scalingInfo.length != 0);
        try {
            for (int i = 0; doit && i < scalingInfo.length; i++) {
                if (prevState == scalingInfo[i][0]) {
                    int inputLength, inputOffset, deviceIndex, attributeIndex, deviceNindex, readingIndex;
                    int paramOffset;
                    inputLength = scalingInfo[i][1] * scalingInfo[i][2];
                    inputOffset = scalingInfo[i][3];
                    deviceIndex = scalingInfo[i][4];
                    attributeIndex = scalingInfo[i][5];
                    deviceNindex = scalingInfo[i][6];
                    readingIndex = scalingInfo[i][7];
                    paramOffset = scalingInfo[i][9];
                    double[] parameterData = new double[inputLength];
                    double[][] x = null;
                    // The parameter slice has the same length as the result, one value per input
                    // slot.
                    for (int j = 0; j < inputLength; j++) parameterData[j] = scratchData[paramOffset + j];
                    try {
                        x = fsmDeviceInterface.retrieveScaledData(id, deviceIndex, attributeIndex, deviceNindex, readingIndex, scalingInfo[i][8], parameterData);
                    }
                    catch (Exception e) {
                        x = new double[2][inputLength];
                        for (int j = 0; j < inputLength; j++) x[1][j] = FsmDefinitions.translateException(-11, e);
                    }
                    for (int j = 0; x != null && j < x.length; j++) {
                        for (int k = 0; k < inputLength; k++) {
                            boolean setit = (x[j] != null && k < x[j].length);
                            inputScalingData[j][inputOffset + k] = setit ? x[j][k] : 0d;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            stackTrace(e);
        }
    }

    private transient int[][] unScalingInfo = null;
    private transient double[][] inputUnScalingData = null;

    private void setupUnScalingInputs() {
        Object[] scalingObject = FsmDefinitions.setupObjectInputs(-12, this);
        unScalingInfo = (int[][])scalingObject[1];
        inputUnScalingData = new double[2][];
        inputUnScalingData[0] = (double[])scalingObject[3];
        inputUnScalingData[1] = (scalingObject[3] == null) ? null : new double[inputUnScalingData[0].length];
    }

    /**
     * Same as the scaling inputs, with four columns passed on and the parameter offset in column
     * 7.
     */
    private void populateUnScalingInputs(int prevState) {
        boolean doit = (unScalingInfo != null && unScalingInfo.length != 0);
        try {
            for (int i = 0; doit && i < unScalingInfo.length; i++) {
                if (prevState == unScalingInfo[i][0]) {
                    int inputLength, inputOffset, deviceIndex, attributeIndex, deviceNindex;
                    int paramOffset;
                    inputLength = unScalingInfo[i][1] * unScalingInfo[i][2];
                    inputOffset = unScalingInfo[i][3];
                    deviceIndex = unScalingInfo[i][4];
                    attributeIndex = unScalingInfo[i][5];
                    deviceNindex = unScalingInfo[i][6];
                    paramOffset = unScalingInfo[i][7];
                    double[] parameterData = new double[inputLength];
                    double[][] x = null;
                    for (int j = 0; j < inputLength; j++) parameterData[j] = scratchData[paramOffset + j];
                    try {
                        x = fsmDeviceInterface.retrieveUnScaledData(id, deviceIndex, attributeIndex, deviceNindex, parameterData);
                    }
                    catch (Exception e) {
                        x = new double[2][inputLength];
                        for (int j = 0; j < inputLength; j++) x[1][j] = FsmDefinitions.translateException(-12, e);
                    }
                    for (int j = 0; x != null && j < x.length; j++) {
                        for (int k = 0; k < inputLength; k++) {
                            boolean setit = (x[j] != null && k < x[j].length);
                            inputUnScalingData[j][inputOffset + k] = setit ? x[j][k] : 0d;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            stackTrace(e);
        }
    }

    private transient int[] inputOneShotSource = null;
    private transient double[][] inputOneShotData = null;

    private void setupOneShotInputs() {
        Object[] oneShotObject = FsmDefinitions.setupObjectInputs(-13, this, 256, 252, 0, 0);
        inputOneShotSource = (int[])oneShotObject[1];
        inputOneShotData = new double[2][];
        inputOneShotData[0] = (double[])oneShotObject[2];
        inputOneShotData[1] = (oneShotObject[2] == null) ? null : new double[inputOneShotData[0].length];
    }

    /**
     * The source is a flat int array in 256-slot blocks, one per entry: slots 1 and 2 give the
     * length factors, 4 to 9 the values passed on, 10 the run mode, 11 the first-run marker, and
     * 12 onward a state list that a 0 ends. Matching entries are fetched together in one batched
     * call.
     */
    private void populateOneShotInputs(int prevState) {
        int iarr;
        boolean run = false;
        boolean doit = (inputOneShotSource != null);
        // Integer division, so a trailing partial block is ignored.
        int maxi = (inputOneShotSource == null) ? 0 : inputOneShotSource.length / 256;
        try {
            int pos = 0;
            int nrun = 0;
            // Fixed capacity of 1024 running entries; more would throw, and the exception is only
            // logged.
            int[] fred = new int[1024];
            int[] ned  = new int[1024];
            int[] barney = new int[1024];
            int[] smurf  = new int[1024];
            int[] wilma  = new int[1024];
            int[] betty  = new int[1024];
            int[] pebbles = new int[1024];
            int[] offset = new int[1024];
            for (int i = 0; doit && i < maxi; i++) {
                // each source entry occupies 256 slots; the state list starts at slot 12
                iarr = 256 * i;
                boolean updateScratch = (inputOneShotSource[iarr + 11] == 0);
                boolean aperiodic = (inputOneShotSource[iarr + 10] == 1);
                boolean periodic = (inputOneShotSource[iarr + 10] == 2);
                boolean onenter = (inputOneShotSource[iarr + 10] == -2);
                // An entry whose mode and marker fit none of the four cases is not scanned and
                // never runs.
                boolean range = updateScratch || aperiodic || periodic || onenter;
                int j = iarr + 12;
                boolean cmp = false;
                boolean cmp2 = false;
                // The scan stops at the first slot equal to 0 or to the state. When the state is
                // 0, a terminating 0 is itself a match, so any list ending within its block
                // matches state 0.
                while (range && !cmp && !cmp2 && j < iarr + 256) {
                    cmp = (inputOneShotSource[j] == 0);
                    cmp2 = (inputOneShotSource[j] == prevState);
                    j++;
                }
                // A matched entry in mode -2 does not run; it flips back to 2 only on a pass where
                // the state is not in its list.
                run = cmp2 && !onenter;
                if (periodic && cmp2) inputOneShotSource[iarr + 10] = -2;
                if (onenter && !cmp2) inputOneShotSource[iarr + 10] = 2;
                if (run) {
                    inputOneShotSource[iarr + 11] = 1;
                    fred[nrun] = inputOneShotSource[iarr + 4];
                    ned[nrun] = inputOneShotSource[iarr + 5];
                    barney[nrun] = inputOneShotSource[iarr + 6];
                    smurf[nrun] = inputOneShotSource[iarr + 7];
                    wilma[nrun] = inputOneShotSource[iarr + 8];
                    betty[nrun] = inputOneShotSource[iarr + 9];
                    pebbles[nrun] = inputOneShotSource[iarr + 1] * inputOneShotSource[iarr + 2];
                    offset[nrun] = pos;
                    nrun++;
                }
                // pos advances for every entry, running or not, so each keeps a fixed place in the
                // data rows: with lengths 4, 6 and 2 where only the first and third run, their
                // offsets are 0 and 10.
                pos += inputOneShotSource[iarr + 1] * inputOneShotSource[iarr + 2];
            }
            // Nothing is requested when no entry runs, so the buffers keep their previous values.
            double[][] x = (nrun == 0) ? null : fsmDeviceInterface.retrieveOneShotData(id, nrun, fred, ned, barney, smurf, wilma, betty, pebbles);
            // Each result row holds the running entries' values back to back in run order, and xi
            // walks that row. setit is decided once at the start of each entry, so an entry whose
            // first value lies past the row's end is zero-filled.
            for (int i = 0; x != null && i < x.length; i++) {
                int xi = 0;
                for (int rim = 0; rim < nrun; rim++) {
                    boolean setit = (x[i] != null && xi < x[i].length);
                    for (int ri = 0; ri < pebbles[rim]; ri++) {
                        int inputOffset = offset[rim];
                        inputOneShotData[i][ri + inputOffset] = setit ? x[i][xi] : 0d;
                        xi++;
                    }
                }
            }
        }
        catch (Exception e) {
            stackTrace(e);
        }
    }

    private transient int[] inputMultiShotSource = null;
    private transient double[][] inputMultiShotData = null;

    private void setupMultiShotInputs() {
        Object[] oneShotObject = FsmDefinitions.setupObjectInputs(-17, this, 256, 252, 0, 0);
        inputMultiShotSource = (int[])oneShotObject[1];
        inputMultiShotData = new double[2][];
        inputMultiShotData[0] = (double[])oneShotObject[2];
        inputMultiShotData[1] = (oneShotObject[2] == null) ? null : new double[inputMultiShotData[0].length];
    }

    /**
     * Same block scheme as the one-shot inputs shifted by one slot: mode in slot 11, first-run
     * marker in 12, state list from 13, and slot 10 gathered into fusion as an extra value per
     * entry.
     */
    private void populateMultiShotInputs(int prevState) {
        int iarr;
        boolean run = false;
        boolean doit = (inputMultiShotSource != null);
        int maxi = (inputMultiShotSource == null) ? 0 : inputMultiShotSource.length / 256;
        try {
            int pos = 0;
            int nrun = 0;
            int[] fred = new int[1024];
            int[] ned  = new int[1024];
            int[] barney = new int[1024];
            int[] smurf  = new int[1024];
            int[] wilma  = new int[1024];
            int[] betty  = new int[1024];
            int[] pebbles = new int[1024];
            int[] offset = new int[1024];
            int[] fusion = new int[1024];
            for (int i = 0; doit && i < maxi; i++) {
                // each source entry occupies 256 slots; the state list starts at slot 13
                iarr = 256 * i;
                boolean updateScratch = (inputMultiShotSource[iarr + 12] == 0);
                boolean aperiodic = (inputMultiShotSource[iarr + 11] == 1);
                boolean periodic = (inputMultiShotSource[iarr + 11] == 2);
                boolean onenter = (inputMultiShotSource[iarr + 11] == -2);
                boolean range = updateScratch || aperiodic || periodic || onenter;
                int j = iarr + 13;
                boolean cmp = false;
                boolean cmp2 = false;
                // As for one-shots, a 0 slot ends the list and counts as a match when the state is
                // 0.
                while (range && !cmp && !cmp2 && j < iarr + 256) {
                    cmp = (inputMultiShotSource[j] == 0);
                    cmp2 = (inputMultiShotSource[j] == prevState);
                    j++;
                }
                run = cmp2 && !onenter;
                if (periodic && cmp2) inputMultiShotSource[iarr + 11] = -2;
                if (onenter && !cmp2) inputMultiShotSource[iarr + 11] = 2;
                if (run) {
                    inputMultiShotSource[iarr + 12] = 1;
                    fred[nrun] = inputMultiShotSource[iarr + 4];
                    ned[nrun] = inputMultiShotSource[iarr + 5];
                    barney[nrun] = inputMultiShotSource[iarr + 6];
                    smurf[nrun] = inputMultiShotSource[iarr + 7];
                    wilma[nrun] = inputMultiShotSource[iarr + 8];
                    betty[nrun] = inputMultiShotSource[iarr + 9];
                    fusion[nrun] = inputMultiShotSource[iarr + 10];
                    pebbles[nrun] = inputMultiShotSource[iarr + 1] * inputMultiShotSource[iarr + 2];
                    offset[nrun] = pos;
                    nrun++;
                }
                // Offsets advance for every entry so each one's values land at the same place
                // whether or not it ran.
                pos += inputMultiShotSource[iarr + 1] * inputMultiShotSource[iarr + 2];
            }
            // One batched call covers every running entry, with fusion passed alongside the other
            // per-entry arrays.
            double[][] x = (nrun == 0) ? null : fsmDeviceInterface.retrieveMultiShotData(id, nrun, fred, ned, barney, smurf, wilma, betty, fusion, pebbles);
            for (int i = 0; x != null && i < x.length; i++) {
                int xi = 0;
                for (int rim = 0; rim < nrun; rim++) {
                    boolean setit = (x[i] != null && xi < x[i].length);
                    for (int ri = 0; ri < pebbles[rim]; ri++) {
                        int inputOffset = offset[rim];
                        inputMultiShotData[i][ri + inputOffset] = setit ? x[i][xi] : 0d;
                        xi++;
                    }
                }
            }
        }
        catch (Exception e) {
            stackTrace(e);
        }
    }

    private transient int[][] acnetInfo = null;
    private transient String[] acnetSql = null;
    private transient double[][] inputAcnetData = null;

    private void setupAcnetInputs() {
        Object[] acnetObject = FsmDefinitions.setupObjectInputs(-22, this);
        acnetInfo = (int[][])acnetObject[1];
        acnetSql = (String[])acnetObject[2];
        inputAcnetData = new double[2][];
        inputAcnetData[0] = (double[])acnetObject[3];
        inputAcnetData[1] = (acnetObject[3] == null) ? null : new double[inputAcnetData[0].length];
    }

    /**
     * Here column 15 holds both the first-run marker (0) and the run mode (1, 2 or -2). After the
     * first run it becomes the mode that the parsed request reports in unused[0], or -1 if that is
     * 0, and -1 matches no mode so the entry stops running.
     */
    private void populateAcnetInputs(int prevState) {
        boolean doit = (acnetInfo != null && acnetInfo.length != 0);
        try {
            for (int i = 0; doit && i < acnetInfo.length; i++) {
                boolean sameState = (acnetInfo[i][0] == prevState);
                boolean updateScratch = (acnetInfo[i][15] == 0);
                boolean aperiodic = (acnetInfo[i][15] == 1);
                boolean periodic = (acnetInfo[i][15] == 2);
                boolean onenter = (acnetInfo[i][15] == -2);
                boolean runit = updateScratch || aperiodic || periodic;
                runit = runit && sameState;
                periodic = periodic && sameState;
                onenter = onenter && !sameState;
                if (periodic) acnetInfo[i][15] = -2;
                if (onenter) acnetInfo[i][15] = 2;
                if (runit) {
                    int inputLength, inputOffset;
                    inputLength = acnetInfo[i][1] * acnetInfo[i][2];
                    FsmDefinitions.RunAcnet acnet = new FsmDefinitions.RunAcnet(-22);
                    // Parsed twice: first the stored template, then its text with scratch values
                    // substituted from the parsed offset, giving the request that is sent.
                    acnet.parse(acnetSql[i]);
                    acnet.parse(FsmDefinitions.parseData(true, acnet.toString(), acnet.offset, scratchData));
                    // Example: a template reporting mode 2 turns an entry at 0 into a periodic
                    // entry after its first run.
                    if (updateScratch) acnetInfo[i][15] = (acnet.unused[0] == 0) ? -1 : acnet.unused[0];
                    double[][] x = null;
                    try {
                        x = fsmDeviceInterface.retrieveAcnetData(id, acnet);
                    }
                    catch (Exception e) {
                        x = new double[2][inputLength];
                        // Failures fill row 1 with -1 rather than a translated code.
                        for (int j = 0; j < inputLength; j++) x[1][j] = -1d;
                    }
                    inputOffset = acnetInfo[i][3];
                    for (int j = 0; x != null && j < x.length; j++) {
                        // Only as many values as both the entry and the returned row hold are
                        // written; unlike the database inputs, slots beyond a short row keep their
                        // old values.
                        for (int k = 0; k < Math.min(inputLength, x[j].length); k++) {
                            boolean setit = (x[j] != null && k < x[j].length);
                            inputAcnetData[j][inputOffset + k] = setit ? x[j][k] : 0d;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            stackTrace(e);
        }
    }

    private transient int[][] aclInfo = null;
    private transient String[] aclSql = null;
    private transient double[][] inputAclData = null;

    private void setupAclInputs() {
        Object[] aclObject = FsmDefinitions.setupObjectInputs(-21, this);
        aclInfo = (int[][])aclObject[1];
        aclSql = (String[])aclObject[2];
        inputAclData = new double[2][];
        inputAclData[0] = (double[])aclObject[3];
        inputAclData[1] = (aclObject[3] == null) ? null : new double[inputAclData[0].length];
    }

    /**
     * Same combined mode and first-run handling in column 15 and the same two-stage parse as the
     * ACNET inputs, using its own request class and category code.
     */
    private void populateAclInputs(int prevState) {
        boolean doit = (aclInfo != null && aclInfo.length != 0);
        try {
            for (int i = 0; doit && i < aclInfo.length; i++) {
                boolean sameState = (aclInfo[i][0] == prevState);
                boolean updateScratch = (aclInfo[i][15] == 0);
                boolean aperiodic = (aclInfo[i][15] == 1);
                boolean periodic = (aclInfo[i][15] == 2);
                boolean onenter = (aclInfo[i][15] == -2);
                boolean runit = updateScratch || aperiodic || periodic;
                runit = runit && sameState;
                periodic = periodic && sameState;
                onenter = onenter && !sameState;
                if (periodic) aclInfo[i][15] = -2;
                if (onenter) aclInfo[i][15] = 2;
                if (runit) {
                    int inputLength, inputOffset;
                    inputLength = aclInfo[i][1] * aclInfo[i][2];
                    FsmDefinitions.RunAcl acl = new FsmDefinitions.RunAcl(-21);
                    acl.parse(aclSql[i]);
                    acl.parse(FsmDefinitions.parseData(true, acl.toString(), acl.offset, scratchData));
                    // After the first run the mode comes from the parsed request, or -1 when it
                    // reports 0, which stops later runs.
                    if (updateScratch) aclInfo[i][15] = (acl.unused[0] == 0) ? -1 : acl.unused[0];
                    double[][] x = null;
                    try {
                        x = fsmDeviceInterface.retrieveAclData(id, acl);
                    }
                    catch (Exception e) {
                        x = new double[2][inputLength];
                        // As with ACNET, failures set every row 1 value to -1.
                        for (int j = 0; j < inputLength; j++) x[1][j] = -1d;
                    }
                    inputOffset = aclInfo[i][3];
                    for (int j = 0; x != null && j < x.length; j++) {
                        for (int k = 0; k < Math.min(inputLength, x[j].length); k++) {
                            boolean setit = (x[j] != null && k < x[j].length);
                            inputAclData[j][inputOffset + k] = setit ? x[j][k] : 0d;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            stackTrace(e);
        }
    }

    private transient int[][] xmlrpcInfo = null;
    private transient String[] xmlrpcSql = null;
    private transient double[][] inputXmlRpcData = null;

    private void setupXmlRpcInputs() {
        Object[] xmlrpcObject = FsmDefinitions.setupObjectInputs(-20, this);
        xmlrpcInfo = (int[][])xmlrpcObject[1];
        xmlrpcSql = (String[])xmlrpcObject[2];
        inputXmlRpcData = new double[2][];
        inputXmlRpcData[0] = (double[])xmlrpcObject[3];
        inputXmlRpcData[1] = (xmlrpcObject[3] == null) ? null : new double[inputXmlRpcData[0].length];
    }

    /**
     * Same column 15 scheme as ACNET and ACL; the parsed request gives the URL and function, and
     * the scratch values are turned into an argument vector.
     */
    private void populateXmlRpcInputs(int prevState) {
        boolean doit = (xmlrpcInfo != null && xmlrpcInfo.length != 0);
        try {
            for (int i = 0; doit && i < xmlrpcInfo.length; i++) {
                boolean sameState = (xmlrpcInfo[i][0] == prevState);
                boolean updateScratch = (xmlrpcInfo[i][15] == 0);
                boolean aperiodic = (xmlrpcInfo[i][15] == 1);
                boolean periodic = (xmlrpcInfo[i][15] == 2);
                boolean onenter = (xmlrpcInfo[i][15] == -2);
                boolean runit = updateScratch || aperiodic || periodic;
                runit = runit && sameState;
                periodic = periodic && sameState;
                onenter = onenter && !sameState;
                if (periodic) xmlrpcInfo[i][15] = -2;
                if (onenter) xmlrpcInfo[i][15] = 2;
                if (runit) {
                    int inputLength, inputOffset;
                    inputLength = xmlrpcInfo[i][1] * xmlrpcInfo[i][2];
                    FsmDefinitions.XmlRpc gdx = new FsmDefinitions.XmlRpc(-20);
                    gdx.parse(xmlrpcSql[i]);
                    // The argument vector is built before column 15 is updated, from the
                    // template's unused[1] and the current scratch data.
                    Vector arguments = gdx.parseXmlRpc(true, gdx.unused[1], scratchData);
                    double[][] x = null;
                    if (updateScratch) xmlrpcInfo[i][15] = (gdx.unused[0] == 0) ? -1 : gdx.unused[0];
                    try {
                        x = fsmDeviceInterface.retrieveXmlRpcData(id, gdx.url, gdx.function, arguments);
                    }
                    catch (Exception e) {
                        x = new double[2][inputLength];
                        for (int j = 0; j < inputLength; j++) x[1][j] = -1d;
                    }
                    inputOffset = xmlrpcInfo[i][3];
                    for (int j = 0; x != null && j < x.length; j++) {
                        for (int k = 0; k < Math.min(inputLength, x[j].length); k++) {
                            boolean setit = (x[j] != null && k < x[j].length);
                            inputXmlRpcData[j][inputOffset + k] = setit ? x[j][k] : 0d;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Failures here print regardless of classBugs and then go through stackTrace as well.
            e.printStackTrace();
            stackTrace(e);
        }
    }

    private transient int[][] statusMapping = null;
    protected transient double[] statusData = null;

    public int[][] getStatusMapping() { return statusMapping; }
    public void setStatusData(double[] statusData) { this.statusData = statusData; }
    public double[] getStatusData() { return statusData; }

    /**
     * A temporary 65536-row table is filled by buildStatusMapping, which returns how many rows it
     * used; those rows are kept and statusData gets one value per row.
     */
    private void setupStatusMapping() {
        int[][] statusIndexData = new int[65536][];
        int numStatusIndex = FsmDefinitions.buildStatusMapping(this, 0, 0, statusIndexData);
        statusMapping = new int[numStatusIndex][];
        statusData = new double[numStatusIndex];
        for (int i = 0; i < numStatusIndex; i++) {
            statusMapping[i] = statusIndexData[i];
        }
    }


    /**
     * Resets the header and leaves exactly one fresh state. delete works even before any state
     * exists, because with nStates 0 no element of the null vector is read.
     */
    public void init() {
        name = new String("New");
        enterState = 0;
        exitState = -1;
        delete();
        addStates(1);
    }

    /**
     * Deleting with a null list removes every state and sets nStates to 0 before the vector is
     * dropped.
     */
    public void delete() {
        deleteStates(null);
        states = null;
    }

    /**
     * Takes the id, entry, exit and states of the given machine, each state copied into a new
     * FsmState at this machine's level; the name and nesting level stay as they were.
     */
    public void copy(FsmEmulator compare) {
        delete();
        id = compare.getId();
        enterState = compare.getEnterState();
        exitState = compare.getExitState();
        nStates = compare.getNstates();
        states = new Vector();
        for (int i = 0; i < nStates; i++) {
            FsmState state = new FsmState(nestedFsmLevel, i);
            state.copy(compare.getState(i));
            states.add(state);
        }
    }

    /**
     * New states are numbered after the existing ones: with 2 states, adding 3 creates indices 2,
     * 3 and 4; a count of zero or less changes nothing.
     */
    public void addStates(int n) {
        if (n <= 0) return;
        if (states == null) states = new Vector();
        for (int i = 0; i < n; i++) {
            FsmState state = new FsmState(nestedFsmLevel, i + nStates);
            state.init();
            states.add(state);
        }
        nStates += n;
    }


    /**
     * The indices must be ascending and distinct, because each removal shifts later states down by
     * one and delete[i] - i corrects for that. Deleting {1, 3} from five states removes element 1,
     * then element 2, which was originally 3; the rest are renumbered from 0.
     */
    public void deleteStates(int[] delete) {
        if (delete == null) {
            delete = new int[nStates];
            for (int i = 0; i < nStates; i++) delete[i] = i;
        }
        for (int i = 0; i < delete.length; i++) {
            FsmState d = (FsmState)states.get(delete[i] - i);
            states.remove(d);
            d.delete();
            d = null;
        }
        nStates -= delete.length;
        // Renumbering keeps each state's own index equal to its position in the vector.
        for (int i = 0; i < nStates; i++) ((FsmState)states.get(i)).setIndex(i);
    }
}
