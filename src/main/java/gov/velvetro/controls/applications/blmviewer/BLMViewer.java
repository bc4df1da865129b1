/*
 * Fetches saved beam loss readings for a range of store numbers, shows them in a Swing table and
 * can write them to an Excel workbook. The Fetch button checks the range and runs initJob,
 * startJob and waitForCompletion on a SwingWorker. The job calls receiveFermiData once per saved
 * record, which appends a BLMRecord to theData with flags for bytes that differ from the previous
 * record. When the worker finishes, endJob hands theData to the table model, while a one-second
 * timer polls the shared store field to drive a progress monitor. The Excel button replays theData
 * through ExcelBLMRenderer; both renderers show the even bytes plus byte 47.
 */
package gov.velvetro.controls.applications.blmviewer;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.context.SDAContext;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.FermiDataDisposition;
import gov.velvetro.controls.daq.datasource.SavedDataSource;
import gov.velvetro.controls.daq.events.SavedDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.items.fermidata.SimpleData;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.IntField;
import gov.velvetro.controls.tools.swingworkerv3.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ProgressMonitor;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Acts as both the window and the data listener: initJob registers this same instance with the
 * job's disposition, so record arrival and the UI state live in one object.
 */
public class BLMViewer extends JControlsFrame implements FermiDataListener, DbServer.Constants  {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Lets the inner action classes and anonymous workers pass the frame as a dialog or monitor
	 * parent.
	 */
	private JControlsFrame   me;
	private Logger       logger;
	private static String      DEVICE = "T:WABLLS";
	/**
	 * Byte count per record and size of every changed array; the fixed column-name arrays in both
	 * renderers assume 60.
	 */
	private static int         LENGTH = 60;
	/**
	 * Records of the current or last fetch, in arrival order; initJob replaces it with a new list
	 * rather than clearing it, so the table keeps the previous list until endJob passes it the new
	 * one.
	 */
	private ArrayList<BLMRecord>  theData;
	/**
	 * Bytes of the previous record, used by receiveFermiData for change flags. It is not reset
	 * between fetches, so the first record of a fetch is compared with the last record of the
	 * fetch before, or with zeros on the first fetch.
	 */
	private byte[]  oldData = new byte[LENGTH];
	private DaqJob              job;
	/**
	 * Defaults shown in the fields; FetchAction overwrites both from the fields before each fetch.
	 */
	int firstStore = 4450;
	int lastStore  = 4550;
	/**
	 * Context of the most recent record, written by receiveFermiData and stamped into each
	 * BLMRecord. store is never reset, so it is 0 only until the first SDA record of the first
	 * fetch, which TimerAction relies on.
	 */
	int store = 0;
	int ccase = 0;
	int set   = 0;
	private IntField           firstField;
	private IntField           lastField;
	private ProgressMonitor fetchMonitor;
	private Timer                  timer;
	private long              lastUpdate;
	SwingBLMRenderer      renderer;
	
	
	/**
	 * One saved reading: the raw bytes, or null bytes with an error message when reading them
	 * failed, plus per-byte change flags against the previous reading.
	 */
	class BLMRecord extends Object {

		Date        timeStamp;
		int         store;
		int         ccase;
		int         set;
		String      error;
		byte []     data;
		boolean []  changed;
		boolean     globalChange;
		
		/**
		 * changed must be non-null; globalChange becomes true if any flag is set, e.g. a single
		 * true at index 4 is enough.
		 */
		BLMRecord(Date timeStamp, int store, int ccase, int set, String error, byte[] data, boolean[] changed) {
			this.timeStamp = timeStamp;
			this.store     = store;
			this.ccase     = ccase;
			this.set       = set;
			this.error     = error;
			this.data      = data;
			this.changed   = changed;
			this.globalChange = false;
			for(int i=0; i<changed.length; i++) {
				if(changed[i]) {
					globalChange = true;
				}
			}
		}

		public int getCcase() {
			return this.ccase;
		}

		public byte[] getData() {
			return this.data;
		}

		public int getSet() {
			return set;
		}

		public int getStore() {
			return this.store;
		}

		public String getError() {
			return this.error;
		}

		public Date getTimeStamp() {
			return this.timeStamp;
		}
		
