/*
 * Builds a Swing editor for one FsmEmulator model. The top grid holds the machine's name, its
 * entrance and exit state and its state count; a scrolling grid below holds one block per state
 * with its transitions, actions, conditions, outputs, expression panes and function inputs. Each
 * widget is created under a colon-separated key such as "nTCond:s:t", and later code finds it
 * again by that key with get(). close() copies the widget values back into the model. Every
 * structural change (count fields, Select popups, AddInput buttons) first calls close(), then
 * changes the model, sends "RedefineFsmTree" through global and rebuilds the panel with
 * setupPanel. find() visits the same keys in display order to search or replace text.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.FsmEmulator.FsmAction;
import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.FsmFunction;
import gov.velvetro.controls.tools.FsmEmulator.FsmOutput;
import gov.velvetro.controls.tools.FsmEmulator.FsmParseDialog;
import gov.velvetro.controls.tools.FsmEmulator.FsmState;
import gov.velvetro.controls.tools.FsmEmulator.FsmTransition;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * Extends GenericPanel, which supplies the members not declared here: font, action, listen, map,
 * global, and the helpers label, field, box, button, scroll, grid, put, get, popup and isModified.
 */
public class FsmStatesTabbedPanel extends GenericPanel
{
    /**
     * The model this panel edits; every rebuild reads it and every close() writes to it.
     */
    private FsmEmulator fsm                   = null;
    private TabbedControl control             = null;
    /**
     * This panel's own key, passed as the source key when clicked() opens an expression tab.
     */
    private String key                        = "";

    public FsmStatesTabbedPanel(FsmEmulator fsm,
				TabbedControl control,
				AbstractAction global)
    {
	super();
	this.fsm = fsm;
	this.control = control;
	this.global = global;
	// Taken once at construction, because clicked() later overwrites the control's destination key
	// with a field name, while this panel must keep reporting its original key.
	key = new String(control.getDstKey());
	// A null argument means no widget gets focus or scrolling on the first paint.
	setupPanel(null);
    }

