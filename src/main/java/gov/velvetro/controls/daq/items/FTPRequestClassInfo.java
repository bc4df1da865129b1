/*
 * A ClassInfo subclass that returns a fixed FTPRequest constructor descriptor and supplies a
 * device name picker component.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;

import javax.swing.JComponent;

public class FTPRequestClassInfo extends ClassInfo
{
  public ConstructorDescriptor FTPRequest(String requestName, ClassCode classCode, FTPScope scope, PlotCallback callback)
  {
    // All four parameters are ignored, so every call yields the same constant descriptor.
    return new ConstructorDescriptor("FTPRequest()", "", null);
  }
  
  public JComponent createDeviceNamePicker()
  {
    // Each call builds a fresh picker instance.
    return new DeviceNamePicker();
  }
}