		public byte getData(int index) {
			return this.data[index];
		}

		public boolean getGlobalChange() {
			return this.globalChange;
		}

		public boolean[] getChanged() {
			return this.changed;
		}

		public boolean getChanged(int index) {
			return this.changed[index];
		}
	}

	/**
	 * firstField and lastField are created only in jbInit, so jbInit must have run before these
	 * setText calls. The timer is only created here; FetchAction starts it.
	 */
	public BLMViewer() {
		this.me = this;
		this.logger = Logger.getLogger("gov.velvetro.controls.applications.blmviewer");
		logger.log(Level.INFO, "BLM Viewer Created");
		
		this.theData = new ArrayList<BLMRecord>();
		this.timer   = new Timer(1000, new TimerAction());
		this.firstField.setText(Integer.toString(this.firstStore));
		this.lastField.setText(Integer.toString(this.lastStore));		
	}
	
	/**
	 * Builds a job for firstStore..lastStore, or leaves job null when setup fails. Store numbers
	 * are first turned into saved-file indexes by the database query, then the event selects every
	 * saved record whose file index lies between the two. Example: if the first and last rows for
	 * stores 4450 to 4550 have file indexes 120 and 180, the event condition is sd.file_index >=
	 * 120 AND sd.file_index <= 180.
	 */
	private void initJob() {
		// A non-positive store leaves job null; startJob's catch then logs the failed start.
		if((this.firstStore > 0) && (this.lastStore > 0)) {
			this.theData = new ArrayList<BLMRecord>();
			DaqUser              user = (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
			AcceleratorDevice  device = new AcceleratorDevice(DEVICE, 12, LENGTH, 0);
			AcceleratorDevicesItem item = new AcceleratorDevicesItem();
			item.addDevice(device);
			DataSource             from = null;
			try {
				from = new SavedDataSource("ColliderShot");
			} catch (AcnetException e1) {
				this.logger.severe("Error creating saved data source "+e1.getMessage());
				return;
			}
			FermiDataDisposition      to = new FermiDataDisposition();
			// Each record the job reads reaches receiveFermiData through this registration.
			to.addFermiDataListener(this);
			StringBuffer sb = new StringBuffer("SELECT DISTINCT file_index, file_alias, start_time, stop_time, title, comment3 FROM finstrom.save_header WHERE owner like 'ColliderShot' AND ");
			sb.append(" file_alias>=").append(this.firstStore);
			if(this.lastStore != -1) {
				sb.append(" AND file_alias<=").append(this.lastStore);
			}
			sb.append(" ORDER BY file_alias");
			// 9999 is the starting value that the check below treats as no first index found.
			int firstIndex = 9999;
			int lastIndex  = 9999;
			try {
				ResultSet rs = BDBS.executeQuery(sb.toString());
				// Rows come back sorted by alias, so the first row holds the lowest store's index
				// and the loop leaves the last row's index in lastIndex.
				rs.next();
				firstIndex = rs.getInt(1);
				lastIndex  = firstIndex;
				if(this.firstStore != this.lastStore) {
					while (rs.next()) {
						lastIndex  = rs.getInt(1);
					}
				}
				rs.close();
			} catch (SQLException sqlexc) {
				System.out.println("SQL error fetching file index "+sqlexc.getMessage());
				System.out.println("Query was "+sb);
				// Returning with job null makes waitForCompletion skip waiting.
				this.job = null;
				return;
			}
			if(this.firstStore == this.lastStore) {
				lastIndex = firstIndex;			
			}
			this.logger.info("Store "+this.firstStore+" is file index "+firstIndex);
			this.logger.info("Store "+this.lastStore +" is file index "+lastIndex);
			if(firstIndex == 9999) {
				this.job = null;
				this.logger.severe("Invalid first store number: "+this.firstStore);
				return;
			}
			SavedDataEvent  event = new SavedDataEvent("sd.file_index >= "+firstIndex+" AND sd.file_index <= "+lastIndex, true);
			DaqJobControl    control = new DaqJobControl();
			this.job = new DaqJob(from, to, item, event, user, control);
		} else {
			this.job = null;

		}
	}

	/**
	 * Starts the job and blocks until its setup is done; it runs on the worker thread. If job is
	 * null or start fails, the exception is logged and job is set null.
	 */
	public void startJob() {
		try {
			this.lastUpdate = 0;
			job.start();
			job.waitForSetup();
		} catch (Exception e) {
	    	this.logger.severe("Exception starting job: "+e.getMessage());
			this.job = null;
		}

	}
	
	/**
	 * Blocks until the job has delivered its records, then clears job, which FetchAction and
	 * TimerAction read as no fetch running.
	 */
	public void waitForCompletion() {
		if(job != null) {
			job.waitForCompletion();
		}
		this.job = null;
	}
	
	/**
	 * Runs from the worker's finished() after the fetch; it points the table model at the new list
	 * and notifies the table of the rows.
	 */
	public void endJob() {
		renderer.setData(this.theData);
		renderer.renderEnd();
	}

	/**
	 * Builds the store fields (north), the two buttons (south) and the table in the center;
	 * renderInit must run before getJTable, which returns null until then.
	 */
	public void jbInit() {
		this.setTitle("Tevatron Beam Loss Monitor SDA Viewer");
		this.getContentPane().setLayout(new BorderLayout());
		JPanel storePanel = new JPanel();
		storePanel.add(new JLabel("First Store"));
		this.firstField = new IntField(4);
		this.firstField.setHorizontalAlignment(SwingConstants.RIGHT);
		storePanel.add(this.firstField);
		storePanel.add(new JLabel("Last Store"));
		this.lastField  = new IntField(4);
		this.lastField.setHorizontalAlignment(SwingConstants.RIGHT);
		storePanel.add(this.lastField);
		this.getContentPane().add(storePanel, BorderLayout.NORTH);
		JPanel        fetchPanel = new JPanel();
		JButton     fetchButton  = new JButton("Fetch Data");
		FetchAction fetchAction  = new FetchAction();
		fetchButton.addActionListener(fetchAction);
		fetchPanel.add(fetchButton);
		JButton     excelButton  = new JButton("Write Excel File");
		ExcelAction excelAction  = new ExcelAction();
		excelButton.addActionListener(excelAction);
		fetchPanel.add(excelButton);
		this.getContentPane().add(fetchPanel, BorderLayout.SOUTH);
		renderer = new SwingBLMRenderer();
		renderer.renderInit();
		this.getContentPane().add(new JScrollPane(renderer.getJTable()));
	}

	class FetchAction implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			// A non-null job means a fetch is in progress, so the click is ignored.
			if(job != null) return;
			int first = firstField.intValue();
			int last  = lastField.intValue();
			// Rejects zero on either end and reversed ranges; e.g. 4550 to 4450 shows an error and
			// nothing is fetched.
			if((last < first) || (last == 0) || (first == 0)) {
				String message = "Invalid Store Range "+first+":"+last;
				logger.severe(message);
				JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			firstStore = first;
			lastStore  = last;

			// The monitor's range is the store numbers themselves, so progress is the current
			// store's place in the range; it pops up only if the fetch is still running after two
			// seconds.
			fetchMonitor = new ProgressMonitor(me, "Fetching Data", "", firstStore, lastStore);
			fetchMonitor.setProgress(firstStore);
			fetchMonitor.setMillisToDecideToPopup(2000);
			// The three job calls block, so they run off the event thread; finished() then runs
			// endJob.
			SwingWorker worker = new SwingWorker() {
				public Object construct() {
					initJob();
					startJob();
					waitForCompletion();
					return null;
				}
				public void finished() {
					endJob();
					logger.info("Fetch job completed");
				}
			};
			worker.start();
			// Polls every second through TimerAction until the fetch ends or is cancelled.
			timer.start();
		}
	}
	
