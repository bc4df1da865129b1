/*
 * Builds and edits a Swing form for one state of an FSM emulator: its name, its transitions with
 * their condition lists and next state, and its actions with their conditions, outputs,
 * expressions and inputs. setupPanel rebuilds every widget from the model and names each data
 * widget with an ID string of the form Kind;ownerID;elementID. action() and clicked() split those
 * names, look the elements up through FsmUtilities.getBase, change the model and usually then call
 * mapWidgets and setupPanel. mapWidgets copies the text and selections of the widgets held in map
 * back into the model, so edits not yet confirmed survive a rebuild. A tree selection passed in
 * through setTreeLeaf is held in treeMenu and treeSelected until the next mouse click applies or
 * clears it.
 */
package gov.velvetro.controls.applications.fsm.builder.components;

import gov.velvetro.controls.applications.fsm.builder.components.destination.DestinationManager;
import gov.velvetro.controls.applications.fsm.builder.components.source.SourceManager;
import gov.velvetro.controls.applications.fsm.client.display.FsmDisplay;
import gov.velvetro.controls.applications.fsm.client.display.state.FsmStateDisplay;
import gov.velvetro.controls.applications.fsm.emulator.FsmBase;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.emulator.FsmUtilities;
import gov.velvetro.controls.applications.fsm.emulator.action.FsmAction;
import gov.velvetro.controls.applications.fsm.emulator.condition.CompareData;
import gov.velvetro.controls.applications.fsm.emulator.condition.FsmCondition;
import gov.velvetro.controls.applications.fsm.emulator.condition.FsmMultipleConditions;
import gov.velvetro.controls.applications.fsm.emulator.function.FsmFunction;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmInput;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmOutput;
import gov.velvetro.controls.applications.fsm.emulator.state.FsmState;
import gov.velvetro.controls.applications.fsm.emulator.transition.FsmTransition;
import gov.velvetro.controls.tools.expressionsplus.DefaultContext;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTextPane;

@SuppressWarnings({"serial", "unused"})
public class StatePanel extends BasePanel{
	// Index of the entry picked in the tree, or -1 when none; clicked() passes it to
	// destinationManager or sourceManager.
	private int treeSelected = -1;
	// Tree menu of the pending selection: 3 is applied to ViewOutput fields, 4 to ViewInput and
	// PopupInput fields, -1 means nothing is pending.
	private int treeMenu = -1; 
	// Wizard dialog while it is open, otherwise null; a non-null value blocks opening a second
	// wizard.
	private JDialog dialog;
	
	private final FsmEmulator fsm;
	private final FsmDisplay dsp;	
	// Position of the shown state in both fsm.getStates() and dsp.getStates(); both lists are
	// indexed with it on every rebuild.
	private final int stateIndex;
	private final SourceManager sourceManager;
	private final DestinationManager destinationManager;
			
	/**
	 * Creates a new instance of this class
	 * @param fsm The FsmEmulator entity used
	 * @param dsp The FsmDisplay entity
	 * @param stateIndex The state index to show data for
	 * @param sourceManager The variable source manager
	 * @param destinationManager The variable destination manager
	 * @param global The global action from the main panel
	 */
	public StatePanel(
			FsmEmulator fsm,
			FsmDisplay dsp,
			int stateIndex,
			SourceManager sourceManager,
			DestinationManager destinationManager,
			AbstractAction global
			)
	{	this.fsm = fsm;
		this.dsp = dsp;
		this.stateIndex = stateIndex;
		this.sourceManager = sourceManager;
		this.destinationManager = destinationManager;
		this.global = global;
		// The form is built at once, so fsm and dsp must already contain a state at stateIndex, or
		// the get(stateIndex) calls in setupPanel throw.
		setupPanel();
	}//end of public StatePanel(....)
	
	@Override
	public void refresh(){
		// Rebuilds from the model without calling mapWidgets first, so text typed into widgets but
		// not yet committed is replaced by the model values.
		setupPanel();
	}//end of refresh()
	
