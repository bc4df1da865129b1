/*
 * Holds the settings of the phase plot tab and turns a table of bunch samples into x and y arrays
 * for the selected plot. Each plot is an int triple in plots, holding x view, y view and FFT view,
 * and plot picks which triple get() and the label and setter methods use. setData supplies the
 * rows, start and end choose a row range through startIndex and endIndex, and xy_data reads
 * columns 0 to 36 of that range as time, frequency (through fft and four1) or another bunch. The
 * constructor dereferences param, whose plotAvg sets the sample spacing.
 */
package gov.velvetro.controls.applications.BeamPhaseMonitor;

import java.util.Vector;

public class PlotParameters {
    
    public static final String[] SOURCE = {"File System", "DataBase"};

    public static final String[] DEST = {"File System", "DataBase"};

    public static final String[] VIEW = {"Graph", "File"};

    public static final String[] X_VIEW = {"Time",
                                           "Frequency"};

    public static final String[] F_VIEW = {"No FFT", "Real FFT", "Imag FFT"};

    //parameters for Plot tab

    public String srcPath = "";
    public String dstPath = "";
    public String name = "";
    public int source = 0;
    //reading from hard disk
    public int srcSel = 0;
    public int srcId = 0;
    //reading from DB
    public int dest = 0;
    public int destSel = 0;
    public int destId = 0;
    public long destStart = 0L;
    public long destEnd = 0L;

    public int nPlots = 0;
    public boolean merge = false;
    public int plot = 0;
    public Vector plots = new Vector();

    public int view = 0;

    public float start = 0f;
    
    public float end = 1e-3f;
    
    private PhaseParameters param = null;

    public PlotParameters(PhaseParameters param) {
        this.param = param;
        // The default end covers 100 samples; with plotAvg 10 that is 100 * 1e-5 = 1e-3.
        end = (float)(100. * 1e-6 * param.plotAvg);
        // Creates the first triple, so get() has an entry from the start.
        setNplots(1);
    }

    public String x_label() {
        return x_view()[get()[0]];
    }

    public String y_label() {
        return y_view()[get()[1]];
    }

    public String y1_label() {
        return (get()[2] == 0 ? "" :
                get()[2] == 1 ? "Real FFT " : "Imag FFT ") + y_view()[get()[1]];
    }

    public String f_label() {
        return f_view()[get()[2]];
    }

    /**
     * Returns the stored triple itself, so setYview and setFview write through it.
     */
    public int[] get() {
        return(int[])plots.get(plot);
    }

    /**
     * Growing appends zeroed triples; shrinking removes at index n repeatedly, which drops the
     * tail. A request of zero is ignored, and plot is clamped to the new last index.
     */
    public void setNplots(int n) {
        if(n == 0)return;
        if(n > nPlots) {
            for(int i = 0; i < n-nPlots; i++) {
                int[] i3 = {0,0,0};
                plots.add(i3);
            }
        }else if(n < nPlots) {
            for(int i = 0; i < nPlots-n; i++) {
                plots.remove(n);
            }
        }
        nPlots = n;
        plot = Math.min(plot, n-1);
    }

    /**
     * The x view is written to every plot, so all plots share one x axis, while y and FFT views
     * are set per plot.
     */
    public void setXview(int idx) {
        for(int i = 0; i < plots.size(); i++) {
            ((int[])plots.get(i))[0] = idx;
        }
    }

    public void setYview(int idx) {
        get()[1] = idx;
    }

    public void setFview(int idx) {
        get()[2] = idx;
    }

    public String[] plots() {
        String[] s = new String[nPlots];
        for(int i = 0; i< s.length; i++) {
            s[i] = "Plot "+(i+1);
        }
        return s;
    }
    //bunch labels follow the axis labels
    public String[] x_view() {
        // 39 labels: indices 0 and 1 are Time and Frequency, and index i from 2 up names bunch
        // i-2, the column xy_data reads for that x view.
        String[] s = new String[X_VIEW.length+37];
        for(int i = 0; i < s.length; i++) {
            s[i] = i < X_VIEW.length ? X_VIEW[i] : "Bunch "+(i-2);
        }
        return s;
    }

    public String[] y_view() {
        // 74 labels: the first 37 name single bunches, and index i from 37 names bunch 0 minus
        // bunch i-37, as computed in xy_data.
        String[] s = new String[37*(1+1)];
        for(int i = 0; i < s.length; i++) {
            s[i] = (i < 37 ? "Bunch " +(i + 0):"Bunch 0-Bunch " + (i - 37));
        }
        return s;
    }

    public String[] f_view() {
        return F_VIEW;
    }

    private double[][] data = null;

    public void setData(double[][] d) {
        data = d;
    }
    
    public double[][] getData() {return data;}

