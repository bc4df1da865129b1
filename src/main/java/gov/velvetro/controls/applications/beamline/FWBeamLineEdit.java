/*
 * A Swing window that edits one beam line: a header of editable fields for its name, comment,
 * mass, momentum and kinetic energy, a table of its elements, and buttons to modify, insert,
 * append, delete, move elements and to capture insert templates. editBeamLine builds the whole
 * content for a given beam line and registers the frame as its change listener, and
 * beamLineChanged later copies the beam line's values back into the header fields. The inner
 * listener classes share frame fields: Insert or Add stores insertIndex, which the popup menu
 * action then reads; Move arms moveElement and moveFromIndex, which the next table selection uses
 * up; the radio buttons set insertAfter for both insert and move. Listeners are taken off the beam
 * line on window closing or on OK.
 */
package gov.velvetro.controls.applications.beamline;

import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Frame that is also told of beam-line changes, so its header follows edits made elsewhere.
 */
public class FWBeamLineEdit extends JControlsFrame implements BeamLineChangeListener
{

    private static final long serialVersionUID = 1L;
    
	/**
	 * Foreground colour for every field that shows a beam-line value, setting values apart from
	 * their labels.
	 */
	public Color DARK_GREEN = new Color(0,192,0);

	private JPanel enclosingPanel;
	
	// editPanel
	private WhiteJPanel editPanel;
		private WhiteJPanel editHeaderPanel;
			private WhiteJPanel tempPanel;
			private JLabel tempLabel;
			private JTextField nameText;
			private JLabel phaseSpaceNameText;
			private JLabel dateText;
			private JTextField commentText;
			private JFormattedTextField massText;
			private JFormattedTextField momentumText;
			private JFormattedTextField kineticEnergyText;
		private WhiteJPanel buttonPanel;
			private JButton modifyButton;
			private JButton insertButton;
				private JPopupMenu insertMenu;
					private JMenuItem insertDrift;
					private JMenuItem insertQuad;
					private JMenuItem insertRBend;
					private JMenuItem insertMarker;
					private JMenuItem insertSRot;
					private JMenuItem insertMagnetMult;
					private JMenuItem insertQuadMult;
					private JMenuItem insertRBendMult;
			private JButton addButton;
			private JButton deleteButton;
			private JButton moveButton;
			private JButton templateButton;
			private WhiteJPanel insertOptionPanel;
				private ButtonGroup insertOptionBG;
					private JRadioButton insertBeforeRB;
					private JRadioButton insertAfterRB;

	private JTable beamLineDisplayElementTable;
	private WhiteJPanel tablePanel;
	
	/**
	 * Starting elements for the insert menu; each menu item takes duplicateElement of its
	 * template, and the Template button can replace a template with a duplicate of a selected
	 * table element.
	 */
	private Element quadTemplate = new Quad("", 0.0, 0.0);
	private Element rbendTemplate = new RBend("", 0.0, 0.0);
	private Element srotTemplate = new SRot("", 0.0);
	private Element markerTemplate = new Marker("");
	private Element driftTemplate = new Drift("", 0.0);
	private Element magnetMultTemplate = new MagnetMult("");
	private Element quadMultTemplate = new QuadMult("");
	private Element rbendMultTemplate = new RBendMult("");

	/**
	 * Position where the next inserted element goes; -1 until Insert or Add sets it, and
	 * InsertMenuAction ignores any value outside 0..size().
	 */
	private int insertIndex = -1;
	
	private WhiteJPanel closingButtonPanel;
		private JButton okButton;

	/**
	 * Date label format: day without padding, abbreviated month name, four-digit year and 24-hour
	 * time.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss");
	
	BeamLine beamLine;
	/**
	 * Pending move: set only when the Move dialog is confirmed, and reset to null and -1 once the
	 * next selection either finishes or cancels the move.
	 */
	private Element moveElement = null;
	private int moveFromIndex = -1;
	/**
	 * False means insert before the selected row, matching Insert Before being selected when the
	 * buttons are built.
	 */
	private boolean insertAfter = false;

