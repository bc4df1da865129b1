/*
 * Integer codes for where a marker's text is drawn: TOP is 0 and BOTTOM is 1.
 */
package gov.velvetro.controls.applications.PXIEBeamLinePlotter;

public class MarkerTextPosition 
{
    public static int TOP =         0;
    public static int BOTTOM =      1;
}
