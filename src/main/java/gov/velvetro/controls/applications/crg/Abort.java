/*
 * Group for ten abort channels, PAK1 to PAK5 and AAK1 to AAK5. initGroup registers them as physics
 * entries and cards from two tables kept in the same order. calculate first checks that every slot
 * of every channel's ramp input is at most 40 kV, and only then copies each input unchanged into
 * the matching card's output. The card's length is the reason the order matters: cards and inputs
 * are paired by position. CalcParamPanel shows an injection field and a flattop field for each
 * device.
 */
package gov.velvetro.controls.applications.crg;

import gov.velvetro.controls.applications.tevmtn.JFloatField;
import gov.velvetro.controls.tools.UserInterface.PackedGridLayout.PackedGridLayout;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class Abort extends Group{

	// In kV
	public static final double MAX_VOLTAGE = 40.0;

	public static final int ABORT_PAK1 = 1;
	public static final int ABORT_PAK2 = 2;
	public static final int ABORT_PAK3 = 3;
	public static final int ABORT_PAK4 = 4;
	public static final int ABORT_PAK5 = 5;
	public static final int ABORT_AAK1 = 6;
	public static final int ABORT_AAK2 = 7;
	public static final int ABORT_AAK3 = 8;
	public static final int ABORT_AAK4 = 9;
	public static final int ABORT_AAK5 = 10;

	/**
	 * Twenty is ten devices times two fields, injection and flattop, which is the layout
	 * CalcParamPanel builds.
	 */
	protected int NUM_CH_CALC_PARAMS = 20;

	/**
	 * Each row pairs an id with a name; the order must match CARD_NAMES, because calculate pairs
	 * physics and cards by position.
	 */
	private static final Object[][] PHYSICS_PARAMS = { 
		{ new Integer(ABORT_PAK1), "PAK1" },
		{ new Integer(ABORT_PAK2), "PAK2" },
		{ new Integer(ABORT_PAK3), "PAK3" },
		{ new Integer(ABORT_PAK4), "PAK4" },
		{ new Integer(ABORT_PAK5), "PAK5" },
		{ new Integer(ABORT_AAK1), "AAK1" },
		{ new Integer(ABORT_AAK2), "AAK2" },
		{ new Integer(ABORT_AAK3), "AAK3" },
		{ new Integer(ABORT_AAK4), "AAK4" },
		{ new Integer(ABORT_AAK5), "AAK5" }
	};

	private static final String[] CARD_NAMES = { 
		"C:PAK1",
		"C:PAK2",
		"C:PAK3",
		"C:PAK4",
		"C:PAK5",
		"C:AAK1",
		"C:AAK2",
		"C:AAK3",
		"C:AAK4",
		"C:AAK5"
	};

	public Abort(int fileNumber, int id, String name) {
		super(fileNumber, id, name);
		hasCopyFtoG = false;
	}

	protected void initGroup() {
		Util.pln("In Abort.initGroup...");
		addToPhysics(PHYSICS_PARAMS);
		addToCards(CARD_NAMES);
	}

	protected boolean calculate(int rampId) {

		boolean status = true;
		// Throws if the current file has no ramp for rampId, since r is used without a check.
		Ramp r = CRG.getCurrentFile().getRamp(rampId);
		ArrayList<PhysicsRampData> prdList = new ArrayList<PhysicsRampData>();

		Util.pln("\n...in Abort.calculate()...");
		Util.pln("Ramp " + r.getName());

		// Check physics data is <=MAX_VOLTAGE
        Iterator<Physics> j = physicsList.iterator();
        // The whole check finishes before any output is written, so one bad slot leaves every card
        // unchanged. An input of 40.0 passes, while 40.1 returns false.
        while (j.hasNext()) {
            Physics p = j.next();
			PhysicsRampData prd = getPhysicsRampData(p.getId(), rampId);
			prdList.add(prd);
			for (int slot = 0; slot < r.getNumSlots(); slot++) {
				double inputData = prd.getInputData(slot);
				if (inputData > MAX_VOLTAGE) {
					Util.pln("\n" + p.getName() + "physics data must be <= "
								+ MAX_VOLTAGE + "!!!");
					Util.pln("Slot " + slot + "\tinput = " + inputData);
					return false;
				}
			}
		}
		// Pairs the j1-th card with the j1-th physics input; prdList has one entry per physics, so
		// cardList must not be longer.
		for (int j1 = 0; j1 < cardList.size(); j1++) {
			PhysicsRampData prd = prdList.get(j1);
			Card c = cardList.get(j1);

			Util.pln("\nCalculating output data for " + c.getName());
			Util.pln("\tRamp = " + r.getName());

			Card.CardRampData crd = c.getRampData(rampId);
			for (int slot = 0; slot < r.getNumSlots(); slot++) {
				double inputData = prd.getInputData(slot);
				// Output is the input voltage unchanged, with no scaling.
				double outputData = inputData;
				crd.setSlotData(slot, outputData);
				Util.pln("Slot " + slot + "   input = " + inputData
						+ "   Output = " + crd.getSlotOutput(slot));
			}

		}

		return status;
	}

	public int getNumCalcParams() {
		return NUM_CH_CALC_PARAMS;
	}

	protected Group.CalcParamPanel getCalcParamPanel() {
		// The panel is created once and reused on later calls.
		if (calcParamP == null) {
			calcParamP = new CalcParamPanel();
		}
		return calcParamP;
	}

	protected class CalcParamPanel extends Group.CalcParamPanel {

		private static final long serialVersionUID = 1L;
        /**
         * This initializer runs before the constructor body and uses the outer Abort instance's
         * count of 20.
         */
        JFloatField[] paramF = new JFloatField[NUM_CH_CALC_PARAMS];

		protected CalcParamPanel() {
			super();

			// Clears whatever the superclass constructor added, so that only this layout remains.
			removeAll();

			for (int j = 0; j < NUM_CH_CALC_PARAMS; j++) {
				paramF[j] = GroupCalcConstantsFrame.makeFloatField();
			}

			JPanel panel = new JPanel();
			panel.setLayout(new PackedGridLayout(0, 3, 30, 15, 1));

			panel.add(new JLabel("Device", SwingConstants.CENTER));
			panel.add(new JLabel("Injection", SwingConstants.CENTER));
			panel.add(new JLabel("Flattop", SwingConstants.CENTER));

			// index advances by two for each physics entry, so ten entries use fields 0 to 19. The
			// number of fields must be at least twice the number of physics entries.
			int index = 0;
	        Iterator<Physics> j = physicsList.iterator();
	        while (j.hasNext()) {
	            Physics p = j.next();
				panel.add(new JLabel(p.getName(), SwingConstants.CENTER));
				panel.add(paramF[index++]);
				panel.add(paramF[index++]);
			}

			setLayout(new PackedGridLayout(0, 1, 0, 10, 3));
			add(new JLabel("Voltage in kV", SwingConstants.CENTER));
			add(panel);
		}

		protected void updatePanel() {
			// Field j shows chCalcList entry j, so chCalcList needs at least NUM_CH_CALC_PARAMS
			// entries.
			for (int j = 0; j < NUM_CH_CALC_PARAMS; j++) {
				paramF[j]
						.setText(chCalcList.get(j).floatValue());
			}
		}
	}
} // end class Abort
