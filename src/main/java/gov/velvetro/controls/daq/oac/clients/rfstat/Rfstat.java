/*
 * Watches RF station status words and their related status devices, republishes decoded slices of
 * them to other open-access devices, and turns status changes into trip records and SQL row text.
 * The host calls clientDownloadComplete, which binds the client data objects, loads the trip-id
 * map and starts two worker threads and three DAQ jobs. The 26-device status job calls
 * RawDataUpdate, which puts changes on dataQueue for DBClient. The 20-device job calls
 * TLRawDataDisposition, which keeps the latest bytes in tlNewData and queues the earlier copy on
 * tlQueue for TLClient. The geDev job calls analogAlarm, and a daily timer drains the dailyCount
 * counters that TLClient fills.
 */
package gov.velvetro.controls.daq.oac.clients.rfstat;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.RawDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterSetObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStatusData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One instance serves as the raw-data disposition for the status job, the callback target for the
 * alarm job, and the after-set observer of the bypass device.
 */
public class Rfstat extends OpenAccessClientStub implements AfterSetObserver, DataEventObserver, RawDataDispositionInterface, AnalogAlarmCallback {
	
	/**
	 * Each construction stores itself in the static thisClient, so that field holds the most
	 * recently built instance.
	 */
	public Rfstat( OpenAccessClient client ){
		super(client) ;
		thisClient = this ;
	}
	
	/**
	 * Builds a new instance on every call, each wrapping the host's client registered under
	 * "RFSTAT".
	 */
	public static Rfstat getRfstat(){
		return new Rfstat(OpenAccessHost.getClient("RFSTAT")) ;
	}
	
	/**
	 * Consumer thread for tlQueue, whose entries are [Integer device index, 48-byte earlier
	 * snapshot, Date]. It diffs each snapshot nibble by nibble against the newest reading in
	 * tlNewData.
	 */
	public class TLClient implements Runnable{
		Object entry[] = null ;
		Object newEntry[] = null ;
		int id =0 ;
		byte oldData[] = null ;
		byte newData[] = null ;
		Date date = null ;
		String oldss = "", newss = ""; String sql="" ;int p = 0 ;
		public void run(){
			pt("start TLClient ... " ) ;
			while(true){
				try{
					while((entry = (Object[])tlQueue.poll(10, TimeUnit.SECONDS))  == null) ;
					// Reached only after a poll returns an entry; the loop above retries every 10
					// seconds, because poll returns null when it times out.
					id = ((Integer)entry[0]).intValue() ;
					oldData = (byte[])entry[1] ;
					// The comparison uses whatever reading tlNewData holds now, which may be newer
					// than the one that caused this entry to be queued.
					newEntry = tlNewData.get(id) ;
					if ( newEntry == null ){
						pt("get no newData") ;
						continue ;
					}
					newData = (byte[]) newEntry[0] ;
					date = (Date) newEntry[1] ;
					p = 0 ;
					pt("\r\n----------------------------------" ) ;
					ptBytes("poll newdata " + id, newData) ;
					ptBytes("poll olddata " + id, oldData) ;
					
					// The loop bound is the snapshot length (48), so newData must hold at least
					// that many bytes.
					for ( int i = 0 ; i < oldData.length ; i ++ ){
						if ( oldData[i] != newData [i] ){
							differCount ++ ;
							oldss = Integer.toHexString(oldData[i]&0xff) ;
							newss = Integer.toHexString(newData[i]&0xff) ;
							if ( oldss.length() == 1 ){ oldss = "0" +oldss ;}
							if ( newss.length() == 1 ){ newss = "0" +newss ;}
							pt ("find differ id=" + id + " i=" + i + " old=" + oldss + " new="+ newss) ;
							// Bytes are swapped within each 16-bit pair before nibble numbering:
							// i=0 gives p=1, so nibbles 2 and 3, and i=5 gives p=4, so nibbles 8
							// and 9. The largest index is 2*47+1=95, which fits the 96 columns of
							// dailyCount.
							if (i%2 == 0){   p = i+1 ;} else { p = i-1 ; }
							/*
							 * check whether each nibble changed
							 */
							if ( oldss.charAt(0) != newss.charAt(0) ){
								// The high nibble changed, so a row with device, nibble index, new
								// value, the reading's timestamp and type 'i' is appended to the
								// text.
								sql += "insert into tlraw values (" + id + " , " +  2*p + " , "  +  Integer.parseInt(newss.substring(0,1),16)  + " , '" + sdf.format(date) + "','i');\r\n" ;
								// Hex digit characters order the same way as their values, because
								// '9' sorts below 'a'. A drop is treated as a counter restart, and
								// the old value is added to the daily total; for example 'c' to
								// '1' adds 12.
								if ( oldss.charAt(0) > newss.charAt(0)){
									dailyCount[id][2*p] += Integer.parseInt(oldss.substring(0,1),16) ;
									pt("1.0 0 reset dailyCount[" + id + "][" + 2*p + "]=" + dailyCount[id][2*p] ) ;
								}
							}
							if ( oldss.charAt(1) != newss.charAt(1) ){
								
								sql += "insert into tlraw values (" + id + "," + (2*p+1) + ","  +  Integer.parseInt( newss.substring(1,2),16)  + ",'" + sdf.format(date) + "','i');\r\n" ;
								if ( oldss.charAt(1) > newss.charAt(1)){
									dailyCount[id][2*p+1] += Integer.parseInt(oldss.substring(1,2),16) ;
									pt("1.1 1 reset dailyCount[" + id + "][" + (2*p+1) + "]=" + dailyCount[id][2*p+1] ) ;
								}
							}
						}
					}
					// sql gathers the rows for every differing byte of one entry and is cleared
					// after being logged, so each entry starts with empty text.
					pt("insert sql = " + sql);
					if ( sql != null && sql.length() > 0 ){
						sql= "" ;
					}
				}catch(Exception e){e.printStackTrace();}
			}
		}
	}
	
