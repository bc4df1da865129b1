/*
 * Wraps a PickerDescriptor as a ComboBoxDataObject entry. It shows the picker's name, copies its
 * ordering value, and lazily builds a panel with a titled "Picker" border around the picker's
 * component. The inner PickerPanel passes all three ObjectBuilderComponent calls straight to that
 * component, casting it to the interface.
 */
package gov.velvetro.controls.daq.tools.ObjectBuilder;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

class PickerPanelObject
extends ComboBoxDataObject{
    PickerDescriptor thePicker;
    PickerPanel thePanel;

    Border theBorder =
    new TitledBorder(BorderFactory.createEtchedBorder(),
             "Picker", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION);

    PickerPanelObject(PickerDescriptor thePicker){
    this.thePicker = thePicker;
    orderingValue = thePicker.getOrderingValue();
    }

    public JPanel getPanel(){
    // The panel is built once and then reused. If creation throws, the error is printed and null
    // is returned, and the next call tries again.
    if (thePanel == null){
        try{
        thePanel = new PickerPanel(thePicker.createPickerComponent());
        thePanel.setBorder(theBorder);
        }catch(Exception e){
        System.out.println(
            "PickerPanelObject(): Error creating picker component: " + e);
        e.printStackTrace(System.out);
        }
    }
    return thePanel;
    }

    public String toString(){
    return thePicker.toString();
    }

    class PickerPanel
    extends JPanel
    implements ObjectBuilderComponent{
        private static final long serialVersionUID = 1L;
		JComponent thePickerComponent;

        PickerPanel(JComponent thePickerComponent){
        this.thePickerComponent = thePickerComponent;
        // A JPanel's default FlowLayout shows the component at its preferred size.
        add(thePickerComponent);
        }

        public void setComponentValue(ObjectSpec valueSpec){
        ((ObjectBuilderComponent)thePickerComponent).setComponentValue(valueSpec);
        }

        public ObjectSpec getComponentValue(){
        return ((ObjectBuilderComponent)thePickerComponent).getComponentValue();
        }

        public boolean setComponentValue(Object valueModel){
        return ((ObjectBuilderComponent)thePickerComponent).setComponentValue(valueModel);
        }
    }

    /**
     * Two entries are equal only if they share the same descriptor instance. Null or another type
     * lands in the catch and gives false.
     */
    public boolean equals(Object o){
    try{ return thePicker == ((PickerPanelObject)o).thePicker;}catch(Exception e){ return false;}
    }
}
