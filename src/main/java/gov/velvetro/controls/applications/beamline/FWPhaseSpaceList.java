/*
 * Shows one phase space's parameters in a frame as a grid of labelled values, and keeps them
 * current while the frame listens to that phase space. jbInit sets up a white enclosing panel.
 * displayPhaseSpace empties that panel, moves the change-listener registration to the new phase
 * space, builds title, general, horizontal and vertical rows, and re-shows the frame.
 * phaseSpaceChanged then rewrites the text of the value labels held in fields, so it relies on
 * displayPhaseSpace having built them for the current phase space. Closing the window unregisters
 * the listener and clears the field, and a DELETE event disposes the frame.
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

public class FWPhaseSpaceList extends JControlsFrame implements PhaseSpaceChangeListener {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Foreground colour (red 0, green 192, blue 0) given to every value label, setting it apart
	 * from the caption labels, which keep the default colour.
	 */
	public Color DARK_GREEN = new Color(0,192,0);

	/**
	 * Holds the current grid; displayPhaseSpace empties it and adds a freshly built listPanel at
	 * its centre each time.
	 */
	private JPanel enclosingPanel;
	private WhiteJPanel listPanel;
	/**
	 * tempPanel and tempLabel are scratch references reused for each caption/value pair and
	 * header; no other method here reads them.
	 */
	private WhiteJPanel tempPanel;
	private JLabel tempLabel;
	/**
	 * The value labels from here to etaYPText are kept as fields so phaseSpaceChanged can change
	 * their text in place instead of rebuilding the grid.
	 */
	private JLabel nameText;
	private JLabel beamLineNameText;
	private JLabel dateText;
	private JLabel commentText;
	private JLabel massText;
	private JLabel momentumText;
	private JLabel dppText;
	private JLabel betaXText;
	private JLabel alphaXText;
	private JLabel pEmittanceXText;
	private JLabel nEmittanceXText;
	private JLabel etaXText;
	private JLabel etaXPText;
	private JLabel betaYText;
	private JLabel alphaYText;
	private JLabel pEmittanceYText;
	private JLabel nEmittanceYText;
	private JLabel etaYText;
	private JLabel etaYPText;
	
	/**
	 * Static, so one formatter is shared by every frame; the pattern gives the day of month
	 * without padding, the abbreviated month name, a four-digit year and 24-hour time with
	 * seconds.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss");
	/**
	 * The phase space being shown, which is also the one this frame is registered with as a
	 * listener; null before the first display, after a null display and after the window is
	 * closed.
	 */
	private PhaseSpace phaseSpace;
	
	
	/**
	 * Constructor.
	 * 
	 * @param fwData cannot be null
	 */
	public FWPhaseSpaceList(FWData fwData) {
		
		// Initialize generic variables
		addWindowListener(fwData);
		// Inner handler that unregisters from the phase space when the user closes the window;
		// fwData, added above, receives the same window events.
		addWindowListener(new WindowEvents());
		// Marks the associated FWData as open as soon as the frame is constructed, before anything
		// is displayed.
		fwData.setOpen(true);
	}
	
	/* (non-Javadoc)
	 * @see gov.velvetro.controls.framework.JControlsFrame#jbInit()
	 */
	@Override
	protected void jbInit() throws Exception {
		// Closing disposes only this frame; the listeners' windowClosing still runs first, so
		// WindowEvents removes the listener before disposal.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		enclosingPanel = new JPanel();
		enclosingPanel.setLayout(new BorderLayout());
		enclosingPanel.setBackground(Color.WHITE);
		
		// The enclosing panel fills the content pane, so whatever displayPhaseSpace adds to it
		// takes up the whole frame.
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(enclosingPanel, "Center");
	}
	
	/**
	 * Gets the default size.
	 * 
	 * @return the default size
	 */
	@Override
	public Dimension getDefaultSize() {
		return new Dimension(775, 375);
	}
	
	/**
	 * Rebuilds the whole grid for phaseSpace, and a null argument leaves an empty, untitled frame.
	 * Calling it again with the same object keeps the existing registration and just rebuilds the
	 * labels.
	 */
	public void displayPhaseSpace(PhaseSpace phaseSpace) { 
		// The panel is emptied first so that both the null case and a rebuild start from a blank
		// panel; the old listPanel and its labels are dropped.
		enclosingPanel.removeAll();
		
		// Identity check: registering only when the object differs keeps the frame from being
		// added twice as a listener to the same phase space.
		if (this.phaseSpace != phaseSpace) {
			if (this.phaseSpace != null) {
				this.phaseSpace.removePhaseSpaceChangeListener(this);
			}
			this.phaseSpace = phaseSpace;
			if (phaseSpace != null) {
				phaseSpace.addPhaseSpaceChangeListener(this);
			}
		}
		
		// With nothing to show, the panel was already emptied above, so the frame is re-shown
		// blank with an empty title.
		if (phaseSpace == null) {
			this.phaseSpace = null;
			setTitle("");
			// Hide and show again so the frame is refreshed and brought forward
		    setVisible(false);
			setVisible(true);
			return;
		}
		
		setTitle(phaseSpace.getName() + " Phase Space");
		
		listPanel = new WhiteJPanel();
		GridBagLayout gbl = new GridBagLayout();
		listPanel.setLayout(gbl);
		
		// One constraints object is reused for every component; setConstraints stores a copy, so
		// changing gbc afterwards does not move components already placed.
		GridBagConstraints gbc = new GridBagConstraints();
		double defaultweightx = .5;
		double defaultweighty = .5;
		gbc.weightx = defaultweightx;
		gbc.weighty = defaultweighty;
		// The grid is five columns wide. Caption/value panels sit at columns 0, 2 and 4 with width
		// 1, while the title, headers, comment and spacer rows span all ncol columns.
		int ncol = 5;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		
		int row = 0;
		gbc.gridwidth = ncol;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = row;
		gbc.gridx = 0;
		// Title and section-header rows get weight 0.75 against 0.5 for data rows, so they take a
		// larger share of any extra height.
		gbc.weighty = .75;
		tempLabel = new JLabel(phaseSpace.getName() + " Phase Space");
		Font f = tempLabel.getFont();
		// The title is drawn four points larger than the label's default font, keeping its family
		// and style.
		tempLabel.setFont(new Font(f.getName(), f.getStyle(), f.getSize() + 4));
		gbl.setConstraints(tempLabel, gbc);
		listPanel.add(tempLabel);
		
		// Rows in order: 0 title, 1 name/beam line/date, 2 comment, 3 mass/momentum/deltaP, 4
		// spacer, 5 Horizontal header, 6 to 8 X values, 9 spacer, 10 Vertical header, 11 to 13 Y
		// values.
		row++;
		gbc.gridwidth = 1;
		gbc.weighty = .5;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = row;
		gbc.gridx = 0;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("Name: ");
		tempPanel.add(tempLabel);
		nameText = new JLabel(phaseSpace.getName());
		nameText.setForeground(DARK_GREEN);
		tempPanel.add(nameText);
		listPanel.add(tempPanel);
		
		gbc.gridy = row;
		gbc.gridx = 2; 
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("Beam Line Name: ");
		tempPanel.add(tempLabel);
		BeamLine beamLine = phaseSpace.getBeamLine();
		String s;
		// A phase space without a beam line shows an empty name; phaseSpaceChanged applies the
		// same rule on refresh.
		if (beamLine != null) {
			s = beamLine.getName();
		} else {
			s = "";
		}
		beamLineNameText = new JLabel(s);
		beamLineNameText.setForeground(DARK_GREEN);
		tempPanel.add(beamLineNameText);
		listPanel.add(tempPanel);

		gbc.gridy = row;
		gbc.gridx = 4; 
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("Date: ");
		tempPanel.add(tempLabel);
		// The date text comes from the shared formatter, so its layout matches the refresh in
		// phaseSpaceChanged.
		dateText = new JLabel(simpleDateFormat.format(phaseSpace.getDate()));
		dateText.setForeground(DARK_GREEN);
		tempPanel.add(dateText);
		listPanel.add(tempPanel);
		
		row++;
		gbc.gridy = row;
		gbc.gridx = 0; 
		// The comment gets its own row spanning all ncol columns rather than sharing a row with
		// other values.
		gbc.gridwidth = ncol;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("Comment: ");
		tempPanel.add(tempLabel);
		commentText = new JLabel(phaseSpace.getComment());
		commentText.setForeground(DARK_GREEN);
		tempPanel.add(commentText);
		listPanel.add(tempPanel);
		

		row++;
		gbc.gridwidth = 1;
		gbc.gridy = row;
		gbc.gridx = 0; 
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("Mass(Gev): ");
		tempPanel.add(tempLabel);
		// Numbers go through Double.toString with no rounding or unit conversion, so 0.938 shows
		// as "0.938" while 0.0001 shows as "1.0E-4".
		s = Double.toString(phaseSpace.getMass());
		massText = new JLabel(s);
		massText.setForeground(DARK_GREEN);
		tempPanel.add(massText);
		listPanel.add(tempPanel);

		gbc.gridy = row;
		gbc.gridx = 2; 
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("Momentum(Gev): ");
		tempPanel.add(tempLabel);
		s = Double.toString(phaseSpace.getMomentum());
		momentumText = new JLabel(s);
		momentumText.setForeground(DARK_GREEN);
		tempPanel.add(momentumText);
		listPanel.add(tempPanel);
		
		gbc.gridy = row;
		gbc.gridx = 4; 
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("DeltaP/P: ");
		tempPanel.add(tempLabel);
		s = Double.toString(phaseSpace.getDeltaP());
		dppText = new JLabel(s);
		dppText.setForeground(DARK_GREEN);
		tempPanel.add(dppText);
		listPanel.add(tempPanel);
		
		row++;
		gbc.gridwidth = ncol;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = row;
		gbc.gridx = 0;
		tempLabel = new JLabel(" ");
		gbl.setConstraints(tempLabel, gbc);
		// A single-space label forms an empty spacer row between the general values and the
		// Horizontal section.
		listPanel.add(tempLabel);
		
		row++;
		// The literal 5 matches ncol, so this header spans the full grid width like the title.
		gbc.gridwidth = 5;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = row;
		gbc.gridx = 0;
		gbc.weighty = .75;
		tempLabel = new JLabel("Horizontal");
		f = tempLabel.getFont();
		tempLabel.setFont(new Font(f.getName(), f.getStyle(), f.getSize() + 4));
		gbl.setConstraints(tempLabel, gbc);
		listPanel.add(tempLabel);
		
		row++;
		// Horizontal and vertical rows use only columns 0 and 2, giving two caption/value pairs
		// per row.
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weighty = .5;
		gbc.gridy = row;
		gbc.gridx = 0;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("BetaX(m): ");
		tempPanel.add(tempLabel);
		s = Double.toString(phaseSpace.getBetaX());
		betaXText = new JLabel(s);
		betaXText.setForeground(DARK_GREEN);
		tempPanel.add(betaXText);
		listPanel.add(tempPanel);
		
		gbc.gridy = row;
		gbc.gridx = 2;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("AlphaX: ");
		tempPanel.add(tempLabel);
		s = Double.toString(phaseSpace.getAlphaX());
		alphaXText = new JLabel(s);
		alphaXText.setForeground(DARK_GREEN);
		tempPanel.add(alphaXText);
		listPanel.add(tempPanel);
		
		row++;
		gbc.gridy = row;
		gbc.gridx = 0;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("X Physical Emittance(mR): ");
		tempPanel.add(tempLabel);
		s = Double.toString(phaseSpace.getEmittanceXPhysical());
		pEmittanceXText = new JLabel(s);
		pEmittanceXText.setForeground(DARK_GREEN);
		tempPanel.add(pEmittanceXText);
		listPanel.add(tempPanel);
		
		gbc.gridy = row;
		gbc.gridx = 2;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("X Normalized Emittance(\u03c0mR): ");
		tempPanel.add(tempLabel);
		s = Double.toString(phaseSpace.getEmittanceXNormalized());
		nEmittanceXText = new JLabel(s);
		nEmittanceXText.setForeground(DARK_GREEN);
		tempPanel.add(nEmittanceXText);
		listPanel.add(tempPanel);
		
		row++;
		gbc.gridy = row;
		gbc.gridx = 0;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("EtaX(m): ");
		tempPanel.add(tempLabel);
		s = Double.toString(phaseSpace.getEtaX());
		etaXText = new JLabel(s);
		etaXText.setForeground(DARK_GREEN);
		tempPanel.add(etaXText);
		listPanel.add(tempPanel);
		
		gbc.gridy = row;
		gbc.gridx = 2;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("EtaXP: ");
		tempPanel.add(tempLabel);
		s = Double.toString(phaseSpace.getEtaXP());
		etaXPText = new JLabel(s);
		etaXPText.setForeground(DARK_GREEN);
		tempPanel.add(etaXPText);
		listPanel.add(tempPanel);

		
		// spacer line
		row++;
		gbc.gridwidth = ncol;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = row;
		gbc.gridx = 0;
		tempLabel = new JLabel(" ");
		gbl.setConstraints(tempLabel, gbc);
		listPanel.add(tempLabel);
		
		row++;
		gbc.gridwidth = 5;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = row;
		gbc.gridx = 0;
		gbc.weighty = .75;
		tempLabel = new JLabel("Vertical");
		f = tempLabel.getFont();
		tempLabel.setFont(new Font(f.getName(), f.getStyle(), f.getSize() + 4));
		gbl.setConstraints(tempLabel, gbc);
		listPanel.add(tempLabel);
		
		row++;
		gbc.gridwidth = 1;
		gbc.weighty = .5;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = row;
		gbc.gridx = 0;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("BetaY(m): ");
		tempPanel.add(tempLabel);
		s = Double.toString(phaseSpace.getBetaY());
		betaYText = new JLabel(s);
		betaYText.setForeground(DARK_GREEN);
		tempPanel.add(betaYText);
		listPanel.add(tempPanel);
		
		gbc.gridy = row;
		gbc.gridx = 2;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("AlphaY: ");
		tempPanel.add(tempLabel);
		s = Double.toString(phaseSpace.getAlphaY());
		alphaYText = new JLabel(s);
		alphaYText.setForeground(DARK_GREEN);
		tempPanel.add(alphaYText);
		listPanel.add(tempPanel);
		
		row++;
		gbc.gridy = row;
		gbc.gridx = 0;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("Y Physical Emittance(mR): ");
		tempPanel.add(tempLabel);
		s = Double.toString(phaseSpace.getEmittanceYPhysical());
		pEmittanceYText = new JLabel(s);
		pEmittanceYText.setForeground(DARK_GREEN);
		tempPanel.add(pEmittanceYText);
		listPanel.add(tempPanel);
		
		gbc.gridy = row;
		gbc.gridx = 2;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("Y Normalized Emittance(\u03c0mR): ");
		tempPanel.add(tempLabel);
		s = Double.toString(phaseSpace.getEmittanceYNormalized());
		nEmittanceYText = new JLabel(s);
		nEmittanceYText.setForeground(DARK_GREEN);
		tempPanel.add(nEmittanceYText);
		listPanel.add(tempPanel);
		
		row++;
		gbc.gridy = row;
		gbc.gridx = 0;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("EtaY(m): ");
		tempPanel.add(tempLabel);
		s = Double.toString(phaseSpace.getEtaY());
		etaYText = new JLabel(s);
		etaYText.setForeground(DARK_GREEN);
		tempPanel.add(etaYText);
		listPanel.add(tempPanel);
		
		gbc.gridy = row;
		gbc.gridx = 2;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);
		tempLabel = new JLabel("EtaYP: ");
		tempPanel.add(tempLabel);
		s = Double.toString(phaseSpace.getEtaYP());
		etaYPText = new JLabel(s);
		etaYPText.setForeground(DARK_GREEN);
		tempPanel.add(etaYPText);
		listPanel.add(tempPanel);


		// The finished grid becomes the enclosing panel's centre, and the re-show below makes it
		// appear.
		enclosingPanel.add(listPanel,"Center");
		// Hide and show again so the frame is refreshed and brought forward
	    setVisible(false);
		setVisible(true);
	}
	
	/* (non-Javadoc)
	 * @see gov.velvetro.controls.applications.beamline.PhaseSpaceChangeListener#phaseSpaceChanged(gov.velvetro.controls.applications.beamline.PhaseSpaceChangeEvent)
	 */
	@Override
	public void phaseSpaceChanged(PhaseSpaceChangeEvent evt) { 
		
		// Any event type refreshes every label from the current phase space; only DELETE also
		// disposes the frame.
		int type = evt.getType();
		
		// On DELETE the frame is disposed, and execution still falls through to the refresh below
		// while phaseSpace is set.
		if (type == PhaseSpaceChangeEvent.DELETE) {
	    	dispose();
		}
		
		// phaseSpace is null before any display or after the window was closed, so returning here
		// avoids touching value labels that may never have been created.
		if (phaseSpace == null) {
			return;
		}
		
		// The title and the name label are refreshed together, so a rename shows in both places.
		nameText.setText(phaseSpace.getName());
		setTitle(phaseSpace.getName() + " Phase Space");
		
		String s;
		BeamLine beamLine = phaseSpace.getBeamLine();
		if (beamLine != null) {
			s = beamLine.getName();
		} else {
			s = "";
		}
		
		beamLineNameText.setText(s);
		dateText.setText(simpleDateFormat.format(phaseSpace.getDate()));
		commentText.setText(phaseSpace.getComment());

		// Uses the same Double.toString conversion as the build, so a refresh produces the same
		// text a rebuild would.
		s = Double.toString(phaseSpace.getMass());
		massText.setText(s);
		s = Double.toString(phaseSpace.getMomentum());
		momentumText.setText(s);
		s = Double.toString(phaseSpace.getDeltaP());
		dppText.setText(s);
		s = Double.toString(phaseSpace.getBetaX());
		betaXText.setText(s);
		s = Double.toString(phaseSpace.getAlphaX());
		alphaXText.setText(s);
		s = Double.toString(phaseSpace.getEmittanceXPhysical());
		pEmittanceXText.setText(s);
		s = Double.toString(phaseSpace.getEmittanceXNormalized());
		nEmittanceXText.setText(s);
		s = Double.toString(phaseSpace.getEtaX());
		etaXText.setText(s);
		s = Double.toString(phaseSpace.getEtaXP());
		etaXPText.setText(s);
		s = Double.toString(phaseSpace.getBetaY());
		betaYText.setText(s);
		s = Double.toString(phaseSpace.getAlphaY());
		alphaYText.setText(s);
		s = Double.toString(phaseSpace.getEmittanceYPhysical());
		pEmittanceYText.setText(s);
		s = Double.toString(phaseSpace.getEmittanceYNormalized());
		nEmittanceYText.setText(s);
		s = Double.toString(phaseSpace.getEtaY());
		etaYText.setText(s);
		s = Double.toString(phaseSpace.getEtaYP());
		etaYPText.setText(s);
	}
	
	/** This inner class handles the windowClosing event.  When the window is
	   *  closed, it stops listening for changes to the displayed phase space.
	   */
	  public class WindowEvents extends WindowAdapter {
	    /* (non-Javadoc)
	     * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
	     */
	    @Override
	    public void windowClosing(WindowEvent e) {
	    	// Unregisters and clears the field, so a later display registers again.
	    	if (phaseSpace != null) {
	    		// FWPhaseSpaceList.this names the outer frame, which is the object that was
	    		// registered, not this inner handler.
	    		phaseSpace.removePhaseSpaceChangeListener(FWPhaseSpaceList.this);
	    		// Clearing the field also makes phaseSpaceChanged return early for any event still
	    		// delivered.
	    		phaseSpace = null;
	    	}
	    }
	  }
}
