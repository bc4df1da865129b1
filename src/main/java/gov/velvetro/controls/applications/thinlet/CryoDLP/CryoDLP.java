/*
 * Fetches logged device readings from a web service for a chosen time span and shows them either
 * in a table dialog or as aligned plain text. proceed() reads up to sixteen device rows from the
 * form, builds the column headers and the request address, and hands it to loadBinaryData(), whose
 * worker thread decodes a gzipped object stream, merges samples into time buckets, drops
 * incomplete buckets and fills the chosen dialog. The shared field th holds the current worker:
 * loadBinaryData() refuses to start while it is set, and each worker clears it when done.
 * absoluteTime() and useMillis() later rewrite the first column between relative seconds and
 * formatted dates, and two clipboard methods export the results.
 */
package gov.velvetro.controls.applications.thinlet.CryoDLP;

import gov.velvetro.controls.applications.thinlet.D44.AbstractDLP;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import thinlet.FrameLauncher;
import thinlet.Thinlet;

public class CryoDLP extends AbstractDLP {

	private static final long serialVersionUID = 1L;

	/**
	 * The layout is parsed before init() runs, because init() looks up widgets that the layout
	 * defines; a parse failure is only printed, so init() then runs without those widgets.
	 */
	public CryoDLP() {
		try {
			add(parse("CryoDLP.xml"));
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		context = "http://logger.example/D44/";
		init();
	}

	public static void main(String[] args) {
		CryoDLP dlp = null;
		new FrameLauncher("Cryo D44 Control Panel", dlp = new CryoDLP(), 900, 700);
		if (args.length > 0) {
			if (args[0].startsWith("http://")) {
				dlp.projectURL = args[0];
			} else {
				dlp.projectURL = "http://logger.example/javaapplications/xml_write/cryodlp/" + args[0];
			}
			dlp.doDoOpenReport();
		}
	}
	
	/**
	 * The about dialog is parsed once and cached; if parsing fails, the method returns without
	 * showing anything.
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
	 * Sets the default span to the last 24 hours and passes each of the sixteen name fields, keyed
	 * "0" to "F" by their hex index, through yName with its current text.
	 */
	public void init() {
		controls = new String[]{"save"};
		//---- setting initial values for t1 & t2
		setTime("t1", new Date(System.currentTimeMillis() - 1000L * 60 * 60 * 24)); // 24 hours before now
		setTime("t2", new Date());
		//---- preparing all nodes combobox
		createAllNodesDialog();
		for (int i = 0; i < 16; i++) {
			yName("y name " + Integer.toHexString(i).toUpperCase(), getString(find("y name " + Integer.toHexString(i).toUpperCase()), "text"));
		}
		openUrl = "http://logger.example/SDA_Viewer/cryodlp";
		saveUrl = "http://logger.example/SDA_Viewer/save_cryodlp";
	}

	/**
	 * Set by proceed() from the "use table dialog" checkbox and read later by the worker thread to
	 * choose where the results go.
	 */
	private boolean useTableDialog = true;
	/**
	 * Counts the selected rows with a non-blank name; it sets the width of every row array the
	 * worker builds, so column indexes run from 0 to devNumber - 1.
	 */
	private int devNumber = 0;
	
	/**
	 * The devices, loggers and events lists are built in three passes over the same rows in the
	 * same order, so the header columns line up with the device order sent to the server.
	 */
	public void proceed() {
		initializeContextFromApplet();
		useTableDialog = getBoolean(find("use table dialog"), "selected");
		//---- make up a link
		StringBuffer textHeader = null;
		if (useTableDialog) {
			//---- initialize the dialog
			if (tableDialog == null) {
				try {
					tableDialog = parse("tableDialog.xml");
				} catch (Exception exc) {
					messageBox("tableDialog.xml not found!");
					return;
				}
			}
			// Clearing the rows and header first keeps columns from an earlier run from mixing
			// with the new ones.
			removeAll(find(tableDialog, "table"));
			removeAll(getWidget(find(tableDialog, "table"), "header"));
			setBoolean(find(tableDialog, "absolute time"), "selected", false);
			//---- creating a header
			Object col = create("column");
			setString(col, "text", "Time");
			add(getWidget(find(tableDialog, "table"), "header"), col);
		} else {
			//---- initialize the dialog
			if (textDialog == null) {
				try {
					textDialog = parse("textDialog.xml");
				} catch (Exception exc) {
					messageBox("textDialog.xml not found!");
					return;
				}
			}
			setString(find(textDialog, "results"), "text", "");
			// The "Time" label is padded so that each data line's time field, which is also padded
			// to 24 characters, lines up under it.
			textHeader = new StringBuffer("Time                    \t");
		}
		StringBuffer theLink = new StringBuffer(context);
		// The start and finish bounds are sent as milliseconds since the epoch.
		theLink.append("binary?start=").append(getTime("t1").getTime()).append("&finish=").append(getTime("t2").getTime());
		theLink.append("&devices=");
		boolean flag = false;
		devNumber = 0;
		for (int i = 0; i < 16; i++) {
			if (getBoolean(find("y use " + Integer.toHexString(i).toUpperCase()), "selected")) {
				String dev = getString(find("y name " + Integer.toHexString(i).toUpperCase()), "text").trim();
				if (dev.length() != 0) {
					if (flag) {
						theLink.append(',');
					}
					theLink.append(dev);
					flag = true;
					devNumber += 1;
				}
			}
		}
		theLink.append("&loggers=");
		flag = false;
		for (int i = 0; i < 16; i++) {
			if (getBoolean(find("y use " + Integer.toHexString(i).toUpperCase()), "selected")) {
				String dev = getString(find("y name " + Integer.toHexString(i).toUpperCase()), "text").trim();
				if (dev.length() != 0) {
					int nodeIdx = getInteger(find("y node " + Integer.toHexString(i).toUpperCase()), "selected");
					String nodeId = null;
					if (useTableDialog) {
						//---- creating a header
						Object col = create("column");
						setString(col, "text", dev + "(" + getNode(getString(find("y node " + Integer.toHexString(i).toUpperCase()), "text")) + ")");
						setInteger(col, "width", 120);
						add(getWidget(find(tableDialog, "table"), "header"), col);
					} else {
						//---- creating a header
						String h = dev + "(" + getNode(getString(find("y node " + Integer.toHexString(i).toUpperCase()), "text")) + ")";
						textHeader.append(h);
						// Pads each header name to 20 characters to match the padding applied to
						// the value cells.
						for (int l = h.length(); l < 20; l++) textHeader.append(' ');	// align columns
						textHeader.append('\t');
					}
					// An index of -1 means the node text was typed rather than picked from the
					// list, so the id is looked up by its uppercase text in allNodes.
					if (nodeIdx == -1) {
						String node = getString(find("y node " + Integer.toHexString(i).toUpperCase()), "text").toUpperCase();
						nodeId = allNodes.get(node);
					} else {
						nodeId = getString(getItem(find("y node " + Integer.toHexString(i).toUpperCase()), nodeIdx), "name").trim();
					}
					if (nodeId != null && nodeId.length() != 0) {
						if (flag) {
							theLink.append(',');
						}
						theLink.append(nodeId);
						flag = true;
					}
				}
			}
		}
		// Event properties are joined with '|', unlike the comma-separated devices and loggers.
		theLink.append("&events=");
		flag = false;
		for (int i = 0; i < 16; i++) {
			if (getBoolean(find("y use " + Integer.toHexString(i).toUpperCase()), "selected")) {
				String dev = getString(find("y name " + Integer.toHexString(i).toUpperCase()), "text").trim();
				if (dev.length() != 0) {
					int nodeIdx = getInteger(find("y node " + Integer.toHexString(i).toUpperCase()), "selected");
					if (getProperty(getItem(find("y node " + Integer.toHexString(i).toUpperCase()), nodeIdx), "event") != null) {
						if (flag) {
							theLink.append('|');
						}
						flag = true;
						theLink.append(getProperty(getItem(find("y node " + Integer.toHexString(i).toUpperCase()), nodeIdx), "event"));
					}
				}
			}
		}
		if (!useTableDialog) {
			setString(find(textDialog, "results"), "text", textHeader.toString());
		}
		loadBinaryData(theLink.toString());
	}

	//---- binary format
	private void loadBinaryData(String inputUrl) {
		initializeContextFromApplet();
		setProgress("taking data from server", "stop taking data");
		if (th != null) {
			messageBox("thread is in progress!");
			return;
		}
		Object progress = find(progressDialog, "progress");
		String url = inputUrl;
		long t1 = getTime("t1").getTime();
		long t2 = getTime("t2").getTime();
		Rectangle rec = getBounds();
		if (useTableDialog) {
			setInteger(tableDialog, "width", rec.width - 50);
			setInteger(tableDialog, "height", rec.height - 50);
		} else {
			setInteger(textDialog, "width", rec.width - 50);
			setInteger(textDialog, "height", rec.height - 50);
		}
		add(progressDialog);
		//----
		th = new Thread() {
			public void run() {
				Object startTime = useTableDialog ? find(tableDialog, "start time") : find(textDialog, "start time");
				Object table = useTableDialog ? find(tableDialog, "table") : null;
				setString(startTime, "text", forParse.format(new Date(t1)));
				long precision;
				try {
					// The precision field is read in seconds and scaled by one million, so it is
					// in the same microsecond units as the timestamps in the stream.
					precision = (long) (1000000.0 * Double.parseDouble(getString(find("prec"), "text")));
				} catch (NumberFormatException exc) {
					remove(progressDialog);
					messageBox("Invalid precision");
					th = null;
					return;
				}
				int colN = devNumber;
				Map<Long, float[]> data = new TreeMap<Long, float[]>();
				ObjectInputStream ois = null;
				boolean nodata = true;
				DecimalFormat df = new DecimalFormat("#######0.000");
				try {
					// resolveClass accepts only the JVM names of double[] and long[], so any other
					// serialized class in the response ends the read with InvalidClassException.
					ois = new ObjectInputStream(new GZIPInputStream(new URL(url).openStream())) {
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
							String name = desc.getName();
							if (!"[D".equals(name) && !"[J".equals(name)) {
								throw new InvalidClassException(name, "unexpected class in data stream");
							}
							return super.resolveClass(desc);
						}
					};
					int old = 0;
					try {
						// The stream repeats records of an int column index, a double[] of values
						// and a long[] of timestamps until it ends; the EOFException from readInt
						// is the normal way out and is caught outside. If the worker is
						// interrupted, the loop stops and whatever was already decoded is still
						// filtered and shown.
						for (;;) {
							int trace = ois.readInt(); if (interrupted()) break;
							double[] rawdata = (double[]) ois.readObject(); if (interrupted()) break;
							long[] ms = (long[]) ois.readObject(); if (interrupted()) break;
							nodata = false;
							// Both arrays are delta-coded, so a running sum restores them: ms
							// {100, 5, 5} becomes {100, 105, 110}.
							for (int j = 0; j < rawdata.length; j++) {
								if (j != 0) {
									rawdata[j] += rawdata[j - 1];
									ms[j] += ms[j - 1];
								}
								// Timestamps are in microseconds, so t1 is scaled by 1000 before
								// the offset is divided into buckets. Example: precision 0.5 s
								// gives 500000; with t1 = 1000 ms and ms = 2600000, the key is
								// (2600000 - 1000000) / 500000 = 3. Samples in the same bucket
								// share a row, and a later sample overwrites an earlier one in
								// that column.
								Long ts = new Long((ms[j] - t1 * 1000L) / precision);
								float[] arr = null;
								if (!data.containsKey(ts)) {
									arr = new float[colN];
									Arrays.fill(arr, Float.NaN); // NaN marks missing values
									data.put(ts, arr);
								} else {
									arr = data.get(ts);
								}
								arr[trace] = (float) rawdata[j];
							}
							// Progress is the percentage of the span covered by the last timestamp
							// in the record, and it is updated only after a jump of more than one
							// point, to limit UI updates.
							if (100L * (ms[ms.length - 1] / 1000L - t1) / (t2 - t1) - old > 1) {
								setInteger(progress, "value", old = (int) (
										100L * (ms[ms.length - 1] / 1000L - t1) / (t2 - t1)));
							}
						}
					} catch (OutOfMemoryError exc) {
						messageBox("Out of memory!");
					}
					ois.close();
				} catch (EOFException exc) {
					// end of the stream
				} catch (Exception exc) {
					exc.printStackTrace();
				} finally {
					if (ois != null) {
						try {
							ois.close();
						} catch (Exception eee) {}
					}
					ois = null;
				}
				if (nodata) {
					remove(progressDialog);
					messageBox("No data");
					th = null;
					return;
				}
				//---- filter data
				setProgress("filtering data", "stop filtering data");
				int old = 0;
				// A bucket is removed if any column is still NaN, so only instants at which every
				// selected device has a value survive.
				for (Iterator<Map.Entry<Long, float[]>> iter = data.entrySet().iterator(); iter.hasNext(); ) {
					Map.Entry<Long, float[]> me = iter.next();
					float[] arr = me.getValue();
					Long time = me.getKey();
					long ts = time.longValue(); 
					for (int i = 0; i < arr.length; i++) {
						if (Float.isNaN(arr[i])) {
							iter.remove();
							arr = null;
							break;
						}
					}
					// Converts the bucket key back to milliseconds from t1 and takes its
					// percentage of the span; the expression on the next line is the same value
					// with 100 / 1000 folded into the division by 10.
					if (100L * (ts * precision / 1000L) / (t2 - t1) - old > 1) {
						setInteger(progress, "value", old = (
								(int)(ts * precision / 10L / (t2 - t1))));
					}
				}
				System.gc(); // just in case
				int size  = data.size();
				int i = 0;
				old = 0;
				if (size == 0) {
					remove(progressDialog);
					messageBox("All data is filtered out");
					th = null;
					return;
				}
				//---- preparing data
				setProgress("putting data into table", "stop taking data");
				setInteger(progress, "value", old);
				if (useTableDialog) {
					for (Iterator<Map.Entry<Long, float[]>> iter = data.entrySet().iterator(); iter.hasNext() && !interrupted(); ) {
						Map.Entry<Long, float[]> me = iter.next();
						float[] arr = me.getValue();
						Long time = me.getKey();
						Object row = Thinlet.create("row");
						Object cell = Thinlet.create("cell");
						// The time cell shows seconds relative to t1: key 3 at precision 500000
						// gives 1.0e-6 * 3 * 500000 = 1.500.
						setString(cell, "text", df.format(1.0e-6 * time.longValue() * precision));
						add(row, cell);	
						for (int j = 0; j < arr.length; j++) {
							cell = Thinlet.create("cell");
							setString(cell, "text", df.format(arr[j]));
							add(row, cell);
						}
						add(table, row);
						if (100 * i / size - old > 1) {
							setInteger(progress, "value", old = 100 * i / size);
						}
						i++;
					}
					remove(progressDialog);
					add(tableDialog);
				} else {
					// The text output continues from the header already placed in the results
					// field by proceed().
					StringBuffer newText = new StringBuffer(getString(find(textDialog, "results"), "text"));
					for (Iterator<Map.Entry<Long, float[]>> iter = data.entrySet().iterator(); iter.hasNext() && !interrupted(); ) {
						Map.Entry<Long, float[]> me = iter.next();
						// Entries are removed as they are written to free memory while the text
						// grows.
						iter.remove();
						float[] arr = me.getValue();
						Long time = me.getKey();
						newText.append('\n');
						// Key times precision divided by 1000 gives milliseconds from t1, so this
						// line shows an absolute date and time.
						String buff = forParseWOMS.format(new Date(time.longValue() * precision / 1000L + t1));
						newText.append(buff);
						for (int l = buff.length(); l < 24; l++) newText.append(' ');	// align columns
						newText.append('\t');
						//----
						for (int j = 0; j < arr.length; j++) {
							buff = df.format(arr[j]);
							newText.append(buff);
							for (int l = buff.length(); l < 20; l++) newText.append(' ');	// align columns
							newText.append('\t');
						}
						if (100 * i / size - old > 1) {
							setInteger(progress, "value", old = 100 * i / size);
						}
						i++;
					}
					setString(find(textDialog, "results"), "text", newText.toString());
					data.clear();
					remove(progressDialog);
					add(textDialog);
				}
				th = null;
			}
		};
		th.start();
	}	

