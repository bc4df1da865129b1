package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.tools.JobEditor.pickers.FTPRequestPanel;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.MultiObjectSelectionPanel;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

import java.util.List;

import javax.swing.JComponent;

public class CompoundFTPItemClassInfo extends ClassInfo
{
   /**
    * Provides a way for the builder to construct a compound ftp item using
    * multiple FTPRequest constructors.
    * 
    * @see gov.velvetro.controls.daq.tools.JobEditor.pickers.FTPRequestPanel
    * @see gov.velvetro.controls.daq.tools.ObjectBuilder.MultiObjectSelectionPanel
    * @param ftps A List of all the ftp requests
    * @return The ConstructorDescriptor for one or more FTPRequest constructors
    */
   public ConstructorDescriptor CompoundFTPItem(final List ftps)
   {
      // The parameter is unused. The third argument must stay equal to the name of the component
      // method below. The descriptor text matches the CompoundFTPItem(List) constructor.
      return new ConstructorDescriptor("CompoundFTPItem(List plotRequests)", "",
            new ParameterDescriptor[] { new ParameterDescriptor("Plot Requests", "",
                  "createCompoundFTPItemListComponent") });
   }

   public JComponent createCompoundFTPItemListComponent()
   {
      // Only java.lang.String entries are offered. Each is edited with an FTPRequestPanel, and any
      // other class gets no edit component.
      final String[] availableTypes = new String[] { "java.lang.String" };
      final MultiObjectSelectionPanel panel = new MultiObjectSelectionPanel(availableTypes)
      {
         private static final long   serialVersionUID = 1L;

         @Override
         protected JComponent createCustomEditComponent(final Class clazz)
         {
            if (clazz.getName().endsWith("String")) return new FTPRequestPanel();
            return null;
         }
      };
      return panel;
   }
}
