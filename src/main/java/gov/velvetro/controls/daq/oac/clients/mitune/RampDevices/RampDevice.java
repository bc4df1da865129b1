package gov.velvetro.controls.daq.oac.clients.mitune.RampDevices;

import gov.velvetro.controls.base.util.Device;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.RawDataItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.daq.scaling.BasicControlScaling;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class containing data from the FTP tables and utility methods for
 * dealing with rate generators.
 */
public class RampDevice implements RawDataDispositionInterface {
	/** UID */
    private static final long serialVersionUID = 1L;
    
    /** Logger */
	private static final Logger logger = Logger.getLogger(RampDevice.class.getName());
	
	/** Root subdevice plus one for each of eleven tables */
	public static final int NUM_DEVICES_IN_FAMILY = 12;
	
	/** Number of interrupt levels into rate generator */
	public static final int INTERRUPT_LEVELS = 32;
	
	/** Number of clock events per interrupt level */
	public static final int INTERRUPT_CLOCK_EVENTS = 8;
	
	/** Null clock event value */
	public static final int NULL_CLOCK_EVENT = 0xFE;
	
	/** Number of tables in the 46X FTP */
	public static final int NUM_TABLES_46X = 15;
	
	/** Number of tables in the 45X FTP */
	public static final int NUM_TABLES_45X = 15;
	
	/** Full scale value in volts */
	public static final double FULL_SCALE = 10.0;
	
	/** Number of values in the abscissa set of each 46X table pair */
	public static final int TABLE_LENGTH_46X = 64;
	
	/** Number of values in the abscissa set of each 45X table pair */
	public static final int TABLE_LENGTH_45X = 64;
	
	/** Select this table for getTable() */
	public static final int F_TABLE = 0;
	
	/** Select this table for getTable() */
	public static final int G_TABLE = 1;
	
	/** Select this table for getTable() */
	public static final int H_TABLE = 2;
	
	// Subdevice types
	
	/** Root - other devices */
	public static final int ROOT_OTHER_DEVICE = 1;
	
	/** reading/writing FTP values */
	public static final int FT_DEVICE = 2;
	
	/** reading/writing GI ordinate values */
	public static final int G_ORDINATE_DEVICE = 3;
	
	/** reading/writing HI ordinate values */
	public static final int H_ORDINATE_DEVICE = 4;
	
	/** reading/writing MAPS/MDAT indices and scale factor index, MDATs, and scale factors */
	public static final int MAP_DEVICE = 5;
	
	/** reading/writing scale factors */
	public static final int SCALE_FACTOR_DEVICE = 6;
	
	/** Firmware version, card type and update frequency */
	public static final int VERSION_DEVICE = 7;
	
	/** RAMP reference: status, on/off and counter reset */
	public static final int REFERENCE_DEVICE = 8;
	
	/** reading/writing GI abscissa values */
	public static final int G_ABSCISSA_DEVICE = 9;
	
	/** reading/writing HI abscissa values */
	public static final int H_ABSCISSA_DEVICE = 10;
	
    /** Clock event array device */
    public static final int CLOCK_EVENTS_DEVICE = 11;
    
    /** MDAT indices */
    public static final int MDAT_DEVICE = 12;
	
	/** Highest valid subDevice type */
	public static final int SUBDEVICE_TYPE_MAX = 12;
	
	// Word offsets for subdevice MAP
	
	/** FI and frame numbers */
	public static final int MAPS_WORD_OFFSET = 0;
	
	/** FTP output MDAT multiplier index array */
	public static final int F_MDAT_WORD_OFFSET = 32;
	
	/** GI output MDAT multiplier index array */
	public static final int G_MDAT_WORD_OFFSET = 64;
	
	/** HI output MDAT multiplier index array */
	public static final int H_MDAT_WORD_OFFSET = 96;
	
	/** FTP output scale factor array */
	public static final int F_SCALE_WORD_OFFSET = 128;
	
	/** GI output scale factor array */
	public static final int G_SCALE_WORD_OFFSET = 160;
	
	/** HI output scale factor array */
	public static final int H_SCALE_WORD_OFFSET = 192;
	
	//------
	// MDAT indices
	//------
	
	/** MDAT frame names */
	public static final String[] MDAT_FRAME_NAMES = { "$10", "$11",
														 			  "$20", "$21",
														 			  "$30", "$31",
														 			  "$40", "$41",
														 			  "$50", "$51",
														 			  "$60", "$61",
														 			  "$70", "$71",
														 			  "$80", "$81" };
	
	/** MDAT frame scaling devices. Empty frames have no scaling device. */
	public static final String[] MDAT_FRAME_SCALING_DEVICES = { "", "",
																								"I:MDAT20", "",
																								"I:MDAT30", "I:MDAT31",
																								"I:MDAT40", "I:MDAT41",
																								"", "",
																								"G:MDAT60", "",
																								"R:MDAT70", "",
																								"", "" };
    
    /**
     * These are set once in the constructor. Every table offset and length is computed from them,
     * and numTables also bounds map and scale factor indices.
     */
    protected int numTables;
    protected int tableLength;
	
	//-----------------------------------------------------------------------------
	//	Data members
	//-----------------------------------------------------------------------------
	
	/** Array of basic device scaling objects, indexed by subdevice type */
	private BasicControlScaling[] controlScaling = new BasicControlScaling[NUM_DEVICES_IN_FAMILY+1];

	/** Full device name as contained in the database, eg, "R:LASC" */
	private String rootDeviceName;
	
	/** Map of subdevice type (1 - 12) to the corresponding {@link Device} */
	private HashMap<Integer, Device> subDevicesMap = new HashMap<Integer, Device>();

	/** Latest data for subdevice type */
	protected byte[] uDeviceData;	// subDevice type 7 (Version, card type, update freq)
	protected byte[] cDeviceData;	// subDevice type 11 (Clock Events)
	protected byte[] mDeviceData;	// subDevice type 5 (MAPS)
	protected byte[] sDeviceData;	// subDevice type 6 (Scale Factors)
	protected byte[] dDeviceData;	// subDevice type 12 (MDAT)
	protected byte[] tDeviceData;	// subDevice type 2 (Table values)
	protected byte[] gDeviceData;	// subDevice type 3 (GI ordinates)
	protected byte[] hDeviceData;	// subDevice type 4 (HI ordinates)
	protected byte[] xDeviceData;	// subDevice type 9 (GI abscissa)
	protected byte[] yDeviceData;	// subDevice type 10 (HI abscissa)
	protected byte[] fDeviceData;	// subDevice type 8, property 4 (Reference status)
    
	// data update invoked errors
    protected int uDeviceError;
    protected int cDeviceError;
    protected int mDeviceError;
    protected int sDeviceError;
    protected int dDeviceError;
    protected int tDeviceError;
    protected int gDeviceError;
    protected int hDeviceError;
    protected int xDeviceError;
    protected int yDeviceError;
    protected int fDeviceError;

	// Errors invoked by settingComplete().
	protected int settingError;
	
	/** Card type, eg, 465 */
	private int cardType;
	
	/** Firmware version, eg, 0202, 0205 */
	private String version;
	
	/** Job of the latest subdevice read */
	private DaqJob daqJob;
	
	//-----------------------------------------------------------------------------
	//	Constructors
	//-----------------------------------------------------------------------------
	
	/**
	 * Initializes variables common to the 45X and 46X.
	 * Throws a SQL exception if database error,
	 * throws a NoDeviceException if device is not
	 * in the database,
	 * throws an AcnetException or RemoteException if links not established,
	 * 
	 * @param	deviceName	Root device name
	 * 
     * @throws SQLException
     * @throws Device.NoDeviceException
	 * @throws AcnetException
	 * @throws RemoteException
     */
	protected RampDevice(String deviceName) throws SQLException, Device.NoDeviceException, AcnetException, RemoteException {
        // The instanceof checks run in the base constructor before subclass fields are set. They
        // read only the runtime class, and every branch gives 15 tables of 64 points.
        rootDeviceName = deviceName.toUpperCase();
        
        // Set number of tables and table length
        if((this instanceof RampDevice465) || (this instanceof RampDevice466))
        {
            numTables = NUM_TABLES_46X;
            tableLength = TABLE_LENGTH_46X;
        }
        else if(this instanceof RampDevice453)
        {
            numTables = NUM_TABLES_45X;
            tableLength = TABLE_LENGTH_45X;
        }
        else
        {
            numTables = NUM_TABLES_45X;
            tableLength = TABLE_LENGTH_45X;
        }
        
        // This throws RuntimeException if the family has fewer than NUM_DEVICES_IN_FAMILY members,
        // so an object is never built with a partial map.
        subDevicesMap = getSubDevicesMap(rootDeviceName);
	}
	
	//-----------------------------------------------------------------------------
	//	Static methods
	//-----------------------------------------------------------------------------
	
	/**
	 * Given the root device name, returns a RampDevice object of the
	 * appropriate type. Throws an IllegalArgumentException if the card type is not supported.
	 * 
     * @throws SQLException
	 * @throws AcnetException
	 * @throws RemoteException 
	 * @throws NoDeviceException 
	 */
	public static final RampDevice createRampDevice(String deviceName) throws SQLException, AcnetException, RemoteException, Device.NoDeviceException {
		RampDevice ampDev = null;
		String query;
		CachedResultSet crs;
		int deviceType = 0;
		
	    // Get device type from root device database
	    query =	"select dt.device_type_id"
	    		+ " from accdb.dbo.device d, accdb.dbo.property p, accdb.dbo.device_class dc, accdb.dbo.device_type dt"
	    		+ " where d.name = " + DbServer.SQLQuote(deviceName.toUpperCase()) +
	    		"and d.di = p.di and p.pi = 13" +
	    		" and p.device_class_id = dc.device_class_id and dc.device_type_id = dt.device_type_id ";
	    // If several rows come back, the last one wins. If no row comes back, deviceType stays 0
	    // and the switch throws, reporting C0.
	    crs = DbServer.Constants.ADBS.executeQuery(query);
	    while(crs.next())
	    	deviceType = crs.getInt(1);
	    crs.close();
			
		// Create specific object for reading FTP data
		switch(deviceType)
		{
		case 453:
			ampDev = new RampDevice453(deviceName);
			break;
		case 465:
			ampDev = new RampDevice465(deviceName);
			break;
		case 466:
			ampDev = new RampDevice466(deviceName);
			break;
		default:
			throw new IllegalArgumentException(String.format("C%1$d card types are not yet supported.", deviceType));
		}

		return ampDev;
	}
	
