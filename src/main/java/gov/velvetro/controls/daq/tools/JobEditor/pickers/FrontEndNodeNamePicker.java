/*
 * Swing panel that offers front-end node names from AcnetNodeInfo.getFrontEnds in a searchable
 * combo box. The list is filtered by three options, whose meanings appear on their check box
 * labels. The three private flags hold the filter state, and setComboListSelection reads them;
 * each check-box change updates its flag and then reloads the whole list. The detailed layout
 * shows the filter check boxes, while the simple layout shows only a label and the combo box, so
 * there the filters keep the values given to the constructor. The chosen name is exported as a
 * String spec named Node_Name.
 */
package gov.velvetro.controls.daq.tools.JobEditor.pickers;

import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Allows user to select a single frontend node name from a
 * combo box list.
 */

public class FrontEndNodeNamePicker extends JPanel implements
    ObjectBuilderComponent, ItemListener {
	private static final long serialVersionUID=1L;

	private ComboBoxSearchPicker comboNodeName = new ComboBoxSearchPicker();

    private boolean flagSkipNoDB = false;
    private boolean flagSkipTest = false;
    private boolean flagIncludePseudo = false;

    private JCheckBox checkSkipNoDB = new JCheckBox(
        "Exclude Nodes with no DB Entry");
    private JCheckBox checkSkipTest = new JCheckBox(
        "Exclude Nodes in Test Phase");
    private JCheckBox checkIncludePseudo = new JCheckBox("Include Pseudo Nodes");

    private GridBagLayout gbLayout = new GridBagLayout();
    private TitledBorder tldBorder = new TitledBorder(new EtchedBorder());

    public FrontEndNodeNamePicker() {
        // The default sets no filters and uses the detailed layout with the filter check boxes.
        this(false, false, false, true);
    }

    public FrontEndNodeNamePicker(boolean excludeNoDB, boolean excludeTest,
                                boolean includePseudo, boolean detail) {
        // Listeners are attached before the flags are applied. Each option passed as true
        // therefore also fires itemStateChanged and reloads the list here, ahead of the load at
        // the end of the constructor.
        checkSkipNoDB.addItemListener(this);
        checkSkipTest.addItemListener(this);
        checkIncludePseudo.addItemListener(this);

        setMemberFlagsAndCheckBoxes(excludeNoDB, excludeTest, includePseudo);

        comboNodeName.setMaximumRowCount(10);
        comboNodeName.setForceUpperCase(true);

        if(detail) constructFullPicker();
        else constructSimplePicker();

        setComboListSelection();
    }

    private void constructFullPicker() {
        this.setLayout(gbLayout);
        GridBagConstraints gbConstraints = new GridBagConstraints();
        gbConstraints.fill = GridBagConstraints.BOTH;
        gbConstraints.insets = new Insets(5, 5, 5, 5);
        JLabel lblWidget = new JLabel("  FILTERING OPTIONS:");

        // The label and the three check boxes fill column 1, rows 0 to 3, and the combo box sits
        // in column 0 beside the first check box.
        gbConstraints.gridx = 1;
        gbConstraints.gridy = 0;
        this.add(lblWidget, gbConstraints);

        gbConstraints.gridx = 1;
        gbConstraints.gridy = 1;
        this.add(checkSkipNoDB, gbConstraints);

        gbConstraints.gridx = 1;
        gbConstraints.gridy = 2;
        this.add(checkSkipTest, gbConstraints);

        gbConstraints.gridx = 1;
        gbConstraints.gridy = 3;
        this.add(checkIncludePseudo, gbConstraints);

        gbConstraints.gridx = 0;
        gbConstraints.gridy = 1;
        this.add(comboNodeName, gbConstraints);

        tldBorder.setTitle("Node Name");
        this.setBorder(tldBorder);
    }
    /**
     * No check boxes are added here, so the filters cannot be changed after construction.
     */
    private void constructSimplePicker() {
        this.setLayout(gbLayout);
        GridBagConstraints gbConstraints = new GridBagConstraints();
        gbConstraints.fill = GridBagConstraints.BOTH;
        gbConstraints.insets = new Insets(5, 5, 5, 5);
        JLabel lblWidget = new JLabel(" Node Name: ");

        gbConstraints.gridx = 0;
        gbConstraints.gridy = 0;
        this.add(lblWidget, gbConstraints);

        gbConstraints.gridy = 1;
        this.add(comboNodeName, gbConstraints);

        this.setBorder(tldBorder);
    }

    private void setMemberFlagsAndCheckBoxes(boolean excludeNoDB,
                                               boolean excludeTest, boolean includePseudo) {
        flagSkipNoDB = excludeNoDB;
        flagSkipTest = excludeTest;
        flagIncludePseudo = includePseudo;
        checkSkipNoDB.setSelected(excludeNoDB);
        checkSkipTest.setSelected(excludeTest);
        checkIncludePseudo.setSelected(includePseudo);
    }

    /**
     * Rebuilds the combo items from scratch on every call, converting each node with toString. If
     * an entry cannot be cast or converted, the error is printed and that slot stays null, so the
     * array still has one slot per node.
     */
    private void setComboListSelection() {
        List nodeList = AcnetNodeInfo.getFrontEnds(flagSkipNoDB, flagSkipTest, flagIncludePseudo);

        String[] nodeOptions = new String[nodeList.size()];
        for (int i = 0; i < nodeList.size(); i++) {
            try {
                nodeOptions[i] = ((AcnetNodeInfo) nodeList.get(i)).toString();
            }
            catch (Exception exc) {
                System.out.println(" ![ For node: " + nodeList.get(i) + " -> " + exc + " ]!");
            }
        }
        comboNodeName.setItems(nodeOptions);
    }

    /**
     * Restores a saved name. The filters are reset to include pseudo nodes only, which reloads the
     * list through itemStateChanged if any box changes state, and then the stored value is
     * selected.
     */
    public void setComponentValue(ObjectSpec spec) {
    	this.setMemberFlagsAndCheckBoxes(false, false, true);
    	comboNodeName.setSelectedItem(spec.getValue());
    }
    
    public String getSelectedNodeName() {
    	return (String) comboNodeName.getSelectedItem();
    }

    /**
     * Returns null instead of a spec when reading or casting the selection throws.
     */
    public ObjectSpec getComponentValue() {
        try {
            return new ObjectSpec("java.lang.String",
                                  (String)comboNodeName.getSelectedItem(),
                                  "Node_Name");
        }
        catch (Exception ex) {
            return null;
        }
    }
	@Override
	public boolean setComponentValue(Object o) {
		return false;
	}
    /**
     * Only the three filter boxes register this listener. Selection sets a flag and deselection
     * clears it. In every case, including the unexpected-source branch, the list is then reloaded
     * with the current flags.
     */
    public void itemStateChanged(ItemEvent itemEvent) {
        JCheckBox checkBox = (JCheckBox) itemEvent.getItemSelectable();

        if (checkBox == checkSkipNoDB) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                flagSkipNoDB = true;
            }
            else {
                flagSkipNoDB = false;
            }
        }
        else if (checkBox == checkSkipTest) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                flagSkipTest = true;
            }
            else {
                flagSkipTest = false;
            }
        }
        else if (checkBox == checkIncludePseudo) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                flagIncludePseudo = true;
            }
            else {
                flagIncludePseudo = false;
            }
        } else {
            System.out.println(" ![ ItemEvent Switch Statement Error at: " +
                               this.toString() + " ]!");
        }
        setComboListSelection();
    }

}
