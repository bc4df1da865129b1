/*
 * Reads per-house parameters for 24 houses from live devices and from two settings tables, and
 * shows them as text in a Swing window. It also compares the two sources, saves device values into
 * a table and writes table values back to the devices. Device reads run as one-shot DAQ jobs whose
 * results come back through reading and readings, which decode them into index 0 of the shared
 * arrays. getParams cases 1 and 2 instead load a table row into index 1. listParams, compare,
 * saveParams and restore each call getParams first and then work from those arrays, so each call
 * overwrites what the previous one loaded for that house. startJob waits for each job to end, so
 * reads and settings run one after another on the calling thread, while compare(int) runs the
 * per-house comparison on a background thread that shares the same arrays and document.
 */
package gov.velvetro.controls.applications.TevQpm;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;

/**
 * Every job built here passes this object as its callback target, so the decoding and reporting
 * methods below run for each read or setting this class starts.
 */
public class SaveRestore extends JControlsFrame implements ReadingCallback, ReadingArrayCallback, SettingCallback,
		SettingCompleteCallback, DbServer.Constants {
	private static final long serialVersionUID = 1L;

	// 0 contains the parameters read from QPM
	// 1 contains the parameters read from the server (A2 or A3 file)
	private int inductance[][][] = new int[2][24][10];
	/**
	 * Order is [source][house][lead][k]: k 0 holds the lead*_rl column, 1 lead*_vl, 2 lead*_rh, 3
	 * lead*_vh and 4 the time constant, the same order the VLDT reading unpacks into and
	 * saveParams writes back from.
	 */
	private double leadParams[][][][] = new double[2][24][4][5]; // 5 -- 4 tolerances + time constant
	/**
	 * Index 0 keeps the low 16 bits and index 1 the high 16 bits of one DXTC reading; restore
	 * joins them again as events * 65536 + status.
	 */
	private int deExciteTC[][][] = new int[2][24][2]; // 0 status, 1 events
	/**
	 * Sixteen limits per house: an even index is a low limit and the next odd index the high limit
	 * for the same tap (vtg0_lo, vtg0_hi, ...). Device values are stored after scaling by 32 /
	 * 375.
	 */
	private double vtgTolerance[][][] = new double[2][24][16];
	/**
	 * Holds the CBPR reading divided by 60 and truncated, e.g. 300 becomes 5; restore multiplies
	 * by 60 before setting.
	 */
	private int cbTime[][] = new int[2][24];
	private int statusSense[][] = new int[2][24];
	/**
	 * Stored raw; listParams and compare show it as value * 64 / 375 in integer arithmetic.
	 */
	private int rebootLockCurrent[][] = new int[2][24];
	/**
	 * Filled from one house's TRVP device; listParams prints the 120 entries as 12 cycles of 10
	 * values.
	 */
	private BigDecimal[] tcp = new BigDecimal[120]; // triggered compensation
	/**
	 * Filled from one house's VSTC device; listParams prints the 90 entries as 10 rows of 3
	 * triples.
	 */
	private BigDecimal[] stc = new BigDecimal[90]; // space compensation
	/**
	 * Equals 3 * 2^17 / 5000 = 78.6432; listParams divides a raw inductance by it, so a raw 7864
	 * is shown as 100.0.
	 */
	private double indScaleFactor = 3. * Math.pow(2.0, 17.0) / 5000.;
	/**
	 * Document of the text pane; every listing and comparison message is appended at its end.
	 */
	private Document doc;
	// set when the last getParams server query failed or found no row
	private boolean readFailed;

	/**
	 * Indexed by house 0..23. Within a row, column 0 is INDT, 1 DXTC, 2 CBPR, 3 PLTC, 4 VLDT, 5
	 * STTS, 6 VTGT and 7 RLOI, and restore addresses devices by these positions.
	 */
	private String[][] paramDevices = { { "T:QAINDT[]", "T:QADXTC[]", "T:QACBPR[]", "T:QAPLTC[]", "T:QAVLDT[]", "T:QASTTS",
			"T:QAVTGT[]", "T:QARLOI" }, { "T:QBINDT[]", "T:QBDXTC[]", "T:QBCBPR[]", "T:QBPLTC[]", "T:QBVLDT[]", "T:QBSTTS",
					"T:QBVTGT[]", "T:QBRLOI" },
			{ "T:QCINDT[]", "T:QCDXTC[]", "T:QCCBPR[]", "T:QCPLTC[]", "T:QCVLDT[]", "T:QCSTTS", "T:QCVTGT[]", "T:QCRLOI" },
			{ "T:QDINDT[]", "T:QDDXTC[]", "T:QDCBPR[]", "T:QDPLTC[]", "T:QDVLDT[]", "T:QDSTTS", "T:QDVTGT[]", "T:QDRLOI" },
			{ "T:QEINDT[]", "T:QEDXTC[]", "T:QECBPR[]", "T:QEPLTC[]", "T:QEVLDT[]", "T:QESTTS", "T:QEVTGT[]", "T:QERLOI" },
			{ "T:QFINDT[]", "T:QFDXTC[]", "T:QFCBPR[]", "T:QFPLTC[]", "T:QFVLDT[]", "T:QFSTTS", "T:QFVTGT[]", "T:QFRLOI" },
			{ "T:QGINDT[]", "T:QGDXTC[]", "T:QGCBPR[]", "T:QGPLTC[]", "T:QGVLDT[]", "T:QGSTTS", "T:QGVTGT[]", "T:QGRLOI" },
			{ "T:QHINDT[]", "T:QHDXTC[]", "T:QHCBPR[]", "T:QHPLTC[]", "T:QHVLDT[]", "T:QHSTTS", "T:QHVTGT[]", "T:QHRLOI" },
			{ "T:QIINDT[]", "T:QIDXTC[]", "T:QICBPR[]", "T:QIPLTC[]", "T:QIVLDT[]", "T:QISTTS", "T:QIVTGT[]", "T:QIRLOI" },
			{ "T:QJINDT[]", "T:QJDXTC[]", "T:QJCBPR[]", "T:QJPLTC[]", "T:QJVLDT[]", "T:QJSTTS", "T:QJVTGT[]", "T:QJRLOI" },
			{ "T:QKINDT[]", "T:QKDXTC[]", "T:QKCBPR[]", "T:QKPLTC[]", "T:QKVLDT[]", "T:QKSTTS", "T:QKVTGT[]", "T:QKRLOI" },
			{ "T:QLINDT[]", "T:QLDXTC[]", "T:QLCBPR[]", "T:QLPLTC[]", "T:QLVLDT[]", "T:QLSTTS", "T:QLVTGT[]", "T:QLRLOI" },
			{ "T:QMINDT[]", "T:QMDXTC[]", "T:QMCBPR[]", "T:QMPLTC[]", "T:QMVLDT[]", "T:QMSTTS", "T:QMVTGT[]", "T:QMRLOI" },
			{ "T:QNINDT[]", "T:QNDXTC[]", "T:QNCBPR[]", "T:QNPLTC[]", "T:QNVLDT[]", "T:QNSTTS", "T:QNVTGT[]", "T:QNRLOI" },
			{ "T:QOINDT[]", "T:QODXTC[]", "T:QOCBPR[]", "T:QOPLTC[]", "T:QOVLDT[]", "T:QOSTTS", "T:QOVTGT[]", "T:QORLOI" },
			{ "T:QPINDT[]", "T:QPDXTC[]", "T:QPCBPR[]", "T:QPPLTC[]", "T:QPVLDT[]", "T:QPSTTS", "T:QPVTGT[]", "T:QPRLOI" },
			{ "T:QQINDT[]", "T:QQDXTC[]", "T:QQCBPR[]", "T:QQPLTC[]", "T:QQVLDT[]", "T:QQSTTS", "T:QQVTGT[]", "T:QQRLOI" },
			{ "T:QRINDT[]", "T:QRDXTC[]", "T:QRCBPR[]", "T:QRPLTC[]", "T:QRVLDT[]", "T:QRSTTS", "T:QRVTGT[]", "T:QRRLOI" },
			{ "T:QSINDT[]", "T:QSDXTC[]", "T:QSCBPR[]", "T:QSPLTC[]", "T:QSVLDT[]", "T:QSSTTS", "T:QSVTGT[]", "T:QSRLOI" },
			{ "T:QTINDT[]", "T:QTDXTC[]", "T:QTCBPR[]", "T:QTPLTC[]", "T:QTVLDT[]", "T:QTSTTS", "T:QTVTGT[]", "T:QTRLOI" },
			{ "T:QUINDT[]", "T:QUDXTC[]", "T:QUCBPR[]", "T:QUPLTC[]", "T:QUVLDT[]", "T:QUSTTS", "T:QUVTGT[]", "T:QURLOI" },
			{ "T:QVINDT[]", "T:QVDXTC[]", "T:QVCBPR[]", "T:QVPLTC[]", "T:QVVLDT[]", "T:QVSTTS", "T:QVVTGT[]", "T:QVRLOI" },
			{ "T:QWINDT[]", "T:QWDXTC[]", "T:QWCBPR[]", "T:QWPLTC[]", "T:QWVLDT[]", "T:QWSTTS", "T:QWVTGT[]", "T:QWRLOI" },
			{ "T:QXINDT[]", "T:QXDXTC[]", "T:QXCBPR[]", "T:QXPLTC[]", "T:QXVLDT[]", "T:QXSTTS", "T:QXVTGT[]", "T:QXRLOI" } };
	/**
	 * Indexed by house; getParams case 4 reads one entry at a time.
	 */
	private String[] stcDevices = { "T:QAVSTC[]", "T:QBVSTC[]", "T:QCVSTC[]", "T:QDVSTC[]", "T:QEVSTC[]", "T:QFVSTC[]",
			"T:QGVSTC[]", "T:QHVSTC[]", "T:QIVSTC[]", "T:QJVSTC[]", "T:QKVSTC[]", "T:QLVSTC[]", "T:QMVSTC[]", "T:QNVSTC[]",
			"T:QOVSTC[]", "T:QPVSTC[]", "T:QQVSTC[]", "T:QRVSTC[]", "T:QSVSTC[]", "T:QTVSTC[]", "T:QUVSTC[]", "T:QVVSTC[]",
			"T:QWVSTC[]", "T:QXVSTC[]" };
	/**
	 * Indexed by house; getParams case 3 reads one entry at a time.
	 */
	private String[] tcpDevices = { "T:QATRVP[]", "T:QBTRVP[]", "T:QCTRVP[]", "T:QDTRVP[]", "T:QETRVP[]", "T:QFTRVP[]",
			"T:QGTRVP[]", "T:QHTRVP[]", "T:QITRVP[]", "T:QJTRVP[]", "T:QKTRVP[]", "T:QLTRVP[]", "T:QMTRVP[]", "T:QNTRVP[]",
			"T:QOTRVP[]", "T:QPTRVP[]", "T:QQTRVP[]", "T:QRTRVP[]", "T:QSTRVP[]", "T:QTTRVP[]", "T:QUTRVP[]", "T:QVTRVP[]",
			"T:QWTRVP[]", "T:QXTRVP[]" };

	/**
	 * Static, so every instance and every comparison thread share it; a comparison thread sets it
	 * true at start and clears it when any house differs.
	 */
	private static boolean compareAll;
	/**
	 * Replaced on each compare(int) call; starting a new comparison does not stop an earlier
	 * thread.
	 */
	private SimpleThread comparingAllFiles;
	private JScrollPane scroller = new JScrollPane();
	private JTextPane pane = new JTextPane();

	/**
	 * Builds the large listing window, an 800-wide scrolled text pane. The close operation is set
	 * twice and the later HIDE_ON_CLOSE wins, so closing hides the frame rather than disposing it.
	 */
	public SaveRestore() {
		pane.setCharacterAttributes(new SimpleAttributeSet(), true);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		pane.setPreferredSize(new Dimension(800, 355));
		doc = pane.getDocument();
		scroller.setViewportView(pane);
		scroller.setPreferredSize(new Dimension(800, 375));
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setTitle("QPM Parameters");
		this.getContentPane().add(scroller);
		validate();
	}

	/**
	 * With saving true, shows a small pane reading "Saving File for QPM " with no scroller;
	 * otherwise a 500-wide scrolled pane for listings. Closing disposes the frame in both cases.
	 */
	public SaveRestore(boolean saving) {
		pane.setCharacterAttributes(new SimpleAttributeSet(), true);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		if (saving) {
			pane.setText("Saving File for QPM ");
			pane.setPreferredSize(new Dimension(250, 40));
			doc = pane.getDocument();
			this.getContentPane().add(pane);
		} else {
			pane.setPreferredSize(new Dimension(500, 800));
			doc = pane.getDocument();
			scroller.setViewportView(pane);
			scroller.setPreferredSize(new Dimension(500, 350));
			this.getContentPane().add(scroller);
		}
		validate();
	}

	/**
	 * Small window that shows the given message with no scroller; closing disposes it.
	 */
	public SaveRestore(String message) {
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		pane.setCharacterAttributes(new SimpleAttributeSet(), true);
		pane.setText(message);
		pane.setPreferredSize(new Dimension(250, 40));
		doc = pane.getDocument();
		this.getContentPane().add(pane);
		validate();
	}

	/**
	 * Appends text at the end of the document; if the insert fails, the error is printed and the
	 * text is dropped.
	 */
	public void addText(String text) {
		try {
			doc.insertString(doc.getLength(), text, new SimpleAttributeSet());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		pane.validate();
	}

	/**
	 * Runs when a setting job finishes. Only a nonzero error is reported, as its ACNET text in
	 * red; success is silent.
	 */
	@Override
	public void settingComplete(WhatDaq device, int element, int error, Date timestamp, CollectionContext context) {
		if (error != 0) {
			Qpm.tevQpm.messages.info(device.getNameString() + "\tError on setting = " + AcnetError.getText(error), Color.red);
		}
	}

	// builds a one-shot read job for the given devices
	private DaqJob initJob(String[] device) throws Exception {
		// A missing connection only posts a warning and the job is still built; only a missing
		// DaqUser aborts with an exception, which getParams catches and prints.
		if (!ApplicationManager.getDaeSupport().isConnected()) {
			Qpm.tevQpm.messages.info("First Connect to DAE", Color.red);
		}
		DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
		if (user == null) {
			throw new Exception("connection is unavailable");
		}
		// All names go into one item, so one job reads every device and each result arrives
		// separately at reading or readings.
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		for (int i = 0; i < device.length; i++) {
			AcceleratorDevice name = new AcceleratorDevice(device[i]);
			item.addDevice(name);
		}
		DataSource from = new AcceleratorSource();
		// Routes read results to this object's callback methods, which decode them into the
		// index-0 arrays.
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
		OnceImmediateEvent event = new OnceImmediateEvent();
		DaqJobControl control = new DaqJobControl();
		return new DaqJob(from, to, item, event, user, control);
	}

	/**
	 * Builds a one-shot job that writes the whole double array as one setting of the given length
	 * at offset 0. restore passes 8 for the 4 time constants and 32 for the 16 tolerances.
	 */
	public DaqJob initSetJob(String setdevice, int length, double[] setting) {
		if (!ApplicationManager.getDaeSupport().isConnected()) {
			Qpm.tevQpm.messages.info("First Connect to DAE", Color.red);
		}
		DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		item.addDevice(new AcceleratorDevice(setdevice, 13, length, 0, new SettingHolder(setting)));
		DataSource from = new UserSettingSource(this);
		AcceleratorDisposition to = new AcceleratorDisposition();
		OnceImmediateEvent event = new OnceImmediateEvent();
		DaqJobControl control = new DaqJobControl();
		return new DaqJob(from, to, item, event, user, control);
	}

	// sets each 2 byte element separately
	public DaqJob initSetJob(String setdevice, int length, int[] setting) {
		if (!ApplicationManager.getDaeSupport().isConnected()) {
			Qpm.tevQpm.messages.info("First Connect to DAE", Color.red);
		}
		DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		// length counts bytes: length / 2 items, each 2 long at offset i * 2, take setting[0] up
		// to setting[length / 2 - 1]. restore passes 20 for 10 inductances, giving offsets 0, 2,
		// ..., 18.
		for (int i = 0; i < length / 2; i++) {
			item.addDevice(new AcceleratorDevice(setdevice, 13, 2, i * 2, new SettingHolder(new Double(setting[i]))));
		}
		DataSource from = new UserSettingSource(this);
		AcceleratorDisposition to = new AcceleratorDisposition();
		OnceImmediateEvent event = new OnceImmediateEvent();
		DaqJobControl control = new DaqJobControl();
		return new DaqJob(from, to, item, event, user, control);
	}

	// 4 byte scalar setting
	public DaqJob initSetJob(String setdevice, double setting) {
		if (!ApplicationManager.getDaeSupport().isConnected()) {
			Qpm.tevQpm.messages.info("First Connect to DAE", Color.red);
		}
		DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		// One 4-byte value at offset 0; restore uses it for the combined de-excite word.
		item.addDevice(new AcceleratorDevice(setdevice, 13, 4, 0, new SettingHolder(new Double(setting))));
		DataSource from = new UserSettingSource(this);
		AcceleratorDisposition to = new AcceleratorDisposition();
		OnceImmediateEvent event = new OnceImmediateEvent();
		DaqJobControl control = new DaqJobControl();
		return new DaqJob(from, to, item, event, user, control);
	}

	// 2 byte scalar setting
	public DaqJob initShortSetJob(String setdevice, double setting) {
		if (!ApplicationManager.getDaeSupport().isConnected()) {
			Qpm.tevQpm.messages.info("First Connect to DAE", Color.red);
		}
		DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		// One 2-byte value at offset 0; restore uses it for the CBPR, RLOI and STTS settings.
		item.addDevice(new AcceleratorDevice(setdevice, 13, 2, 0, new SettingHolder(new Double(setting))));
		DataSource from = new UserSettingSource(this);
		AcceleratorDisposition to = new AcceleratorDisposition();
		OnceImmediateEvent event = new OnceImmediateEvent();
		DaqJobControl control = new DaqJobControl();
		return new DaqJob(from, to, item, event, user, control);
	}

	/**
	 * Starts the job and blocks until it completes, so the caller's next job or step begins only
	 * after this one ends. Start or wait failures are posted in red and not rethrown, so callers
	 * carry on.
	 */
	private void startJob(DaqJob anyJob) {
		try {
			anyJob.start();
			anyJob.waitForCompletion();
		} catch (Exception e) {
			Qpm.tevQpm.messages.info("exception =" + e.getMessage(), Color.red);
		}
	}

	// CALLBACKS
	@Override
	public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading) { // scalar
		// Handles scalar reads. The first four characters of the device name, e.g. "T:QC" from
		// "T:QCSTTS", form the houseMap key that picks the house row, and the name suffix picks
		// the field. A reading with a nonzero error is ignored and earlier values stay in place.
		if (error == 0) {
			String source = device.getDeviceName();
			String key = source.substring(0, 4);
			int house = Qpm.data.houseMap.get(key).intValue();
			if (source.endsWith("STTS")) {
				statusSense[0][house] = (new Double(reading)).intValue();
			}
			if (source.endsWith("RLOI"))
				rebootLockCurrent[0][house] = (new Double(reading)).intValue();
			// CBPR is divided by 60 and truncated, e.g. 150 gives 2.
			if (source.endsWith("CBPR"))
				cbTime[0][house] = (new Double(reading / 60)).intValue();
			if (source.endsWith("DXTC")) {
				// Splits the reading into two 16-bit halves: 0x00030005 gives status 5 at index 0
				// and events 3 at index 1.
				deExciteTC[0][house][0] = (new Double(reading)).intValue() & 0xffff;
				deExciteTC[0][house][1] = (((new Double(reading)).intValue() & 0xffff0000) / 65536) & 0xffff;
			}
		}
	}

	/**
	 * Handles array reads the same way as reading: the house comes from the first four name
	 * characters and the field from the suffix. On an error or a null array, it prints the error
	 * text and keeps earlier values. Each loop copies as many values as the device returned.
	 */
	@Override
	public void readings(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double[] reading) {
		if (error != 0 || reading == null) {
			System.out.println(AcnetError.getText(error));
			return;
		}
		String source = device.getDeviceName();
		String key = source.substring(0, 4);
		int house = Qpm.data.houseMap.get(key).intValue();
		if (source.endsWith("INDT")) {
			for (int i = 0; i < reading.length; i++)
				inductance[0][house][i] = (new Double(reading[i])).intValue();
		}
		// PLTC gives one time constant per lead; each is divided by 60 and stored at index 4 of
		// that lead.
		if (source.endsWith("PLTC")) {
			for (int i = 0; i < reading.length; i++)
				leadParams[0][house][i][4] = (reading[i]) / 60.0;
		}
		// VLDT is a flat array of 16 tolerances, four per lead: element 6 goes to lead 6 / 4 = 1,
		// tolerance 6 % 4 = 2.
		if (source.endsWith("VLDT")) {
			for (int i = 0; i < reading.length; i++) {
				leadParams[0][house][i / 4][i % 4] = reading[i];
			}
		}
		// tcp and stc are not kept per house. getParams reads only the chosen house's device, so
		// the array holds that house's values.
		if (source.endsWith("VSTC"))
			for (int i = 0; i < reading.length; i++) {
				// Divides by 16384 and rounds half up to 7 places, e.g. 8192 gives 0.5000000.
				stc[i] = new BigDecimal(reading[i] / 16384.0).setScale(7, BigDecimal.ROUND_HALF_UP);
			}
		if (source.endsWith("TRVP"))
			for (int i = 0; i < reading.length; i++) {
				// Scales by 64 / 9375 and rounds to 4 places, e.g. 9375 gives 64.0000.
				tcp[i] = new BigDecimal((reading[i]) * 64.0 / 9375.0).setScale(4, BigDecimal.ROUND_HALF_UP);
			}
		if (source.endsWith("VTGT")) {
			for (int i = 0; i < reading.length; i++) {
				// Scales by 32 / 375, e.g. 375 gives 32.0; restore applies the inverse before
				// setting.
				vtgTolerance[0][house][i] = (reading[i]) * 32.0 / 375.0;
			}
		}
	}

	/**
	 * Receives a setting value as a double and passes it to Qpm.data; on error only a red message
	 * is posted.
	 */
	@Override
	public void setting(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double setting) {
		if (error == 0) {
			Qpm.data.setQpmData(device, setting);
		} else {
			Qpm.tevQpm.messages.info(AcnetError.getText(error) + " on reading the setting  of " + device.getDeviceName(),
					Color.red);
		}
	}

	/**
	 * Integer overload; on success it forwards to Qpm.data's status handler instead.
	 */
	public void setting(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, int setting) { // boolean or 16bit int types
		if (error == 0) {
			Qpm.data.setQpmStatusData(device, setting);
		} else {
			Qpm.tevQpm.messages.info(AcnetError.getText(error) + " on reading the setting of" + device.getDeviceName(),
					Color.red);
		}
	}

	// helper methods for the rest of the application
	public void getParams(int house, int file) {
		// Loads one house from the chosen source. Case 0 reads the eight live devices into index
		// 0, cases 1 and 2 read one row of the first or second settings table into index 1, and
		// cases 3 and 4 read one compensation device into tcp or stc. readFailed is cleared first
		// so that it reflects only this call, and only the table cases set it; any other file
		// value does nothing.
		readFailed = false;
		switch (file) {
		case 0: // get from qpm
			try {
				// Blocks until the read job completes; a job that cannot be built is only printed.
				startJob(initJob(paramDevices[house]));
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			break;
		case 1: // get from server a2 params
			try {
				// The indexes below treat the columns as numbered from 1 in SELECT order on row 0:
				// 1-10 ind0-ind9, 11 ex_status, 12 rlc, 13-16 lead tc, 17-20 rl, 21-24 vl, 25-28
				// rh, 29-32 vh, 33-48 vtg lo/hi pairs, 49 cb_time, 50 dex_event, 51 dex_status.
				// Reordering the list shifts every index.
				CachedResultSet fileData = ADBS.executeQuery(
						"SELECT ind0,ind1,ind2,ind3,ind4,ind5,ind6,ind7,ind8,ind9,ex_status,rlc,lead0_tc,lead1_tc,lead2_tc,lead3_tc,lead0_rl,lead1_rl,lead2_rl,lead3_rl,lead0_vl,lead1_vl,lead2_vl,lead3_vl,lead0_rh,lead1_rh,lead2_rh,lead3_rh,lead0_vh,lead1_vh,lead2_vh,lead3_vh,vtg0_lo,vtg0_hi,vtg1_lo,vtg1_hi,vtg2_lo,vtg2_hi,vtg3_lo,vtg3_hi,vtg4_lo,vtg4_hi,vtg5_lo,vtg5_hi,vtg6_lo,vtg6_hi,vtg7_lo,vtg7_hi,cb_time, dex_event, dex_status FROM appdb.opsuser.tevqpm_settings1 WHERE house= "
								+ house);
				for (int i = 1; i < 11; i++)
					inductance[1][house][i - 1] = (new Double(fileData.get(0, i).toString())).intValue();
				statusSense[1][house] = (new Double(fileData.get(0, 11).toString())).intValue();
				// dex_event fills the events half and dex_status the status half, matching how
				// reading splits a live DXTC value.
				deExciteTC[1][house][1] = (new Double(fileData.get(0, 50).toString())).intValue();
				deExciteTC[1][house][0] = (new Double(fileData.get(0, 51).toString())).intValue();
				rebootLockCurrent[1][house] = (new Double(fileData.get(0, 12).toString())).intValue();
				for (int lead = 0; lead < 4; lead++) {
					leadParams[1][house][lead][0] = (new Double(fileData.get(0, 17 + lead).toString())).doubleValue();
					leadParams[1][house][lead][1] = (new Double(fileData.get(0, 21 + lead).toString())).doubleValue();
					leadParams[1][house][lead][2] = (new Double(fileData.get(0, 25 + lead).toString())).doubleValue();
					leadParams[1][house][lead][3] = (new Double(fileData.get(0, 29 + lead).toString())).doubleValue();
					leadParams[1][house][lead][4] = (new Double(fileData.get(0, 13 + lead).toString())).doubleValue();
				}
				for (int vt = 0; vt < 16; vt++)
					vtgTolerance[1][house][vt] = (new Double(fileData.get(0, 33 + vt).toString())).doubleValue();
				cbTime[1][house] = (new Double(fileData.get(0, 49).toString())).intValue();
			} catch (Exception e) {
				System.out.println(e.getMessage() + "SQL error");
				// Fields assigned before the failure keep their new values and later fields keep
				// their older ones; callers such as restore check this flag.
				readFailed = true;
			}
			break;
		case 2: // server a3 values
			try {
				// Same columns and mapping as case 1, but from the second table, and into the same
				// index-1 arrays.
				CachedResultSet fileData = ADBS.executeQuery(
						"SELECT ind0,ind1,ind2,ind3,ind4,ind5,ind6,ind7,ind8,ind9,ex_status,rlc,lead0_tc,lead1_tc,lead2_tc,lead3_tc,lead0_rl,lead1_rl,lead2_rl,lead3_rl,lead0_vl,lead1_vl,lead2_vl,lead3_vl,lead0_rh,lead1_rh,lead2_rh,lead3_rh,lead0_vh,lead1_vh,lead2_vh,lead3_vh,vtg0_lo,vtg0_hi,vtg1_lo,vtg1_hi,vtg2_lo,vtg2_hi,vtg3_lo,vtg3_hi,vtg4_lo,vtg4_hi,vtg5_lo,vtg5_hi,vtg6_lo,vtg6_hi,vtg7_lo,vtg7_hi,cb_time, dex_event, dex_status FROM appdb.opsuser.tevqpm_settings2 WHERE house= "
								+ house);
				for (int i = 1; i < 11; i++)
					inductance[1][house][i - 1] = (new Double(fileData.get(0, i).toString())).intValue();
				statusSense[1][house] = (new Double(fileData.get(0, 11).toString())).intValue();
				deExciteTC[1][house][1] = (new Double(fileData.get(0, 50).toString())).intValue();
				deExciteTC[1][house][0] = (new Double(fileData.get(0, 51).toString())).intValue();
				rebootLockCurrent[1][house] = (new Double(fileData.get(0, 12).toString())).intValue();
				for (int lead = 0; lead < 4; lead++) {
					leadParams[1][house][lead][0] = (new Double(fileData.get(0, 17 + lead).toString())).doubleValue();
					leadParams[1][house][lead][1] = (new Double(fileData.get(0, 21 + lead).toString())).doubleValue();
					leadParams[1][house][lead][2] = (new Double(fileData.get(0, 25 + lead).toString())).doubleValue();
					leadParams[1][house][lead][3] = (new Double(fileData.get(0, 29 + lead).toString())).doubleValue();
					leadParams[1][house][lead][4] = (new Double(fileData.get(0, 13 + lead).toString())).doubleValue();
				}
				for (int vt = 0; vt < 16; vt++)
					vtgTolerance[1][house][vt] = (new Double(fileData.get(0, 33 + vt).toString())).doubleValue();
				cbTime[1][house] = new Double(fileData.get(0, 49).toString()).intValue();
			} catch (Exception e) {
				System.out.println(e.getMessage() + "SQL error");
				readFailed = true;
			}
			break;
		// Cases 3 and 4 read only the device of the given house.
		case 3: // triggered compensation
			try {
				startJob(initJob(new String[] { tcpDevices[house] }));
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			break;
		case 4: // space compensation
			try {
				startJob(initJob(new String[] { stcDevices[house] }));
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			break;
		}
	}

	/**
	 * Loads the chosen source through getParams and appends a formatted listing to the document.
	 * Cases 0-2 add a header and then the shared parameter block, case 3 the triggered
	 * compensation table and case 4 the space compensation table.
	 */
	public void listParams(int house, int file) {
		double[][] leads = new double[4][4];
		// Column labels: houses whose index is divisible by 4 use the first set, the others the
		// second set, which has ** at both ends.
		String[] hs0Name = { "1L", "3L", "5L", "7L", "9L", "9U", "7U", "5U", "3U", "1U" };
		String[] hsName = { "**", "2L", "4L", "6L", "8L", "8U", "6U", "4U", "2U", "**" };
		getParams(house, file);
		String line = new String("   ");
		switch (file) {
		case 0:
			line += "Parameter Listing From QPM  " + TevQpm.circuitNames[house] + "\n\nInductance=";
			break;
		case 1:
			line += "Parameter Listing From A2 PS File  " + TevQpm.circuitNames[house] + "\n\nInductance=";
			break;
		case 2:
			line += "Parameter Listing From A3 PS File  " + TevQpm.circuitNames[house] + "\n\nInductance=";
			break;
		case 3:
			line += "\nTriggered Compensation Values from " + TevQpm.circuitNames[house] + "\n";
			line += "Cycle";
			if (house % 4 == 0)
				for (int i = 0; i < 10; i++)
					line += "\t" + TevQpm.circuitNames[house] + hs0Name[i];
			else
				for (int i = 0; i < 10; i++)
					line += "\t" + TevQpm.circuitNames[house] + hsName[i];

			// Prints 120 values in 12 rows of 10, one row per cycle numbered from 1; i = 20 prints
			// cycle 3 with tcp[20] to tcp[29].
			for (int i = 0; i < 120; i += 10)
				line += "\n\n" + (i / 10 + 1) + "\t" + tcp[i] + "\t" + tcp[i + 1] + "\t" + tcp[i + 2] + "\t" + tcp[i + 3] + "\t"
						+ tcp[i + 4] + "\t" + tcp[i + 5] + "\t" + tcp[i + 6] + "\t" + tcp[i + 7] + "\t" + tcp[i + 8] + "\t"
						+ tcp[i + 9];
			line += "\n";
			break;

		case 4:
			line += "\nSpace Time Compensation Values from " + TevQpm.circuitNames[house] + "\n";
			// Each pass prints one triple, and each value index divisible by 9 starts a new
			// labelled row, so 90 values give 10 rows; i = 27 starts the row labelled by index 3.
			for (int i = 0; i < 90; i += 3) {
				if (((i % 9) == 0) && (house % 4 == 0))
					line += "\n" + TevQpm.circuitNames[house] + hs0Name[i / 9];
				if (((i % 9) == 0) && (house % 4 != 0))
					line += "\n" + TevQpm.circuitNames[house] + hsName[i / 9];
				line += "\t" + stc[i] + "\t" + stc[i + 1] + "\t" + stc[i + 2] + "\n";
			}
			break;
		}
		if (file < 3) {
			// Both server tables load into index 1, so the A3 case must read index 1 too; file is
			// reused as that array index from here on.
			if (file == 2)
				file--;
			for (int i = 0; i < 4; i++) {
				// Resistive tolerances (0 and 2) are divided by 1489.3056 and voltage tolerances
				// (1 and 3) scaled by 8000 / 2130468.75; a raw resistive value of 1489.3056 shows
				// as 1.00.
				leads[i][0] = leadParams[file][house][i][0] / 1489.3056000000001;
				leads[i][1] = (leadParams[file][house][i][1]) * 8000.0 / 2130468.75;
				leads[i][2] = (leadParams[file][house][i][2]) / 1489.3056000000001;
				leads[i][3] = (leadParams[file][house][i][3]) * 8000.0 / 2130468.75;
			}
			for (int i = 0; i < inductance[file][house].length; i++)
				line += "\t" + new BigDecimal(inductance[file][house][i] / indScaleFactor).setScale(1, BigDecimal.ROUND_HALF_UP)
						.toString();
			line += "\n\n PowerLeads\t0\t1\t2\t3";
			// Time constants are already in stored units (device value / 60, or the table value)
			// and are only rounded to 2 places.
			line += "\n Time Constant\t" + new BigDecimal(leadParams[file][house][0][4]).setScale(2, BigDecimal.ROUND_HALF_UP)
					.toString()
					+ "\t" + new BigDecimal(leadParams[file][house][1][4]).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
					+ "\t" + new BigDecimal(leadParams[file][house][2][4]).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
					+ "\t" + new BigDecimal(leadParams[file][house][3][4]).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			line += "\n Hi Voltage Tol\t" + new BigDecimal(leads[0][3]).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(leads[1][3]).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(leads[2][3]).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(leads[3][3]).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			line += "\n Lo Voltage Tol\t" + new BigDecimal(leads[0][1]).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(leads[1][1]).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(leads[2][1]).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(leads[3][1]).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			line += "\n Hi Resistive Tol\t" + new BigDecimal(leads[0][2]).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(leads[1][2]).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(leads[2][2]).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(leads[3][2]).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			line += "\n Lo Resistive Tol\t" + new BigDecimal(leads[0][0]).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(leads[1][0]).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(leads[2][0]).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(leads[3][0]).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			line += "\n\nCB Pre-event Retention Time = " + (new Float(cbTime[file][house])).toString();
			// The multiply and divide are integer arithmetic before BigDecimal sees the value, so
			// a raw 100 gives 6400 / 375 = 17 and prints 17.00.
			line += "\nReboot Lockout Current = "
					+ new BigDecimal((rebootLockCurrent[file][house] * 64) / 375).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			line += "\nStatus Sense = " + Integer.toHexString(statusSense[file][house]);
			line += "\n\n Masks\tDe-excite";
			// De-excite masks print in hex, the status half first and then the events half.
			line += "\n Status \t" + Integer.toHexString(deExciteTC[file][house][0]);
			line += "\n Events\t" + Integer.toHexString(deExciteTC[file][house][1]);
			line += "\n\n V To Gnd  \t Tap 0 \t Tap 1\t Tap 2\t Tap 3\t Tap 4\t Tap 5\t Tap 6\t Avg ";
			// Even vtgTolerance entries are the low limits and odd entries the high limits, one
			// per column from Tap 0 through Avg.
			line += "\n Lo Limits  \t" + new BigDecimal(vtgTolerance[file][house][0]).setScale(1, BigDecimal.ROUND_HALF_UP).toString()
					+ "\t" + new BigDecimal(vtgTolerance[file][house][2]).setScale(1, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(vtgTolerance[file][house][4]).setScale(1, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(vtgTolerance[file][house][6]).setScale(1, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(vtgTolerance[file][house][8]).setScale(1, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(vtgTolerance[file][house][10]).setScale(1, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(vtgTolerance[file][house][12]).setScale(1, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(vtgTolerance[file][house][14]).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
			line += "\n hi Limits   \t" + new BigDecimal(vtgTolerance[file][house][1]).setScale(1, BigDecimal.ROUND_HALF_UP).toString()
					+ "\t" + new BigDecimal(vtgTolerance[file][house][3]).setScale(1, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(vtgTolerance[file][house][5]).setScale(1, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(vtgTolerance[file][house][7]).setScale(1, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(vtgTolerance[file][house][9]).setScale(1, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(vtgTolerance[file][house][11]).setScale(1, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(vtgTolerance[file][house][13]).setScale(1, BigDecimal.ROUND_HALF_UP).toString() + "\t"
					+ new BigDecimal(vtgTolerance[file][house][15]).setScale(1, BigDecimal.ROUND_HALF_UP).toString() + "\n\n";
		}

		try {
			doc.insertString(doc.getLength(), line, new SimpleAttributeSet());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Loads the chosen table (1 or 2) and then the live devices, appends each differing field with
	 * both values to the document, and returns true only when nothing differs. The table read runs
	 * first, so index 1 is in place before the device read fills index 0.
	 */
	public boolean compare(int house, int fileNum) { // fileNum 1 is a2 , 2 is a3
		String message = new String("\n\t For Circuit = " + TevQpm.circuitNames[house]);
		boolean compare = true;
		getParams(house, fileNum); // load server vals
		getParams(house, 0); // load qpm vals
		// Inductances are compared as text: Float and Double of the same int both print like
		// "5.0", so equal values match.
		for (int i = 0; i < 10; i++)
			if (!(new Float(inductance[0][house][i]).toString())
					.equalsIgnoreCase(((new Double(inductance[1][house][i]).toString())))) {
				message += "\n File = " + (new Double(inductance[1][house][i]).toString()) + " \tQPM = "
						+ (new Float(inductance[0][house][i]).toString()) + " \tInductance[" + i + "]";
				compare = false;
			}
		// power leads
		for (int i = 0; i < 4; i++) {
			// Time constants are compared after narrowing to float, so differences below float
			// precision are not reported.
			if (!(new Float(leadParams[1][house][i][4]).toString())
					.equalsIgnoreCase(((new Float(leadParams[0][house][i][4]).toString())))) {
				message += "\n File = " + (new Float(leadParams[1][house][i][4]).toString()) + " \tQPM = "
						+ (new Float(leadParams[0][house][i][4]).toString()) + " \tPower Lead Time Constant[" + i + "]";
				compare = false;
			}
			for (int j = 0; j < 4; j++) {
				// Tolerances are compared as raw doubles but printed in display units: resistive
				// ones through 1489.3056 and voltage ones through 8000 / 2130468.75, as in
				// listParams.
				if (leadParams[0][house][i][j] != leadParams[1][house][i][j]) { // tolerances 0 and 2 are resistive
					if (j == 0 || j == 2) {
						message += "\n File = "
								+ (new Float(leadParams[1][house][i][j] / 1489.3056000000001).toString()
										+ " \tQPM = " + (new Float(leadParams[0][house][i][j] / 1489.3056000000001)
												.toString() + " \tPower Lead tolerance[" + i + "]" + "[" + j + "]"));
					}
					if (j == 1 || j == 3) {
						message += "\n File = "
								+ (new Float((leadParams[1][house][i][j]) * 8000.0 / 2130468.75).toString()
										+ " \tQPM = " + new Float((leadParams[0][house][i][j]) * 8000.0 / 2130468.75)
												.toString()
										+ " \tPower Lead tolerance[" + i + "]" + "[" + j + "]");
					}
					compare = false;
				}
			}
		}
		if (statusSense[1][house] != statusSense[0][house]) {
			message += "\n File = " + (Integer.toHexString(statusSense[1][house])) + " \tQPM = "
					+ (Integer.toHexString(statusSense[0][house])) + "\tstatus sense";
			compare = false;
		}
		if (cbTime[0][house] != cbTime[1][house]) {
			message += "\n File = " + (new Float(cbTime[1][house]).toString()) + " \tQPM = "
					+ (new Float(cbTime[0][house]).toString()) + "\tCircular Buffer Pre-event Time";
			compare = false;
		}
		// The test compares raw values, while the message shows value * 64 / 375 in integer
		// arithmetic, as listParams does.
		if (!(new Float(rebootLockCurrent[1][house]).toString())
				.equalsIgnoreCase(((new Float(rebootLockCurrent[0][house]).toString())))) {
			message += "\n File = " + (new Float(rebootLockCurrent[1][house] * 64 / 375).toString()) + " \tQPM = "
					+ (new Float(rebootLockCurrent[0][house] * 64 / 375).toString()) + "\tReboot Lockout Current";
			compare = false;
		}
		// A difference in either mask half reports the whole word, rebuilt as events * 65536 +
		// status and shown in hex.
		if (deExciteTC[1][house][1] != deExciteTC[0][house][1] || deExciteTC[1][house][0] != deExciteTC[0][house][0]) {
			message += "\n File = "
					+ (Integer.toHexString(deExciteTC[1][house][1] * 65536 + deExciteTC[1][house][0]))
					+ " \tQPM = "
					+ (Integer.toHexString(deExciteTC[0][house][1] * 65536 + deExciteTC[0][house][0]))
					+ " \tdeExcitation Trigger control";
			compare = false;
		}
		for (int i = 0; i < 16; i++)
			if (!(new Float(vtgTolerance[1][house][i]).toString())
					.equalsIgnoreCase(((new Float(vtgTolerance[0][house][i]).toString())))) {
				message += "\n File = " + (new Float(vtgTolerance[1][house][i]).toString()) + " \tQPM = "
						+ (new Float(vtgTolerance[0][house][i]).toString()) + " \tVTG Limit[" + i + "]";
				compare = false;
			}
		if (compare) {
			message += "\tNo Differences";
		}
		message += "\n";
		try {
			doc.insertString(doc.getLength(), message, new SimpleAttributeSet());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return compare;
	}

	/**
	 * Background worker that compares all 24 houses against one table in order, pausing a random
	 * 0-1 s between houses. It calls compare on the outer instance, so it writes into the same
	 * arrays and document as calls made on other threads.
	 */
	public class SimpleThread extends Thread {
		int fileToCompare;
		/**
		 * Index of the last house finished: 0 until the first house is done and 23 at the end.
		 */
		int progress = 0;

		public SimpleThread(String str, int file) {
			super(str);
			fileToCompare = file;
		}

		@Override
		public void run() {
			// Reset before the loop and cleared by the first house that differs; it stays false
			// for the rest of the run.
			compareAll = true;
			for (int i = 0; i < 24; i++) {
				if (!compare(i, fileToCompare))
					compareAll = false;
				progress = i;
				try {
					// An interrupt only cuts the pause short, and the loop moves on to the next
					// house.
					sleep((long) (Math.random() * 1000));
				} catch (InterruptedException e) {
				}
			}
			System.out.println("DONE! ");
		}

		public int getProgress() {
			return progress;
		}
	}

	/**
	 * Starts a new comparison thread and returns compareAll at once, without waiting. The result
	 * reflects this run only once the thread has finished all 24 houses.
	 */
	public boolean compare(int fileNum) {
		comparingAllFiles = new SimpleThread("Comparing", fileNum);
		comparingAllFiles.start();
		return compareAll;
	}

	/**
	 * Reads the live devices for the house into index 0, then overwrites that house's row in the
	 * chosen table with those values; any other file value only performs the read. Values are
	 * written in the units the callbacks stored, e.g. cb_time as device value / 60, which is how
	 * getParams reads them back.
	 */
	public void saveParams(int house, int file) { // file 1 is the a2 table, 2 the a3 table
		getParams(house, 0); // gets qpm vals
		if (file == 1) {
			try {
				// Column mapping mirrors getParams: lead rl/vl/rh/vh take tolerance indexes
				// 0/1/2/3, vtgN_lo takes index 2N and vtgN_hi index 2N+1, dex_event the events
				// half and dex_status the status half.
				ADBS.execute("UPDATE appdb.opsuser.tevqpm_settings1 SET " +
						// inductances
						"ind0=" + inductance[0][house][0] + ",ind1=" + inductance[0][house][1] + ",ind2 =" + inductance[0][house][2]
						+ ",ind3=" + inductance[0][house][3] + ",ind4=" + inductance[0][house][4] + ",ind5="
						+ inductance[0][house][5] + ",ind6=" + inductance[0][house][6] + ",ind7=" + inductance[0][house][7]
						+ ",ind8=" + inductance[0][house][8] + ",ind9=" + inductance[0][house][9] +
						",ex_status=" + statusSense[0][house] + ",dex_event=" + deExciteTC[0][house][1] + ",dex_status="
						+ deExciteTC[0][house][0] + ",rlc=" + rebootLockCurrent[0][house] +
						// tol
						",lead0_tc=" + leadParams[0][house][0][4] + ",lead1_tc=" + leadParams[0][house][1][4] + ",lead2_tc="
						+ leadParams[0][house][2][4] + ",lead3_tc=" + leadParams[0][house][3][4] + ",lead0_vh="
						+ leadParams[0][house][0][3] + ",lead1_vh=" + leadParams[0][house][1][3] + ",lead2_vh="
						+ leadParams[0][house][2][3] + ",lead3_vh=" + leadParams[0][house][3][3] + ",lead0_vl="
						+ leadParams[0][house][0][1] + ",lead1_vl=" + leadParams[0][house][1][1] + ",lead2_vl="
						+ leadParams[0][house][2][1] + ",lead3_vl=" + leadParams[0][house][3][1] + ",lead0_rh="
						+ leadParams[0][house][0][2] + ",lead1_rh=" + leadParams[0][house][1][2] + ",lead2_rh="
						+ leadParams[0][house][2][2] + ",lead3_rh=" + leadParams[0][house][3][2] + ",lead0_rl="
						+ leadParams[0][house][0][0] + ",lead1_rl=" + leadParams[0][house][1][0] + ",lead2_rl="
						+ leadParams[0][house][2][0] + ",lead3_rl=" + leadParams[0][house][3][0] +
						// vtg tol
						",vtg0_hi=" + vtgTolerance[0][house][1] + ",vtg1_hi=" + vtgTolerance[0][house][3] + ",vtg2_hi="
						+ vtgTolerance[0][house][5] + ",vtg3_hi=" + vtgTolerance[0][house][7] + ",vtg4_hi="
						+ vtgTolerance[0][house][9] + ",vtg5_hi=" + vtgTolerance[0][house][11] + ",vtg6_hi="
						+ vtgTolerance[0][house][13] + ",vtg7_hi=" + vtgTolerance[0][house][15] + ",vtg0_lo="
						+ vtgTolerance[0][house][0] + ",vtg1_lo=" + vtgTolerance[0][house][2] + ",vtg2_lo="
						+ vtgTolerance[0][house][4] + ",vtg3_lo=" + vtgTolerance[0][house][6] + ",vtg4_lo="
						+ vtgTolerance[0][house][8] + ",vtg5_lo=" + vtgTolerance[0][house][10] + ",vtg6_lo="
						+ vtgTolerance[0][house][12] + ",vtg7_lo=" + vtgTolerance[0][house][14] +
						// cb time
						",cb_time=" + cbTime[0][house] + " WHERE house =" + house);
			} catch (SQLException ex) {
				System.out.println(ex.getMessage());
			}

		} else if (file == 2) {
			try {
				// Same statement against the second table; here a failure is also posted to the
				// message window.
				ADBS.execute("UPDATE appdb.opsuser.tevqpm_settings2 SET " +
						// inductances
						"ind0=" + inductance[0][house][0] + ",ind1=" + inductance[0][house][1] + ",ind2 =" + inductance[0][house][2]
						+ ",ind3=" + inductance[0][house][3] + ",ind4=" + inductance[0][house][4] + ",ind5="
						+ inductance[0][house][5] + ",ind6=" + inductance[0][house][6] + ",ind7=" + inductance[0][house][7]
						+ ",ind8=" + inductance[0][house][8] + ",ind9=" + inductance[0][house][9] +
						",ex_status=" + statusSense[0][house] + ",dex_event=" + deExciteTC[0][house][1] + ",dex_status="
						+ deExciteTC[0][house][0] + ",rlc=" + rebootLockCurrent[0][house] +
						// tol
						",lead0_tc=" + leadParams[0][house][0][4] + ",lead1_tc=" + leadParams[0][house][1][4] + ",lead2_tc="
						+ leadParams[0][house][2][4] + ",lead3_tc=" + leadParams[0][house][3][4] + ",lead0_vh="
						+ leadParams[0][house][0][3] + ",lead1_vh=" + leadParams[0][house][1][3] + ",lead2_vh="
						+ leadParams[0][house][2][3] + ",lead3_vh=" + leadParams[0][house][3][3] + ",lead0_vl="
						+ leadParams[0][house][0][1] + ",lead1_vl=" + leadParams[0][house][1][1] + ",lead2_vl="
						+ leadParams[0][house][2][1] + ",lead3_vl=" + leadParams[0][house][3][1] + ",lead0_rh="
						+ leadParams[0][house][0][2] + ",lead1_rh=" + leadParams[0][house][1][2] + ",lead2_rh="
						+ leadParams[0][house][2][2] + ",lead3_rh=" + leadParams[0][house][3][2] + ",lead0_rl="
						+ leadParams[0][house][0][0] + ",lead1_rl=" + leadParams[0][house][1][0] + ",lead2_rl="
						+ leadParams[0][house][2][0] + ",lead3_rl=" + leadParams[0][house][3][0] +
						// vtg tol
						",vtg0_hi=" + vtgTolerance[0][house][1] + ",vtg1_hi=" + vtgTolerance[0][house][3] + ",vtg2_hi="
						+ vtgTolerance[0][house][5] + ",vtg3_hi=" + vtgTolerance[0][house][7] + ",vtg4_hi="
						+ vtgTolerance[0][house][9] + ",vtg5_hi=" + vtgTolerance[0][house][11] + ",vtg6_hi="
						+ vtgTolerance[0][house][13] + ",vtg7_hi=" + vtgTolerance[0][house][15] + ",vtg0_lo="
						+ vtgTolerance[0][house][0] + ",vtg1_lo=" + vtgTolerance[0][house][2] + ",vtg2_lo="
						+ vtgTolerance[0][house][4] + ",vtg3_lo=" + vtgTolerance[0][house][6] + ",vtg4_lo="
						+ vtgTolerance[0][house][8] + ",vtg5_lo=" + vtgTolerance[0][house][10] + ",vtg6_lo="
						+ vtgTolerance[0][house][12] + ",vtg7_lo=" + vtgTolerance[0][house][14] +
						// cb time
						",cb_time=" + cbTime[0][house] + " WHERE house =" + house);
			} catch (SQLException ex) {
				System.out.println(ex.getMessage());
				Qpm.tevQpm.messages.info(ex.getMessage(), Color.red);
			}

		}
	}

	/**
	 * Reads one table row (file 1 or 2) into index 1 and writes it to the house's devices as eight
	 * setting jobs in sequence, each finishing before the next starts. A failed table read stops
	 * before any setting is sent.
	 */
	public void restore(int house, int file) {
		int[] setInd = new int[10]; // the inductance setting
		double[] timeConst = new double[4]; // timeconstants for the 4 power leads
		double[] leadTols = new double[16];
		getParams(house, file); // get server params
		if (readFailed) {
			Qpm.tevQpm.messages.info("Server read failed, nothing restored", Color.red);
			return;
		}
		for (int i = 0; i < setInd.length; i++)
			setInd[i] = inductance[1][house][i];
		// Sent element by element: 10 values with a length of 20 bytes give ten 2-byte settings.
		startJob(initSetJob(paramDevices[house][0], setInd.length * 2, setInd));
		for (int lead = 0; lead < timeConst.length; lead++)
			timeConst[lead] = leadParams[1][house][lead][4] * 60.0;
		startJob(initSetJob(paramDevices[house][3], 8, timeConst));
		for (int i = 0; i < leadTols.length; i++) {
			// Packs the 16 tolerances back into VLDT order, lead i / 4 and tolerance i % 4.
			leadTols[i] = leadParams[1][house][i / 4][i % 4];
		}
		startJob(initSetJob(paramDevices[house][4], 32, leadTols));
		for (int i = 0; i < leadTols.length; i++) {
			// Reverses the 32 / 375 scaling applied on read, so a stored 32.0 is sent as 375.0;
			// leadTols is reused as the buffer.
			leadTols[i] = (vtgTolerance[1][house][i]) / 32.0 * 375.0;
		}
		startJob(initSetJob(paramDevices[house][6], 32, leadTols));
		// CB time goes back in device units (times 60), e.g. 5 becomes 300; the RLOI and STTS
		// values are sent as stored.
		startJob(initShortSetJob(paramDevices[house][2], cbTime[1][house] * 60));
		startJob(initShortSetJob(paramDevices[house][7], rebootLockCurrent[1][house]));
		startJob(initShortSetJob(paramDevices[house][5], statusSense[1][house]));
		// Rejoins the two halves into one 4-byte word: events 3 and status 5 give 3 * 65536 + 5 =
		// 196613.
		startJob(initSetJob(paramDevices[house][1], (deExciteTC[1][house][1] * 65536 + deExciteTC[1][house][0])));
	}

}