	/**
	 * Construct edit frame
	 * 
	 * @param fwData window data, registered as a window listener and marked open
	 */
	public FWBeamLineEdit (FWData fwData)
	{
		addWindowListener (fwData);
		fwData.setOpen (true);
		// WindowEvents detaches the frame and table model from the beam line when the window is
		// closed from its title bar.
		this.addWindowListener (new WindowEvents());
	}
	/**
	 * Only creates the empty white enclosing panel; editBeamLine fills it later, so that method
	 * must not run before this one.
	 */
	protected void jbInit()  throws Exception 
	{
		setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
		
		enclosingPanel = new JPanel ();
		enclosingPanel.setLayout (new BorderLayout ());
		enclosingPanel.setBackground (Color.WHITE);
		
		getContentPane().setLayout (new BorderLayout ());
		getContentPane().add (enclosingPanel, BorderLayout.CENTER);
	}
	/**
	 * Preferred initial window size in pixels, width by height.
	 */
	public Dimension getDefaultSize ()
	{   return new Dimension (900,560);   }
	
	/**
	 * Rebuilds the whole window for the given beam line; the content is cleared first so a
	 * repeated call replaces the earlier layout instead of stacking under it.
	 */
	public void editBeamLine (BeamLine beamLine)
	{
		enclosingPanel.removeAll();
		
		// Listeners move only when the beam line actually changes; the old one drops both this
		// frame and the old table model, so a beam line that is no longer shown stops pushing
		// updates here.
		if (this.beamLine != beamLine)
		{
			if (this.beamLine != null)
			{
				this.beamLine.removeBeamLineChangeListener (this);
				BeamLineDisplayElementTableModel model = (BeamLineDisplayElementTableModel)beamLineDisplayElementTable.getModel();
				this.beamLine.removeBeamLineChangeListener (model);
			}
			this.beamLine = beamLine;
			if (this.beamLine != null)
			{
				this.beamLine.addBeamLineChangeListener (this);
			}
		}
		
		// With no beam line the window is left empty with a blank title; hiding and showing it
		// again makes the cleared content appear.
		if (beamLine == null)
		{
			setTitle ("");
			setVisible (false);
			setVisible (true);
			return;
		}
		
		// One instance of each listener serves every field, because each handler dispatches on the
		// event source.
		JTextFieldAction jTextFieldAction = new JTextFieldAction();
		JFormattedTextFieldChange jFormattedTextFieldChange = new JFormattedTextFieldChange();
		
		setTitle (beamLine.getName() + " Beam Line");

		editPanel = new WhiteJPanel (new BorderLayout());
		
		editHeaderPanel = new WhiteJPanel();
		GridBagLayout gbl = new GridBagLayout();
		editHeaderPanel.setLayout (gbl);
		GridBagConstraints gbc = new GridBagConstraints ();
		// The header grid has five columns; single fields sit in columns 0, 2 and 4, while titles
		// and the comment span all five.
		final double defaultweightx = 0.5;
		final double defaultweighty = 0.5;
		gbc.weightx = defaultweightx;
		gbc.weighty = defaultweighty;
		int ncol = 5;
		int row = 0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;

		// Row 0: the centered title, drawn four points larger than the default label font.
		row = 0;
		gbc.gridwidth = ncol;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = row;
		gbc.gridx = 0;
		gbc.weighty = 0.75;
		tempLabel = new JLabel (beamLine.getName() + " Beam Line");
		Font f = tempLabel.getFont();
		tempLabel.setFont(new Font(f.getName(), f.getStyle(), f.getSize()+4));
		gbl.setConstraints (tempLabel, gbc);
		editHeaderPanel.add (tempLabel);

		// Row 1: name, phase-space name and date, placed in columns 0, 2 and 4.
		row++;
		gbc.gridwidth = 1;
		gbc.weighty = 0.5;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = row;
		gbc.gridx = 0;
		tempPanel = new WhiteJPanel ();
		gbl.setConstraints (tempPanel, gbc);
		tempLabel = new JLabel ("Name: ");
		tempPanel.add (tempLabel);
		nameText = new JTextField (beamLine.getName());
		nameText.setForeground (DARK_GREEN);
		nameText.addActionListener (jTextFieldAction);
		nameText.setColumns (20);
		tempPanel.add (nameText);
		editHeaderPanel.add (tempPanel);
		gbc.gridy = row;
		gbc.gridx = 2;
		tempPanel = new WhiteJPanel ();
		gbl.setConstraints (tempPanel, gbc);
		tempLabel = new JLabel ("Phase Space Name: ");
		tempPanel.add (tempLabel);
		String s;
		// A beam line without a phase space shows an empty label rather than failing on null.
		PhaseSpace phaseSpace = beamLine.getPhaseSpace();
		if (phaseSpace != null)
			s = phaseSpace.getName();
		else s = "";
		phaseSpaceNameText = new JLabel (s);
		phaseSpaceNameText.setForeground (DARK_GREEN);
		tempPanel.add (phaseSpaceNameText);
		editHeaderPanel.add (tempPanel);
		gbc.gridy = row;
		gbc.gridx = 4;
		tempPanel = new WhiteJPanel ();
		gbl.setConstraints (tempPanel, gbc);
		tempLabel = new JLabel ("Date: ");
		tempPanel.add (tempLabel);
		dateText = new JLabel (simpleDateFormat.format (beamLine.getDate()));
		dateText.setForeground (DARK_GREEN);
		tempPanel.add (dateText);
		editHeaderPanel.add (tempPanel);

		// Row 2: the comment field, as wide as the five columns together.
		row++;
		gbc.gridy = row;
		gbc.gridx = 0;
		gbc.gridwidth = ncol;
		tempPanel = new WhiteJPanel ();
		gbl.setConstraints (tempPanel, gbc);
		tempLabel = new JLabel ("Comment: ");
		tempPanel.add (tempLabel);
		commentText = new JTextField (beamLine.getComment());
		commentText.setForeground (DARK_GREEN);
		commentText.addActionListener (jTextFieldAction);
		commentText.setColumns (50);
		tempPanel.add (commentText);
		editHeaderPanel.add (tempPanel);

		// Row 3: mass, momentum and kinetic energy in formatters with 3 to 6 decimals and no
		// grouping, so 0.9382723 shows as 0.938272 and 2 as 2.000; the listener is on the "value"
		// property, so it fires only when an edit is committed.
		row++;
		gbc.gridwidth = 1;
		gbc.gridy = row;
		gbc.gridx = 0;
		tempPanel = new WhiteJPanel ();
		gbl.setConstraints (tempPanel, gbc);
		tempLabel = new JLabel ("Mass(Gev): ");
		tempPanel.add (tempLabel);
		double d = beamLine.getMass();
		massText = new JFormattedTextField (getFormat(3,6));
		massText.setValue (new Double(d));
		massText.setForeground (DARK_GREEN);
		massText.addPropertyChangeListener ("value", jFormattedTextFieldChange);
		massText.setColumns (10);
		tempPanel.add (massText);
		editHeaderPanel.add (tempPanel);
		gbc.gridy = row;
		gbc.gridx = 2;
		tempPanel = new WhiteJPanel ();
		gbl.setConstraints (tempPanel, gbc);
		tempLabel = new JLabel ("Momentum(Gev) ");
		tempPanel.add (tempLabel);
		d = beamLine.getMomentum();
		momentumText = new JFormattedTextField (getFormat(3,6));
		momentumText.setValue (new Double(d));
		momentumText.setForeground (DARK_GREEN);
		momentumText.addPropertyChangeListener ("value", jFormattedTextFieldChange);
		momentumText.setColumns (10);
		tempPanel.add (momentumText);
		editHeaderPanel.add (tempPanel);
		gbc.gridy = row;
		gbc.gridx = 4;
		tempPanel = new WhiteJPanel ();
		gbl.setConstraints (tempPanel, gbc);
		tempLabel = new JLabel ("Kinetic Energy(Gev): ");
		tempPanel.add (tempLabel);
		d = beamLine.getKinetic();
		kineticEnergyText = new JFormattedTextField (getFormat(3,6));
		kineticEnergyText.setValue (new Double(d));
		kineticEnergyText.setForeground (DARK_GREEN);
		kineticEnergyText.addPropertyChangeListener ("value", jFormattedTextFieldChange);
		kineticEnergyText.setColumns (10);
		tempPanel.add (kineticEnergyText);
		editHeaderPanel.add (tempPanel);
		
		// Row 4 is a blank spacer label; row 5 holds the centered, enlarged element-table title.
		row++;
		gbc.gridwidth = ncol;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = row;
		gbc.gridx = 0;
		tempLabel = new JLabel (" ");
		gbl.setConstraints (tempLabel, gbc);
		editHeaderPanel.add (tempLabel);
		
		row++;
		gbc.gridwidth = ncol;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = row;
		gbc.gridx = 0;
		gbc.weighty = 0.75;
		tempLabel = new JLabel (beamLine.getName() + " Beam Line Elements");
		f = tempLabel.getFont();
		tempLabel.setFont(new Font(f.getName(), f.getStyle(), f.getSize()+4));
		gbl.setConstraints (tempLabel, gbc);
		editHeaderPanel.add (tempLabel);

		editPanel.add (editHeaderPanel, BorderLayout.CENTER);

		// Insert and Add share one popup menu; only the insertIndex each sets before showing it
		// differs.
		buttonPanel = new WhiteJPanel ();
		modifyButton = new JButton ("Modify");
		modifyButton.addActionListener (new ModifyButtonAction());
		buttonPanel.add (modifyButton);
		insertButton = new JButton ("Insert");
		insertButton.addActionListener (new InsertButtonAction());
		buttonPanel.add (insertButton);
		insertMenu = new JPopupMenu ("Insert");
		// A single listener serves all eight menu items and decides the element type from the
		// event source.
		ActionListener iml = new InsertMenuAction();
		insertMenu.add (insertDrift = new JMenuItem ("Drift"));
		insertDrift.addActionListener (iml);
		insertMenu.add (insertQuad = new JMenuItem ("Quad"));
		insertQuad.addActionListener (iml);
		insertMenu.add (insertRBend = new JMenuItem ("RBend"));
		insertRBend.addActionListener (iml);
		insertMenu.add (insertMarker = new JMenuItem ("Marker"));
		insertMarker.addActionListener (iml);
		insertMenu.add (insertSRot = new JMenuItem ("SRot"));
		insertSRot.addActionListener (iml);
		insertMenu.add (insertMagnetMult = new JMenuItem ("MagnetMult"));
		insertMagnetMult.addActionListener (iml);
		insertMenu.add (insertQuadMult = new JMenuItem ("QuadMult"));
		insertQuadMult.addActionListener (iml);
		insertMenu.add (insertRBendMult = new JMenuItem ("RBendMult"));
		insertRBendMult.addActionListener (iml);
		addButton = new JButton ("Add");
		addButton.addActionListener (new AddButtonAction());
		buttonPanel.add (addButton);
		deleteButton = new JButton ("Delete");
		deleteButton.addActionListener (new DeleteButtonAction());
		buttonPanel.add (deleteButton);
		moveButton = new JButton ("Move");
		moveButton.addActionListener (new MoveButtonAction());
		buttonPanel.add (moveButton);
		templateButton = new JButton ("Template");
		templateButton.addActionListener (new TemplateButtonAction());
		buttonPanel.add (templateButton);
		// The two radio buttons share a button group, so exactly one of before and after is
		// chosen.
		insertOptionPanel = new WhiteJPanel ();
		insertOptionPanel.setBorder (BorderFactory.createLineBorder (Color.BLACK));
		insertOptionBG = new ButtonGroup ();
		ActionListener insertAL = new InsertOptionAction();
		insertBeforeRB = new JRadioButton ("Insert Before");
		insertBeforeRB.setSelected (true);
		insertBeforeRB.addActionListener (insertAL);
		insertOptionBG.add (insertBeforeRB);
		insertOptionPanel.add (insertBeforeRB);
		insertAfterRB = new JRadioButton ("Insert After");
		insertAfterRB.addActionListener (insertAL);
		insertOptionBG.add (insertAfterRB);
		insertOptionPanel.add (insertAfterRB);
		buttonPanel.add (insertOptionPanel);
		editPanel.add (buttonPanel, BorderLayout.SOUTH);
		enclosingPanel.add (editPanel, BorderLayout.NORTH);

		tablePanel = new WhiteJPanel();
		// Single selection keeps getSelectedRow the one element the buttons act on; the selection
		// listener is also what finishes a pending move.
		beamLineDisplayElementTable = new JTable(new BeamLineDisplayElementTableModel(
				beamLine));
		beamLineDisplayElementTable.setPreferredScrollableViewportSize(new Dimension(700,200));
		beamLineDisplayElementTable.setDefaultRenderer(Double.class, new DoubleTableCellRenderer(0, 6));
		ListSelectionModel sm = beamLineDisplayElementTable.getSelectionModel();
		sm.addListSelectionListener(new SelectionListener());
		sm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(beamLineDisplayElementTable);
		tablePanel.add(scrollPane);
		enclosingPanel.add (tablePanel, BorderLayout.CENTER);

		closingButtonPanel = new WhiteJPanel ();
		ActionListener bpl = new ClosingButtonListener();
		okButton = new JButton ("OK");
		okButton.addActionListener (bpl);
		closingButtonPanel.add (okButton);
  		enclosingPanel.add (closingButtonPanel, BorderLayout.SOUTH);

		
		// Hiding and showing the frame again makes the rebuilt content appear.
		setVisible (false);
		setVisible (true);
	}
	