	/**
	 * Consumer thread for dataQueue, whose entries are [Integer device index, int[4] raw words,
	 * Date]. It maps masked status words to trip ids and builds insert text for the monthly raw
	 * table.
	 */
	public class DBClient implements Runnable{
		public DBClient(){}
		public void run(){
			pt("\r\n DBClient run()" ) ;
		    String sql = null;int id = 0 ;
			Object entry[] = null;
			Date date = null;
			int rfst[] = null ;
			int masked[] = new int[4] ;
			while(true){
				try{
					// The month is checked on every pass, which happens at least once a minute
					// because of the poll timeout. The static Month starts at -1, so the first
					// pass always sets Raw_table.
					int m = Calendar.getInstance().get(Calendar.MONTH) ;
					if ( m != Month){
						int y = Calendar.getInstance().get(Calendar.YEAR) ;
						int a = m+1 ;
						// Calendar.MONTH is zero-based, so index 2 gives a=3 and a suffix of the
						// year followed by "03".
						if ( a<10 ){ Raw_table= Raw_table_root + y + "0" + a ; }else{
							Raw_table = Raw_table_root + y + "" + a ;
						}
						pt("Raw_table change to " + Raw_table) ;
						Month = m ;
					}
					entry = (Object[])dataQueue.poll(1, TimeUnit.MINUTES) ;
					// On a timeout the loop restarts, which also rechecks the month.
					if ( entry == null ){ pt("entry is null, skip"); continue ;}
					id = ((Integer)entry[0]).intValue() ;
					rfst = (int[]) entry[1] ;
					date = (Date)entry[2] ;
					String dateStr = sdf.format(date) ;
					sql = "";
					
					// look up the masked status in the map, adding it when new
					masked[0] = RfstatConstant.mask[id][0] & rfst[0] ;
					// Each status word is ANDed with the device's mask row, so only bits that mask
					// row keeps take part in the lookup key.
					masked[1] = RfstatConstant.mask[id][1] & rfst[1] ;
					masked[2] = RfstatConstant.mask[id][2] & rfst[2] ;
					masked[3] = RfstatConstant.mask[id][3] & rfst[3] ;
					// The key is the unpadded hex of the four masked words in order, the same form
					// loadStatusMap builds from database rows, so stored and live states match.
					String key = Integer.toHexString(masked[0]) + Integer.toHexString(masked[1]) + Integer.toHexString(masked[2]) + Integer.toHexString(masked[3]) ;
					Integer mapped = statusMap.get(key) ;
					int tripId ;
					// A new masked state gets nextTripId and is put in the map before its insert
					// text is built. Later readings in the same state then reuse that id.
					if ( mapped == null ){
						tripId = nextTripId ;
						statusMap.put(key, tripId) ;
						pt("\r\n\t\t add new map id=" + tripId) ;
						nextTripId += 1 ;
						sql = "insert into rf_status_map values (" + tripId + "," + masked[0] + "," + masked[1] + ","
								+ masked[2] + "," + masked[3] + "," + id + ");" ;
					}else{
						tripId = mapped ;
					}
					// A device that is still in the trip state last recorded for it produces no
					// row. previousTripId starts at 0 for every device.
					if ( previousTripId[id] == tripId ){
						pt("skip " + id + " find previousTripId=" + tripId) ;
						continue ;
					}
					// The row stores the unmasked words along with the trip id. For a new state,
					// the text already begins with the map insert.
					sql += "insert into " + Raw_table+ " values ('" + RfstatConstant.deviceNames[id] + "'," + tripId 
							+ "," + rfst[0] + "," +rfst[1] + "," +rfst[2] + "," +rfst[3] + ",'" + dateStr + "');";
					previousTripId[id] = tripId ;
				}catch (Exception e){
					System.out.println("\r\n\r\n error sql = " + sql) ;
					if ( sql != null && sql.indexOf("rf_status_map") > 0 ){
						loadStatusMap() ;
					}
					e.printStackTrace() ; }
			}
		}
	}	
	
	/**
	 * Replaces statusMap with a fresh map filled from rf_status_map, and raises nextTripId past
	 * the largest stored id. If the query fails, the map stays empty.
	 */
	public void loadStatusMap(){
		try{
			statusMap = new TreeMap<String, Integer>() ;
			
			CachedResultSet crs = BCC.executeQuery("bccusr", "select * from rf_status_map") ;
			int data[] = new int[4] ;
			String key = "" ; int tripId = nextTripId ;
			while(crs.next()){
				data[0] = crs.getInt("data_1") ;
				data[1] = crs.getInt("data_2") ;
				data[2] = crs.getInt("data_3") ;
				data[3] = crs.getInt("data_4") ;
				tripId = crs.getInt("id") ;
				key =  Integer.toHexString(data[0]) + Integer.toHexString(data[1]) + Integer.toHexString(data[2]) +Integer.toHexString(data[3]) ;
				statusMap.put(key, tripId) ;
				// nextTripId only grows here. With rows 1..7 and nextTripId 0 it becomes 8; on a
				// later reload with nextTripId already 8, it becomes 9.
				if ( tripId > nextTripId ){
					nextTripId = tripId ;
				}
			}
			nextTripId += 1 ;
			pt("loadStatusMap() " + nextTripId) ;
		}catch(Exception e){e.printStackTrace();}
	}

	@Override
	public void clientDownloadComplete(boolean errors) {
		// numClientDownload is static, so only the first download in the process runs the setup;
		// later calls return at once.
		pt( "\r\n\r\n RF Rfstat clientDownloadComplete()" + (++numClientDownload) );
		if(numClientDownload > 1){
			pt("more download, do nothing!!!");
			return;
		}
		try {
			// initBypassClient has to run before init, because the jobs started by init deliver
			// data to RawDataUpdate and analogAlarm, which write through the client data objects
			// bound here.
			initBypassClient() ;
			init();
			initCurrent() ;
			pt("\r\n\r\n ------------------------- end from OAC Rfstat ------------------------------------");
		} catch (Exception e) {			
			e.printStackTrace() ;
		}

	}
	
	
	
