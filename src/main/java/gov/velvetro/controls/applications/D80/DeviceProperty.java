/*
 * Holds the settings of one device property and loads every property of a device from the
 * database. The static getDevicePropertyArray runs one joined query keyed by the device's di. It
 * builds one object per returned row, copying columns into the fields and into a WhatDb record.
 * For some pi values it also builds an AlarmInfo and fetches a Scalable from ScalingFactory.
 * Objects order by di and then pi through compareTo. toString prints every field, the WhatDb
 * record, and the alarm block for the pi values that have one.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.daq.items.WhatDb;
import gov.velvetro.controls.daq.scaling.Scalable;
import gov.velvetro.controls.daq.scaling.ScalingFactory;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Implements the raw Comparable, so compareTo takes an Object and casts it; passing anything that
 * is not a DeviceProperty throws ClassCastException.
 */
public class DeviceProperty implements Comparable, Serializable, DbServer.Constants {
	private static final long serialVersionUID = 1L;

	public DeviceProperty() {
    }
    
    /**
     * Used only by the loader, so each object built from a result row starts with the di that was
     * queried.
     */
    private DeviceProperty(int di) {
        this.di = di;
    }
    
    /**
     * Orders by di first and by pi only when di is equal; for example (10,3) against (10,5) gives
     * -1 and (11,1) against (10,5) gives 1. It compares with > instead of subtracting, so large
     * values cannot overflow the result.
     */
    public int compareTo(Object obj)
    {
        int diObj = ((DeviceProperty)obj).di;
        int piObj = ((DeviceProperty)obj).pi;
        
        if (di == diObj && pi == piObj) 
            return 0;
        else if (di != diObj) {
			if (di > diObj)
				return 1;
			else 
				return -1;
		} else {
			if (pi > piObj)
				return 1;
			else
				return -1;
		}
    }
    
	/**
	 * Stays false unless the loader finds the pi in its readable list.
	 */
	protected boolean readable = false;
	public void setReadable(boolean readable) { this.readable = readable; }
	
    protected int di = 0; 
    public void setDi(int di) { this.di = di; }