    public int nRows() {
    	return endIndex()-startIndex();
    }
    
    public int startIndex() {
        // Divides a time by the sample spacing plotAvg * 1e-6, floored at 1e-6; with plotAvg 10
        // and start 5e-4 the row is 50. The result is capped at the last row, or at 0 without
        // data.
        return Math.min(data == null ? 0 : data.length-1,
                        (int)(start / Math.max(1e-6 * param.plotAvg, 1e-6)));
    }
        
	private int endIndex() {
        return Math.min(data == null ? 0 : data.length-1,
                        (int)(end / Math.max(1e-6 * param.plotAvg, 1e-6)));
    }
    
    public double[][] xy_data() {
        int xi = get()[0];
        int yi = get()[1];
        int s = startIndex();
        // Without data the end equals the start, so no row is read.
        int e = data == null ? s : endIndex();
        // for FFT
        double[] dl = new double[e-s];
        double[] dx = null;
        // For the frequency view the samples are gathered before fft; other views fill the same
        // array in the loop below. A y index of 37 or more gives column 0 minus column yi-37.
        for(int i = 0; xi == 1 && i < dl.length; i++) {
            dl[i] = yi < 37 ? data[s + i][yi] : (data[s + i][0] - data[s + i][yi - 37]);
        }
        if(xi == 1)dx = fft(dl);
        for(int i = 0; xi != 1 && i < dl.length; i++) {
            dl[i] = yi < 37?data[s + i][yi] : (data[s + i][0] - data[s + i][yi - 37]);
        }
        double[] y = xi == 1 ? dx : dl;
        int len = xi == 1 ? dx.length : dl.length;
        double[] x = new double[len];
        for(int i = 0; i < len; i++) {
        	//the upper half of the FFT bins maps to negative frequencies
        	int j = i < len/2 ? i : -(len-i);
            // Time uses the absolute row times the spacing; frequency is 2*j over plotAvg * 1e-6 *
            // len, so with plotAvg 10 and len 128 bin 1 is 1562.5; other views take bunch column
            // xi-2.
            x[i] =
                xi == 0 ? ((s + i) * (param.plotAvg * 1e-6)) :
                xi == 1 ? (2 * j / (param.plotAvg * 1e-6 * len)) :
                data[s + i][xi-2];
        }
        return new double[][]{x,y};
      }

    //cosine harmonics summation.
    private double[] temp(int N,int nPts) {
	// Point i sums cos(2*pi*i*(j+1)/10) over N harmonics, so the first harmonic repeats every 10
	// points; entries past nPts stay zero. With N 1, point 5 gives -1.
	double[] x = new double[nPts+98];
	//N harmonics per bunches.
	for(int i = 0; i < nPts; i++)
	for(int j = 0; j < N; j++)
	x[i] += Math.cos(2*Math.PI*((double)i*(j+1)/10.0));
	return x;
    }

    /**
     * Swaps in place and returns the array it was given.
     */
    public static float[] swap(float[]dat, long i, long isign) {
	float tempr;
	tempr=dat[(int)i];
	dat[(int)i] = dat[(int)isign];
	dat[(int)isign] = tempr;
	return dat;
    }

    /**
     * Complex transform of nn points stored as interleaved real and imaginary floats; nn must be a
     * power of two and xdata must hold 2*nn values. The copy is 1-based, reordered by bit-reversed
     * index, then combined in stages of doubling length; isign sets the exponent sign and no
     * scaling is applied.
     */
    public static float[] four1(float[]xdata, long nn, long isign) {
	long n,mmax,m,j,istep,i;
	double wtemp,wr,wpr,wpi,wi,theta;
	float[] data = new float[xdata.length+1];
	float tempr, tempi;
	for(int i1 = 0; i1 < xdata.length; i1++)data[i1+1] = xdata[i1];
	n=nn << 1;
	j=1;
	for(i=1; i < n;i+=2) {
	    if(j > i) {
		data = swap(data,j,i);
		data = swap(data,j+1,i+1);
	    }
	    m=n >> 1;
	    // Adds one to the bit-reversed counter j, carrying from the highest bit downward.
	    while( m >= 2 && j > m) {
		j -= m;
		m >>= 1;
	    }
	    j+= m;
	}
	mmax=2;
	while(n > mmax) {
	    istep=mmax << 1;
	    theta=isign*6.28318530717959/mmax;
	    wtemp=Math.sin(0.5*theta);
	    // wpr is cos(theta)-1 and wpi is sin(theta), so each step rotates (wr, wi) by theta
	    // without calling cos or sin again.
	    wpr = -2.0*wtemp*wtemp;
	    wpi=Math.sin(theta);
	    wr=1.0;
	    wi=0.0;
	    for(m=1;m < mmax;m+=2) {
		for(i=m;i<=n;i+=istep) {
		    j=i+mmax;
		    tempr=(float)(wr*data[(int)j]-wi*data[(int)j+1]);
		    tempi=(float)(wr*data[(int)j+1]+wi*data[(int)j]);
		    data[(int)j] = data[(int)i] - tempr;
		    data[(int)j+1] = data[(int)i+1] - tempi;
		    data[(int)i] += tempr;
		    data[(int)i+1] += tempi;
		}
		wr=(wtemp=wr)*wpr-wi*wpi+wr;
		wi=wi * wpr + wtemp*wpi+wi;
	    }
	    mmax=istep;
	}
        float[] x = new float[xdata.length];
	for(int i1 = 0; i1 < xdata.length; i1++)x[i1] = data[i1+1];
	return x;
    }
	
