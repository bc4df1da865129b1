/*
 * Builds and drives a Swing editor for a Petri net whose places and transitions each carry a
 * finite state machine. The net is shown as a tree on the left of a split pane, and the right side
 * holds one of three views: a launched model panel, a tabbed editor or a parse text pane.
 * Repository, file and parse operations run on a PetriNetComputeThread in two phases: a call made
 * while getWhere() is 0 starts the job and returns, and when the thread reports step -1,
 * computeActionPerformed calls the same method again to read the results from computeThread. The
 * handlers share the public fields pnEmulator, pnDisplay, plaIndex, traIndex, view, control and
 * cache, and the no-argument panel builders null the other view fields so addPanel can tell which
 * mode is active. Privileged actions record lastLoginEntry and return through isValidUser, and
 * fieldActionPerformed replays them once the login dialog answers.
 */
package gov.velvetro.controls.applications.PetriNetBuilder;

import gov.velvetro.controls.applications.FsmBuilder.FsmBuilder;
import gov.velvetro.controls.applications.FsmBuilder.FsmHistoryDialog;
import gov.velvetro.controls.applications.FsmBuilder.FsmLogDialog;
import gov.velvetro.controls.applications.FsmBuilder.FsmStatesTabbedPanel;
import gov.velvetro.controls.applications.FsmBuilder.GenericPanel;
import gov.velvetro.controls.applications.FsmBuilder.OutputTabbedPanel;
import gov.velvetro.controls.applications.FsmBuilder.PasswordDialog;
import gov.velvetro.controls.applications.FsmBuilder.PersistentFsmDialog;
import gov.velvetro.controls.applications.FsmBuilder.SearchDialog;
import gov.velvetro.controls.applications.FsmBuilder.TreeSelectionDialog;
import gov.velvetro.controls.applications.FsmDisposition.FsmDispositionPanel;
import gov.velvetro.controls.applications.PetriNetDisposition.PetriNetModelPanel;
import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.FsmEmulator.ExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.FsmSecurity;
import gov.velvetro.controls.tools.FsmServer.FsmServerInstance;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetComputeThread;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetEmulator;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetModelDisplay;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetPlace;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetTransition;
import gov.velvetro.controls.tools.PetriNetEmulator.PnParseDialog;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Keeps all editor state in public fields so the nested ParseThread and SearchPanel, the anonymous
 * listeners and the server interface can reach it directly; the server interface receives this
 * object through the AssignSource command.
 */
public class PetriNetBuilder
{ public PetriNetEmulator        pnEmulator     = null;
  public PetriNetModelDisplay    pnDisplay      = null;
  public DefaultMutableTreeNode  pnRootNode     = null;
  public JFrame                  pnFrame        = null;
  public JTree                   pnTree         = null;
  public JSplitPane              splitPane      = null;
  public JScrollPane             treeScrollPane = null;
  public JScrollPane             viewScrollPane = null;
  public JTextPane               pnParsedPane   = null;
  public JTabbedPane             pnTabbedPane   = null;
  public PetriNetTabbedControl   control        = null;
  public int                     frameWidth     = 630;
  public int                     frameHeight    = 480;
  /**
   * Field initializers run in order, so width and height start at 500 and 420 from the 630 by 480
   * defaults; setupPnBuilder and frameComponentResized recompute all four values from the real
   * frame size.
   */
  public int                     width          = frameWidth -130;
  public int                     height         = frameHeight - 60;


  /**
   * Builds nothing and leaves pnFrame null; setupPnBuilder needs pnFrame to be assigned first
   * because the first thing it reads is the frame's size.
   */
  public PetriNetBuilder()
   {
   }


  /**
   * The static server interface must exist before the constructor runs, since registration, the
   * frame lookup, status text and progress calls all go through it. An exception from the init
   * command is dropped and startup continues.
   */
  public static void main(String[] args)
   { FsmEmulator.serverInterface = new FsmServerInstance(); 
     try                      {FsmEmulator.serverInterface.execute("ApplicationManager:init", args);}                
     catch (Exception except) {}   
     // Passing null is enough because init() creates the emulator and display before anything
     // reads them.
     new PetriNetBuilder(null);
   }