	class ExcelAction implements ActionListener {

		/**
		 * Directory of the last chosen file, kept for the life of this action so the next chooser
		 * opens there.
		 */
		private File    lastDir = null;
		
		public void actionPerformed(ActionEvent evt) {
			// Needs at least one record before building a workbook.
			if((theData == null) || ((theData != null) && (theData.size() == 0))) {
				JOptionPane.showMessageDialog(null, "Fetch Data First", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			SwingWorker worker = new SwingWorker() {
				ExcelBLMRenderer excel = null;
				public Object construct() {
					JFileChooser chooser = null;
					if(lastDir != null) {
						chooser = new JFileChooser(lastDir);
					} else {
						chooser = new JFileChooser();
					}
					// The chosen file is overwritten with the workbook; cancelling the chooser
					// writes nothing.
					int returnVal = chooser.showOpenDialog(me);
					if(returnVal == JFileChooser.APPROVE_OPTION) {
						lastDir = chooser.getSelectedFile().getParentFile();
						excel = new ExcelBLMRenderer();
						// renderInit must run first: it creates the workbook, styles and header
						// row that renderRow writes into.
						excel.renderInit();
						for(int i=0; i<theData.size(); i++) {
							BLMRecord blm = theData.get(i);
							excel.renderRow(blm);
						}
						excel.renderEnd(chooser.getSelectedFile());
					}
					return null;
				}
				public void finished() {
				}
			};
			worker.start();
		}
	}
	
	/**
	 * Updates the monitor from the shared store field each tick. It stops only once store is
	 * non-zero and either the user cancelled or waitForCompletion cleared job; while store is 0
	 * the monitor stays open even after the job has ended.
	 */
	class TimerAction implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			fetchMonitor.setProgress(store);
			fetchMonitor.setNote("Reading Store "+Integer.toString(store));
			if((store != 0) && (fetchMonitor.isCanceled() || (job == null))) {
				fetchMonitor.close();
				timer.stop();
			}
		}
	}