	/**
	 * Copies the whole text dialog content, header included.
	 */
	public void putAllToClipboard() {
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		StringSelection ss = new StringSelection(getString(find(textDialog, "results"), "text"));
		cb.setContents(ss, ss);
	}

	/**
	 * Builds tab-separated text with the header names on the first line and then one line per
	 * table row.
	 */
	public void putToClipboard() {
		StringBuffer sb = new StringBuffer();
		Object table = find(tableDialog, "table");
		for (int i = 0; i < getCount(getWidget(table, "header")); i++) {
			if (i != 0) {
				sb.append("\t");
			}
			sb.append(getString(getItem(getWidget(table, "header"), i), "text"));
		}
		sb.append('\n');
		for (int i = 0; i < getCount(table); i++) {
			Object row = getItem(table, i);
			sb.append(getString(getItem(row, 0), "text"));
			for (int j = 1; j < getCount(row); j++) {
				sb.append("\t").append(getString(getItem(row, j), "text"));
			}
			sb.append('\n');
		}
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		StringSelection ss = new StringSelection(sb.toString());
		cb.setContents(ss, ss);
	}

	/**
	 * Rewrites the first column: going to absolute time adds the seconds to the parsed start time
	 * and formats the result; going back subtracts the start time and divides by 1000. The dialog
	 * is hidden while the worker runs and is shown again at the end.
	 */
	public void absoluteTime(final Object o) {
		final boolean toAbsolute = getBoolean(o, "selected");
		Date start;
		try {
			// The start time shown in the dialog is always parsed with forParse, whatever the
			// millis setting.
			start = forParse.parse(getString(find(getParent(o), "start time"), "text"));
		} catch (Exception exc) {
			messageBox("cannot parse start date");
			return;
		}
		setProgress("convert to " + (toAbsolute ? "absolute time" : "relative time"), "stop convert");
		remove(getParent(o));
		add(progressDialog);
		th = new Thread() {
			public void run() {
				SimpleDateFormat sdf = getBoolean(find(getParent(o), "millis"), "selected") ? forParse : forParseWOMS;
				Object progress = find(progressDialog, "progress");
				setInteger(progress, "value", 0);
				if (getParent(o) == tableDialog) {
					Object table = find(tableDialog, "table");
					// Widens the time column for full dates and narrows it for plain seconds.
					setInteger(getItem(getWidget(table, "header"), 0), "width", toAbsolute ? 150 : 80);
					int total = getCount(table);
					int old = 0;
					for (int j = 0; j < total; j++) {
						Object row = getItem(table, j);
						String tok = getString(getItem(row, 0), "text");
						if (tok.length() != 0) {
							if (toAbsolute) {
								// Example: start 10:00:00.000 and token "1.5" give 10:00:01.500,
								// formatted with or without milliseconds as selected.
								setString(getItem(row, 0), "text", sdf.format(new Date(start.getTime() + (long) (1000.0 * Double.parseDouble(tok)))));
							} else {
								try {
									setString(getItem(row, 0), "text", Double.toString(0.001 * (sdf.parse(tok).getTime() - start.getTime())));
								} catch (Exception exc) {
								}
							}
							if (100 * j / total - old > 1) {
								setInteger(progress, "value", old = 100 * j / total);
							}
						}
					}
				} else if (getParent(o) == textDialog) {
					StringBuffer newText = new StringBuffer();
					StringTokenizer st = new StringTokenizer(getString(find(textDialog, "results"), "text"), "\n");
					String line = st.nextToken(); // the header
					newText.append(line).append('\n');
					DecimalFormat df = new DecimalFormat("#######0.000");
					while (st.hasMoreTokens()) {
						line = st.nextToken();
						// The time field is everything before the first tab; the rest of the line,
						// from that tab on, is copied unchanged below.
						String time = line.substring(0, line.indexOf('\t')).trim();
						if (time.length() == 0) continue; // just in case
						if (toAbsolute) {
							try {
								newText.append(time = sdf.format(new Date(start.getTime() + (long) (1000.0 * Double.parseDouble(time)))));
							} catch (Exception ex) {
								newText.append("");
								System.out.println("exception time = " + time);
							}
						} else {
							try {
								newText.append(time = df.format(0.001 * (sdf.parse(time).getTime() - start.getTime())));
							} catch (Exception exc) {
								// If parsing fails, the other format is tried, since the lines may
								// have been written before the millis option was changed.
								sdf = getBoolean(find(getParent(o), "millis"), "selected") ? forParseWOMS : forParse;
								try {
									newText.append(time = df.format(0.001 * (sdf.parse(time).getTime() - start.getTime())));
								} catch (Exception exc1) {
									exc1.printStackTrace();
								}
							}
						}
						for (int l = time.length(); l < 24; l++) newText.append(' ');	// align columns
						newText.append(line.substring(line.indexOf('\t'))).append('\n');
					}
					setString(find(textDialog, "results"), "text", newText.toString());
				}
				remove(progressDialog);
				add(getParent(o));
				th = null;
			}
		};
		th.start();
	}

