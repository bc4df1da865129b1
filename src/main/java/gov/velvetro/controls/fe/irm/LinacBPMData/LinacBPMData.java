/*
 * Starts the BPM data application: main initialises the application framework, builds a
 * BPMDataFrame, hands it the fixed device list below, initialises the frame and then gives it the
 * data acquisition user from the framework. The order is as written: ApplicationManager.init runs
 * before the framework is asked for the user, and the devices are added before the frame's init
 * runs.
 */
package gov.velvetro.controls.fe.irm.LinacBPMData;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.ApplicationManager;

public class LinacBPMData  {

/**
 * Fixed set of device names offered to the frame; adding or removing a name here changes what the
 * frame can select.
 */
static String[] devices={"L:BPH2OT","L:BPV2OT","L:BPH3IN","L:BPV3IN","L:BPH3OT","L:BPV3OT",
                  "L:BPH4IN","L:BPV4IN","L:BPH5IN","L:BPV5IN","L:BPH5OT","L:BPV5OT",
                  "L:D02BPH","L:D02BPV",
                  "L:D03BPH","L:D03BPV","L:D04BPH","L:D04BPV","L:D11BPH","L:D11BPV","L:D12BPH","L:D12BPV",
                  "L:D13BPH","L:D13BPV","L:D21BPH","L:D21BPV","L:D22BPH","L:D22BPV","L:D23BPH","L:D23BPV",
                  "L:D31BPH","L:D31BPV","L:D32BPH","L:D32BPV","L:D33BPH","L:D33BPV","L:D34BPH","L:D34BPV",
                  "L:D41BPH","L:D41BPV","L:D42BPH","L:D42BPV",
                  "L:D43BPH","L:D43BPV",
                  "L:D44BPH","L:D44BPV",
                  "L:D51BPH","L:D51BPV",
                  "L:D52BPH","L:D52BPV",
                  "L:D53BPH","L:D53BPV",
                  "L:D54BPH","L:D54BPV",
                  "L:D61BPH","L:D61BPV",
                  "L:D62BPH","L:D62BPV",
                  "L:D63BPH","L:D63BPV",
                  "L:D64BPH","L:D64BPV",
                  "L:D71BPH","L:D71BPV",
                  "L:D72BPH","L:D72BPV",
                  "L:D73BPH","L:D73BPV",
                  "L:D74BPH","L:D74BPV",
                  "L:D75BPH","L:D75BPV",
		           "L:BPH202","L:BPV202",
		           "L:BPH204","L:BPV204",
		           "B:HP02L","B:VP02L",
		           "B:HPLAM","B:VPLAM",
		           "B:HP04L","B:VP04L"
                  };
public static void main (String[] args) {
	ApplicationManager.init(args);
	BPMDataFrame bpmDataFrame=new BPMDataFrame();
	bpmDataFrame.addDevices(devices);
	bpmDataFrame.init();
    // The user is passed only after init has run, so anything the frame does with it comes after
    // its own setup.
    bpmDataFrame.setUser((DaqUser)ApplicationManager.getDaqUser());
}

}