	public static void main(String[] argv) {
		ApplicationManager.init(argv);
		new BLMViewer();
		
	}

	/**
	 * Called by the job for each saved record. It updates the shared context fields, flags
	 * even-indexed bytes that differ from the previous record and appends a BLMRecord. Example: if
	 * byte 4 was 10 in the previous record and is 12 now, changed[4] and the record's globalChange
	 * are true. Odd bytes, including byte 47 shown as CNT, are never flagged.
	 */
	public void receiveFermiData(Object item, FermiData fdata) {
		this.lastUpdate = System.currentTimeMillis();

		if(!(fdata instanceof SimpleData)) {
			System.out.println("non-SimpleData passed to receiveFermiData");
			return;
		}
		SimpleData sdata  = (SimpleData)fdata;

		CollectionContext context = sdata.getCollectionContext();
		// Without an SDA context the record keeps the store, case and set of the previous record.
		if (context instanceof SDAContext) {
			SDAContext savedContext = (SDAContext)context;
			this.store =  savedContext.getFileAlias();
			this.ccase = savedContext.getCollectionAlias();
			this.set   = savedContext.getSetAlias();

		}
		boolean[]   changed = new boolean[LENGTH];
		String        errMessage = null;
		byte[]           data = null;
		try {
			data = (byte[])sdata.getData();
			if(this.oldData != null) {
				for(int i=0; i<data.length; i++) {
					if((i % 2) == 0) {
						if(data[i] != this.oldData[i]) {
							changed[i] = true;
						}
					}
				}
				// Both the loop and this copy assume data holds at most LENGTH bytes.
				System.arraycopy(data, 0, this.oldData, 0, data.length);
			} else {
				this.oldData = new byte[LENGTH];				
			}
		} catch (AcnetException ae) {
			this.logger.warning(ae.getMessage()+" for store: "+this.store+" case: "+this.ccase+" set: "+this.set);
			errMessage = ae.getMessage();
		}
		theData.add(new BLMRecord(sdata.getTimeStamp(), this.store, this.ccase, this.set, errMessage, data, changed));
	}
	
