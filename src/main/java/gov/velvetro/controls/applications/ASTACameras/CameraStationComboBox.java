/*
 * Combo box of camera stations fed by CameraListReader. The list device supplies station ids, the
 * status list supplies a parallel array of selection codes, and the raw camera device picks the
 * selected entry. Each array is compared with its last copy, so unchanged data causes no rebuild,
 * and a status change rebuilds from the last id list if there is one. While it rebuilds or selects
 * an entry in code, it raises a flag that ignore() reports.
 */
package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.tools.timed.TimedInteger;
import gov.velvetro.controls.tools.timed.TimedIntegerArray;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JComboBox;

public class CameraStationComboBox extends JComboBox implements ICameraListObserver {
	
	private boolean _ignore = false;
	private CameraListReader _reader = null;
	private Integer[] _lastList, _cameraStatus;
	
	public void cameraListError(String request, int error, String msg) {}

	public void cameraListUpdate(FrontEnd frontEnd, String request, TimedNumber data)
	{
		if (request.equals(frontEnd.getListDevice()) && (data instanceof TimedIntegerArray))
		{
			Integer[] newList = new Integer[((TimedIntegerArray) data).getArraySize()];
			Iterator it = ((TimedIntegerArray) data).iterator();
			for (int i = 0; i != newList.length; i++) newList[i] = (Integer) it.next();
			// deepEquals treats a null last list as different from any array, so the first list
			// always loads.
			if (Arrays.deepEquals(newList, _lastList)) return;
			_lastList = newList;
			_loadCameraList(newList);
		}
		
		else if (request.equals(frontEnd.getDevice("CAMERA", "RAW")) && (data instanceof TimedInteger))
		{
			_ignore = true;
			setSelectedItem(CameraStation.retrieveById(data.intValue()));
			_ignore = false;
		}
		
		else if (request.equals(frontEnd.getCameraStatusListDevice()))
		{
			Integer[] newList = new Integer[((TimedIntegerArray) data).getArraySize()];
			Iterator it = ((TimedIntegerArray) data).iterator();
			for (int i = 0; i != newList.length; i++) newList[i] = (Integer) it.next();
			if (Arrays.deepEquals(newList, _cameraStatus)) return;
			_cameraStatus = newList;
			if (_lastList != null) _loadCameraList(_lastList);
		}
		
		else System.out.println("unrecognized request: "+request);
	}
	
	public CameraStationComboBox()
	{
		_reader = CameraListReader.getInstance();
		_reader.attach(this);
	}
	
	public boolean ignore() {return _ignore;}
	
	public void _loadCameraList(Integer[] camList)
	{
		_ignore = true;
		removeAllItems();
		for (int i = 0; i != camList.length; i++)
		{
			// empty slots are skipped
			if (camList[i] == 0) continue;
			CameraStation item = CameraStation.retrieveById(camList[i]);
			// An id with no stored station gets a cached entry described as "Unknown camera #N"
			// with 9.0 µm per pixel.
			if (item == null) item = CameraStation.create(camList[i], null, "Unknown camera #"+camList[i], 9.0);
			// Each status is read at the same index as its id. For example, ids [5,0,7] with
			// status [1,0,2] give 5 "(Selected)" and 7 "(In Use)", and slot 1 is skipped. A code
			// outside 0–3 keeps the station's previous state.
			if (_cameraStatus != null)
				switch (_cameraStatus[i])
				{
					case 0:
						item.setSelectionState(CameraStation.SelectionState.SELECTION_AVAILABLE);
						break;
					case 1:
						item.setSelectionState(CameraStation.SelectionState.SELECTION_SELECTED);
						break;
					case 2:
						item.setSelectionState(CameraStation.SelectionState.SELECTION_INUSE);
						break;
					case 3:
						item.setSelectionState(CameraStation.SelectionState.SELECTION_NA);
						break;
				}
			else item.setSelectionState(CameraStation.SelectionState.SELECTION_AVAILABLE);
			addItem(item);
		}
		_ignore = false;
	}
}