	/**
	 * Rebuilds currentTable as 24x96 zeros, then copies columns b0..b95 of each tlcurrent row into
	 * the row chosen by its id. An id outside 0..23 throws, which stops the remaining rows.
	 */
	public void initCurrent(){
		pt("initCurrent()") ;
		try{
			currentTable = new int[24][96] ;
			CachedResultSet crs = BCC.executeQuery("bccusr", "select * from tlcurrent") ;
			int id = 0;
			while(crs.next()){
				id = crs.getInt("id") ; 
				for ( int i = 0 ; i < 96 ; i ++ ){
					currentTable[id][i] = crs.getInt("b" + i ) ;
				}
			}
			pt("end initCurrent()") ;
		}catch(Exception e){e.printStackTrace() ; }
	}
	



	/**
	 * Disposition for the 20-device job. It stores each reading in tlNewData and queues the
	 * earlier snapshot for TLClient when the bytes change.
	 */
	public class TLRawDataDisposition implements RawDataDispositionInterface{

		@Override
		public void RawDataUpdate(WhatDaq daqObject, int deviceIndex, int status, int timingEvent, byte[] rawData, Date date, CollectionContext ctx, boolean lastDeviceDataReceived) {
			pt("2.  TLRaw get " + daqObject.getDeviceName() + " id="+ deviceIndex + " data.len=" + rawData.length);
			try{
			// A nonzero status leaves tlNewData unchanged.
			if ( status != 0 ){ pt("return error " + deviceIndex); return ; }
    		byte[] oldRawData = null ; byte[] newRawData = null ;
    		// The earlier entry is fetched before the put below replaces it.
    		Object newEntry[] = tlNewData.get(deviceIndex) ;
    		Object newObj[] = new Object[2] ;
			// The stored reading is a separate array filled from rawData, paired with the
			// reading's date.
			newRawData = new byte[rawData.length] ;
			newObj[0] = newRawData ; newObj[1] = date ;
    		System.arraycopy(rawData, 0, newRawData, 0, rawData.length) ;
    		tlNewData.put(deviceIndex,newObj) ;
    		// A reading from device 5 triggers updateCurrent, which rescans the stored readings of
    		// all devices.
    		if ( deviceIndex == 5 ){
    			pt("update current data") ; 
    			updateCurrent() ;
    		}
    		// Identical bytes produce no queue entry.
    		if ( newEntry != null ){
    			oldRawData = (byte[]) newEntry[0] ;
    			if ( Arrays.equals(oldRawData, rawData) ){ 
    				return ;} 
    		}
    		// On a device's first reading, the snapshot is the current data itself, so TLClient
    		// finds no differences. At least 48 bytes are copied, which the job's 48-byte request
    		// size provides.
    		newObj = new Object[3] ;
    		newObj[0] = deviceIndex ;
    		newObj[1]= new byte[48] ;
    		newObj[2]= new Date() ;
    		if (newEntry == null ){
    			System.arraycopy(rawData, 0, newObj[1], 0, 48) ;
    		}
    		else{ System.arraycopy((byte[])newEntry[0], 0, newObj[1], 0, 48) ; }
    		tlQueue.put(newObj) ;
    		ptBytes("\r\n olddata put " + newObj[0], (byte[])newObj[1] ) ;
    		ptBytes("newdata put " + deviceIndex, newRawData) ;
    		pt("insert queue id=" + newObj[0] +  " queue.size=" + tlQueue.size()) ;
    		
			}catch(Exception e){e.printStackTrace();}
		}
	}
	
	/**
	 * Prints each byte as unpadded hex, so 0x05 shows as "5".
	 */
	public void ptBytes(String tag, byte b[]){
		String ss = tag + " ";
		for ( int i = 0 ; i < b.length ; i ++ ){
			ss += Integer.toHexString(b[i]&  0xff) + " " ;
		}
		pt(ss);
	}
	
	/**
	 * Binds Z:RFBYPS, B:RFSTAT and one reading-setting object per BRF device, then status objects
	 * for the FBS, MOD, SSD and MEI devices. The loop count comes from FBSdev, so the other three
	 * name lists must be at least as long.
	 */
	private void initBypassClient(){
		pt("init bypass device z:rfbyps and fbs,mod,ssd,meiDev") ;
		try{
			clientDataBypass = (OpenAccessClientReadingSettingData) repository.getClientData("Z:RFBYPS", 13);
			clientDataRfstat = (OpenAccessClientReadingSettingData) repository.getClientData(dnRfstat, 13);
			clientDataBrf = new OpenAccessClientReadingSettingData[RfstatConstant.BRF.length] ;
			for (int i = 0 ; i < RfstatConstant.BRF.length ; i++ ){
				clientDataBrf[i] = (OpenAccessClientReadingSettingData) repository.getClientData(RfstatConstant.BRF[i], 13);
			}
			// All 40 gate values start at 1. RawDataUpdate handles a device only while its
			// initvalue entry is nonzero, so every device starts enabled.
			initvalue = new double[40] ; for ( int i= 0 ; i < 40 ; i++ ) initvalue[i] = 1 ;
			clientDataBypass.putScaled(0, initvalue) ;
			// Registering as observer routes settings on the bypass device to afterSettingData.
			clientDataBypass.addObserver(this);
			pt("begin init FBS,MOD.. dev");
			for ( int i = 0 ; i < RfstatConstant.FBSdev.length ; i++){
				clientFBSData[i] = (OpenAccessClientStatusData) repository.getClientData(RfstatConstant.FBSdev[i], 4);
				clientMODData[i] = (OpenAccessClientStatusData) repository.getClientData(RfstatConstant.MODdev[i], 4);
				clientSSDData[i] = (OpenAccessClientStatusData) repository.getClientData(RfstatConstant.SSDdev[i], 4);
				clientMEIData[i] = (OpenAccessClientStatusData) repository.getClientData(RfstatConstant.MEIdev[i], 4);
			}
			for ( int i = 0 ; i < RfstatConstant.MISCdev.length;  i++){
				clientMISCData[i] = (OpenAccessClientStatusData) repository.getClientData(RfstatConstant.MISCdev[i], 4) ;
			}
		}catch(Exception e){e.printStackTrace();} 
	}
	
