/*
 * Runs a Swing editor for finite state machines whose data is held either in a repository, reached
 * through the static FsmEmulator.serverInterface, or in files on disk. The frame is split into two
 * sides. The left side is a JTree of the current FSM. The right side shows one of three views: a
 * launched disposition panel, a parse text pane or a tabbed editor, and addPanel picks the view
 * from whichever panel field is non-null. Long work runs on a ComputeThread: the method that
 * starts it returns at once, and when the thread finishes, computeActionPerformed calls that same
 * method again with getWhere() at -1, so it skips its dialogs and collects the thread's results.
 * Commands that need privilege store lastLoginEntry so that a successful login in
 * fieldActionPerformed runs them again. An in-memory map keeps up to 16 saved copies per FSM for
 * restoring.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.applications.FsmDisposition.FsmDisposition;
import gov.velvetro.controls.applications.FsmDisposition.FsmDispositionPanel;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.tools.FsmEmulator.CompareFsmDialog;
import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.FsmEmulator.Conversions;
import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.FsmParseDialog;
import gov.velvetro.controls.tools.FsmEmulator.FsmSecurity;
import gov.velvetro.controls.tools.FsmEmulator.SelectionDialog;
import gov.velvetro.controls.tools.FsmServer.FsmServerInstance;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class FsmBuilder {

  /**
   * Set only by the three-argument constructor; main passes 0.
   */
  public int nestedLevel = 0;

  /**
   * Current FSM model and its layout; loads, parses and restores replace both references, and
   * loads delete the previous objects after the swap.
   */
  public FsmEmulator  fsmEmulator = null;
  public FsmDisplay   fsmDisplay = null;
  
  public DefaultMutableTreeNode fsmRootNode = null;
  public JTree            fsmTree = null;

  public JSplitPane    splitPane = null;

  public JScrollPane   treeScrollPane = null;
  public JScrollPane   viewScrollPane = null;
  public JFrame fsmFrame = null;
  public FsmPanel     fsmPanel = null;
  public JTabbedPane fsmTabbedPane = null;
  public FsmDispositionPanel fsmLaunchedPanel = null;
  public JTextPane     fsmParsedPane = null;

  /**
   * Tab controller of the editor view, created only by addTabbedPanel and used while fsmTabbedPane
   * is shown.
   */
  public TabbedControl control = null;
  
 /**
  * Ten tree-path indexes filled by mapView, with -1 for unused slots, and handed to
  * ComputeThread.expandTree to open the matching branch of fsmTree.
  */
 public int[]         view = new int[] {0,0,0,0,0,0,0,0,0,0};

  /**
   * Starting sizes only; setupFsmBuilder and frameComponentResized recompute all four from the
   * frame: frameWidth and frameHeight are the frame size less 20 and 60, and width and height,
   * used by the right-hand panels, are those less 130 and 60, so a 650 by 540 frame gives 630,
   * 480, 500 and 420.
   */
  public int frameWidth  = 630;
  public int frameHeight = 480;
  public int width  = frameWidth-130;
  public int height = frameHeight-60;

  /**
   * Fourteen extra FSM fields exchanged with the compute thread on reads and saves; index 8 takes
   * the user who saves a new FSM, and index 9 is cleared for new FSMs and by newFsm.
   */
  public String[]   fsmExtended = new String[14];
  /**
   * Repository name lists per type, refreshed by init and on every getNames call.
   */
  public String[]   fsmNames        = null;
  public String[]   stateNames      = null;
  public String[]   transitionNames = null;
  public String[]   actionNames     = null;
  public String[]   functionNames = null;
  
  public FsmBuilder() {
  }

  
  /**
   * Stores the level and the given emulator and display, then builds the whole frame; init,
   * reached through setupFsmBuilder(true), replaces fsmEmulator and fsmDisplay with new instances.
   */
  public FsmBuilder(int level, FsmEmulator emulator, FsmDisplay  display) {
    
    nestedLevel = level;

    fsmEmulator = emulator;
    fsmDisplay  = display;
    setupFsmBuilder(true);
  }
//==========================================================================================================

  public static void main(String[] args) {

    // The server interface must be set first, since every repository, frame, status and progress
    // call in this class goes through FsmEmulator.serverInterface.
    FsmEmulator.serverInterface = new FsmServerInstance();

    int t=5;
    try {
        for(int i=0;i<t;i++) {
            rnd();
        }
        // The command-line arguments go to the application manager before the builder is built; a
        // failure is printed and the builder is still created.
        FsmEmulator.serverInterface.execute("ApplicationManager:init",args);
    } catch (Exception e) {e.printStackTrace();}
    
    // Level 0 with no emulator or display, since setupFsmBuilder creates both.
    new FsmBuilder(0,null,null);
  }
    
//==========================================================================================================
  
  private static int getListID(String nodeName, String name) {
    // Scans the first 18 lists of the node, printing each collection name and, for names starting
    // with Event, its event choices, and returns the index of the first list whose name matches
    // ignoring case; any exception ends the scan and -1 is returned.
    int id = -1;
    try {
        DataLoggerSource dandpNode = new DataLoggerSource(nodeName);
        String line = dandpNode.getName() + "(" + dandpNode.getNodeName() + ") ";
        for(int k=0;k<18;k++) {
            System.out.print(line + dandpNode.getList(k).getCollectionName().trim() + " ");
            String selected = dandpNode.getList(k).getCollectionName();
            String[] events = dandpNode.getList(k).getDisplayEventChoices();
            if(selected.startsWith("Event")) {
                for(int i=0;i<events.length;i++) {
                    System.out.print(events[i].trim() + "-");
                }
            }
            System.out.println();
            if(dandpNode.getList(k).getCollectionName().equalsIgnoreCase(name)) {
              return k;
            }              
        }
    } catch (Exception e) {}
    
    return id;
  }
//==========================================================================================================
  
  private static void comp() {
    // Sends ten random whole values from 0 to 255 through Conversions.compressBytes and then
    // expandBytes, prints the time and resulting length of each step, and then prints every index
    // where the expanded value differs from the input.
    int t = 10;
    double[] b = new double[t];
    for(int i=0;i<b.length;i++) {
        b[i] = (int)(256*Math.random());
    }
    
    long  startTime = System.currentTimeMillis();
    double[] c = Conversions.compressBytes(b);
    System.out.println("Time to compress " + t + " bytes = " +
                ((System.currentTimeMillis()-startTime)) + " : " + c.length);
    
    startTime = System.currentTimeMillis();
    double[] d = Conversions.expandBytes(c);
    System.out.println("Time to expand " + c.length + " bytes = " +
                ((System.currentTimeMillis()-startTime)) + " : " + d.length);
    
    boolean success = (b.length == d.length);
    for(int i=0;i<d.length;i++) {
        success        = b[i] == d[i];
        if(!success) System.out.println(i + " ) " + b[i] + " != " + d[i]);
    }
    System.out.println("Conversion success = " + success);
  }
//----------------------------------------------------------------------------  

  private static Vector rnd() {
    
    // Draws k=5 distinct values from 1 to 56 by removing each pick from the pool, sorts them
    // ascending with a pairwise swap, then appends one value drawn from 1 to 46, so the result
    // holds six Integers.
    int k = 5;
    Vector all = new Vector();
    Vector sel = new Vector();
    
    int t = 56;
    for(int i=0;i<t;i++) {
      all.add(new Integer(i+1));
    }
    
    for(int i=0;i<k;i++) {
        // t shrinks with each removal, so the index stays inside the remaining pool: the first
        // pick uses 0 to 55, the fifth 0 to 51.
        int ndx = (int)(t*Math.random()); 
        sel.add(all.get(ndx));
        all.remove(ndx);
        t--;
    }
    
    Object[] r = sel.toArray();
    for(int i=0;i<r.length-1;i++) {
        for(int j=i+1;j<r.length;j++) {
            if(((Integer)r[i]).intValue() > ((Integer)r[j]).intValue()) {
                Object o = r[i];
                r[i] = r[j];
                r[j] = o;
            }
        }
    }
    
    sel.clear();
    for(int i=0;i<k;i++) {
        sel.add(r[i]);
    }
    
    t = 46;
    all.clear();
    for(int i=0;i<t;i++) {
      all.add(new Integer(i+1));
    }

    // The last value comes from a fresh pool and may equal one of the five sorted values.
    sel.add(all.get((int)(t*Math.random())));
    
    return sel;
  }

//==========================================================================================================
    
  public void setupFsmBuilder(boolean firstTime) {
    // firstTime is true only from the constructor; a resize passes false, which keeps the frame,
    // cache, FSM, tree and listeners and rebuilds only the split pane and the right-hand panel.
    if(firstTime) {
      try {
        FsmEmulator.serverInterface.execute("AssignSource:Fsm:Builder",this);
        fsmFrame = (JFrame)FsmEmulator.serverInterface.execute("FsmBuilderFrame",this);
      } catch (Exception e) {
      }

      // The frame handed back by the server defines the working sizes; see the field defaults for
      // the arithmetic.
      Dimension d = fsmFrame.getSize();
      frameWidth  = d.width -20;
      frameHeight = d.height-60;
      
      width  = frameWidth  -130;
      height = frameHeight -60;

      // initCache must run before init, because the demo read in init passes getCache() to the
      // compute thread.
      initCache();
      init();

        fsmFrame.setTitle("Fsm Builder");
    }

      // A new split pane on every call; the resize path clears the content pane and drops the old
      // one first.
      splitPane = new JSplitPane();
      setFrame();

    // The tree is built only on first setup; on a resize treeScrollPane still holds the existing
    // tree and moves into the new split pane.
    if(firstTime) defineFsmTree();
    // addPanel fills viewScrollPane, which must exist before it is put into the split pane below.
    addPanel();
     
      splitPane.add(treeScrollPane,JSplitPane.LEFT);
      splitPane.add(viewScrollPane,JSplitPane.RIGHT);
      splitPane.setDividerLocation(100);

    if(firstTime) {
      // Listeners are added once, since the frame outlives every rebuild and a second registration
      // would run each handler twice.
      fsmFrame.addComponentListener(new ComponentAdapter() {
        public void componentResized(ComponentEvent e) {
            frameComponentResized(e);
        }
      });
    }

    if(firstTime) {
      fsmFrame.addWindowListener(new WindowAdapter() {
        // Closing the frame ends the whole JVM.
        public void windowClosing(WindowEvent e) { System.exit(0);}
      });
    }
      
      // With a null layout the split pane appears only at the bounds set in setFrame.
      fsmFrame.getContentPane().setLayout(null);
      fsmFrame.getContentPane().add(splitPane);

      fsmFrame.validate();
      fsmFrame.repaint();
  }
  
