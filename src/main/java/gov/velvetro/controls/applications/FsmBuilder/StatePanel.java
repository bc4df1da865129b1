/*
 * A Swing panel with a null layout that shows and edits one FsmState: its name, its transitions,
 * and its actions grouped by when they run (1 entrance, 2 repeated, 3 exit). setupPanel builds the
 * fixed controls and then calls addAllButtons, which creates one button per transition, action,
 * condition set and output set, plus a next-state combo box per transition. displayState sets
 * every component's bounds on each paint, so any change to the state's contents must be followed
 * by rebuilding the arrays and calling repaint. Each button's mnemonic holds its kind times 256
 * plus its index, and each popup item's name holds a command word plus a number;
 * buttonActionPerformed and itemActionPerformed decode these to find the transition or action to
 * act on.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.tools.FsmEmulator.FsmAction;
import gov.velvetro.controls.tools.FsmEmulator.FsmMultipleConditions;
import gov.velvetro.controls.tools.FsmEmulator.FsmOutput;
import gov.velvetro.controls.tools.FsmEmulator.FsmState;
import gov.velvetro.controls.tools.FsmEmulator.FsmTransition;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 ** Panel to display and change a FsmState.
 **/

public class StatePanel extends JPanel
{

 private JLabel nameLabel = new JLabel("State Name");
 private JLabel nTransLabel = new JLabel("Number Of Transitions");
 private JLabel nInActsLabel = new JLabel("Number OF Entrance Actions");
 private JLabel nRepActsLabel = new JLabel("Number Of Repeated Actions");
 private JLabel nOutActsLabel = new JLabel("Number Of Exit Actions");
 private JTextField nTransField = new JTextField();
 private JTextField nInActsField = new JTextField();
 private JTextField nRepActsField = new JTextField();
 private JTextField nOutActsField = new JTextField();
 private JButton saveButton = new JButton("Save");
 private JButton deleteButton = new JButton("Delete");
 /**
  * Per-kind component arrays rebuilt by addAllButtons(int). actionButtons and outputButtons are
  * indexed by action index. conditionButtons holds transitions first and then actions at
  * transition count plus action index. transitionBoxes is indexed by transition index.
  */
 private JButton[] transitionButtons = null;
 private JButton[] actionButtons = null;
 private JButton[] conditionButtons = null;
 private JButton[] outputButtons = null;
 private JComboBox nameBox = null;
 private JComboBox[] transitionBoxes = null;

 /**
  * Shared int array that is handed on to ConditionsPanel. Slot 0 is read as this state's display
  * index, and slots 1 and 4 are set to the chosen transition or action index before a dialog
  * opens.
  */
 private int[] view = null;
 /**
  * Gates only the save and delete listeners and the View/Edit popup items; transition, action,
  * condition and output buttons respond either way.
  */
 private boolean isEditable = false;

 /**
  * Used both as the preferred size and as the length of the separator lines drawn in displayState.
  */
 public int width = 0;
 public int height = 0;

 public FsmBuilder fsmBuilder = null;
 public FsmState fsmState = null;


 public StatePanel()
 {
  setupPanel();
 }

 /**
  * Stores everything setupPanel reads before calling it; the builder and the state must be
  * non-null, because setupPanel dereferences both.
  */
 public StatePanel(FsmBuilder b, FsmState s, int[] v, boolean edit, int w, int h)
 {
  fsmBuilder = b;
  fsmState = s;
  view = v;
  isEditable = edit;
  width = w;
  height = h;
  setupPanel();
 }

