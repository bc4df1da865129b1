/*
 * Provides an empty Swing panel that fills the ObjectBuilder component contract for computed
 * devices.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;

import javax.swing.JPanel;

class CompDeviceItemPanel extends JPanel 
                          implements ObjectBuilderComponent
  {
    private static final long serialVersionUID = 1L;

    public
      CompDeviceItemPanel()
      { }

    @Override
    public void
      setComponentValue
        ( ObjectSpec  spec
        )
      { }


    /**
     * Rejects every object by returning false and holds no state, so getComponentValue always
     * yields null.
     */
    @Override
    public boolean 
      setComponentValue
        ( Object obj
        )
      { return false; }

    @Override
    public ObjectSpec 
      getComponentValue()
      { return null; }
  }