//--------------------------------------------------------------------------------------------------------

  public void init() {

    // The progress display covers only the fetch of the five name lists; type index 1 is not
    // queried.
    startProgress();
    
    fsmEmulator = new FsmEmulator();
    fsmDisplay  = new FsmDisplay();
    
    try {
        fsmNames          = (String[])FsmEmulator.serverInterface.queryRepository("Names",""+FsmEmulator.serverInterface.getTypes("Fsm")[0]);
        stateNames        = (String[])FsmEmulator.serverInterface.queryRepository("Names",""+FsmEmulator.serverInterface.getTypes("Fsm")[2]);
        transitionNames   = (String[])FsmEmulator.serverInterface.queryRepository("Names",""+FsmEmulator.serverInterface.getTypes("Fsm")[3]);
        actionNames       = (String[])FsmEmulator.serverInterface.queryRepository("Names",""+FsmEmulator.serverInterface.getTypes("Fsm")[4]);
        functionNames     = (String[])FsmEmulator.serverInterface.queryRepository("Names",""+FsmEmulator.serverInterface.getTypes("Fsm")[5]);
     } catch (Exception e) {e.printStackTrace();}
  
    endProgress();
    
    fsmEmulator.init();
    fsmDisplay.init();
    // The FSM named Demo is loaded only when the repository reports at least one FSM name;
    // waitThread then blocks the caller, polling every 50 ms, until that read completes.
    if(fsmNames != null && fsmNames.length>0) {
        readDataBaseTable("Demo");
        waitThread();
    }
    
        ComputeThread.clearCache(getCache());
    
        // Resets the status bar; failures are ignored.
        try {FsmEmulator.serverInterface.execute("SetText:Status: ",fsmFrame);} catch (Exception e) {}
  }

//--------------------------------------------------------------------------------------------------------

  public void frameComponentResized(ComponentEvent e) {

      // Returns when the raw frame size equals the stored values; otherwise all sizes are
      // recomputed and the view is rebuilt.
      Dimension d = fsmFrame.getSize();
      boolean noChange = d.width == frameWidth && d.height == frameHeight;
      if(noChange) return;
      
      // isResized lets addParsedPanel keep the current parse pane, with its unparsed edits, during
      // this rebuild.
      isResized   = true;
      frameWidth  = d.width -20;
      frameHeight = d.height-60;
      
      width  = frameWidth  -130;
      height = frameHeight -60;

      // Clearing the content pane and the view and split references makes setupFsmBuilder(false)
      // create fresh ones at the new sizes; treeScrollPane is kept.
      fsmFrame.getContentPane().removeAll();
      
      viewScrollPane = null;
      splitPane      = null;
      
      setupFsmBuilder(false);
  }

//--------------------------------------------------------------------------------------------------------

  public void setFrame() {
    
      // The pane starts 20 pixels down and is 40 pixels shorter than frameHeight; with 630 by 480
      // its bounds are 0, 20, 630, 440.
      splitPane.setBounds(    new Rectangle(0, 20, frameWidth, frameHeight-40));
      splitPane.setPreferredSize(new Dimension (   frameWidth, frameHeight-40));
  }
  
//--------------------------------------------------------------------------------------------------------

  public void setView() {
      // Rebuilds the tree from the current FSM, then the right-hand panel; used after loads,
      // parses and resets.
      defineFsmTree();
      addPanel();
  }

//--------------------------------------------------------------------------------------------------------

  public boolean isResized = false;
  
  public void defineFsmTree() {

      ComputeThread.mapDisplayNames(fsmEmulator,fsmDisplay);
      // The existing root is passed in only to be emptied; each call makes a new root, a new JTree
      // and a new selection listener.
      fsmRootNode  = defineFsmRootNode(fsmEmulator);
      fsmTree      = new JTree(fsmRootNode);
      fsmTree.addTreeSelectionListener(new TreeSelectionListener() {
          public void valueChanged(TreeSelectionEvent e) {
              handleTreeNodeSelection(e);
          }
      });

      // The scroll pane is created once and its viewport emptied, so only the newest tree is
      // shown.
      if(treeScrollPane == null) treeScrollPane = new JScrollPane();
      treeScrollPane.getViewport().removeAll();
      treeScrollPane.getViewport().add(fsmTree);
      fsmTree.revalidate();
  }
  
//--------------------------------------------------------------------------------------------------------
  
  protected int lock = 0;
  /**
   * Set by action around programmatic tree expansion, so the selection events it fires don't
   * rebuild the right-hand panel.
   */
  public boolean isTreeIgnored = false;
  
  public void handleTreeNodeSelection(TreeSelectionEvent e) {

    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)fsmTree.getLastSelectedPathComponent();
    if(selectedNode == null) return;
    
    // Only nodes whose label starts with FSM react; selecting any other node does nothing.
    String nodeData = selectedNode.getUserObject().toString();
   
    if(isTreeIgnored || !nodeData.startsWith("FSM")) return;
    
    addPanel();
  }
  
//--------------------------------------------------------------------------------------------------------
  
  public void newFsm() {

    // The emulator is deleted and reinitialised in place, the display is reset to zero size, and
    // the cache and extended field 9 are cleared, so the tree and panel show an empty FSM.
    fsmEmulator.delete();
    fsmEmulator.init();
    
    fsmDisplay.init();
    fsmDisplay.setWidth(0); fsmDisplay.setHeight(0);
    
    ComputeThread.clearCache(getCache());
    
    fsmExtended[9] = "";
    
    setView();
  }

//--------------------------------------------------------------------------------------------------------

  public void openFsm() {//read Fsm And Fsm Display From Repository
    // Opens the repository tree dialog with operation 1; id is 0 when there is no emulator, and
    // the dialog reports back to treeActionPerformed, which reads the chosen FSM.
    showTree(1,(fsmEmulator==null)?0:fsmEmulator.getId());

  }
  
//--------------------------------------------------------------------------------------------------------
  
  public final JFileChooser fileChooser = new JFileChooser();
  
  /**
   * Path of the last file opened from disk, which viewFsm passes to FsmDisposition while
   * isLocalFile is true; repository reads reset isLocalFile.
   */
  public String  pathName = "";
  public boolean isLocalFile = false;
  
  public void openXmlFsm() {//read Fsm And Fsm Display from File System
      
    // ndx is 0 on the first call, which shows the chooser and starts thread operation 3; when the
    // thread finishes, computeActionPerformed calls this method again with getWhere() at -1 and
    // the dialogs are skipped.
    int ndx = getWhere();
    
    int state = 0;
    File selFile= null;
    // On the second pass state is forced to 0, which equals JFileChooser.APPROVE_OPTION, so the
    // check below lets it through, and pathName keeps the path chosen on the first pass.
    state = (ndx == 0)?fileChooser.showOpenDialog(fsmFrame):0;
    selFile = (ndx==0 && state == JFileChooser.APPROVE_OPTION)?fileChooser.getSelectedFile():null;
    pathName = (ndx==0 && state == JFileChooser.APPROVE_OPTION)?selFile.getPath():pathName;
    
    Object[] objects = new Object[] {selFile,fsmEmulator,fsmDisplay,getCache()};
      
    if(state != JFileChooser.APPROVE_OPTION) return;

    try {
        // startThread returns true once it has started the thread, so the first pass always
        // returns here and the rest runs only on the callback pass.
        boolean err = (ndx == 0)?startThread(3,objects):false;
        if(err) return;
        // An exception recorded by the thread is rethrown and shown in a message dialog.
        if((err=(computeThread.getStatus() != null))) throw computeThread.getStatus();
        
      Object[] objs = computeThread.getObjects();
      FsmEmulator oldFsm  = fsmEmulator;
      FsmDisplay  oldDsp = fsmDisplay;
      // The thread returns the new emulator, display and cache at the same indexes as the input
      // array; the previous emulator and display are deleted only after the new ones are stored.
      fsmEmulator = (FsmEmulator)objs[1];
      fsmDisplay  = (FsmDisplay)objs[2];
      this.setCache((double[][][])objs[3]);
      if(oldFsm != null) oldFsm.delete();
      if(oldDsp != null) oldDsp.delete();
      isLocalFile = true;

      if(isDemo) {selDemo(false);return;} //RunDemo is Executing open cmd, Switch back to demo and return;
      
      setView();
      fsmFrame.repaint();
            
    } catch (Exception e) {
        JOptionPane.showMessageDialog(fsmFrame,e);
    }
    
  }
//--------------------------------------------------------------------------------------------------------
  
  public void saveFsm() {//Save Fsm And Fsm Display To Repository
    // Code 2 lets fieldActionPerformed run saveFsm again after a login prompt.
    lastLoginEntry = 2;
    
    if(!isValidUser(2)) return;
    
    if(!isParsed(1)) return; //true if no text or unedited, false means thread started
    
    // Tree dialog operation 2 saves; treeActionPerformed renames the emulator and display to the
    // chosen name before calling saveDataBaseTable.
    showTree(2,this.fsmEmulator.getId());
 
  }
  
//--------------------------------------------------------------------------------------------------------

  public void renameFsm() {
      // Renaming needs level 2, as saving does, while delete, lock, add user and node need level
      // 1.
      lastLoginEntry = 3;
      
      if(!isValidUser(2)) return;
      
      showTree(3,fsmEmulator.getId());
  }

  
  //----------------------------------------------------------------------------------------------
      
  public void nodeFsm() {
      
      lastLoginEntry = 6;
      if(!isValidUser(1)) return;
      // Tree dialog operation 5 with id 0; treeActionPerformed takes no action for this code
      // beyond closing the dialog.
      showTree(5,0);
      
  }

  
//--------------------------------------------------------------------------------------------------------

  public void saveXmlFsm() {// Save Fsm And Fsm Display To File System
    
    // Closes the Fsm tab of the tabbed editor, if it is shown, before the FSM is written out.
    if(fsmTabbedPane != null) ((FsmStatesTabbedPanel)control.getPanel("Fsm")).close();
    
    int state = 0;
    File selFile = null;
    int ndx = getWhere();

    // Same two-pass scheme as openXmlFsm, with thread operation 4; on the callback pass state is 0
    // and the chooser still holds the file picked on the first pass, which the log line uses.
    state   = (ndx==0)?fileChooser.showSaveDialog(fsmFrame):0;
    selFile = (ndx==0 && state == JFileChooser.APPROVE_OPTION)?fileChooser.getSelectedFile():null;

      // The fourth slot is always null and the fifth carries the Verify All Expressions setting
      // from configFsm.
      Object[] objects = new Object[] {selFile,fsmEmulator,fsmDisplay,(fsmLaunchedPanel == null)?null:null,new Boolean(isExpressionChecked)};
    
    if(state != JFileChooser.APPROVE_OPTION) return;
    
    try {
      boolean err = (ndx==0)?startThread(4,objects):false;
      if(err) return;
      if((err=(computeThread.getStatus() != null))) throw computeThread.getStatus();
      
      // addCache(true) files this copy under a FILE: key, separate from repository saves.
      this.addCache(true);
      ComputeThread.log("FSM < " + fileChooser.getSelectedFile().getName() + " > : Saved In FileSystem",
              (fsmSecurity == null)?"":fsmSecurity.getValidUser());
    } catch (Exception e) {
        JOptionPane.showMessageDialog(fsmFrame,e);
    }
  }
  
//--------------------------------------------------------------------------------------------------------

  public boolean isParsed(int cmd) {    //true if no text or unedited, false means thread started
    // Parsing is needed only when a parse pane and dialog exist and the text has been edited; then
    // the parse runs on the compute thread and a ParseThread waits to finish the save named by
    // cmd.
    boolean ret = true;//no parsing needed
    if(!(fsmParsedPane == null || parseDialog == null || !parseDialog.isEdited())) {
        ret = false; 
        isParseDone = false;
        savingFsm = cmd;
        parseFsm();
        new ParseThread().start();
    }
    return ret;
  }

