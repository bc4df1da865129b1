/*
 * Builds a window showing one beam line's header values and a table of only its elements in one
 * group, such as Element.GROUP_DRIFT, and serves as the base that subclasses call with a fixed
 * group. displayBeamLineGroup rebuilds all content on each call, moves this frame's listener
 * registration to a new beam line, and keeps the group and table model in fields for later
 * refreshes and cleanup. For the GROUP_QUAD and GROUP_RBEND groups a Yes/No box feeds the useMult
 * flag into the table model. beamLineChanged rewrites header labels in place, and the close
 * handler unregisters the frame and model.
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
import java.text.SimpleDateFormat;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class FWBeamLineElementDisplay extends JControlsFrame implements BeamLineChangeListener
{
	private static final long serialVersionUID = 1L;
	public Color DARK_GREEN = new Color(0, 192, 0);
    BeamLine beamLine;
    /**
     * Group of the displayed elements; also used in the title as "<beam line> Beam Line <group>s".
     */
    private String group = "";	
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
    /**
     * Model of the current table, kept so it can be unregistered from the old beam line and be
     * told about useMult changes.
     */
    private ElementDisplayTableModel model;
    private WhiteJPanel tablePanel;
    
    /**
     * Kept across rebuilds, so a choice made in one display is applied to the next model and
     * selector.
     */
    boolean useMult = true;
    String useMultYes = "Yes";
    String useMultNo = "No";
    /**
     * Recreated by each displayBeamLineGroup call whose group is GROUP_QUAD or GROUP_RBEND; other
     * groups leave the previous reference in place.
     */
    JComboBox useMultSelect;
	
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("d-MMM-yyyy HH:mm:ss");

    public FWBeamLineElementDisplay(FWData fwData)
 	{
 		addWindowListener(fwData);
 		fwData.setOpen(true);
 		addWindowListener(new WindowEvents());
 	}

	/**
	 * Creates enclosingPanel, the only container displayBeamLineGroup fills, so this must have run
	 * before any display call.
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
	 * With a non-null beam line, group is dereferenced by equals below and must be non-null; a
	 * null beam line clears the title and leaves the frame empty.
	 */
	public void displayBeamLineGroup(BeamLine beamLine, String group) 
	{
		enclosingPanel.removeAll();

		// The swap happens only on a real change of beam line, and the old model is unregistered
		// together with the frame.
		if (this.beamLine != beamLine) {
			if (this.beamLine != null) {
				this.beamLine.removeBeamLineChangeListener(this);
				this.beamLine.removeBeamLineChangeListener(model);
			}
			this.beamLine = beamLine;
			if (beamLine != null)
				beamLine.addBeamLineChangeListener(this);
		}

		// The group is stored before the null check, so it is kept even when the beam line is
		// cleared.
		this.group = group;
		
		if (beamLine == null) {
			setTitle("");
			setVisible(false);  setVisible(true);
			return;
		}

		setTitle(beamLine.getName() + " Beam Line " + group + "s");    	
		
        listPanel = new WhiteJPanel();
		GridBagLayout gbl = new GridBagLayout();
		listPanel.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 0.5;
        gbc.weighty = 0.5;
        int ncol = 5;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		
        int row = 0;
    	// The same five-column grid as the plain beam line view, with the one gbc reused and
    	// copied by setConstraints for each cell, so each setting carries over until changed.
    	gbc.gridwidth = ncol;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = row; gbc.gridx = 0;
		gbc.weighty = 0.75;
		tempLabel = new JLabel(beamLine.getName() + " Beam Line");
		Font f = tempLabel.getFont();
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
		tempLabel = new JLabel("Mass(Gev): ");
		tempPanel.add(tempLabel);
		// Double.toString picks plain or scientific form by magnitude, e.g. 0.0001 shows as
		// "1.0E-4".
		s = Double.toString(beamLine.getMass());
		massText = new JLabel(s);
		massText.setForeground(DARK_GREEN);
		tempPanel.add(massText);
		listPanel.add(tempPanel);

    	gbc.gridy = row; gbc.gridx = 2;
    	tempPanel = new WhiteJPanel();
    	gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("Momentum(Gev): ");
		tempPanel.add(tempLabel);
		s = Double.toString(beamLine.getMomentum());
		momentumText = new JLabel(s);
		momentumText.setForeground(DARK_GREEN);
		tempPanel.add(momentumText);
		listPanel.add(tempPanel);

    	gbc.gridy = row; gbc.gridx = 4;
    	tempPanel = new WhiteJPanel();
    	gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("Kinetic Energy(Gev): ");
		tempPanel.add(tempLabel);
		s = Double.toString(beamLine.getKinetic());
		kineticEnergyText = new JLabel(s);
		kineticEnergyText.setForeground(DARK_GREEN);
		tempPanel.add(kineticEnergyText);
		listPanel.add(tempPanel);

		// Only these two groups get the Mult Set selector, in its own row at column 0, pushing the
		// spacer and heading down one row; the anchor is still WEST from the name row.
		if (group.equals(Element.GROUP_QUAD) || group.equals(Element.GROUP_RBEND)) {
			row++;
			gbc.gridwidth = 1;
			gbc.gridy = row; gbc.gridx = 0;
			tempPanel = new WhiteJPanel();
			gbl.setConstraints(tempPanel, gbc);
			tempLabel = new JLabel("Mult Set");
			tempPanel.add(tempLabel);
			useMultSelect = new JComboBox();
			useMultSelect.addItem(useMultYes);
			useMultSelect.addItem(useMultNo);
			// The box opens on the current useMult value, so redisplaying keeps the last choice.
			String sTemp = useMultNo;
			if (useMult) sTemp = useMultYes;
			useMultSelect.setSelectedItem(sTemp);
			useMultSelect.addActionListener(new UseMultSelectListener());
			tempPanel.add(useMultSelect);
			listPanel.add(tempPanel);
		}
    	
		row++;
    	gbc.gridwidth = ncol;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = row; gbc.gridx = 0;
		tempLabel = new JLabel(" ");
		gbl.setConstraints(tempLabel, gbc);
		listPanel.add(tempLabel); 
		
		row++;
    	gbc.gridwidth = ncol;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = row; gbc.gridx = 0;
		gbc.weighty = 0.75;
		tempLabel = new JLabel(beamLine.getName() + " Beam Line " + group + "s");
		f = tempLabel.getFont();
		tempLabel.setFont(new Font(f.getName(), f.getStyle(), f.getSize() + 4));
		gbl.setConstraints(tempLabel, gbc); 
		listPanel.add(tempLabel);

		// The header sits at the top and the table fills the rest through BorderLayout.CENTER, so
		// the table grows with the window.
		enclosingPanel.add(listPanel, BorderLayout.NORTH);

		tablePanel = new WhiteJPanel();
		tablePanel.setLayout(new BorderLayout());
		
		model = new ElementDisplayTableModel(beamLine, group);
		// The new model receives the flag before the table is built on it.
		model.setUseMult(useMult);
		beamLineDisplayElementTable = new JTable(model);

        TableColumn column = null;
        // JTable builds its columns from the model in order, so index ii names the same column in
        // both the model and the column model.
        for (int ii = 0; ii < model.getColumnCount(); ii++) {
        	column = beamLineDisplayElementTable.getColumnModel().getColumn(ii);
        	column.setPreferredWidth(model.getPreferredWidth(ii));
        }
		
		beamLineDisplayElementTable.setDefaultRenderer(Double.class, new DoubleTableCellRenderer(0, 6));
		JScrollPane scrollPane = new JScrollPane(beamLineDisplayElementTable);
		
		tablePanel.add(scrollPane, BorderLayout.CENTER);
		
		enclosingPanel.add(tablePanel, BorderLayout.CENTER);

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
		// beamLine is non-null only after a display call that created these labels, so this guard
		// keeps them from being used before they exist.
		if (beamLine == null)
			return;
		nameText.setText(beamLine.getName());
		setTitle(beamLine.getName() + " Beam Line " + group + "s");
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
    
    public class WindowEvents extends WindowAdapter
	{
		/**
		 * With beamLine non-null, the same display call built model, so both listeners removed
		 * here exist.
		 */
		public void windowClosing(WindowEvent e)
		{
    		if (beamLine != null) {
    			beamLine.removeBeamLineChangeListener(FWBeamLineElementDisplay.this);
    			beamLine.removeBeamLineChangeListener(model);
    		}
		}
	}
    
    /**
     * Selectors from earlier rebuilds fail the source check, since useMultSelect now points to the
     * newest box; "Yes" sets useMult true, any other item false, and the model is updated.
     */
    class UseMultSelectListener implements ActionListener {
    	public void actionPerformed(ActionEvent evt) {
    		if (evt.getSource() != useMultSelect) return;
    		String s = (String)useMultSelect.getSelectedItem();
    		if (s.equals(useMultYes))
    			useMult = true;
    		else
    			useMult = false;
    		model.setUseMult(useMult);
    	}
    }
}
