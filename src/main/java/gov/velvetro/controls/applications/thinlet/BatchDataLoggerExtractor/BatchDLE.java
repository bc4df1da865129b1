/*
 * Builds a window where the user lists device rows, each with a channel range, a logger node and
 * an output filename, then fetches those channels' logged data for a time range and writes it as
 * tab-separated text entries in a zip file. proceed walks the rows of the devices panel, builds a
 * request and one DeviceDescription per row, and hands both to loadBinaryData. Its worker thread
 * posts the request, decodes the gzipped object stream into each description's per-channel lists,
 * then writes one zip entry per output filename. The same rows can be saved to and loaded from a
 * small XML task format through getXML and startElement, with batchDLPSelector telling
 * startElement which handling to use.
 */
package gov.velvetro.controls.applications.thinlet.BatchDataLoggerExtractor;

import gov.velvetro.controls.applications.thinlet.D44.AbstractDLP;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.tools.primitiveCollections.FloatArrayList;
import gov.velvetro.controls.tools.primitiveCollections.IntArrayList;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import thinlet.FrameLauncher;

public class BatchDLE extends AbstractDLP {
	private static final long serialVersionUID = 1L;

	public static Color bkgroung = new Color(0xE6E6E6);

	/**
	 * Parses the window layout from its XML resource, sets context to the base URL that proceed
	 * extends into the request, and runs init; a layout parse error is only printed, so init still
	 * runs.
	 */
	public BatchDLE() {
		super();
		try {
			add(parse("BatchDataLoggerExtractor.xml"));
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		context = "http://logger-host.example/D44/";
		init();
	}

	/**
	 * Initialises ApplicationManager with the command-line arguments, then opens the extractor in
	 * a 970 by 700 frame; an initialisation failure is printed and the window still opens.
	 */
	public static void main(String[] args) {
		try {
			Class.forName("gov.velvetro.controls.framework.ApplicationManager");
			ApplicationManager.init(args);
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		BatchDLE dlp = null;

		new FrameLauncher(
				"Batch Data Logger Extractor", dlp = new BatchDLE(), 970, 700);
	}

	/**
	 * Parses the about dialog once and caches it; a parse failure returns without showing
	 * anything, and the next call tries again.
	 */
	public void about() {
		initializeContextFromApplet();
		if (aboutDialog == null) {
			try {
				aboutDialog = parse("aboutDialog.xml");
			} catch (Exception exc) {
				return;
			}
		}
		add(aboutDialog);
	}

	/**
	 * Defaults the time range to the hour ending now (3600000 ms before the current time), builds
	 * the node dialog, and fills the node choices of the first device row by running yName on its
	 * current text.
	 */
	public void init() {
		setTime("t1", new Date(System.currentTimeMillis() - 3600000));
		setTime("t2", new Date());
		createAllNodesDialog();
		yName("y name 0", getString(find("y name 0"), "text"));

		setBoolean(find("root"), "scrollable", true);
		setBoolean(find("devices holder"), "scrollable", true);
	}

	/**
	 * devNumber totals the channels requested by the last proceed call; startIdx and endIdx hold
	 * the index range of the row it read last.
	 */
	private int devNumber = 0;
	private int startIdx = 0;
	private int endIdx = 0;
	/**
	 * Event name that yName tries to match among the node choices; while it is null, yName only
	 * does the superclass work.
	 */
	private String levt = null;

	/**
	 * Reads each device row, builds the request and the per-row descriptions, then starts the
	 * download. A row begins at a component whose name starts with 'y name' and spans seven
	 * consecutive components: name, start index, end index, node chooser, two skipped fields,
	 * filename. For a row ABC with indices 1 to 3 and node id N, the request gains devices
	 * ABC[1],ABC[2],ABC[3], loggers N,N,N, and the row's event three times separated by '|'.
	 */
	public void proceed() {
		initializeContextFromApplet();

		// The request is context plus 'binary?' and the time range in epoch milliseconds;
		// loadBinaryData later splits it at '?' into URL and POST body.
		StringBuffer theLink = new StringBuffer(context);
		theLink.append("binary?start=").append(getTime("t1").getTime()).append(
				"&finish=").append(getTime("t2").getTime());
		theLink.append("&devices=");

		Object panel = find("devices holder");

		StringBuffer loggers = new StringBuffer("&loggers=");
		StringBuffer events = new StringBuffer("&events=");
		// Reset so that a repeated proceed counts only this request's channels.
		devNumber = 0;

		Object cmp;
		int nodeIdx;
		String dev, fname, nodeName, nodeId, evt;
		// Keyed by DeviceDescription.toString, so rows with the same device, range, node and
		// filename collapse into one entry.
		Map<String, DeviceDescription> devName2FileName = new HashMap<String, DeviceDescription>();
		int order = 0;
		// Holds one {times, values} pair per channel, in the same order the channels are appended
		// to the devices list; the trace number in the server stream indexes this list.
		ArrayList<Object[]> traces = new ArrayList<Object[]>();
		DeviceDescription dd = null;
		for (int cIdx = 0; cIdx < getCount(panel); cIdx++) {
			int dn = 0;
			cmp = getItem(panel, cIdx);
			if (getString(cmp, "name") != null
					&& getString(cmp, "name").startsWith("y name")) {
				dev = getString(cmp, "text").trim();

				cIdx++;
				cmp = getItem(panel, cIdx);
				// A non-numeric start or end text throws NumberFormatException out of proceed
				// before any request is made.
				startIdx = Integer.parseInt(getString(cmp, "text"));

				cIdx++;
				cmp = getItem(panel, cIdx);
				endIdx = Integer.parseInt(getString(cmp, "text"));

				cIdx++;
				cmp = getItem(panel, cIdx);
				nodeIdx = getInteger(cmp, "selected");
				// A selected index of -1 means the node was typed rather than picked, so the
				// chooser's own text is used as the name.
				nodeName = nodeIdx >= 0 ? getString(getItem(cmp, nodeIdx),
						"text").trim() : getString(cmp, "text").trim();

				// Skips the two components between the node chooser and the filename field.
				cIdx += 3;
				fname = getString(getItem(panel, cIdx), "text");
				// An empty filename sends the row to the default.txt zip entry.
				if (fname.trim().length() == 0) {
					fname = "default.txt";
				}

				// Typed node text is upper-cased and looked up in allNodes; a picked node uses the
				// item's name as its id.
				nodeId = null;
				if (nodeIdx == -1) { // not selected
					String node = getString(cmp, "text").toUpperCase();
					nodeId = allNodes.get(node);
				} else {
					nodeId = getString(getItem(cmp, nodeIdx), "name").trim();
				}
				// Any row without a node id aborts the whole proceed with a message, so nothing is
				// requested.
				if (nodeId == null || nodeId.length() == 0) {
					messageBox("cannot find node for " + dev);
					return;
				}

				dd = new DeviceDescription(dev, nodeName, fname, startIdx,
						endIdx, order);
				devName2FileName.put(dd.toString(), dd = new DeviceDescription(
						dev, nodeName, fname, startIdx, endIdx, order));
				
				for (int i = startIdx; i <= endIdx; i++) {
					// A separator goes before every channel except the first channel of the first
					// row, which keeps the list comma-joined across rows.
					if (i > startIdx || order != 0) {
						theLink.append(',');
					}
					theLink.append(dev).append('[').append(i).append(']');
					dn++;
					traces.add(dd.getTrace(i));
				}

				// loggers and events get one entry per channel, so all three lists stay the same
				// length and line up by position.
				for (int i = 0; i < dn; i++) {
					if (i > 0 || order != 0)
						loggers.append(',');
					loggers.append(nodeId);
				}

				evt = (String) getProperty(getItem(cmp, nodeIdx), "event");
				for (int i = 0; i < dn; i++) {
					if (i > 0 || order != 0)
						events.append('|');
					events.append(evt);
				}

				devNumber += dn;
				order++;
			}
		}
		// loggers and events follow devices, so the three parameters come after the times in the
		// body.
		theLink.append(loggers.toString()).append(events.toString());
		traces.trimToSize();

		loadBinaryData(theLink.toString(), devName2FileName, traces);
	}

	/**
	 * One device row: its channel range, logger node name, output filename and column divider,
	 * plus one time list and one value list per channel that the download fills and getNextLine
	 * drains row by row.
	 */
	private static class DeviceDescription {
		String devName;
		String logNode;
		String filename;
		String divider;
		int startIdx;
		int finishIdx;
		int order;

		/**
		 * Uses a tab as the divider.
		 */
		DeviceDescription(String dn, String ln, String fname, int s, int f,
				int o) {
			this(dn, ln, fname, "\t", s, f, o);
		}

		DeviceDescription(String dn, String ln, String fname, String d, int s,
				int f, int o) {
			devName = dn;
			logNode = ln;
			filename = fname;
			divider = d;
			startIdx = s;
			finishIdx = f;
			order = o;
			
			// One list pair per channel, sized finishIdx - startIdx + 1, so indices 3 to 5 give
			// three slots; an end two or more below the start gives a negative size, which throws.
			times = new IntArrayList[finishIdx - startIdx + 1];
			values = new FloatArrayList[finishIdx - startIdx + 1];
			for (int i = 0; i < times.length; i++) {
				times[i] = new IntArrayList(4096, 4096);
				values[i] = new FloatArrayList(4096, 4096);
			}
		}

		/**
		 * curIdx is the sample row that getNextLine writes next; finished and percentage report
		 * the state after the latest call.
		 */
		int curIdx = 0;
		IntArrayList[] times;
		FloatArrayList[] values;
		boolean finished = false;
		double percentage;

		/**
		 * Maps a channel number to its slot by subtracting startIdx, so idx must lie between
		 * startIdx and finishIdx.
		 */
		Object[] getTrace(int idx) {
			return new Object[] {
					times[idx - startIdx],
					values[idx - startIdx] };
		}

		/**
		 * Writes sample curIdx of every channel as a time and a value separated by the divider,
		 * then advances curIdx. The time is the stored int times 0.001, and values go through df
		 * when it is given. A channel that has run out writes a filler instead, either two 999999
		 * fields or blanks, so the columns stay aligned. finished stays true only when every
		 * channel has run out. percentage is the lowest curIdx share among channels still running:
		 * curIdx 50 of 200 samples gives 25.
		 */
		String getNextLine(DecimalFormat df, long t0, boolean fill999) {
			StringBuffer sb = new StringBuffer();
			finished = true;
			percentage = 100;
			for (int i = 0; i < times.length; i++) {
				if (i > 0)
					sb.append(divider);

				if (curIdx < times[i].size()) {
					percentage = Math.min(percentage, 100.0 * (curIdx)
							/ times[i].size());
					finished = false;
					sb.append(0.001 * times[i].get(curIdx)).append(divider);
					if (df != null) {
						sb.append(df.format(values[i].get(curIdx)));
					} else {
						sb.append(values[i].get(curIdx));
					}
				} else {
					if (fill999) {
						sb.append("999999").append("\t").append("999999");
					} else {
						sb.append(' ').append(divider).append(' ');
					}
				}
			}
			curIdx++;
			return sb.toString();
		}

		/**
		 * Writes one Time column and one devName[i] (logNode) column per channel, matching the
		 * pairs that getNextLine writes.
		 */
		String getHeaderLine() {
			StringBuffer sb = new StringBuffer();
			for (int i = startIdx; i <= finishIdx; i++) {
				if (i > startIdx)
					sb.append(divider);
				sb.append("Time").append(divider).append(devName).append('[')
						.append(i).append(']').append(" (").append(logNode)
						.append(")");
			}
			return sb.toString();
		}

		/**
		 * Drops both lists of every channel; getTrace and getNextLine cannot be used afterwards
		 * because the arrays become null.
		 */
		void clear() {
			for (int i = 0; i < times.length; i++) {
				times[i].clear();
				times[i] = null;
				values[i].clear();
				values[i] = null;
			}
			times = null;
			values = null;
		}

		/**
		 * Also serves as the map key in proceed.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(devName).append('[').append(startIdx).append(':').append(
					finishIdx).append("]@").append(logNode).append("-->")
					.append(filename).append('\n');
			return sb.toString();
		}
	}

	/**
	 * Time range captured when the download starts and read by the worker thread for time offsets
	 * and progress.
	 */
	private long t1 = -1;
	private long t2 = -1;
	/**
	 * Limits the missing-logger message in yName to one showing; cleared when a download starts.
	 */
	private boolean messageFired = false;

	/**
	 * Refuses to start while th still holds a worker thread, then shows the progress dialog and
	 * runs the download and zip writing on a new thread. That thread sets th back to null when it
	 * ends, which lets the next call go ahead.
	 */
	private void loadBinaryData(String inputUrl,
			Map<String, DeviceDescription> devName2FileName,
			List<Object[]> traces) {
		initializeContextFromApplet();
		setProgress("taking data from server", "stop taking data");
		if (th != null) {
			messageBox("thread is in progress!");
			return;
		}

		final Object progress = find(progressDialog, "progress");
		final String url = inputUrl;
		t1 = getTime("t1").getTime();
		t2 = getTime("t2").getTime();

		add(progressDialog);

		th = new Thread() {
			public void run() {
				long t0 = System.currentTimeMillis();
				ObjectInputStream ois = null;

				boolean nodata = true;

				try {
					// The part before '?' is the endpoint and the query text is sent as the POST
					// body.
					String[] parts = url.split("\\?");
					pln(parts[0]);
					pln(parts[1]);
					URL sincURL = new URL(parts[0]);
					HttpURLConnection conn = (HttpURLConnection) sincURL
							.openConnection();
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.connect();
					OutputStream os = conn.getOutputStream();
					os.write(parts[1].getBytes());
					os.close();
					// Any status other than 200 ends the download through the general catch, which
					// leads to the No data message.
					if (conn.getResponseCode() != 200) {
						throw new Exception("Response Code is bad:"
								+ conn.getResponseCode());
					}
					// The response is gzip-compressed Java serialization. resolveClass accepts
					// only the double[] ('[D') and long[] ('[J') classes, so any other class in
					// the stream raises InvalidClassException and ends reading.
					ois = new ObjectInputStream(new GZIPInputStream(conn
							.getInputStream())) {
						protected Class<?> resolveClass(ObjectStreamClass desc)
								throws IOException, ClassNotFoundException {
							String name = desc.getName();
							if (!"[D".equals(name) && !"[J".equals(name)) {
								throw new InvalidClassException(name,
										"unexpected class in data stream");
							}
							return super.resolveClass(desc);
						}
					};
					int old = 0;
					try{
					// Each record is an int trace number, a double[] of values and a long[] of
					// times. The loop ends when the stream runs out, which surfaces as
					// EOFException outside it. The interrupted checks between reads let an
					// interrupt of the thread stop the download.
					while (true) {
						int trace = ois.readInt();
						if (interrupted()) {
							break;
						}
						double rawdata[] = ((double[]) ois
								.readObject());
						if (interrupted()) {
							break;
						}
						long ms[] = ((long[]) ois.readObject());
						if (interrupted()) {
							break;
						}

						Object traceData[] = traces.get(trace);
						IntArrayList times = (IntArrayList) traceData[0];
						FloatArrayList vals = (FloatArrayList) traceData[1];
						nodata = false;
						// Both arrays are delta-encoded: each entry is added to the running sum
						// before it, so values 5, 1, -2 become 5, 6, 4. Each time is divided by
						// 1000, offset by t1 and cast to int before it is stored; getNextLine
						// multiplies it by 0.001.
						for (int j = 0; j < rawdata.length; j++) {
							if (j != 0) {
								rawdata[j] += rawdata[j - 1];
								ms[j] += ms[j - 1];
							}
							times.add((int) (ms[j] / 1000 - t1));
							vals.add((float) rawdata[j]);
						}

						// Progress is the mean of each trace's last stored time as a share of t2 -
						// t1, updated only when it has grown by more than one point. With t2 - t1
						// = 3600000 and a mean of 720000 it reads 20. Empty traces count as 0 and
						// pull the mean down.
						long avg = 0;
						for (Iterator tr = traces.iterator(); tr.hasNext();) {
							Object[] a = (Object[]) tr.next();
							IntArrayList b = (IntArrayList) a[0];
							if (b.size() == 0) {
								avg += 0;
							} else {
								avg += b.get(b.size() - 1);
							}
						}
						avg = avg / traces.size();
						// stored times are already relative to t1
						if (100 * avg / (t2 - t1) - old > 1) {
							setInteger(progress,
									"value",
									old = (int) (100 * avg / (t2 - t1)));
						}

					}
					}catch(OutOfMemoryError exc){
						// Running out of memory stops reading but keeps what was decoded, so the
						// zip is still written from it.
						messageBox("Out of memory taking data!");
					}
					
				} catch (EOFException exc) {
				} catch (Exception exc) {
					// End of stream is the normal way out of the read loop, so only other
					// exceptions are printed.
					exc.printStackTrace();
				} finally {
					if (ois != null) {
						try {
							ois.close();
						} catch (Exception eee) {
						}
					}
					ois = null;
				}

				// nodata stays true unless at least one record was decoded; the dialog is removed
				// and th cleared so a new download can start.
				if (nodata) {
					remove(progressDialog);
					messageBox("No data");
					th = null;
					return;
				}

				// A name without .zip gets it appended; a relative name resolves against the
				// working directory.
				String zipFileName = getString(find("zip name"), "text");
				if (!zipFileName.endsWith(".zip")) {
					zipFileName = zipFileName + ".zip";
				}

				// Header text written at the top of every zip entry: when the download began, how
				// long it took, and the requested range.
				StringBuffer commonHeader = new StringBuffer();
				commonHeader.append("Data taking starts at ").append(
						new Date(t0)).append(" and tooks ").append(
						0.001 * ((System.currentTimeMillis() - t0)))
						.append(" seconds\n");
				commonHeader.append("Start time: ").append(new Date(t1)).append(
						" stop time ").append(new Date(t2)).append(" duration ")
						.append(0.001 * (t2 - t1)).append(" seconds\n");

				// Sorting by filename and then by row order puts all devices of one output file
				// next to each other, in the order of their rows.
				List<DeviceDescription> dds = new ArrayList<DeviceDescription>(
						devName2FileName.values());
				Collections.sort(dds, new Comparator() {

					public int compare(Object o1, Object o2) {
						DeviceDescription dd1 = (DeviceDescription) o1;
						DeviceDescription dd2 = (DeviceDescription) o2;

						int c = dd1.filename.compareTo(dd2.filename);
						if (c != 0)
							return c;
						else
							return dd1.order - dd2.order;
					}

				});
				String fname = null;
				ZipOutputStream zos = null;
				pln(dds);
				try {
					zos = new ZipOutputStream(new FileOutputStream(zipFileName));
					// The alvin checkbox selects the fill999 mode of getNextLine for channels that
					// have run out.
					boolean alvin = getBoolean(find("alvin"), "selected");
					// Each pass gathers the run of devices sharing one filename into tmp and
					// writes them as a single zip entry. A device with a new filename is stepped
					// back over with previous, so the next pass starts with it. fname is reset
					// after the entry so that this pass opens a new entry.
					for (ListIterator<DeviceDescription> iter = dds.listIterator(); iter
							.hasNext()
							&& !interrupted();) {
						List<DeviceDescription> tmp = new LinkedList<DeviceDescription>();

						do {
							DeviceDescription dd = iter.next();

							if (fname == null) {
								fname = dd.filename;
								tmp.add(dd);
								zos.putNextEntry(new ZipEntry(fname));
							} else if (fname.equals(dd.filename)) {
								tmp.add(dd);
							} else {
								iter.previous();
								break;
							}
						} while (iter.hasNext());

						setInteger(progress, "value", 0);
						setProgress("writing data to disk: " + fname,
								"stop writing data");

						// Each entry starts with the common header, then one tab-joined header
						// line across its devices.
						zos.write(commonHeader.toString().getBytes());

						StringBuffer sb = new StringBuffer();
						for (ListIterator<DeviceDescription> tmpi = tmp
								.listIterator(); tmpi.hasNext();) {
							if (tmpi.hasPrevious()) {
								sb.append('\t');
							}
							sb.append(tmpi.next().getHeaderLine());
						}
						sb.append('\n');

						zos.write(sb.toString().getBytes());

						// Writes one line per sample row by joining every device's getNextLine
						// output; the line on which all devices have run out is dropped. Progress
						// shows the slowest device.
						boolean finished;
						do {
							finished = true;
							sb = new StringBuffer();
							double percentage = 100;
							for (ListIterator<DeviceDescription> tmpi = tmp
									.listIterator(); tmpi.hasNext();) {
								if (tmpi.hasPrevious()) {
									sb.append('\t');
								}
								DeviceDescription dd = tmpi.next();
								sb
										.append(dd.getNextLine(null, t1, alvin));
								finished &= dd.finished;
								percentage = Math.min(percentage,
										dd.percentage);
							}
							if (!finished) {
								sb.append('\n');
								zos.write(sb.toString().getBytes());
							}
							setInteger(progress, "value", (int) percentage);
						} while (!interrupted() && !finished);
						fname = null;
						zos.closeEntry();
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				} finally {
					if (zos != null) {
						try {
							zos.close();
						} catch (Exception ignore) {
						}
					}
				}

				// Clearing th here frees loadBinaryData for the next request, also after an
				// interrupt or a write error.
				remove(progressDialog);
				th = null;
			}
		};
		th.start();
		// Reset after the thread starts, so yName can show its one-time message again.
		messageFired = false;
	}

	private Pattern emptyStrings = Pattern.compile("(?:(?:NaN)|(?:Inf))",
			Pattern.MULTILINE);

	/**
	 * Appends a device row by cloning the seven components at panel positions 8 to 14, the first
	 * row, which serves as the template. The new row number is the trailing number of the last
	 * component's name plus one, and it replaces the first '0' in each copied name, so 'y node 0'
	 * becomes 'y node 3'. The clones get the row actions, default indices 1 and 36, and the
	 * template filename; the other fields get no text.
	 */
	public void addDeviceLine() {
		Object panel = find("devices holder");
		String tmp = getString(getItem(panel, getCount(panel) - 1), "name");
		tmp = tmp.substring(tmp.lastIndexOf(' ')).trim();
		int idx = Integer.parseInt(tmp) + 1;
		tmp = Integer.toString(idx);

		Object comp = null;
		for (int i = 0; i < 7; i++) {
			Object c = getItem(panel, 8 + i);
			comp = create(getClass(c));
			setString(comp, "name", getString(c, "name").replaceFirst("0", tmp));
			setBoolean(comp, "editable", getBoolean(c, "editable"));
			switch (i) {
			case 0: {
				setMethod(comp, "action", "yName(this.name, this.text)", comp,
						this);
				break;
			}
			case 1: {
				setString(comp, "text", "1");
				break;
			}
			case 2: {
				setString(comp, "text", "36");
				break;
			}
			case 3:
				setMethod(comp, "action", "selectNode(this, this.text)", comp,
						this);
				break;
			case 6:
				setString(comp, "text", getString(c, "text"));
				break;
			}

			add(panel, comp);
		}
	}

	private JFileChooser chooser = null;

	/**
	 * Accepts directories so the chooser can navigate, and any file whose name ends in 'zip'.
	 */
	private FileFilter zipFilter = new FileFilter() {
		public final boolean accept(File f) {
			if (f.isDirectory())
				return true;
			if (f.getName().endsWith("zip"))
				return true;
			return false;
		}

		public final String getDescription() {
			return "zip files";
		}
	};

	private FileFilter xmlFilter = new FileFilter() {
		public final boolean accept(File f) {
			if (f.isDirectory())
				return true;
			if (f.getName().endsWith("xml"))
				return true;
			return false;
		}

		public final String getDescription() {
			return "xml files";
		}
	};

	/**
	 * After the superclass handling, picks the first node choice of row 0 whose event equals levt
	 * ignoring case, whatever row n names. When none matches, it warns once, until the next
	 * download resets messageFired.
	 */
	public void yName(String n, String value) {
		super.yName(n, value);
		if (levt != null) {
			boolean found = false;
			for (int i = 0; i < getCount(find("y node 0")); i++) {
				if (levt.equalsIgnoreCase((String) getProperty(getItem(
						find("y node 0"), i), "event"))) {
					found = true;
					setInteger(find("y node 0"), "selected", i);
					setString(find("y node 0"), "text", getString(getItem(find(
							"y node 0"), i), "text"));
					break;
				}
			}
			if (!messageFired && !found) {
				messageBox("data logger with selected frequency\n"
						+ "not found for this device!");
				messageFired = true;
			}
		}
	}

	public static void pln(Object o) {
		System.out.println(o);
	}

	/**
	 * Reuses one chooser for the zip and XML dialogs and switches its filter each time; the chosen
	 * absolute path goes into the zip name field, which the worker thread reads when writing.
	 */
	public void selectZipFile() {
		if (chooser == null) {
			chooser = new JFileChooser();
		}
		chooser.setFileFilter(zipFilter);
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		setString(find("zip name"), "text", chooser.getSelectedFile()
				.getAbsolutePath());
	}

	/**
	 * Switching to tab 0 rebuilds the device rows from the XML text, and switching to tab 1
	 * refreshes that text from the rows. On a parse error the tab is set back to 1 so the text can
	 * be corrected. batchDLPSelector is set only while parsing and reset in finally, so later
	 * parses use the superclass handling.
	 */
	public void changeTab() {
		switch (getSelectedIndex(find("the tab"))) {
		case 0: {
			try {
				batchDLPSelector = true;
				parseXML(new ByteArrayInputStream(getString(find("xml"),
						"text").getBytes()));
			} catch (Exception exc) {
				exc.printStackTrace();
				messageBox("Cannot parse that XML");
				setInteger(find("the tab"), "selected", 1);
			} finally {
				batchDLPSelector = false;
			}
			break;
		}
		case 1: {
			setString(find("xml"), "text", getXML());
			break;
		}
		}
	}

	/**
	 * Serialises the zip name and every device row as a dl-task element with one device element
	 * per row, the format that startElement reads back. Rows are located the same way proceed
	 * finds them. Values are written between single quotes as they are, and a null event is
	 * appended as the text null, which startElement turns back into null.
	 */
	private String getXML() {
		Object panel = find("devices holder");

		StringBuffer sb = new StringBuffer();
		Object cmp;
		int startIdx;
		int endIdx;
		int nodeIdx;
		String dev, fname, nodeName, evt, nodeId;
		int order = 0;

		// Backslashes become forward slashes in the stored zip name; an empty name is saved as
		// unknown.zip.
		String zipfname = getString(find("zip name"), "text");
		if (zipfname.trim().length() == 0)
			zipfname = "unknown.zip";
		sb.append("<dl-task zip-fname='").append(zipfname.replace('\\', '/'))
				.append("'>\n");
		for (int cIdx = 0; cIdx < getCount(panel); cIdx++) {
			cmp = getItem(panel, cIdx);
			if (getString(cmp, "name") != null
					&& getString(cmp, "name").startsWith("y name")) {
				dev = getString(cmp, "text").trim();

				cIdx++;
				cmp = getItem(panel, cIdx);
				startIdx = Integer.parseInt(getString(cmp, "text"));

				cIdx++;
				cmp = getItem(panel, cIdx);
				endIdx = Integer.parseInt(getString(cmp, "text"));

				cIdx++;
				cmp = getItem(panel, cIdx);
				nodeIdx = getInteger(cmp, "selected");

				nodeName = nodeIdx > 0 ? getString(getItem(cmp, nodeIdx),
						"text").trim() : getString(cmp, "text").trim();
				// Keeps only the node text before '(' as loggerName, so 'ABC(x)' becomes 'ABC'.
				nodeName = nodeName.substring(0, nodeName.indexOf('('));

				cIdx += 3;
				fname = getString(getItem(panel, cIdx), "text");
				if (fname.trim().length() == 0) {
					fname = "default.txt";
				}

				evt = (String) getProperty(getItem(cmp, nodeIdx), "event");

				nodeId = null;
				if (nodeIdx == -1) { // not selected
					String node = getString(cmp, "text").toUpperCase();
					nodeId = allNodes.get(node);
				} else {
					nodeId = getString(getItem(cmp, nodeIdx), "name").trim();
				}

				sb.append("    <device name='").append(dev).append(
						"' startIdx='").append(startIdx).append(
						"' finishIdx='").append(endIdx).append("' ");
				sb.append("loggerId='").append(nodeId).append("' loggerName='")
						.append(nodeName).append("' event='").append(evt);
				sb.append("' filename='").append(fname).append("'/>\n");
				order++;
			}
		}
		sb.append("</dl-task>\n");

		return sb.toString();
	}

	private int devorder = 0;
	private boolean batchDLPSelector = false;

	/**
	 * While batchDLPSelector is set, handles the task format instead of the superclass elements.
	 * dl-task resets the panel to its first row and sets the zip name. Each device element fills
	 * the next row and adds a row when one is missing. Any other element throws.
	 */
	public void startElement(String name, Hashtable aList) {
		if (!batchDLPSelector) {
			super.startElement(name, aList);
		} else {
			if ("dl-task".equals(name)) {
				setString(find("zip name"), "text", aList.get("zip-fname")
						.toString());
				devorder = 0;
				// Removes rows from 1 upward until a name is missing; row 0 stays as the template
				// that addDeviceLine copies. The name cache is cleared so find stops returning
				// removed components.
				for (int i = 1; find("y name " + i) != null; i++) {
					remove(find("y name " + i));
					remove(find("y start " + i));
					remove(find("y end " + i));
					remove(find("y node " + i));
					remove(find("y units " + i));
					remove(find("y description " + i));
					remove(find("y filename " + i));
				}
				clearName2CompCache();
				return;
			}
			if ("device".equals(name)) {
				if (find("y name " + (devorder)) == null) {
					addDeviceLine();
				}
				setString(find("y name " + (devorder)), "text", aList.get(
						"name").toString());
				setString(find("y start " + (devorder)), "text", aList.get(
						"startIdx").toString());
				setString(find("y end " + (devorder)), "text", aList.get(
						"finishIdx").toString());
				setString(find("y filename " + (devorder)), "text", aList.get(
						"filename").toString());
				// The flag is cleared around yName so element callbacks it may trigger reach the
				// superclass handler, then set again for the rest of the task.
				batchDLPSelector = false;
				yName("y name " + devorder, aList.get("name").toString());
				batchDLPSelector = true;
				Object evt = aList.get("event");
				if (evt.equals("null"))
					evt = null;
				// With a loggerId, picks the node whose name equals it and whose event matches,
				// unless the event was written as null. Without one, picks the first node whose
				// text starts with loggerName, ignoring case. No match leaves the chooser as yName
				// set it.
				for (int i = 0; i < getCount(find("y node " + (devorder))); i++) {
					if (aList.get("loggerId") != null) {
						if (getString(getItem(find("y node " + (devorder)), i),
								"name").equals(aList.get("loggerId"))
								&& (evt == null || evt.equals(getProperty(
										getItem(find("y node " + (devorder)), i),
										"event")))) {
							setInteger(find("y node " + (devorder)),
									"selected", i);
							setString(find("y node " + (devorder)), "text",
									getString(getItem(find("y node "
											+ (devorder)), i), "text"));
							break;
						}
					} else if (getString(
							getItem(find("y node " + (devorder)), i), "text")
							.toUpperCase().startsWith(
									aList.get("loggerName").toString()
											.toUpperCase().trim())) {
						setInteger(find("y node " + (devorder)), "selected", i);
						setString(find("y node " + (devorder)), "text",
								getString(getItem(find("y node " + (devorder)),
										i), "text"));
						break;
					}
				}

				devorder++;
				return;
			}
			throw new RuntimeException("Unknown element:" + name);
		}
	}

	/**
	 * Writes getXML output to the chosen file, adding .xml when it is missing; a write failure
	 * shows a message and skips the success message.
	 */
	public void saveXML() {
		if (chooser == null) {
			chooser = new JFileChooser();
		}
		chooser.setFileFilter(xmlFilter);
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		String fname = chooser.getSelectedFile().getAbsolutePath();
		if (!fname.endsWith(".xml")) {
			fname = fname + ".xml";
		}

		try {
			FileOutputStream fos = new FileOutputStream(fname);
			fos.write(getXML().getBytes());
			fos.close();
		} catch (Exception exc) {
			exc.printStackTrace();
			messageBox("XML file was NOT saved!");
			return;
		}
		messageBox("XML file was saved succesfully!");
	}

	/**
	 * Parses the chosen file through startElement with batchDLPSelector set, and resets it in
	 * finally whatever the outcome; the device rows are replaced by those in the file.
	 */
	public void loadXML() {
		if (chooser == null) {
			chooser = new JFileChooser();
		}
		chooser.setFileFilter(xmlFilter);
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		try {
			FileInputStream fos = new FileInputStream(chooser
					.getSelectedFile());
			batchDLPSelector = true;
			parseXML(fos);
			fos.close();
		} catch (Exception exc) {
			exc.printStackTrace();
			messageBox("XML file was NOT sucessfully loaded!");
			return;
		} finally {
			batchDLPSelector = false;
		}
		messageBox("XML file was succesfully loaded!");
	}

}
