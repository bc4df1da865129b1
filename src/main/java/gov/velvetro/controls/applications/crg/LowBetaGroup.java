/*
 * Base for low-beta groups that adds up offsets between consecutive ramps of the current sequence.
 * buildOffsets visits each physics parameter and walks the sequence's ramp ids in order, writing
 * display values equal to input plus a running offset. When the copy flag is set, each
 * non-injection ramp's last-slot input is added to the offset for the ramps after it.
 */
package gov.velvetro.controls.applications.crg;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public abstract class LowBetaGroup extends Group {
	/**
	 * Static, so a single flag is shared by every instance and subclass.
	 */
	public static boolean debug = true;   //  Set to true for debug messages

	private static Hashtable groupTable = new Hashtable();
	private static ArrayList groupList = new ArrayList(30);
	static final int LOWB_Q2U   =  1;
	static final int LOWB_Q2D   =  2;
	static final int LOWB_Q3U   =  3;
	static final int LOWB_Q3D   =  4;
	static final int LOWB_Q4U   =  5;
	static final int LOWB_Q4D   =  6;
	static final int LOWB_Q5U   =  7;
	static final int LOWB_Q5D   =  8;
	static final int LOWB_Q6U   =  9;
	static final int LOWB_Q6D   = 10;
	static final int LOWB_QT6   = 11;
	static final int LOWB_Q7U   = 12;
	static final int LOWB_Q9U   = 13;
	static final int LOWB_Q0U   = 14;
	static final int LOWB_Q7D   = 15;
	static final int LOWB_Q9D   = 16;
	static final int LOWB_Q0D   = 17;
	static final int LOWB_Q42   = 18;
	static final int LOWB_Q45   = 19;
	static final int LOWB_Q15   = 20;


	/*******************************************************************
	 ** Default constructor
	 ******************************************************************/
	public LowBetaGroup() {
		super();
	}
	/*******************************************************************
	 ** Constructor
	 ******************************************************************/
	public LowBetaGroup(int fileNumber, int id, String name) {
		super(fileNumber, id, name);
	}
	/*******************************************************************
	 ** Build array of offsets between Ramps
	 ******************************************************************/
	public void buildOffsets() {
        double totalOffset;
		Physics p;
		Ramp r;
		PhysicsRampData prd;
		int injSlot, capdepSlot;
		Iterator<Physics> j = physicsList.iterator();
		while(j.hasNext()) {
			p = j.next();
			// Reset for each physics parameter, so offsets never carry from one parameter to the
			// next.
			totalOffset = 0.;
			// Ramp ids come from the current sequence in order and are resolved through the
			// current file. Each ramp's offset depends on the ramps before it.
			Iterator<Integer> k = CRG.getCurrentSequence().getRampIdList().iterator() ;
			while(k.hasNext()) {
				r = CRG.getCurrentFile().getRamp(k.next());
				prd = p.getRampData(r.getId());
				// A ramp with no data for this parameter ends this parameter's walk, and any later
				// ramps keep their old display values.
				if(prd == null) break;
                //  Add offset to the inject slot of the injection ramp
				if(r.getType() == 1) {
					injSlot = r.getInjSlot();
					prd.setOffset(totalOffset);
					capdepSlot = r.getCapdepSlot();
					for(int slot=0 ; slot<r.getNumSlots() ; slot++) {
						if(slot == injSlot)  prd.setDisplayData(slot, prd.getInputData(injSlot) + totalOffset);
						else prd.setDisplayData(slot, prd.getInputData(slot));
					}
				}
				//  Not the injection ramp
				else {
					prd.setOffset(totalOffset);
					for(int slot=0 ; slot<r.getNumSlots() ; slot++) {
						prd.setDisplayData(slot, prd.getInputData(slot) + totalOffset);
					}
					// The sum uses input values, not display values. For example, if ramp B's last
					// slot is 2.0 and ramp C's last slot is 1.5, then C is shown +2.0 and the next
					// ramp +3.5.
					if(hasCopyFtoG()) totalOffset += prd.getInputData(r.getNumSlots()-1);
				}
			}
		}
	}
}
