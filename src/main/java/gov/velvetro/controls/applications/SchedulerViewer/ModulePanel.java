/*
 * Lays out and paints the module view. The constructor hands its arguments to DisplayPanel, then
 * creates one Drawn child per element, placed at its reported position and size. Each child is
 * kept in drawn for painting. Each repaint draws all children several times and then overlays a
 * gray block.
 */
package gov.velvetro.controls.applications.SchedulerViewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.AbstractAction;

//  ModulePanel.java - Class to View the Module Layout For One Mode
//  ================
public class ModulePanel extends DisplayPanel {
	private static final long serialVersionUID = 1L;

	public ModulePanel(ModuleDisplay md, int[] sc, int[] vw, int mxw, int mxh, ComputeThread ct, AbstractAction act) {
		super(md,sc,vw,mxw,mxh,ct,act);
		setupPanel();
	}

	private void setupPanel() {
		int xp = 0;
		int yp = 0;
		drawn = new Vector<Drawn>();
		for (int m=0; m<module.getElement().size(); m++) {
			Drawn dr = new Drawn(0.0,view,module,xp,yp,m,null);
			int[] xy = dr.getXY();
			Dimension dim = dr.getDim();
			dr.setName("Element"+m);
			dr.setBounds(xy[0],xy[1],dim.width,dim.height);
			this.add( dr );
			drawn.add( dr );
		}
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Makes one pass per isShown entry, with only that entry true, so each pass draws just
		// that category for every element.
		for (int ps=0; ps<isShown.length; ps++) {
			for (int i=0; i<isShown.length; i++) isShown[i] = (ps==i);
			drawModule(g);
		}
		isShown[1] = isShown[0] = true;
		int[] viewSave = view.clone();
		// Sets bit 1 of view[2] only for the gray block. Restoring the saved clone afterwards
		// keeps later painting unaffected.
		view[2] = view[2] | 2;
		drawBlock(g,0,this.EVENT_TYPES.length+1,getWidthTicks(module,view),Color.gray,scaling[0],scaling[1]);
		view = viewSave;
	}

	private void drawModule(Graphics g) {
		for (int i=0; i<drawn.size(); i++) drawn.get(i).draw(g);
	}
}
