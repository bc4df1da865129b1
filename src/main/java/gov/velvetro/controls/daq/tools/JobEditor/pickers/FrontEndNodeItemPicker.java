/*
 * Swing panel that builds an ObjectSpec for a FrontEndNodeItem from two sources: a node name
 * chosen in an embedded FrontEndNodeNamePicker, and six boolean options set with check boxes. Each
 * check box reports to itemStateChanged, which copies the box's new state into a matching private
 * flag, so the flags track the boxes. getComponentValue reads the flags, not the boxes, and adds
 * them after the node name as named boolean child specs. The name picker sits at the top of the
 * panel, with the check boxes in one column below it.
 */
package gov.velvetro.controls.daq.tools.JobEditor.pickers;

import gov.velvetro.controls.daq.items.FrontEndNodeItem;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class FrontEndNodeItemPicker extends JPanel implements ObjectBuilderComponent, ItemListener{
	private static final long serialVersionUID=1L;
	/**
	 * The default constructor gives the detailed picker, with its filter check boxes shown and no
	 * filters on.
	 */
	FrontEndNodeNamePicker nodeNamePickerPanel = new FrontEndNodeNamePicker();
    
    private boolean flagWantReadings = false;
    private boolean flagWantSettings = false;
    private boolean flagWantBasicStatus = false;
    private boolean flagWantAnalogAlarms = false;
    private boolean flagWantDigitalAlarms = false;
    private boolean flagUseDefaultLengths = false;

    /**
     * These are declared after the flags so that each box starts in its flag's state; all six
     * start unchecked.
     */
    JCheckBox checkWantReadings = new JCheckBox("Readings",flagWantReadings);
    JCheckBox checkWantSettings = new JCheckBox("Settings",flagWantSettings);
    JCheckBox checkWantBasicStatus = new JCheckBox("Basic Status",flagWantBasicStatus);
    JCheckBox checkWantAnalogAlarms = new JCheckBox("Analog Alarms",flagWantAnalogAlarms);
    JCheckBox checkWantDigitalAlarms = new JCheckBox("Digital Alarms",flagWantDigitalAlarms);
    JCheckBox checkUseDefaultLengths = new JCheckBox("Use Default Lengths",flagUseDefaultLengths);

    private GridBagLayout gbLayout = new GridBagLayout();
    private BorderLayout bdrLayout = new BorderLayout();
    private JPanel parmListPanel = new JPanel();

    public FrontEndNodeItemPicker() {
        checkWantReadings.addItemListener(this);
        checkWantSettings.addItemListener(this);
        checkWantBasicStatus.addItemListener(this);
        checkWantAnalogAlarms.addItemListener(this);
        checkWantDigitalAlarms.addItemListener(this);
        checkUseDefaultLengths.addItemListener(this);

        this.setLayout(bdrLayout);
        parmListPanel.setLayout(gbLayout);

        // One constraints object is reused and only gridy grows, which stacks the six boxes in
        // column 0, rows 0 to 5.
        GridBagConstraints parmConstraints = new GridBagConstraints();
        parmConstraints.fill = GridBagConstraints.BOTH;
        parmConstraints.insets = new Insets(5,5,5,5);
        parmConstraints.gridx = 0;
        parmConstraints.gridy = 0;

        parmListPanel.add(checkWantReadings, parmConstraints);
        ++parmConstraints.gridy;
        parmListPanel.add(checkWantSettings, parmConstraints);
        ++parmConstraints.gridy;
        parmListPanel.add(checkWantBasicStatus, parmConstraints);
        ++parmConstraints.gridy;
        parmListPanel.add(checkWantAnalogAlarms, parmConstraints);
        ++parmConstraints.gridy;
        parmListPanel.add(checkWantDigitalAlarms, parmConstraints);
        ++parmConstraints.gridy;
        parmListPanel.add(checkUseDefaultLengths, parmConstraints);

        // NORTH keeps the name picker at its preferred height, and the check-box column takes the
        // remaining CENTER space.
        this.add(nodeNamePickerPanel, BorderLayout.NORTH);
        this.add(parmListPanel, BorderLayout.CENTER);
    }

    public void setComponentValue(ObjectSpec spec) {
    }
    /**
     * The node-name spec comes first, then the six flags in a fixed order, each as a "true" or
     * "false" string with its field name. Reordering these calls changes the order of the children
     * in the spec.
     */
    public ObjectSpec getComponentValue() {
        ObjectSpec s = new ObjectSpec(FrontEndNodeItem.class);
        // This child can be null, because the name picker returns null when reading its selection
        // throws.
        s.addObjectSpec(nodeNamePickerPanel.getComponentValue());
        s.addObjectSpec(new ObjectSpec(boolean.class, (flagWantReadings?"true":"false"), "Want_Readings_Flag"));
        s.addObjectSpec(new ObjectSpec(boolean.class, (flagWantSettings?"true":"false"), "Want_Settings_Flag"));
        s.addObjectSpec(new ObjectSpec(boolean.class, (flagWantBasicStatus?"true":"false"), "Want_Basic_Status_Flag"));
        s.addObjectSpec(new ObjectSpec(boolean.class, (flagWantAnalogAlarms?"true":"false"), "Want_Analog_Alarms_Flag"));
        s.addObjectSpec(new ObjectSpec(boolean.class, (flagWantDigitalAlarms?"true":"false"), "Want_Digital_Alarms_Flag"));
        s.addObjectSpec(new ObjectSpec(boolean.class, (flagUseDefaultLengths?"true":"false"), "Use_Default_Lengths_Flag"));
        return s;
    }
	@Override
	public boolean setComponentValue(Object o) {
		return false;
	}
    /**
     * Only the six boxes register this listener, so the final else runs only for an unexpected
     * source. Any state change other than SELECTED, which means a deselection, clears the flag.
     */
    public void itemStateChanged(ItemEvent itemEvent) {
        JCheckBox checkBox = (JCheckBox) itemEvent.getItemSelectable();

        if (checkBox == checkWantReadings) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                flagWantReadings = true;
            }
            else {
                flagWantReadings = false;
            }
        }
        else if (checkBox == checkWantSettings) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                flagWantSettings = true;
            }
            else {
                flagWantSettings = false;
            }
        }
        else if (checkBox == checkWantBasicStatus) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                flagWantBasicStatus = true;
            }
            else {
                flagWantBasicStatus = false;
            }
        }
        else if (checkBox == checkWantAnalogAlarms) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                flagWantAnalogAlarms = true;
            }
            else {
                flagWantAnalogAlarms = false;
            }
        }
        else if (checkBox == checkWantDigitalAlarms) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                flagWantDigitalAlarms = true;
            }
            else {
                flagWantDigitalAlarms = false;
            }
        }
        else if (checkBox == checkUseDefaultLengths) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                flagUseDefaultLengths = true;
            }
            else {
                flagUseDefaultLengths = false;
            }
        }
        else {
            System.out.println(" ![ ItemEvent Switch Statement Error at: " + this.toString() + " ]!");
        }
    }
}
