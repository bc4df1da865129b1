/*
 * Holds the labels and x positions of sector markers, with a text placement and a font size change
 * per marker. An optional array that is null or of the wrong length is replaced by defaults: TOP
 * placement and zero font change. If labels and positions differ in length, the constructor
 * returns early and every field stays null.
 */
package gov.velvetro.controls.applications.PXIEBeamLinePlotter;

public class PlotSectorMarkerDefinition
{
    public String	markerLabel[] = null;
    public double	markerPosition[] = null;
    public int		markerTextPosition[] = null;
    public double	markerDeltaFontSize[] = null;


    public PlotSectorMarkerDefinition(
	String		markerLabel[],
	double		markerPosition[],
	int		markerTextPosition[],
	double		markerDeltaFontSize[]
    )
    {
	if(markerLabel.length != markerPosition.length) return;

	this.markerLabel = markerLabel;
	this.markerPosition = markerPosition;

	if(markerTextPosition != null) {
	    if(markerTextPosition.length == markerLabel.length) {
		// An array of matching length is kept by reference, not copied.
		this.markerTextPosition = markerTextPosition;
	    } else {
		this.markerTextPosition = new int[markerLabel.length];
		for(int i = 0; i < markerLabel.length; i++) {
		    this.markerTextPosition[i] = MarkerTextPosition.TOP;
		}
	    }
	} else {
	    this.markerTextPosition = new int[markerLabel.length];
	    for(int i = 0; i < markerLabel.length; i++) {
		this.markerTextPosition[i] = MarkerTextPosition.TOP;
	    }
	}

	if(markerDeltaFontSize!= null) {
	    if(markerDeltaFontSize.length == markerLabel.length) {
		this.markerDeltaFontSize = markerDeltaFontSize;
	    } else {
		this.markerDeltaFontSize = new double[markerLabel.length];
		for(int i = 0; i < markerLabel.length; i++) {
		    this.markerDeltaFontSize[i] = 0.0;
		}
	    }
	} else {
	    this.markerDeltaFontSize = new double[markerLabel.length];
	    for(int i = 0; i < markerLabel.length; i++) {
		this.markerDeltaFontSize[i] = 0.0;
	    }
	}
    }
}
