/*
 * Collects beam readings through two acquisition jobs and turns them into database work. init
 * starts a slow job on the BsscDevice list; TheRawDisposition passes each update to parseData,
 * which decodes the binary message into one string of insert statements and puts it on dataQueue,
 * where a DBClient thread polls it. A fast job on G:BCYCLE feeds FastRawDisposition, which bumps
 * per-trail good and bad counters; a timer copies and zeroes them in updateFastDb every fastDbFre
 * minutes. A second timer checks hourly when bcc_raw_main last changed and mails when data look
 * stale. The counters and the queue are shared between job callbacks and these threads.
 */
package gov.velvetro.controls.daq.oac.clients.bccdb;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.RawDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.DbServer;

import java.nio.ByteBuffer;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

public class BSSCReceiver implements DbServer.Constants {
	DaqUser user;
	DaqJob readingJob;
	DaqJob fastJob;
	public static int Month =-1;
	/**
	 * Prefix for the monthly raw table name; resetRawTable appends year and two-digit month, so
	 * month 3 of year Y gives bcc_Y03.
	 */
	public static String Raw_table_root = "bcc_";
	String Raw_table = "";
	/**
	 * Wall clock rounded down to a multiple of 1,000,000,000 ms; parseData adds each record's
	 * 32-bit time offset to it to get an absolute time.
	 */
	public long baseMilles = 0;
	private ByteBuffer bytebuffer;
	/**
	 * Unbounded queue of insert batches, one string per parsed message, filled by parseData and
	 * drained by DBClient.
	 */
	public LinkedBlockingQueue<String> dataQueue = null;
	
	public  static boolean classBugs = true;
	final DbServer BCC = DbServer.getPostgreSQLServer("BCC");
	/**
	 * Counts every TheRawDisposition callback, including the ones it then skips.
	 */
	public static int numReceivedReading = 0;

	public BSSCReceiver() {
		init();
	}

	/**
	 * init starts the reading job first, so when no user is given both jobs share the DaqUser that
	 * startReadingJob creates.
	 */
	public BSSCReceiver(DaqUser user) {
		this.user = user;
		init();
	}
	
	
	/**
	 * Example: a clock of 1,234,567,890,123 ms gives a base of 1,234,000,000,000, so the base only
	 * moves about every 11.6 days.
	 */
	public void resetBaseMilles(){
		long milles = System.currentTimeMillis();
		baseMilles = milles - milles%1000000000;
		System.out.println("\r\n reset base = "+baseMilles);
	}

