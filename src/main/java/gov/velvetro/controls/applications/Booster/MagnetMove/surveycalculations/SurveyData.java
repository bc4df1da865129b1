/*
 * Loads every stored survey row into per-corner x, y and z arrays for 24 sectors, each with four
 * magnets of four corners, then shifts them toward a common origin. Rows come from the editor
 * frame's data set as vectors holding sector, magnet, corner label and three coordinates. Only
 * positive coordinates are kept; other cells stay at the -9999 marker. After loading, x and y are
 * centred on the midpoint of their range and z on its mean.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.surveycalculations;

import gov.velvetro.controls.applications.Booster.MagnetMove.MagnetSurveyParameters;
import gov.velvetro.controls.applications.Booster.MagnetMove.surveyeditor.MagnetSurveyEditor;

import java.util.Enumeration;
import java.util.Vector;

public class SurveyData 
{
	/**
	 * Indexed [sector - 1][magnet - 1][corner]. The corner index is the position of the label's
	 * first character in MagnetSurveyParameters.CORNER_DESIGNATION.
	 */
	public double magnet_position_x[][][] = new double[24][4][4];
    public double magnet_position_y[][][] = new double[24][4][4];
    public double magnet_position_z[][][] = new double[24][4][4];

    /** set zero values of measured survey 
     *  to define centre of strait section for x,y
     *  use vertical deviation for z
     */
    private static final double site_x_offset = 30480.00;
    private static final double site_y_offset = 30480.00;
    private static final double site_z_offset = 219;
    //
    /* Much of the preparation of the whole supervised data set  needs to be done in this Constructor 
     *
     */
    
    public SurveyData(MagnetSurveyEditor editor)
    {
        int t, n, i;
        double ax, ay, az;

        for (t=0; t<24; t++)
        {
	        for (n=0; n<4; n++)
        	{
                for (i=0; i<4; i++)
                {
                    magnet_position_x[t][n][i] = -9999;
                    magnet_position_y[t][n][i] = -9999;
                    magnet_position_z[t][n][i] = -9999;
                }
		    }
        }
        // The bounds start inverted at the site offsets, so the first positive reading replaces
        // them; with no x readings at all, xd works out to 0.
        double xmax = -site_x_offset;
        double xmin = site_x_offset;
        //
        double ymax = -site_y_offset;
        double ymin = site_y_offset;
        //
        double zsum = 0;
        double znum = 0;
        //
        Vector iterator = editor.frame.getMagnetSurveyDataSet().getAllSurveyData();
        //
        for (Enumeration e = iterator.elements(); e.hasMoreElements(); )
        {
        	Vector surveydata = (Vector)e.nextElement();
        	
        	int i1 = (Integer)surveydata.elementAt(0);
            int j1 = (Integer)surveydata.elementAt(1);
            char id = ((String)surveydata.elementAt(2)).charAt(0);
            
            ax = (Double)surveydata.elementAt(3);
            ay = (Double)surveydata.elementAt(4);
            az = (Double)surveydata.elementAt(5);

            // Heights at or below site_z_offset become 0 and are then dropped by the az > 0 test,
            // so they never enter the mean.
            if (az <= site_z_offset)
                az = 0;
            //                
            i = 0; 
            while (id != MagnetSurveyParameters.CORNER_DESIGNATION[i]) i++;
            //
            n = j1 - 1;
            t = i1 - 1;
            //
            if (ax > 0)
            {
                magnet_position_x [t][n][i] = ax;
                xmin = Math.min(ax, xmin);
                xmax = Math.max(ax, xmax);
            }
            if (ay > 0)
            {
                magnet_position_y [t][n][i] = ay;
                ymin = Math.min (ay, ymin);
                ymax = Math.max (ay, ymax);
            }
            if (az > 0)
            {
                magnet_position_z [t][n][i] = az; 
                zsum += az;
                znum++;
            }
        }
        //
        double xd = (xmin + xmax) / 2;
        double yd = (ymin + ymax) / 2;
        double zd = zsum / znum;
        /**
         * When the magnet line is considered for display it is most satisfactory to have the origin
         * placed as close as possible to all of the measurement points
         */
        for (t=0; t<24; t++)
        {
	        for (n=0; n<4; n++)
        	{
                for (i=0; i<4; i++)
                {
                    // Only filled cells are shifted. The > 0 test runs before the subtraction, so
                    // each cell is shifted once even if it becomes negative.
                    if (magnet_position_x [t][n][i] > 0)
                        magnet_position_x [t][n][i] -= xd;

                    if (magnet_position_y [t][n][i] > 0)
                        magnet_position_y [t][n][i] -= yd;
                    if (magnet_position_z [t][n][i] > 0)
                        magnet_position_z [t][n][i] -= zd;
                }
        	}
        }
    }
}
