package gov.velvetro.controls.daq.oac.clients.debbpm;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.DamperIPMulti;
import gov.velvetro.controls.tools.converter.ToFromBytes;

/********************************************************************************

	Debbpm

	\brief The tasks of this class extend the task of DamperIPMulti class.

********************************************************************************/

public class Debbpm extends DamperIPMulti
{

	static int numDownloadComplete	= 0;
	OpenAccessClientReadingSettingData	posCDs[], intCDs[], dataCDs[];

	static final  int NUM_HOUSES = 6;
	/**
	 * The three name arrays are index-aligned: entry i of each belongs to instrument i.
	 */
	String posNames[] =  new String[] {	"D:BPMP10", "D:BPMP20", "D:BPMP30", "D:BPMP40", "D:BPMP50", "D:BPMP60"};
	String intNames[] =  new String[] {	"D:BPMI10", "D:BPMI20", "D:BPMI30", "D:BPMI40", "D:BPMI50", "D:BPMI60"};
	String dataNames[] =  new String[] { "D:BPMR10", "D:BPMR20", "D:BPMR30", "D:BPMR40", "D:BPMR50", "D:BPMR60"};
 
	
	/**
	 * Equals 5888.
	 */
	static final int dataAddress = 23*256;			// ADC starting point
	static final int NROWS	= 10;			// NUMBER OF ROWS
	static final int NPAIRS	= 4;			// NUMBER OF INT PAIRS/4 Waves per ION TYPE
	static final int NCOL	= 8;			// NUMBER OF COLUMNS

	/***************************************************************************

		\brief Constructor for the Debbpm object.

		\param client    OAC reference

	***************************************************************************/

	public Debbpm (OpenAccessClient client)
	{
		super(client);
	}

	//	..............................................................................................................................
	//
	public static Debbpm getDebbpm()
	{
		return new Debbpm(OpenAccessHost.getClient("Debbpm"));
	}

	//	..............................................................................................................................
	//
	public String getResetDeviceName()
	{
		return "U:O90RST";
	}



	//	..............................................................................................................................
	//
	public void clientDownloadComplete (boolean wasDownloaded)
	{
		numDownloadComplete ++;
		super.clientDownloadComplete(wasDownloaded);
		// The counter is static, so only the first download across all instances builds the arrays
		// and starts updates.
		if (numDownloadComplete > 1)
		{
			return ;
		}


		int l = posNames.length;

		posCDs  = new OpenAccessClientReadingSettingData[l];
		intCDs  = new OpenAccessClientReadingSettingData[l];
		dataCDs = new OpenAccessClientReadingSettingData[l];


		for ( int i=0; i<posNames.length; ++i )
		{
			// load postion data
			posCDs[i] = (OpenAccessClientReadingSettingData) getClientRepository ().getClientData (posNames[i], 12);
			// load intensity data
			intCDs[i] = (OpenAccessClientReadingSettingData) getClientRepository ().getClientData (intNames[i], 12);
			// load RAW data
			dataCDs[i] = (OpenAccessClientReadingSettingData) getClientRepository ().getClientData (dataNames[i], 12);

		}
		
		startUpdate();
	}

	//	..............................................................................................................................
	//
	void startUpdate()
	{
		ClockEvent updateEvent = new ClockEvent (128, false, 1000l);
		updateEvent.addObserver (new Worker (this, dataCDs, dataAddress)); 
	}

	//	..............................................................................................................................
	//
	void process( double[] d, int instrNum )
	{
	
		// Rows are capped at NROWS; 80 values give 10 rows, 40 values give 5.
		int NR  = (d.length > NROWS * NCOL) ? NROWS : (d.length/NCOL);
		// Row n+1 minus row n is stored in row n/2 of dd. An input of 80 values gives 40
		// differences and 20 sums.
		double dd[] = new double[d.length/2];						// row-pair differences

		//
		//	DIFFERENCES
		//

		for ( int n=0; n<NR-1; n+=2 )
		for ( int i=0; i<NCOL; ++i )
		{
			// dd =	d[n+1] - d[n]

			dd[(n * NCOL)/2 + i]  =   d[(n+1) * NCOL + i]  -  d[n * NCOL + i];
		}

		//
		//	SUMS and POSITIONS for the INT PAIRS
		//
		float sigs[]	= new float[dd.length/2];
		float quas[]	= new float[dd.length/2];

		// Each adjacent pair of differences gives a sum and a difference. A zero sum makes the
		// float ratio Infinity or NaN, not an exception.
		for ( int i=0, j=0; i<dd.length; i+=2, ++j )
		{         // left-right is taken as left - right  dd[i] - dd[i+1], though it would probably be more traditional to do it in the other sense.
			sigs[j]    =    (float) (dd[i] +  dd[i+1]);
			quas[j]    =    (float) (dd[i] -  dd[i+1]); 

			try
			{
				// The float bits are stored as an int at index j.
				posCDs[instrNum].putRaw( j,  ToFromBytes.bytes2int (ToFromBytes.float2bytes (quas[j]/sigs[j])) );		
				intCDs[instrNum].putRaw( j,  ToFromBytes.bytes2int (ToFromBytes.float2bytes ( sigs[j])) );	
			}
			catch( Exception e )
			{
				// A failed element is logged and the loop continues.
				System.out.println (this + " OAC Exception caught on putBytes element " + i + ".  Exception:" + e);
			}
		}
	}

	//	..............................................................................................................................
	//
	class Worker implements DataEventObserver
	{
		Debbpm topGuy;
		/**
		 * One event is shared by every read this Worker makes.
		 */
		final DataEvent event = new OnceImmediateEvent();
		int address;
		OpenAccessClientReadingSettingData [] dataCDs;

		public Worker (Debbpm topGuy,  OpenAccessClientReadingSettingData dataCDs[], int addr)
		{
			this.topGuy = topGuy;
			this.dataCDs = dataCDs;
			this.address = addr;
		}

		public void update (DataEvent trigger, DataEvent whySecondArg)
		{
			// The loop stops at the first null instrument, and dataCDs must have a slot for every
			// index reached. Each read asks for 4*8*10 = 320 bytes.
			for ( int i=0; topGuy.instruments[i] != null; ++i )
			{
				// read instrument here
				topGuy.instruments[i].ReadBuildSynch (address,  4*NCOL*NROWS, 0, dataCDs[i], event);
				// A failure for one instrument is ignored and the next instrument is tried.
				try
				{
					// Four bytes per value, so 320 bytes give 80 values.
					int l = dataCDs[i].getDevice ().getLength ()/4;
					double[] d = new double[l];
					for ( int x = 0; x < l; x++)		// convert to double
					{
						d[x] = dataCDs[i].getScaled (x);
					}
					topGuy.process( d, i );
				}
				catch ( Exception e)
				{
				}
			}
		}
	}

}; // Debbpm
