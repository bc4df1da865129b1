/*
 * Edits and evaluates one FSM output: its destination settings, the expression of its function and
 * that function's inputs. setupPanel rebuilds the whole view. At the top is a form generated from
 * the destination's colon-separated descriptors. Below are Compute and Stop buttons, one text
 * field per function input, and an expression editor above a result area. Edits stay in the
 * widgets until mapWidgets copies them into the inputs, the expression and the destination, so
 * rebuilds that follow a structural change call it first. Compute runs the expression on one
 * background thread and shows the printed matrix or the exception text. Tree picks arrive through
 * setTreeLeaf and are applied by clicking an input field.
 */
package gov.velvetro.controls.applications.fsm.builder.components;

import gov.velvetro.controls.applications.fsm.builder.components.destination.DestinationManager;
import gov.velvetro.controls.applications.fsm.builder.components.source.SourceManager;
import gov.velvetro.controls.applications.fsm.emulator.FsmBase;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.emulator.FsmUtilities;
import gov.velvetro.controls.applications.fsm.emulator.function.FsmFunction;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmInput;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmOutput;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmPrintoutDestination;
import gov.velvetro.controls.tools.expressionsplus.DefaultContext;
import gov.velvetro.controls.tools.expressionsplus.Expression;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class OutputPanel extends BasePanel {

	/**
	 * A value of -1 means no tree pick is pending; setTreeLeaf sets both fields, and the next
	 * click in an input field applies or clears them.
	 */
	private int treeSelected = -1;
	private int treeMenu     = -1;

	private JPanel top = new JPanel ();

	private JTextPane expression = new JTextPane ();
	private JTextArea  result     = new JTextArea ();

	private List<String> display;

	/**
	 * A single worker thread, so submitted computations run one at a time, in order.
	 */
	private final ExecutorService exec = Executors.newSingleThreadExecutor ();

	/**
	 * The most recent computation; compute checks its isRunning flag and refuses to start another
	 * while it is set.
	 */
	private ComputeTask task;

	private final FsmEmulator fsm;
	private final FsmOutput output;

	private final DestinationManager destinationManager;
	private final SourceManager sourceManager;

	public OutputPanel (FsmEmulator fsm, FsmOutput output, SourceManager sourceManager, DestinationManager destinationManager, AbstractAction global) {
		super();

		this.fsm = fsm;
		this.output = output;

		this.sourceManager = sourceManager;
		this.destinationManager = destinationManager;

		this.global = global;

		this.map = new HashMap<String, JComponent>();

		action = new AbstractAction() {
			public void actionPerformed (ActionEvent event) {
				try {
					action (event);
				} catch (Exception exception) {
				}
			}
		};

		listener = new MouseAdapter() {
			public void mouseClicked (MouseEvent event) {
				clicked (event);
			}
		};

		setupPanel ();
	}

	public void refresh () {
		setupPanel ();
		return;
	}
	
	private void setupPanel () {

		removeAll ();
		map.clear ();

		// IDs are assigned before the input fields are named from getID, because action and
		// mapWidgets look those IDs up again through FsmUtilities.getBase.
		FsmUtilities.initializeIDs (fsm);

		JPanel bottom = new JPanel ();
		JPanel buttons = new JPanel ();
		JPanel center = new JPanel ();
		JPanel left = new JPanel ();

		JSplitPane right = new JSplitPane (JSplitPane.VERTICAL_SPLIT, new JScrollPane (expression), new JScrollPane (result));
		JSplitPane main  = new JSplitPane (JSplitPane.VERTICAL_SPLIT, top, bottom);

		main.setOneTouchExpandable (true);

		setLayout (new BorderLayout ());
		add (main, BorderLayout.CENTER);

		setupTopPanel ();

		bottom.setLayout (new BorderLayout ());
		bottom.add (buttons, BorderLayout.NORTH);
		bottom.add (center, BorderLayout.CENTER);

		buttons.add (button ("Compute", "Compute", "", 100, 20, Color.black, Color.green));
		buttons.add (button ("Stop", "Stop", "", 100, 20, Color.black, Color.red));

		center.setLayout (new BorderLayout ());
		center.add (new JScrollPane (left), BorderLayout.WEST);
		center.add (right, BorderLayout.CENTER);

		left.setLayout (new GridBagLayout ());

		GridBagConstraints constraints = new GridBagConstraints ();

		int inputs = 0;

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.PAGE_START;
		constraints.weightx = 0.5;
		constraints.weighty = 0.0;

		for (FsmInput input : output.getFunction ().getInputs ()) {
			// Each input field is named "PopupInput;<function id>;<input id>", which lets the
			// handlers find the function and the input again; inputs are numbered x.1, x.2 and so
			// on in list order.
			left.add (field ("PopupInput;" + output.getFunction ().getID () + ";" + input.getID (), input.getSource ().toString (), "( x." + (inputs + 1) + " ) Right Click to View", 150, 20, Color.blue, Color.white), grid (constraints, 0, 1, inputs++));
		}

		constraints.weighty = 1.0;
		left.add (label ("", 150, 20, Color.black, Color.black), grid (constraints, 0, 1, inputs));

		right.setOneTouchExpandable (true);
		right.setDividerLocation (200);

		// Registering the pane under "Expression" makes mapWidgets copy its text into the
		// function's expression.
		map.put ("Expression", expression);
		stylePane (expression, output.getFunction ().getExpression (), DefaultContext.OPERATORS);

		revalidate ();
		repaint ();

		return;
	}

	private void setupTopPanel () {

		GridBagConstraints constraints = new GridBagConstraints ();
		int elements = 0;
		int rows = 0;

		top.removeAll ();
		top.setLayout (new GridBagLayout ());

		// Descriptors follow the same kind:label:value layout as source forms, and each top-form
		// widget is named by its index in display.
		display = destinationManager.displayDestination (output.getDestination ());

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.PAGE_START;
		constraints.weightx = 0.5;
		constraints.weighty = 0.0;

		for (String string : display) {

			String[] split = string.split (":");

			top.add (label (split[1], 200, 20, Color.black, Color.cyan), grid (constraints, 0, 1, rows));

			if      (split[0].startsWith ("Field")) {
				top.add (field ("" + elements, combine (2, ":", split), "", 200, 20, Color.black, Color.cyan), grid (constraints, 1, 1, rows));
			} else if (split[0].startsWith ("Button")) {
				top.add (button ("" + elements, combine (2, ":", split), "", 200, 20, Color.black, Color.cyan), grid (constraints, 1, 1, rows));
			} else if (split[0].startsWith ("Box")) {
				String[] boxes = new String[split.length - 3];
				for (int i = 0; i < boxes.length; i++) {
					boxes[i] = split[3 + i];
				}
				top.add (box ("" + elements, split[2], boxes, "", 200, 20, Color.black, Color.cyan), grid (constraints, 1, 1, rows));
			}

			elements += 1;
			rows += 1;
		}

		constraints.weighty = 1.0;
		top.add (label ("", 400, 20, Color.black, Color.black), grid (constraints, 0, 2, rows));

		top.revalidate ();
		top.repaint ();

		return;
	}

	private void action (ActionEvent event) {

		Object source = event.getSource ();

		// The first combo switches the destination type. Numeric keys point at rows of the old
		// display and would be parsed against the new one by mapWidgets, so they are dropped,
		// while input and expression keys stay.
		if ((source instanceof JComboBox) && ("0".equals (((JComboBox) source).getName ()))) {
			output.setDestination (destinationManager.getDestination (((JComboBox) source).getSelectedIndex ()));
			for (Iterator<String> keys = map.keySet ().iterator (); keys.hasNext ();) {
				if (keys.next ().matches ("\\d+")) {
					keys.remove ();
				}
			}
			setupTopPanel ();

		} else if (source instanceof JButton) {
			String name = ((JButton) source).getName ().trim ();
			// Widgets are mapped first so the task reads the current expression and input sources.
			if      (name.startsWith ("Compute")) {
				mapWidgets ();
				compute ();
			} else if (name.startsWith ("Stop")) {
				stop ();
			}

		} else if (source instanceof JTextField) {
			String name = ((JTextField) source).getName ().trim ();
			String text = ((JTextField) source).getText ().trim ();

			// Pressing Enter in an input field resolves its text into a source. On success the
			// field shows the resolved source's text in black; on failure it turns red.
			if (name.startsWith ("PopupInput")) {
				String[] names = name.split (";");
				FsmBase[] bases = new FsmBase[] {FsmUtilities.getBase (fsm, names[1]), FsmUtilities.getBase (fsm, names[2])};
				try {
					Manipulations.resolveInput (text, (FsmInput) bases[1], sourceManager);
					((JTextField) source).setForeground (Color.black);
					((JTextField) source).setText (((FsmInput) bases[1]).getSource ().toString ());
					((JTextField) source).selectAll ();
				} catch (Exception exception) {
					((JTextField) source).setForeground (Color.red);
				}
			}

		} else if (source instanceof JMenuItem) {
			// Menu item names are "<label>;PopupInput;<function id>;<input id>", so names[2] gives
			// the function and names[3] the input.
			String[] names = ((JMenuItem) source).getName ().split (";");
			FsmBase[] bases = new FsmBase[] {FsmUtilities.getBase (fsm, names[2]), FsmUtilities.getBase (fsm, names[3])};
			if      (names[0].startsWith ("View")) {
				global ("RightClicked:" + ((names[1].indexOf ("Input") >= 0) ? "Input" : "Output") + ";" + names[2] + ";" + names[3]);
			} else if (names[0].startsWith ("Move")) {
				// The step is -1 for Move Up and +1 for Move Down; elements[5] from resolve serves
				// as the input's index in the function's input list.
				int move = ((names[0].indexOf ("Up") >= 0) ? -1 : 1);
				int[] elements = FsmUtilities.resolve (bases[1].getID ());
				if (bases[0] instanceof FsmFunction) {
					Manipulations.move (elements[5], elements[5] + move, ((FsmFunction) bases[0]).getInputs ());
				}
				// Mapping before the rebuild stores typed edits in the inputs before setupPanel
				// discards the old fields.
				mapWidgets ();
				setupPanel ();
			} else if (names[0].startsWith ("Insert")) {
				// The side is -1 for Insert Before and +1 for Insert After, relative to the
				// clicked input's index.
				int insert = ((names[0].indexOf ("Before") >= 0) ? -1 : 1);
				int[] elements = FsmUtilities.resolve (bases[1].getID ());
				if (bases[0] instanceof FsmFunction) {
					Manipulations.insert (insert, elements[5], Manipulations.input (), ((FsmFunction) bases[0]).getInputs ());
				}
				mapWidgets ();
				setupPanel ();
			} else if (names[0].startsWith ("Copy")) {
				Manipulations.copy (bases[1], sourceManager, destinationManager);
			} else if (names[0].startsWith ("Paste")) {
				mapWidgets ();
				int[] elements = FsmUtilities.resolve (bases[1].getID ());
				// Paste does nothing when Manipulations.get returns null; otherwise a duplicate of
				// the stored input replaces the one at this position.
				FsmInput input = (FsmInput) Manipulations.get (bases[1]);
				if (input != null) {
					((FsmFunction) bases[0]).getInputs ().set (elements[5], Manipulations.duplicate (input, sourceManager));
					setupPanel ();
				}
			} else if (names[0].startsWith ("Delete")) {
				int[] elements = FsmUtilities.resolve (bases[1].getID ());
				if (bases[0] instanceof FsmFunction) {
					((FsmFunction) bases[0]).getInputs ().remove (elements[5]);
				}
				mapWidgets ();
				setupPanel ();
			}
		}

		return;
	}

	private void clicked (MouseEvent event) {

		boolean left = (event.getButton () == MouseEvent.BUTTON1);

		Object source = event.getSource ();
		if (source instanceof JTextField) {
			String name = ((JTextField) source).getName ().trim ();
			// While a pick with treeMenu 4 is pending, clicking any input field fills it with the
			// selected source's text and rebuilds; the block below then clears the pick.
			if (name.startsWith ("PopupInput") && (treeMenu == 4)) {
				((JTextField) source).setText (sourceManager.getSource (treeSelected).toString ());
				mapWidgets ();
				setupPanel ();
			} else if (name.startsWith ("Popup") && (!left)) {
				String[] labels = {"View", "Move Up", "Move Down", "Insert Before", "Insert After", "Copy", "Paste", "Delete"};
				String[] names  = new String[labels.length];
				for (int i = 0; i < names.length; i++) {
					names[i] = labels[i] + ";" + name;
				}
				JPopupMenu menu = popup ("", names, labels, null);
				int height = ((JTextField) source).getHeight ();
				menu.show (((JTextField) source), 0, height);
			}
		}

		// Any click after a pick clears it, removes the highlight borders and tells the global
		// action "TreeReset:0".
		if (treeMenu > 0) {
			treeMenu = -1;
			treeSelected = -1;
			removeBorders ();
			global ("TreeReset:0");
		}

		return;
	}

	public void close () {
		mapWidgets ();
		return;
	}

	/**
	 * Only a parent of 4 starts a pick: child is stored as the index later passed to
	 * sourceManager.getSource, and the input fields get red borders. Any other parent cancels a
	 * pending pick.
	 */
	public void setTreeLeaf (int parent, int child) {

		if (parent == 4) {
			treeMenu = parent;
			treeSelected = child;
			removeBorders ();
		}

		if (parent == 4) {
			addBorder ("PopupInput", Color.red);
		} else {
			treeMenu = -1;
			treeSelected = -1;
			removeBorders ();
		}

		return;
	}

	/**
	 * Dispatches on the key: input fields resolve back into their input's source, the expression
	 * pane sets the function's expression, and numeric keys rewrite their descriptor, e.g. key "2"
	 * holding "Field:Port:80" with text "8080" becomes "Field:Port:8080". The whole list is then
	 * passed to the destination manager.
	 */
	public void mapWidgets () {

		for (String key : map.keySet ()) {

			JComponent component = map.get (key);
			String valueAsString;

			if      (component instanceof JTextField) {
				valueAsString = ((JTextField) component).getText ().trim ();
			} else if (component instanceof JComboBox) {
				valueAsString = "" + ((JComboBox) component).getSelectedItem ();
			} else if (component instanceof JTextPane) {
				valueAsString = "" + ((JTextPane) component).getText ().trim ();
			} else {
				valueAsString = "";
			}

			if      (key.startsWith ("PopupInput")) {
				String[] names = key.split (";");
				FsmBase[] bases = new FsmBase[] {FsmUtilities.getBase (fsm, names[1]), FsmUtilities.getBase (fsm, names[2])};
				try {
					Manipulations.resolveInput (valueAsString, (FsmInput) bases[1], sourceManager);
				} catch (Exception exception) {
				}
			} else if (key.startsWith ("Expression")) {
				output.getFunction ().setExpression (valueAsString);
			} else if ((key.startsWith ("Compute")) || (key.startsWith ("Stop"))) {
				// buttons carry no value
			} else {
				int elementPosition = Integer.parseInt (key);
				String[] previousString = display.get (elementPosition).split (":");

				String nextString = previousString[0] + ":" + previousString[1] + ":" + valueAsString;
				display.set (elementPosition, nextString);
			}
		}

		try {
			destinationManager.setDestination (output.getDestination (), display);
		} catch (Exception exception) {
		}

		return;
	}

	private void compute () {

		// While the previous task still has isRunning set, Compute is ignored.
		if (task != null) {
			if (task.isRunning) {
				return;
			}
		}

		try {
			task = new ComputeTask ();
			exec.submit (task);
		} catch (Exception exception) {
		}

		return;
	}

	private void stop () {

		if (task == null) {
			return;
		}

		return;
	}

	/**
	 * isRunning is set in the constructor, before submission, so a queued task already blocks new
	 * runs; it is cleared after the result text is written, on both the success and the failure
	 * path.
	 */
	private class ComputeTask implements Runnable {

		protected boolean isRunning;

		public ComputeTask () {
			isRunning = true;
		}

		public void run () {

			try {
				Expression parsed = new Expression (new DefaultContext ());
				parsed.parse (output.getFunction ().getExpression ());
				// The function's inputs are turned into data through the source manager, and the
				// parsed expression is evaluated on that data.
				MatrixData data = parsed.compute (Manipulations.data (output.getFunction ().getInputs (), sourceManager));
				result.setText (FsmPrintoutDestination.prettyPrint (data));
			} catch (Exception exception) {
				// Any parse or compute failure is shown in the result area as the exception's
				// text.
				result.setText (exception.toString ());
			}

			isRunning = false;
		}
	}
}