	private static int getSubDeviceType(WhatDaq itemKey) {
		// The subdevice type is the high nibble of SSDN byte 6. The 0xff mask stops sign
		// extension: byte 0x5A gives type 5, and byte 0xB0 gives 11 rather than -5.
		int ssdn = itemKey.getSSDN()[6] & 0xff;
		return ssdn >> 4;
	}

	/**
	 * @param clockEvent
	 * @return zero-based interrupt level assigned to the clock event, or -1 if the clock event is not found
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
    public int findClockEvent(int clockEvent) throws AcnetException, RemoteException
    {
    	// NULL_CLOCK_EVENT is rejected because it fills every unused slot. Searching for it would
    	// match the first level with a free slot.
    	if(clockEvent < 0 || clockEvent > 0xFF || clockEvent == NULL_CLOCK_EVENT)
    		throw new IllegalArgumentException("Illegal clock event number " + clockEvent);
    	
    	for(int level=0; level<INTERRUPT_LEVELS; level++)
    	{
    		for(int i=0; i<INTERRUPT_CLOCK_EVENTS; i++)
    		{
    			// Each getClockEvent call is its own synchronous read, so a search that finds
    			// nothing makes 32*8 = 256 reads.
    			if(getClockEvent(level, i) == clockEvent)
    				return level;
    		}
    	}
    	
    	return -1;
    }

    /**
	 * @return Card type, eg, 465
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public int getCardType() throws AcnetException, RemoteException
	{
		int offset = 0x0018;
		int length = 2;
		
		// Read data from the version subdevice
		readSubDevice(offset, length, VERSION_DEVICE);
		
		// This is -1 if no version data has ever arrived. After any later version read the buffer
		// is never null again.
		if(uDeviceData != null)
			return OpenAccessClientData.getRawInt(uDeviceData, offset, length);
		else
			return -1;
	}
	
	/**
	 * @param level	zero-based interrupt level
	 * @param event	zero-based clock event position
	 * @return clock event at position. A null clock event is returned as NULL_CLOCK_EVENT.
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
    public int getClockEvent(int level, int event) throws AcnetException, RemoteException
    {
		checkLevel(level);
    	
    	if(event < 0 || event >= INTERRUPT_CLOCK_EVENTS)
    		throw new IllegalArgumentException("Invalid clock event index " + event);
		
		// Each level uses 16 bytes, eight 2-byte events. Level 2, event 3 is at byte 2*16 + 3*2 =
		// 38.
		int offset = level * 16 + event * 2;
		int length = 2;

		// Read data from the clock events subdevice
    	readSubDevice(offset, length, CLOCK_EVENTS_DEVICE);
    	
    	return OpenAccessClientData.getRawIntNotSignExtended(cDeviceData, offset, length);
    }
    
    /**
	 * @param level zero-based interrupt level
	 * @return clock events at level
	 * @throws AcnetException 
	 * @throws RemoteException 
	 */
    public int[] getClockEvents(int level) throws AcnetException, RemoteException
    {
    	int offset;
    	int length = 16;
    	
    	checkLevel(level);
    	
		offset = level * length;
		// Read data from the clock events subdevice
    	readSubDevice(offset, length, CLOCK_EVENTS_DEVICE);
    	
    	int[] clockEvents =  new int[INTERRUPT_CLOCK_EVENTS];
    	for(int i=0; i<INTERRUPT_CLOCK_EVENTS; i++)
    		clockEvents[i] = OpenAccessClientData.getRawIntNotSignExtended(cDeviceData, offset + i * 2, 2);
    	
    	return clockEvents;
    }
    
    /**
	 * @return Firmware version, eg, "2.2", "2.6"
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public String getFirmwareVersion() throws AcnetException, RemoteException
	{
		int offset = 0x0000;
		int length = 2;
		String firmwareVersion = "0.0";
		
		// Read data from the version subdevice
		readSubDevice(offset, length, VERSION_DEVICE);
		
		if(uDeviceData != null)
			firmwareVersion = String.format("%1$X.%2$X", uDeviceData[1], uDeviceData[0]);
		
		return firmwareVersion;
	}
	
	/**
	 * @param intLevel
	 * @return FT term, eg, "sf2 * m3 * F(t):2", or empty string if scale factor = 0
	 * @throws AcnetException 
	 * @throws RemoteException 
	 */
    public String getFTerm(int intLevel) throws AcnetException, RemoteException
    {
    	String result = "";
    	int sf = getFtScaleFactor(intLevel);
    	int mi = getFtMdatMultiplierIndex(intLevel);

		if(sf > 0)
		{
	    	// A zero scale factor drops the whole term. The multiplier index is printed in octal,
	    	// so sf=2, mi=8, map 3 gives "sf2 * m10 * F(t):3", and mi=0 prints as "1".
	    	result = String.format("sf%1d", sf) + " * ";
	    	
		    if(mi > 0)
		    	result += "m" + Integer.toOctalString(mi) + " * ";
		    else
		    	result += "1 * ";
		    
		    result += "F(t):" + getFtMap(intLevel);
		}
    	return result;
    }
    
	/**
     * Get FTP map number.
	 * @param intLevel Zero-based interrupt level
	 * @return FTP map, zero - fifteen
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public int getFtMap(int intLevel) throws AcnetException, RemoteException
	{
		checkLevel(intLevel);
    	
    	// Each level has one MAPS word. Byte 0 holds the FT map in its high nibble, and byte 1
    	// holds HI in its high nibble and GI in its low nibble. The mask after the shift undoes
    	// sign extension: byte 0xF0 gives 15, not -1.
    	int offset = (MAPS_WORD_OFFSET + intLevel)*2;
    	int length = 1;
    	
    	// Read data from the map subdevice
    	readSubDevice(offset, length, MAP_DEVICE);
    	
    	return ((mDeviceData[offset] >> 4) & 0x0F);
	}
    
	/**
     * Get FTP MDAT multiplier index.
	 * @param intLevel Zero-based interrupt level
	 * @return FTP MDAT multiplier index
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public int getFtMdatMultiplierIndex(int intLevel) throws AcnetException, RemoteException
	{
		checkLevel(intLevel);
    	
    	// Word offset 32 plus the level, in bytes. Level 5 reads bytes 74–75.
    	int offset = (F_MDAT_WORD_OFFSET + intLevel)*2;
    	int length = 2;
    	
    	// Read data from the map subdevice
    	readSubDevice(offset, length, MAP_DEVICE);
    	
    	return OpenAccessClientData.getRawInt(mDeviceData, offset, length);
	}
	
    /**
     * Reads table and returns table with scaled coordinates, abscissa in seconds
     * and ordinates in Volts. If no table is specified, returns null.
     *
     * @param mapIndex Map number
     * @return table[index][abscissa and ordinate]
     * 
     * @throws AcnetException
     * @throws RemoteException
     */
	public double[][] getFtScaledTable(int mapIndex) throws AcnetException, RemoteException
	{
		double[][] table = null;
		
		ReadSetScaling ampScaling = new ReadSetScaling(getSubDevice(FT_DEVICE).name, 13);

		int[][] ftTable = getFtTable(mapIndex);
		
		if(ftTable != null && ftTable.length >= 0)
		{
			table = new double[ftTable.length][2];
			
			for(int i=0; i<ftTable.length; i++)
			{
				// Convert to scaled values, ampScaling is number of volts
                table[i][0] = ftTable[i][0] / (double)getScaledUpdateFrequency();
                table[i][1] = ampScaling.pdudcu(ftTable[i][1]);
			}
		}
		
		return table;
	}
	
    /**
     * Reads table and returns table with scaled coordinates, abscissa
     * in units of the MDAT frame and ordinates in units of the GI ordinate device.
     * If no table is specified, returns null.
     *
     * @param mapIndex Map number
     * @return table[index][abscissa and ordinate]
     * 
     * @throws AcnetException
     * @throws RemoteException
     */
	public double[][] getGiScaledTable(int mapIndex) throws AcnetException, RemoteException
	{
		double[][] table = null;

		// The abscissa scaling device follows the GI MDAT frame selected on the card at the time
		// of the call. The same raw abscissa scales differently once the frame changes.
		ReadSetScaling mdatScaling = new ReadSetScaling(MDAT_FRAME_SCALING_DEVICES[getGiMdatIndex()], 13);
		ReadSetScaling giScaling = new ReadSetScaling(getSubDevice(G_ORDINATE_DEVICE).name, 13);
		int[][] giTable = getGiTable(mapIndex);

		if(giTable != null && giTable.length >= 0)
		{
			table = new double[giTable.length][2];
			
			for(int i=0; i<giTable.length; i++)
			{
				table[i][0] = mdatScaling.pdudcu(giTable[i][0]);
				table[i][1] = giScaling.pdudcu(giTable[i][1]);
			}
		}
		
		return table;
	}
	
