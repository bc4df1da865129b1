/*
 * Edits one beam-line element's name, subgroup and comment together with a type-specific panel
 * and, on OK, writes the edits back to the element. The constructor links the element to the beam
 * line, builds a header row, the three text fields, the panel chosen by
 * createSpecificElementEditPanel and the OK/Cancel buttons, then shows itself. The two inner
 * listeners share the dialog's fields. Pressing Enter in a text field writes that field's value at
 * once. OK copies only the fields whose text differs and stamps a new date for each. When modify
 * is false, OK inserts the element at index unless its name is already used in the beam line.
 */
package gov.velvetro.controls.applications.beamline;

import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class JDialogElementEdit extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Foreground colour for all three text fields. It is a public instance field, so other code
     * can change it, but only fields created afterwards use the new value.
     */
    public Color DARK_GREEN = new Color(0,192,0);
    
    private Element element;
    private BeamLine beamLine;
    /**
     * Position in the beam line at which OK inserts the element when modify is false.
     */
    private int index;
    /**
     * True when the element is edited in place. False makes OK check the name for a duplicate and
     * then add the element. OK also sets it to false when the name text differs from the element's
     * name.
     */
    private boolean modify;
    
    private WhiteJPanel enclosingPanel;
    
    private WhiteJPanel editStandardPanel;
    private JTextField nameText, subGroupText, commentText;
    
    private SpecificElementEditPanel specificElementEditPanel;
    
    private WhiteJPanel buttonPanel;
    private JButton okButton, cancelButton;
    
    public JDialogElementEdit(Frame frame, Element element, BeamLine beamLine, int index, boolean modify) {
        super(frame);
        
        this.element = element;
        this.index = index;
        this.modify = modify;
        this.beamLine = beamLine;
        // With a null beam line the element keeps its existing links, and the Enter handler
        // returns without changing anything.
        if (beamLine != null) {
        	element.setBeamLine(beamLine); // Set the object as well
        	element.setBeamLineName(beamLine.getName()); // Set the string as well
        }
        
        setTitle("Element "+element.getGroup()+" Edit");
        
        enclosingPanel = new WhiteJPanel(new BorderLayout());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(enclosingPanel, BorderLayout.CENTER);
        
        JTextFieldAction jTextFieldAction = new JTextFieldAction();
        
        // Standard parts of the dialog
        editStandardPanel = new WhiteJPanel();
        
        // Allows multiple buttons in a format row/col easily
        GridBagLayout gbl = new GridBagLayout();
        editStandardPanel.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        
        // These weights give each grid cell an equal share of any extra space when the dialog is
        // larger than its preferred size.
        double defaultweightx = .5;
        double defaultweighty = .5;
        
        gbc.weightx = defaultweightx; 
        gbc.weighty = defaultweighty; 
        
        // Number of columns
        int ncol = 3;
        
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        
        int row = 0;
        // The header spans all three columns and is centred. It gets weighty .75 against .5 for
        // the rows below, so it takes a larger share of extra height.
        gbc.gridwidth = ncol;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridy = row;
        gbc.gridx = 0;
        gbc.weighty = .75;
        JLabel tempLabel = new JLabel("Element "+element.getGroup()+" Edit");
        Font f = tempLabel.getFont();
        // Same font name and style, four points larger.
        tempLabel.setFont(new Font(f.getName(),f.getStyle(),f.getSize()+4));
        gbl.setConstraints(tempLabel, gbc);
        editStandardPanel.add(tempLabel);
        row++;
        // Reset to a single left-anchored column before the field rows, because the header row
        // changed gridwidth, weighty and anchor.
        gbc.gridwidth = 1;
        gbc.weighty = .5;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridy = row;
        gbc.gridx = 0;
        WhiteJPanel tempPanel = new WhiteJPanel();
        gbl.setConstraints(tempPanel, gbc);
        tempLabel = new JLabel("Name: ");
        tempPanel.add(tempLabel);
        nameText = new JTextField(element.getName());
        nameText.setForeground(DARK_GREEN);
        nameText.addActionListener(jTextFieldAction);
        nameText.setColumns(20);
        tempPanel.add(nameText);
        editStandardPanel.add(tempPanel);
        gbc.gridy = row;
        // The subgroup goes in column 2, so column 1 stays empty between the name and subgroup
        // cells.
        gbc.gridx = 2;
        tempPanel = new WhiteJPanel();
        gbl.setConstraints(tempPanel, gbc);
        tempLabel = new JLabel("SubGroup: ");
        tempPanel.add(tempLabel);
        subGroupText = new JTextField(element.getSubGroup());
        subGroupText.setForeground(DARK_GREEN);
        subGroupText.addActionListener(jTextFieldAction);
        subGroupText.setColumns(20);
        tempPanel.add(subGroupText);
        editStandardPanel.add(tempPanel);
        row++;
        // The comment row spans all three columns again and uses a wider 50-column field.
        gbc.gridwidth = ncol;
        gbc.gridy = row;
        gbc.gridx = 0;
        tempPanel = new WhiteJPanel();
        gbl.setConstraints(tempPanel, gbc);
        tempLabel = new JLabel("Comment: ");
        tempPanel.add(tempLabel);
        commentText = new JTextField(element.getComment());
        commentText.setForeground(DARK_GREEN);
        commentText.addActionListener(jTextFieldAction);
        commentText.setColumns(50);
        tempPanel.add(commentText);
        editStandardPanel.add(tempPanel);
        enclosingPanel.add(editStandardPanel, BorderLayout.NORTH);
        
        // Specific parts of the dialog
        specificElementEditPanel = createSpecificElementEditPanel();
        enclosingPanel.add(specificElementEditPanel, BorderLayout.CENTER);
        
        // Now for the buttons
        buttonPanel = new WhiteJPanel();
        ActionListener bpl = new ButtonListener();
        okButton = new JButton("OK");
        okButton.addActionListener(bpl);
        buttonPanel.add(okButton);
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(bpl);
        buttonPanel.add(cancelButton);
        enclosingPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        // pack() below resizes the dialog to its preferred layout size, so this size is replaced.
        setSize(specificElementEditPanel.getSize());
        setLocationRelativeTo(frame);
        pack();
        // Building the dialog also displays it. The caller needs no further call.
        setVisible(true);
    }
    
    /**
     * Picks the editor panel from the element's runtime type, and the first matching instanceof
     * test wins. A type not listed gets the base SpecificElementEditPanel.
     */
    public SpecificElementEditPanel createSpecificElementEditPanel() {
    	SpecificElementEditPanel sp;
    	
        if(element instanceof Marker) {
        	sp = new MarkerEditPanel(element);
        } else if(element instanceof Drift) {
        	sp = new DriftEditPanel(element);
        } else if(element instanceof Quad) {
        	sp = new QuadEditPanel(element);
        } else if(element instanceof RBend) {
        	sp = new RBendEditPanel(element);
        } else if(element instanceof SRot) {
        	sp = new SRotEditPanel(element);
        } else if(element instanceof MagnetMult) {
        	sp = new MagnetMultEditPanel(element);
        } else {
    		return new SpecificElementEditPanel(element);
        }
    	return sp;
    }
    
    public class ButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            Object source = evt.getSource();
            if(source == okButton) {
            	// Make sure name has changed, in case it needs to be added again
            	if(!element.getName().equals(nameText.getText())) {
            		element.setName(nameText.getText());
            		element.setDate(new Date());
            		// A renamed element goes through the duplicate-name check and insertion below.
            		modify = false;
            	}
            	// Make sure that comment has changed, and update if needed
            	if(!element.getComment().equals(commentText.getText())) {
            		element.setComment(commentText.getText());
            		element.setDate(new Date());
            	}
            	// Make sure subgroup has changed, and update if needed
            	if(!element.getSubGroup().equals(subGroupText.getText())) {
            		element.setSubGroup(subGroupText.getText());
            		element.setDate(new Date());
            	}
            	
            	// The type-specific panel writes its own values after the standard fields have
            	// been applied.
            	specificElementEditPanel.updateElement();
            	
            	if(!modify){
            		// On a duplicate name the method returns before dispose(), so the dialog stays
            		// open. The element already holds the new name and the specific-panel values.
            		if(beamLine.elementExist(element.getName())) {
            			JOptionPane.showMessageDialog(JDialogElementEdit.this, 
            					"Name "+element.getName()+" already exists in beam line",
            					"Name exists in beam line",
            					JOptionPane.INFORMATION_MESSAGE);
            			return;
            		} else {
            			beamLine.add(index, element, true);
            		}
            	}
            	dispose();
            } else if(source == cancelButton) {
            	dispose();
            }
        }
    }
    
    public class JTextFieldAction implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            if(beamLine == null) {
            	return;
            }
            Object source = evt.getSource();
            if(source == nameText) {
            	String s = nameText.getText();
            	// A duplicate name here only triggers a warning. The name is still written to the
            	// element.
            	if(beamLine.elementExist(s)) {
            		JOptionPane.showMessageDialog(JDialogElementEdit.this, 
            				"Name "+s+" already exists in the beam line",
            				"Name exists in Beam Line",
            				JOptionPane.INFORMATION_MESSAGE);
            	} 
            	element.setName(s);
            	element.setDate(new Date());
            	nameText.setText(s);
            } else if(source == subGroupText) {
            	String s = subGroupText.getText();
            	element.setSubGroup(s);
            	element.setDate(new Date());
            	subGroupText.setText(s);
            } else if(source == commentText) {
            	String s = commentText.getText();
            	element.setComment(s);
            	element.setDate(new Date());
            	commentText.setText(s);
            }
            // Moves the caret back to the start so the beginning of long text stays visible.
            if(source instanceof JTextField) {
            	((JTextField)source).setCaretPosition(0);
            }
        }
    }
}
