/*
 * Sets up a tune group: it registers twelve Physics quantities and manages a 124-entry list of
 * calculation coefficients. initGroup builds the Physics entries and indexes them by id.
 * readCalcDb lets the superclass read first and then hands chCalcList to the inner CalcParams,
 * which copies each index into a named double. CalcParamPanel renders the same list as written
 * equations with one float field per index, and updatePanel copies the list back into those
 * fields. The index constants in CalcParams tie the list, the panel fields and the named doubles
 * together, so all three must change in step.
 */
package gov.velvetro.controls.applications.crg;

import gov.velvetro.controls.applications.tevmtn.JFloatField;
import gov.velvetro.controls.tools.UserInterface.PackedGridLayout.PackedGridLayout;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Uses members it does not declare (physicsList, physicsTable, chCalcList, calcParamP, debug, id,
 * hasCopyFtoG, getCalcParam); its methods only fill or read those members of Group.
 */
public class Tune extends Group{
	/**
	 * Ids passed to the Physics constructor in initGroup and then used as keys of physicsTable.
	 * They start at 1 and are separate from the 0-based coefficient indices in CalcParams, so for
	 * example TUNE_DQH_E (3) and CalcParams.DQV_A (3) are unrelated.
	 */
	public static final int TUNE_QH = 1;
	public static final int TUNE_QV = 2;
	public static final int TUNE_DQH_E = 3;
	public static final int TUNE_DQV_E = 4;
	public static final int TUNE_DQH_F = 5;
	public static final int TUNE_DQV_F = 6;
	public static final int TUNE_DETA = 7;
	public static final int TUNE_DETAP = 8;
	public static final int B0_DQH = 9;
	public static final int B0_DQV = 10;
	public static final int D0_DQH = 11;
	public static final int D0_DQV = 12;
	public static final int TUNE_QE17 = 13;
	
	/**
	 * Size of the coefficient list: 12 polynomial coefficients (indices 0 to 11), 8 shared terms
	 * (12 to 19) and 13 per-magnet blocks of 8 starting at 20, so 12 + 8 + 13 × 8 = 124. It sizes
	 * paramF and bounds the loops over it, so it must equal the highest CalcParams index plus one
	 * (123 + 1). It is an instance field, which the inner panel class reads through its enclosing
	 * Tune.
	 */
	protected final int NUM_CH_CALC_PARAMS = 124;
	
	/**
	 * Passes the identifiers straight to Group, then sets the inherited hasCopyFtoG flag. Because
	 * the assignment runs after super returns, any code in the Group constructor that reads the
	 * flag sees the value it had before this line.
	 */
	public Tune(int fileNumber, int id, String name) {
		super(fileNumber, id, name);
		hasCopyFtoG = true;
	}

	/**
	 * Fills the inherited physicsList and then indexes it. Each Physics is built with this group's
	 * id, one of the ids above and a short display name; p is reused both for the adds and as the
	 * loop variable below.
	 */
	protected void initGroup(){
		Util.pln("In Tune.initGroup...");
		Physics p;
		physicsList.add(p = new Physics(id, TUNE_QH, "Qh"));
		physicsList.add(p = new Physics(id, TUNE_QV, "Qv"));
		physicsList.add(p = new Physics(id, TUNE_DQH_E, "dQh E"));
		physicsList.add(p = new Physics(id, TUNE_DQV_E, "dQv E"));
		physicsList.add(p = new Physics(id, TUNE_DQH_F, "dQh F"));
		physicsList.add(p = new Physics(id, TUNE_DQV_F, "dQv F"));
		physicsList.add(p = new Physics(id, TUNE_DETA, "d eta"));
		physicsList.add(p = new Physics(id, TUNE_DETAP, "d etap"));
		physicsList.add(p = new Physics(id, B0_DQH, "B0 dQh"));
		physicsList.add(p = new Physics(id, B0_DQV, "B0 dQv"));
		physicsList.add(p = new Physics(id, D0_DQH, "D0 dQh"));
		physicsList.add(p = new Physics(id, D0_DQV, "D0 dQv"));
		
		// Runs only after all twelve adds, so the table covers the new entries. The loop walks the
		// whole of physicsList, so entries that were already in the list are put into the table as
		// well, and anything added to the list later is absent from physicsTable until this loop
		// runs again.
		Iterator<Physics> j = physicsList.iterator();
		while(j.hasNext()){
			p = j.next();
			// The key is the boxed value of getId(), for example 9 for the "B0 dQh" entry, so
			// lookups need a boxed Integer with the same value.
			physicsTable.put(new Integer(p.getId()), p);
		}
	}
	
	/**
	 * Lets Group do the actual read first, then builds a CalcParams over chCalcList so that its
	 * constructor copies indices 0 to 123 into named fields. The order matters: built before the
	 * super call, CalcParams would see the list as it stood before the read.
	 */
	protected void readCalcDb(){
		if(debug) Util.pln("In Tune.readCalcDb()...");
		super.readCalcDb();
		// The constructor argument must be an ArrayList<Double>, so chCalcList is one. Here
		// CalcParams is an inner class bound to this Tune instance.
		new CalcParams(chCalcList);
	}

	/**
	 * Reports the fixed coefficient count, 124. This is the same constant that sizes paramF, so a
	 * caller that loops up to this count stays within the panel's fields.
	 */
	public int getNumCalcParams() {return NUM_CH_CALC_PARAMS;}

	/**
	 * Creates the panel on the first call and caches it in the inherited calcParamP, so later
	 * calls return the same instance. Construction reads chCalcList directly (up to index 19,
	 * QD_B1), so at the first call the list must hold at least 20 elements, or ArrayList.get
	 * throws IndexOutOfBoundsException.
	 */
	protected Group.CalcParamPanel getCalcParamPanel(){
		if(calcParamP == null)
			calcParamP = new CalcParamPanel();
		return calcParamP;
	}

