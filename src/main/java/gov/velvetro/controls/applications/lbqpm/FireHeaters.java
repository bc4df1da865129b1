/*
 * Fires heaters through Qpm.lowbetaQpm.fireHFU for each checked choice, by whole house or by house
 * and circuit. Each check is handled on its own, so overlapping checks fire the same heaters
 * again.
 */
package gov.velvetro.controls.applications.lbqpm;

/**
 * Fires the heaters of the checked QPMs.
 */
class FireHeaters extends ResetBox{
    private static final long serialVersionUID = 1L;
    public FireHeaters( int house, int circuit ) {
        super( house, circuit, "Fire Heaters" );
    }
    
    @Override
	public void send(){
        if(all.isSelected()){
		    Qpm.lowbetaQpm.fireHFU( 0 );
		    Qpm.lowbetaQpm.fireHFU( 1 );
        }
        if( b0House.isSelected() ){
		    Qpm.lowbetaQpm.fireHFU( 0 );
        }
        if( d0House.isSelected() ){
		    Qpm.lowbetaQpm.fireHFU( 1 );
        }
        if( current.isSelected() ){ 
		    Qpm.lowbetaQpm.fireHFU(Qpm.lowbetaQpm.getHouse(), Qpm.lowbetaQpm.getCircuit());
        }
        if( thisHouse.isSelected() ){
		    Qpm.lowbetaQpm.fireHFU( Qpm.lowbetaQpm.getHouse() );
        }
        for(int i=0; i < box.length; i++){
		    if(box[i].isSelected()){
			   // Box index i maps to house i/4 and circuit i%4, so box 2 is house 0, circuit 2.
			   Qpm.lowbetaQpm.fireHFU( i/4, i%4 );
		    }
        }
    }
}
