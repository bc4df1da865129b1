/*
 * A reset dialog titled "Leads Reset", built by ResetBox for the given circuit.
 */
package gov.velvetro.controls.applications.TevQpm;

class LeadReset extends ResetBox {
    private static final long serialVersionUID = 1L;




    public LeadReset(int circuit) {
        super(circuit,"Leads Reset");
    }
    
    public void send() {
    }
}