	/**
	 * Reads table and returns table with scaled coordinates, abscissa
	 * in units of the MDAT frame and ordinates in units of the HI ordinate device.
	 * If no table is specified, returns null.
	 * 
	 * @param mapIndex Map number
	 * @return table[index][abscissa and ordinate]
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public double[][] getHiScaledTable(int mapIndex) throws AcnetException, RemoteException
	{
		double[][] table = null;

		ReadSetScaling mdatScaling = new ReadSetScaling(MDAT_FRAME_SCALING_DEVICES[getHiMdatIndex()], 13);
		ReadSetScaling hiScaling = new ReadSetScaling(getSubDevice(H_ORDINATE_DEVICE).name, 13);
		int[][] hiTable = getHiTable(mapIndex);

		if(hiTable != null && hiTable.length >= 0)
		{
			table = new double[hiTable.length][2];
			
			for(int i=0; i<hiTable.length; i++)
			{
				table[i][0] = mdatScaling.pdudcu(hiTable[i][0]);
				table[i][1] = hiScaling.pdudcu(hiTable[i][1]);
			}
		}
		
		return table;
	}
	
	/**
	 * @param intLevel Zero-based interrupt level
	 * @return FTP scale factor index
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public int getFtScaleFactor(int intLevel) throws AcnetException, RemoteException
	{
		checkLevel(intLevel);
    	
    	int offset = (F_SCALE_WORD_OFFSET + intLevel)*2;
    	int length = 2;
    	
    	// Read data from the map subdevice
    	readSubDevice(offset, length, MAP_DEVICE);
    	
    	return OpenAccessClientData.getRawInt(mDeviceData, offset, length);
	}
	
    /**
     * Reads table and returns table without scaling.
     *
     * Throws an IllegalArgumentException if mapIndex is out of range.
     * 
     * This function is a synchronous read and may take several seconds to execute.
     *
     * The result from this method should be passed to {@link RampDevice#setFtTable}
     * to modify the table and write it back to the ramp card.
     * 
     * @param mapIndex Map number, zero for no table
     * @return table[index][abscissa and ordinate], or null if no table is specified
     * 
     * @throws AcnetException
     * @throws RemoteException
     */
	public int[][] getFtTable(int mapIndex) throws AcnetException, RemoteException
	{
		// Map 0 means no table and returns null before any range check or read.
		if(mapIndex == 0)	// no table specified
			return null;
		
		checkMapNumber(mapIndex);

		// Each map holds tableLength points of two 2-byte words, with ordinate and abscissa. Maps
		// are one-based. With 64 points, map 3 starts at 2*64*2*2 = 512 bytes and spans 256 bytes.
		int offset = 2*tableLength*2*(mapIndex-1);	// 2 table values per point
		int length = tableLength*4;					// 2 for abscissa, 2 for ordinate

		readSubDevice(offset, length, FT_DEVICE);
		
		// buffer holds ordinate and abscissa alternating on 2 byte boundaries, convert to int
		int[][] ftTable = new int[tableLength][2];
		int pos = 0;
		for(int i=0; i<tableLength; i++)
		{
			// Within each 4-byte point the ordinate comes first and the abscissa second, the same
			// order setFtTable writes. Column 0 of the result is still the abscissa.
			pos = offset + 4*i;
			ftTable[i][1] = OpenAccessClientData.getRawInt(tDeviceData, pos, 2);
			pos += 2;
			ftTable[i][0] = OpenAccessClientData.getRawInt(tDeviceData, pos, 2);
		}
		return ftTable;
	}

	/**
	 * @return GI coordinate abscissa
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public int[] getGAbscissa() throws AcnetException, RemoteException
	{
		int offset = 0;
		int length = 0;
		
		// Read the whole abscissa subdevice
		readSubDevices(G_ABSCISSA_DEVICE);

		int[] ordinate = new int[tableLength];
		
		// Get the data, the database retrieval method returns a buffer.
		for(int i=0; i<tableLength; i++)
			ordinate[i] = OpenAccessClientData.getRawInt(xDeviceData, i*2, 2);
		
		return ordinate;
	}
	
	/**
	 * Getter for GI term map number. Returns 0-15.
	 * 
	 * @param intLevel Zero-based interrupt level
	 * @return GI map number (see manual)
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public int getGiMap(int intLevel) throws AcnetException, RemoteException
	{
		checkLevel(intLevel);
    	
    	int offset = 1 + (MAPS_WORD_OFFSET + intLevel)*2;
    	int length = 1;
    	
    	// Read data from the map subdevice
		readSubDevice(offset, length, MAP_DEVICE);
		
    	return (mDeviceData[offset] & 0x000F);
	}
	
	/**
     * Get GI MDAT multiplier index.
	 * @param intLevel Zero-based interrupt level
	 * @return GI MDAT multiplier index
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public int getGiMdatMultiplierIndex(int intLevel) throws AcnetException, RemoteException
	{
		checkLevel(intLevel);
    	
    	int offset = (G_MDAT_WORD_OFFSET + intLevel)*2;
    	int length = 2;
    	
    	// Read data from the map subdevice
    	readSubDevice(offset, length, MAP_DEVICE);
    	
    	return OpenAccessClientData.getRawInt(mDeviceData, offset, length);
	}

	/**
	 * @param intLevel Zero-based interrupt level
	 * @return GI scale factor index
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public int getGiScaleFactor(int intLevel) throws AcnetException, RemoteException
	{
		checkLevel(intLevel);
    	
    	int offset = (G_SCALE_WORD_OFFSET + intLevel)*2;
    	int length = 2;
    	
    	// Read data from the map subdevice
    	readSubDevice(offset, length, MAP_DEVICE);
    	
    	return OpenAccessClientData.getRawInt(mDeviceData, offset, length);
	} 
	
	/**
     * Reads map number and returns table without scaling.
     *
     * Throws an IllegalArgumentException if mapIndex is out of range.
     * 
     * This function is a synchronous read and may take several seconds to execute.
     * 
     * @param mapIndex Map number, zero for no table
     * @return table[index][abscissa and ordinate], or null if no table is specified
     * 
     * @throws AcnetException
     * @throws RemoteException
	 */
	public int[][] getGiTable(int mapIndex) throws AcnetException, RemoteException
	{
		int[] abscissa;
		int[] ordinate;

		if(mapIndex == 0)	// no table specified
			return null;
		
		checkMapNumber(mapIndex);
    	
    	int[][] giTable = new int[tableLength][2];
		
		abscissa = getGAbscissa();
		ordinate = getGOrdinate(mapIndex);
		
		// Add table elements
		if(abscissa != null && ordinate != null)
		{
			for(int i=0; i<tableLength; i++)
			{
				giTable[i][0] = abscissa[i];
				giTable[i][1] = ordinate[i];
			}
		}
		else
			giTable = null;
		
		return giTable;
	}
	
	/**
	 * @param mapIndex Map number, zero - numTables.
	 * @return GI ordinate, or null for map zero
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public int[] getGOrdinate(int mapIndex) throws AcnetException, RemoteException
	{
		if(mapIndex == 0)
			return(null);
		
		checkMapNumber(mapIndex);

		// GI ordinates are stored one map after another at 2 bytes per point. With 64 points, map
		// 3 starts at byte 256.
		int offset = 2*tableLength*(mapIndex-1);
		int length = 2*tableLength;
		
		readSubDevice(offset, length, G_ORDINATE_DEVICE);

		int[] ordinate = new int[tableLength];
		
		// Get the data, the database retrieval method returns a buffer.
		for(int i=0; i<tableLength; i++)
			ordinate[i] = OpenAccessClientData.getRawInt(gDeviceData, offset + i*2, 2);
		
		return ordinate;
	}
	
    /**
     * @param intLevel Zero-based interrupt level
     * @return GI term, eg, "sf4 * m4 * G(4):4", or empty string if scale factor = 0
     * @throws AcnetException
	 * @throws RemoteException
     */
    public String getGTerm(int intLevel) throws AcnetException, RemoteException
    {
    	String result = "";
    	int sf = getGiScaleFactor(intLevel);
    	int mi = getGiMdatMultiplierIndex(intLevel);

		if(sf > 0)
		{
	    	result = String.format("sf%1d", sf) + " * ";
	    	
		    if(mi > 0)
		    	result += "m" + Integer.toOctalString(mi) + " * ";
		    else
		    	result += "1 * ";
		    
		    result += "G(" + getGiMdatIndex() + "):" + getGiMap(intLevel);
		}
    	return result;
    }
    
