/*
 * Computes one-dimensional discrete wavelet transforms in place on a 0-based array. Each entry
 * point copies the data into a 1-based work array, runs a pyramid of filter passes and copies the
 * result back. wt1D always uses the four-coefficient filter in daub4. wavetrans1D uses pwt with
 * whichever filter pwtset last stored in the static fields, so pwtset must be called before
 * wavetrans1D. The forward direction shrinks the active length from n down to 4, and the inverse
 * replays the same lengths from 4 back up to n.
 */
package gov.velvetro.controls.applications.Booster.IRMArrayPlot.wavelets;

public class WaveletTransform1D
{  
   
   /**
    * Filter state shared by pwtset and pwt: ncof is the filter length, and ioff and joff are the
    * offsets that place the smoothing and detail windows around each step.
    */
   private static int ncof, ioff, joff;
   /**
    * cc holds the smoothing coefficients and cr the detail coefficients, both 1-based with an
    * unused zeroth slot; pwtset replaces them and pwt reads them.
    */
   private static double[] cc, cr;
   
   public static void wt1D( double[] a, int n, int isign )
   //One-dimensional Discrete Wavelet Transform
   //INPUTS:
   //a:     the array data of length 'n' to be transformed
   //		
    {
    	double[] b2;
    	int i;

		// Lengths below 4 return at once and leave a unchanged.
		if( n < 4 ) return;
    	
    	//copy to a 1-based work array
		b2 = new double[a.length + 1];
		// Slot 0 is unused so that daub4 can address the data as a[1..n].
		b2[0] = 0.0;
	    for (i = 1; i <= a.length; i++)
	    	b2[i] = a[i-1];
    	// The forward direction halves the length each pass, so n=16 filters lengths 16, 8, then
    	// 4, and each pass splits the front segment into smooth and detail halves; the inverse
    	// runs 4, 8, 16.
    	if( isign >= 0 )
			for (i = n; i >= 4 ; i >>= 1) daub4( b2, i, isign );   //Apply Daub4 filter
    	else
			for (i = 4; i <= n; i <<= 1) daub4( b2, i, isign );    //Apply inverse Daub4 filter
		for (i = 1; i <= a.length; i++)
	    	a[i-1] = b2[i];
	   
    }
   

   /**
    * Each pass writes smooth outputs into b[1..n/2] and detail outputs into b[n/2+1..n], then
    * copies b back over a[1..n], leaving a[n+1..] untouched.
    */
   static void daub4( double[] a, int n, int isign )
   //1-dimensional wavelet filtering of the vector a[1..n]
   //INPUTS:
   //a: the array of data (or coefficients) to be transformed
   //n: the length of the array or section thereof to be transformed
   // 
   {	
		double[] b; 
		int  nh, nhp, i, j;
		
		if( n < 4 ) return;
		double cSmooth[] = {0.48296291314453416, 0.8365163037378079,
							 0.2241438680420134, -0.12940952255126037};
		double cWiggle[] = new double[4];
		b = new double[n+1];
	    // The detail filter is the smoothing filter reversed with alternating signs, the same rule
	    // pwtset uses to build cr.
	    cWiggle[0] = cSmooth[3];
	    cWiggle[1] = -cSmooth[2];
	    cWiggle[2] = cSmooth[1];
	    cWiggle[3] = -cSmooth[0];
	    nh = n >> 1;
	    nhp = nh + 1;
	    
	    j = 1;
	    // For n=8 (nh=4), the loop covers i=1, 3, 5 and fills j=1..3; the wrap-around step then
	    // fills j=4 from a[7], a[8], a[1], a[2].
	    if( isign >= 0 )
	    {
			//apply filter
			for (i = 1; i <= (n-3); i = i+2) 
			{
				b[j] = cSmooth[0] * a[i] + cSmooth[1] * a[i+1] + 
							cSmooth[2] * a[i+2] + cSmooth[3] * a[i+3];
				b[j+nh] = cWiggle[0] * a[i] + cWiggle[1] * a[i+1] + 
							cWiggle[2] * a[i+2] + cWiggle[3] * a[i+3];
				j++;
			} 
		 //wrap around at the end of the data
		 b[j] = cSmooth[0] * a[n-1] + cSmooth[1] * a[n] + 
					cSmooth[2] * a[1] + cSmooth[3] * a[2];
		 b[j+nh] = cWiggle[0] * a[n-1] + cWiggle[1] * a[n] + 
					cWiggle[2] * a[1] + cWiggle[3] * a[2];
	    }
	    else
	    {
	    	//inverse filter, wrapping around at the start
        	b[1] = cSmooth[2] * a[nh] + cSmooth[1] * a[n] + 
						cSmooth[0] * a[1] + cSmooth[3] * a[nhp];
		 	b[2] = cSmooth[3] * a[nh] - cSmooth[0] * a[n] + 
						cSmooth[1] * a[1] - cSmooth[2] * a[nhp];
		 
		 	//apply filter
		 	j = 3;
			// Each step i rebuilds the pair b[2i+1], b[2i+2] from smooth values a[i], a[i+1] and
			// detail values a[i+nh], a[i+nhp]. The first pair, built above, wraps around and uses
			// a[nh], a[n], a[1] and a[nhp].
			for (i = 1; i < nh; i++) 
			{
				b[j++] = cSmooth[2] * a[i] + cSmooth[1] * a[i+nh] + 
                    cSmooth[0] * a[i+1] + cSmooth[3] * a[i+nhp];
				b[j++] = cSmooth[3] * a[i] - cSmooth[0] * a[i+nh] + 
					cSmooth[1] * a[i+1] - cSmooth[2] * a[i+nhp];
	     
			}
	     
	    }//endif

	    //the data is 1-based
	    for (i = 1; i <= n; i++) a[i] = b[i];
	    
   }

