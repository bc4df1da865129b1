package gov.velvetro.controls.daq.items.rampdevice;

import gov.velvetro.controls.daq.callback.RampDeviceUpdateInterface;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;

public class RampDevice466 extends RampDevice
{

private static final long serialVersionUID = 1L;

protected RampDevice466(String deviceName)
	{
	super(deviceName);
	}

protected RampDevice466(String deviceName, DataSource dataSource, DataEvent dataEvent, RampDeviceUpdateInterface updateInterface)
	{
	super(deviceName, dataSource, dataEvent, updateInterface);
	}

/**
 * read the ft table as pairs of delta and reading; table 0 has no data
 *
 * @param level
 * @return int[][]
 */
@Override
public int[][] getFtTable(final int level)
	{
	if (level == 0) { return (int[][]) null; }

	final int[][] ret = new int[tableLength][2];

	// Each table takes tableLength entries of 4 bytes. For example, tableLength 64 and level 2
	// give base 256, so entry i starts at byte 256 + 4*i.
	final int base = 2 * tableLength*2*(level-1); // 2 = reading and delta
											 // *2   = 2 bytes per reading or delta
	for (int i = 0; i < tableLength; i++) {
		final int el = base + 4 * i;
		// Within an entry the reading comes first, then the delta; in the result, column 0 holds
		// the delta and column 1 the reading.
		ret[i][1] = OpenAccessClientData.getRawInt(tDeviceData, el, 2); // reading
		ret[i][0] = OpenAccessClientData.getRawInt(tDeviceData, el + 2, 2); // delta
		// Both values flip together: delta -5 with reading 100 becomes delta 5 with reading -100.
		if (ret[i][0] < 0) {
			// 466 sign convention: keep the delta positive
			ret[i][0] = -ret[i][0];
			ret[i][1] = -ret[i][1];
			}
		}
	return ret;
	}

}