	/**
	 * The queue is made before the reading job starts because its callback puts into dataQueue.
	 * Each job starter catches its own exceptions, so a failed job does not stop the timers below.
	 * An exception in the rest of the try skips the remaining steps.
	 */
	public void init() {
		
		pt("start init() ...");
		try {
			resetBaseMilles();
			dataQueue = new LinkedBlockingQueue<String>();
			startReadingJob();
			startFastReadJob();
		
			DBClient dbclient = new DBClient();
			dbthread = new Thread(dbclient);
			dbthread.start();
			
			TimerTask updateTask = new TimerTask() {
				@Override
				public void run() {
					updateFastDb();
				}
			};
			// Set before scheduling because the first updateFastDb run formats it as the start of
			// its interval.
			fastDate = new Date();
			// The first run comes after one minute, then every fastDbFre * 60000 ms, which is
			// 300,000 ms for the value 5.
			new Timer("fastCount").scheduleAtFixedRate(updateTask, 60000, fastDbFre * 60000);
			
			
			TimerTask monitorTask = new TimerTask() {
				@Override
				public void run() {
					checkIncomingData();
				}
			};
			// Runs at once, then every hour; the first run always mails because mailcount starts
			// at -1.
			new Timer("dataMonitor").scheduleAtFixedRate(monitorTask, 0, 3600000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * -1 means no check has run yet; after that it counts consecutive stale mails.
	 */
	public int mailcount=-1;
	/**
	 * Compares the newest updated value in bcc_raw_main with the current time. If the table has no
	 * rows, max is null and the subtraction throws; the catch prints it.
	 */
	public void checkIncomingData() {
		try {
			Date now = new Date();
			ResultSet rs = BCC.executeQuery("bccusr",
					"select max(updated) from bcc_raw_main");
			rs.next();
			Timestamp max = rs.getTimestamp(1);
			
			long dif = now.getTime() - max.getTime();
			if (mailcount==-1){
			pt("chechIncomingData " + now + " max = "
					+ max + " diff=" + dif);
			}
			// Mails when the gap exceeds one hour and fewer than 20 mails have gone out in a row,
			// or on the first run. Fresh data resets mailcount to 0, so the limit of 20 starts
			// over. Example: a 2.5 h gap reports 2 hours because of integer division.
			if (((dif > 3600000) && (mailcount<20)) || mailcount==-1) {
				Properties props = System.getProperties();
				pt("------ default mail host is: "
						+ props.getProperty("mail.smtp.host"));
				// System.getProperties is the JVM-wide property set, so this host value stays for
				// every later mail session in the process.
				props.put("mail.smtp.host", "smtp.mail.example");
				Session session = Session.getInstance(props);

				MimeMessage msg = new MimeMessage(session);

				msg.addRecipients(Message.RecipientType.TO, "operator@mail.example");
				msg.setSentDate(new Date());

				msg.setSubject("BCC may stopped !");
				msg.setText("last db updated at " + max + "\n "
						+ "no data for (hour) " + (dif / 3600000));
				Transport.send(msg);
				mailcount++;
				pt(mailcount+" chechIncomingData " + now + " max = "
						+ max + " diff=" + dif);
			} else {
				mailcount = 0;
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the fastCount timer thread while the fast job callback keeps incrementing the same
	 * counters. It copies each counter to a local, zeroes it, and starts a new interval, then
	 * builds insert text only for nonzero counts.
	 */
	public void updateFastDb() {
		try {

			int bcc6GoodCountStart = 0;
			int bcc6badCountStart = 0;
			int bcc11GoodCountStart = 0;
			int bcc11badCountStart = 0;
			int bcc14GoodCountStart = 0;
			int bcc14badCountStart = 0;
			int bcc70GoodCountStart = 0;
			int bcc70badCountStart = 0;
			int bcc60GoodCountStart = 0;
			int bcc60badCountStart = 0;
			int bcc61GoodCountStart = 0;
			int bcc61badCountStart = 0;
			int bcc1GoodCountStart = 0;
			int bcc1badCountStart = 0;
			int bcc2GoodCountStart = 0;
			int bcc2badCountStart = 0;
			int bcc19GoodCountStart = 0;
			int bcc19badCountStart = 0;
			int bcc21GoodCountStart = 0;
			int bcc21badCountStart = 0;
			int bcc72GoodCountStart = 0;
			int bcc72badCountStart = 0;
			int bcc50GoodCountStart = 0;
			int bcc50badCountStart = 0;
			int bcc53GoodCountStart = 0;
			int bcc53badCountStart = 0;

			// Formatted before fastDate is replaced, so the rows carry the start time of the
			// interval that just ended.
			dateStr = fastSDF.format(fastDate);

			bcc6GoodCountStart = count6;
			bcc6badCountStart = count6_;
			bcc11GoodCountStart = count11;
			bcc11badCountStart = count11_;
			// Counts kept for trail id 4 are written with trail value 14 below.
			bcc14GoodCountStart = count4;
			bcc14badCountStart = count4_;
			bcc70GoodCountStart = count70;
			bcc70badCountStart = count70_;
			bcc60GoodCountStart = count60;
			bcc60badCountStart = count60_;
			bcc61GoodCountStart = count61;
			bcc61badCountStart = count61_;
			bcc1GoodCountStart = count1;
			bcc1badCountStart = count1_;
			bcc2GoodCountStart = count2;
			bcc2badCountStart = count2_;
			bcc19GoodCountStart = count19;
			bcc19badCountStart = count19_;
			bcc21GoodCountStart = count21;
			bcc21badCountStart = count21_;
			bcc72GoodCountStart = count72;
			bcc72badCountStart = count72_;
			bcc50GoodCountStart = count50;
			bcc50badCountStart = count50_;
			bcc53GoodCountStart = count53;
			bcc53badCountStart = count53_;

			// reset
			fastDate = new Date();
			count11_ = 0;
			count11 = 0;
			count6_ = 0;
			count6 = 0;
			count70_ = 0;
			count70 = 0;
			count60_ = 0;
			count60 = 0;
			count4_ = 0;
			count4 = 0;
			count2_ = 0;
			count2 = 0;
			count1_ = 0;
			count1 = 0;
			count21_ = 0;
			count21 = 0;
			count19_ = 0;
			count19 = 0;
			count72_ = 0;
			count72 = 0;
			count61_ = 0;
			count61 = 0;
			count53_ = 0;
			count53 = 0;
			count50_ = 0;
			count50 = 0;

			String sql = null;

			// isgood '1' takes the good count and '0' the bad count, split by bit 0x80 of data[1]
			// in FastRawDisposition.
			if (bcc6GoodCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 6, '1'," + bcc6GoodCountStart + ")";
			}

			if (bcc6badCountStart > 0) {
				sql = "insert bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 6, '0'," + bcc6badCountStart + ")";
			}

			if (bcc11GoodCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 11, '1'," + bcc11GoodCountStart + ")";
			}

			if (bcc11badCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 11, '0'," + bcc11badCountStart + ")";
			}

			if (bcc14GoodCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 14, '1'," + bcc14GoodCountStart + ")";
			}

			if (bcc14badCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 14, '0'," + bcc14badCountStart + ")";
			}

			if (bcc60GoodCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 60, '1'," + bcc60GoodCountStart + ")";
			}

			if (bcc60badCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 60, '0'," + bcc60badCountStart + ")";
			}

			if (bcc70GoodCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 70, '1'," + bcc70GoodCountStart + ")";
			}

