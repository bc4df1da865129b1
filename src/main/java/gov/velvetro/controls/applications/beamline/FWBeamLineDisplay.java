/*
 * Builds a window showing one beam line's header values (name, phase space name, date, comment,
 * mass, momentum, kinetic energy) above a scrolling table of its elements. displayBeamLine throws
 * away and rebuilds all content on every call, and moves this frame's change-listener registration
 * to the new beam line. beamLineChanged then rewrites the header labels in place, so it relies on
 * the labels made by the last displayBeamLine call with a non-null beam line. When the window
 * closes, the inner handler unregisters both this frame and the table model from the beam line.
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class FWBeamLineDisplay extends JControlsFrame implements BeamLineChangeListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Foreground colour of every value label, so values stand apart from their captions.
	 */
	public Color DARK_GREEN = new Color(0, 192, 0);
	private JPanel enclosingPanel;
	private WhiteJPanel listPanel;
    private WhiteJPanel tempPanel;
    private JLabel tempLabel;
    private JLabel nameText;
    private JLabel phaseSpaceNameText;
    private JLabel dateText;
    private JLabel commentText;
    private JLabel massText;
    private JLabel momentumText;
    private JLabel kineticEnergyText;
    private JTable beamLineDisplayElementTable;
    private WhiteJPanel tablePanel;
	
    /**
     * Day without a leading zero, abbreviated month name, four-digit year and 24-hour time; being
     * static, this one formatter is shared by all instances of the frame.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("d-MMM-yyyy HH:mm:ss");

    /**
     * Beam line currently shown and listened to; null until a non-null beam line is displayed, and
     * set back to null by displayBeamLine(null).
     */
    BeamLine beamLine;

	/**
	 * Registers fwData as a window listener and marks it open, then adds the handler that detaches
	 * listeners on close.
	 */
	public FWBeamLineDisplay(FWData fwData)
	{
		addWindowListener(fwData);
		fwData.setOpen(true);
		addWindowListener(new WindowEvents());
	}
	
	/**
	 * Creates enclosingPanel, the only container displayBeamLine fills, so this must have run
	 * before any displayBeamLine call.
	 */
	protected void jbInit() throws Exception
	{
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	
		enclosingPanel = new JPanel();
		enclosingPanel.setLayout(new BorderLayout());
		enclosingPanel.setBackground(Color.WHITE);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(enclosingPanel, BorderLayout.CENTER);
	}
	
	public Dimension getDefaultSize()
	{
		return new Dimension(775, 460);
	}
    
	/**
	 * Calling again with the same beam line only rebuilds and redraws, leaving listener
	 * registration as it was; a null beam line clears the title and leaves the frame empty.
	 */
	public void displayBeamLine(BeamLine beamLine) 
	{
		enclosingPanel.removeAll();

		// The listener swap happens only when the beam line really changes, so redisplaying the
		// same one does not register this frame twice.
		if (this.beamLine != beamLine) {
			if (this.beamLine != null) {
				this.beamLine.removeBeamLineChangeListener(this);
				// A non-null previous beam line means an earlier call built the table, so there is
				// a model to unregister.
				BeamLineDisplayElementTableModel model = (BeamLineDisplayElementTableModel)beamLineDisplayElementTable.getModel();
				this.beamLine.removeBeamLineChangeListener(model);
			}
			this.beamLine = beamLine;
			if (beamLine != null)
				beamLine.addBeamLineChangeListener(this);
		}

		if (beamLine == null) {
			setTitle("");
			// Hiding then showing the frame makes Swing lay out and paint the replaced, here
			// emptied, content.
			setVisible(false);  setVisible(true);
			return;
		}

		setTitle(beamLine.getName() + " Beam Line");
		
        listPanel = new WhiteJPanel();
		GridBagLayout gbl = new GridBagLayout();
		listPanel.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 0.5;
        gbc.weighty = 0.5;
        // The grid is five columns wide: full-width rows span all five, and three-field rows put
        // cells at columns 0, 2 and 4. Rows run 0 title, 1 name/phase space/date, 2 comment, 3
        // mass/momentum/kinetic energy, 4 blank, 5 element-table heading.
        int ncol = 5;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		
        int row = 0;
    	// The one gbc object is reused for every cell; setConstraints stores a copy, so later
    	// edits leave placed cells alone, but each setting stays in force for later cells until
    	// changed again.
    	gbc.gridwidth = ncol;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = row; gbc.gridx = 0;
		gbc.weighty = 0.75;
		tempLabel = new JLabel(beamLine.getName() + " Beam Line");
		Font f = tempLabel.getFont();
		// The title font is the label's default font grown by 4 points, e.g. 12 becomes 16.
		tempLabel.setFont(new Font(f.getName(), f.getStyle(), f.getSize() + 4));
		gbl.setConstraints(tempLabel, gbc); 
		listPanel.add(tempLabel);
    	row++;

    	gbc.gridwidth = 1;
    	gbc.weighty = 0.5;
		gbc.anchor = GridBagConstraints.WEST;
    	gbc.gridy = row; gbc.gridx = 0;
    	tempPanel = new WhiteJPanel();
    	gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("Name: ");
		tempPanel.add(tempLabel);
		nameText = new JLabel(beamLine.getName());
		nameText.setForeground(DARK_GREEN);
		tempPanel.add(nameText);
		listPanel.add(tempPanel);

    	gbc.gridy = row; gbc.gridx = 2;
    	tempPanel = new WhiteJPanel();
    	gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("Phase Space Name: ");
		tempPanel.add(tempLabel);
		PhaseSpace phaseSpace = beamLine.getPhaseSpace();
		String s;
		// A beam line without a phase space shows an empty name instead of failing.
		if (phaseSpace != null) {
			s = phaseSpace.getName();
		} else {
			s = "";
		}
		phaseSpaceNameText = new JLabel(s);
		phaseSpaceNameText.setForeground(DARK_GREEN);
		tempPanel.add(phaseSpaceNameText);
		listPanel.add(tempPanel);

    	gbc.gridy = row; gbc.gridx = 4;
    	tempPanel = new WhiteJPanel();
    	gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("Date: ");
		tempPanel.add(tempLabel);
		dateText = new JLabel(simpleDateFormat.format(beamLine.getDate()));
		dateText.setForeground(DARK_GREEN);
		tempPanel.add(dateText);
		listPanel.add(tempPanel);

    	row++;
    	gbc.gridy = row; gbc.gridx = 0;
    	gbc.gridwidth = ncol;
    	tempPanel = new WhiteJPanel();
    	gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("Comment: ");
		tempPanel.add(tempLabel);
		commentText = new JLabel(beamLine.getComment());
		commentText.setForeground(DARK_GREEN);
		tempPanel.add(commentText);
		listPanel.add(tempPanel);

    	row++;
    	gbc.gridwidth = 1;
    	gbc.gridy = row; gbc.gridx = 0;
    	tempPanel = new WhiteJPanel();
    	gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("Mass: ");
		tempPanel.add(tempLabel);
		// Double.toString picks plain or scientific form by magnitude, e.g. 0.938 shows as "0.938"
		// but 0.0001 shows as "1.0E-4".
		s = Double.toString(beamLine.getMass());
		massText = new JLabel(s);
		massText.setForeground(DARK_GREEN);
		tempPanel.add(massText);
		listPanel.add(tempPanel);

    	gbc.gridy = row; gbc.gridx = 2;
    	tempPanel = new WhiteJPanel();
    	gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("Momentum: ");
		tempPanel.add(tempLabel);
		s = Double.toString(beamLine.getMomentum());
		momentumText = new JLabel(s);
		momentumText.setForeground(DARK_GREEN);
		tempPanel.add(momentumText);
		listPanel.add(tempPanel);

    	gbc.gridy = row; gbc.gridx = 4;
    	tempPanel = new WhiteJPanel();
    	gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("Kinetic Energy: ");
		tempPanel.add(tempLabel);
		s = Double.toString(beamLine.getKinetic());
		kineticEnergyText = new JLabel(s);
		kineticEnergyText.setForeground(DARK_GREEN);
		tempPanel.add(kineticEnergyText);
		listPanel.add(tempPanel);

		row++;
    	gbc.gridwidth = ncol;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = row; gbc.gridx = 0;
		// A single-space label fills an otherwise empty row between the header fields and the
		// table heading.
		tempLabel = new JLabel(" ");
		gbl.setConstraints(tempLabel, gbc);
		listPanel.add(tempLabel); 
		
		row++;
    	gbc.gridwidth = ncol;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = row; gbc.gridx = 0;
		gbc.weighty = 0.75;
		tempLabel = new JLabel(beamLine.getName() + " Beam Line Elements");
		f = tempLabel.getFont();
		tempLabel.setFont(new Font(f.getName(), f.getStyle(), f.getSize() + 4));
		gbl.setConstraints(tempLabel, gbc); 
		listPanel.add(tempLabel);

		enclosingPanel.add(listPanel, BorderLayout.CENTER);

		tablePanel = new WhiteJPanel();
		
		// A fresh model is built from the same beam line as the header on each call, replacing the
		// previous table entirely.
		beamLineDisplayElementTable = new JTable(new BeamLineDisplayElementTableModel(beamLine));
		beamLineDisplayElementTable.setPreferredScrollableViewportSize(new Dimension(700, 200));
		beamLineDisplayElementTable.setDefaultRenderer(Double.class, new DoubleTableCellRenderer(0, 6));
		
		JScrollPane scrollPane = new JScrollPane(beamLineDisplayElementTable);
		tablePanel.add(scrollPane);
		
		// The header takes the centre and the table runs along the bottom, asking for a 700x200
		// pixel viewport.
		enclosingPanel.add(tablePanel, BorderLayout.SOUTH);

		setVisible(false);  setVisible(true);
	}
	
	/**
	 * ELEMENT events return without touching the header; every other type rewrites the title and
	 * all header labels from the current beam line, and DELETE first disposes the frame.
	 */
	public void beamLineChanged(BeamLineChangeEvent evt)
	{
		int type = evt.getType();
		if (type == BeamLineChangeEvent.DELETE)
			dispose();
		else if (type == BeamLineChangeEvent.ELEMENT)
			return;
		// beamLine is non-null only after a displayBeamLine call that created the labels below, so
		// this guard keeps them from being used before they exist.
		if (beamLine == null)
			return;
		nameText.setText(beamLine.getName());
		setTitle(beamLine.getName() + " Beam Line");
		PhaseSpace phaseSpace = beamLine.getPhaseSpace();
		String s;
		if (phaseSpace != null) {
			s = phaseSpace.getName();
		} else {
			s = "";
		}
		phaseSpaceNameText.setText(s);

		dateText.setText(simpleDateFormat.format(beamLine.getDate()));
		
		commentText.setText(beamLine.getComment());

		s = Double.toString(beamLine.getMass());
		massText.setText(s);
		
		s = Double.toString(beamLine.getMomentum());
		momentumText.setText(s);

		s = Double.toString(beamLine.getKinetic());
		kineticEnergyText.setText(s);		
	}
    
    /**
     * With beamLine non-null, the same displayBeamLine call built the table, so getModel and the
     * cast have a table to work on when both listeners are removed.
     */
    public class WindowEvents extends WindowAdapter
    {
    	public void windowClosing(WindowEvent e)
    	{
    		if (beamLine != null) {
    			beamLine.removeBeamLineChangeListener(FWBeamLineDisplay.this);
    			BeamLineDisplayElementTableModel model = (BeamLineDisplayElementTableModel)beamLineDisplayElementTable.getModel();
    			beamLine.removeBeamLineChangeListener(model);
    		}
    	}
    }
}