  /**
   * Registers this builder with the server and asks the server for the frame to draw into. If
   * either call throws, the exception is dropped and pnFrame stays null when setupPnBuilder reads
   * it.
   */
  public PetriNetBuilder(PetriNetEmulator argEmulator)
   { pnEmulator=argEmulator;  
     try                    {FsmEmulator.serverInterface.execute("AssignSource:PetriNet:Builder", this);
                             pnFrame=(JFrame) FsmEmulator.serverInterface.execute("PnBuilderFrame", null);}
     catch (Exception except) {}
     setupPnBuilder(true);                          
   }

   
  /**
   * Lays out the split pane with the tree on the left and the current view on the right. isOpen is
   * true for the first build, which loads the model, sizes the frame and adds frame listeners, and
   * false for the rebuild after a resize. Example: an 800 by 600 frame gives frameWidth 780,
   * frameHeight 540, width 650 and height 480.
   */
  public void setupPnBuilder(boolean isOpen) 
   { if (isOpen) 
      { Dimension frameSize=pnFrame.getSize();
        frameWidth=frameSize.width-20;
        frameHeight=frameSize.height-60;
        width=frameWidth -130;
        height=frameHeight -60;
        // init runs before the tree is built because definePnTree walks pnEmulator, which is only
        // filled once the load job has finished.
        init();                        
        pnFrame.setTitle("PetriNet Builder");
      }
     // A new split pane is made on every call; before a resize rebuild, frameComponentResized has
     // already dropped the old pane and cleared the content pane.
     splitPane = new JSplitPane();
     setFrame();      
     // On a resize rebuild the tree is not rebuilt. The existing treeScrollPane, which still holds
     // the current JTree, goes into the new split pane, while viewScrollPane was set to null so
     // addPanel makes a fresh one.
     if (isOpen) definePnTree();
     addPanel();
     splitPane.add(treeScrollPane, JSplitPane.LEFT);
     splitPane.add(viewScrollPane, JSplitPane.RIGHT);
     splitPane.setDividerLocation(100);
     // Listeners are added only on the first build, so repeated resize rebuilds do not stack
     // duplicate resize or close handlers on the frame.
     if (isOpen)
      { pnFrame.addComponentListener(new ComponentAdapter()
                                      {public void componentResized(ComponentEvent e) {frameComponentResized(e);}
                                      } );
      }
     // Closing the frame ends the whole JVM, not just this window.
     if (isOpen)
      { pnFrame.addWindowListener(new WindowAdapter()
                                   {public void windowClosing(WindowEvent e)
                                     { System.exit(0); 
                                     }
                                   }
                  );   
       }
      // With a null layout the content pane does not size its children, so the bounds set in
      // setFrame are what place the split pane.
      pnFrame.getContentPane().setLayout(null);
      pnFrame.getContentPane().add(splitPane);
      pnFrame.validate(); 
      pnFrame.repaint(); 
 }

   
  public void init()
   { startProgress();                                  
     // Fresh emulator and display objects are passed to the load job, which hands back the filled
     // ones among its result objects.
     pnEmulator=new PetriNetEmulator();
     pnDisplay=new PetriNetModelDisplay();
     readDataBaseTable("Philosopher's Dining Out");    
     // readDataBaseTable returns as soon as it has started the load job. This call polls until the
     // compute thread completes, and only then is the progress indicator turned off and the tree
     // built.
     waitThread();     
     endProgress();     
   }
   
          
  /**
   * Rebuilds the whole layout at the new size. isResized tells addParsedPanel to keep the current
   * parse dialog, and viewScrollPane and splitPane are dropped so setupPnBuilder(false) creates
   * them again with the new dimensions while reusing the tree scroll pane.
   */
  public void frameComponentResized(ComponentEvent e)
   { Dimension frameSize=pnFrame.getSize();                
     if ( (frameSize.width  == frameWidth) &&
          (frameSize.height == frameHeight)  )
      { return;
      }
     isResized=true;
     frameWidth =(frameSize.width  -20);                                                    
     frameHeight=(frameSize.height -60);
     width=frameWidth -130;
     height=frameHeight -60;
     // Everything is removed from the content pane before the rebuild adds the new split pane
     // back.
     pnFrame.getContentPane().removeAll();
     viewScrollPane=null;
     splitPane=null; 
     setupPnBuilder(false);   
   }

   
  /**
   * Places the split pane 20 pixels below the top, frameWidth wide and 40 pixels shorter than
   * frameHeight; for frameWidth 780 and frameHeight 540 the bounds are 0, 20, 780, 500.
   */
  public void setFrame()
   { splitPane.setBounds(new Rectangle(0, 20, frameWidth, frameHeight-40));
     splitPane.setPreferredSize(new Dimension(frameWidth, frameHeight-40));
   }

   
  /**
   * Called after the model has been replaced, so the tree and the right-hand view are both rebuilt
   * from the new pnEmulator and pnDisplay in the view mode already active.
   */
  public void setView()
   { definePnTree();     
     addPanel();
   }

              
  /**
   * Set by frameComponentResized and read and cleared by addParsedPanel, so only the first parse
   * pane rebuild after a resize reuses the existing dialog.
   */
  public boolean isResized=false;                           
  /**
   * Builds a new root and a new JTree from the current pnEmulator on every call, each tree with
   * its own selection listener. The tree scroll pane is created once and then reused, and its
   * viewport is cleared so only the newest tree is shown.
   */
  public void definePnTree()
   { pnRootNode = definePnRootNode(pnEmulator);
     pnTree = new JTree(pnRootNode);
     pnTree.addTreeSelectionListener(new TreeSelectionListener()
                                      {public void valueChanged(TreeSelectionEvent e) 
                                        { handleTreeNodeSelection(e);                                         
                                        }
                                      } 
                                   );
     if (treeScrollPane==null)
      { treeScrollPane = new JScrollPane();          
      }
     treeScrollPane.getViewport().removeAll();              
     treeScrollPane.getViewport().add(pnTree);
     pnTree.revalidate();
   }       

   
  /**
   * Raised by expandTree while it collapses and expands rows, so selection events produced by that
   * programmatic change are read but not acted upon.
   */
  public boolean isTreeIgnored=false;
  /**
   * Chooses what to show from the selected node's text. Place and transition nodes open their FSM,
   * and any other node whose text starts with "PN" redraws the current panel. The two longer
   * prefixes are tested before the bare "PN" because they also start with it, and the casts rely
   * on nodes with those texts holding the PetriNetPlace or PetriNetTransition objects that
   * definePnRootNode puts there.
   */
  public void handleTreeNodeSelection(TreeSelectionEvent e)
   { DefaultMutableTreeNode pnNode = (DefaultMutableTreeNode) pnTree.getLastSelectedPathComponent();                                                  
     // Selection can be cleared, and then there is no node to read.
     if (pnNode == null) return;  
     Object pnObject = pnNode.getUserObject();
     String pnString = pnObject.toString();
     if (isTreeIgnored) return;        
          if (pnString.startsWith("PN Place"))
      { plaIndex=((PetriNetPlace) pnObject).getIndex();     
        traIndex=-1;  
        viewPlace(plaIndex);        
      }
     else if (pnString.startsWith("PN Transition"))
      { plaIndex=-1;        
        traIndex=((PetriNetTransition) pnObject).getIndex();          
        viewTransition(traIndex);
      }
     else if (pnString.startsWith("PN"))
      { addPanel();
      }     
   }
    
   
  /**
   * The selected place and transition, with -1 meaning none. Handlers that view a place set the
   * transition to -1 and the other way round, while mapView derives both from the tab control.
   */
  public int plaIndex=-1,
             traIndex=-1;
  /**
   * Central dispatcher for commands from the panels, dialogs and menus. A String source carries
   * the command itself and a JMenuItem carries it in its name. Commands are matched by prefix, so
   * their order matters: SavePlace is tested before the plain Save branch, which only tells the
   * user that a transition FSM is saved as part of the whole net.
   */
  public void action(ActionEvent e)
   { Object source=e.getSource();
     if (source instanceof String)
      { String command=( (String) source ).trim();
             // The number follows the nine characters of "ViewPlace", so "ViewPlace3" views place
             // 3. Likewise "ViewTransition" is fourteen characters long, so "ViewTransition2"
             // views transition 2.
             if ( command.startsWith("ViewPlace") )
              { plaIndex=Integer.parseInt( command.substring(9) );     
                traIndex=-1;  
                viewPlace(plaIndex);          
              }
             else 
             if ( command.startsWith("ViewTransition") )
              { plaIndex=-1;             
                traIndex=Integer.parseInt( command.substring(14) );          
                viewTransition(traIndex);
              }
             else if ( command.startsWith("SavePlace"))
              { int[] indices=control.getIndices(command);
                // Saves a single place FSM. After confirmation, a positive place id sends the FSM
                // to the repository, but only when the user holds level 2; otherwise a non-empty
                // file name sends it to that local file, and if neither applies nothing is saved.
                // The confirmation text names the repository whenever the id is positive.
                try 
                 { FsmEmulator   fsm=pnEmulator.getPlace(indices[0]).getFsm();
                   FsmDisplay display=pnDisplay.getPlaceDisplay(indices[0]).getDisplay();
                   int         id    =pnEmulator.getPlace(indices[0]).getId();
                   String      fsmOfPn=pnEmulator.getPlace(indices[0]).getFileName();
                   boolean     isDbase=id>0,
                               isFile=!"".equals(fsmOfPn);
                    if (JOptionPane.showConfirmDialog(pnFrame, "Save FSM < "+fsm.getName()+" >"+(isDbase?" In Repository":" In Local File"))==JOptionPane.OK_OPTION)
                     { if (isDbase&&isValidUser(2)) 
                        { ComputeThread.saveDataBaseTable(fsm.getName(), fsm, display, true);
                          JOptionPane.showMessageDialog(pnFrame, "FSM < "+fsm.getName()+" > : Saved In Repository");
                        }
                       else if (isFile) 
                        { ComputeThread.saveFile(new File(fsmOfPn), fsm, display, null, true);
                          JOptionPane.showMessageDialog(pnFrame, "FSM < "+fsm.getName()+" > : Saved In Local File"); 
                        }
                     }
                 }
                catch (Exception exceptX) 
                 { JOptionPane.showMessageDialog(pnFrame, exceptX);                                  
                 }
              }
             else if ( command.startsWith("Save") && (traIndex>=0) )
              { JOptionPane.showMessageDialog(pnFrame, "Transition Fsm is contained in PetriNet : Save PetriNet");                
              }
             else if ( command.startsWith("definePnTree") )
              { definePnTree();   
              }
             else if ( command.startsWith("defineFsmTree") )
              { if (plaIndex>=0)                 
                 { ComputeThread.mapDisplayNames( pnEmulator.getPlace(plaIndex).getFsm(),
                                                  pnDisplay.getPlaceDisplay(plaIndex).getDisplay() 
                                                );
                 }
                else if (traIndex>=0)                
                 { ComputeThread.mapDisplayNames( pnEmulator.getTransition(traIndex).getFsm(),
                                                  pnDisplay.getTransitionDisplay(traIndex).getDisplay() 
                                                );
                 } 
                // For defineFsmTree, mapDisplayNames is first applied to the selected place's or
                // transition's FSM and display; with nothing selected, only the tree is rebuilt.
                definePnTree();                         
              } 
              else if ( command.startsWith("expandTree") )
              { expandTree();                
              } 
             else if ( command.startsWith("TabOpen:") )
              { control.addTab(command.substring(8), pnEmulator, new AbstractAction() 
                                                                  {public void actionPerformed(ActionEvent e)
                                                                    { action(e);
                                                                    }
                                                                  } 
                              );
                // The tab key follows the eight characters of "TabOpen:". After the tab is added,
                // mapView reads the control's destination key to update view and the selection,
                // and expandTree opens the matching branch.
                viewScrollPane.revalidate();
                viewScrollPane.repaint();
                mapView(control.getDstKey());
                expandTree();                
              }
             else if ( command.startsWith("TabClose:") )
              { control.removeTab(command.substring(9));
                // After the tab named after "TabClose:" is removed, a destination key that starts
                // with Fsm only collapses the tree, while any other key is mapped and expanded as
                // when a tab opens.
                viewScrollPane.revalidate();
                viewScrollPane.repaint();
                if (control.getDstKey().startsWith("Fsm"))
                 { ComputeThread.collapseTree(pnTree);
                 }
                else
                 { mapView(control.getDstKey());
                   expandTree();
                 }                 
              }  
              else if ( command.startsWith("RedefinePnTree") )
              { definePnTree(); 
                // Both redefine commands rebuild the tree and then reapply the current tab's key,
                // because a new JTree starts fully collapsed.
                mapView(control.getDstKey());
                expandTree();    
              }            
             else if ( command.startsWith("RedefineFsmTree") )
              { definePnTree();
                 mapView(control.getDstKey());
                expandTree();        
              }
             else if ( command.startsWith("Start"))
              { FsmEmulator   fsm=plaIndex>=0?pnEmulator.getPlace(plaIndex).getFsm():pnEmulator.getTransition(traIndex).getFsm();
                // Runs compute job 11 on the action addressed by the current tab key: index 0 of
                // the key picks the state, index 1 picks the action within it, and index 2 is
                // passed through. The FSM comes from the selected place, or else from the selected
                // transition. Case 11 of computeActionPerformed hands the results back to the
                // output panel, and a failure to start the job is ignored.
                int[]        indices=control.getIndices(control.getDstKey());
                JPanel        panel=control.getPanel(control.getDstKey());
                Object[] argsObject={((OutputTabbedPanel) panel).functionPane, fsm.getState(indices[0]).getAction(indices[1]), indices[2], null};
                try                       {startThread(11, argsObject);}
                catch (Exception exceptX) {}  
              }
             else if ( command.startsWith("LoadFsm"))
              { loadPlace(control.getIndices(command)[0]);
              } 
      }
     else if (source instanceof JMenuItem)
      { String command=((JMenuItem) source).getName().trim();
               // "PnParse" does not start with "Parse", so it runs parsePn once and matches none
               // of the later branches.
               if ( command.startsWith("PnParse") )
                { parsePn();
                }
        // A parse while the dialog is in net mode reparses the whole net; otherwise the text is
        // parsed as the FSM of the selected place or, failing that, the selected transition.
        if ( command.startsWith("Parse") && (parseDialog.isPetriNet()) )
         { parsePn();
         } 
        else  
        if ( command.startsWith("Parse") && (plaIndex >=0) )
         { try
            { FsmEmulator parsedFsm=parseDialog.getParseDialog().parseFsm();
              // The parsed FSM gets a new display set up from it, and both replace the selected
              // place's pair. The cache is then emptied and refilled from the new FSM, the dialog
              // receives the FSM and its display, and the pane and tree are rebuilt to show the
              // new states.
              FsmDisplay parsedDsp=new FsmDisplay();
              parsedDsp.init(); 
              ComputeThread.setupTextFile(parsedFsm, parsedDsp);
              pnEmulator.getPlace(plaIndex).setFsm(parsedFsm);
              pnDisplay.getPlaceDisplay(plaIndex).setDisplay(parsedDsp);
              ComputeThread.clearCache(cache);
              ComputeThread.setCache(parsedFsm, cache);  
              parseDialog.getParseDialog().setFsm(parsedFsm);
              parseDialog.display=parseDialog.getParseDialog().getDisplay(parsedFsm); 
              parseDialog.setupPane(); 
              definePnTree(); 
            }   
           catch (Exception exceptX)
            { JOptionPane.showMessageDialog(pnFrame, exceptX);
            }  
         } 
        else  
        if ( command.startsWith("Parse") && (traIndex >=0) )
         { try
            { FsmEmulator parsedFsm=parseDialog.getParseDialog().parseFsm();
              // Same sequence as the place branch, applied to the selected transition's FSM and
              // display.
              FsmDisplay parsedDsp=new FsmDisplay();
              parsedDsp.init(); 
              ComputeThread.setupTextFile(parsedFsm, parsedDsp);
              pnEmulator.getTransition(traIndex).setFsm(parsedFsm);
              pnDisplay.getTransitionDisplay(traIndex).setDisplay(parsedDsp);
              ComputeThread.clearCache(cache);
              ComputeThread.setCache(parsedFsm, cache);  
              parseDialog.getParseDialog().setFsm(parsedFsm);
              parseDialog.display=parseDialog.getParseDialog().getDisplay(parsedFsm); 
              parseDialog.setupPane(); 
              definePnTree(); 
            }   
           catch (Exception exceptX)
            { JOptionPane.showMessageDialog(pnFrame, exceptX);
            }  
         } 
        else  
        if ( command.startsWith("ViewPlace") )
         { plaIndex=Integer.parseInt( command.substring(9) );     
           traIndex=-1;  
           viewPlace(plaIndex);          
         }
      }
   }     