//--------------------------------------------------------------------------------------------------------

  protected boolean isParseDone = false;
  
  /**
   * Finishes a save that had to wait for a parse. It polls every 50 ms until parseFsm sets
   * isParseDone, then polls until getWhere() returns 0. It runs the save chosen by savingFsm only
   * if the compute thread recorded no error, and it resets savingFsm to 0 afterwards.
   */
  public class ParseThread extends Thread {
      public void run() {
          while(!isParseDone) {
              try {Thread.sleep(50);} catch (Exception e) {}
          }
          
          while(getWhere() != 0) {
              try {Thread.sleep(50);} catch (Exception e) {}
          }

          if(computeThread.getStatus() == null) {
              if(savingFsm == 1) {//saveFsm
                  showTree(2,fsmEmulator.getId());
              } else if(savingFsm ==2 ) {//saveXmlFsm
                  saveXmlFsm();
              }
          }
          savingFsm = 0;
      }
  }

//----------------------------------------------------------------------------------------------------------
   
  public boolean isExpressionChecked = false;
  
  public void configFsm() {
      
      // One checkbox, whose index is stored as its name so itemChanged can tell which setting
      // changed.
      JPopupMenu configMenu = new JPopupMenu();
      JCheckBoxMenuItem[] items = new JCheckBoxMenuItem[] {
              new JCheckBoxMenuItem("Verify All Expressions",isExpressionChecked),
      };
      
      for(int i=0;i<items.length;i++) {
          items[i].setName(""+i);
          items[i].addItemListener(new ItemListener() {
              public void itemStateChanged(ItemEvent event) {
                  itemChanged(event);
              }
          });
          configMenu.add(items[i]);
      }
      // Shown at a fixed 50, 50 offset inside the frame.
      configMenu.show(fsmFrame,50,50);
  }
  
//--------------------------------------------------------------------------------------------------------
  
  public void itemChanged(ItemEvent e) {
      JCheckBoxMenuItem source = (JCheckBoxMenuItem)e.getSource();
      // Reads back the index set in configFsm; id 0 is the expression check later passed to file
      // and repository saves.
      int id = Integer.parseInt(source.getName().trim());
      boolean state = source.getState();
      
      switch(id) {
          case 0: this.isExpressionChecked= state;
      }

  }

  
//--------------------------------------------------------------------------------------------------------

  public void deleteFsm() {
    // Tree dialog operation 4; the dialog's callback passes the FSM type and name to
    // deleteDataBaseTable.
    lastLoginEntry = 4;
    
    if(!isValidUser(1)) return;
    showTree(4,fsmEmulator.getId());
  }

//--------------------------------------------------------------------------------------------------------

  public void deleteXmlFsm() {//Delete From File System
      // The file is deleted directly on this thread, with no compute thread or login check, and
      // logged with the current user or an empty name.
      if(fileChooser.showDialog(fsmFrame,"Delete") != JFileChooser.APPROVE_OPTION) return;
      File selFile = fileChooser.getSelectedFile();
      try {
          selFile.delete();
          ComputeThread.log("FSM < " + fileChooser.getSelectedFile().getName() + " > : Deleted From FileSystem",
                  (fsmSecurity == null)?"":fsmSecurity.getValidUser());
      } catch(Exception e) {
              JOptionPane.showMessageDialog(fsmFrame,e);
      }
      
  }
    
//--------------------------------------------------------------------------------------------------------

  public void runDemo() {
    
      // isDemo makes readDataBaseTable, after the Demo FSM is installed on its callback pass, call
      // selDemo(true), which runs the demo and clears the flag.
      isDemo = true;
      readDataBaseTable("Demo");    //read Value and Start Nested Thread
  }

//--------------------------------------------------------------------------------------------------------
    
  public void runDemo(String fsmName) {
    
    try {
        // Builds the tree and a new launched panel for the loaded FSM before the server is asked
        // to start the demo job.
        defineFsmTree();
        addLaunchedPanel();
        startDemoJob();
    } catch (Exception e) {endProgress();
        JOptionPane.showMessageDialog(fsmFrame,e);}
    
  }
  
//--------------------------------------------------------------------------------------------------------

  public transient Object demoJob = null;
  public transient long   demoPeriod = 1000;
  
  /**
   * Marks the launched panel as started with code 5 and gives it the emulator, then hands this
   * builder to the server's startDemoJob command; failures go back to runDemo, which ends the
   * progress display and shows them.
   */
  public void startDemoJob() throws Exception {
      try {
          startProgress();
          fsmLaunchedPanel.setJobStarted(5);
          fsmLaunchedPanel.setFsm(fsmEmulator);
          FsmEmulator.serverInterface.execute("startDemoJob",this);
      } catch (Exception e) {
          throw e;
      }
  }
  
  
//--------------------------------------------------------------------------------------------------------

  public void stopDemo() {
      
      try {
          // isDemo is cleared first, so it is off even when the server call fails; every add*Panel
          // method calls this before replacing the view.
          isDemo = false;
          
          FsmEmulator.serverInterface.execute("stopDemo",this);
      } catch (Exception e) {
              JOptionPane.showMessageDialog(fsmFrame,e);
      }
 
  }
  
//--------------------------------------------------------------------------------------------------------

  public String demoName = "";
  
  public void setupDemo() {
      // A cancelled dialog or text that is not an integer leaves demoPeriod unchanged, since the
      // null trim or parse failure is caught.
      String ret = JOptionPane.showInputDialog(fsmFrame,"Enter Update Period (msec)",""+demoPeriod);
      try {
          demoPeriod = Integer.parseInt(ret.trim());
      } catch (Exception e) {}
  }
  
//--------------------------------------------------------------------------------------------------------
 
  public void selDemo(boolean fromDataBase) {
      
      // With isDemo set, the load has already finished, so the demo runs and the flag is cleared;
      // otherwise the flag is set and the FSM is loaded first, from the repository tree dialog or
      // a file chooser, and that load path returns here.
      if(isDemo) { 
          runDemo(demoName);
          isDemo = false;
      } else if(fromDataBase){ 
          isDemo = true;
          openFsm();
      } else {
          isDemo = true;
          openXmlFsm();
      }
  }
  
//--------------------------------------------------------------------------------------------------------

  public  void addPanel() {
      
      // At most one panel field is non-null because each add*Panel method nulls the other three,
      // so the first match decides; with none shown, the launched panel is the default.
      if(fsmPanel == null && fsmParsedPane == null && fsmLaunchedPanel == null && fsmTabbedPane == null) {
          addLaunchedPanel();
      } else if(fsmTabbedPane != null) {
          addTabbedPanel();
      } else if(fsmParsedPane != null) {
          addParsedPanel();
      } else if(fsmLaunchedPanel != null) {
          addLaunchedPanel();
      }
  }

//--------------------------------------------------------------------------------------------------------
  
  public void addTabbedPanel() {

      // A running demo is stopped before the editor replaces the view.
      stopDemo();
      
      AbstractAction action = new AbstractAction() {
          public void actionPerformed(ActionEvent e) {
              action(e);
          }
      };
      
      fsmTabbedPane = new JTabbedPane();
      
      // The editor starts with one Fsm tab; tab open and close requests and tree updates come back
      // to action as String sources.
      control = new TabbedControl(fsmTabbedPane);
      control.setSrcKey("Fsm");
      control.setDstKey("Fsm");
      control.addTab("Fsm",fsmEmulator,action);
      
      if(viewScrollPane ==  null) viewScrollPane = new JScrollPane();
      viewScrollPane.getViewport().removeAll();
      viewScrollPane.getViewport().add(fsmTabbedPane,null);
            
      // Only fsmTabbedPane stays set, so later addPanel calls rebuild the editor.
      fsmPanel = null;
      fsmParsedPane = null;
      fsmLaunchedPanel = null;
  }

//--------------------------------------------------------------------------------------------------------
  
  public FsmParseDialog parseDialog = null;
  
  public void addParsedPanel() {

    // A resize rebuild keeps the shown parse dialog, so its unparsed edits stay.
    boolean isReused = isResized && parseDialog != null && fsmParsedPane != null;
    // Cleared here, so only the first parse-pane rebuild after a resize reuses the pane.
    isResized = false;

    stopDemo();
    
    // Closes the editor's Fsm tab before switching views.
    if(fsmTabbedPane != null) ((FsmStatesTabbedPanel)control.getPanel("Fsm")).close();
    
    if(viewScrollPane ==  null) viewScrollPane = new JScrollPane();
    viewScrollPane.getViewport().removeAll();

    if(!isReused) {
    // A new dialog is built over the current emulator; its menu items call itemActionPerformed,
    // which starts parseFsm for items named Parse.
    parseDialog = new FsmParseDialog(fsmEmulator,new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            itemActionPerformed(e);
        }
    });

      fsmParsedPane = parseDialog.getPane();
    }
      viewScrollPane.getViewport().add(fsmParsedPane,null);
      // The parse area is sized 50 pixels inside width and height, for example 450 by 370 with the
      // default 500 by 420.
      viewScrollPane.setPreferredSize(new Dimension(width-50,height-50));
      

      fsmPanel = null;
      fsmTabbedPane = null;
      fsmLaunchedPanel = null;
  }

//--------------------------------------------------------------------------------------------------------
  
  public void addLaunchedPanel() {

    stopDemo();
    
    if(fsmTabbedPane != null) ((FsmStatesTabbedPanel)control.getPanel("Fsm")).close();

      // The emulator is mapped onto the display before a new disposition panel is built at the
      // current width and height.
      ComputeThread.mapFsmToDsp(fsmEmulator,fsmDisplay);
      fsmLaunchedPanel = new FsmDispositionPanel(true,0,fsmDisplay,width,height);
      fsmLaunchedPanel.setFsm(fsmEmulator);

      if(viewScrollPane ==  null) viewScrollPane = new JScrollPane();
      viewScrollPane.getViewport().removeAll();
      viewScrollPane.getViewport().add(fsmLaunchedPanel,null);

      fsmPanel = null;
      fsmTabbedPane = null;
      fsmParsedPane = null;
  }
  
