/*
 * Window that hosts one SimpleViewEditor, forwards getView and setView to it, and binds the
 * editor's save and load actions to the frame's SaveAction and OpenAction keys. jbInit must have
 * run before the constructor body, because that body dereferences the editor that jbInit creates.
 */
package gov.velvetro.controls.applications.SDAViewer;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.WindowConstants;

import org.jdom.Element;

/**
 * Program for editing of views.
 * Physical column can be addressed by owner, case alias and set alias. Owner is an event (ColliderShot, PbarTransferShot or E835Store).
 * Set alias can be '*'.
 */
public class SimpleViewEditorFrame extends JControlsFrame
{
  
  private static final long serialVersionUID = 1L;

  public Element getView()
  {
    return zappa.getView();
  }

  public void setView(Element v)
    {
      zappa.setView(v);
    }

  /**
   * Has no initializer, so a value assigned by jbInit during the superclass constructor is not
   * reset to null afterwards.
   */
  private SimpleViewEditor zappa;
  
  
  public SimpleViewEditorFrame()
  {
    getActionMap().put("SaveAction",zappa.getSaveViewAction());
    getActionMap().put("OpenAction",zappa.getLoadViewAction());
    
    // Enables the Save and Open widgets once their actions are bound.
    getWidget("Save").setEnabled(true);
    getWidget("Open").setEnabled(true);
  }
  
  
  public static void main(String[] argv)
  {
  	ApplicationManager.init(argv);
    SimpleViewEditorFrame f = new SimpleViewEditorFrame();
    // Replaces the HIDE_ON_CLOSE set in jbInit, so closing the stand-alone program exits the JVM.
    f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
  }
  
  protected void jbInit()
  {
    zappa = new SimpleViewEditor();
    getContentPane().setLayout(new GridBagLayout());
    setTitle("SDA Simple View Editor");
    getContentPane().add(zappa, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
    setStatusBarID(null);
    setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
  }
}