  /**
   * Turns a tab key into the view array that expandFsmTree uses to decide which FSM branches to
   * open. Every slot is first set to -1; a State key then sets slot 0, Output and Destination keys
   * set slots 0, 4 and 7, and an Input key uses its first index to choose a group. Example: Input
   * indices 2, 5, 1, 3, 4 give view 5, -1, -1, -1, 1, 3, 4, with every later slot -1.
   */
  public void mapView(String selectedKey)
   { int[] indices=control.getIndices(selectedKey);
     for(int i=0; i<view.length; i++) view[i]=-1;
          if (selectedKey.startsWith("State"))       
           { view[0]=indices[0]; 
           } 
     else if ((selectedKey.startsWith("Output")) || (selectedKey.startsWith("Destination")))
           { view[0]=indices[0];
             view[4]=indices[1];
             view[7]=indices[2];
           }  
     else if (selectedKey.startsWith("Input"))
           { view[0]= indices[1];
             // Slots 1 to 3 are filled only for group 1, slots 5 and 6 only for group 2, slots 7
             // and 8 only for group 3, and slot 4 for any group other than 1; a slot not chosen
             // keeps the -1 just written.
             view[1]=(indices[0]==1)?indices[2]:view[1];
             view[2]=(indices[0]==1)?indices[3]:view[2];
             view[3]=(indices[0]==1)?indices[4]:view[3];
             view[4]=(indices[0]!=1)?indices[2]:view[4];
             view[5]=(indices[0]==2)?indices[3]:view[5];
             view[6]=(indices[0]==2)?indices[4]:view[6];
             view[7]=(indices[0]==3)?indices[3]:view[7];
             view[8]=(indices[0]==3)?indices[4]:view[8];
           } 
     // Subtracting one from the control's select entries means an entry of 0 yields the -1 that
     // the handlers treat as no selection.
     plaIndex=control.select[0]-1;
     traIndex=control.select[1]-1;
   }  

  
  /**
   * Opens the tree down to the selected FSM by row number, which needs a freshly collapsed tree
   * with the root showing. Row 0 is the net, rows 1 to getNplaces() are the places, and the
   * transitions follow. A place's children are four info leaves and then its FSM, so place 2 sits
   * on row 3 and its FSM on row 8, which is plaIndex plus 6. A transition's only child is its FSM,
   * so with 5 places transition 0 is on row 6 and its FSM on row 7.
   */
  public void expandTree()                                                                                                                                    
   { isTreeIgnored=true;                    
     ComputeThread.collapseTree(pnTree);      
     if (plaIndex >=0)
      { pnTree.expandRow( plaIndex +1);
        pnTree.expandRow( plaIndex +6);
        ComputeThread.expandFsmTree(pnTree, pnEmulator.getPlace(plaIndex).getFsm(), view, plaIndex +6);
      }
     else if (traIndex >=0)
      { pnTree.expandRow( pnEmulator.getNplaces() + traIndex +1);
        pnTree.expandRow( pnEmulator.getNplaces() + traIndex +2);
        ComputeThread.expandFsmTree(pnTree, pnEmulator.getTransition(traIndex).getFsm(), view, pnEmulator.getNplaces() + traIndex +2);   
      }
     isTreeIgnored=false;
   } 

              
  /**
   * Sets the place's FSM to null first, so getFsmDsp is called while the place holds no FSM, then
   * stores the returned FSM and display. The tree is rebuilt and realigned with the current tab
   * afterwards.
   */
  public void loadPlace(int index)
   { pnEmulator.getPlace(index).setFsm( (FsmEmulator) null );
     Object[] objects=PetriNetComputeThread.getFsmDsp(pnEmulator, index);
     pnEmulator.getPlace(index).setFsm   ( (FsmEmulator) objects[0] );
     pnDisplay.getPlaceDisplay(index).setDisplay( (FsmDisplay) objects[1] );
     definePnTree();
     mapView(control.getDstKey());    
     expandTree();
   }

     
  /**
   * Shows one place's FSM in whichever view mode is active, found from which view field is set. A
   * missing FSM or display is fetched with getFsmDsp, stored in the place and added to the tree.
   * The label given to setNestedIndices is one-based, so place 0 named Fork becomes "1 ( Fork )".
   * The tree is then collapsed, and row index plus 1, the place node, is expanded and selected.
   */
  public void viewPlace(int index)
   { try
      { boolean isFsmDsp=pnTabbedPane !=null,
                isParser=pnParsedPane !=null,
                isLaunch=pnLaunchedPanel!=null;
        FsmEmulator   fsm=pnEmulator.getPlace(index).getFsm();
        FsmDisplay display=pnDisplay.getPlaceDisplay(index).getDisplay();
        if ( (fsm==null) || (display==null) )
         { Object[] objects=PetriNetComputeThread.getFsmDsp(pnEmulator, index);
           fsm=(FsmEmulator) objects[0];
           display=(FsmDisplay) objects[1];  
           pnEmulator.getPlace(index).setFsm(fsm);
           pnDisplay.getPlaceDisplay(index).setDisplay(display);
           definePnTree();
         }
        PetriNetComputeThread.setNestedIndices(pnEmulator, pnDisplay, true, index, ""+(index+1) +" ( "+pnEmulator.getPlace(index).getName()+" )", fsm);
             if (isFsmDsp)
         { addEditPanel(fsm, display); 
         } 
       else if (isParser) 
         { parseDialog.setPetriNet(false);
           parseDialog.getParseDialog().setNested(true);
           parseDialog.getParseDialog().setIsSaved(true);
           ComputeThread.clearCache(cache);
           ComputeThread.setCache(fsm, cache);
           parseDialog.getParseDialog().setCache(cache);
           parseDialog.getParseDialog().add("");            
           parseDialog.getParseDialog().setFsm(fsm);
           parseDialog.display=parseDialog.getParseDialog().getDisplay(fsm); 
           parseDialog.setupPane();                                                      
         }  
       else if (isLaunch) 
         { addLaunchedPanel(display);
         }
        ComputeThread.collapseTree(pnTree);
        pnTree.expandRow(index+1);
        pnTree.setSelectionRow(index+1); 
      }
     catch (Exception exceptX)
      { exceptX.printStackTrace();
        JOptionPane.showMessageDialog(pnFrame, exceptX);
      }
   }


  /**
   * Transition counterpart of viewPlace. getFsmDsp also receives pnDisplay, the parse dialog marks
   * the FSM as not saved, and launch mode maps the FSM onto its display before showing it. The
   * tree rows are shifted past the places, so with 5 places transition 1 is on row 7. A failure
   * only shows the message and prints no stack trace.
   */
  public void viewTransition(int index)
   { try
      { boolean isFsmDsp=pnTabbedPane !=null,
                isParser=pnParsedPane !=null,
                isLaunch=pnLaunchedPanel!=null;
        FsmEmulator   fsm=pnEmulator.getTransition(index).getFsm();
        FsmDisplay display=pnDisplay.getTransitionDisplay(index).getDisplay();
        if ( (fsm==null) || (display==null) )
         { Object[] objects=PetriNetComputeThread.getFsmDsp(pnEmulator, pnDisplay, index);
           fsm=(FsmEmulator) objects[0];
           display=(FsmDisplay) objects[1];  
           pnEmulator.getTransition(index).setFsm(fsm);
           pnDisplay.getTransitionDisplay(index).setDisplay(display);
           definePnTree();
         }
        PetriNetComputeThread.setNestedIndices(pnEmulator, pnDisplay, false, index, ""+(index+1) +" ( "+pnEmulator.getTransition(index).getName()+" )", fsm);
             if (isFsmDsp)
         { addEditPanel(fsm, display); 
         } 
       else if (isParser) 
         { parseDialog.setPetriNet(false);
           parseDialog.getParseDialog().setNested( true);
           parseDialog.getParseDialog().setIsSaved(false);
           ComputeThread.clearCache(cache);
           ComputeThread.setCache(fsm, cache);
           parseDialog.getParseDialog().setCache(cache);
           parseDialog.getParseDialog().add("");             
           parseDialog.getParseDialog().setFsm(fsm);
           parseDialog.display=parseDialog.getParseDialog().getDisplay(fsm); 
           parseDialog.setupPane();                                       
         }  
       else if (isLaunch) 
         { ComputeThread.mapFsmToDsp(fsm, display);
           addLaunchedPanel(display);
         }  
        ComputeThread.collapseTree(pnTree);
        pnTree.expandRow( index+1+pnEmulator.getNplaces());
        pnTree.setSelectionRow(index+1+pnEmulator.getNplaces());
      }
     catch (Exception exceptX)
      { JOptionPane.showMessageDialog(pnFrame, exceptX);
      }
   }


  public FsmHistoryDialog historyDialog=null;
  /**
   * Any open history dialog is hidden and dropped before a new one is shown, so only one is kept.
   */
  public void viewLog()
   { if (historyDialog!=null)
      { historyDialog.setVisible(false);
        historyDialog=null;
      }                           
     historyDialog=new FsmHistoryDialog(pnFrame);
     historyDialog.setLocationRelativeTo(pnFrame);
     historyDialog.setVisible(true);
   }