	/**
	 * @return The HI coordinate abscissa.
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public int[] getHAbscissa() throws AcnetException, RemoteException
	{
		int offset = 0;
		int length = 0;

		// Read the whole abscissa subdevice
		readSubDevices(H_ABSCISSA_DEVICE);

		int[] ordinate = new int[tableLength];
		
		// Get the data, the database retrieval method returns a buffer.
		for(int i=0; i<tableLength; i++)
			ordinate[i] = OpenAccessClientData.getRawInt(yDeviceData, i*2, 2);
		
		return ordinate;
	}
	
	/**
	 * Getter for HI term map number. Returns 0-15.
	 * 
	 * @param intLevel Zero-based interrupt level
	 * @return HI map number (see manual)
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public int getHiMap(int intLevel) throws AcnetException, RemoteException
	{
		checkLevel(intLevel);
    	
    	int offset = 1 + (MAPS_WORD_OFFSET + intLevel)*2;
    	int length = 1;
    	
    	// Read data from the map subdevice
		readSubDevice(offset, length, MAP_DEVICE);
		
    	return ((mDeviceData[offset] >> 4) & 0x0F);
	}
	
	/**
     * Get HI MDAT multiplier index.
	 * @param intLevel Zero-based interrupt level
	 * @return HI MDAT multiplier index
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public int getHiMdatMultiplierIndex(int intLevel) throws AcnetException, RemoteException
	{
		checkLevel(intLevel);
    	
    	int offset = (H_MDAT_WORD_OFFSET + intLevel)*2;
    	int length = 2;
    	
    	// Read data from the map subdevice
    	readSubDevice(offset, length, MAP_DEVICE);
    	
    	return OpenAccessClientData.getRawInt(mDeviceData, offset, length);
	}
	
    /**
	 * @param intLevel Zero-based interrupt level
	 * @return HI scale factor index
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public int getHiScaleFactor(int intLevel) throws AcnetException, RemoteException
	{
		checkLevel(intLevel);
    	
    	int offset = (H_SCALE_WORD_OFFSET + intLevel)*2;
    	int length = 2;
    	
    	// Read data from the map subdevice
    	readSubDevice(offset, length, MAP_DEVICE);
    	
    	return OpenAccessClientData.getRawInt(mDeviceData, offset, length);
	}
	
	/**
	 * Reads map number and returns table without scaling.
	 * Throws an IllegalArgumentException if mapIndex is out of range.
	 * 
	 * This function is a synchronous read and may take several seconds to execute.
	 * 
	 * @param mapIndex Map number, zero for no table
	 * @return table[index][abscissa and ordinate], or null if no table is specified
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public int[][] getHiTable(int mapIndex) throws AcnetException, RemoteException
	{
		if(mapIndex == 0)	// no table specified
			return null;
		
		checkMapNumber(mapIndex);

		int[] abscissa;
		int[] ordinate;
    	
    	int[][] hiTable = new int[tableLength][2];
		
		abscissa = getHAbscissa();
		ordinate = getHOrdinate(mapIndex);
		
		// Add table elements
		if(abscissa != null && ordinate != null)
		{
			for(int i=0; i<tableLength; i++)
			{
				hiTable[i][0] = abscissa[i];
				hiTable[i][1] = ordinate[i];
			}
		}
		else
			hiTable = null;
		
		return hiTable;
	}
	
	/**
	 * @param mapIndex Map number, zero - numTables.
	 * @return HI ordinate, or null for map zero
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public int[] getHOrdinate(int mapIndex) throws AcnetException, RemoteException
	{
		if(mapIndex == 0)
			return null;
		
		checkMapNumber(mapIndex);

		int offset = 2*tableLength*(mapIndex-1);
		int length = 2*tableLength;
		
    	// Read data from the HI ordinate subdevice
		readSubDevice(offset, length, H_ORDINATE_DEVICE);

		int[] ordinate = new int[tableLength];
		
		// Get the data, the database retrieval method returns a buffer.
		for(int i=0; i<tableLength; i++)
			ordinate[i] = OpenAccessClientData.getRawInt(hDeviceData, offset + i*2, 2);
		
		return ordinate;
	}
	
    /**
	 * @param intLevel Zero-based interrupt level
	 * @return HI term, eg, "sf4 * m4 * H(4):4", or empty string if scale factor = 0
	 * @throws AcnetException
     * @throws RemoteException 
	 */
    public String getHTerm(int intLevel) throws AcnetException, RemoteException
    {
    	String result = "";
    	int sf = getHiScaleFactor(intLevel);
    	int mi = getHiMdatMultiplierIndex(intLevel);

		if(sf > 0)
		{
	    	result = String.format("sf%1d", sf) + " * ";
	    	
		    if(mi > 0)
		    	result += "m" + Integer.toOctalString(mi) + " * ";
		    else
		    	result += "1 * ";
		    
		    result += "H(" + getHiMdatIndex() + "):" + getHiMap(intLevel);
		}
    	return result;
    }
    
	/**
	 * @return Index of the current GI mdat frame
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public int getGiMdatIndex() throws AcnetException, RemoteException
	{
		// The MDAT subdevice holds the HI index in byte 0 and the GI index in byte 1, the order
		// setMdatIndices writes. Both bytes are read and byte 1 is returned.
		int offset = 1;
	    int length = 2;

	    // Read data from the MDAT subdevice
    	readSubDevice(0, length, MDAT_DEVICE);
		
		return (int)dDeviceData[offset];
	}
	
	/**
	 * @return Index of the current HI mdat frame
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public int getHiMdatIndex() throws AcnetException, RemoteException
	{
	    // MSB
		int offset = 0;
	    int length = 2;

	    // Read data from the MDAT subdevice
		readSubDevice(offset, length, MDAT_DEVICE);

		return (int)dDeviceData[offset];
	}

	/**
	 * @return GI mdat frame, eg, "$30"
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public String getGiMdatFrame() throws AcnetException, RemoteException
	{
		// The index is used directly on the 16-entry frame table, so a value outside 0–15 throws
		// ArrayIndexOutOfBoundsException.
		return MDAT_FRAME_NAMES[getGiMdatIndex()];
	}
	
	/**
	 * @return HI mdat frame, eg, "$41"
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public String getHiMdatFrame() throws AcnetException, RemoteException
	{
		return MDAT_FRAME_NAMES[getHiMdatIndex()];
	}
	
	/**
	 * @return true if failure to receive expected event ("MDAT missing"), false otherwise
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public boolean getMdatMissing() throws AcnetException, RemoteException
	{
		return ((getReferenceStatus() & 0x2000) != 0);
	}
	
	/**
	 * @return Root device name
	 */
	public String getRootDeviceName() {
		return rootDeviceName;
	}
	
	/**
	 * @return Number of tables
	 */
	public int getNumTables()	{ return numTables; }
	
	/**
	 * Returns a string containing the FTP term via {@link RampDevice#getFTerm(int)},
	 * the G term via {@link RampDevice#getGTerm(int)},
	 * and the H term via {@link RampDevice#getHTerm(int)}, joined with " + ".
	 * 
	 * @return	String with F, G, and H terms
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public String getOutput(int intLevel) throws AcnetException, RemoteException
	{
		String fTerm = getFTerm(intLevel);
		String gTerm = getGTerm(intLevel);
		String hTerm = getHTerm(intLevel);
		// Only non-empty terms are joined with " + ". If every scale factor is zero the result is
		// "".
		String result = fTerm;
		
		if(gTerm.length() > 0)
		{
			if(result.length() > 0)
				result += " + ";
			
			result += gTerm;
		}
		
		if(hTerm.length() > 0)
		{
			if(result.length() > 0)	// previous term exists
				result += " + ";
			
			result += hTerm;
		}
		
		return result;
	}
	
	/**
	 * Returns the value of the on/off bit in the reference status.
	 * @return	true if on
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public boolean getRampEnable() throws AcnetException, RemoteException
	{
		boolean isOn = false;
		if((getReferenceStatus() & 0x0001) != 0)
		    isOn = true;
		
		return isOn;
	}
	
	/**
	 * Returns scale factor specified by index.
	 * @param scaleIndex One-based scale factor array index.
	 * @return Scale factor specified by index
     * @throws AcnetException
     * @throws RemoteException
	 */
	public int getRawScaleFactor(int scaleIndex) throws AcnetException, RemoteException
	{
		checkScaleIndex(scaleIndex);
    	
    	// Scale factor indices are one-based, so index 1 is at byte 0 and index 3 is at byte 4.
    	int offset = 2*(scaleIndex-1);
    	int length = 2;
    	
    	// Read data from the scale factor subdevice
    	readSubDevice(offset, length, SCALE_FACTOR_DEVICE);
    	
    	return OpenAccessClientData.getRawInt(sDeviceData, offset, length);
	}
	
	/**
     * Returns reference status raw data (full baseboard status).
     * @return Reference status
     * @throws AcnetException
	 * @throws RemoteException 
     */
	public int getReferenceStatus() throws AcnetException, RemoteException
	{
		int status = 0;
		int offset = 0;
		int length = 2;
		
		// Read data from the reference subdevice
		readSubDevice(offset, length, REFERENCE_DEVICE);
		
		if(fDeviceData != null)
	    	status = OpenAccessClientData.getRawIntNotSignExtended(fDeviceData, 0, 2);
		
	    return status;
	}
	
	/**
     * @return Current update frequency (1000, 5000 or 10000)
     * @throws AcnetException
	 * @throws RemoteException 
     */
	public int getScaledUpdateFrequency() throws AcnetException, RemoteException
	{
		int[] freq = new int[]{1000,5000,10000};
		int offset = 22;
		
		int length = 2;
		
		// Read data from the version subdevice
		readSubDevice(offset, length, VERSION_DEVICE);
		
	    // A code of 0, 1 or 2 selects 1000, 5000 or 10000 Hz. Any other code throws
	    // ArrayIndexOutOfBoundsException.
	    return freq[OpenAccessClientData.getRawInt(uDeviceData, offset, length)];
	}
	
	/**
	 * Returns scale factor specified by index. The unscaled data is
	 * divided by 2^8 to get the floating point data.
	 * 
	 * @param scaleIndex	Scale factor array index
	 * @return	Scale factor specified by index
	 * @throws AcnetException
	 * @throws RemoteException
	 */
	public double getScaleFactor(int scaleIndex) throws AcnetException, RemoteException
	{
        checkScaleIndex(scaleIndex);
        
        int offset = 2*(scaleIndex-1);
        int length = 2;
        
        // Read data from the scale factor subdevice
        readSubDevice(offset, length, SCALE_FACTOR_DEVICE);
        
        // The raw word is read signed and divided by 256, so 0x0180 gives 1.5.
        return (double)(OpenAccessClientData.getRawInt(sDeviceData, offset, 2)) / 256.0;
	}
	
	public Device getSubDevice(int subDeviceType) {
		// This returns null for a type that is not in the family.
		return subDevicesMap.get(subDeviceType);
	}
	
	/**
	 * Names follow HashMap iteration order, not subdevice type order.
	 */
	public String[] getSubDeviceNames() {
		ArrayList<String> names = new ArrayList<String>();
		for(Device subDevice: subDevicesMap.values()) {
			names.add(subDevice.name);
		}
		return names.toArray(new String[names.size()]);
	}
	
	/**
	 * Returns a raw table, type determined by tableNum,
	 * from the ramp card specified by mapNumber.
	 * 
	 * This function is a synchronous read and may take several seconds to execute.
	 * 
	 * @param mapNumber	Map index
	 * @param tableNum	F_TABLE, G_TABLE, or H_TABLE
	 * @return	Table values, or null if tableNum is not a known table
	 * @throws AcnetException
     * @throws RemoteException
	 */
	public int[][] getTable(int mapNumber, int tableNum) throws AcnetException, RemoteException {
		switch(tableNum){
		case F_TABLE:
			return getFtTable(mapNumber);
		case G_TABLE:
			return getGiTable(mapNumber);
		case H_TABLE:
			return getHiTable(mapNumber);
		}

		return null;
	}
	