	/**
	 * Builds an HSSF workbook one record at a time: call renderInit, then renderRow for each
	 * record in order, then renderEnd. A store's records form consecutive rows, closed by an
	 * average row and a blank row when the next store begins.
	 */
	class ExcelBLMRenderer {
		/**
		 * setColumnWidth takes 1/256ths of a character width, so 17.0 * 300 gives 5100, about 20
		 * characters.
		 */
		private double             WIDTH_UNITS = 300.0;
		private String             dateFormat  = "MM/dd/yyyy HH:mm:ss";
		private SimpleDateFormat   sdf         = new SimpleDateFormat(dateFormat);
		/**
		 * Spreadsheet letters indexed by column number for the AVERAGE formulas; index 36, the
		 * diff column, is the last one written.
		 */
		private String []          cnames      = {   "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", 
				                                     "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
				                                     "Y", "Z","AA","AB","AC","AD","AE","AF","AG","AH","AI","AJ", "AK"};
		/**
		 * Byte 47 is the only odd byte shown; each even byte i goes to column i/2 + HEADER, and
		 * bytes from 47 on shift one further right. Example: byte 46 goes to column 28, byte 47 to
		 * 29, byte 48 to 30 and byte 58 to 35.
		 */
		private int                COUNTER     = 47;
		private int                HEADER      = 5;
		/**
		 * currentStore is the previous row's store (0 before any row); startStore is the
		 * zero-based sheet row where the current store's data begins; currentRow is the next free
		 * row, starting after the header.
		 */
		private int                currentStore = 0;
		private int                startStore   = 1;
		private int                currentRow   = 0;
		private byte []            data;
		/**
		 * Previous successful record's bytes, separate from the frame's oldData; starts as zeros,
		 * but the first row skips comparison because currentStore is 0.
		 */
		private byte []            oldData     = new byte[LENGTH];
		private HSSFWorkbook       wb;
		private HSSFSheet     	   sheet;
		private HSSFCellStyle      rightStyle;
		private HSSFCellStyle      rightBoldStyle;
		private HSSFCellStyle      rightBoldRedStyle;
		private float              ROW_HEIGHT = (float) 12.75;
		
		public void renderRow(BLMRecord blm) {
			// On an error row data keeps the previous record's bytes, and the value cells below
			// are left empty.
			if(blm.getError() == null) {
				data = blm.getData();
			}
			int store    = blm.getStore();
			// A new store first closes the previous one with its average and blank rows, which
			// also moves startStore to the row about to be written.
			if((currentStore != 0) && (store != currentStore)) {
				renderEndStore();
			}

			// insert row data
			HSSFRow row = sheet.createRow((short)currentRow++);
			row.setHeightInPoints(ROW_HEIGHT);
			// Red bold marks an error; bold marks a change, the first row overall or a store's
			// first row, since currentStore still holds the previous row's store here.
			HSSFCellStyle style = rightStyle;
			if(blm.getError() != null) {
				style = rightBoldRedStyle;
			} else if((blm.getGlobalChange())                        // global change
					||(currentStore == 0)                            // first row
					||(store != currentStore)){                      // first row of a new store
				style = rightBoldStyle;
			}
			HSSFCell cell = row.createCell((short) 0);
			cell.setCellValue(sdf.format(blm.getTimeStamp()));
			cell.setCellStyle(style);
			cell = row.createCell((short) 1);
			cell.setCellValue(Integer.toString(store));
			cell.setCellStyle(style);
			cell = row.createCell((short) 2);
			cell.setCellValue(Integer.toString(blm.getCcase()));
			cell.setCellStyle(style);
			cell = row.createCell((short) 3);
			cell.setCellValue(Integer.toString(blm.getSet()));
			cell.setCellStyle(style);

			// see if this is a global change
			cell = row.createCell((short) 4);
			// The marker is left off a store's first row, where the comparison would span two
			// stores.
			if((blm.getGlobalChange() && (store == currentStore))) {
				cell.setCellValue("**"); 
			} else {
				cell.setCellValue(" "); 
			}
			cell.setCellStyle(style);

			// accumulate diffs 
			int nup   = 0;
			int ndown = 0;
			
			for(int i=0; i<LENGTH; i++) {
				if( ((i % 2) == 0) || (i == COUNTER)) {
					short col = (short) ((i/2)+HEADER);
					if(i >= COUNTER) {
						col += 1;
					}
					cell = row.createCell(col);
					cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
					if(blm.getError() == null) {
						cell.setCellValue(OpenAccessClientData.getRawIntNotSignExtended(data, i, 1));
						// currentRow has already been incremented, so it equals startStore + 1
						// exactly on a store's first row; e.g. the first data row is sheet row 1,
						// making currentRow 2 while startStore is 1.
						if((currentRow != (startStore+1)) && (i != COUNTER)){
							if(currentStore != 0) {
								if(data[i] != oldData[i]) {
									cell.setCellStyle(rightBoldRedStyle);
									if(data[i] > oldData[i]) {
										nup ++;
									} else {
										ndown ++;
									}
								} else {
									cell.setCellStyle(style);
								}
							} else {
								cell.setCellStyle(style);
							}
						} else {
							cell.setCellStyle(style);
						}
					}
				}
			}

			// insert diff
			cell = row.createCell((short) ((LENGTH/2)+HEADER+1));
			cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
			if(blm.getError() == null) {
				cell.setCellValue((100.0*ndown) + nup);
			}
			// Updated only after styling, because the checks above compare against the previous
			// row's store.
			currentStore = store;
			if(blm.getError() == null) {
				System.arraycopy(data, 0, oldData, 0, data.length);
			}
		}

