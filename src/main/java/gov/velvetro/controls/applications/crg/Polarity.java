/*
 * Defines a polarity group of twenty-one physics parameters and twenty-one cards, with no
 * calculation coefficients. initGroup registers both tables through the inherited helpers, and
 * readCalcDb only logs. For one ramp, calculate gathers each parameter's ramp data in physicsList
 * order. It then copies every slot's input value unchanged into the card at the same index of
 * cardList. Which card receives which parameter therefore depends only on list position. The
 * method logs each ramp, card and slot as it goes.
 */
package gov.velvetro.controls.applications.crg;

import java.util.ArrayList;
import java.util.Iterator;

public class Polarity extends Group {
	/**
	 * Ids run 1 to 21 but do not follow the row order of PHYSICS_PARAMS. B17HSP is 7 and B11HSP is
	 * 8, and A17HSP is last at 21.
	 */
	public static final int POL_B0Q5   =  1;
	public static final int POL_D0Q5   =  2;
	public static final int POL_AQ0    =  3;
	public static final int POL_CQ0    =  4;
	public static final int POL_BQ0    =  5;
	public static final int POL_DQ0    =  6;
	public static final int POL_B17HSP =  7;
	public static final int POL_B11HSP =  8;
	public static final int POL_C49HSP =  9;
	public static final int POL_D11HSP = 10;
	public static final int POL_D48HSP = 11;
	public static final int POL_A49HSP = 12;
	public static final int POL_B11VSP = 13;
	public static final int POL_C17VSP = 14;
	public static final int POL_C49VSP = 15;
	public static final int POL_D11VSP = 16;
	public static final int POL_D17VSP = 17;
	public static final int POL_A17VSP = 18;
	public static final int POL_A49VSP = 19;
	public static final int POL_B48VSP = 20;
	public static final int POL_A17HSP = 21;

	/**
	 * calculate pairs parameters and cards by position, so the order of these rows must line up
	 * entry for entry with CARD_NAMES. For example, B11HSP is the seventh row, level with the
	 * seventh card name C:B1HSP.
	 */
	private static final Object[][] PHYSICS_PARAMS = {
	  { new Integer(POL_B0Q5),   "B0Q5P" },
	  { new Integer(POL_D0Q5),   "D0Q5P" },
	  { new Integer(POL_AQ0),    "AQ0P"  },
	  { new Integer(POL_CQ0),    "CQ0P"  },
	  { new Integer(POL_BQ0),    "BQ0P"  },
	  { new Integer(POL_DQ0),    "DQ0P"  },
	  { new Integer(POL_B11HSP), "B11HSP" },
	  { new Integer(POL_B17HSP), "B17HSP" },
	  { new Integer(POL_C49HSP), "C49HSP" },
	  { new Integer(POL_D11HSP), "D11HSP" },
	  { new Integer(POL_D48HSP), "D48HSP" },
	  { new Integer(POL_A17HSP), "A17HSP" },
	  { new Integer(POL_A49HSP), "A49HSP" },
	  { new Integer(POL_B11VSP), "B11VSP" },
	  { new Integer(POL_B48VSP), "B48VSP" },
	  { new Integer(POL_C17VSP), "C17VSP" },
	  { new Integer(POL_C49VSP), "C49VSP" },
	  { new Integer(POL_D11VSP), "D11VSP" },
	  { new Integer(POL_D17VSP), "D17VSP" },
	  { new Integer(POL_A17VSP), "A17VSP" },
	  { new Integer(POL_A49VSP), "A49VSP" } };

  private static final String C_B0Q5P = "C:B0Q5P";
  private static final String C_D0Q5P = "C:D0Q5P";
  private static final String C_AQ0P  = "C:AQ0P";
  private static final String C_CQ0P  = "C:CQ0P";
  private static final String C_BQ0P  = "C:BQ0P";
  private static final String C_DQ0P  = "C:DQ0P";
  private static final String C_B1HSP = "C:B1HSP";
  private static final String C_B7HSP = "C:B7HSP";
  private static final String C_C4HSP = "C:C4HSP";
  private static final String C_D1HSP = "C:D1HSP";
  private static final String C_D4HSP = "C:D4HSP";
  private static final String C_A7HSP = "C:A7HSP";
  private static final String C_A4HSP = "C:A4HSP";
  private static final String C_B1VSP = "C:B1VSP";
  private static final String C_B4VSP = "C:B4VSP";
  private static final String C_C7VSP = "C:C7VSP";
  private static final String C_C4VSP = "C:C4VSP";
  private static final String C_D1VSP = "C:D1VSP";
  private static final String C_D7VSP = "C:D7VSP";
  private static final String C_A7VSP = "C:A7VSP";
  private static final String C_A4VSP = "C:A4VSP";