//--------------------------------------------------------------------------------------------------------

  public void action(ActionEvent e) {

      // String sources carry commands from the tabbed editor and its tabs; any other source is
      // taken as the Restore Fsm selection dialog.
      Object o = e.getSource();
      
      if(o instanceof String) {
          String  name = ((String)o).trim();
          // Prefixes are tested in order with startsWith, so setView(view) must be checked before
          // the shorter setView.
          if(name.startsWith("defineFsmTree")) {
              defineFsmTree();
          } else if(name.startsWith("setView(view)")) {
              setView(view);
          } else if(name.startsWith("setView")) {
              setView();
          } else if(name.startsWith("addPanel")) {
              // ignored
          } else if(name.startsWith("expandTree")) {
              // isTreeIgnored is true only during the expansion, so the selection events it raises
              // don't call addPanel.
              isTreeIgnored = true;
              ComputeThread.expandTree(fsmTree,fsmEmulator,view);
              isTreeIgnored = false;
          } else if (name.startsWith("Start")) {
              // The destination tab's indexes pick state indices[0] and its action indices[1], and
              // indices[2] is passed on; the tab's function pane is the first argument of thread
              // operation 11, and slot 3, null here, is what computeActionPerformed hands to
              // isValid when the operation ends.
              int[] indices = control.getIndices(control.getDstKey());
              JPanel panel = control.getPanel(control.getDstKey());

              Object[] objs = new Object[] {
                      ((OutputTabbedPanel)panel).functionPane,
                      fsmEmulator.getState(indices[0]).getAction(indices[1]),
                      new Integer(indices[2]),
                      null
                  };
              
              try {
                      startThread(11,objs);
              } catch (Exception e1) {
              }
              
          } else if(name.startsWith("Stop")) {
              // Stop interrupts and drops the compute thread, so any later callback finds
              // computeThread null and only resets status and progress.
              initThread();
              endProgress();
              setStatusText(" ");
          } else if(name.startsWith("TabOpen:")) {
              
              // The text after the 8-character TabOpen: prefix names the new tab, so TabOpen:State
              // 2 opens State 2; the tree is then expanded to the destination tab's branch.
              control.addTab(name.substring(8),fsmEmulator,new AbstractAction(){
                  public void actionPerformed(ActionEvent e){action(e);}
              });
              
              viewScrollPane.revalidate();
              viewScrollPane.repaint();

              mapView(control.getDstKey());
              isTreeIgnored = true;
              ComputeThread.expandTree(fsmTree,fsmEmulator,view);
              isTreeIgnored = false;
              
          } else if(name.startsWith("TabClose:")) {
              // The text after the 9-character TabClose: prefix names the tab; if the destination
              // key then starts with Fsm the tree collapses, otherwise it follows that
              // destination.
              control.removeTab(name.substring(9));
              viewScrollPane.revalidate();
              viewScrollPane.repaint();
              
              if(control.getDstKey().startsWith("Fsm")) {
                  ComputeThread.collapseTree(fsmTree);
              } else {
                  mapView(control.getDstKey());
                  isTreeIgnored = true;
                  ComputeThread.expandTree(fsmTree,fsmEmulator,view);
                  isTreeIgnored = false;
              }
          } else if(name.startsWith("RedefineFsmTree")) {
              // Updates display names, rebuilds the tree and reopens the current tab's branch
              // after names change in the editor.
              ComputeThread.updateFsmNames(fsmEmulator,fsmDisplay);
              defineFsmTree();
              mapView(control.getDstKey());
              isTreeIgnored = true;
              ComputeThread.expandTree(fsmTree,fsmEmulator,view);
              isTreeIgnored = false;
          }
          return;
      } 
      
      // restoreFromCache encoded the chosen index as 16 times the key's position plus the entry's
      // position, and this loop walks the same HashMap in the same order to decode it; index 35
      // selects the third key (cnt 2) and its fourth entry (35 % 16 = 3).
      if(selection != null && selection.getTitle().startsWith("Restore Fsm")) {
          
          int ndx = selection.getSelected()[0];
          
          closeSelection();
          
          try {
              int cnt = 0;
              boolean resolved = false;
              Iterator it = cachedData.keySet().iterator();
              while(!resolved && it.hasNext()) {
                  String key = (String)it.next();
                  Vector  v  = (Vector)cachedData.get(key);
                  resolved   = ((cnt == (ndx/16)));
                  if(resolved) {
                      Object[] objs = (Object[])v.get(ndx%16);
                      // The cached emulator and display objects themselves become current and the
                      // panel is redrawn; the tree is not rebuilt here.
                      fsmEmulator = (FsmEmulator)objs[1];
                      fsmDisplay  = (FsmDisplay)objs[2];
                      addPanel();
                  }
                  cnt++;
              }
          } catch (Exception ex) {ex.printStackTrace();}
      }
  }

//--------------------------------------------------------------------------------------------------------

  public void mapView(String cur) {
      // Resets all ten view slots to -1, then copies the tab's indexes by tab kind. For an Input
      // tab iv[0] picks the branch: 1 fills slots 1 to 3 from iv[2..4]; any other value sets slot
      // 4 from iv[2], with 2 filling slots 5 and 6 and 3 filling slots 7 and 8 from iv[3..4]. iv
      // {2,3,1,4,0} gives view[0]=3, view[4]=1, view[5]=4, view[6]=0 and -1 elsewhere.
      int[] iv = control.getIndices(cur);
      for(int i=0;i<view.length;i++) {
          view[i] = -1;
      }
      if(cur.startsWith("State")) {
          view[0] = iv[0];
      } else if(cur.startsWith("Output") || cur.startsWith("Destination")) {
          // Output and Destination tabs put their first three indexes into slots 0, 4 and 7.
          view[0] = iv[0];
          view[4] = iv[1];
          view[7] = iv[2];
      } else if(cur.startsWith("Input")) {
          view[0] = iv[1];
          view[1] = (iv[0] == 1)?iv[2]:view[1];
          view[2] = (iv[0] == 1)?iv[3]:view[2];
          view[3] = (iv[0] == 1)?iv[4]:view[3];
          view[4] = (iv[0] != 1)?iv[2]:view[4];
          view[5] = (iv[0] == 2)?iv[3]:view[5];
          view[6] = (iv[0] == 2)?iv[4]:view[6];
          view[7] = (iv[0] == 3)?iv[3]:view[7];
          view[8] = (iv[0] == 3)?iv[4]:view[8];
      }
      
  }
  
//--------------------------------------------------------------------------------------------------------

  public void itemActionPerformed(ActionEvent e) {
      
      // Only items whose name starts with Parse act here.
      JMenuItem mi = (JMenuItem)e.getSource();
      
      if(mi.getName().startsWith("Parse")) {
          parseFsm();
      }
      
  }

//--------------------------------------------------------------------------------------------------------

  public void viewFsm() {
      
      try {
          // The text file is prepared from the emulator and display first; edit rights are level 2
          // validity, false when nobody is logged in, and an FSM loaded from a file also gets its
          // pathName.
          ComputeThread.setupTextFile(fsmEmulator,fsmDisplay);
          boolean valid = (fsmSecurity == null)?false:fsmSecurity.isValidUser(2);
          FsmDisposition disp = (isLocalFile)?
              new FsmDisposition(fsmEmulator,fsmDisplay,valid,pathName):
                  new FsmDisposition(fsmEmulator,fsmDisplay,valid);
      } catch (Exception e) {
              JOptionPane.showMessageDialog(fsmFrame,e);
      }
  }
  
//--------------------------------------------------------------------------------------------------------

  public void searchFsm() {
      // Opens a search dialog over the emulator, separate from search(), which works on the tabbed
      // editor.
      SearchDialog search = new SearchDialog(fsmEmulator);
      search.setLocationRelativeTo(fsmFrame);
      search.setVisible(true);
  }
  
  public CompareFsmDialog compareDialog = null;
  
    public void compareFsm() {
        
        // Only one compare dialog is kept; the previous one is hidden and disposed before the new
        // one is built.
        if(compareDialog != null) {
            compareDialog.setVisible(false);
            compareDialog.dispose();
        }

        // Both compare slots start with the current FSM and display.
        FsmEmulator[] fsms = new FsmEmulator[] {fsmEmulator,fsmEmulator};
        FsmDisplay[] dsps = new FsmDisplay[] {fsmDisplay,fsmDisplay};

        compareDialog = new CompareFsmDialog(1,fsms,dsps);
        compareDialog.setTitle("Comparing Fsms .....");
        compareDialog.setLocationRelativeTo(fsmFrame);
        
        compareDialog.setSize(500,300);
        compareDialog.setVisible(true);
    }
    
//--------------------------------------------------------------------------------------------------------

  public void lockFsm() {
      lastLoginEntry = 1;
      if(!isValidUser(1)) return;
      try {
          // An empty lock string means the FSM has no key yet, so operation 4 opens to set one;
          // otherwise operation 2 first asks for the current key.
          boolean empty = "".equals(((String)FsmEmulator.serverInterface.queryRepository("getLock",fsmEmulator.getName())).trim());
          if(!empty) {
              passwordDialog = new PasswordDialog(fsmFrame,2,new AbstractAction() {
                  public void actionPerformed(ActionEvent e) {
                      fieldActionPerformed(e);
                  }
              });
              passwordDialog.setLocationRelativeTo(fsmFrame);
              passwordDialog.setVisible(true); return;
          }
          
          passwordDialog = new PasswordDialog(fsmFrame,4,new AbstractAction() {
              public void actionPerformed(ActionEvent e) {
                  fieldActionPerformed(e);
              }
          });
          
          passwordDialog.setLocationRelativeTo(fsmFrame);
          passwordDialog.setVisible(true);
          
      } catch (Exception e) {
              JOptionPane.showMessageDialog(fsmFrame,e);
      }
  }

//--------------------------------------------------------------------------------------------------------

  public void loginFsm() {
      // Prompts only when nobody holds level 1; lastLoginEntry is not set here.
      isValidUser(1);
  }

//--------------------------------------------------------------------------------------------------------

  public void getHistory() {//View Log File
      // The log dialog's selection option is on only for level 0 users.
      boolean select = fsmSecurity==null?false:(fsmSecurity.getValidLevel()==0);
      FsmLogDialog dialog = new FsmLogDialog(false,select);
      dialog.setLocationRelativeTo(fsmFrame);
      dialog.setVisible(true);
  }
  
//--------------------------------------------------------------------------------------------------------

  public void viewUsers() {
      try {
          // Shows each user string from the repository in its own field in a scrolling
          // single-column dialog; errors are ignored.
          boolean yes = (fsmSecurity != null && fsmSecurity.isValidUser(0));
          String[] users     = (String[])FsmEmulator.serverInterface.queryRepository("getUsers",null);
          JDialog dialog = new JDialog();
          JPanel panel = new JPanel(new GridLayout(0,1));
          JScrollPane pane = new JScrollPane(panel);
          JTextField[] fields = new JTextField[users.length];
          for(int i=0;i<fields.length;i++) {
              fields[i] = new JTextField(users[i]);
              panel.add(fields[i]);
          }
          dialog.getContentPane().add(pane);
          dialog.pack();
          dialog.setLocationRelativeTo(fsmFrame);
          dialog.setVisible(true);
      } catch (Exception e) {}
      
  }
    
//--------------------------------------------------------------------------------------------------------

  public void addUser() {
      lastLoginEntry = 5;
      if(!isValidUser(1)) return;
      
      // Operation 3 collects a name and key; fieldActionPerformed adds the user one level number
      // above the caller's, capped at 2.
      passwordDialog = new PasswordDialog(fsmFrame,3,new AbstractAction() {
          public void actionPerformed(ActionEvent e) {
              fieldActionPerformed(e);
          }
      });
      
      passwordDialog.setLocationRelativeTo(fsmFrame);
      passwordDialog.setVisible(true);
  }
  
