/*
 * Builds a two-column GridBag form from a ConstructorDescriptor. Each parameter gets its name
 * label in column 0 and the component from ParameterDescriptor.createComponent in column 1, on the
 * row given by the parameter's index. getComponentValue gathers each component's spec, in
 * parameter order, as children of a new spec for the constructor's class. setComponentValue pushes
 * a spec's children back into the components by position. Both cast every component to
 * ObjectBuilderComponent. With no parameters the panel shows only an italic "None" label.
 */
package gov.velvetro.controls.daq.tools.ObjectBuilder;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ParameterPanel
extends JPanel
implements ObjectBuilderComponent{
	private static final long serialVersionUID = 1L;
	ConstructorDescriptor cd;
    ParameterDescriptor parameters[];
    JComponent components[];

    GridBagLayout layout = new GridBagLayout();

    ParameterPanel(ConstructorDescriptor cd){
    this.cd = cd;
    // The array is sized even for zero parameters, so getComponentValue then loops zero times and
    // returns a childless spec. In that case parameters stays null.
    components = new JComponent[cd.getParameterCount()];
    if (cd.getParameterCount() > 0){

        parameters = cd.getParameters();
        setLayout(layout);

        for (int n = 0; n < components.length; n++){
        ParameterDescriptor p = parameters[n];
        JLabel l = new JLabel(p.getName());
        // The row comes from p.getIndex(), not n. A weightx of 0 keeps the label column at its
        // natural width.
        GridBagConstraints c = new GridBagConstraints(0,
                            p.getIndex(),
                            1,
                            1,
                            0,
                            0,
                            GridBagConstraints.EAST,
                            GridBagConstraints.NONE,
                            new Insets(5,5,5,1),
                            0,
                            0);
        layout.setConstraints(l,c);
        add(l);
        components[n] = p.createComponent();

        // A weightx of 1 gives all spare horizontal width to the component column.
        c = new GridBagConstraints(1,
                            p.getIndex(),
                            1,
                            1,
                            1,
                            0,
                            GridBagConstraints.WEST,
                            GridBagConstraints.HORIZONTAL,
                            new Insets(5,1,5,5),
                            0,
                            0);
        // Panel components, which may hold nested forms, also take spare height and fill in both
        // directions.
        if (components[n] instanceof JPanel){
            c.weighty = 1.0;
            c.fill = GridBagConstraints.BOTH;
        }
        layout.setConstraints(components[n],c);
        // Pinning the minimum size to the preferred size stops GridBagLayout from shrinking the
        // component when space is tight.
        components[n].setMinimumSize(components[n].getPreferredSize());
        components[n].setToolTipText(p.getDescription());
        add(components[n]);
        }
    }else{
        JLabel label = new JLabel("None");
        label.setForeground(Color.darkGray);
        Font defFont = label.getFont();
        label.setFont(defFont.deriveFont(Font.ITALIC));
        add(label);
    }
    }

    public ObjectSpec getComponentValue(){
        // The spec's type is taken from the descriptor's cd field, and children are appended in
        // component order, so each child's index matches its parameter position.
        ObjectSpec objSpec = new ObjectSpec(cd.cd);
    for (int n = 0; n < components.length; n++){
        ObjectBuilderComponent comp =
        (ObjectBuilderComponent)components[n];
        objSpec.addObjectSpec(comp.getComponentValue());
    }
    return objSpec;
    }

    public void setComponentValue(ObjectSpec parentSpec){
    ObjectSpec children[] = parentSpec.getObjectSpecs();
    for (int n = 0; n < children.length; n++){
        // Children beyond the component count are ignored. If there are fewer children, the
        // remaining components keep their current values.
        if (n < components.length){
        ((ObjectBuilderComponent)components[n]).setComponentValue(children[n]);
        }
    }
    }

    /**
     * Model objects are never accepted by this panel.
     */
    public boolean setComponentValue(Object valueModel){
    return false;
    }

}
