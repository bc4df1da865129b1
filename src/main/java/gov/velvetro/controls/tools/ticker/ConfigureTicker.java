/*
 * Builds a settings window for a Ticker and turns each control change into a call on that ticker.
 * The constructor lays out six bordered panels on a two-column grid: notification, font, speed and
 * age down the left, and priority and category on the right. Priority and category names are
 * copied from TickerUtilities before those two panels are built, because each panel makes one
 * checkbox per name. Checkbox states are kept in the tickerWindow, messageBox and eMail flags,
 * other choices go straight to the ticker, and message age also goes to the running
 * CheckAgeThread.
 */
package gov.velvetro.controls.tools.ticker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

class ConfigureTicker extends JFrame {

    JPanel panel;
    JPanel displayOptionsPanel;
    JPanel displaySpeedPanel;
    JPanel fontOptionsPanel;
    JPanel priorityOptionsPanel;
    JPanel categoryOptionsPanel;
    JPanel ageOptionsPanel;

    /**
     * Kept as fields so the listeners can read the current selection; both are assigned in
     * createFontOptionsPanel before any user event can arrive.
     */
    JComboBox fontSizePanel;
    JComboBox fontNamePanel;
    
    Ticker tickPanel;
    
    /**
     * 0 means horizontal and 1 vertical; it is seeded from the constructor and changes only when
     * the ticker accepts a new direction.
     */
    int direction;
    /**
     * Filled by fillCatPri; if TickerUtilities supplies no names these stay empty and the matching
     * panel gets no checkboxes.
     */
    Vector priorityNamesVector = new Vector();
    Vector categoryNamesVector = new Vector();

    boolean tickerWindow;
    boolean messageBox;
    boolean eMail;
    
    public ConfigureTicker(Ticker parent, int initialDirection) {

        tickPanel = parent;
        direction = initialDirection;
        
        //Create panel and panel manager
	panel = new JPanel(); 
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        panel.setLayout(gridbag);

        //Create panels
        
        displayOptionsPanel = createDisplayOptionsPanel();
        // One constraints object is reused for every panel, so the weights, fill and anchor set
        // here carry over and only the grid cell changes below.
        c.gridx = 0; c.gridy = 0;
        c.weighty = 1; c.weightx = 1;
        c.gridwidth = 1; c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        panel.add(displayOptionsPanel, c);
	
	fontOptionsPanel = createFontOptionsPanel();
        c.gridx = 0; c.gridy = 1;
        panel.add(fontOptionsPanel, c);
        
        displaySpeedPanel = createDisplaySpeedPanel();
        c.gridx = 0; c.gridy = 2;
        panel.add(displaySpeedPanel, c);
	
	ageOptionsPanel = createAgeOptionsPanel();
        c.gridx = 0; c.gridy = 3;
        panel.add(ageOptionsPanel, c);

	// Must run before the priority and category panels are created, because those panels read the
	// name vectors while they are built.
	fillCatPri();

        priorityOptionsPanel = createPriorityOptionsPanel();
        c.gridx = 1; c.gridy = 0;
        panel.add(priorityOptionsPanel, c);

        categoryOptionsPanel = createCategoryOptionsPanel();
        // Spanning three rows puts the category list beside the font, speed and age panels.
        c.gridx = 1; c.gridy = 1; c.gridheight = 3;
        panel.add(categoryOptionsPanel, c);

        panel.setPreferredSize(new Dimension(600,300));

	getContentPane().add(panel);
        setBounds(100, 100, 550, 500);

        // The frame starts hidden, and destroy only hides it again.
        setVisible(false);
    }

