/*
 * Builds the main tabbed window for the booster HLRF controls. A StartUp thread creates the tab
 * pane, the Setup, the Periodic collector and the SSDriversPanel, while the constructor polls
 * until that thread finishes and then fills eleven tabs, most of them placeholders. A one-second
 * timer task pushes readings through Periodic. Components report through a shared AbstractAction
 * whose event source is a text command, and action() routes that command to the status text, to
 * graph-tab creation or to graph-tab removal. Graph tabs are kept in a map keyed by identifier,
 * and restarting or loading a file runs setup again.
 */
package gov.velvetro.controls.applications.BoosterHLRF;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.framework.swing.JControlsProgressBar;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class BoosterHLRF extends JControlsFrame
   {
    public static void main(String[] args)
	{
	ApplicationManager.init(args);
	new BoosterHLRF().setVisible(true);
	}



    private JTabbedPane                   pane = null;
    private SSDriversPanel        ssDriversPanel = null;
    private Periodic                    periodic = null;
    private Setup                          setup = null;
    private ReadingTask                     task = null;
    private HashMap                         tabs = new HashMap();
    private AbstractAction               action = null;

    public BoosterHLRF(){ setup(); }

    private void setup()
	{
	progress(true);
	// wait until the startup thread has created the panels
	StartUp su = new StartUp(); su.start();
	// Polls every 100 ms, because pane and ssDriversPanel are only assigned on the StartUp thread.
	// isDone is set even when startup throws, so the loop still ends in that case.
	while(!su.isDone)
	   { try{ Thread.sleep(100);}catch(Exception ex){} }

	progress(false);
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	// Clearing the content, the pane and the tab map lets a restart rebuild the window from
	// scratch.
	getContentPane().removeAll();
	pane.removeAll();
	tabs.clear();

	String[] label = new String[]{ "Status", "Anode Supply", "Bias Supply", "Modulator", 
			"MEIU Status", "SS Drivers", "-750V SBS", "RF Tuning", "Misc", "Slow Start",
			"Watchdog/Log"};
	JPanel[] panels = new JPanel[label.length];
	// Slot 5 matches the "SS Drivers" label. Every other slot stays null and gets a placeholder
	// panel in the loop below.
	panels[5] = ssDriversPanel;
	for(int ii = 0; ii < label.length; ii++)
	   {
	   if(panels[ii] == null)
	      {
	      panels[ii] = new JPanel();
	      panels[ii].add(new JTextArea(label[ii] + " : TO BE COMPLETED"));
	      panels[ii].setSize(1000,700);
	      panels[ii].setPreferredSize(new Dimension(1000,700));
	      }
	   pane.addTab(label[ii], null, panels[ii], label[ii]);
	   }
	// Selection errors are swallowed, for example when the panel is not in the pane.
	try
	   { pane.setSelectedComponent(ssDriversPanel); pane.revalidate();
	   pane.repaint(); }
	catch(Exception ex){}
	pane.addMouseListener(new MouseAdapter(){ public void mouseClicked(MouseEvent e)
	   { clicked(e); }});

	getContentPane().add(pane);
	setTitle("Booster HLRF Status and Control"); pack(); validate(); repaint();
	}

    /**
     * Any click on the tab strip while index 5 (SS Drivers) is selected rebuilds that panel
     * through setupPanel and selects it again. Clicks on other tabs do nothing.
     */
    private void clicked(MouseEvent e)
	{
	int idx = pane.getSelectedIndex();
	switch(idx)
	   {
	   case 5: { ssDriversPanel.setupPanel(); try
		   { pane.setSelectedComponent(ssDriversPanel); pane.revalidate();
		   pane.repaint(); }
		catch(Exception ex){} break; }
	   }
	}

    /**
     * Builds the collection objects on a separate thread. The logger view's mapping is set up from
     * the Setup device list, and that same list is what Periodic collects every 1000 ms under the
     * name "Readings" for ssDriversPanel.
     */
    public class StartUp extends Thread
	{
	protected boolean         isDone = false;
	public void run()
	   {
	   try
	      {
	      DrawingSetup logger = new DrawingSetup();
	      action = new AbstractAction(){
		 public void actionPerformed(ActionEvent e) 
		    { action(e); }};
	      pane = new JTabbedPane();
	      periodic = new Periodic(logger);
	      setup = new Setup();
	      setup.addSetup( "Logger", logger );
	      Vector list = setup.getDeviceList();
	      setup.getSetup("Logger").setupMapping( list );
	      ssDriversPanel = new SSDriversPanel( -1, setup, action);
	      periodic.register("Readings", ssDriversPanel);
	      periodic.startCollecting("Readings", 1000, list);
	      startTask();
	      }
	   catch(Exception ex){ ex.printStackTrace(); }
	   isDone = true;
	   }
	}

    /**
     * Starts at most one timer per frame. Once task is set, later calls, including those made
     * during a restart, keep the first timer.
     */
    public void startTask()
	{
	if(task != null){ return; }
	try
	   {
	   Timer time = new Timer();
	   task = new ReadingTask();
	   time.scheduleAtFixedRate( task, 0, 1000);
	   }
	catch(Exception ex){ ex.printStackTrace(); }
	}

    /**
     * Runs on the Timer's own thread every second, not on the Swing event thread.
     */
    public class ReadingTask extends TimerTask
	{ public void run(){ periodic.sendReadings(); }}

    /**
     * Commands arrive as the event source string, and each prefix is stripped by its fixed length.
     * For example, "Left Clicked:A:3:7" gives the identifier "A:3:7".
     */
    private void action(ActionEvent e) 
	{ Object src = e.getSource(); 
	if(src instanceof String)
	   {
	   String name = (String)src;
	   if(name.startsWith("ToolTip:"))
	      { setStatusText(name.substring(8)); }
	   else if(name.startsWith("Left Clicked:"))
	      { addTab(name.substring(13).trim()); }
	   else if(name.startsWith("Closed:"))
	      { removeTab(name.substring(7).trim());}
	   }
	}

    /**
     * The fields after the first and second colons give the device and datum numbers. The map
     * entry stores the label, the panel and the view number as text, which removeTab reads back.
     */
    private void addTab(String ident)
	{
	Object[] data = (Object[])tabs.get(ident);
	DrawingSetup.getId(ident);
	String view = "Logger";
	if(data == null)
	   {
	   String[] split = ident.split(":");
	   // parseInt throws on a non-numeric field, and neither this method nor action() catches the
	   // exception.
	   int device = Integer.parseInt(split[1].trim());
	   int datum = Integer.parseInt(split[2].trim());
	   String label = setup.getSetup(view).getLabel(device, datum) + " GRAPH";
	   int vew = DrawingSetup.getView(ident.trim());
	   // A device of -1 gets no graph tab, but the label lookup above has already run by this
	   // point.
	   if(device == -1){ return; }
	   GraphPanel tab = new GraphPanel(ident, device, datum, setup.getSetup(view), action);
	   Object[] insert = new Object[]{label, tab, "" + vew};
	   tabs.put(ident, insert);
	   pane.addTab(label, tab);
	   try{ pane.setSelectedComponent(tab); } catch(Exception ex){}
	   }
	else
	   {
	   JPanel tab = (JPanel)data[1];
	   try{ pane.setSelectedComponent(tab); } catch(Exception ex){}
	   }
	}

    /**
     * Before removing a graph tab, selects the tab index that was saved as its view number. A bad
     * index or number is ignored, and removal continues.
     */
    private void removeTab(String ident)
	{
	Object[] data = (Object[])tabs.get(ident);
	DrawingSetup.getId(ident);
	if(data != null)
	   {
	   setStatusText(" ");
	   JPanel tab = (JPanel)data[1];
	   try { int view = Integer.parseInt((String)data[2]);
	   pane.setSelectedIndex(view); } catch(Exception ex){}
	   pane.remove(tab);
	   tabs.remove(ident);
	   }
	}

    /**
     * Switches the framework's Progress widget, if present, between indeterminate and idle. Its
     * first component is cast to a progress bar.
     */
    private void progress(boolean progress)
	{
	ControlsWidget widget = getWidget("Progress");
	if(widget != null)
	   {
	   Object[] c = widget.getComponents();
	   JControlsProgressBar bar = (JControlsProgressBar)c[0];
	   bar.setIndeterminate(progress);
	   bar.repaint();
	   } 
	}

    private void setStatusText(String text)
	{ 
	ControlsWidget widget = getWidget("Status");
	if(widget != null)
	   { widget.setText("".equals(text) ? " " : text); }
	}

    /**
     * Registers handlers in the frame's action map under fixed names. Exit ends the JVM directly,
     * since setup() disables the default close operation.
     */
    protected void jbInit()
	throws Exception
	{
	getActionMap().put("ExitAllAction",  new AbstractAction(){
	   public void actionPerformed(ActionEvent e){ exitAll(); } });
	getActionMap().put("RestartAction",  new AbstractAction(){
	   public void actionPerformed(ActionEvent e){ restart(); } });
	getActionMap().put("LoadFileAction", new AbstractAction(){
	   public void actionPerformed(ActionEvent e){ loadFile();} });
	getActionMap().put("EnableLogAction", new AbstractAction(){
	   public void actionPerformed(ActionEvent e){ enableLog();} });
	}

    private void exitAll()
	{
	System.exit(0);
	}

    private void restart()
	{
	setup();
	}

    private void enableLog()
	{
	}

   private final JFileChooser fileChooser = new JFileChooser();

    private void loadFile()
	{
	int select = fileChooser.showOpenDialog(pane);
	if(select == JFileChooser.APPROVE_OPTION)
	   { setup(); }
	}

   }