  /**
   * Clears the current net and display in place and reinitialises them, empties pnExtended slot 9,
   * which saveDataBaseTable also writes for new nets, and rebuilds the views.
   */
  public void newPn()
   { pnEmulator.delete();
     pnEmulator.init();
     pnDisplay.delete();
     pnDisplay.init(1, 1);
     pnExtended[9]="";
     setView();
   }

   
  /**
   * Opens the tree dialog in open mode; with no emulator yet, the id passed is 0.
   */
  public void openPn()
   { showTree(1, pnEmulator==null?0:pnEmulator.getId());   // 1==open, pnEmulator.getId
   }          

   
  /**
   * One chooser serves opening, saving and deleting, so it keeps its directory between them.
   * saveXmlPn reads its selected file again on the completion call to name the log entry.
   */
  public final JFileChooser fileChooser=new JFileChooser();                
  public String pathName="";
  public boolean isLocalFile=false;
  /**
   * Works in two phases like the other jobs: the first call shows the chooser, remembers the path
   * and starts job 3. On the completion call isThread is false and returnVal is 0, which equals
   * JFileChooser.APPROVE_OPTION, so the guard lets it through to read the loaded net from
   * computeThread. If isDemo is set, the demo is started instead of redrawing the views.
   */
  public void openXmlPn()    
   { boolean isThread=getWhere()==0;
     int returnVal=isThread?fileChooser.showOpenDialog(pnFrame):0;
     File file=isThread && (returnVal==JFileChooser.APPROVE_OPTION)?
                          fileChooser.getSelectedFile():null;
     pathName=isThread && (returnVal==JFileChooser.APPROVE_OPTION)?
                         file.getPath():pathName;  
     Object[] argsObject={ file,
                           pnEmulator, pnDisplay};
     // A cancelled or failed chooser ends here before any job starts.
     if (returnVal!=JFileChooser.APPROVE_OPTION) return;     
     try
      { if (isThread?startThread(3, argsObject)  
                    :false) 
         return;                                                                             
        Exception except=computeThread.getStatus();
        if (except!=null) throw except;
        isLocalFile=true;
        Object[] compObjects=computeThread.getObjects();
        pnEmulator=(PetriNetEmulator)       compObjects[1]; 
        pnDisplay =(PetriNetModelDisplay)   compObjects[2];             
        if  (isDemo) { selDemo(false); return; }
        setView(); 
        pnFrame.repaint(); 
      }
     catch (Exception except) {JOptionPane.showMessageDialog(pnFrame, except);}
   }


  /**
   * lastLoginEntry 2 lets fieldActionPerformed call savePn again after a login. When edited parse
   * text is pending, isParsed(1) starts the parse and returns false, and its ParseThread opens the
   * save dialog once the parse finishes.
   */
  public void savePn()    
   { lastLoginEntry=2;                                             // savePn
     if ( (!isValidUser(2)) || (!isParsed(1)) ) return;            // delayed save when the parsed text is edited
     showTree(2, pnEmulator.getId());                              // saveas, pnEmulator.getId
   }    
   
  
  /**
   * Needs level 2, like saving; lastLoginEntry 3 replays it after a login.
   */
  public void renamePn()
   { lastLoginEntry=3;                                             // renamePn
     if (!isValidUser(2)) return;
     showTree(3, pnEmulator.getId());                              // rename, pnEmulator.getId
   }      

   
  /**
   * Needs only level 1 and opens the tree dialog in mode 5 with id 0; lastLoginEntry 6 replays it.
   */
  public void nodePn()
   { lastLoginEntry=6;                                             // nodePn
     if (!isValidUser(1)) return;   
     showTree(5, 0);
   }      

    
  /**
   * Mirrors openXmlPn with job 4 and passes a compressed display. The completion call also passes
   * the APPROVE_OPTION guard because returnVal is 0, then logs the save under the chooser's file
   * name and the current user, or an empty name when nobody has logged in.
   */
  public void saveXmlPn()    
   { boolean isThread=getWhere()==0;
     int returnVal=isThread?fileChooser.showSaveDialog(pnFrame):0;
     File file=isThread && (returnVal==JFileChooser.APPROVE_OPTION)?
               fileChooser.getSelectedFile():null;
     Object[] argsObject={ file, 
                           pnEmulator, pnDisplay.compress()};      
     if (returnVal!=JFileChooser.APPROVE_OPTION) return;    
     try
      { if (isThread?startThread(4, argsObject)  
                    :false) 
         return;                                                                                  
        Exception except=computeThread.getStatus();
        if (except!=null) throw except;
        ComputeThread.log("PETRI-NET < "+fileChooser.getSelectedFile().getName()+" > : Saved In FileSystem", fsmSecurity==null?"":fsmSecurity.getValidUser());
      }
     catch (Exception except) {JOptionPane.showMessageDialog(pnFrame, except);}
   } 
 
  
  /**
   * Records which save a deferred parse should finish: 1 opens the repository save-as dialog and 2
   * runs saveXmlPn. ParseThread resets it to 0 when done.
   */
  public int  savingPn=0;
  /**
   * Returns true when nothing stands in the way of saving. When the parse pane is showing and its
   * text was edited, it clears isParseDone, records the pending save, starts the parse job and a
   * ParseThread, and returns false so the caller stops.
   */
  public boolean isParsed(int argSaving)
   { boolean isSave=true;                                 
     if ( (pnParsedPane !=null) && (parseDialog !=null) && (parseDialog.isEdited()) ) 
      { isSave=false; 
        isParseDone=false;     
        savingPn=argSaving;           
        parsePn();
        new ParseThread().start();
      }                                            
     return isSave;
   }            
  protected boolean isParseDone=false;
  /**
   * Polls every 50 ms until parsePn has set isParseDone and getWhere() reads 0, then runs the
   * pending save only if the compute thread ended without an exception.
   */
  public class ParseThread extends Thread 
   { public void run()
      { while( !(isParseDone) || (getWhere()!=0) )
         { try {sleep(50);} catch (Exception e) {}   
         }
        if (computeThread.getStatus()==null)
         { if      (savingPn==1) showTree(2, pnEmulator.getId());// saveas, pnEmulator.getId      
           else if (savingPn==2) saveXmlPn();     
         }
        savingPn=0;  
      }
   }        
   
     
  /**
   * Needs level 1 and is replayed as entry 4 after a login.
   */
  public void deletePn()
   { lastLoginEntry=4;                                             // deletePn                                                              
     if (!isValidUser(1)) return;    
     showTree(4, pnEmulator.getId());                              // delete, pnEmulator.getId
   }
   
    
  /**
   * Deletes the chosen file directly on the calling thread, with no background job and no
   * confirmation beyond the chooser's Delete button, and then logs the deletion.
   */
  public void deleteXmlPn()    
   { int returnVal=fileChooser.showDialog(pnFrame, "Delete");        
     if (returnVal==JFileChooser.APPROVE_OPTION) 
      { File file=fileChooser.getSelectedFile();
        try
         { file.delete(); 
           ComputeThread.log("PETRI-NET < "+fileChooser.getSelectedFile().getName()+" > : Deleted From FileSystem", fsmSecurity==null?"":fsmSecurity.getValidUser());
         }
        catch (Exception except) {JOptionPane.showMessageDialog(pnFrame, except);} 
      }
   } 
   
  
  /**
   * Set while a demo is being prepared, so that when a repository or file load completes it calls
   * selDemo instead of redrawing the views.
   */
  public transient boolean isDemo=false;  
  /**
   * Marks a demo and loads the net named "Philosopher's Dining Out". When that load completes,
   * readDataBaseTable sees isDemo and calls selDemo(true), which runs the demo.
   */
  public void runDemo()      
   { isDemo=true;
     readDataBaseTable("Philosopher's Dining Out");
   }

   
  /**
   * Shows the launched model panel, rebuilds the tree and starts the demo job. On failure the
   * progress indicator is switched off here, because startDemoJob only rethrows.
   */
  public void runDemo(String argFileName)
   { try
      { addLaunchedPanel();  
        definePnTree();        
        startDemoJob();
      } 
     catch (Exception exceptX) 
      { endProgress();
        JOptionPane.showMessageDialog(pnFrame, exceptX); 
      }  
   }
  
  
  public transient Object demoJob=null;
  /**
   * Marks the launched panel's job as started with code 5 and hands this builder to the server's
   * demo command, so pnLaunchedPanel must already exist, as runDemo ensures.
   */
  public void startDemoJob()
   throws Exception
   { try
      { startProgress();                                    
        pnLaunchedPanel.setJobStarted(5);             
        FsmEmulator.serverInterface.execute("startDemoJob", this);        
        endProgress();
      }  
     catch (Exception exceptX) 
      { throw exceptX;                                      
      }  
   } 

  
  /**
   * Clears isDemo and asks the server to stop the demo. Each no-argument panel builder calls this
   * first, so switching views stops a running demo.
   */
  public void stopDemo()
   { try
      { isDemo=false;
        FsmEmulator.serverInterface.execute("stopDemo", this);   
      }
     catch (Exception exceptX) 
      { JOptionPane.showMessageDialog(pnFrame, exceptX);                                    
      }  
   }   
  
  public transient int lastDemoLine=-1;    
  /**
   * Reads a demo event whose source is an array of expression objects. The first object's
   * compressed samples give one-based indices, each sample cast to int plus one, and the
   * second-to-last sample is a place number whose negation goes into the tags; the first sample
   * picks the case. Example: samples 1, 0, 2, -3, 7 give indices 2, 1, 3, -2, 8 and case 1, with
   * lines "<PN-TRANSITION 3>" and "<STATE 3>". Any exception, such as one from a short sample
   * array, is ignored.
   */
  public void demoAction(ActionEvent e)
   { try
      { ExpressionObject[] expressions=(ExpressionObject[]) e.getSource();
        double[] samples=expressions[0].compressObject();                            
        int[] indices=new int[samples.length];                 
        int   place  =(int) samples[samples.length-2];    
        for (int i=0; i<indices.length; i++) 
         { indices[i]=(int) samples[i]+1;
         }
        expressions[1].compressObject();
        switch (indices[0]-1)
         { case 0:  
                    break;
           case 1: { String[] lines=new String[] 
                      {"<PN-TRANSITION "+(-place)+">",
                       "<STATE "+indices[2]+">"    };
                     break;                                       
                   }             
           case 2:  
                    break;
           case 3: { String[] lines=new String[] 
                      {"<PN-TRANSITION "+(-place)+">",
                       "<STATE "+indices[3]+">"    };
                     break;                                       
                   }             
           case 4:  
                    break;
           case 14:{ String[] lines=new String[] 
                      {"<PN-TRANSITION "+(-place)+">",
                       "<STATE "+indices[2]+">",
                       "<ACTION "+indices[3]+">"    };
                     break;                                       
                   }             
         }                             
      } 
     catch (Exception exceptX) 
      {                                     
      }  
   }  
  
  
  /**
   * Name passed to runDemo when the demo starts.
   */
  public String demoName="";
     
               
  /**
   * Offers the two demo sources in a popup. Each item's name is its position, 0 for the repository
   * and 1 for a local file, and demo parses that name back.
   */
  public void selDemo()        
   { JPopupMenu       popupMenu = new JPopupMenu(); 
     JMenuItem[]      menuItem=new JMenuItem[] 
                                 {new JMenuItem("Select PetriNet From Repository"), 
                                  new JMenuItem("Select PetriNet From Local File")}; 
     for (int i=0; i<menuItem.length; i++) 
      {  menuItem[i].setName(""+i);
         menuItem[i].addActionListener(new ActionListener()   
                                        {public void actionPerformed(ActionEvent e)
                                         { demo(e);
                                         } 
                                        }         
                                      );        
         popupMenu.add(menuItem[i]);     
      } 
     popupMenu.show(pnFrame, 50, 50);                                           
   }         

