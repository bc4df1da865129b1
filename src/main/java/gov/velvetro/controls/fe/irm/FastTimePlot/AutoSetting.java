/*
 * Runs a background sweep that steps a ParamPageSlider, bound to a device setting, from a minimum
 * toward a maximum, one increment every 80 ms, after clearing the frame's plot. The sweep ends
 * when the slider's tick count reaches MAX or when stopSettings is called. It then cancels the
 * frame's job, clears a menu check box, and sends the device back to the value captured at
 * construction.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.fe.irm.ParamPage.DeviceSetting;
import gov.velvetro.controls.fe.irm.ParamPage.ParamPageSlider;

/*Class to govern the automated setting of a device. Uses the ParamPageSlider as the 
 *base to manipulate the target device*/

public class AutoSetting extends Thread
{
	FTPFrame ftpFrame;
	ParamPageSlider slider;
	double initValue;
	double finalValue;
	double firstValue;
	int incValue = 2;
	boolean doSettings = true;
	public AutoSetting(FTPFrame frm, DaqUser user, String name,
		double minVal, double maxVal)

	{
		ftpFrame = frm;
		initValue = minVal;
		finalValue = maxVal;
		// Captures the last saved sample of the first trace for restoring at the end; dataIndex
		// must be at least 1.
		firstValue = ftpFrame.jobControl
		.savedDataA[0][ftpFrame.jobControl.dataIndex - 1];
		DeviceSetting setting = new DeviceSetting(user, name,
			13, new Double(minVal));
		slider = new ParamPageSlider(ftpFrame,
			setting, name, 0, (float) minVal);

		slider.setRange(maxVal, minVal);
		slider.setValue(0);

	}
	public void stopSettings()
	{
		doSettings = false;
	}
	public void setIncValue(double val)
	{
		double ran = finalValue - initValue;
		// Converts the step from device units to slider ticks: with a range of 0 to 10, a step of
		// 0.5 and a MAX of 1000, incValue is 50.
		incValue = Math.round((float) ((slider.MAX * val) / ran));
		System.out.println("range = " + ran + " incValue = " + incValue);
	}
	public void run()
	{
		int cnt = 0;
		slider.setValue(slider.getValue() + incValue);
		ftpFrame.gridPanel.clearGrid();
		ftpFrame.jobControl.firstTime = true;
		while (doSettings)
		{
			// cnt counts only the ticks added inside the loop; the step taken before the loop is
			// not included.
			cnt = cnt + incValue;
			if (cnt < slider.MAX)
			{
				slider.setValue(slider.getValue() + incValue);
			
			}
			else
			{
				doSettings = false;
			}
			try
			{
				sleep(80);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		ftpFrame.jobControl.cancel();
		ftpFrame.ftpMenus.setCheckBox(2, 4, false);
		slider.setValue = (float) firstValue;
	
		slider.setNewValue();
	
		slider.dispose();
		
	}
}