	/**
	 * @return tableLength
	 */
	public int getTableLength()	{ return tableLength; }
	
	/**
	 * Returns TCLK missing status
	 * @return true if missing, false if TCLK present
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public boolean getTclkMissing() throws AcnetException, RemoteException {
		return ((getReferenceStatus() & 0x1000) != 0);
	}
	
	/**
     * @return Raw update frequency code (0 = 1000, 1 = 5000, 2 = 10000)
     * @throws AcnetException
	 * @throws RemoteException 
     */
	public int getUpdateFrequency() throws AcnetException, RemoteException {
		int offset = 22;
		int length = 2;

		// Read data from the version subdevice
		readSubDevice(offset, length, VERSION_DEVICE);

		return OpenAccessClientData.getRawInt(uDeviceData, offset, length);
	}
	
	public void readAllSubDevices() throws AcnetException, RemoteException {
		// All family types are read in one job. A type outside the switch in readSubDevices throws
		// IllegalArgumentException.
		readSubDevices(subDevicesMap.keySet().toArray(new Integer[subDevicesMap.size()]));
	}
	
	/**
	 * Called when a subdevice read returns data.
	 * <ul>
	 * <li>Set device error to the returned status
	 * <li>Copy data array
	 * </ul>
	 */
	@Override
	public void RawDataUpdate(WhatDaq itemKey, int devstat, int status, int cycle, byte[] data, Date cycleStamp, CollectionContext r, boolean outOfSequence) {
		String subDeviceName = itemKey.getDeviceName();
		int subDeviceType = getSubDeviceType(itemKey);
		int propertyIndex = itemKey.getPropertyIndex();
		int offset = itemKey.getOffset();
		
		logger.log(Level.FINEST, String.format("Subdevice name: %1$S, type: %2$d, property: %3$d, id: %4$d.", subDeviceName, subDeviceType, propertyIndex, itemKey.getReceiveDataId()));
				
		// Set data and error
		if(subDeviceType == VERSION_DEVICE)
		{
			// A reply with null data updates only the status. The previous buffer stays in place,
			// so a getter can still index data from an earlier read.
			if(data != null)
			{
				// The buffer is sized to the whole subdevice and the reply is copied in at its own
				// byte offset, so getters index it with the same offset they asked for. Each reply
				// replaces the buffer, so bytes outside the latest read are zero. For example, a
				// read of 2 bytes at offset 74 leaves only bytes 74 and 75 filled.
				uDeviceData = new byte[itemKey.getMaxLength()];
				System.arraycopy(data, 0, uDeviceData, offset, data.length);
			}
			uDeviceError = status;
		}
		else if(subDeviceType == CLOCK_EVENTS_DEVICE)
		{
			if(data != null)
			{
				cDeviceData = new byte[itemKey.getMaxLength()];
				System.arraycopy(data, 0, cDeviceData, offset, data.length);
			}
			cDeviceError = status;
		}
		else if(subDeviceType == MAP_DEVICE)
		{
			if(data != null)
			{
				mDeviceData = new byte[itemKey.getMaxLength()];
				System.arraycopy(data, 0, mDeviceData, offset, data.length);
				}
			mDeviceError = status;
		}
		else if(subDeviceType == SCALE_FACTOR_DEVICE)
		{
			if(data != null)
			{
				sDeviceData = new byte[itemKey.getMaxLength()];
				System.arraycopy(data, 0, sDeviceData, offset, data.length);
			}
			sDeviceError = status;
		}
		else if(subDeviceType == MDAT_DEVICE)
		{
			if(data != null)
			{
				dDeviceData = new byte[itemKey.getMaxLength()];
				System.arraycopy(data, 0, dDeviceData, offset, data.length);
			}
			dDeviceError = status;
		}
		else if(subDeviceType == FT_DEVICE)
		{
			if(data != null)
			{
				tDeviceData = new byte[itemKey.getMaxLength()];
				System.arraycopy(data, 0, tDeviceData, offset, data.length);
			}
			tDeviceError = status;
		}
		else if(subDeviceType == G_ABSCISSA_DEVICE)
		{
			if(data != null)
			{
				xDeviceData = new byte[itemKey.getMaxLength()];
				System.arraycopy(data, 0, xDeviceData, offset, data.length);
			}
			xDeviceError = status;
		}
		else if(subDeviceType == H_ABSCISSA_DEVICE)
		{
			if(data != null)
			{
				yDeviceData = new byte[itemKey.getMaxLength()];
				System.arraycopy(data, 0, yDeviceData, offset, data.length);
			}
			yDeviceError = status;
		}
		else if(subDeviceType == G_ORDINATE_DEVICE)
		{
			if(data != null)
			{
				gDeviceData = new byte[itemKey.getMaxLength()];
				System.arraycopy(data, 0, gDeviceData, offset, data.length);
			}
			gDeviceError = status;
		}
		else if(subDeviceType == H_ORDINATE_DEVICE)
		{
			if(data != null)
			{
				hDeviceData = new byte[itemKey.getMaxLength()];
				System.arraycopy(data, 0, hDeviceData, offset, data.length);
			}
			hDeviceError = status;
		}
		else if(subDeviceType == REFERENCE_DEVICE && propertyIndex == 4)
		{
			if(data != null)
			{
				fDeviceData = new byte[itemKey.getMaxLength()];
				System.arraycopy(data, 0, fDeviceData, offset, data.length);
			}
			fDeviceError = status;
		}
	}
	
	/**
	 * Resets counters.
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public void resetCounters() throws AcnetException, RemoteException
	{
		// This sends the reset control to the reference subdevice through the cached basic control
		// scaling.
		setBasicControl(REFERENCE_DEVICE, BasicControlDefs.reset, 2);
	}
	
	public void setBasicControl(int subDeviceType, Integer controlValue, int cycle) throws AcnetException, RemoteException {
		// A scaling object is built once per subdevice type and cached. The array has
		// NUM_DEVICES_IN_FAMILY+1 slots so types 1–12 index it directly.
		if(controlScaling[subDeviceType] == null) {
			Device subDevice = subDevicesMap.get(new Integer(subDeviceType));
			controlScaling[subDeviceType] = new BasicControlScaling(subDevice.asInt(), 3);
		}
		setRawArray(subDeviceType, 3, 0, controlScaling[subDeviceType].unscaleRaw(controlValue, cycle));
	}

	/**
	 * Sets the clock events associated with interrupt level.
	 * A typical invocation would be:
	 * setClockEvents(0, new short[]{0, 1, 2, 3, 4, 5, 6, 7}) // set the first eight events
	 * 
	 * @param intLevel	Zero-based level to set events
	 * @param events	Events to set, events.length <= INTERRUPT_CLOCK_EVENTS; unassigned events are set to NULL_CLOCK_EVENT
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public void setClockEvents(int intLevel, short[] events) throws AcnetException, RemoteException
	{
		checkLevel(intLevel);

		// Shorter event arrays are padded with NULL_CLOCK_EVENT so all eight slots of the level
		// are overwritten.
		short[] allEvents = new short[INTERRUPT_CLOCK_EVENTS];
		
		// Do not check for null in events
		// Initialize the newly allocated elements with NULL_CLOCK_EVENT
		for(int i=0; i<allEvents.length; i++)
		{
			if(i < events.length)
				allEvents[i] = events[i];
			else
				allEvents[i] = NULL_CLOCK_EVENT;
		}
		
		// The byte offset of 16 per level matches the read layout in getClockEvent. Extra entries
		// in events beyond eight are ignored, and a null array throws NullPointerException.
		setRawArray(CLOCK_EVENTS_DEVICE, 13, 16*intLevel, allEvents);
	}
	
	/**
	 * Sets the clock events associated with all interrupt levels.
	 * 
	 * @param events	Events to set, short[0...NUM_INTERRUPTS-1][0...INTERRUPT_CLOCK_EVENTS-1]
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public void setClockEvents(short[][] events) throws AcnetException, RemoteException
	{
		// Do not check for null in events

		short[] clockEventsArray = new short[events.length*INTERRUPT_CLOCK_EVENTS];

		for(int i=0; i<events.length; i++)
		{
			for(int j=0; j<INTERRUPT_CLOCK_EVENTS; j++)
			{
				if(j < events[i].length)
					clockEventsArray[i*INTERRUPT_CLOCK_EVENTS+j] = events[i][j];
				else
					clockEventsArray[i*INTERRUPT_CLOCK_EVENTS+j] = NULL_CLOCK_EVENT;
			}
		}
		
		// Rows are packed eight events per level from level 0. Levels past events.length are not
		// written and keep their current events.
		setRawArray(CLOCK_EVENTS_DEVICE, 13, 0, clockEventsArray);
	}
	
	/**
	 * Sets the FTP MDAT frame associated with interrupt level.
	 * 
	 * @param intLevel	Zero-based interrupt level whose MDAT frame is selected.
	 * @param frameNum	New MDAT frame, a hex value between 0x0 and 0xFF.
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public void setFtMdatMultiplierIndex(int intLevel, int frameNum) throws AcnetException, RemoteException
	{
		checkLevel(intLevel);
		checkMdat(frameNum);
		
		setRawArray(MAP_DEVICE, 13, 2*(F_MDAT_WORD_OFFSET + intLevel), new short[]{(short)frameNum});
	}
	
	/**
	 * Sets the MDAT frame numbers for all levels
	 * @param mdats	Array of MDAT frame numbers
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public void setFtMdatMultiplierIndices(int[] mdats) throws AcnetException, RemoteException
	{
	    short[] shortArray = new short[mdats.length];
	    for(int i=0; i<mdats.length; i++)
	    {
            checkMdat(mdats[i]);
            shortArray[i] = (short)(mdats[i]);
	    }
		setRawArray(MAP_DEVICE, 13, F_MDAT_WORD_OFFSET*2, shortArray);
	}
	
	/**
	 * Sets table with scaled coordinates, abscissa in seconds and ordinates in volts.
	 * Does nothing if the table is null.
	 * 
	 * @param mapNumber	Map number
	 * @param table	table[index][abscissa and ordinate]
	 * @throws AcnetException
	 * @throws RemoteException
	 */
    public void setFtScaledTable(int mapNumber, double[][] table) throws AcnetException, RemoteException
    {
		ReadSetScaling ampScaling = new ReadSetScaling(getSubDevice(FT_DEVICE).name, 13);

		if(table != null && table.length >= 0)
		{
			int[][] scaledTable = new int[table.length][2];
			
			for(int i=0; i<table.length; i++)
			{
				// Convert to raw values, ampScaling is number of volts
				scaledTable[i][0] = (int)(table[i][0] * getScaledUpdateFrequency());
				scaledTable[i][1] = ampScaling.pdcuud(table[i][1]);
			}
			
			setFtTable(mapNumber, scaledTable);
		}
    }
	
