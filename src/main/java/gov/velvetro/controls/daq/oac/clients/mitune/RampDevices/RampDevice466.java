/*
 * Ramp device variant that decodes one numbered table from the inherited tDeviceData buffer into
 * tableLength rows of two ints. readSubDevices(2) runs before any bytes are read.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.RampDevices;

import gov.velvetro.controls.base.util.Device;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.rmi.RemoteException;
import java.sql.SQLException;

public class RampDevice466 extends RampDevice {
	private static final long serialVersionUID = 1L;

	protected RampDevice466(String deviceName) throws SQLException, Device.NoDeviceException, AcnetException, RemoteException {
		super(deviceName);
	}
	
	public int[][] getFtTable(int ftTable) throws AcnetException, RemoteException {
		int[][] result;
		int data = 0;

		// Table 0 returns null before any read; tables are numbered from 1.
		if (ftTable == 0) {
			return null;
		}
		readSubDevices(2);

		result = new int[tableLength][2];

		// Each table holds tableLength entries of 4 bytes, so table n starts at byte
		// 4*tableLength*(n-1); with tableLength 32, table 2 starts at 128 and its entry 3 reads
		// bytes 140 and 142.
		data = 2 * tableLength * 2 * (ftTable - 1);
		
		for (int i = 0; i < tableLength; i++) {
			// each entry is two 2-byte words; the first goes to column 1, the second to column 0
			result[i][1] = OpenAccessClientData.getRawInt(tDeviceData, data + 4 * i, 2);
			result[i][0] = OpenAccessClientData.getRawInt(tDeviceData, data + 4 * i + 2, 2);
			
			// keep column 0 non-negative, flipping both signs
			if (result[i][0] < 0) {
				result[i][0] = -result[i][0];
				result[i][1] = -result[i][1];
			}
		}

		return result;
	}

}