	/**
	 * Marks all 22 main devices healthy and loads the trip map before startStatusJob begins
	 * feeding DBClient.
	 */
	private void init() throws Exception{
		pt("----- begin init() rfstat ") ;
		for (int i = 0 ; i < isGood32_86_94.length ; i++  ){
			isGood32_86_94[i] = true ;
		}
		loadStatusMap() ;
		startStatusJob() ;
		for ( int i = 0 ; i < rfstatValue.length ; i++ )
			rfstatValue[i] = 0;
		pt("----- end of init() ") ;
	}

	
	private void startStatusJob(){
		try{		
			// The DAQ user is fetched once and shared by all three jobs.
			if ( user == null ){ user = getDaqUser() ;}
			DBClient dbc = new DBClient() ;
			dbthread = new Thread(dbc) ;dbthread.start() ;
			TLClient tlc = new TLClient() ;
			tlthread = new Thread(tlc) ;tlthread.start() ;
			
			// The first run is today at 23 o'clock, with minutes and seconds from the current
			// time, and runs repeat every 24 hours. java.util.Timer runs the task at once if that
			// time has already passed.
			int hour = 23;       // every day at 23h
			GregorianCalendar todayAtHour = new GregorianCalendar();
			todayAtHour.set(GregorianCalendar.HOUR_OF_DAY, hour);
			(new Timer()).schedule(new TimerTask(){
				public void run(){
					try{
						Date d = new Date() ;
						String datestr = sdf.format(d) ;
						pt("dailyTimer " + datestr) ;
						String countSql = "" ;
						// Each nonzero counter in the same dailyCount array TLClient adds to
						// becomes a 'd' row and is then reset to 0.
						for ( int i = 0 ; i < 30 ; i++ ){
							for ( int k = 0 ; k < 96 ; k++ ){
								if ( dailyCount[i][k] > 0 ){
									countSql += "insert into tlraw values (" + i + "," + k + "," + dailyCount[i][k] + ",'" + datestr + "','d');\r\n" ;
									pt("dailyTimer i=" + i + " k=" + k + " value=" + dailyCount[i][k] + " countSql=" + countSql) ;
									dailyCount[i][k] = 0;
								}
							}
						}
					}catch(Exception e){e.printStackTrace();}
				}
			}, todayAtHour.getTime(), 24 * 60 * 60 * 1000L);
				
			// Holds each device's default words masked the same way as live data, so RawDataUpdate
			// can recognise a return to the default state.
			defaultVMask = new int[RfstatConstant.defaultV.length][4] ;
			for ( int i = 0 ; i < 4 ; i++ ){
				for ( int k = 0 ; k < defaultVMask.length ; k++ ){
					defaultVMask[k][i] = RfstatConstant.defaultV[k][i] & RfstatConstant.mask[k][i] ;
				}
			}
			for (int i = 0 ; i < previousFlag.length ; i ++ ){ previousFlag[i] = false ;}
			
			Vector statusList = new Vector(RfstatConstant.defaultV.length);
			
			// Devices 24 and 25 are requested with 4 instead of 16, which matches the 4-byte
			// branch in RawDataUpdate. They have no health check or trip value there.
			for ( int i = 0 ; i < 24 ; i++ ){
				statusList.add(new AcceleratorDevice(RfstatConstant.deviceNames[i], 12, 16, 0)) ;
			}
			for ( int i = 24 ; i < 26 ; i++ ){
				statusList.add(new AcceleratorDevice(RfstatConstant.deviceNames[i], 4, 4, 0)) ;
			}

			RawDataItem statusItem = new RawDataItem(statusList);
			statusItem.setDispositionInterface(this);
			AcceleratorSource source = new AcceleratorSource();
			MonitorChangeDisposition disposition = new MonitorChangeDisposition(false);
			DeltaTimeEvent ev = new DeltaTimeEvent( 250 );
			
			DaqJobControl jobControl = new DaqJobControl();
			pt("create job...") ;
			statusJob = new DaqJob(source, disposition, statusItem, ev, user, jobControl);
			
			statusJob.start();
			
			// This job covers TLdev[0..19], so TLRawDataDisposition only ever sees indexes 0 to
			// 19.
			Vector statusList2 = new Vector(20);
			for ( int i = 0 ; i < 20 ; i++ ){
				statusList2.add(new AcceleratorDevice(RfstatConstant.TLdev[i], 12, 48, 0)) ;
			}
			RawDataItem statusItem2 = new RawDataItem(statusList2);
			statusItem2.setDispositionInterface(new TLRawDataDisposition());
			AcceleratorSource source2 = new AcceleratorSource();
			MonitorChangeDisposition disposition2 = new MonitorChangeDisposition(false);
			DeltaTimeEvent ev2 = new DeltaTimeEvent( 10000 );		
			DaqJobControl jobControl2 = new DaqJobControl();
			tlRawJob = new DaqJob(source2, disposition2, statusItem2, ev2, user, jobControl2);
			tlRawJob.start();
			pt("Done create TLdev job...") ;

			// Each geDev device reports through DelegatingCallbackDisposition(this), which reaches
			// analogAlarm.
			AcceleratorDevicesItem ddItem = new AcceleratorDevicesItem();
			for ( int i = 0 ; i < RfstatConstant.geDev.length ; i++ ){
				ddItem.addDevice(new AcceleratorDevice(RfstatConstant.geDev[i], 1, 0)); 
			}
			DeltaTimeEvent ev1 = new DeltaTimeEvent(10 * 1000);
			DelegatingCallbackDisposition callBackDisposition = new DelegatingCallbackDisposition(this) ;
			DaqJobControl jobControl1 = new DaqJobControl() ;
			
			pt("create rfgejob ...") ;
			AcceleratorSource source1 = new AcceleratorSource() ;
			rfstJob = new DaqJob(source1, callBackDisposition, ddItem,  ev1, user, jobControl1) ;
			
			rfstJob.start();
			pt("done start rfgeJob.") ;
		
		}catch(Exception e){e.printStackTrace();}
	}
	
	
	
	
	public String toString(){ return "RFSTAT" ; }


