/*
 * Runs a Swing desktop window whose internal frames show proton and pbar panes, bunch-gating and
 * VSA panels, four spectrum plots, a one-shot measure-all frame and a resonance plot. Every menu
 * or toolbar command goes through the action map to one shared listener, which switches on the
 * command string and calls the matching action method. New frames go through addtoDesktop, which
 * positions them and adds a Window menu item. internalFrameClosed undoes that bookkeeping and
 * stops the fitters. Which main panes are open is stored as a code in the application properties;
 * jbInit reads that code at start and cacheFrameState rewrites it. jbInit also raises the OAC
 * GUI-connection count by one, and safeClose lowers it again.
 */
package gov.velvetro.controls.applications.ControlShottky;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.oac.clients.shotpr.BeamEnv;
import gov.velvetro.controls.daq.oac.clients.shotpr.BunchGating;
import gov.velvetro.controls.daq.oac.clients.shotpr.OACStateManager;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Class for Main JControl  Shottky Control Application 
 * This is a JDesktop Panel which holds<br> 
 * <dl>
 * 	<dd>ProtonInpane-internal frame for proton monitoring on jdesktop</dd>
 * 	<dd>PbarInframe-internal frame for Pbar monitoring on jdesktop</dd>
 * </dl>
 */
public class ShottkyApp extends JControlsFrame implements InternalFrameListener  {
 /**
  * Together with bugLevel this gates pt: a message prints only when this is true and its level
  * equals bugLevel exactly.
  */
 private static boolean classBug = true;//print debug statement or not!
 /**
  * Because pt compares levels for equality, the value 1 lets pt(1, ...) print and silences
  * pt(msg), which logs at level 0.
  */
 private static int bugLevel = 1; //debug level of this class!
 private JDesktopPane desktop;
 PbarInframe pbarFrame;
 ProtonInpane protonFrame;

 /**
  * Cascade step in pixels, used by addtoDesktop and actionCascade; the third frame, for example,
  * lands at (90,90).
  */
 public static final int xoffset = 30, yoffset = 30; 
 /**
  * Raised by addtoDesktop for each frame it adds and lowered by internalFrameClosed. It sets the
  * cascade offset of the next frame added.
  */
 public static int openFrameCount = 0;
 public static int DIVIDER_LOCATION = 400;  //divider location
 /**
  * Property key whose value is one of the four codes below. jbInit reads it to decide which main
  * panes to open, and cacheFrameState writes it.
  */
 public static String PT_MAIN_FRAME="gov.velvetro.controls.applications.ControlShottky.main_frame";
 public static String PV_MAIN_FRAME_NONE="0";
 public static String PV_MAIN_FRAME_PROTON="1";
 public static String PV_MAIN_FRAME_PBAR="2";
 public static String PV_MAIN_FRAME_BOTH="3";
 private Properties shottkyProperties;
 public static Dimension FRAME_SIZE;
 private BunchGating bunchGating;
 private DaqUser user;
 private BeamEnv beamEnv;
 private OACStateManager oacStateManager;
 /**
  * Shared formatter that jbInit limits to four fraction digits.
  */
 public static NumberFormat nf1;
 ResonancePlot resonancePlot;

 private boolean isStarted=false;
 private BunchGatingInpane pbBunchInpane;
 private BunchGatingInpane protonBunchInpane;
 private PbVsa protonVsa;
 private PbVsa pbarVsa;
 PlotSpectrumsFrame phPlot;
 PlotSpectrumsFrame pvPlot;
 PlotSpectrumsFrame ahPlot;
 PlotSpectrumsFrame avPlot;
 private OnceVSA onceVSA;

