package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.tools.JobEditor.pickers.SnapRequestPanel;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.MultiObjectSelectionPanel;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

import java.util.List;

import javax.swing.JComponent;

public class CompoundSnapItemClassInfo extends ClassInfo
{
   /**
    * Constructor for a compound snap item getting multiple snaps into its
    * fold. Note that the parameter type of this constructor is almost
    * meaningless. It is a generic object that is referred to in
    * createCompoundSnapComponent();
    * <p>
    * This is NOT the class that ends up as the data item.
    * 
    * @param items
    *           Any set of objects that make up the items requested.
    * @return The constructor descriptor
    */
   public ConstructorDescriptor CompoundSnapItem(final List items)
   {
      // The items parameter is unused. The third argument must stay equal to the name of
      // createCompoundSnapComponent.
      return new ConstructorDescriptor("CompoundSnapItem(List items)", "",
            new ParameterDescriptor[] { new ParameterDescriptor("Items", "", "createCompoundSnapComponent") });
   }

   public JComponent createCompoundSnapComponent()
   {
      // Only java.lang.String entries are offered. Each is edited with a SnapRequestPanel, and any
      // other class gets no edit component.
      final String[] availableTypes = new String[] { "java.lang.String" };
      final MultiObjectSelectionPanel panel = new MultiObjectSelectionPanel(availableTypes)
      {
         private static final long   serialVersionUID = 1L;

         @Override
         protected JComponent createCustomEditComponent(final Class clazz)
         {
            if (clazz.getName().endsWith("String")) return new SnapRequestPanel();
            return null;
         }
      };
      return panel;
   }
}
