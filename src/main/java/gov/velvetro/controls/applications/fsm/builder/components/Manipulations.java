/*
 * Static helpers that edit a finite state machine model and its drawing together: they build
 * default elements, grow, shrink, reorder and insert list entries, and add, link, unlink and
 * delete states. The model's state list and the display's state list are paired by index, and the
 * state editing methods change both lists at the same position. updateDisplay brings the display
 * in line with the model after edits, while interlockGenerator writes a generated action of four
 * computed outputs into one state. The duplicate family builds copies that resolve every source
 * and destination again through the managers, and copy and get keep one clipboard entry per
 * element kind in a shared static map.
 */
package gov.velvetro.controls.applications.fsm.builder.components;

import gov.velvetro.controls.applications.fsm.builder.components.destination.DestinationManager;
import gov.velvetro.controls.applications.fsm.builder.components.source.SourceManager;
import gov.velvetro.controls.applications.fsm.client.display.FsmDisplay;
import gov.velvetro.controls.applications.fsm.client.display.input.FsmInputDisplay;
import gov.velvetro.controls.applications.fsm.client.display.output.FsmOutputDisplay;
import gov.velvetro.controls.applications.fsm.client.display.state.FsmStateDisplay;
import gov.velvetro.controls.applications.fsm.client.display.transition.FsmConnectorDisplay;
import gov.velvetro.controls.applications.fsm.client.display.transition.FsmTransitionDisplay;
import gov.velvetro.controls.applications.fsm.emulator.FsmBase;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.emulator.FsmUtilities;
import gov.velvetro.controls.applications.fsm.emulator.action.FsmAction;
import gov.velvetro.controls.applications.fsm.emulator.condition.FsmCondition;
import gov.velvetro.controls.applications.fsm.emulator.condition.FsmMultipleConditions;
import gov.velvetro.controls.applications.fsm.emulator.function.FsmFunction;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmClientSource;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmConstantSource;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmInput;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmInternalSource;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmClientDestination;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmDestination;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmInternalDestination;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmOutput;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmPrintoutDestination;
import gov.velvetro.controls.applications.fsm.emulator.state.FsmState;
import gov.velvetro.controls.applications.fsm.emulator.transition.FsmTransition;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class Manipulations {
	/**
	 * Clipboard keyed by the kind name from name(). A later copy of the same kind replaces the
	 * earlier entry, and the map is shared by all callers for the life of the class.
	 */
	private static HashMap<String, FsmBase> copy = new HashMap<String, FsmBase>();

	/**
	 * Replaces the input's source only when the trimmed text differs from the trimmed text of the
	 * current source, so an unchanged entry keeps its existing source object. Any exception from
	 * resolveSource is rethrown unchanged, and setSource is never reached, so the input keeps its
	 * old source.
	 */
	public static void resolveInput(String source, FsmInput input, SourceManager sManager) throws Exception {
		try {
			if(!source.trim().equals(input.getSource().toString().trim()))
				input.setSource(sManager.resolveSource(source));
		} catch(Exception ex) { throw ex; }
	}
	/**
	 * Same rule as resolveInput, applied to destinations: resolution runs only on changed text,
	 * and a failing resolveDestination leaves the old destination in place.
	 */
	public static void resolveOutput(String destination, FsmOutput output, DestinationManager dManager) throws Exception {
		try {
			if(!destination.trim().equals(output.getDestination().toString().trim()))
				output.setDestination(dManager.resolveDestination(destination));
		} catch(Exception ex) { throw ex; }
	}

	// type codes: 256 input, 32 condition, 16 conditions, 64 output, 4 transition, 8 action, 2 state
	public static void resize(int type, int newSize, List array) {
		// Grows the list with new default elements of the kind picked by the type code, or shrinks
		// it by dropping entries from the end. An unknown code yields null on each pass, nothing
		// is added, and the list stays shorter than newSize.
		int baseSize = array.size();
		if (baseSize < newSize) {
			for (int i = baseSize; i < newSize; i++) {
				FsmBase base = null;
				base = (type == 256) ? input() : (type == 32)
						? condition() : (type == 16) ? conditions() : (type == 64)
								? output() : (type == 4) ? transition()
										: (type == 8) ? action()
												: (type == 2) ? state() : null;
				if (base != null)
					array.add(base);
			}
		} else if (baseSize > newSize)
			for (int i = newSize; i < baseSize; i++) {
				// Removing at index newSize on each pass drops the tail. For size 5 and newSize 2
				// this removes three times at index 2, leaving indices 0 and 1.
				array.remove(newSize);
			}
	}

	/**
	 * Swaps the two entries rather than shifting the ones between them. Both are read into the
	 * buffer before either set, so neither is lost, and equal indices leave the list unchanged.
	 */
	@SuppressWarnings("unchecked")
	public static void move(int firstIndex, int secondIndex, List array) {
		Object[] buffer = new Object[] { array.get(firstIndex), array.get(secondIndex) };
		array.set(secondIndex, buffer[0]);
		array.set(firstIndex, buffer[1]);
	}

	/**
	 * A negative offset counts as zero: offset -3 with index 2 inserts at 2, and offset 1 with
	 * index 2 inserts at 3. List.add throws if the sum is greater than the list size.
	 */
	@SuppressWarnings("unchecked")
	public static void insert(int offset, int index, FsmBase base, List array) {
		array.add(index + Math.max(offset, 0), base);
	}

	/**
	 * Builds the display through state(int) with the current display count, then sets the given
	 * name and start point. The default model state is appended last, so both lists grow by one
	 * and the new entries share the same index.
	 */
	@SuppressWarnings("unchecked")
	public static void addState(String stateName, int stateXStart, int stateYStart, List<FsmState> fsmStates, List<FsmStateDisplay> stateDisplays) {
		FsmStateDisplay state = state(stateDisplays.size());
		state.setName(stateName);
		state.setXstart(stateXStart);
		state.setYstart(stateYStart);
		stateDisplays.add(state);
		fsmStates.add(Manipulations.state());
	}
	/**
	 * Adds a model transition from selectedState to targetState and a matching display transition
	 * with one connector midway between the two box centres. Centres use integer division: a box
	 * at 0,0 of 80 by 20 has centre 40,10, and one at 200,100 of the same size has 240,110. The
	 * connector then sits at 140,60 and is named Connector:0:1:0 when the indices are 0 and 1.
	 */
	@SuppressWarnings("unchecked")
	public static void connect(int selectedState, int targetState, List<FsmState> fsmStates, List<FsmStateDisplay> stateDisplays) {
		// Only the target index is set on this transition, while transition() also attaches a
		// default conditions set.
		FsmTransition transition = new FsmTransition();
		transition.setNextState(targetState);
		fsmStates.get(selectedState).getTransitions().add(transition);

		int[] transitionCenter = new int[] {
				(stateDisplays.get(selectedState).xStart()+stateDisplays.get(selectedState).width()/2 +
						stateDisplays.get(targetState).xStart()+stateDisplays.get(targetState).width()/2)/2,
				(stateDisplays.get(selectedState).yStart()+stateDisplays.get(selectedState).height()/2 +
						stateDisplays.get(targetState).yStart()+stateDisplays.get(targetState).height()/2)/2 
		};
		FsmTransitionDisplay transitionDisplay = new FsmTransitionDisplay(selectedState, targetState);
		transitionDisplay.getConnectors().add(new FsmConnectorDisplay(
				"Connector:"+selectedState+":"+targetState+":"+0,
				transitionCenter[0],
				transitionCenter[1],
				10,
				10));
		stateDisplays.get(selectedState).getTransitions().add(transitionDisplay);
	}
	/**
	 * Removes every model transition and every display transition of selectedState whose target
	 * state index equals selectedTransition, so all parallel links to that target go at once.
	 */
	@SuppressWarnings("unchecked")
	public static void disconnect(int selectedState, int selectedTransition, List<FsmState> fsmStates, List<FsmStateDisplay> stateDisplays) {
		List removeList = new LinkedList();
		int t = 0;
		for(FsmTransition fsmTransition : fsmStates.get(selectedState).getTransitions()) {
			// Positions are stored as decimal strings and turned back into int by
			// Integer.parseInt. That makes remove pick the remove(int) overload, so it deletes by
			// position rather than by object.
			if(fsmTransition.getNextState()==selectedTransition) removeList.add(""+t);
			t++;
		}

		// remove from the end so the recorded indices stay valid
		for(int k = removeList.size() - 1; k >= 0; k--) {
			fsmStates.get(selectedState).getTransitions().remove(Integer.parseInt((String)removeList.get(k)));
		}

		// The same list is reused for the display pass after clearing, and this pass matches on
		// getTo instead of getNextState.
		removeList.clear();
		int td = 0;
		for(FsmTransitionDisplay transitionDisplay : stateDisplays.get(selectedState).getTransitions()) {
			if(transitionDisplay.getTo()==selectedTransition) removeList.add(""+td);
			td++;
		}

		for(int k = removeList.size() - 1; k >= 0; k--) {
			stateDisplays.get(selectedState).getTransitions().remove(Integer.parseInt((String)removeList.get(k)));
		}
	}

	/**
	 * Drops the same index from both lists so they stay paired. Target indices held by transitions
	 * in the remaining states are not renumbered here; updateDisplay later drops any target at or
	 * past getNstates.
	 */
	@SuppressWarnings("unchecked")
	public static void delete(int selectedState, List<FsmState> fsmStates, List<FsmStateDisplay> stateDisplays) {
		fsmStates.remove(selectedState);
		stateDisplays.remove(selectedState);
	}

	// Default FSM with one state
	public static FsmEmulator fsm() {
		// Builds a one-state machine whose single state carries the default action tree from
		// state().
		FsmEmulator fsm = new FsmEmulator();
		@SuppressWarnings("unchecked")
		List<FsmState> array = new LinkedList<FsmState>();
		array.add(state());
		fsm.setStates(array);
		return fsm;
	}

	// Default state with one action
	public static FsmState state() {
		// Each call builds a new tree: one action, which holds one conditions set and one output.
		FsmState state = new FsmState();
		@SuppressWarnings("unchecked")
		List<FsmAction> actions = new LinkedList<FsmAction>();
		actions.add(action());
		state.setActions(actions);
		return state;
	}
	/**
	 * Display box for a new state, created at 0,0 with width 80 and height 20, with the index
	 * embedded in the first constructor text as State:index.
	 */
	public static FsmStateDisplay state(int index) {
			return new FsmStateDisplay("State:"+index, 0, 0, 80, 20);
	}
	// Default transition to the first state
	public static FsmTransition transition() {
		// Target index 0 is the first state, so a newly added transition points there until it is
		// edited.
		FsmTransition transition = new FsmTransition();
		transition.setNextState(0);
		transition.setConditions(conditions());
		return transition;
	}

	// Default action with one output
	public static FsmAction action() {
		// The output list and the conditions set are both filled before return, so callers can
		// reach the first output and the first condition at once.
		FsmAction action = new FsmAction();
		@SuppressWarnings("unchecked")
		List<FsmOutput> outputs = new LinkedList<FsmOutput>();
		outputs.add(output());
		action.setConditions(conditions());
		action.setOutputs(outputs);
		return action;
	}

	// Default output to a printout destination
	public static FsmOutput output() {
		// The expression reads x.1 and x.2, the function's first and second inputs by position,
		// which is why exactly two default inputs are added.
		FsmPrintoutDestination defaultDestination = new FsmPrintoutDestination("Printout", 1, 1);
		FsmOutput output = new FsmOutput(defaultDestination);
		FsmFunction function = new FsmFunction();
		@SuppressWarnings("unchecked")
		List<FsmInput> functionInputs = new LinkedList<FsmInput>();
		functionInputs.add(input());
		functionInputs.add(input());
		function.setExpression("y = ( x.1 + x.2 )");
		function.setInputs(functionInputs);
		output.setFunction(function);
		return output;
	}

	// Default set of conditions
	public static FsmMultipleConditions conditions() {
		// Holds one default condition. The when and operation codes set here are copied unchanged
		// by duplicate(FsmMultipleConditions).
		FsmMultipleConditions conditions = new FsmMultipleConditions();
		@SuppressWarnings("unchecked")
		List<FsmCondition> array = new LinkedList<FsmCondition>();
		array.add(condition());
		conditions.setWhen(2);
		conditions.setOperation(2);
		conditions.setConditions(array);
		return conditions;
	}

	// Default condition with two inputs
	public static FsmCondition condition() {
		// Operation code 1 is set here; duplicate(FsmCondition) copies this code and resolves both
		// inputs again.
		FsmCondition condition = new FsmCondition();
		@SuppressWarnings("unchecked")
		List<FsmInput> inputs = new LinkedList<FsmInput>();
		inputs.add(input());
		inputs.add(input());
		condition.setOperation(1);
		condition.setInputs(inputs);
		return condition;
	}

	// Default input from a 1x1 constant
	public static FsmInput input() {
		// Each default input reads a new 1 by 1 matrix from MatrixData. The same 1 by 1 constant
		// is the fallback when duplicate cannot resolve a source.
		FsmConstantSource array = new FsmConstantSource(MatrixData.buildMatrix(1,1));
		return new FsmInput(array);
	}

	// Current data of the given inputs
	public static List<MatrixData> data(List<FsmInput> inputs, SourceManager sourceManager) {
		// Returns one entry per input in the same order, each taken from the manager for that
		// input's source. An empty input list gives an empty result.
		@SuppressWarnings("unchecked")
		List<MatrixData> data = new LinkedList<MatrixData>();
		for (FsmInput input : inputs)
			data.add(sourceManager.data(input.getSource()));
		return data;
	}

	/**
	 * Brings the display in line with the model in three passes: transitions per state, then
	 * client output boxes, then client input boxes. It indexes fsmDisplay.getStates() by model
	 * state index, so the display must hold at least as many state boxes as the model has states.
	 * Existing display items keep their positions; only missing ones are created and unmatched
	 * ones are removed.
	 */
	@SuppressWarnings("unchecked")
	public static void updateDisplay(FsmEmulator fsm, FsmDisplay fsmDisplay) {
		// Fix possible invalid transitions
		for (FsmState state : fsm.getStates()) {
			// Removal waits for a second loop because removing inside the for-each over the same
			// list would throw ConcurrentModificationException.
			List removeList = new LinkedList();
			for (FsmTransition transition : state.getTransitions())
				if (transition.getNextState() >= fsm.getNstates())
					removeList.add(transition);
			for (Object obj : removeList)
				state.getTransitions().remove(obj);
		}
		// Update states
		int currentState = 0;
		// Holds from:to keys already handled, so two model transitions with the same endpoints
		// give at most one display transition. For state 2 linking to state 5 twice, the key 2:5
		// is handled once.
		List transitionArray = new LinkedList();
		for (FsmState state : fsm.getStates()) {

			// Flags the box as start when its index equals getEntrance and as stop when it equals
			// getExit, so one state can be both.
			fsmDisplay.getStates().get(currentState).setStartStop(currentState == fsm.getEntrance(), currentState == fsm.getExit());
			// Collects every target of this state as text. After the loop, display transitions
			// whose target is missing from this list are dropped.
			List filterTransition = new LinkedList();
			for (FsmTransition transition : state.getTransitions()) {
				int nextState = transition.getNextState();
				filterTransition.add("" + nextState);
				if (!transitionArray.contains(currentState + ":" + nextState)) {
					transitionArray.add(currentState + ":" + nextState);

					FsmStateDisplay fromState = (fsmDisplay.getStates().get(currentState));
					FsmStateDisplay toState = (fsmDisplay.getStates().get(nextState));
					FsmTransitionDisplay transitionDisplay = new FsmTransitionDisplay(currentState, nextState);
					// A display transition is built only when this box has none to the same target
					// yet, so boxes that already carry one keep their existing connectors and
					// positions.
					if (find(fsmDisplay.getStates().get(currentState).getTransitions(), "" + nextState) == -1) {	
						// centres of both states
						float fromStateCenter[] = new float[] { fromState.xStart()+fromState.width()/2, fromState.yStart()+fromState.height()/2 };
						float toStateCenter[] = new float[] { toState.xStart()+toState.width()/2, toState.yStart()+toState.height()/2 };
						// slope of the line between the centres
						float kxy;
						if(toStateCenter[0]==fromStateCenter[0]) { kxy = 0; } else {
							kxy = (toStateCenter[1]-fromStateCenter[1])/(toStateCenter[0]-fromStateCenter[0]);
						}
						// connector at the midpoint
						float transitionCenter[] = new float[] {
								(fromStateCenter[0]+toStateCenter[0])/2f,
								(fromStateCenter[1]+toStateCenter[1])/2f };
						// The connector goes at the midpoint of the two centres, cut to int:
						// centres 40,10 and 135,65 give 87.5,37.5, stored as 87,37. For a self
						// link both centres match, and the connector sits on the box centre.
						transitionDisplay.getConnectors().add(new FsmConnectorDisplay(
								"Connector:"+currentState+":"+nextState+":"+0,
								(int)transitionCenter[0],
								(int)transitionCenter[1],
								10,
								10));
						fsmDisplay.getStates().get(currentState).getTransitions().add(transitionDisplay);
					}
				}
			}

			// Display transitions whose target is missing from this state's model targets are
			// removed, again collected first and removed after the loop.
			List removeTransitions = new LinkedList();
			for (FsmTransitionDisplay transitionDisplay : fsmDisplay.getStates().get(currentState).getTransitions())
				if (!filterTransition.contains("" + transitionDisplay.getTo()))
					removeTransitions.add(transitionDisplay);
			for (Object obj : removeTransitions)
				fsmDisplay.getStates().get(currentState).getTransitions().remove(obj);

			// The counter ties the model state in this loop to the display box at the same index.
			++currentState;
		}

		// Update outputs
		List<String> destinationArray = new LinkedList<String>();
		List<FsmClientDestination> outputArray = new LinkedList<FsmClientDestination>();
		// Type code 64 selects outputs, as in resize. Only client destinations get display boxes,
		// and each distinct name is kept once, with the first occurrence winning.
		for (FsmBase base : FsmUtilities.query(fsm, 64)) {
			FsmOutput output = (FsmOutput) base;
			if (output.getDestination() instanceof FsmClientDestination) {
				String name = ((FsmClientDestination) output.getDestination()).getName();
				if (!destinationArray.contains(name)) {
					destinationArray.add(name);
					outputArray.add(((FsmClientDestination) output.getDestination()));
				}
			} 
		}

		for (FsmClientDestination destination : outputArray)
			if (find(fsmDisplay.getOutputs(), destination.getName()) == -1) {
				// Random start points keep the new box inside the display: with width 500 the x
				// start falls in 0 to 399, leaving room for the box, which is 100 wide.
				int fsmDestinationXStart = (int) ((fsmDisplay.width() - 100) * Math.random());
				int fsmDestinationYStart = (int) ((fsmDisplay.height() - 60) * Math.random());
				fsmDisplay.getOutputs().add(new FsmOutputDisplay(destination.getName(), fsmDestinationXStart, fsmDestinationYStart, 100, 50));
			}

		// Compares each output box's getID with the collected destination names and removes any
		// box that matches none of them.
		List removeDestinations = new LinkedList();
		for(FsmOutputDisplay fsmOutputDisplay: fsmDisplay.getOutputs())
			if(!destinationArray.contains(fsmOutputDisplay.getID()))
				removeDestinations.add(fsmOutputDisplay);
		for(Object obj: removeDestinations)
			fsmDisplay.getOutputs().remove(obj);
		// Update inputs
		destinationArray.clear();
		// The name list was cleared and is reused for source names. Code 256 selects inputs, and
		// only client sources get boxes, one per distinct name.
		List<FsmClientSource> inputArray = new LinkedList<FsmClientSource>();
		for (FsmBase base : FsmUtilities.query(fsm, 256)) {
			FsmInput input = (FsmInput) base;
			if (input.getSource() instanceof FsmClientSource) {
				String name = ((FsmClientSource) input.getSource()).getName();
				if (!destinationArray.contains(name)) {
					destinationArray.add(name);
					inputArray.add(((FsmClientSource) input.getSource()));
				}
			} 
		}

		for (FsmClientSource source : inputArray)
			if (find(fsmDisplay.getInputs(), source.getName()) == -1) {
				// Input boxes use a height margin of 50 where outputs use 60, so with height 300
				// the y start falls in 0 to 249.
				int sourceXStart = (int) ((fsmDisplay.width() - 100) * Math.random());
				int sourceYStart = (int) ((fsmDisplay.height() - 50) * Math.random());
				fsmDisplay.getInputs().add(new FsmInputDisplay(source.getName(), sourceXStart, sourceYStart, 100, 50));
			}

		// Same removal rule as for outputs, comparing input box IDs with the collected source
		// names.
		List removeSources = new LinkedList();
		for(FsmInputDisplay fsmInputDisplay: fsmDisplay.getInputs())
			if(!destinationArray.contains(fsmInputDisplay.getID()))
				removeSources.add(fsmInputDisplay);
		for(Object obj: removeSources)
			fsmDisplay.getInputs().remove(obj);
	}
	/**
	 * Returns the position of the first match, counting only transition, output and input display
	 * items; objects of other types are skipped without advancing the counter. Transition items
	 * match when getTo equals ID parsed as an int, so ID must be numeric whenever a transition
	 * item is reached, or Integer.parseInt throws NumberFormatException. Output and input items
	 * match on equal getID text. Returns -1 when nothing matches or the list is empty.
	 */
	@SuppressWarnings("unchecked")
	public static int find(List array, String ID) {
		int counter = 0;
		for (Object object : array) {
			if(object instanceof FsmTransitionDisplay)
				if (((FsmTransitionDisplay)object).getTo()==Integer.parseInt(ID)) 
					return counter;
				else
					counter++;
			else if(object instanceof FsmOutputDisplay)
				if (((FsmOutputDisplay)object).getID().equals(ID)) return counter;
				else counter++;
			else if (object instanceof FsmInputDisplay)
				if (((FsmInputDisplay)object).getID().equals(ID)) return counter;
				else counter++;
		}
		return -1;
	}
	/**
	 * Appends a generated action to the state at currentState. The action builds four internal
	 * values from the entries of inputArray, each entry written as a name followed by
	 * comma-separated limit values. For state index 0 it writes INPUTS1 with the resolved input
	 * values, LIMITS1 with the literal limits, CHECKS1 with one range test per input, and the
	 * shared PERMIT with the and of all checks. Any failure, such as an unresolvable name, is
	 * swallowed, and the state is left unchanged because the action is attached only in the last
	 * step.
	 */
	@SuppressWarnings("unchecked")
	public static void interlockGenerator(FsmEmulator fsm, int currentState, List<String> inputArray, SourceManager sourceManager, DestinationManager destinationManager) {
		final FsmState state;
		try {
			final String endl = "\n";
			state = fsm.getStates().get(currentState);
			final FsmAction action = new FsmAction();

			final FsmOutput output = new FsmOutput(new FsmInternalDestination("INPUTS"+(currentState+1), inputArray.size(), 1));
			// Input changer
			StringBuilder outputExpressionBuilder = new StringBuilder();
			int inputID = 1;
			// Running width starts at the header length of 9, and a wrap is requested once it
			// passes limit 60. The next item then begins with ' ...' and a line break, so wrapping
			// happens before an item and never after the last one.
			int lineWidth = "y = tall ".length();
			int limit = 60;
			boolean newLine=false;
			outputExpressionBuilder.append("y = tall ");
			for(String inputString: inputArray) {
				String splittedInput[]=inputString.split(","); // name first, then the limit values
				// Each name is resolved through the source manager and added as the next function
				// input, so the nth entry becomes x.n in the expression.
				output.getFunction().getInputs()
				.add(new FsmInput(sourceManager
						.resolveSource(splittedInput[0].trim())));
				if(newLine) {
					newLine=false;
					outputExpressionBuilder.append(" ...");
					outputExpressionBuilder.append(endl);
				}
				// Append to main output
				outputExpressionBuilder.append("x.");
				outputExpressionBuilder.append(inputID++);
				outputExpressionBuilder.append(" ");
				// Width grows by the trimmed name length plus 3 per entry. For names of 10
				// characters that is 13 each, so the total reaches 9 + 13*4 = 61 after four
				// entries, and the fifth entry starts a new line.
				lineWidth += splittedInput[0].trim().length() + 3;
				if(lineWidth>limit) {
					newLine=true;
					lineWidth=0;
				}
			}
			output.getFunction().setExpression(outputExpressionBuilder.toString());
			action.getOutputs().add(output);
			// Limits  
			final FsmOutput nextOutput = new FsmOutput(new FsmInternalDestination("LIMITS"+(currentState+1), 2*inputArray.size(), 1));
			StringBuilder nextExpression = new StringBuilder();
			lineWidth = "y = tall ".length();
			newLine=false;
			nextExpression.append("y = tall ");
			for(String inputString: inputArray) {
				String splittedInput[]=inputString.split(",");

				// All values after the name are written in order, so an entry with more or fewer
				// than two values moves every later limit away from the positions lim[2q] and
				// lim[2q+1] that CHECKS reads.
				for(int i=1;i<splittedInput.length;i++) {
					if(newLine) {
						newLine=false;
						nextExpression.append(" ...");
						nextExpression.append(endl);
					}
					nextExpression.append(splittedInput[i].trim());
					nextExpression.append(" ");
					lineWidth += splittedInput[i].trim().length() + 1;
					if(lineWidth>limit) {
						newLine=true;
						lineWidth=0;
					}
				}
			}

			nextOutput.getFunction().setExpression(nextExpression.toString());
			action.getOutputs().add(nextOutput);
			// Inputs Compare
			final FsmOutput inputCompareOutput = new FsmOutput(new FsmInternalDestination("CHECKS"+(currentState+1), inputArray.size(), 1));
			StringBuilder checkBuilder = new StringBuilder();
			int substitutionCounter = 1;
			checkBuilder.append("inp = x.1");
			checkBuilder.append(endl);
			checkBuilder.append("lim = x.2");
			checkBuilder.append(endl);
			for(int q = 0; q<inputArray.size(); q++) {
				checkBuilder.append("c"+(substitutionCounter++));
				checkBuilder.append(" = && ");
				checkBuilder.append("( ( inp[ " + q + " ] )  >= ( lim [ "+(q*2+0)+" ] ) ) ");
				checkBuilder.append("( ( inp[ " + q + " ] )  <= ( lim [ "+(q*2+1)+" ] ) )");
				checkBuilder.append(endl);
			}
			int counter = 1;
			lineWidth = "y = tall ".length();
			newLine=false;
			checkBuilder.append("y = tall");
			for(int q = 0; q < inputArray.size(); q++) {
				if(newLine) {
					newLine=false;
					checkBuilder.append(" ...");
					checkBuilder.append(endl);
				}
				checkBuilder.append(" ");
				checkBuilder.append("c").append(counter++);
				// Each appended ' cN' counts as 4 characters. Starting from 9, the total first
				// passes 60 at 61 after the thirteenth item, so the fourteenth begins a new line.
				lineWidth += 4;
				if(lineWidth>limit) {
					newLine=true;
					lineWidth=0;
				}
			}
			inputCompareOutput.getFunction().setExpression(checkBuilder.toString());

			// Input order must match the x.1 and x.2 names in the CHECKS expression: INPUTS first,
			// LIMITS second.
			inputCompareOutput.getFunction().getInputs().add(new FsmInput(new FsmInternalSource("INPUTS"+(currentState+1), inputArray.size(), 1)));
			inputCompareOutput.getFunction().getInputs().add(new FsmInput(new FsmInternalSource("LIMITS"+(currentState+1), 2*inputArray.size(), 1)));
			action.getOutputs().add(inputCompareOutput);
			// Permit
			final FsmOutput permitOutput = new FsmOutput(new FsmInternalDestination("PERMIT", 1, 1));
			StringBuilder permitBuilder = new StringBuilder();
			lineWidth = "y = tall ".length();
			newLine=false;
			int q=0;
			permitBuilder.append("v = x.1");
			permitBuilder.append(endl);
			permitBuilder.append("y = &&");
			for(int i=0;i<inputArray.size();i++) {
				if(newLine) {
					newLine=false;
					permitBuilder.append(" ...");
					permitBuilder.append(endl);
				}
				permitBuilder.append(" ");
				permitBuilder.append("( ");
				permitBuilder.append("v");
				permitBuilder.append("[");
				permitBuilder.append(q++);
				permitBuilder.append("]");
				permitBuilder.append(") ");
				// Each term adds 9, the length of '( v[ x ]' plus one. From 9 the width reaches 63
				// after six terms, so the seventh begins a new line. With two entries the
				// expression is v = x.1, a line break, then y = && ( v[0])  ( v[1]) .
				lineWidth += "( v[ x ]".length()+1;
				if(lineWidth>limit) {
					newLine=true;
					lineWidth=0;
				}
			}
			permitOutput.getFunction().setExpression(permitBuilder.toString());
			// PERMIT reads CHECKS for this same state, so its only input is x.1, named v in the
			// expression.
			FsmInternalSource permitSource = new FsmInternalSource("CHECKS"+(currentState+1), inputArray.size(), 1);
			permitOutput.getFunction().getInputs().add(new FsmInput(permitSource));
			action.getOutputs().add(permitOutput);
			// These codes are set on the new action's own conditions before the action joins the
			// state.
			action.getConditions().setOperation(1);
			action.getConditions().setWhen(2);
			state.getActions().add(action);
		} catch(Exception ex) { /* the interlock is not added on failure */ }
	}
	/**
	 * Copies the identity fields and the entry and exit indices, then copies each state in order,
	 * so transition targets still point at the same positions in the copy. Display data is copied
	 * separately by duplicate(FsmDisplay).
	 */
	@SuppressWarnings("unchecked")
	public static FsmEmulator duplicate(FsmEmulator emulator, SourceManager sourceManager, DestinationManager destinationManager) {
		FsmEmulator emulatorResult = new FsmEmulator();
		emulatorResult.setName(emulator.getName());
		emulatorResult.setPath(emulator.getPath());
		emulatorResult.setID(emulator.getID());
		emulatorResult.setPersisentID(emulator.getPersistentID());
		emulatorResult.setEntrance(emulator.getEntrance());
		emulatorResult.setExit(emulator.getExit());
		for(FsmState state: emulator.getStates())
			emulatorResult.getStates().add(duplicate(state, sourceManager, destinationManager));	
		return emulatorResult;
	}
	@SuppressWarnings("unchecked")
	public static FsmState duplicate(FsmState state, SourceManager sourceManager, DestinationManager destinationManager) {
		FsmState stateResult = new FsmState();
		for(FsmTransition transition: state.getTransitions()) {
			stateResult.getTransitions().add(duplicate(transition, sourceManager));
		}
		for(FsmAction action: state.getActions()) {
			stateResult.getActions().add(duplicate(action, sourceManager, destinationManager));
		}
		return stateResult;
	}
	/**
	 * Builds the copy's conditions and outputs from the originals through the matching duplicate
	 * methods.
	 */
	@SuppressWarnings("unchecked")
	public static FsmAction duplicate(FsmAction action, SourceManager sourceManager, DestinationManager destinationManager) {
		FsmAction actionResult = new FsmAction();
		actionResult.setConditions(duplicate(action.getConditions(), sourceManager));
		for(FsmOutput output: action.getOutputs()) {
			actionResult.getOutputs().add(duplicate(output, sourceManager, destinationManager));
		}
		return actionResult;
	}
	/**
	 * The destination is looked up again by its text form through the manager. If that throws, the
	 * copy writes to a 1 by 1 printout destination named Print instead, so a failed lookup does
	 * not stop the copy.
	 */
	@SuppressWarnings("unchecked")
	public static FsmOutput duplicate(FsmOutput output, SourceManager sourceManager, DestinationManager destinationManager) {
		FsmDestination destination = null;
		try {
			destination = destinationManager.resolveDestination(output.getDestination().toString());
		} catch(Exception ex) {
			destination = new FsmPrintoutDestination("Print", 1, 1);
		}
		FsmOutput outputResult = new FsmOutput(destination);
		outputResult.setFunction(duplicate(output.getFunction(), sourceManager));
		return outputResult;
	}
	/**
	 * Keeps the expression text as is and copies inputs in order, which matters because x.1, x.2
	 * and so on refer to inputs by position.
	 */
	@SuppressWarnings("unchecked")
	public static FsmFunction duplicate(FsmFunction function, SourceManager sourceManager) {
		FsmFunction result = new FsmFunction();
		result.setExpression(function.getExpression());
		for(FsmInput input: function.getInputs())
			result.getInputs().add(duplicate(input, sourceManager));
		return result;
	}
	/**
	 * The next state index is copied as a plain number, so it refers to the same position in
	 * whichever state list the copy is placed in.
	 */
	public static FsmTransition duplicate(FsmTransition transition, SourceManager sourceManager) {
		FsmTransition transitionResult = new FsmTransition();
		transitionResult.setNextState(transition.getNextState());
		transitionResult.setConditions(duplicate(transition.getConditions(), sourceManager));
		return transitionResult;
	}
	@SuppressWarnings("unchecked")
	public static FsmMultipleConditions duplicate(FsmMultipleConditions conditions, SourceManager sourceManager) {
		FsmMultipleConditions multipleConditionsResult = new FsmMultipleConditions();
		multipleConditionsResult.setOperation(conditions.getOperation());
		multipleConditionsResult.setWhen(conditions.getWhen());
		for(FsmCondition condition: conditions.getConditions()) {
			multipleConditionsResult.getConditions().add(duplicate(condition, sourceManager));
		}
		return multipleConditionsResult;
	}
	/**
	 * Inputs are copied in order through duplicate(FsmInput), so each one may fall back to a
	 * constant if its source no longer resolves.
	 */
	@SuppressWarnings("unchecked")
	public static FsmCondition duplicate(FsmCondition condition, SourceManager sourceManager) {
		FsmCondition conditionResult = new FsmCondition();
		conditionResult.setOperation(condition.getOperation());
		for(FsmInput input: condition.getInputs()) {
			conditionResult.getInputs().add(duplicate(input, sourceManager));
		}
		return conditionResult;
	}
	/**
	 * Copies the display's own fields and geometry, then every state box with its transitions, and
	 * every output and input box. Nothing here touches the model.
	 */
	@SuppressWarnings("unchecked")
	public static FsmDisplay duplicate(FsmDisplay display) {
		FsmDisplay result = new FsmDisplay();
		result.setName(display.getName());
		result.setPath(display.getPath());
		result.setCreated(display.getCreated());
		result.setModified(display.getModified());
		result.setOwner(display.getOwner());
		result.setID(display.getID());
		result.setXstart(display.xStart());
		result.setYstart(display.yStart());
		result.setWidth(display.width());
		result.setHeight(display.height());
		for(FsmStateDisplay stateDisplay: display.getStates())
			result.getStates().add(duplicate(stateDisplay));
		for(FsmOutputDisplay outputDisplay: display.getOutputs())
			result.getOutputs().add(duplicate(outputDisplay));
		for(FsmInputDisplay inputDisplay: display.getInputs())
			result.getInputs().add(duplicate(inputDisplay));
		return result;
	}
	/**
	 * Rebuilds the input by resolving the source's text form again, so the copy points at whatever
	 * the manager now returns for that text. On any exception it reads a new 1 by 1 constant
	 * matrix instead.
	 */
	public static FsmInput duplicate(FsmInput input, SourceManager sourceManager) {
		try {
			return new FsmInput(sourceManager.resolveSource(input.getSource().toString()));
		} catch(Exception ex) {

			return new FsmInput(new FsmConstantSource(MatrixData.buildMatrix(1,1)));
		}
	}
	/**
	 * Copies the box fields and each of its transition displays together with their connectors.
	 */
	@SuppressWarnings("unchecked")
	public static FsmStateDisplay duplicate(FsmStateDisplay display) {
		FsmStateDisplay result = new FsmStateDisplay();
		result.setID(display.getID());
		result.setName(display.getName());
		result.setXstart(display.xStart());
		result.setYstart(display.yStart());
		result.setWidth(display.width());
		result.setHeight(display.height());
		for(FsmTransitionDisplay transitionDisplay: display.getTransitions())
			result.getTransitions().add(duplicate(transitionDisplay));
		return result;
	}
	/**
	 * Keeps the from and to indices as plain numbers, matching model transition targets by
	 * position.
	 */
	@SuppressWarnings("unchecked")
	public static FsmTransitionDisplay duplicate(FsmTransitionDisplay display) {
		FsmTransitionDisplay result = new FsmTransitionDisplay();
		result.setFrom(display.getFrom());
		result.setTo(display.getTo());
		result.setID(display.getID());
		result.setXstart(display.xStart());
		result.setYstart(display.yStart());
		result.setWidth(display.width());
		result.setHeight(display.height());
		for(FsmConnectorDisplay connectorDisplay: display.getConnectors())
			result.getConnectors().add(duplicate(connectorDisplay));
		return result;
	}
	public static FsmConnectorDisplay duplicate(FsmConnectorDisplay display) {
		FsmConnectorDisplay result = new FsmConnectorDisplay();
		result.setID(display.getID());
		result.setFrom(display.getFrom());
		result.setTo(display.getTo());
		result.setXstart(display.xStart());
		result.setYstart(display.yStart());
		result.setWidth(display.width());
		result.setHeight(display.height());
		return result;
	}
	/**
	 * Copies the ID, the display value and the geometry; input boxes below carry no display value.
	 */
	public static FsmOutputDisplay duplicate(FsmOutputDisplay display) {
		FsmOutputDisplay result = new FsmOutputDisplay();
		result.setID(display.getID());
		result.setDisplay(display.getDisplay());
		result.setXstart(display.xStart());
		result.setYstart(display.yStart());
		result.setWidth(display.width());
		result.setHeight(display.height());
		return result;
	}
	public static FsmInputDisplay duplicate(FsmInputDisplay display) {
		FsmInputDisplay result = new FsmInputDisplay();
		result.setID(display.getID());
		result.setXstart(display.xStart());
		result.setYstart(display.yStart());
		result.setWidth(display.width());
		result.setHeight(display.height());
		return result;
	}
	/**
	 * Maps an element to its clipboard kind through instanceof tests in a fixed order, and the
	 * first test that matches decides.
	 */
	private static String name(FsmBase base) {
		// FsmCondition and FsmMultipleConditions each have their own kind. Other types fall through
		// to "Base", and the clipboard then holds the original object rather than a duplicate, so
		// later edits to it show up in what is pasted.
		return ((base instanceof FsmEmulator) ? "Fsm" : (base instanceof FsmState) ? "State" : (base instanceof FsmTransition) ? "Transition" : (base instanceof FsmAction) ? "Action" : (base instanceof FsmOutput) ? "Output" : (base instanceof FsmInput) ? "Input" : (base instanceof FsmMultipleConditions) ? "Conditions" : (base instanceof FsmCondition) ? "Condition" : "Base");
	}
	/**
	 * Stores a copy built by the matching duplicate method under the element's kind, replacing any
	 * earlier copy of that kind. The two condition kinds are told apart with equals, and the other
	 * kinds with startsWith.
	 */
	public static void copy(FsmBase base, SourceManager sourceManager, DestinationManager destinationManager) {
		String key = name(base);
		FsmBase fsmBase = key.startsWith("Fsm") ? duplicate((FsmEmulator)base, sourceManager, destinationManager) : key.startsWith("State") ? duplicate((FsmState)base, sourceManager, destinationManager) : key.startsWith("Transition") ? duplicate((FsmTransition)base, sourceManager) : key.startsWith("Action") ? duplicate((FsmAction)base, sourceManager, destinationManager) : key.startsWith("Output") ? duplicate((FsmOutput)base, sourceManager, destinationManager) : key.startsWith("Input") ? duplicate((FsmInput)base, sourceManager) : key.equals("Conditions") ? duplicate((FsmMultipleConditions)base, sourceManager) : key.equals("Condition") ? duplicate((FsmCondition)base, sourceManager) : base;
		copy.put(key, fsmBase);
	}
	/**
	 * Returns the last copy stored for the same kind as the argument, not a copy of the argument
	 * itself. It returns null if nothing of that kind has been copied.
	 */
	public static FsmBase get(FsmBase base) {
		return copy.get(name(base));
	}
}