 public static final int PH_PLOT=0;
 public static final int PV_PLOT=1;
 public static final int AH_PLOT=2;
 public static final int AV_PLOT=3;
 private MeasureAllOnce myMeasAll;
 private JMenu windowMenu;
 private ShottkyActionListener actionListener;
 public static final long serialVersionUID=232L;
 /**
  * desktop is assigned only in jbInit and actionListener only in createActionMap, so both must be
  * set by the time super() returns. Otherwise getAllFrames below throws on null, or the items get
  * no listener.
  */
 public ShottkyApp(){
     super();
     this.getWidget("Stop").setEnabled(false);
     // Menu index 4 is taken as the Window menu. Frames that jbInit opened got no menu item,
     // because windowMenu was still null at that point, so the loop below adds those items here.
     windowMenu=this.getJMenuBar().getMenu(4);  /*get the window menu item*/
     pt(1,"item 1 text="+windowMenu.getItem(1).getText());
     JInternalFrame[] allFrame=desktop.getAllFrames(); /*add frames to menu item*/
     JMenuItem item;
     if(allFrame!=null&&allFrame.length>0){
       for(int i=0;i<allFrame.length;i++){
           item=new JMenuItem(allFrame[i].getTitle());
           item.setActionCommand("InternalFrame");
           item.addActionListener(actionListener);
           windowMenu.add(item);
       }
   
     }

 }
/**
 * Initializes the desktop, opens the frames stored in the <br> 
 * application properties and registers this GUI with the <br> 
 * OAC state manager.  
 */
  public void jbInit() {
  pt("jbInit..start");
  // Size that actionCascade gives every frame.
  FRAME_SIZE=new Dimension(600,500);
  this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  this.setTitle("Shottky Oac Control Application MDI");
  /*set the size of this frame*/
  Dimension scrSize=Toolkit.getDefaultToolkit().getScreenSize();
  // Keeps a 50 px margin on every side: a 1920x1080 screen gives a 1820x980 window at (50,50).
  int off=50;
  this.setBounds(off,off,scrSize.width-2*off,scrSize.height-2*off);
   /*create the JDeskTopPanel*/
  desktop=new JDesktopPane();
  this.setContentPane(desktop);
  desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
  desktop.setBorder(BorderFactory.createLoweredBevelBorder());
  desktop.setBackground(new Color(47,62,53));
  shottkyProperties=ApplicationManager.getProperties();
  String s=shottkyProperties.getProperty(PT_MAIN_FRAME);
  pt("app property s= "+ s);
  // A missing value or "0" is rewritten to "1" and opens the proton pane. "3" opens both panes,
  // "2" opens only pbar, and any other value opens neither.
  if(s==null||s.equals(PV_MAIN_FRAME_NONE)
      ||s.equals(PV_MAIN_FRAME_BOTH)
      ||s.equals(PV_MAIN_FRAME_PROTON)){
      if(s==null||s.equals(PV_MAIN_FRAME_NONE))
          shottkyProperties.setProperty(PT_MAIN_FRAME,PV_MAIN_FRAME_PROTON);
        protonFrame=new ProtonInpane(this);
        addtoDesktop(protonFrame);
      }
  if(s!=null&&(s.equals(PV_MAIN_FRAME_PBAR)
          ||s.equals(PV_MAIN_FRAME_BOTH))){
         pbarFrame=new PbarInframe(this);
          addtoDesktop(pbarFrame);
      }
  createActionMap();
  user=(DaqUser)ApplicationManager.getDaqUser();
  pt("jbInit..end 1");
  nf1=NumberFormat.getInstance();
  nf1.setMaximumFractionDigits(4);
  // Runs only if no manager exists yet. Before writing the status it applies
  // SettingsState(true,60), and it writes the current GUI count plus one; safeClose mirrors this
  // with minus one.
  if(oacStateManager==null){
  oacStateManager=new OACStateManager(user);
   try {
    pt("increase t:tu7st3");

     DaqWho who = user.getWho();
     SettingsState state=new SettingsState(true,60);
     who.modifySettingsState(state);
     int n=oacStateManager.isAGUIConnected();
     oacStateManager.setGUIStatus3(n+1.0);
   } catch (Exception e) {
   e.printStackTrace();
  }}
}
/**
 * set up a action map 
 */
    private void createActionMap() {
     // One listener instance is registered under every key. It switches on the event's action
     // command, not on the key, so each new key needs a matching branch in actionPerformed.
     ActionMap actionMap=this.getActionMap();
     actionListener=new ShottkyActionListener();
     actionMap.put("OpenProton",actionListener);
     actionMap.put("OpenPbar",actionListener);
     actionMap.put("RunAction",actionListener);
     actionMap.put("StopAction",actionListener);
     actionMap.put("ExitAction",actionListener);
     actionMap.put("OpenProtonBunch",actionListener);
     actionMap.put("OpenProtonVsa",actionListener);
     actionMap.put("OpenPbarBunch",actionListener);
     actionMap.put("OpenPbarVsa",actionListener);
     actionMap.put("MeasureAll",actionListener);
     actionMap.put("PHPlot",actionListener);
     actionMap.put("PVPlot",actionListener);
     actionMap.put("AHPlot",actionListener);
     actionMap.put("AVPlot",actionListener);
   actionMap.put("ResonancePlot",actionListener);
   actionMap.put("Cascade",actionListener);
     actionMap.put("Tile",actionListener);
   actionMap.put("ArrangeIcon",actionListener);
     actionMap.put("Next",actionListener);
     actionMap.put("Previous",actionListener);
     actionMap.put("Maxmize",actionListener);
     actionMap.put("CloseFrame",actionListener);
     actionMap.put("Iconify",actionListener);
     actionMap.put("InternalFrame",actionListener);


 }