	/**
	 * Shows the coefficients as written equations: each field sits between text labels naming the
	 * term it multiplies, so the first row reads dQh = [0] + [1] * E + [2] * E^2 + Qh. A field's
	 * position on screen is cosmetic. What ties a field to a coefficient is its paramF index,
	 * which updatePanel maps to the same index in chCalcList.
	 */
	protected class CalcParamPanel extends Group.CalcParamPanel{
		private static final long serialVersionUID = 1L;
		/**
		 * One field per list index, numbered like CalcParams, so paramF[86] is QE28_C. Every slot
		 * is filled in the constructor before any add, so no slot is null by the time updatePanel
		 * runs.
		 */
		JFloatField [] paramF = new JFloatField[NUM_CH_CALC_PARAMS];
		
		protected CalcParamPanel(){
			// All 124 fields are created before any layout work because the adds below take them
			// out of index order (20 before 16, 100 before 92). The array must be complete before
			// the first add.
			for(int j = 0; j < NUM_CH_CALC_PARAMS; j++)
				paramF[j] = GroupCalcConstantsFrame.makeFloatField();
			JPanel panel = new JPanel();
			// Components are added in one fixed sequence, with blank JLabels as cells that carry
			// no text. Each row of every magnet block below adds 12 components. Adding or removing
			// one component moves everything after it.
			panel.setLayout(new PackedGridLayout(0,12,0,15,1));
			panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			// First equation row: paramF[0], [1] and [2] (DQH_A, DQH_B, DQH_C) are the constant, E
			// and E^2 coefficients, followed by the "+ Qh" text and two blank labels, 12
			// components in all.
			panel.add(new JLabel("dQh =  ", SwingConstants.RIGHT));
			panel.add(paramF[0]);
			panel.add(new JLabel());
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[1]);
			panel.add(new JLabel(" * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[2]);
			panel.add(new JLabel(" * E^2 "));
			panel.add(new JLabel("  + Qh", SwingConstants.RIGHT));
			panel.add(new JLabel());
			panel.add(new JLabel());

			// Same 12-component row for the vertical tune, using DQV_A to DQV_C at indices 3 to 5.
			panel.add(new JLabel("dQv =  ", SwingConstants.RIGHT));
			panel.add(paramF[3]);
			panel.add(new JLabel());
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[4]);
			panel.add(new JLabel(" * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[5]);
			panel.add(new JLabel(" * E^2 "));
			panel.add(new JLabel("  + Qv", SwingConstants.RIGHT));
			panel.add(new JLabel());
			panel.add(new JLabel());

			// The <b1> polynomial takes two rows: indices 6 to 8 give the constant, E and E^2
			// terms here, and the next row continues with indices 9 to 11. This row adds 11
			// components and the next adds 12. The blank added before the QFA4 label brings the
			// count from the dQh row onward to 12 + 12 + 11 + 12 + 1 = 48, four times 12.
			panel.add(new JLabel("<b1> =  ", SwingConstants.RIGHT));
			panel.add(paramF[6]);
			panel.add(new JLabel());
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[7]);
			panel.add(new JLabel(" * E"));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[8]);
			panel.add(new JLabel(" * E^2"));
			panel.add(new JLabel());
			panel.add(new JLabel());
			
			// Continuation row for B1_D, B1_E and B1_F (indices 9 to 11), the E^3, E^4 and E^5
			// coefficients of <b1>.
			panel.add(new JLabel());
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[9]);
			panel.add(new JLabel(" * E^3"));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[10]);
			panel.add(new JLabel(" * E^4"));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[11]);
			panel.add(new JLabel(" * E^5"));
			panel.add(new JLabel());
			panel.add(new JLabel());
			
			// This blank is counted with the <b1> rows above. The QFA4 label that follows starts
			// the first magnet block on a fresh group of 12 components.
			panel.add(new JLabel());
			// Each magnet block has three rows. The first row shows the block's A and B
			// coefficients (on dQh * E and dQv * E) and then the shared energy and <b1> terms. The
			// second row shows C to F on dQh_E, dQv_E, dQh_F and dQv_F. The third row shows G and
			// H on dEta and dEta', then the shared B0 and D0 terms. In this block the shared terms
			// are paramF fields 16 and 17 (QF_ENER, QF_B1).
			panel.add(new JLabel("I(QFA4) =  ", SwingConstants.RIGHT));
			// QFA4 takes indices 20 to 27: 20 and 21 here, 22 to 25 in the next row and 26 and 27
			// in the third.
			panel.add(paramF[20]);
			panel.add(new JLabel(" dQh * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[21]);
			panel.add(new JLabel(" dQv * E "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			panel.add(paramF[16]);
			panel.add(new JLabel(" * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[17]);
			panel.add(new JLabel(" <b1> * E "));
			
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[22]);
			panel.add(new JLabel(" dQh_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[23]);
			panel.add(new JLabel(" dQv_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[24]);
			panel.add(new JLabel(" dQh_F * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[25]);
			panel.add(new JLabel(" dQv_F * E "));
						
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[26]);
			panel.add(new JLabel(" dEta * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[27]);
			panel.add(new JLabel(" dEta' * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			// paramF[12] and [13] are QF_DB0 and QF_DD0. The QF-type blocks further down show the
			// same two list entries again, each through a separately built field.
			panel.add(paramF[12]);
			panel.add(new JLabel(" d(B0Qh) "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[13]);
			panel.add(new JLabel(" d(D0Qh) "));
						
			// First block labelled with a minus sign, indices 28 to 35. Its shared terms are the
			// QD side: paramF[18] and [19] in this row and paramF[14] and [15] in the third row,
			// each after a " - " label. The signs exist only in the labels; the panel computes
			// nothing.
			panel.add(new JLabel("-I(QDD1) =  ", SwingConstants.RIGHT));
			panel.add(paramF[28]);
			panel.add(new JLabel(" dQh * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[29]);
			panel.add(new JLabel(" dQv * E "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			panel.add(paramF[18]);
			panel.add(new JLabel(" * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[19]);
			panel.add(new JLabel(" <b1> * E "));
			
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[30]);
			panel.add(new JLabel(" dQh_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[31]);
			panel.add(new JLabel(" dQv_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[32]);
			panel.add(new JLabel(" dQh_F * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[33]);
			panel.add(new JLabel(" dQv_F * E "));
						
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[34]);
			panel.add(new JLabel(" dEta * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[35]);
			panel.add(new JLabel(" dEta' * E "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			// QD_DB0 (14) and QD_DD0 (15) show here against the vertical d(B0Qv) and d(D0Qv)
			// terms, while the QF pair above shows against the horizontal ones.
			panel.add(paramF[14]);
			panel.add(new JLabel(" d(B0Qv) "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			panel.add(paramF[15]);
			panel.add(new JLabel(" d(D0Qv) "));
			
			
			// From this block on, the shared terms are not paramF fields. makeFloatField is called
			// with the list element as it is when the panel is built, giving a separate field for
			// each occurrence. These fields are not in paramF, so updatePanel leaves them as
			// built.
			panel.add(new JLabel("I(QFE1) =  ", SwingConstants.RIGHT));
			// QFE1 coefficients are indices 36 to 43: A and B here, C to F in the next row, G and
			// H in the third.
			panel.add(paramF[36]);
			panel.add(new JLabel(" dQh * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[37]);
			panel.add(new JLabel(" dQv * E "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			// QF_ENER is index 16, so this field shows chCalcList.get(16) as it stands when
			// getCalcParamPanel first builds the panel.
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_ENER)));
			panel.add(new JLabel(" * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_B1)));
			panel.add(new JLabel(" <b1> * E "));
			
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[38]);
			panel.add(new JLabel(" dQh_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[39]);
			panel.add(new JLabel(" dQv_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[40]);
			panel.add(new JLabel(" dQh_F * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[41]);
			panel.add(new JLabel(" dQv_F * E "));
						
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[42]);
			panel.add(new JLabel(" dEta * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[43]);
			panel.add(new JLabel(" dEta' * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			// QF_DB0 and QF_DD0 (12 and 13) again, fetched from the list for this block's third
			// row.
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_DB0)));
			panel.add(new JLabel(" d(B0Qh) "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_DD0)));
			panel.add(new JLabel(" d(D0Qh) "));
			
			// QD-type counterpart of QFE1, using indices 44 to 51. Its shared fields are built
			// from QD_ENER (18), QD_B1 (19), QD_DB0 (14) and QD_DD0 (15).
			panel.add(new JLabel("-I(QDE2) =  ", SwingConstants.RIGHT));
			panel.add(paramF[44]);
			panel.add(new JLabel(" dQh * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[45]);
			panel.add(new JLabel(" dQv * E "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QD_ENER)));
			panel.add(new JLabel(" * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QD_B1)));
			panel.add(new JLabel(" <b1> * E "));
			
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[46]);
			panel.add(new JLabel(" dQh_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[47]);
			panel.add(new JLabel(" dQv_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[48]);
			panel.add(new JLabel(" dQh_F * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[49]);
			panel.add(new JLabel(" dQv_F * E "));
						
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[50]);
			panel.add(new JLabel(" dEta * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[51]);
			panel.add(new JLabel(" dEta' * E "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QD_DB0)));
			panel.add(new JLabel(" d(B0Qv) "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QD_DD0)));
			panel.add(new JLabel(" d(D0Qv) "));
			
			
			// QFF3 block, indices 52 to 59, following the QF-type pattern with plus signs before
			// the B0 and D0 terms.
			panel.add(new JLabel("I(QFF3) =  ", SwingConstants.RIGHT));
			panel.add(paramF[52]);
			panel.add(new JLabel(" dQh * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[53]);
			panel.add(new JLabel(" dQv * E "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_ENER)));
			panel.add(new JLabel(" * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_B1)));
			panel.add(new JLabel(" <b1> * E "));
			
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[54]);
			panel.add(new JLabel(" dQh_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[55]);
			panel.add(new JLabel(" dQv_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[56]);
			panel.add(new JLabel(" dQh_F * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[57]);
			panel.add(new JLabel(" dQv_F * E "));
						
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[58]);
			panel.add(new JLabel(" dEta * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[59]);
			panel.add(new JLabel(" dEta' * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_DB0)));
			panel.add(new JLabel(" d(B0Qh) "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_DD0)));
			panel.add(new JLabel(" d(D0Qh) "));
			
			// QDF4 block, indices 60 to 67, following the QD-type pattern with a minus label and
			// minus signs before the vertical B0 and D0 terms.
			panel.add(new JLabel("-I(QDF4) =  ", SwingConstants.RIGHT));
			panel.add(paramF[60]);
			panel.add(new JLabel(" dQh * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[61]);
			panel.add(new JLabel(" dQv * E "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QD_ENER)));
			panel.add(new JLabel(" * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QD_B1)));
			panel.add(new JLabel(" <b1> * E "));
			
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[62]);
			panel.add(new JLabel(" dQh_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[63]);
			panel.add(new JLabel(" dQv_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[64]);
			panel.add(new JLabel(" dQh_F * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[65]);
			panel.add(new JLabel(" dQv_F * E "));
						
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[66]);
			panel.add(new JLabel(" dEta * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[67]);
			panel.add(new JLabel(" dEta' * E "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QD_DB0)));
			panel.add(new JLabel(" d(B0Qv) "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QD_DD0)));
			panel.add(new JLabel(" d(D0Qv) "));
			
			// QE19 block, indices 68 to 75, laid out like QFE1 with the QF-side shared terms.
			panel.add(new JLabel("I(QE19) =  ", SwingConstants.RIGHT));
			panel.add(paramF[68]);
			panel.add(new JLabel(" dQh * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[69]);
			panel.add(new JLabel(" dQv * E "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_ENER)));
			panel.add(new JLabel(" * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_B1)));
			panel.add(new JLabel(" <b1> * E "));
			
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[70]);
			panel.add(new JLabel(" dQh_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[71]);
			panel.add(new JLabel(" dQv_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[72]);
			panel.add(new JLabel(" dQh_F * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[73]);
			panel.add(new JLabel(" dQv_F * E "));
						
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[74]);
			panel.add(new JLabel(" dEta * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[75]);
			panel.add(new JLabel(" dEta' * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_DB0)));
			panel.add(new JLabel(" d(B0Qh) "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_DD0)));
			panel.add(new JLabel(" d(D0Qh) "));
			
			// QE26 block, indices 76 to 83, same QF-type layout.
			panel.add(new JLabel("I(QE26) =  ", SwingConstants.RIGHT));
			panel.add(paramF[76]);
			panel.add(new JLabel(" dQh * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[77]);
			panel.add(new JLabel(" dQv * E "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_ENER)));
			panel.add(new JLabel(" * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_B1)));
			panel.add(new JLabel(" <b1> * E "));
			
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[78]);
			panel.add(new JLabel(" dQh_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[79]);
			panel.add(new JLabel(" dQv_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[80]);
			panel.add(new JLabel(" dQh_F * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[81]);
			panel.add(new JLabel(" dQv_F * E "));
						
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[82]);
			panel.add(new JLabel(" dEta * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[83]);
			panel.add(new JLabel(" dEta' * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_DB0)));
			panel.add(new JLabel(" d(B0Qh) "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_DD0)));
			panel.add(new JLabel(" d(D0Qh) "));
			
			// QE28 block, indices 84 to 91. For example, paramF[86] (QE28_C) sits against dQh_E *
			// E in the next row.
			panel.add(new JLabel("I(QE28) =  ", SwingConstants.RIGHT));
			panel.add(paramF[84]);
			panel.add(new JLabel(" dQh * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[85]);
			panel.add(new JLabel(" dQv * E "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_ENER)));
			panel.add(new JLabel(" * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_B1)));
			panel.add(new JLabel(" <b1> * E "));
			
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[86]);
			panel.add(new JLabel(" dQh_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[87]);
			panel.add(new JLabel(" dQv_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[88]);
			panel.add(new JLabel(" dQh_F * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[89]);
			panel.add(new JLabel(" dQv_F * E "));
						
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[90]);
			panel.add(new JLabel(" dEta * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[91]);
			panel.add(new JLabel(" dEta' * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_DB0)));
			panel.add(new JLabel(" d(B0Qh) "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_DD0)));
			panel.add(new JLabel(" d(D0Qh) "));
			
			// QF28 is placed before QE47 although its indices (100 to 107) come after QE47's (92
			// to 99). When editing, match blocks by index, not by where they appear in the panel.
			panel.add(new JLabel("I(QF28) =  ", SwingConstants.RIGHT));
			panel.add(paramF[100]);
			panel.add(new JLabel(" dQh * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[101]);
			panel.add(new JLabel(" dQv * E "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_ENER)));
			panel.add(new JLabel(" * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_B1)));
			panel.add(new JLabel(" <b1> * E "));
			
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[102]);
			panel.add(new JLabel(" dQh_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[103]);
			panel.add(new JLabel(" dQv_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[104]);
			panel.add(new JLabel(" dQh_F * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[105]);
			panel.add(new JLabel(" dQv_F * E "));
						
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[106]);
			panel.add(new JLabel(" dEta * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[107]);
			panel.add(new JLabel(" dEta' * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_DB0)));
			panel.add(new JLabel(" d(B0Qh) "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_DD0)));
			panel.add(new JLabel(" d(D0Qh) "));
			
			// QF32 block, indices 108 to 115, same QF-type layout as QF28.
			panel.add(new JLabel("I(QF32) =  ", SwingConstants.RIGHT));
			panel.add(paramF[108]);
			panel.add(new JLabel(" dQh * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[109]);
			panel.add(new JLabel(" dQv * E "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_ENER)));
			panel.add(new JLabel(" * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_B1)));
			panel.add(new JLabel(" <b1> * E "));
			
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[110]);
			panel.add(new JLabel(" dQh_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[111]);
			panel.add(new JLabel(" dQv_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[112]);
			panel.add(new JLabel(" dQh_F * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[113]);
			panel.add(new JLabel(" dQv_F * E "));
						
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[114]);
			panel.add(new JLabel(" dEta * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[115]);
			panel.add(new JLabel(" dEta' * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_DB0)));
			panel.add(new JLabel(" d(B0Qh) "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QF_DD0)));
			panel.add(new JLabel(" d(D0Qh) "));
			
			
			// QE47 block, indices 92 to 99. It comes after QF32 in the panel and uses the QD-type
			// minus label and QD-side shared terms.
			panel.add(new JLabel("-I(QE47) =  ", SwingConstants.RIGHT));
			panel.add(paramF[92]);
			panel.add(new JLabel(" dQh * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[93]);
			panel.add(new JLabel(" dQv * E "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QD_ENER)));
			panel.add(new JLabel(" * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QD_B1)));
			panel.add(new JLabel(" <b1> * E "));
			
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[94]);
			panel.add(new JLabel(" dQh_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[95]);
			panel.add(new JLabel(" dQv_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[96]);
			panel.add(new JLabel(" dQh_F * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[97]);
			panel.add(new JLabel(" dQv_F * E "));
						
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[98]);
			panel.add(new JLabel(" dEta * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[99]);
			panel.add(new JLabel(" dEta' * E "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QD_DB0)));
			panel.add(new JLabel(" d(B0Qv) "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QD_DD0)));
			panel.add(new JLabel(" d(D0Qv) "));
			
			
			// Last block, indices 116 to 123. It uses the minus label and the QD-side shared
			// terms. Its H coefficient at index 123 is the highest index, hence NUM_CH_CALC_PARAMS
			// = 124.
			panel.add(new JLabel("-I(QF33) =  ", SwingConstants.RIGHT));
			panel.add(paramF[116]);
			panel.add(new JLabel(" dQh * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[117]);
			panel.add(new JLabel(" dQv * E "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QD_ENER)));
			panel.add(new JLabel(" * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QD_B1)));
			panel.add(new JLabel(" <b1> * E "));
			
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[118]);
			panel.add(new JLabel(" dQh_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[119]);
			panel.add(new JLabel(" dQv_E * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[120]);
			panel.add(new JLabel(" dQh_F * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[121]);
			panel.add(new JLabel(" dQv_F * E "));
						
			panel.add(new JLabel("+ ", SwingConstants.RIGHT));
			panel.add(paramF[122]);
			panel.add(new JLabel(" dEta * E "));
			panel.add(new JLabel(" + ", SwingConstants.RIGHT));
			panel.add(paramF[123]);
			panel.add(new JLabel(" dEta' * E "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QD_DB0)));
			panel.add(new JLabel(" d(B0Qv) "));
			panel.add(new JLabel(" - ", SwingConstants.RIGHT));
			panel.add(GroupCalcConstantsFrame.makeFloatField(chCalcList.get(CalcParams.QD_DD0)));
			panel.add(new JLabel(" d(D0Qv) "));

			// The equation grid goes inside a scroll pane that asks for 800 × 400 pixels, so its
			// size request stays fixed and the rows scroll within it.
			JScrollPane scrollP = new JScrollPane(panel);
			scrollP.setPreferredSize(new Dimension(800,400));
			
			// The outer panel stacks a note above the scroll pane. The note tells the user that E
			// in every term is the energy in TeV.
			setLayout(new PackedGridLayout(0,1,0,10,3));
			this.add(new JLabel("E is energy in TeV", SwingConstants.CENTER));
			this.add(scrollP);
		}
		
		/**
		 * Copies chCalcList into the fields: paramF[j] receives element j narrowed to float, for j
		 * from 0 to 123. The list must hold at least 124 elements, or get throws
		 * IndexOutOfBoundsException at the first missing index, and a null element fails at
		 * floatValue. Narrowing means a stored 0.1234567891 is passed as about 0.12345679.
		 */
		protected void updatePanel(){
			for(int j = 0; j < NUM_CH_CALC_PARAMS; j++)
				paramF[j].setText(chCalcList.get(j).floatValue());

		}
	}
	
	
	/**
	 * Names the positions in the coefficient list and, when constructed, copies each position into
	 * a double field through the inherited getCalcParam. Indices 0 to 11 are polynomial
	 * coefficients and 12 to 19 are shared terms. From 20 on, each magnet takes eight consecutive
	 * slots A to H, so a block's base is 20 + 8 × k. QE28 is block k = 8, base 84.
	 */
	protected class CalcParams extends Group.CalcParams{

		//- Tune calculation parameters
		final static int DQH_A = 0;
		/**
		 * DQH_A to DQH_C and DQV_A to DQV_C are the constant, E and E^2 coefficients of the dQh
		 * and dQv rows on the panel.
		 */
		final static int DQH_B = 1;
		final static int DQH_C = 2;
		final static int DQV_A = 3;
		final static int DQV_B = 4;
		final static int DQV_C = 5;

		/**
		 * Coefficients of the <b1> polynomial in E, constant term first: B1_A multiplies E^0 and
		 * B1_F multiplies E^5, matching the panel labels.
		 */
		final static int B1_A = 6;
		final static int B1_B = 7;
		final static int B1_C = 8;// +E^2
		final static int B1_D = 9;  // * E^3
		final static int B1_E = 10; // * E^4
		final static int B1_F = 11; // * E^5

		/**
		 * Terms shared by the magnet blocks. The QF pair (12, 13) and QD pair (14, 15) multiply
		 * the B0 and D0 terms on the panel, and 16 to 19 are the energy and <b1> terms. A change
		 * to one of these alters the displayed equation of every block that references it.
		 */
		final static int QF_DB0 = 12;
		final static int QF_DD0 = 13;
		final static int QD_DB0 = 14;
		final static int QD_DD0 = 15;
		final static int QF_ENER = 16;
		final static int QF_B1 = 17;
		final static int QD_ENER = 18;
		final static int QD_B1 = 19;
		/**
		 * The suffix A to H is the offset 0 to 7 within a block. For example, QFA4_C = 20 + 2 =
		 * 22, shown on the panel against dQh_E * E.
		 */
		final static int QFA4_A = 20;
		final static int QFA4_B = 21;
		final static int QFA4_C = 22;
		final static int QFA4_D = 23;
		final static int QFA4_E = 24;
		final static int QFA4_F = 25;
		final static int QFA4_G = 26;
		final static int QFA4_H = 27;
		/**
		 * QDD1 block, base 28 = 20 + 8 × 1.
		 */
		final static int QDD1_A = 28;
		final static int QDD1_B = 29;
		final static int QDD1_C = 30;
		final static int QDD1_D = 31;
		final static int QDD1_E = 32;
		final static int QDD1_F = 33;
		final static int QDD1_G = 34;
		final static int QDD1_H = 35;
		/**
		 * QFE1 block, base 36 = 20 + 8 × 2.
		 */
		final static int QFE1_A = 36;
		final static int QFE1_B = 37;
		final static int QFE1_C = 38;
		final static int QFE1_D = 39;
		final static int QFE1_E = 40;
		final static int QFE1_F = 41;
		final static int QFE1_G = 42;
		final static int QFE1_H = 43;
		/**
		 * QDE2 block, base 44 = 20 + 8 × 3.
		 */
		final static int QDE2_A = 44;
		final static int QDE2_B = 45;
		final static int QDE2_C = 46;
		final static int QDE2_D = 47;
		final static int QDE2_E = 48;
		final static int QDE2_F = 49;
		final static int QDE2_G = 50;
		final static int QDE2_H = 51;
		/**
		 * QFF3 block, base 52 = 20 + 8 × 4.
		 */
		final static int QFF3_A = 52;
		final static int QFF3_B = 53;
		final static int QFF3_C = 54;
		final static int QFF3_D = 55;
		final static int QFF3_E = 56;
		final static int QFF3_F = 57;
		final static int QFF3_G = 58;
		final static int QFF3_H = 59;
		/**
		 * QDF4 block, base 60 = 20 + 8 × 5.
		 */
		final static int QDF4_A = 60;
		final static int QDF4_B = 61;
		final static int QDF4_C = 62;
		final static int QDF4_D = 63;
		final static int QDF4_E = 64;
		final static int QDF4_F = 65;
		final static int QDF4_G = 66;
		final static int QDF4_H = 67;
		/**
		 * QE19 block, base 68 = 20 + 8 × 6.
		 */
		final static int QE19_A = 68;
		final static int QE19_B = 69;
		final static int QE19_C = 70;
		final static int QE19_D = 71;
		final static int QE19_E = 72;
		final static int QE19_F = 73;
		final static int QE19_G = 74;
		final static int QE19_H = 75;
		/**
		 * QE26 block, base 76 = 20 + 8 × 7.
		 */
		final static int QE26_A = 76;
		final static int QE26_B = 77;
		final static int QE26_C = 78;
		final static int QE26_D = 79;
		final static int QE26_E = 80;
		final static int QE26_F = 81;
		final static int QE26_G = 82;
		final static int QE26_H = 83;
		final static int QE28_A = 84;
		final static int QE28_B = 85;
		final static int QE28_C = 86;
		final static int QE28_D = 87;
		final static int QE28_E = 88;
		final static int QE28_F = 89;
		final static int QE28_G = 90;
		final static int QE28_H = 91;
		/**
		 * QE47 block, base 92 = 20 + 8 × 9. It comes before QF28 in index order but after QF32 on
		 * the panel.
		 */
		final static int QE47_A = 92;
		final static int QE47_B = 93;
		final static int QE47_C = 94;
		final static int QE47_D = 95;
		final static int QE47_E = 96;
		final static int QE47_F = 97;
		final static int QE47_G = 98;
		final static int QE47_H = 99;
		/**
		 * QF28 block, base 100 = 20 + 8 × 10.
		 */
		final static int QF28_A = 100;
		final static int QF28_B = 101;
		final static int QF28_C = 102;
		final static int QF28_D = 103;
		final static int QF28_E = 104;
		final static int QF28_F = 105;
		final static int QF28_G = 106;
		final static int QF28_H = 107;
		/**
		 * QF32 block, base 108 = 20 + 8 × 11.
		 */
		final static int QF32_A = 108;
		final static int QF32_B = 109;
		final static int QF32_C = 110;
		final static int QF32_D = 111;
		final static int QF32_E = 112;
		final static int QF32_F = 113;
		final static int QF32_G = 114;
		final static int QF32_H = 115;
		/**
		 * QF33 is the last block, base 116 = 20 + 8 × 12. QF33_H = 123 is the highest index.
		 */
		final static int QF33_A = 116;
		final static int QF33_B = 117;
		final static int QF33_C = 118;
		final static int QF33_D = 119;
		final static int QF33_E = 120;
		final static int QF33_F = 121;
		final static int QF33_G = 122;
		final static int QF33_H = 123;
		
		//- Tune parameters
		double dqh_A;
		/**
		 * One double per index constant, named after it in lower case. Only the constructor below
		 * writes them; no other method in this class changes them.
		 */
		double dqh_B;
		double dqh_C;
		double dqv_A;
		double dqv_B;
		double dqv_C;
		double b1_A;
		double b1_B;
		double b1_C;
		double b1_D;
		double b1_E;
		double b1_F;
		/**
		 * Copies of the shared terms, read from indices 12 to 19.
		 */
		double qf_db0;
		double qf_dd0;
		double qd_db0;
		double qd_dd0;
		double qf_ener;
		double qf_b1;
		double qd_ener;
		double qd_b1;
		/**
		 * Copies of the per-magnet coefficients from index 20 onward, in the same A to H order as
		 * the constants.
		 */
		double qfa4_A;
		double qfa4_B;
		double qfa4_C;
		double qfa4_D;
		double qfa4_E;
		double qfa4_F;
		double qfa4_G;
		double qfa4_H;
		double qdd1_A;
		double qdd1_B;
		double qdd1_C;
		double qdd1_D;
		double qdd1_E;
		double qdd1_F;
		double qdd1_G;
		double qdd1_H;
		double qfe1_A;
		double qfe1_B;
		double qfe1_C;
		double qfe1_D;
		double qfe1_E;
		double qfe1_F;
		double qfe1_G;
		double qfe1_H;
		double qde2_A;
		double qde2_B;
		double qde2_C;
		double qde2_D;
		double qde2_E;
		double qde2_F;
		double qde2_G;
		double qde2_H;
		double qff3_A;
		double qff3_B;
		double qff3_C;
		double qff3_D;
		double qff3_E;
		double qff3_F;
		double qff3_G;
		double qff3_H;
		double qdf4_A;
		double qdf4_B;
		double qdf4_C;
		double qdf4_D;
		double qdf4_E;
		double qdf4_F;
		double qdf4_G;
		double qdf4_H;
		double qe19_A;
		double qe19_B;
		double qe19_C;
		double qe19_D;
		double qe19_E;
		double qe19_F;
		double qe19_G;
		double qe19_H;
		double qe26_A;
		double qe26_B;
		double qe26_C;
		double qe26_D;
		double qe26_E;
		double qe26_F;
		double qe26_G;
		double qe26_H;
		double qe28_A;
		double qe28_B;
		double qe28_C;
		double qe28_D;
		double qe28_E;
		double qe28_F;
		double qe28_G;
		double qe28_H;
		double qe47_A;
		double qe47_B;
		double qe47_C;
		double qe47_D;
		double qe47_E;
		double qe47_F;
		double qe47_G;
		double qe47_H;
		double qf28_A;
		double qf28_B;
		double qf28_C;
		double qf28_D;
		double qf28_E;
		double qf28_F;
		double qf28_G;
		double qf28_H;
		double qf32_A;
		double qf32_B;
		double qf32_C;
		double qf32_D;
		double qf32_E;
		double qf32_F;
		double qf32_G;
		double qf32_H;
		double qf33_A;
		double qf33_B;
		double qf33_C;
		double qf33_D;
		double qf33_E;
		double qf33_F;
		double qf33_G;
		double qf33_H;

		/**
		 * Reads each index from 0 to 123 once, in index order, into the field of the same name.
		 * The list is a parameter rather than chCalcList itself, so the caller chooses what gets
		 * copied; readCalcDb passes chCalcList after the superclass read has run.
		 */
		CalcParams(ArrayList<Double> calcParamList){
			dqh_A = getCalcParam(calcParamList, DQH_A);
			dqh_B = getCalcParam(calcParamList, DQH_B);
			dqh_C = getCalcParam(calcParamList, DQH_C);
			dqv_A = getCalcParam(calcParamList, DQV_A);
			dqv_B = getCalcParam(calcParamList, DQV_B);
			dqv_C = getCalcParam(calcParamList, DQV_C);
			b1_A = getCalcParam(calcParamList, B1_A);
			b1_B = getCalcParam(calcParamList, B1_B);
			b1_C = getCalcParam(calcParamList, B1_C);
			b1_D = getCalcParam(calcParamList, B1_D);
			b1_E = getCalcParam(calcParamList, B1_E);
			b1_F = getCalcParam(calcParamList, B1_F);
			// Shared terms, indices 12 to 19.
			qf_db0 = getCalcParam(calcParamList, QF_DB0);
			qf_dd0 = getCalcParam(calcParamList, QF_DD0);
			qd_db0 = getCalcParam(calcParamList, QD_DB0);
			qd_dd0 = getCalcParam(calcParamList, QD_DD0);
			qf_ener = getCalcParam(calcParamList, QF_ENER);
			qf_b1 = getCalcParam(calcParamList, QF_B1);
			qd_ener = getCalcParam(calcParamList, QD_ENER);
			qd_b1 = getCalcParam(calcParamList, QD_B1);
			// Blocks follow in index order, eight reads each. A new block needs its eight
			// constants, eight fields, eight reads here, eight panel entries, and
			// NUM_CH_CALC_PARAMS raised by 8.
			qfa4_A = getCalcParam(calcParamList, QFA4_A);
			qfa4_B = getCalcParam(calcParamList, QFA4_B);
			qfa4_C = getCalcParam(calcParamList, QFA4_C);
			qfa4_D = getCalcParam(calcParamList, QFA4_D);
			qfa4_E = getCalcParam(calcParamList, QFA4_E);
			qfa4_F = getCalcParam(calcParamList, QFA4_F);
			qfa4_G = getCalcParam(calcParamList, QFA4_G);
			qfa4_H = getCalcParam(calcParamList, QFA4_H);
			qdd1_A = getCalcParam(calcParamList, QDD1_A);
			qdd1_B = getCalcParam(calcParamList, QDD1_B);
			qdd1_C = getCalcParam(calcParamList, QDD1_C);
			qdd1_D = getCalcParam(calcParamList, QDD1_D);
			qdd1_E = getCalcParam(calcParamList, QDD1_E);
			qdd1_F = getCalcParam(calcParamList, QDD1_F);
			qdd1_G = getCalcParam(calcParamList, QDD1_G);
			qdd1_H = getCalcParam(calcParamList, QDD1_H);
			qfe1_A = getCalcParam(calcParamList, QFE1_A);
			qfe1_B = getCalcParam(calcParamList, QFE1_B);
			qfe1_C = getCalcParam(calcParamList, QFE1_C);
			qfe1_D = getCalcParam(calcParamList, QFE1_D);
			qfe1_E = getCalcParam(calcParamList, QFE1_E);
			qfe1_F = getCalcParam(calcParamList, QFE1_F);
			qfe1_G = getCalcParam(calcParamList, QFE1_G);
			qfe1_H = getCalcParam(calcParamList, QFE1_H);
			qde2_A = getCalcParam(calcParamList, QDE2_A);
			qde2_B = getCalcParam(calcParamList, QDE2_B);
			qde2_C = getCalcParam(calcParamList, QDE2_C);
			qde2_D = getCalcParam(calcParamList, QDE2_D);
			qde2_E = getCalcParam(calcParamList, QDE2_E);
			qde2_F = getCalcParam(calcParamList, QDE2_F);
			qde2_G = getCalcParam(calcParamList, QDE2_G);
			qde2_H = getCalcParam(calcParamList, QDE2_H);
			qff3_A = getCalcParam(calcParamList, QFF3_A);
			qff3_B = getCalcParam(calcParamList, QFF3_B);
			qff3_C = getCalcParam(calcParamList, QFF3_C);
			qff3_D = getCalcParam(calcParamList, QFF3_D);
			qff3_E = getCalcParam(calcParamList, QFF3_E);
			qff3_F = getCalcParam(calcParamList, QFF3_F);
			qff3_G = getCalcParam(calcParamList, QFF3_G);
			qff3_H = getCalcParam(calcParamList, QFF3_H);
			qdf4_A = getCalcParam(calcParamList, QDF4_A);
			qdf4_B = getCalcParam(calcParamList, QDF4_B);
			qdf4_C = getCalcParam(calcParamList, QDF4_C);
			qdf4_D = getCalcParam(calcParamList, QDF4_D);
			qdf4_E = getCalcParam(calcParamList, QDF4_E);
			qdf4_F = getCalcParam(calcParamList, QDF4_F);
			qdf4_G = getCalcParam(calcParamList, QDF4_G);
			qdf4_H = getCalcParam(calcParamList, QDF4_H);
			qe19_A = getCalcParam(calcParamList, QE19_A);
			qe19_B = getCalcParam(calcParamList, QE19_B);
			qe19_C = getCalcParam(calcParamList, QE19_C);
			qe19_D = getCalcParam(calcParamList, QE19_D);
			qe19_E = getCalcParam(calcParamList, QE19_E);
			qe19_F = getCalcParam(calcParamList, QE19_F);
			qe19_G = getCalcParam(calcParamList, QE19_G);
			qe19_H = getCalcParam(calcParamList, QE19_H);
			qe26_A = getCalcParam(calcParamList, QE26_A);
			qe26_B = getCalcParam(calcParamList, QE26_B);
			qe26_C = getCalcParam(calcParamList, QE26_C);
			qe26_D = getCalcParam(calcParamList, QE26_D);
			qe26_E = getCalcParam(calcParamList, QE26_E);
			qe26_F = getCalcParam(calcParamList, QE26_F);
			qe26_G = getCalcParam(calcParamList, QE26_G);
			qe26_H = getCalcParam(calcParamList, QE26_H);
			qe28_A = getCalcParam(calcParamList, QE28_A);
			qe28_B = getCalcParam(calcParamList, QE28_B);
			qe28_C = getCalcParam(calcParamList, QE28_C);
			qe28_D = getCalcParam(calcParamList, QE28_D);
			qe28_E = getCalcParam(calcParamList, QE28_E);
			qe28_F = getCalcParam(calcParamList, QE28_F);
			qe28_G = getCalcParam(calcParamList, QE28_G);
			qe28_H = getCalcParam(calcParamList, QE28_H);
			qe47_A = getCalcParam(calcParamList, QE47_A);
			qe47_B = getCalcParam(calcParamList, QE47_B);
			qe47_C = getCalcParam(calcParamList, QE47_C);
			qe47_D = getCalcParam(calcParamList, QE47_D);
			qe47_E = getCalcParam(calcParamList, QE47_E);
			qe47_F = getCalcParam(calcParamList, QE47_F);
			qe47_G = getCalcParam(calcParamList, QE47_G);
			qe47_H = getCalcParam(calcParamList, QE47_H);
			qf28_A = getCalcParam(calcParamList, QF28_A);
			qf28_B = getCalcParam(calcParamList, QF28_B);
			qf28_C = getCalcParam(calcParamList, QF28_C);
			qf28_D = getCalcParam(calcParamList, QF28_D);
			qf28_E = getCalcParam(calcParamList, QF28_E);
			qf28_F = getCalcParam(calcParamList, QF28_F);
			qf28_G = getCalcParam(calcParamList, QF28_G);
			qf28_H = getCalcParam(calcParamList, QF28_H);
			qf32_A = getCalcParam(calcParamList, QF32_A);
			qf32_B = getCalcParam(calcParamList, QF32_B);
			qf32_C = getCalcParam(calcParamList, QF32_C);
			qf32_D = getCalcParam(calcParamList, QF32_D);
			qf32_E = getCalcParam(calcParamList, QF32_E);
			qf32_F = getCalcParam(calcParamList, QF32_F);
			qf32_G = getCalcParam(calcParamList, QF32_G);
			qf32_H = getCalcParam(calcParamList, QF32_H);
			// Last block: reading QF33_H (123) completes all 124 indices.
			qf33_A = getCalcParam(calcParamList, QF33_A);
			qf33_B = getCalcParam(calcParamList, QF33_B);
			qf33_C = getCalcParam(calcParamList, QF33_C);
			qf33_D = getCalcParam(calcParamList, QF33_D);
			qf33_E = getCalcParam(calcParamList, QF33_E);
			qf33_F = getCalcParam(calcParamList, QF33_F);
			qf33_G = getCalcParam(calcParamList, QF33_G);
			qf33_H = getCalcParam(calcParamList, QF33_H);
		}
	}
}