  public void demo(ActionEvent e)
   { selDemo(Integer.parseInt(( (JMenuItem) e.getSource()).getName().trim())==0);   
   }   
  
  
  /**
   * Works in two steps keyed on isDemo. The first call sets the flag and starts opening a net from
   * the repository or a file; when that load completes, the loader calls back here with isDemo
   * set, and this call runs the demo and clears the flag.
   */
  public void selDemo(boolean isDbase)
   { if (isDemo)
      { runDemo(demoName);
        isDemo=false;
      }
     else
      { if (isDbase) 
         { isDemo=true;
           openPn();   
         }
        else 
         { isDemo=true;
           openXmlPn();
         }
      } 
   }
  
   
  /**
   * Rebuilds the right-hand view in the mode already active, and uses the launched panel when no
   * mode is set.
   */
  public void addPanel()
   { if ( (pnLaunchedPanel==null) && (pnTabbedPane==null) && (pnParsedPane==null) ) 
           addLaunchedPanel();
     else if (pnLaunchedPanel!=null) addLaunchedPanel();
     else if (pnTabbedPane  !=null)  addEditPanel();
     else if (pnParsedPane  !=null)  addParsedPanel();     
   }

   
  public PetriNetModelPanel pnLaunchedPanel=null;  
  /**
   * Shows the whole net as a launched model panel. An open tabbed editor's PetriNet tab is closed
   * first, which relies on control having been set together with pnTabbedPane in addEditPanel.
   * Indices are reset and the net is mapped onto its display before the panel is built with mode 0
   * and a listener that routes its commands into action. The other two view fields are nulled so
   * addPanel keeps this mode.
   */
  public void addLaunchedPanel() 
   { stopDemo(); 
     if (pnTabbedPane !=null) 
      { ( (PetriNetTabbedPanel) control.getPanel("PetriNet")).close();   
      }
     pnEmulator.resetIndices();
     PetriNetComputeThread.setupPnToDisplay(pnEmulator, pnDisplay);
     AbstractAction listener=new AbstractAction()
                                   {public void actionPerformed(ActionEvent e)
                                     { action(e); 
                                     }
                                   };   
     pnLaunchedPanel=new PetriNetModelPanel(0, pnEmulator, pnDisplay, listener);
     if (viewScrollPane==null)
      { viewScrollPane = new JScrollPane();          
      }   
     viewScrollPane.getViewport().removeAll();    
     viewScrollPane.getViewport().add(pnLaunchedPanel, null);
     viewScrollPane.setPreferredSize(new Dimension(width-50, height-50));                           
     pnTabbedPane =null;
     pnParsedPane =null;
   } 
      
   
  /**
   * Starts a fresh tab control on a new tabbed pane holding only the net tab, with both keys set
   * to PetriNet before the tab is added. The other view fields are nulled so addPanel keeps this
   * mode.
   */
  public void addEditPanel() 
   { stopDemo(); 
     AbstractAction listener=new AbstractAction()
                               {public void actionPerformed(ActionEvent e)
                                 { action(e); 
                                 }
                               };   
     pnTabbedPane = new JTabbedPane();
     control=new PetriNetTabbedControl(pnTabbedPane);
     control.setSrcKey("PetriNet");
     control.setDstKey("PetriNet");   
     control.addTab("PetriNet", pnEmulator, listener);
     if (viewScrollPane==null)
      { viewScrollPane = new JScrollPane();          
      }
     viewScrollPane.getViewport().removeAll();  
     viewScrollPane.getViewport().add(pnTabbedPane, null); 
     viewScrollPane.setPreferredSize(new Dimension(width-50, height-50));                                     
     pnLaunchedPanel=null;
     pnParsedPane =null;
   }  
 

  public PnParseDialog parseDialog=null; 
  /**
   * A new parse dialog is made each time, except on a resize rebuild, which keeps the shown one,
   * and it shares this builder's cache.
   */
  public void addParsedPanel() 
   { boolean isReused=isResized && (parseDialog!=null) && (pnParsedPane!=null);
     // Reuse needs all three conditions: a resize rebuild, an existing dialog and an existing
     // pane. Clearing isResized here means later calls build a new dialog again.
     isResized=false;
     stopDemo();        
     // An open tabbed editor's PetriNet tab is closed before the pane is swapped out.
     if (pnTabbedPane !=null) 
      { ( (PetriNetTabbedPanel) control.getPanel("PetriNet")).close();  
      } 
     if (viewScrollPane==null)
      { viewScrollPane = new JScrollPane();          
      }
     viewScrollPane.getViewport().removeAll();   
     if (!isReused)
      { parseDialog=new PnParseDialog(pnEmulator, 
                                   new AbstractAction()
                                    {public void actionPerformed(ActionEvent e) 
                                      { action(e);                             
                                      }
                                    }            
                                   );     
        parseDialog.setCache(cache);                              
        pnParsedPane=parseDialog.getPane();
      }
     viewScrollPane.getViewport().add(pnParsedPane, null);  
     viewScrollPane.setPreferredSize(new Dimension(width-50, height-50));            
     pnLaunchedPanel=null;
     pnTabbedPane   =null;   
   }       
   
             
  /**
   * Sixty-four slots, each an empty two-level array. ComputeThread.clearCache and setCache rebuild
   * it from an FSM, and the same array object is handed to every parse dialog.
   */
  public double[][][] cache=new double[64][0][0];           
  /**
   * Sixteen slots read by expandFsmTree. mapView sets them all to -1 before filling them, while
   * the new array made in addEditPanel holds zeros until mapView runs.
   */
  public int[]        view=new int[8+8];           
  /**
   * Opens the editor with the net tab plus a tab for the selected FSM. That tab's key is "Fsm:0:"
   * plus the place index or "Fsm:1:" plus the transition index, so place 2 gives "Fsm:0:2". The
   * destination key is set to the FSM key before the second addTab, which leaves it as the current
   * key for mapView and search.
   */
  public void addEditPanel(FsmEmulator fsm, FsmDisplay display)
   { view=new int[8+8];      
     AbstractAction listener=new AbstractAction()
                               {public void actionPerformed(ActionEvent e)
                                 { action(e); 
                                 }
                               }; 
     pnTabbedPane = new JTabbedPane();
     control=new PetriNetTabbedControl(pnTabbedPane);
     control.setSrcKey("PetriNet");
     control.setDstKey("PetriNet");   
     control.addTab("PetriNet", pnEmulator, listener); 
     control.setSrcKey("PetriNet");
     control.setDstKey((plaIndex>=0)?"Fsm"+":0:"+plaIndex:"Fsm"+":1:"+traIndex);   
     control.addTab((plaIndex>=0)?"Fsm"+":0:"+plaIndex:"Fsm"+":1:"+traIndex, pnEmulator, listener);
     if (viewScrollPane==null)
      { viewScrollPane = new JScrollPane();          
      }
     viewScrollPane.getViewport().removeAll();      
     viewScrollPane.getViewport().add(pnTabbedPane, null);  
     viewScrollPane.setPreferredSize(new Dimension(width-50, height-50));                              
     pnLaunchedPanel=null;  
     pnParsedPane=null;
   }  
  
    
  /**
   * Shows one FSM's display in a disposition panel sized width by height. It leaves
   * pnLaunchedPanel, pnTabbedPane and pnParsedPane as they were, so addPanel rebuilds the earlier
   * mode.
   */
  public void addLaunchedPanel(FsmDisplay display) 
   { if ( pnTabbedPane   !=null)  ( (PetriNetTabbedPanel) control.getPanel("PetriNet")).close();  
     FsmDispositionPanel panel=new FsmDispositionPanel(true, 0, display, width, height);
     if (viewScrollPane==null)
      { viewScrollPane = new JScrollPane();          
      }
     viewScrollPane.getViewport().removeAll();                                                                          
     viewScrollPane.getViewport().add(panel, null); 
     viewScrollPane.setPreferredSize(new Dimension(width-50, height-50));            
   }
   
     
  /**
   * Searches the display that PnParseDialog derives from the whole net.
   */
  public void searchPn()          
   { SearchDialog dialog=new SearchDialog(PnParseDialog.getDisplay(pnEmulator, true));         
     dialog.setLocationRelativeTo(pnFrame);
     dialog.setVisible(true);    
   }

       
  /**
   * Opens the log dialog for the repository type at index 1 of the Fsm types, with its flag set
   * only for a level 0 user.
   */
  public void getHistory()          
   { FsmLogDialog dialog=new FsmLogDialog((FsmEmulator.serverInterface.getTypes("Fsm"))[1], false, fsmSecurity==null?false:fsmSecurity.getValidLevel()==0);
     dialog.setLocationRelativeTo(pnFrame);
     dialog.setVisible(true);    
   }  
 
     
  /**
   * Needs level 1. If the net already has a lock key, dialog operation 2 first asks for it;
   * otherwise operation 4 asks directly for the new key. fieldActionPerformed handles both
   * answers.
   */
  public void lockPn()
   { lastLoginEntry=1;                                             // lockPn
     if (!isValidUser(1)) return;   
     try                    
      { String password=((String) (FsmEmulator.serverInterface.queryRepository("getPnLock", pnEmulator.getName()))).trim();
        if (!"".equals(password)) 
         { passwordDialog=new PasswordDialog(pnFrame, 2, 
                                             new AbstractAction()  
                                              {public void actionPerformed(ActionEvent e) 
                                                { fieldActionPerformed(e);
                                                }
                                              } 
                                            );
           passwordDialog.setLocationRelativeTo(pnFrame);
           passwordDialog.setVisible(true);
         }                    
        else
         { passwordDialog=new PasswordDialog(pnFrame, 4,                              
                                             new AbstractAction()  
                                              {public void actionPerformed(ActionEvent e) 
                                                { fieldActionPerformed(e);
                                                }
                                              } 
                                            );
           passwordDialog.setLocationRelativeTo(pnFrame);
           passwordDialog.setVisible(true);
         }  
      } 
     catch (Exception exceptX) 
      { JOptionPane.showMessageDialog(pnFrame, exceptX);    
      }                                           
   }   
   
     
  /**
   * Only prompts for a login and leaves lastLoginEntry as it is.
   */
  public void loginPn()
   { isValidUser(1);                                               // loginPn                 
   }            