 /**
  * An existing proton pane is reused unless it is null or closed. addtoDesktop does not add it
  * twice; it only reselects a frame already on the desktop.
  */
 public void openProtonAction(){
     pt("void openProtonAction");
     if(protonFrame==null||protonFrame.isClosed())
         protonFrame=new ProtonInpane(this);
     pt("put app property = "+shottkyProperties.getProperty(PT_MAIN_FRAME));
     addtoDesktop(protonFrame);
     cacheFrameState();
    }
  /**
   * Turns the visibility of the two main panes into the stored code: both visible gives "3", pbar
   * only "2", proton only "1", and neither "0". It writes the same key that jbInit reads at start.
   */
  private void cacheFrameState(){
    if(pbarFrame!=null&&pbarFrame.isVisible()&&protonFrame!=null
        &&protonFrame.isVisible())
      shottkyProperties.put(PT_MAIN_FRAME, PV_MAIN_FRAME_BOTH);
    else
     if(pbarFrame!=null&&pbarFrame.isVisible())
         shottkyProperties.put(PT_MAIN_FRAME, PV_MAIN_FRAME_PBAR);
     else
       if(protonFrame!=null&&protonFrame.isVisible())
          shottkyProperties.put(PT_MAIN_FRAME, PV_MAIN_FRAME_PROTON);
       else
           shottkyProperties.put(PT_MAIN_FRAME, PV_MAIN_FRAME_NONE);


  }

 /**
  * Same reuse-or-create rule as openProtonAction, applied to the pbar pane.
  */
 public void openPbarAction(){
     pt("void openPbarAction");
     if(pbarFrame==null||pbarFrame.isClosed())
         pbarFrame=new PbarInframe(this);
     addtoDesktop(pbarFrame);
     cacheFrameState();
 }

  /**
   * The count is lowered only when it is above zero, so this path never writes a negative value.
   * super.safeClose runs whether or not the status update threw.
   */
  protected void safeClose(){
      pt("my safe close action");
       if(oacStateManager!=null){
           int n=oacStateManager.isAGUIConnected();
           if(n>0){
              try {
                  DaqWho who = user.getWho();
                  SettingsState state=new SettingsState(true,60);
                  who.modifySettingsState(state);
                  oacStateManager.setGUIStatus3(n-1);
             }
              catch(Exception e){
              e.printStackTrace();
          }
      }
  }
   super.safeClose();
 }

 /**
  * Single dispatcher for all action-map keys and Window menu items. A command that no branch
  * matches does nothing.
  */
 private class ShottkyActionListener extends AbstractAction{
     public static final long serialVersionUID=756l;