    private JComboBox createFontSizeComboBox() {
	// Set up the selectable font sizes

	JComboBox fontSizeComboBox = new JComboBox();
        fontSizeComboBox.setEditable(true);
        fontSizeComboBox.addItem("10");
        fontSizeComboBox.addItem("15");
        fontSizeComboBox.addItem("20");
        fontSizeComboBox.addItem("25");
        fontSizeComboBox.addItem("30");
        fontSizeComboBox.addItem("35");
        fontSizeComboBox.addItem("40");
        // The default is selected before the listener is attached, so construction sends no size
        // to the ticker; because the box is editable, the listener parses whatever the user typed,
        // such as "18", as an integer.
        fontSizeComboBox.setSelectedItem("20");
        fontSizeComboBox.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    int fontSize;
                    
                    String nC = (String)(fontSizePanel.getSelectedItem());
                    fontSize = Integer.parseInt(nC);
                    tickPanel.setFontSize(fontSize);
                }
            }
        );

        return fontSizeComboBox;
    }

    private JComboBox createFontNameComboBox() {
	// Set up the selectable font names

	JComboBox fontNameComboBox = new JComboBox();
        fontNameComboBox.setEditable(false);
        fontNameComboBox.addItem("Courier");
        fontNameComboBox.addItem("Dialog");
        fontNameComboBox.addItem("Helvetica");
        // Helvetica starts selected without firing the listener, which is added afterwards; the
        // chosen family name is passed to the ticker unchanged.
        fontNameComboBox.setSelectedItem("Helvetica");
        fontNameComboBox.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    String nC = (String)(fontNamePanel.getSelectedItem());
                    tickPanel.setFontName(nC);
                }
            }
        );

        return fontNameComboBox;
    }

    private JPanel createFontOptionsPanel() {
	JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(2,2));
	panel.setBorder(new TitledBorder(
	    BorderFactory.createBevelBorder(BevelBorder.LOWERED,
	    Color.blue, Color.blue.brighter()), "Message Font")
	);

	// Add font size select, label to top of font section

	fontSizePanel = createFontSizeComboBox();
	panel.add(fontSizePanel);

	panel.add(new JLabel("size"));

	// Add font family select, label

	fontNamePanel = createFontNameComboBox();
	panel.add(fontNamePanel);

	panel.add(new JLabel("family"));

	return panel;
    }
    
    public void destroy() {
        setVisible(false);
    }
    
    /**
     * Created by a field initializer, so it already exists when the constructor body builds the
     * checkboxes that use it. The checkbox label decides which flag changes, so a box with a
     * different label is ignored; only the Ticker box also shows or hides the ticker panel.
     */
    ItemListener notificationOptionsListener = new ItemListener() {
        public void itemStateChanged(ItemEvent itemEvent) {
	    JCheckBox cb = (JCheckBox)itemEvent.getSource();
	    if (cb.getText().equals("Ticker")) {
		if(!cb.isSelected()) {
		    tickerWindow = false;
		    tickPanel.setVisible(false);
		} else {
		    tickerWindow = true;
		    tickPanel.setVisible(true);
		}
	    } else if (cb.getText().equals("Message Window")) {
		    messageBox = cb.isSelected();
	    } else if (cb.getText().equals("E-Mail")) {
		    eMail = cb.isSelected();
	    }
        }
    };
    
    private JPanel createDisplayOptionsPanel() {
        JPanel parent = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        parent.setLayout(gridbag);
        
        parent.setBorder(new TitledBorder(
	    BorderFactory.createBevelBorder(BevelBorder.LOWERED,
	    Color.blue, Color.blue.brighter()), "Notification Options"));

        JCheckBox tickerButton = new JCheckBox("Ticker");
	tickerButton.setToolTipText("Ticker Window");
	tickerButton.addItemListener(notificationOptionsListener);
	// Selecting the box after the listener is attached fires it, so the ticker panel is made
	// visible here.
	tickerButton.setSelected(true);
	tickerWindow = true;
        c.gridx = 0; c.gridy = 0;
        c.weighty = 1; c.weightx = 1;
        c.gridwidth = 1; c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        parent.add(tickerButton, c);

        JComboBox directionPick = new JComboBox();
        directionPick.setEditable(false);
        directionPick.addItem("Horizontal");
        directionPick.addItem("Veritcal");

	// 0 = horizontal, 1 = vertical
	if (direction == 0)
            directionPick.setSelectedItem("Horizontal");
	else
            directionPick.setSelectedIndex(1);

	// The initial selection above is made before this listener is added, so it does not fire. The
	// listener finds the combo box as the panel's second accessible child and the Ticker box as
	// its first, so the order they are added in matters. Only if the ticker accepts the name is
	// direction set (Horizontal gives 0, anything else 1) and applied, and the Ticker box
	// re-checked, which through its listener shows the ticker again.
	directionPick.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    
		    JComboBox jcb = (JComboBox) displayOptionsPanel.getAccessibleContext().getAccessibleChild(1);
		    String nC = (String)(jcb.getSelectedItem());
		    if(tickPanel.directionChanged(nC)) {
                	if (nC.equals("Horizontal"))
                            direction = 0;
			else
                            direction = 1;
                        tickPanel.setDirection(direction);
			JCheckBox cb = (JCheckBox) displayOptionsPanel.getAccessibleContext().getAccessibleChild(0);
			cb.setSelected(true);
		    }
                }
            }
        );
        c.gridx = 1;
        parent.add(directionPick, c);

	// Message Window notification starts switched on.
	messageBox = true;

	c.gridx = 0; c.gridy = 1;
        c.gridwidth = 2;

	return parent;
    }
    
    private JPanel createDisplaySpeedPanel() {
	JPanel parent = new JPanel();
	parent.setBorder(new TitledBorder(
	    BorderFactory.createBevelBorder(BevelBorder.LOWERED,
	    Color.blue, Color.blue.brighter()), "Ticker Speed"));
	// A horizontal slider running from 1 to 20 and starting at 5; SliderListener sends each new
	// value to the shared ticker as its delta.
	JSlider delta = new JSlider(0, 1, 20, 5);
	SliderListener slide = new SliderListener();
	delta.getAccessibleContext().setAccessibleName("displaySpeed");
	delta.addChangeListener(slide);
	parent.add(delta);

	return parent;
    }

    ItemListener priorityOptionsListener = new ItemListener() {
        public void itemStateChanged(ItemEvent itemEvent) {
	    JCheckBox source = (JCheckBox)itemEvent.getSource();

	    // The mnemonic holds the box's index in the name vector, so unchecking the third priority
	    // sends 2, its name and false.
	    tickPanel.updatePriorityDisplay(source.getMnemonic(), source.getText(), source.isSelected());
 
        }
    };

    private JPanel createPriorityOptionsPanel() {
        JPanel parent = new JPanel(new GridLayout(0,1));

        parent.setBorder(new TitledBorder(
	    BorderFactory.createBevelBorder(BevelBorder.LOWERED,
	    Color.blue, Color.blue.brighter()), "Priority Options:"));
        for (int i=0; i<priorityNamesVector.size(); ++i) {
                JCheckBox checkbox = new JCheckBox(priorityNamesVector.elementAt(i).toString());
                checkbox.setToolTipText("Set viewing " + priorityNamesVector.elementAt(i).toString() + " priority");
                // Stores the index for the listener to read back; boxes are checked before the
                // listener is added, so construction sends no updates.
                checkbox.setMnemonic(i);
                checkbox.setSelected(true);
                checkbox.addItemListener(priorityOptionsListener);
                parent.add(checkbox);
        }
        return parent;
    }

    ItemListener categoryOptionsListener = new ItemListener() {
        public void itemStateChanged(ItemEvent itemEvent) {
	    JCheckBox source = (JCheckBox)itemEvent.getSource();

	    tickPanel.updateCategoryDisplay(source.getMnemonic(), source.getText(), source.isSelected());
 
        }
    };

    private JPanel createCategoryOptionsPanel() {
        JPanel parent = new JPanel(new GridLayout(0,1));

        parent.setBorder(new TitledBorder(
	    BorderFactory.createBevelBorder(BevelBorder.LOWERED,
	    Color.blue, Color.blue.brighter()), "Category Options:"));
        for (int i=0; i<categoryNamesVector.size(); ++i) {
                JCheckBox checkbox = new JCheckBox(categoryNamesVector.elementAt(i).toString());
                checkbox.setToolTipText("Set viewing " + categoryNamesVector.elementAt(i).toString() + " category");
                // Same index scheme as the priority boxes.
                checkbox.setMnemonic(i);
                checkbox.setSelected(true);
                checkbox.addItemListener(categoryOptionsListener);
                parent.add(checkbox);
        }
        return parent;
    }
    
    private JPanel createAgeOptionsPanel() {
        JPanel panel = new JPanel();
	panel.setBorder(new TitledBorder(
	    BorderFactory.createBevelBorder(BevelBorder.LOWERED,
	    Color.blue, Color.blue.brighter()), "Message Age")
	);

	// Add list of minutes to select for message age

	JComboBox messageAgeComboBox = new JComboBox();
        messageAgeComboBox.setEditable(true);
        messageAgeComboBox.addItem("1");
        messageAgeComboBox.addItem("2");
        messageAgeComboBox.addItem("5");
        messageAgeComboBox.addItem("10");
        messageAgeComboBox.addItem("20");
        // Two minutes is the default and is selected before the listener exists, so nothing is
        // sent during construction.
        messageAgeComboBox.setSelectedItem("2");
        messageAgeComboBox.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    
		    JComboBox tcb = (JComboBox)(ageOptionsPanel.getAccessibleContext().getAccessibleChild(0));
		    if(tcb == null)
			System.out.println("tcb is null");
		    else {
			try {
			    // Typed text is parsed as a float, so "7.5" gives 7.5 minutes; text that is not a
			    // number raises NumberFormatException and is ignored, which leaves the previous
			    // age in force, and a NaN result falls back to 2.
			    Float age = new Float((String)(tcb.getSelectedItem()));
			    if (age.isNaN()) age = new Float("2");
			    tickPanel.updateAge(age);
			    // Uses the CheckAgeThread instance registered by that thread's init or run, so its
			    // next check each second uses the new age.
			    CheckAgeThread.sharedInstance().setAge(age.floatValue());
			} catch (java.lang.NumberFormatException nfe) {
			    // just want to ignore this mis-entry
			}
		    }
                }
            }
        );
        panel.add(messageAgeComboBox);

        panel.add(new JLabel("minutes"));

        return panel;
    }

    private void fillCatPri() {

        // Fills the shared TickerUtilities name vectors, then clones them so later changes to the
        // shared vectors do not alter this window's lists; a null vector leaves the empty default
        // in place.
        TickerUtilities.fillPriorityCategoryVectors(null);
        
        if (TickerUtilities.categoryVectorNames !=null) 
            categoryNamesVector = (Vector)TickerUtilities.categoryVectorNames.clone();
            
	if (TickerUtilities.priorityVectorNames != null)
            priorityNamesVector = (Vector)TickerUtilities.priorityVectorNames.clone();

    }
}