	/**
	 * Has an effect only while absolute time is shown; relative seconds have no millisecond format
	 * to switch.
	 */
	public void useMillis(final Object o) {
		boolean abs = getBoolean(find(getParent(o), "absolute time"), "selected");
			if (abs) {
			setProgress("convert time format", "stop convert");
			remove(getParent(o));
			add(progressDialog);
			th = new Thread() {
				public void run() {
					// The checkbox already holds its new state, so the source format is the
					// opposite of what it now selects and the target format matches it.
					SimpleDateFormat from = getBoolean(find(getParent(o), "millis"), "selected") ? forParseWOMS : forParse;
					SimpleDateFormat to = getBoolean(find(getParent(o), "millis"), "selected") ? forParse : forParseWOMS;
					Object progress = find(progressDialog, "progress");
					setInteger(progress, "value", 0);
					if (getParent(o) == tableDialog) {
						Object table = find(tableDialog, "table");
						setInteger(getItem(getWidget(table, "header"), 0), "width", 150);
						int total = getCount(table);
						int old = 0;
						for (int j = 0; j < total; j++) {
							Object row = getItem(table, j);
							String tok = getString(getItem(row, 0), "text");
							if (tok.length() != 0) {
								try {
									setString(getItem(row, 0), "text", to.format(from.parse(tok)));
								} catch (Exception pe) {
									pe.printStackTrace();
								}
								if (100 * j / total - old > 1) {
									setInteger(progress, "value", old = 100 * j / total);
								}
							}
						}
					} else if (getParent(o) == textDialog) {
						StringBuffer newText = new StringBuffer();
						StringTokenizer st = new StringTokenizer(getString(find(textDialog, "results"), "text"), "\n");
						String line = st.nextToken(); // the header
						newText.append(line).append('\n');
						while (st.hasMoreTokens()) {
							line = st.nextToken();
							String time = line.substring(0, line.indexOf('\t')).trim();
							if (time.length() == 0) continue; // just in case
							try {
								newText.append(to.format(from.parse(time)));
							} catch (Exception pe) {
								pe.printStackTrace();
							}
							// The padding is based on the length of the old time text, not the
							// reformatted one.
							for (int l = time.length(); l < 24; l++) newText.append(' ');
							newText.append(line.substring(line.indexOf('\t'))).append('\n');
						}
						setString(find(textDialog, "results"), "text", newText.toString());
					}
					remove(progressDialog);
					add(getParent(o));
					th = null;
				}
			};
			th.start();
		}
	}
}