     public void actionPerformed(ActionEvent e){
       // The command is trimmed before comparison, so surrounding spaces do not defeat the match.
       String actionCommand=e.getActionCommand().trim();
       if(actionCommand.equals("OpenProton"))
           openProtonAction();
       else
           if(actionCommand.equals("OpenPbar"))
               openPbarAction();
           else{
             if(actionCommand.equals("RunAction"))
               actionRun();
             else
               if(actionCommand.equals("StopAction"))
                actionStop();
                else
                    if(actionCommand.equals("ExitAction"))
                       safeClose();
                    else
                        if(actionCommand.equals("OpenProtonBunch"))
                            actionShowBunchFrame(BunchGatingInpane.PROTON_BUNCH);
                        else
                            if(actionCommand.equals("OpenProtonVsa"))
                                showVSAOptionPane(PbVsa.IS_PROTON);
                            else
                                if(actionCommand.equals("OpenPbarBunch"))
                                    actionShowBunchFrame(BunchGatingInpane.PBAR_BUNCH);
                                else
                                    if(actionCommand.equals("OpenPbarVsa"))
                                        showVSAOptionPane(PbVsa.IS_PBAR);
                                    else
                                        if(actionCommand.equals("MeasureAll")){
                                          actionMeasureAll();
                                        }
                                        else
                                            if(actionCommand.equals("PHPlot")){
                                              actionPlot(PH_PLOT);
                                            }
                                            else
                                                if(actionCommand.equals("PVPlot")){
                                                  actionPlot(PV_PLOT);
                                                }
                                                else
                                                    if(actionCommand.equals("AHPlot")){
                                                      actionPlot(AH_PLOT);
                                                    }
                                                    else
                                                        if(actionCommand.equals("AVPlot")){
                                                          actionPlot(AV_PLOT);
                                                        }
            else if(actionCommand.equals("ResonancePlot"))
                showResonanceplot();


                 else if(actionCommand.equals("Cascade")){
                     actionCascade();
                   } else if(actionCommand.equals("Tile")){
                     actionTile();
                   }else if(actionCommand.equals("ArrangeIcon")){
                     actionArrangeIcon();
                    }else if(actionCommand.equals("Next")){
                      actionNext();
                    }else if(actionCommand.equals("Previous")){
                      actionPrevious();
                    }else if(actionCommand.equals("Maxmize")){
                      actionMaxmize();
                    }else if(actionCommand.equals("CloseFrame")){
                      actionCloseFrame();
                    }else if(actionCommand.equals("Iconify")){
                      actionIconify();
                    }else if(actionCommand.equals("InternalFrame")){
                      // Window menu items carry the command "InternalFrame". The clicked item's
                      // text is matched against frame titles, and the first frame with that title
                      // is selected and raised, so frames with the same title cannot be told
                      // apart.
                      JMenuItem m=(JMenuItem)e.getSource();
                      String title=m.getText();
                      pt(1, "action internalFrame: text="+m.getText());
                      int i;
                      JInternalFrame[] frames=desktop.getAllFrames();
                      if(frames==null||frames.length<=0) return;
                      for(i=0;i<frames.length;i++){
                          if(frames[i].getTitle().equals(title)){
                           try {
                             // A vetoed selection is only printed; the frame is still brought to
                             // front.
                             frames[i].setSelected(true);
                         } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                           frames[i].toFront();
                           return;
                          }

                     }

                    }
          }

      }

  } // end of the inner class ActionListener


  /**
   * Restores each frame from maximized or iconified state, gives it FRAME_SIZE and steps it down
   * by 30 px per index. Frame 0 goes to (0,0) and frame 3 to (90,90).
   */
  private void actionCascade(){
    JInternalFrame[] frames=desktop.getAllFrames();
     if(frames==null||frames.length<=0){
       pt(1, "no frames");
       return;
    }
    for(int i=0;i<frames.length;i++){
       try {
        frames[i].setMaximum(false);
        frames[i].setIcon(false);
     } catch (Exception e1) {
        e1.printStackTrace();
    }
      frames[i].setSize(FRAME_SIZE);
      frames[i].setLocation(xoffset*i,yoffset*i);
      frames[i].toFront();
   }
  }