  /**
   * Lists the repository users one label per row in a scrolling dialog; any failure, including a
   * null reply, shows nothing.
   */
  public void viewUsers()       
   { try 
      { String[] users =((String[]) (FsmEmulator.serverInterface.queryRepository("getUsers", null)));
        JDialog  dialog=new JDialog();
        JPanel   panel =new JPanel(new GridLayout(0, 1));
        JScrollPane pane=new JScrollPane(panel);
        JLabel[] labels=new JLabel[users.length];
        for(int i=0; i<labels.length; i++)
         { labels[i]=new JLabel(users[i]);
           panel.add(labels[i]); 
         }
        dialog.getContentPane().add(pane);
        dialog.pack();
        dialog.setLocationRelativeTo(pnFrame);
        dialog.setVisible(true);    
      }   
     catch (Exception  exceptX) 
      {                                       
      }             
   }


  /**
   * Needs level 1 and opens dialog operation 3, whose answer fieldActionPerformed turns into a new
   * user.
   */
  public void addUser()
   { lastLoginEntry=5;                                             // addUser                                                  
     if (!isValidUser(1)) return;    
     passwordDialog=new PasswordDialog(pnFrame, 3, 
                                       new AbstractAction()  
                                        {public void actionPerformed(ActionEvent e) 
                                          { fieldActionPerformed(e);
                                          }
                                        } 
                                      );
     passwordDialog.setLocationRelativeTo(pnFrame);
     passwordDialog.setVisible(true);
   }   
  

  public PersistentFsmDialog persistentDialog=null;  
  /**
   * Replaces any open device dialog. It passes whether the user holds level 1 and the user's
   * level, or false and -1 when nobody has logged in.
   */
  public void setupDevice()          
   { if (persistentDialog != null)
      { persistentDialog.setVisible(false);
        persistentDialog.dispose();
      }                           
     persistentDialog = new PersistentFsmDialog(pnFrame, 1,        
                                                (fsmSecurity==null)?false: fsmSecurity.isValidUser(1),  
                                                (fsmSecurity==null)?  -1:  fsmSecurity.getValidLevel()
                                               );
     persistentDialog.setLocationRelativeTo(pnFrame);
     persistentDialog.setVisible(true);
   }
   
  
  public TreeSelectionDialog treeSelectionDialog;
  /**
   * Replaces any open tree dialog with a new one for the given mode, passing the repository type
   * at index 1, an admin flag for level 0, the user name and pnExtended. The dialog's answer comes
   * back through treeActionPerformed.
   */
  public void showTree(int where, int argId)
   { if (treeSelectionDialog != null)
      { treeSelectionDialog.setVisible(false);
        treeSelectionDialog.dispose();
      }                           
     treeSelectionDialog = new TreeSelectionDialog(pnFrame, (FsmEmulator.serverInterface.getTypes("Fsm"))[1],    
                                                           (fsmSecurity==null)?false:(fsmSecurity.getValidLevel()==0), 
                                                           where, argId,         // where==1==open, 2==saveas, 3==rename, 4==deletePn  
                                                           (fsmSecurity==null)?"":fsmSecurity.getValidUser(), 
                                                           pnExtended, new AbstractAction()
                                                                        {public void actionPerformed(ActionEvent e) 
                                                                          { treeActionPerformed(e);
                                                                          }
                                                                        });  
     treeSelectionDialog.setLocationRelativeTo(pnFrame);
     treeSelectionDialog.setVisible(true);
   }

   
  /**
   * Runs what the tree dialog chose: operation 1 loads, 2 saves, 3 renames and 4 deletes, and the
   * last two use the repository type at index 1. Each of these starts its own background job when
   * none is running, and the dialog is closed whatever the operation.
   */
  public void treeActionPerformed(ActionEvent e) 
   { String oldName=treeSelectionDialog.getOldName(),
            pnName=treeSelectionDialog.getFsmName();
     switch (treeSelectionDialog.getOperation()) 
      { case  0:break;
        case  1:readDataBaseTable(pnName);
                break;
        case  2:saveDataBaseTable(oldName, pnName);
                break;
        case  3:renameDataBaseTable((FsmEmulator.serverInterface.getTypes("Fsm"))[1], oldName, pnName);
                break;
        case  4:deleteDataBaseTable((FsmEmulator.serverInterface.getTypes("Fsm"))[1], pnName);
                break;
        default:
      }     
     treeSelectionDialog.setVisible(false);
     treeSelectionDialog.dispose();
   }


  /**
   * A single job thread is kept; starting a new one interrupts and drops the previous one.
   */
  public PetriNetComputeThread   computeThread =null;

  public void initThread()
   { if (computeThread !=null)
      { computeThread.interrupt();
        computeThread =null;
      }
   }

   
  /**
   * Busy-waits in 50 ms sleeps and returns at once when no thread exists. init is its only caller,
   * and it runs before the frame's views are built.
   */
  public void waitThread()
   { while ( (computeThread !=null) && (!computeThread.isCompleted()))
      { try {Thread.sleep(50);} catch (Exception e) {} 
      }
   } 
   
   
  /**
   * Always returns true once the thread starts, which makes each caller's first phase return. An
   * exception from creating or starting the thread reaches the caller.
   */
  public boolean startThread(int where, Object[] argsObject)
   throws Exception
   { boolean isStarted=true;
     try
      { AbstractAction listener=new AbstractAction()
                           {public void actionPerformed(ActionEvent e)
                             { computeActionPerformed(e); 
                             } 
                           }; 
        initThread();
        computeThread =new PetriNetComputeThread( where, listener, argsObject);
        computeThread.start(); 
      }        
     catch (Exception exceptX)
      { throw exceptX;
      }
     return isStarted;
   }
      

  /**
   * Returns 0 when no compute thread exists and otherwise the thread's current step. The operation
   * methods treat 0 as a fresh call from the user and any other value as the completion callback.
   */
  public int getWhere()
   { return (computeThread ==null)?0:computeThread.getWhere();
   }
   

  /**
   * Progress callback from the compute thread. Step 0 turns the progress indicator on and step -1
   * turns it off; any other step shows commands[jobType-1][step], so job 1 at step 1 shows
   * "Expanding Structures .....". At step -1 the status shows the logged-in user, and the job's
   * method is called again, with the thread's objects as arguments, to finish the work.
   */
  public void computeActionPerformed(ActionEvent e)
   { String[][] commands=new String[][] 
                          {{"Reading DataBase Tables .....", "Expanding Structures .....", "Configuring Structures ....."}, 
                           {"Compressing Structures .....", "Verifying Function Expressions .....", "Verifying Structures .....", "Saving DataBase Tables ....."}, 
                           {"Reading Files .....", "Configuring Structures ....."}, 
                           {"Verifying Function Expressions .....", "Verifying Structures .....", "Saving File ....."}, 
                           {"Parsing Text File .....", "Configuring Structures ....."}, 
                           {"Parsing Xml File .....", "Configuring Structures ....."}, 
                           {"Reading DataBase Tables .....", "Expanding Structures ....."},  
                           {"Reading File .....", "Expanding Structures ....."},  
                           {"Deleting DataBase Tables .....", ""},  
                           {"Renaming DataBase Tables .....",""},                              
                           {"Computing Expressions .....",""},
                          };
     String argStatus=fsmSecurity==null?"":fsmSecurity.isValidUser(99)?("Valid User < "+fsmSecurity.getValidUser()+" >"):"";    
     Object[] objects=computeThread.getObjects();
     int          jobType=computeThread.getOperation(),
                  current=computeThread.getWhere();
     Exception    except =computeThread.getStatus();
     // Converts the job's objects on a best-effort basis: a slot that is not a String stays null
     // in ojs, and one that is not an Integer stays 0 in ois, since each failing cast is caught.
     // Example: delete job objects 3 and "Net" give ois[0] 3 and ojs[1] "Net".
     String[] ojs=new String[objects.length];
     int[]    ois=new int[   objects.length];
     for(int i=0; i<objects.length; i++) 
      { try {ojs[i]=(String)  objects[i];} catch (Exception except1) {}
        try {ois[i]=(Integer) objects[i];} catch (Exception except2) {}
      }
     if (current==0)
        startProgress();
     else if (current==-1) endProgress();                        
     if (current==-1) setStatusText(argStatus);
     else             setStatusText(commands[jobType-1][current]);  
     // Only the final step dispatches, and jobs 6, 7 and 8 have no completion case here.
     if (current!=-1) return;               
     switch (jobType)        
      { case  1:readDataBaseTable(ojs[0]);
                break;
        case  2:saveDataBaseTable(ojs[0], ojs[1]);
                break;
        case  3:openXmlPn();
                break;
        case  4:saveXmlPn();
                break; 
        case  5:parsePn();
                break; 
        case  9:deleteDataBaseTable(ois[0], ojs[1]);
                break;
        case 10:renameDataBaseTable(ois[0], ojs[1], ojs[2]);
                break;
        // Job 11 reports back to the output panel of the current tab, passing result object 3 and
        // any exception raised during the run.
        case 11:((OutputTabbedPanel) control.getPanel(control.getDstKey())).isValid(true, true, objects[3], except);                           
                break;
        default:
      }                     
   }

   
  /**
   * Null until the first login attempt, which creates it.
   */
  public FsmSecurity     fsmSecurity=null;
  public PasswordDialog passwordDialog=null;                    
  /**
   * Names the action to replay after a login: 1 lockPn, 2 savePn, 3 renamePn, 4 deletePn, 5
   * addUser, 6 nodePn and 0 none.
   */
  public int   lastLoginEntry=0;             
  /**
   * Returns true only when the current user holds argLevel. Otherwise it starts a new FsmSecurity,
   * shows the login dialog and returns false so the caller stops; the caller runs again from
   * fieldActionPerformed through lastLoginEntry.
   */
  public boolean isValidUser(int argLevel)        
   { boolean isValidUser=true; 
     if ( (fsmSecurity == null) || (!fsmSecurity.isValidUser(argLevel)) )
      { fsmSecurity=new FsmSecurity();
        passwordDialog=new PasswordDialog(pnFrame, 1, 
                                          new AbstractAction()  
                                           {public void actionPerformed(ActionEvent e) 
                                             { fieldActionPerformed(e);
                                             }
                                           } 
                                         );
        passwordDialog.setLocationRelativeTo(pnFrame);
        passwordDialog.setVisible(true);
        return false;
      }
     isValidUser=fsmSecurity.isValidUser(argLevel);
     if (!isValidUser) JOptionPane.showMessageDialog(pnFrame, "User Doesn't Have this Privilege");
     return isValidUser;
   }  


