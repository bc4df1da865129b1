/*
 * Describes to the object builder how to create a saved-data event from two positive integer
 * inputs.
 */
package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;
import gov.velvetro.controls.tools.dialogs.PositiveIntField;

import javax.swing.JComponent;

/**
 * 
 * <p>Description: A class info for the savedData event dialog</p>
 * 
 */
public class SavedDataEventClassInfo extends ClassInfo {



    /**
     * Each descriptor's last argument names creatPositiveIntField below, so both fields get a
     * PositiveIntField editor; keep the two spellings identical.
     */
    public ConstructorDescriptor SavedDataEvent(int fileIndex, int collectionIndex){
      return new ConstructorDescriptor(
          "Create a savedData event",
          "",
          new ParameterDescriptor[]{
              new ParameterDescriptor("File index", "Saved file index", "creatPositiveIntField"),
              new ParameterDescriptor("Collection index", "Collection index", "creatPositiveIntField")
          }
      );
    }

    /**
     * Returns a new field on every call, so the two parameters never share one component.
     */
    public JComponent creatPositiveIntField() {
        return new PositiveIntField();
    }

}