  /**
   * Fewer than four frames share one full-height row. With four or more, the top row holds
   * frames/2 and the bottom row the rest, at half height.
   */
  private void actionTile(){
     Dimension d=desktop.getSize();
     int w, h,i,col,x,y;
     boolean isEven;
     JInternalFrame[] frames=desktop.getAllFrames();
     if(frames==null||frames.length<=0)
         return;
     if(frames.length<4){
        // Integer division: three frames on a 1500 px desktop get 500 px each at x = 0, 500 and
        // 1000. Any remainder pixels are left uncovered at the right.
        w=d.width/frames.length;
        h=d.height;
        for(i=0;i<frames.length;i++){
           try {
            frames[i].setMaximum(false);
            frames[i].setIcon(false);
         } catch (Exception e) {
            e.printStackTrace();
        }


            frames[i].setSize(new Dimension(w,h));
            frames[i].setLocation(w*i,0);
       }
     } else {
        // Example for 5 frames on a 1200x800 desktop: col=2 and isEven is false. The top row gets
        // two 600x400 frames at x = 0 and 600. From i=2 the width becomes 400 and y becomes 400,
        // giving bottom frames at x = 0, 400 and 800.
        col=frames.length/2;
        isEven=(col*2)>=frames.length?true:false;
        w=d.width/col;
        h=d.height/2;
        y=0;x=0;
        for(i=0;i<frames.length;i++){
            if(isEven==false&&i>=col)
                w=d.width/(col+1);
            if(i==col){
               y=h;x=0;
            }
            try {
            frames[i].setMaximum(false);
            frames[i].setIcon(false);
         } catch (Exception e) {
            e.printStackTrace();
        }
            frames[i].setSize(new Dimension(w,h));
            frames[i].setLocation(x,y);
            // x is reset to 0 when the loop reaches the first bottom-row frame, so each row starts
            // at the left edge.
            x=x+w;
        }

     }

 }


  /**
   * Only iconified frames are moved, each to x = 160 * its index among all frames and 31 px above
   * the desktop's bottom edge. Frames that are not iconified therefore leave gaps in the row.
   */
  private void actionArrangeIcon(){
    pt(1, "action arrange Icon");
    JInternalFrame[] frames=desktop.getAllFrames();
    pt(1,"frames size="+frames.length);
    if(frames==null||frames.length<=0) return;
     int h=desktop.getSize().height;
     int w=160;
     for(int i=0;i<frames.length;i++){
      if(frames[i].isIcon()){
         try {
           frames[i].getDesktopIcon().setLocation(w*i,h-31); 
     } catch (Exception e1) {
        e1.printStackTrace();
       }
      }
    }
}

   /**
    * Moves selection to the frame after the selected one, wrapping from last to first, and
    * de-iconifies it first. If no frame is selected nothing matches, so nothing happens.
    */
   private void actionNext(){
    JInternalFrame[] frames=desktop.getAllFrames();
    if(frames==null||frames.length<=0) return;
    JInternalFrame f=desktop.getSelectedFrame();
    for(int i=0;i<frames.length;i++){
        if(frames[i].equals(f)){
            pt(1, "find same frame");
            if(i+1==frames.length)
               i=0;
            else
               i++;
            try{
            if(frames[i].isIcon())
               frames[i].setIcon(false);
            frames[i].setSelected(true);  
            frames[i].toFront();
            }catch(Exception e){
                e.printStackTrace();
            }
            return;
           }
     }

   }

/**
 * Mirror of actionNext: steps back one frame and wraps from the first frame to the last.
 */
private void actionPrevious(){
     JInternalFrame[] frames=desktop.getAllFrames();
     if(frames==null||frames.length<=0) return;
     JInternalFrame f=desktop.getSelectedFrame();
     for(int i=0;i<frames.length;i++){
        if(frames[i].equals(f)){
            if(i==0)
               i=frames.length-1;
            else
               i--;
            try {
            if(frames[i].isIcon())
              frames[i].setIcon(false);
            frames[i].setSelected(true);    
            frames[i].toFront();
         } catch (Exception e) {
             e.printStackTrace();
         }
            return;
        }
     }

  }

