/*
 * Plot frame for array device data; it adds nothing to ApplicationPlotFrame.
 */
package gov.velvetro.controls.applications.Booster.ArrayDevicePlotter;

import gov.velvetro.controls.applications.Booster.BooApScanViewer.ControlsFrame.ApplicationPlotFrame;

@SuppressWarnings("serial")
public final class ArrayDeviceDataDisplay extends ApplicationPlotFrame {
}