  /**
   * Twenty-one names, the same count as PHYSICS_PARAMS. calculate loops over cardList, so the card
   * order sets the output order.
   */
  private static final String[] CARD_NAMES = {
    C_B0Q5P, C_D0Q5P, C_AQ0P,  C_CQ0P,  C_BQ0P,
    C_DQ0P,  C_B1HSP, C_B7HSP, C_C4HSP, C_D1HSP,
    C_D4HSP, C_A7HSP, C_A4HSP, C_B1VSP, C_B4VSP,
    C_C7VSP, C_C4VSP, C_D1VSP, C_D7VSP, C_A7VSP,
    C_A4VSP };

  /**
   * Returned by getNumCalcParams. No coefficients are read, and calculate uses none.
   */
  protected final int NUM_CH_CALC_PARAMS = 0;

	// ***************************************************************
	// *                   Constructor                               *
	// ***************************************************************
	public Polarity(int fileNumber, int id, String name) {
		super(fileNumber, id, name);
		hasCopyFtoG = false;
	}
	// ***************************************************************
	// *                    Initialize Group                         *
	// ***************************************************************
	protected void initGroup() {
		Util.pln("In Polarity.initGroup...");
		//  Put Group's parameters and power supplies into lookup table
		addToPhysics(PHYSICS_PARAMS);
		addToCards(CARD_NAMES);
	}
	// ***************************************************************
	// *     Read Chromaticity Calculation Coefficients from db      *
	// ***************************************************************
	protected void readCalcDb() {
		// Leaves chCalcList and chCalcSaved untouched.
		if(debug) Util.pln("In Polarity.readCalcDb()...NUM_CH_CALC_PARAMS = " + NUM_CH_CALC_PARAMS);
	}
	// ***************************************************************
	// *       Calculate card outputs from physics quantities        *
	// ***************************************************************
	protected boolean calculate(int rampId) {
		boolean status = true;
		Iterator<Physics> j;
		PhysicsRampData prd;
		Physics p;
		Card c;
		int slot;
		double inputData, outputData;
		// Resolved through the current file. Its slot count bounds the slot loop, and its name
		// appears in the log lines.
		Ramp r = CRG.getCurrentFile().getRamp(rampId);
		ArrayList<PhysicsRampData> prdList = new ArrayList<PhysicsRampData>();

		Util.pln("\n...in Polarity.calculate()...");
		Util.pln("Ramp " + r.getName());
		//  Put pointer to each physics ramp data object for this ramp into array
		j = physicsList.iterator();
		while(j.hasNext()) {
			p = j.next();
			prd = getPhysicsRampData(p.getId(), rampId);
			prdList.add(prd);
		}
		//  Cycle through all power supplies
		for(int i=0 ; i<cardList.size() ; i++) {
			prd = prdList.get(i);
			c = cardList.get(i);
			Util.pln("\nCalculating output data for " + c.getName());
			Util.pln("\tRamp = " + r.getName());
			Card.CardRampData crd = c.getRampData(rampId);
			//  Do the calculation for this quantity, rampId and slot here
			for(slot=0 ; slot<r.getNumSlots() ; slot++) {
				inputData = prd.getInputData(slot);

				// A straight copy: no coefficient, offset or scaling is applied.
				outputData = inputData;

				crd.setSlotData(slot, outputData);
				Util.pln("Slot " + slot + "   input = " + inputData +
				            "   Output = " + crd.getSlotOutput(slot));
			}
		}

		// Nothing in the method sets status to false, so it always returns true.
		return status;
	}
	// ***************************************************************
	// *                  Get Number Of Parameters In Calc Equations *
	// ***************************************************************
	public int getNumCalcParams() {
		return NUM_CH_CALC_PARAMS;
	}
}