	public static void pwtset(int n)
	{
		// sig starts negative and flips on every coefficient while cr is filled.
		double sig = -1.0;
		double[] cSmooth4 ={0.0, 0.48296291314453416, 0.8365163037378079, 0.2241438680420134, 
							-0.12940952255126037};
		double[] cSmooth6 = {0.0, 0.33267055295008263, 0.8068915093110925, 0.45987750211849154, 
							 -0.13501102001025458, -0.08544127388202666, 0.03522629188570953};
		double[] cSmooth8 = 
		{0.0, 0.2303778133088965, 0.7148465705529157, 0.6308807679298589, 
		 -0.027983769416859854, -0.18703481171909309, 0.030841381835560764, 
		 0.0328830116668852, -0.010597401785069032};
		double[] cSmooth10 = 
		{0.0, 0.16010239797419293, 0.6038292697971896, 0.7243085284377729, 
		 0.13842814590132074, -0.24229488706638203, -0.032244869584638375, 
		 0.07757149384004572, -0.006241490212798274, -0.012580751999081999,
		 0.0033357252854737712};
		double[] cSmooth12 = 
		{0.0, 0.11154074335010947, 0.49462389039845306, 0.7511339080210954, 
		 0.31525035170919763, -0.22626469396543983, -0.12976686756726194, 
		 0.09750160558732304, 0.027522865530305727, -0.03158203931748603, 
		 0.0005538422011614961, 0.004777257510945511, -0.0010773010853084796};
		double[] cSmooth14 = 
		{0.0, 0.07785205408500918, 0.3965393194819173, 0.7291320908462351, 
		 0.4697822874051931, -0.14390600392856498, -0.22403618499387498, 
		 0.07130921926683026, 0.08061260915108308, -0.03802993693501441, 
		 -0.01657454163066688, 0.01255099855609984, 0.0004295779729213665, 
		 -0.0018016407040474908, 0.00035371379997452024};
		double[] cSmooth16 = 
		{0.0, 0.05441584224310401, 0.31287159091429995, 0.6756307362972898, 
		 0.5853546836542067, -0.015829105256349306, -0.2840155429615469, 
		 0.0004724845739132828, 0.12874742662047847, -0.017369301001807547, 
		 -0.044088253930794755, 0.013981027917398282, 0.008746094047405777, 
		 -0.004870352993451574, -0.00039174037337694705, 0.0006754494064505693, 
		 -0.00011747678412476953};
		double[] cSmooth20 = 
		{0.0, 0.026670057900555554, 0.1881768000776915, 0.5272011889317256, 
		 0.6884590394536035, 0.2811723436605775, -0.24984642432731538, 
		 -0.19594627437737705, 0.12736934033579325, 0.09305736460357235, 
		 -0.07139414716639708, -0.029457536821875813, 0.033212674059341, 
		 0.0036065535669561697, -0.010733175483330575, 0.001395351747052901, 
		 0.001992405295185056, -0.0006858566949597116, -0.00011646685512928545,
		 9.358867032006959e-05, -1.3264202894521244e-05};
		double[] cSmooth24 = 
		{0.0, 0.013112257957229518, 0.10956627282118515, 0.37735513521421266, 
		 0.6571987225793071, 0.5158864784278157, -0.04476388565377463, 
		 -0.3161784537527855, -0.023779257256069726, 0.18247860592757967, 
		 0.00535956967435215, -0.09643212009650708, 0.010849130255822185, 
		 0.04154627749508444, -0.01221864906974828, -0.012840825198300683, 
		 0.00671149900879551, 0.0022486072409952378, -0.0021795036186277603,
		 6.545128212509596e-06, 0.00038865306282093143, -8.850410920820432e-05, 
		 -2.4241545757030785e-05, 1.2776952219379767e-05, -1.529071758068511e-06};
		double[] cRecons4 = new double[5];
		double[] cRecons6 = new double[7];
		double[] cRecons8 = new double[9];
        double[] cRecons10 = new double[11];
		double[] cRecons12 = new double[13];
		double[] cRecons14 = new double[15];
		double[] cRecons16 = new double[17];
		double[] cRecons20 = new double[21];
		double[] cRecons24 = new double[25];
		int i;
		
		ncof = n;
		// Only the listed lengths are provided; any other n prints a message and does not replace
		// cc or cr.
		switch (ncof)
		{
			case 4: 
				  cc = cSmooth4;
				  cr = cRecons4;
				  break;
			case 6:
				  cc = cSmooth6;
				  cr = cRecons6;
				  break;
			case 8:
				  cc = cSmooth8;
				  cr = cRecons8;
				  break;
			case 12:
				  cc = cSmooth12;
				  cr = cRecons12;
				  break;
			case 20:
				  cc = cSmooth20;
				  cr = cRecons20;
				  break;
			case 24:
				  cc = cSmooth24;
				  cr = cRecons24;
				  break;
			case 10: 
				  cc = cSmooth10;
				  cr = cRecons10;
				  break;
			case 14:
				  cc = cSmooth14;
				  cr = cRecons14;
				  break;
			case 16:
				  cc = cSmooth16;
				  cr = cRecons16;
				  break;
			default:
				  System.out.println("unimplemented value n in pwtset");
		}	
		// cr is cc reversed with alternating signs: for n=4, cr[1]=cc[4], cr[2]=-cc[3],
		// cr[3]=cc[2] and cr[4]=-cc[1], which matches cWiggle in daub4.
		for (i = 1; i <= n; i++)
		{
		     cr[n+1-i] = sig * cc[i];
		     sig = -sig; 
		}
		ioff = joff = -(n >> 1);
	}

