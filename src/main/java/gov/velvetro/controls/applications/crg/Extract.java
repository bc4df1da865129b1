/*
 * Builds the extraction group. It has five Physics entries indexed by id, ten Ch Calc constants
 * held as five A/B pairs (one pair per device), and a Swing panel that displays them. readCalcDb
 * reuses Group's database read and then builds a CalcParams from the loaded list. The panel lays
 * out each pair as "A + B * device" and updatePanel fills its fields from chCalcList. The panel
 * rows, the CalcParams index constants and the list positions must all agree on which index
 * belongs to which device.
 */
package gov.velvetro.controls.applications.crg;

import gov.velvetro.controls.applications.tevmtn.JFloatField;
import gov.velvetro.controls.tools.UserInterface.PackedGridLayout.PackedGridLayout;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class Extract extends Group {

	/**
	 * initGroup adds these as OF, OD, O1, O2, Q39C, not in numeric order; lookups by id in
	 * physicsTable are unaffected, but physicsList follows the insertion order.
	 */
	public static final int EXTRACT_O2 = 1;
	public static final int EXTRACT_Q39C = 2;
	public static final int EXTRACT_O1 = 3;
	public static final int EXTRACT_OF = 4;
	public static final int EXTRACT_OD = 5;

	/**
	 * Ten values: an A and a B for each of the five devices.
	 */
	protected final int NUM_CH_CALC_PARAMS = 10;

	public Extract(int fileNumber, int id, String name) {
		super(fileNumber, id, name);
                hasCopyFtoG = false;
	}
	
	protected void initGroup() {
		Util.pln("In Extract.initGroup...");
		Physics p;
		
		physicsList.add(p = new Physics(id, EXTRACT_OF, "T:OF"));
		physicsList.add(p = new Physics(id, EXTRACT_OD, "T:OD"));
		physicsList.add(p = new Physics(id, EXTRACT_O1, "T:O1"));
		physicsList.add(p = new Physics(id, EXTRACT_O2, "T:O2"));
		physicsList.add(p = new Physics(id, EXTRACT_Q39C, "T:Q39C"));
		
		// The five ids are distinct, so each put adds its own key.
		for (Iterator<Physics> j = physicsList.iterator(); j.hasNext(); ) {
			p = j.next();
			physicsTable.put(new Integer(p.getId()), p);
		}
	}
	
	protected void readCalcDb() {
		if (debug) Util.pln("In Extract.readCalcDb()...");
		// The superclass read runs first, so chCalcList already holds the loaded values when
		// CalcParams reads them.
		super.readCalcDb();
		new CalcParams(chCalcList);
	}

	public int getNumCalcParams() {			
        return NUM_CH_CALC_PARAMS;
	}

	/*
	 *	Extract CalcParams Panel
	 */

	protected Group.CalcParamPanel getCalcParamPanel() {
		// The panel is created on the first call and the same instance is returned on every later
		// call.
		if (calcParamP == null) calcParamP = new CalcParamPanel();
		return calcParamP;
	}

	protected class CalcParamPanel extends Group.CalcParamPanel {

            private static final long serialVersionUID = 1L;

            /**
             * One field per constant, indexed the same way as chCalcList and the CalcParams index
             * constants.
             */
            JFloatField[] paramF = new JFloatField[NUM_CH_CALC_PARAMS];
        
            protected CalcParamPanel() {
			
      for (int j = 0; j < NUM_CH_CALC_PARAMS; j++)
          paramF[j] = GroupCalcConstantsFrame.makeFloatField();
			
      setLayout(new PackedGridLayout(0, 1, 0, 10, 3));
			
      JPanel panel1 = new JPanel();

      // Each device block below adds six components, the same number as the second argument here;
      // keep that count when editing a block so later rows stay aligned.
      panel1.setLayout(new PackedGridLayout(0, 6, 0, 15, 1));
      panel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			
      // Rows run OF, OD, O1, O2, Q39C, so the field indices do not follow array order: OF uses 6
      // and 7, while O2 uses 0 and 1, matching the CalcParams constants.
      panel1.add(new JLabel("I( OF ) / E = ", SwingConstants.RIGHT));
      panel1.add(paramF[6]);
      panel1.add(new JLabel(""));
      panel1.add(new JLabel(" + "));
      panel1.add(paramF[7]);
      panel1.add(new JLabel(" * T:OF"));
			
      panel1.add(new JLabel("I( OD ) / E = ", SwingConstants.RIGHT));
      panel1.add(paramF[8]);
      panel1.add(new JLabel(""));
      panel1.add(new JLabel(" + "));
      panel1.add(paramF[9]);
      panel1.add(new JLabel(" * T:OD"));
			
      panel1.add(new JLabel("I( O1 ) / E = ", SwingConstants.RIGHT));
      panel1.add(paramF[4]);
      panel1.add(new JLabel(""));
      panel1.add(new JLabel(" + "));
      panel1.add(paramF[5]);
      panel1.add(new JLabel(" * T:O1"));
			
      panel1.add(new JLabel("I( O2 ) / E = ", SwingConstants.RIGHT));
      panel1.add(paramF[0]);
      panel1.add(new JLabel(""));
      panel1.add(new JLabel(" + "));
      panel1.add(paramF[1]);
      panel1.add(new JLabel(" * T:O2"));
			
      panel1.add(new JLabel("I( Q39C ) / E = ", SwingConstants.RIGHT));
      panel1.add(paramF[2]);
      panel1.add(new JLabel(""));
      panel1.add(new JLabel(" + "));
      panel1.add(paramF[3]);
      panel1.add(new JLabel(" * T:Q39C"));

      add(new JLabel("E is energy in TeV", SwingConstants.CENTER));
      add(panel1);
			
            }
	
            protected void updatePanel() {
			
      for (int j = 0; j < NUM_CH_CALC_PARAMS; j++)
				paramF[j].setText(chCalcList.get(j).floatValue());
			
            }		
	}

	/*
	 *	Class to hold the Extract Calcparam values.
	 */
	
	private class CalcParams extends Group.CalcParams {
		
		/**
		 * Each device's A sits at an even index and its B at the next odd one; for example O1 uses
		 * 4 and 5.
		 */
		static final int O2_A = 0;
		static final int O2_B = 1;
		static final int Q39C_A = 2;
		static final int Q39C_B = 3;
		static final int O1_A = 4;
		static final int O1_B = 5;
		static final int OF_A = 6;
		static final int OF_B = 7;
		static final int OD_A = 8;
		static final int OD_B = 9;
		
		/**
		 * Unpacked copies of the ten list values, one field for each A and B.
		 */
		double o2_A;
		double o2_B;
		double q39c_A;
		double q39c_B;
		double o1_A;
		double o1_B;
		double of_A;
		double of_B;
		double od_A;
		double od_B;
		
		CalcParams(ArrayList<Double> calcParamList) {
			super();
			
			// Each value is fetched by its named index rather than by position, so the order of
			// these assignments does not matter.
			o1_A = getCalcParam(calcParamList, O1_A);
			o1_B = getCalcParam(calcParamList, O1_B);
			o2_A = getCalcParam(calcParamList, O2_A);
			o2_B = getCalcParam(calcParamList, O2_B);
			of_A = getCalcParam(calcParamList, OF_A);
			of_B = getCalcParam(calcParamList, OF_B);
			od_A = getCalcParam(calcParamList, OD_A);
			od_B = getCalcParam(calcParamList, OD_B);
			q39c_A = getCalcParam(calcParamList, Q39C_A);
			q39c_B = getCalcParam(calcParamList, Q39C_B);
		}		
		
		/*
Extraction
HE:Q39C=(I:EXTHTHET*(NOPOLR*PITEM:Q39+PBARINJP*PITEM:QIPBQ39C))	; KPRIME(30)
HE:O1=(I:EXT1HTHET*(NOPOLR*PITEM:O1+PBARINJP*PITEM:QIPBO1))	; KPRIME(29)
HE:O2=(I:EXT2HTHET*(NOPOLR*PITEM:O2+PBARINJP*PITEM:QIPBO2))	; KPRIME(28)
HE:OD=(I:EXT5HTHET*(NOPOLR*PITEM:OD+PBARINJP*PITEM:QIPBOD))	; KPRIME(25)
HE:OF=(I:EXT6HTHET*(NOPOLR*PITEM:OF+PBARINJP*PITEM:QIPBOF))	; KPRIME(24)
		*/
	}
}
