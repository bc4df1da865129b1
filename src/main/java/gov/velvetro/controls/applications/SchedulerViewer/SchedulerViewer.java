/*
 * Main window that loads a schedule through a background ComputeThread and shows it in a split
 * pane: an edit panel on the left and, on the right, a scrolling graphics panel with ruler, row
 * header and corner. Panels, the thread and the dialogs report back through one shared
 * AbstractAction. Its event source is either a command string (a prefix, optionally followed by a
 * number) or a window checkbox, and action decodes it and rebuilds panes. setupViewer rebuilds the
 * content from the current fields, so callers save and restore the divider location around it.
 * Each background job runs on a fresh ComputeThread, and the "EndProgress" command routes its
 * completion to endThread.
 */
package gov.velvetro.controls.applications.SchedulerViewer;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.framework.swing.JControlsProgressBar;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class SchedulerViewer extends JControlsFrame
{
    private static final long serialVersionUID = 1L;

    public SchedulerViewer()
    {
		setupViewer();
	}

    public static void main(String args[])
    {
		ApplicationManager.init(args);
		(new SchedulerViewer()).setVisible(true);
	}

	private TimelineDisplay timeline=null;
	/**
	 * 0 selects the whole timeline; a positive value is a 1-based index into the module list from
	 * DisplayPanel.getModules.
	 */
	private int modIndex=0;
	private int width=700;
	private int height=400;
	private TimelineEditPanel timelineEditPanel=null;
	private TimelineGraphicsPanel timelineGraphicsPanel=null;
	private ModulePanel modulePanel=null;
	private RulerDisplay ruler=null;
	private RowDisplay row=null;
	private CornerDisplay corner=null;
	/**
	 * Row 0 goes to the timeline panels and row 1 to the module panels; element 0 of row 0 is set
	 * to the mode number given to compute.
	 */
	private int[][] view={{1,1,3,1,0},{1,4,3,1,0}};
	/**
	 * Row 0 is the timeline scaling and row 1 the module scaling; the inner arrays are handed to
	 * panels and headers by reference.
	 */
	private int[][] scaling={{2,2},{2,2}};
	private AbstractAction action=null;
	private JSplitPane splitPane=null;
	private boolean isInit=true;
	private Logger logger=Logger.getLogger("gov.velvetro.controls.applications.SchedulerViewer");

	private void setupViewer()
	{
		// On the first call only, this creates the shared action, runs the blocking refresh and
		// sizes the panes from the frame minus fixed margins. Later calls only rebuild the panes.
		if (isInit == true)
		{
			action=new AbstractAction()
			{
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e)
				{
					action(e);
				}
			};
			compute=new ComputeThread(action);
			setup();
			java.awt.Dimension d=getSize();
			width=d.width-40;
			height=d.height-70;
		}
		getContentPane().removeAll();
		splitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		setupLeftPane();
		setupRightPane(timeline);
		splitPane.setPreferredSize(new Dimension(width,height));
		if (isInit == true)
		{
			// The divider is centred only the first time; later rebuilds keep whatever location
			// the caller restores.
			splitPane.setDividerLocation(width/2);
		}
        if (isInit == true)
        {
			this.addComponentListener(new ComponentAdapter()
			{
				public void componentResized(ComponentEvent e)
				{
			    	frameComponentResized(e);
				}
			});
		}
		getContentPane().add(splitPane);
		this.validate();
		this.repaint();
		this.setVisible(true);
		// Clearing isInit sends later calls and resize events down the rebuild-only path.
		isInit=false;
	}

private boolean isEditWindowShown=true;
private JScrollPane left=null;
public void setupLeftPane()
{
	// The old pane is removed first so no stale pane remains; when the window is hidden, the
	// method returns with that side left empty.
	if (left != null) {splitPane.remove(left);}
	if (isEditWindowShown == false) {return;}
	timelineEditPanel=new TimelineEditPanel(timeline,modIndex,view[0],width,height,compute,action);
	left=new JScrollPane(timelineEditPanel);
	splitPane.add(left,JSplitPane.LEFT);
}

