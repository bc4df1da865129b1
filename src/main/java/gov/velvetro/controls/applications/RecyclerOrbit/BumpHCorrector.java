/*
 * Loads and reads ramp tables on the five ramp cards named in RecyclerConstant.DEV_CARDS. The
 * constructor opens each card, can zero its table on interrupts[1], and enables ramping.
 * setFTTable turns rows of time and amps into integer ticks and counts, scaled per card, and
 * writes them to every card. getFTTable reads card 0 back and reverses that conversion using the
 * same timeScale and scaleFactorCurrUnit.
 */
package gov.velvetro.controls.applications.RecyclerOrbit;

import gov.velvetro.controls.daq.items.rampdevice.RampDevice;

public class BumpHCorrector{
	static boolean classBugs = true;
	static int bugLevel = 0;
	private HCorRamp[] bumpRamps;
	/**
	 * Extra value scale per table id, all set to 1.0; it is applied on both write and read.
	 */
	private double[] scaleFactorCurrUnit;
	/**
	 * Ticks per time unit: a time of 2.5 uploads as 1800 ticks.
	 */
	private int timeScale = 720;// 12 * 60;
	
	public static boolean isTest = false;
	private int numDevs = 5;
	private RampDevice[] ramDevs ={null, null, null, null, null};
	
	public BumpHCorrector(boolean doResetFoft){
		int k;
		String message = null;
		for(k = 0; k < numDevs; k++){
			ramDevs[k] = RampDevice.createRampDevice(RecyclerConstant.DEV_CARDS[k]);
			message = ramDevs[k].getTrouble();
			if(message != null) pt("trouble = " + message);
			// An exception from one card is printed, and setup goes on with the next card.
			try{
				if(doResetFoft){
					int[][] ftarray = new int[64][2];
					for(int[] row : ftarray){
						row[1] = row[0] = 0;
					}
					ramDevs[k].setFtTable(RecyclerConstant.interrupts[1], ftarray);
					pt("zeros of the default Ft table");
				}
				ramDevs[k].setRampEnable(true);
			}catch(Exception ex){
				ex.printStackTrace();
			}//try
		}//for each of 5 devices
		
		bumpRamps = new HCorRamp[RecyclerConstant.interrupts.length];
		scaleFactorCurrUnit = new double[RecyclerConstant.interrupts.length];
		for(int i = 0; i < RecyclerConstant.interrupts.length;i++){
			bumpRamps[i] = new HCorRamp(RecyclerConstant.CLOCK_EVENT[i]);
			scaleFactorCurrUnit[i] = 1.0;
		}
	}
	
	public boolean setFTTable(int id, double[][] data){
		try{
			pt("setFTTable() isTest="+isTest + " data.length="+ data.length);
			//clip the max value
			for(int i = 0; i < data.length; i++){
				// Clips in place, so the caller's array changes, to plus or minus 8000 * 0.0003662
				// = 2.9296 amps.
				if(data[i][3] > RecyclerConstant.MAX_TOP_VALUE * RecyclerConstant.UNIT_AMPS){
					data[i][3] = RecyclerConstant.MAX_TOP_VALUE * RecyclerConstant.UNIT_AMPS;
				}
				if(data[i][3] < - RecyclerConstant.MAX_TOP_VALUE * RecyclerConstant.UNIT_AMPS){
					data[i][3] = -1.0 * RecyclerConstant.MAX_TOP_VALUE * RecyclerConstant.UNIT_AMPS;
				}
			}
			
			int[][] ftarray = new int[RecyclerConstant.ARRAY_LENGTH][2];
			for(int i = 0; i < numDevs; i++){
				if(!isTest) ramDevs[i].setRampEnable(false);
				for(int k = 0; k < ftarray.length; k++){
					ftarray[k][0] = (int) (timeScale * data[k][2]);
					// For the card at index 1, a value of 1.0 A gives 1.0 * 0.9681 / 0.0003662 =
					// 2643.6, which truncates to 2643.
					ftarray[k][1] = (int) ((data[k][3] * RecyclerConstant.CORRECTOR_SCALE_5BUMP[i] * scaleFactorCurrUnit[id]) / RecyclerConstant.UNIT_AMPS);
				}//for each of the array
				
				// save back to the table
				RecyclerOrbit.setMessage("will set ft table, is test? "+ isTest);

				if(!isTest){
					ramDevs[i].setFtTable(RecyclerConstant.interrupts[id], ftarray);
					ramDevs[i].setRampEnable(true);// enable the ramp for
					// this card
					RecyclerOrbit.setMessage("Finished upload table!!!");
				}
			}//for each device
			
			return true;
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}//try
		
	}//setFTTable
	
	public double[][] getFTTable(int id){
		int[][] loadedTable = ramDevs[0].getFtTable(RecyclerConstant.interrupts[id]);
		pt("get ft table from device=" + ramDevs[0] + " event="+RecyclerConstant.interrupts[id] + " tf.length="+ loadedTable.length +" ft.col="+ loadedTable[0].length);
		
		double[][] returnTable = new double[loadedTable.length][7];//id,time,length,dV,fineLength, time scale, value scale
		double tSeq = 0;//sequence time
		double timePrev = 0, valuePrev = 0;
		int loc = 0;
		
		// Columns 5 and 6 keep the raw ticks and counts at their own row index, while columns 1 to
		// 4 are packed from the top as rows are kept.
		for(int i = 0; i < returnTable.length; i++){
			returnTable[i][0] = i;
			returnTable[i][1] = 0;
			returnTable[i][2] = 0;
			returnTable[i][3] = 0;
			returnTable[i][4] = 0;
			//store the raw data to be modified later
			returnTable[i][5] = loadedTable[i][0];//store raw time
			returnTable[i][6] = loadedTable[i][1];//store raw value
			
		}
		
		for(int i = 0; i < returnTable.length; i++){
			if(loadedTable[i][0] == 0) break;
			
			double time = (double)loadedTable[i][0]/timeScale;//time difference base on limitation internal clock timer
			tSeq = tSeq + time;
			double value = (double)loadedTable[i][1] / (RecyclerConstant.CORRECTOR_SCALE_5BUMP[0] * scaleFactorCurrUnit[id]);
			if(i > 0){
				//check if it's within the precision of 1%
				double dtt = Math.abs(time - timePrev);
				double dvv = Math.abs(value - valuePrev);
				// A row within 1% of the last kept row in both time and value is dropped: 1.0 at
				// 2.0 followed by 1.005 at 2.01 is one example. The dropped row's time still adds
				// to tSeq.
				if( (dtt/time < 0.01) && (dvv/Math.abs(value) < 0.01) ) {
					continue;
				}
			}
			returnTable[loc][1] = tSeq;
			returnTable[loc][2] = time;
			returnTable[loc][3] = value * RecyclerConstant.UNIT_AMPS;
			returnTable[loc][4] = (value - valuePrev) * RecyclerConstant.UNIT_AMPS / time;
			timePrev = time;
			valuePrev = value;
			loc++;
		}
		
		return returnTable;
	}//getFTTable
	
	/**
	 * Prints only when classBugs is set and level reaches bugLevel.
	 */
	public  void pt(String msg,int level){
		if(classBugs && level >= bugLevel) 
			System.out.println(msg);
	}
	
	public  void pt(String msg){
		pt(msg,0);
	}
}//class
