/*
 * Gathers per-set intensity readings for lists of collider, pbar transfer and recycler shots and
 * writes them, with derived sums and ratios, as AIDA tuples in an XML tree file. The constructor
 * wraps each shot list in a ValidStores and binds every Variable to the list of its own shot kind
 * through a VarInStores. Tuple() then walks each list, pulls per-set arrays for each shot, fills
 * one tuple row per set, commits the tree and writes the plotter to SVG. The array fields are
 * shared scratch space that each shot's lookups overwrite, so a value is only valid until the next
 * shot is read. main runs the whole pipeline once on fixed shot lists.
 */
package gov.velvetro.controls.applications.osdaphystev1;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.ValidStores;
import gov.velvetro.controls.applications.osda.VarInStores;
import gov.velvetro.controls.applications.osda.Variable;

import hep.aida.IAnalysisFactory;
import hep.aida.IPlotter;
import hep.aida.ITree;
import hep.aida.ITreeFactory;
import hep.aida.ITuple;
import hep.aida.ITupleFactory;

import java.util.Vector;

public class IntensityStudy {

	/**
	 * Each Case pairs a shot kind name with a step description; the Variables below tie a device
	 * name to one of these cases, so a variable is only looked up within that case's shot kind.
	 */
	Case casePbarAccT = new Case("PbarTransferShot","Accelerate pbars in the MI"); 
	Case casePbarAccR = new Case("RecyclerShot","RR Accelerate Pbars in the MI");
	Case casePAcc = new Case("ColliderShot","Accelerate Protons in MI");
	Case caseCoalesceP = new Case("ColliderShot","Coalesce Protons");
	
	public Variable vpBEAM = new Variable(casePAcc,"I:BEAM");
	public Variable vpPWG = new Variable(casePAcc,"I:P1IWG");
	public Variable vATAccBEAM = new Variable(casePbarAccT,"I:BEAMS");
	public Variable vARAccBEAM = new Variable(casePbarAccR,"I:BEAMS");
	public Variable vpSBD = new Variable(caseCoalesceP,"I:SBD02I");

	public Variable vATAccAWG1 = new Variable(casePbarAccT,"I:A1IWG");
	public Variable vARAccAWG1 = new Variable(casePbarAccR,"I:A1IWG");
	public Variable vATAccAWG2 = new Variable(casePbarAccT,"I:A2IWG");
	public Variable vARAccAWG2 = new Variable(casePbarAccR,"I:A2IWG");
	public Variable vATAccAWG3 = new Variable(casePbarAccT,"I:A3IWG");
	public Variable vARAccAWG3 = new Variable(casePbarAccR,"I:A3IWG");
	public Variable vATAccAWG4 = new Variable(casePbarAccT,"I:A4IWG");
	public Variable vARAccAWG4 = new Variable(casePbarAccR,"I:A4IWG");
	public Variable vATAccAWGSum = new Variable(casePbarAccT,"I:AWGSUM");
	public Variable vARAccAWGSum = new Variable(casePbarAccR,"I:AWGSUM");

	/**
	 * Scratch arrays replaced on every shot iteration in Tuple(); they hold no result between
	 * calls.
	 */
	public double []BEAM;
	/**
	 * Indexed as SBD[set][reading]; the collider loop reads sets 1 to 36 and readings 0 to 46.
	 */
	double [][]SBD;
	double []PNG;
	double []PWG;
	double []AWG1;
	double []AWG2;
	double []AWG3;
	double []AWG4;
	double []AWGSum;
	int [] TransferShot;
	int [] ColliderShot;
	int [] RecyclerShot;
	int NumTransferShot,NumRecyclerShot,NumColliderShot;
	public Vector vector;
	public Vector pbarVector;
	
	public Store ColliderShots,TransferShots,RecyclerShots;
	public ValidStores goodColliderShots;	//list of good (non null) collider shots
	public ValidStores goodTransferShots;	//list of good (non null) Transfer (pbar acc) shots
	public ValidStores goodRecyclerShots;	//list of good (non null) Recycler (rr pbar acc) shots
	
	public VarInStores pBEAM;
	public VarInStores pPWG;
	public VarInStores pSBD;
	public VarInStores ATAccBEAM;
	public VarInStores ARAccBEAM;
	public VarInStores ATAccAWG1;
	public VarInStores ARAccAWG1;
	public VarInStores ATAccAWG2;
	public VarInStores ARAccAWG2;
	public VarInStores ATAccAWG3;
	public VarInStores ARAccAWG3;
	public VarInStores ATAccAWG4;
	public VarInStores ARAccAWG4;
	public VarInStores ATAccAWGSum;
	public VarInStores ARAccAWGSum;
	