private boolean isGraphicsWindowShown=true;
private JScrollPane right=null;
public void setupRightPane(TimelineDisplay timeline)
{
	if (right != null) {splitPane.remove(right);}
	if (isGraphicsWindowShown == false) {return;}
	// The panel's own dimension sets the preferred sizes of the view and both headers so that they
	// scroll together.
	timelineGraphicsPanel=new TimelineGraphicsPanel(timeline,view[0],scaling[0],width,height,compute,action);
	ruler=new RulerDisplay(RulerDisplay.HORIZONTAL,scaling[0]);
	row=new RowDisplay(timeline,view[0],scaling[0]);
	corner=new CornerDisplay();
	right=new JScrollPane();
	right.setColumnHeaderView(ruler);
	right.setRowHeaderView(row);
	right.setCorner(JScrollPane.UPPER_LEFT_CORNER,corner);
	right.getViewport().add(timelineGraphicsPanel);
	Dimension dim=timelineGraphicsPanel.getDimension();
	timelineGraphicsPanel.setMinimumSize(dim);
	timelineGraphicsPanel.setPreferredSize(dim);
	ruler.setPreferredWidth(dim.width);
	row.setPreferredHeight(dim.height);
	splitPane.add(right,JSplitPane.RIGHT);
}

public void setupRightModulePane()
{
	ModuleDisplay module=null;

	if (right != null) {splitPane.remove(right);}
	if (isGraphicsWindowShown == false) {return;}
	// The module view takes elements 0 and 4 of the timeline row before listing modules;
	// modIndex-1 turns the 1-based selection into a list index.
	view[1][0]=view[0][0];
	view[1][4]=view[0][4];
	module=(ModuleDisplay)(DisplayPanel.getModules(timeline,view[1])).get(modIndex-1);
	AbstractAction action=new AbstractAction()
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{
			action(e);
		}
	};
	modulePanel=new ModulePanel(module,view[1],scaling[1],width,height,compute,action);
	ruler=new RulerDisplay(RulerDisplay.HORIZONTAL,scaling[1]);
	row=new RowDisplay(module,view[1],scaling[1]);
	corner=new CornerDisplay();
	right=new JScrollPane();
	right.setColumnHeaderView(ruler);
	right.setRowHeaderView(row);
	right.setCorner(JScrollPane.UPPER_LEFT_CORNER,corner);
	right.getViewport().add(modulePanel);
	Dimension dim=modulePanel.getDimension();
	modulePanel.setMinimumSize(dim);
	modulePanel.setPreferredSize(dim);
	ruler.setPreferredWidth(dim.width);
	row.setPreferredHeight(dim.height);
	splitPane.add(right,JSplitPane.RIGHT);
}

	public void action(ActionEvent e)
	{
		Object o=e.getSource();
		String action=null;
		JCheckBox jcb=null;
		boolean isChanged=true;

		if (o instanceof String)
		{
			action=(String)o;
			if (action.startsWith("UpdateEdit") == true)
			{
				int loc=splitPane.getDividerLocation();
				// Each command string is its prefix followed by a number, so the substring starts
				// at the prefix length; "UpdateEdit 3" yields module 3.
				modIndex=Integer.parseInt(action.substring(10).trim());
				setupLeftPane();
				splitPane.setDividerLocation(loc);
			}
			else if (action.startsWith("UpdateGraphics") == true)
			{
				int loc=splitPane.getDividerLocation();
				// Modules that are not inner get the module pane; inner ones are shown as their
				// own timeline in the graphics pane.
				if ((modIndex > 0) && (RuleEngine.isInner(DisplayPanel.getModules(timeline,view[0]),modIndex-1) == false))
				{
					setupRightModulePane();
				}
				else if (modIndex > 0)
				{
					setupRightPane((TimelineDisplay)(DisplayPanel.getModules(timeline,view[0])).get(modIndex-1));
				}
				else
				{
					setupRightPane(timeline);
				}
				splitPane.setDividerLocation(loc);
			}
			else if (action.startsWith("UpdateViewer") == true)
			{
				int loc=splitPane.getDividerLocation();
				modIndex=Integer.parseInt(action.substring(12).trim());
				setupLeftPane();
				if ((modIndex > 0) && (RuleEngine.isInner(DisplayPanel.getModules(timeline,view[0]),modIndex-1) == false))
				{
					setupRightModulePane();
				}
				else if (modIndex > 0)
				{
					setupRightPane((TimelineDisplay)(DisplayPanel.getModules(timeline,view[0])).get(modIndex-1));
				}
				else
				{
					setupRightPane(timeline);
				}
				splitPane.setDividerLocation(loc);
			}
			else if (action.startsWith("ScaleGraphics") == true)
			{
				// Index 1 is the module scaling, used while the module view is shown. The ruler and
				// row header recompute their spacing from the current values.
				int i=((right != null) && (right.getViewport().getView() == modulePanel)) ? 1: 0;
				ruler.reDraw(scaling[i][0],scaling[i][1]);
				row.reDraw(scaling[i][0],scaling[i][1]);
			}
			else if (action.startsWith("UpdateTimeline") == true)
			{
				// Loading a timeline marks the data edited, so the next compute request reruns
				// placement.
				int mt=Integer.parseInt(action.substring(14).trim());
				isEdited=true;
				loadTimeline(mt);
			}
			else if (action.startsWith("Compute") == true)
			{
				int sm=Integer.parseInt(action.substring(7).trim());
				compute(sm);
			}
			else if (action.startsWith("IsEdited") == true)
			{
				isEdited=true;
			}
			else if (action.startsWith("StartProgress") == true)
			{
				progress(true);
			}
			else if (action.startsWith("EndProgress") == true)
			{
				// The thread sends this command when it ends; endThread then applies the result
				// unless a caller is blocking on it.
				progress(false);
				status(" ");
				endThread();
			}
			else if (action.startsWith("Status") == true)
			{
				status(action.substring(6));
			}
			else if (action.startsWith("Log") == true)
			{
				log(action.substring(3));
			}
			else if (action.startsWith("Moved") == true)
			{
				int offset=Integer.parseInt(action.substring(5).trim());
				corner.setMarker(null,offset);
			}
			else if (action.startsWith("IsTestFe") == true)
			{
				// "IsTestFe 1" selects the test front end. A switch triggers a background reload
				// of everything, while repeating the current choice does nothing.
				boolean iftfe=(Integer.parseInt(action.substring(8).trim()) == 1);
				if (iftfe == compute.getFe())
				{
					isChanged=false;
				}
				else
				{
					isEdited=true;
					compute.setFe(iftfe);
					reFresh();
				}
			}
		}
		else if (o instanceof JCheckBox)
		{
			jcb=(JCheckBox)o;
			// The checkbox name holds its index: 0 for the edit window, 1 for the graphics window.
			int i=Integer.parseInt(jcb.getName().trim());
			boolean b=jcb.isSelected();
			if ((b == false) && (isEditWindowShown == false || isGraphicsWindowShown == false))
			{
				isChanged=false;
			}
			else
			{
				isChanged=true;
			}
			// Unchecking while the other window is already hidden: show only the other window
			if (isChanged == false)
			{
				isChanged=true;
				if (i == 0)
				{
					isEditWindowShown=false;
					isGraphicsWindowShown=true;
				}
				else
				{
					isEditWindowShown=true;
					isGraphicsWindowShown=false;
				}
			}
			else
			{
				if (i == 0)
				{
					isEditWindowShown=b;
				}
				else
				{
					isGraphicsWindowShown=b;
				}
			}
			if (isChanged == true)
			{
				// The selection dialog closes and the frame rebuilds with the new visibility
				// flags.
				selectDialog.setVisible(false);
				selectDialog=null;
				setupViewer();
			}
		}
		else
		{
			// Any other event source simply rebuilds the viewer.
			setupViewer();
		}
	}
	
	public void frameComponentResized(ComponentEvent e)
    {
		int wid=width;
		int hei=height;
		java.awt.Dimension d=getSize();
		boolean b=false;
		// Once initialised, a difference between the stored pane size and the frame size
		// recomputes width and height with the same margins and rebuilds.
		if ((isInit == false) && ((wid != d.width) || (hei != d.height)))
		{
			b=true;
		}
		if (b == true)
		{
			width=d.width-40;
			height=d.height-70;
			setupViewer();
		}
	}
	
	private ComputeThread compute=null;

	private void setup()
	{
		try
		{
			status("Accessing TLG"+(compute.getFe() ? "TEST":"")+" FrontEnd .....");
			// Six empty vectors go to refresh operation 1 with the front-end flag, and the call
			// blocks in waitThread until the job finishes.
			timeline=new TimelineDisplay((new Vector<Object>()),(new Vector<Object>()),(new Vector<Object>()),(new Vector<Object>()),
			                             (new Vector<Object>()),(new Vector<Object>()));
			startThread(1,new Object[]{(new Boolean(compute.getFe())),timeline},true);
			waitThread();
			if (compute.getException() != null)
			{
				JOptionPane.showMessageDialog(this,"Refresh All failed : " +compute.getException());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void reFresh()
	{
		status("Accessing TLG"+(compute.getFe() ? "TEST":"")+" FrontEnd .....");
		startThread(1,new Object[]{(new Boolean(compute.getFe())),timeline},false);
	}

	private void loadTimeline(int mt)
	{
		status("Loading Timeline From F/E .....");
		startThread(3,new Object[]{(new Boolean(compute.getFe())),(new Integer(mt)),timeline},false);
	}

	private boolean isEdited=true;
	private void compute(int sm)
	{
		// With no unsaved edits, or for mode 1, only the displayed mode changes and the panes
		// rebuild. Otherwise placement runs in the background, and endThread applies the mode when
		// it finishes.
		if ((isEdited == false) || (sm == 1))
		{
			view[0][0]=sm;
			int pt=splitPane.getDividerLocation();
			setupViewer();
			splitPane.setDividerLocation(pt);
		}
		else
		{
			status("Computing Module Placement .....");
			startThread(2,new Object[]{timeline,(new Integer(sm))},false);
		}
	}

	private void waitThread()
	{
		try
		{
			// Polls every 100 ms until the thread reports it is done, blocking the calling thread
			// meanwhile.
			while (compute.inProgress() == true)
			{
				Thread.sleep(100);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void startThread(int operation,Object[] o,boolean wait)
	{
		try
		{
			// Each job gets a new ComputeThread that carries over the previous thread's Compute
			// object and front-end flag; the flag defaults to true when no thread exists yet.
			Compute compute1=(compute == null) ? null:compute.getCompute();
			boolean fe=(compute == null) ? true:compute.getFe();
			compute=new ComputeThread(action);
			if (compute1 != null) {compute.setCompute(compute1);}
			compute.setFe(fe);
			compute.setOperation(operation);
			compute.setParameters(o);
			compute.setProgress();
			compute.setWaiting(wait);
			compute.start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void endThread()
	{
		String m="";

		try
		{
			int c=compute.getOperation();
			// Operation codes are 1 refresh all, 2 compute and 3 load timeline; the name only
			// feeds the error message.
			m=(c == 1) ? "Refresh All":(c == 2) ? "Compute":"Load Timeline";
			// Blocking callers (setup, analyze) check the result themselves, so this completion
			// handler leaves it to them.
			if (compute.isWaiting == true)
			{
				return;
			}
			if (compute.getException() != null)
			{
				throw compute.getException();
			}
			Object[] o=compute.getParameters();
			int pt=splitPane.getDividerLocation();
			switch(c)
			{
				case 1:
					view[0][0]=1;
					setupViewer();
					splitPane.setDividerLocation(pt);
					break;
				case 2:
					// When placement finishes, this refreshes the global dialog if it is open,
					// clears the edited flag and shows the mode passed as parameter 1.
					if (global != null)
					{
						global.updateDisplay();
					}
					isEdited=false;
					view[0][0]=((Integer)o[1]).intValue();
					setupViewer();
					splitPane.setDividerLocation(pt);
					break;
				case 3:
					view[0][0]=1;
					setupViewer();
					splitPane.setDividerLocation(pt);
					break;
			}
		}
		catch(Exception e)
		{
			// On any failure the view returns to mode 1 and the error is shown.
			view[0][0]=1;
			JOptionPane.showMessageDialog(this,m +" failed : " +e);
		}
	}

	private void progress(boolean on)
	{
		ControlsWidget w=this.getWidget("Progress");
		if (w != null)
		{
			// The widget's first child is cast to the progress bar; an indeterminate bar signals a
			// running job.
			JControlsProgressBar pb=(JControlsProgressBar)w.getComponents()[0];
			pb.setIndeterminate(on);
		}
	}

	private void status(String text)
	{
		ControlsWidget w=this.getWidget("Status");
		if (w != null)
		{
			w.setText(text);
		}
	}

	private void log(String text)
	{
		logger.info(text);
	}

	protected void jbInit() throws Exception
	{
		// These actions are registered by name in the frame's action map, under which they are
		// looked up.
		getActionMap().put("ClearAction",new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent evt)
			{
				clearCache();
			}
		});
		getActionMap().put("WindowsAction",new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent evt)
			{
				selectWindows();
			}
		});
		getActionMap().put("BoosterAction",new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent evt)
			{
				booster();
			}
		});
		getActionMap().put("AnalyzeAction",new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent evt)
			{
				analyze();
			}
		});
	}

	private GlobalDialog global=null;
	private void booster()
	{
		// Any open dialog is hidden and replaced by a fresh one, so only one is kept.
		if (global != null)
		{
			global.setVisible(false);
			global=null;
		}
		global=new GlobalDialog(this,compute,action);
		global.setLocationRelativeTo(this);
		global.setVisible(true);
	}

	private Analysis analysis=null;
	private void analyze()
	{
		if (analysis != null)
		{
			analysis.setVisible(false);
			analysis=null;
		}
		// With unsaved edits, a blocking compute in mode 2 runs before the dialog opens; if it
		// fails, the error is shown and no dialog opens.
		if (isEdited == true)
		{
			startThread(2,new Object[]{timeline,(new Integer(2))},true);
			waitThread();
			if (compute.getException() != null)
			{
				view[0][0]=1;
				JOptionPane.showMessageDialog(this,"Compute Failed : " +compute.getException());
				return;
			}
			else
			{
				if (global != null)
				{
					global.updateDisplay();
				}
				int pt=splitPane.getDividerLocation();
				isEdited=false;
				view[0][0]=2;
				setupViewer();
				splitPane.setDividerLocation(pt);
			}
		}
		analysis=new Analysis(this,timeline);
		analysis.showDialog(getLocationOnScreen());
	}

	private JDialog selectDialog=null;
	private void selectWindows()
	{
		if (selectDialog != null)
		{
			selectDialog.setVisible(false);
			selectDialog=null;
		}
		selectDialog=new JDialog(this);
		JPanel jpp=null;
		JCheckBox jcb=null;
		String st[]={"Edit Window","Graphics Window"};

		jpp=new JPanel(new GridLayout(0,1));
		for (int i=0; i<st.length; i++)
		{
			// Each checkbox starts from its window's flag and is named by its index so that action
			// can tell the two apart.
			jcb=new JCheckBox(st[i],((i == 0) ? isEditWindowShown:isGraphicsWindowShown));
			jcb.setName(i +"");
			jcb.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					action(e);
				}
			});
			jpp.add(jcb);
		}
		selectDialog.getContentPane().add(jpp);
		selectDialog.pack();
		selectDialog.setLocationRelativeTo(this);
		selectDialog.setVisible(true);
	}

	private void clearCache()
	{
		try
		{
			if (compute != null)
			{
				// Acts only once a ComputeThread exists; the edited flag then forces the next
				// compute request to run placement again instead of just switching modes.
				compute.refreshMisc(compute.getFe());
				compute.clearAll(false);
				isEdited=true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