//--------------------------------------------------------------------------------------------------------
 
  public PersistentFsmDialog persistentDialog = null;
  
  public void setupDevice() {
      
      if(persistentDialog != null) {
          persistentDialog.setVisible(false);
          persistentDialog.dispose();
      }
      
      // The dialog gets level 1 validity and the numeric level, or false and -1 when nobody is
      // logged in.
      persistentDialog = new PersistentFsmDialog(fsmFrame,0,
              (this.fsmSecurity==null)?false:fsmSecurity.isValidUser(1),
              (this.fsmSecurity==null)?-1:fsmSecurity.getValidLevel());
      
      persistentDialog.setLocationRelativeTo(fsmFrame);
      persistentDialog.setVisible(true);
  }
  
//--------------------------------------------------------------------------------------------------------
  
  public FsmAbstractionsDialog abstractionsDialog = null;
  
  public void setupMapping() {
      
      if(abstractionsDialog != null) {
          abstractionsDialog.setVisible(false);
          abstractionsDialog.dispose();
      }
      
      abstractionsDialog = new FsmAbstractionsDialog(fsmEmulator,fsmDisplay);
      abstractionsDialog.setLocationRelativeTo(fsmFrame);
      abstractionsDialog.setVisible(true);
  }
  
//--------------------------------------------------------------------------------------------------------

  public TreeSelectionDialog treeSelectionDialog = null;
  
  public void showTree(int ndx,int id) {
      
      if(treeSelectionDialog != null) {
          treeSelectionDialog.setVisible(false);
          treeSelectionDialog.dispose();
      }
      
      // The dialog gets a level 0 flag, the operation code and FSM id, the user name, which is
      // empty when nobody is logged in, and fsmExtended; its action reports back to
      // treeActionPerformed.
      treeSelectionDialog = new TreeSelectionDialog(fsmFrame,
          (this.fsmSecurity==null)?false:(fsmSecurity.getValidLevel()==0),
          ndx,id,(this.fsmSecurity==null)?"":this.fsmSecurity.getValidUser(),fsmExtended,
          new AbstractAction() { 
              public void actionPerformed(ActionEvent e) {
                  treeActionPerformed(e);
              }
          });
      
      treeSelectionDialog.setLocationRelativeTo(fsmFrame);
      treeSelectionDialog.setVisible(true);
  }
  
//--------------------------------------------------------------------------------------------------------
  
  public void treeActionPerformed(ActionEvent e) {
      // Operation 1 reads; 2 renames the in-memory FSM and then saves; 3 renames and 4 deletes in
      // the repository using the FSM type; other codes only close the dialog, which is disposed
      // after the chosen work starts.
      String oldFsmName = treeSelectionDialog.getOldName();
      String fsmName    = treeSelectionDialog.getFsmName();
      switch(treeSelectionDialog.getOperation()) {
          case 1 : readDataBaseTable(fsmName);    break;                  
          case 2 :
              fsmEmulator.setName(fsmName);
              fsmDisplay.setName(fsmName);
              saveDataBaseTable(oldFsmName,fsmName);
              break;
          case 3 :            renameDataBaseTable(FsmEmulator.serverInterface.getTypes("Fsm")[0],oldFsmName,fsmName);       break;   
          case 4 :            deleteDataBaseTable(FsmEmulator.serverInterface.getTypes("Fsm")[0],fsmName);                break;          
          default: break;
      }
      treeSelectionDialog.setVisible(false);
      treeSelectionDialog.dispose();
  }

//--------------------------------------------------------------------------------------------------------

  public ComputeThread computeThread = null;
  
  /**
   * Interrupts and forgets any running compute thread, so getWhere() returns 0 and isInProgress()
   * false afterwards.
   */
  public void initThread() {
      if(computeThread != null) {
          computeThread.interrupt();
          computeThread = null;
      }
  }
  
  public void waitThread() {
      // Polls every 50 ms and returns at once when there is no thread.
      while(computeThread != null && !computeThread.isCompleted()) {
          try {Thread.sleep(50);} catch (Exception e) {};
      }
  }
  
  // returns true once the compute thread has been started
  public boolean startThread(int ndx, Object[] args) throws Exception {
      boolean started = true;
      try {
          AbstractAction action = new AbstractAction() {
              public void actionPerformed(ActionEvent e) {
                  computeActionPerformed(e);
              }
          };
          
          // An earlier thread is interrupted first, so only one operation runs and every callback
          // goes to computeActionPerformed.
          initThread();
          
          computeThread = new ComputeThread(ndx,action,args);
          computeThread.start();
      } catch (Exception e) {
          throw e;
      }
      return started;
  }
  
//--------------------------------------------------------------------------------------------------------
 
  public int getWhere() {return (computeThread==null)?0:computeThread.getWhere();}
  
//--------------------------------------------------------------------------------------------------------

  public void computeActionPerformed(ActionEvent event) {
      
      // Row id-1 holds the messages for thread operation id and the column is the step from
      // getWhere(); operation 2 at step 3 shows Saving DataBase Tables.
      String[][] progress = new String[][] {
              {"Reading DataBase Tables .....","Expanding Structures .....","Configuring Structures ....."},                     //0
              {"Compressing Structures .....","Verifying Function Expressions .....","Verifying Structures .....","Saving DataBase Tables ....."},    //1
              {"Reading Files .....","Configuring Structures ....."},                                                           //2
              {"Verifying Function Expressions .....","Verifying Structures .....", "Saving File ....."},                                //3
              {"Parsing Text File .....", "Configuring Structures ....."},                                                      //4
              {"Parsing Xml File .....", "Configuring Structures ....."},                                                     //5
              {"Reading DataBase Tables .....","Expanding Structures ....."},                           //6
              {"Reading File .....","Expanding Structures ....."},                                                     //7
              {"Deleting DataBase Tables .....",""},                                                                            //8
              {"Renaming DataBase Tables .....",""},                                                                            //9
              {"Reading Input Data .....","Computing Expressions"},                                                                            //10              
      };

      // A null thread was stopped or never started, so only status and progress are reset.
      if(computeThread == null) {
              setStatusText(" ");
           endProgress(); return;
      }
      
      String valid = (fsmSecurity == null)?"":
                     (fsmSecurity.isValidUser(99)?"Valid User < " + fsmSecurity.getValidUser() + " >":"");
      
      Object[] objects = computeThread.getObjects();
      int id           = computeThread.getOperation();
      int ndx          = computeThread.getWhere();
      Exception error  = computeThread.getStatus();
      
      String[] str = new String[objects.length];
      int[] integers = new int[objects.length];
      // Each slot is tried as a String and as an Integer, and a failed cast leaves null or 0, so
      // operation 9 with {Integer type, name} fills integers[0] and str[1].
      for(int i=0;i<objects.length;i++) {
          try {
              str[i] =(String)objects[i]; //Relies on ClassCastException to find integers
          } catch(Exception e) {}
          try {
              integers[i] = ((Integer)objects[i]).intValue();
          } catch(Exception e) {}
      }
      
      setProgress();
      
      // Step 0 starts the progress display and -1 ends it; the panel's own flag is refreshed on
      // every callback.
      if(ndx == 0) {
          startProgress();
      } else if(ndx==-1) {
          endProgress();
      }
      
      if(ndx == -1) {
          setStatusText(valid);
      } else {
          setStatusText(progress[id-1][ndx]);
      }

      // Only the final callback re-enters the method that started the operation, which skips its
      // dialogs because getWhere() is now -1 and collects the results; operations without a case
      // here only update the status.
      if(ndx != -1) return;
      
      switch(id) {
          case 1     : readDataBaseTable(str[0]);               break;
          case 2    : saveDataBaseTable(str[0],str[1]);        break;
          case 3   : openXmlFsm();                    break;
          case 4  : saveXmlFsm();                    break;
          case 5  : parseFsm();                      break;
          case 9   : deleteDataBaseTable(integers[0],str[1]);                break;
          case 10   : renameDataBaseTable(integers[0],str[1],str[2]);         break;
          // Operation 11 reports its result and any thread error to the destination output tab.
          case 11: 
            ((OutputTabbedPanel)control.getPanel(control.getDstKey())).isValid(true,true,objects[3],error); break;
          default: break;
      }
  }
  
//--------------------------------------------------------------------------------------------------------
  
  public FsmSecurity fsmSecurity = null;
  public PasswordDialog  passwordDialog   = null;

  /**
   * Command to run again after a login prompt: 1 lock, 2 save, 3 rename, 4 delete, 5 add user, 6
   * node; fieldActionPerformed resets it to 0.
   */
  public int lastLoginEntry = 0;
  
  
  public boolean isValidUser(int level) {
      
      // With no login, or one below level, a fresh FsmSecurity replaces any current login and
      // login dialog operation 1 opens; false is returned at once, and the command resumes only
      // through lastLoginEntry once the dialog reports back.
      if(fsmSecurity == null || !fsmSecurity.isValidUser(level)) {
          fsmSecurity = new FsmSecurity();
          passwordDialog = new PasswordDialog(fsmFrame,1,new AbstractAction() {
              public void actionPerformed(ActionEvent e) {
                  fieldActionPerformed(e);
              }
          });
          
          passwordDialog.setLocationRelativeTo(fsmFrame);
          passwordDialog.setVisible(true);
          return false;
      } 
      
      boolean ret = fsmSecurity.isValidUser(level);
      if(!ret) {
          JOptionPane.showMessageDialog(fsmFrame,"User Doesn't Have fsmFrame Privilege");
      }
      return ret;
  }

//--------------------------------------------------------------------------------------------------------
  
  public void fieldActionPerformed(ActionEvent event) {
      // Operation 1 logs in and runs lastLoginEntry's command again, 3 adds or modifies a user, 4
      // stores a new lock key, and 2 checks the current lock key.
      String name = passwordDialog.getName();
      String key  = passwordDialog.getPassword();
      if(passwordDialog.getOperation() == 1) {
          fsmSecurity.setUser(name);
          fsmSecurity.setPassword(key);
          if(fsmSecurity.isValidUser(99)) setStatusText("Valid User < " + fsmSecurity.getValidUser() + " >");
          else  JOptionPane.showMessageDialog(fsmFrame,"Unable To Verify User < " + fsmSecurity.getValidUser() + " >");
          passwordDialog.setVisible(false);
          passwordDialog.dispose();
          // The chosen command runs again whatever the login outcome and makes its own privilege
          // check; lastLoginEntry is cleared after it returns.
          switch(lastLoginEntry) {
              case 1 : lockFsm();      break;
              case 2 : saveFsm();   break;
              case 3 : renameFsm();    break;
              case 4 : deleteFsm();    break;
              case 5 : addUser();     break;
              case 6 : nodeFsm();      break;
              default: break;
          }
          lastLoginEntry = 0;
      } else if(passwordDialog.getOperation() == 3) {
          try {
              // The new user gets the caller's level number plus one, capped at 2: a level 0
              // caller adds level 1, and levels 1 and 2 add level 2.
              int role = Math.min(fsmSecurity.getValidLevel() + 1,2);
              boolean ret =  fsmSecurity.addNewUser(name,key,role);
              JOptionPane.showMessageDialog(fsmFrame,(ret)?"User < " + name + " > Added/Modified":"Failed To Add User < " + name + " >");
              if(ret) ComputeThread.log("User < " + name + " > :  Added/Modified",fsmSecurity.getValidUser());
          } catch (Exception e) {
                  JOptionPane.showMessageDialog(fsmFrame,e);
          }
          passwordDialog.setVisible(false);
          passwordDialog.dispose();
      } else if(passwordDialog.getOperation() == 4) {
          try {
              // Name and key go to the repository as one name:key string.
              FsmEmulator.serverInterface.writeRepository("setLock",fsmEmulator.getName()+":"+key);
              JOptionPane.showMessageDialog(fsmFrame,"New Lock Key Set For FSM < " + fsmEmulator.getName().trim() + " >");
              ComputeThread.log("FSM < " + fsmEmulator.getName().trim() + " > : " + "Lock Key Added/Modified",fsmSecurity.getValidUser());
          } catch (Exception e) {
                  JOptionPane.showMessageDialog(fsmFrame,e);
          }
          passwordDialog.setVisible(false);
          passwordDialog.dispose();
      } else if(passwordDialog.getOperation() == 2) {
          try {
              passwordDialog.setVisible(false);
              passwordDialog.dispose();
              String lock = ((String)FsmEmulator.serverInterface.queryRepository("getLock",fsmEmulator.getName())).trim();
              // A level 0 user may replace the key without knowing it; otherwise a matching key
              // opens operation 4 for the new one, and anything else shows Invalid Lock Key
              // Entered.
              if(fsmSecurity.getValidLevel() == 0 || key.equals(lock)) {
                  passwordDialog = new PasswordDialog(fsmFrame,4,new AbstractAction() {
                      public void actionPerformed(ActionEvent e) {
                          fieldActionPerformed(e);
                      }
                  });
                  
                  passwordDialog.setLocationRelativeTo(fsmFrame);
                  passwordDialog.setVisible(true);
                  return;
              }
              throw new Exception("Invalid Lock Key Entered");
          } catch (Exception e) {
                  JOptionPane.showMessageDialog(fsmFrame,e);
          }
      }
  }