 public void setupPanel()
 {
  setLayout(null);
  nameLabel.setBounds(5,5,150,15);
  nameBox = new JComboBox(fsmBuilder.getNames(1));
  nameBox.setBounds(200,5,150,15);
  nameBox.setEditable(true);
  // Preselects the name shown for this state in the builder's display, looked up by the state's
  // own index.
  nameBox.setSelectedItem(fsmBuilder.getDisplay().getStateDisplay(fsmState.getIndex()).getName());
  nameBox.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent evt) {
    nameActionPerformed(evt);
   }
  });
  // Mnemonic 1024 decodes in buttonActionPerformed as kind 4 with index 0, and 1280 below as kind
  // 5.
  saveButton.setBounds(355,5,65,15);
  // Mnemonic encodes button type 4 (type*256 + index)
  saveButton.setMnemonic(1024);
  if(isEditable) {
   saveButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     buttonActionPerformed(evt);
    }
   });
  }
  deleteButton.setBounds(425,5,75,15);
  // Mnemonic encodes button type 5 (type*256 + index)
  deleteButton.setMnemonic(1280);
  if(isEditable) {
   deleteButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     buttonActionPerformed(evt);
    }
   });
  }
  // Each count field starts with the current total for its group. The action fields count only
  // actions whose when value is 1, 2 or 3 respectively.
  nTransField.setText(""+fsmState.getNtransitions());
  nTransField.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent evt) {
    nTransFieldActionPerformed(evt);
   }
  });
  nInActsField.setText(""+getNactions(1));
  nInActsField.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent evt) {
    nInActsFieldActionPerformed(evt);
   }
  });
  nRepActsField.setText(""+getNactions(2));
  nRepActsField.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent evt) {
    nRepActsFieldActionPerformed(evt);
   }
  });
  nOutActsField.setText(""+getNactions(3));
  nOutActsField.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent evt) {
    nOutActsFieldActionPerformed(evt);
   }
  });
  add(nameLabel);
  add(nTransLabel);
  add(nInActsLabel);
  add(nRepActsLabel);
  add(nOutActsLabel);
  add(nameBox);
  add(saveButton);
  add(deleteButton);
  add(nTransField);
  add(nInActsField);
  add(nRepActsField);
  add(nOutActsField);
  // Bounds for the labels and fields are left unset here; displayState assigns them on the first
  // paint.
  setPreferredSize(new Dimension(width,height));
  addAllButtons();
 }


 /** Paint Panel to display the state in detail. **/

 public void paintComponent(Graphics g)
 {
  // While the builder reports work in progress, the whole paint is skipped, including the
  // background clear by super.paintComponent.
  if(fsmBuilder != null && fsmBuilder.isInProgress()) return;
  super.paintComponent(g);
  displayState(g);
 }


 /** Display the Panel with all the details. **/

 public void displayState(Graphics g)
 {
  // Initialize variables
  Graphics2D g2 = (Graphics2D)g;
  // Column x positions: buttons at 5, count fields and the IF text at 200, condition buttons at
  // 220, GOTO/DO text at 340, next-state boxes and output buttons at 380. Each row is 15 high with
  // a 5 gap, so rows advance by 20.
  int startX0 = 5;
  int startX1 = 200;
  int startX2 = 200;
  int startX3 = 220;
  int startX4 = 340;
  int startX5 = 380;
  int startX6 = 380;
  int startY = 25;
  int width0 = 180;
  int width1 = 50;
  int height0 = 15;
  int gapY = 5;
  int[] width2 = {160, 100};
  int[] rep = {0, 0, 0};
  // Draw a horizontal line above the transition buttons
  g2.drawLine(0, startY, width, startY);
  startY += gapY;
  // Draw the set of transitions
  nTransLabel.setBounds(startX0, startY, width0, height0);
  nTransField.setBounds(startX1, startY, width1, height0);
  startY += height0 + gapY;
  for (int i=0; i<fsmState.getNtransitions(); i++) {
   transitionButtons[i].setBounds(startX0, startY, width2[0], height0);
   transitionButtons[i].setVisible(true);
   // Text baselines sit 3 pixels above the bottom of the 15-pixel row.
   g2.drawString("IF", startX2, startY+height0-3);
   conditionButtons[i].setBounds(startX3, startY, width2[1], height0);
   conditionButtons[i].setVisible(true);
   g2.drawString("GOTO", startX4, startY+height0-3);

   // The box is 20 high, so it fills the row plus the gap and reaches exactly to the top of the
   // next row.
   transitionBoxes[i].setBounds(startX5, startY, width2[1], 20);
   // The combo index is taken as a state index, which holds because getStates lists names in state
   // order.
   transitionBoxes[i].setSelectedIndex(fsmState.getTransition(i).getNextState());
   transitionBoxes[i].setVisible(true);
   startY += height0 + gapY;
  }
  // Draw the set of actions
  for(int w=0; w<3; w++) {
   int index = 0;
   int[] type1 = {1, 2, 3};
   int[] action = type1;
   for(int i=0; i<fsmState.getNactions(); i++) {
    boolean once = action[w]==fsmState.getAction(i).getMultipleConditions().getWhen();
    // Condition buttons for actions sit after all transition condition buttons, at transition
    // count plus action index.
    int j = fsmState.getNtransitions() + i;
    if(once) {
     rep[w] = 1;
     // A section header (line, label, count field) is drawn only before the first action of a
     // group. rep records which headers are already placed.
     if(index==0 && w==0) {
      g2.drawLine(0, startY, width, startY);startY+=gapY;
      nInActsLabel.setBounds(startX0, startY, width0, height0);
      nInActsField.setBounds(startX1, startY, width1, height0);
      startY += height0 + gapY;
     }
     else if(index==0 && w==1) {
      // If an earlier group had no actions, its header is drawn here first so the order stays
      // entrance, repeated, exit. Example with a single exit action: at w 2 the entrance and
      // repeated headers are drawn, then the exit header, then the row.
      if(rep[0]==0) {
       rep[0] = 1;
       g2.drawLine(0, startY, width, startY);startY+=gapY;
       nInActsLabel.setBounds(startX0, startY, width0, height0);
       nInActsField.setBounds(startX1, startY, width1, height0);
       startY += height0 + gapY;
      }
      g2.drawLine(0, startY, width, startY);startY+=gapY;
      nRepActsLabel.setBounds(startX0, startY, width0, height0);
      nRepActsField.setBounds(startX1, startY, width1, height0);
      startY += height0 + gapY;
     }
     else if(index==0 && w==2) {
      if(rep[0]==0) {
       rep[0] = 1;
       g2.drawLine(0, startY, width, startY);startY+=gapY;
       nInActsLabel.setBounds(startX0, startY, width0, height0);
       nInActsField.setBounds(startX1, startY, width1, height0);
       startY += height0 + gapY;
      }
      if(rep[1]==0) {
       rep[1] = 1;
       g2.drawLine(0, startY, width, startY);startY+=gapY;
       nRepActsLabel.setBounds(startX0, startY, width0, height0);
       nRepActsField.setBounds(startX1, startY, width1, height0);
       startY += height0 + gapY;
      }
      g2.drawLine(0, startY, width, startY);startY+=gapY;
      nOutActsLabel.setBounds(startX0, startY, width0, height0);
      nOutActsField.setBounds(startX1, startY, width1, height0);
      startY += height0 + gapY;
     }
     actionButtons[i].setBounds(startX0, startY, width2[0], height0);
     actionButtons[i].setVisible(true);
     g2.drawString("IF", startX2, startY+height0-3);
     conditionButtons[j].setBounds(startX3, startY, width2[1], height0);
     conditionButtons[j].setVisible(true);
     g2.drawString("DO", startX4, startY+height0-3);
     outputButtons[i].setBounds(startX6, startY, width2[1], height0);
     outputButtons[i].setVisible(true);
     startY += height0 + gapY;
     index++;
    }
   }
  } // for(int w=0; w<3; w++)
  // Draw empty entrance, repeated, or exit action panel
  for(int i=0; i<3; i++) {
   if(rep[i]==0) {
    g2.drawLine(0, startY, width, startY);startY+=gapY;
    if(i==0) nInActsLabel.setBounds(startX0, startY, width0, height0);
    if(i==0) nInActsField.setBounds(startX1, startY, width1, height0);
    if(i==1) nRepActsLabel.setBounds(startX0, startY, width0, height0);
    if(i==1) nRepActsField.setBounds(startX1, startY, width1, height0);
    if(i==2) nOutActsLabel.setBounds(startX0, startY, width0, height0);
    if(i==2) nOutActsField.setBounds(startX1, startY, width1, height0);
    startY += height0 + gapY;
   }
  } // for(int i=0; i<3; i++)
  // Draw a horizontal line to finish the display
  g2.drawLine(0, startY, width, startY);startY+=gapY; 
 }


 /** Remove button from display. **/

 private void removeButton(int index, int i)
 {
  // Only the slot matching index holds a button and the others are null, so button[index] picks
  // the requested array's element. The field slot is then cleared so a stale button is not reused.
  JButton[] button = {
   index==0 ? transitionButtons[i] : null,
   index==1 ? actionButtons[i] : null,
   index==2 ? conditionButtons[i] : null,
   index==3 ? outputButtons[i] : null };
  button[index].setVisible(false);
  this.remove(button[index]);
  if(index==0) transitionButtons[i] = null;
  else if(index==1) actionButtons[i] = null;
  else if(index==2) conditionButtons[i] = null;
  else if(index==3) outputButtons[i] = null;
 }


 /** Remove box from display. **/

 private void removeBox(int index, int i)
 {
  transitionBoxes[i].setVisible(false);
  this.remove(transitionBoxes[i]);
  transitionBoxes[i] = null;
 }
 
 
 /** Remove all buttons from display. **/
 
 private void removeAllButtons(int index)
 {
  // All five lengths are evaluated whatever index is asked for, so every array must already exist;
  // setupPanel's addAllButtons guarantees this.
  int[] n = {
   transitionButtons.length,
   actionButtons.length,
   conditionButtons.length,
   outputButtons.length,
   transitionBoxes.length };
  for(int i=0; i<n[index]; i++) {
   // Kind 4 is the next-state boxes; kinds 0 to 3 are buttons.
   if(index==4) removeBox(index, i);
   else removeButton(index, i);
  }
 }


 /** Remove all buttons from the display. **/

 private void removeAllButtons()
 {
  for(int i=0; i<5; i++) {
   removeAllButtons(i);
  }
 }

 /** Add a button. **/

 private void addButton(int index, int[] type)
 {
  // type holds: array slot and mnemonic index, the 0-based number shown in the label, an unused
  // value, and the when group 0 to 2 that selects the label prefix.
  int i = type[0];
  int k = type[1];
  int in = type[2];
  String[] whenType = { "Entrance", "Repeated", "Exit" };
  String when = whenType[type[3]];
  // The slot is decoded later as mnemonic % 256, so it must stay below 256. Example: the action
  // condition button at slot 7 gets 2*256+7 = 519.
  int mnemonic = index*256 + i;
  if(index==0) transitionButtons[i] = new JButton("Transition "+(k+1));
  if(index==1) actionButtons[i] = new JButton(when+" Action "+(k+1));
  if(index==2) conditionButtons[i] = new JButton("Conditions ");
  if(index==3) outputButtons[i] = new JButton("Outputs ");
  JButton[] button = {
   index==0 ? transitionButtons[i] : null,
   index==1 ? actionButtons[i] : null,
   index==2 ? conditionButtons[i] : null,
   index==3 ? outputButtons[i] : null };
  button[index].setMnemonic(mnemonic);
  button[index].addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent evt) {
    buttonActionPerformed(evt);
   }
  });
  this.add(button[index]);
 }


 /** Add a box. **/

 private void addBox(int index, int[] type)
 {
  int i = type[0];
  // The box's item order matches state indexes, so its selected index can be stored directly as
  // the next state.
  transitionBoxes[i] = new JComboBox(getStates());
  transitionBoxes[i].setVisible(false);
  // The box name carries the transition index that boxActionPerformed parses back.
  transitionBoxes[i].setName(""+i);
  transitionBoxes[i].addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent evt) {
    boxActionPerformed(evt);
   }
  });
  this.add(transitionBoxes[i]);
 }


 /** Add all buttons. **/

 public void addAllButtons(int index)
 {
  switch(index)
  {
   case 0:
    transitionButtons = new JButton[fsmState.getNtransitions()];
    for(int k=0; k<fsmState.getNtransitions(); k++) {
     addButton(0, new int[] {k, k, 0, 0});
    }
    break;
   case 1:
    // Buttons go in the slot of the action's own index, while the label counts within its group.
    // Example with when values [2,1,2]: slot 0 is "Repeated Action 1", slot 1 "Entrance Action 1",
    // slot 2 "Repeated Action 2".
    actionButtons = new JButton[fsmState.getNactions()];
    for(int j=0; j<3; j++) {
     int index1 = 0;
     int[] type1 = {1, 2, 3};
    int[] action = type1;
    for(int i=0; i<fsmState.getNactions(); i++) {
     FsmMultipleConditions mcd = fsmState.getAction(i).getMultipleConditions();
     int[] type2 = {i, index1, 1, action[j]-1};
     // An action whose when value is not 1, 2 or 3 gets no button and its slot stays null;
     // displayState skips it by the same test.
     if(mcd.getWhen() == action[j]) {
      addButton(1, type2);
      index1++;
     }
    }
   } // for(int j=0; j<3; j++)
   break;
   case 2:
   // Sized for both kinds: transition condition buttons fill the first slots, action condition
   // buttons the rest.
   conditionButtons = new JButton[fsmState.getNtransitions() + fsmState.getNactions()];
   for(int i=0; i<fsmState.getNtransitions(); i++) {
    addButton(2, new int[] {i, i, 0, 0});
   }
   for(int j=0; j<3; j++) {
    int index1 = 0;
    int[] type1 = {1, 2, 3};
    int[] action = type1;
    for(int i=0; i<fsmState.getNactions(); i++) {
     FsmMultipleConditions mcd = fsmState.getAction(i).getMultipleConditions();
     int[] type2 = {i, index1, 1, action[j]-1};
     if(mcd.getWhen() == action[j]) {
      // Shifts the slot, and so the mnemonic index, past the transitions. buttonActionPerformed
      // undoes this by subtracting the transition count.
      type2[0] += fsmState.getNtransitions();
      addButton(2, type2);
      index1++;
     }
    }
   }
   break;
   case 3:
   outputButtons = new JButton[fsmState.getNactions()];
   for(int j=0; j<3; j++) {
    int index1 = 0;
    int[] type1 = {1, 2, 3};
    int[] action = type1;
    for(int i=0; i<fsmState.getNactions(); i++) {
     FsmMultipleConditions mcd = fsmState.getAction(i).getMultipleConditions();
     int[] type2 = {i, index1, 1, action[j]-1};
     if(mcd.getWhen() == action[j]) {
      addButton(3, type2);
      index1++;
     }
    }
   }
   break;
   case 4:
   transitionBoxes = new JComboBox[fsmState.getNtransitions()];
   for(int i=0; i<fsmState.getNtransitions(); i++) {
    addBox(4, new int[] {i, i, 0, 0});
   }
   break;
   default:
  }
 }


 /** Add all buttons to display. **/

 public void addAllButtons()
 {
  for(int i=0; i<5; i++) {
   addAllButtons(i);
  }
 }


 /** Action to be performed with a button is pressed. **/

 public void buttonActionPerformed(ActionEvent evt)
 {
  JButton button = (JButton)evt.getSource();
  Rectangle rec = button.getBounds();
  // The popup is anchored at the horizontal centre of the button's bottom edge, in panel
  // coordinates.
  int x = rec.x + rec.width / 2;
  int y = rec.y + rec.height;
  int mn = button.getMnemonic();
  // Example: mnemonic 519 gives kind 2 (condition button) and index 7. With 5 transitions, index 7
  // refers to action 2.
  int index = mn / 256;
  int i = mn % 256;
  switch(index)
  {
   case 0:
    popupTransitionCommands(fsmState.getTransition(i), x, y);
   break;
   case 1:
    popupActionCommands(fsmState.getAction(i), x, y);
   break;
   case 2:
    if(i<fsmState.getNtransitions()) {
     popupConditionCommands(fsmState.getTransition(i).getMultipleConditions(), x, y);
    } else {
     i -= fsmState.getNtransitions();
     popupConditionCommands(fsmState.getAction(i).getMultipleConditions(), x, y);
    }
   break;
   case 3:
    popupOutputCommands(fsmState.getAction(i), x, y);
   break;
   // The save and delete buttons only print a message.
   case 4:
    System.out.println("Not Yet Implemented");
   break;
   case 5:
    System.out.println("Not Yet Implemented");
   break;
   default:
  }
 }


 /** Popup commands when the button "Transition N_I" is pressed. **/

 private void popupTransitionCommands(FsmTransition fsmTransition, int x, int y)
 {
  JPopupMenu popup = new JPopupMenu();
  JMenuItem jmiRem = new JMenuItem("Remove Transition ");
  JMenu jmiCopy = new JMenu("Copy Transition To ");
  // The name carries the transition's index for itemActionPerformed, which strips the 16-character
  // prefix.
  jmiRem.setName("RemoveTransition"+fsmTransition.getIndex());
  jmiRem.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent evt) {
    itemActionPerformed(evt);
   }
  });
  popup.add(jmiRem);
  popup.add(jmiCopy);
  for(int i=0; i<fsmState.getNtransitions(); i++) {
   if(i != fsmTransition.getIndex()) {
    JMenuItem item = new JMenuItem("Transition "+(i+1));
    // Encodes source*256+target. Example: copying transition 2 onto transition 5 gives
    // "CopyTransition517".
    item.setName("CopyTransition"+(fsmTransition.getIndex()*256+i));
    item.addActionListener(new ActionListener() {
     public void actionPerformed(ActionEvent evt) {
      itemActionPerformed(evt);
     }
    });
    jmiCopy.add(item);
   }
  }
  popup.show(this, x, y);
 }


 /** Popup commands when the button "Action N_I" is pressed. **/

 private void popupActionCommands(FsmAction fsmAction, int x, int y)
 {
  JPopupMenu popup = new JPopupMenu();
  JMenuItem jmiRem = new JMenuItem("Remove Action ");
  JMenu jmiCopy = new JMenu("Copy Action To ");
  // The remove item is named like the others but gets no listener here, so choosing it does
  // nothing.
  jmiRem.setName("RemoveAction"+fsmAction.getIndex());
  popup.add(jmiRem);
  popup.add(jmiCopy);
  for(int i=0; i<fsmState.getNactions(); i++) {
   if(i != fsmAction.getIndex()) {
    JMenuItem item = new JMenuItem("Action "+(i+1));
    // Same source*256+target encoding as transition copies, with a 10-character prefix.
    item.setName("CopyAction"+(fsmAction.getIndex()*256+i));
    item.addActionListener(new ActionListener() {
     public void actionPerformed(ActionEvent evt) {
      itemActionPerformed(evt);
     }
    });
    jmiCopy.add(item);
   }
  }
  popup.show(this, x, y);
 }


 /** Popup commands when the button "Conditions " is pressed. **/

 private void popupConditionCommands(FsmMultipleConditions mcd, int x, int y)
 {
  JPopupMenu popup = new JPopupMenu();
  JMenuItem jmiView = new JMenuItem("View Conditions");
  JMenuItem jmiEdit = new JMenuItem("Edit Conditions");
  JMenu jmiList = new JMenu("List Conditions");
  JMenu jmiAtch = new JMenu("Attach Conditions To Fsm");
  // The number comes from the condition set's own index. itemActionPerformed reads a negative
  // value as an action's set and a non-negative one as a transition's.
  jmiView.setName("ViewConditions"+mcd.getIndex());
  if(isEditable) {
   jmiView.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     itemActionPerformed(evt);
    }
   });
  }
  jmiEdit.setName("EditConditions"+mcd.getIndex());
  if(isEditable) {
   jmiEdit.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     itemActionPerformed(evt);
    }
   });
  }
  popup.add(jmiView);
  popup.add(jmiEdit);
  popup.add(jmiList);
  popup.addSeparator();
  popup.add(jmiAtch);
  // Lists each condition by its toString text. These items' names start with "Condition", which
  // matches no branch in itemActionPerformed.
  for(int i=0; i<mcd.getNconditions(); i++) {
   String str = mcd.getCondition(i).toString();
   JMenuItem item = new JMenuItem(str);
   item.setName("Condition"+i);
   item.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     itemActionPerformed(evt);
    }
   });
   jmiList.add(item);
  }
  popup.show(this, x, y);
 }


 /** Popup commands when the button "Outputs " is pressed. **/

 private void popupOutputCommands(FsmAction fsmAction, int x, int y)
 {
  JPopupMenu popup = new JPopupMenu();
  JMenuItem jmiView = new JMenuItem("View Outputs");
  JMenuItem jmiEdit = new JMenuItem("Edit Outputs");
  JMenu jmiList = new JMenu("List Outputs");
  jmiView.setName("ViewOutputs"+fsmAction.getIndex());
  if(isEditable) {
   jmiView.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     itemActionPerformed(evt);
    }
   });
  }
  jmiEdit.setName("EditOutputs"+fsmAction.getIndex());
  if(isEditable) {
   jmiEdit.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     itemActionPerformed(evt);
    }
   });
  }
  popup.add(jmiView);
  popup.add(jmiEdit);
  popup.add(jmiList);
  for(int i=0; i<fsmAction.getNoutputs(); i++) {
   FsmOutput fsmOutput = fsmAction.getOutput(i);
   String str = "Output "+(i+1)+" : "+fsmOutput.getDesc();
   JMenuItem item = new JMenuItem(str);
   item.setName("Output"+i);
   item.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     itemActionPerformed(evt);
    }
   });
   jmiList.add(item);
  }
  popup.show(this, x, y);
 }


 /** Action to be performed when a button in the popup menu is pressed. **/

 public void itemActionPerformed(ActionEvent evt)
 {
  JMenuItem menuItem = (JMenuItem)evt.getSource();
  String name = menuItem.getName();
  // Dispatch is by name prefix. Each substring offset equals its prefix's length, so the rest
  // parses as the encoded number; a malformed number throws NumberFormatException.
  if(name.startsWith("RemoveTransition")) {
   String nStr = name.substring(16);
   int k = Integer.parseInt(nStr);
   int[] indexes = {k};
   // The three transition-related component sets are removed while their arrays still have the old
   // lengths. They are rebuilt after deleteTransitions so the slots match the new count.
   removeAllButtons(0);
   removeAllButtons(2);
   removeAllButtons(4);
   fsmState.deleteTransitions(indexes);
   addAllButtons(0);
   addAllButtons(2);
   addAllButtons(4);
   fsmBuilder.defineFsmTree();
   repaint();
  } else if(name.startsWith("CopyTransition")) {
   String nStr = name.substring(14);
   int k = Integer.parseInt(nStr);
   // Example: 517 splits into source 2 and target 5. copy is called on the target with the source
   // as argument.
   int i = k / 256;
   int j = k % 256;
   FsmTransition ti = fsmState.getTransition(i);
   FsmTransition tj = fsmState.getTransition(j);
   tj.copy(ti);
  } else if(name.startsWith("RemoveAction")) {
   String nStr = name.substring(12);
   int k = Integer.parseInt(nStr);
  } else if(name.startsWith("CopyAction")) {
   String nStr = name.substring(10);
   int k = Integer.parseInt(nStr);
   int i = k / 256;
   int j = k % 256;
   FsmAction ai = fsmState.getAction(i);
   FsmAction aj = fsmState.getAction(j);
   aj.copy(ai);
  } else if(name.startsWith("ViewConditions")) {
   String nStr = name.substring(14);
   int k = Integer.parseInt(nStr);
   FsmMultipleConditions mcd = null;
   // Negative values map to actions as -k-1, so -1 is action 0 and -3 is action 2. k is then moved
   // past the transitions to find that action's condition button.
   if(k<0) {
    k = -k - 1;
    mcd = fsmState.getAction(k).getMultipleConditions();
    view[4] = fsmState.getAction(k).getIndex();
    k += fsmState.getNtransitions();
   } else {
    mcd = fsmState.getTransition(k).getMultipleConditions();
    view[1] = fsmState.getTransition(k).getIndex();
   }
   // Places the dialog in screen coordinates just below the centre of the condition button, using
   // the panel's on-screen origin.
   Rectangle rec = conditionButtons[k].getBounds();
   int x = getLocationOnScreen().x + rec.x + rec.width / 2;
   int y = getLocationOnScreen().y + rec.y + rec.height;
   JDialog jd = new JDialog();
   JScrollPane jsp = new JScrollPane();
   // The dialog shows a read-only ConditionsPanel sharing the same view array, with view slot 1 or
   // 4 set just above.
   ConditionsPanel cp = new ConditionsPanel(fsmBuilder, mcd, view, false, width, height);
   jsp.getViewport().add(cp);
   jd.getContentPane().add(jsp);
   jd.pack();
   jd.setLocation(x, y);
   jd.setVisible(true);
  } else if(name.startsWith("EditConditions")) {
   String nStr = name.substring(14);
   int k = Integer.parseInt(nStr);
   FsmMultipleConditions mcd = null;
   if(k<0) {
    k = -k - 1;
    mcd = fsmState.getAction(k).getMultipleConditions();
    view[4] = fsmState.getAction(k).getIndex();
    k += fsmState.getNtransitions();
   } else {
    mcd = fsmState.getTransition(k).getMultipleConditions();
    view[1] = fsmState.getTransition(k).getIndex();
   }
  } else if(name.startsWith("ViewOutputs")) {
   String nStr = name.substring(11);
   int k = Integer.parseInt(nStr);
   // outputButtons is indexed by action index, so k selects both the button used for placement and
   // the action.
   Rectangle rec = outputButtons[k].getBounds();
   int x = getLocationOnScreen().x + rec.x + rec.width / 2;
   int y = getLocationOnScreen().y + rec.y + rec.height;
   FsmAction fsmAction = fsmState.getAction(k);
   JDialog jd = new JDialog();
   JScrollPane jsp = new JScrollPane();
   view[4] = fsmAction.getIndex();
   OutputsPanel op = new OutputsPanel();
   jsp.getViewport().add(op);
   jd.getContentPane().add(jsp);
   jd.pack();
   jd.setLocation(x, y);
   jd.setVisible(true);
  } else if(name.startsWith("EditOutputs")) {
   String nStr = name.substring(11);
   int k = Integer.parseInt(nStr);
   FsmAction fsmAction = fsmState.getAction(k);
   view[4] = fsmAction.getIndex();
  }
 }


 /** Action to be performed when a transition box item is selected. **/

 public void boxActionPerformed(ActionEvent evt)
 {
   JComboBox jcb = (JComboBox)evt.getSource();
   String nStr = jcb.getName();
   int index = Integer.parseInt(nStr);
   // The box name gives the transition, and the selected position is the state index because
   // getStates orders names by index.
   fsmState.getTransition(index).setNextState(jcb.getSelectedIndex());
 }


 /** Action to be performed when a name selection is entered. **/

 public void nameActionPerformed(ActionEvent arg)
 {
  // Works on the combo's current item, typed or picked. The builder's display entry is found
  // through view slot 0, and the state object is renamed as well, before the tree is rebuilt.
  String name = (String)nameBox.getSelectedItem();
  fsmBuilder.getDisplay().getStateDisplay(view[0]).setName(name);
  fsmState.setName(name);
  fsmBuilder.defineFsmTree();
  repaint();
 }


 /** Update Number of Transitions. **/

 public void updateNtransitions(int n)
 {
  // A positive difference appends transitions. A negative one deletes the highest indexes: going
  // from 5 to 3 deletes {3, 4}.
  int diff = n - fsmState.getNtransitions();
  if(diff==0) return;
  // Removal must happen before the state changes, because removeAllButtons walks the old array
  // lengths. The re-add afterwards sizes the arrays from the new count.
  removeAllButtons(0);
  removeAllButtons(2);
  removeAllButtons(4);
  if(diff>0) {
   fsmState.addTransitions(diff);
  } else {
   int[] indexes = new int[-diff];
   for(int i=0; i<-diff; i++) {
    indexes[i] = n+i;
   }
   fsmState.deleteTransitions(indexes);
  }
  addAllButtons(0);
  addAllButtons(2);
  addAllButtons(4);
 }


 /** Update Number of Actions. **/

 public void updateNactions(int when, int n)
 {
  // The target count applies to one when group only; other groups are untouched.
  int diff = n - getNactions(when);
  if(diff==0) return;
  removeAllButtons(1);
  removeAllButtons(2);
  removeAllButtons(3);
  if(diff>0) {
   // The last diff actions are taken as the new ones and given the requested when value. Example:
   // adding 2 repeated actions to 4 existing actions sets when 2 on actions 5 and 4.
   fsmState.addActions(diff);
   for(int i=0; i<diff; i++) {
    int k = fsmState.getNactions() - i - 1;
    fsmState.getAction(k).getMultipleConditions().setWhen(when);
   }
  } else {
   int[] indexes = new int[-diff];
   int index = 0;
   // Scans from the end, collecting the latest actions of this group in descending order. Example:
   // when values [1,2,1,1] with entrance reduced from 3 to 1 gives indexes {3, 2}.
   for(int i=fsmState.getNactions()-1; i>=0 && index<-diff; i--) {
    if(fsmState.getAction(i).getMultipleConditions().getWhen() == when) {
     indexes[index] = i; index++;
    }
   }
   fsmState.deleteActions(indexes);
  }
  addAllButtons(1);
  addAllButtons(2);
  addAllButtons(3);
 }


 /** Returns the number of actions of the given type. **/

 private int getNactions(int t)
 {
  // Counts actions whose condition set's when value equals t; actions with other values are not
  // counted in any group.
  int n = 0;
  for(int i=0; i<fsmState.getNactions(); i++) {
   if(fsmState.getAction(i).getMultipleConditions().getWhen() == t) {
    n++;
   }
  }
  return n;
 }


 /** Action to be performed when a number of transitions is entered. **/

 public void nTransFieldActionPerformed(ActionEvent evt)
 {
  // Non-numeric text throws NumberFormatException out of the listener before anything changes.
  // After an update, the tree is rebuilt and the panel repainted, and the text is selected for the
  // next entry.
  int n = Integer.parseInt(nTransField.getText());
  updateNtransitions(n);
  fsmBuilder.defineFsmTree();
  repaint();
  nTransField.selectAll();
 }


 /** Action to be performed when a number of entrance actions is entered. **/

 public void nInActsFieldActionPerformed(ActionEvent evt)
 {
  int n = Integer.parseInt(nInActsField.getText());
  updateNactions(1, n);
  fsmBuilder.defineFsmTree();
  repaint();
  nInActsField.selectAll();
 }


 /** Action to be performed when a number of repeated actions is entered. **/

 public void nRepActsFieldActionPerformed(ActionEvent evt)
 {
  int n = Integer.parseInt(nRepActsField.getText());
  updateNactions(2, n);
  fsmBuilder.defineFsmTree();
  repaint();
  nRepActsField.selectAll();
 }


 /** Action to be performed when a number of exit actions is entered. **/

 public void nOutActsFieldActionPerformed(ActionEvent evt)
 {
  int n = Integer.parseInt(nOutActsField.getText());
  updateNactions(3, n);
  fsmBuilder.defineFsmTree();
  repaint();
  nOutActsField.selectAll();
 }


 /** Returns the names of all the states. **/

 public String[] getStates()
 {
  // Position i holds state i's display name. This indexing is what lets the next-state boxes store
  // selected indexes directly.
  String[] p = new String[fsmBuilder.getFsm().getNstates()];
  for(int i=0; i<fsmBuilder.getFsm().getNstates(); i++) {
   p[i] = new String(fsmBuilder.getDisplay().getStateDisplay(i).getName());
 }
  return p;
 }

}
