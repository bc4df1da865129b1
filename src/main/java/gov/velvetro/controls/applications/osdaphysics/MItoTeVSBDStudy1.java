/*
 * Builds a per-bunch comparison of Main Injector and Tevatron bunch data for one store and writes
 * it out as a tab-separated text table. The constructor picks the proton or antiproton injection
 * case and loads MISBDdata, which holds one value per bunch. It also loads TeVSBDdata, whose
 * arrays are indexed by set and bunch, and fetches the two fast bunch intensity variables from the
 * store. outRes1 then reads all of these fields, so it must run after the constructor. It
 * assembles one row per bunch and hands the whole table to Util1.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Variable;

import java.text.NumberFormat;

public class MItoTeVSBDStudy1 
{
	   public String theStore = null;
   private int iStore = 0 ;

   boolean  amProton = true;
	private TeVSBDdata tevDat = null; 
	private MISBDdata miDat = null;
	// bunch intensity variables
	private Variable MIFBI = null;
	private Variable TeVFBI= null;

	   private static final int numBunch = 36;

	   // pointer to Utilities 
	   private  Util1 utilTmp1 = new  Util1();
	  

public MItoTeVSBDStudy1(String aStore, boolean isParticle)
	{
		theStore = aStore;
		// Non-numeric store text makes parseInt throw NumberFormatException. The numeric form
		// feeds the data constructors, while the string form goes to Store and the output file
		// name.
		iStore = Integer.parseInt(theStore);
		amProton = isParticle;
		Store myStore  = new Store(theStore);
		if(amProton)
		{
			tevDat = new TeVSBDdata(iStore, "Inject Protons", "ColliderShot", true);
			// MISBDdata throws an unchecked NoSuchCaseException or NoSetsForVariableException when
			// the case or its data is missing, so construction can fail here.
			miDat = new MISBDdata(iStore, "Inject Protons", "ColliderShot", "I:SBD04", true);
			Case acc = new Case("ColliderShot",  "Inject Protons");
			Variable tt1 = new Variable(acc,   "I:P1ING");			 
			// The field keeps the value object returned by the store, not the request variable,
			// because outRes1 reads values from it.
			MIFBI  = myStore.getValueOfVariable(tt1);
			Variable tt2 = new Variable(new Case("ColliderShot",  "Inject Protons"),   "C:FBIPNG");			 
			TeVFBI= myStore.getValueOfVariable(tt2);
		}
		else
			{
			tevDat = new TeVSBDdata(iStore, "Inject Pbars", "ColliderShot", false);
			miDat = new MISBDdata(iStore, "Inject Pbars", "ColliderShot", "I:SBD04", false);
 			Case acc = new Case("ColliderShot",  "Inject Pbars");
			Variable tt1 = new Variable(acc,   "I:A1ING");			 
			MIFBI  = myStore.getValueOfVariable(tt1);
			Variable tt2 = new Variable(new Case("ColliderShot",  "Inject Pbars"),   "C:FBIANG");			 
			TeVFBI= myStore.getValueOfVariable(tt2);
			}

	}

   public void outRes1()
	   {// output the Store data 
	   // A missing data object yields no row and no file.
	   if(tevDat == null) return;
	   if(miDat == null) return;
	   String text = "Store \t bunch ";
	   text = text + "\t MIRmsLength \t TeVLength \t MIIntensity \t TeVIntensity ";
	   text = text + "\t MIFBIInt \t TeVFBIInt ";
	   text = text + "\t TeVdPoP \t s-TevDpOp \t MIEmitt \t TeVEmitt ";
	   text = text +"\n";
 		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(3);
 		NumberFormat nf5 = NumberFormat.getNumberInstance();
		nf5.setMaximumFractionDigits(5);
	   String  dirPath = "C:\\SDA\\data8\\MItoTeVSBD1\\";
	   String file00 = "NoTitle";
	   // Store "1955" with antiprotons gives the file name "Ap-v11955.txt".
	   if(amProton) {
		   file00 = "Pr-v2" + theStore +  ".txt";
	   } else {
		   file00 = "Ap-v1" + theStore +  ".txt";
	   }
		   
	  	  // Mi data 
		double [] MIrmsBl  = miDat.getSig();
	  	// Tev data 
		  double [] [] TeVrmsBl  = tevDat.getWidth();

		  // Mi Intencity  
		  double [] MIrmsInt  = miDat.getInt();

		  // Tev Intencity 
		  double [] [] TeVrmsInt  = tevDat.getInt();

		  // TeV dp/p and its error
	    	double [][] TeVdPoP = tevDat.getDpopRec();
			double [][] sTeVdPoP = tevDat.getDpopNonLinErr();
		  // MI emittance data
		  double [] MIemit = miDat.getEmit();
		  // TeV emittance data
	    	double [][]  TeVemit  = tevDat.getLEmit();
	    	// injection set for each pbar bunch
	    	int [] pbarBunchInjectionSets = {1,1,1,1,4,4,4,4,7,7,7,7,2,2,2,2,5,5,5,5,8,8,8,8,3,3,3,3,6,6,6,6,9,9,9,9};
	    	// MI values are indexed by bunch 0..35. Tevatron values are indexed by injection set
	    	// and then bunch number jb+1.
	    	for(int jb=0; jb < numBunch; jb++)
	    	{
	    		text = text + " " + theStore +"\t" +  jb;
	    		text = text + "\t " + nf.format(MIrmsBl[jb]);
	    		// For protons, bunch jb was injected in set jb+1, so jb=0 uses set 1. For
	    		// antiprotons the table decides: jb=12 uses set 2.
	    		int jSet = jb+1;
	    		if(!amProton)
	    		{// get the injection set from the list
	    			jSet = pbarBunchInjectionSets[jb];
	    		}
	    		// Column 0 of the Tevatron arrays is skipped because bunches are numbered from 1.
	    		text = text + "\t " + nf.format(TeVrmsBl[jSet][jb+1]);
	    		text = text + "\t " + nf.format(MIrmsInt[jb]);
	    		text = text + "\t " + nf.format(TeVrmsInt[jSet][jb+1]);
	    		// The MI intensity is looked up by jb+1 for both particle types, while the
	    		// Tevatron intensity on the next line uses jSet.
	    		text = text + "\t" + nf.format(MIFBI.getOneValueInSets(jb+1));
	    		text = text + "\t" + nf.format(TeVFBI.getOneValueArrayInSet(jSet, jb+1));
	    		text = text + "\t" + nf.format(TeVdPoP[jSet][jb+1]);
	    		text = text + "\t" + nf.format(sTeVdPoP[jSet][jb+1]);
	    		text = text + "\t" + nf.format(MIemit[jb]);
	    		text = text + "\t" + nf.format(TeVemit[jSet][jb+1]);
	    		text = text +"\n";
	    	}
		   utilTmp1.spitItOut(dirPath, file00, text);

	    	
		return;
	   }


public static void main(String[] args) 
{
	 
	 // args[0] must hold the store number, or this throws ArrayIndexOutOfBoundsException.
	 System.out.println(" Emitt Blow-up for store " + args[0] + " first, protons");
	 // only antiprotons are processed
	 System.out.println(" Antiproton now ");
	 MItoTeVSBDStudy1 study = new MItoTeVSBDStudy1(args[0], false);
	 study.outRes1();
}
}
