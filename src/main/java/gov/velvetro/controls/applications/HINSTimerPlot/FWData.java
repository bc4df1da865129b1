package gov.velvetro.controls.applications.HINSTimerPlot;

/**
 * Open/closed state of a plot window, the same as the beamline application keeps: the window
 * registers it as its window listener, and closing the window marks it closed so a new one is
 * opened on the next request.
 */
public class FWData extends gov.velvetro.controls.applications.beamline.FWData
{
}