	@Override
	public void clientTermination() {
		pt("\r\nclientTermination()");
	}
	
	
	public static boolean classBugs = true;
	/**
	 * A single static flag controls console tracing for every instance.
	 */
	public static void pt(String s){
		if(classBugs)System.out.println(s) ;
	}	
	
	public static boolean isClassBugs() {
		return classBugs;
	}
	public static void setClassBugs(boolean classBugs) {
		Rfstat.classBugs = classBugs;
	}
	
	public static int numClientDownload = 0;
	public static int numClientRequest = 0;
	static Rfstat thisClient = null;
	
	OpenAccessClientDataRepository repository = getClientRepository() ;
	DaqUser user = null ;
	DaqJob statusJob ;
	DaqJob rfstJob ;
	DaqJob tlRawJob ;
	int counter = 0 ;int devCounter = 0 ; 
	int defaultVMask[][] = null ;
	/**
	 * The last masked state reported for each device. RawDataUpdate replaces a row only when it
	 * queues a new abnormal state.
	 */
	int previous[][] = new int[RfstatConstant.defaultV.length][4] ;
	/**
	 * Set while a reported abnormal state is held; it is cleared only when the masked words return
	 * to the default.
	 */
	boolean previousFlag[] = new boolean[RfstatConstant.defaultV.length] ;
	int previousTripId[] = new int[RfstatConstant.defaultV.length] ;
	/**
	 * dataQueue links RawDataUpdate, on the DAQ callback side, to the DBClient thread.
	 */
	int eqcounter = 0 ;int ERRcounter = 0 ; public LinkedBlockingQueue dataQueue = new LinkedBlockingQueue() ;
	final DbServer BCC = DbServer.getPostgreSQLServer("BCC") ;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
	public Thread dbthread = null ;
	/**
	 * Maps the masked-status hex key to a trip id. DBClient reads and extends it, and
	 * loadStatusMap replaces it whole.
	 */
	TreeMap<String, Integer> statusMap ;int nextTripId = 0 ;
	double initvalue[] = new double[40] ;
	public static int Month = -1 ;
	private String Raw_table = "" ;
	private String Raw_table_root = "rf_status_" ;
	private String dnRfstat = "B:RFSTAT" ;
	private String dnBypass = "Z:RFBYPS" ;
	private int rf_ge[] = new int[RfstatConstant.geDev.length] ;
	
	/**
	 * 0x220 is mask86|mask90. ANDed with word 2 it can only give 0, 0x20 (32), 0x200 (512) or
	 * 0x220 (544), which are the four cases of the trip switch.
	 */
	static int mask_86_90 = 0x220 ;
	static int mask86 = 0x200 ;
	static int mask90 = 0x20 ;
	static int mask_86_94 = 0x202 ;
	/**
	 * Both masks select bit 31. The health check requires that bit set in word 1 and clear in word
	 * 3.
	 */
	static int mask_32 = 0x80000000 ;
	static int mask_96 =  0x80000000 ;
	int bit_86_90 = 0 ;
	int rfstatValue[] = new int[30] ;

	
	
	OpenAccessClientReadingSettingData clientDataBypass = null ;
	OpenAccessClientReadingSettingData clientDataRfstat = null ;
	int bypass0 = 0 ;int bypassId = 0 ;
	OpenAccessClientReadingSettingData[] clientDataBrf = null ;
	
	int raw16[] = new int[4] ;
	public static String zero32 = "00000000000000000000000000000000" ;
	
	OpenAccessClientStatusData[] clientFBSData = new OpenAccessClientStatusData[RfstatConstant.FBSdev.length];
	OpenAccessClientStatusData[] clientMODData = new OpenAccessClientStatusData[RfstatConstant.MODdev.length];
	OpenAccessClientStatusData[] clientSSDData = new OpenAccessClientStatusData[RfstatConstant.SSDdev.length];
	OpenAccessClientStatusData[] clientMEIData = new OpenAccessClientStatusData[RfstatConstant.MEIdev.length];
	OpenAccessClientStatusData[] clientMISCData = new OpenAccessClientStatusData[RfstatConstant.MISCdev.length];
	/**
	 * One flag per main device 0..21. A flag goes false when the health check first fails and true
	 * again on recovery.
	 */
	private boolean isGood32_86_94[] = new boolean[22] ;
	
	/**
	 * Maps a device index to [byte[] latest reading, Date]. It is written by TLRawDataDisposition
	 * and read by TLClient and updateCurrent.
	 */
	TreeMap<Integer, Object[]> tlNewData = new TreeMap<Integer, Object[]>() ;
	public LinkedBlockingQueue tlQueue = new LinkedBlockingQueue() ;
	public Thread tlthread = null ;
	/**
	 * Per-device nibble totals, added to on each counter drop and cleared by the daily timer.
	 */
	public int[][] dailyCount = new int[30][96] ;
	int differCount = 0 ;
	public int[][] currentTable = new int[24][96] ;
	
