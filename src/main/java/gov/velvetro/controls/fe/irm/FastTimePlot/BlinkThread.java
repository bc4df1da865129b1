/*
 * Blinks the most recently saved waveform on the frame's grid by redrawing it with the grid's
 * blink flag set and then cleared, until stopThread is called or an exception occurs.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

public class BlinkThread extends Thread
{
	FTPFrame ftpFrame;
	boolean stop = false;
	boolean paused = false;
	int t1 = 0;
	int t2 = 0;
	public BlinkThread(FTPFrame frm)
	{
		ftpFrame = frm;
		double rate = ftpFrame.getRate();
		if (ftpFrame.getEvent() > 0)
		{
			t1 = 150;
			t2 = 150;
		}
		else
		{
			// blink period follows the data rate
			t1 = (int) (300 / (rate / 2));
			t2 = (int) (300 / (rate / 2));
		}
	}
	public void run()
	{
		while (!stop)
		{
			try
			{
				if (!paused)
				{
					int index = ftpFrame.jobControl.savedWaveIndex - 1;
					if (index > -1)
					{
						ftpFrame.gridPanel.blink = true;
						ftpFrame.jobControl.blinkData(index);
						sleep(t1);
						ftpFrame.gridPanel.blink = false;
						ftpFrame.jobControl.blinkData(index);
						sleep(t2);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				stop = true;
			}
		}
	}
	public void stopThread()
	{
		stop = true;
	}
}
