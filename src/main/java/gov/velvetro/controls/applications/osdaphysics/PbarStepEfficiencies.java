/*
 * Collects a fixed, ordered list of PbarStep efficiency steps and reports their values for a store
 * and bunch, either one step at a time, as per-bunch arrays, or as the running product of all
 * steps. buildList fills theSteps once, at construction. Every query walks that list in the same
 * order, so a step's index is its position in buildList. outResTableSteps writes a tab-separated
 * table for the store given to the constructor, with one row per bunch and a final row of bunch
 * averages.
 */
package gov.velvetro.controls.applications.osdaphysics;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PbarStepEfficiencies {
// This class takes the businees of collecting efficiencies that we think are
// useful..Most of the work is done in PbarStep

   private String theStore    = null; 
   /**
    * Filled only by buildList. Its order sets the step indices used by the int-based getters and
    * the column order of the table.
    */
   private List theSteps;
   private Util1 utilTmp = new Util1();
   /**
    * Bunches are numbered 0 to 35 in every per-bunch loop here.
    */
   private static final int numBunch = 36;
	
	/**
	 * Leaves theStore null, so outResTableSteps refuses to run on this instance, though the
	 * getters that take a store still work.
	 */
	public PbarStepEfficiencies( ) {
		buildList();
	}
	
	public PbarStepEfficiencies( String aStore) {
		buildList();
		theStore = aStore;
	}


	public void printListOfNames( ){
		PbarStep s;
		int ils = 0;
		Iterator it = theSteps.iterator();
		while( it.hasNext() ) {
			s = (PbarStep)it.next();
			System.out.println("Step number  "+ils+"  "+s.getName() );
			ils++;
		}	
	}
	/**
	 * Prints each step value with its index, then the product of all of them, including any -1
	 * that a step returns.
	 */
	public void printListOfNamesAndValues( String aStore, int jb){
		
		PbarStep s;
		double r;
		int ils = 0;
		double rInt = 1.0;
		Iterator it = theSteps.iterator();
		while( it.hasNext() ) {
			s = (PbarStep)it.next();
			r = s.getResult( aStore, jb);
			System.out.println("Step number  "+ils+s.getName() + " = "+r);
			rInt *= r;
			ils++;
		}	
		System.out.println(" Overall Efficiency " +rInt);
	}
	/**
	 * Returns one slot per step plus one more; with the nine steps of buildList, indexes 0 to 8
	 * hold the step values and index 9 holds their product.
	 */
	public double[] getStepValues( String aStore, int jb){
		
		PbarStep s;
		double rInt = 1.0;
		double[] vs = new double[theSteps.size()+1];
		int ils = 0;
		Iterator it = theSteps.iterator();
		while( it.hasNext() ) {
			s = (PbarStep)it.next();
			vs[ils] = s.getResult( aStore, jb);
			rInt *= vs[ils];
			ils++;
		}	
		vs[theSteps.size()] = rInt;
		return vs;
	}
	/**
	 * The name match ignores case, and name must not be null. "Overall" is checked first, so a
	 * step with that name could never be picked by name.
	 */
	public double getOneStepValue( String aStore, String name, int jb) {
	
		PbarStep s;
		double r;
		if( name.equalsIgnoreCase( "Overall") ) {
			double rInt = 1.0;
			Iterator it = theSteps.iterator();
			while( it.hasNext() ) {
				s = (PbarStep)it.next();
				r = s.getResult( aStore, jb);
				rInt *= r;
			}	
			return rInt;
		}
		else {
			Iterator it = theSteps.iterator();
			while( it.hasNext() ) {
				s = (PbarStep)it.next();
				if( s.getName().equalsIgnoreCase(name)) {
					return s.getResult( aStore, jb);
				}
			}
		}
		// Returned when no step name matches.
		return -1.;
	}
	/**
	 * iList is a position in buildList's order; an out-of-range index makes theSteps.get throw.
	 */
	public double getOneStepValue( String aStore, int iList, int jb) {
	
		PbarStep s;
		s = (PbarStep)theSteps.get( iList);		
		
		return s.getResult( aStore, jb);
	}
	/**
	 * Gives the named step's value for each of the 36 bunches, or the per-bunch product of all
	 * steps for "Overall".
	 */
	public double[] getOneStepAllValues( String aStore, String name){
		PbarStep s;
		double[] vs = new double[numBunch];
		if( name.equalsIgnoreCase( "Overall") ) {
			for(int jb=0; jb<numBunch; jb++){vs[jb] = 1.0;}
			Iterator it = theSteps.iterator();
			while( it.hasNext() ) {
				s = (PbarStep)it.next();
				for(int jb=0; jb<numBunch; jb++) {
					vs[jb] *= s.getResult( aStore, jb);
				}				
			}	
			return vs;
		}
		else {
			Iterator it = theSteps.iterator();
			while( it.hasNext() ) {
				s = (PbarStep)it.next();
				
				if( s.getName().equalsIgnoreCase(name)) {
					for(int jb=0; jb<numBunch; jb++) {
						vs[jb] = s.getResult( aStore, jb);
					}
					return vs;
				}
			}
		}
		// No step matched, so every bunch is set to -1.
		for(int jb=0; jb<numBunch; jb++) { vs[jb] = -1.;}
		return vs;
	}
	/**
	 * Same as getOneStepAllValues but selects the step by list position.
	 */
	public double[] getOneStepValues( String aStore, int iList) {
	
		PbarStep s;
		double[] vs = new double[numBunch];
	
		s = (PbarStep)theSteps.get( iList);		
		
		for(int jb=0; jb<numBunch; jb++) {
			vs[jb] = s.getResult( aStore, jb);
		}
		return vs;
	}
	
	public void outResTableSteps( String dirPath, String fileName) {
		double vv;
		PbarStep s1;
		// The table always uses the store given to the constructor, never a parameter.
		if( theStore == null ) {
			System.out.println(" Must be constructed with a Store ");
			return;
		}
		String text = " Store \t bunchNum";
		Iterator it = theSteps.iterator();
		while( it.hasNext() ) {
			s1 = (PbarStep)it.next();
			text += "\t"+ s1.getName();
		}
		text +="\t  Overall Booster -> Low Beta";
		text += "\n";
		
		// The default-locale format rounds every value to at most three decimals.
		NumberFormat nf=NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(3);
		double vOver;
		for(int jb=0; jb<numBunch; jb++){
			text += " "+theStore+"\t "+jb;
			vOver = 1.0;
			Iterator it1 = theSteps.iterator();
			while( it1.hasNext() ) {
				s1 = (PbarStep)it1.next();
				vv = s1.getResult( theStore, jb);
				text += "\t"+nf.format( vv);
				// Values of 0.1 or less are left out of the product, so a -1 flag does not flip
				// its sign or zero it; for example, 0.9, -1 and 0.8 give 0.72.
				if( vv > .1 ) vOver*= vv;
			}
			text += "\t"+nf.format(vOver);
			text += "\n";
		}
// Overall
		text += " "+theStore+"\t -1 ";
		vOver = 1.0;
		Iterator it1 = theSteps.iterator();
		while( it1.hasNext() ) {
			double vAver = 0.;
			s1 = (PbarStep)it1.next();
			for(int jb=0; jb<numBunch; jb++){
				vAver += s1.getResult( theStore, jb);
			}
			vAver /= numBunch;
			text += "\t"+nf.format(vAver);
			if( vAver > .1 ) vOver*=vAver;
		}
		text += "\t"+nf.format(vOver);
		text += "\n";
		
		 utilTmp.spitItOut( dirPath, fileName, text);
	}
	/**
	 * Adds nine steps; changing their order changes the indexes and the table columns.
	 */
	private void buildList() {
// This is where efficiency definition are added.

		theSteps = new ArrayList(10);
		theSteps.add( new PbarStep("Accumulator->Main Injector","I:AWGSUM", "A:IBEAMB", "A:IBEAM2", 
										"Transfer pbars from Accum to MI", 
										"Transfer pbars from Accum to MI" ) );
		theSteps.add( new PbarStep("Main Injector Acceleration","I:AKIWG", "I:AKIWG", 
										"Accelerate pbars in the MI", 
										 "Transfer pbars from Accum to MI" ) );
		theSteps.add( new PbarStep("Main Injector Coalescing","I:AKIWG", "I:AKIWG", 
										"Inject Pbars", 
										"Accelerate pbars in the MI" ) );
		theSteps.add( new PbarStep("MI->TeV","C:FBIANG", "I:AKING", 
										"Inject Pbars", 
										"Inject Pbars" ) );
		theSteps.add( new PbarStep("Ramping TeV","C:FBIANG", "C:FBIANG", 
										"Flattop", 
										"Before Ramp" ) );									
		theSteps.add( new PbarStep("Flatop TeV","C:FBIANG", "C:FBIANG", 
										"Flattop", 
										"Acceleration" ) );
		theSteps.add( new PbarStep("Squeezing TeV","C:FBIANG", "C:FBIANG", 
										"Squeeze", 
										"Acceleration" ) );
		theSteps.add( new PbarStep("Set Collision","C:FBIANG", "C:FBIANG", 
										"Initiate Collisions", 
										"Squeeze" ) );
		theSteps.add( new PbarStep("Scraping Beam","C:FBIANG", "C:FBIANG", 
										"Remove Halo", 
										"Initiate Collisions" ) );

	}
	/**
	 * With exactly one argument, writes the table for that store; otherwise writes one table for
	 * each store in the built-in list. Each file is named r-<store>.txt in the fixed directory.
	 */
	public static void main( String[] args) {
		
		String ddPath = "C:\\SDA\\data7\\StepEffPbar\\";
		if( args.length == 1 ) {
			PbarStepEfficiencies e1 = new PbarStepEfficiencies(args[0] );
			String ffName = "r-"+args[0]+".txt";
			e1.outResTableSteps( ddPath, ffName);
		}
		else {
			String[] goodStores = new String[]{"2232", "2234"};

			 for( int ist=0; ist<goodStores.length; ist++){
			 	PbarStepEfficiencies e1 = new PbarStepEfficiencies(goodStores[ist]);
				String ffName = "r-"+goodStores[ist]+".txt";
				 e1.outResTableSteps( ddPath, ffName);
			 }
		 }
	}
}
