package gov.velvetro.controls.applications.PXIEBeamLinePlotter;

/**
 * Fixed device names and plot positions for the linac beamline: BPMs in each plane plus sector and
 * device marker labels.
 */
public class LinacDefinition 
{
    // Horizontal BPM names and positions.
    String 	horzBPMNames[] = {
		"L:BPH2OT",
		"L:BPH3IN",
		"L:BPH3OT",
		"L:BPH4IN",
		"L:BPH5IN",
		"L:BPH5OT",
		"L:D02BPH",
		"L:D03BPH",
		"L:D04BPH",
		"L:D11BPH",
		"L:D12BPH",
		"L:D13BPH",
		"L:D21BPH",
		"L:D22BPH",
		"L:D23BPH",
		"L:D31BPH",
		"L:D32BPH",
		"L:D33BPH",
		"L:D34BPH",
		"L:D41BPH",
		"L:D42BPH",
		"L:D43BPH",
		"L:D44BPH",
		"L:D51BPH",
		"L:D52BPH",
		"L:D53BPH",
		"L:D54BPH",
		"L:D61BPH",
		"L:D62BPH",
		"L:D63BPH",
		"L:D64BPH",
		"L:D71BPH",
		"L:D72BPH",
		"L:D73BPH",
		"L:D74BPH",
		"B:HPQ2",
	 	"B:HPLAM"
	};
    /**
     * Filled by the constructor, one entry per horizontal name in the same order.
     */
    double	horzBPMXPos[];

    // Vertical BPM names and positions.
    String 	vertBPMNames[] = {
		"L:BPV2OT",		
		"L:BPV3IN",		
		"L:BPV3OT",
		"L:BPV4IN",
		"L:BPV5IN",
		"L:BPV5OT",
		"L:D02BPV",
		"L:D03BPV",
		"L:D04BPV",
		"L:D11BPV",
		"L:D12BPV",
		"L:D13BPV",
		"L:D21BPV",
		"L:D22BPV",
		"L:D23BPV",
		"L:D31BPV",
		"L:D32BPV",
		"L:D33BPV",
		"L:D34BPV",
		"L:D41BPV",
		"L:D42BPV",
		"L:D43BPV",
		"L:D44BPV",
		"L:D51BPV",
		"L:D52BPV",
		"L:D53BPV",
		"L:D54BPV",
		"L:D61BPV",
		"L:D62BPV",
		"L:D63BPV",
		"L:D64BPV",
		"L:D71BPV",
		"L:D72BPV",
		"L:D73BPV",
		"L:D74BPV",
		"B:VPQ2",
	 	"B:VPLAM"
    };
    /**
     * Filled by the constructor, one entry per vertical name in the same order.
     */
    double	vertBPMXPos[];

    // Beamline Sector markers.

    String	sectorMarkerLabels[] = {	
    "BP",
    "D0",
    "D1",
    "D2",
    "D3",
    "D4",
    "D5",
    "D6",
    "D7",

    };
    // These are keyed to marker label strings (not an average location).

    double 	sectorMarkerPositions[] = {
		55,
		85,
		115,
		145,
		185,
		225,
		265,
		305,
		345
    };

    /**
     * Labels pair by index with deviceMarkerPositions, so both arrays must keep the same length.
     */
    String 	deviceMarkerLabels[] = {
	"Dev 1",
	"Dev 2",
	"Dev3"
    };
    // These are keyed to marker label strings (not an average location).
    double 	deviceMarkerPositions[] = {
		65,
		165,
		290
    };

    public LinacDefinition()
    {
	// Assume each monitor is evenly spaced.  Fill in the X position
	// for each monitor.

	// Assume 10 units per monitor for now.
	horzBPMXPos = new double[horzBPMNames.length];
	// Positions go 0, 10, 20, ...; with 37 names the last horizontal BPM sits at 360.
	double	xpos = 0;
	for(int i = 0; i < horzBPMNames.length; i++) {
	    horzBPMXPos[i] = xpos;
	    xpos += 10;
	}
	vertBPMXPos = new double[vertBPMNames.length];
	// Vertical positions restart at 0 so the same index lines up in both planes.
	xpos = 0;
	for(int i = 0; i < vertBPMNames.length; i++) {
	    vertBPMXPos[i] = xpos;
	    xpos += 10;
	}
    }
}
