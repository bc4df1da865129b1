/*
 * A reset dialog for power supplies. It can reset all of them, the one for the current house, or
 * those for the checked boxes.
 */
package gov.velvetro.controls.applications.TevQpm;

import java.awt.Color;

class PSReset  extends ResetBox {

    private static final long serialVersionUID = 1L;
    int house;
    
    public PSReset(int circuit) {
        super(circuit,"Reset PS");

        // This removes the boxes at indices where i%4 is 0 or 3, leaving 1, 2, 5, 6 and so on, the
        // same positions the current-house test accepts.
        for(int i=0; i<6; i++ )
        {
            remove(checkBox[0+4*i]);
            remove(checkBox[3+4*i]);
            setSize(220,200);
            validate();
        }   
    }
    
    public void send() {
    	
        if(all.isSelected()) 
            Qpm.tevQpm.resetPS();
        
        if (current.isSelected()) 
        {
            house = Qpm.tevQpm.getHouse();
            // For example, house 5 gives 5%4 = 1 and resets supply 2, while house 7 gives 3 and
            // shows the message.
            if( (( house%4 ) == 1) || ( (house%4) == 2 ) )
                Qpm.tevQpm.resetPS(house/2);

            else
                Qpm.tevQpm.messages.info("No Power Supply at this house",Color.red);
        }
        
        // Box i maps to supply i/2, so box 9 resets supply 4. The three steps are independent, so
        // one send can reset the same supply more than once.
        for( int i=0; i<24; i++ ) 
        {
            if( checkBox[i].isSelected() ) 
                Qpm.tevQpm.resetPS(i/2);
            }
    } 
}