    public ITree tree;
    public IPlotter plotter;
	
	public static ITupleFactory Tuple;
	
	/**
	 * The three arrays are kept by reference and also counted here, so passing null for any of
	 * them throws when its length is read.
	 */
	public IntensityStudy(int[] ColliderShot2,int[] TransferShot2, int[] RecyclerShot2) {
		this.TransferShot = TransferShot2;
		this.RecyclerShot = RecyclerShot2;
		this.ColliderShot = ColliderShot2;
		// The ValidStores must exist before the VarInStores below, since each VarInStores is built
		// on one of them.
		this.goodColliderShots = new ValidStores(ColliderShot);
		this.goodTransferShots = new ValidStores(TransferShot);
		this.goodRecyclerShots = new ValidStores(RecyclerShot);
		NumColliderShot = this.ColliderShot.length;
		NumTransferShot = this.TransferShot.length;
		NumRecyclerShot = this.RecyclerShot.length;
		// Collider variables go with collider shots, AT variables with transfer shots and AR
		// variables with recycler shots; pairing a variable with the wrong list would query the
		// wrong shot kind.
		this.pBEAM = new VarInStores(this.vpBEAM,this.goodColliderShots);
		this.pPWG = new VarInStores(this.vpPWG,this.goodColliderShots);
		this.pSBD = new VarInStores(this.vpSBD,this.goodColliderShots);
		this.ATAccBEAM = new VarInStores(this.vATAccBEAM,this.goodTransferShots);
		this.ARAccBEAM = new VarInStores(this.vARAccBEAM,this.goodRecyclerShots);
		this.ATAccAWG1 = new VarInStores(this.vATAccAWG1,this.goodTransferShots);
		this.ATAccAWG2 = new VarInStores(this.vATAccAWG2,this.goodTransferShots);
		this.ATAccAWG3 = new VarInStores(this.vATAccAWG3,this.goodTransferShots);
		this.ATAccAWG4 = new VarInStores(this.vATAccAWG4,this.goodTransferShots);
		this.ATAccAWGSum = new VarInStores(this.vATAccAWGSum,this.goodTransferShots);
		this.ARAccAWG1 = new VarInStores(this.vARAccAWG1,this.goodRecyclerShots);
		this.ARAccAWG2 = new VarInStores(this.vARAccAWG2,this.goodRecyclerShots);
		this.ARAccAWG3 = new VarInStores(this.vARAccAWG3,this.goodRecyclerShots);
		this.ARAccAWG4 = new VarInStores(this.vARAccAWG4,this.goodRecyclerShots);
		this.ARAccAWGSum = new VarInStores(this.vARAccAWGSum,this.goodRecyclerShots);
		}
	
