/*
 * Receives a structure item's result: its directory entry, a status, an error message and a
 * timestamp.
 */
package gov.velvetro.controls.daq.items.structures;

import java.util.Date;

public interface StructCallback {

	public void structCallback
		(StructDataItem structDataItem, StructDirData structDirData, int status, String errorMessage, Date timeStamp);

}
