/*
 * Describes two FrontEndNodeItem constructors to the object builder. One form takes a trunk and
 * node number, the other a node name, and both then take six boolean flags. Each descriptor method
 * returns a signature string plus one parameter descriptor per constructor argument, in argument
 * order. Some descriptors name a factory method of this class that supplies their input component.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.tools.JobEditor.pickers.FrontEndNodeItemPicker;
import gov.velvetro.controls.daq.tools.JobEditor.pickers.FrontEndNodeNamePicker;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;
import gov.velvetro.controls.tools.dialogs.PositiveIntField;

import javax.swing.JComponent;

public class FrontEndNodeItemClassInfo extends ClassInfo
  {
    /**
     * The arguments are never read; only the returned descriptor matters, and its signature string
     * lists the same eight parameter types as this method.
     */
    public ConstructorDescriptor FrontEndNodeItem(int trunkNumber, int node, boolean wantReadings,
        boolean wantSettings, boolean wantBasicStatus, boolean wantAnalogAlarms, boolean wantDigitalAlarms,
        boolean useDefaultLengths)
      {
        // Eight descriptors for eight parameters: both integers name the positive-integer field
        // factory, while the six flags pass null and so name no factory.
        return new ConstructorDescriptor("FrontEndNodeItem(int, int, boolean, boolean, boolean, boolean, boolean, boolean)","",
            new ParameterDescriptor[]
                {
                  new ParameterDescriptor("Trunk Number ","The front end trunk number","creatPositiveIntField"),
                  new ParameterDescriptor("Node ","Front end node","creatPositiveIntField"),
                  new ParameterDescriptor("Readings ","wantReadings",null),
                  new ParameterDescriptor("Settings ","wantSettings",null),
                  new ParameterDescriptor("Basic Status ","wantBasicStatus",null),
                  new ParameterDescriptor("Analog Alarms ","Want analog alarms",null),
                  new ParameterDescriptor("Digital Alarms ","Want digital alarms",null),
                  new ParameterDescriptor("Use Default Lengths ","Use default lengths",null)
                }
            );
      }

    public ConstructorDescriptor FrontEndNodeItem(String nodeName, boolean wantReadings,
        boolean wantSettings, boolean wantBasicStatus, boolean wantAnalogAlarms, boolean wantDigitalAlarms,
        boolean useDefaultLengths)
      {
        // The name descriptor has an empty label and names the node name picker factory; the six
        // flag descriptors repeat those of the trunk-and-node form.
        return new ConstructorDescriptor("FrontEndNodeItem(String, boolean, boolean, boolean, boolean, boolean, boolean)","",
            new ParameterDescriptor[]
                {
                  new ParameterDescriptor("","Front end node name","createFrontEndNodeNamePicker"),
                  new ParameterDescriptor("Readings ","wantReadings",null),
                  new ParameterDescriptor("Settings ","wantSettings",null),
                  new ParameterDescriptor("Basic Status ","wantBasicStatus",null),
                  new ParameterDescriptor("Analog Alarms ","Want analog alarms",null),
                  new ParameterDescriptor("Digital Alarms ","Want digital alarms",null),
                  new ParameterDescriptor("Use Default Lengths ","Use default lengths",null)
                }
            );
      }

    /**
     * Its name, misspelling included, is the exact string the two integer descriptors above refer
     * to.
     */
    public JComponent creatPositiveIntField()
      {
        return new PositiveIntField();
      }
    public JComponent createFrontEndNodeNamePicker()
      {
        // Each call builds a fresh picker, so two forms never share one component.
        return new FrontEndNodeNamePicker(false, false, true, false);
      }

    public JComponent createFrontEndNodeItem_ADVANCEDPickerComponent()
      {
        return new FrontEndNodeItemPicker();
      }
  }
