/*
 * Window that hosts a ViewEditorPanel, forwards getView and setView to it, and binds the panel's
 * actions to the frame's action keys. Besides the panel's own actions it adds New, which passes
 * null to the panel's setView, and Close, which loads an empty element named "empty". Both a field
 * initializer and the constructor body dereference the panel, so jbInit must have created it
 * before either runs.
 */
package gov.velvetro.controls.applications.SDAViewer;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.WindowConstants;

import org.jdom.Element;

/**
 * Program for editing of views.
 * Physical column can be addressed by owner, case alias and set alias. Owner is an event (ColliderShot, PbarTransferShot or E835Store).
 * Set alias can be '*'.
 */
public class ViewEditorFrame extends JControlsFrame
{
	
	private static final long serialVersionUID = 1L;
	
	private ViewEditorPanel zappa;
	/**
	 * Runs after the superclass constructor but before the constructor body; it needs the panel
	 * already set by jbInit, and the panel field having no initializer keeps that value.
	 */
	private Action saveAction = zappa.getSaveViewAction();
	
    public ViewEditorPanel getViewEditor() {
    	return zappa;
    }
    
    public Element getView()
    {
    	return zappa.getView();
    }

    public void setView(Element v)
    {
    	zappa.setView(v);
    }

	
    public Action getSaveAction()
	{
    	return saveAction;
	}
    
    public ViewEditorFrame()
    {
        // SaveAsAction and SaveAction are both taken from the panel's getSaveViewAction.
        getActionMap().put("SaveAsAction",zappa.getSaveViewAction());
        getActionMap().put("SaveAction",zappa.getSaveViewAction());
        getActionMap().put("OpenAction",zappa.getLoadViewAction());
        getActionMap().put("GeneralAction",zappa.getGotoRootAction());
        getActionMap().put("ColumnsAction",zappa.getGotoColumnsAction());
        getActionMap().put("RowsAction",zappa.getGotoRowsAction());
        getActionMap().put("NewPhColumnAction",zappa.getNewPhColumnAction());
        getActionMap().put("NewCompColumnAction",zappa.getNewCompColumnAction());
        getActionMap().put("NewCompRowAction",zappa.getNewCompRowAction());
        getActionMap().put("NewDeviceAction",zappa.getNewDeviceAction());

        getActionMap().put("NewAction",new AbstractAction()
        {
        	private static final long serialVersionUID = 1L;
        	public void actionPerformed(ActionEvent ae)
        	{
        		// Goes through this frame's setView, which hands null to the panel; what a null
        		// view means is up to the panel.
        		setView(null);
        	}
        });
        
        getActionMap().put("CloseAction",new AbstractAction()
        {
        	private static final long serialVersionUID = 1L;
        	public void actionPerformed(ActionEvent ae)
        	{
        		// Unlike New, Close does not pass null but loads a new element named "empty".
        		setView(new Element("empty"));
        	}
        });
    }
    
    public static void main(String[] argv)
    {
    	ApplicationManager.init(argv);
        // Replaces the HIDE_ON_CLOSE set in jbInit, so closing the stand-alone program exits.
        new ViewEditorFrame().setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    }


    protected void jbInit()
    {
        // Creates the panel that every other member of this frame dereferences.
        zappa = new ViewEditorPanel();
        getContentPane().setLayout(new GridBagLayout());
        setTitle("SDA View Editor");
        getContentPane().add(zappa, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
        setStatusBarID(null);
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    }
}
