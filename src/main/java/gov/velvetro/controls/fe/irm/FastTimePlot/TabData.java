/*
 * Asks the user for a file with a save dialog, then writes a line holding the plot file name and
 * user name, followed by a column header row chosen by plotType. The writer, column count,
 * delimiter choice and file stay in fields. run, executed as a thread after construction, writes
 * the data rows from the JobControl or NTFIntFrame arrays in the same column order. A null file
 * marks a cancelled dialog, and run then writes nothing.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import gov.velvetro.controls.fe.irm.NTFInterLocks.NTFIntFrame;
import gov.velvetro.controls.fe.irm.ParamPage.DBDataAccess;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * The Class TabData saves data to file in tab or space delimited format.
 */
public class TabData extends Thread implements FTPConstants {

	/** The chooser. */
	JFileChooser chooser;

	/** The out. */
	FileWriter out = null;

	/** The table. */
	JTable table;

	/** The tab file name. */
	String tabFileName;

	/** The plot file name. */
	String plotFileName;

	/** The plot type. */
	int plotType;

	/** The count. */
	int count;

	/** The names. */
	Vector<String> names;

	/** The job control. */
	JobControl jobControl;

	/** The nTF int frame. */
	NTFIntFrame ntfIntFrame;

	/** The path. */
	String path;

	/** The current name. */
	String currentName;

	/** The tab. */
	boolean tab;

	/** The continus save. */
	boolean continusSave = false;

	/** The file. */
	File file;

	/**
	 * Instantiates a new tab data.
	 * 
	 * @param parent
	 *            the parent
	 * @param name
	 *            the name
	 * @param type
	 *            the type
	 * @param names
	 *            the names
	 * @param inObject
	 *            the in object
	 * @param tab
	 *            the tab
	 * @param suffix
	 *            the suffix
	 */
	public TabData(FTPFrame parent, String name, int type,
			Vector<String> names, Object inObject, boolean tab,
			String suffix) {
		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[5];
			ClassBugs.arguments[0] = name;
			ClassBugs.arguments[1] = new Integer(type);
			ClassBugs.arguments[2] = names.toString();
			ClassBugs.arguments[3] = inObject.toString();
			ClassBugs.arguments[4] = tab;
			ClassBugs.printTrace(this.getClass(), "TabData");
		}

		plotFileName = name;
		// Slashes become underscores so the suggested file name names no directories; "A/B"
		// becomes "A_B".
		tabFileName = name.replace('/', '_');
		plotType = type;
		this.names = names;

		if (inObject instanceof JobControl) {
			jobControl = (JobControl) inObject;
			continusSave = jobControl.continusSave;
			if (parent != null) {
				try {
					DBDataAccess dbda = new DBDataAccess(parent, true);
					dbda.getFileNames(parent.userName, "FTPFrame");
					dbda.getPageID(plotFileName);
				} catch (Exception exception) {
					exception.printStackTrace();
					String msg = "Save plot configuration file.\n" +
							"Before saving this data.";
					Object[] options = { "OK", "Save Data" };
					int response = JOptionPane.showOptionDialog(jobControl.ftpFrame,
							msg, "Error",
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null, options, options[0]);
					// Option 0 ("OK") aborts construction by throwing; "Save Data", or closing the
					// dialog, goes on to the file chooser.
					if (response == 0) {
						throw new NullPointerException();
					}
				}
			}

		}
		if (inObject instanceof NTFIntFrame)
			ntfIntFrame = (NTFIntFrame) inObject;

		this.tab = tab;