	String aldevice = "" ;
	/**
	 * Looks up the reporting device by case-insensitive name in geDev. Device i writes its active
	 * state as 1.0 or 0.0 to slot i+1 of both the bypass and the B:RFSTAT device, because slot 0
	 * is the one RawDataUpdate reads as the global bypass flag.
	 */
	public void analogAlarm(WhatDaq w, int deviceIndex, int status, Date timestamp,
			CollectionContext ctx, Object scalingInfo) {
		
		AnalogAlarmScaling scaling = (AnalogAlarmScaling)scalingInfo;
		aldevice = w.getDeviceName().trim();
		if (status != 0){
			pt("analogAlarm callback error " + status );
			return;
		}
	
		for ( int i = 0 ; i < RfstatConstant.geDev.length ; i++ ){
			if ( RfstatConstant.geDev[i].equalsIgnoreCase(aldevice)){
				try{
					if ( scaling.isActiveStatus() ){
						clientDataBypass.putScaled(i+1, 1.0 );
						clientDataRfstat.putScaled(i+1, 1.0 );
						rf_ge[i] = 1 ;
					}else{
						clientDataBypass.putScaled(i+1, 0.0 );	
						clientDataRfstat.putScaled(i+1, 0.0 );
						rf_ge[i] = 0 ;
					}
				}catch(Exception e){e.printStackTrace();}
				// Only the first name match is handled.
				return ;
			}
		}
		pt("not find " + aldevice);
	}


	/**
	 * Divides deviceIndex by 4 to get an element number, so 12 gives element 3. The scaled setting
	 * at that element, truncated to int, becomes the gate for the status device with the same
	 * index.
	 */
	public int afterSettingData(OpenAccessClientData clientData, WhatDaq daqObject,
			int status, int deviceIndex, byte[] data, Date timestamp) {
		try{
			if ( status != 0 ){ pt("after set error " + status) ; return 0 ;}
			clientData.getDevice().getDeviceIndex() ;
			int id1 = deviceIndex/4 ;
			double wanted = ((OpenAccessClientReadingSettingData)clientData).getScaled(id1);
			initvalue[id1] = (int)wanted ;
		}catch(Exception e){e.printStackTrace(); }
		return 0;
	}

	public void update(DataEvent dataEvent_requested, DataEvent dataEvent_replied) {
		pt("data event update request=" + dataEvent_requested + " reply = " + dataEvent_replied) ;
	}
		
	
	/**
	 * Takes the low 32 bits of an 8-byte big-endian long and swaps the bytes within each 16-bit
	 * half: 0x11223344 gives 0x22,0x11,0x44,0x33.
	 */
	private byte[] arrangeBytes(byte[] b){
		byte t[] = new byte[4] ;
		t[0] = b[5] ;
		t[1] = b[4] ;
		t[2] = b[7] ;
		t[3] = b[6] ;
		return t;
	}
	/**
	 * Returns the low 16 bits little-endian: 0x1234 gives 0x34,0x12.
	 */
	private byte[] arrange2Bytes(byte[] b){
		byte t[] = new byte[2] ;
		t[0] = b[7] ;
		t[1] = b[6] ;
		return t;
	}
	
	/**
	 * Returns the low 32 bits fully little-endian: 0x11223344 gives 0x44,0x33,0x22,0x11.
	 */
	private byte[] pickBytes(byte[] b){
		byte t[] = new byte[4] ;
		t[0] = b[7] ;
		t[1] = b[6] ;
		t[2] = b[5] ;
		t[3] = b[4] ;
		return t;
	}
	
	/**
	 * Builds a 128-character bit string from the four raw16 words, each padded to 32 digits. It
	 * then takes the low half of word 1, the high and low halves of word 3 and the high half of
	 * word 2. Each 16-bit slice goes to one of the four MISC status objects.
	 */
	public void setStatusRawMISC(int id){
		String str = "" ;String s = "" ;
		for ( int i = 0 ;i < 4 ; i ++ ){
			s = Integer.toBinaryString(raw16[i]); 
			str += Rfstat.zero32.substring(s.length())+s ;
		}
		String subS1 = str.substring(48, 64) ;
		String subS2 = str.substring(96, 112) ;
		String subS3 = str.substring(64, 80) ;
		String subS4 = str.substring(112, 128) ;
		Long l1 = Long.parseLong(subS1, 2) ;
		Long l2 = Long.parseLong(subS2, 2) ;
		Long l3 = Long.parseLong(subS3, 2) ;
		Long l4 = Long.parseLong(subS4, 2) ;
		byte b1[] = arrange2Bytes( ByteBuffer.allocate(8).putLong(l1).array()) ;
		byte b2[] = arrange2Bytes( ByteBuffer.allocate(8).putLong(l2).array()) ;
		byte b3[] = arrange2Bytes( ByteBuffer.allocate(8).putLong(l3).array()) ;
		byte b4[] = arrange2Bytes( ByteBuffer.allocate(8).putLong(l4).array()) ;
		// Devices 22 and 23 write to the same four objects; they differ only in the third setData
		// argument, 2 for device 22 and 0 for device 23.
		if ( id == 22 ){
			clientMISCData[0].setData(false, 0, 2, b1, new Date(), false);
			clientMISCData[1].setData(false, 0, 2, b2, new Date(), false);
			clientMISCData[2].setData(false, 0, 2, b3, new Date(), false);
			clientMISCData[3].setData(false, 0, 2, b4, new Date(), false);
		}else{
			clientMISCData[0].setData(false, 0, 0, b1, new Date(), false);
			clientMISCData[1].setData(false, 0, 0, b2, new Date(), false);
			clientMISCData[2].setData(false, 0, 0, b3, new Date(), false);
			clientMISCData[3].setData(false, 0, 0, b4, new Date(), false);
		}
		
	}
	