	/**
	 * Follows the same pyramid as wt1D, but each pass calls pwt with the filter chosen by pwtset.
	 */
	public static void wavetrans1D( double[] a, int n, int isign )
    {
    	double b[];  
    	int i;
    	if( n < 4 ) return;

    	b = new double[a.length + 1];
    	b[0] = 0.0;
	    for (i = 1; i <= a.length; i++)
	    	b[i] = a[i-1];
    	if( isign >= 0 )
			for (i = n; i >= 4 ; i >>= 1) pwt( b, i, isign );
    	else
			for (i = 4; i <= n; i <<= 1) pwt( b, i, isign );
		for (i = 1; i <= a.length; i++)
	    	a[i-1] = b[i];
    	return;
	}

	static void pwt( double[] a, int n, int isign )
   //Applies partial wavelet transform to the vector 'a' of length 'n'.
   //transform is applied provided n is at least four.
   //INPUTS:
   //a:     the array data of length 'n' to be transformed
   //n:     the length of data a[]
   //isign: >= 0 => direct transform,
   //       negative => inverse transform
    {
		int nmod, ii, i, k, ni, nj, jf, jr, nh, n1;
		double ai, ai1;
		double[] wksp;
		
		if( n < 4 ) return;
		wksp = new double[n+1];
		// positive offset so that the indices stay positive before masking
		nmod = ncof * n;
		// mask for the wrap-around of the indices
		n1 = n - 1;
		nh = n >> 1;
		for (i=1; i <= n; i++) wksp[i] = 0.0;
			if(isign>=0)   //Applies forward wavelet transform
			{
		    	for(ii=1, i=1; i<=n; i+=2, ii++) 
		    	{
					// Masking with n1 reduces an index modulo n only when n is a power of two, and
					// adding nmod first keeps the sum positive. For example, with n=8, ncof=4,
					// ioff=-2 and i=1, ni=31, so k=1..4 masks to 0..3 and reads a[1..4], the same
					// window daub4 uses.
					ni= i + nmod + ioff;
					nj= i + nmod + joff;
					for( k=1; k <= ncof; k++)	
					{
						jf = n1 & (ni+k);
						jr = n1 & (nj+k);
						// Smooth output ii goes into the front half, and its detail partner goes
						// into ii+nh.
						wksp[ii] += cc[k] * a[jf+1];
						wksp[ii+nh] += cr[k] * a[jr+1];
					}
	    		}  //end for
		    }  //end if
		else  //Applies inverse wavelet transform
		{
			for (ii=1, i=1; i<=n; i+=2, ii++)
			{
				// The inverse scatters each smooth and detail pair back through the same circular
				// windows, so several pairs add into each wksp slot; this is why wksp starts at
				// zero.
				ai=a[ii];
				ai1=a[ii+nh];
				ni= i + nmod + ioff;
				nj= i + nmod + joff;
				for( k=1; k <= ncof; k++)
				{
					jf = (n1 & (ni+k)) + 1;
					jr = (n1 & (nj+k)) + 1;
					wksp[jf]+=cc[k] * ai;
					wksp[jr]+=cr[k] * ai1;
				}
			}  //end for
		}
		// Only a[1..n] is replaced; later entries keep the detail coefficients of earlier, longer
		// passes.
		for (i = 1; i <= n; i++) a[i] = wksp[i];
	}
}
// end of class WaveletTransform1D
//=========================================================