    /**
     * Acts only on the selected frame; with no selection this and the next two methods return at
     * once.
     */
    private void actionMaxmize(){
      JInternalFrame f=desktop.getSelectedFrame();
      if(f==null) return;
     try {
         f.setMaximum(true);
     } catch (Exception e) {
        e.printStackTrace();
     }

  }
  private void actionCloseFrame(){
    JInternalFrame f=desktop.getSelectedFrame();
    if(f==null) return;
    try {
        // Closing fires internalFrameClosed for frames that report to this listener, which removes
        // their menu item and stops the fitter of a main pane.
        f.setClosed(true);
    } catch (Exception e) {
       e.printStackTrace();
    }

  }
  private void actionIconify(){
    JInternalFrame f=desktop.getSelectedFrame();
    if(f==null) return;
    try {
        f.setIcon(true);
    } catch (Exception e) {
       e.printStackTrace();
    }

 }
 /**
  * A run still in progress makes the request a no-op, so only one measure-all thread runs at a
  * time.
  */
 private void  actionMeasureAll(){
    if(myMeasAll!=null&&myMeasAll.areWeAllDone()==false){
      return;
    }
    pt(1,"select make plot");/*create measure all frame*/
    if(onceVSA==null)
      onceVSA=new OnceVSA(user);
    // onceVSA is created once and shared with actionPlot. Proton parameters 0 and 1 supply the
    // center frequency and span that the measurement uses.
    onceVSA.startProtonJob(); //this will get center/span
    double freqC=onceVSA.getProtonParameter(0);
    double freqS=onceVSA.getProtonParameter(1);
    pt(1,"freqC = "+freqC+" freqS="+freqS);
    pt(1,"starting on measureallOnce...");
    // The frame is built once and this class listens to it, so closing it updates the count and
    // the Window menu. Later runs reuse it with a fresh center and span.
    if(myMeasAll==null){
        myMeasAll=new MeasureAllOnce(freqC,freqS,this.oacStateManager);
        myMeasAll.addInternalFrameListener(this);
    }
    else {
        myMeasAll.setCenterFrequency(freqC); //add center freqency
        myMeasAll.setFrequencySpan(freqS);
    }
    addtoDesktop(myMeasAll);
    myMeasAll.setVisible(true);
    pt(1,"making plots on side panel,for all 4 signals");
    pt(1,"--------------------------------------------");
    // doItAllOnce runs on its own thread, not on the calling Swing event thread; areWeAllDone is
    // what gates the next request.
    Thread measureAllDoIt=new Thread(new Runnable(){
    public void run(){
        myMeasAll.doItAllOnce();
       }
    });  /*start measureallonce operations*/
         measureAllDoIt.start();
         pt(1,"measurealldoit started....");
  }

/**
 * Each plot is rebuilt only when it is missing or closed, with a fresh center and span from the
 * proton job (PH, PV) or the pbar job (AH, AV). A plot already open keeps its original frequency.
 * An unknown id still creates onceVSA but shows nothing.
 */
public void actionPlot(int id){
     if(onceVSA==null)
        onceVSA=new OnceVSA(user);
     double freq,span;
     switch (id){
      case PH_PLOT:
        if(phPlot==null||phPlot.isClosed()){
            onceVSA.startProtonJob();
            freq=onceVSA.getProtonParameter(0);
            span=onceVSA.getProtonParameter(1);
            phPlot=new PlotSpectrumsFrame("Proton Horizontal Plot",freq,span,1);
        }
        addtoDesktop(phPlot);
        phPlot.setVisible(true);
          break;
      case PV_PLOT:
        if(pvPlot==null||pvPlot.isClosed()){
            onceVSA.startProtonJob();
            freq=onceVSA.getProtonParameter(0);
            span=onceVSA.getProtonParameter(1);
            pvPlot=new PlotSpectrumsFrame("Proton Vertical Plot",freq,span,2);
        }
        addtoDesktop(pvPlot);
        pvPlot.setVisible(true);
          break;
      case AH_PLOT:
        if(ahPlot==null||ahPlot.isClosed()){
            onceVSA.startPbarJob();
            freq=onceVSA.getPbarParameter(0);
            span=onceVSA.getPbarParameter(1);
            ahPlot=new PlotSpectrumsFrame("Pbar Horizontal Plot",freq,span,3);
        }
        addtoDesktop(ahPlot);
        ahPlot.setVisible(true);
          break;
      case AV_PLOT:
        if(avPlot==null||avPlot.isClosed()){
             onceVSA.startPbarJob();
             freq=onceVSA.getPbarParameter(0);
             span=onceVSA.getPbarParameter(1);
             avPlot=new PlotSpectrumsFrame("Pbar Vertical Plot",freq,span,4);
        }
        addtoDesktop(avPlot);
        avPlot.setVisible(true);
          break;
      default:
          break;
    }
   }



/**
 * A new PbVsa is built on every call and the field is repointed to it, unlike the bunch panes,
 * which are built once. Ids other than IS_PROTON and IS_PBAR are ignored.
 */
public void showVSAOptionPane(int id){
   if(id==PbVsa.IS_PROTON){
       protonVsa=new PbVsa(this,id);
       addtoDesktop(protonVsa);
       protonVsa.setSize(new Dimension(450,500));
       protonVsa.setVisible(true);
   } else  if(id==PbVsa.IS_PBAR){
           pbarVsa=new PbVsa(this,id);
           addtoDesktop(pbarVsa);
           pbarVsa.setSize(new Dimension(450,500));
          pbarVsa.setVisible(true);
     }

  }
/**
 * show bunch gating optionpane
 * @param id  BunchGatingInpane.PROTON_BUNCH or BunchGatingInpane.PBAR_BUNCH
 */
 public void actionShowBunchFrame(int id){
    pt(1,"show bunch id="+id);
    if(id==BunchGatingInpane.PROTON_BUNCH){ //shwo proton bunch
       // Built once and then only re-added and shown; the reference is never cleared on close.
       if(protonBunchInpane==null){
          protonBunchInpane=new BunchGatingInpane(this,BunchGatingInpane.PROTON_BUNCH);
      }
       addtoDesktop(protonBunchInpane);
       protonBunchInpane.setVisible(true);
   }//end if
  else
    if(id==BunchGatingInpane.PBAR_BUNCH){
        if(pbBunchInpane==null)
           pbBunchInpane=new BunchGatingInpane(this,BunchGatingInpane.PBAR_BUNCH);
           addtoDesktop(pbBunchInpane);
           pbBunchInpane.setVisible(true);

    }//end if
       pt(1,"show bunch frame, id="+id);
  }