    /**
     * Converts the scaled table to raw values and writes it as the GI table.
     * 
     * @param mapNumber    Map number
     * @param data    table[points][Abscissa, Ordinate] where Abscissa is in units of MDAT
     * @throws AcnetException
     * @throws RemoteException
     */
	public void setGiScaledTable(int mapNumber, double[][] data) throws AcnetException, RemoteException
	{
		ReadSetScaling giAbscissaDevice = new ReadSetScaling(MDAT_FRAME_SCALING_DEVICES[getGiMdatIndex()], 13);
		ReadSetScaling giOrdinateDevice = new ReadSetScaling(getSubDevice(G_ORDINATE_DEVICE).name, 13);
    	
		if(data != null && data.length >= 0)
		{
			int[][] giTable = new int[data.length][2];
			
			for(int i=0; i<data.length; i++)
			{
				giAbscissaDevice.pdpuud(giAbscissaDevice.pdcupu(data[i][0]));
				giTable[i][0] = giAbscissaDevice.pdcuud(data[i][0]);
				giTable[i][1] = giOrdinateDevice.pdcuud(data[i][1]);
			}
			
			setGiTable(mapNumber, giTable);
		}
	}
	
	/**
	 * Sets gi table values from the data array.
	 * 
	 * @param mapIndex    Map number
	 * @param data    table[index][abscissa and ordinate]
	 * @throws AcnetException
	 * @throws RemoteException 
	 */
	public void setGiTable(int mapIndex, int[][] data) throws AcnetException, RemoteException
	{
		checkMapNumber(mapIndex);
	    
		byte[] tablex = new byte[data.length*2];		// double data.length for 2 byte exchange
		byte[] tabley = new byte[data.length*2];
	    
		// Low byte first
		int i=0;
		int j=0;
		for(; i<data.length; i++, j+=2)
		{
			tablex[j] = (byte)(data[i][0] & 0xFF);
			// Low byte first. The byte cast keeps bits 8–15 only, so 0x1234 is sent as 0x34, 0x12.
			tablex[j+1] = (byte)(data[i][0] >>> 8);
			tabley[j] = (byte)(data[i][1] & 0xFF);
			tabley[j+1] = (byte)(data[i][1] >>> 8);
		}
	    
		// Write the abscissa, shared by all GI tables
		setRawArray(G_ABSCISSA_DEVICE, 13, 0, tablex);

		// Write the ordinate of the selected map
		setRawArray(G_ORDINATE_DEVICE, 13, 2*tableLength*(mapIndex-1), tabley);
	}
	
	/**
	 * Sets scale factor specified by index.
	 * @param intLevel Zero-based interrupt level
	 * @param scaleFactor Scale factor index
     * @throws AcnetException
     * @throws RemoteException
	 */
	public void setFtScaleFactor(int intLevel, int scaleFactor) throws AcnetException, RemoteException
	{
		checkLevel(intLevel);
		checkScaleIndex(scaleFactor);

		// LSB
	    setRawArray(MAP_DEVICE, 13, 2*(F_SCALE_WORD_OFFSET + intLevel), new byte[]{(byte)scaleFactor, 0});
	}
	
	/**
	 * Sets the FTP scale factors for all levels
	 * @param scaleFactors	Scale factors to set
     * @throws AcnetException
     * @throws RemoteException
	 */
	public void setFtScaleFactor(int[] scaleFactors) throws AcnetException, RemoteException
	{
	    short[] shortArray = new short[scaleFactors.length];
	    for(int i=0; i<scaleFactors.length; i++)
	    {
            checkScaleIndex(scaleFactors[i]);
            shortArray[i] = (short)(scaleFactors[i]);
	    }
		
		// The array is written word by word from level 0. Element i sets level i.
		setRawArray(MAP_DEVICE, 13, 2*F_SCALE_WORD_OFFSET, shortArray);
	}
	
	/**
	 * Sets the specified table on the specified map.
	 * 
	 * @param mapIndex Map number.
	 * @param table table[index][abscissa and ordinate]
	 * @throws AcnetException
	 * @throws RemoteException
	 */
	public void setFtTable(int mapIndex, int[][] table) throws AcnetException, RemoteException
	{
		checkMapNumber(mapIndex);
		
		byte[] bytes = new byte[table.length*4];

		// Ordinate then abscissa, low byte first
		int pos = 0;
	    // The order is ordinate then abscissa, each low byte first, so getFtTable reads the table
	    // back with the same layout. Only the low 16 bits of each value are kept: 0x12345 is sent
	    // as 0x45, 0x23.
	    for(int i = 0; i< table.length; i++)
	    {
	    	bytes[pos++] = (byte)(table[i][1] & 0xFF);
	    	bytes[pos++] = (byte)(table[i][1] >>> 8);
	    	bytes[pos++] = (byte)(table[i][0] & 0xFF);
	    	bytes[pos++] = (byte)(table[i][0] >>> 8);
	    }

	    // Write the table data to the interface
		setRawArray(FT_DEVICE, 13, 2*tableLength*2*(mapIndex-1), bytes);
	}
	
	/**
	 * Sets the GI MDAT frame associated with interrupt level.
	 * 
	 * @param intLevel	Zero-based interrupt level whose MDAT frame is selected.
	 * @param frameNum	New MDAT frame, a hex value between 0x0 and 0xFF.
     * @throws AcnetException
     * @throws RemoteException
	 */
	public void setGiMdatMultiplierIndex(int intLevel, int frameNum) throws AcnetException, RemoteException
	{
		checkLevel(intLevel);
		checkMdat(frameNum);
		
		setRawArray(MAP_DEVICE, 13, 2*(G_MDAT_WORD_OFFSET + intLevel), new short[]{(short)frameNum});
	}
	
	/**
	 * Sets the MDAT frame numbers for all levels
	 * @param mdats	Array of MDAT frame numbers
     * @throws AcnetException
     * @throws RemoteException
	 */
	public void setGiMdatMultiplierIndices(int[] mdats) throws AcnetException, RemoteException
	{
	    short[] shortArray = new short[mdats.length];
	    for(int i=0; i<mdats.length; i++)
	    {
            checkMdat(mdats[i]);
            shortArray[i] = (short)(mdats[i]);
	    }
		setRawArray(MAP_DEVICE, 13, G_MDAT_WORD_OFFSET*2, shortArray);
	}
	
	/**
	 * Sets scale factor specified by index.
	 * @param intLevel Zero-based interrupt level
	 * @param scaleFactor Scale factor index
     * @throws AcnetException
     * @throws RemoteException
	 */
	public void setGiScaleFactor(int intLevel, int scaleFactor) throws AcnetException, RemoteException
	{
		checkLevel(intLevel);
		checkScaleIndex(scaleFactor);

		// LSB
	    setRawArray(MAP_DEVICE, 13, 2*(G_SCALE_WORD_OFFSET + intLevel), new byte[]{(byte)scaleFactor, 0});
	}
	
	/**
	 * Sets the GI scale factors for all levels
	 * @param scaleFactors	Scale factors to set
     * @throws AcnetException
     * @throws RemoteException
	 */
	public void setGiScaleFactor(int[] scaleFactors) throws AcnetException, RemoteException
	{
	    short[] shortArray = new short[scaleFactors.length];
	    for(int i=0; i<scaleFactors.length; i++)
	    {
            checkScaleIndex(scaleFactors[i]);
            shortArray[i] = (short)(scaleFactors[i]);
	    }
		
		setRawArray(MAP_DEVICE, 13, 2*G_SCALE_WORD_OFFSET, shortArray);
	}
	
	/**
	 * Sets the HI MDAT frame associated with interrupt level.
	 * 
	 * @param intLevel	Zero-based interrupt level whose MDAT frame is selected.
	 * @param frameNum	New MDAT frame, a hex value between 0x0 and 0xFF.
     * @throws AcnetException
     * @throws RemoteException
	 */
	public void setHiMdatMultiplierIndex(int intLevel, int frameNum) throws AcnetException, RemoteException
	{
		checkLevel(intLevel);
		checkMdat(frameNum);
		
		setRawArray(MAP_DEVICE, 13, 2*(H_MDAT_WORD_OFFSET + intLevel), new short[]{(short)frameNum});
	}
	
	/**
	 * Sets the MDAT frame numbers for all levels
	 * @param mdats	Array of MDAT frame numbers
     * @throws AcnetException
     * @throws RemoteException
	 */
	public void setHiMdatMultiplierIndices(int[] mdats) throws AcnetException, RemoteException
	{
	    short[] shortArray = new short[mdats.length];
	    for(int i=0; i<mdats.length; i++)
	    {
            checkMdat(mdats[i]);
            shortArray[i] = (short)(mdats[i]);
	    }
		setRawArray(MAP_DEVICE, 13, H_MDAT_WORD_OFFSET*2, shortArray);
	}
	
