/*
 * Draws a bar chart of device pressures for the current house on a log scale. paintComponent calls
 * vac_grid, which draws the frame, decade lines, mantissa ticks and torr labels, ranks the
 * graphable devices into columns and labels them; house_plot then draws one bar per filled column
 * through plot_col. The plot geometry (x1, x2, y1, y2, step_x) and the scale limits (flmax, flmin)
 * are static fields that vac_grid sets and plot_col reads, so vac_grid must run before any bar is
 * drawn. Column order is kept both in diagr_col (slot to phouse index) and in each entry's
 * fesd.diagr_ind (phouse index to slot).
 */
package gov.velvetro.controls.applications.LookupVac;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Date;

import javax.swing.JPanel;

class VacuumDraw extends JPanel {
	private static final long serialVersionUID = 1L;

	float ERROR_TORR = -1.0f;
	
	int DEVICE_NAME_LEN=8;
	int PREFIX_LEN=2;       /* 1R, 3T, etc. vacuum locations */
	int HOUSE_NAME_LEN=2;   /* like WC, GS, etc. */

	int SCR_LAB_SIZE=21;    /* device label for graph SCREEN */
	  
	int NO_COLUMN=-1;
	int BAR_WIDTH=7;
	  
	int DELTA_BAR=GraphPlot.DV_STEP_PXL-BAR_WIDTH;
	  
	int NUM_MINT=8;
	
    // log10 of 2 through 9
    double[] logtick={0.30103,0.477121254,0.60206,0.69897,0.77815125,
                      0.845098,0.90309,0.9542425};
	
    int BELOW_X_AXIS=9;
    
    int plt_bkgd_wd;
    int plt_bkgd_ht=512;

    Color GRID_COL=Color.BLUE;
    
    int MXCYCL=4;  /* maximum number of decades in plot */

    int font_height=11;

    int maj_oY_tick = 10;  // axis, major tick length -- horizontal
    int min_oY_tick = 6;   // axis, minor tick length
    int label_offset = 40;

    /**
     * Log10 limits of the scale, set in vac_grid: flmax belongs to the bottom axis y2 and flmin,
     * ncycle decades higher, to the top y1; static so the static plot_col can read them.
     */
    static float flmax, flmin;
    int stat;

    int[] yloc_maj=new int[MXCYCL+2];

    /**
     * Plot geometry shared with plot_col, rewritten on every vac_grid call.
     */
    static int ixstrt,iystrt,y1,y2,x1,x2,step_x;

    int x_pxl=1;
    int y_pxl=1;

    int y_stat=4;
    Color datime_col=Color.red;
    
    int step_cycl;
    /**
     * Display slot to phouse index, NO_COLUMN where no device sits; with 600 entries,
     * GraphPlot.npoint must not exceed 600.
     */
    int[] diagr_col=new int[600];
    
	static Graphics grawin=null;
    
	public void paintComponent(Graphics grawin) {
		super.paintComponent(grawin);
		VacuumDraw.grawin= grawin;
		vac_plot(grawin);
	}

	
    public void vac_plot (Graphics grawin) {
		vac_grid(grawin);
		grawin.setColor(datime_col);
		house_plot(grawin);
    }
    
    /*****************************************/
    /* draw the grid, axis and column labels */
    /* ************************************  */

