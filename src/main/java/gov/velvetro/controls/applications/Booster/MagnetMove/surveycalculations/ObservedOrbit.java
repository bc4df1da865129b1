/*
 * Turns the corner survey points held by SurveyData into observed points for 24 sectors, with
 * eight slots per sector (two ends for each of four magnets), plus one horizontal angle per
 * magnet. The constructor does all the work. For each magnet it averages the two corner points at
 * each end. Where an end lacks a corner pair, it rebuilds that end from a single corner, using the
 * magnet angle and half of the constant 0.38147. Inputs not above -999 count as missing, and
 * outputs that cannot be formed keep the -9999 marker.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.surveycalculations;

import gov.velvetro.controls.applications.Booster.waller.utilities.MathVector;

public class ObservedOrbit 
{
    /**
     * Indexed [sector][2 * magnet + end]. End 0 is built from corners 0 and 1, and end 1 from
     * corners 2 and 3.
     */
    public double observed_x[][] = new double[24][8];
    public double observed_y[][] = new double[24][8];
    public double observed_z[][] = new double[24][8];
    /**
     * Only the odd slot 2 * magnet + 1 is ever written; even slots stay 0.
     */
    public double observed_angle[][] = new double[24][8];

    public ObservedOrbit(SurveyData ds)
    {
        //
        int i, j, k, n, t;
        double alphax[] = new double[2];
        double alphay[] = new double[2];
        // Sign applied for a corner choice: index 0 gives -1 and index 1 gives +1.
        double direction[] = new double[2];
        double difference;
        //
        // Initialise to impossible survey data 
        // 
        direction[0] = -1;
        direction[1] =  1;
        
        // Every slot starts at the -9999 marker so later steps can test < -999 to find ends that
        // are still unfilled.
        for (t=0; t<24; t++)
        {
        	for (n=0; n<8; n++)
        	{
        		observed_x[t][n] = -9999;
        		observed_y[t][n] = -9999;
        		observed_z[t][n] = -9999;
        		observed_angle[t][n] = 0;
        	}
        }
        //
        double x = 0;
        double y = 0;
        double z = 0;
        
        double dX = 0;
        double dY = 0;
        // direction sign, kept from one magnet to the next
        double d = 0;

        for (t=0; t<24; t++)
        {
	        for (n=0; n<4; n++)
        	{
	            int p, q, r;
	        	
	        	// p, q and r count how many ends of this magnet got a two-corner average in x, y
	        	// and z; they decide which fallback below runs.
	        	p=0;
	        	q=0;
	        	r=0;
	        	
	            for (k=0; k<2; k++)
            	{
	            	int s, t1, u;
	            	
	            	// Per-axis counts of valid corners for this end. An average is stored only
	            	// when both corners are valid, so a single good corner is left for the
	            	// fallbacks.
	            	s = 0;
	            	t1 = 0;
	            	u = 0;
	            	
	                x = 0;
	                y = 0;
	                z = 0;
	        
	                for (i=0; i<2; i++)
                    {
                        j = k*2 + i;

                        if (ds.magnet_position_x[t][n][j] > -999)
                        {
                            x += ds.magnet_position_x [t][n][j]; s++;
                        }
                        if (ds.magnet_position_y[t][n][j] > -999)
                        {
                            y += ds.magnet_position_y [t][n][j]; t1++;
                        }
                        if (ds.magnet_position_z[t][n][j] > -999)
                        {
                            z += ds.magnet_position_z [t][n][j]; u++;
                        }
                    }
	                
	                // Output slot for this end; for example, magnet 2, end 1 goes to slot 5.
	                i = n * 2 + k;
	                
                    if (s==2)
                    {
                        observed_x[t][i] = x / 2.0;
                        p++;
                    }

                    if (t1==2)
                    {
                        observed_y[t][i] = y / 2.0;
                        q++;
                    }
                    if (u==2)
                    {
                        observed_z[t][i] = z / 2.0;
                        r++;
                    }
            	}
	            //
	            i = n * 2;
	            //
                if (p == 2 && q == 2)
                {
	        		alphax[0] = observed_x[t][i];
	        		alphax[1] = observed_x[t][i+1];
	        		alphay[0] = observed_y[t][i];
	        		alphay[1] = observed_y[t][i+1];

                	MathVector n_l = new MathVector(alphax, alphay);
                	observed_angle[t][i+1] = n_l.angle;
                }
                else if ((ds.magnet_position_x[t][n][0] > -999 && ds.magnet_position_x[t][n][3] > -999)
                        || (ds.magnet_position_x[t][n][1] > -999 && ds.magnet_position_x[t][n][2] > -999))
                {
                    // Otherwise a diagonal corner pair stands in: corners 0 and 3 set sign +1,
                    // corners 1 and 2 set sign -1. When both pairs are valid, the 1,2 pair wins
                    // because it is checked last.
                    if (ds.magnet_position_x[t][n][0] > -999 && ds.magnet_position_x[t][n][3] > -999)
                    {
                    	alphax[0] = ds.magnet_position_x[t][n][0];
                    	alphax[1] = ds.magnet_position_x[t][n][3];
                    	
                    	alphay[0] = ds.magnet_position_y[t][n][0];
                    	alphay[1] = ds.magnet_position_y[t][n][3];
                    	
                        d = direction[1];
                    }
                    if (ds.magnet_position_x[t][n][1] > -999 && ds.magnet_position_x[t][n][2] > -999)
                    {
                    	alphax[0] = ds.magnet_position_x[t][n][1];
                    	alphax[1] = ds.magnet_position_x[t][n][2];
                    	
                    	alphay[0] = ds.magnet_position_y[t][n][1];
                    	alphay[1] = ds.magnet_position_y[t][n][2];
                    	
                        d = direction[0];
                    }
                    // The angle between the diagonal corners is stored as the magnet angle. Adding
                    // a signed quarter turn to it gives the direction that steps from a corner to
                    // its end midpoint.
                    MathVector subAngle = new MathVector(alphax, alphay);    
                    //
                    observed_angle[t][i+1] = subAngle.angle;
                    //
                    double magnetAngle = observed_angle [t][i+1] + (Math.PI / 2 * d);
                    //
                    //	The magnet angle is then used to determine the central position from any one measure survey position.
                    //
                    // start processing horizontal parameters 
                    
                    for (k=0; k<2; k++)
	            	{
                    	// Only ends that got no two-corner average are rebuilt here.
                    	if (observed_x[t][2 * n + k] < -999)
                    	{
                    		for (j=0; j<2; j++)
                    		{
                    			// Tries corner 2k+1 and then 2k, so when both are valid, corner 2k
                    			// overwrites the first result. The corner moves by 0.38147 / 2
                    			// along magnetAngle; for example, with magnetAngle 0, x grows by
                    			// 0.190735 and y is unchanged.
                    			i = k * 2 + (1 - j);
                    							
                    			if (ds.magnet_position_x[t][n][i] > -999)
			                    {
	                                observed_x[t][2 * n + k] = ds.magnet_position_x[t][n][i] + Math.cos(magnetAngle) * (0.38147 / 2.0);
	                                observed_y[t][2 * n + k] = ds.magnet_position_y[t][n][i] + Math.sin(magnetAngle) * (0.38147 / 2.0);
	                        
			                    }
                    		}
                        }
                    }
                }
                    							
                // start processing verticle parameters 
	            	
                if (r==1)
                {
	            	// The vertical fallback runs only when exactly one end has a two-corner z
	            	// average; the other end is then filled from a single corner.
	            	for (k=0; k<2; k++)
	            	{
	                	if (observed_z[t][2 * n + k] < -999)
                    	{
                    		for (j=0; j<2; j++)
                    		{
                    			i = k * 2 + j;
                    			
                    			if (ds.magnet_position_z[t][n][i] > -999)
                    			{
                    				// l is the first corner of the opposite end. Dividing by
                    				// 0.38147 and multiplying back cancel, leaving d times half
                    				// that end's corner difference. With z[2]=0.1 and z[3]=0.3,
                    				// corner 0 gives z[0]-0.1 and corner 1 gives z[1]+0.1; when
                    				// both are valid, corner 1 is written last.
                    				int l = (1 - k) * 2;
                                    
                                    difference = (ds.magnet_position_z[t][n][l + 1] -ds.magnet_position_z[t][n][l]) / 0.38147;
                                    d = direction[j];
                                    double magnetangle = d * (difference*0.38147 / 2.0);
                                    //
                                    observed_z[t][(2*n) + k] = ds.magnet_position_z[t][n][i] + magnetangle;
                    		
                    			}
                    		}
                    	}
                    }
                }
            }
        }
    }
}
