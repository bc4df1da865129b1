/*
 * Lays out a Petri net view with one FSM panel per place and a transition panel between them.
 * Even-indexed places go in a left column and odd-indexed places in a right column. The transition
 * panel sits in the centre and is given the connection point of each place. configurePanel builds
 * the whole layout from the display's width and height. resizePanel, and an action handed to the
 * transition panel, rebuild it while reusing the place panels already made. setJob pushes a job
 * object to every child panel, compress writes the current views and screen position back into the
 * display and returns its compressed form, and close closes every child.
 */
package gov.velvetro.controls.applications.PetriNetDisposition;

import gov.velvetro.controls.applications.FsmDisposition.FsmDispositionPanel;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetComputeThread;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetDisplay;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetEmulator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.Serializable;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PetriNetPanel extends JPanel implements Serializable {
	private transient int jobStartedBy=2;
	private transient PetriNetEmulator pnEmulator=null;
	private transient PetriNetDisplay pnDisplay=null;
	private transient int width=600;
	private transient int height=400;
	public PetriNetPanel(int jobStartedBy,PetriNetEmulator pnEmulator,PetriNetDisplay pnDisplay) {
		this.jobStartedBy=jobStartedBy;
		this.pnEmulator=pnEmulator;
		this.pnDisplay=pnDisplay;
		// A nonzero width on the first place display counts as already saved; resizePanel only
		// zeroes display widths when it is not.
		isSaved=pnDisplay.getPlaceDisplay(0).getWidth()!=0;
		configurePanel(false);
	}
	private transient FsmDispositionPanel[] fsmPanels=null;
	private transient PetriNetTransitionPanel trnPanel=null;
	/**
	 *  Builds the place columns and the transition panel; when rebuild is true the
	 *  existing place panels are reused.
	 */
	public void configurePanel(boolean rebuild) {
		try {
			removeAll();
			width=pnDisplay.getWidth();
			height=pnDisplay.getHeight();
			JPanel panel=this;
			JScrollPane scrollPn=new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_NEVER,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			JScrollPane scrollPt=new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_NEVER,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			JScrollPane scrollPa=new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_NEVER,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			JPanel panPl=new JPanel();
			JPanel panPr=new JPanel();
			panPl.setLayout(new GridLayout(0,1));
			panPr.setLayout(new GridLayout(0,1));
			int nplaces=pnEmulator.getNplaces();
			// With rebuild the earlier place panels are kept, so configurePanel(true) relies on an
			// earlier configurePanel(false) having filled the array.
			fsmPanels=rebuild?fsmPanels:new FsmDispositionPanel[nplaces];
			int[][] connect=new int[nplaces][2];
			int[] panelHeight=new int[2];
			int panelWidth=pnDisplay.getPanelWidth();
			// A single place takes all the width left of the transition panel; otherwise the two
			// columns split it, e.g. 600 wide with a 200-wide transition panel gives 200 per
			// column.
			int placeWidth=nplaces==1?(width-panelWidth):((width-panelWidth)/2);
			// The left column holds ceil(n/2) places and the right floor(n/2); e.g. n=5, height
			// 400 gives 800/6=133 on the left and 800/4=200 on the right.
			int heightEven=nplaces%2==0?2*height/nplaces:2*height/(nplaces+1);
			int heightOdd=nplaces%2==0?heightEven:2*height/Math.max(nplaces-1,2);
			for(int i=0;i<nplaces;i++) {
				int j=i%2;
				FsmDispositionPanel fsmPanel=rebuild?fsmPanels[i]:definePanel(i);
				Dimension dimension=fsmPanel.getPreferredSize();
				int width=placeWidth;
				int height=j==0?heightEven:heightOdd;
				Math.min(dimension.width,width);
				// A place panel never grows beyond its preferred height, only shrinks to its slot.
				int minHeight=Math.min(dimension.height,height);
				JScrollPane scrollZ=new JScrollPane();
				fsmPanel.setPreferredSize(new Dimension(width,minHeight));
				fsmPanel.setSize(new Dimension(width,minHeight));
				fsmPanels[i]=fsmPanel;
				scrollZ.getViewport().add(fsmPanel);
				if(j==0) panPl.add(scrollZ);
				else panPr.add(scrollZ);
				// Keeps the tallest slot per column, which sets the row pitch used for the
				// connection points below.
				panelHeight[j]=Math.max(panelHeight[j],height);
			}
			for(int i=0;i<nplaces;i++) {
				int k=i/2;
				int j=i%2;
				// Left-column connections sit 2 pixels from the left edge of the transition panel,
				// right-column ones just inside its right edge.
				connect[i][0]=j==0?2:(panelWidth-2-pnDisplay.getConWidth());
				// The point is centred in row k of its column, e.g. place 3 with a 200 pitch lands
				// at 1*200+100=300.
				connect[i][1]=k*panelHeight[j]+panelHeight[j]/2;
			}
			AbstractAction action=new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					configure(e);
				}
			};
			trnPanel=new PetriNetTransitionPanel(pnEmulator,pnDisplay,height,connect,action);
			trnPanel.setJobStarted(jobStartedBy);
			trnPanel.setJob(job);
			trnPanel.setView(pnDisplay.getView());
			panel.setLayout(new BorderLayout());
			panel.add(scrollPn,BorderLayout.WEST);
			panel.add(scrollPt,BorderLayout.CENTER);
			panel.add(scrollPa,BorderLayout.EAST);
			scrollPn.getViewport().add(panPl);
			scrollPt.getViewport().add(trnPanel);
			scrollPa.getViewport().add(panPr);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	private FsmDispositionPanel definePanel(int i) throws Exception {
			Object o=null;
		try {
			Object[] ob=PetriNetComputeThread.getFsmDsp(pnEmulator,i);
			FsmEmulator fsm=(FsmEmulator)ob[0];
			FsmDisplay fsmDsp=(FsmDisplay)ob[1];
			FsmDispositionPanel fsmPanel=new FsmDispositionPanel(true,0,fsmDsp,0,0);
			fsmPanel.setJobStarted(jobStartedBy);
			fsmPanel.setFsm(fsm);
			fsmPanel.setStart(true);
			fsmPanel.setTo(-i-1);
			fsmPanel.setView(pnDisplay.getPlaceDisplay(i).getView());
			fsmPanel.setToolTipText("FSM < "+fsmDsp.getName()+" > On DAQ < "+pnEmulator.getPlace(i).getServer()+" >");
			return fsmPanel;
		}
		catch (Exception e) {
			throw e;
		}
	}
	public FsmDispositionPanel getPanel(int index) {
		return fsmPanels[index];
	}
	public PetriNetTransitionPanel getPanel() {
		return trnPanel;
	}
	private transient Object job=null;
	public void setJob(Object job) {
		this.job=job;
		for(int i=0;(fsmPanels!=null)&&(i<fsmPanels.length);i++) fsmPanels[i].setJob(job);
		trnPanel.setJob(job);
	}
	private transient boolean isSaved=true;
	public void resizePanel(int width,int height) {
		// Only unsaved layouts have their stored widths cleared before the new size is recorded
		// and the layout rebuilt.
		if(!isSaved) pnDisplay.getTransitionDisplay(0).setWidth(0);
		if(!isSaved) pnDisplay.getPlaceDisplay(0).setWidth(0);
		pnDisplay.setWidth(width);
		pnDisplay.setHeight(height);
		configurePanel(true);
	}
	public void configure(ActionEvent e) {
		// Always clears the stored widths, then revalidates and repaints because the panel is
		// already on screen.
		pnDisplay.getTransitionDisplay(0).setWidth(0);
		pnDisplay.getPlaceDisplay(0).setWidth(0);
		configurePanel(true);
		revalidate();
		repaint();
	}
	public double[] compress() {
		double[] ret={};
		try {
			// getLocationOnScreen throws when the panel is not showing; the catch then leaves the
			// empty result.
			pnDisplay.setXpixel(getLocationOnScreen().x);
			pnDisplay.setYpixel(getLocationOnScreen().y);
			pnDisplay.setView(trnPanel.getView());
			for(int i=0;i<pnDisplay.getNplaces();i++)  pnDisplay.getPlaceDisplay(i).setView(fsmPanels[i].getView());
			ret=pnDisplay.compress();
		}
		catch (Exception e) {}
		return ret;
	}
	public void close() {
		for(int i=0;(fsmPanels!=null)&&(i<fsmPanels.length);i++) fsmPanels[i].close();
		trnPanel.close();
	}
}