	/**
	 * Sets scale factor specified by index.
	 * @param intLevel Zero-based interrupt level
	 * @param scaleFactor Scale factor index
     * @throws AcnetException
     * @throws RemoteException
	 */
	public void setHiScaleFactor(int intLevel, int scaleFactor) throws AcnetException, RemoteException
	{
		checkLevel(intLevel);
		checkScaleIndex(scaleFactor);

		// LSB
	    setRawArray(MAP_DEVICE, 13, 2*(H_SCALE_WORD_OFFSET + intLevel), new byte[]{(byte)scaleFactor, 0});
	}
	
	/**
	 * Sets the HI scale factors for all levels
	 * @param scaleFactors	Scale factors to set
	 */
	public void setHiScaleFactor(int[] scaleFactors) throws AcnetException, RemoteException
	{
	    short[] shortArray = new short[scaleFactors.length];
	    for(int i=0; i<scaleFactors.length; i++)
	    {
            checkScaleIndex(scaleFactors[i]);
            shortArray[i] = (short)(scaleFactors[i]);
	    }
		
		setRawArray(MAP_DEVICE, 13, 2*H_SCALE_WORD_OFFSET, shortArray);
	}
	
	/**
	 * Sets the FTP, GI, and HI maps associated with interrupt level.
	 * 
	 * @param intLevel Zero-based interrupt level to set.
	 * @param ft	FTP map number, 0-15.
	 * @param gi	GI map number, 0-15.
	 * @param hi	HI map number, 0-15.
     * @throws AcnetException
     * @throws RemoteException
	 */
	public void setMaps(int intLevel, int ft, int gi, int hi) throws AcnetException, RemoteException
	{
		checkLevel(intLevel);
		checkMapNumber(ft);
		checkMapNumber(gi);
		checkMapNumber(hi);

		byte[] maps = new byte[2];

		// MSB, LSB format
		maps[0] = (byte)(ft << 4);
		// Map numbers are limited to 0–15 by checkMapNumber with 15 tables, so each fits in a
		// nibble. For example, ft=3, gi=5, hi=2 produces bytes 0x30, 0x25.
		maps[1] = (byte)((hi << 4) | gi);

		// update service request
		setRawArray(MAP_DEVICE, 13, 2*(MAPS_WORD_OFFSET + intLevel), maps);
	}
	
	/**
	 * Sets the MDAT index.
     * @throws AcnetException
     * @throws RemoteException
	 */
	public void setMdatIndices(byte gi, byte hi) throws AcnetException, RemoteException
	{
		byte[] index = new byte[2];

		// MSB, LSB format
		index[0] = hi;
		index[1] = gi;

		// update service request
		setRawArray(MDAT_DEVICE, 13, 0, index);
	}
	
	/**
	 * Turns the ramp on or off.
	 * @param on set to true for on
     * @throws AcnetException
     * @throws RemoteException
	 */
	public void setRampEnable(boolean on) throws AcnetException, RemoteException
	{
	    // On/off is a basic control on the reference subdevice. It is read back through bit 0x0001
	    // of the reference status.
	    setBasicControl(REFERENCE_DEVICE, on? BasicControlDefs.on: BasicControlDefs.off, 2);
	}
	
	/**
     * Sets frequency to 1000 Hz, 5000 Hz or 10000 Hz.
	 * @param frequency 1000, 5000 or 10000
     * @throws AcnetException
     * @throws RemoteException
	 */
	public void setScaledUpdateFrequency(int frequency) throws AcnetException, RemoteException
	{
	    short[] data = new short[1];

		// These are the inverse codes of the table in getScaledUpdateFrequency, written at the
		// same byte offset 22 that getUpdateFrequency reads.
		if(frequency == 1000)	// 1kHz
			data[0] = 0;
		else if(frequency == 5000)	// 5kHz
			data[0] = 1;
		else if(frequency == 10000)	// 10kHz
			data[0] = 2;
		else
			throw new IllegalArgumentException("Invalid frequency " + frequency);
		
		// Update frequency code is at byte offset 22
		setRawArray(VERSION_DEVICE, 13, 22, data);
	}

	/**
	 * Sets all scale factors.
	 * Throws an IllegalArgumentException if scaleFactors.length is greater than numTables
	 * or a scale factor is out of range.
	 * 
	 * @param scaleFactors	Scale factor values
	 * @throws AcnetException
	 * @throws RemoteException
	 */
	public void setScaleFactor(double[] scaleFactors) throws AcnetException, RemoteException
	{
	    if(scaleFactors.length > numTables)
	    	throw new IllegalArgumentException("Invalid scale factor array length: " + scaleFactors.length);

        int value;
        byte[] data = new byte[scaleFactors.length*2];
        for(int i=0; i<scaleFactors.length; i++)
        {
        	if(scaleFactors[i] < -128.0 || scaleFactors[i] >= 128.0)
        		throw new IllegalArgumentException("Invalid scale factor: " + scaleFactors[i]);
        	
        	// The range check keeps value*256 inside a short, since 127.99*256 = 32765. Fractions
        	// finer than 1/256 are truncated toward zero: 0.3*256 = 76.8 is stored as 76.
        	value = (short)(scaleFactors[i] * 256.0);
        	
        	// LSB, MSB
        	data[i*2] = (byte)(value & 0xFF);
        	// Element i is written to bytes 2i and 2i+1, so element i sets scale factor index i+1.
        	data[i*2+1] = (byte)((value >> 8) & 0xFF);
        }
        
	    // write all scale factors as one contiguous block
	    setRawArray(SCALE_FACTOR_DEVICE, 13, 0, data);
	}
	
	/**
	 * Sets scale factor specified by index.
     * @throws AcnetException
     * @throws RemoteException
	 */
	public void setScaleFactor(int scaleIndex, double scaleFactor) throws AcnetException, RemoteException
	{
	    short value;

		checkScaleIndex(scaleIndex);
		
	    if(scaleFactor < -128.0 || scaleFactor >= 128.0)
	    	throw new IllegalArgumentException("Invalid scale factor: " + scaleFactor);
	    
	    // LSB, MSB
	    value = (short)(scaleFactor * 256.0);
	    byte[] bytes = new byte[2];
	    bytes[0] = (byte)(value & 0xFF);
	    bytes[1] = (byte)((value >> 8) & 0xFF);
	    
		setRawArray(SCALE_FACTOR_DEVICE, 13, 2*(scaleIndex-1), bytes);
	}
	
	/**
	 * Called when a setting completes; records the setting error.
	 */
	public void settingComplete(WhatDaq itemKey, int requestId, int error, Date cycleStamp, CollectionContext ctx) {
		settingError = error;
	}
	
	//-----------------------------------------------------------------------------
	//	Private methods
	//-----------------------------------------------------------------------------
	
	private HashMap<Integer, Device> getSubDevicesMap(String rootDeviceName) throws SQLException, Device.NoDeviceException {
		HashMap<Integer, Device> subDevicesMap = new HashMap<Integer, Device>();

		ArrayList<Device> devices = new ArrayList<Device>();
	    
		// Always append Z to find family members
	    // Convert rootname to UPPERCASE
		String rootName = String.format("%1$SZ", rootDeviceName);
		
		// Get device list
		String query =	"SELECT b.member_di "
						+ "FROM accdb.dbo.device a, accdb.dbo.family b "
						+ "WHERE a.name=" + DbServer.SQLQuote(rootName) + " "
						+ "AND b.di=a.di "
						+ "ORDER BY b.di";
		
	    CachedResultSet crs = DbServer.Constants.ADBS.executeQuery(query);
	    while(crs.next())
	    	devices.add(Device.getDevice(crs.getInt(1)));
	    crs.close();
	    
	    // If fewer devices are found than expected, something's wrong
	    if(devices.size() < NUM_DEVICES_IN_FAMILY)
	    	throw new RuntimeException(String.format("Minimum number of devices not found. Found %1$d, need %2$d.", devices.size(), NUM_DEVICES_IN_FAMILY));

	    // Map each device by its subdevice type
	    for(Device device: devices) {		
	    	query =	"SELECT ssdn "
	    				   + "FROM accdb.dbo.property "
	    				   + "WHERE di=" + device.asInt() + " "
	    				   + "AND pi=" + Property.Constants.PRSET.asInt();
	    				
		    crs = DbServer.Constants.ADBS.executeQuery(query);
		    while(crs.next()) {
		    	byte[] buffer = crs.getBytes(1);
		    	// This uses the same high-nibble rule as getSubDeviceType, so reply routing and
		    	// the family map agree. Two members with the same type leave only the last one
		    	// read in the map.
		    	int ssdn = buffer[6] & 0xFF;
		    	subDevicesMap.put(ssdn >> 4, device);
		    }
		    crs.close();
	    }
	    
	    return subDevicesMap;
	}