//--------------------------------------------------------------------------------------------------------

  public boolean isDemo = false;
  /**
   * Display data returned by the last repository read and passed into the next one.
   */
  public double[] fsmDisplayData = null;
  public void readDataBaseTable(String fsmName) {

    // Same two-pass scheme as openXmlFsm with thread operation 1. The callback pass installs the
    // returned emulator, display, extended fields, display data and cache. It then deletes the old
    // emulator and display and marks the FSM as not loaded from a file.
    int ndx = getWhere();
    
    Object[] variables = new Object[] {fsmName,fsmEmulator,fsmDisplay,fsmExtended,fsmDisplayData,getCache()};
    
    try {
        boolean err = (ndx==0)?startThread(1,variables):false;
        if(err) return;
        if((err=(computeThread.getStatus() != null))) throw computeThread.getStatus();
    
        Object[] objs = computeThread.getObjects();
        FsmEmulator oldFsm  = fsmEmulator;
        FsmDisplay oldDsp = fsmDisplay;
        fsmEmulator = (FsmEmulator)objs[1];
        fsmDisplay  = (FsmDisplay)objs[2];
        fsmExtended = (String[])objs[3];
        fsmDisplayData = (double[])objs[4];
        this.setCache((double[][][])objs[5]);
        if(oldFsm != null) oldFsm.delete();
        if(oldDsp != null) oldDsp.delete();
        isLocalFile  = false;
        
        if(isDemo) {selDemo(true);return;} //RunDemo is Executing open cmd, Switch back to demo and return;

        setView();
        
    } catch (Exception e) {
            JOptionPane.showMessageDialog(fsmFrame,e);
    }     
  }

//--------------------------------------------------------------------------------------------------------

  public void saveDataBaseTable(String oldName, String newName) {
    
    if(fsmTabbedPane != null) ((FsmStatesTabbedPanel)control.getPanel("Fsm")).close();
    
    int ndx = getWhere();
    
    // rep is the position of newName among the repository's FSM names, or -1 when the name is new;
    // it picks the prompt and goes to the thread at index 6.
    int rep = findNameIndex(FsmEmulator.serverInterface.getTypes("Fsm")[0],newName);
    Object[] objects = new Object[] {oldName,newName,fsmEmulator,fsmDisplay,fsmExtended,null,new Integer(rep),new Boolean(isExpressionChecked)};
    String prompt = (rep == -1)?new String("Save New FSM < " + newName + " > In Repository?"):
      new String("OverWrite FSM < " + newName + " > In Repository?");
    
    int state = 0;
    // On the callback pass state is 0, equal to JOptionPane.YES_OPTION, so the confirmation is
    // skipped.
    state = (ndx==0)?JOptionPane.showConfirmDialog(fsmFrame,prompt):0;
    
    if(state != JOptionPane.YES_OPTION) return;
    
    try {
        // A new FSM records the saving user in field 8 and clears field 9; fsmSecurity must be
        // set, which the login check in saveFsm provides.
        fsmExtended[8] = (ndx==0 && rep == -1)?fsmSecurity.getValidUser():fsmExtended[8];
        fsmExtended[9]  = (ndx==0 && rep == -1)?""                     :fsmExtended[9];
        
        boolean err = (ndx==0)?startThread(2,objects):false;
        if(err) return;
        if((err=(computeThread.getStatus() != null))) throw computeThread.getStatus();

        // After the thread ends, the tree is rebuilt, a DATABASE: cache copy is added and the save
        // is logged.
        if(fsmPanel != null) fsmPanel.setBoxes(false);
        defineFsmTree();
        this.addCache(false);
        ComputeThread.log("FSM < " + newName + " > : Saved in Repository",fsmSecurity.getValidUser());
    } catch (Exception e) {
        JOptionPane.showMessageDialog(fsmFrame,e);
    }
    
  }

//--------------------------------------------------------------------------------------------------------
  
  public void deleteDataBaseTable(int type, String name) {
      
      // FSM deletions need level 1 and other types level 0, checked only on the first pass; type
      // must be 1 to 5 because it indexes the prompt table.
      boolean fsmOnly = (type == FsmEmulator.serverInterface.getTypes("Fsm")[0]);
      if(getWhere() == 0  && !isValidUser((fsmOnly)?1:0)) return;
    
      int state = 0;
      int ndx = getWhere();
      Object[] objects = new Object[] {new Integer(type),name};
      
      String[] s = new String[] {"Delete FSM ","Delete STATE ","Delete TRANSITION ","Delete ACTION ","Delete FUNCTION"};
      String prompt = new String(s[type-1] + "< " + name + " > From Repository?");
      
      state = (ndx==0)?JOptionPane.showConfirmDialog(fsmFrame,prompt):0;
      if(state != JOptionPane.YES_OPTION) return;
      
      try {
          boolean err = (ndx==0)?startThread(9,objects):false;
          if(err) return;
          if((err=(computeThread.getStatus() != null))) {
            throw computeThread.getStatus();
          }
          
          if(fsmOnly && fsmPanel != null) fsmPanel.setBoxes(false);
          ComputeThread.log("FSM < " + name + " > : Deleted From Repository",fsmSecurity.getValidUser());
      } catch (Exception e) {
              JOptionPane.showMessageDialog(fsmFrame,e);
      }
  }

//--------------------------------------------------------------------------------------------------------
  
  public void renameDataBaseTable(int type, String oldName, String newName) {
      
      // Same checks as deleteDataBaseTable; after an FSM rename the in-memory emulator and display
      // take the new name and the tree is rebuilt, while other types change only the repository.
      boolean fsmOnly = (type == FsmEmulator.serverInterface.getTypes("Fsm")[0]);
      if(getWhere() == 0  && !isValidUser((fsmOnly)?1:0)) return;
    
      int state = 0;
      int ndx = getWhere();
      Object[] objects = new Object[] {new Integer(type),oldName,newName};    
      
      String[] s = new String[] {"Rename FSM ","Rename STATE ","Rename TRANSITION ","Rename ACTION ","Rename FUNCTION"};
      String prompt = new String(s[type-1] + "< " +  oldName + " > To < " + newName + " > IN Repository?");
      
      state = (ndx==0)?JOptionPane.showConfirmDialog(fsmFrame,prompt):0;
      if(state != JOptionPane.YES_OPTION) return;
      
      try {
          boolean err = (ndx==0)?startThread(10,objects):false;
          if(err) return;
          if((err=(computeThread.getStatus() != null))) {
              throw computeThread.getStatus();
          }
          
          if(fsmOnly && fsmPanel != null) fsmPanel.setBoxes(false);
          
          if(fsmOnly) fsmEmulator.setName(newName);
          if(fsmOnly) fsmDisplay.setName(newName);
          if(fsmOnly) defineFsmTree();
          
          if(fsmOnly) ComputeThread.log("FSM < " + oldName + " > Renamed to < " + newName + " > in Repository",fsmSecurity.getValidUser());
          
      } catch (Exception e) {
              JOptionPane.showMessageDialog(fsmFrame,e);
      }
  }

//--------------------------------------------------------------------------------------------------------

  public int savingFsm = 0;
  
  /**
   * Thread operation 5 parses the dialog's text into the emulator, display and cache; the callback
   * pass clears the edit flag, installs the results and rebuilds the dialog's pane from the new
   * emulator, and isParseDone is set whether that pass succeeds or fails so a waiting ParseThread
   * moves on.
   */
  public void parseFsm() {
    
    int ndx = getWhere();
    Object[] variables = new Object[] {parseDialog,fsmEmulator,fsmDisplay,getCache()};
    try {            
        boolean err = (ndx==0)?startThread(5,variables):false;
        if(err) return;
        if((err=(computeThread.getStatus() != null))) throw computeThread.getStatus();

        parseDialog.setEdit(false);

        Object[] objs = computeThread.getObjects();
        fsmEmulator = (FsmEmulator)objs[1];
        fsmDisplay  = (FsmDisplay)objs[2];
        this.setCache((double[][][])objs[3]);
        parseDialog.display = FsmParseDialog.getDisplay(fsmEmulator);
        parseDialog.setupPane();
        isParseDone = true;
    } catch (Exception e) {
            isParseDone = true;
            e.printStackTrace();
            JOptionPane.showMessageDialog(fsmFrame,e);
    }
    
  }

//--------------------------------------------------------------------------------------------------------

  public int helpId = 1;
  /**
   * Editor of the open help dialog, shared by both help handlers.
   */
  public JTextArea helpArea = null;
  /**
   * Needs level 0; loads help block helpId from the repository, joins its lines with newlines into
   * an editor, and sends Enter in the ID field and clicks in the editor to the two help handlers.
   */
  public void helpFsm() {
      
      try {
          if(!isValidUser(0)) return;
          JDialog dialog = new JDialog(this.fsmFrame,"Save Help Text");
          JPanel panel   = new JPanel();
          JLabel label   = new JLabel("Enter Help ID");
          JTextField field = new JTextField(""+helpId);
          
          String[] tokens = (String[])FsmEmulator.serverInterface.queryRepository("readHelp",new Integer(helpId));
          String txt = "";
          for(int i=0;i<tokens.length;i++) {
              txt += (i==0)?tokens[i]:"\n"+tokens[i];
          }
          
          JTextArea editor = new JTextArea(txt);
          JScrollPane pane = new JScrollPane(editor);
          helpArea = editor;
          
          field.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  help(e);
              }
          });
          
          editor.addMouseListener(new MouseAdapter() {
              public void mouseClicked(MouseEvent event) {
                  help(event);
              }
          });

          dialog.getContentPane().setLayout(new BorderLayout());
          panel.add(label);
          panel.add(field);
          label.setPreferredSize(new Dimension(140,20));
          field.setPreferredSize(new Dimension(50,20));
          pane.setPreferredSize(new Dimension(200,200));
          
          dialog.getContentPane().add(panel,BorderLayout.NORTH);
          dialog.getContentPane().add(pane,BorderLayout.CENTER);
          
          dialog.setLocationRelativeTo(fsmFrame);
          dialog.pack();
          dialog.setVisible(true);
      } catch (Exception e) {e.printStackTrace();}
  }
  
