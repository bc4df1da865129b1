/*
 * Describes DeltaTimeEvent to the ObjectBuilder framework. Descriptor methods named after two of
 * its constructors supply labels and parameter help. A pickers list and two factory methods
 * provide input components, and those factories are referenced by the name strings inside the
 * descriptors. toObjectSpec turns a suitable event back into a constructor specification.
 */
package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.PickerDescriptor;
import gov.velvetro.controls.tools.dialogs.PositiveNumberField;

import java.util.Date;

import javax.swing.JComponent;

/**
 * DeltaTimeEventClassInfo provides specific support for DeltaTimeEvents.
 */
public class DeltaTimeEventClassInfo extends ClassInfo {
   public ConstructorDescriptor DeltaTimeEvent(long time,boolean immediate) {
      return(new ConstructorDescriptor("DeltaTimeEvent(long time, boolean immediate)",
                                       "",
                                       new ParameterDescriptor[] {
                                             new ParameterDescriptor("Period (ms) ","Periodic repeat rate in milliseconds", "creatPositiveDelay"),
                                             new ParameterDescriptor("Immediate ","Fire first event at startup", null)
                                       },100));
   }

   public ConstructorDescriptor DeltaTimeEvent(Date t1,Date t2,long interval) {
      return(new ConstructorDescriptor("T1/T2","",new ParameterDescriptor[] {
         new ParameterDescriptor("T1","Start Date/Time", null),
         new ParameterDescriptor("T2","End Date/Time", null),
         new ParameterDescriptor("Interval","Delta Time Interval (ms)", null),
      },300));
   }
   
   public PickerDescriptor[] pickers() {
      return(new PickerDescriptor[] {
         new PickerDescriptor("T1/T2 Event Picker", "createT1T2EventPickerComponent",400)
      });
   }

   public JComponent creatPositiveDelay() {
      return(new PositiveNumberField());
   }
   public JComponent createT1T2EventPickerComponent() {
      return(new T1T2DeltaEventPicker());
   }
   
   public ObjectSpec toObjectSpec(DeltaTimeEvent dte) {
      ObjectSpec os = new ObjectSpec(DeltaTimeEvent.class);
      // Only repetitive events with no start time get a spec, which covers the period constructors
      // before addObserver assigns a start. For example, DeltaTimeEvent(500,true) yields a spec
      // holding 500 and true. Every other event returns null.
      if (dte.isRepetitive() && ((dte.getStartTime() == null))) {
         os.addObjectSpec(new ObjectSpec(dte.getRepeatRate()));
         os.addObjectSpec(new ObjectSpec(dte.immediate));
         return(os);
      }
      return(null);
   }
}