	/**
	 * Refreshes the header from the beam line. A DELETE event disposes the window and then still
	 * runs the refresh; ELEMENT events return early and leave the header alone; any other type
	 * copies every header value back in.
	 */
	public void beamLineChanged (BeamLineChangeEvent evt)
	{
		int type = evt.getType();
		if (type == BeamLineChangeEvent.DELETE)
		{
			dispose();
		}
		else
		if (type == BeamLineChangeEvent.ELEMENT)
			return;
		
		// The header fields exist only after editBeamLine has run for a non-null beam line, and
		// this check keeps the refresh from running before then.
		if (beamLine == null)
			return;
			
		nameText.setText (beamLine.getName());
		setTitle (beamLine.getName() + " Beam Line");
		String s;
		PhaseSpace phaseSpace = beamLine.getPhaseSpace();
		if (phaseSpace != null)
			s = phaseSpace.getName();
		else s = "";
		phaseSpaceNameText.setText (s);
		dateText.setText (simpleDateFormat.format (beamLine.getDate()));
		commentText.setText (beamLine.getComment());
		double d = beamLine.getMass();
		massText.setValue (new Double(d));
		d = beamLine.getMomentum();
		momentumText.setValue (new Double(d));
		d = beamLine.getKinetic();
		kineticEnergyText.setValue (new Double(d));

	}
	
