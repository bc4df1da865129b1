/*
 * Resets the stored lead extrema through Qpm.powerLeads for every scope checked in the ResetBox
 * dialog when send() runs. Each checked option acts on its own, so overlapping choices such as all
 * plus one house reset that house twice.
 */
package gov.velvetro.controls.applications.lbqpm;

class LeadReset extends ResetBox {

	private static final long serialVersionUID = 1L;

	public LeadReset(int house, int circuit) {
        super(house, circuit,"Leads Reset");
    }
    public void send() {
        if(all.isSelected()) {
                Qpm.powerLeads.extremaHouseReset(0);
                Qpm.powerLeads.extremaHouseReset(1);
        }
        if(b0House.isSelected()) {
            Qpm.powerLeads.extremaHouseReset(0);
        }
        
        if(d0House.isSelected()) {
                Qpm.powerLeads.extremaHouseReset(1);
        }
        if(current.isSelected()) {
            // Current means the house and circuit held by Qpm.powerLeads when send runs, not the
            // values given to the constructor.
            Qpm.powerLeads.extremaReset(Qpm.powerLeads.getHouse(), Qpm.powerLeads.getCircuit());
        }
        if(thisHouse.isSelected()) {
            Qpm.powerLeads.extremaHouseReset(Qpm.powerLeads.getHouse());
        }
        for(int i = 0 ; i < box.length; i++) {
            if(box[i].isSelected()) {
                // Box index i maps to house i/4 and circuit i%4; box 6 is house 1, circuit 2.
                Qpm.powerLeads.extremaReset(i/4, i%4);
            }
        }
    }
    }