		/**
		 * Adds an AVERAGE row for every even byte of the current store, then a blank row, and
		 * moves startStore to the next store's first row. Formulas use one-based rows, so
		 * zero-based rows startStore..currentRow-2 become startStore+1..currentRow-1. Example:
		 * data in rows 1 to 3 puts AVERAGE(F2:F4) in row 4 for column 5, and startStore becomes 6.
		 * It runs only when renderRow sees a new store, so the last store written gets no average
		 * row.
		 */
		public void renderEndStore() {	
			HSSFRow eosRow = sheet.createRow((short)currentRow++);
			eosRow.setHeightInPoints(ROW_HEIGHT);
			for(int i=0; i<LENGTH; i++) {
				if((i % 2) == 0) {
					short col = (short) ((i/2)+HEADER);
					if(i >= COUNTER) {
						col += 1;
					}
					HSSFCell cell = eosRow.createCell(col);
					cell.setCellType(HSSFCell.CELL_TYPE_FORMULA);
					cell.setCellFormula("AVERAGE("+cnames[col]+Integer.toString(startStore+1)+":"+cnames[col]+Integer.toString(currentRow-1)+")");
					cell.setCellStyle(rightStyle);
				}
			}
			HSSFRow emptyRow = sheet.createRow((short)currentRow++);
			emptyRow.setHeightInPoints(ROW_HEIGHT);
			startStore = currentRow;
		}
		
		/**
		 * Creates the workbook, the three right-aligned styles (plain, bold, bold red) that
		 * renderRow picks from, and the header row in sheet row 0.
		 */
		public void renderInit() {
			// Names follow the byte-to-column mapping used by renderRow, so each name sits over
			// its byte; the diff column 36 has no header.
			String [] cnames   = {   "Date/time", 
					                 "Store", 
					                 "Case", 
					                 "Set", 
					                 "Diff", 
					                 "A1","A2","A3","A4", 
					                 "B1","B2","B3","B4", 
					                 "C1","C2","C3","C4", 
					                 "D1","D2","D3","D4", 
					                 "E1","E2","E3","E4", 
					                 "F1","F2","F3","F4",
					                 "CNT",
					                 "A0", "B0", "D0", "D0", "D0", "D0"};
			this.wb        = new HSSFWorkbook();
			sheet  = this.wb.createSheet("BLM Data");
			sheet.setDefaultColumnWidth((short) 2);
			HSSFFont font = this.wb.createFont();
			font.setFontHeightInPoints((short)10);
			font.setFontName("Arial");
			font.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
			rightStyle = wb.createCellStyle();
			rightStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
			rightStyle.setFont(font);

			HSSFFont fontBold = this.wb.createFont();
			fontBold.setFontHeightInPoints((short)10);
			fontBold.setFontName("Arial");
			fontBold.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			rightBoldStyle = wb.createCellStyle();
			rightBoldStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
			rightBoldStyle.setFont(fontBold);

			HSSFFont fontBoldRed = this.wb.createFont();
			fontBoldRed.setFontHeightInPoints((short)10);
			fontBoldRed.setFontName("Arial");
			fontBoldRed.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			fontBoldRed.setColor(HSSFFont.COLOR_RED);
			rightBoldRedStyle = wb.createCellStyle();
			rightBoldRedStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
			rightBoldRedStyle.setFont(fontBoldRed);

			// Insert column headers
			HSSFRow row = sheet.createRow((short)currentRow++);
			row.setHeightInPoints(ROW_HEIGHT);
			HSSFCell cell = row.createCell((short) 0);
			cell.setCellValue(cnames[0]);
			cell.setCellStyle(rightStyle);
			sheet.setColumnWidth((short)0, (short) (17.0 * WIDTH_UNITS));
			cell = row.createCell((short) 1);
			cell.setCellValue(cnames[1]);
			cell.setCellStyle(rightStyle);
			sheet.setColumnWidth((short)1, (short) (4.5 * WIDTH_UNITS));
			cell = row.createCell((short) 2);
			cell.setCellValue(cnames[2]);
			cell.setCellStyle(rightStyle);
			sheet.setColumnWidth((short)2, (short) (3.85 * WIDTH_UNITS));
			cell = row.createCell((short) 3);
			cell.setCellValue(cnames[3]);
			cell.setCellStyle(rightStyle);
			sheet.setColumnWidth((short)3, (short) (3.0 * WIDTH_UNITS));
			cell = row.createCell((short) 4);
			cell.setCellValue(cnames[4]);
			cell.setCellStyle(rightStyle);
			sheet.setColumnWidth((short)4, (short) (3.15 * WIDTH_UNITS));

			for (int i=0; i<LENGTH; i++) {
				if( ((i % 2) == 0) || (i == COUNTER)) {
					short col = (short) ((i/2)+HEADER);
					if(i >= COUNTER) {
						col += 1;
					}
					cell = row.createCell(col);
					cell.setCellValue(cnames[col]);
					cell.setCellStyle(rightStyle);
				}
			}
			// Column 29 is CNT and column 36 the diff count; the byte columns keep the default
			// width of 2.
			sheet.setColumnWidth((short) ((COUNTER/2)+HEADER+1), (short) (3.3 * WIDTH_UNITS));
			sheet.setColumnWidth((short) ((LENGTH/2)+HEADER+1), (short) (4.25 * WIDTH_UNITS));
		}
		