  /**
   * Handles the answer of whichever password dialog is open, chosen by its operation. The dialog's
   * getName value is used as the user name and kept in the variable named password, and
   * getPassword supplies the key.
   */
  public void fieldActionPerformed(ActionEvent e)
   { String password=passwordDialog.getName(),
                key =passwordDialog.getPassword();
     // Operation 1 is login. After the credentials are set, the recorded action is replayed
     // whether or not they verified, so an unverified user meets the login check again inside that
     // action; the entry is cleared afterwards.
     if (passwordDialog.getOperation()==1)        
      { fsmSecurity.setUser(password);
        fsmSecurity.setPassword(key);
        if (fsmSecurity.isValidUser(99)) setStatusText( "Valid User < "+fsmSecurity.getValidUser()+" >");
        else JOptionPane.showMessageDialog(pnFrame, "Unable To Verify User < "+fsmSecurity.getValidUser()+" >");
        passwordDialog.setVisible(false);
        passwordDialog.dispose();
        switch (lastLoginEntry)
         { case 1: lockPn();
                   break;
           case 2: savePn();
                   break;
           case 3: renamePn();  
                   break;         
           case 4: deletePn();  
                   break;
           case 5: addUser();
                   break;  
           case 6: nodePn();
                   break;                                                                           
         }
        lastLoginEntry=0;
      }
     else 
     if (passwordDialog.getOperation()==3)        
      { try
         { int level=Math.min(fsmSecurity.getValidLevel()+1, 2);
           boolean isAdded=fsmSecurity.addNewUser(password, key, level);
           JOptionPane.showMessageDialog(pnFrame, isAdded?("User < "+password+" > Added/Modified"):("Failed To Add User < "+password+" >"));    
           if (isAdded) ComputeThread.log("User < "+password+" > : Added/Modified", fsmSecurity.getValidUser());
         }
        catch (Exception exceptX) {JOptionPane.showMessageDialog(pnFrame, exceptX);}    
        passwordDialog.setVisible(false);
        passwordDialog.dispose();
      }
     else 
     if (passwordDialog.getOperation()==4)        
      { try
         { FsmEmulator.serverInterface.writeRepository("SetPnLock", pnEmulator.getName()+":"+key);
           JOptionPane.showMessageDialog(pnFrame, "New Lock Key Set For PETRINET < "+pnEmulator.getName().trim()+" >");    
           ComputeThread.log("PETRI-NET < "+pnEmulator.getName()+" > : Lock Key Added/Modified", fsmSecurity.getValidUser());
         }
        catch (Exception exceptX) {JOptionPane.showMessageDialog(pnFrame, exceptX);}    
        passwordDialog.setVisible(false);
        passwordDialog.dispose();
      }
     else 
     if (passwordDialog.getOperation()==2)        
      { try
         { passwordDialog.setVisible(false);
           passwordDialog.dispose();           
           // Operation 2 checks the entered key against the stored lock unless the user is at
           // level 0, then opens operation 4 to take the new key. A wrong key is reported and
           // stops here.
           String lockKey=((String) (FsmEmulator.serverInterface.queryRepository("getPnLock", pnEmulator.getName()))).trim();
           if ( (fsmSecurity.getValidLevel()!=0) && (!key.equals(lockKey)) ) throw new Exception("Invalid Lock Key Entered");
           passwordDialog=new PasswordDialog(pnFrame, 4,                              
                                          new AbstractAction()  
                                           {public void actionPerformed(ActionEvent e) 
                                             { fieldActionPerformed(e);
                                             }
                                           } 
                                         );
            passwordDialog.setLocationRelativeTo(pnFrame);
            passwordDialog.setVisible(true);
         }
        catch (Exception exceptX) {JOptionPane.showMessageDialog(pnFrame, exceptX);}    
      }
   }
    
  
  /**
   * Fourteen extra strings that travel with the net to and from the repository. The load job
   * replaces the whole array, and saveDataBaseTable fills slots 8 and 9 for new nets.
   */
  public transient String[] pnExtended=new String[] {"0", "0", "0", "0", "0", "0", "0", "0", "", "", "", "", "", ""};           
  /**
   * Two-phase repository load. The first call starts job 1 with the name, current net, display and
   * pnExtended. The completion call takes the net, display and extras from result objects 1 to 3
   * and redraws the views, or hands over to selDemo during a demo.
   */
  public void readDataBaseTable(String pnName)     
   { boolean isThread=getWhere()==0;
     Object[] argsObject={ pnName, 
                           pnEmulator, pnDisplay,
                           pnExtended};      
     try                      
      { if ( (isThread)?startThread(1, argsObject) 
                       :false )
           return;                                         // asynchronous call                                                                                                                                                                                          
        Exception except=computeThread.getStatus();
        if (except!=null) throw except;                  
        isLocalFile=false;   
        Object[] compObjects=computeThread.getObjects();
        pnEmulator=(PetriNetEmulator)     compObjects[1]; 
        pnDisplay =(PetriNetModelDisplay) compObjects[2];  
        pnExtended=(String[])             compObjects[3]; 
        if (isDemo) { selDemo(true); return; }   
        setView(); ;
      }
     catch (Exception except) 
      { JOptionPane.showMessageDialog(pnFrame, except);
      }
   }   

   
  /**
   * Asks the server whether the name already exists, to choose between a new save and an
   * overwrite; if that lookup throws, the save is treated as new. The confirmation appears only on
   * the first call, and the completion call only logs the save.
   */
  public void saveDataBaseTable(String oldName, String pnName)     
   { boolean isThread=getWhere()==0,
             isNew=true;                                              
     try{ isNew=!(Boolean) FsmEmulator.serverInterface.getFsmData("PetriNet:isNameFound:"+pnName);                                                    }
     catch (Exception exceptX) { }                                           
     Object[] argsObject={ oldName, pnName, pnEmulator,   
                           pnDisplay.compress(), 
                           pnExtended,
                           new Boolean(isNew)};  
     String             msg=isNew?(new String("Save New PETRI-NET < "+pnName+" > In Repository?"))
                                 :(new String("OverWrite PETRI-NET < "+pnName+" > In Repository?")),
               upper=pnExtended[8],
               lower=pnExtended[9];
     if ( (isThread) && (JOptionPane.showConfirmDialog(pnFrame, msg)!=JOptionPane.OK_OPTION) )  return;       
     // For a new net, slot 8 gets the saving user and slot 9 is emptied. argsObject holds the same
     // pnExtended array and the job starts after these writes, so the job sees them; the
     // completion call and overwrites keep the earlier values.
     try                      
      { pnExtended[8]=( (isThread) && isNew)?fsmSecurity.getValidUser():upper;
        pnExtended[9]=( (isThread) && isNew)?            "":lower;
        if ( (isThread)?startThread(2, argsObject) 
                       :false )
           return;                                             
        Exception except=computeThread.getStatus();
        if (except!=null)
         { throw except;
         }     
        ComputeThread.log("PETRI-NET < "+pnName+" > : Saved in Repository", fsmSecurity.getValidUser());
      }
     catch (Exception except) {JOptionPane.showMessageDialog(pnFrame, except);}                                                   
   }
   
   
  /**
   * The login check and the confirmation apply only to the first call; the completion call skips
   * both and only reports or logs.
   */
  public void deleteDataBaseTable(int tableIndex, String pnName)     
   { if ((getWhere()==0) && (!isValidUser(1))) 
      { return;
      }
     boolean isThread=getWhere()==0;
     // The table index is boxed so computeActionPerformed can read it back as ois[0].
     Object[] argsObject={ new Integer(tableIndex), pnName};
     if ( (isThread && JOptionPane.showConfirmDialog(pnFrame, new String("Delete PETRI-NET < "+pnName+" > From Repository?"))
                        !=JOptionPane.OK_OPTION) )
          return;                                                      
     try                      
      { if ( (isThread)?startThread(9, argsObject) 
                       :false )
           return;                                                                                             
        Exception except=computeThread.getStatus();
        if (except!=null)
         { throw except;
         }        
        ComputeThread.log("PETRI-NET < "+pnName+" > : Deleted From Repository", fsmSecurity.getValidUser());
      }
     catch (Exception except) {JOptionPane.showMessageDialog(pnFrame, except);}                                                
   }       
   
   
  /**
   * Same pattern as deleteDataBaseTable, using job 10.
   */
  public void renameDataBaseTable(int tableIndex, String oldName, String pnName)     
   { if ((getWhere()==0) && (!isValidUser(1))) 
      { return;
      }
     boolean isThread=getWhere()==0;
     Object[] argsObject={ new Integer(tableIndex), oldName, pnName};
     if ( (isThread && JOptionPane.showConfirmDialog(pnFrame, new String("Rename PETRI-NET < "+oldName+" > To < "+pnName+" > IN Repository?"))
                        !=JOptionPane.OK_OPTION) )
          return;                                                      
     try                      
      { if ( (isThread)?startThread(10, argsObject) 
                       :false )
           return;                                          // asynchronous call  
        Exception except=computeThread.getStatus();
        if (except!=null)
         { throw except;
         }   
        // After a successful rename, the open net takes the new name and the tree is rebuilt to
        // show it.
        pnEmulator.setName(pnName);                         
        definePnTree();
        ComputeThread.log("PETRI-NET < "+oldName+" > Renamed to < "+pnName+" > : In Repository", fsmSecurity.getValidUser());
      }
     catch (Exception except) {JOptionPane.showMessageDialog(pnFrame, except);}                                                
   }       
      