	protected String deviceName = "";
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }

    protected int pi = 0;
    public void setPi(int pi) { this.pi = pi; }

	protected int channelNo = 0;
	public void setChannelNo(int channelNo) { this.channelNo = channelNo; }
	

	protected int controlledByDi = 0;
	public void setControlledByDi(int controlledByDi) { this.controlledByDi = controlledByDi; }

    /**
     * Starts as eight zero bytes because toString reads indexes 0 to 7; an array shorter than
     * eight set through setSsdn would make toString throw ArrayIndexOutOfBoundsException.
     */
    protected byte[] ssdn = new byte[8];
    public void setSsdn(byte[] ssdn) { this.ssdn = ssdn; }

    protected int ftd = 0;
    public void setFtd(int ftd) { this.ftd = ftd; }

    protected int pdbId = 0;
    public void setPdbId(int pdbId) { this.pdbId = pdbId; }

    protected int defaultSize = 0;
    public void setDefaultSize(int defaultSize) { this.defaultSize = defaultSize; }

    protected int size = 0;
    public void setSize(int size) { this.size = size; }

    protected int dataTypeId = 0;
    public void setDataTypeId(int dataTypeId) { this.dataTypeId = dataTypeId; }

    protected int atomicSize = 0;
    public void setAtomicSize(int atomicSize) { this.atomicSize = atomicSize; }

    protected int addressingMode = 0;
    public void setAddressingMode(int addressingMode) { this.addressingMode = addressingMode; }

    protected int propertyTrunk = 0;
    public void setPropertyTrunk(int propertyTrunk) { this.propertyTrunk = propertyTrunk; }

    protected int propertyNode = 0;
    public void setPropertyNode(int propertyNode) { this.propertyNode = propertyNode; }

    protected String defaultDataEvent = "";
    public void setDefaultDataEvent(String defaultDataEvent) { this.defaultDataEvent = defaultDataEvent; }
    
    /** ----------------------------- WhatDb ----------------------------- */
    private WhatDb whatDb = new WhatDb();
    public void setWhatDb(WhatDb whatDb) { this.whatDb = whatDb; }

    /** ----------------------------- AlarmInfo ----------------------------- */
    private AlarmInfo alarmInfo;
    
    /** ----------------------------- Scalable ----------------------------- */
    private Scalable pdb;
    public void setPdb(Scalable pdb) { this.pdb = pdb; }
	
    public boolean getReadable() { return readable; }
    
    public int getDi() { return di; }
    
    public String getDeviceName() { return deviceName; }

    public int getPi() { return pi; }
    
    public int getChannelNo() { return channelNo; }
    
    public int getControlledByDi() { return controlledByDi; }
    
    /**
     * Returns the field's own array, so changes made by the caller show up in this object.
     */
    public byte[] getSsdn() { return ssdn; }

    public int getFtd() { return ftd; }
    
    public int getPdbId() { return pdbId; }
	
    public int getDefaultSize() { return defaultSize; }

    public int getSize() { return size; }
    
    public int getDataTypeId() { return dataTypeId; }
    
    public int getAtomicSize() { return atomicSize; }
    
    public int getAddressingMode() { return addressingMode; }
	
    public String getDefaultDataEvent() {return defaultDataEvent; }

    public WhatDb getWhatDb() { return whatDb; }
    
    public AlarmInfo getAlarmInfo() { return alarmInfo; }
    
    public Scalable getPdb() { return pdb; }
    
    public int getPropertyTrunk() { return propertyTrunk; }

    public int getPropertyNode() { return propertyNode; }
    
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        
		buffer.append("\n\t" + "-----------------------------------------------");
		buffer.append("\n\t" + "Readable              = " + getReadable());
        buffer.append("\n\t" + "Di                    = " + getDi());
		buffer.append("\n\t" + "DeviceName            = " + getDeviceName());
		buffer.append("\n\t" + "Pi                    = " + getPi());
        buffer.append("\n\t" + "ChannelNo             = " + getChannelNo());        
        buffer.append("\n\t" + "ControlledByDi        = " + getControlledByDi());
        // Packs bytes 0 to 7 into a long with byte 0 as the most significant; the & 0xFF stops
        // negative bytes from sign-extending over the higher bits. For example, bytes 01 02 03 04
        // 05 06 07 08 give 0x0102030405060708. Long.toHexString drops leading zeros, so a zero
        // byte 0 prints fewer than 16 digits.
        long ssdn_long = (((((((long)(ssdn[0] & 0xFF)<<8| (ssdn[1] & 0xFF))<<8|
				(ssdn[2] & 0xFF))<<8|(ssdn[3] & 0xFF))<<8| (ssdn[4] & 0xFF))<<8|
				(ssdn[5] & 0xFF))<<8|(ssdn[6] & 0xFF))<<8|(ssdn[7] & 0xFF);
		buffer.append("\n\t" + "long Ssdn            = " + Long.toHexString(ssdn_long).toUpperCase());
        buffer.append("\n\t" + "Ftd                   = " + getFtd());
        buffer.append("\n\t" + "PdbId                 = " + getPdbId());
        buffer.append("\n\t" + "DefaultSize           = " + getDefaultSize());
        buffer.append("\n\t" + "Size                  = " + getSize());
        buffer.append("\n\t" + "DataTypeId            = " + getDataTypeId());
		buffer.append("\n\t" + "AtomicSize            = " + getAtomicSize());
        buffer.append("\n\t" + "AddessingMode         = " + getAddressingMode());
        buffer.append("\n\t" + "DefaultDataEvent      = " + getDefaultDataEvent());
        buffer.append("\n\t" + "PropertyTrunk         = " + getPropertyTrunk());
        buffer.append("\n\t" + "PropertyNode          = " + getPropertyNode());
        
        buffer.append("\n\n\t\t " + " whatDb : ");
        buffer.append("\n\t\t" + "Channel               = " + whatDb.getChannel());
        buffer.append("\n\t\t" + "Crate                 = " + whatDb.getCrate());
        buffer.append("\n\t\t" + "DeviceClass           = " + whatDb.getDeviceClass());
        buffer.append("\n\t\t" + "DeviceClassId         = " + whatDb.getDeviceClassId());
        buffer.append("\n\t\t" + "DeviceTypeDescription = " + whatDb.getDeviceTypeDescription());
        buffer.append("\n\t\t" + "DeviceTypeId          = " + whatDb.getDeviceTypeId());
        buffer.append("\n\t\t" + "DeviceTypeLabel       = " + whatDb.getDeviceTypeLabel());
        buffer.append("\n\t\t" + "MadcChannel           = " + whatDb.getMadcChannel());
        buffer.append("\n\t\t" + "MadcNumber            = " + whatDb.getMadcNumber());
        buffer.append("\n\t\t" + "Rack                  = " + whatDb.getRack());
        buffer.append("\n\t\t" + "Slot                  = " + whatDb.getSlot());
        buffer.append("\n\t\t" + "X                     = " + whatDb.getX());
        buffer.append("\n\t\t" + "Y                     = " + whatDb.getY());
        buffer.append("\n\t\t" + "Z                     = " + whatDb.getZ());
        
        // Uses the same pi test as the loader's AlarmInfo step, so alarmInfo is set on objects the
        // loader built.
        if (pi == 5 || pi == 1)
        {
        	buffer.append("\n\n\t\t " + " Alarm Infomation : ");
        	buffer.append(alarmInfo.toString());
        }
        
        return buffer.toString();
    }
    
	/**
	 * Returns one DeviceProperty per row the query yields for di. It throws
	 * NoDevicePropertyException when no rows come back and SQLException when the query itself
	 * fails.
	 */
	public static DeviceProperty[] getDevicePropertyArray(int di) throws NoDevicePropertyException, SQLException
	{
        Object o = null;
        CachedResultSet set = null;
        // The nested RIGHT JOINs keep property p as the driving table. Their ON clauses pair up
        // from the innermost outward: alarm_block and device_location on di and pi,
        // device_out_of_service on di, device_class on device_class_id, and then device_type and
        // device. Columns from the outer-joined tables can be null in a row.
        String query =  
			"SELECT d.name, p.*,  c.*, t.*, o.di AS oosdi,  L.rack, L.crate, L.slot, L.channel, " +  
			" L.madc_number, L.madc_channel, L.x, L.y, L.z,  a.* " + 
			" FROM accdb.device d " +  
			" JOIN accdb.device_type t " +
			" RIGHT JOIN accdb.device_class c " +
			" RIGHT JOIN sample_user.device_out_of_service o " +
			" RIGHT JOIN accdb.device_location L " +
			" RIGHT JOIN accdb.alarm_block a " +
			" RIGHT JOIN accdb.property p  ON (p.di = a.di) AND (p.pi = a.pi)  ON (p.di = L.di) AND (p.pi = L.pi)  ON (p.di = o.di)  ON (p.device_class_id = c.device_class_id) " +
			" ON c.device_type_id = t.device_type_id  ON (d.di = p.di) " +
			" WHERE d.di = " + di;
		
        // Any non-SQL failure is printed and rethrown as an SQLException carrying its toString, so
        // callers only have to handle SQLException.
        try { set = DbServer.getDbServer("adbs").executeQuery(query); }
        catch (Exception exp) {
        	exp.printStackTrace();
        	if (exp instanceof SQLException) throw (SQLException) exp;
        	throw new SQLException(exp.toString());
        }        
        
        // An empty result becomes an exception, so a returned array never has length zero.
        if (set.size() <= 0)
        	throw new NoDevicePropertyException("No property exists in database for device di = " + di);

        DeviceProperty[] propertys = new DeviceProperty[set.size()];
        
        for (int i=0; i<set.size(); i++)
        {
        	// Columns read before the WhatDb section are cast straight to Integer or read with
        	// toString. The joined class, type, location and alarm columns below are null-checked
        	// and fall back to 0, "" or null.
        	propertys[i] = new DeviceProperty(di);
        	propertys[i].deviceName = set.get(i, "name").toString().toUpperCase();
        	propertys[i].pi = ((Integer)set.get(i, "pi")).intValue();
        	propertys[i].channelNo = ((Integer)set.get(i, "chan_no")).intValue();
        	propertys[i].controlledByDi = ((Integer)set.get(i, "controlled_by_di")).intValue();
            //We need to Convert it to little endian format
        	propertys[i].ssdn = DeviceToolManager.bigToLittleEndian((byte[])set.get(i, "ssdn"));
        	propertys[i].ftd = ((Integer)set.get(i, "ftd")).intValue();
        	propertys[i].pdbId = ((Integer)set.get(i, "pdb_id")).intValue();
        	propertys[i].defaultSize = ((Integer)set.get(i, "def_size")).intValue();
        	propertys[i].size = ((Integer)set.get(i, "size")).intValue();
        	propertys[i].dataTypeId = ((Integer)set.get(i, "data_type_id")).intValue();
            propertys[i].atomicSize = ((Integer)set.get(i, "atomic_size")).intValue();
            propertys[i].addressingMode = ((Integer)set.get(i, "addressing_mode")).intValue();
            propertys[i].defaultDataEvent = set.get(i, "default_data_event").toString().toUpperCase();
            propertys[i].propertyTrunk = ((Integer)set.get(i, "trunk")).intValue();
            propertys[i].propertyNode = ((Integer)set.get(i, "node")).intValue();
            
            //get whatDb info;
            propertys[i].whatDb.setDeviceClass((set.get(i, "device_class") == null)?0:((Integer)set.get(i, "device_class")).intValue());
            propertys[i].whatDb.setDeviceClassId((set.get(i, "device_class_id") == null)?0:((Integer)set.get(i, "device_class_id")).intValue());
            propertys[i].whatDb.setDeviceTypeId((set.get(i, "device_type_id") == null)?0:((Integer)set.get(i, "device_type_id")).intValue());
            propertys[i].whatDb.setDeviceTypeLabel((set.get(i, "label") == null)?"":set.get(i, "label").toString().trim());
            propertys[i].whatDb.setDeviceTypeDescription((set.get(i, "description") == null)?"":set.get(i, "description").toString().trim());
            propertys[i].whatDb.setRack((set.get(i, "rack") == null)?"":set.get(i, "rack").toString().trim());
            propertys[i].whatDb.setCrate((set.get(i, "crate") == null)?0:((Integer)set.get(i, "crate")).intValue());
            propertys[i].whatDb.setSlot((set.get(i, "slot") == null)?0:((Integer)set.get(i, "slot")).intValue());
            propertys[i].whatDb.setChannel((set.get(i, "channel") == null)?0:((Integer)set.get(i, "channel")).intValue());
            propertys[i].whatDb.setMadcNumber((set.get(i, "madc_number") == null)?0:((Integer)set.get(i, "madc_number")).intValue());
            propertys[i].whatDb.setMadcChannel((set.get(i, "madc_channel") == null)?0:((Integer)set.get(i, "madc_channel")).intValue());
            propertys[i].whatDb.setX((set.get(i, "x") == null)?0:((Float)set.get(i, "x")).doubleValue());
            propertys[i].whatDb.setY((set.get(i, "y") == null)?0:((Float)set.get(i, "y")).doubleValue());
            propertys[i].whatDb.setZ((set.get(i, "z") == null)?0:((Float)set.get(i, "z")).doubleValue());
            // True when the join found a matching out-of-service row, because oosdi is non-null
            // only then.
            propertys[i].whatDb.setDeviceOutOfService((set.get(i, "oosdi") != null));
            
            //set readable flag
    		if (propertys[i].pi == 12 || propertys[i].pi == 13 || propertys[i].pi == 5 ||
    				propertys[i].pi == 1 || propertys[i].pi == 7 || propertys[i].pi == 3 ||
    				propertys[i].pi == 4)
    			propertys[i].readable = true;
    		else
    			propertys[i].readable = false;
            
            //get AlarmInfo
            if (propertys[i].pi == 5 || propertys[i].pi == 1) 
            {
            	// Each alarm field falls back to 0 when its column is null, except specific_data,
            	// which stays null.
            	propertys[i].alarmInfo = new AlarmInfo(di, propertys[i].pi);
            	
            	propertys[i].alarmInfo.setClockEventNo((set.get(i, "clock_event_no") == null)?0:((Integer)set.get(i, "clock_event_no")).intValue());
            	propertys[i].alarmInfo.setMaxOrTol((set.get(i, "max_or_tol") == null)?0:((Integer)set.get(i, "max_or_tol")).intValue());
            	propertys[i].alarmInfo.setMinOrNorm((set.get(i, "min_or_nom") == null)?0:((Integer)set.get(i, "min_or_nom")).intValue());
            	propertys[i].alarmInfo.setSpecificData((set.get(i, "specific_data") == null)?null:(byte[])set.get(i, "specific_data"));
            	propertys[i].alarmInfo.setStatus((set.get(i, "status") == null)?0:((Integer)set.get(i, "status")).intValue());
            	propertys[i].alarmInfo.setSubfunctionCode((set.get(i, "subfunction_code") == null)?0:((Integer)set.get(i, "subfunction_code")).intValue());
            	propertys[i].alarmInfo.setTriesNeeded((set.get(i, "tries_needed") == null)?0:((Integer)set.get(i, "tries_needed")).intValue());
            	propertys[i].alarmInfo.setTriesNow((set.get(i, "tries_now") == null)?0:((Integer)set.get(i, "tries_now")).intValue());
            }
            
            //get Scalable
            try 
            {
            	// The scaling lookup runs only for the listed pi values and only when pdbId is
            	// nonzero. A failure is printed and swallowed, so pdb stays null and the loop goes
            	// on to the next row.
            	if ((propertys[i].pi == 3 || propertys[i].pi == 4 || propertys[i].pi == 12 || propertys[i].pi == 13 ||
                        propertys[i].pi == 1 || propertys[i].pi == 5 || propertys[i].pi == 8) && propertys[i].pdbId != 0)
                    propertys[i].pdb = ScalingFactory.getScaling(di, propertys[i].pi);
            } catch (Exception sexp) { sexp.printStackTrace(); }
            
		} //for loop each properties
        // Rows keep the result-set order and are not sorted here; callers can sort them with
        // compareTo.
        return propertys;
	}
	
	/**
	 * Loads the properties of device 4984 and prints each one with its index; any failure prints
	 * its message and stack trace.
	 */
	public static void main(String[] args)
	{
		try
		{
			DeviceProperty[] pps = DeviceProperty.getDevicePropertyArray(4984);
			for (int i=0; i<pps.length; i++)
			{
				System.out.println(i + " = " + pps[i].toString());
			}
		}
		catch (Exception exp)
		{
			System.out.println(exp.getMessage());
			exp.printStackTrace();
		}
	}
}