 /**
  * Switches the Run and Stop widgets and stops the fitters of whichever main panes exist.
  */
 private void actionStop(){
     this.getWidget("Stop").setEnabled(false);
     this.getWidget("Run").setEnabled(true);
     this.isStarted=false;
     stopFitter();
  }
 public boolean isDaqStarted(){
     return isStarted;
 }

 /**
  * Does nothing until a DaqUser is set. The fitters start proton first, then pbar, and only for
  * panes that are open.
  */
 private void actionRun(){
   if(user==null) return;
   startFitter();
   this.isStarted=true;
   this.getWidget("Run").setEnabled(false);
   this.getWidget("Stop").setEnabled(true);
}

  private void stopFitter(){
     if(pbarFrame!=null)
         pbarFrame.stopFitter();
     if(protonFrame!=null)
         protonFrame.stopFitter();
 }
 private void startFitter(){
     if(protonFrame!=null)
         protonFrame.startFitter();
     if(pbarFrame!=null)
         pbarFrame.startFitter();
 }

/**
 *  add new frame into desktop. <br>
 *  this method will add frame into destop and <br>
 *  set its location. <br>
 *  Also add JMenuItem if not added.<br>
 * @param frame-to be added frame
 */
 public void addtoDesktop(JInternalFrame frame){
     // getIndexOf is negative only for a frame not yet on the desktop. Only then are the count
     // raised, the cascade position set and a menu item added; a frame already present is just
     // reselected and raised.
     if(desktop.getIndexOf(frame)<0){
     pt("add new object "+ frame.toString());
      openFrameCount++;
      frame.setLocation(xoffset*openFrameCount,yoffset*openFrameCount);
      desktop.add(frame);
      if(windowMenu!=null){
         JMenuItem item=new JMenuItem(frame.getTitle());
         item.setActionCommand("InternalFrame");
         item.addActionListener(actionListener);
         windowMenu.add(item);
      }
   }
 try {
     frame.setSelected(true);
} catch (Exception e) {
  e.printStackTrace();
}
 frame.toFront();
}
 /**
  * get bunch gating for DaqManager class<br>
  * I only need one reference for this object<br>
  * in this setup <br>
  * @return - <BunchGating> object 
  */
  public BunchGating getBunchGatingObject(){
     // Created on first request and then shared for the life of this window, as are BeamEnv and
     // OACStateManager below.
     if(bunchGating==null )
       bunchGating=new BunchGating(user);
     return bunchGating;
  }

  /**
   * Prints "l_<level>\t<msg>" to stdout only when debugging is on and the level equals bugLevel
   * exactly; lower and higher levels are both dropped.
   */
  public static void pt(int level,String msg){
    if(classBug&&level==bugLevel)
        System.out.println("l_"+level+"\t"+msg);

 }
   public static void pt(String msg){
     pt(0,msg);
  }
   private static void createAndShowGUI() {
       ShottkyApp frame = new ShottkyApp();
       frame.setVisibleOnStartup(true);
       frame.toFront();
   }