//--------------------------------------------------------------------------------------------------------

  public void help(ActionEvent e) {
      try {
          // Enter in the ID field loads that block; when the source is a menu item this cast fails
          // and the catch block runs the menu command, while a non-numeric ID also lands there,
          // fails the second cast and shows the error.
          int ndx = Integer.parseInt(((JTextField)e.getSource()).getText().trim());
          helpId = ndx;
          String[] tokens = (String[])FsmEmulator.serverInterface.queryRepository("readHelp",new Integer(helpId));
          String txt = "";
          for(int i=0;i<tokens.length;i++) {
              txt += (i==0)?tokens[i]:"\n"+tokens[i];
          }
          helpArea.setText(txt);
      } catch (Exception _e) {
          try {
              String name = ((JMenuItem)e.getSource()).getName();
              if(name.startsWith("Cut")) {
                  helpArea.cut();
              } else if(name.startsWith("Copy")) {
                  helpArea.copy();
              } else if(name.startsWith("Paste")) {
                  helpArea.paste();
              } else if(name.startsWith("Save")) {
                  // Saves at most 20 lines, each trimmed, with unused slots set to empty strings
                  // and text beyond 20 lines dropped; StringTokenizer skips blank lines, so a,
                  // blank, b saves a and b in slots 0 and 1.
                  String txt = helpArea.getText();
                  int words = 20;
                  String[] st = new String[words];
                  Object objs[] = new Object[]{""+helpId,st};
                  StringTokenizer tok = new StringTokenizer(txt,"\n");
                  int k = 0;
                  for(int i=0;i<st.length;i++) {
                      st[i] = "";
                  }
                  while(tok.hasMoreTokens() && k < words) {
                      st[k++] = (tok.nextToken()).trim();
                  }
                  FsmEmulator.serverInterface.writeRepository("writeHelp",objs);
                  JOptionPane.showMessageDialog(helpArea,"Help Block ( " + helpId + " ) : " + "Saved");
              } else if(name.startsWith("Delete")) {
                  FsmEmulator.serverInterface.writeRepository("deleteHelp",""+helpId);
                  JOptionPane.showMessageDialog(helpArea,"Help Block ( " + helpId + " ) : " + "Deleted");
              }
          } catch (Exception __e) {JOptionPane.showMessageDialog(this.helpArea,__e);}
      }
  }

//--------------------------------------------------------------------------------------------------------

  public void help(MouseEvent event) {
      try {
          // Left clicks keep normal editing; other buttons open the Cut, Copy, Paste, Save, Delete
          // menu with a separator before Save.
          if(event.getButton() == MouseEvent.BUTTON1) return;
          String[] texts = new String[] {"Cut","Copy","Paste","Save","Delete"};
          JPopupMenu menu = new JPopupMenu();
          for(int i=0;i<texts.length;i++) {
              JMenuItem mi = new JMenuItem(texts[i]);
              mi.setName(texts[i]);
              mi.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                      help(e);
                  }
              });
              if(i==3) menu.addSeparator();
              menu.add(mi);
          }
          menu.show((JTextArea)event.getSource(),event.getX(),event.getY());
      } catch (Exception e) {
          e.printStackTrace();
      }
  }
  
//--------------------------------------------------------------------------------------------------------
 
  public FsmHistoryDialog historyDialog = null;
  
  public void viewLog() {

      // A previous history dialog is hidden and replaced by a new one.
      if(historyDialog != null) {
          historyDialog.setVisible(false);
          historyDialog = null;
      }

      historyDialog = new FsmHistoryDialog(fsmFrame);
      historyDialog.setLocationRelativeTo(this.fsmFrame);
      historyDialog.setVisible(true);
      
  }
  
//--------------------------------------------------------------------------------------------------------

  public void viewSummary() {

      if(compareDialog != null) {
          compareDialog.setVisible(false);
          compareDialog.dispose();
      }

      compareDialog = new CompareFsmDialog(3,fsmEmulator);
      compareDialog.setLocationRelativeTo(this.fsmFrame);
      compareDialog.setVisible(true);
  }
  
   
//--------------------------------------------------------------------------------------------------------
  
  
  public void message(String txt) {
  }
  
//--------------------------------------------------------------------------------------------------------
  
  public void setStatusText(String txt) {
      try {
          // An empty txt becomes the logged-in user text when isValidUser(99) holds; the single
          // space passed elsewhere blanks the status instead.
          String status = ("".equals(txt) && fsmSecurity != null && fsmSecurity.isValidUser(99))?"Valid User < " + fsmSecurity.getValidUser() + " >":txt;
          FsmEmulator.serverInterface.execute("SetText:Status: " + status, fsmFrame);
      } catch(Exception e) {}
  }
  
//--------------------------------------------------------------------------------------------------------

  public void startProgress() {
      try {
          FsmEmulator.serverInterface.execute("SetProgress:true",fsmFrame);
      } catch(Exception e) {}
  }
  
//--------------------------------------------------------------------------------------------------------

  public void endProgress() { endProgress(fsmFrame); }
  /**
   * Static so it can be called with any frame; errors are ignored.
   */
  public static void endProgress(Object frame) {
    
    try {
        FsmEmulator.serverInterface.execute("SetProgress:false",frame);
        } catch(Exception e) {}
    }
  
//--------------------------------------------------------------------------------------------------------

  public String format(String line, int len) {
      
      // Removes newlines, then cuts the text into pieces of len characters, each followed by a
      // newline, rounding the piece count up: abcdefg with len 3 gives abc, def and g on separate
      // lines. Null or empty input gives an empty string, and len must be positive.
      String str = "";
      String txt = (line == null)?"":(new String(line)).replaceAll("\n","");
      
      int size = txt.length();
      size = (size % len == 0)?size/len:size/len + 1;
      
      for(int i=0;i<size;i++) {
          int b = i*len;
          int e = Math.min(b+len,txt.length());
          str += txt.substring(b,e) + "\n";
      }
      
      return (str);
  }

//--------------------------------------------------------------------------------------------------------
  
 public double[][][] cache =  null; //cached input data
  
  public void initCache() {
      // One slot per input and output name, with the inner arrays left null until data is loaded.
      cache = new double[FsmDefinitions.INPUT_NAMES.length+FsmDefinitions.OUTPUT_NAMES.length][][];
  }
  
//--------------------------------------------------------------------------------------------------------

  public double[][][] getCache() {return cache;}
  public void setCache(double[][][] in) {cache = in;}
  
//--------------------------------------------------------------------------------------------------------
  
  public HashMap cachedData = new HashMap();
  public SelectionDialog selection = null;
  
  public void clearCache() {
      cachedData.clear();
  }
  
  public void addCache(boolean saveExpressions) {
      // Keys keep file saves (FILE: plus the trimmed name) apart from repository saves
      // (DATABASE:); each holds at most 16 entries of time stamp, emulator and display, and
      // dropping the oldest at 16 keeps restoreFromCache's 16*k+i numbering unique.
      String key = (saveExpressions)?"FILE: "+fsmEmulator.getName().trim():"DATABASE: "+fsmEmulator.getName().trim();
      Object[] objs = new Object[] {""+new Date(),fsmEmulator,fsmDisplay};
      Vector v = (cachedData.containsKey(key))?(Vector)cachedData.get(key):new Vector();
      if(v.size() >= 16) v.remove(0);
      v.add(objs);
      cachedData.put(key,v);
  }
  
  public void restoreFromCache() {
      try {
        String[] buttons = null;
        Vector tokens   = new Vector();
        Iterator it     = cachedData.keySet().iterator();
        int k = 0;
        
        while(it.hasNext()) {
             String key = (String)it.next();
             Vector v   = (Vector)cachedData.get(key);
             for(int i=0;i<v.size();i++) {
                 Object[] objs = (Object[])v.get(i);
                 // Each button shows key@time, and its value is 16 times the key's iteration
                 // position plus the entry index, which action decodes.
                 tokens.add(new String[] {key+"@"+objs[0],""+(16*k+i)});
             }
             k++;
        }
        
        buttons     = new String[tokens.size()];
        int[] ints  = new int[tokens.size()];
        boolean[] b = new boolean[tokens.size()];
        
        for(int j=0;j<buttons.length;j++) {
            buttons[j]  = ((String[])tokens.get(j))[0];
            ints[j]     = Integer.parseInt(((String[])tokens.get(j))[1]);
        }
        
        closeSelection();
        // The dialog's action goes to action, which recognises it by the Restore Fsm title.
        selection = new SelectionDialog(1,"Restore Fsm",buttons,null,ints,b);
        selection.add(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {action(e);}
        });
        selection.showDialog();
        selection.setVisible(true);

      } catch (Exception e) {e.printStackTrace();}
  }
  
  public void closeSelection() {
      if(selection!= null) selection.setVisible(false);
      selection = null;
  }
  
//--------------------------------------------------------------------------------------------------------
  
  public void setProgress() {
      
      // Only fsmPanel, when present, is told whether a compute thread is still running.
      boolean progress = isInProgress();
      
      if(fsmPanel != null) fsmPanel.setProgress(progress);
  }
  
//--------------------------------------------------------------------------------------------------------

  public boolean isInProgress() {return (computeThread==null)?false:!computeThread.isCompleted();}
  
//--------------------------------------------------------------------------------------------------------
  
  public FsmEmulator getFsm() {return fsmEmulator;}
  public FsmDisplay getDisplay() {return fsmDisplay;}
  
//--------------------------------------------------------------------------------------------------------

  public void setView(int[] view) {this.view = view;}
  
//--------------------------------------------------------------------------------------------------------

  public void fsmFrame_mousePressed(MouseEvent e) {
      JMenu mi = (JMenu)e.getSource();
      System.out.println(mi.getText());
      System.out.println(mi.getName());
  }
  
//--------------------------------------------------------------------------------------------------------
  
    public void pln(String txt) {System.out.println(txt);}//Debug Use;
 
//--------------------------------------------------------------------------------------------------------

    public FsmDisplay setupDisplay(String name) {
        // New display sized for the current emulator's state count.
        FsmDisplay dsp = new FsmDisplay();
        dsp.init(fsmEmulator.getNstates());
        dsp.setName(name);
        return dsp;
    }
    
