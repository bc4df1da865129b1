/*
 * Runs a finite state machine held as an array of FsmState objects, loaded from and saved to a
 * flat double array, with nested machines attached to states and to the condition groups of
 * transitions and actions. setup passes a device interface through the whole tree, lays out input
 * buffers for devices, events and user data plus a scratch buffer, and hands those same arrays to
 * every nested machine, input and output, so one read from the interface is seen everywhere. The
 * execute variants loop from the enter state, reading inputs, stepping the current state, sending
 * pending outputs and reporting begin, transition and end events. expand, init or copy must fill
 * the states before setup walks them.
 */
package gov.velvetro.controls.applications.FiniteStateMachines.FsmEmulator;

import java.io.Serializable;

/**
 * Finite State Machine emulator: executes the states of an FSM, including nested FSMs,
 * and transfers their inputs and outputs through an FsmDeviceInterface.
 */
public class FsmEmulator implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Written to and read from the first slot of the flat form; being transient, it and every
	 * buffer below are lost on serialization, so only the enter state, exit state, count and
	 * states survive and setup must run again afterwards.
	 */
	private transient int id = 0; 
	private transient String name = null;
	/**
	 * Passed to every state this machine creates and placed in slot 1 of every event it sends;
	 * populateOutputs compares a caller's level with it to tell this machine's own states apart
	 * from the parent state run by executeState.
	 */
	private transient int nestedFsmLevel = 0; // 0 = top level, ...
	
	// input data stuff
	private transient int inputDeviceSize = 0;
	private transient int[] inputDeviceSource = null;  // per device: four source parameters followed by the size of its block in inputDeviceData
	private transient double[] inputDeviceData = null; // [0->inputDeviceSize] = input device data
	
	/**
	 * Sum of the per-source block sizes kept in inputEventSource, and the length of
	 * inputEventData.
	 */
	private transient int inputEventSize = 0;
	private transient int[] inputEventSource = null;  // per event source: two source parameters followed by the size of its block in inputEventData
	private transient double[] inputEventData = null; // [0->inputEventSize] = input event data
	
	/**
	 * Length of inputUserData, as computed by getUserDataSize over this machine and its nested
	 * machines.
	 */
	private transient int inputUserSize = 0;
	private transient int[] inputUserSource = null;
	private transient double[] inputUserData = null; // [0->inputUserSize] = input user data
	
	/**
	 * One array sized by getScratchDataSize and shared by reference with every nested machine,
	 * state, input and output through setData.
	 */
	private transient double[] scratchData = null;
	
	private transient FsmDeviceInterface fsmDeviceInterface = null;
	
	/**
	 * Index of the first state run by each execute variant; each run restarts here rather than
	 * resuming where the previous run stopped.
	 */
	private int enterState = 0;
	/**
	 * The run loops compare the index of the state just executed with this value and stop after
	 * that state has run once.
	 */
	private int exitState = -1;
	private int nStates = 0;
	private FsmState[] state = null;
	
	public FsmEmulator()
	{
		name = "New";
	}	
	
	public FsmEmulator(int nestedFsmLevel)
	{
		this.nestedFsmLevel = nestedFsmLevel;
		name = nestedFsmLevel == 0 ? "New" : "Nested";
	}
	
	/**
	 * Loads the flat form starting at pos and then wires the interface and allocates the buffers;
	 * both steps are needed before any execute call.
	 */
	public FsmEmulator(double[] emulatorData, int pos, int nestedFsmLevel, FsmDeviceInterface fsmDeviceInterface, FsmDataBaseHandler fsmDataBaseHandler)
	{
		this.nestedFsmLevel = nestedFsmLevel;
		name = nestedFsmLevel == 0 ? "New" : "Nested";
		expand(emulatorData, pos, fsmDataBaseHandler);	
		setup(fsmDeviceInterface);
	}
	
	/**
	 * Reads the header (id, enter state, exit state, state count) and then each state's block in
	 * order; every FsmState.expand returns the position just past its own block, and the final
	 * position is returned so a parent can keep reading. Example: starting at pos 10, the header
	 * takes slots 10 to 13 and the first state begins at 14.
	 */
	public int expand(double[] emulatorData, int pos, FsmDataBaseHandler fsmDataBaseHandler)
	{
		id = (int) emulatorData[pos++];
		enterState = (int) emulatorData[pos++];
		exitState = (int) emulatorData[pos++];
		nStates = (int) emulatorData[pos++];
		
		state = new FsmState[nStates];
		
		for (int is=0; is<nStates; is++)
		{
			state[is] = new FsmState(nestedFsmLevel, is);
			pos = state[is].expand(emulatorData, pos, fsmDataBaseHandler);
		}
		return pos;
	}
	
	/**
	 * Writes the same order that expand reads, into an array of getLength values; the two stay
	 * consistent only while each state's compress output is as long as its getLength.
	 */
	public double[] compress()
	{
		int pos = 0;
		double[] fsmData = new double[this.getLength()];
		
		fsmData[pos++] = id;
		fsmData[pos++] = enterState;
		fsmData[pos++] = exitState;
		fsmData[pos++] = nStates;
		
		for (int is=0; is<nStates; is++)
		{
			double[] stateData = state[is].compress();
			for (int j=0; j<stateData.length; j++) fsmData[pos++] = stateData[j];
		}
		
		return fsmData;
	}	
	
	public int getLength()
	{
		// Four header slots (id, enter, exit, count) before the state blocks.
		int length = 4;
		for (int is=0; is<nStates; is++) length += state[is].getLength();
		return length;
	}	
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public int getEnterState()
	{
		return enterState;
	}
	
	public int getExitState()
	{
		return exitState;
	}
	
	public int getNstates()
	{
		return nStates;
	}
	
	public FsmState getState(int index)
	{
		// The index is taken modulo the state count, so with 3 states index 5 returns state 2.
		return state[index % nStates];
	}
	
	public void setEnterState(int enterState)
	{
		this.enterState = enterState;
	}
	
	public void setExitState(int exitState)
	{
		this.exitState = exitState;
	}
	
	@Override
	public String toString()
	{
		return new String("FSM : " + name);
	}
	
	/**
	 * The interface is set first, then the input layouts, which also write offsets into the
	 * inputs' source info; setData runs last because it hands the freshly allocated arrays down
	 * the tree, and calling it earlier would give the inputs the old arrays.
	 */
	public void setup(FsmDeviceInterface fsmDeviceInterface)
	{
		this.setDeviceInterface(fsmDeviceInterface);
		
		this.setupInputDevices();
		this.setupInputEvents();
		this.setupInputUsers();
		this.setupScratchData();
		
		this.setData(inputDeviceData, inputEventData, inputUserData, scratchData);
	}
	
	// runs the FSM without reading inputs or reporting state transitions
	public void execute(boolean running)
	{
		// The local names state, enterState and exitState shadow the fields; the fields are
		// reached through this.
		int state = enterState; 
		
		boolean enterState = true;
		int nextState = state;
		boolean exitState;
		
		do
		{
		  // The enter flag is true on the first cycle and after every change of state, telling the
		  // state it has just been entered.
		  nextState = this.state[state].execute(false, enterState, state, nStates);
		  populateOutputs(nestedFsmLevel, this.state[state]);
		  // The exit test uses the state that has just run, so the exit state executes once before
		  // the loop ends.
		  exitState = (state == this.exitState);
		  enterState = (nextState != state);
		  state = nextState;
		} while (!exitState);
	}
	
	public void execute()
	{
		int state = enterState; 
		
		boolean enterState = true;
		int nextState = state;
		boolean exitState;
		
		int[] fsmData = {0, nestedFsmLevel, 0, 0, 0}; // fsmEvent, nestedFsmLevel, state, nextState, scratch

		try
		{
			fsmData[0] = 1; // FSM begin
			// Every interface call is wrapped so a failure is printed and the run carries on
			// instead of ending.
			fsmDeviceInterface.transmitDeviceData(fsmData, 0, 0, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		do
		{
		   // Unlike execute(boolean), this loop refreshes the shared input buffers before each
		   // state step.
		   populateInputs();  // inputs are read between state executions
		
		   nextState = this.state[state].execute(false, enterState, state, nStates);
		   populateOutputs(nestedFsmLevel, this.state[state]);
		   exitState = (state == this.exitState);
		   enterState = (nextState != state);
		   
		   try
		   {
		      fsmData[0] = 3; // state transition
		      fsmData[2] = state;
		      fsmData[3] = nextState;
		      // A transition event is sent only when the next state differs, so a run 0, 0, 1
		      // reports a single transition from 0 to 1.
		      if (enterState) fsmDeviceInterface.transmitDeviceData(fsmData, 0, 0, 0);
		   }
		   catch (Exception e)
		   {
			  e.printStackTrace();
		   }
		   
		   state = nextState;
		} while (!exitState);
		
		try
		{
			fsmData[0] = 2; // FSM end
			fsmDeviceInterface.transmitDeviceData(fsmData, 0, 0, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// executes this nested FSM inside one state of its parent FSM, until the parent state changes;
	// returns the next parent state
	public int executeState(FsmState inState, int outerState, int outerNstates)
	{
		// Inner state index; outerState, the parent's current index, is advanced alongside it in
		// the same loop.
		int state = enterState; 
		
		boolean innerEnterState = true;
		boolean outerEnterState = true; 
		int nextState = state;
		boolean running = true;
		
		// Row 0 reports for the parent at one level up, row 1 for this machine.
		int[][] fsmData2D = {{0, nestedFsmLevel-1, 0, 0, 0}, {0, nestedFsmLevel, 0, 0, 0}}; // outer and inner FSM: fsmEvent, nestedFsmLevel, state, nextState, scratch

		try
		{
			fsmData2D[1][0] = 1;  // inner FSM begin
			fsmDeviceInterface.transmitDeviceData(fsmData2D[1], 0, 0, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		while (running)
		{
			// inputs are not read on the first cycle
			if (!outerEnterState) populateInputs(); 
			
		   nextState = this.state[state].execute(false, innerEnterState, state, nStates);
		   // The parent state is stepped in the same cycle as the inner state, with true as its
		   // first argument, so both advance together.
		   int nextOuterState = inState.execute(true, outerEnterState, outerState, outerNstates);
		
		   // outputs are set for both, inner and outer
		   populateOutputs(nestedFsmLevel, this.state[state]);
		   // Called with the parent level, which differs from this machine's level, so
		   // populateOutputs sends the parent state's outputs even though that state holds this
		   // nested machine.
		   populateOutputs(nestedFsmLevel-1, inState);
	
		   outerEnterState = (nextOuterState != outerState);
		   // The loop ends on the first cycle in which the parent state picks another state.
		   running = (nextOuterState == outerState);
		   innerEnterState = (nextState != state);
		
		   try
		   {
		      fsmData2D[0][0] = 3; // outer FSM
		      fsmData2D[0][2] = outerState;
		      fsmData2D[0][3] = nextOuterState;
		      fsmData2D[1][0] = 3; // inner FSM
		      fsmData2D[1][2] = state;
		      fsmData2D[1][3] = nextState;
		      // Inside the loop only inner transitions are reported; the parent's single
		      // transition is sent once after the loop ends, using row 0 as filled here in the
		      // last cycle.
		      if (innerEnterState) fsmDeviceInterface.transmitDeviceData(fsmData2D[1], 0, 0, 0);
		   }
		   catch (Exception e)
		   {
			  e.printStackTrace();
		   }
		   
		   state = nextState;
		   // After the last cycle this holds the parent's new state, which is the value returned.
		   outerState = nextOuterState;
		}

		try
		{
			fsmData2D[1][0] = 2; // inner FSM end
			fsmDeviceInterface.transmitDeviceData(fsmData2D[1], 0, 0, 0);

			// outer FSM reports its last transition
			fsmDeviceInterface.transmitDeviceData(fsmData2D[0], 0, 0, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
			
		return outerState;
	}
	
	/**
	 * Runs from enterState until the exit state or endState has run, sending begin, transition and
	 * end events like execute().
	 */
	public boolean executeCondition(int endState)
	{
		int state = enterState; 
		
		boolean enterState = true;
		int nextState = state;
	    boolean exitState;
		
		int[] fsmData = {0, nestedFsmLevel, 0, 0, 0}; // fsmEvent, nestedFsmLevel, state, nextState, scratch

		try
		{
			fsmData[0] = 1; // FSM begin
			fsmDeviceInterface.transmitDeviceData(fsmData, 0, 0, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		do
		{
		   populateInputs();  // inputs are read between state executions
		
		   nextState = this.state[state].execute(false, enterState, state, nStates);
		   // Either index ends the loop after that state has executed once.
		   exitState = (state == this.exitState || state == endState);
		   enterState = (nextState != state);
		   
		   try
		   {
		      fsmData[0] = 3; // state transition
		      fsmData[2] = state;
		      fsmData[3] = nextState;
		      if (enterState) fsmDeviceInterface.transmitDeviceData(fsmData, 0, 0, 0);
		   }
		   catch (Exception e)
		   {
			  e.printStackTrace();
		   }
		   
		   state = nextState;
		} while (!exitState);
		
		try
		{
			fsmData[0] = 2; // FSM end
			fsmDeviceInterface.transmitDeviceData(fsmData, 0, 0, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
		
		// state now holds the index chosen by the final step, so the result is true when that step
		// led to endState, for instance when endState ran and stayed put.
		return (state == endState);
	}
	
	/**
	 * Walks the states, then each transition's and each action's condition group, and recurses
	 * into every nested machine found, so the whole tree uses one interface; every execute path
	 * calls this interface, so it must be set first.
	 */
	public void setDeviceInterface(FsmDeviceInterface fsmDeviceInterface)
	{
		this.fsmDeviceInterface = fsmDeviceInterface;
		
		for (int is=0; is<nStates; is++)
		{
			if (state[is].getFsm() != null) state[is].getFsm().setDeviceInterface(fsmDeviceInterface);
			for (int it=0; it<state[is].getNtransitions(); it++)
			{
				if (state[is].getTransition(it).getMultipleConditions().getFsm() != null)
				{
					state[is].getTransition(it).getMultipleConditions().getFsm().setDeviceInterface(fsmDeviceInterface);
				}
			}
            for (int ia=0; ia<state[is].getNactions(); ia++)
			{
				if (state[is].getAction(ia).getMultipleConditions().getFsm() != null)
				{
					state[is].getAction(ia).getMultipleConditions().getFsm().setDeviceInterface(fsmDeviceInterface);
				}
			}
		}
	}

	/**
	 * Java passes the arrays by reference, so after this walk every nested machine, condition
	 * input and function input reads the very arrays that populateInputs fills, and every state
	 * and output writes into the same scratch array.
	 */
	public void setData(double[] inputDeviceData, double[] inputEventData, double[] inputUserData, double[] scratchData)
	{
		this.inputDeviceData = inputDeviceData;
		this.inputEventData = inputEventData;
		this.inputUserData = inputUserData;
		this.scratchData = scratchData;
		
		for (int is=0; is<nStates; is++)
		{
			boolean nested = (state[is].getFsm() != null);
			if (nested) state[is].getFsm().setData(inputDeviceData, inputEventData, inputUserData, scratchData);
			
			state[is].setData(scratchData);
			
			for (int it=0; it<state[is].getNtransitions(); it++)
			{
				FsmMultipleConditions multipleConditions = state[is].getTransition(it).getMultipleConditions();
				if (multipleConditions.getFsm() != null) multipleConditions.getFsm().setData(inputDeviceData, inputEventData, inputUserData, scratchData);
				
				for (int ic=0; ic<multipleConditions.getNconditions(); ic++)
				{
					// Every condition is read as having exactly two inputs.
					for (int i1=0; i1<2; i1++) multipleConditions.getCondition(ic).getInput(i1).setData(inputDeviceData, inputEventData, inputUserData, scratchData);
				}
			}
			for (int ia=0; ia<state[is].getNactions(); ia++)
			{
				FsmAction action = state[is].getAction(ia);
				
				FsmMultipleConditions multipleConditions = action.getMultipleConditions();
				if (multipleConditions.getFsm() != null) multipleConditions.getFsm().setData(inputDeviceData, inputEventData, inputUserData, scratchData);
				
				for (int ic=0; ic<multipleConditions.getNconditions(); ic++)
				{
					for (int i1=0; i1<2; i1++) multipleConditions.getCondition(ic).getInput(i1).setData(inputDeviceData, inputEventData, inputUserData, scratchData);
				}

				for (int io=0; io<action.getNoutputs(); io++)
				{
					// Outputs receive only the scratch array, while the inputs of their functions
					// receive all four arrays.
					action.getOutput(io).setData(scratchData);

                    FsmFunction function = action.getOutput(io).getFunction();					
				    for (int i1=0; i1<function.getNinputs(); i1++) function.getInput(i1).setData(inputDeviceData, inputEventData, inputUserData, scratchData);
				}
			}
		}
	}	
	
	// retrieve the current device, event and user inputs from the device interface
	private void populateInputs()
	{
		populateDeviceInputs();
		populateEventInputs();
		populateUserInputs();
	}
	
	/**
	 * Values are copied into the existing array rather than replacing it, because the inputs keep
	 * references handed out by setData; a null result leaves the previous values in place.
	 */
	private void populateDeviceInputs()
	{
		try
		{
		    double[] rawData = fsmDeviceInterface.retrieveDeviceData();
		    for (int i=0; rawData != null && i<rawData.length; i++) inputDeviceData[i] = rawData[i];
		}
		catch (Exception e)
		{
				e.printStackTrace();
		}
	}
	
	/**
	 * Same in-place copy as for device data, into the shared event buffer.
	 */
	private void populateEventInputs()
	{
		try
		{
		    double[] eventData = fsmDeviceInterface.retrieveEventData();
		    for (int i=0; eventData != null && i<eventData.length; i++) inputEventData[i] = eventData[i];
		}
		catch (Exception e)
		{
				e.printStackTrace();
		}
	}
	
	/**
	 * Same in-place copy as for device data, into the shared user buffer.
	 */
	private void populateUserInputs()
	{
		try
		{
		    double[] userData = fsmDeviceInterface.retrieveUserData();
		    for (int i=0; userData != null && i<userData.length; i++) inputUserData[i] = userData[i];
		}
		catch (Exception e)
		{
				e.printStackTrace();
		}
	}
	
	// transmit the pending outputs of the state's actions
	public void populateOutputs(int nestedFsmLevel, FsmState state)
	{
		// Slot 0 holds the event code, slot 1 the level, slot 2 the state index, slot 3 the action
		// index and slot 4 the output index.
		int[] setData = {4, nestedFsmLevel, state.getIndex(), 0, 0, 0, 0, 0, 0, 0};

		// A state of this machine that holds a nested machine is skipped here; its outputs are
		// sent by the nested machine's executeState, which calls this with the parent level.
		boolean nested = (state.getFsm() != null && nestedFsmLevel == this.nestedFsmLevel);
		if (!nested)
		{
			for (int ia=0; ia<state.getNactions(); ia++)
			{
				setData[3] = ia;
				
                FsmAction action = state.getAction(ia);
				
				for (int io=0; io<action.getNoutputs(); io++)
				{
			    setData[4] = io;

				  double device = action.getOutput(io).getDestinationInfo(0);
				  // Destination info entry 0 selects the path: -1.0 and -6.0 are sent value by
				  // value here, -2.0 and -7.0 are batched by the raw and scaled methods below.
				  boolean directParallel = (device == -1.0 || device == -6.0);

				  if (action.getOutput(io).isOutputed() && directParallel) // transmit current FsmOutput settings
			      {
				        // Entry 3 is used only for -6.0, as the offset of the first value sent
				        // from the output data.
				        int index = (int) action.getOutput(io).getDestinationInfo(3);

				        double[] data = action.getOutput(io).getData();
				        // The event code depends on the tag, 4 for -1.0 and 6 for -6.0; the
				        // value's position i travels as the second argument.
				        setData[0] = (device==-1.0 ? 4 : 6);
				        for (int i=0; i<data.length; i++)
					       try
					       {
						      double value = (device==-1.0 ? data[i] : data[index+i]);
						      fsmDeviceInterface.transmitDeviceData(setData, i, 0, value);
					       }
					       catch (Exception e)
					       {
							   System.out.println("FsmEmulator : Transmission Failure");
					       }
                        
                        // Clearing the flag means the output is not sent again on later cycles
                        // until something marks it as pending again.
                        action.getOutput(io).setIsOutputed(false); // output consumed
			      }
				}
			}
			
			// raw controller/channel settings
			populateRawSettings(nestedFsmLevel, state);
			
			// Runs after the value-by-value outputs, and after the raw batch, for the same state.
			populateScaledSettings(nestedFsmLevel, state);
		}
 	}

    /**
     * Collects every pending output tagged -2.0 into at most 256 slots of 16 destination values
     * each, keeping one matrix per distinct destination, and sends them all in one
     * transmitRawSettings call.
     */
    private void populateRawSettings(int nestedFsmLevel, FsmState state)
    {
	   // raw settings mask
	   int[] setData = {0, nestedFsmLevel, state.getIndex(), 0, 0, 0, 0, 0, 0, 0};

	   boolean nested = (state.getFsm() != null && nestedFsmLevel == this.nestedFsmLevel);
	   if (!nested)
	   {
		  int ns = 0;

		  final int nsmax = 256;
		  double[] destinationInfo = new double[16*nsmax]; // 16 entries per setting
		  DefaultMatrixExpressionObject[] matrix = new DefaultMatrixExpressionObject[nsmax];
					
		  for (int ia=0; ia<state.getNactions(); ia++)
		  {
             FsmAction action = state.getAction(ia);

			 for (int io=0; io<action.getNoutputs(); io++)
			 {
                double[] rawDestinationInfo = action.getOutput(io).getDestinationInfo();
                double[] data = action.getOutput(io).getData();
	
				int[] reference = {(int) rawDestinationInfo[1], (int) rawDestinationInfo[2]};

				boolean directRaw = action.getOutput(io).getDestinationInfo(0) == -2.0;
				if (action.getOutput(io).isOutputed() && directRaw) // take current FsmOutput raw setting data
				{
					// a setting to an already listed destination replaces the earlier one
					int duplicate = findDuplicateDestinationIndex(rawDestinationInfo, destinationInfo);
					// Example: a first output to destination A takes slot 0 (ns 1), one to B slot
					// 1 (ns 2), and a second one to A finds slot 0, leaves ns at 2 and overwrites
					// it, so the last setting for a destination wins.
					ns += (duplicate == -1 ? 1 : 0);
					int slot = (duplicate == -1 ? ns-1 : duplicate);

                    matrix[slot] = new DefaultMatrixExpressionObject(reference, data);	
                    for (int i=0; i<rawDestinationInfo.length; i++) destinationInfo[16*slot+i] = rawDestinationInfo[i];
					
					action.getOutput(io).setIsOutputed(false); // output consumed
				}
			}
		  }

		  // Destination entries 4 to 8 of each slot are unpacked into parallel arrays, one element
		  // per setting.
		  int[] controller = new int[ns];
		  int[] switchNumber = new int[ns];
		  int[] module = new int[ns];
		  int[] channel = new int[ns];
		  int[] index = new int[ns];
		  			
		  Object[] value = new Object[ns];
					
		  for (int is=0; is<ns; is++)
		  {
			controller[is] = (int) destinationInfo[16*is+4];
			switchNumber[is] = (int) destinationInfo[16*is+5];
			module[is] = (int) destinationInfo[16*is+6];
			channel[is] = (int) destinationInfo[16*is+7];
			index[is] = (int) destinationInfo[16*is+8];
			value[is] = matrix[is];
		  }

          // Nothing is sent when no raw output was pending.
          if (ns > 0) try
		  {			
			  fsmDeviceInterface.transmitRawSettings(setData, controller, switchNumber, module, channel, index, value);
		  }
		  catch (Exception e)
          {
			// transmission failures are ignored
          }
	   }
    }

	/**
	 * Works like populateRawSettings for outputs tagged -7.0, except that entry 8 is not unpacked
	 * and the batch goes to transmitScaledSettings.
	 */
	private void populateScaledSettings(int nestedFsmLevel, FsmState state)
	{
		// scaled settings mask
		int[] setData = {0, nestedFsmLevel, state.getIndex(), 0, 0, 0, 0, 0, 0, 0};

		boolean nested = (state.getFsm() != null && nestedFsmLevel == this.nestedFsmLevel);
		if (!nested)
		{
			int ns = 0;

			final int nsmax = 256;
			double[] destinationInfo = new double[16*nsmax]; // 16 entries per setting
			DefaultMatrixExpressionObject[] matrix = new DefaultMatrixExpressionObject[nsmax];
					
			for (int ia=0; ia<state.getNactions(); ia++)
			{
                FsmAction action = state.getAction(ia);

				for (int io=0; io<action.getNoutputs(); io++)
				{
                    double[] scaledDestinationInfo = action.getOutput(io).getDestinationInfo();
                    double[] data = action.getOutput(io).getData();
	
				    int[] reference = {(int) scaledDestinationInfo[1], (int) scaledDestinationInfo[2]};

					boolean directScaled = action.getOutput(io).getDestinationInfo(0) == -7.0;
					if (action.getOutput(io).isOutputed() && directScaled) // take current FsmOutput scaled setting data
					{
						// a setting to an already listed destination replaces the earlier one
						int duplicate = findDuplicateDestinationIndex(scaledDestinationInfo, destinationInfo);
						ns += (duplicate == -1 ? 1 : 0);
						// Same slot choice as for raw settings: a new destination appends, a
						// repeated one overwrites its earlier slot.
						int slot = (duplicate == -1 ? ns-1 : duplicate);

                        matrix[slot] = new DefaultMatrixExpressionObject(reference, data);	
                        for (int i=0; i<scaledDestinationInfo.length; i++) destinationInfo[16*slot+i] = scaledDestinationInfo[i];
						
						action.getOutput(io).setIsOutputed(false); // output consumed
					}
				}
			}

			int[] controller = new int[ns];
			int[] switchNumber = new int[ns];
			int[] module = new int[ns];
			int[] channel = new int[ns];
			
			Object[] value = new Object[ns];
					
			for (int is=0; is<ns; is++)
			{
				controller[is] = (int) destinationInfo[16*is+4];
				switchNumber[is] = (int) destinationInfo[16*is+5];
				module[is] = (int) destinationInfo[16*is+6];
				channel[is] = (int) destinationInfo[16*is+7];
				value[is] = matrix[is];
			}

            if (ns > 0) try
		    {			
			   fsmDeviceInterface.transmitScaledSettings(setData, controller, switchNumber, module, channel, value);
		    }
		    catch (Exception e)
            {
			   // transmission failures are ignored
            }
	    }
    }

	// scratch data sized for the largest scratch reference in this FSM and its nested FSMs
    private void setupScratchData()
    {
		scratchData = new double[(int) getScratchDataSize(0.0)];
    }
	
	/**
	 * Returns the largest of the incoming value and entry1*entry2+entry3 over every source tagged
	 * -5.0 and every destination tagged -4.0, nested machines included, each nested search
	 * starting from the maximum so far. Example: a source with entries 2, 3 and 4 needs at least
	 * 10 cells.
	 */
	public double getScratchDataSize(double nstData)
	{
        for (int is=0; is<nStates; is++)
		{
			// Nested machines are searched with the current maximum as their floor, so the result
			// covers the whole tree and a single array can be shared.
			if (state[is].getFsm() != null) nstData = Math.max(nstData, state[is].getFsm().getScratchDataSize(nstData));
			
			for (int it=0; it<state[is].getNtransitions(); it++)
			{
				FsmMultipleConditions multipleConditions = state[is].getTransition(it).getMultipleConditions();
				if (multipleConditions.getFsm() != null) nstData = Math.max(nstData, multipleConditions.getFsm().getScratchDataSize(nstData));
				
				for (int ic=0; ic<multipleConditions.getNconditions(); ic++)
				{
					for (int i1=0; i1<2; i1++)
					{
						double[] sourceInfo = multipleConditions.getCondition(ic).getInput(i1).getSourceInfo();
                        if (sourceInfo[0] == -5.0) nstData = Math.max(nstData, sourceInfo[1]*sourceInfo[2]+sourceInfo[3]);
					}
				}
			}
			for (int ia=0; ia<state[is].getNactions(); ia++)
			{
				FsmAction action = state[is].getAction(ia);
				
				FsmMultipleConditions multipleConditions = action.getMultipleConditions();
				if (multipleConditions.getFsm() != null) nstData = Math.max(nstData, multipleConditions.getFsm().getScratchDataSize(nstData));
				
				for (int ic=0; ic<multipleConditions.getNconditions(); ic++)
				{
					for (int i1=0; i1<2; i1++)
					{
						double[] sourceInfo = multipleConditions.getCondition(ic).getInput(i1).getSourceInfo();
                        if (sourceInfo[0] == -5.0) nstData = Math.max(nstData, sourceInfo[1]*sourceInfo[2]+sourceInfo[3]);
					}
				}

				for (int io=0; io<action.getNoutputs(); io++)
				{
					double[] destinationInfo = action.getOutput(io).getDestinationInfo();
                    if (destinationInfo[0] == -4.0) nstData = Math.max(nstData, destinationInfo[1]*destinationInfo[2]+destinationInfo[3]);
										
					FsmFunction function = action.getOutput(io).getFunction();					
					for (int i1=0; i1<function.getNinputs(); i1++)
					{
						double[] sourceInfo = function.getInput(i1).getSourceInfo();
  					    if (sourceInfo[0] == -5.0) nstData = Math.max(nstData, sourceInfo[1]*sourceInfo[2]+sourceInfo[3]);
					}
				}
			}
		}
		
		return nstData;
	}

	/**
	 * Accessors for the layouts built by setup: the source arrays stay null until a device or
	 * event input is found.
	 */
	public int[] getInputDeviceSource() {return inputDeviceSource;}
	public int getInputDeviceSize() {return inputDeviceSize;}
	public int[] getInputEventSource() {return inputEventSource;}
	public int getInputEventSize() {return inputEventSize;}
	public int[] getInputUserSource() {return inputUserSource;}
	public int getInputUserSize() {return inputUserSize;}

	// counts the device entries (16 values each) up to the first empty entry
    private int getNdevices(double[] deviceSource)
    {
		int ns = 0;
		boolean sourceExhausted = false;
		
		for (int is=0; !sourceExhausted && is<1024; is++)
		{
			sourceExhausted = (deviceSource[16*is] == 0.0);
			ns = (sourceExhausted ? ns : ns+1);
		}
		
		return ns;
    }
	
	// base of each device block in the input data
	private double[] getNentries(double[] deviceSource)
	{
		int nsmax = 1024;
		
		int ns = getNdevices(deviceSource);
        
		double[] nEntries = new double[nsmax];   
        
		for (int is=1; is<ns; is++) nEntries[is] = nEntries[is-1] + deviceSource[16*(is-1)+1]*deviceSource[16*(is-1)+2];
        
		return nEntries;
	}
	
	/**
	 * Builds the list of distinct device sources across the tree, which also writes each input's
	 * base into its source info entry 3, then packs five ints per device and allocates one block
	 * per device.
	 */
	private void setupInputDevices()
    {
		double[] deviceSource = new double[64*1024];
		double[] nEntry = new double[1024];

		int ns = 0;
		deviceSource = buildUniqueDeviceSource(0, ns, deviceSource, nEntry);
		
		ns = getNdevices(deviceSource);
		
		// no inputs
		this.inputDeviceSize = 0;
		if (ns > 0) // state has input devices
		{
			// Per device, entries 4 to 7 are kept as parameters and entry1*entry2 as the block
			// size; a device with entries 2 and 3 gets a block of 6 values.
			inputDeviceSource = new int[5*ns];
			
			for (int is=0; is<ns; is++)
			{
				for (int js=0; js<4; js++) inputDeviceSource[5*is+js] = (int) deviceSource[16*is+js+4];  // first four are parameters, last is the size of the contiguous block at the input device data level
				inputDeviceSource[5*is+4] = (int) (deviceSource[16*is+1]*deviceSource[16*is+2]);
				this.inputDeviceSize += inputDeviceSource[5*is+4];
			}
			
			// reserve data space
			inputDeviceData = new double[inputDeviceSize];
		}
    }
	
    /**
     * Same as setupInputDevices for event sources, keeping entries 4 and 5 and the block size,
     * three ints per source.
     */
    private void setupInputEvents()
	{
		double[] eventSource = new double[64*1024];
		double[] nEntry = new double[1024];
		
		int ns = 0;
		eventSource = buildUniqueDeviceSource(1, ns, eventSource, nEntry);
		
		ns = getNdevices(eventSource);
		
		// no event inputs
		this.inputEventSize = 0;
		if (ns > 0) // state has input event devices
		{
			inputEventSource = new int[3*ns];
			
			for (int is=0; is<ns; is++)
			{
				for (int js=0; js<2; js++) inputEventSource[3*is+js] = (int) eventSource[16*is+js+4];  // first two are parameters, last is the size of the contiguous block at the input event data level
				inputEventSource[3*is+2] = (int) (eventSource[16*is+1]*eventSource[16*is+2]);
				this.inputEventSize += inputEventSource[3*is+2];
			}
			
			// reserve data space
			inputEventData = new double[inputEventSize];
		}
	}
	
	/**
	 * The user buffer is always allocated, even when getUserDataSize finds no user inputs and
	 * returns 0.
	 */
	private void setupInputUsers()
	{
		this.inputUserSize = (int) getUserDataSize(0.0);
		
		// reserve data space
	    this.inputUserData = new double[inputUserSize];
	}

	// computes the user data size and assigns user data bases (source info entry 4) relative to nested FSMs
	public double getUserDataSize(double nstData)
	{
		double DataSize = 0.0;
		
		for (int is=0; is<nStates; is++)
		{
			if (state[is].getFsm() != null)
			{
				// Nested sizes are added both to DataSize, shifting the offsets of later inputs,
				// and to nstData, the running result.
				DataSize += state[is].getFsm().getUserDataSize(nstData);
				nstData += state[is].getFsm().getUserDataSize(nstData);
			}
			
			for (int it=0; it<state[is].getNtransitions(); it++)
			{
				FsmMultipleConditions multipleConditions = state[is].getTransition(it).getMultipleConditions();
				if (multipleConditions.getFsm() != null)
				{
					DataSize += multipleConditions.getFsm().getUserDataSize(nstData);
					nstData += multipleConditions.getFsm().getUserDataSize(nstData);
				}
				
				for (int ic=0; ic<multipleConditions.getNconditions(); ic++)
				{
					for (int i1=0; i1<2; i1++)
					{
						double[] sourceInfo = multipleConditions.getCondition(ic).getInput(i1).getSourceInfo();
                        if (sourceInfo[0] == -9.0)
						{
						  nstData = Math.max(nstData, DataSize+sourceInfo[1]*sourceInfo[2]+sourceInfo[3]);
						  multipleConditions.getCondition(ic).getInput(i1).setSourceInfo(4, DataSize+multipleConditions.getCondition(ic).getInput(i1).getSourceInfo(3));
						}
					}
				}
			}
			for (int ia=0; ia<state[is].getNactions(); ia++)
			{
				FsmAction action = state[is].getAction(ia);
				
				FsmMultipleConditions multipleConditions = action.getMultipleConditions();
				if (multipleConditions.getFsm() != null)
				{
					DataSize += multipleConditions.getFsm().getUserDataSize(nstData);
					nstData += multipleConditions.getFsm().getUserDataSize(nstData);
				}
				
				for (int ic=0; ic<multipleConditions.getNconditions(); ic++)
				{
					for (int i1=0; i1<2; i1++)
					{
						double[] sourceInfo = multipleConditions.getCondition(ic).getInput(i1).getSourceInfo();
                        if (sourceInfo[0] == -9.0)
						{
						  nstData = Math.max(nstData, DataSize+sourceInfo[1]*sourceInfo[2]+sourceInfo[3]);
						  multipleConditions.getCondition(ic).getInput(i1).setSourceInfo(4, DataSize+multipleConditions.getCondition(ic).getInput(i1).getSourceInfo(3));
						}
					}
				}
				for (int io=0; io<action.getNoutputs(); io++)
				{
					FsmFunction function = action.getOutput(io).getFunction();					
					for (int i1=0; i1<function.getNinputs(); i1++)
					{
						double[] sourceInfo = function.getInput(i1).getSourceInfo();
  					    if (sourceInfo[0] == -9.0)
						{
						  nstData = Math.max(nstData, DataSize+sourceInfo[1]*sourceInfo[2]+sourceInfo[3]);
						  function.getInput(i1).setSourceInfo(4, DataSize+function.getInput(i1).getSourceInfo(3));
						}
					}
				}
			}
		}
	
		return nstData;
	} 

	// SOURCE_TYPE 0 collects input devices (-2.0), otherwise input events (-3.0)
	public double[] buildUniqueDeviceSource(int SOURCE_TYPE, int ns, double[] deviceSource, double[] nEntry)
	{
		double sourceType = (SOURCE_TYPE == 0 ? -2.0 : -3.0);
		
		for (int is=0; is<nStates; is++)
		{
			if (state[is].getFsm() != null)
			{
				deviceSource = state[is].getFsm().buildUniqueDeviceSource(SOURCE_TYPE, ns, deviceSource, nEntry);
				// The recursive call appends to the shared array but cannot hand back its count or
				// bases, so both are recomputed from the array after it returns.
				ns = getNdevices(deviceSource);
				nEntry = getNentries(deviceSource);
			}
			
			for (int it=0; it<state[is].getNtransitions(); it++)
			{
				FsmMultipleConditions multipleConditions = state[is].getTransition(it).getMultipleConditions();
				if (multipleConditions.getFsm() != null)
				{
					deviceSource = multipleConditions.getFsm().buildUniqueDeviceSource(SOURCE_TYPE, ns, deviceSource, nEntry);
					ns = getNdevices(deviceSource);
					nEntry = getNentries(deviceSource);
				}
				
				for (int ic=0; ic<multipleConditions.getNconditions(); ic++)
				{
					for (int i1=0; i1<2; i1++)
					{
						double[] sourceInfo = multipleConditions.getCondition(ic).getInput(i1).getSourceInfo();
                        if (sourceInfo[0] == sourceType)
						{
							int index = findDuplicateSourceIndex(SOURCE_TYPE, sourceInfo, deviceSource);
							if (index == -1)
							{
							  // All of the input's source info is copied into the 16-value entry;
							  // entries 1 and 2 later give its block size.
							  for (int j=0; j<sourceInfo.length; j++) deviceSource[16*ns+j] = sourceInfo[j];
						      
							  // base = sum of the sizes of the previous device entries
							  double entryBase = 0.0;
							  for (int j=0; j<ns; j++) entryBase += deviceSource[16*j+1]*deviceSource[16*j+2];
							 
							  nEntry[ns] = entryBase;
							  multipleConditions.getCondition(ic).getInput(i1).setSourceInfo(3, entryBase);
							
							  ns++;
							}
							else  // device already in list, just copy the base = nEntry[index]
							{
								double entryBase = nEntry[index];
							    multipleConditions.getCondition(ic).getInput(i1).setSourceInfo(3, entryBase);
							}
						}
					}
				}
			}
			for (int ia=0; ia<state[is].getNactions(); ia++)
			{
				FsmAction action = state[is].getAction(ia);
				
				FsmMultipleConditions multipleConditions = action.getMultipleConditions();
				if (multipleConditions.getFsm() != null)
				{
					deviceSource = multipleConditions.getFsm().buildUniqueDeviceSource(SOURCE_TYPE, ns, deviceSource, nEntry);
					ns = getNdevices(deviceSource);
					nEntry = getNentries(deviceSource);
				}
				
				for (int ic=0; ic<multipleConditions.getNconditions(); ic++)
				{
					for (int i1=0; i1<2; i1++)
					{
						double[] sourceInfo = multipleConditions.getCondition(ic).getInput(i1).getSourceInfo();
                        if (sourceInfo[0] == sourceType)
						{
							int index = findDuplicateSourceIndex(SOURCE_TYPE, sourceInfo, deviceSource);
							if (index == -1)
							{
							  for (int j=0; j<sourceInfo.length; j++) deviceSource[16*ns+j] = sourceInfo[j];  // 16 values per entry
						      
							  // base = sum of the sizes of the previous device entries
							  double entryBase = 0.0;
							  for (int j=0; j<ns; j++) entryBase += deviceSource[16*j+1]*deviceSource[16*j+2];
							  
							  nEntry[ns] = entryBase;
							  multipleConditions.getCondition(ic).getInput(i1).setSourceInfo(3, entryBase);
							
							  ns++;
							}
							else  // device already in list, just copy the base = nEntry[index]
							{
								double entryBase = nEntry[index];
							    multipleConditions.getCondition(ic).getInput(i1).setSourceInfo(3, entryBase);
							}
						}
					}
				}

				for (int io=0; io<action.getNoutputs(); io++)
				{
					FsmFunction function = action.getOutput(io).getFunction();					
					for (int i1=0; i1<function.getNinputs(); i1++)
					{
						double[] sourceInfo = function.getInput(i1).getSourceInfo();
						if (sourceInfo[0] == sourceType)
						{
							int index = findDuplicateSourceIndex(SOURCE_TYPE, sourceInfo, deviceSource);
							if (index == -1)
							{
							  for (int j=0; j<sourceInfo.length; j++) deviceSource[16*ns+j] = sourceInfo[j];    // 16 values per entry
						      
							  // base = sum of the sizes of the previous device entries
							  double entryBase = 0.0;
							  for (int j=0; j<ns; j++) entryBase += deviceSource[16*j+1]*deviceSource[16*j+2];
							  
							  nEntry[ns] = entryBase;
							  function.getInput(i1).setSourceInfo(3, entryBase);
							
							  ns++;
							}
							else  // device already in list, just copy the base = nEntry[index]
							{
								double entryBase = nEntry[index];
							    function.getInput(i1).setSourceInfo(3, entryBase);
							}
						}
					}
				}
			}
		}
		
		return deviceSource;
	}
	
	/**
	 * Returns the first entry whose key matches, or -1. Devices match on entries 4 to 7; for
	 * events index2 and index3 fall back to 4 and 5, so only two values are compared.
	 */
	private int findDuplicateSourceIndex(int SOURCE_TYPE, double[] sourceInfo, double[] deviceSource)
	{
		int index = -1;

        int index0 = 4;
        int index1 = 5; 
        int index2 = (SOURCE_TYPE == 0 ? 6 : 4); 
        int index3 = (SOURCE_TYPE == 0 ? 7 : 5);
		
		boolean duplicate = false;
		
		for (int js=0; !duplicate && js<deviceSource.length/16; js++)
		{
			duplicate = (sourceInfo[index0] == deviceSource[16*js+index0] 
			          && sourceInfo[index1] == deviceSource[16*js+index1]
					  && sourceInfo[index2] == deviceSource[16*js+index2]
					  && sourceInfo[index3] == deviceSource[16*js+index3]);
					  
			index = (duplicate ? js : index);
		}
		
		return index; // -1 no duplicate
	}
	
	/**
	 * Destinations match on entries 4 to 8, and a slot counts only if its entry 0 is nonzero, so
	 * unused zero slots in the 256-slot table are never picked.
	 */
	private int findDuplicateDestinationIndex(double[] destinationInfo, double[] destinationInfo2D)
	{
		int index = -1;

        int index0 = 4;
        int index1 = 5;
		int index2 = 6;
		int index3 = 7;
		int index4 = 8;
		
		boolean duplicate = false;
		
		for (int js=0; !duplicate && js<destinationInfo2D.length/16; js++)
		{
			duplicate = (destinationInfo2D[16*js] != 0.0
			          && destinationInfo[index0] == destinationInfo2D[16*js+index0] 
			          && destinationInfo[index1] == destinationInfo2D[16*js+index1]
					  && destinationInfo[index2] == destinationInfo2D[16*js+index2]
					  && destinationInfo[index3] == destinationInfo2D[16*js+index3]
					  && destinationInfo[index4] == destinationInfo2D[16*js+index4]);
					  
			index = (duplicate ? js : index);
		}
		
		return index; // -1 no duplicate
	}
	
    // build up
	public void init()
	{
		// state
		name = new String("New");
		enterState = 0;
		exitState = -1;
		
		// nstates (>=1)
		addStates(1);
	}
	
	public void delete()
	{
		// Passing null removes every state, leaving the count at zero.
		deleteStates(null);
	}
	
	/**
	 * Replaces all states with copies built at this machine's own level; the name and the
	 * transient buffers are not copied, so setup has to run again.
	 */
	public void copy(FsmEmulator srcFsm)
    {
		// first delete fsm data
		delete();
		
		// copy fsm data
		enterState = srcFsm.getEnterState();
		exitState = srcFsm.getExitState();
		nStates = srcFsm.getNstates();
		
		// allocate
		state = new FsmState[nStates];
		
		// copy state data
		for (int is=0; is<nStates; is++)
		{
			state[is] = new FsmState(nestedFsmLevel, is);
			state[is].copy(srcFsm.getState(is));
		}
    }
	
	public void addStates(int nstates)
	{
		// A count of zero or less leaves the machine unchanged.
		if (nstates <= 0) return;
		
		FsmState[] newState = new FsmState[nStates+nstates];
		
		for (int is=0; is<nStates+nstates; is++)
		{
			if (is < nStates) newState[is] = state[is];
			else
			{
				// New states get indices continuing from the old count and are initialised;
				// existing states keep their objects and indices.
				newState[is] = new FsmState(nestedFsmLevel, is);
				newState[is].init();
			}
		}		
		nStates += nstates;
		
		state= newState;
	}
	
	// deletes the given states, or all states if stateIndex is null
	public void deleteStates(int[] stateIndex)
	{
		if (stateIndex == null)
		{
			stateIndex = new int[nStates];
			for (int is=0; is<nStates; is++) stateIndex[is] = is;
		}
		
		for (int j=0; stateIndex != null && j<stateIndex.length; j++)
		{
		    int k = stateIndex[j] % nStates;
			state[k].delete();
		
			state[k] = null;
		}
		
		int n = 0;
		for (int is=0; is<nStates; is++) n += (state[is] != null ? 1 : 0);
		
		FsmState[] newState = new FsmState[n];
		
		int is = 0;
		for (int k=0; k<nStates; k++)
		{
			if (state[k] != null) // clean up array and reassign index
			{
				// Renumbering keeps each state's own index equal to its position, which
				// populateOutputs reports through getIndex.
				state[k].setIndex(is);
				newState[is++] = state[k];
			}
		}
		
		nStates = n;
		state = newState;
	}
}
