/*
 * Runs one data request per startJob on a background thread. The thread posts the XML job request
 * to a servlet whose address comes from a resource bundle, then reads back a gzip-compressed
 * object stream. Each record gives a trace index followed by a double[] of values and a long[] of
 * times, both as differences, which the thread sums back into running values, queues into that
 * device's trace and adds to the plot window. stopJobs clears the thread's flag so reading ends at
 * the next record, and end of stream or a setup failure notifies the listener passed in.
 */
package gov.velvetro.controls.applications.SDAViewer;

import gov.velvetro.controls.tools.plotWrappers.SnapFTPTrace;
import gov.velvetro.controls.tools.plotWrappers.SnapPlotGUI;

import java.awt.event.ActionListener;
import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.zip.GZIPInputStream;

import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Class for getting data from web servlet.
 */
public class WebBinaryDataGetter extends SDASnapBinaryDataGetter {

	// get the url from properties
	protected String urlBase=null;
	{
		// A missing bundle or binary_servlet key prints the error and exits the whole JVM with
		// status 0.
		try{
			ResourceBundle rb = 
			    ResourceBundle.getBundle("gov.velvetro.controls.applications.SDAViewer.sdaTreeServlets");
			 urlBase = rb.getString("binary_servlet");
			 }
			 catch(Exception E){
			 	System.out.println("WebBinaryDataGetter exception: "+E);
				 System.exit(0);
							 }		
	}		

  
  protected static class ReceiverThread extends Thread {
  	
  	/**
  	 * One trace per snap or ftp element of the request, with all snap elements first; devNames is
  	 * the parallel array of plot labels.
  	 */
  	protected SnapFTPTrace[] traces;
  	protected SnapPlotGUI plotWindow;
  	protected ActionListener al;

  	protected String urlBase = null;

	protected ObjectInputStream ois=null;
  	
  	protected Document req = null;
	protected String[] devNames = null;
  	
	// cleared by stopJobs to stop reading
  	protected boolean flag = true;

	public ReceiverThread(Document jobRequest, SnapPlotGUI plotWindow, ActionListener al, String urlBase) {
    	this.urlBase = urlBase;
		this.plotWindow = plotWindow;
		this.al = al;
		this.req=jobRequest;
		flag = true;
	}
	
	public void run(){
		try{
		    URL url = new URL(urlBase);
		    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		    conn.setRequestMethod("POST");
		    conn.setDoOutput(true);
		    conn.setDoInput(true);
		    conn.connect();
		    // Write to the URL in XML format
		    org.jdom.output.XMLOutputter out = new org.jdom.output.XMLOutputter();
		    out.setIndent(true);
		    out.setIndentSize(4);
		    out.setNewlines(true);
		    out.output(this.req, conn.getOutputStream());
		    int devCount = 0;
			// The order matters because the record indices from the server are matched against it:
			// snap elements first, then ftp.
			List<Element> l = new ArrayList<Element>(req.getRootElement().getChildren("snap")); 
			l.addAll(req.getRootElement().getChildren("ftp"));
			traces = new SnapFTPTrace[l.size()];
			devNames = new String[l.size()];
			for (int i=0;i<traces.length;i++)
			{
				traces[i] = new SnapFTPTrace();
				traces[i].setBehaviour(1);			
				Element el = l.get(i);
				// Label example: name X, fa 1, ca 2, sa 3 gives "X (1:2:3)".
				devNames[i] = 	el.getAttributeValue("name")+" ("+ 
								el.getAttributeValue("fa")+":"+
								el.getAttributeValue("ca")+":"+
								el.getAttributeValue("sa")+")";
				// The check fires on the 26th element, after its trace is built; the dialog is
				// shown and the thread ends before reading any response.
				if (++devCount>25)
				{
					JOptionPane.showMessageDialog(null,"Too many devices - more then 25. Please select smaller amount of devices to plot!");
					return;
				}
			}
			// A stopJobs call during setup skips reading the response entirely.
			if (!flag) return;
			try{
				ois = new ObjectInputStream(new GZIPInputStream(conn.getInputStream())) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						String name = desc.getName();
						if (!name.equals(double[].class.getName()) && !name.equals(long[].class.getName()))
							throw new InvalidClassException(name, "unexpected class in data stream");
						return super.resolveClass(desc);
					}
				};
				while(flag)
				{
					// Index of the trace this record belongs to. The loop counts non-null traces,
					// and every slot was filled above, so cur ends equal to j; e.g. j = 2 steps
					// cur through 0, 1, 2 and stops when j reaches 0.
					int j = ois.readInt();
					int cur = 0;
					for (;cur<traces.length && j>0;cur++)
						if (traces[cur]!=null) j--; 
					
					double[] data = null;
					long[] micros = null;
					try {
						data = (double[])ois.readObject();
						micros = (long[])ois.readObject();
					} catch (Exception e) {
						// A record whose arrays cannot be read is dropped, and the loop goes on to
						// the next index.
						data=null; micros = null;
					}
					if (micros!=null && data!=null)
					{
						// Both arrays are turned back into running sums in place; micros {100, 5,
						// 5} becomes {100, 105, 110}, and data is summed the same way.
						for (int i=1;i<micros.length;i++)
						{
							micros[i]+=(micros[i-1]);
							data[i]+=(data[i-1]);
						}
						traces[cur].queueTrace(micros.length,micros,null,data,false);
						if (!plotWindow.containTrace(traces[cur])) {
							plotWindow.addTrace(devNames[cur],traces[cur]);
						}
						// Axis limits follow the incoming data only while the plot holds a single
						// trace. Time X axes get five time labels between the trace's start and
						// finish.
						if (traces[cur].isLimitsChanged() && plotWindow.countTraces()==1)
						{
							plotWindow.setYExtrema(traces[cur].getMinY(),traces[cur].getMaxY());
							if (traces[cur].getXIsTime()) {
								plotWindow.setTimeLabels(5,traces[cur].getStartTime(),traces[cur].getFinishTime());
							} else {
								plotWindow.setExtrema(traces[cur].getMinX(),traces[cur].getMaxX());
							}
							traces[cur].resetLimitsChanged();
						}
					}
				}
			}
			catch (EOFException ioe){
				// End of stream is the normal finish, so the listener is told if one was given.
				if (al != null) al.actionPerformed(null);
			}
			catch (IOException ioe) {
				// Other read errors are only printed, and the listener is not notified.
				ioe.printStackTrace();
			} finally {
				ois.close();
			}
		}
		catch (Exception e){
			e.printStackTrace();
			// Setup failures such as a bad URL or a connection error are printed and also reported
			// to the listener.
			if (al != null) al.actionPerformed(null);
		}
	}
  }

  protected ReceiverThread thread = null;
  
  /**
   * Needs a prior startJob, since it dereferences thread. The flag is checked only between
   * records, so a read in progress finishes first, while the listener is notified at once.
   */
  public void stopJobs()
  {
		thread.flag = false;
		if (al!=null) al.actionPerformed(null);
  }
  
  public void startJob(Document jobRequest , SnapPlotGUI plotWindow) {	
		try {
			InetAddress.getLocalHost();
		} catch (Exception exc) {
		}
	
		// Each call replaces thread with a new one, so stopJobs reaches only the latest job.
		thread = new ReceiverThread(jobRequest,plotWindow,al,urlBase);
		thread.start();
	}
}
