/*
 * Runs DAQ jobs that replay saved collider-shot data for each device listed in an XML request
 * body, and returns every job's plot output as one gzip-compressed Java object stream. doPost
 * parses the body, starts one DaqJob per "snap" element and then one per "ftp" element, and gives
 * each a PlotToStreamDisposition that writes to the same ObjectOutputStream. It tags each with a
 * running index. It then waits for every started job before it closes the stream, so all output is
 * in place before the gzip trailer is written.
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.datasource.SavedDataSource;
import gov.velvetro.controls.daq.events.SavedDataEvent;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.webapps.D44.PlotToStreamDisposition;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SDASnapBinaryDataServlet extends HttpServlet {
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		doPost(req,resp);
	}

	/**
	 * Passes each write, flush and close on to the wrapped stream and adds the number of bytes
	 * written to counter: one for the single-byte write, the length written for the array forms.
	 */
	public static class CounterOutputStream extends OutputStream {
		long counter = 0;
		OutputStream os = null;
		public CounterOutputStream(OutputStream os) {
			this.os = os;
		}
		public void close() throws IOException {
			os.close();
		}
		public void flush() throws IOException {
			os.flush();
		}
		public void write(byte[] b) throws IOException {
			os.write(b);
			counter += b.length;
		}
		public void write(byte[] b, int off, int len) throws IOException {
			os.write(b, off, len);
			counter += len;
		}
		public void write(int b) throws IOException {
			os.write(b);
			counter++;
		}
		
	}

    /**
     * Uses the X-Forwarded-For header when present, so a proxied request names the client rather
     * than the proxy, and otherwise uses the remote address. A reverse lookup turns it into a host
     * name; if the lookup throws, the address text is returned as it is.
     */
    public String clientHostName(HttpServletRequest request) {
        String clientHostName = request.getHeader("X-Forwarded-For");
        if (clientHostName == null)
            clientHostName = request.getRemoteAddr();
       try {
          clientHostName = InetAddress.getByName(clientHostName).getHostName();
       } catch (Exception ignore) { }      // fall back to IP number
       return clientHostName;
    }

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		DaqJob dj = null;
		try {
			Document doc;
			// A DocumentBuilder is not thread-safe, and servlet threads share this one builder, so
			// each parse holds its lock.
			synchronized (XmlUtils.getBuilder()) {
				doc = XmlUtils.getBuilder().parse(req.getInputStream());
			}
			DaqUser user = null;
			resp.setContentType("application/octet-stream");
			resp.setBufferSize(128);
			OutputStream os = resp.getOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(os);
			ObjectOutputStream dos = new ObjectOutputStream(gzip);

			// Gives each element's output an index. Both loops share it, and it goes up even when
			// an element fails, so two snap elements and one ftp element get 0, 1 and 2 whatever
			// their outcome.
			int i = 0;
			List<DaqJob> jobs = new ArrayList<DaqJob>();

			NodeList nl = doc.getElementsByTagName("snap");
			for (int idx = 0; idx < nl.getLength(); idx++) {
				try {
					Element el = (Element) nl.item(idx);
					// fi and ci must parse as integers; a missing or bad attribute throws, and the
					// catch below logs it and skips only this element.
					SavedDataEvent sde = new SavedDataEvent(Integer.parseInt(el.getAttribute("fi")), Integer.parseInt(el.getAttribute("ci")));

					PlotToStreamDisposition dest = new PlotToStreamDisposition(i, dos);
					GenericPlotDisposition genericPD = new GenericPlotDisposition();
					genericPD.establishCallback(dest);
			
					SnapRequest sr = new SnapRequest(el.getAttribute("name").trim(), genericPD);
					DataSource from = new SavedDataSource("ColliderShot");
					// Created on the first snap element that gets this far and shared by all later
					// snap jobs; ftp jobs use their own user instead.
					if (user == null)
						user = new DaqUser("webtest", "daqhost05.example");
					dj = new DaqJob(from, genericPD, sr, sde, user, new DaqJobControl(null, null, null, true));
					// The disposition is tied to its job before start, so the job is attached
					// before it can deliver data.
					dest.setMyJob(dj);
					dj.start();
					jobs.add(dj);
				} catch (Exception e) {
					e.printStackTrace();
				}
				i++;
			}
			
			nl = doc.getElementsByTagName("ftp");
			for (int idx = 0; idx < nl.getLength(); idx++) {
				try {
					Element el = (Element) nl.item(idx);
					SavedDataEvent sde = new SavedDataEvent(Integer.parseInt(el.getAttribute("fi")), Integer.parseInt(el.getAttribute("ci")));
					PlotToStreamDisposition dest = new PlotToStreamDisposition(i, dos);
					GenericPlotDisposition genericPD = new GenericPlotDisposition();
					genericPD.establishCallback(dest);
				
					FTPRequest fr = new FTPRequest(el.getAttribute("name").trim(), FTPRequest.ftpNameToClassCode(el.getAttribute("name").trim()), new FTPScope(0.0), genericPD);
					DataSource from = new SavedDataSource("ColliderShot");
					// The web-app user is named from the context path without its leading slash
					// and from the client's host name.
					dj = new DaqJob(from, genericPD, fr, sde, DaqWho.getWebAppDaqUser(req.getContextPath().substring(1), clientHostName(req)), new DaqJobControl(null, null, null, true));
					dest.setMyJob(dj);
					dj.start();
					jobs.add(dj);
				} catch (Exception e) {
					e.printStackTrace();
				}
				i++;
			}
			
			// Waits for jobs in the order they started; a failed wait is logged and the loop moves
			// on, so every job has ended before the stream is closed.
			while (jobs.size() != 0) {
				dj = jobs.remove(0);
				try {
					dj.waitForCompletion();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			dos.flush();
			// Closing the object stream also finishes the gzip stream and closes the response
			// output.
			dos.close();
			try {
				// The shared user's resources are released only when it has no jobs left; any
				// error here is ignored.
				if ((user != null) && (user.jobList().size() == 0))
					user.releaseResources();
			} catch (Exception ignore) { }
		} catch (Exception e) {
			e.printStackTrace();
			// Failures outside the per-element handling, such as a parse error, reach the
			// container as a ServletException.
			throw new ServletException(e);
		}
	}
}
