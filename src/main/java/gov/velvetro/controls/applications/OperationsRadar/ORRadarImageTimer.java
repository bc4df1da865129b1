/*
 * Drives the radar display with two periodic jobs that share one java.util.Timer thread. A scan
 * job runs every ten minutes: it steps back one minute at a time to find up to ten national and
 * ten local radar images, then hands them to the frames' labels. A loop job runs every fifteen
 * seconds and starts a half-second Swing timer that steps through those labels from oldest to
 * newest. Both jobs reach the frames and the progress bar only through OperationsRadar.MAIN. The
 * shared paused flag, set through setPaused, stops the animation.
 */
package gov.velvetro.controls.applications.OperationsRadar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

public class ORRadarImageTimer
	extends Timer
{
	/**
	 * Read on both the timer thread and the event thread; while true, the next loop tick jumps
	 * both frames to their latest image and ends the loop.
	 */
	private Boolean paused = false;
	private RadarImageUpdateTimerTask radarImageUpdateTimerTask = new RadarImageUpdateTimerTask();
	private RadarImageLoopTimerTask radarImageLoopTimerTask;
	
	public ORRadarImageTimer()
	{
		// The first scan runs at once and then every 600000 ms (ten minutes). The loop job first
		// runs after 15 seconds and then every 15 seconds; one loop of ten 500 ms ticks ends after
		// about 5 seconds.
		schedule(radarImageUpdateTimerTask, 0, 600000);
		radarImageLoopTimerTask = new RadarImageLoopTimerTask();
		schedule(radarImageLoopTimerTask, 15000, 15000);
	}
	
	/**
	 * Animates the ten label slots of each frame. Slot 0 holds the newest image and slot 9 the
	 * oldest, so counting the index down from 9 to 0 plays the images forward in time.
	 */
	private class RadarImageLoopTimerTask
		extends TimerTask
		implements ActionListener
	{
		private javax.swing.Timer radarLoopTimer;
		/**
		 * Slot to show on the next tick; it runs from 9 down to 0 and is reset to 9 when a loop
		 * ends.
		 */
		private int radarImageIndex = 9;
		
		public RadarImageLoopTimerTask()
		{
			// javax.swing.Timer fires actionPerformed on the event thread, so every label change
			// happens there, even though run() is called on the java.util.Timer thread.
			radarLoopTimer = new javax.swing.Timer(500, this);
			radarLoopTimer.setInitialDelay(0);
			radarLoopTimer.setRepeats(true);
		}

		/**
		 * Only starts the Swing timer; radarImageLoop does the stepping and stops the timer.
		 */
		public synchronized void run()
		{
			if (!paused)
			{
				System.out.println("Radar Image Loop Thread Started...");
				radarLoopTimer.start();
			}
		}
		
		public void actionPerformed(ActionEvent evt)
		{
			radarImageLoop();
		}
		
		/**
		 * Each tick shows the slot at radarImageIndex in both frames, hides the slot shown on the
		 * tick before (index + 1) and keeps slot 0 hidden until its turn. A frame whose slot has
		 * no image yet is left unchanged on that tick. Each frame must have at least ten labels.
		 */
		public void radarImageLoop()
		{
			ORNationalRadarFrame nationalRadarFrame = OperationsRadar.MAIN.getNationalRadarFrame();
			ORLocalRadarFrame localRadarFrame = OperationsRadar.MAIN.getLocalRadarFrame();
			
			if (!paused)
			{
				// First tick of a loop: slot 0 was left visible when the previous loop ended, so
				// it is hidden as the oldest image appears.
				if (radarImageIndex == 9)
				{
					if (nationalRadarFrame.getRadarLabels()[radarImageIndex].getRadarImage() != null)
					{
						nationalRadarFrame.setTimeLabel(radarImageIndex);
						nationalRadarFrame.getRadarLabels()[radarImageIndex].setVisible(true);
						nationalRadarFrame.getRadarLabels()[0].setVisible(false);
					}
					if (localRadarFrame.getRadarLabels()[radarImageIndex].getRadarImage() != null)
					{
						localRadarFrame.setTimeLabel(radarImageIndex);
						localRadarFrame.getRadarLabels()[radarImageIndex].setVisible(true);
						localRadarFrame.getRadarLabels()[0].setVisible(false);
					}
				}
				else if (radarImageIndex < 9 && radarImageIndex > 0)
				{
					if (nationalRadarFrame.getRadarLabels()[radarImageIndex].getRadarImage() != null)
					{
						nationalRadarFrame.getRadarLabels()[radarImageIndex + 1].setVisible(false);
						nationalRadarFrame.setTimeLabel(radarImageIndex);
						nationalRadarFrame.getRadarLabels()[radarImageIndex].setVisible(true);
						nationalRadarFrame.getRadarLabels()[0].setVisible(false);
					}
					if (localRadarFrame.getRadarLabels()[radarImageIndex].getRadarImage() != null)
					{
						localRadarFrame.getRadarLabels()[radarImageIndex + 1].setVisible(false);
						localRadarFrame.setTimeLabel(radarImageIndex);
						localRadarFrame.getRadarLabels()[radarImageIndex].setVisible(true);
						localRadarFrame.getRadarLabels()[0].setVisible(false);
					}
				}
				else if (radarImageIndex == 0)
				{
					if (nationalRadarFrame.getRadarLabels()[radarImageIndex].getRadarImage() != null)
					{
						nationalRadarFrame.getRadarLabels()[radarImageIndex + 1].setVisible(false);
						nationalRadarFrame.setTimeLabel(radarImageIndex);
						nationalRadarFrame.getRadarLabels()[radarImageIndex].setVisible(true);
					}
					if (localRadarFrame.getRadarLabels()[radarImageIndex].getRadarImage() != null)
					{
						localRadarFrame.getRadarLabels()[radarImageIndex + 1].setVisible(false);
						localRadarFrame.setTimeLabel(radarImageIndex);
						localRadarFrame.getRadarLabels()[radarImageIndex].setVisible(true);
					}	
				}
				else
				{
					System.out.println("Frame: " + radarImageIndex + " does not exist.");
				}
			}
			else
			{
				// Setting 0 here makes the decrement below give -1. A pause therefore ends the
				// running loop on this tick and leaves the index at 9 for when the pause is
				// lifted.
				radarImageIndex = 0;
				nationalRadarFrame.setLatestRadarImageVisible();
				localRadarFrame.setLatestRadarImageVisible();
			}
			
			radarImageIndex = radarImageIndex - 1;
			
			// After slot 0 the index reaches -1. The Swing timer then stops until the next
			// 15-second run(), and counting starts again at 9.
			if (radarImageIndex < 0)
			{
				System.out.println("Radar Image Loop Thread Finished.");
				radarLoopTimer.stop();
				radarImageIndex = 9;
			}
		}
	}
	
	/**
	 * Scans backwards in time for up to ten national and ten local images. This runs on the
	 * java.util.Timer thread, not the event thread, so every change to the labels and the progress
	 * bar is handed to the event thread, where the animation runs.
	 */
	private class RadarImageUpdateTimerTask
		extends TimerTask
	{
		/**
		 * Images found by the latest national and local scans; radarImageUpdate reads both to
		 * choose between the timeout message and hiding the bar.
		 */
		private int nationalRadarImageCount;
		private int localRadarImageCount;

		public synchronized void run()
		{
			radarImageUpdate();
		}
		
		/**
		 * The national scan runs first, then the local scan. Each is a blocking series of HTTP
		 * requests on the timer thread, and invokeLater keeps the queued text changes in order
		 * with the progress values the scans post.
		 */
		public void radarImageUpdate()
		{
			SwingUtilities.invokeLater(() -> {
				OperationsRadar.MAIN.getProgressBar().setVisible(true);
				OperationsRadar.MAIN.getProgressBar().setIndeterminate(false);
				OperationsRadar.MAIN.repaint();
				OperationsRadar.MAIN.validate();
				
				OperationsRadar.MAIN.getProgressBar().setString("Gathering National Radar Images...");
			});
			radarNationalImageUpdate();
			SwingUtilities.invokeLater(() -> OperationsRadar.MAIN.getProgressBar().setString("Gathering Local Radar Images..."));
			radarLocalImageUpdate();
			
			// The bar stays up, indeterminate with a timeout message, only when both scans found
			// nothing; one image from either scan hides it.
			if (nationalRadarImageCount == 0 && localRadarImageCount == 0)
			{
				SwingUtilities.invokeLater(() -> {
					OperationsRadar.MAIN.getProgressBar().setIndeterminate(true);
					OperationsRadar.MAIN.getProgressBar().setString("Timed Out: No Radar Images Gathered!");
				});
			}
			else
			{
				SwingUtilities.invokeLater(() -> {
					OperationsRadar.MAIN.getProgressBar().setVisible(false);
					OperationsRadar.MAIN.repaint();
					OperationsRadar.MAIN.validate();
				});
			}
		}

		private void radarNationalImageUpdate()
		{
			ORNationalRadarFrame nationalRadarPanel = OperationsRadar.MAIN.getNationalRadarFrame();
			ORRadarLabel[] nationalRadarLabels = nationalRadarPanel.getRadarLabels();
			Double nationalRadarZoomFactor = nationalRadarPanel.getRadarZoomFactor();
			// Counting starts from the current time. The same zone is set on the shared formatter,
			// so the stamp in each request matches the calendar.
			GregorianCalendar updateTime = new GregorianCalendar(TimeZone.getTimeZone("United Kingdom/Greenwich"));
			Constants.DATE_FORMAT_NWS.setTimeZone(TimeZone.getTimeZone("United Kingdom/Greenwich"));
			nationalRadarImageCount = 0;
			
			// Size scales with the frame's zoom factor; for example, a factor of 0.5 gives 1700 by
			// 800.
			int nationalRadarWidth = (int)(3400.0 * nationalRadarZoomFactor);
			int nationalRadarHeight = (int)(1600.0 * nationalRadarZoomFactor);

			// At most 359 attempts. i also drives progress values 1 to 359, the first half of the
			// bar's 0 to 720 range.
			for (int i = 1; i < 360; i++)
			{
				// Copied into a final local because the lambda runs later on the event thread,
				// after i has moved on.
				final int progress = i;
				SwingUtilities.invokeLater(() -> OperationsRadar.MAIN.getProgressBar().setValue(progress));
				// Step back one minute per attempt, covering six hours in total
				updateTime.add(GregorianCalendar.MINUTE, -1);
				
				try
				{
					URL radarURL = new URL("http://radar.weather.gov/Conus/RadarImg/Conus_" +
							Constants.DATE_FORMAT_NWS.format(updateTime.getTime())+ "_N0Ronly.gif");
					
					// Only an HTTP 200 answer counts as an image for this minute. Any other
					// answer, or an IOException, moves on to the next earlier minute.
					if (((HttpURLConnection) radarURL.openConnection()).getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND
							&& ((HttpURLConnection) radarURL.openConnection()).getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						// The slot is picked before the count goes up, so the queued update writes
						// the slot this image belongs to. The first hit, the most recent minute,
						// lands in slot 0.
						final ORRadarLabel radarLabel = nationalRadarLabels[nationalRadarImageCount];
						SwingUtilities.invokeLater(() -> {
							radarLabel.setRadarImage(radarURL.toString());
							radarLabel.setRadarImageSize(nationalRadarWidth, nationalRadarHeight);
							radarLabel.setRadarImageOpacity(0.8F);
							radarLabel.setLocation(0, 0);
						});
						nationalRadarImageCount = nationalRadarImageCount + 1;
					}
					else if (i == 359)
					{
						// Reached only when the last attempt misses. Slots from the current count
						// up to 9 get an empty source, which ORRadarLabel turns into a null image,
						// so the loop skips them.
						final int firstEmpty = nationalRadarImageCount;
						SwingUtilities.invokeLater(() -> {
							for (int x = firstEmpty; x < 10; x++)
							{
								nationalRadarLabels[x].setRadarImage("");
								nationalRadarLabels[x].setRadarImageSize(nationalRadarWidth, nationalRadarHeight);
								nationalRadarLabels[x].setLocation(0, 0);
							}
						});
						System.out.println("Time range exceeds 6 hours, not enough national images collected.");
						break;
					}
					// Ten images fill every slot and end the scan early.
					if (nationalRadarImageCount >= 10)
					{
						break;
					}
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			
			// Queued after every label update of this scan, so it runs with the final slot
			// assignments.
			SwingUtilities.invokeLater(() -> nationalRadarPanel.setLatestRadarImageVisible());
		}
		
		private void radarLocalImageUpdate()
		{
			ORLocalRadarFrame localRadarPanel = OperationsRadar.MAIN.getLocalRadarFrame();
			ORRadarLabel[] localRadarLabels = localRadarPanel.getRadarLabels();
			Double localRadarZoomFactor = localRadarPanel.getRadarZoomFactor();
			GregorianCalendar updateTime = new GregorianCalendar(TimeZone.getTimeZone("United Kingdom/Greenwich"));
			Constants.DATE_FORMAT_NWS.setTimeZone(TimeZone.getTimeZone("United Kingdom/Greenwich"));
			localRadarImageCount = 0;

			// A base of 600 by 550, the same size OperationsRadar uses as the cap on the local
			// frame.
			int localRadarWidth = (int)(600.0 * localRadarZoomFactor);
			int localRadarHeight = (int)(550.0 * localRadarZoomFactor);
			
			for (int i = 1; i < 360; i++)
			{
				// Local progress goes on from 361 to 719, the second half of the bar.
				final int progress = 360 + i;
				SwingUtilities.invokeLater(() -> OperationsRadar.MAIN.getProgressBar().setValue(progress));
				// Step back one minute per attempt, covering six hours in total
				updateTime.add(GregorianCalendar.MINUTE, -1);
				
				try
				{
					URL radarURL = new URL("http://radar.weather.gov/ridge/RadarImg/N0R/LOT/LOT_" +
									Constants.DATE_FORMAT_NWS.format(updateTime.getTime())+ "_NOR.gif");
					
					if (((HttpURLConnection) radarURL.openConnection()).getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND
							&& ((HttpURLConnection) radarURL.openConnection()).getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						final ORRadarLabel radarLabel = localRadarLabels[localRadarImageCount];
						SwingUtilities.invokeLater(() -> {
							radarLabel.setRadarImage(radarURL.toString());
							radarLabel.setRadarImageSize(localRadarWidth, localRadarHeight);
							radarLabel.setRadarImageOpacity(0.8F);
							radarLabel.setLocation(0, 0);
						});
						localRadarImageCount = localRadarImageCount + 1;
					}
					else if (i == 359)
					{
						// Same blanking as the national scan, applied to the local slots.
						final int firstEmpty = localRadarImageCount;
						SwingUtilities.invokeLater(() -> {
							for (int x = firstEmpty; x < 10; x++)
							{
								localRadarLabels[x].setRadarImage("");
								localRadarLabels[x].setRadarImageSize(localRadarWidth, localRadarHeight);
								localRadarLabels[x].setLocation(0, 0);
							}
						});
						System.out.println("Time range exceeds 6 hours, not enough local images collected.");
						break;
					}
					if (localRadarImageCount >= 10)
					{
						break;
					}
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			SwingUtilities.invokeLater(() -> localRadarPanel.setLatestRadarImageVisible());
			
			// The warnings overlay is fetched once per scan, after the local images. An answer
			// other than 200 gives it an empty source, which clears any earlier warnings image.
			ORRadarLabel radarWarningsLabel = localRadarPanel.getRadarWarningsLabel();
			
			try	
			{
				URL warningsURL = new URL("http://radar.weather.gov/ridge/Warnings/Short/LOT_Short_Warnings_0.gif");
				
				if (((HttpURLConnection) warningsURL.openConnection()).getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND
						&& ((HttpURLConnection) warningsURL.openConnection()).getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					SwingUtilities.invokeLater(() -> {
						radarWarningsLabel.setRadarImage(warningsURL.toString());
						radarWarningsLabel.setRadarImageSize(localRadarWidth, localRadarHeight);
						radarWarningsLabel.setLocation(0, 0);
					});
				}
				else
				{
					System.out.println("No local radar warnings image collected.");
					SwingUtilities.invokeLater(() -> {
						radarWarningsLabel.setRadarImage("");
						radarWarningsLabel.setRadarImageSize(localRadarWidth, localRadarHeight);
						radarWarningsLabel.setLocation(0, 0);
					});
				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void setPaused(Boolean paused)
	{
		System.out.println("Radar Image Timer Paused = " + paused);
		this.paused = paused;
	}
	
	public boolean isPaused()
	{
		return paused;
	}
	
	public RadarImageUpdateTimerTask getRadarImageUpdateTimerTask()
	{
		return radarImageUpdateTimerTask;
	}
	
	/**
	 * A cancelled TimerTask cannot be scheduled again, so a new task replaces it and is due at
	 * once. A scan already running is not interrupted; because the timer has one thread, the new
	 * scan starts after it.
	 */
	public void radarImageRefresh()
	{
		radarImageUpdateTimerTask.cancel();
		radarImageUpdateTimerTask = new RadarImageUpdateTimerTask();
		schedule(radarImageUpdateTimerTask, 0, 600000);
	}
}
