/*
 * Builds a Swing window that edits one PhaseSpace. editPhaseSpace fills labelled fields from the
 * object's getters and registers the frame as its change listener, and edits to the fields are
 * written back through the object's setters. phaseSpaceChanged reloads every field when the object
 * reports a change, and a DELETE event disposes the frame. The phaseSpace field is shared by the
 * frame and its inner listener classes, which return early when it is null, and the OK handler and
 * window-closing handler detach the listener. editPhaseSpace needs enclosingPanel, which jbInit
 * creates.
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
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FWPhaseSpaceEdit extends JControlsFrame implements PhaseSpaceChangeListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Foreground colour for every value shown from the phase space, so values stand apart from the
	 * black captions.
	 */
	public Color DARK_GREEN = new Color(0,192,0);  
	private JPanel enclosingPanel;	
	private WhiteJPanel editPanel;
	/**
	 * Scratch holders reused for each label-plus-field cell; after each cell is added to editPanel
	 * the fields are just overwritten, so they point at the last cell built.
	 */
	private WhiteJPanel tempPanel; 
	private JLabel tempLabel;
	private JLabel titleLabel;
	private JTextField nameText;
	private JLabel beamLineNameText;
	private JLabel dateText;
	private JTextField commentText;
	private JFormattedTextField massText;
	private JFormattedTextField momentumText;
	private JFormattedTextField dppText;  
	private JFormattedTextField betaXText;
	private JFormattedTextField alphaXText;
	private JFormattedTextField pEmittanceXText;
	private JFormattedTextField nEmittanceXText;
	private JFormattedTextField etaXText;
	private JFormattedTextField etaXPText;
	private JFormattedTextField betaYText;
	private JFormattedTextField alphaYText;
	private JFormattedTextField pEmittanceYText;
	private JFormattedTextField nEmittanceYText;
	private JFormattedTextField etaYText;
	private JFormattedTextField etaYPText;
	/**
	 * Shared by every instance; the pattern gives day, abbreviated month name, four-digit year and
	 * 24-hour time with seconds.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss");
	/**
	 * The phase space currently bound to the window, or null when none is bound or after OK has
	 * been pressed; all inner listeners read it at event time.
	 */
	private PhaseSpace phaseSpace;
	private WhiteJPanel closingButtonPanel;
	private JButton okButton;   
	
	/**
	 * Registers fwData as a window listener and marks it open before the window is used, and adds
	 * a WindowEvents listener that detaches from the phase space on close.
	 */
	public FWPhaseSpaceEdit(FWData fwData)
	{	// Constructor.
		super();
		addWindowListener(fwData);
		addWindowListener(new WindowEvents());
		fwData.setOpen(true);
	}
	
	protected void jbInit() throws Exception
	{
		// Closing the window disposes it; WindowEvents still receives windowClosing first, so the
		// change listener is removed before disposal.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Create an enclosing panel
		enclosingPanel = new JPanel();
		enclosingPanel.setLayout(new BorderLayout());
		enclosingPanel.setBackground(Color.WHITE);		
		// enclosingPanel is the only content and is emptied and refilled by each editPhaseSpace
		// call, so the rest of the frame never changes.
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(enclosingPanel, BorderLayout.CENTER);	
	}
	
	public Dimension getDefaultSize()
	{
		return new Dimension(885, 500);
	}
	
	/**
	 * Rebuilds the whole form for the given phase space; calling it again with another object
	 * replaces every field and moves the listener registration, and passing null leaves an empty,
	 * untitled window.
	 */
	public void editPhaseSpace(
			PhaseSpace phaseSpace)
	{
		// Old widgets are discarded first; the field references are replaced as the new ones are
		// built below.
		enclosingPanel.removeAll();
		// Listener swap only when the object changes, so editing the same object again does not
		// register the frame twice.
		if (this.phaseSpace != phaseSpace)
		{
			if (this.phaseSpace != null)
			{
				this.phaseSpace.removePhaseSpaceChangeListener(this);
			}
			this.phaseSpace = phaseSpace;
			if (phaseSpace != null)
			{
				phaseSpace.addPhaseSpaceChangeListener(this);
			}
		}
		if (phaseSpace == null)
		{
			this.phaseSpace = null;
			setTitle("");
			// Hiding and reshowing makes the emptied content take effect and brings the window
			// back up.
			setVisible(false);
			setVisible(true);
			return;
		}
		// One listener of each kind serves all fields; they dispatch on the event source.
		JTextFieldAction jTextFieldAction = new JTextFieldAction();
		JFormattedTextFieldChange jFormattedTextFieldChange = new JFormattedTextFieldChange();
		setTitle(phaseSpace.getName() + " Phase Space");
		editPanel = new WhiteJPanel();
		GridBagLayout gbl = new GridBagLayout();
		editPanel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		// Set up default weightx and weighty
		double defaultweightx = 0.5;
		double defaultweighty = 0.5;
		gbc.weightx = defaultweightx;
		gbc.weighty = defaultweighty;
		int row;
		// Cells sit in columns 0, 2 and 4; columns 1 and 3 hold nothing and so take no width, and
		// full-width rows span all five.
		int ncol = 5;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		row = 0;
		// Create the first  row - Title
		gbc.gridwidth = ncol;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = row;
		gbc.gridx = 0;
		// Heading rows get weighty 0.75 against 0.5 for field rows, so extra height goes slightly
		// more to headings.
		gbc.weighty = 0.75;
		titleLabel = new JLabel(phaseSpace.getName() + " Phase Space");		
		Font f = titleLabel.getFont();
		titleLabel.setFont(new Font(f.getName(), f.getStyle(), f.getSize()+4));
		// GridBagLayout keeps its own copy of the constraints, which is why the single gbc can be
		// altered and reused for every later cell.
		gbl.setConstraints(titleLabel, gbc);		
		editPanel.add(titleLabel);
		row++;
		// Create the second row - Name, Beam Line Name, Date
		gbc.gridwidth = 1;
		gbc.weighty = 0.5;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = row;
		gbc.gridx = 0;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);		
		tempLabel = new JLabel("Name: ");
		tempPanel.add(tempLabel);
		// Name is a plain text field; it reaches the model only on Enter, through
		// JTextFieldAction, or when OK is pressed.
		nameText = new JTextField(phaseSpace.getName());
		nameText.setForeground(DARK_GREEN);
		nameText.addActionListener(jTextFieldAction);
		nameText.setColumns(20);
		tempPanel.add(nameText);
		editPanel.add(tempPanel);
		gbc.gridy = row;
		gbc.gridx = 2;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);		
		tempLabel = new JLabel("Beam Line Name: ");
		tempPanel.add(tempLabel);
		String s;
		// The beam line may be absent; then an empty label is shown, and the same rule is used
		// again in phaseSpaceChanged.
		BeamLine beamLine = phaseSpace.getBeamLine();
		if (beamLine != null)
		{
			s = beamLine.getName();
		}
		else
		{
			s = "";
		}
		// Beam line name and date are labels only, so the user cannot edit them here.
		beamLineNameText = new JLabel(s);
		beamLineNameText.setForeground(DARK_GREEN);
		tempPanel.add(beamLineNameText);
		editPanel.add(tempPanel);		
		gbc.gridy = row;
		gbc.gridx = 4;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);		
		tempLabel = new JLabel("Date: ");
		tempPanel.add(tempLabel);
		dateText = new JLabel(simpleDateFormat.format(phaseSpace.getDate()));
		dateText.setForeground(DARK_GREEN);
		tempPanel.add(dateText);
		editPanel.add(tempPanel);
		row++;
		// Create third row - Comment
		gbc.gridy = row;
		gbc.gridx = 0;
		gbc.gridwidth = ncol;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);		
		tempLabel = new JLabel("Comment: ");
		tempPanel.add(tempLabel);
		commentText = new JTextField(phaseSpace.getComment());
		commentText.setForeground(DARK_GREEN);
		commentText.addActionListener(jTextFieldAction);
		commentText.setColumns(50);
		tempPanel.add(commentText);
		editPanel.add(tempPanel);
		row++;
		// Create the fourth row - Mass, Momentum, DeltaP/P
		gbc.gridwidth=1;
		gbc.gridy = row;
		gbc.gridx = 0;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);		
		tempLabel = new JLabel("Mass(Gev): ");
		tempPanel.add(tempLabel);
		double d = phaseSpace.getMass();
		// getFormat(3, 6) shows at least 3 and at most 6 decimals, e.g. mass 0.938 shows as 0.938,
		// 1.5 as 1.500 and 0.1234567 as 0.123457.
		massText = new JFormattedTextField(getFormat(3, 6));
		massText.setValue(new Double(d));
		massText.setForeground(DARK_GREEN);
		// Only the "value" property is watched, so the model changes when an edit is committed
		// (Enter or leaving a valid field), not on every keystroke.
		massText.addPropertyChangeListener("value", jFormattedTextFieldChange);
		massText.setColumns(10);
		tempPanel.add(massText);
		editPanel.add(tempPanel);		
		gbc.gridy = row;
		gbc.gridx = 2;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);		
		tempLabel = new JLabel("Momentum(Gev): ");
		tempPanel.add(tempLabel);
		d = phaseSpace.getMomentum();
		momentumText = new JFormattedTextField(getFormat(3, 6));
		momentumText.setValue(new Double(d));
		momentumText.setForeground(DARK_GREEN);
		momentumText.addPropertyChangeListener("value", jFormattedTextFieldChange);
		momentumText.setColumns(10);
		tempPanel.add(momentumText);
		editPanel.add(tempPanel);		
		gbc.gridy = row;
		gbc.gridx = 4;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);		
		tempLabel = new JLabel("DeltaP/P: ");
		tempPanel.add(tempLabel);
		d = phaseSpace.getDeltaP();
		// Scientific format suits very small spreads, e.g. 0.00012 shows as 1.2E-4 rather than
		// rounding away under the fixed decimal format.
		dppText = new JFormattedTextField(getSciFormat());
		dppText.setValue(new Double(d));
		dppText.setForeground(DARK_GREEN);
		dppText.addPropertyChangeListener("value", jFormattedTextFieldChange);
		dppText.setColumns(12);
		tempPanel.add(dppText);
		editPanel.add(tempPanel);		
		row++;
		gbc.gridwidth=ncol;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = row;
		gbc.gridx = 0;
		// Blank full-width label used as a vertical spacer before the Horizontal heading; the same
		// trick precedes Vertical.
		tempLabel = new JLabel(" ");
		gbl.setConstraints(tempLabel, gbc);		
		editPanel.add(tempLabel);
		row++;
		// Create horizontal label row
		gbc.gridwidth=5;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = row;
		gbc.gridx = 0;
		gbc.weighty = 0.75;
		tempLabel = new JLabel("Horizontal");		
		f = tempLabel.getFont();
		tempLabel.setFont(new Font(f.getName(), f.getStyle(), f.getSize()+4));
		gbl.setConstraints(tempLabel, gbc);		
		editPanel.add(tempLabel);
		row++;
		// Create the fifth row - BetaX, AlphaX
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weighty = 0.5;
		gbc.gridy = row;
		gbc.gridx = 0;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);		
		tempLabel = new JLabel("BetaX(m): ");
		tempPanel.add(tempLabel);
		d = phaseSpace.getBetaX();
		// Twiss fields for one plane are edited separately, but each edit is written back through
		// a setter that takes both planes.
		betaXText = new JFormattedTextField(getFormat(3, 6));
		betaXText.setValue(new Double(d));
		betaXText.setForeground(DARK_GREEN);
		betaXText.addPropertyChangeListener("value", jFormattedTextFieldChange);
		betaXText.setColumns(10);
		tempPanel.add(betaXText);
		editPanel.add(tempPanel);		
		gbc.gridy = row;
		gbc.gridx = 2;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);		
		tempLabel = new JLabel("AlphaX: ");
		tempPanel.add(tempLabel);
		d = phaseSpace.getAlphaX();
		alphaXText = new JFormattedTextField(getFormat(3, 6));
		alphaXText.setValue(new Double(d));
		alphaXText.setForeground(DARK_GREEN);
		alphaXText.addPropertyChangeListener("value", jFormattedTextFieldChange);
		alphaXText.setColumns(10);
		tempPanel.add(alphaXText);
		editPanel.add(tempPanel);		
		row++;
		// Create the sixth row - X physical, X normalized emittance
		gbc.gridy = row;
		gbc.gridx = 0;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);		
		tempLabel = new JLabel("X Physical Emittance(mR): ");
		tempPanel.add(tempLabel);
		d = phaseSpace.getEmittanceXPhysical();
		pEmittanceXText = new JFormattedTextField(getSciFormat());
		pEmittanceXText.setValue(new Double(d));
		pEmittanceXText.setForeground(DARK_GREEN);
		pEmittanceXText.addPropertyChangeListener("value", jFormattedTextFieldChange);
		pEmittanceXText.setColumns(12);
		tempPanel.add(pEmittanceXText);
		editPanel.add(tempPanel);		
		gbc.gridy = row;
		gbc.gridx = 2;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);		
		// The label carries a Greek pi before the unit; the value itself is shown in scientific
		// form.
		tempLabel = new JLabel("X Normalized Emittance(" + '\u03C0' + "mR): ");
		tempPanel.add(tempLabel);
		d = phaseSpace.getEmittanceXNormalized();
		nEmittanceXText = new JFormattedTextField(getSciFormat());
		nEmittanceXText.setValue(new Double(d));
		nEmittanceXText.setForeground(DARK_GREEN);
		nEmittanceXText.addPropertyChangeListener("value", jFormattedTextFieldChange);
		nEmittanceXText.setColumns(12);
		tempPanel.add(nEmittanceXText);
		editPanel.add(tempPanel);		
		row++;
		// Create the seventh row - EtaX, EtaXP
		gbc.gridy = row;
		gbc.gridx = 0;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);		
		tempLabel = new JLabel("EtaX(m): ");
		tempPanel.add(tempLabel);
		d = phaseSpace.getEtaX();
		etaXText = new JFormattedTextField(getFormat(3, 6));
		etaXText.setValue(new Double(d));
		etaXText.setForeground(DARK_GREEN);
		etaXText.addPropertyChangeListener("value", jFormattedTextFieldChange);
		etaXText.setColumns(10);
		tempPanel.add(etaXText);
		editPanel.add(tempPanel);		
		gbc.gridy = row;
		gbc.gridx = 2;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);		
		tempLabel = new JLabel("EtaXP: ");
		tempPanel.add(tempLabel);
		d = phaseSpace.getEtaXP();
		etaXPText = new JFormattedTextField(getFormat(3, 6));
		etaXPText.setValue(new Double(d));
		etaXPText.setForeground(DARK_GREEN);
		etaXPText.addPropertyChangeListener("value", jFormattedTextFieldChange);
		etaXPText.setColumns(10);
		tempPanel.add(etaXPText);
		editPanel.add(tempPanel);		
		row++;
		gbc.gridwidth=ncol;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = row;
		gbc.gridx = 0;
		tempLabel = new JLabel(" ");
		gbl.setConstraints(tempLabel, gbc);		
		editPanel.add(tempLabel);
		row++;
		// Create vertical label row
		gbc.gridwidth=5;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = row;
		gbc.gridx = 0;
		gbc.weighty = 0.75;
		tempLabel = new JLabel("Vertical");		
		f = tempLabel.getFont();
		tempLabel.setFont(new Font(f.getName(), f.getStyle(), f.getSize()+4));
		gbl.setConstraints(tempLabel, gbc);		
		editPanel.add(tempLabel);
		row++;
		// Create the eighth row - BetaY, AlphaY
		gbc.gridwidth = 1;
		gbc.weighty = 0.5;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = row;
		gbc.gridx = 0;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);		
		tempLabel = new JLabel("BetaY(m): ");
		tempPanel.add(tempLabel);
		d = phaseSpace.getBetaY();
		betaYText = new JFormattedTextField(getFormat(3, 6));
		betaYText.setValue(new Double(d));
		betaYText.setForeground(DARK_GREEN);
		betaYText.addPropertyChangeListener("value", jFormattedTextFieldChange);
		betaYText.setColumns(10);
		tempPanel.add(betaYText);
		editPanel.add(tempPanel);		
		gbc.gridy = row;
		gbc.gridx = 2;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);		
		tempLabel = new JLabel("AlphaY: ");
		tempPanel.add(tempLabel);
		d = phaseSpace.getAlphaY();
		alphaYText = new JFormattedTextField(getFormat(3, 6));
		alphaYText.setValue(new Double(d));
		alphaYText.setForeground(DARK_GREEN);
		alphaYText.addPropertyChangeListener("value", jFormattedTextFieldChange);
		alphaYText.setColumns(10);
		tempPanel.add(alphaYText);
		editPanel.add(tempPanel);		
		row++;
		// Create the ninth row - Y physical, Y normalized emittance
		gbc.gridy = row;
		gbc.gridx = 0;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);		
		tempLabel = new JLabel("Y Physical Emittance(mR): ");
		tempPanel.add(tempLabel);
		d = phaseSpace.getEmittanceYPhysical();
		pEmittanceYText = new JFormattedTextField(getSciFormat());
		pEmittanceYText.setValue(new Double(d));
		pEmittanceYText.setForeground(DARK_GREEN);
		pEmittanceYText.addPropertyChangeListener("value", jFormattedTextFieldChange);
		pEmittanceYText.setColumns(12);
		tempPanel.add(pEmittanceYText);
		editPanel.add(tempPanel);		
		gbc.gridy = row;
		gbc.gridx = 2;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);		
		tempLabel = new JLabel("Y Normalized Emittance(" + '\u03C0' + "mR): ");
		tempPanel.add(tempLabel);
		d = phaseSpace.getEmittanceYNormalized();
		nEmittanceYText = new JFormattedTextField(getSciFormat());
		nEmittanceYText.setValue(new Double(d));
		nEmittanceYText.setForeground(DARK_GREEN);
		nEmittanceYText.addPropertyChangeListener("value", jFormattedTextFieldChange);
		nEmittanceYText.setColumns(12);
		tempPanel.add(nEmittanceYText);
		editPanel.add(tempPanel);		
		row++;
		// Create the tenth row - EtaY, etaYP
		gbc.gridy = row;
		gbc.gridx = 0;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);		
		tempLabel = new JLabel("EtaY(m): ");
		tempPanel.add(tempLabel);
		d = phaseSpace.getEtaY();
		etaYText = new JFormattedTextField(getFormat(3, 6));
		etaYText.setValue(new Double(d));
		etaYText.setForeground(DARK_GREEN);
		etaYText.addPropertyChangeListener("value", jFormattedTextFieldChange);
		etaYText.setColumns(10);
		tempPanel.add(etaYText);
		editPanel.add(tempPanel);		
		gbc.gridy = row;
		gbc.gridx = 2;
		tempPanel = new WhiteJPanel();
		gbl.setConstraints(tempPanel, gbc);		
		tempLabel = new JLabel("EtaYP: ");
		tempPanel.add(tempLabel);
		d = phaseSpace.getEtaYP();
		etaYPText = new JFormattedTextField(getFormat(3, 6));
		etaYPText.setValue(new Double(d));
		etaYPText.setForeground(DARK_GREEN);
		etaYPText.addPropertyChangeListener("value", jFormattedTextFieldChange);
		etaYPText.setColumns(10);
		tempPanel.add(etaYPText);
		editPanel.add(tempPanel);		
		// The form fills the centre and the OK bar sits below it inside enclosingPanel.
		enclosingPanel.add(editPanel, BorderLayout.CENTER);
		// Create the closing button panel and add it to the enclosing panel
		closingButtonPanel = new WhiteJPanel();
		ActionListener bpl = new ClosingButtonListener();
		okButton = new JButton("OK");
		okButton.addActionListener(bpl);
		closingButtonPanel.add(okButton);
		enclosingPanel.add(closingButtonPanel, BorderLayout.SOUTH);
		// Make the frame visible
		setVisible(false);
		setVisible(true);
	}
	
	/**
	 * Reloads every displayed value from the bound phase space so the form follows changes made
	 * elsewhere or through its own setters.
	 */
	public void phaseSpaceChanged(PhaseSpaceChangeEvent evt)
	{
		int type = evt.getType();
		if (type == PhaseSpaceChangeEvent.DELETE)
		{
			// A deleted phase space closes the editor; dispose does not fire windowClosing, so
			// WindowEvents does not run here.
			dispose();
		}
		// After OK the field is null; any late events are ignored by this guard.
		if (phaseSpace == null)
		{
			return;
		}
		nameText.setText(phaseSpace.getName());
		setTitle(phaseSpace.getName() + " Phase Space");
		String s;
		BeamLine beamLine = phaseSpace.getBeamLine();
		titleLabel.setText(phaseSpace.getName() + " Phase Space");
		if (beamLine != null)
		{
			s = beamLine.getName();
		}
		else
		{
			s = "";
		}
		beamLineNameText.setText(s);
		dateText.setText(simpleDateFormat.format(phaseSpace.getDate()));
		commentText.setText(phaseSpace.getComment());
		double d = phaseSpace.getMass();
		// setValue fires a "value" change only when the new Double differs from the shown one, and
		// then JFormattedTextFieldChange writes that same value back to the model.
		massText.setValue(new Double(d));
		d = phaseSpace.getMomentum();
		momentumText.setValue(new Double(d));
		d = phaseSpace.getDeltaP();
		dppText.setValue(new Double(d));  
		d = phaseSpace.getBetaX();
		betaXText.setValue(new Double(d));
		d = phaseSpace.getAlphaX();
		alphaXText.setValue(new Double(d));
		d = phaseSpace.getEmittanceXPhysical();
		pEmittanceXText.setValue(new Double(d));
		d = phaseSpace.getEmittanceXNormalized();
		nEmittanceXText.setValue(new Double(d));
		d = phaseSpace.getEtaX();
		etaXText.setValue(new Double(d));
		d = phaseSpace.getEtaXP();
		etaXPText.setValue(new Double(d));
		d = phaseSpace.getBetaY();
		betaYText.setValue(new Double(d));
		d = phaseSpace.getAlphaY();
		alphaYText.setValue(new Double(d));
		d = phaseSpace.getEmittanceYPhysical();
		pEmittanceYText.setValue(new Double(d));
		d = phaseSpace.getEmittanceYNormalized();
		nEmittanceYText.setValue(new Double(d));
		d = phaseSpace.getEtaY();
		etaYText.setValue(new Double(d));
		d = phaseSpace.getEtaYP();
		etaYPText.setValue(new Double(d));
		// Revalidates the layout because label and field text lengths may have changed.
		validate();
	}
		
	/**
	 * Builds a plain decimal format in the default locale with no grouping, so 12345.5 with (3, 6)
	 * shows as 12345.500 rather than with a thousands separator.
	 */
	private NumberFormat getFormat(
			int minFraction, 
			int maxFraction)
	{
		// A new instance per field, since NumberFormat objects hold state and the fields must not
		// share one.
		NumberFormat f = NumberFormat.getNumberInstance();
		f.setMinimumFractionDigits(minFraction);
		f.setMaximumFractionDigits(maxFraction);
		f.setGroupingUsed(false);
		return f;
	}
	
	private NumberFormat getSciFormat()
	{
		// Mantissa of one integer digit and up to seven decimals, e.g. 1234.0 shows as 1.234E3 and
		// 0.5 as 5E-1.
		NumberFormat f = new DecimalFormat("0.#######E0");	
		return f;
	}

	/**
	 * Detaches the frame from the phase space when the user closes the window, so the object no
	 * longer notifies a frame that is gone.
	 */
	public class WindowEvents extends WindowAdapter
	{
		public void windowClosing(WindowEvent e)
		{
			if (phaseSpace != null)
			{
				phaseSpace.removePhaseSpaceChangeListener(FWPhaseSpaceEdit.this);
			}
		}
	}
	
	/**
	 * Handles Enter in the name and comment fields; each accepted change also stamps the phase
	 * space with the current time.
	 */
	public class JTextFieldAction implements ActionListener
	{
		public void actionPerformed(ActionEvent evt)
		{
			if (phaseSpace == null)
			{
				return;
			}
			Object source = evt.getSource();
			if (source == nameText)
			{
				String s = nameText.getText();
				// The database check only informs the user; the name is applied whether or not it
				// already exists.
				if (BeamLineDBUtility.phaseSpaceExist(s))
				{
					JOptionPane.showMessageDialog(
							FWPhaseSpaceEdit.this,
							"Name " + s + " already exists in the database",
							"Name exists in Database",
							JOptionPane.INFORMATION_MESSAGE);
				}
				phaseSpace.setName(s);
				phaseSpace.setDate(new Date());
			}
			else if (source == commentText)
			{
				String s = commentText.getText();
				phaseSpace.setComment(s);
				phaseSpace.setDate(new Date());
			}
			// Putting the caret at 0 scrolls long text back to its start after Enter.
			if (source instanceof JTextField)
			{
				((JTextField)source).setCaretPosition(0);
			}
		}
	}
	
	/**
	 * Writes a committed numeric field back to the phase space, matching the source field by
	 * identity.
	 */
	public class JFormattedTextFieldChange implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			if (phaseSpace == null)
			{
				return;
			}
			Object source = evt.getSource();
			if (source == massText)
			{
				// The value is read as Number because parsing can yield a Long for whole entries,
				// e.g. typing 2 gives Long 2, which doubleValue turns into 2.0.
				Number n = (Number)massText.getValue();				
				phaseSpace.setMass(n.doubleValue());
			}
			else if (source == momentumText)
			{
				Number n = (Number)momentumText.getValue();				
				phaseSpace.setMomentum(n.doubleValue());
			}
			else if (source == dppText)
			{
				Number n = (Number)dppText.getValue();				
				phaseSpace.setDeltaP(n.doubleValue());
			}
			else if (source == betaXText)
			{
				Number n = (Number)betaXText.getValue();				
				// setTwiss takes both planes, so the other three values are reread from the model
				// to keep them unchanged; the other Twiss, emittance and dispersion branches
				// follow the same pattern.
				phaseSpace.setTwiss(
						n.doubleValue(), 
						phaseSpace.getAlphaX(),
						phaseSpace.getBetaY(),
						phaseSpace.getAlphaY());
			}
			else if (source == alphaXText)
			{
				Number n = (Number)alphaXText.getValue();				
				phaseSpace.setTwiss(
						phaseSpace.getBetaX(),
						n.doubleValue(),
						phaseSpace.getBetaY(),
						phaseSpace.getAlphaY());
			}
			else if (source == pEmittanceXText)
			{
				Number n = (Number)pEmittanceXText.getValue();				
				// Physical and normalized emittance have separate setters; each pair (X, Y) is
				// written together with the other plane reread.
				phaseSpace.setEmittancePhysical(
						n.doubleValue(), 
						phaseSpace.getEmittanceYPhysical());
			}
			else if (source == nEmittanceXText)
			{
				Number n = (Number)nEmittanceXText.getValue();				
				phaseSpace.setEmittanceNormalized(
						n.doubleValue(), 
						phaseSpace.getEmittanceYNormalized());
			}
			else if (source == etaXText)
			{
				Number n = (Number)etaXText.getValue();				
				// setDispersion takes all four eta values; only the edited one comes from the
				// field.
				phaseSpace.setDispersion(
						n.doubleValue(),
						phaseSpace.getEtaXP(),
						phaseSpace.getEtaY(),
						phaseSpace.getEtaYP());
			}
			else if (source == etaXPText)
			{
				Number n = (Number)etaXPText.getValue();				
				phaseSpace.setDispersion(
						phaseSpace.getEtaX(),
						n.doubleValue(),
						phaseSpace.getEtaY(),
						phaseSpace.getEtaYP());
			}
			else if (source == betaYText)
			{
				Number n = (Number)betaYText.getValue();				
				phaseSpace.setTwiss(
						phaseSpace.getBetaX(), 
						phaseSpace.getAlphaX(),
						n.doubleValue(),
						phaseSpace.getAlphaY());
			}
			else if (source == alphaYText)
			{
				Number n = (Number)alphaYText.getValue();				
				phaseSpace.setTwiss(
						phaseSpace.getBetaX(),
						phaseSpace.getAlphaX(),
						phaseSpace.getBetaY(),
						n.doubleValue());
			}
			else if (source == pEmittanceYText)
			{
				Number n = (Number)pEmittanceYText.getValue();				
				phaseSpace.setEmittancePhysical(
						phaseSpace.getEmittanceXPhysical(),
						n.doubleValue());
			}
			else if (source == nEmittanceYText)
			{
				Number n = (Number)nEmittanceYText.getValue();				
				phaseSpace.setEmittanceNormalized(
						phaseSpace.getEmittanceXNormalized(),
						n.doubleValue());
			}
			else if (source == etaYText)
			{
				Number n = (Number)etaYText.getValue();				
				phaseSpace.setDispersion(
						phaseSpace.getEtaX(),
						phaseSpace.getEtaXP(),
						n.doubleValue(),
						phaseSpace.getEtaYP());
			}
			else if (source == etaYPText)
			{
				Number n = (Number)etaYPText.getValue();				
				phaseSpace.setDispersion(
						phaseSpace.getEtaX(),
						phaseSpace.getEtaXP(),
						phaseSpace.getEtaY(),
						n.doubleValue());
			}
		}
	}
	
	/**
	 * The OK button commits pending name and comment text, unbinds the frame and closes it.
	 */
	public class ClosingButtonListener implements ActionListener
	{
		public void actionPerformed(ActionEvent evt)
		{
			Object source = evt.getSource();
			if (source == okButton)
			{
				// Name and comment may have been typed without pressing Enter; they are compared
				// with the model so the date is restamped only for a real change.
				if (!phaseSpace.getName().equals(nameText.getText()))
				{
					phaseSpace.setName(nameText.getText());
					phaseSpace.setDate(new Date());
				}
				if (!phaseSpace.getComment().equals(commentText.getText()))
				{
					phaseSpace.setComment(commentText.getText());
					phaseSpace.setDate(new Date());
				}
				// Removing the listener and clearing the field before dispose keeps later change
				// events from reaching this frame, since dispose does not fire windowClosing.
				phaseSpace.removePhaseSpaceChangeListener(FWPhaseSpaceEdit.this);
				phaseSpace = null;
				dispose();
			}
		}
	}
}
