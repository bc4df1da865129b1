/*
 * Frame that hosts one DataTablePanel and binds each action-map key to a panel action or a small
 * wrapper, so commands looked up by name run on the panel. The constructor body reads ng, which
 * only jbInit assigns, so the panel must exist before that body runs.
 */
package gov.velvetro.controls.applications.SDAViewer;

import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DataTableFrame extends JControlsFrame {
	private static final long serialVersionUID = 1L;
	private DataTablePanel ng;

	public DataTablePanel getTablePanel() {
		return ng;
	}

	public DataTableFrame() {
		getActionMap().put("EditViewAction", ng.editViewAction);
		// Clears before editing, so the editor opens on an empty view.
		getActionMap().put("NewViewAction", new AbstractAction("new") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent ae) {
				ng.clearViewAction.actionPerformed(ae);
				ng.editViewAction.actionPerformed(ae);
			}
		});
		getActionMap().put("RhPresentationAction", ng.switchAction);
		getActionMap().put("SaveAction", ng.saveViewAction);
		getActionMap().put("OpenAction", ng.loadViewAction);
		getActionMap().put("SaveXMLAction", ng.saveXMLAction);
		// Does nothing itself; Build2DAction reads the selection of the widget named NewWindow2D.
		getActionMap().put("NewWindow2D", new AbstractAction("new2D") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent ae) {
			}
		});
		getActionMap().put("Build2DAction", new AbstractAction("build2d") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent ae) {
				// With no such widget, new2D keeps its previous value. The flag is set before
				// graph2DAction runs, so it applies to this build.
				ControlsWidget cw = getWidget("NewWindow2D");
				if (cw != null)
					ng.setNew2D(cw.isSelected());
				ng.graph2DAction.actionPerformed(ae);
			}
		});
		getActionMap().put("Build3DAction", ng.graph3DAction);
		getActionMap().put("HideErrorsAction", ng.hideErrorRowsAction);
		getActionMap().put("ColumnHeaderFormatAction", ng.headerFormatAction);
		getActionMap().put("ExpandArraysAction", ng.expandArrays);
		getActionMap().put("CollapseArraysAction", ng.collapseArrays);
		getActionMap().put("TransposeAction", ng.transposeAction);
		getActionMap().put("TransposeNoExAction", ng.transposeNoExAction);
		getActionMap().put("HidePhColumns", ng.hidePhColumnsAction);
		getActionMap().put("HideShowColumns", ng.hideColumnsAction);
		getActionMap().put("RecomputeRows", ng.recomputeRowsAction);
	}

	protected void jbInit() {
		ng = new DataTablePanel();

		getContentPane().setLayout(new GridBagLayout());
		this.setTitle("SDA Viewer Data Table");
		// Weights of 1.0 and BOTH fill let the panel grow with the frame, inside 3-pixel insets.
		getContentPane().add(ng, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
		setSize(640, 480);
	}

}