	public void readSubDevices(Integer... types) throws AcnetException, RemoteException {
		if(types != null && types.length > 0) {
			RawDataItem item = new RawDataItem();
			item.setDispositionInterface(this);
			DaqJobControl control = new DaqJobControl(null, null, null, true);
			AcceleratorSource source = new AcceleratorSource();
			OnceImmediateEvent event = new OnceImmediateEvent();
			DaqUser user = DaqUser.get();
			MonitorChangeDisposition disp = new MonitorChangeDisposition(false);

			for(Integer type: types) {
				Device subDevice = subDevicesMap.get(type);
				// A type that passes this switch but has no family member causes subDevicesMap.get
				// to return null, so the next line throws NullPointerException.
				switch(type) {
					case ROOT_OTHER_DEVICE:
					case VERSION_DEVICE:
					case CLOCK_EVENTS_DEVICE:
					case MAP_DEVICE:
					case SCALE_FACTOR_DEVICE:
					case MDAT_DEVICE:
					case FT_DEVICE:
					case G_ABSCISSA_DEVICE:
					case H_ABSCISSA_DEVICE:
					case G_ORDINATE_DEVICE:
					case H_ORDINATE_DEVICE:
						// Offset 0 with the PRSET maximum length fills the whole buffer.
						// getGAbscissa and getHAbscissa rely on this to read every point from byte
						// 0.
						item.addDevice(new AcceleratorDevice(subDevicesMap.get(type).index, 13, subDevice.getMaxLength(Property.getProperty("PRSET")), 0));
						break;
					case REFERENCE_DEVICE:
						// First access is PRSET (raw), then PRSTA
						item.addDevice(new AcceleratorDevice(subDevicesMap.get(type).index, 13, subDevice.getMaxLength(Property.getProperty("PRSET")), 0));
						item.addDevice(new AcceleratorDevice(subDevicesMap.get(type).index, 4, subDevice.getMaxLength(Property.getProperty("PRSTA")), 0));
						break;
					default:
						throw new IllegalArgumentException(String.format("Unable to handle device type id: %1$d.", type));
				}
			}
			
			logger.log(Level.FINEST, "Starting job...");
			daqJob = new DaqJob(source, disp, item, event, user, control);
			daqJob.start();
			// Blocking here is what makes the getters synchronous. RawDataUpdate must have filled
			// the byte buffers before the caller indexes them.
			daqJob.waitForCompletion();
			logger.log(Level.FINEST, "Job done.");
		}
	}

	public void readSubDevice(int offset, int length, int type) throws AcnetException, RemoteException {
		RawDataItem item = new RawDataItem();
		item.setDispositionInterface(this);
		DaqJobControl control = new DaqJobControl(null, null, null, true);
		AcceleratorSource source = new AcceleratorSource();
		OnceImmediateEvent event = new OnceImmediateEvent();
		DaqUser user = DaqUser.get();
		MonitorChangeDisposition disp = new MonitorChangeDisposition(false);

		switch(type) {
			case ROOT_OTHER_DEVICE:
			case VERSION_DEVICE:
			case CLOCK_EVENTS_DEVICE:
			case MAP_DEVICE:
			case SCALE_FACTOR_DEVICE:
			case MDAT_DEVICE:
			case FT_DEVICE:
			case G_ABSCISSA_DEVICE:
			case H_ABSCISSA_DEVICE:
			case G_ORDINATE_DEVICE:
			case H_ORDINATE_DEVICE:
				item.addDevice(new AcceleratorDevice(subDevicesMap.get(type).index, 13, length, offset));
				break;
			case REFERENCE_DEVICE:
				// Read PRSET, then PRSTA
				item.addDevice(new AcceleratorDevice(subDevicesMap.get(type).index, 13, length, offset));
				item.addDevice(new AcceleratorDevice(subDevicesMap.get(type).index, 4, length, offset));
				break;
			default:
				throw new IllegalArgumentException(String.format("Unable to handle device type id: %1$d.", type));
		}
		
		logger.log(Level.FINEST, "Starting job...");
		daqJob = new DaqJob(source, disp, item, event, user, control);
		daqJob.start();
		daqJob.waitForCompletion();
		logger.log(Level.FINEST, "Job done.");
	}

	/**
	 * Throws an IllegalArgumentException if the specified interrupt level is invalid.
	 * @param intLevel	Zero-based interrupt level in range of 0 - (INTERRUPT_LEVELS-1)
	 */
	protected void checkLevel(int intLevel) {
	    if(intLevel < 0 || intLevel >= INTERRUPT_LEVELS)
	    	throw new IllegalArgumentException("Invalid interrupt level " + intLevel);
	}
	
	/**
	 * Throws an IllegalArgumentException if the specified map number is invalid.
	 * @param mapIndex	Map number, including zero for no table in range of 0 - numTables
	 */
	protected void checkMapNumber(int mapIndex) {
	    // Map number 0 passes this check because it stands for no table. Callers that compute
	    // offsets treat 0 separately.
	    if(mapIndex < 0 || mapIndex > numTables)
	    	throw new IllegalArgumentException("Invalid map index " + mapIndex);
	}
	
	/**
	 * Throws an IllegalArgumentException if the MDAT frame number is invalid (not
	 * between 0x0 and 0xFF inclusive).
	 * @param mdat	MDAT frame number in range of 0x0 - 0xFF
	 */
	protected void checkMdat(int mdat) {
		if(mdat < 0x0 || mdat > 0xFF)
			throw new IllegalArgumentException("Invalid MDAT frame number $" + Integer.toHexString(mdat));
	}
		
    /**
	 * Throws an IllegalArgumentException if the specified scale factor index is invalid.
	 * @param scaleIndex	Scale factor index in range of 0 - numTables
	 */
	protected void checkScaleIndex(int scaleIndex) {
		if(scaleIndex < 0 || scaleIndex > numTables)
			throw new IllegalArgumentException("Invalid scale factor index " + scaleIndex);
	}
	
	/**
	Set writes an array of type double to the specified subdevice.
	@param subDeviceType the subdevice type to write
	@param propertyIndex the property of this set request
	@param offset the byte offset of the data
	@param len the length of the data
	@param data the array of double data values to be written
    @throws AcnetException
    @throws RemoteException
	*/
	protected void setDoubleArray(int subDeviceType, int propertyIndex, int offset, int len, double[] data) throws AcnetException, RemoteException {
		Device subDevice = subDevicesMap.get(new Integer(subDeviceType));
		AcceleratorDevicesItem itemKey = new AcceleratorDevicesItem();
		itemKey.addDevice(new AcceleratorDevice(subDevice.asInt(), propertyIndex, len, offset, new SettingHolder(data)));
		DaqJobControl jobControl = new DaqJobControl();
		UserSettingSource source = new UserSettingSource();
		DaqJob job = new DaqJob(source, new AcceleratorDisposition(), itemKey, new OnceImmediateEvent(), DaqUser.get(), jobControl);
		settingError = 0;
		job.start();
		job.waitForCompletion();
		
		if(settingError != 0) {
		    throw(new AcnetException(settingError));
		}
	}

	/**
	Set writes an array of type byte to the specified subdevice. The raw data
	will be set with no scaling.
	@param subDeviceType the subdevice type to write
	@param propertyIndex the property of this set request
	@param offset the byte offset of the data
	@param data the array of byte data values to be written
	@see #setDoubleArray
    @throws AcnetException
    @throws RemoteException
	*/
	protected void setRawArray(int subDeviceType, int propertyIndex, int offset, byte[] data) throws AcnetException, RemoteException {
		Device subDevice = subDevicesMap.get(new Integer(subDeviceType));
		AcceleratorDevicesItem itemKey = new AcceleratorDevicesItem();
		itemKey.addDevice(new AcceleratorDevice(subDevice.asInt(), propertyIndex, data.length, offset, new SettingHolder(data)));
		
		// Set raw value
		itemKey.unscaleSettings(false);
		
		DaqJobControl jobControl = new DaqJobControl();
		UserSettingSource source = new UserSettingSource();
		DaqJob job = new DaqJob(source, new AcceleratorDisposition(), itemKey, new OnceImmediateEvent(), DaqUser.get(), jobControl);
		// The error is cleared before the job starts so that an error left by an earlier setting
		// cannot fail this one. settingComplete writes the field during waitForCompletion, and a
		// non-zero value becomes an AcnetException.
		settingError = 0;
		job.start();
		job.waitForCompletion();
		
		if(settingError != 0) {
		    throw(new AcnetException(settingError));
		}
	}

	/**
	Set writes an array of type int to the specified subdevice using
	setRawArray(subDeviceType, propertyIndex, offset, byte[] data).
	@param subDeviceType the subdevice type to write
	@param propertyIndex the property of this set request
	@param offset the byte offset of the data
	@param data the array of int data values to be written
	@see #setRawArray(int, int, int, byte[])
    @throws AcnetException
    @throws RemoteException
	*/
	protected void setRawArray(int subDeviceType, int propertyIndex, int offset, int[] data) throws AcnetException, RemoteException {
		byte[] bData = new byte[data.length * 4];
		
		// High order byte first
		for(int index=0; index<data.length; index++) {
			// Unlike the short and byte forms, ints are written high byte first, 4 bytes each.
			// 0x01020304 is sent as 01 02 03 04.
			bData[index*4] = (byte)((data[index] >> 24) & 0xFF);
			bData[index*4 + 1] = (byte)((data[index] >> 16) & 0xFF);
			bData[index*4 + 2] = (byte)((data[index] >> 8) & 0xFF);
			bData[index*4 + 3] = (byte)(data[index] & 0xFF);
		}
		
		// Write data
		setRawArray(subDeviceType, propertyIndex, offset, bData);
	}
	
	/**
	Set writes an array of type short to the specified subdevice using
	setRawArray(subDeviceType, propertyIndex, offset, byte[] data).
	@param subDeviceType the subdevice type to write
	@param propertyIndex the property of this set request
	@param offset the byte offset of the data
	@param data the array of short data values to be written
	@see #setRawArray(int, int, int, byte[])
    @throws AcnetException
    @throws RemoteException
	*/
	protected void setRawArray(int subDeviceType, int propertyIndex, int offset, short[] data) throws AcnetException, RemoteException {
		byte[] bData = new byte[data.length * 2];

		// Low order byte first
		for(int index=0; index<data.length; index++) {
			// The short is promoted to int with its sign, and the mask keeps only the byte wanted.
			// For example, (short)-2 is sent as 0xFE, 0xFF.
			bData[index*2 + 1] = (byte)((data[index] >>> 8) & 0xFF);	// MSB
			bData[index*2] = (byte)(data[index] & 0xFF);				// LSB
		}
		
		// Write data
		setRawArray(subDeviceType, propertyIndex, offset, bData);
	}
}