	/**
	 * Returns "Finished!" only if every lookup, fill, commit and file write succeeds; any
	 * exception is printed and "Broke." is returned, and since the commit comes last no tree file
	 * is committed in that case.
	 */
	public String Tuple(){
		try {
		IAnalysisFactory af = IAnalysisFactory.create();
		ITreeFactory tf = af.createTreeFactory();
		// In AIDA the two flags open the XML store as not read-only and create it new.
		tree = tf.create("c://temp/intensitydata.aida", "xml", false, true);
		af.createHistogramFactory(tree);
        plotter = af.createPlotterFactory().create();
		
		// This local factory shadows the static field of the same name, so that field is left
		// untouched by this method.
		ITupleFactory Tuple = af.createTupleFactory(tree);
		String[] pbarColumns     = { "TransferShot", "T Set", "T Val I:BEAM", "T Val AWGSUM", "T Val AWG1+2+3+4", "T Ratio SumAWG/BEAM","T Ratio SumAWG/CalcAWG", "RecyclerShot", "R Set", "R Val I:BEAM", "R Val AWGSUM", "R Val AWG1+2+3+4", "R Ratio SumAWG/BEAM","R Ratio SumAWG/CalcAWG" };
		String[] TpbarColumns     = { "TransferShot", "Set", "Val I:BEAM", "Val AWGSUM", "Val AWG1+2+3+4", "Ratio SumAWG/BEAM","Ratio SumAWG/CalcAWG"};
		String[] pColumns     	 = { "Store", "Bunch/Set", "Val I:BEAM", "Val PWG", "Val SBD tot sum", "Val SBD real vals sum", "Ratio PCoSBD/PAccBEAM","Ratio PWG/BEAM","RatioPWG/SBD"};
		String[] RpbarColumns     = { "RecyclerShot", "Set", "Val I:BEAM", "Val AWGSUM", "Val AWG1+2+3+4", "Ratio SumAWG/BEAM","Ratio SumAWG/CalcAWG" };
		// Each types array must match its columns array in length and order; the long pbar tuple
		// uses 14 types for the 14 combined columns.
		Class[] pbarColumnTypesLong = { int.class, int.class, double.class, double.class, double.class, double.class,double.class, int.class, int.class, double.class, double.class, double.class, double.class,double.class };
		Class[] pbarColumnTypes = { int.class, int.class, double.class, double.class, double.class, double.class, double.class };
		Class[] pColumnTypes = { int.class, int.class, double.class, double.class, double.class, double.class, double.class,double.class,double.class };
		// The combined pbars tuple takes transfer rows in columns 0 to 6 and recycler rows in
		// columns 7 to 13, so each row it gets carries only one half.
		ITuple pbars=Tuple.create("pbars","pbars",pbarColumns,pbarColumnTypesLong);
		ITuple pbarAccTrans=Tuple.create("TransferShot -- Accelerate pbars in the MI","TransferShot -- Accelerate pbars in the MI",TpbarColumns,pbarColumnTypes);
		ITuple pbarAccRec=Tuple.create("RecyclerShot -- Accelerate pbars in the MI","RecyclerShot -- Accelerate pbars in the MI",RpbarColumns,pbarColumnTypes);
		ITuple p=Tuple.create("Accelerate Protons in MI","Title: pAcc",pColumns,pColumnTypes);
		
		for (int i=0;i<NumTransferShot;i++) {
			System.out.println(ATAccBEAM.getOneValueInSets("2059",1));
			// Shot numbers are passed as strings, built by concatenating with an empty string.
			BEAM = ATAccBEAM.getValsInSets(""+TransferShot[i]);
			System.out.println(TransferShot[i]);
			AWG1 = ATAccAWG1.getValsInSets(""+TransferShot[i]);
			AWG2 = ATAccAWG2.getValsInSets(""+TransferShot[i]);
			AWG3 = ATAccAWG3.getValsInSets(""+TransferShot[i]);
			AWG4 = ATAccAWG4.getValsInSets(""+TransferShot[i]);
			AWGSum = ATAccAWGSum.getValsInSets(""+TransferShot[i]);
			// Sets 1 through 9 are read and index 0 is not, so every transfer array returned must
			// have at least 10 entries.
			for (int j=1;j<=9;j++) {
				double calcATAccAWGSum = (AWG1[j]*1.e10 + AWG2[j]*1.e10 + AWG3[j]*1.e10 + AWG4[j]*1.e10);
				// Matches the ratio of the stored columns, (AWGSum*1e10)/(BEAM*1e11); for AWGSum 5
				// and BEAM 0.5 this gives (5/0.5)/10 = 1.0.
				double RatioAWGSumToBEAM = (AWGSum[j]/BEAM[j])/10.0;
				// The scale factors cancel, leaving AWGSum divided by AWG1+AWG2+AWG3+AWG4; for
				// AWGSum 4 and each AWG 1 the ratio is 1.0.
				double RatioAWGSumToAWGCalc = ((AWGSum[j]*1.e10)/calcATAccAWGSum);
				pbars.fill(0,TransferShot[i]);
				pbars.fill(1,j);
				pbars.fill(2,BEAM[j]*1.e11);
				pbars.fill(3,AWGSum[j]*1.e10);
				pbars.fill(4,calcATAccAWGSum);
				pbars.fill(5,RatioAWGSumToBEAM);
				pbars.fill(6,RatioAWGSumToAWGCalc);
				pbars.addRow();
				}
			}
		for (int i=0;i<NumRecyclerShot;i++) {
			System.out.println(RecyclerShot[i]);
			BEAM = ARAccBEAM.getValsInSets(""+RecyclerShot[i]);
			// The set count comes from the BEAM array alone, so each AWG array for the same shot
			// must be at least as long.
			int NumSets = BEAM.length;
			System.out.println(BEAM.length);
			AWG1 = ARAccAWG1.getValsInSets(""+RecyclerShot[i]);
			System.out.println(AWG1.length);
			AWG2 = ARAccAWG2.getValsInSets(""+RecyclerShot[i]);
			System.out.println(AWG2.length);
			AWG3 = ARAccAWG3.getValsInSets(""+RecyclerShot[i]);
			System.out.println(AWG3.length);
			AWG4 = ARAccAWG4.getValsInSets(""+RecyclerShot[i]);
			System.out.println(AWG4.length);
			AWGSum = ARAccAWGSum.getValsInSets(""+RecyclerShot[i]);
			System.out.println(AWGSum.length);
			// Starts at set 1 like the transfer loop, so a shot with only one entry adds no rows.
			for (int j=1;j<NumSets;j++) {
				double calcARAccAWGSum = (AWG1[j]*1.e10 + AWG2[j]*1.e10 + AWG3[j]*1.e10 + AWG4[j]*1.e10);
				double RatioAWGSumToBEAM = (AWGSum[j]/BEAM[j])/10.0;
				double RatioAWGSumToAWGCalc = ((AWGSum[j]*1.e10)/calcARAccAWGSum);
				pbars.fill(7,RecyclerShot[i]);
				pbars.fill(8,j);
				pbars.fill(9,BEAM[j]*1.e11);
				pbars.fill(10,AWGSum[j]*1.e10);
				pbars.fill(11,calcARAccAWGSum);
				pbars.fill(12,RatioAWGSumToBEAM);
				pbars.fill(13,RatioAWGSumToAWGCalc);
				pbars.addRow();
				}
		}
		// Repeats the transfer pass so the same rows also land in the transfer-only tuple, using
		// columns 0 to 6 of its own layout.
		for (int i=0;i<NumTransferShot;i++) {
			System.out.println(ATAccBEAM.getOneValueInSets("2059",1));
			
			BEAM = ATAccBEAM.getValsInSets(""+TransferShot[i]);
			System.out.println(TransferShot[i]);
			AWG1 = ATAccAWG1.getValsInSets(""+TransferShot[i]);
			AWG2 = ATAccAWG2.getValsInSets(""+TransferShot[i]);
			AWG3 = ATAccAWG3.getValsInSets(""+TransferShot[i]);
			AWG4 = ATAccAWG4.getValsInSets(""+TransferShot[i]);
			AWGSum = ATAccAWGSum.getValsInSets(""+TransferShot[i]);
			for (int j=1;j<=9;j++) {
				double calcATAccAWGSum = (AWG1[j]*1.e10 + AWG2[j]*1.e10 + AWG3[j]*1.e10 + AWG4[j]*1.e10);
				double RatioAWGSumToBEAM = (AWGSum[j]/BEAM[j])/10.0;
				double RatioAWGSumToAWGCalc = ((AWGSum[j]*1.e10)/calcATAccAWGSum);
				pbarAccTrans.fill(0,TransferShot[i]);
				pbarAccTrans.fill(1,j);
				pbarAccTrans.fill(2,BEAM[j]*1.e11);
				pbarAccTrans.fill(3,AWGSum[j]*1.e10);
				pbarAccTrans.fill(4,calcATAccAWGSum);
				pbarAccTrans.fill(5,RatioAWGSumToBEAM);
				pbarAccTrans.fill(6,RatioAWGSumToAWGCalc);
				pbarAccTrans.addRow();
				}
			}
		// Same recycler pass as above, filling the recycler-only tuple instead of the right half
		// of the combined one.
		for (int i=0;i<NumRecyclerShot;i++) {
			System.out.println(RecyclerShot[i]);
			BEAM = ARAccBEAM.getValsInSets(""+RecyclerShot[i]);
			int NumSets = BEAM.length;
			System.out.println(BEAM.length);
			AWG1 = ARAccAWG1.getValsInSets(""+RecyclerShot[i]);
			System.out.println(AWG1.length);
			AWG2 = ARAccAWG2.getValsInSets(""+RecyclerShot[i]);
			System.out.println(AWG2.length);
			AWG3 = ARAccAWG3.getValsInSets(""+RecyclerShot[i]);
			System.out.println(AWG3.length);
			AWG4 = ARAccAWG4.getValsInSets(""+RecyclerShot[i]);
			System.out.println(AWG4.length);
			AWGSum = ARAccAWGSum.getValsInSets(""+RecyclerShot[i]);
			System.out.println(AWGSum.length);
			for (int j=1;j<NumSets;j++) {
				double calcARAccAWGSum = (AWG1[j]*1.e10 + AWG2[j]*1.e10 + AWG3[j]*1.e10 + AWG4[j]*1.e10);
				double RatioAWGSumToBEAM = (AWGSum[j]/BEAM[j])/10.0;
				double RatioAWGSumToAWGCalc = ((AWGSum[j]*1.e10)/calcARAccAWGSum);
				pbarAccRec.fill(0,RecyclerShot[i]);
				pbarAccRec.fill(1,j);
				pbarAccRec.fill(2,BEAM[j]*1.e11);
				pbarAccRec.fill(3,AWGSum[j]*1.e10);
				pbarAccRec.fill(4,calcARAccAWGSum);
				pbarAccRec.fill(5,RatioAWGSumToBEAM);
				pbarAccRec.fill(6,RatioAWGSumToAWGCalc);
				pbarAccRec.addRow();
				}
		}
		for (int i=0;i<NumColliderShot;i++) {
			BEAM = pBEAM.getValsInSets(""+ColliderShot[i]);
			PWG = pPWG.getValsInSets(""+ColliderShot[i]);
			// SBD is read as a two-dimensional array per shot, unlike the one-dimensional BEAM and
			// PWG.
			SBD = pSBD.getValsArrayInSets(""+ColliderShot[i]);
			System.out.println(ColliderShot[i]);
			// Sets 1 to 36 are read, so BEAM and PWG need at least 37 entries and SBD at least 37
			// rows of 47 readings.
			for (int j=1;j<37;j++) {
				// Equals the stored PWG column over the stored BEAM column,
				// (PWG*1e10)/(BEAM*1e13).
				double RatioPWGtoBEAM = ((PWG[j]*1.e10)/BEAM[j])/1.e13;
				double SBDsum = 0;
				double realSBDsum = 0;
				// Totals all 47 readings with the same 1e10 scale as the PWG column; for readings
				// 10, 25 and 30 the total is 65e10.
				for (int k=0;k<47;k++) {
					SBDsum = SBDsum + SBD[j][k]*1.e10;
					System.out.println(ColliderShot[i] + " " + k + " " + j);
					}
				// only SBD readings above 20 count towards the "real" sum
				for (int k=0;k<47;k++) { 
					// With readings 10, 25 and 30, only 25 and 30 pass, so realSBDsum becomes
					// 55e10 against an SBDsum of 65e10.
					if(SBD[j][k]>20) {
						realSBDsum = realSBDsum + SBD[j][k]*1.e10;
						System.out.println("real " + ColliderShot[i] + " " + k + " " + j);
						}
					}
				System.out.println(i);
				// Both sides carry the 1e10 scale, so the ratio compares raw PWG with the raw SBD
				// total.
				double RatioPWGtoSBD = ((PWG[j]*1.e10)/SBDsum);
				// Matches the stored columns, SBDsum over BEAM*1e13; it uses the full SBD sum, not
				// the real one.
				double RatioSBDtoBEAM = SBDsum/BEAM[j]/1.e13;
				p.fill(0,ColliderShot[i]);
				p.fill(1,j);
				p.fill(2,BEAM[j]*1.e13);
				p.fill(3,PWG[j]*1.e10);
				p.fill(4,SBDsum);
				p.fill(5,realSBDsum);
				p.fill(6,RatioSBDtoBEAM);
				p.fill(7,RatioPWGtoBEAM);
				p.fill(8,RatioPWGtoSBD);
				p.addRow();
				}
			}
		
		System.gc();
		
		// Commit writes all four tuples to the XML file given when the tree was created; rows
		// filled before this point are only in memory.
		tree.commit();
        plotter.show();
        // The SVG is written after the plotter is shown, to the fixed temp path.
        plotter.writeToFile("c://temp/plotter.svg","svg");

	    return "Finished!";   
	    } catch (Exception e) {
	    	System.out.println("exception caught: " + e);
	    	return "Broke.";
	    }
	   	}

	/**
	 * Runs one study on fixed shot lists and prints the status string returned by Tuple().
	 */
	public static void main(String[] args) {
		//Collider shot list to query
		int []ColliderShot3 = {3659,3655,3661,3663,3671,3676,3674,3665,3206,3210,3212,3214,3217,3219,3222,3224,3226,3231,3237,3240,3245};
		
		//Transfer Shot list to query
		int []TransferShot3 = {2148,2059,2154,2152,2146,2142,2138,2132,2130,2125,2121};
		
		//RR shot list to query
		int []RecyclerShot3 = {217,219,210};
		
		// Set before the study is built, so the flag is in place for every lookup that follows.
		Utilities.setInsideFireWall(false);
		
		IntensityStudy t=new IntensityStudy(ColliderShot3,TransferShot3,RecyclerShot3);
		// Only the status string comes back; the data ends up in the files written by Tuple().
		String done = t.Tuple();
	    System.out.println(done);
	}
}