    public void vac_grid (Graphics grawin) {
		String title=new String("PRESSURE in TORRs ");
		StringBuffer dev_name;
        int i, j;
        int[] npt = new int[4];
        int ind,ind_bar_l,ind_bar_r;
        int[] lext=new int[2];
        int[] lext_torr=new int [MXCYCL+2];
        int[] logint = new int[NUM_MINT];
        int cur_diagr_col;
        int colf0,colf1,colHi0,colHi1;
        Date date=new Date();

        /*********************/
        /* make first diagr_col */
        /* indices all NO_COLUMN */
        /*********************/
        for (i=0;i<GraphPlot.npoint;i++) 
        {
            // Cleared first so that slots filled for a previous house or a longer device list are
            // neither labelled nor plotted.
            diagr_col[i]=NO_COLUMN;
        }

        x1=GraphPlot.XLEFTBOX_PXL*this.x_pxl;
        ixstrt=x1;
        // Bar pitch is DV_STEP_PXL scaled plus one extra pixel per x_pxl; with x_pxl 1 and
        // DV_STEP_PXL 10 it is 11.
        step_x=GraphPlot.DV_STEP_PXL*this.x_pxl+1*this.x_pxl;
        x2= GraphPlot.gw_size.width- GraphPlot.SPACE_ATRIGHT_PXL;
        iystrt = 12;
        y1=iystrt+2;
        grawin.setColor(Color.CYAN);
        grawin.drawString("House " + LookupVac.hstitle[LookupVac.curr_house_ix].label,ixstrt,iystrt);
        grawin.setColor(Misc.darkGreen);
        grawin.drawString(date.toString(), ixstrt+100, iystrt);
        grawin.setColor(Color.CYAN);

        // Leaves nine text lines plus the divider marks below the axis for the vertical device
        // labels; a 520-pixel-high window with font_height 11 gives y2 = 520 - 99 - 9 = 412.
        y2=GraphPlot.gw_size.height- 9*font_height - BELOW_X_AXIS;
        
        step_cycl=(y2-y1)/GraphPlot.ncycle;
        
        npt[0]=x1; npt[2]=x2;
        npt[1]=y1; npt[3]=y2;
        lext[0]=npt[0];lext[1]=npt[2];
        
        // With maxexp 10 and ncycle 4, flmax is -10 (bottom) and flmin is -6 (top).
        flmax=-(float) GraphPlot.maxexp;
        flmin=-(float) (GraphPlot.maxexp-GraphPlot.ncycle);

        /****************************************/
        /* border; then horiz  grat and labels  */
        /****************************************/
        grawin.setColor(GRID_COL);
        grawin.drawRect(npt[0],npt[1],
                            npt[2]-npt[0],
                            npt[3]-npt[1]);

        for (i=0; i<GraphPlot.ncycle-1; i++) {/* vert pos for grat */
            // Multiplying before dividing keeps integer rounding from accumulating; with y1 14, y2
            // 414 and ncycle 4 the inner lines fall at 114, 214 and 314.
            yloc_maj[i] =
                (i+1) * (y2-y1)/GraphPlot.ncycle + y1;
            lext_torr[i] = yloc_maj[i];

            grawin.drawLine(npt[0]-maj_oY_tick,yloc_maj[i],
                    npt[2], yloc_maj[i]);
        }
        /**************************/
        /* log-tics (x2 to x9)    */
        /* NUM_MINT of them       */
        /**************************/
        for (j=0;j<NUM_MINT;j++)
        {
            // Height of each mantissa tick above its decade's lower line; a 100-pixel decade gives
            // 30, 47, 60, 69, 77, 84, 90 and 95.
            logint[j]=(int)(logtick[j]*
                ((double)(y2-y1)/GraphPlot.ncycle));
        }

        // ind is the lower line of the decade being ticked: first y2, then yloc_maj[0], [1] and so
        // on; with the numbers above the decades ticked are 314-414, 14-114, 114-214 and 214-314,
        // which together cover the plot.
        ind = y2;

        for (i = 0; i<GraphPlot.ncycle ;i++) {/* decade  */
            for (j = 0; j<NUM_MINT ;j++) {/* mantissa  */

                grawin.drawLine(npt[0]-min_oY_tick,ind-
                                      logint[j],npt[0],ind-
                                      logint[j]);
            }
            if (i != GraphPlot.ncycle-1) ind = yloc_maj[i];
        }

 
        /*****************************/
        /* divider marks on x axis   */
        /*****************************/
        ind_bar_l = x1;
        // min_np+1 marks bound min_np gaps of width step_x on both sides.
        for (j = 0; j<GraphPlot.min_np+1 ; j++) {

            grawin.drawLine(ind_bar_l,y2,
                                  ind_bar_l, y2+BELOW_X_AXIS);
            ind_bar_l += step_x;
        }

        /********************/
        /* labels * (torrs) */
        /********************/
        lext[1] = y1;
        grawin.setColor(Color.CYAN);
        for (i = 0; i<GraphPlot.ncycle+1 ;i++) 
        {
            // Exponent for the i-th label from the top; it drops by one per line, so the top label
            // matches flmin and the bottom one matches flmax.
            j=-(GraphPlot.maxexp-(GraphPlot.ncycle-i));
            grawin.drawString("10" + "-" + j,
                   npt[0]-label_offset,
                   lext[1]);
            // Labels are placed at y1, then at each inner line, then at y2; the position set after
            // the last label is not used.
            if (i != GraphPlot.ncycle-1) 
            {
                lext[1] = yloc_maj[i];
            }
            else
            {
                lext[1] = y2;
            }
        }
        grawin.setColor(Color.CYAN);
        // View 6 orders by line and then by colf; every other view first groups by the high nibble
        // of colf.
        if(LookupVac.vp.view != 6)
        {
        	/*******************************************************/
        	/* order the columns by the high nibble of colf, then  */
        	/* by line, then by the low nibble of colf             */
        	/* set up diagr_col[0..n] array with appropriate column  */
        	/* indices (phouse[0..number_in_house-1]) from that order      */       
        	/*******************************************************/
        	for (i=0;i<LookupVac.number_in_house;i++)
        	{
            	// A device's slot is the count of other graphable devices whose key sorts before
            	// it. Devices with equal keys get the same count, so the later index takes that
            	// slot and the slot after it stays NO_COLUMN.
            	if (this.test_graph(i)) 
            	{
            		cur_diagr_col=0; /* needed for later column placing */
                	// Key parts come from the low byte of colf[0]: 0x23 gives high nibble 2 and
                	// low nibble 3; line[0] is masked to 0..255 as well.
                	colf0=(LookupVac.phouse[i].colf[0]& 0xff)%0x10;
                	colHi0=(LookupVac.phouse[i].colf[0]& 0xff)/0x10;
                	ind=LookupVac.phouse[i].line[0] & 0x0ff;
                	for (j=0;j<LookupVac.number_in_house;j++)
                	{
                    	if ((i != j) && (this.test_graph(j)))
                    	{
                        	colf1=(LookupVac.phouse[j].colf[0]& 0xff)%0x10;
                        	colHi1=(LookupVac.phouse[j].colf[0]& 0xff)/0x10;
                        	ind_bar_l=LookupVac.phouse[j].line[0]& 0xff;

                        	if(colHi0 != colHi1)
                        	{
                            	if(colHi0 > colHi1)
                                	cur_diagr_col++;
                        	} 
                        	else
                        	{
                            	if(ind != ind_bar_l)
                            	{
                                	if(ind > ind_bar_l)
                                    	cur_diagr_col++;
                            	} 
                            	else
                            	{   
                                	if(colf0 > colf1)
                                   	 	cur_diagr_col++;
                            	}
                        	}
                    	}
                	}
                	diagr_col[cur_diagr_col]=i;

                	// make diagr_ind available for the column plotting
                	LookupVac.phouse[i].fesd.diagr_ind=cur_diagr_col;
            	}
        	}
        }
        else
        {
        	/* order the columns by line, then by colf              */
        	/* set up diagr_col[0..n] array with appropriate column  */
        	/* indices (phouse[0..number_in_house-1]) from that order    */
        	/********************************************************/

        	for (i=0;i<LookupVac.number_in_house;i++) 
        	{
            	if (this.test_graph(i)) 
            	{
               		cur_diagr_col=0; /* needed for later column placing */

                	for (j=0;j<LookupVac.number_in_house;j++) 
                	{
                 		if (i != j && this.test_graph(j)) 
                 		{
                    		// Here line and colf are compared as raw values, without the byte
                    		// masks used in the other view.
                    		if(LookupVac.phouse[i].line[0] >= LookupVac.phouse[j].line[0])
                    		{
                       			if(LookupVac.phouse[i].line[0] > LookupVac.phouse[j].line[0])
                       			{
		                            cur_diagr_col++;
                       			}
                       			else
                       			{
                            		if(LookupVac.phouse[i].colf[0] > LookupVac.phouse[j].colf[0])
                            		{
                               			cur_diagr_col++;
                            		}
                       			}

                    		}
                		}
            		}

            		diagr_col[cur_diagr_col]=i;
                	// make diagr_ind available for the column plotting
                	LookupVac.phouse[i].fesd.diagr_ind=cur_diagr_col;

            	}
        	}
        
        }

        /* label all columns at diagr_col indices                      */
        /***************************************************************/
        ind=x1+2;

        // Labels run left to right, one step_x per filled slot, starting two pixels inside the
        // frame.
        for (i=0;i<GraphPlot.npoint;i++)
        {
            if(diagr_col[i] != NO_COLUMN)
            {
                cur_diagr_col=diagr_col[i];
               
     			ind_bar_l=LookupVac.phouse[cur_diagr_col].dev_name.length();
     			ind_bar_r=LookupVac.phouse[cur_diagr_col].label.length();
                // A non-empty label wins; otherwise the device name is shown without its leading
                // characters, 2 on machine 7 and 4 elsewhere, so an 8-character name shows 6 or 4
                // characters.
                if (ind_bar_r !=0)
                {
                	dev_name=new StringBuffer(LookupVac.phouse[cur_diagr_col].label.substring(0,ind_bar_r));
                } 
                else 
                {
                	if(LookupVac.vp.machine == 7)
                	{
                		dev_name=new StringBuffer(
                				LookupVac.phouse[cur_diagr_col].dev_name.
                				substring(PREFIX_LEN,ind_bar_l));
                	}
                	else
                	{
                		dev_name=new StringBuffer(
                				LookupVac.phouse[cur_diagr_col].dev_name.
                				substring(PREFIX_LEN+HOUSE_NAME_LEN,ind_bar_l));
                	}
                }
                
                // Text starts one font height plus the divider-mark depth below the axis.
                vertical_text(grawin,dev_name.toString(),
                                ind,y2+1*font_height+BELOW_X_AXIS);
                ind+=step_x;
            }
        }
        /**************************************/
        /* label of plot at the left          */
        /**************************************/
        vertical_text(grawin,title,20,y1);
        return;
    }
    
