/*
 * Represents one output card, named by its ACNET device name, together with the per-slot output
 * values it holds for each ramp of its group. createOutputData must run before getRampData can
 * return anything. It makes one CardRampData per ramp id of the group, keeps them in a list in
 * id-list order and indexes them by id. Each CardRampData allocates one CardSlotData per slot of
 * that ramp up front. Group calculations write values through setSlotData and read them back as
 * float through getSlotOutput.
 */
package gov.velvetro.controls.applications.crg;

import gov.velvetro.controls.daq.items.rampdevice.RampDevice;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class Card {
    public static boolean debug = true;
	private String acnetName;
	private Group group;	// associated Group
	private RampDevice wfg;
	protected ArrayList<CardRampData> outputDataList;
	protected Hashtable<Integer, CardRampData> outputDataTable = new Hashtable<Integer, CardRampData>();
    
    /**
     * Create a new card
     * @param acnetName The ACNET device name for this card
     */
	public Card(String acnetName, Group g){
		this.acnetName = acnetName;
		group = g;
	}
	
	public String getName(){
		return acnetName;
	}
    
    /**
     * @return printable version
     */
	public String toString(){
		String reply = "";
		reply += "\n ACNET name = " + acnetName;
		return reply;
	}

	protected void createOutputData() {
		Util.pln("Instantiating output data objects for " + acnetName);
		int numRamps = group.getNumRamps();
		// The ramp count is only an initial capacity; the entries come from the group's ramp id
		// list.
		outputDataList = new ArrayList<CardRampData>(numRamps);
		
		ArrayList<Integer> rampIdList = group.getRampIdList();
		Iterator<Integer> j = rampIdList.iterator();
		while (j.hasNext()) {
			Integer rid = j.next();
			CardRampData crd =  new CardRampData(rid);
			outputDataList.add(crd);
			outputDataTable.put(rid, crd);
		}
	}
	
	public CardRampData getRampData(int rampId){
		// Returns null for a ramp id that createOutputData has not set up, or when it has not run
		// yet.
		return outputDataTable.get(new Integer(rampId));
	}
	
	/**
	 * Creates the ramp device for this card's ACNET name and keeps it in wfg. The returned status
	 * is not changed from false.
	 */
	protected boolean validateCard(){
		boolean status = false;
		wfg = RampDevice.createRampDevice(acnetName);
		return status;
	}
	
	// inner class for card ramp data
	public class CardRampData {
		int rampId;
		ArrayList<CardSlotData> cardSlotDataList;
		
		CardRampData(Integer id){
			rampId = id.intValue();
			// The slot count comes from the ramp with this id in the group's file, so that ramp
			// must exist there.
			int len = group.getFile().getRamp(rampId).getNumSlots();
			cardSlotDataList = new ArrayList<CardSlotData>(len);
			for (int j=0; j<len; j++){
				cardSlotDataList.add(new CardSlotData());
			}
		}
		
		public void setSlotData(int slot, double value){
			// The slot is a zero-based index; any value outside 0 to numSlots-1 throws
			// IndexOutOfBoundsException.
			CardSlotData csd = cardSlotDataList.get(slot);
			csd.setData(slot, value);
		}
		
		public float getSlotOutput(int slot){
			CardSlotData csd = cardSlotDataList.get(slot);
			return csd.getOutputValue();
		}
	}
	
	// inner class for card slot data
	public class CardSlotData {
		int slot;
		float outputValue;
		
		CardSlotData(){
			// A slot of -1 marks an entry that setData has not written yet.
			slot = -1;
			outputValue = 0;
		}
		
		protected void setData(int slot, double value) {
			this.slot = slot;
			// The value is narrowed to float, so writing 0.1 reads back as about 0.100000001.
			outputValue = (float)value;
		}
		
		protected float getOutputValue() {
			return outputValue;
		}
	}
	
}