//--------------------------------------------------------------------------------------------------------

  public String[] getNames(int ndx) {
      
      String[] queries = null;
      
      try {
          // Refreshes all five name lists on each call, then returns the list for type ndx with
          // its entries trimmed in place, or null when ndx matches no type.
          fsmNames          = (String[])FsmEmulator.serverInterface.queryRepository("Names",""+FsmEmulator.serverInterface.getTypes("Fsm")[0]);
          stateNames        = (String[])FsmEmulator.serverInterface.queryRepository("Names",""+FsmEmulator.serverInterface.getTypes("Fsm")[2]);
          transitionNames   = (String[])FsmEmulator.serverInterface.queryRepository("Names",""+FsmEmulator.serverInterface.getTypes("Fsm")[3]);
          actionNames       = (String[])FsmEmulator.serverInterface.queryRepository("Names",""+FsmEmulator.serverInterface.getTypes("Fsm")[4]);
          functionNames     = (String[])FsmEmulator.serverInterface.queryRepository("Names",""+FsmEmulator.serverInterface.getTypes("Fsm")[5]);
       } catch (Exception e) {e.printStackTrace();}
      
      if(ndx == FsmEmulator.serverInterface.getTypes("Fsm")[0]) queries      = fsmNames;
      else if(ndx == FsmEmulator.serverInterface.getTypes("Fsm")[2]) queries      = stateNames;
      else if(ndx == FsmEmulator.serverInterface.getTypes("Fsm")[3]) queries = transitionNames;
      else if(ndx == FsmEmulator.serverInterface.getTypes("Fsm")[4]) queries     = actionNames;
      else if(ndx == FsmEmulator.serverInterface.getTypes("Fsm")[5]) queries   = functionNames;
      
      for(int i=0;queries != null && i<queries.length;i++) {
          queries[i] = queries[i].trim();
      }
      return (queries);
  }

//--------------------------------------------------------------------------------------------------------

  public int findNameIndex(int ndx, String name) {//index of name or -1
    
    // Returns the position of the first entry equal to name after trimming both, or -1; names
    // {Alpha, Demo} and name " Demo" give 1.
    int ret = -1;
    String[] queries = getNames(ndx);
    
    boolean done = (queries == null);
    for(int i=0;!done && i<queries.length;i++) {
        done = queries[i].trim().equals(name.trim());
        ret = (done)?i:ret;
    }
    
    return ret;
  }

//--------------------------------------------------------------------------------------------------------

  public DefaultMutableTreeNode defineFsmRootNode(FsmEmulator emulator) {return defineFsmRootNode(emulator,fsmRootNode);}
  
//--------------------------------------------------------------------------------------------------------
  
  public static DefaultMutableTreeNode defineFsmRootNode(FsmEmulator emulator, DefaultMutableTreeNode root) {
 
      // The old root is only emptied; a new root wrapping the emulator is returned.
      if(root != null) root.removeAllChildren();
          
    root = new DefaultMutableTreeNode(emulator);
    DefaultMutableTreeNode stateNode, transitionNode,actionNode, conditionsNode,conditionNode,outputNode,functionNode;
    // Each state holds its transitions and then its actions; a transition holds its condition set,
    // whose conditions each get exactly two input nodes; an action holds its condition set and
    // then its outputs, and each output holds its function with numbered expression nodes followed
    // by the function's inputs.
    for(int i=0;i<emulator.getNstates();i++) {
        stateNode = new DefaultMutableTreeNode(emulator.getState(i));
        root.add(stateNode);
        for(int j=0;j<emulator.getState(i).getNtransitions();j++) {
            transitionNode = new DefaultMutableTreeNode(emulator.getState(i).getTransition(j));
            conditionsNode = new DefaultMutableTreeNode(emulator.getState(i).getTransition(j).getMultipleConditions());
            stateNode.add(transitionNode); transitionNode.add(conditionsNode);
            for(int k=0;k<emulator.getState(i).getTransition(j).getMultipleConditions().getNconditions();k++) {
                conditionNode = new DefaultMutableTreeNode(emulator.getState(i).getTransition(j).getMultipleConditions().getCondition(k));
                conditionsNode.add(conditionNode);
                for(int m=0;m<2;m++) {
                    conditionNode.add(new DefaultMutableTreeNode(emulator.getState(i).getTransition(j).getMultipleConditions().getCondition(k).getInput(m)));
                }
            }
        }
        for(int j=0;j<emulator.getState(i).getNactions();j++) {
            actionNode     = new DefaultMutableTreeNode(emulator.getState(i).getAction(j));
            conditionsNode = new DefaultMutableTreeNode(emulator.getState(i).getAction(j).getMultipleConditions());
            stateNode.add(actionNode); actionNode.add(conditionsNode);
            for(int k=0;k<emulator.getState(i).getAction(j).getMultipleConditions().getNconditions();k++) {
                conditionNode = new DefaultMutableTreeNode(emulator.getState(i).getAction(j).getMultipleConditions().getCondition(k));
                conditionsNode.add(conditionNode);
                for(int m=0;m<2;m++) {
                    conditionNode.add(new DefaultMutableTreeNode(emulator.getState(i).getAction(j).getMultipleConditions().getCondition(k).getInput(m)));
                }
            }
            for(int k=0;k<emulator.getState(i).getAction(j).getNoutputs();k++) {
                outputNode   = new DefaultMutableTreeNode(emulator.getState(i).getAction(j).getOutput(k));
                functionNode = new DefaultMutableTreeNode(emulator.getState(i).getAction(j).getOutput(k).getFunction());
                actionNode.add(outputNode); outputNode.add(functionNode);
                for(int m=0;m<emulator.getState(i).getAction(j).getOutput(k).getFunction().getNexpressions();m++) {
                    // Expressions are numbered from 1, as in Expression 1 : text.
                    functionNode.add(new DefaultMutableTreeNode("Expression " + (m+1) + " : " + emulator.getState(i).getAction(j).getOutput(k).getFunction().getExpression(m).trim()));
                }
                for(int m=0;m<emulator.getState(i).getAction(j).getOutput(k).getFunction().getNinputs();m++) {
                    functionNode.add(new DefaultMutableTreeNode(emulator.getState(i).getAction(j).getOutput(k).getFunction().getInput(m)));
                }
            }
        }
    }
    
    return root;
  }
  
//--------------------------------------------------------------------------------------------------------

 public JDialog search = null;
 public SearchPanel srcPanel = null;
 
   public void search() {
       // Works only on the tabbed editor; the SearchPanel is created once and rebound to the
       // current Fsm tab on each opening, so its widgets keep their last entries.
       if(fsmTabbedPane == null) return;
       
       if(search != null) {search.setVisible(false); search.dispose();}
       
       search = new JDialog(this.fsmFrame);
       srcPanel = (srcPanel==null)?new SearchPanel():srcPanel;
       srcPanel.setup((FsmStatesTabbedPanel)control.getPanel("Fsm"));
       search.getContentPane().add(srcPanel);
       search.pack();
       search.setLocationRelativeTo(this.fsmFrame);
       search.setVisible(true);
  }
  
//--------------------------------------------------------------------------------------------------------
   
   public class SearchPanel extends GenericPanel {
       
       public String find = "";
       public String replace = "";
       public String replFile = "";
       
       public boolean findNext = true;
       public boolean replaceAll = false;
       
       /**
        * Last match position returned by panel.find and fed back into the next call, so repeated
        * searches move on; starts at -1.
        */
       public int foundIndex = -1;
       
       public FsmStatesTabbedPanel panel = null;
       
       public SearchPanel() {setupPanel();}
       
       public void setup(JPanel p) {panel = (FsmStatesTabbedPanel)p;}
       
       /**
        * Builds a two-column grid whose fields and checkboxes are named, so query can read them
        * back with get.
        */
       public void setupPanel() {
           removeAll();
           
           font = new Font("Arial" , Font.BOLD,10);
           
           action = new AbstractAction() {
               public void actionPerformed(ActionEvent e) {action(e);}
           };
           
           map    = new HashMap();
           
           setLayout(new GridLayout(0,2));
           
           add(button  ("Find","Find",      200,20));
           add(button  ("Replace","Replace",200,20));
           
           add(label   ("Text To Find",200,20));
           add(field   ("FindText",find,"",200,20));
           
           add(label   ("Replace text with",200,20));
           add(field   ("ReplaceText",replace,"",200,20));
           
           add(label   ("Replace File",200,20));
           add(field   ("ReplaceFile",replFile,"",200,20));
           
           add(check   ("FindNext", "Find Next Entry", findNext,200,20));
           add(label   ("",200,20));
           add(check   ("ReplaceAll","Replace All Entries",replaceAll,200,20));
           add(label   ("",200,20));
           
           revalidate();
           repaint();
       }
       
//--------------------------------------------------------------------------------------------------------
 
       public void action(ActionEvent e) {
           Object o = e.getSource();
           if(o instanceof JButton) {
               String name = ((JButton)o).getName();
               // Button names are tested by prefix.
               if(name.startsWith("Find")) search();
               else if(name.startsWith("Replace")) replace();
           }
       }
       
//--------------------------------------------------------------------------------------------------------
       
       public void search() {
           query();
           // The first find argument is true for search and false for replace.
           foundIndex = panel.find(true,findNext,replaceAll,foundIndex,find,replace);
       }
       
//--------------------------------------------------------------------------------------------------------
       
       public void replace() {

           query();
           
           // With no replace file the find and replace fields are used once; otherwise each pair
           // from the file is applied in order.
           if("".equals(replFile)) {
               foundIndex = panel.find(false,findNext,replaceAll,foundIndex,find,replace);
           } else {
               String text = read(replFile);
               StringTokenizer tok = new StringTokenizer(text,",");
               // An odd token count drops the last token, so a,b,c gives only the pair a to b.
               int len = tok.countTokens();
               String[] strs = new String[len];
               int cnt = 0;
               while(tok.hasMoreTokens()) {
                   strs[cnt++] = tok.nextToken().trim();
               }
               
               // the file holds comma separated pairs: text to find, replacement
               for(int i=0;i<len/2;i++) {
                   foundIndex = panel.find(false,findNext,replaceAll,foundIndex,strs[2*i+0],strs[2*i+1]);
               }
           }
       }

//--------------------------------------------------------------------------------------------------------

    private String read(String filename) {
        // Joins lines with no separator, so lines a,b and c,d become a,bc,d; after a read error
        // the text read so far is returned.
        BufferedReader br = null;
        String ret = "";
        String line;
        
        try {
                br = new BufferedReader(new FileReader(filename));
                line = "";
                while ((line = br.readLine()) != null) {
                    ret = ret.concat(line);
                }
        } catch (Exception e) {e.printStackTrace();}
        finally {
            try {
                if(br != null) br.close();
            } catch (Exception e) {e.printStackTrace();}
        }
        
        return ret;
    }
       
//--------------------------------------------------------------------------------------------------------
    
    public void query() {
        // Find and replace text are trimmed, so leading or trailing spaces are not searched for.
        find = ((JTextField)get("FindText")).getText().trim();
        replace = ((JTextField)get("ReplaceText")).getText().trim();
        replFile = ((JTextField)get("ReplaceFile")).getText().trim();
        findNext = ((JCheckBox)get("FindNext")).isSelected();
        replaceAll = ((JCheckBox)get("ReplaceAll")).isSelected();
    }
       
   }//!SearchPanel
    
//--------------------------------------------------------------------------------------------------------
    
}//!FsmBuilder