	private void setupPanel(){
		// Runs before any getID() below on every rebuild, including those that follow an insert,
		// move, paste or delete.
		FsmUtilities.initializeIDs(fsm);
		// Old widgets are dropped and map starts empty, so mapWidgets only sees widgets of the
		// current build.
		removeAll();
		map = new HashMap<>();
		
		// Initialize listeners
		action = new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Any exception from action(), such as a NumberFormatException from a count field,
				// is dropped here; the steps after the failing line, including the rebuild, are
				// then skipped.
				try{action(e);}catch(Exception ee){}
			}};			
		listener = new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				clicked(e);
			}};		
		
		// Define appearance
		GridBagConstraints c       = new GridBagConstraints();
		final Color text0          = Color.black;
		final Color bg0            = Color.white;
		final Color text1          = Color.black;
		final Color bg1            = Color.white;
		final Color text2          = Color.blue;
		final Color bg2            = Color.white;
		final Color colors[]       = {Color.black, Color.black, Color.white, Color.black, Color.white, 
				                      Color.black, Color.white, Color.black, Color.white, Color.black};		
		
		String id   = null;
		int row     = 0;			

		// Create layout
		setLayout(new GridBagLayout());
		// Widgets stretch horizontally and every row shares extra space equally until the glue row
		// at the end.
		c.fill       = GridBagConstraints.HORIZONTAL;
		c.weightx    = 0.5;
		c.weighty    = 0.5;
		

		// Draw panel components
		// 		STATE
		FsmState state          = fsm.getStates().get(stateIndex);
		FsmStateDisplay stateDsp = dsp.getStates().get(stateIndex);
		// Labels are 1-based: stateIndex 0 shows as State 1.
		final int ii            = stateIndex;
		final int ntransitions  = state.getNtransitions();
		final int nactions      = state.getNactions();
		// Owner and element parts of the state-level IDs; action() looks up element 1 and 2 of
		// each split name.
		id                      = fsm.getID()+";"+state.getID();
		final String ID[]       = 
		{	"State;"+id,
			"StateName;"+id,
			"nTransitions;"+id
		};
		
		// The state button opens the Wizard Generator menu in action(); the name field commits on
		// Enter.
		add(button(ID[0], "State "+(ii+1), "", 100, 20, colors[2], colors[0]), grid(c,0,2,row));
		add(field(ID[1], stateDsp.getName(), stateDsp.getName(), 500, 20, Color.magenta, Color.white), grid(c,2,10,row++));
		
		add(label("Number Transitions", 100, 20, text0, bg0),         grid(c,0,2,row));
		// Changing this count and pressing Enter resizes the transition list in action();
		// mapWidgets does not read count fields.
		add(field(ID[2], ""+ntransitions, ""+ntransitions, 50, 20, text0, bg0),  grid(c,2,1,row));
		add(label("", 450, 20, text0, bg0),                           grid(c,3,9,row++));
		
		//		TRANSITIONS
		int nt = 0;
		for(FsmTransition t: state.getTransitions()){
			int nc  = 0;
			final FsmMultipleConditions cond = t.getConditions();
			final int nconditions = cond.getNconditions();
			id                     = t.getID();
			// In each ID the second part names the owner and the third the element the widget
			// edits, e.g. NextState;stateID;transitionID.
			final String transactionID[] =
			{	// "PopupTransition", "Operations", "nConditions", "NextState"
				"PopupTransition;"+state.getID()+";"+id,
				"Operations;"+id+";"+cond.getID(),
				"nConditions;"+id+";"+cond.getID(),
				"NextState;"+state.getID()+";"+id
			};
			
			add(button(transactionID[0], "Transition "+(nt+1), "", 100, 20, colors[2], colors[0]), grid(c,0,2,row));
			// Stored when and operation values are 1-based, so a value of 1 selects entry 0 here;
			// mapWidgets writes selectedIndex+1 back for named boxes.
			add(box("", CompareData.WHEN[cond.getWhen()-1], CompareData.WHEN, "", 150, 20, text1, bg1), grid(c,2,3,row));
			add(label(" ", 350, 20, text0, bg0), grid(c,5,7,row++));
			
			add(label(" ", 100, 20, text0, bg0),                                  grid(c,0,2,row));
			add(label("  IF", 50, 20, text0, bg0),                                grid(c,2,1,row));
			add(box(
					transactionID[1],
					CompareData.OPERATIONS[cond.getOperation()-1], 
					CompareData.OPERATIONS, 
					"", 
					100, 20, text1, bg1
				), 
				grid(c,3,2,row));
			
			// Editing this count resizes the condition list on Enter, up to the first argument
			// passed to Manipulations.resize.
			add(field(transactionID[2], ""+nconditions, ""+nconditions, 50, 20, text0, bg0),  grid(c,5,1,row));
			add(label(" CONDITIONS GOTO", 100, 20, text0, bg0),                   grid(c,6,2,row));
			// Choices are all state names in display order, so the selected index equals the state
			// index passed to setNextState.
			add(box(transactionID[3], state(t.getNextState()), states(), "", 
					200, 20, Color.magenta, Color.white), grid(c,8,4,row++));
			
			// One row per condition: left input, comparison operator, right input.
			for(FsmCondition cnd: cond.getConditions()){
				id            = cnd.getID();
				final String conditionID[] = 
				{	"ViewInput;"+id+";"+cnd.getInputs().get(0).getID(),
					"Operation;"+cond.getID()+";"+id,
					"ViewInput;"+id+";"+cnd.getInputs().get(1).getID()
                };
				
				add(label(" ", 150, 20, text0, bg0),    grid(c,0,3,row));
				// Shows the input as text; a right click asks the outer panel to show it, and
				// Enter resolves typed text into the input.
				add(field(conditionID[0], ""+cnd.getInputs().get(0), "Right click to view", 
						150, 20, text2, bg2), grid(c,3,3,row));
				add(box(conditionID[1], CompareData.OPERATION[cnd.getOperation()-1], 
						CompareData.OPERATION, "", 100, 20, text1, bg1), grid(c,6,2,row));
				add(field(conditionID[2], ""+cnd.getInputs().get(1), "Right click to view", 
						200, 20, text2, bg2), grid(c,8,4,row++));
				nc++;
			}
			nt++;
		}			
		
		//      ACTIONS
		final String actionID[] =
		{	// "nActions"
			"nActions;"+fsm.getID()+";"+state.getID()
		};
					
		// Same count mechanism as the transitions, but applied to the state's action list.
		add(label("Number Actions", 100, 20, text0, bg0),        grid(c,0,2,row));
		add(field(actionID[0], ""+nactions, ""+nactions, 
				50, 20, text0, bg0),                             grid(c,2,1,row));
		add(label("", 450, 20, text0, bg0),                      grid(c,3,9,row++));
		
		int na = 0;
		for(FsmAction act: state.getActions()){
			int nc  = 0;
			int no  = 0;
			final FsmMultipleConditions cond = act.getConditions();
			final int nconditions             = cond.getNconditions();
			final int noutputs                = act.getNoutputs();
			id                                = act.getID();
			// Unlike the transition header, the action's when box is named, so mapWidgets writes
			// its selection back.
			final String subactionID[] =
			{	// "PopupAction", "When", "Operations", "nConditions", "nOutputs"
				"PopupAction;"+state.getID()+";"+id,
				"When;"+id+";"+cond.getID(),
				"Operations;"+id+";"+cond.getID(),
				"nConditions;"+id+";"+cond.getID(),
				"nOutputs;"+state.getID()+";"+id                 		
			};		
			
			add(button(subactionID[0], "Action "+(na+1), "", 100, 20, colors[2], colors[0]), grid(c,0,2,row));
			add(box(subactionID[1], CompareData.WHEN[cond.getWhen()-1], CompareData.WHEN, "", 150, 20, text1, bg1), grid(c,2,3,row));
			add(label(" ", 350, 20, text0, bg0), grid(c,5,7,row++));
			
			add(label(" ", 100, 20, text0, bg0),                                 grid(c,0,2,row));
			add(label("  IF", 50, 20, text0, bg0),                               grid(c,2,1,row));
			add(box(
					subactionID[2],
					CompareData.OPERATIONS[cond.getOperation()-1], 
					CompareData.OPERATIONS, 
					"", 
					100, 20, text1, bg1
				), 
				grid(c,3,2,row));
				
			add(field(subactionID[3], ""+nconditions, ""+nconditions, 50, 20, text0, bg0),  grid(c,5,1,row));
			add(label(" CONDITIONS SET", 100, 20, text0, bg0),                  grid(c,6,2,row));
			// The output count field resizes the action's output list on Enter.
			add(field(subactionID[4], ""+noutputs, ""+noutputs, 50, 20, text0, bg0), grid(c,8,1,row));
			add(label("OUTPUTS", 150, 20, text0, bg0),                          grid(c,9,3,row++));
						
			for(FsmCondition cnd: cond.getConditions())
			{	id                = cnd.getID();
				final String conditionID[] =
				{	// "ViewInput", "Operation", "ViewInput"
					"ViewInput;"+id+";"+cnd.getInputs().get(0).getID(),
					"Operation;"+cond.getID()+";"+id,
					"ViewInput;"+id+";"+cnd.getInputs().get(1).getID()
				};
				add(label(" ", 150, 20, text0, bg0),    grid(c,0,3,row));
				// Same two-input layout as the transition conditions above.
				add(field(conditionID[0], ""+cnd.getInputs().get(0), "Right click to view", 150, 20, text2, bg2), grid(c,3,3,row));
				add(box(conditionID[1], CompareData.OPERATION[cnd.getOperation()-1], CompareData.OPERATION, "", 100, 20, text1, bg1), grid(c,6,2,row));
				add(field(conditionID[2], ""+cnd.getInputs().get(1), "Right click to view", 200, 20, text2, bg2), grid(c,8,4,row++));
				nc++;					
			}
			
			for(FsmOutput out: act.getOutputs())
			{	int ni  = 0;
				// Height is one line more than the expression has: "a\nb" splits into 2 parts,
				// giving 3 lines and a 60-pixel pane; split drops trailing empty parts, so "a\n"
				// also counts 1+1.
				int nexpressionLines = out.getFunction().getExpression().split("\n").length+1;
				id                            = out.getID();
				final String functionID[] =
				{	// "PopupOutput", "ViewOutput", "Expression"
					"PopupOutput;"+act.getID()+";"+id,
					"ViewOutput;"+act.getID()+";"+id,
					"Expression;"+id+";"+out.getFunction().getID()
				};
				
				add(label(" ", 100, 20, text0, bg0), grid(c,0,2,row));
				// The SET label appears only beside the first output of an action.
				add(label(no==0 ? " SET " : " ", 50, 20, text0, bg0), grid(c,2,1,row));
				add(button(functionID[0], " OUTPUT "+(no+1), "", 150, 20, bg1, text1), grid(c,3,3,row));
				add(field(functionID[1], ""+out, "Right click to view", 300, 20, text2, bg2), grid(c,6,6,row++));
				
				// Spacer and expression pane share the computed height so the pane's row lines up.
				add(label(" ", 150, 20*nexpressionLines, text0, bg0),                                                     grid(c,0,3,row));
				add(scroll(functionID[2], ""+out.getFunction().getExpression(), DefaultContext.OPERATORS, 
						450, 20*nexpressionLines, text1, bg1),                                                            grid(c,3,9,row++));
				
				// Inputs are laid out three per row
				int nf = 0;
				for(FsmInput in: out.getFunction().getInputs())
				{	nf = ni%3;
					final String inID[] = {"PopupInput;"+out.getFunction().getID()+";"+in.getID()};
					// A leading spacer is added only when a new input row begins.
					if(nf==0) add(label(" ", 150, 20, text0, bg0), grid(c,0,3,row));
					add(field(inID[0], ""+in, "Right click to view", 150, 20, text2, bg2), grid(c,3*(nf+1),3,row));
					if(nf==2) row++;
					ni++;
				}
				
				// Pads an unfinished last row: after nf 0 a 300-wide label spans 6 from position
				// 6; after nf 1 a 150-wide label spans 3 from position 9; nf 2 already moved to a
				// new row. With no inputs nf stays 0 and the padding row is still added.
				if(nf<2) add(label(" ", 50*(6-3*nf), 20, text0, bg0), grid(c,3*nf+6,6-3*nf,row++));
				
				// Full-width blank row separating one output from the next.
				add(label(" ", 600, 20, text0, bg0), grid(c,0,12,row++));
				no++;
			}//end of for(FsmOutput out....)
			na++;
		}
		
		// Add glue
		c.weighty = 1;
		add(label("", 600, 20, text0, bg0), grid(c,0,12,row));
		
		// Needed after removeAll and the adds so Swing lays out and paints the new widgets.
		revalidate();
		repaint();
	}//end of setupPanel()
	
	// Names are listed in dsp order, so array index i is state i; used as the choices of every
	// NextState box.
	private String[] states(){
		String ss[] = new String[dsp.getNstates()];
		int i = 0;
		for(FsmStateDisplay s: dsp.getStates()) ss[i++] = s.getName();
		return ss;
	}//end of states()
	
	// Name of state i, used to preselect a transition's NextState box.
	private String state(int i){
		return dsp.getStates().get(i).getName();
	}//end of state(int)
	
	/**
	 * Processes Action events generated by components of this panel.
	 * @param e The event.
	 */
	private void action(ActionEvent e){
		if(e.getSource() instanceof JTextField){
			// The widget name is the ID built in setupPanel; split by ";" it gives kind, owner ID
			// and element ID.
			String ids  = ((JTextField)e.getSource()).getName().trim();
			String val  = ((JTextField)e.getSource()).getText().trim();
			String lids[] = ids.split(";");
			FsmBase lbs[] = new FsmBase[]{FsmUtilities.getBase(fsm, lids[1]), FsmUtilities.getBase(fsm, lids[2])};  
			
			// Process
			if(ids.startsWith("StateName")){
				// The code reads element 2 of the resolved index array as the state's position in
				// dsp.
				final int is[] = FsmUtilities.resolve(lbs[1].getID());
				dsp.getStates().get(is[2]).setName(val);
				((JTextField)e.getSource()).selectAll();
				// Tells the outer panel to repaint before this panel commits other edits and
				// rebuilds below.
				global("Repaint");				
			}else if(ids.startsWith("nTransitions")){
				// parseInt throws on text that is not a number; the wrapper in setupPanel drops
				// it, so the list and the form stay as they were.
				Manipulations.resize(
						4, 
						Integer.parseInt(val), 
						((FsmState)lbs[1]).getTransitions());
			}else if(ids.startsWith("nActions")){
				Manipulations.resize(
						8, 
						Integer.parseInt(val), 
						((FsmState)lbs[1]).getActions());
			}else if(ids.startsWith("nConditions")){
				Manipulations.resize(
						32, 
						Integer.parseInt(val), 
						((FsmMultipleConditions)lbs[1]).getConditions());
			}else if(ids.startsWith("nOutputs")){
				Manipulations.resize(
						64, 
						Integer.parseInt(val), 
						((FsmAction)lbs[1]).getOutputs());
			}else if(ids.startsWith("ViewInput")){
				// A failed resolution marks the text red; the early return skips the rebuild,
				// which would replace the field and hide the mark.
				try{
					Manipulations.resolveInput(val, (FsmInput)lbs[1], sourceManager);
					((JTextField)e.getSource()).setText(((FsmInput)lbs[1]).getSource().toString());
					((JTextField)e.getSource()).selectAll();
				}catch(Exception ee){((JTextField)e.getSource()).setForeground(Color.red);}				
				return;
			}else if(ids.startsWith("PopupInput")){
				try{
					// Same handling as ViewInput for inputs shown inside an output's function.
					Manipulations.resolveInput(val, (FsmInput)lbs[1], sourceManager);
					((JTextField)e.getSource()).setText(((FsmInput)lbs[1]).getSource().toString());
					((JTextField)e.getSource()).selectAll();
				}catch(Exception ee){((JTextField)e.getSource()).setForeground(Color.red);}				
				return;
			}else if(ids.startsWith("ViewOutput")){
				try{
					// Destination text is resolved through destinationManager; on success the
					// field shows the resolved destination.
					Manipulations.resolveOutput(val, (FsmOutput)lbs[1], destinationManager);
					((JTextField)e.getSource()).setText(((FsmOutput)lbs[1]).getDestination().toString());
					((JTextField)e.getSource()).selectAll();
				}catch(Exception ee){((JTextField)e.getSource()).setForeground(Color.red);}								
				return;
			}
			// Commits every other widget's edits before the rebuild, which recreates all widgets
			// from the model.
			mapWidgets();
			setupPanel();
		}else if(e.getSource() instanceof JComboBox){
			String ids  = ((JComboBox<?>)e.getSource()).getName().trim();
			// Combo boxes are read by selected index, not by text.
			int val     = ((JComboBox<?>)e.getSource()).getSelectedIndex();
			String lids[] = ids.split(";");
			FsmBase lbs[] = new FsmBase[]{FsmUtilities.getBase(fsm, lids[1]), FsmUtilities.getBase(fsm, lids[2])};
			
			// Matches NextState boxes; the index equals a state index because the choices come
			// from states().
			if(ids.startsWith("Next")){
				((FsmTransition)lbs[1]).setNextState(val);
				global("Redraw");
			}else if(ids.startsWith("Operations")){
				final int    sz               = ((FsmMultipleConditions)lbs[1]).getNconditions();
				((FsmMultipleConditions)lbs[1]).setOperation(val+1);
				// Operation entry 0 goes with no conditions: picking it when 3 conditions exist
				// resizes the list to 0, and picking any other entry with 0 conditions resizes it
				// to 1; otherwise only the operation is stored and no rebuild happens.
				if(val==0 && sz>0 || val>=1 && sz==0){
					Manipulations.resize(
							32, 
							(sz>0?0:1), 
							((FsmMultipleConditions)lbs[1]).getConditions());
					mapWidgets();
					setupPanel();
				}
			}
		}else if(e.getSource() instanceof JButton){
			final String ids = ((JButton)e.getSource()).getName().trim();  
			if(ids.startsWith("Popup")){
				// Each item name is the menu text followed by the button's ID, e.g. Move
				// Up;PopupTransition;stateID;transitionID, which the JMenuItem branch splits
				// again.
				String MENU[] = {"Move Up", "Move Down", "Insert Before", "Insert After", "Copy", "Paste", "Delete"};
				String MIDs[] = new String[MENU.length]; 
				for(int i=0; i<MIDs.length; i++) MIDs[i] = MENU[i]+";"+ids;
				JPopupMenu menu = popup("", MIDs, MENU, null);
				final int h     = ((JButton)e.getSource()).getHeight();
				// Opens the menu just below the button.
				menu.show((JButton)e.getSource(), 0, h);
			}else if(ids.startsWith("State")){
				String MENU[] = {"Wizard Generator"};
				String MIDs[] = new String[MENU.length]; 
				for(int i=0; i<MIDs.length; i++) MIDs[i] = MENU[i]+";"+ids;
				JPopupMenu menu = popup("", MIDs, MENU, null);
				final int h     = ((JButton)e.getSource()).getHeight();
				menu.show((JButton)e.getSource(), 0, h);
			}
		}else if(e.getSource() instanceof JMenuItem){
			// For menu items, part 0 is the menu text, part 1 the widget kind, and parts 2 and 3
			// the owner and element IDs.
			final String lids[] = ((JMenuItem)e.getSource()).getName().split(";");
			final FsmBase lbs[] = new FsmBase[]{FsmUtilities.getBase(fsm, lids[2]), FsmUtilities.getBase(fsm, lids[3])};
			
			if(lids[0].startsWith("View")){
				// The kind decides the request: PopupInput contains Input, every other kind is
				// sent as Output.
				final String send = lids[1].indexOf("Input")>=0 ? "Input" : "Output"; 
				global("RightClicked:"+send+";"+lids[2]+";"+lids[3]);
				return;
			}else if(lids[0].startsWith("Move")){
				// Up moves one place toward the start, Down one place toward the end.
				final int shift = lids[0].indexOf("Up")>=0 ? -1 : 1;
				// Children of a state are located by element 3 of the resolved array, deeper items
				// by element 5; the owner's type chooses which list is changed.
				final int isB[] = FsmUtilities.resolve(lbs[1].getID());
				// The state check must come first and is split by the element's type, because a
				// state owns both transitions and actions.
				if(lbs[0] instanceof FsmState && lbs[1] instanceof FsmTransition)
					Manipulations.move(
							isB[3],
							isB[3]+shift,
							((FsmState)lbs[0]).getTransitions());
				else if(lbs[0] instanceof FsmState && lbs[1] instanceof FsmAction)
					Manipulations.move(
							isB[3],
							isB[3]+shift,
							((FsmState)lbs[0]).getActions());
				else if(lbs[0] instanceof FsmMultipleConditions)
					Manipulations.move(
							isB[5],
							isB[5]+shift,
							((FsmMultipleConditions)lbs[0]).getConditions());
				else if(lbs[0] instanceof FsmAction)
					Manipulations.move(
							isB[5],
							isB[5]+shift,
							((FsmAction)lbs[0]).getOutputs()); 
				else if(lbs[0] instanceof FsmFunction)
					Manipulations.move(
							isB[5],
							isB[5]+shift,
							((FsmFunction)lbs[0]).getInputs());
				mapWidgets();
				setupPanel();
			}else if(lids[0].startsWith("Insert")){ 
				// Before passes -1 and After passes 1 with the element's position, and a new empty
				// element of the owner's list kind is created for each insert.
				final int shift = lids[0].indexOf("Before")>=0 ? -1 : 1;
				final int isB[] = FsmUtilities.resolve(lbs[1].getID());				
				if(lbs[0] instanceof FsmState && lbs[1] instanceof FsmTransition)
					Manipulations.insert(
							shift,
							isB[3],
							Manipulations.transition(), 
							((FsmState)lbs[0]).getTransitions());
				else if(lbs[0] instanceof FsmState && lbs[1] instanceof FsmAction)
					Manipulations.insert(
							shift,
							isB[3],
							Manipulations.action(), 
							((FsmState)lbs[0]).getActions());
				else if(lbs[0] instanceof FsmMultipleConditions)
					Manipulations.insert(
							shift,
							isB[5],
							Manipulations.condition(), 
							((FsmMultipleConditions)lbs[0]).getConditions());
				else if(lbs[0] instanceof FsmAction)				
					Manipulations.insert(
							shift,
							isB[5],
							Manipulations.output(), 
							((FsmAction)lbs[0]).getOutputs()); 
				else if(lbs[0] instanceof FsmFunction)
					Manipulations.insert(
							shift,
							isB[5],
							Manipulations.input(), 
							((FsmFunction)lbs[0]).getInputs());
				mapWidgets();
				setupPanel();
			}else if(lids[0].startsWith("Copy")){
				// Copies the element into Manipulations' store; the model and form are not
				// changed, so no rebuild is needed.
				Manipulations.copy(lbs[1], sourceManager, destinationManager);
			}else if(lids[0].startsWith("Paste")){
				final int   isB[] = FsmUtilities.resolve(lbs[1].getID());
				// Nothing happens when Manipulations returns no stored element for this element.
				final FsmBase pBs = Manipulations.get(lbs[1]);
				if(pBs==null) return;
				// Commits pending edits before the element is replaced, so the rebuild keeps them.
				mapWidgets();
				// The stored element is duplicated, not inserted directly, so the same object is
				// never placed at two positions.
				if(lbs[0] instanceof FsmState && lbs[1] instanceof FsmTransition)
					((FsmState)lbs[0]).getTransitions().set(
							isB[3], 
							Manipulations.duplicate((FsmTransition)pBs, sourceManager));
				else if(lbs[0] instanceof FsmState && lbs[1] instanceof FsmAction)
					((FsmState)lbs[0]).getActions().set(
							isB[3], 
							Manipulations.duplicate((FsmAction)pBs, sourceManager, destinationManager));
				else if(lbs[0] instanceof FsmMultipleConditions)
					((FsmMultipleConditions)lbs[0]).getConditions().set(
							isB[5], 
							Manipulations.duplicate((FsmCondition)pBs, sourceManager));
				else if(lbs[0] instanceof FsmAction)				
					((FsmAction)lbs[0]).getOutputs().set(
							isB[5], 
							Manipulations.duplicate((FsmOutput)pBs, sourceManager, destinationManager));
				else if(lbs[0] instanceof FsmFunction)
					((FsmFunction)lbs[0]).getInputs().set(
							isB[5], 
							Manipulations.duplicate((FsmInput)pBs, sourceManager));
				setupPanel();
			}else if(lids[0].startsWith("Delete")){
				// Deletes by position in the owner's list, using the same element 3 or 5 rule as
				// Move.
				final int isB[] = FsmUtilities.resolve(lbs[1].getID());
				if(lbs[0] instanceof FsmState && lbs[1] instanceof FsmTransition)
					((FsmState)lbs[0]).getTransitions().remove(isB[3]);
				else if(lbs[0] instanceof FsmState && lbs[1] instanceof FsmAction)
					((FsmState)lbs[0]).getActions().remove(isB[3]);
				else if(lbs[0] instanceof FsmMultipleConditions)
					((FsmMultipleConditions)lbs[0]).getConditions().remove(isB[5]);
				else if(lbs[0] instanceof FsmAction)				
					((FsmAction)lbs[0]).getOutputs().remove(isB[5]); 
				else if(lbs[0] instanceof FsmFunction)
					((FsmFunction)lbs[0]).getInputs().remove(isB[5]);
				mapWidgets();
				setupPanel();
			}else if(lids[0].startsWith("Wizard")){
				// Only one wizard at a time; closing it by its window resets dialog so a new one
				// can open.
				if(dialog!=null) return;
				StateWizardPanel pl = new StateWizardPanel(
						fsm, stateIndex, sourceManager, destinationManager, action);
				dialog = new JDialog();
				dialog.getContentPane().add(pl);
				dialog.pack();
				dialog.addWindowListener(new WindowAdapter(){
					@Override
					public void windowClosing(WindowEvent we) {
						we.getWindow().dispose();
						dialog = null;
					}});
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
			}
		}else if(e.getSource() instanceof String){
			// Closes the wizard on its callback and rebuilds so its changes to the state are
			// shown.
			dialog.setVisible(false);
			dialog.dispose();
			dialog = null;
			setupPanel();
		}
	}//end of action(ActionEvent)
	
	/**
	 * Called by MouseAdapter on a mouse click
	 * @param e The event
	 */
	private void clicked(MouseEvent e){
		// Right and middle clicks count as not left; popup menus and view requests react only to
		// those.
		final boolean doLeft  = e.getButton()==MouseEvent.BUTTON1;
		if(e.getSource() instanceof JTextField) {
			final String ids    = ((JTextField)e.getSource()).getName().trim();
			
			// Process
			if(ids.startsWith("ViewOutput") && treeMenu==3){  
				((JTextField)e.getSource()).setText(destinationManager.getDestination(treeSelected).toString());
				mapWidgets();
				setupPanel();
			}else if((ids.startsWith("ViewInput") || ids.startsWith("PopupInput")) && treeMenu==4){
				((JTextField)e.getSource()).setText(sourceManager.getSource(treeSelected).toString());
				mapWidgets();
				setupPanel();
			}else if(ids.startsWith("Popup") && !doLeft){
				// The text-field menu adds View ahead of the seven entries the buttons offer.
				String MENU[] = {"View", "Move Up", "Move Down", "Insert Before", "Insert After", "Copy", "Paste", "Delete"};
				String MIDs[] = new String[MENU.length]; 
				for(int i=0; i<MIDs.length; i++) MIDs[i] = MENU[i]+";"+ids;
				JPopupMenu menu = popup("", MIDs, MENU, null);
				final int h     = ((JTextField)e.getSource()).getHeight();
				menu.show((JTextField)e.getSource(), 0, h);
			}else if(ids.startsWith("View") && !doLeft){
				((JTextField)e.getSource()).selectAll();
				String[]aids = ids.split(";");
				final String send = aids[0].indexOf("Input")>=0 ? "Input" : "Output"; 
				// Sends the element kind and both IDs, e.g.
				// RightClicked:Input;conditionID;inputID, to the outer panel.
				global("RightClicked:"+send+";"+aids[1]+";"+aids[2]);
			}
		}else if(e.getSource() instanceof JTextPane) {
			final String ids    = ((JTextPane)e.getSource()).getName().trim();
			
			// A right click on an expression pane commits its text and rebuilds, which also
			// resizes the pane to the new line count.
			if(ids.startsWith("Expression") && !doLeft){
				mapWidgets();
				setupPanel();
			}
		}
		
		// Runs after any click on a text field or pane, so a tree selection is applied to at most
		// one click and then cleared in both this panel and the outer one.
		if(treeMenu>0){
			treeMenu     = -1;
			treeSelected = -1;
			removeBorders();
			global("TreeReset:0");			
		}
	}//end of clicked()
	
	@Override
	public void close(){
		// Commits all widget edits into the model when the panel closes.
		mapWidgets();
	}//end of close()
	
	@Override
	public void setTreeLeaf(int menu, int selected){
		// Only menus 3 and 4 store a pending selection; old borders are cleared before the new
		// targets are marked.
		if(menu==3 || menu==4){
			treeMenu     = menu;
			treeSelected = selected;
			removeBorders();			
		}
		
		if(menu==3){
			// Marks the widgets a click would fill with the chosen destination.
			addBorder("ViewOutput", Color.red);			
		}else if(menu==4){
			addBorder("ViewInput", Color.red);
			addBorder("PopupInput", Color.red);			
		}else {
			// Any other menu cancels a pending selection.
			treeMenu     = -1;
			treeSelected = -1;
			removeBorders();			
		}
	}//end of setTreeLeaf(int, int)
	
	// Maps contents of data components to their respective data holding entities.   
	private void mapWidgets(){
		// Each key is a widget ID; its second and third parts are looked up the same way as in
		// action().
		for(String k: map.keySet()){
			final String lids[]     = k.split(";");
			final FsmBase lbs[]     = new FsmBase[]{FsmUtilities.getBase(fsm, lids[1]), FsmUtilities.getBase(fsm, lids[2])};
			final JComponent jc     = map.get(k);
			// Text comes from fields and panes, the selected index from combo boxes; other widget
			// kinds yield "" and 0.
			final String      val   = (jc instanceof JTextField)  ? ((JTextField)jc).getText().trim() :
											                        (jc instanceof JTextPane)  ? ((JTextPane)jc).getText().trim() : ""; 
			final int         val2  = (jc instanceof JComboBox<?>) ? ((JComboBox<?>)jc).getSelectedIndex() : 0;
			
			// Entries whose owner or element no longer resolves are skipped.
			if(lbs[0]==null || lbs[1]==null) continue;
				
			// Prefixes are tested in order, and Operations must be tested before Operation because
			// every Operations key also starts with Operation.
			if(k.startsWith("StateName")){
				final int is[] = FsmUtilities.resolve(lbs[1].getID());
				dsp.getStates().get(is[2]).setName(val);
			}else if(k.startsWith("When")){
				((FsmMultipleConditions)lbs[1]).setWhen(val2+1);
			}else if(k.startsWith("Operations")){
				((FsmMultipleConditions)lbs[1]).setOperation(val2+1);
			}else if(k.startsWith("Operation")){
				((FsmCondition)lbs[1]).setOperation(val2+1);
			}else if(k.startsWith("ViewOutput")){
				// Resolution errors are ignored here, unlike in action(), which turns the field
				// red.
				try{Manipulations.resolveOutput(val, (FsmOutput)lbs[1], destinationManager);} catch(Exception e){}				
			}else if(k.startsWith("Expression")){
				((FsmFunction)lbs[1]).setExpression(val);
			}else if(k.startsWith("ViewInput")){
				try{Manipulations.resolveInput(val, (FsmInput)lbs[1], sourceManager);} catch(Exception e){}
			}else if(k.startsWith("PopupInput")){
				try{Manipulations.resolveInput(val, (FsmInput)lbs[1], sourceManager);} catch(Exception e){}
			}
		}
		
		// One redraw request after all entries are written, instead of one per widget.
		global("Redraw");
	}//end of mapWidgets()
}//End of StatePanel Class
