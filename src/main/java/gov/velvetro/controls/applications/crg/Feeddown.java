/*
 * Builds a group of twelve physics quantities plus an editor for its calculation constants.
 * initGroup registers each quantity in physicsList and then indexes it by id in physicsTable.
 * readCalcDb runs the inherited read and then maps chCalcList positions onto named CalcParams
 * fields. CalcParamPanel, created once on demand, lays out one float field per constant in three
 * formula sections. Its updatePanel copies chCalcList into those fields by position, so the
 * CalcParams index constants tie list positions, fields and labels together.
 */
package gov.velvetro.controls.applications.crg;

import gov.velvetro.controls.applications.tevmtn.JFloatField;
import gov.velvetro.controls.tools.UserInterface.PackedGridLayout.PackedGridLayout;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Feeddown extends Group {	
	/**
	 * Physics ids run 1 to 12 and each is unique. Each one keys its quantity in physicsTable.
	 */
	public static final int FEEDDOWN_DQH = 1, FEEDDOWN_DQV = 2, FEEDDOWN_SQ = 3, FEEDDOWN_SQ0 = 4,
		FEEDDOWN_DQHC = 5, FEEDDOWN_DQVC = 6, FEEDDOWN_SQC = 7, FEEDDOWN_SQ0C = 8, 
		FEEDDOWN_S6A0 = 9, FEEDDOWN_S6_OFFSET = 10, FEEDDOWN_S2_COLL = 11, FEEDDOWN_S6_COLL = 12;

	/**
	 * The count is 33 because the CalcParams indexes run from 0 through 32 (IS6A0). Both the field
	 * array and the updatePanel loop are sized by it.
	 */
	protected final int NUM_CH_CALC_PARAMS = 33;

	public Feeddown(int fileNumber, int id, String name) {
		super(fileNumber, id, name);
		// The flag is assigned after super(...), so it overrides the base constructor's value;
		// this group sets true where the two F0 groups set false.
		hasCopyFtoG = true;
	}
	
	protected void initGroup() {
		Util.pln("In Feeddown.initGroup...");
		Physics p;
		
		// create physics objects for this group
        physicsList.add(p = new Physics(id,  FEEDDOWN_DQH, "dQhInj"));
        physicsList.add(p = new Physics(id,  FEEDDOWN_DQV, "dQvInj"));
        physicsList.add(p = new Physics(id,  FEEDDOWN_SQ, "dsqInj"));
        physicsList.add(p = new Physics(id,  FEEDDOWN_SQ0, "dsq0Inj"));
        physicsList.add(p = new Physics(id,  FEEDDOWN_DQHC, "dQhCol"));
        physicsList.add(p = new Physics(id,  FEEDDOWN_DQVC, "dQvCol"));
        physicsList.add(p = new Physics(id,  FEEDDOWN_SQC, "dsqCol"));
        physicsList.add(p = new Physics(id,  FEEDDOWN_SQ0C, "dsq0Col"));
        physicsList.add(p = new Physics(id,  FEEDDOWN_S6A0, "S6@A0"));
        physicsList.add(p = new Physics(id,  FEEDDOWN_S6_OFFSET, "S6_OFF"));
        physicsList.add(p = new Physics(id,  FEEDDOWN_S2_COLL, "S2_COLL"));
        physicsList.add(p = new Physics(id,  FEEDDOWN_S6_COLL, "S6_COLL"));
		
		// create hash table of all physics quantities in this group keyed by the physics identifier
		Iterator<Physics> j = physicsList.iterator();
		// The loop boxes each id as an Integer key, so lookups by these FEEDDOWN constants return
		// the matching Physics.
		while (j.hasNext()) {
			p = j.next();
			physicsTable.put(new Integer(p.getId()), p);
		}		
	}
	
	/**
	 * Names the positions of chCalcList. Each constant is both the list index read into a field
	 * and the slot in paramF that shows it.
	 */
	private class CalcParams extends Group.CalcParams {
		/**
		 * Indexes 0 to 31 form eight blocks of four, one block per formula row, in the order dQx,
		 * dQy, dSq, dSq0. IS6A0 is the last slot, 32.
		 */
		static final int S1I_DQXI = 0, S1I_DQYI = 1, S1I_DSQI = 2, S1I_DSQ0I = 3, 
			S2_DQXI = 4, S2_DQYI = 5, S2_DSQI = 6, S2_DSQ0I = 7, 
			S3_DQXI = 8, S3_DQYI = 9, S3_DSQI = 10, S3_DSQ0I = 11, 
			S6_DQXI = 12, S6_DQYI = 13, S6_DSQI = 14, S6_DSQ0I = 15, 
			S4_DQXC = 16, S4_DQYC = 17, S4_DSQC = 18, S4_DSQ0C = 19, 
			S5_DQXC = 20, S5_DQYC = 21, S5_DSQC = 22, S5_DSQ0C = 23, 
			S1C_DQXC = 24, S1C_DQYC = 25, S1C_DSQC = 26, S1C_DSQ0C = 27, 
			S7_DQXC = 28, S7_DQYC = 29, S7_DSQC = 30, S7_DSQ0C = 31,
			IS6A0 = 32;
		
		/**
		 * Each field holds the value read from the index constant of the same name.
		 */
		double s1i_dqxi, s1i_dqyi, s1i_dsqi, s1i_dsq0i, 
			s2_dqxi, s2_dqyi, s2_dsqi, s2_dsq0i, 
			s3_dqxi, s3_dqyi, s3_dsqi, s3_dsq0i, 
			s6_dqxi, s6_dqyi, s6_dsqi, s6_dsq0i, 
			s4_dqxc, s4_dqyc, s4_dsqc, s4_dsq0c, 
			s5_dqxc, s5_dqyc, s5_dsqc, s5_dsq0c, 
			s1c_dqxc, s1c_dqyc, s1c_dsqc, s1c_dsq0c, 
			s7_dqxc, s7_dqyc, s7_dsqc, s7_dsq0c, 
			is6a0; // Warm Sextupole @ A0
		
		/**
		 * Each field is filled by getCalcParam from the given list at its named index. The reads
		 * go in a different order from the fields: the S1C block is read before S4. That does not
		 * change the result, since every read uses its own index.
		 */
		CalcParams(ArrayList<Double> calcParamList) {
			super();
			s1i_dqxi = getCalcParam(calcParamList, S1I_DQXI); 
			s1i_dqyi = getCalcParam(calcParamList, S1I_DQYI); 
			s1i_dsqi = getCalcParam(calcParamList, S1I_DSQI); 
			s1i_dsq0i = getCalcParam(calcParamList, S1I_DSQ0I); 
			s2_dqxi = getCalcParam(calcParamList, S2_DQXI); 
			s2_dqyi = getCalcParam(calcParamList, S2_DQYI); 
			s2_dsqi = getCalcParam(calcParamList, S2_DSQI); 
			s2_dsq0i = getCalcParam(calcParamList, S2_DSQ0I); 
			s3_dqxi = getCalcParam(calcParamList, S3_DQXI); 
			s3_dqyi = getCalcParam(calcParamList, S3_DQYI); 
			s3_dsqi = getCalcParam(calcParamList, S3_DSQI); 
			s3_dsq0i = getCalcParam(calcParamList, S3_DSQ0I); 
			s6_dqxi = getCalcParam(calcParamList, S6_DQXI); 
			s6_dqyi = getCalcParam(calcParamList, S6_DQYI); 
			s6_dsqi = getCalcParam(calcParamList, S6_DSQI); 
			s6_dsq0i = getCalcParam(calcParamList, S6_DSQ0I); 
			s1c_dqxc = getCalcParam(calcParamList, S1C_DQXC);
			s1c_dqyc = getCalcParam(calcParamList, S1C_DQYC);
			s1c_dsqc = getCalcParam(calcParamList, S1C_DSQC);
			s1c_dsq0c = getCalcParam(calcParamList, S1C_DSQ0C);
			s4_dqxc = getCalcParam(calcParamList, S4_DQXC);
			s4_dqyc = getCalcParam(calcParamList, S4_DQYC);
			s4_dsqc = getCalcParam(calcParamList, S4_DSQC);
			s4_dsq0c = getCalcParam(calcParamList, S4_DSQ0C);
			s5_dqxc = getCalcParam(calcParamList, S5_DQXC); 
			s5_dqyc = getCalcParam(calcParamList, S5_DQYC); 
			s5_dsqc = getCalcParam(calcParamList, S5_DSQC); 
			s5_dsq0c = getCalcParam(calcParamList, S5_DSQ0C);  
			s7_dqxc = getCalcParam(calcParamList, S7_DQXC);
			s7_dqyc = getCalcParam(calcParamList, S7_DQYC);
			s7_dsqc = getCalcParam(calcParamList, S7_DSQC); 
			s7_dsq0c = getCalcParam(calcParamList, S7_DSQ0C); 
		}
	}

	/**
	 * The inherited read runs first, so chCalcList holds the data before CalcParams reads it.
	 */
	protected void readCalcDb() {
		if (debug) Util.pln("In Feeddown.readCalcDb()...");
		
		super.readCalcDb();
		new CalcParams(chCalcList);
	}

	/**
	 * This returns 33, matching the number of constant slots the panel creates and refreshes.
	 */
	public int getNumCalcParams() {
		return NUM_CH_CALC_PARAMS;
	}

	/**
	 * The panel is built on the first call only. Later calls return the same instance stored in
	 * calcParamP.
	 */
	protected Group.CalcParamPanel getCalcParamPanel() {
		if (calcParamP == null) calcParamP = new CalcParamPanel();
		return calcParamP;
	}

	protected class CalcParamPanel extends Group.CalcParamPanel {
		private static final long serialVersionUID = 1L;
		/**
		 * One field per constant, indexed by the CalcParams constants, so paramF[j] always shows
		 * chCalcList element j.
		 */
		JFloatField paramF[] = new JFloatField[NUM_CH_CALC_PARAMS];

		protected CalcParamPanel() {
			super();
			// Every field must exist before the layout code below adds it by index. An unfilled
			// slot would add a null component.
			for (int j = 0; j < NUM_CH_CALC_PARAMS; j++) {
				paramF[j] = GroupCalcConstantsFrame.makeFloatField();
			}

			// The outer panel stacks headings, spacers and the three section panels in the order
			// they are added further below.
			setLayout(new PackedGridLayout(0, 1, 0, 10, 3));

			// Injection Helix Section
			//------------------------
			JPanel panel1 = new JPanel();
			// Each formula row adds exactly 12 components, matching the 12 given here. That is one
			// name label, four field-plus-term pairs (8) and three " + " labels: 1 + 8 + 3 = 12.
			panel1.setLayout(new PackedGridLayout(0, 12, 0, 15, 1));
			panel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			// ROW 1
			panel1.add(new JLabel("S1i / E^1.5 = ", JLabel.RIGHT));
			panel1.add(paramF[CalcParams.S1I_DQXI]);
			panel1.add(new JLabel(" * dQxINJ"));
			panel1.add(new JLabel(" + "));
			panel1.add(paramF[CalcParams.S1I_DQYI]);
			panel1.add(new JLabel(" * dQyINJ"));
			panel1.add(new JLabel(" + "));
			panel1.add(paramF[CalcParams.S1I_DSQI]);
			panel1.add(new JLabel(" * dSqINJ"));
			panel1.add(new JLabel(" + "));
			panel1.add(paramF[CalcParams.S1I_DSQ0I]);
			panel1.add(new JLabel(" * dSq0INJ"));
			// ROW 2
			panel1.add(new JLabel("S2 / E^1.5 = ", JLabel.RIGHT));
			panel1.add(paramF[CalcParams.S2_DQXI]);
			panel1.add(new JLabel(" * dQxINJ"));
			panel1.add(new JLabel(" + "));
			panel1.add(paramF[CalcParams.S2_DQYI]);
			panel1.add(new JLabel(" * dQyINJ"));
			panel1.add(new JLabel(" + "));
			panel1.add(paramF[CalcParams.S2_DSQI]);
			panel1.add(new JLabel(" * dSqINJ"));
			panel1.add(new JLabel(" + "));
			panel1.add(paramF[CalcParams.S2_DSQ0I]);
			panel1.add(new JLabel(" * dSq0INJ"));
			// ROW 3
			panel1.add(new JLabel("S3 / E^1.5 = ", JLabel.RIGHT));
			panel1.add(paramF[CalcParams.S3_DQXI]);
			panel1.add(new JLabel(" * dQxINJ"));
			panel1.add(new JLabel(" + "));
			panel1.add(paramF[CalcParams.S3_DQYI]);
			panel1.add(new JLabel(" * dQyINJ"));
			panel1.add(new JLabel(" + "));
			panel1.add(paramF[CalcParams.S3_DSQI]);
			panel1.add(new JLabel(" * dSqINJ"));
			panel1.add(new JLabel(" + "));
			panel1.add(paramF[CalcParams.S3_DSQ0I]);
			panel1.add(new JLabel(" * dSq0INJ"));
			// ROW 4
			panel1.add(new JLabel("S6 / E^1.5 = ", JLabel.RIGHT));
			panel1.add(paramF[CalcParams.S6_DQXI]);
			panel1.add(new JLabel(" * dQxINJ"));
			panel1.add(new JLabel(" + "));
			panel1.add(paramF[CalcParams.S6_DQYI]);
			panel1.add(new JLabel(" * dQyINJ"));
			panel1.add(new JLabel(" + "));
			panel1.add(paramF[CalcParams.S6_DSQI]);
			panel1.add(new JLabel(" * dSqINJ"));
			panel1.add(new JLabel(" + "));
			panel1.add(paramF[CalcParams.S6_DSQ0I]);
			panel1.add(new JLabel(" * dSq0INJ"));
			
			// Collision Helix Section
			//------------------------
			JPanel panel2 = new JPanel();
			panel2.setLayout(new PackedGridLayout(0, 12, 0, 15, 1));
			panel2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			// ROW 1
			panel2.add(new JLabel("S4 / E^1.5 = ", JLabel.RIGHT));
			panel2.add(paramF[CalcParams.S4_DQXC]);
			panel2.add(new JLabel(" * dQxCOL"));
			panel2.add(new JLabel(" + "));
			panel2.add(paramF[CalcParams.S4_DQYC]);
			panel2.add(new JLabel(" * dQyCOL"));
			panel2.add(new JLabel(" + "));
			panel2.add(paramF[CalcParams.S4_DSQC]);
			panel2.add(new JLabel(" * dSqCOL"));
			panel2.add(new JLabel(" + "));
			panel2.add(paramF[CalcParams.S4_DSQ0C]);
			panel2.add(new JLabel(" * dSq0COL"));
			// These twelve extra components, one "S2c" label, one "S6c" label and ten blanks, fill
			// a whole row of the 12-wide grid. Without exactly twelve, the S5 row below would
			// start mid-row and its cells would shift.
			panel2.add(new JLabel());
			panel2.add(new JLabel("S2c = S2COLL"));
			panel2.add(new JLabel());
			panel2.add(new JLabel());
			panel2.add(new JLabel());
			panel2.add(new JLabel());
			panel2.add(new JLabel());
			panel2.add(new JLabel("S6c = S6COLL"));
			panel2.add(new JLabel());
			panel2.add(new JLabel());
			panel2.add(new JLabel());
			panel2.add(new JLabel());
			// ROW 2
			panel2.add(new JLabel("S5 / E^1.5 = ", JLabel.RIGHT));
			panel2.add(paramF[CalcParams.S5_DQXC]);
			panel2.add(new JLabel(" * dQxCOL"));
			panel2.add(new JLabel(" + "));
			panel2.add(paramF[CalcParams.S5_DQYC]);
			panel2.add(new JLabel(" * dQyCOL"));
			panel2.add(new JLabel(" + "));
			panel2.add(paramF[CalcParams.S5_DSQC]);
			panel2.add(new JLabel(" * dSqCOL"));
			panel2.add(new JLabel(" + "));
			panel2.add(paramF[CalcParams.S5_DSQ0C]);
			panel2.add(new JLabel(" * dSq0COL"));
			// ROW 3
			panel2.add(new JLabel("S1c / E^1.5 = ", JLabel.RIGHT));
			panel2.add(paramF[CalcParams.S1C_DQXC]);
			panel2.add(new JLabel(" * dQxCOL"));
			panel2.add(new JLabel(" + "));
			panel2.add(paramF[CalcParams.S1C_DQYC]);
			panel2.add(new JLabel(" * dQyCOL"));
			panel2.add(new JLabel(" + "));
			panel2.add(paramF[CalcParams.S1C_DSQC]);
			panel2.add(new JLabel(" * dSqCOL"));
			panel2.add(new JLabel(" + "));
			panel2.add(paramF[CalcParams.S1C_DSQ0C]);
			panel2.add(new JLabel(" * dSq0COL"));
			// ROW 4
			panel2.add(new JLabel("S7 / E^1.5 = ", JLabel.RIGHT));
			panel2.add(paramF[CalcParams.S7_DQXC]);
			panel2.add(new JLabel(" * dQxCOL"));
			panel2.add(new JLabel(" + "));
			panel2.add(paramF[CalcParams.S7_DQYC]);
			panel2.add(new JLabel(" * dQyCOL"));
			panel2.add(new JLabel(" + "));
			panel2.add(paramF[CalcParams.S7_DSQC]);
			panel2.add(new JLabel(" * dSqCOL"));
			panel2.add(new JLabel(" + "));
			panel2.add(paramF[CalcParams.S7_DSQ0C]);
			panel2.add(new JLabel(" * dSq0COL"));

			// Warm Sextupole @A0 Section
			//----------------------------
			JPanel panel3 = new JPanel();
			// This section adds a single three-part entry: a name label, the IS6A0 field and the
			// term label.
			panel3.setLayout(new PackedGridLayout(1, 0, 0, 15, 1));
			panel3.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			// ROW 1
			panel3.add(new JLabel("S6A0 / E^1.5 = ", JLabel.RIGHT));
			panel3.add(paramF[CalcParams.IS6A0]);
			panel3.add(new JLabel(" * IS6A0"));
			
			// Children go into the one-column outer layout in this order, with empty labels as
			// spacers between sections. The final four labels show how the per-section results
			// combine.
			add(new JLabel("E is energy in TeV", JLabel.CENTER));
			add(new JLabel());
			add(new JLabel("Injection Helix", JLabel.CENTER));
			add(new JLabel());
			add(panel1);
			add(new JLabel());
			add(new JLabel("Collision Helix", JLabel.CENTER));
			add(new JLabel());
			add(panel2);
			add(new JLabel());
			add(new JLabel("Warm Sextupole @ A0", JLabel.CENTER));
			add(new JLabel());
			add(panel3);
			add(new JLabel());
			add(new JLabel("S1 = S1i + S1c", JLabel.CENTER));
			add(new JLabel("S2 = S2i + S2c", JLabel.CENTER));
			add(new JLabel("S6 (Long Arc) = S6i + S6c", JLabel.CENTER));
			add(new JLabel("S6 (Short Arc) = S6i + S6c + S6_OFF", JLabel.CENTER));
		}
		/**
		 * Copies chCalcList element j into field j for all 33 slots. A list shorter than 33 makes
		 * ArrayList.get throw IndexOutOfBoundsException. A null element throws
		 * NullPointerException on floatValue.
		 */
		protected void updatePanel() {
			for (int j = 0; j < NUM_CH_CALC_PARAMS; j++) {
				paramF[j].setText(chCalcList.get(j).floatValue());
			}
		}
	}
}
