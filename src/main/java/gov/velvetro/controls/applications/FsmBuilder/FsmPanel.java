/*
 * Builds a Swing editor panel for one finite state machine: a header with the name, entry-state
 * and exit-state combo boxes and a state-count field, above a scrollable grid of one button per
 * state. The emulator model supplies states, transitions and actions, while the display model
 * supplies state names, and both are edited together whenever the state count or a parsed state
 * changes. Clicking a state button opens a popup menu built from that state's transitions and
 * actions. Its items open a parse dialog or a nested-machine dialog, and pressing an output
 * submenu writes indices into the shared view array. Changes are reported to the owner through
 * named commands sent to an optional action.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.tools.FsmEmulator.CompareFsmDialog;
import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.FsmParseDialog;
import gov.velvetro.controls.tools.FsmEmulator.FsmState;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class FsmPanel extends JPanel
	{
	
	private	JLabel					nameLabel = new JLabel("Fsm Name");

	private	JLabel					enterLabel = new JLabel("Fsm Entrance State");
	
	private	JLabel					exitLabel = new JLabel("Fsm Exit State");	

	private	JLabel					nStatesLabel = new JLabel("Number Of States");

	private	JTextField				nameField = new JTextField();
	
	private	JComboBox				enterBox = new JComboBox();
	
	private	JComboBox				exitBox = new JComboBox();

	private	JTextField				nStatesField = new JTextField();

	private	JButton[]				stateButtons = null;
	
	/**
	 * Uses no layout manager, so every state button is placed by explicit bounds in drawButton.
	 */
	private	JPanel					panel = new JPanel(null);  // panel holding the state buttons

	/**
	 * Shared with the caller; pressed writes the chosen state, action and output indices into
	 * slots 0, 3 and 7 before sending "addPanel".
	 */
	private int[]					view = null;						// Fsm view

	private boolean					isEditable = false;				// editable status
	
	public int						width = 0;
	
	public int						height = 0;

	public FsmBuilder				fsmBuilder = null;

	private AbstractAction			action = null;					// actionPerformed
	
	public FsmEmulator				fsmEmulator = null;				// FsmEmulator data
	
	public FsmDisplay				fsmDisplay = null;				// FsmDisplay data
	
	/**
	 * Handed to ComputeThread.setCache after a parsed state is copied into the emulator.
	 */
	private double[][][]			cache = null;						// Compute Thread cache
	
	public FsmPanel()
		{	
		}
		
	public FsmPanel(
		FsmBuilder		fsmBuilder,
		FsmEmulator		fsmEmulator,
		
		int[]			view,
		boolean			isEditable,
		
		int				width,
		int				height)
		{
		// Takes the display model and cache from the builder, and leaves action null, so
		// action(...) does nothing for panels built this way.
		this.fsmBuilder = fsmBuilder;
		this.fsmEmulator=fsmEmulator;
		this.fsmDisplay = fsmBuilder.fsmDisplay;
		this.cache=fsmBuilder.getCache();
		
		this.view=view;
		this.isEditable = isEditable;
	
		this.width = width;
		this.height = height;
		
		setupPanel();
		}
		
	public	FsmPanel(
		AbstractAction	action,
		FsmEmulator		fsmEmulator,
		FsmDisplay		fsmDisplay,
		double[][][]	cache,
		
		int[]			view,
		boolean			isEditable,
		
		int				width,
		int				height)
		{
		// Here the owner is notified through the given action instead of a builder reference.
		this.action = action;
		this.fsmEmulator=fsmEmulator;
		this.fsmDisplay = fsmDisplay;
		this.cache=cache;
		
		this.view=view;
		this.isEditable = isEditable;
	
		this.width = width;
		this.height = height;
		
		setupPanel();
		}
		
		
	public void setupPanel()
		{		
		// Absolute positioning: labels sit in 20-pixel rows from y 5, and the scroll pane starts
		// at y 85, under the fourth row.
		setLayout(null);

		nameLabel.setBounds(5, 5, 150, 15);
		enterLabel.setBounds(5, 25, 150, 15);
		exitLabel.setBounds(5, 45, 150, 15);
		nStatesLabel.setBounds(5, 65, 150, 15);
		
				
		nStatesField.setBounds(170, 65, 265, 15);
		nStatesField.addActionListener(new ActionListener()
						{public void actionPerformed(ActionEvent event) {nStates_actionPerformed(event);}});
		
		// Must run before addAllButtons, because setBoxes reads the state names and the entry and
		// exit indices from both models.
		setBoxes(true);
		
		JScrollPane pane = new JScrollPane(panel);
		
		pane.setBounds(5, 85, width, (height-85));
	
		add(nameLabel);
		add(enterLabel);
		add(exitLabel);
		add(nStatesLabel);

		add(nStatesField);
		
		add(pane);
		
		setPreferredSize(new Dimension(width, height));

		// Creates the buttons but leaves them without bounds or text; drawStates sets both on
		// every paint.
		addAllButtons();
		}
	
	/**
	 * Sends the command string as the event source, with id 0 and an empty command, so receivers
	 * must read getSource(); it does nothing when no action was supplied.
	 */
	private void action(String actionCommand)
		{
		if(action != null)
			{
			ActionEvent e = new ActionEvent(actionCommand, 0, "");
			action.actionPerformed(e);
			}
		}
	/**
	 * Rebuilds all three header widgets instead of updating them, so lists whose length or names
	 * have changed come out right.
	 */
	public void setBoxes(boolean disassemble)
		{	
		if(nameField != null)
			remove(nameField);
		if(enterBox != null)
			remove(enterBox);
		if(exitBox != null)
			remove(exitBox);
			
		nameField = new JTextField(fsmDisplay.getName());

		nameField.setBounds(170, 5, 265, 20);		
		nameField.setEditable(false);

		enterBox = new JComboBox(getStateNames(true));
		// The selection is set before the listener is attached, so building the box does not call
		// boxActionPerformed and write back into the emulator.
		enterBox.setSelectedIndex(fsmEmulator.getEnterState());
		enterBox.setBounds(170, 25, 265, 20);
		enterBox.setName("Enter");
		enterBox.setVisible(true);
		enterBox.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent event) {boxActionPerformed(event);}});
						
		exitBox = new JComboBox(getStateNames(false));
		// Index 0 of the exit list is "None"; an exit state of -1 selects it, and exit state 2
		// selects index 3.
		exitBox.setSelectedIndex(fsmEmulator.getExitState()+1); // +1 for None
		exitBox.setBounds(170, 45, 265, 20);
		exitBox.setName("Exit");
		exitBox.setVisible(true);
		exitBox.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent event) {boxActionPerformed(event);}});
	                                                                                                  	
		add(nameField);
		add(enterBox);
		add(exitBox);
		
		revalidate();
		repaint();
		}
	
	
	private boolean isInProgress = false;
	
	public void setProgress(boolean isInProgress)
		{
		this.isInProgress=isInProgress;
		}
		
	/**
	 * While isInProgress is set, nothing is painted, not even the background.
	 */
	public void paintComponent(Graphics g)
		{
		if(isInProgress) return;
		
		super.paintComponent(g);
		
		drawStates(g);
		}	

	/**
	 * Lays out four buttons per row, 110 pixels apart across and 40 down; state 5 lands in column
	 * 1, row 1, at x 115 and y 45.
	 */
	private void drawStates(Graphics g)
		{
		int gapx = 10;
		int gapy = 10;
		int wid = 100;
		int hgt = 30;

		int Ni=0; 
		int Nj=0; 
		int ndx = 0;
		// Refreshes the count field on every paint, so it always shows the emulator's current
		// state count.
		nStatesField.setText(""+fsmEmulator.getNstates());
		
		for(int n=0; n < fsmEmulator.getNstates(); n++) 
			{
			ndx = n;
			drawButton(ndx, (5+(wid+gapx)*(Nj + 0)), (5+(hgt+gapy)*(Ni + 0)), wid, hgt);

			Nj++;
			
			if(Nj%4 == 0) {Nj=0; Ni++;}
			}

		}
	
	private void removeButton(int n)
		{
		stateButtons[n].setVisible(false);
		
		panel.remove(stateButtons[n]);
		
		stateButtons[n]=null;
		}
		
	/**
	 * Loops over the emulator's current count, so it must run before that count changes, while it
	 * still matches the button array's length.
	 */
	private void removeAllButtons()
		{
		for(int i=0; i < fsmEmulator.getNstates(); i++) 
			removeButton(i);
			
		stateButtons=null;
		}
		
	private void addButton(int n)
		{		
		stateButtons[n] = new JButton();
	
		// The button's name holds its state index, which buttonActionPerformed parses back.
		stateButtons[n].setName(""+n);
		
		stateButtons[n].addActionListener(new ActionListener(){public void actionPerformed(ActionEvent event) {buttonActionPerformed(event);}});
		
		panel.add(stateButtons[n]);
		}
	
	private void addAllButtons()
		{
		int nstates = fsmEmulator.getNstates();
		// Counts rows of four, rounding up: 10 states give 3 rows.
		int npanels = (nstates % 4 == 0) ? nstates / 4  : nstates / 4 + 1;
	
		stateButtons = new JButton[nstates];

		for(int i=0; i < nstates; i++) addButton(i);
		
		// The inner panel is at least as tall as the visible area; with 3 rows it needs 3*40+5 =
		// 125 pixels, so taller grids make the scroll pane scroll.
		panel.setPreferredSize(new Dimension(width-20, Math.max((height-90), npanels * 40 + 5)));
		}
	
	private void drawButton(int n, int xpos, int ypos, int wid, int hgt)
		{
		stateButtons[n].setBounds(xpos, ypos, wid, hgt);
		
		stateButtons[n].setText(fsmEmulator.getState(n).getName().trim());	
		stateButtons[n].setToolTipText(fsmEmulator.getState(n).getName().trim());	
		stateButtons[n].setForeground(fsmEmulator.getState(n).getFsmId() > 0 ? Color.blue : Color.black);
	
		stateButtons[n].setVisible(true);
		}

	
	public void nStates_actionPerformed(ActionEvent event)
		{
		JTextField tf = (JTextField)event.getSource();

		// Non-numeric text throws NumberFormatException here, before anything is changed.
		int nstates = Integer.parseInt(tf.getText());
		
		int diff = nstates - fsmEmulator.getNstates();
		
		if(diff == 0) return;
	
		// Old buttons go first, while the emulator still reports the count they were built for.
		removeAllButtons();
		
		if(diff > 0)
			{
			fsmEmulator.addStates(diff);
			fsmDisplay.addStates(diff);
			}
		else if(diff < 0)
			{
			int ndx = -diff;
			
			int[] old = new int[ndx];
			
			// Shrinking always removes the trailing states: going from 6 to 4 gives diff -2 and
			// deletes indices {4, 5}.
			for(int i=0; i < ndx; i++) old[i] = nstates+i;
			
			fsmEmulator.deleteStates(old);
			fsmDisplay.deleteStates(old);
			}
		
		setBoxes(false); //! enter/exit lists may be impacted

		addAllButtons();
		
		revalidate();
		repaint();
		
		action("defineFsmTree");
		
		tf.selectAll();
		}
		
	public void buttonActionPerformed(ActionEvent event)
		{
		JButton button = (JButton)event.getSource();
		
		Rectangle rect = button.getBounds();
					
		int xpos = rect.x+rect.width/2;
		// Button bounds are in the inner panel's coordinates, and the 80-pixel offset moves the
		// popup's y down toward this panel's coordinates, where the scroll pane begins.
		int ypos = 80 + rect.y+rect.height;

		int ndx = Integer.parseInt(button.getName().trim());
			
		popupCommands(fsmEmulator.getState(ndx), ndx, xpos, ypos); 
		}
	
	private JPopupMenu popup = null;
				
	/**
	 * Builds a fresh popup on each click from the state's current transitions and actions,
	 * replacing the previous one.
	 */
	private void popupCommands(FsmState state, int stateIndex, int xpos, int ypos)
		{
		popup = new JPopupMenu();
	
		JMenu 		mt = new JMenu("List Transitions ");
		JMenu 		ma = new JMenu("List Actions ");
		
		JMenuItem 	ip = new JMenuItem("Parse State");
		JMenuItem 	in = new JMenuItem("Add Nested Fsm");

		popup.add(mt);
		popup.addSeparator();
		
		popup.add(ma);
		popup.addSeparator();
		
		popup.add(ip);		
		popup.addSeparator();

		popup.add(in);

		ip.setName("Parse"+stateIndex);
		ip.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent event) {itemActionPerformed(event);}});
			
		in.setName("Nest"+stateIndex);
		in.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent event) {itemActionPerformed(event);}});
			
		/* Transitions */
		
		for(int i=0; i < state.getNtransitions(); i++)
			{
			int nextState = state.getTransition(i).getNextState();
			String nextStateName = fsmDisplay.getStateDisplay(nextState).getName();
			int codeNcon = 0;

			String codeName = ""; 
			int operator = state.getTransition(i).getMultipleConditions().getOperation();
			// Operation codes are 1-based, so code 1 reads name index 0.
			codeName =  FsmDefinitions.MOPERATION_NAMES[operator-1];
			codeNcon = state.getTransition(i).getMultipleConditions().getNconditions();
			
			String condition = "";
			
			// No conditions reads as unconditional, several are summarized by count and combining
			// operation, and exactly one shows both of its inputs.
			if(codeNcon == 0)
				condition = "IF True GOTO "+nextStateName;
			else if(codeNcon >  1)
				condition = "IF "+codeNcon+" Conditions "+codeName+" GOTO "+nextStateName;
			else
				{
				String[] inputs =
					{	state.getTransition(i).getMultipleConditions().getCondition(0).getInput(0).getDesc(),
						state.getTransition(i).getMultipleConditions().getCondition(0).getInput(1).getDesc()};
			
				operator = state.getTransition(i).getMultipleConditions().getCondition(0).getOperation();

				codeName =  FsmDefinitions.OPERATION_NAMES[operator-1];
				
				condition = "IF "+inputs[0]+" "+codeName+" "+inputs[1]+" GOTO "+nextStateName;
				}
				
			JMenuItem item = new JMenuItem(condition);
					
			item.setAutoscrolls(true);
			
			// itemActionPerformed acts only on names starting with Parse or Nest, so this name
			// starts no dialog.
			item.setName("Transition"+stateIndex);
				
			item.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent event) {itemActionPerformed(event);}});
			
			mt.add(item);
			}
		
		/* Actions */
		
		for(int i=0; i < state.getNactions(); i++)
			{
			int noutputs  = state.getAction(i).getNoutputs();
			
			int timing = state.getAction(i).getMultipleConditions().getWhen();
			// Timing codes are also 1-based indexes into WHEN_NAMES.
			String timingName = FsmDefinitions.WHEN_NAMES[timing-1];
			
			String codeName = ""; 
			int operator = state.getAction(i).getMultipleConditions().getOperation();
			codeName = FsmDefinitions.MOPERATION_NAMES[operator-1];
			
			int codeNcon = state.getAction(i).getMultipleConditions().getNconditions();
			
			String condition = "";
			
			if(codeNcon == 0)
				condition = "("+timingName+") IF True SET "+noutputs+" Outputs";
			else if(codeNcon > 1)
				condition = "("+timingName+") IF "+codeNcon+" Conditions "+codeName+" SET "+noutputs+" Outputs";
			else
				{
				String[] inputs = 
					{	state.getAction(i).getMultipleConditions().getCondition(0).getInput(0).getDesc(),
							state.getAction(i).getMultipleConditions().getCondition(0).getInput(1).getDesc()};
				
				operator = state.getAction(i).getMultipleConditions().getCondition(0).getOperation();

				codeName =  FsmDefinitions.OPERATION_NAMES[operator-1];
				
				condition = "("+timingName+") IF "+inputs[0]+" "+codeName+" "+inputs[1]+" SET "+noutputs+" Outputs";
				}
				
			
			JMenu mo = new JMenu(condition);
					
			for(int j=0; j < noutputs; j++)
				{
				String outputDesc = state.getAction(i).getOutput(j).getDesc();
				
				JMenu mj = new JMenu(outputDesc);
			
				/* encode state, action and output indices in the menu name */
				
				int signature = 256*256*stateIndex + 256*i + j;
				
				// State 2, action 1 and output 3 give 2*65536+256+3 = 131331; pressed decodes it,
				// and the round trip holds only while each index is below 256.
				mj.setName(""+signature);

				mj.addMouseListener(new MouseAdapter(){public void mousePressed(MouseEvent event) {pressed(event);}});
				
				/* Expressions */
				
				int nexp = state.getAction(i).getOutput(j).getFunction().getNexpressions();
						
				for(int k=0; k < nexp; k++)
					{
					String f = state.getAction(i).getOutput(j).getFunction().getExpression(k).trim();
					
					JMenu fj = new JMenu(f);

					/* Inputs */

					int nin = state.getAction(i).getOutput(j).getFunction().getNinputs();
		
					for(int n=0; n < nin; n++)
						{
						String insert = 
							"(x."+(n+1)+") "+state.getAction(i).getOutput(j).getFunction().getInput(n).getDesc();
						
						JMenuItem id = new JMenuItem(insert);
						
						fj.add(id);
						
						/* SQL inputs also list their SQL text */
						
						boolean isSqlInput = 												state.getAction(i).getOutput(j).getFunction().getInput(n).getSourceInfo(0) == -4.0;
						
						String sqlText = 													state.getAction(i).getOutput(j).getFunction().getInput(n).getSqlText();
		
						String report = isSqlInput ? "SQL: "+sqlText.trim()+" :SQL" : null;
						
						String[] reports = report != null ? getLines(report, 80) : null;
	
						for(int z=0; reports != null && z < reports.length; z++)
							fj.add(new JMenuItem(				"(x."+(n+1)+") "+reports[z]));
						}
						
					mj.add(fj);
					}
					
				/* Output */
				
				double info = state.getAction(i).getOutput(j).getDestinationInfo(0);
				
				// Destination -3.0 is labeled SQL; -8.0 is labeled ACNET; any other value adds no
				// lines.
				boolean isOut = info == -3.0 || info == -8.0;
				
				String sqlText = 			state.getAction(i).getOutput(j).getSqlText();
				
				String title = 		   (info == -3.0) 
								? "SQL: "
								: "ACNET: ";
				
				String lastWords = 	   (info == -3.0)
								? " :SQL"
								: " :ACNET";
											
				String report = isOut ? title+sqlText.trim()+lastWords : null;

				String[] reports = report != null ? getLines(report, 80) : null;

				for(int z=0; isOut && reports != null && z < reports.length; z++)
					{
					String line = reports[z];	
					
					JMenu m = new JMenu(line);
					
					mj.add(m);
					}
					
				mo.add(mj);
				}

			ma.add(mo);
			}
		
		
		// Coordinates are relative to this panel, not the screen.
		popup.show(this, xpos, ypos);
		}
	
	/**
	 * Registered on mouse press of an output submenu; JMenu items do not fire action events as
	 * leaf items do.
	 */
	public void pressed(MouseEvent event)
		{
		JMenu menu = (JMenu)event.getSource();
		
		int signature = Integer.parseInt(menu.getName().trim());

		// With 131331: masking with 0xffffff leaves 131331, and dividing by 65536 gives 2; masking
		// with 0xffff gives 259, and dividing by 256 gives 1; masking with 0xff gives 3.
		int viewState = 	(signature & 0xffffff)/(256*256);
		int viewAction = 	(signature & 0xffff)/(256);
		int viewOutput  = 	(signature & 0xff)/1;
		
		// The pressed submenu is hidden and emptied before the owner is told to add a panel for
		// the chosen output.
		menu.setVisible(false);
		menu.removeAll();

		view[0] = viewState;
		view[3] = viewAction;
		view[7] = viewOutput;
		
		action("addPanel");
		}
		
	public void itemActionPerformed(ActionEvent event)
		{
		String name = ((JMenuItem)event.getSource()).getName();

		if(name.startsWith("Parse"))
			{
			clearParse(); // can't have 2 parse dialogues for same panel
		
			// Strips the five-character "Parse" prefix to recover the state index.
			int stateIndex = Integer.parseInt(name.substring(5));
		
			parseDialog = 	new FsmParseDialog(fsmEmulator, stateIndex,
							new AbstractAction(){public void actionPerformed(ActionEvent event) {parseActionPerformed(event);}});
				
			Rectangle rect = stateButtons[stateIndex].getBounds();
		
			// Dialogs are top-level windows, so the button's bottom centre is converted to screen
			// coordinates through the inner panel's screen location.
			int xpos = panel.getLocationOnScreen().x + rect.x + rect.width/2;
			int ypos = panel.getLocationOnScreen().y + rect.y + rect.height;

			parseDialog.setTitle("Parsing "+fsmEmulator.getState(stateIndex).getName()+" .....");
			// The state index travels in the dialog's name; parseActionPerformed reads it back.
			parseDialog.setName(""+stateIndex);
			parseDialog.setLocation(xpos, ypos);
			parseDialog.setVisible(true);
			}
		else if(name.startsWith("Nest"))
			{
			int stateIndex = Integer.parseInt(name.substring(4));

			// A nested id above 0 is what drawButton shows in blue.
			int fsmIndex = fsmEmulator.getState(stateIndex).getFsmId();

			FsmEmulator nestedFsmEmulator = new FsmEmulator();
			
			FsmDisplay nestedFsmDisplay = new FsmDisplay();
			
			// Any failure while loading leaves the freshly built emulator and display as they are,
			// and the compare dialog still opens.
			try // load the nested Fsm, if any
				{
				String fsmName = FsmEmulator.serverInterface.mapIndexToName("Fsm", fsmIndex);
			
				double[][] fsmData = (double[][])FsmEmulator.serverInterface.getFsmData("Fsm:All:"+fsmName);
	
				int[] map = 
					{nestedFsmEmulator.expand(fsmData[0], 0), nestedFsmDisplay.expand(fsmData[1], 0)};
					
				nestedFsmEmulator.setName(fsmName.trim());
				}
			catch (Exception e) {}
				
			// Slot 0 holds this machine and slot 1 its nested one, for the two-way comparison.
			FsmEmulator[] fsmEmulators = {fsmEmulator, nestedFsmEmulator};
			
			FsmDisplay[] fsmDisplays = {fsmDisplay, nestedFsmDisplay};
			
			// create compare dialog		
						
			clearNest(); // can't have 2 nest dialogues for same panel
			
			nestDialog = 	new CompareFsmDialog(2, fsmEmulators, fsmDisplays);
						
			// Closing the window, not a button, triggers the question about updating the nested
			// machine.
			nestDialog.addWindowListener(new WindowAdapter(){public void windowClosing(WindowEvent event) {window(event);}});

			Rectangle rect = stateButtons[stateIndex].getBounds();
					
			int xpos = panel.getLocationOnScreen().x + rect.x + rect.width/2;
			int ypos = panel.getLocationOnScreen().y + rect.y + rect.height;

			nestDialog.setTitle("Add Nested Fsm To State < "+fsmEmulator.getState(stateIndex).getName().trim()+" >");
			nestDialog.setName("" + stateIndex);
			nestDialog.setLocation(xpos, ypos);
			nestDialog.setSize(400, 300);
			nestDialog.setVisible(true);
			}
		}
	
	private FsmParseDialog		parseDialog =  null; 
	
	private void clearParse()
		{
		if(parseDialog != null)
			{
			parseDialog.setVisible(false);
			parseDialog.dispose();
			parseDialog = null;
			}
		}
		
	public void parseActionPerformed(ActionEvent event)
		{
		// Relies on parseDialog still holding the dialog that sent this event, as set in
		// itemActionPerformed.
		int stateIndex = Integer.parseInt(parseDialog.getName());
		
		try
			{	
			// If parsing throws, nothing below runs: the model is untouched, the error is shown,
			// and the dialog stays open for another try.
			FsmState state = parseDialog.parseDisplay();
			
			removeAllButtons();
			
			// Copies into the existing state object, so references to it elsewhere see the parsed
			// content.
			fsmEmulator.getState(stateIndex).copy(state); 
			
			// The display model keeps its own copy of the name, so it is updated separately to
			// keep buttons and combo boxes in step.
			fsmDisplay.getStateDisplay(stateIndex).setName(state.getName()); 
			
			parseDialog.setVisible(false);
			parseDialog.dispose();
			
			setBoxes(false); //! state name may have changed
		
			addAllButtons();
		
			action("defineFsmTree");
			
			ComputeThread.setCache(fsmEmulator, cache);
			
			repaint();
			}
		catch (Exception e) // show any errors
			{
			JOptionPane.showMessageDialog(parseDialog, e);
			}
		}
		
	private CompareFsmDialog		nestDialog=null; 
	
	private void clearNest()
		{
		if(nestDialog != null)
			{
			nestDialog.setVisible(false);
			nestDialog.dispose();
			nestDialog = null;
			}
		}
	
	public void window(WindowEvent event)
		{
		int stateIndex = Integer.parseInt(nestDialog.getName());
		
		// JOptionPane returns 0 for Yes; No, Cancel or closing leaves the state unchanged.
		int result=JOptionPane.showConfirmDialog(this, "Update Nested Fsm?");

		if(result != 0) return;
		
		try // to set the selected nested Fsm
			{	
			// Choosing "Empty" stores nested id 0, which drawButton shows in black.
			int fsmIndex = nestDialog.getNextFsm().equals("Empty") ? 0 :
				FsmEmulator.serverInterface.mapNameToIndex("Fsm", nestDialog.getNextFsm());
			
			fsmEmulator.getState(stateIndex).setFsm(fsmIndex);
			}
		catch (Exception e) // show any errors
			{
			JOptionPane.showMessageDialog(nestDialog, e);
			}
		}
		
	public void boxActionPerformed(ActionEvent event)
		{
		JComboBox box = (JComboBox)event.getSource();
		
		String name = box.getName();
		
		if(name.startsWith("Enter"))
			fsmEmulator.setEnterState(box.getSelectedIndex());
		else if(name.startsWith("Exit"))
			fsmEmulator.setExitState(box.getSelectedIndex()-1); // -1 for None
		}
					
	
	/**
	 * With 3 states the entry list is {s0, s1, s2} and the exit list is {None, s0, s1, s2}, so
	 * exit list index i refers to state i-1.
	 */
	private String[] getStateNames(boolean inForEnter)
		{
		int n = inForEnter ? fsmEmulator.getNstates() : fsmEmulator.getNstates()+1;
		
		String[] names = new String[n];
		
		for(int i=0; i < n; i++)
			{
			if(inForEnter) // add all states
				names[i] = new String( fsmDisplay.getStateDisplay(i).getName());
			else           // add None for the first (no exit state)
				{
				if(i == 0)
					names[i] = new String("None");
				else
					names[i] = new String( fsmDisplay.getStateDisplay(i-1).getName());
				}
			}
			
		return names;
		}
		
	/* break text into trimmed lines of at most maxChars characters */
					
	private String[] getLines(String text, int maxChars)
		{
		// Keeps at most 1024 lines.
		String[] ln = new String[1024];
		int n = 0;
		
		// Cuts at fixed character positions, not at word boundaries: 170 characters give pieces
		// 0-80, 80-160 and 160-170, each trimmed, so 3 lines. Null text yields an empty array.
		for(int i=0; text != null && i < text.length(); i+= maxChars)
			{
			int region = Math.min(i+maxChars, text.length());
			
			String buffer = text.substring(i, region).trim();
				
			ln[n++] = new String(buffer);
			}
			
		String[] lines = new String[n];
		
		for(int i=0; i < n; i++) lines[i] = ln[i];
		
		return lines;
		}
	}