    /**
     * A column is shown only when line[0] is nonzero and the device is type 10 or 24, type 9 with
     * nonzero conv, or type 29 with average other than 100.
     */
    public boolean test_graph(int house_index) 
    {
        if(LookupVac.phouse[house_index].line[0] == 0)
        { // line 0 turns the column off
            return(false);
        } 
        else
        {
        	if ((LookupVac.phouse[house_index].dev_type==10)
                 || (LookupVac.phouse[house_index].dev_type==9 
                    && LookupVac.phouse[house_index].conv!=0)
                 || (LookupVac.phouse[house_index].dev_type==24)
                 || (LookupVac.phouse[house_index].dev_type==29
                    && LookupVac.phouse[house_index].average!=100)) 
        	{
            	return(true);
        	}
        	else
        	{
            	return(false);
        	}
        }
    }


    /*****************************/
    /* plot a string vertically  */
    /* ************************  */

    public void vertical_text(Graphics grawin,String s,int x,int y) {
		// k is the sequential index of a character of the string
		//grawin.drawChars draws one character at a time
		int ind, j, k;
        
        ind=s.length();

        char[] dst=s.toCharArray();
        j=font_height;
        for (k=0; k<ind; k++) {
            // Each character steps font_height further down, so "ABC" drawn at y 100 puts its
            // letters at 100, 111 and 122.
            grawin.drawChars(dst, k,1, x, y+j*k);
        }
    }
    
    
    /*****************************
     * plot all columns
     *****************************/

