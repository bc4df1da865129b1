package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.items.fermidata.MBBPMData;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The default implementation for the <tt>MBBPMData</tt> interface that is returned by
 * <tt>MBBPMItem</tt> objects.
 */
class MBBPMImplData extends MBIRMImplData implements MBBPMData, DbServer.Constants {

    private static final long serialVersionUID = 1L;

    //
    // static data
    //

    /** The scaling values per channel */
    private static final Map<Integer, DeviceScaling> scaling = new HashMap<Integer, DeviceScaling>(65);

    static {
	try {
	    // Add the standard tclk scaling
	    scaling.put(new Integer(0x2e), new DeviceScaling("E:TOR860"));
	    scaling.put(new Integer(0x2f), new DeviceScaling("E:TOR875"));

	    // Add the rest of the scaling. NOTE: We're going to assume for simplicity here
	    //                                    that the devices are contiguous.
	    ResultSet rs = DbServer.getDbServer("adbs").executeQuery("SELECT a.channel_number as channel, rtrim(c.name) as bpm, rtrim(d.name) as intensity FROM accdb.device d JOIN  accdb.device c JOIN  hendricks.bpm_systems b JOIN hendricks.bpm_config_data a ON   a.system_id = b.system_id ON  a.scaling_di = c.di ON  a.int_scaling_di = d.di WHERE b.name = 'MiniBooNE' ORDER BY a.channel_number");
	    while(rs.next()) {
		int    chan     = rs.getInt("channel");
		String bpm       = rs.getString("bpm");
		String intensity = rs.getString("intensity");
		// Each database row fills an even channel with the bpm scaling and the next odd channel
		// with the intensity scaling. For example, channel 4 gives 4 for bpm and 5 for intensity.
		// This check runs only with assertions enabled; otherwise a duplicate channel silently
		// overwrites the earlier entry.
		assert (chan >= 0) && ((chan & 1) == 0) && !scaling.containsKey(new Integer(chan)) && !scaling.containsKey(new Integer(chan + 1));
		scaling.put(new Integer(chan), new DeviceScaling(bpm));
		scaling.put(new Integer(chan + 1), new DeviceScaling(intensity));
	    }
	    rs.close();
	} catch (SQLException se) {
	    // With assertions disabled, the failure is swallowed and only the entries loaded so far
	    // remain in the map.
	    assert false : "Unable to access database: " + se;
	} catch (AcnetException se) {
	    assert false : "Unable to get scaling info: " + se;
	}
    }
    
    //
    // package methods
    //

    /**
     * Constructs an data object holding the supplied raw data.
     *
     * @param rawData The raw data to be encapulated.
     * @param changed Whether the data has changed since the last call
     * @param mbIRMItem The item for which this data object was created
     * @param now The (approximate) time that the data was returned
     *
     */
    public MBBPMImplData(final byte[]       rawData, 
		  final boolean      changed, 
		  final MBIRMItem    mbIRMItem, 
		  final Date         now) 
    {
	super(rawData, changed, mbIRMItem, now);
    }

    //
    // protected methods
    //
	
    /**
     * Returns the scaling info for the specified device.
     *
     * @param deviceIndex The desired device index
     */
    @Override
    protected DeviceScaling getScaling(final int deviceIndex) 
    {
	// Returns null for a channel that has no scaling entry.
	return scaling.get(new Integer(deviceIndex));
    }
    
    @Override
    protected int getTypeCode() {return 1;}
    
}
