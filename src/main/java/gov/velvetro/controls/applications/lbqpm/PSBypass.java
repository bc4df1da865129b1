/*
 * Bypasses power supplies through Qpm.lowbetaQpm for each scope checked in the ResetBox dialog:
 * both houses, one house, the current circuit, or single circuit boxes.
 */
package gov.velvetro.controls.applications.lbqpm;

class PSBypass extends ResetBox {

	private static final long serialVersionUID = 1L;

	public PSBypass(int h, int q) {
        super(h,q,"Bypass PS");
    }
    
    /**
     * Passes only the title to ResetBox, with no house or circuit.
     */
    public PSBypass() {
        super("Bypass PS");
    }
    public void send() {
        if(all.isSelected()) {
            Qpm.lowbetaQpm.bypassPS(0);
            Qpm.lowbetaQpm.bypassPS(1);
        }
        if(b0House.isSelected()) {
            Qpm.lowbetaQpm.bypassPS(0);
        }
        
        if(d0House.isSelected()) {
            Qpm.lowbetaQpm.bypassPS(1);
        }
        if(current.isSelected()) {
            // Current means the house and circuit held by Qpm.lowbetaQpm when send runs.
            Qpm.lowbetaQpm.bypassPS(Qpm.lowbetaQpm.getHouse(), Qpm.lowbetaQpm.getCircuit());
        }
        if(thisHouse.isSelected()) {
            Qpm.lowbetaQpm.bypassPS(Qpm.lowbetaQpm.getHouse());
        }
        for(int i = 0 ; i < box.length; i++) {
            if(box[i].isSelected()) {
                // Box i maps to house i/4 and circuit i%4.
                Qpm.lowbetaQpm.bypassPS(i/4, i%4);
            }
        }
	    }
    }