	/**
	 * Get decimal formatter
	 * 
	 * @param minFraction minimum number of places after decimal point
	 * @param maxFraction maximum number of places after decimal point
	 * 
	 * @return NumberFormat
	 */
	private NumberFormat getFormat(int minFraction, int maxFraction) 
	{
		// Builds a number format for the default locale; turning grouping off keeps values such as
		// 1234.5 from showing as 1,234.500, which would be harder to edit.
		NumberFormat f = NumberFormat.getNumberInstance();
		f.setMinimumFractionDigits(minFraction);
		f.setMaximumFractionDigits(maxFraction);
		f.setGroupingUsed(false);
		return (f);
	}
	public class WindowEvents extends WindowAdapter
	{
		/**
		 * Runs only when the window is closed from its title bar; the OK button removes the same
		 * listeners itself before disposing.
		 */
		public void windowClosing (WindowEvent e)
		{
			// remove Me as a Listeners
			if (beamLine != null)
			{
				beamLine.removeBeamLineChangeListener (FWBeamLineEdit.this);
				BeamLineDisplayElementTableModel model = (BeamLineDisplayElementTableModel)beamLineDisplayElementTable.getModel();
				beamLine.removeBeamLineChangeListener (model);
			}
		}
	}
	/**
	 * Fires when Enter is pressed in the name or comment field and writes that text to the beam
	 * line, stamping the current date.
	 */
	public class JTextFieldAction implements ActionListener
	{
		public void actionPerformed (ActionEvent evt)
		{
			if (beamLine == null)	return;
			Object source = evt.getSource();			
			if (source == nameText)
			{
				String s = nameText.getText();
				// A name that already exists in the database only produces a warning; the name is
				// still applied on the next lines.
				if (BeamLineDBUtility.beamLineExist(s))
				{
					JOptionPane.showMessageDialog(
							FWBeamLineEdit.this, 
							"Name " + s + " already exists in the database",
							"Name exists in Database",
							JOptionPane.INFORMATION_MESSAGE);
				}
				beamLine.setName(s);
				beamLine.setDate (new Date());
			}
			else
			if (source == commentText)
			{
				String s = commentText.getText();
				beamLine.setComment(s);
				beamLine.setDate (new Date());
			}
			// Moving the caret back to the start keeps the beginning of long text in view after
			// Enter.
			if (source instanceof JTextField)
				((JTextField)source).setCaretPosition(0);
		}
	}
	/**
	 * Writes a committed formatted value to the matching beam-line property. The value is read as
	 * a Number because the parser can return a Long for whole input, e.g. typing 2 gives Long 2,
	 * which doubleValue turns into 2.0.
	 */
	public class JFormattedTextFieldChange implements PropertyChangeListener
	{
		public void propertyChange (PropertyChangeEvent evt)
		{
			if (beamLine == null)	return;
			Object source = evt.getSource();			
			if (source == massText)
			{
				Number n = (Number) massText.getValue();
				beamLine.setMass (n.doubleValue());
			}
			else
			if (source == momentumText)
			{
				Number n = (Number) momentumText.getValue();
				beamLine.setMomentum (n.doubleValue());
			}
			else
			if (source == kineticEnergyText)
			{
				Number n = (Number) kineticEnergyText.getValue();
				beamLine.setKinetic (n.doubleValue());
			}
		}
	}
	/**
	 * Does nothing unless a move is armed. Choosing the source row cancels the move. Otherwise the
	 * target is adjusted for the removal that happens first. Example: with five elements, moving
	 * row 1 to selected row 3 with insert-before gives 3, then 2 after the decrement, so the
	 * element lands just before what was row 3; with insert-after the target is 4, then 3. Moving
	 * upward, from row 3 to row 1, keeps 1.
	 */
	public class SelectionListener implements ListSelectionListener
	{
		public void valueChanged (ListSelectionEvent evt)
		{
			if (moveElement != null && moveFromIndex >= 0)
			{
				if (beamLine == null)	return;
				int row = beamLineDisplayElementTable.getSelectedRow();
				// A cleared selection keeps the move armed, so the next real selection still
				// completes it.
				if (row < 0)
				{
					return;
				}
				if (row == moveFromIndex)
				{
					moveElement = null;
					moveFromIndex = -1;
					return;
				}
				if (insertAfter)	row++;
				if (moveFromIndex < row)	row--;
				beamLine.remove (moveFromIndex, false);
				beamLine.add (row, moveElement, true);
				moveElement = null;
				moveFromIndex = -1;
				return;
			}
		}
	}
	/**
	 * Opens the element dialog on the selected element and its row; the last argument is true here
	 * and false on the insert path.
	 */
	public class ModifyButtonAction implements ActionListener
	{
		public void actionPerformed (ActionEvent evt)
		{
			if (beamLine == null)	return;
			int row = beamLineDisplayElementTable.getSelectedRow();
			if (row < 0)
			{
				JOptionPane.showMessageDialog(
						FWBeamLineEdit.this, 
						"Please Select Element to Modify",
						"Select Element to Modify",
						JOptionPane.INFORMATION_MESSAGE);
					return;
			}
			Element e = beamLine.getElement(row);
			new JDialogElementEdit (FWBeamLineEdit.this, e, beamLine, row, true);
		}
	}
	/**
	 * Works out the insert position from the selected row, one further down when Insert After is
	 * chosen, then shows the type menu at the button's top-left corner.
	 */
	public class InsertButtonAction implements ActionListener
	{
		public void actionPerformed (ActionEvent evt)
		{
			if (beamLine == null)	return;
			int row = beamLineDisplayElementTable.getSelectedRow();
			if (row < 0)
			{
				JOptionPane.showMessageDialog(
						FWBeamLineEdit.this, 
						"Please Select Where to Insert",
						"Select Where to Insert",
						JOptionPane.INFORMATION_MESSAGE);
					return;
			}
			if (insertAfter)	row++;
			insertIndex = row;
			insertMenu.show (insertButton, 0, 0);
		}
	}
	/**
	 * Creates an element of the chosen type from its template and opens the element dialog at
	 * insertIndex. insertIndex may equal size(), which means appending. An unrecognised source
	 * keeps the plain Element made first.
	 */
	public class InsertMenuAction implements ActionListener
	{
		public void actionPerformed (ActionEvent evt)
		{
			if (beamLine == null)	return;
			if (insertIndex < 0 || insertIndex > beamLine.size())
				return;
			Element e = new Element();
			Object source = evt.getSource();
			if (source == insertQuad)
				e = quadTemplate.duplicateElement();
			else if (source == insertRBend)
				e = rbendTemplate.duplicateElement();
			else if (source == insertMarker)
				e = markerTemplate.duplicateElement();
			else if (source == insertDrift)
				e = driftTemplate.duplicateElement();
			else if (source == insertSRot)
				e = srotTemplate.duplicateElement();
			else if (source == insertMagnetMult)
				e = magnetMultTemplate.duplicateElement();
			else if (source == insertQuadMult)
				e = quadMultTemplate.duplicateElement();
			else if (source == insertRBendMult)
				e = rbendMultTemplate.duplicateElement();
			
			new JDialogElementEdit (FWBeamLineEdit.this, e, beamLine, insertIndex, false);
		}
	}
	/**
	 * Appending needs no selection: the index is always the current size, whatever the
	 * before/after choice is.
	 */
	public class AddButtonAction implements ActionListener
	{
		public void actionPerformed (ActionEvent evt)
		{
			if (beamLine == null)	return;
			insertIndex = beamLine.size();
			insertMenu.show (addButton, 0, 0);
		}
	}
	/**
	 * Removes the selected element only after the user answers Yes in the confirmation dialog.
	 */
	public class DeleteButtonAction implements ActionListener
	{
		public void actionPerformed (ActionEvent evt)
		{
			if (beamLine == null)	return;
			int row = beamLineDisplayElementTable.getSelectedRow();
			if (row < 0)
			{
				JOptionPane.showMessageDialog(
						FWBeamLineEdit.this, 
						"Please Select Element to Delete",
						"Select Element to Delete",
						JOptionPane.INFORMATION_MESSAGE);
					return;
			}
			Element e = beamLine.getElement(row);
			int n = JOptionPane.showConfirmDialog(
					FWBeamLineEdit.this,
					"Delete Element " + e.getName() + "?",
					"Delete Element " + e.getName(),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (n == JOptionPane.YES_OPTION)
			{
				beamLine.remove (row, true);
			}
		}
	}
	/**
	 * Clears any earlier pending move before asking, so Cancel leaves nothing armed; OK arms the
	 * move, and the next table selection chooses the target.
	 */
	public class MoveButtonAction implements ActionListener
	{
		public void actionPerformed (ActionEvent evt)
		{
			if (beamLine == null)	return;
			int row = beamLineDisplayElementTable.getSelectedRow();
			if (row < 0)
			{
				JOptionPane.showMessageDialog(
						FWBeamLineEdit.this, 
						"Please Select Element to Move",
						"Select Element to Move",
						JOptionPane.INFORMATION_MESSAGE);
					return;
			}
			Element e = beamLine.getElement(row);
			moveElement = null;
			moveFromIndex = -1;
			int n = JOptionPane.showConfirmDialog(
					FWBeamLineEdit.this,
					"Select Where to Move Element " + e.getName() + " To",
					"Move Element",
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (n == JOptionPane.OK_OPTION)
			{
				moveElement = e;
				moveFromIndex = row;
			}
		}
	}
	/**
	 * Replaces the insert template of the selected element's type with a duplicate of it. The
	 * instanceof tests run in order and the first match wins; an element that matches none leaves
	 * all templates unchanged.
	 */
	public class TemplateButtonAction implements ActionListener
	{
		public void actionPerformed (ActionEvent evt)
		{
			if (beamLine == null)	return;
			int row = beamLineDisplayElementTable.getSelectedRow();
			if (row < 0)
			{
				JOptionPane.showMessageDialog(
						FWBeamLineEdit.this, 
						"Please Select Element to use as a Template",
						"Select Template Element",
						JOptionPane.INFORMATION_MESSAGE);
					return;
			}
			Element e = beamLine.getElement(row);
			Element et = e.duplicateElement();
			if (et instanceof Drift)
				driftTemplate = (Drift)et;
			else if (et instanceof RBend)
				rbendTemplate = (RBend)et;
			else if (et instanceof Marker)
				markerTemplate = (Marker)et;
			else if (et instanceof Quad)
				quadTemplate = (Quad)et;
			else if (et instanceof SRot)
				srotTemplate = (SRot)et;
			else if (et instanceof QuadMult)
				quadMultTemplate = (QuadMult)et;
			else if (et instanceof RBendMult)
				rbendMultTemplate = (RBendMult)et;
			else if (et instanceof MagnetMult)
				magnetMultTemplate = (MagnetMult)et;
			
		}
	}
	/**
	 * Keeps insertAfter in step with the radio button the user clicked.
	 */
	public class InsertOptionAction implements ActionListener
	{
		public void actionPerformed (ActionEvent evt)
		{
			Object source = evt.getSource();
			if (source == insertBeforeRB)
				insertAfter = false;
			else if (source == insertAfterRB)
				insertAfter = true;
		}
	}
	/**
	 * OK applies name and comment text that was typed without pressing Enter, updating the date
	 * only when the text differs, then detaches the listeners and disposes the window.
	 */
	public class ClosingButtonListener implements ActionListener
	{
		public void actionPerformed (ActionEvent evt)
		{
			Object source = evt.getSource();
			if (source == okButton)
			{
				if (! beamLine.getName().equals(nameText.getText()))
				{
					beamLine.setName (nameText.getText());
					beamLine.setDate (new Date());
				}
				if (! beamLine.getComment().equals(commentText.getText()))
				{
					beamLine.setComment (commentText.getText());
					beamLine.setDate (new Date());
				}
				beamLine.removeBeamLineChangeListener (FWBeamLineEdit.this);
				beamLine.removeBeamLineChangeListener ((BeamLineDisplayElementTableModel)beamLineDisplayElementTable.getModel());
				dispose();
			}
		}
	}
}