		/**
		 * Writes the whole workbook to the chosen file in one step; write errors are logged, not
		 * thrown.
		 */
		public void renderEnd(File file) {
			logger.info("Writing out excel file: "+file.getAbsolutePath());
			try {
				FileOutputStream fileOut = new FileOutputStream(file);
				this.wb.write(fileOut);
				fileOut.close();
			} catch (Exception e) {
				logger.severe("Error writing excel file: "+e);
			}
			logger.info("Sucessfully wrote excel file");
		}
	}

	/**
	 * Table model over the fetched records, reading values and colours from the BLMRecord list on
	 * demand. renderInit must run before getJTable, and rows appear only after setData and
	 * renderEnd.
	 */
	class SwingBLMRenderer extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private ArrayList<BLMRecord>   tableData;
		private String                 dateFormat  = "MM/dd/yyyy HH:mm:ss";
		private SimpleDateFormat       sdf         = new SimpleDateFormat(dateFormat);
		private int                    COUNTER     = 47;
		private int                    HEADER      = 5;
		private String [] 			   cnames      = {   "Date/time", 
					                                     "Store", 
					                                     "Case", 
					                                     "Set", 
					                                     "Diff", 
					                                     "A1","A2","A3","A4", 
					                                     "B1","B2","B3","B4", 
					                                     "C1","C2","C3","C4", 
					                                     "D1","D2","D3","D4", 
					                                     "E1","E2","E3","E4", 
					                                     "F1","F2","F3","F4",
					                                     "CNT",
					                                     "A0", "B0", "D0", "D0", "D0", "D0"};
		private JTable                 table;


		public JTable getJTable() {
			return table;
		}
		
		public void renderInit() {
			table = new JTable(this);
			table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			// Registered for Number, so it draws the Integer columns returned by getValueAt.
			cellRenderer.setHorizontalAlignment(SwingConstants.RIGHT); 
			table.setDefaultRenderer(Number.class, cellRenderer);
			table.setRowSelectionAllowed(false);
			table.setColumnSelectionAllowed(false);
			TableColumn column = table.getColumnModel().getColumn(0);
			column.setPreferredWidth(600);
			column = table.getColumnModel().getColumn(1);
			column.setPreferredWidth(100);
		}

		/**
		 * Keeps the caller's list itself, so the table reflects the frame's theData until initJob
		 * replaces it.
		 */
		public void setData(ArrayList<BLMRecord>   tableData) {
			this.tableData = tableData;
		}
		
