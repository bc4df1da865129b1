/*
 * Builds a Linac BPM client on DamperIPMulti that reaches its instruments through RemoteIPLinac
 * objects made by the getRemoteIP factory. After the superclass finishes a download, the
 * instrument array is shared with WaveformDevices. One waveform observer is then wired for each of
 * the NUM_MULTIPLEX pairs of control and waveform devices.
 */
package gov.velvetro.controls.daq.oac.clients.linbpm;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.DamperIPMulti;
import gov.velvetro.controls.daq.oac.clientAbstracts.RemoteIP;

/**
 * Linac BPM client; uses RemoteIPLinac instruments and adds
 * multiplexed waveform devices (L:BPMXCn / L:BPMWFn).
 */
public class Linbpm extends DamperIPMulti {
	
	protected static int NUM_MULTIPLEX = 8;
	private WaveformDevices[] wfDevice = new WaveformDevices[NUM_MULTIPLEX];
	
	static {
		classBugs = false;
		// Only warns at class load; the array and the device loop still use whatever value
		// NUM_MULTIPLEX holds.
		if (NUM_MULTIPLEX > 9) {
			System.err.println(
					"Internal inconsistency in Linbpm. There can " +
					"only be up to 9 multiplexed devices.");
		}
	}
	
	public Linbpm(OpenAccessClient newClient) {
		super(newClient);
		thisOneInitializesSettings = false;
		alwaysWaitsForReadReply = true;
	}

	public static Linbpm getLinbpm() {
		return new Linbpm(OpenAccessHost.getClient("LINBPM"));
	}
	
	public String getResetDeviceName() {
		return "L:BPORST";
	}
	
	public String getReadSetDiffDeviceName() {
		return "L:BPDIFF";
	}
	
	protected RemoteIP getRemoteIP(String hostName, int newIpPort,
			OpenAccessClientReadingSettingData settingErrorDevice,
			int settingMask) {
		return new RemoteIPLinac(this, hostName, newIpPort,
				settingErrorDevice, settingMask);
	}

	public void clientDownloadComplete(boolean downloadTrue) {
		// The superclass handles the download first; the instruments array passed on is shared by
		// all waveform pairs.
		super.clientDownloadComplete(downloadTrue);
		// Set the static data in the WaveformDevices
		WaveformDevices.setRemoteIP(instruments);
		
		// Get the BPMXC/BPMWF devices:
        for(int i=0; i<NUM_MULTIPLEX; i++) {
        	// Each index has its own try, so a missing pair, such as L:BPMXC3/L:BPMWF3 for i=2,
        	// leaves wfDevice[2] null while the loop goes on.
        	try{
        		OpenAccessClientData xcData =
        			getClientRepository().getClientData("L:BPMXC" + (i+1),
        					12);
        		OpenAccessClientData wfData =
        			getClientRepository().getClientData("L:BPMWF" + (i+1),
        					12);
            	wfDevice[i] = new WaveformDevices(xcData, wfData);
        	} catch (Exception e) {
        		System.err.println("Configuration Error: Device not found: " +
        		        "L:BPMXC" + (i+1) + "/L:BPMWF" + (i+1));
        		e.printStackTrace();
        	}
        }
	}
}
