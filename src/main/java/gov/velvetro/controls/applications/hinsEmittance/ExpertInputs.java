/*
 * A Swing window lists fifteen scan parameters in a table and sends each edited value in the
 * Setting column to an accelerator device as a one-shot DAQ setting job; rows 13 and 14 go to
 * HinsEmittance instead. The save button inserts the current Setting column into
 * hins_emScan_config under the next file_id. The restore button reads a chosen row back and sends
 * every value out in table-row order. A timer copies HinsEmittance.myBuffer settings into the
 * Setting column every two seconds until dispose cancels it. The constructor must fill the static
 * beginValues before it builds the model, because the Setting renderer seeds its last-sent values
 * from it.
 */
package gov.velvetro.controls.applications.hinsEmittance;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class ExpertInputs extends JControlsFrame implements SettingCallback,
		DaeConnectionListener, SettingCompleteCallback, DbServer.Constants {
	private static final long serialVersionUID = 1L;
	/**
	 * Teal used for the table header text.
	 */
	private static Color mygreen = new Color(0, 138, 128);
	public JTable s1Table = new JTable();
	/**
	 * Shared with ExpertModel's renderer initializer, which reads indices 0 to 14, so it must hold
	 * at least 15 entries by the time the model is built.
	 */
	public static double[] beginValues = new double[15];
	private JScrollPane pane1 = new JScrollPane();
	private JPanel buttonPanel = new JPanel();
	private JButton save = new JButton("save Settings");
	private JButton restore = new JButton("restore Settings");
	private JComboBox fileChooser = new JComboBox();
	private ApplicationMessageWindow messageWindow = new ApplicationMessageWindow(
			5, 80);
	/**
	 * Drives Updater every two seconds; dispose cancels it.
	 */
	private Timer t2;
	/**
	 * Set by the save handler to the id of the row it is about to insert.
	 */
	int fileNumber;

	/**
	 * Builds a job that writes one value to one device once, but does not start it:
	 * UserSettingSource(this) supplies the value, AcceleratorDisposition is the destination and
	 * OnceImmediateEvent fires once. Returns null when DAE is not connected. If addDevice throws,
	 * the error is shown and the job is still built around the item.
	 */
	public DaqJob initSetJob(String setdevice,Double value) {
		if (!ApplicationManager.getDaeSupport().isConnected()) {
			messageWindow.info("First Connect to DAE", Color.cyan);
			return null;
		}
		DaqUser user = (DaqUser) ApplicationManager.getDaeSupport()
				.getDaqUser();
		System.out.println("expert changes "+setdevice);

		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		try {
			// The value is re-boxed into a new Double held by the SettingHolder.
			item.addDevice(new AcceleratorDevice(setdevice, new SettingHolder(
					new Double(value.doubleValue()))));
		} catch (AcnetException e) {
			messageWindow.info(e.getMessage(), Color.RED);
			e.printStackTrace();
		}
		DataSource from = new UserSettingSource(this);
		AcceleratorDisposition to = new AcceleratorDisposition();
		OnceImmediateEvent event = new OnceImmediateEvent();
		DaqJobControl control = new DaqJobControl();

		return new DaqJob(from, to, item, event, user, control);

	}

	/**
	 * Blocks until the job's setup is done. Any exception is shown in the message window and
	 * swallowed, so callers such as sendSetting never see a failure.
	 */
	public void startJob(DaqJob anyJob) {

		try {
			anyJob.start();
			anyJob.waitForSetup();

		} catch (Exception e) {
			System.out.println(e.getMessage());
			messageWindow.info("exception =" + e, Color.red);
		}

	}

	/**
	 * Errors are reported in the message window, not rethrown.
	 */
	public void stopJob(DaqJob ajob) {

		try {
			ajob.stop();
		} catch (Exception e) {
			messageWindow.info(e.getMessage(), Color.red);

		}

	}
	
	/**
	 * Each call builds and starts its own job, so restoring fifteen values starts up to thirteen
	 * separate jobs.
	 */
	public void sendSetting(String device,Double value){
		System.out.println("sending Setting");
		startJob(initSetJob(device,value));
	}

	/**
	 * startValues needs at least 15 entries, because the model rows read beginValues[0] through
	 * beginValues[14].
	 */
	public ExpertInputs(double[] startValues) {
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		UIManager.put("FermiTextAreaUI",
				"gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");
		setTitle("Configure Scans");
		setSize(new Dimension(550, 600));
		buttonPanel.add(save);
		buttonPanel.add(restore);
		buttonPanel.add(fileChooser);
		// updateDirectory starts with removeAllItems, so this placeholder is replaced at once.
		fileChooser.addItem("File Descriptions Show up Here");
		updateDirectory();

		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The next id is the current maximum plus one; for example, a highest file_id of
				// 41 gives 42.
				fileNumber = getLastFileNumber() + 1;
				// Cancelling the dialog returns null, which the string concatenation below writes
				// as the text null.
				String desc = JOptionPane.showInputDialog("File Description");
				// escape quotes so the description cannot break the SQL literal
				if (desc != null) {
					desc = desc.replace("'", "''");
				}
				// Short date and short time, joined by a space, form the file_date text.
				DateFormat defaultDate = DateFormat.getDateInstance(DateFormat.SHORT);
				DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
				String idate = new String(defaultDate.format(new Date()).toString() 
						+ " " + shortTime.format(new Date()));

				try {

					// The column list must stay in the same order as table rows 0 to 14, because
					// numericCell(i) fills the i-th value after scanner, which is always 1. The
					// whole statement is built before execute, so one non-numeric cell throws
					// NumberFormatException and nothing is inserted.
					ADBS
							.execute("INSERT INTO apvdb.emuser.hins_emScan_config "
									+ "(file_id,file_desc,file_date,"
									+ "scanner,start,size,steps,shots,slices,width,t_avg,h_slit_start,v_slit_start,h_slit_steps,v_slit_steps,h_slit_stepsize,v_slit_stepsize,starting_step, wire_incr"
									+ ") VALUES("
									+ fileNumber
									+ ",'"
									+ desc
									+ "','"
									+ idate
									+ "',"
									+ "1,"
									+ numericCell(0)
									+ ","
									+ numericCell(1)
									+ ","
									+ numericCell(2)
									+ ","
									+ numericCell(3)
									+ ","
									+ numericCell(4)
									+ ","
									+ numericCell(5)
									+ ","
									+ numericCell(6)
									+ ","
									+ numericCell(7)
									+ ","
									+ numericCell(8)
									+ ","
									+ numericCell(9)
									+ ","
									+ numericCell(10)
									+ ","
									+ numericCell(11)
									+ ","
									+ numericCell(12)
									+ ","
									+ numericCell(13)
									+ ","
									+ numericCell(14) + ")");

				} catch (SQLException e) {
					messageWindow.info("SQL error saving sets"
							+ e.getMessage(), Color.red);
				} catch (NumberFormatException e) {
					messageWindow.info("SQL error saving sets"
							+ e.getMessage(), Color.red);
				}
				// Runs even after a failure, so the list always reflects the table.
				updateDirectory();

			}

			// Reads the Setting column of the row, parses it and prints it back as a double, so
			// the SQL gets a plain number; "12" becomes "12.0". Text that is not a number throws
			// NumberFormatException.
			private String numericCell(int row) {
				return Double.toString(Double.parseDouble(String
						.valueOf(s1Table.getValueAt(row, 2)).trim()));
			}

			// Returns 0 when the query fails.
			private int getLastFileNumber() {
				int fileID = 0;
				try {

					CachedResultSet fileNumb = ADBS
							.executeQuery("SELECT MAX(file_id) FROM apvdb.emuser.hins_emScan_config ");
					fileNumb.next();

					if (fileNumb != null) {
						fileID = fileNumb.getInt(1);
					}

				} catch (SQLException e) {
					messageWindow.info("Database SQL error = "
							+ e.getMessage(), Color.red);
				}
				return fileID;

			}

		});
		restore.addActionListener(new ActionListener() {
			// One array reused across clicks; index i receives column i+1 of the SELECT below.
			double[] restoreValues = new double[15];

			public void actionPerformed(ActionEvent evt) {

				// updateDirectory builds each entry as "File#  N  date  desc", so the id begins at
				// character 7.
				String selectedFile = fileChooser.getSelectedItem().toString();

				// The file id is parsed whatever the answer; only YES_OPTION leads on to the
				// database read.
				int yes = JOptionPane.showConfirmDialog(getParent(),
						"Restore " + selectedFile);

				int fileID = 0;

				// the file number starts after "File#  " and ends at the next space
				for (int i = 0; i <= selectedFile.length() - 7; i++) {
					// Entries read "File#  N  ...". For "File#  42  ...", i=3 gives "42 ", so
					// fileID is 42. If no space follows the id, fileID stays 0.
					if (selectedFile.substring(7, 7 + i).contains(" ")) {
						fileID = new Integer(selectedFile.substring(7,
								7 + i - 1));
						break;
					}
				}

				if (yes == JOptionPane.YES_OPTION) {
					try {

						CachedResultSet sets = ADBS
								.executeQuery("SELECT start,size,steps,shots,slices,width,t_avg,h_slit_start,v_slit_start,h_slit_steps,v_slit_steps,h_slit_stepsize,v_slit_stepsize,starting_step,wire_incr FROM apvdb.emuser.hins_emScan_config where file_id = "
										+ fileID);

						// With no matching row, nothing is sent to any device.
						if (!sets.next()) {
							messageWindow.info("No saved settings for file "
									+ fileID, Color.red);
							return;
						}

						if (sets != null) {
							for (int i = 0; i < restoreValues.length; i++) {
								// The SELECT lists columns in table-row order, so restoreValues[i]
								// lines up with row i.
								restoreValues[i] = sets.getDouble((i + 1));
							}

						}

					} catch (SQLException e) {
						messageWindow.info("Database SQL error = "
								+ e.getMessage(), Color.red);
						return;

					}

					// Sends in row order: indices 0 to 12 go to devices, 13 becomes the first step
					// and 14 goes to slot 14 of myBuffer.
					for (int i = 0; i < restoreValues.length; i++) {
						switch (i) {
						case 0:
							sendSetting("H_S1SPOS",restoreValues[i]);
							break;
						case 1:
							sendSetting("H_S1SSYZ",restoreValues[i]);	
							break;
						case 2:
							sendSetting("H_S1NSTP",restoreValues[i]);
							
							break;
						case 3:
							sendSetting("H_S1NSHO",restoreValues[i]);	
							break;
						case 4:
							sendSetting("H_S1NAVG",restoreValues[i]);
							break;
						case 5:
							sendSetting("H_S1AVGI",restoreValues[i]);
							break;
						case 6:
							sendSetting("H_S1AVGT",restoreValues[i]);
							break;
						case 7:
							sendSetting("H_EHSPOS",restoreValues[i]);	
							break;
						case 8:
							sendSetting("H_EHNSTP",restoreValues[i]);
							break;
						case 9:
							sendSetting("H_EHSSYZ",restoreValues[i]);
							break;
						case 10:
							sendSetting("H_EVSPOS",restoreValues[i]);
							break;
						case 11:
							sendSetting("H_EVNSTP",restoreValues[i]);
							break;
						case 12:
							sendSetting("H_EVSSYZ",restoreValues[i]);
							break;
						case 13:
							System.out.println("setting starting step");
							// The cast truncates; 3.9 becomes 3.
							HinsEmittance.setFirstStep((int)restoreValues[i]);
							break;
						case 14:
							HinsEmittance.myBuffer.setSettings(14, restoreValues[i]);
							break;
						}

					}
				}

			}

		});
		// The copy must come before the model is built, because the renderer initializer reads
		// beginValues.
		beginValues = Arrays.copyOf(startValues, startValues.length);

		// Columns are Device, desc, Setting (a Float, the only editable column, refreshed by
		// Updater), start value (a Double that stays fixed) and Units. Rows 13 and 14 have no
		// device name because they are not sent to devices.
		ExpertModel s1Model = new ExpertModel(new Object[][] {
				{ "H:S1SPOS", "LEBT WS1 Start Pos", new Float(beginValues[0]),
						new Double(beginValues[0]), "steps" },
				{ "H:S1SSYZ", "LEBT WS1 Step Size", new Float(beginValues[1]),
						new Double(beginValues[1]), "steps" },
				{ "H:S1NSTP", "LEBT WS1 # of Steps", new Float(beginValues[2]),
						new Double(beginValues[2]), "" },
				{ "H:S1NSHO", "LEBT WS1 # of Shots", new Float(beginValues[3]),
						new Double(beginValues[3]), "" },
				{ "H:S1NAVG", "LEBT WS1 # of slices", new Float(beginValues[4]),
						new Double(beginValues[4]), "" },
				{ "H:S1AVGI", "LEBT WS1 slice width", new Float(beginValues[5]),
						new Double(beginValues[5]), "usec" },
				{ "H:S1AVGT", "LEBT WS1 time to Avg", new Float(beginValues[6]),
						new Double(beginValues[6]), "usec" },
				{ "H:EHSPOS", "Starting Pos of Horz Slit", new Float(beginValues[7]),
						new Double(beginValues[7]), "  " },
				{ "H:EHNSTP", "No. of Horz Slit steps", new Float(beginValues[8]),
						new Double(beginValues[8]), "   " },
				{ "H:EHSSYZ", "Horz Slit step size", new Float(beginValues[9]),
						new Double(beginValues[9]), "  " },
						
				{ "H:EVSPOS", "Starting Pos of Vert Slit", new Float(beginValues[10]),
						new Double(beginValues[10]), "  " },
				{ "H:EVNSTP", "No. of Vert Slit steps", new Float(beginValues[11]),
						new Double(beginValues[11]), "   " },
				{ "H:EVSSYZ", "Vert Slit step size", new Float(beginValues[12]),
						new Double(beginValues[12]), "  " },
				{ "        ", "Starting Step", new Float(beginValues[13]),
						new Double(beginValues[13]), "  " }, 
				{ "        ", "Wire Increment factor", new Float(beginValues[14]),
						new Double(beginValues[14]), "   " } },

		new String[] { "Device", "desc", "Setting", "start value", "Units" });

		s1Table.setModel(s1Model);
		// The label renderer covers the text columns, and expertRenderer covers both number
		// columns.
		s1Table.getColumn("Device").setCellRenderer(s1Model.labelRenderer);
		s1Table.getColumn("Device").setMaxWidth(80);
		s1Table.getColumn("desc").setCellRenderer(s1Model.labelRenderer);
		s1Table.getColumn("Units").setCellRenderer(s1Model.labelRenderer);
		s1Table.getColumn("Units").setMaxWidth(40);
		s1Table.getColumn("Setting").setCellRenderer(s1Model.expertRenderer);
		s1Table
				.getColumn("start value").setCellRenderer(s1Model.expertRenderer);
		s1Table.getTableHeader().setBackground(new Color(200, 200, 200));
		s1Table.getTableHeader().setForeground(mygreen);
		t2 = new Timer();
		// The first run comes after two seconds; Updater writes into the table from the Timer
		// thread.
		t2.schedule(new Updater(), 2000, 2000);
		this.setLayout(new BorderLayout());
		pane1.setViewportView(s1Table);
		JPanel messagePanel = new JPanel();
		messageWindow.setBackground(Color.black);
		messagePanel.setBorder(BorderFactory
				.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
						"Messages", 2, 0));
		messagePanel.add(messageWindow, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.NORTH);
		getContentPane().add(pane1, BorderLayout.CENTER);
		getContentPane().add(messagePanel, BorderLayout.SOUTH);

	}
	
	/**
	 * Cancels the timer so that Updater stops writing into the table once the window is gone.
	 */
	public void dispose(){
		if (t2 != null) t2.cancel();
		super.dispose();
	}

	/**
	 * Only column 2, Setting, accepts edits.
	 */
	private class ExpertModel extends DefaultTableModel {
		private static final long serialVersionUID = 1L;

		public ExpertModel(Object[][] data, Object[] columnNames) {
			setDataVector(data, columnNames);

		}

		public boolean isCellEditable(int row, int column) {
			if (column == 2) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Rendering a String in column 2 means the user typed the value, because the default table
		 * editor stores a String while Updater stores Floats.
		 */
		public final DefaultTableCellRenderer expertRenderer = new DefaultTableCellRenderer() {

			private static final long serialVersionUID = 1L;

			// Captured in getTableCellRendererComponent before the super call, because super calls
			// setValue, which needs to know which cell it is drawing.
			private int row, column;

			// settings[row] holds the last text sent, or rejected, for each row; oldValues[row] is
			// the copy compared against.
			private String oldValues[] = new String[15];
			private String settings[] = new String[15];

			{
				// Seeded with Double.toString, so a start of 5 is stored as "5.0": typing "5.0"
				// matches and sends nothing, while typing "5" differs and is sent.
				for (int j = 0; j < settings.length; j++) {
					settings[j] = new Double(beginValues[j]).toString();
				}

			}

			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				this.row = row;
				this.column = column;
				return super.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
			}

			// an edited cell arrives as a String; a changed value is sent to its device
			public synchronized void setValue(Object value) {
				// Called on every repaint. A send happens only when the String differs from
				// settings[row], ignoring case, so repainting an unchanged edit never resends it.
				setBackground(Color.black);
				if (value instanceof String) {
					if (column == 2) {
						setForeground(Color.yellow);
						oldValues[row] = settings[row];
						System.out.println("oldVal =" + oldValues[row]+"\tnewValue =" + value);
						if (!oldValues[row].equalsIgnoreCase(value.toString())) {
							System.out.println("making changes");
							try {
								// Parsed only as a check. Bad text is still stored in settings, so
								// the same text is not reported again on the next repaint.
								Double.parseDouble(value.toString());
							} catch (NumberFormatException e) {
								messageWindow.info("Not a number: " + value, Color.red);
								settings[row] = value.toString();
								setText(value.toString());
								return;
							}
							// The row-to-device mapping matches the restore handler's.
							switch (row) {
							case 0:
								sendSetting("H_S1SPOS",new Double(value.toString()));
								settings[row] = value.toString();
								setText(value.toString());
								break;
							case 1:
								sendSetting("H_S1SSYZ",new Double(value.toString()));
								settings[row] = value.toString();
								setText(value.toString());
								break;
							case 2:
								sendSetting("H_S1NSTP",new Double(value.toString()));
								settings[row] = value.toString();
								setText(value.toString());
								break;
							case 3:
								sendSetting("H_S1NSHO",new Double(value.toString()));
								settings[row] = value.toString();
								setText(value.toString());
								break;
							case 4:
								sendSetting("H_S1NAVG",new Double(value.toString()));
								settings[row] = value.toString();
								setText(value.toString());
								break;
							case 5:
								sendSetting("H_S1AVGI",new Double(value.toString()));
								settings[row] = value.toString();
								setText(value.toString());
								break;
							case 6:
								sendSetting("H_S1AVGT",new Double(value.toString()));
								settings[row] = value.toString();
								setText(value.toString());
								break;
							case 7:
								sendSetting("H_EHSPOS",new Double(value.toString()));
								settings[row] = value.toString();
								setText(value.toString());
								break;
							case 8:
								sendSetting("H_EHNSTP",new Double(value.toString()));
								settings[row] = value.toString();
								setText(value.toString());
								break;
							case 9:
								sendSetting("H_EHSSYZ",new Double(value.toString()));
								settings[row] = value.toString();
								setText(value.toString());
								break;
							case 10:
								sendSetting("H_EVSPOS",new Double(value.toString()));
								settings[row] = value.toString();
								setText(value.toString());
								break;
							case 11:
								sendSetting("H_EVNSTP",new Double(value.toString()));
								settings[row] = value.toString();
								setText(value.toString());
								break;
							case 12:
								sendSetting("H_EVSSYZ",new Double(value.toString()));
								settings[row] = value.toString();
								setText(value.toString());
								break;
							case 13:
								System.out.println("setting starting step");
								// intValue truncates the typed value.
								HinsEmittance.setFirstStep((new Double(value.toString()).intValue()));
								settings[row] = value.toString();
								setText(value.toString());
								break;
							case 14:
								HinsEmittance.myBuffer.setSettings(14,new Double(value.toString()));
								settings[row] = value.toString();
								setText(value.toString());
								break;
								
							}

						}

					}
				} else if (value instanceof Float) {
					// Floats come from the initial model or from Updater and are shown with one
					// decimal: 12.345 shows as "12.3" and 0.5 as ".5".
					if (column == 2) {
						Float fvalue = (Float) value;
						setText(new DecimalFormat("#.0").format(fvalue
								.floatValue()));
						setForeground(Color.yellow);
					}
				} else if (value instanceof Double) {
					// The start value column is shown in magenta with the same one-decimal format.
					if (column == 3) {
						Double dvalue = (Double) value;
						setText(new DecimalFormat("#.0").format(dvalue
								.doubleValue()));
						setForeground(Color.magenta);
					}
				} else
					setForeground(Color.blue);
			}

		};
		/**
		 * The instance initializer sets a grey background, but setValue sets black on every
		 * render.
		 */
		DefaultTableCellRenderer labelRenderer = new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			private int row, column;

			{

				setBackground(new Color(200, 200, 200));

			}

			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int r, int c) {
				row = r;
				column = c;
				return super.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
			}

			public void setValue(Object value) {
				setBackground(Color.black);
				setForeground(Color.cyan);
				setText(value.toString());
			}

		};

	};

	/**
	 * Copies myBuffer.getSettings() into column 2 as Floats, one row per array element, so that
	 * array must not be longer than the 15 table rows.
	 */
	class Updater extends TimerTask {
		public void run() {
			update();
		}

		public void update() {

			double[] setValues = new double[12];
			setValues = HinsEmittance.myBuffer.getSettings();
			for (int j = 0; j < setValues.length; j++) {

				// Storing a Float sends it down expertRenderer's Float branch, so these refreshes
				// never send settings, but they do replace any typed text.
				s1Table.setValueAt(new Float(setValues[j]), j, 2);
			}

		}

	}

	public void setting(WhatDaq device, int element, int error, Date timestamp,
			CollectionContext context, double setting) {

	}

	/**
	 * DAE errors are shown in the message window.
	 */
	public void daeException(Exception exception) {
		messageWindow.info(exception.getMessage(), Color.red);

	}

	public void daeStatusChange(short oldStatus, short newStatus) {
		messageWindow.info("Dae Status went from " + oldStatus + "to "
				+ newStatus, Color.cyan);

	}
	public void settingsLockChange(boolean newVal) {

	}

	public void settingComplete(WhatDaq device, int element, int error,
			Date timestamp, CollectionContext context) {

	}
	/**
	 * Rebuilds the file list with the newest entry first. The "File#  " prefix with two spaces
	 * must stay as it is, because the restore handler reads the id from character 7.
	 */
	public void updateDirectory() {
		fileChooser.removeAllItems();
		try {

			CachedResultSet directory = ADBS
					.executeQuery("SELECT file_id, file_date, file_desc FROM apvdb.emuser.hins_emScan_config ORDER BY file_id DESC");
			StringBuffer entry = new StringBuffer();
			for (int i = 0; i < directory.size(); i++) {
				directory.next();
				// The id is read as a short.
				int fileNumber = directory.getShort(1);
				String date = directory.getString(2);
				String text = directory.getString(3);
				// One buffer is reused for every row, so it is cleared first.
				entry.delete(0, entry.length());
				entry.append("File#  " + fileNumber + "  ");
				entry.append(date + "  ");
				entry.append(text);
				fileChooser.addItem(entry.toString());
			}
			// An empty table leaves a single "no files" entry.
			if (directory.size() == 0) {
				fileChooser.addItem("no files");
			}

		} catch (SQLException e) {
			messageWindow.info("Database SQL error =" + e.getMessage(),
					Color.red);
		}
		fileChooser.validate();
	}



}