    /**
     * Transforms n real values through an n/2-point four1 call plus a split step; the first two
     * slots hold the zero and highest frequency terms. isign 1 runs four1 before the split, any
     * other value undoes the split and then runs four1 with -1.
     */
    public static float[] realft(float[] xdata, long n, long isign) {
	long i,i1,i2,i3,i4,np3;
	float c1=0.5f,c2,h1r,h1i,h2r,h2i;
	double wr,wi,wpr,wpi,wtemp,theta;
	float[] data = new float[xdata.length+1];
    
	theta=3.141592653589793/((double) (n/2));
	if(isign ==1) {
	    c2 = (float)-0.5;
	    xdata = four1(xdata,n/2,isign);
	} else {
	    c2=0.5f;
	    theta = -theta;
	}
	for(int i1x = 0; i1x < xdata.length; i1x++)
	    data[i1x+1] = xdata[i1x];
	wtemp=Math.sin(0.5*theta);
	wpr = -2.0*wtemp*wtemp;
	wpi=Math.sin(theta);
	wr=1.0+wpr;
	wi=wpi;
	np3=n+3;
	for (i=2; i<= (n>>2); i++)
	{
	    i1=i+i-1;
	    i2=1+i1;
	    i3=np3-i2;
	    i4=1+i3;
	    try{
		h1r=c1*(data[(int)i1]+data[(int)i3]);
		h1i=c1*(data[(int)i2]-data[(int)i4]);
		h2r = -c2*(data[(int)i2] + data[(int)i4]);
		h2i=c2*(data[(int)i1]-data[(int)i3]);
		data[(int)i1]=(float)(h1r+wr*h2r-wi*h2i);
		data[(int)i2]=(float)(h1i+wr*h2i+wi*h2r);
		data[(int)i3]=(float)(h1r-wr*h2r+wi*h2i);
		data[(int)i4]=(float)(-h1i+wr*h2i+wi*h2r);
		wr=(wtemp=wr)*wpr-wi*wpi+wr;
		wi=wi*wpr+wtemp*wpi+wi;
	    }catch(Exception e){
		// An out-of-range index is printed and only that step is skipped.
		System.out.println(i1+":"+i2+":"+i3+":"+i4+":"+e);
	    }
	}
	if(isign == 1) {
	    data[1] = (h1r=data[1])+data[2];
	    data[2] = h1r-data[2];
	    for(int i1x = 0; i1x < xdata.length; i1x++)
		xdata[i1x] = data[i1x+1];
	}
	else {
	    data[1]=c1*((h1r=data[1])+data[2]);
	    data[2]=c1*(h1r-data[2]);
	    for(int i1x = 0; i1x < xdata.length; i1x++)
		xdata[i1x] = data[i1x+1];
	    xdata = four1(xdata,n/2, -1);
	}
	return xdata;
    }
  

    /**
     * Zero-pads to the next power of two above the count (100 gives 128, 128 gives 256) with
     * imaginary parts zero, and returns the real part of each bin unless the FFT view is 2, which
     * picks the imaginary part.
     */
    public double[] fft(double[]dd) {
	
	int i;
	float[] x;
	int f_view = get()[2];
	int N = dd.length;
	int k = getLogN(N);
	x = new float[2*k];
	for(i=0; i< N;i++) {
	    x[2*i] = (float)dd[i];
	}
	float[] z = four1(x,k,1);
	double[] y1 = new double[z.length/2];
	for(i = 0; i < y1.length; i++) {
	    y1[i] = z[2*i+(f_view == 2 ? 1 : 0)];
	}
	return y1;
    }
    
    /**
     * Smallest power of two strictly greater than N, at least 2: 0 gives 2, 64 gives 128.
     */
    public static int getLogN(int N) {
        int k = 0;
	boolean done = false;
	while(!done) {
            k++;
            done = Math.pow(2, k) > N;
	}
        return (int)Math.pow(2, k);
    }
    
}
