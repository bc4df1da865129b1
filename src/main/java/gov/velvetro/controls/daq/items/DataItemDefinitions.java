/*
 * Assigns integer codes to the kinds of data request, each code one above the previous one and
 * starting at 0. DataLoggerAllRequest, for example, passes DATAITEM_DATALOGGER_REQUEST to its
 * superclass constructor as its item id. Two further constants at the end stand outside that
 * numbering chain.
 */
package gov.velvetro.controls.daq.items;

public class DataItemDefinitions {

	/**
	 * Because every later code is defined as the one before plus 1, inserting a constant in the
	 * middle shifts all following values; for example, DATAITEM_DEVICE is ALL 0, then FENODE 1,
	 * SSLID 2, so DEVICE is 3.
	 */
	public final static int DATAITEM_ALL						= 0;
	public final static int DATAITEM_FENODE						= (DATAITEM_ALL + 1);
	public final static int DATAITEM_SSLID						= (DATAITEM_FENODE + 1);
	public final static int DATAITEM_DEVICE						= (DATAITEM_SSLID + 1);
	public final static int DATAITEM_NAME_ARRAY					= (DATAITEM_DEVICE + 1);
	public final static int DATAITEM_DI_ARRAY					= (DATAITEM_NAME_ARRAY + 1);
	public final static int DATAITEM_DIPI_ARRAY					= (DATAITEM_DI_ARRAY + 1);
	public final static int DATAITEM_COMPOUND					= (DATAITEM_DIPI_ARRAY + 1);
	public final static int DATAITEM_ACCEL_DEVICES				= (DATAITEM_COMPOUND + 1);
	public final static int DATAITEM_DEFAULT					= (DATAITEM_ACCEL_DEVICES + 1);
	public final static int DATAITEM_WHATDAQ_VECTOR				= (DATAITEM_DEFAULT + 1);
	public final static int DATAITEM_SNAP_REQUEST				= (DATAITEM_WHATDAQ_VECTOR + 1);
	public final static int DATAITEM_COMPOUND_SNAP				= (DATAITEM_SNAP_REQUEST + 1);
	public final static int DATAITEM_FTP_REQUEST				= (DATAITEM_COMPOUND_SNAP + 1);
	public final static int DATAITEM_COMPOUND_FTP				= (DATAITEM_FTP_REQUEST + 1);
	public final static int DATAITEM_SDA_COLLIDER_SCALAR		= (DATAITEM_COMPOUND_FTP + 1);
	public final static int DATAITEM_SDA_COLLIDER_SNAP			= (DATAITEM_SDA_COLLIDER_SCALAR + 1);
	public final static int DATAITEM_EVENT						= (DATAITEM_SDA_COLLIDER_SNAP + 1);
	public final static int DATAITEM_BIG_PING					= (DATAITEM_EVENT + 1);	
	public final static int DATAITEM_SDA						= (DATAITEM_BIG_PING + 1);
	public final static int DATAITEM_ACNET_NODE_STATUS			= (DATAITEM_SDA + 1);
	public final static int DATAITEM_SAVE_FILE_REPORT			= (DATAITEM_ACNET_NODE_STATUS + 1);
	public final static int DATAITEM_SDA_REPORT					= (DATAITEM_SAVE_FILE_REPORT + 1);
	public final static int DATAITEM_TREE						= (DATAITEM_SDA_REPORT + 1);
	public final static int DATAITEM_FE_OAC						= (DATAITEM_TREE + 1);
	/**
	 * Following the chain from 0 gives 25 here, since FE_OAC works out to 24.
	 */
	public final static int DATAITEM_DATALOGGER_REQUEST			= (DATAITEM_FE_OAC + 1);
	public final static int DATAITEM_COMPOUND_DATALOGGER		= (DATAITEM_DATALOGGER_REQUEST + 1);
	public final static int DATAITEM_DAQ_JOBS					= (DATAITEM_COMPOUND_DATALOGGER + 1);
	public final static int DATAITEM_ERROR_LIST					= (DATAITEM_DAQ_JOBS + 1);
	public final static int DATAITEM_BPM_SCALING				= (DATAITEM_ERROR_LIST + 1);
	public final static int DATAITEM_TIMER_CHANNELS				= (DATAITEM_BPM_SCALING + 1);
	public final static int DATAITEM_TIMER_CHANNEL				= (DATAITEM_TIMER_CHANNELS + 1);
	/**
	 * This is the last link in the chain and works out to 32, so the item codes run from 0 to 32;
	 * appending new codes after it leaves every existing value unchanged.
	 */
	public final static int DATAITEM_RAMP_DEVICE				= (DATAITEM_TIMER_CHANNEL + 1);
	
	/**
	 * A fixed 256, independent of the item codes above.
	 */
	public final static int NUM_SUBSYSTEM_LIST_IDS				= (256);
	/**
	 * At -1, this value cannot collide with any of the item codes above, which start at 0.
	 */
	public static final int NO_SUCH_SUBSYSTEM_LIST_NAME			= (-1);
}