			if (bcc70badCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 70, '0'," + bcc70badCountStart + ")";
			}

			if (bcc61GoodCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 61, '1'," + bcc61GoodCountStart + ")";
			}

			if (bcc61badCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 61, '0'," + bcc61badCountStart + ")";
			}

			if (bcc1GoodCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 1, '1'," + bcc1GoodCountStart + ")";
			}

			if (bcc1badCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 1, '0'," + bcc1badCountStart + ")";
			}

			if (bcc2GoodCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 2, '1'," + bcc2GoodCountStart + ")";
			}

			if (bcc2badCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 2, '0'," + bcc2badCountStart + ")";
			}

			if (bcc19GoodCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 19, '1'," + bcc19GoodCountStart + ")";
			}

			if (bcc19badCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 19, '0'," + bcc19badCountStart + ")";
			}

			if (bcc21GoodCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 21, '1'," + bcc21GoodCountStart + ")";
			}

			if (bcc21badCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 21, '0'," + bcc21badCountStart + ")";
			}

			if (bcc72GoodCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 72, '1'," + bcc72GoodCountStart + ")";
			}

			if (bcc72badCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 72, '0'," + bcc72badCountStart + ")";
			}

			if (bcc50GoodCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 50, '1'," + bcc50GoodCountStart + ")";
			}

			if (bcc50badCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 50, '0'," + bcc50badCountStart + ")";
			}

			if (bcc53GoodCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 53, '1'," + bcc53GoodCountStart + ")";
			}

			if (bcc53badCountStart > 0) {
				sql = "insert into bssc_count (timestamp,trail,isgood,counter) values ('"
						+ dateStr + "', 53, '0'," + bcc53badCountStart + ")";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads G:BCYCLE at period BSSCConstant.fastFTP and hands each update to FastRawDisposition.
	 * Exceptions are printed and swallowed so init goes on.
	 */
	public void startFastReadJob() {
		try {
			if (user == null) {
				user = new DaqUser("bsscRead");
			}
			DeltaTimeEvent dte = new DeltaTimeEvent(BSSCConstant.fastFTP);
			AcceleratorSource as = new AcceleratorSource();
			RawDataItem rdi = new RawDataItem();
			
			RawDataItem.RawDataCallbackDisposition callback = rdi.disposition;

			
			rdi.setDispositionInterface(new FastRawDisposition());
			AcceleratorDevice d = new AcceleratorDevice(BSSCConstant.DEVICE_G_BCYCLE, 12, 4, 0);
			rdi.addDevice(d);

			
			fastJob = new DaqJob(as, callback, rdi, dte, user, new DaqJobControl());
			fastJob.start();
			fastJob.waitForSetup();
			pt("fastJob started...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs forever on dbthread as the consumer of dataQueue.
	 */
	public class DBClient implements Runnable {

		@Override
		public void run() {
			pt("\r\n DBClient run()");
			int counter = 0;
			String sql = null;
			while (true) {
				try {
					// Waits at most one minute, so an idle loop still logs the queue size about
					// once a minute; null means the wait timed out.
					sql = dataQueue.poll(1, TimeUnit.MINUTES);
					pt("\r\n dataQueue.size=" + dataQueue.size());
					if (sql == null) {
						pt("sql is null, skip");
						continue;
					}
					pt("insert " + counter);
				} catch (Exception e) {
					System.out.println("\r\n\r\n error sql = " + sql);
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Puts one AcceleratorDevice per BsscDevice name, 13 in all, on a single RawDataItem read at
	 * period BSSCConstant.BsscFTP, with updates going to TheRawDisposition.
	 */
	public void startReadingJob() {

		pt("startReadingJob ...");
		try {

			if (user == null) {
				user = new DaqUser("bsscUser");
			}
			DeltaTimeEvent dte = new DeltaTimeEvent(BSSCConstant.BsscFTP);
			
			RawDataItem rdi = new RawDataItem();
			
			RawDataItem.RawDataCallbackDisposition callback = rdi.disposition;
			
			
			rdi.setDispositionInterface(new TheRawDisposition());
			for (int i = 0; i < BSSCConstant.BsscDevice.length; i++) {
				AcceleratorDevice d = new AcceleratorDevice(BSSCConstant.BsscDevice[i], 12, 32000, 0);
				rdi.addDevice(d);
			}

			AcceleratorSource as = new AcceleratorSource();
			readingJob = new DaqJob(as, callback, rdi, dte, user, new DaqJobControl());
			readingJob.start();
			readingJob.waitForSetup();

		} catch (Exception e) {
			e.printStackTrace();
		}
		pt("end slow startReadingJob.");
	}

	public int mmm = 0;

	/**
	 * Drops updates whose isStating flag is false and those whose bytes 4 to 7 are all zero;
	 * parseData reads those bytes as trailID.
	 */
	public class TheRawDisposition implements RawDataDispositionInterface {
		// 12,32000,0

		@Override
		public void RawDataUpdate(WhatDaq whatDaq, int daqSize,
				int status_byte, int major, byte[] data, Date timeStamp,
				CollectionContext changedAttrs, boolean isStating) {
			numReceivedReading++;
			if (!isStating){
				pt("skip unchange data");
				return;
			}
			if (data[4]==0 && data[5]==0 && data[6]==0 && data[7]==0){
				return;
			}
			parseData(data);
		}

	}

	/**
	 * Last trail id decoded by FastRawDisposition; it is a field, so it keeps the value between
	 * callbacks.
	 */
	int fastTrailId = 0;

	
	/**
	 * Per-trail counters: plain names count good pulses and names ending in _ count bad ones,
	 * where good means bit 0x80 of data[1] is clear. FastRawDisposition increments them and
	 * updateFastDb copies and zeroes them.
	 */
	int count6 = 0;
	int count4 = 0;
	int count11 = 0;
	int count60 = 0;
	int count70 = 0;
	int count6_ = 0;
	int count4_ = 0;
	int count11_ = 0;
	int count60_ = 0;
	int count70_ = 0;
	int count61 = 0;
	int count61_ = 0;
	int count50 = 0;
	int count53 = 0;
	int count50_ = 0;
	int count53_ = 0;
	int count1 = 0;
	int count2 = 0;
	int count19 = 0;
	int count21 = 0;
	int count72 = 0;
	int count1_ = 0;
	int count2_ = 0;
	int count19_ = 0;
	int count21_ = 0;
	int count72_ = 0;

	Date fastDate = null;
	/**
	 * Only updateFastDb uses this formatter, so only the timer thread touches it.
	 */
	SimpleDateFormat fastSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Minutes between counter flushes. Field initializers run before the constructor body, so this
	 * is already 5 when init schedules the timer.
	 */
	int fastDbFre = 5;// every 5 minutes to update db
	String dateStr = "";

	public class FastRawDisposition implements RawDataDispositionInterface {

		
		
		@Override
		public void RawDataUpdate(WhatDaq whatDaq, int daqSize,
				int status_byte, int major, byte[] data, Date timeStamp,
				CollectionContext changedAttrs, boolean isChanged) {
			if (!isChanged){
				return;
			}
			// Builds the id from two bytes with data[3] as the high byte: data[3]=0 and data[2]=11
			// give 11. The bytes are not masked, so a data[2] of 0x80 or more sign-extends to a
			// negative id, which lands in default.
			fastTrailId = (data[3]<<8)|(data[2]);
			if (fastTrailId==0){
				return;
			}
			// Only the listed trail ids are counted; any other id, such as 3, falls to default and
			// is ignored.
			switch (fastTrailId) {
			case 1:
				if ((data[1] & 0x80) == 0){
					count1++;
				}else{
					count1_++;
				}
				break;

			case 2:
				if ((data[1] & 0x80) == 0){
					count2++;
				}else{
					count2_++;
				}

				break;
			case 4:
				if ((data[1] & 0x80) == 0){
					count4++;
				}else{
					count4_++;
				}
				break;
			case 6:
				if ((data[1] & 0x80) == 0){
					count6++;
				}else{
					count6_++;
				}
				break;
			case 11:
				if ((data[1] & 0x80) == 0){
					count11++;
				}else{
					count11_++;
				}
				break;
			case 19:
				if ((data[1] & 0x80) == 0){
					count19++;
				}else{
					count19_++;
				}
				break;
			case 21:
				if ((data[1] & 0x80) == 0){
					count21++;
				}else{
					count21_++;
				}
				break;
			case 50:
				if ((data[1] & 0x80) == 0){
					count50++;
				}else{
					count50_++;
				}
				break;
			case 53:
				if ((data[1] & 0x80) == 0){
					count53++;
				}else{
					count53_++;
				}
				break;
			case 60:
				if ((data[1] & 0x80) == 0){
					count60++;
				}else{
					count60_++;
				}
				break;
			case 61:
				if ((data[1] & 0x80) == 0){
					count61++;
				}else{
					count61_++;
				}
				break;
			case 70:
				if ((data[1] & 0x80) == 0){
					count70++;
				}else{
					count70_++;
				}
				break;
			case 72:
				if ((data[1] & 0x80) == 0){
					count72++;
				}else{
					count72_++;
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Calendar months start at 0, hence the increment; months below 10 get a leading zero so names
	 * sort by time. The year and month follow the default time zone of Calendar.getInstance.
	 */
	public void resetRawTable(long millis) {

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		int month = cal.get(Calendar.MONTH);
		int year = cal.get(Calendar.YEAR);
		month++;

		if (month < 10) {
			Raw_table = Raw_table_root + year + "0" + month;

		} else {
			Raw_table = Raw_table_root + year + "" + month;
		}

	}
	/**
	 * Time offset of the previous record, kept across messages to spot large jumps.
	 */
	int previousTimestamp=0;

	/**
	 * Reads little-endian 32-bit ints: bytes 0-3 Ncollections, 4-7 trailID, 8-11 Bytes2Follow,
	 * 12-15 NTrails. Entries begin at byte 40. Each trail has a tag, a byte length, and length/12
	 * records of event, time offset and value. Example: a length of 36 gives 3 records. If the
	 * array is shorter than the header claims, the index exception is caught, the partial batch is
	 * printed and nothing is queued.
	 */
	public void parseData(byte[] data) {
		bytebuffer = ByteBuffer.wrap(data);
		int posion = 0;
		int ii = 0;
		int Ncollections = 0;
		int trailID = 0;
		int Bytes2Follow = 0;
		int NTrails = 0;
		int event = 0;
		int timeTS = 0;

		int Collectiontag = 0;
		int CollectiontagLeng = 0;
		int perLength = 0;
		float intensity = 0;
		long timeMillis = 0;
		
		ArrayList<String> sqlList = new ArrayList<String>();
		StringBuffer sqlb = new StringBuffer();
		try {
			
			// The base is recomputed from the clock for every message before any record time is
			// built.
			resetBaseMilles();
			Ncollections = ((data[3] & 0xFF) << 24)
					| ((data[2] & 0xFF) << 16) | ((data[1] & 0xFF) << 8)
					| ((data[0] & 0xFF));

			trailID = ((data[7] & 0xFF) << 24) | ((data[6] & 0xFF) << 16)
					| ((data[5] & 0xFF) << 8) | ((data[4] & 0xFF));
			Bytes2Follow = ((data[11] & 0xFF) << 24)
					| ((data[10] & 0xFF) << 16) | ((data[9] & 0xFF) << 8)
					| ((data[8] & 0xFF));
			// Bytes2Follow counts from the end of its own field at byte 12, so a value of 100
			// gives an end at byte 112. The loops check this end only before each entry.
			int endPosition = Bytes2Follow + 12;
			NTrails = ((data[15] & 0xFF) << 24) | ((data[14] & 0xFF) << 16)
					| ((data[13] & 0xFF) << 8) | ((data[12] & 0xFF));

			pt("Ncollections=" + Ncollections + " trailId=" + trailID
					+ " Bytes2Follow=" + Bytes2Follow + " NTrails=" + NTrails);
			posion = 40;
			for (ii = 0; ii < NTrails && posion < endPosition; ii++) {
				Collectiontag = ((data[posion + 3] & 0xFF) << 24)
						| ((data[posion + 2] & 0xFF) << 16)
						| ((data[posion + 1] & 0xFF) << 8)
						| ((data[posion] & 0xFF));
				posion += 4;

				CollectiontagLeng = ((data[posion + 3] & 0xFF) << 24)
						| ((data[posion + 2] & 0xFF) << 16)
						| ((data[posion + 1] & 0xFF) << 8)
						| ((data[posion] & 0xFF));
				posion += 4;

				perLength = CollectiontagLeng / 12;

				for (int j = 0; j < perLength && posion < endPosition; j++) {
					event = ((data[posion + 3] & 0xFF) << 24)
							| ((data[posion + 2] & 0xFF) << 16)
							| ((data[posion + 1] & 0xFF) << 8)
							| ((data[posion] & 0xFF));
					posion += 4;

					timeTS = ((data[posion + 3] & 0xFF) << 24)
					| ((data[posion + 2] & 0xFF) << 16)
					| ((data[posion + 1] & 0xFF) << 8)
					| ((data[posion] & 0xFF));
					
					
					// A jump of more than 1,000,000 between consecutive offsets rebases the time,
					// for example from 999,999,500 down to 200.
					if (Math.abs(timeTS-previousTimestamp)>1000000){
						resetBaseMilles();
					}
					previousTimestamp = timeTS;
					// Example: a base of 1,234,000,000,000 plus an offset of 567,890,123 gives
					// 1,234,567,890,123 ms.
					timeMillis = baseMilles + timeTS;
					
					// Recomputed per record, so each row goes to the monthly table of its own
					// time.
					resetRawTable(timeMillis);
					
					posion += 4;

					// events 286194 and 292847 carry an integer value, all others a float
					if ((event != 286194)
							&& (event != 292847)) {
						intensity = Float
								.intBitsToFloat((((data[posion + 3] & 0xFF) << 24)
										| ((data[posion + 2] & 0xFF) << 16)
										| ((data[posion + 1] & 0xFF) << 8) | ((data[posion] & 0xFF))));
					} else {
						// The int is widened to float, so values above 2^24 can lose their low
						// digits.
						intensity = ((data[posion + 3] & 0xFF) << 24)
								| ((data[posion + 2] & 0xFF) << 16)
								| ((data[posion + 1] & 0xFF) << 8)
								| ((data[posion] & 0xFF));
					}
					posion += 4;

					// Each record becomes one statement ending in "; ". ii + 1 is the 1-based
					// trail index within the message. PostgreSQL's to_timestamp takes seconds,
					// hence the division of milliseconds by 1000.
					sqlb.append("insert into "+Raw_table+" values (" + Ncollections + "," + trailID + "," + (ii + 1)
							 + "," + event+"," + intensity + ", to_timestamp("+timeMillis+":: double precision / 1000)); ");
				}
			}
			

			// put does not block on this unbounded queue; a message with no records still queues
			// an empty string.
			dataQueue.put(sqlb.toString());
			
			pt("dataQueue.size="+dataQueue.size()+ " position="+posion);
		} catch (Exception e) {
			e.printStackTrace();
			pt("sqlb = "+sqlb);
		}

	}

	public void calculateYesterdayTotalPulseShift(int collectionId, int eventid) {
		try {
			Date now = new Date();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints only while classBugs is true.
	 */
	public static void pt(String string) {
		if (classBugs) {
			System.out.println(string);
		}
	}

	public static void setClassBugs(boolean classBugs) {
		BSSCReceiver.classBugs = classBugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Assigned in init. Its = null initializer runs before the constructor body, so it does not
	 * clear the thread that init starts.
	 */
	public Thread dbthread = null;
}