	/**
	 * Uses the same bit string as setStatusRawMISC but ignores word 0. Word 1 goes to FBS, word 2
	 * to MOD and word 3 to MEI, all byte-swapped by halves. The low halves of words 2 and 3,
	 * joined, go to SSD in full little-endian order. The objects used are the ones at index i.
	 */
	public void setStatusRaw(int i){
		String str = "" ;String s = "" ;
		for ( int j = 0 ;j < 4 ; j ++ ){
			s = Integer.toBinaryString(raw16[j]); 
			str += Rfstat.zero32.substring(s.length())+s ;
		}
		String subS = str.substring(32, 64) ;
		String subS1 = str.substring(64, 96) ;
		String subS2 = str.substring(80, 96) + str.substring(112, 128) ;
		String subS3 = str.substring(96, 128) ;
		Long l = Long.parseLong(subS, 2) ;
		Long l1 = Long.parseLong(subS1, 2) ;
		Long l2 = Long.parseLong(subS2, 2) ;
		Long l3 = Long.parseLong(subS3, 2) ;
		
		byte b[] = arrangeBytes(ByteBuffer.allocate(8).putLong(l).array()) ;
		clientFBSData[i].setData(false, 0, 0, b, new Date(), false);
		b = arrangeBytes(ByteBuffer.allocate(8).putLong(l1).array()) ;
		clientMODData[i].setData(false, 0, 0, b, new Date(), false);
		b = pickBytes(ByteBuffer.allocate(8).putLong(l2).array()) ;
		clientSSDData[i].setData(false, 0, 0, b, new Date(), false);
		b = arrangeBytes(ByteBuffer.allocate(8).putLong(l3).array()) ;
		clientMEIData[i].setData(false, 0, 0, b, new Date(), false);
		
	}

	/**
	 * Handles each status reading in three steps: republish decoded slices, compute a trip value
	 * for devices 0..21, then decide whether to queue a record. Readings with a nonzero status or
	 * a zero gate in initvalue are dropped.
	 */
	public void RawDataUpdate(WhatDaq daqObject, int deviceIndex, int status,
			int timingEvent, byte[] rawData, Date date, CollectionContext ctx,
			boolean lastDeviceDataReceived) {
		
		if (( status == 0) && ( initvalue[deviceIndex] != 0)){
			// counter counts readings of device 0, which marks one full cycle.
			if ( deviceIndex == 0 ){ counter += 1 ;}
			int t[] = new int[4] ;
			// Four-byte devices fill only word 0, and the other words stay zero.
			if ( rawData.length == 4 ){ 
				t[0]= getRawInt(rawData, 0) ;
				t[1]= 0 ;
				t[2]= 0 ;
				t[3]= 0 ;
			}else{
				t[0]= getRawInt(rawData, 0) ;
				t[1]= getRawInt(rawData, 4) ;
				t[2]= getRawInt(rawData, 8) ;
				t[3]= getRawInt(rawData, 12) ;
			}
			// Decoding reads the shared raw16 buffer, so it is filled immediately before each
			// decode call.
			if (deviceIndex <= 21){
				System.arraycopy(t, 0, raw16, 0, 4) ;
				setStatusRaw(deviceIndex) ;
			}
			if ((deviceIndex == 22)||(deviceIndex==23)){
				System.arraycopy(t, 0, raw16, 0, 4) ;
				setStatusRawMISC(deviceIndex) ;
			}
			
				
			try{
			int isTrip = 0 ;
			if (deviceIndex < 22 ){
				bit_86_90 = t[2] & mask_86_90 ;
				bypass0 = (int)clientDataBypass.getScaled(0) ;
				bypassId = (int)clientDataBypass.getScaled(deviceIndex + 1) ;
				// The trip value is 0 when the device's own bypass slot or the global slot 0 is
				// zero. Otherwise bits 0x200/0x20 decide it: neither gives -1, only 0x20 gives -2,
				// and 0x200 with or without 0x20 gives 1. For example, word 2 of 0xA20 masks to
				// 544, which gives 1.
				switch ( bypassId ){
				case 0:  isTrip = 0 ; 
					break ;
				default:
					if ( bypass0 == 0 ){ isTrip = 0 ;}
					else{
						switch(bit_86_90){
						case 0 :  isTrip = -1; break ;
						case 32 : isTrip = -2; break ;
						case 512 : isTrip = 1 ; break;
						case 544 : isTrip = 1 ;break;
						default:;}
					}
				}
				// Needs at least 22 BRF devices; an index out of range is caught here, so the
				// health check below still runs.
				clientDataBrf[deviceIndex].putScaled(isTrip) ;
				clientDataRfstat.putScaled(deviceIndex + 1, isTrip) ;
			}
			}catch(Exception e){e.printStackTrace();}
			if ( deviceIndex < 22 ){  
				// A device is healthy when word 1 has bit 31 set, word 2 has 0x2 or 0x200 set, and
				// word 3 has bit 31 clear; for example 0x80000000, 0x2, 0. While unhealthy, only
				// the first failing reading is queued, and every reading returns before the masked
				// comparison.
				if ((( t[1] & mask_32 ) == 0 ) ||(( t[2] & mask_86_94) == 0) || (( t[3] & mask_96) != 0)) {
					if (isGood32_86_94[deviceIndex]){
							pt("1.1  setIsgood to false " + deviceIndex) ;
							isGood32_86_94[deviceIndex] = false ;
							Object tLog1[] = new Object[3] ;
							tLog1[0] = deviceIndex ; tLog1[1] = t ; tLog1[2] = date ;
							try { dataQueue.put(tLog1) ;  }catch(Exception e){e.printStackTrace();}
					}
					return ;
				}else{
					// Recovery is queued once and also returns, so the masked comparison starts
					// again with the next reading.
					if ( !isGood32_86_94[deviceIndex]){
						pt("\r\n 3. find good 32_86_94 ...back to normal id=" +deviceIndex) ;
						isGood32_86_94[deviceIndex] = true ;
						Object tLog1[] = new Object[3] ;
						tLog1[0] = deviceIndex ; tLog1[1] = t ; tLog1[2] = date ;
						try { dataQueue.put(tLog1) ;  }catch(Exception e){e.printStackTrace();}
						return ;
					}
				}
				
			}
			// Devices 22..25 skip the health check and come straight here, so the mask and
			// defaultVMask tables need rows for all 26.
			int t2[] = new int[4] ;
			t2[0] = RfstatConstant.mask[deviceIndex][0] & t[0] ;
			t2[1] = RfstatConstant.mask[deviceIndex][1] & t[1] ;	
			t2[2] = RfstatConstant.mask[deviceIndex][2] & t[2] ;
			t2[3] = RfstatConstant.mask[deviceIndex][3] & t[3] ;
			if (counter % 100 ==0){
				String showHex0 = Integer.toHexString(t2[0]); 
				if ( showHex0.length() == 4 ) showHex0 = "0000"+ showHex0 ;
				if ( showHex0.length() == 6 ) showHex0 = "00" + showHex0 ;
				String showHex2 = Integer.toHexString(t2[2]); 
				switch(showHex0.length()){
				case 5: showHex2 = "000"+ showHex0 ; break ;
				case 6: showHex2  = "00"+ showHex0 ;	break ;
				case 7:showHex2 ="0"+ showHex0 ;	break;
				}
				
				String sum = showHex0 + " "+ Integer.toHexString(t2[1]) + " " + showHex2 + " " +Integer.toHexString(t2[3]) ;
				if ( deviceIndex == 0 ){ pt("\r\n") ;}
			}

			Object tLog[] = new Object[3] ;
			// Order matters in these checks. A repeat of the last reported state is ignored even
			// after a trip through the default state; the default clears the hold; while the hold
			// is set, other abnormal states are suppressed. Example: default, then A (queued),
			// then B (suppressed), then default, then B (queued).
			if ( arrayEqual(t2, previous[deviceIndex])){ eqcounter += 1 ;
				return ; }
			if ( arrayEqual(t2, defaultVMask[deviceIndex]) ) { 
				eqcounter += 1 ; previousFlag[deviceIndex] = false ;
				return ; }
			if ( previousFlag[deviceIndex] ) {  return ; }
			
			ERRcounter += 1 ;
			pt("\r\n 4. find not equal " + ERRcounter + "\t" + deviceIndex);
			
			previous[deviceIndex] = t2 ;
			previousFlag[deviceIndex] = true ;
			tLog[0] = deviceIndex ; tLog[1] = t ; tLog[2] = date ;
			try { dataQueue.put(tLog) ;  }catch(Exception e){e.printStackTrace();}
		}
	}
	