  /**
   * Job 5 parses the dialog's text into the net. The completion call takes the new net and
   * display, redraws the parse pane and sets isParseDone, which ParseThread waits for. The catch
   * also sets isParseDone, so a failed parse still lets ParseThread finish.
   */
  public void parsePn()
   { boolean isThread=getWhere()==0;
     Object[] argsObject={ parseDialog, 
                           pnEmulator, pnDisplay};      
     try                      
      { if ( (isThread)?startThread(5, argsObject)  
                       :false )
           return;                                                                             
        Exception except=computeThread.getStatus();
        if (except!=null) throw except;
        Object[] objects=computeThread.getObjects(); 
        pnEmulator=(PetriNetEmulator)     objects[1];
        pnDisplay =(PetriNetModelDisplay) objects[2];
        parseDialog.display=parseDialog.getDisplay(pnEmulator);
        parseDialog.setupPane();    
        isParseDone=true;  
      }
     catch (Exception except) {isParseDone=true; JOptionPane.showMessageDialog(pnFrame, except);}  
   }

          
  /**
   * An empty status is replaced with the logged-in user's name when there is one. The text goes to
   * the server as a command addressed to the frame, and failures are only printed.
   */
  public void setStatusText(String argStatus)
   { try  
      { String status=(   (("").equals(argStatus)) && 
                       (fsmSecurity!=null) && 
                        fsmSecurity.isValidUser(99) 
                         )?("Valid User < "+fsmSecurity.getValidUser()+" >"):argStatus;
        FsmEmulator.serverInterface.execute("SetText:Status: "+status, pnFrame);   
      }
     catch (Exception exceptX) { exceptX.printStackTrace();}
   }

                 
  /**
   * Progress on and off are server commands addressed to the frame; failures are only printed.
   */
  public void startProgress()
   { try
      { FsmEmulator.serverInterface.execute("SetProgress:true", pnFrame); 
      }  
     catch (Exception exceptX) { exceptX.printStackTrace();}
   }
   
               
  public void endProgress()
   { try
      { FsmEmulator.serverInterface.execute("SetProgress:false", pnFrame);     
      }  
     catch (Exception exceptX) { exceptX.printStackTrace();}
   }
   
           
  /**
   * Removes newlines and cuts the text into pieces of size characters, each ending in a newline:
   * "abcdefg" with size 3 gives "abc\ndef\ng\n". With a positive size, null or empty text gives an
   * empty string; a size of 0 throws ArithmeticException from the remainder.
   */
  public String format(String line, int   size)
   { String formatLine="",
            argLine=line==null?"":new String(line).replaceAll("\n","");                      
     int   rawSize=argLine.length(),
           lines  =(rawSize % size)==0? rawSize/size
                                      :(rawSize/size) +1;            
     for (int n=0; n<lines; n++) 
      { int from=n*size,
             to=from+size;
            to=Math.min(to, argLine.length()); 
        formatLine+=argLine.substring(from, to)+"\n";       
      }
     return formatLine;
   }

       
  public void pln(String arg) 
   {System.out.println(arg);}
   

  /**
   * Builds the tree model. The root holds the net; each place node gets four info leaves and then,
   * only if the place has an FSM loaded, that FSM's subtree as a fifth child; each transition node
   * gets only its FSM subtree. expandTree's row arithmetic depends on this order. The parameter
   * hides the field of the same name, and the old root's children are detached first.
   */
  public DefaultMutableTreeNode definePnRootNode(PetriNetEmulator pnEmulator)
   { DefaultMutableTreeNode rootNode=null;
     if (pnRootNode != null) pnRootNode.removeAllChildren();
     rootNode = new DefaultMutableTreeNode(pnEmulator);
     for (int n=0; n<pnEmulator.getNplaces(); n++)
      { DefaultMutableTreeNode placeNode=new DefaultMutableTreeNode(pnEmulator.getPlace(n));
        rootNode.add(placeNode);  
        placeNode.add(new DefaultMutableTreeNode("Fsm Id < "+pnEmulator.getPlace(n).getId()+" >"));
        placeNode.add(new DefaultMutableTreeNode("Fsm Path < "+pnEmulator.getPlace(n).getFileName()+" >"));                
        placeNode.add(new DefaultMutableTreeNode("Fsm Period < "+pnEmulator.getPlace(n).getPeriod()+" >"));                
        placeNode.add(new DefaultMutableTreeNode("Dae < "+pnEmulator.getPlace(n).getServer()+" >"));        
        DefaultMutableTreeNode fsmNode=pnEmulator.getPlace(n).getFsm()==null?null:FsmBuilder.defineFsmRootNode(pnEmulator.getPlace(n).getFsm(), null); 
        if (pnEmulator.getPlace(n).getFsm()!=null) placeNode.add(fsmNode);    
      }            
     for (int n=0; n<pnEmulator.getNtransitions(); n++)
      { DefaultMutableTreeNode transitionNode=new DefaultMutableTreeNode(pnEmulator.getTransition(n));               
        rootNode.add(transitionNode);
        transitionNode.add(FsmBuilder.defineFsmRootNode(pnEmulator.getTransition(n).getFsm(), null)); 
      }       
     return rootNode;
   }

                             
  /**
   * Opens a find and replace dialog over the current FSM tab, and does nothing unless the tabbed
   * editor is showing and the current key names an FSM. The panel is kept between openings, so
   * typed text and the found position carry over, while the dialog itself is replaced.
   */
  public JDialog search=null;
  public SearchPanel srcPanel=null;     
  public void search()          
   { if ( (pnTabbedPane==null) || (control.getDstKey().indexOf("Fsm")==-1) ) return;
     if (search != null)
      { search.setVisible(false);
        search.dispose();
      } 
     search = new JDialog(pnFrame);
     srcPanel=(srcPanel == null)? new SearchPanel():srcPanel;                              
     srcPanel.setup((FsmStatesTabbedPanel) control.getPanel((plaIndex>=0)?"Fsm"+":0:"+plaIndex:"Fsm"+":1:"+traIndex));
     search.getContentPane().add(srcPanel);
     search.pack();
     search.setLocationRelativeTo(pnFrame);
     search.setVisible(true);
   }

   
  /**
   * Find and replace form built with GenericPanel's helpers. Its inner search and replace methods
   * hide the builder's search, and each reads the form and then leaves the work to the FSM tabbed
   * panel.
   */
  public class SearchPanel extends GenericPanel
   { public  String find=           "",
                    replace=        "";
     public  boolean  findNext=     true,
                      replaceAll=   false;
     /**
      * Position of the last hit, -1 before any search; it is passed back into find so the next
      * search continues from it.
      */
     public  int            foundIndex=-1;
     public  FsmStatesTabbedPanel panel=null;          
     public SearchPanel() { setupPanel();}   

     public void setup(JPanel argPanel)
      { panel=(FsmStatesTabbedPanel) argPanel;
      }  
      
     /**
      * Two-column grid: the buttons share the first row, each text field follows its label, and
      * blank labels fill the second column beside each checkbox.
      */
     public void setupPanel()
      { removeAll();        
        font=new Font("Arial", Font.BOLD, 10);
        // Button presses route to this panel's own action method, not the builder's.
        action=new AbstractAction()
                {public void actionPerformed(ActionEvent evt)
                  {action(evt);
                  }
                };  
        map=new HashMap();
        setLayout(new GridLayout(0, 2));
        add(button("Find",    "Find",    200, 20));
        add(button("Replace", "Replace", 200, 20));   
        add(label( "Text To Find",200, 20));
        add(field("FindText",    find,    "",    200, 20));
        add(label( "Replace text with",200, 20));
        add(field("ReplaceText", replace, "",    200, 20));    
        add(check("FindNext",    "Find Next Entry",    findNext,    200, 20)); 
        add(label( "",200, 20));
        add(check("ReplaceAll",    "Replace All Entries",  replaceAll,    200, 20)); 
        add(label( "",200, 20));        
        revalidate();                
        repaint();      
      }

     /**
      * The pressed button's name decides between find and replace, matched by prefix.
      */
     public void action(ActionEvent e) 
      { Object source=e.getSource();              
        if (source instanceof JButton) 
         { String text=( (JButton) source).getName();
           if      (text.startsWith("Find"   ))  search();  
           else if (text.startsWith("Replace"))  replace();        
         }                                
      }   

     /**
      * Passes true for find mode; replace passes false with the same arguments.
      */
     public void search()
      { query();
        foundIndex=panel.find(true , findNext, replaceAll, foundIndex, 
                              find, replace);
      }  
          
     public void replace()
      { query(); 
        foundIndex=panel.find(false, findNext, replaceAll, foundIndex, 
                              find, replace);
      }  

     /**
      * Text is trimmed, so leading and trailing spaces can be neither searched for nor inserted.
      */
     public void query()
      { find=    ((JTextField) get("FindText")).getText().trim();  
        replace= ((JTextField) get("ReplaceText")).getText().trim(); 
        findNext= ((JCheckBox) get("FindNext")).isSelected();  
        replaceAll=((JCheckBox) get("ReplaceAll")).isSelected();         
      }                
   }

}