		/**
		 * Notifies listeners so the table re-reads the row count from the new list.
		 */
		public void renderEnd() {
			this.fireTableRowsInserted(0, this.tableData.size());
		}
		
		/**
		 * Swing passes only the value to setValue, so row and column are saved in
		 * getTableCellRendererComponent before the super call that invokes setValue. One renderer
		 * paints every cell, so each branch sets font and colour explicitly, or a previous cell's
		 * settings would carry over.
		 */
		DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer() {
	    	private static final long serialVersionUID = 1L;
	    	private int row;
	    	private int column;
	    	private Font boldFont   = null;
	    	private Font normalFont = null;
	    	
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, 
					                                                     int row, int column) {
				this.row    = row;
				this.column = column;
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}
			
			
			@Override
			public void setValue(Object value) {
				if((value instanceof Integer) || (value instanceof String)) {
					BLMRecord   rec = tableData.get(row);
					// Fonts come from the first painted cell; bold is derived once from that font.
					if(normalFont == null) {
						normalFont = getFont();
					}
					if(boldFont  == null) {
						boldFont = normalFont.deriveFont(Font.BOLD);
					}
					if(rec.getGlobalChange()) {
						this.setFont(boldFont);
					} else {
						this.setFont(normalFont);
					}
					// Same mapping as getValueAt: column 29 is byte 47, lower columns are (column
					// - 5) * 2, higher ones (column - 6) * 2. Only even bytes are ever flagged, so
					// column 29 never turns red.
					if(column >= HEADER) {
						int index;
						if(column == 29) {
							index = COUNTER;
						} else if(column < 29) {
							index = (column - HEADER)*2;
						} else {
							index = (column - 1 - HEADER)*2;
						}
						if(rec.getChanged(index)) {
							this.setForeground(Color.red);
						} else {
							this.setForeground(Color.black);
						}
					} else {
						// Columns before the bytes mark error records in red bold, overriding the
						// change font.
						if(rec.getError() != null) {
							this.setFont(boldFont);
							this.setForeground(Color.red);
						} else {
							this.setForeground(Color.black);
						}
					}
					this.setText(value.toString());
				}
			}
		};


		/**
		 * 60/2 + 5 + 1 = 36 columns: five header columns, 30 even bytes and CNT; the diff count
		 * written to Excel has no table column.
		 */
		public int getColumnCount() {
			return (LENGTH/2)+HEADER+1;
		}

		public int getRowCount() {
			if(tableData == null) {
				return 0;
			} else {
				return  this.tableData.size();
			}
		}

		public String getColumnName(int col) {
			return cnames[col];
		}

		/**
		 * Uses row 0's value class, so it needs at least one row; columns 0 and 4 are String and
		 * the rest Integer.
		 */
		public Class<? extends Object> getColumnClass(int c) {
			return this.getValueAt(0, c).getClass();
		}

		public boolean isCellEditable(int row, int col) {
			return false;
		}

		public void setValueAt(Object aValue, int row, int column) {
		}

		/**
		 * Error records have null data, so their byte columns show 0 instead of reading it.
		 */
		public Object getValueAt(int row, int col) {
			BLMRecord   rec = tableData.get(row);
			int index;
			switch (col) {
			case 0:
				return sdf.format(rec.getTimeStamp());
			case 1:
				return new Integer(rec.getStore());
			case 2:
				return new Integer(rec.getCcase()); 
			case 3:
				return new Integer(rec.getSet());
			case 4:
				index = (col - HEADER)*2;
				if(rec.getGlobalChange()) {
					return "****";
				} else {
					return " ";
				}
			default:
				// Example: column 30 gives (30 - 1 - 5) * 2 = byte 48, and column 5 gives byte 0.
				if(col == 29) {
					index = COUNTER;
				} else if(col < 29) {
					index = (col - HEADER)*2;
				} else {
					index = (col - 1 - HEADER)*2;
				}							
				int    val = 0;
				if(rec.getError() == null) {
					val = OpenAccessClientData.getRawIntNotSignExtended(rec.getData(), index, 1);
				}
				return new Integer(val);
			}
		}
	}
}
