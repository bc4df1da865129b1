/*
 * Runs parameter comparisons for the targets chosen in a ResetBox dialog and writes the results as
 * text through a SaveRestore object.
 */
package gov.velvetro.controls.applications.lbqpm;

class Compare extends ResetBox {
       
    private static final long serialVersionUID = 1L;
    
    private SaveRestore parameters;
    private boolean             same;
    

/************************************************************************** 
 * Constructor */ 
    public Compare(int h, int q) {
        super(h, q, "Compare Parameters");
    }
    
/************************************************************************** 
 * send - compares the selected parameters */ 
    @Override
    public void send() {
        // Each send makes a new SaveRestore. The options are not exclusive, so checking several
        // runs and reports each comparison in turn.
        parameters  = new SaveRestore(false);
        
        if ( all.isSelected() ) {
            if ( same = parameters.compare()) parameters.addText("No Differences");
            parameters.addText("\n\r Compare complete"); 
        }

        
        if ( thisHouse.isSelected() ) {
            if(same = parameters.compare(Qpm.lowbetaQpm.getHouse())) parameters.addText("No Differences");
            parameters.addText("\n\r Compare complete");
        }

        if ( current.isSelected() ) {
            if(same = parameters.compare(Qpm.lowbetaQpm.getHouse(), Qpm.lowbetaQpm.getCircuit())) parameters.addText("No Differences");
            parameters.addText("\n\r Compare complete");
        }
        
        for (int i = 0; i < box.length; i++) {
            if( box[i].isSelected() ) {
                // Box i maps to house i/4 and circuit i%4; box 6, for example, compares house 1,
                // circuit 2.
                if(parameters.compare(i/4, i%4 )) parameters.addText("\tNo Differences\n\r");
            }
        }
    }
}