	/**
	 * Compares only elements 0..3, so both arrays need at least four entries.
	 */
	public boolean arrayEqual(int a[], int b[]){
		for ( int i = 0 ; i < 4 ; i ++ ){
			if ( a[i] != b[i]) return false ;
		}
		return true ;
	}
	
	/**
	 * Reads 4 bytes as two little-endian 16-bit words, with the first word as the high half:
	 * 0x12,0x34,0x56,0x78 gives 0x34127856.
	 */
	public static int getRawInt(byte[] ar, int offset){
	    int b1 = 0;
	    int b2 = 4;
	    int n = 0;
	    b1 = ar[2+offset]& 0xFF;
	    n |= b1;
	    b2 = (ar[3+offset]& 0xFF)<<8;
	    n |= b2;
	    b1 = (ar[0+offset]& 0xFF)<<16;
	    n |= b1;
	    b2 = (ar[1+offset]& 0xFF)<<24;
	    n |= b2;
	    return n;
	  }
	
	/**
	 * Goes over indexes 0..23, skipping any with no stored reading; the 20-device job never fills
	 * 20..23. Each byte uses the same pair swap as TLClient, so k=0 holding 0xa3 sets b2=10 and
	 * b3=3. Only nibbles that differ from currentTable are updated and added to the text.
	 */
	public void updateCurrent(){
		pt("updateCurrnet()") ;String sql = "" ;int pos = 0 ;String hidata = "" ;
		try{
			for ( int i = 0 ; i < 24 ; i ++ ){
				Object newEntry[] = tlNewData.get(i) ;
				if ( newEntry == null ){ pt("updateCurrent() get no data " + i); continue ;}
				byte b[] = (byte[]) newEntry[0] ;
				Date d = (Date) newEntry[1] ;
				int high = 0 ; int low = 0 ;
				for ( int k = 0 ; k < b.length ; k ++ ){
					hidata = Integer.toHexString(b[k]&0xff) ;
					if (hidata.length() == 1 ){ hidata = "0" + hidata ;}
					if ( k%2 == 0 ){ pos = k+1 ; } else { pos = k-1 ; }
					high = Integer.parseInt(hidata.substring(0,1),16) ;
					if ( high != currentTable[i][2*pos] ){
						currentTable[i][2*pos] = high ;
						sql += "update tlcurrent set b" + (2*pos) + "=" + high + ", updated='" + sdf.format(d) + "' where id=" + i + ";\r\n" ;
					}
					low = Integer.parseInt(hidata.substring(1,2),16) ;
					if ( low != currentTable[i][2*pos+1] ){
						currentTable[i][2*pos+1] = low ;
						sql += "update tlcurrent set b" + (2*pos+1) + "=" + low + ", updated='" + sdf.format(d) + "' where id=" + i + ";\r\n" ;
					}
				}
			}
			pt("updateCurrent() sqlUpdate=" + sql) ;
		}catch(Exception e){e.printStackTrace();}
	}
}
