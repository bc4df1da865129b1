/*
 * Resets power supplies through Qpm.lowbetaQpm for each checked scope in the ResetBox dialog.
 * Overlapping choices call resetPS more than once for the same house or circuit.
 */
package gov.velvetro.controls.applications.lbqpm;

class PSReset extends ResetBox {

	private static final long serialVersionUID = 1L;

	public PSReset(int h, int q) {
        super(h,q,"Reset PS");
    }
    
    /**
     * Passes only the title to ResetBox.
     */
    public PSReset() {
        super("Reset PS");
    }
    public void send() {
        if(all.isSelected()) {
            Qpm.lowbetaQpm.resetPS(0);
            Qpm.lowbetaQpm.resetPS(1);
        }
        if(b0House.isSelected()) {
            Qpm.lowbetaQpm.resetPS(0);
        }
        
        if(d0House.isSelected()) {
            Qpm.lowbetaQpm.resetPS(1);
        }
        if(current.isSelected()) {
            Qpm.lowbetaQpm.resetPS(Qpm.lowbetaQpm.getHouse(), Qpm.lowbetaQpm.getCircuit());
        }
        if(thisHouse.isSelected()) {
            Qpm.lowbetaQpm.resetPS(Qpm.lowbetaQpm.getHouse());
        }
        for(int i = 0 ; i < box.length; i++) {
            if(box[i].isSelected()) {
                // Box index i maps to house i/4 and circuit i%4, so box 7 resets house 1, circuit
                // 3.
                Qpm.lowbetaQpm.resetPS(i/4, i%4);
            }
        }
    }
}