    public void house_plot(Graphics grawin) {
    	int i;
        for (i=0;i<GraphPlot.npoint;i++) {
            // Slots are visited in order, but the bar's x position comes from the device's
            // fesd.diagr_ind, not from i.
            if (diagr_col[i] != NO_COLUMN) plot_col(grawin,diagr_col[i]);		  /* log plotting	      	*/
        }
    }
    
    
    /*****************************/
    /*  column plot		     */
    /* ************************  */

    public static void plot_col (Graphics grawin,int index) {
		int tog;
        float flval;
        int ycoord,xchan;

        // Uses the static geometry and limits from the latest vac_grid call; xchan is the slot
        // stored during column ordering.
        xchan=LookupVac.phouse[index].fesd.diagr_ind;
        flval=LookupVac.phouse[index].fesd.physval;

        // convert to log10
        if (flval != 0.0)
        	flval = (float) (Math.log(flval)/2.302585);
        else
            flval = flmax;

        // Values strictly inside the scale map linearly: with flmax -10, ncycle 4, y1 14 and y2
        // 414, a reading of 1e-8 gives -8 and ycoord 414 - 400*2/4 = 214. A zero reading was set
        // to flmax above and so falls to y2, a reading above the top clamps to y1, and anything
        // else, including NaN from a negative reading, lands on y2.
        if (flmax < flval && flmin > flval )
        {
            ycoord = y2 - (int) ((y2-y1)*( flval-flmax )/GraphPlot.ncycle);
        } 
        else
        {
            if (flmin < flval)
            {
                ycoord = y1;
            }
            else
            {
                ycoord = y2;
            }
        }
        grawin.setColor(Color.YELLOW);
        // The bar spans one full step_x, with the axis as its base; xchan 3 with x1 50 and step_x
        // 11 gives edges at 83 and 94.
        tog=x1+(xchan*step_x);
        grawin.drawLine(tog,y2,tog,ycoord);
        grawin.drawLine(tog+step_x,y2,tog+step_x,ycoord);
        grawin.drawLine(tog,ycoord,tog+step_x,ycoord);
    }
}
