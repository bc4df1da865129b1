/*
 * Builds a Swing form for editing a Petri net emulator and its display model side by side. It
 * holds a net name, place and transition counts, and per-place fields for name, repository FSM,
 * local file path, server and period, plus a name per transition. Each widget gets a setName tag
 * that the shared handlers button, item, field and box parse to learn which row and property an
 * event came from. Structural edits change emulator and display in the same way, then discard
 * every widget, rebuild the form with setupPanel and fire "definePnTree" through the caller's
 * action. Field edits write straight into the emulator's place or transition.
 */
package gov.velvetro.controls.applications.PetriNetBuilder;

import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetComputeThread;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetEmulator;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetModelDisplay;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class PetriNetEditPanel extends JPanel {
  /**
   * Model being edited and its display; every structural change is applied to both in the same
   * order so place and transition indices stay aligned between them.
   */
  private PetriNetEmulator pnEmulator = null;
  private PetriNetModelDisplay pnDisplay = null;
  /**
   * Receives commands such as definePnTree and ViewPlace<n>; may be null, in which case action()
   * sends nothing.
   */
  private AbstractAction action    = null;
  private JComboBox nameBox        = null;
  private JTextField nPlaces       = null;
  private JTextField nTransitions  = null;
  /**
   * Per-row widget arrays, 0-based and sized by setupPanel to the emulator's counts at build time;
   * they are replaced on every rebuild.
   */
  private JButton []places         = null;
  private JTextField []plaNames    = null;
  private JComboBox []plaFsms      = null;
  private JTextField []plaPaths    = null;
  private JTextField []plaDaes     = null;
  private JTextField []plaRates    = null;
  private JButton  []transitions   = null;
  private JTextField []traNames    = null;

  /**
   * Leaves every field null and never calls setupPanel, so this panel stays empty.
   */
  public PetriNetEditPanel(){}

  public PetriNetEditPanel(PetriNetEmulator pnEmulator,PetriNetModelDisplay pnDisplay,AbstractAction action){
    this.pnEmulator = pnEmulator;
    this.pnDisplay = pnDisplay;
    this.action = action;
    setupPanel();
  }

  /**
   * Reads counts and per-row values from the emulator and creates one widget per value. It is
   * called again after each structural change, so callers run removeAll first or the old widgets
   * would stay in the grid. Any exception is printed and ends the build partway, leaving a partial
   * form.
   */
  private void setupPanel(){
    try {
      int nplaces      = pnEmulator.getNplaces();
      int ntransitions = pnEmulator.getNtransitions();
      // getNames puts an empty entry first, so selecting "" in a combo means no repository FSM.
      String[] names     = getNames("PetriNet Names");
      String[] fsmNames  = getNames("Fsm Names");
      nameBox          = new JComboBox(names);
      nPlaces          = new JTextField(""+nplaces);
      nTransitions     = new JTextField(""+ntransitions);
      places           = new JButton[nplaces];
      plaNames         = new JTextField[nplaces];
      plaFsms          = new JComboBox[nplaces];
      plaPaths         = new JTextField[nplaces];
      plaDaes          = new JTextField[nplaces];
      plaRates         = new JTextField[nplaces];
      transitions      = new JButton[ntransitions];
      traNames         = new JTextField[ntransitions];
      //--------------------------------------------
      nameBox.setName("PetriNet");
      nameBox.setEditable(true);
      nameBox.setSelectedItem(pnEmulator.getName());
      nameBox.addActionListener(new ActionListener(){
        public void
        actionPerformed(ActionEvent event){
          box(event);
        }
      });
      //--------------------------------------------
      nPlaces.setName("nPlaces");
      nPlaces.addActionListener(new ActionListener(){
        public void
        actionPerformed(ActionEvent event){
          field(event);
        }
      });
      //--------------------------------------------
      nTransitions.setName("nTransitions");
      nTransitions.addActionListener(new ActionListener(){
        public void
        actionPerformed(ActionEvent event){
          field(event);
        }
      });
      //--------------------------------------------
      for(int i=0;i<nplaces;i++){
        // Buttons carry 1-based names such as "Place 1", which item() parses and reduces by one,
        // while text field names use 0-based suffixes.
        places[i] = new JButton("Place "+(i+1));
        places[i].setName("Place "+(i+1));
        places[i].addActionListener(new ActionListener(){
          public void
          actionPerformed(ActionEvent event){
            button(event);
          }
        });
        //---------------
        plaNames[i] = new JTextField(""+pnEmulator.getPlace(i).getName());
        plaNames[i].setName("PlaName"+i);
        plaNames[i].addActionListener(new ActionListener(){
          public void
          actionPerformed(ActionEvent event){
            field(event);
          }
        });
        //---------------
        plaFsms[i] = new JComboBox(fsmNames);
        int id = pnEmulator.getPlace(i).getId();
        // An id of 0 or less means the place has no repository FSM, so the combo shows the empty
        // first entry; otherwise the id is mapped back to its repository name.
        String fsmName = id>0 ? FsmEmulator.serverInterface.mapIndexToName("Fsm",id).trim() : "";
        plaFsms[i].setSelectedItem(fsmName);
        plaFsms[i].setName("PlaFsm"+i);
        plaFsms[i].addActionListener(new ActionListener(){
          public void
          actionPerformed(ActionEvent event){
            box(event);
          }
        });
        //---------------
        plaPaths[i] = new JTextField(""+pnEmulator.getPlace(i).getFileName());
        plaPaths[i].setName("PlaPath"+i);
        plaPaths[i].addActionListener(new ActionListener(){
          public void
          actionPerformed(ActionEvent event){
            field(event);
          }
        });
        //---------------
        plaDaes[i] = new JTextField(""+pnEmulator.getPlace(i).getServer());
        plaDaes[i].setName("PlaDae"+i);
        plaDaes[i].addActionListener(new ActionListener(){
          public void
          actionPerformed(ActionEvent event){
            field(event);
          }
        });
        //---------------
        plaRates[i] = new JTextField(""+pnEmulator.getPlace(i).getPeriod());
        plaRates[i].setName("PlaRate"+i);
        plaRates[i].addActionListener(new ActionListener(){
          public void
          actionPerformed(ActionEvent event){
            field(event);
          }
        });
      }
      //--------------------------------------------
      for(int i=0;i<ntransitions;i++){
        transitions[i] = new JButton("Transition "+(i+1));
        transitions[i].setName("Transition "+(i+1));
        transitions[i].addActionListener(new ActionListener(){
          public void
          actionPerformed(ActionEvent event){
            button(event);
          }
        });
        //---------------
        traNames[i] = new JTextField(""+pnEmulator.getTransition(i).getName());
        traNames[i].setName("TraName"+i);
        traNames[i].addActionListener(new ActionListener(){
          public void
          actionPerformed(ActionEvent event){
            field(event);
          }
        });
      }
      //--------------------------------------------
      setLayout(new GridLayout(0,2));
      add(new JLabel(" PetriNet Name "));
      add(nameBox);
      add(new JLabel(" Number Of Places "));
      add(nPlaces);
      add(new JLabel(" Number Of Transitions "));
      add(nTransitions);
      nameBox.setPreferredSize(new Dimension(200,20));
      for(int i=0;i<nplaces;i++){
        plaFsms[i].setPreferredSize(new Dimension(200,20));
        plaPaths[i].setPreferredSize(new Dimension(200,20));
        plaNames[i].setPreferredSize(new Dimension(200,20));
        add(places[i]);
        add(plaNames[i]);
        add(new JLabel(" Place Fsm Repository Name "));
        add(plaFsms[i]);
        add(new JLabel(" Place Fsm Local File Path "));
        add(plaPaths[i]);
        add(new JLabel(" Place Fsm Dae Server "));
        add(plaDaes[i]);
        add(new JLabel(" Place Fsm Period "));
        add(plaRates[i]);
      }
      for(int i=0;i<ntransitions;i++){
        traNames[i].setPreferredSize(new Dimension(200,20));
        add(transitions[i]);
        add(traNames[i]);
      }
    } catch(Exception e){
      e.printStackTrace();
    }
  }
  //---------------------------------------------
  private void button(ActionEvent event){
    // Pops a five-item menu for the clicked place or transition; each item is named after the
    // button plus " : " and its menu position, for example "Place 3 : 1" for Insert After on place
    // 3.
    JButton source = (JButton)event.getSource();
    String name = source.getName();
    //---------------------------------------------
    String kind = name.startsWith("Place") ? "Place" : "Transition";
    JPopupMenu menu = new JPopupMenu();
    JMenuItem []items = new JMenuItem[] {
        new JMenuItem("Insert Before "+kind),
        new JMenuItem("Insert After "+kind),
        new JMenuItem("Copy "+kind),
        new JMenuItem("Delete "+kind),
        new JMenuItem("View "+kind),
    };
    for(int i=0;i<items.length;i++){
      items[i].setName(name+" : "+i);
      items[i].addActionListener(new ActionListener(){
        public void
        actionPerformed(ActionEvent event){
          item(event);
        }
      });
      menu.add(items[i]);
      // Separators follow Copy and Delete, setting View apart.
      if(i==2 || i==3) menu.addSeparator();
    }
    menu.show(source,10,20);
  }
  //---------------------------------------------
  private void item(ActionEvent event){
    // Recovers the 1-based row number and the menu position by parsing every space-separated token
    // as an integer and skipping the ones that fail; "Place 3 : 1" skips "Place" and ":" and gives
    // parsed = {3,1}.
    String name = ((JMenuItem)event.getSource()).getName();
    int []parsed = {0,0};
    //---------------------------------------------
    int i=0;
    StringTokenizer tokenizer = new StringTokenizer(name," ");
    while(tokenizer.hasMoreTokens()){
      try {
        parsed[i] = Integer.parseInt(tokenizer.nextToken().trim());
        i++;
      } catch(Exception e){
      }
    }
    if(name.startsWith("Place")){
      //---------------------------------------------
      int nplaces = pnEmulator.getNplaces();
      switch(parsed[1]){
      case 0: // Insert Before
        //----------------
        pnEmulator.addPlaces(1);
        pnDisplay.addPlaces(1);
        for(int j=nplaces;j>parsed[0]-1;j--){
          pnEmulator.getPlace(j).copy(pnEmulator.getPlace(j-1));
          pnDisplay.getPlaceDisplay(j).copy(pnDisplay.getPlaceDisplay(j-1));
        }
        pnEmulator.getPlace(parsed[0]-1).init();
        pnDisplay.getPlaceDisplay(parsed[0]-1).init();
        //----------------
        removeAll();
        setupPanel();
        action("definePnTree");
        revalidate();
        repaint();
        break;
      case 1: // Insert After
        //----------------
        pnEmulator.addPlaces(1);
        pnDisplay.addPlaces(1);
        // With 4 places and Place 2 clicked, j runs 4,3 copying 3→4 and 2→3, then index 2 is
        // reset, so the empty place lands right after the old second place.
        for(int j=nplaces;j>parsed[0];j--){
          pnEmulator.getPlace(j).copy(pnEmulator.getPlace(j-1));
          pnDisplay.getPlaceDisplay(j).copy(pnDisplay.getPlaceDisplay(j-1));
        }
        pnEmulator.getPlace(parsed[0]).init();
        pnDisplay.getPlaceDisplay(parsed[0]).init();
        //----------------
        removeAll();
        setupPanel();
        action("definePnTree");
        revalidate();
        repaint();
        break;
      case 3: // Delete
        //----------------
        int []toDelete = new int[] {parsed[0]-1};
        pnEmulator.deletePlaces(toDelete);
        pnDisplay.deletePlaces(toDelete);
        //----------------
        removeAll();
        setupPanel();
        action("definePnTree");
        revalidate();
        repaint();
        break;
      case 4: // View
        //----------------
        action("ViewPlace"+(parsed[0]-1));
        break;
      }
    } else if(name.startsWith("Transition")){
      //---------------------------------------------
      int ntransitions = pnEmulator.getNtransitions();
      switch(parsed[1]){
      case 0: // Insert Before
        //----------------
        pnEmulator.addTransitions(1);
        pnDisplay.addTransitions(1);
        for(int j=ntransitions;j>parsed[0]-1;j--){
          pnEmulator.getTransition(j).copy(pnEmulator.getTransition(j-1));
          pnDisplay.getTransitionDisplay(j).copy(pnDisplay.getTransitionDisplay(j-1));
        }
        pnEmulator.getTransition(parsed[0]-1).init();
        pnDisplay.getTransitionDisplay(parsed[0]-1).init();
        //----------------
        removeAll();
        setupPanel();
        action("definePnTree");
        revalidate();
        repaint();
        break;
      case 1: // Insert After
        //----------------
        pnEmulator.addTransitions(1);
        pnDisplay.addTransitions(1);
        for(int j=ntransitions;j>parsed[0];j--){
          pnEmulator.getTransition(j).copy(pnEmulator.getTransition(j-1));
          pnDisplay.getTransitionDisplay(j).copy(pnDisplay.getTransitionDisplay(j-1));
        }
        pnEmulator.getTransition(parsed[0]).init();
        pnDisplay.getTransitionDisplay(parsed[0]).init();
        //----------------
        removeAll();
        setupPanel();
        action("definePnTree");
        revalidate();
        repaint();
        break;
      case 3: // Delete
        //----------------
        int []toDelete = new int[] {parsed[0]-1};
        pnEmulator.deleteTransitions(toDelete);
        pnDisplay.deleteTransitions(toDelete);
        //----------------
        removeAll();
        setupPanel();
        action("definePnTree");
        revalidate();
        repaint();
        break;
      case 4: // View
        //----------------
        action("ViewTransition"+(parsed[0]-1));
        break;
      }
    }
  }
  //---------------------------------------------
  private void field(ActionEvent event){
    // Handles Enter in any text field by its name prefix; the digits after the prefix are the
    // 0-based row, so "PlaRate4" gives substring(7) = "4". Parse errors such as a non-numeric
    // period are shown in a dialog and leave the model unchanged.
    try {
      JTextField source = (JTextField)event.getSource();
      String name = source.getName().trim();
      String text = source.getText().trim();
      //---------------------------------------------
      if(name.startsWith("nPlaces")){
        // Counts go through updatePlaces or updateTransitions, which rebuild the whole form.
        updatePlaces(Integer.parseInt(text));
      } else if(name.startsWith("nTransitions")){
        updateTransitions(Integer.parseInt(text));
      } else if(name.startsWith("PlaName")){
        int index = Integer.parseInt(name.substring(7));
        pnEmulator.getPlace(index).setName(text);
      } else if(name.startsWith("PlaPath")){
        // The typed path is not used: Enter opens a file chooser and the field shows whatever path
        // setPath returns.
        source.setText(setPath(Integer.parseInt(name.substring(7))));
      } else if(name.startsWith("PlaDae")){
        int index = Integer.parseInt(name.substring(6));
        pnEmulator.getPlace(index).setServer(text);
      } else if(name.startsWith("PlaRate")){
        int index = Integer.parseInt(name.substring(7));
        pnEmulator.getPlace(index).setPeriod(Long.parseLong(text));
      } else if(name.startsWith("TraName")){
        int index = Integer.parseInt(name.substring(7));
        pnEmulator.getTransition(index).setName(text);
      }
      // Selecting the text lets the next typing replace the value.
      source.selectAll();
    } catch(Exception e){
      JOptionPane.showMessageDialog(this,e);
    }
  }
  //---------------------------------------------
  private void box(ActionEvent event){
    // Serves the net-name combo and every per-place FSM combo; the names "PetriNet" and
    // "PlaFsm<i>" pick the branch.
    try {
      JComboBox source = (JComboBox)event.getSource();
      String name = source.getName().trim();
      String selected = ((String)source.getSelectedItem()).trim();
      //---------------------------------------------
      if(name.startsWith("PetriNet")){
        pnEmulator.setName(selected);
      } else if(name.startsWith("PlaFsm")){
        int index = Integer.parseInt(name.substring(6));
        // The empty entry maps to id 0, meaning no repository FSM.
        int fsmId = "".equals(selected) ? 0 :
            FsmEmulator.serverInterface.mapNameToIndex("Fsm",selected);
        pnEmulator.getPlace(index).setId(fsmId);
        // A repository FSM clears the local file path in both field and model so the place refers
        // only to the repository entry, then the FSM and its display are loaded for that place;
        // load failures are ignored and the id stays set.
        if(fsmId>0){
          plaPaths[index].setText("");
          pnEmulator.getPlace(index).setFileName("");
          try {
            Object []fsmDsp = PetriNetComputeThread.getFsmDsp(pnEmulator,index);
            pnEmulator.getPlace(index).setFsm((FsmEmulator)fsmDsp[0]);
            pnDisplay.getPlaceDisplay(index).setDisplay((FsmDisplay)fsmDsp[1]);
          } catch(Exception e){
          }
        }
      }
    } catch(Exception e){
      JOptionPane.showMessageDialog(this,e);
    }
  }
  //---------------------------------------------
  private void action(String command){
    if(action != null){
      ActionEvent event = new ActionEvent(command,0,"");
      action.actionPerformed(event);
    }
  }
  //---------------------------------------------
  private String[] getNames(String type){
    String []names = new String[0];
    try {
      String []repoNames = (String[])FsmEmulator.serverInterface.queryRepository(type,null);
      names = new String[repoNames.length+1];
      for(int i=0;i<names.length;i++){
        names[i] = i==0?"":repoNames[i-1].trim();
      }
    } catch(Exception e){
      e.printStackTrace();
    }
    return names;
  }
  //---------------------------------------------
  private void updatePlaces(int i){
    int nplaces = pnEmulator.getNplaces();
    if(i>nplaces){
      removeAll();
      pnEmulator.addPlaces(i-nplaces);
      pnDisplay.addPlaces(i-nplaces);
      setupPanel();
      action("definePnTree");
      revalidate();
      repaint();
    } else if(i<nplaces){
      removeAll();
      int []removed = new int[nplaces-i];
      for(int k=0;k<removed.length;k++)
        removed[k] = i+k;
      pnEmulator.deletePlaces(removed);
      pnDisplay.deletePlaces(removed);
      setupPanel();
      action("definePnTree");
      revalidate();
      repaint();
    }
  }
  //---------------------------------------------
  private void updateTransitions(int i){
    int ntransitions = pnEmulator.getNtransitions();
    if(i>ntransitions){
      removeAll();
      pnEmulator.addTransitions(i-ntransitions);
      pnDisplay.addTransitions(i-ntransitions);
      setupPanel();
      action("definePnTree");
      revalidate();
      repaint();
    } else if(i<ntransitions){
      removeAll();
      int []removed = new int[ntransitions-i];
      for(int k=0;k<removed.length;k++)
        removed[k] = i+k;
      pnEmulator.deleteTransitions(removed);
      pnDisplay.deleteTransitions(removed);
      setupPanel();
      action("definePnTree");
      revalidate();
      repaint();
    }
  }

  /**
   * Kept between calls so a later dialog can reopen where the last one was browsing.
   */
  private JFileChooser fileChooser = null;
  private String setPath(int index){
    String fileName = pnEmulator.getPlace(index).getFileName();
    // The chooser is reused only when the place has no file name yet; otherwise a new chooser
    // opens at the place's current file path.
    fileChooser = fileChooser != null && "".equals(fileName) ?
                  fileChooser : new JFileChooser(fileName);
    if(fileChooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION){
      String path = fileChooser.getSelectedFile().getPath();
      pnEmulator.getPlace(index).setFileName(path);
      // Altering fileName destroys the repository mapping
      pnEmulator.getPlace(index).setId(0);
      // Also reset the Fsm member if any
      try {
        Object []fsmDsp = PetriNetComputeThread.getFsmDsp(pnEmulator,index);
        pnEmulator.getPlace(index).setFsm((FsmEmulator)fsmDsp[0]);
        pnDisplay.getPlaceDisplay(index).setDisplay((FsmDisplay)fsmDsp[1]);
      } catch(Exception e){
      }
      // Also clear the repository entry
      plaFsms[index].setSelectedItem("");
      return path;
    }
    // On cancel the old file name is returned, so the field reverts to it.
    return fileName;
  }
}