		chooser = new JFileChooser();
		chooser.addChoosableFileFilter(new TabFileFilter(suffix));
		chooser.setSelectedFile(new File(tabFileName + suffix));
		int returnVal = chooser.showSaveDialog(null);
		// ============SAVE===========================
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// Joins the chooser's current directory with just the name of the selected file.
			file = new File(chooser.getCurrentDirectory(), chooser
					.getSelectedFile().getName());
			try {
				out = new FileWriter(file);
				// userName stays empty when there is no JobControl, for example when the source is
				// an NTFIntFrame.
				String userName = "";
				try {
					userName = jobControl.ftpFrame.userName;
				} catch (Exception exception) {
				}
				out.write(plotFileName + "\t" + userName);
				out.write("\n");
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null,
						"File is being used! Find and close.",
						"File NOT Found", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
			try {
				switch (plotType) {
				// count becomes the number of non-empty names, and run writes that many value
				// columns per row. For example, names ["A", "", "B"] in tab mode give the header
				// "A\tB\tTime-stamp" and count 2.
				case 0:
					count = 0;
					for (int n = 0; n < names.size(); n++) {
						currentName = names.elementAt(n);
						if (currentName.compareTo("") != 0) {
							if (tab)
								out.write(currentName + "\t");
							else
								out.write(currentName + " ");
							count++;
						}
					}
					out.write("Time-stamp\n");
					break;
				// Each non-empty name gets a value column and a microsecond column. count is not
				// set here, because run walks the names directly.
				case 1:
					for (int n = 0; n < names.size(); n++) {
						currentName = names.elementAt(n);
						if (currentName.compareTo("") != 0) {
							if (tab) {
								out.write(currentName + "\t");
								out.write("MicroSecs" + "\t");
							} else {
								out.write(currentName + " ");
								out.write("MicroSecs" + " ");
							}
						}
					}
					out.write("\n");
					break;

				case 3:
				case 6:
					for (int n = 0; n < names.size(); n++) {
						currentName = names.elementAt(n);
						if (currentName.compareTo("") != 0) {
							// tabSpace holds a char code, so write(int) emits a single separator.
							// With savedWaveCount 3 in tab mode, name A becomes "A\t\t\t", one
							// slot for each wave column.
							int tabSpace = '\t';
							if (tab) {
								out.write(currentName);
							} else {
								out.write(currentName + " ");
								tabSpace = ' ';
							}
							for (int i = 0; i < jobControl.savedWaveCount; i++)
								out.write(tabSpace);

							count++;
						}
					}
					out.write("\t" + jobControl.digRate + "\n");
					break;
				// Names come from nameHT in the order its keys() enumeration gives them. Every key
				// counts, because no empty-name check is made here.
				case 4:
					count = 0;
					Enumeration enumeration = jobControl.nameHT.keys();
					while (enumeration.hasMoreElements()) {
						currentName = (String) enumeration
								.nextElement();
						if (tab)
							out.write(currentName + "\t");
						else {
							out.write(currentName + " ");
						}
						count++;
					}// END of while
					out.write("Time-stamp\n");
					break;
				case 8:
					for (int n = 0; n < names.size(); n++) {
						currentName = names.elementAt(n);
						if (currentName.compareTo("") != 0) {
							if (tab) {
								out.write(currentName + "\t");
								out.write("MilliSecs" + "\t");
							} else {
								out.write(currentName + " ");
								out.write("MilliSecs" + " ");
							}
						}
					}
					out.write("\n");
					break;
				}// END of switch
			} catch (Exception e) {
				e.printStackTrace();
			}// ENd of catch
		}// END of approve if
		else {
			// Values of plotType outside the listed cases still get the first line, but no header
			// row and no data.
			file = null;
		}
	}// END of constructor

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {
	    try{
	    	// A cancelled dialog left file null, so there is nothing to write.
	    	if (file == null){
	    		return;
	    	}
		long[] savedTimeA;
		if (jobControl != null) {
			savedTimeA = jobControl.savedTimeA;
		}else{
			savedTimeA = ntfIntFrame.timeStamps;
		}
		switch (plotType) {
		case 0:
		case 1:
		case 4:
			switch (plotType) {
			case 0:
			case 4:
			    // Rows are written up to the source's current fill index rather than the array
			    // length. Space mode uses two spaces between values, while the header uses one.
			    int maxIndex = 0; 
			    double[][] savedDataA;
			    if (jobControl != null){
			        savedDataA = jobControl.savedDataA;
			         maxIndex = jobControl.dataIndex;
			    }else{
			        savedDataA = ntfIntFrame.logData;
			        maxIndex = ntfIntFrame.getLogIndex();
			    }
				for (int i = 0; i < maxIndex; i++) {
					for (int c = 0; c < count; c++) {
						if (tab)
							out.write(savedDataA[c][i] + "\t");
						else
							out.write(savedDataA[c][i] + "  ");
					}
					out.write(savedTimeA[i] + "\n");
				}
				break;

			case 1:
				// Skips empty names so the value/microsecond pairs line up with the header written
				// for case 1.
				for (int i = 0; i < jobControl.dataIndex; i++) {
					for (int c = 0; c < names.size(); c++) {
						if (names.elementAt(c).compareTo("") == 0)
							continue;
						if (tab) {
							out.write(jobControl.savedDataA[c][i] + "\t");
							out.write(jobControl.savedMicros[c][i] + "\t");
						} else {
							out.write(jobControl.savedDataA[c][i] + " ");
							out.write(jobControl.savedMicros[c][i] + " ");
						}
					}
					out.write("\n");
				}
				break;
			}
			break;

		case 3:
		case 6:
			double stamp = 0;
			// The second time column counts up by the sample period; at digRate 1000 it reads 0,
			// 0.001, 0.002 and so on. The row count is the sample length of the first channel's
			// first wave.
			double timeIn = 1.0 / jobControl.digRate;
			double[][][] savedWaveA = jobControl.savedWaveA;
			for (int i = 0; i < savedWaveA[0][0].length; i++) {
				for (int c = 0; c < count; c++) {
					for (int w = 0; w < jobControl.savedWaveCount; w++) {
						if (tab)
							out.write(savedWaveA[c][w][i]
									+ "\t");
						else
							out.write(savedWaveA[c][w][i]
									+ "  ");
					}
				}
				if (tab)
					out.write(savedTimeA[i] + "\t"
							+ stamp + "\n");
				else
					out.write(savedTimeA[i] + "  "
							+ stamp + "\n");
				stamp += timeIn;
			}// END of for
			break;

		case 8:
			long[][] timeMs = jobControl.timeMs;
			// logData is read through the class, while timeMs comes from the instance; each
			// non-empty channel contributes a value and a millisecond time.
			double[][] logData = JobControl.logData;
			for (int i = 0; i < logData[0].length; i++) {
				for (int c = 0; c < names.size(); c++) {
					if (names.elementAt(c).compareTo("") == 0)
						continue;
					if (tab)
						out.write(logData[c][i] + "\t");
					else
						out.write(logData[c][i] + "  ");

					if (tab)
						out.write(timeMs[c][i] + "\t");
					else
						out.write(timeMs[c][i] + "  ");
				}
				out.write("\n");
			}
			break;
		}// END of switch
		// With continuous saving the writer is left open after the rows are written.
		if (!continusSave)
			out.close();
		
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}// END of run
}// END of TabData
