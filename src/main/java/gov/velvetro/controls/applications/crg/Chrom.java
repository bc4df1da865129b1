/*
 * Computes chromaticity-correction outputs for two section cards, T:SF and T:SD, from each ramp
 * slot's horizontal and vertical chromaticity inputs, using 25 constants from the calculation
 * database. readCalcDb must run before calculate, because it builds calcParams from chCalcList.
 * calculate then walks the ramp's slots. For energy ramps it adds energy-dependent offsets, a
 * fifth-order <b2> polynomial and a 1/E term; other ramps use only the two linear terms.
 * CalcParamPanel lays out one editable field per constant, in the same index order CalcParams
 * uses, and updatePanel copies chCalcList into those fields.
 */
package gov.velvetro.controls.applications.crg;

import gov.velvetro.controls.applications.tevmtn.JFloatField;
import gov.velvetro.controls.tools.UserInterface.PackedGridLayout.PackedGridLayout;

import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class Chrom extends Group {
	public static final int CHROM_CH = 1;	// physics def ids to distinguish API calls
	public static final int CHROM_CV = 2;
	public static final int CHROM_C2HS = 3;	// 2nd order chrom horiz SF sextupoles
	public static final int CHROM_C2HC = 4;	// 2nd order chrom horiz SD sextupoles
	public static final int CHROM_C2VS = 5;	// 2nd order chrom vert SF sextupoles
	public static final int CHROM_C2VC = 6; // 2nd order chrom vert SD sextupoles
	/**
	 * Each row is {id, name}, and addToPhysics receives the rows in this order.
	 */
	private static final Object[][] PHYSICS_PARAMS = { {new Integer(CHROM_CH), "Ch"}, 
		{new Integer(CHROM_CV), "Cv"}, {new Integer(CHROM_C2HS), "C2HS"}, 
		{new Integer(CHROM_C2HC), "C2HC"}, {new Integer(CHROM_C2VS), "C2VS"}, 
		{new Integer(CHROM_C2VC), "C2VC"} };

	public static final String T_SF = "T:SF";	// card names
	public static final String T_SD = "T:SD";

	/**
	 * calculate looks these cards up in cardTable by exactly these names.
	 */
	private static final String CARD_NAMES[] = {T_SF, T_SD};
	/**
	 * Sizes paramF and the updatePanel loop. CalcParams reads indexes 0 through 24, so this count
	 * must reach index 24.
	 */
	protected final int NUM_CH_CALC_PARAMS = 25;  // # of  params in ACNET for the linear equations

	/**
	 * Null until readCalcDb runs. calculate reads its fields on every slot, so it needs readCalcDb
	 * to have run first.
	 */
	private Chrom.CalcParams calcParams;
	
	public Chrom(int fileNumber, int id, String name){
		super(fileNumber, id, name);
		hasCopyFtoG = true;
	}

	protected void initGroup(){
		Util.pln("In Chrom.initGroup...");
		addToPhysics(PHYSICS_PARAMS);  // defined at top

		// add section card names - these need to be in ACNET for this to work
		addToCards(CARD_NAMES);
	}
	
	/**
	 * Fills both cards' per-slot outputs for the given ramp. The returned status is never set to
	 * false here, so it stays true.
	 */
	protected boolean calculate(int RAMP_ID){
		boolean status = true;     // assume success

		// The ramp comes from CRG's current file, but the card output arrays were sized from the
		// group's file in createOutputData. Both must hold this ramp with the same slot count, or
		// setSlotData goes out of range.
		Ramp r = CRG.getCurrentFile().getRamp(RAMP_ID);
		ArrayList<Double> chCalcList = new ArrayList<Double>();

		Util.pln("\n...in Chrom.calculate()...");
		Util.pln("Ramp " + r.getName());
		
		// get different physics inputs
		PhysicsRampData chPhysics = getPhysicsRampData(CHROM_CH, RAMP_ID);
		PhysicsRampData cvPhysics = getPhysicsRampData(CHROM_CV, RAMP_ID);

		// get different section cards
		Card sfCard = cardTable.get(T_SF);
		Card sdCard = cardTable.get(T_SD);
		// This is null if createOutputData did not set up this ramp id, and then setSlotData below
		// throws NullPointerException.
		Card.CardRampData sfOutputData = sfCard.getRampData(RAMP_ID);
		Card.CardRampData sdOutputData = sdCard.getRampData(RAMP_ID);

		double dch, dcv, b2;
		double ch = 0, cv=0;
		double energy;

		for (int slot=0; slot<r.getNumSlots(); slot++){
			// For example, a slot energy of 980 gives 0.98.
			energy = r.getSlotEnergy(slot)/1000;	// energy in TeV
			Util.pln("\nSlot " + slot + "  energy = " + energy + " TeV"); 
	
			// energy dependent functions for PS composite response
			if (r.isEnergyRamp()) {
				// Adds a quadratic in E to the input. With input 1, A 0.5, B 2, C 1 and E 0.98,
				// dch = 1 + 0.5 + 1.96 + 0.9604 = 4.4204.
				dch = (chPhysics.getInputData(slot) + calcParams.dch_A + calcParams.dch_B*energy + calcParams.dch_C*energy*energy); // normalized dch
				Util.pln("\tdch = " + dch);
				
				dcv = (cvPhysics.getInputData(slot) + calcParams.dcv_A + calcParams.dcv_B*energy + calcParams.dcv_C*energy*energy); // normalized dcv
				Util.pln("\tdcv = " + dcv);
				
				// SFA/SD = Ch * dCh  +  Ch * dCv  +   Ch / E   +   Ch * <b2>
				// SFB/SF = Cv * dCh  +  Cv * dCv  +   Cv / E   +   Cv * <b2>
				
				// energy dependent b2 (running <b2>)
				b2 = (calcParams.b2_A + energy*(calcParams.b2_B + energy*(calcParams.b2_C + energy*(calcParams.b2_D + energy*(calcParams.b2_E + energy*calcParams.b2_F)))));
				Util.pln("\tb2 = " + b2);
				
				// <b2> above is evaluated in nested form, so it equals b2_A + b2_B*E + ... +
				// b2_F*E^5. The outer energy factor turns ch_C/energy into a plain ch_C, giving ch
				// = E*(ch_A*dch + ch_B*dcv + ch_D*b2) + ch_C. A slot at energy 0 gives NaN,
				// because ch_C/0 is infinite or NaN and multiplying by 0 makes it NaN.
				ch = energy*(calcParams.ch_A*dch + calcParams.ch_B*dcv + calcParams.ch_C/energy + calcParams.ch_D*b2);
				// Same form with the cv constants and the sign flipped, which matches the panel's
				// "-I( Cv ) / E" row.
				cv = -energy*(calcParams.cv_A*dch + calcParams.cv_B*dcv + calcParams.cv_C/energy + calcParams.cv_D*b2);
			}
			else {
				// Other ramps skip the offsets, <b2> and the 1/E term, and scale only the two
				// linear terms by energy.
				dch = chPhysics.getInputData(slot); // normalized dch
				dcv = cvPhysics.getInputData(slot); // normalized dcv
				ch = energy*(calcParams.ch_A*dch + calcParams.ch_B*dcv);
				cv = -energy*(calcParams.cv_A*dch + calcParams.cv_B*dcv);
			}
				
			// Ch goes to T:SF and Cv to T:SD, and setSlotData narrows each one to float.
			sfOutputData.setSlotData(slot, ch);
			sdOutputData.setSlotData(slot, cv);
			Util.pln("Slot " + slot + "  " + T_SF + "   Output = " + sfOutputData.getSlotOutput(slot));
			Util.pln("Slot " + slot + "  " + T_SD + "   Output = " + sdOutputData.getSlotOutput(slot));
		}
		
		return status;
	}
	
	protected void readCalcDb(){
		if (debug) Util.pln("In Chrom.readCalcDb()...");
		// calcParams is built from chCalcList after the base read. Its constants are copied into
		// fields, so later edits to the list reach calculate only after readCalcDb runs again.
		super.readCalcDb();
		calcParams = new CalcParams(chCalcList);  // calcs specific to Chrom group
	}

		
	// functions for entering constants to the calculation
	public int getNumCalcParams(){
		return NUM_CH_CALC_PARAMS;
	}
		
	protected Group.CalcParamPanel getCalcParamPanel() {
		// Built once on first use, so repeated calls return the same panel and its fields.
		if (calcParamP == null) {
			calcParamP = new CalcParamPanel();
		}
		return calcParamP;
	}

	protected class CalcParamPanel extends Group.CalcParamPanel {
		private static final long serialVersionUID = 1L;
		JFloatField[] paramF;	// calculation constants
		protected CalcParamPanel() {
			super();
			// There is one field per constant, and field j edits constant j, in the same order as
			// the index table in CalcParams.
			paramF = new JFloatField[NUM_CH_CALC_PARAMS];
			for (int j=0; j<NUM_CH_CALC_PARAMS; j++) {
				paramF[j] = GroupCalcConstantsFrame.makeFloatField();

			}

			setLayout(new PackedGridLayout(0, 1, 0, 10, 3));
			
			JPanel panel1 = new JPanel();
			// Each equation row below adds 12 components, blank labels included, to match the 12
			// given here.
			panel1.setLayout(new PackedGridLayout(0, 12, 0, 15, 1));
			panel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			//	Ch
			panel1.add(new JLabel("dCh =  ", SwingConstants.RIGHT));
			// Fields 0 to 2 are dch_A, dch_B and dch_C; fields 3 to 5 below are the matching dcv
			// constants.
			panel1.add(paramF[0]);
			panel1.add(new JLabel());
			panel1.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel1.add(paramF[1]);
			panel1.add(new JLabel(" * E "));
			panel1.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel1.add(paramF[2]);
			panel1.add(new JLabel(" * E^2 "));
			panel1.add(new JLabel("  + Ch", SwingConstants.RIGHT));
			panel1.add(new JLabel());
			panel1.add(new JLabel());
			
			// Cv
			panel1.add(new JLabel("dCv =  ", SwingConstants.RIGHT));
			panel1.add(paramF[3]);
			panel1.add(new JLabel());
			panel1.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel1.add(paramF[4]);
			panel1.add(new JLabel(" * E "));
			panel1.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel1.add(paramF[5]);
			panel1.add(new JLabel(" * E^2 "));
			panel1.add(new JLabel("  + Cv", SwingConstants.RIGHT));
			panel1.add(new JLabel());
			panel1.add(new JLabel());
			
			// panel 3 - sextupole hysteresis averages
			JPanel panel3 = new JPanel();
			panel3.setLayout(new PackedGridLayout(0, 9, 0, 15, 1));
			panel3.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			//	b2
			panel3.add(new JLabel("<b2> = ", SwingConstants.RIGHT));
			// Fields 6 to 11 are b2_A to b2_F, the <b2> coefficients for E^0 to E^5.
			panel3.add(paramF[6]);
			panel3.add(new JLabel());
			panel3.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel3.add(paramF[7]);
			panel3.add(new JLabel(" * E "));
			panel3.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel3.add(paramF[8]);
			panel3.add(new JLabel(" * E^2 "));
			panel3.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel3.add(paramF[9]);
			panel3.add(new JLabel(" * E^3 "));
			panel3.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel3.add(paramF[10]);
			panel3.add(new JLabel(" * E^4 "));
			panel3.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel3.add(paramF[11]);
			panel3.add(new JLabel(" * E^5 "));
			
			// 	b2min
			JPanel panel4 = new JPanel();
			panel4.setLayout(new PackedGridLayout(1, 0, 0, 15, 1));
			panel4.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			panel4.add(new JLabel("b2min = ", SwingConstants.RIGHT));
			// Fields 12 to 14 are b2min_A, b2min_B and b2min_C; field 15 below is ave_b2min_A.
			panel4.add(paramF[12]);
			panel4.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel4.add(paramF[13]);
			panel4.add(new JLabel(" * ", SwingConstants.CENTER));
			panel4.add(new JLabel("ln(", SwingConstants.RIGHT));
			panel4.add(paramF[14]);
			panel4.add(new JLabel(")"));

			//	b2min ave
			JPanel panel5 = new JPanel();
			panel5.setLayout(new PackedGridLayout(1, 0, 0, 15, 0));
			panel5.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			panel5.add(new JLabel("<b2min> = ", SwingConstants.RIGHT));
			panel5.add(paramF[15]);
			panel5.add(new JLabel());

			// panel 2 and final text
	
			JPanel panel2 = new JPanel();
			panel2.setLayout(new PackedGridLayout(0, 12, 0, 15, 1));
			panel2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			// SFA/SD = Ch dch + Ch * dCv + Ch/E + Ch*b2
			panel2.add(new JLabel("I( Ch ) / E = ", SwingConstants.RIGHT));
			// Fields 16 to 19 are ch_A to ch_D, and fields 20 to 23 below are cv_A to cv_D, the
			// coefficients calculate scales by energy.
			panel2.add(paramF[16]);
			panel2.add(new JLabel(" * dCh "));
			panel2.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel2.add(paramF[17]);
			panel2.add(new JLabel(" * dCv "));
			panel2.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel2.add(paramF[18]);
			panel2.add(new JLabel(" / E "));
			panel2.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel2.add(paramF[19]);
			panel2.add(new JLabel(" <b2>"));
			
			// SFB/SF = -Cv dch - Cv * dCv - (Cv/E) + Cv*b2
			panel2.add(new JLabel("-I( Cv ) / E = ", SwingConstants.RIGHT));
			panel2.add(paramF[20]);
			panel2.add(new JLabel(" * dCh "));
			panel2.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel2.add(paramF[21]);
			panel2.add(new JLabel(" * dCv "));
			panel2.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel2.add(paramF[22]);
			panel2.add(new JLabel(" / E "));
			panel2.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel2.add(paramF[23]);
			panel2.add(new JLabel(" <b2>"));
	
			// panel 6 - 2nd order chrom conversion
			JPanel panel6 = new JPanel();
			panel6.setLayout(new PackedGridLayout(0, 3, 0, 15, 1));
			panel6.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			// c2_conv:
			panel6.add(new JLabel("2nd order chrom sextupole conversion:  c2_conv = "));
			// Field 24 is c2_conv.
			panel6.add(paramF[24]);
			panel6.add(new JLabel( "[Amps/(units/100)]", SwingConstants.CENTER));

			// add each string of widgets separately
			panel6.add(new JLabel("I(SFE2U/D) = c2_conv * C2HS", SwingConstants.RIGHT));
			panel6.add(new JLabel());
			panel6.add(new JLabel("I(SFA/C2U/D) = c2_conv * C2HC", SwingConstants.LEFT));
			
			panel6.add(new JLabel("I(SDE2U/D) = c2_conv * C2VS", SwingConstants.RIGHT));
			panel6.add(new JLabel());
			panel6.add(new JLabel("I(SDA/C2U/D) = c2_conv * C2VC", SwingConstants.LEFT));

			add(new JLabel("E is energy in TeV", SwingConstants.CENTER));
			add(panel1);
			add(new JLabel());  // spacer
			add(new JLabel("Energy-dependent hysteresis curve for sextupole component in dipoles", 
					SwingConstants.CENTER));
			add(panel3);
			add(new JLabel());	// spacer
			add(new JLabel("Algorithm for calculation of time-dependent b2 at constant energy", SwingConstants.CENTER));
			add(panel4);
			add(new JLabel("Program input parameter for an average value of b2 min",
					SwingConstants.CENTER));
			add(panel5);
			add(new JLabel());	// spacer
			add(panel2);
			add(new JLabel());	// spacer
			add(panel6);
		}

		protected void updatePanel() {
			for (int j=0; j<NUM_CH_CALC_PARAMS; j++) {
				// Element j of chCalcList goes to field j, so the list must hold at least
				// NUM_CH_CALC_PARAMS values. Each value is shown as a float.
				paramF[j].setText((chCalcList.get(j)).floatValue());
			}
		}
	}

	//=========================================  data element classes
	private class CalcParams extends Group.CalcParams {
		/**
		 * These are positions in the constants list, and they must match the field order in
		 * CalcParamPanel.
		 */
		static final int DCH_A=0, DCH_B=1, DCH_C=2;
		static final int DCV_A=3, DCV_B=4, DCV_C=5;
		static final int B2_A=6, B2_B=7, B2_C=8, B2_D=9, B2_E=10, B2_F=11;
		static final int B2MIN_A=12, B2MIN_B=13, B2MIN_C=14, AVE_B2MIN_A=15;
		static final int CH_A=16, CH_B=17, CH_C=18, CH_D=19;
		static final int CV_A=20, CV_B=21, CV_C=22, CV_D=23;
		static final int C2_CONV=24;

		double dch_A, dch_B, dch_C;
		double dcv_A, dcv_B, dcv_C;
		double b2_A, b2_B, b2_C, b2_D, b2_E, b2_F;
		double b2min_A, b2min_B, b2min_C, ave_b2min_A;
		double ch_A, ch_B, ch_C, ch_D;
		double cv_A, cv_B, cv_C, cv_D;
		double c2_conv;

		/**
		 * Reads each constant once by its index, so calculate uses the values that were in the
		 * list when readCalcDb built this object.
		 */
		CalcParams(ArrayList<Double> calcParamList) {
			super();
			dch_A = getCalcParam(calcParamList, DCH_A);
			dch_B = getCalcParam(calcParamList, DCH_B);
			dch_C = getCalcParam(calcParamList, DCH_C);
			dcv_A = getCalcParam(calcParamList, DCV_A);
			dcv_B = getCalcParam(calcParamList, DCV_B);
			dcv_C = getCalcParam(calcParamList, DCV_C);
			b2_A = getCalcParam(calcParamList, B2_A);
			b2_B = getCalcParam(calcParamList, B2_B);
			b2_C = getCalcParam(calcParamList, B2_C);
			b2_D = getCalcParam(calcParamList, B2_D);
			b2_E = getCalcParam(calcParamList, B2_E);
			b2_F = getCalcParam(calcParamList, B2_F);
			b2min_A = getCalcParam(calcParamList, B2MIN_A);
			b2min_B = getCalcParam(calcParamList, B2MIN_B);
			b2min_C = getCalcParam(calcParamList, B2MIN_C);
			ave_b2min_A = getCalcParam(calcParamList, AVE_B2MIN_A);
			ch_A = getCalcParam(calcParamList, CH_A);
			ch_B = getCalcParam(calcParamList, CH_B);
			ch_C = getCalcParam(calcParamList, CH_C);
			ch_D = getCalcParam(calcParamList, CH_D);
			cv_A = getCalcParam(calcParamList, CV_A);
			cv_B = getCalcParam(calcParamList, CV_B);
			cv_C = getCalcParam(calcParamList, CV_C);
			cv_D = getCalcParam(calcParamList, CV_D);
			c2_conv =getCalcParam(calcParamList, C2_CONV);
		}
	}
}
