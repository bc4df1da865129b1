/*
 * Builds front-end device names from logical setting keys for a fixed table of camera front ends.
 * A static map turns each key into a separator and a suffix. getDevice joins the system letter,
 * that separator, the selected channel's prefix and the suffix, then may append an index range, a
 * field and a property. FRONT_ENDS holds the known front ends with slot 0 left null, and
 * setChannel picks which channel prefix later lookups use.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FrontEnd
{
	/**
	 * Pairs the separator written after the system letter with the suffix that follows the channel
	 * prefix.
	 */
	public static class ACNETDevice
	{
		public String property;
		public String name;
		
		public ACNETDevice(String property, String name)
		{
			this.property = property;
			this.name = name;
		}
	}
	
	public static final FrontEnd FRONT_ENDS[];
	
	/**
	 * Shared by every front end, filled once in the static block and keyed by the names passed to
	 * getDevice.
	 */
	private static final Map<String, ACNETDevice> _devices;

	/**
	 * Index into _channelPrefixes; it starts at 0, the first prefix given to the constructor.
	 */
	private int _channel;
	private ArrayList<String> _channelPrefixes;
	private String _name;
	private String _listDevice;
	private String _statusDevice;
	private String _system;
	
	static
	{
		_devices = new HashMap<String, ACNETDevice>();
		_devices.put("BACKGROUND_IMAGE", new ACNETDevice("_", "BKG"));
		_devices.put("BINX", new ACNETDevice("_", "BX"));
		_devices.put("BINY", new ACNETDevice("_", "BY"));
		_devices.put("CAMERA", new ACNETDevice("_", ""));
		_devices.put("GAIN", new ACNETDevice("_", "G"));
		_devices.put("PERIOD", new ACNETDevice("_", "AP"));
		_devices.put("PIXEL_MODE", new ACNETDevice("_", "PF"));
		_devices.put("SHUTTER", new ACNETDevice("_", "TA"));
		_devices.put("SNAPSHOTS", new ACNETDevice("_", "SC"));
		_devices.put("TRIGGER_MODE", new ACNETDevice("_", "TM"));
		
		// Keys from here use ':' instead of '_', so SNAPSHOTS and SNAPSHOTS_READ share suffix SC
		// but resolve to N_DC1SC and N:DC1SC on the first front end.
		_devices.put("FRAMES_COMPLETE", new ACNETDevice(":", "FCP"));
		_devices.put("IPADDR", new ACNETDevice(":", "IP"));
		_devices.put("MAX_X", new ACNETDevice(":", "SX"));
		_devices.put("MAX_Y", new ACNETDevice(":", "SY"));
		_devices.put("SNAPSHOTS_READ", new ACNETDevice(":", "SC"));

		_devices.put("ROI_H", new ACNETDevice("_", "RIH"));
		_devices.put("ROI_W", new ACNETDevice("_", "RIW"));
		_devices.put("ROI_X", new ACNETDevice("_", "RIX"));
		_devices.put("ROI_Y", new ACNETDevice("_", "RIY"));
		
		_devices.put("FIT_BEGX", new ACNETDevice("_", "FXP[0]"));
		_devices.put("FIT_BEGY", new ACNETDevice("_", "FYP[0]"));
		_devices.put("FIT_CONTROL", new ACNETDevice("_", "F"));
		_devices.put("FIT_ENDX", new ACNETDevice("_", "FXP[1]"));
		_devices.put("FIT_ENDY", new ACNETDevice("_", "FYP[1]"));
		_devices.put("HIST_BEGX", new ACNETDevice("_", "FXP[2]"));
		_devices.put("HIST_BEGY", new ACNETDevice("_", "FYP[2]"));
		_devices.put("HIST_ENDX", new ACNETDevice("_", "FXP[3]"));
		_devices.put("HIST_ENDY", new ACNETDevice("_", "FYP[3]"));
		_devices.put("LIVE_ANALYSIS_X_AMP", new ACNETDevice(":", "FXR[0]"));
		_devices.put("LIVE_ANALYSIS_X_FIT", new ACNETDevice(":", "FXG[]"));
		_devices.put("LIVE_ANALYSIS_X_MEAN", new ACNETDevice(":", "FXR[2]"));
		_devices.put("LIVE_ANALYSIS_X_OFFSET", new ACNETDevice(":", "FXR[3]"));
		_devices.put("LIVE_ANALYSIS_X_RMS", new ACNETDevice(":", "FXR[8]"));
		_devices.put("LIVE_ANALYSIS_X_SIGMA", new ACNETDevice(":", "FXR[4]"));
		_devices.put("LIVE_ANALYSIS_Y_AMP", new ACNETDevice(":", "FYR[0]"));
		_devices.put("LIVE_ANALYSIS_Y_FIT", new ACNETDevice(":", "FYG[]"));
		_devices.put("LIVE_ANALYSIS_Y_MEAN", new ACNETDevice(":", "FYR[2]"));
		_devices.put("LIVE_ANALYSIS_Y_OFFSET", new ACNETDevice(":", "FYR[3]"));
		_devices.put("LIVE_ANALYSIS_Y_RMS", new ACNETDevice(":", "FYR[8]"));
		_devices.put("LIVE_ANALYSIS_Y_SIGMA", new ACNETDevice(":", "FYR[4]"));
		
		_devices.put("AUTO_SIZE", new ACNETDevice("_", "A"));
		_devices.put("LIVE_BEGX", new ACNETDevice("_", "FJ[0]"));
		_devices.put("LIVE_BEGY", new ACNETDevice("_", "FJ[2]"));
		_devices.put("LIVE_DESTINATION", new ACNETDevice("_", "JPG"));
		_devices.put("LIVE_ENDX", new ACNETDevice("_", "FJ[1]"));
		_devices.put("LIVE_ENDY", new ACNETDevice("_", "FJ[3]"));
		_devices.put("LIVE_JPEG", new ACNETDevice(":", "CJI"));
		_devices.put("LIVE_QUALITY", new ACNETDevice("_", "FJ[4]"));
		_devices.put("LIVE_SCALE", new ACNETDevice("_", "FJ[5]"));
		_devices.put("LIVE_SIZE", new ACNETDevice("_", "FJ[6]"));
		_devices.put("LIVE_X_HISTOGRAM", new ACNETDevice(":", "MX[]"));
		_devices.put("LIVE_Y_HISTOGRAM", new ACNETDevice(":", "MY[]"));
		
		_devices.put("PNG_BEGX", new ACNETDevice("_", "FP[0]"));
		_devices.put("PNG_BEGY", new ACNETDevice("_", "FP[2]"));
		_devices.put("PNG_BUFFER", new ACNETDevice(":", "CPI"));
		_devices.put("PNG_DESTINATION", new ACNETDevice("_", "PNG"));
		_devices.put("PNG_ENDX", new ACNETDevice("_", "FP[1]"));
		_devices.put("PNG_ENDY", new ACNETDevice("_", "FP[3]"));
		_devices.put("PNG_FILE_DIR", new ACNETDevice("_", "DIR[0:11]"));
		_devices.put("PNG_SIZE", new ACNETDevice("_", "FP[5]"));
		_devices.put("PNG_TARCOPY", new ACNETDevice("_", "CP"));
		
		
		// Index 0 is null, so real entries start at 1; each entry is built with one channel
		// prefix.
		FRONT_ENDS = new FrontEnd[] {
					null, 
					new FrontEnd("ASTA (NMLDC1)", "N:DC1L[].RAW", "N:DC1LST[].RAW", "N", new String[] { "DC1"}),
					new FrontEnd("ASTA (NMLDC2)", "N:DC2L[].RAW", "N:DC2LST[].RAW", "N", new String[] { "DC2" }), 
					new FrontEnd("ASTA (NMLDC3)", "N:DC3L[].RAW", "N:DC3LST[].RAW", "N", new String[] { "DC3" }),
					new FrontEnd("ASTA (NMLDC4)", "N:DC4L[].RAW", "N:DC4LST[].RAW", "N", new String[] { "DC4" }) };
	}
	
	/**
	 * The new prefix is appended after the constructor's, so its channel index equals the prefix
	 * count before the call.
	 */
	public void addChannel(String channelPrefix)
	{
		_channelPrefixes.add(channelPrefix);
	}

	public FrontEnd(String name, String listDevice, String statusDevice, String system, String channelPrefixes[])
	{
		_channelPrefixes = new ArrayList<String>();
		
		_name = name;
		_listDevice = listDevice;
		_statusDevice = statusDevice;
		_system = system;
		
		// Prefixes are copied in their given order, which fixes the channel numbers setChannel
		// selects by.
		for ( int i=0; i != channelPrefixes.length; i++ ) _channelPrefixes.add(channelPrefixes[i]);
	}

	public String getCameraStatusListDevice()
	{
		return _statusDevice;
	}
	
	/**
	 * Example: GAIN on the first front end at channel 0 gives N_DC1G. An unknown key yields a null
	 * entry and a NullPointerException, and a channel past the prefix list throws
	 * IndexOutOfBoundsException.
	 */
	public String getDevice(String type)
	{
		ACNETDevice d = _devices.get(type);
		return _system+d.property+_channelPrefixes.get(_channel)+d.name;
	}

	public String getDevice(String type, String fld)
	{
		// A null field adds nothing; otherwise it follows a dot, e.g. GAIN with field X gives
		// N_DC1G.X.
		return getDevice(type)+(fld==null ? "" : "."+fld);
	}
	
	public String getDevice(String type, String fld, String prop)
	{
		// The property follows the field after '@'; a null property leaves the name exactly as the
		// two-argument form builds it.
		return getDevice(type, fld)+(prop==null ? "" : "@"+prop);
	}
	
	public String getDevice(String type, int indx, String fld, String prop) 
	{
		// The range 0 to indx goes straight after the base name and before field and property,
		// e.g. LIVE_X_HISTOGRAM with indx 5 gives N:DC1MX[]{0:5}.
		String ptr = getDevice(type)+"{0:"+indx+"}";
		ptr +=(fld==null ? "" : "."+fld);
		ptr += (prop==null ? "" : "@"+prop);
		return ptr;
	}

	public String getListDevice()
	{
		return _listDevice;
	}

	public String getName()
	{
		return _name;
	}

	public void setChannel(int channel)
	{
		_channel = channel;
	}

	
	public String toString()
	{
		// Returns the display name given to the constructor, e.g. ASTA (NMLDC1).
		return this.getName();
	}
}
