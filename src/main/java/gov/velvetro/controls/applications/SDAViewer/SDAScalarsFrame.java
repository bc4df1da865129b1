/*
 * Top-level window that shows a scalars data tree and, on request, a separate data table window
 * fed from the tree's selection. jbInit builds the tree panel and a hidden table frame whose panel
 * is kept in dataWindow. The constructor then registers named actions in the frame's action map,
 * most of them handed straight through from that panel. The get-data action passes the tree's
 * selected collections to the table panel and shows the table frame.
 */
package gov.velvetro.controls.applications.SDAViewer;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.WindowConstants;

public class SDAScalarsFrame extends JControlsFrame
{
    private static final long serialVersionUID = 1L;

    private SDAScalarsTreePanel treePanel;
    private DataTableFrame      dataFrame;
    private DataTablePanel      dataWindow;

    /****************************************************************************/
    public static void main(String[] args)
    {
        ApplicationManager.init(args);

        SDAScalarsFrame  frame = new SDAScalarsFrame();
        // Closing this window ends the whole process.
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    }
    /****************************************************************************/
    public SDAScalarsFrame()
    {
        super();

        // The anonymous actions read treePanel and dataWindow when fired, not when registered, so
        // they use whatever panels jbInit assigned.
        getActionMap().put(
            "ReloadAction",
            new AbstractAction("reload tree") {
                private static final long serialVersionUID = 1L;
                public void actionPerformed(ActionEvent ae) { treePanel.reloadTree_actionPerformed(ae); }
            }
        );
        getActionMap().put(
            "GetDataAction",
            new AbstractAction("get data") {
                private static final long serialVersionUID = 1L;
                public void actionPerformed(ActionEvent ae) { data_actionPerformed(ae); }
            }
        );

        // map actions to DataTablePanel own actions.
        //
        getActionMap().put("EditViewAction",        dataWindow.editViewAction);

        getActionMap().put(
            "NewViewAction",
            new AbstractAction("new") {
                private static final long serialVersionUID = 1L;
                public void actionPerformed(ActionEvent ae) {
                    // Order matters: the clear action runs on the event before the edit action
                    // does.
                    dataWindow.clearViewAction.actionPerformed(ae);
                    dataWindow.editViewAction.actionPerformed(ae);
                }
            }
        );

        getActionMap().put("SaveAction",            dataWindow.saveViewAction);
        getActionMap().put("OpenAction",            dataWindow.loadViewAction);
        getActionMap().put("SaveXMLAction",         dataWindow.saveXMLAction);
        getActionMap().put("Build2DAction",         dataWindow.graph2DAction);
        getActionMap().put("Build3DAction",         dataWindow.graph3DAction);
        getActionMap().put("HideErrorsAction",      dataWindow.hideErrorRowsAction);
        getActionMap().put("ColumnHeaderFormatAction",      dataWindow.headerFormatAction);
    }

    /****************************************************************************/
    protected void jbInit()
    {
        treePanel = new SDAScalarsTreePanel();

        dataFrame   = new DataTableFrame();
        // The table frame stays hidden until data_actionPerformed first shows it; only its panel
        // is needed now.
        dataFrame.setVisible(false);
        dataWindow  = dataFrame.getTablePanel();

        getContentPane().setLayout(new GridBagLayout());
        setTitle("SDA Viewer Frame");

        // Weights of 1.0 with BOTH fill let the tree panel take all the window's space as it
        // resizes, inside a 3-pixel margin.
        getContentPane().add(
            treePanel,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0)
        );

        this.setSize(640, 480);
    }

    /****************************************************************************/
    public Frame getFrame()
    {
        return this;
    }

    /****************************************************************************/
    protected void data_actionPerformed(ActionEvent e)
    {
        // getSelectedCollections returns null when no tree row is selected, and that null is
        // passed on as is; the GetData widget is looked up through getFrame, which returns this
        // frame.
        dataWindow.  newData(treePanel.getSelectedCollections(), ((JControlsFrame) this.getFrame()).getWidget("GetData"));
        dataFrame.setVisible(true);
    }
    /****************************************************************************/
}
