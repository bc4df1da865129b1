/*
 * A Swing panel that holds a CompSetDeviceItemDialog and turns the dialog's single combined string
 * into an ObjectSpec for a CompSetDeviceItem with one String argument.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;
import gov.velvetro.controls.tools.dialogs.CompSetDeviceItemDialog;

import javax.swing.JPanel;

class CompSetDeviceItemPanel extends JPanel implements ObjectBuilderComponent {
    private static final long serialVersionUID = 1L;
    
    CompSetDeviceItemDialog cdid = new gov.velvetro.controls.tools.dialogs.CompSetDeviceItemDialog();
        
    public CompSetDeviceItemPanel() {
        super();
        add( cdid );
    }

    /**
     * Ignores its input, so the panel cannot be pre-filled from a spec.
     */
    public void setComponentValue( gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec o ) {
        
    }
    
    /**
     * Ignores its input and always reports false.
     */
    public boolean setComponentValue( Object in ) {
        return false;
    }
    
    /**
     * If building the spec throws, the exception is printed and null is returned.
     */
    public ObjectSpec getComponentValue() {
        try {
            ObjectSpec spec = new ObjectSpec( "gov.velvetro.controls.daq.items.CompSetDeviceItem"  );            
            spec.addObjectSpec( new ObjectSpec( "java.lang.String", cdid.getOneStringForCompSetDeviceItem()  ) );
            return spec;
        } catch ( Exception e ) {
            System.out.println( "gov.velvetro.controls.daq.items.CompSetDeviceItem " + e );
        }
        return null;
    }
    
}