    /**
     * Discards every child widget and rebuilds the whole layout from the current model. The
     * argument names the widget that the next paintComponent focuses and scrolls to; null means
     * none.
     */
    public void setupPanel(String last)
    {
	removeAll();
	font = new Font("Arial", Font.BOLD, 10);
	// The handler is recreated on each rebuild; every widget routes its events to
	// action(ActionEvent).
	action = new AbstractAction()
	    {
		public void actionPerformed(ActionEvent e) { action(e); }
	    };
	// Only clicks are forwarded, to clicked(MouseEvent); press, release, enter and exit are
	// ignored.
	listen = new MouseListener()
	    {
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}
		public void mousePressed(MouseEvent e) {}
		public void mouseClicked(MouseEvent e) { clicked(e); }
	    };
	// A new map is created before setupTopPanel and setupBottomPanel add widgets, so entries from
	// the previous layout are not carried into the new one.
	map = new HashMap<>();
	setLayout(new BorderLayout());
	setupTopPanel();
	setupBottomPanel();
	revalidate();
	repaint();
	// Set after the layout exists; clearing isScrolled lets paintComponent do its focus-and-scroll
	// step once after this rebuild.
	this.last = last;
	isScrolled = false;
    }

    private void setupTopPanel()
    {
	GridBagConstraints c = new GridBagConstraints();
	JPanel p = new JPanel(new GridBagLayout());
	// Row 0 is the state-name list used for the entrance state and for transition targets. Row 1
	// is the list used for the exit state, and it is offset by one position against state numbers.
	String[][] combo = {ComputeThread.getStateNames(false, fsm),
			    ComputeThread.getStateNames(true, fsm)};
	p.add(label("Fsm Name", 100, 20), grid(c, 0, 1, 0));
	p.add(field("Name", fsm.getName(), fsm.getName(), 500, 20), grid(c, 1, 5, 0));
	p.add(label("Fsm Entrance State", 100, 20), grid(c, 0, 1, 1));
	// The modulo keeps an out-of-range entrance state from indexing past the list.
	p.add(box("Entrance", combo[0][fsm.getEnterState()%combo[0].length], combo[0], "", 500, 20), grid(c, 1, 5, 1));
	p.add(label("Fsm Exit State", 100, 20), grid(c, 0, 1, 2));
	// Exit state e is shown at position e+1, and close() subtracts one again, so exit state -1
	// maps to position 0 and exit state 2 maps to position 3.
	p.add(box("Exit", combo[1][(fsm.getExitState()+1)%combo[1].length], combo[1], "", 500, 20), grid(c, 1, 5, 2));
	p.add(label("Number of States", 100, 20), grid(c, 0, 1, 3));
	// Pressing Enter in this field reaches action(), which calls addStates with the typed number.
	p.add(field("nStates", "" + fsm.getNstates(), "" + fsm.getNstates(), 500, 20), grid(c, 1, 5, 3));
	add(p, BorderLayout.NORTH);
    }

    /**
     * Lays out every state block in a single GridBagLayout panel inside a scroll pane, using the
     * running row counter r.
     */
    private void setupBottomPanel()
    {
	GridBagConstraints c = new GridBagConstraints();
	JPanel p = new JPanel(new GridBagLayout());
	JScrollPane sp = new JScrollPane(p);
	int r = 0;
	// Anchors each cell at its top-left corner so narrow widgets line up in columns.
	c.anchor = GridBagConstraints.FIRST_LINE_START;
	for(int s = 0; s < fsm.getNstates(); s++) // Loop on all States
	{
	    // State Panel
	    r = setupStatePanel(c, p, s, r);
	    // Emptiness Panel
	    p.add(label("", 600, 20), grid(c, 0, 12, r++));
	}
	// "Panel" and "ScrollPane" are registered so that paintComponent and search can compute and
	// perform the scroll.
	put("Panel", p);
	put("ScrollPane", sp);
	add(sp, BorderLayout.CENTER);
    }

    /**
     * Key of the widget to focus after a rebuild; null means none.
     */
    private String last = "";
    /**
     * Starts true; setupPanel clears it so the focus step runs on exactly one paint after each
     * rebuild.
     */
    private boolean isScrolled = true;
    /**
     * On the first paint after setupPanel, focuses and selects the remembered text field and
     * scrolls the view to the remembered widget.
     */
    public void paintComponent(Graphics g)
    {
	// Returns at once on every later paint, so the user's own scrolling is not overridden.
	if(isScrolled) return;
	isScrolled = true;
	if(last == null) return;
	// Set cursor to 'last' field
	if(get(last) instanceof JTextField)
	{
	    ((JTextField)get(last)).selectAll();
	    ((JTextField)get(last)).requestFocus();
	}
	// Scroll on 'last' field
	String s = (get(last) instanceof JTextPane ? "Pane" : "");
	// Scrolling targets the panel's current x position and its visible size, with only y moved to
	// the widget's row, so the view moves vertically only.
	Rectangle pr = ((JPanel)get("Panel")).getVisibleRect();
	Rectangle cr = ((JComponent)get(s+last)).getBounds();
	cr = new Rectangle(pr.x, cr.y, pr.width, pr.height);
	((JScrollPane)get("ScrollPane")).scrollRectToVisible(cr);
    }

    /**
     * Adds all rows for state s, starting at grid row r, and returns the next free row. The grid
     * is 12 columns wide, and every key built here is read back under the same spelling by
     * closeState, find and action.
     */
    private int setupStatePanel(GridBagConstraints c, JPanel p, int s, int r)
    {
	FsmState      state       = fsm.getState(s);
	int           transitions = state.getNtransitions();
	int           actions     = state.getNactions();
	// State Name
	p.add(button("SelectState:"+s,
		     "State " + (s+1),
		     100, 20), grid(c, 0, 2, r));
	// The key "State Name:s" is read back by closeState and find.
	p.add(field("State Name:"+s,
		    state.getName().trim(),
		    state.getName(), 500, 20), grid(c, 2, 10, r++));
	// Nested Fsm
	p.add(label("Nested Fsm", 100, 20), grid(c, 0, 2, r));
	// getNestedName maps the state's nested FSM id to its entry in ComputeThread.getFsmNames().
	p.add(box("Nested:"+s, getNestedName(s),
		  ComputeThread.getFsmNames(),
		  "", 500, 20), grid(c, 2, 10, r++));
	// Number of Transitions
	p.add(label("Number Transitions", 100, 20), grid(c, 0, 2, r));
	// Pressing Enter here calls addWidgits with type 0 (transitions).
	p.add(field("nTransitions:"+s,
		    ""+transitions, ""+transitions, 50, 20), grid(c, 2, 1, r));
	// A blank filler label fills the rest of the 12-column row.
	p.add(label("", 450, 20), grid(c, 3, 9, r++));
	for(int t = 0; t < transitions; t++) // Loop on all Transitions
	{
	    FsmTransition trans = state.getTransition(t);
	    int conditions  = trans.getMultipleConditions().getNconditions();
	    // Transition Name
	    p.add(button("SelectTransition:"+s+":"+t,
			 "Transition " + (t+1),
			 100, 20), grid(c, 0, 2, r));
	    // Model "when" codes are 1-based, so code 1 is shown as WHEN_NAMES[0]; the same minus one
	    // applies to every MOPERATION_NAMES and OPERATION_NAMES lookup below.
	    p.add(box("",
		      FsmDefinitions.WHEN_NAMES[trans.getMultipleConditions().getWhen()-1],
		      FsmDefinitions.WHEN_NAMES,
		      "", 150, 20), grid(c, 2, 3, r));
	    p.add(label(" ", 350, 20), grid(c, 5, 7, r++));
	    // Number of Conditions
	    p.add(label(" ", 100, 20), grid(c, 0, 2, r));
	    p.add(label("  IF", 50, 20), grid(c, 2, 1, r));
	    // Combines the transition's conditions; closeState stores the selected position plus one.
	    p.add(box("mTCond:"+s+":"+t,
		      FsmDefinitions.MOPERATION_NAMES[trans.getMultipleConditions().getOperation()-1],
		      FsmDefinitions.MOPERATION_NAMES,
		      "", 100, 20), grid(c, 3, 2, r));
	    // Pressing Enter here calls addWidgits with type 2 (transition conditions).
	    p.add(field("nTCond:"+s+":"+t,
			""+conditions, ""+conditions, 50, 20), grid(c, 5, 1, r));
	    p.add(label(" CONDITIONS GOTO", 100, 20), grid(c, 6, 2, r));
	    // The modulo by getNstates() keeps a stale target state inside the list.
	    p.add(box("next:"+s+":"+t, ComputeThread.getStateNames(false, fsm)[trans.getNextState()%fsm.getNstates()],
		      ComputeThread.getStateNames(false, fsm),"", 200, 20), grid(c, 8, 4, r++));
	    for(int co = 0; co < conditions; co++) // Loop on all Conditions
	    {
		// Input keys are "Input:kind:…": kind 1 is a transition condition, 2 an action condition
		// and 3 a function input. The last part is 0 for the left operand and 1 for the right. For
		// example "Input:1:2:0:3:1" is the right operand of condition 3 of transition 0 in state
		// 2.
		String cond = "Input:1:"+s+":"+t+":"+co+":";
		// Left Logical Expression
		p.add(label(" ", 150, 20), grid(c, 0, 3, r));
		p.add(field(cond+0,
			    ""+FsmParseDialog.getTabbedDesc(trans.getMultipleConditions().getCondition(co).getInput(0)).trim(),
			    "Right click to view", 150, 20),
		      grid(c, 3, 3, r));
		// Operation in Condition
		p.add(box("oTCond:"+s+":"+t+":"+co,
			  FsmDefinitions.OPERATION_NAMES[trans.getMultipleConditions().getCondition(co).getOperation()-1],
			  FsmDefinitions.OPERATION_NAMES, "", 100, 20),
		      grid(c, 6, 2, r));
		// Right Logical Expression
		p.add(field(cond+1,
			    ""+FsmParseDialog.getTabbedDesc(trans.getMultipleConditions().getCondition(co).getInput(1)).trim(),
			    "Right click to view", 200, 20),
		      grid(c, 8, 4, r++));
	    }
	}
	// Initialize Vertical Gluing
	c.weighty = actions == 0 ? 1.0 : 0.0;
	// Number of Actions
	p.add(label("Number Actions", 100, 20), grid(c, 0, 2, r));
	// Pressing Enter here calls addWidgits with type 1 (actions).
	p.add(field("nActions:"+s,
		    ""+actions, ""+actions, 50, 20), grid(c, 2, 1, r));
	p.add(label("", 450, 20), grid(c, 3, 9, r++));
	for(int a = 0; a < actions; a++) // Loop on all Actions
	{
	    FsmAction action = state.getAction(a);
	    int conditions   = action.getMultipleConditions().getNconditions();
	    int outputs      = action.getNoutputs();
	    // Action Name (Action Id)
	    p.add(button("SelectAction:"+s+":"+a, "Action " + (a+1), 100, 20), grid(c, 0, 2, r));
	    // closeState writes this selection back as the action's "when" code, position plus one.
	    p.add(box("wACond:"+s+":"+a,
		      FsmDefinitions.WHEN_NAMES[action.getMultipleConditions().getWhen()-1],
		      FsmDefinitions.WHEN_NAMES, "", 150, 20), grid(c, 2, 3, r));
	    p.add(label(" ", 350, 20), grid(c, 5, 7, r++));
	    // Threadedness of Action
	    p.add(label(" ", 100, 20), grid(c, 0, 2, r));
	    // Position 1 of THREAD_NAMES means threaded; closeState tests the selected position
	    // against 1.
	    p.add(box("ActionThread:"+s+":"+a,
		      FsmDefinitions.THREAD_NAMES[action.isThreaded()?1:0],
		      FsmDefinitions.THREAD_NAMES, "", 150, 20), grid(c, 2, 3, r));
	    p.add(label(" ", 350, 20), grid(c, 5, 7, r++));
	    // Number of Conditions
	    p.add(label(" ", 100, 20), grid(c, 0, 2, r));
	    p.add(label("  IF", 50, 20), grid(c, 2, 1, r));
	    // closeState writes this selection back as the action's combining operation, position plus
	    // one.
	    p.add(box("mACond:"+s+":"+a,
		      FsmDefinitions.MOPERATION_NAMES[action.getMultipleConditions().getOperation()-1],
		      FsmDefinitions.MOPERATION_NAMES,"", 100, 20), grid(c, 3, 2, r));
	    p.add(field("nACond:"+s+":"+a,
			""+conditions, ""+conditions, 50, 20), grid(c, 5, 1, r));
	    // The condition-count field nACond (type 3) and the output-count field nAOut (type 4)
	    // share this row.
	    p.add(label(" CONDITIONS SET", 100, 20), grid(c, 6, 2, r));
	    // Number of Outputs
	    p.add(field("nAOut:"+s+":"+a,
			""+outputs, ""+outputs, 50, 20), grid(c, 8, 1, r));
	    p.add(label(" OUTPUTS", 150, 20), grid(c, 9, 3, r++));
	    // Conditions
	    for(int co = 0; co < conditions; co++) // Loop on all Conditions
	    {
		// Action-condition operands use kind 2 in their input keys.
		String cond = "Input:2:"+s+":"+a+":"+co+":";
		// Condition Vertical Gluing
		c.weighty = (a == actions - 1 && outputs == 0 && co == conditions - 1) ? 1.0 : 0.0;
		// Left Logical Expression
		p.add(label(" ", 150, 20), grid(c, 0, 3, r));
		p.add(field(cond+0,
			    ""+FsmParseDialog.getTabbedDesc(action.getMultipleConditions().getCondition(co).getInput(0)),
			    "Right click to view", 150, 20),
		      grid(c, 3, 3, r));
		// Operation in Condition
		p.add(box("oACond:"+s+":"+a+":"+co,
			  FsmDefinitions.OPERATION_NAMES[action.getMultipleConditions().getCondition(co).getOperation()-1],
			  FsmDefinitions.OPERATION_NAMES, "", 100, 20),
		      grid(c, 6, 2, r));
		// Right Logical Expression
		p.add(field(cond+1,
			    ""+FsmParseDialog.getTabbedDesc(action.getMultipleConditions().getCondition(co).getInput(1)),
			    "Right click to view", 200, 20),
		      grid(c, 8, 4, r++));
	    }
	    // Outputs
	    for(int o = 0; o < outputs; o++) // Loop on all Outputs
	    {
		// The same key serves the output's text field and, with the "Select" prefix, its popup
		// button "SelectOutput:s:a:o", which select() handles.
		String output = "Output:"+s+":"+a+":"+o;
		int inputs = action.getOutput(o).getFunction().getNinputs();
		int curexp = action.getOutput(o).getFunction().getNexpressions();
		// One more row than there are expressions; for 2 expressions the pane and its label are 3
		// × 20 = 60 pixels high.
		int exp    = Math.max(curexp+1, 0);
		// Output Name
		p.add(label(" ", 100, 20), grid(c, 0, 2, r));
		// Only the first output's row carries the " SET " word.
		p.add(label(o == 0 ? " SET " : " ", 50, 20), grid(c, 2, 1, r));
		p.add(button("Select"+output, " OUTPUT " + (o+1), 150, 20), grid(c, 3, 3, r));
		p.add(field(output,
			    ""+FsmParseDialog.getTabbedDesc(action.getOutput(o)),
			    "Right click to view",
			    300, 20), grid(c, 6, 6, r++));
		// Expression
		p.add(label(" ", 150, 20*exp), grid(c, 0, 3, r));
		JTextPane pane = new JTextPane();
		// If the expressions cannot be displayed, the exception is ignored and the pane is added
		// as it is.
		try { ComputeThread.displayExpressions(pane, action, o); }
		catch(Exception e) {}
		// Registered as "Pane:s:a:o"; closeState reads the expressions back from this pane, and
		// find searches it line by line.
		p.add(scroll("Pane:"+s+":"+a+":"+o, pane, 450, 20*exp), grid(c, 3, 9, r++));
		// Makes inputs+1 cells, one field per input plus a final Remove/Add button, three per row
		// in columns 3, 6 and 9. For 4 inputs, cells 0–2 fill one row, cells 3–4 start the next,
		// and the button is cell 4.
		for(int i = 0; i < inputs+1; i++) // Loop on all Inputs
		{
		    // The cell's slot in its row: 0, 1 or 2.
		    int col = i%3;
		    // Action Vertical Gluing
		    c.weighty = (a == actions - 1 && o == outputs -1 && i == inputs+1 && col == 2) ? 1.0 : 0.0;
		    String input = "Input:3:"+s+":"+a+":"+o+":"+i;
		    // Each new row starts with a blank indent label in columns 0–2.
		    if(col == 0)
		    {
			p.add(label(" ", 150, 20), grid(c, 0, 3, r));
		    }
		    if(i < inputs)
		    {
			p.add(field(input,
				    ""+FsmParseDialog.getTabbedDesc(action.getOutput(o).getFunction().getInput(i)),
				    "Right click to view Input x."+(i+1),
				    150, 20),
			      grid(c, 3*(col+1), 3, r));
		    }
		    else
		    {
			// The button's key ends in the number of inputs. updateInput reads the numbers back
			// with control.getIndices, where index[0] is the 3 and index[1..3] are state, action
			// and output.
			p.add(button("AddInput:3:"+s+":"+a+":"+o+":"+i,
				     "Remove/Add x." + (i+1), 150, 20),
			      grid(c, 3*(col+1), 3, r));
		    }
		    // The row counter advances after the third cell of a row.
		    if(col == 2)
		    {
			r++;
		    }
		}
		// Pads an unfinished last row with empty labels and then advances r. When inputs+1 is a
		// multiple of 3 the row is already complete, the start value is 0, and the loop does not
		// run; for 4 inputs (5 cells) it starts at 2 and adds one label.
		for(int i = (inputs+1)%3; i > 0 && i < 3; i++)
		{
		    c.weighty = (a == actions - 1 && o == outputs - 1 && i == 2) ? 1.0 : 0.0;
		    p.add(label("", 150, 20), grid(c, 3*i, 3, r));
		    if(i == 2)
		    {
			r++;
		    }
		}
		// Emptiness Panel
		p.add(label("", 600, 20), grid(c, 0, 12, r++));
	    }
	}
	// The caller adds a spacer row after this and passes the returned row to the next state.
	return r;
    }

    /**
     * Dispatches events by source type and key prefix. Count fields resize parts of the model and
     * trigger a rebuild only when the count really changed. Text that is not a number makes
     * Integer.parseInt throw NumberFormatException, and the panel is left as it was.
     */
    private void action(ActionEvent e)
    {
	Object source = e.getSource();
	if(source instanceof JTextField)
	{
	    JTextField f = (JTextField)source;
	    String name = f.getName();
	    // In the addWidgits calls below, the type codes are 0 transitions, 1 actions, 2 transition
	    // conditions, 3 action conditions and 4 outputs.
	    if(name.startsWith("nStates"))
	    {
		if(addStates(Integer.parseInt(f.getText().trim())))
		{
		    setupPanel(null);
		}
	    }
	    else if(name.startsWith("nTransitions"))
	    {
		if(addWidgits(name, 0, Integer.parseInt(f.getText().trim())))
		{
		    setupPanel(null);
		}
	    }
	    else if(name.startsWith("nActions"))
	    {
		if(addWidgits(name, 1, Integer.parseInt(f.getText().trim())))
		{
		    setupPanel(null);
		}
	    }
	    else if(name.startsWith("nTCond:"))
	    {
		if(addWidgits(name, 2, Integer.parseInt(f.getText().trim())))
		{
		    setupPanel(null);
		}
	    }
	    else if(name.startsWith("nACond:"))
	    {
		if(addWidgits(name, 3, Integer.parseInt(f.getText().trim())))
		{
		    setupPanel(null);
		}
	    }
	    else if(name.startsWith("nAOut:"))
	    {
		if(addWidgits(name, 4, Integer.parseInt(f.getText().trim())))
		{
		    setupPanel(null);
		}
	    }
	}
	else if(source instanceof JButton)
	{
	    JButton b = (JButton)source;
	    String name = b.getName();
	    // Buttons whose key starts with "Select" open a five-item menu. select() reads the chosen
	    // option as the last number after this prefix: 0 Insert Before, 1 Insert After, 2 Copy, 3
	    // Paste, 4 Delete.
	    if(name.startsWith("Select"))
	    {
		
		String[] options = {   "Insert Before",
				       "Insert After",
				       "Copy",
				       "Paste",
				       "Delete"};
		// The menu opens 20 pixels down, just below the 20-pixel-high button.
		popup(name + ":", options, null, null).show(b, 0, 20);
	    }
	    else if(name.startsWith("AddInput"))
	    {
		// updateInput always returns true, so clicking an AddInput button always rebuilds the
		// panel.
		if(updateInput(control.getIndices(name)))
		{
		    setupPanel(null);
		}
	    }
	}
	else if(source instanceof JComboBox)
	{
	}
	else if(source instanceof JMenuItem)
	{
	    JMenuItem m = (JMenuItem)source;
	    String name = m.getName();
	    // Only menu items built from a Select button's prefix are acted on.
	    if(name.startsWith("Select"))
	    {
		select(name);
	    }
	}
    }

    /**
     * Any button other than the left one on an output or input field asks the outer application to
     * open that field's expression in a tab. Before doing so it records this panel's key as the
     * source and the field's key as the destination on the shared control.
     */
    public void clicked(MouseEvent e)
    {
	if(e.getButton() == MouseEvent.BUTTON1) return; // ignore Left Buttons
	Object source = e.getSource();
	if(source instanceof JTextField)
	{
	    String name = ((JTextField)source).getName();
	    // Raise Formula Editor
	    if(name.startsWith("Output"))
	    {
		control.setSrcKey(key);
		control.setDstKey(name);
		global("TabOpen:"+name);
	    }
	    else if(name.startsWith("Input"))
	    {
		control.setSrcKey(key);
		control.setDstKey(name);
		global("TabOpen:"+name);
	    }
	}
    }

    /**
     * Copies every widget value into the model. It relies on the widgets still matching the
     * model's current counts, which is why every method that changes the model calls it first.
     */
    public void close()
    {
	// The name is written back only when isModified reports a change against the model's value.
	if(isModified("Name", fsm.getName()))
	{
	    fsm.setName(fld("Name").getText().trim());
	}
	fsm.setEnterState(((JComboBox)get("Entrance")).getSelectedIndex());
	// Subtracting one undoes the display offset used in setupTopPanel, so position 0 stores exit
	// state -1.
	fsm.setExitState(((JComboBox)get("Exit")).getSelectedIndex()-1);
	for(int s = 0; s < fsm.getNstates(); s++) // Loop on all States
	{
	    closeState(s);
	}
    }

    /**
     * Writes one state's widgets back. Its loops use the model's counts, so the model must not be
     * resized between the last rebuild and this call.
     */
    public void closeState(int s)
    {
	FsmState state = fsm.getState(s);
	if(isModified("State Name:"+s, state.getName()))
	{
	    state.setName(fld("State Name:"+s).getText().trim());
	}
	// The selected nested-FSM name is turned back into a repository id; "None", or any name that
	// matches nothing, gives 0.
	state.setFsm(getNestedId((String)((JComboBox)get("Nested:"+s)).getSelectedItem()));
	int transitions = state.getNtransitions();
	int actions     = state.getNactions();
	for(int t = 0; t < transitions; t++) // Loop on all Transitions
	{
	    FsmTransition trans = state.getTransition(t);
	    int conditions = trans.getMultipleConditions().getNconditions();
	    // Positions are 0-based and model codes 1-based, hence the +1 here and in the other
	    // operation and "when" write-backs.
	    trans.getMultipleConditions().setOperation(((JComboBox)get("mTCond:"+s+":"+t)).getSelectedIndex()+1);
	    // The combo position is stored directly as the target state index.
	    trans.setNextState(((JComboBox)get("next:"+s+":"+t)).getSelectedIndex());
	    for(int co = 0; co < conditions; co++) // Loop on all Conditions
	    {
		String cond = "Input:1:"+s+":"+t+":"+co+":";
		trans.getMultipleConditions().getCondition(co).setOperation(// Operation in Condition
									    ((JComboBox)get("oTCond:"+s+":"+t+":"+co)).getSelectedIndex()+1);
		// Left Logical Expression
		if(isModified(cond+0, FsmParseDialog.getTabbedDesc(trans.getMultipleConditions().getCondition(co).getInput(0))))
		{
		    // Operand text is sent to control.parse only when it differs from the model's current
		    // description, so unchanged expressions are not parsed again.
		    control.parse(cond+0, fld(cond+0).getText().trim(), fsm);
		}
		// Right Logical Expression
		if(isModified(cond+1, FsmParseDialog.getTabbedDesc(trans.getMultipleConditions().getCondition(co).getInput(1))))
		{
		    control.parse(cond+1, fld(cond+1).getText().trim(), fsm);
		}
	    }
	}
	for(int a = 0; a < actions; a++) // Loop on all Actions
	{
	    FsmAction action = state.getAction(a);
	    int conditions   = action.getMultipleConditions().getNconditions();
	    int outputs      = action.getNoutputs();
	    // Action "when" code, position plus one.
	    action.getMultipleConditions().setWhen(((JComboBox)get("wACond:"+s+":"+a)).getSelectedIndex()+1); //       When
	    // Threaded exactly when position 1 of THREAD_NAMES is chosen.
	    action.setThreaded(((JComboBox)get("ActionThread:"+s+":"+a)).getSelectedIndex() == 1);            //       Thread
	    action.getMultipleConditions().setOperation(((JComboBox)get("mACond:"+s+":"+a)).getSelectedIndex()+1); //  IF
	    for(int co = 0; co < conditions; co++) // Loop on all Action Conditions
	    {
		String cond = "Input:2:"+s+":"+a+":"+co+":";
		action.getMultipleConditions().getCondition(co).setOperation(// Operation in Condition
									     ((JComboBox)get("oACond:"+s+":"+a+":"+co)).getSelectedIndex()+1);
		// Left Logical Expression
		if(isModified(cond+0, FsmParseDialog.getTabbedDesc(action.getMultipleConditions().getCondition(co).getInput(0))))
		{
		    control.parse(cond+0, fld(cond+0).getText().trim(), fsm);
		}
		// Right Logical Expression
		if(isModified(cond+1, FsmParseDialog.getTabbedDesc(action.getMultipleConditions().getCondition(co).getInput(1))))
		{
		    control.parse(cond+1, fld(cond+1).getText().trim(), fsm);
		}
	    }
	    for(int o = 0; o < outputs; o++) // Loop on all Outputs
	    {
		String output = "Output:"+s+":"+a+":"+o;
		int inputs = action.getOutput(o).getFunction().getNinputs();
		// The output's own text is parsed only when it was edited.
		if(isModified(output, FsmParseDialog.getTabbedDesc(action.getOutput(o))))
		{
		    control.parse(output, fld(output).getText().trim(), fsm);
		}
		// Expression
		try { ComputeThread.getFunctionExpressions(pne("Pane:"+s+":"+a+":"+o), action, o); }
		catch(Exception e) {}
		// Only existing inputs have fields; the extra Remove/Add cell is a button and is skipped.
		for(int i = 0; i < inputs; i++) // Loop on all Inputs
		{
		    String input = "Input:3:"+s+":"+a+":"+o+":"+i;
		    if(isModified(input, FsmParseDialog.getTabbedDesc(action.getOutput(o).getFunction().getInput(i))))
		    {
			control.parse(input, ((JTextField)get(input)).getText().trim(), fsm);
		    }
		}
	    }
	}
    }

    /**
     * Resizes the state list to the typed count. Zero or a negative value changes nothing. Growing
     * appends states; shrinking removes from the end. For 5 states and an entry of 3, diff is -2
     * and states [3, 4] are deleted.
     */
    private boolean addStates(int states)
    {
	// Saves pending edits before the resize so the rebuild that follows does not lose them.
	close();
	int nstates = fsm.getNstates();
	int diff = states <= 0 ? 0 : states - nstates;
	if(diff > 0)
	{
	    fsm.addStates(diff);
	}
	else if(diff < 0)
	{
	    int[] widgits = new int[-diff];
	    for(int w = 0; w < -diff; w++)
	    {
		widgits[w] = states + w;
	    }
	    fsm.deleteStates(widgits);
	}
	if(diff != 0)
	{
	    global("RedefineFsmTree");
	}
	// action() rebuilds only when this is true.
	return diff != 0;
    }

    /**
     * Sets the number of transitions, actions, transition conditions, action conditions or outputs
     * named by the key to the typed number. It adds at the end or removes the highest indices,
     * then signals the tree when anything changed.
     */
    private boolean addWidgits(String name, int type, int number)
    {
	close();
	// cmp[k] is true when type is not k. It stops the code from reading widgits[1] for keys such
	// as "nTransitions:2", which carry only a state index.
	boolean[] cmp = {type != 0, type != 1, type != 2, type != 3, type != 4};
	int widgits[] = control.getIndices(name);
	FsmState state = fsm.getState(widgits[0]);
	int[] nwidgits = {state.getNtransitions(),
			  state.getNactions(),
			  cmp[2] ? 0 : state.getTransition(widgits[1]).getMultipleConditions().getNconditions(),
			  cmp[3] ? 0 : state.getAction(widgits[1]).getMultipleConditions().getNconditions(),
			  cmp[4] ? 0 : state.getAction(widgits[1]).getNoutputs()};
	// Negative input is ignored, while 0 removes everything. For 3 outputs and an entry of 1 on
	// "nAOut:1:0", diff is -2 and outputs [1, 2] of action 0 in state 1 are deleted.
	int diff = number < 0 ? 0 : number - nwidgits[type];
	if(diff > 0 && type == 0)
	{
	    state.addTransitions(diff);
	}
	if(diff > 0 && type == 1)
	{
	    state.addActions(diff);
	}
	if(diff > 0 && type == 2)
	{
	    state.getTransition(widgits[1]).getMultipleConditions().addConditions(diff);
	}
	if(diff > 0 && type == 3)
	{
	    state.getAction(widgits[1]).getMultipleConditions().addConditions(diff);
	}
	// This else binds only to the type-4 test, but every earlier test also needs diff > 0, so a
	// negative diff always reaches the deletion branch whatever the type.
	if(diff > 0 && type == 4)
	{
	    state.getAction(widgits[1]).addOutputs(diff);
	}
	else if(diff < 0)
	{
	    int[] widgit = new int[-diff];
	    for(int w = 0; w < -diff; w++)
	    {
		widgit[w] = number + w;
	    }
	    if(type == 0)
	    {
		state.deleteTransitions(widgit);
	    }
	    else if(type == 1)
	    {
		state.deleteActions(widgit);
	    }
	    else if(type == 2)
	    {
		state.getTransition(widgits[1]).getMultipleConditions().deleteConditions(widgit);
	    }
	    else if(type == 3)
	    {
		state.getAction(widgits[1]).getMultipleConditions().deleteConditions(widgit);
	    }
	    else if(type == 4)
	    {
		state.getAction(widgits[1]).deleteOutputs(widgit);
	    }
	}
	if(diff != 0)
	{
	    global("RedefineFsmTree");
	}
	return diff != 0;
    }

    /**
     * Toggles inputs of one output function. When no input field is blank it appends one input;
     * otherwise it deletes every input whose field text is exactly empty. For 3 inputs with field
     * 1 blank, input [1] is deleted.
     */
    private boolean updateInput(int[] index)
    {
	// close() writes edits back before the change, but the old fields stay in place until the
	// rebuild, so their text can still be read below.
	close();
	FsmFunction function = fsm.getState(index[1]).getAction(index[2]).getOutput(index[3]).getFunction();
	int inputs = function.getNinputs();
	int delete = 0;
	int[] widgits = new int[inputs];
	// Stays true only when no blank field was found, and in that case a new input is added.
	boolean empty = true;
	for(int i = 0; i < inputs; i++)
	{
	    String input = "Input:"+index[0]+":"+index[1]+":"+index[2]+":"+index[3]+":"+i;
	    if("".equals(((JTextField)get(input)).getText()))
	    {
		widgits[delete++] = i;
		empty = false;
	    }
	}
	if(empty)
	{
	    function.addInputs(1);
	}
	else
	{
	    // Trims the collected index array down to the number of blank fields.
	    int[] widgit = new int[delete];
	    for(int w = 0; w < delete; w++)
	    {
		widgit[w] = widgits[w];
	    }
	    function.deleteInputs(widgit);
	}
	global("RedefineFsmTree");
	return true;
    }

    /**
     * Saves edits, applies the chosen popup option to the state, transition, action or output the
     * key names, then rebuilds the panel.
     */
    private void select(String name)
    {
	close();
	if(name.startsWith("SelectState"))
	{
	    selectState(control.getIndices(name));
	}
	else if(name.startsWith("SelectTransition"))
	{
	    selectTransition(control.getIndices(name));
	}
	else if(name.startsWith("SelectAction"))
	{
	    selectAction(control.getIndices(name));
	}
	else if(name.startsWith("SelectOutput"))
	{
	    selectOutput(control.getIndices(name));
	}
	setupPanel(null);
    }

    /**
     * indices holds [state, option]. Insert Before and Insert After append one state, shift the
     * later states up by one and reset the freed slot p, where p = s or s+1. With 3 states and
     * Insert After on state 0, the count becomes 4 and p = 1; states 3 and 2 take the contents of
     * 2 and 1, and state 1 is reset and named "State 2".
     */
    private void selectState(int[] indices)
    {
	switch(indices[1])
	{
	case 0:
	case 1:
	    fsm.addStates(1);
	    // Names are shifted in a separate pass, from the end down to p+1, each as a new String.
	    for(int i = fsm.getNstates()-1; i > (indices[1]== 0 ? indices[0] : indices[0]+1); i--)
	    {
		fsm.getState(i).setName(new String(fsm.getState(i-1).getName()));
	    }
	    // Contents are shifted the same way; moving from the top down means each source is read
	    // before it is overwritten.
	    for(int i = fsm.getNstates()-1; i > (indices[1]== 0 ? indices[0] : indices[0]+1); i--)
	    {
		fsm.getState(i).copy(fsm.getState(i-1));
	    }
	    fsm.getState(indices[1]== 0 ? indices[0] : indices[0]+1).init();
	    fsm.getState(indices[1]== 0 ? indices[0] : indices[0]+1).setName("State " + (indices[1]== 0 ? indices[0]+1 : indices[0]+2));
	    break;
	case 2:
	    // Copy puts a new FsmState, filled by copy(), into the control under "State", where Paste
	    // can find it.
	    FsmState state = new FsmState();
	    state.copy(fsm.getState(indices[0]));
	    control.put("State", state);
	    break;
	case 3:
	    // Paste does nothing until a state has been copied.
	    if(control.containsKey("State"))
	    {
		fsm.getState(indices[0]).copy((FsmState)control.get("State"));
	    }
	    break;
	case 4:
	    int[] widgits = new int[1];
	    widgits[0] = indices[0];
	    fsm.deleteStates(widgits);
	    break;
	}
	// Copy alone leaves the model unchanged, so it does not redefine the tree.
	if(indices[1] != 2)
	{
	    global("RedefineFsmTree");
	}
    }

    /**
     * indices holds [state, transition, option]. It uses the same insert, copy, paste and delete
     * scheme as selectState, but transitions have no names to shift.
     */
    private void selectTransition(int[] indices)
    {
	FsmState state = fsm.getState(indices[0]);
	switch(indices[2])
	{
	case 0:
	case 1:
	    state.addTransitions(1);
	    for(int i = state.getNtransitions()-1; i > (indices[2]== 0 ? indices[1] : indices[1]+1); i--)
	    {
		state.getTransition(i).copy(state.getTransition(i-1));
	    }
	    state.getTransition(indices[2]== 0 ? indices[1] : indices[1]+1).init();
	    break;
	case 2:
	    FsmTransition trans = new FsmTransition();
	    trans.copy(state.getTransition(indices[1]));
	    // The copied transition is kept under "Transition" on the control.
	    control.put("Transition", trans);
	    break;
	case 3:
	    if(control.containsKey("Transition"))
	    {
		state.getTransition(indices[1]).copy((FsmTransition)control.get("Transition"));
	    }
	    break;
	case 4:
	    int[] widgits = new int[1];
	    widgits[0] = indices[1];
	    state.deleteTransitions(widgits);
	    break;
	}
	if(indices[2] != 2)
	{
	    global("RedefineFsmTree");
	}
    }

    /**
     * indices holds [state, action, option] and follows the same insert, copy, paste and delete
     * scheme, with "Action" as the clipboard key.
     */
    private void selectAction(int[] indices)
    {
	FsmState state = fsm.getState(indices[0]);
	switch(indices[2])
	{
	case 0:
	case 1:
	    state.addActions(1);
	    for(int i = state.getNactions()-1; i > (indices[2]== 0 ? indices[1] : indices[1]+1); i--)
	    {
		state.getAction(i).copy(state.getAction(i-1));
	    }
	    state.getAction(indices[2]== 0 ? indices[1] : indices[1]+1).init();
	    break;
	case 2:
	    FsmAction action = new FsmAction();
	    action.copy(state.getAction(indices[1]));
	    control.put("Action", action);
	    break;
	case 3:
	    if(control.containsKey("Action"))
	    {
		state.getAction(indices[1]).copy((FsmAction)control.get("Action"));
	    }
	    break;
	case 4:
	    int[] widgits = new int[1];
	    widgits[0] = indices[1];
	    state.deleteActions(widgits);
	    break;
	}
	if(indices[2] != 2)
	{
	    global("RedefineFsmTree");
	}
    }

    /**
     * indices holds [state, action, output, option]. The scheme is the same, applied to the
     * outputs of one action, with "Output" as the clipboard key.
     */
    private void selectOutput(int[] indices)
    {
	FsmState state = fsm.getState(indices[0]);
	switch(indices[3])
	{
	case 0:
	case 1:
	    state.getAction(indices[1]).addOutputs(1);
	    for(int i = state.getAction(indices[1]).getNoutputs()-1; i > (indices[3]== 0 ? indices[2] : indices[2]+1); i--)
	    {
		state.getAction(indices[1]).getOutput(i).copy(state.getAction(indices[1]).getOutput(i-1));
	    }
	    state.getAction(indices[1]).getOutput(indices[3]== 0 ? indices[2] : indices[2]+1).init();
	    break;
	case 2:
	    FsmOutput output = new FsmOutput();
	    output.copy(state.getAction(indices[1]).getOutput(indices[2]));
	    control.put("Output", output);
	    break;
	case 3:
	    if(control.containsKey("Output"))
	    {
		state.getAction(indices[1]).getOutput(indices[2]).copy((FsmOutput)control.get("Output"));
	    }
	    break;
	case 4:
	    int[] widgits = new int[1];
	    widgits[0] = indices[2];
	    state.getAction(indices[1]).deleteOutputs(widgits);
	    break;
	}
	if(indices[3] != 2)
	{
	    global("RedefineFsmTree");
	}
    }

    /**
     * Returns the display name of state s's nested FSM. The name list is one entry longer than the
     * id list: names[i+1] labels ids[i], and names[0] is the result when the state's id is 0 or
     * matches no id.
     */
    private String getNestedName(int s)
    {
	FsmState state = fsm.getState(s);
	String[] names = ComputeThread.getFsmNames();
	int[]       ids    = null;
	// The FSM id list comes from the repository; a failure is ignored and leaves ids null.
	try { ids = (int[])FsmEmulator.serverInterface.queryRepository("Fsm Ids", null); } catch(Exception e) {}
	String name = names[0];
	for(int i = 0; state.getFsmId() != 0 && i < ids.length; i++)
	{
	    // When more than one id matches, the last match wins.
	    name = state.getFsmId() == ids[i] ? names[i+1] : name;
	}
	return name;
    }

    /**
     * The reverse of getNestedName. It compares the names trimmed and ignoring case, returns the
     * id paired with the last matching name, and returns 0 for "None" or when nothing matches.
     */
    private int getNestedId(String fsm)
    {
	String[] names = ComputeThread.getFsmNames();
	int[]       ids    = null;
	try { ids = (int[])FsmEmulator.serverInterface.queryRepository("Fsm Ids", null); } catch(Exception e) {}
	int id = 0;
	for(int i = 0; !fsm.equals("None") && i < ids.length; i++)
	{
	    id = fsm.equalsIgnoreCase(names[i+1].trim()) ? ids[i] : id;
	}
	return id;
    }

    private JTextField fld(String name)  { return (JTextField)get(name); } // Fast Handle to JTextField
    private JTextPane  pne(String name)  { return (JTextPane)get(name); }  // Fast Handle to JTextPane

    /**
     * Sends the widget to search or replace. Both return {found flag, index} as strings, which
     * find parses back.
     */
    private String[] found(boolean search, String name,
			   int count, boolean sequential, boolean all, int idx, String find, String repl)
    {
	return search ? search(name, count, sequential, idx, find) : replace(name, all, find, repl);
    }

    /**
     * Splits the pane's text into trimmed lines. StringTokenizer skips empty lines, so "a\n\nb"
     * gives ["a", "b"].
     */
    private String[] lines(String name)
    {
	String text = pne(name).getText();
	StringTokenizer st = new StringTokenizer(text, "\n");
	String[] t = new String[st.countTokens()];
	int idx = 0;
	while(st.hasMoreTokens())
	{
	    t[idx++] = st.nextToken().trim();
	}
	return t; 
    }

    /**
     * The reverse of lines: it puts "\n" after every entry, so the result always ends in a
     * newline, and an empty array gives "".
     */
    private String line(String[] lines)
    {
	String t = "";
	for(int j = 0; j < lines.length; j++)
	{
	    t += lines[j] + "\n";
	}
	return t;
    }

    /**
     * count is this widget's position in find's walk, and idx the position of the previous hit. In
     * sequential mode only positions greater than idx can match, so repeated calls move forward:
     * with idx = 4, a field at position 3 is skipped and a field at position 5 matches and returns
     * idx = 5. Each pane line gets its own position.
     */
    private String[] search(String name, int count, boolean sequential, int idx, String find)
    {
	boolean field = get(name) instanceof JTextField;
	String f = field ? fld(name).getText().trim() : "";
	boolean found = ((!sequential || count > idx) && f.indexOf(find) >= 0);
	if(!field) // if Field not a JTextField then it's a JTextPane
	{
	    String[] t = lines(name);
	    for(int j = 0; !found && j < t.length; j++)
	    {
		count++;
		found = ((!sequential || count > idx) && t[j].indexOf(find) >= 0);
	    }
	}
	// A hit returns its position as the new idx; a miss returns idx unchanged.
	idx = found ? count : idx;
	if(found && field)
	{
	    fld(name).selectAll();
	    fld(name).requestFocus();
	}
	else if(found)
	{
	    pne(name).selectAll();
	    pne(name).requestFocus();
	}
	if(found)
	{
	    // Scrolls as paintComponent does, so a pane is measured through its "Pane"-prefixed
	    // wrapper.
	    String s = (get(name) instanceof JTextPane ? "Pane" : "");
	    Rectangle pr = ((JPanel)get("Panel")).getVisibleRect();
	    Rectangle cr = ((JComponent)get(s+name)).getBounds();
	    cr = new Rectangle(pr.x, cr.y, pr.width, pr.height);
	    ((JScrollPane)get("ScrollPane")).scrollRectToVisible(cr);
	}
	return new String[] {""+found, ""+idx};
    }

    /**
     * Replaces text in one widget. Fields use literal String.replace on the trimmed text; pane
     * lines use regex replaceAll. In single mode the pane loop stops after the first changed line.
     */
    private String[] replace(String name, boolean all, String find, String repl)
    {
	boolean field = get(name) instanceof JTextField;
	String  f = field ? fld(name).getText().trim() : "";
	String  r = new String(f).replace(find, repl);
	boolean modified = !f.equals(r);
	if(field && modified)
	{
	    fld(name).setText(r);
	}
	else if(!field)
	{
	    String[] lines = lines(name);
	    boolean modif = false;
	    modified = false;
	    for(int j = 0; (all || !modified) && j < lines.length; j++)
	    {
		r = new String(lines[j]).replaceAll(find, repl);
		modified = !lines[j].equals(r);
		if(modified)
		{
		    lines[j] = r;
		}
		modif = modif || modified;
	    }
	    if(modif)
	    {
		pne(name).setText(line(lines));
	    }
	}
	// In replace-all mode this always reports false, so find keeps walking every widget; in single
	// mode it reports true once something changed, which stops find. The index is always "0".
	return new String[] {""+(!all && modified), "0"};
    }

    /**
     * Walks the widgets in display order: FSM name, then for each state its name, its transition
     * operands, its action operands, and each output's field, pane lines and inputs. It stops at
     * the first hit. A search with no hit returns -1; a replace ends with close(), which writes
     * and parses the changed text into the model.
     */
    public int find(boolean search, boolean sequential, boolean all, int idx, String find, String repl)
    {
	String[]  f;
	boolean found;
	// The FSM name field takes position 0.
	String name = "Name";
	int count = 0;
	f = found(search, name, count++, sequential, all, idx, find, repl); // Fsm Name
	found = Boolean.parseBoolean(f[0]);
	idx   = Integer.parseInt(f[1]);
	// Loop on all States
	for(int s = 0; !found && s < fsm.getNstates(); s++)
	{
	    f = found(search, "State Name:"+s, count++, sequential, all, idx, find, repl); // State Name
	    found = Boolean.parseBoolean(f[0]);
	    idx   = Integer.parseInt(f[1]);
	    FsmState state = fsm.getState(s);
	    int transitions = state.getNtransitions();
	    int actions     = state.getNactions();
	    for(int t = 0; !found && t < transitions; t++) // Loop on all Transitions
	    {
		int conditions = state.getTransition(t).getMultipleConditions().getNconditions();
		// Condition Expressions
		for(int co = 0; !found && co < conditions; co++)
		{
		    String cond = "Input:1:"+s+":"+t+":"+co+":";
		    for(int i = 0; !found && i < 2; i++) // There are 2 Expressions in Condition
		    {
			f = found(search, cond+i, count++, sequential, all, idx, find, repl);
			found = Boolean.parseBoolean(f[0]);
			idx   = Integer.parseInt(f[1]);
		    }
		}
	    }
	    for(int a = 0; !found && a < actions; a++) // Loop on all Actions
	    {
		FsmAction action = state.getAction(a);
		int conditions   = action.getMultipleConditions().getNconditions();
		int outputs      = action.getNoutputs();
		for(int co = 0; !found && co < conditions; co++) // Loop on all Action Conditions
		{
		    String cond = "Input:2:"+s+":"+a+":"+co+":";
		    for(int i = 0; !found && i < 2; i++) // There are 2 Expressions in Condition
		    {
			f = found(search, cond+i, count++, sequential, all, idx, find, repl);
			found = Boolean.parseBoolean(f[0]);
			idx   = Integer.parseInt(f[1]);
		    }
		}
		for(int o = 0; !found && o < outputs; o++) // Loop on all Outputs
		{
		    int inputs = action.getOutput(o).getFunction().getNinputs();
		    f = found(search, "Output:"+s+":"+a+":"+o, count++, sequential, all, idx, find, repl);
		    boolean fnd = Boolean.parseBoolean(f[0]);
		    int id = Integer.parseInt(f[1]);
		    String pane = "Pane:"+s+":"+a+":"+o;
		    // The expression pane is tried only when the output field missed, starting from the
		    // same position and from that field's returned index.
		    f = fnd ? f : found(search, pane, count, sequential, all, id, find, repl);
		    found = Boolean.parseBoolean(f[0]);
		    idx   = Integer.parseInt(f[1]);
		    // Advances past the pane's lines so the inputs that follow get positions after them.
		    count += lines(pane).length;
		    for(int i = 0; !found && i < inputs; i++) // Loop on all Inputs
		    {
			String input = "Input:3:"+s+":"+a+":"+o+":"+i;
			f = found(search, input, count++, sequential, all, idx, find, repl);
			found = Boolean.parseBoolean(f[0]);
			idx   = Integer.parseInt(f[1]);
		    }
		}
	    }
	}
	if(search && !found)
	{
	    // -1 tells the caller that nothing was found from this point on.
	    idx = -1;
	}
	else if(!search)
	{
	    close();
	}
	return idx;
    }
}
