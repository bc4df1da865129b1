/*
 * Turns contactors on for the houses or circuits picked in a ResetBox dialog, passing each choice
 * to Qpm.lowbetaQpm.
 */
package gov.velvetro.controls.applications.lbqpm;

public class ContactReset  extends ResetBox {
    
    private static final long serialVersionUID = 1L;

    public ContactReset(int h, int q) {
        super(h, q ,"Reset Contactor");
    }
    
    public ContactReset() {
        super("Reset Contactor");
    }
    
    @Override
    public void send() {
        
        // Each option is checked on its own, so overlapping choices such as all plus b0House call
        // contactorOn(0) more than once.
        if (all.isSelected()) {
            Qpm.lowbetaQpm.contactorOn(0);
            Qpm.lowbetaQpm.contactorOn(1);
        }
        
        if ( b0House.isSelected() ) {
            Qpm.lowbetaQpm.contactorOn(0);
        }
        
        if ( d0House.isSelected() ) {
            Qpm.lowbetaQpm.contactorOn(1);
        }
        
        if (current.isSelected() ) {
            Qpm.lowbetaQpm.contactorOn(Qpm.lowbetaQpm.getHouse(), 
                                           Qpm.lowbetaQpm.getCircuit());
        }
    
        if (thisHouse.isSelected() ) {
            Qpm.lowbetaQpm.contactorOn(Qpm.lowbetaQpm.getHouse());
        }
        
        for (int i = 0; i < box.length; i++) {
            // Box index i becomes house i/4 and circuit i%4, so box 5 turns on house 1, circuit 1.
            if ( box[i].isSelected() ) Qpm.lowbetaQpm.contactorOn(i/4, i%4);
        }
    }
}
