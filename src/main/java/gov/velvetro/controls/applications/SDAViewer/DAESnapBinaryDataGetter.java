/*
 * Builds and runs data acquisition jobs for the snap and ftp devices listed in a request document.
 * For each device it registers a plot trace with a PlotUtil bound to the given plot window. Jobs
 * stay in jobs until each is removed through jobCompleted. When the list empties, the inherited
 * listener al fires with a null event. stopJobs asks every held job to stop.
 */
package gov.velvetro.controls.applications.SDAViewer;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.SavedDataSource;
import gov.velvetro.controls.daq.events.SavedDataEvent;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.tools.plotWrappers.LightPlotDisposition;
import gov.velvetro.controls.tools.plotWrappers.PlotUtil;
import gov.velvetro.controls.tools.plotWrappers.SnapFTPTrace;
import gov.velvetro.controls.tools.plotWrappers.SnapPlotGUI;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.Element;

public class DAESnapBinaryDataGetter extends SDASnapBinaryDataGetter implements DaqJobCompletion {

	/**
	 * Created on first need and reused by every later job, across calls.
	 */
	protected DaqUser user = null;

	protected ArrayList<DaqJob> jobs = new ArrayList<DaqJob>();

	/**
	 * stat is ignored, so any completion removes the job whatever its status.
	 */
	public void jobCompleted(DaqJob dj, int stat) {
		jobs.remove(dj);
		if (jobs.size() == 0) {
			if (al != null) {
				al.actionPerformed(null);
			}
		}
	}

	public void stopJobs() {
		// Failures are swallowed for each job, so one failed stop does not keep the others from
		// being asked.
		for (int i = 0; i < jobs.size(); i++) {
			try {
				DaqJob dj = jobs.get(i);
				dj.stop();
			} catch (Exception cae) {
			}
		}
	}

	public void startJob(Document jobRequest, SnapPlotGUI plotWindow) {
		System.out.println("Hello from startJob!");
		PlotUtil pu = new PlotUtil(plotWindow);
		// Add traces to Snap Plotter and create the acquisition jobs
		int devCount = 0;
		// get snap devices first:
		Iterator<Element> iter = jobRequest.getRootElement().getChildren("snap").iterator();
		while (iter.hasNext()) {
			try {
				// A missing fi, ci or name attribute throws, and the catch below skips just this
				// element.
				Element el = iter.next();
				SnapFTPTrace tr = new SnapFTPTrace();
				tr.setBehaviour(1);

				SavedDataEvent sde = new SavedDataEvent(el.getAttribute("fi").getIntValue(),
						el.getAttribute("ci").getIntValue());
				LightPlotDisposition to = new LightPlotDisposition(pu);
				DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(to);
				SnapRequest spr = new SnapRequest(el.getAttributeValue("name").trim(), dcd);
				DataSource from = new SavedDataSource("ColliderShot");
				// The trace is registered before the limit check, so the 26th device is registered
				// but gets no job.
				pu.registerTrace(spr, tr);

				devCount++;
				// Only snap elements count here. On the 26th, devCount becomes 26, the queued jobs
				// are cleared, and the method returns before any job starts, ftp ones included.
				if (devCount > 25) {
					JOptionPane.showMessageDialog(null,
							"Too many devices - more then 25. Please select smaller amount of devices to plot!");
					jobs.clear();
					return;
				}
				if (user == null)
					user = new DaqUser("snap_viewer", "snaphost.example");
				DaqJob dj = new DaqJob(from, dcd, spr, sde, user, new DaqJobControl(this, null, null, true));

				// Jobs are only queued here, so the limit check can still discard the whole batch.
				jobs.add(dj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// get ftp devices now:
		Iterator<Element> iter1 = jobRequest.getRootElement().getChildren("ftp").iterator();
		while (iter1.hasNext()) {
			try {
				Element el = iter1.next();
				SnapFTPTrace tr = new SnapFTPTrace();
				tr.setBehaviour(6);

				SavedDataEvent sde = new SavedDataEvent(el.getAttribute("fi").getIntValue(),
						el.getAttribute("ci").getIntValue());
				LightPlotDisposition to = new LightPlotDisposition(pu);
				DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(to);
				// The class code is derived from the trimmed name, the scope is 0.0, and ftp
				// devices are not counted against the limit.
				FTPRequest spr = new FTPRequest(el.getAttributeValue("name").trim(),
						FTPRequest.ftpNameToClassCode(el.getAttributeValue("name").trim()), new FTPScope(0.0), dcd);
				DataSource from = new SavedDataSource("ColliderShot");
				pu.registerTrace(spr, tr);

				if (user == null)
					user = new DaqUser("snap_viewer", "snaphost.example");
				DaqJob dj = new DaqJob(from, dcd, spr, sde, user, new DaqJobControl(this, null, null, true));

				jobs.add(dj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// execute all jobs created
		Iterator<DaqJob> iter2 = jobs.iterator();

		// Jobs start only after all of them are queued; start errors are ignored.
		while (iter2.hasNext()) {
			try {
				DaqJob dj = iter2.next();
				dj.start();
			} catch (Exception e) {
			}
		}
	}
}