  //Main method
  public static void main( String[] args ) { 
    // ApplicationManager is initialised before the frame is built, because jbInit reads its
    // properties and DaqUser.
    ApplicationManager.init(args);
    createAndShowGUI();
  }


  public void internalFrameOpened(InternalFrameEvent e){
     pt(1,"1.internal frame opened " );
  }
  public void internalFrameClosing(InternalFrameEvent e){
      pt(1,"2.internal frame closing " );
  }
  /**
   * Removes only the first item whose text matches. getItem returns null for entries that are not
   * menu items, such as separators, hence the null check.
   */
  private void removeWindowMenuItem(String title){
      int c=this.windowMenu.getItemCount();
      pt(1,"menu count="+c);
      int i;
      JMenuItem item;
    for(i=0;i<c;i++){
        item=windowMenu.getItem(i);
        if(item!=null&&item.getText().equals(title)){
            windowMenu.remove(item);
            return ;
       }

  }
  }
  /**
   * The count is lowered and the frame code recached before the main-pane checks. The closed frame
   * is no longer visible, so the stored code drops it.
   */
  public void internalFrameClosed(InternalFrameEvent e){
    openFrameCount--;
    this.cacheFrameState();
    Object source=e.getSource();
    String t=((JInternalFrame)source).getTitle();
    this.removeWindowMenuItem(t);
    pt(1,"closed action "+source);
    // Stopping the fitter and clearing the reference makes the next openProtonAction build a new
    // pane; the pbar branch below does the same.
    if(source==protonFrame){
      protonFrame.stopFitter();
      protonFrame=null;
      pt(1,"close proton Frame");
      return;
    }
    if(source==pbarFrame){
        pbarFrame.stopFitter();
        pbarFrame=null;
        pt(1,"close pbarFrame");
      return;
    }
   }
  /**
   * This and the next two handlers log at level 0, so they print nothing while bugLevel is 1.
   */
  public void internalFrameIconified(InternalFrameEvent e){
       pt("4.internal frame iconified " );
  }
  public void internalFrameDeiconified(InternalFrameEvent e){
      pt("5.internal frame deiconified " );
  }
  public void internalFrameActivated(InternalFrameEvent e){
      pt("6.internal frame activated " );
  }
  public void internalFrameDeactivated(InternalFrameEvent e){
      pt("7.internal frame deactivated " );
  }

  /**
  * getDaqUser
  * get  DaqUser from application manager 
  * @return
  */
   public DaqUser getDaqUser(){
     return user;
   }
/**
 * Get Beam Environment object
 * @param-none
 * @return - BeamEnv  
 * there is only need for one instant <br>
 * of this.
 */
   public BeamEnv getBeamEnvObject(){
      if(beamEnv==null)
          beamEnv=new BeamEnv(user,1);
      return beamEnv;
   }
 /** 
  * Get OACStateManager  for console
  * @param-none
  * @return  - <OACStateManager> object 
  *  there is only need for one instant of this.
  */
   public OACStateManager getOACStateManagerObject(){
      if(oacStateManager==null)
          oacStateManager=new OACStateManager(user);
      return oacStateManager;
   }

 /**
  * Lazily falls back to the ApplicationManager properties if jbInit has not yet loaded them.
  */
 public Properties getAppProperties(){
      if(shottkyProperties==null)
          shottkyProperties=ApplicationManager.getProperties();
      return shottkyProperties;
   }
 public void showResonanceplot(){
   // The plot is rebuilt only when it is missing or closed; otherwise the same frame is re-added
   // and shown.
   if(resonancePlot==null||resonancePlot.isClosed())
         resonancePlot=new ResonancePlot();
   addtoDesktop(resonancePlot);
   resonancePlot.setVisible(true);
 }
 public void addResonanceplotData(boolean isP,boolean isH,double tn,double ch){
    // Data that arrives before the plot is first opened is dropped. A closed plot keeps its
    // reference, so it still receives data.
    if(resonancePlot!=null)
       resonancePlot.addData(isP, isH, tn, ch);
 }

}
