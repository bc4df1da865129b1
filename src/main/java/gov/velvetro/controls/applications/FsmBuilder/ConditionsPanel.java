/*
 * Edits an FsmMultipleConditions model through absolutely positioned Swing widgets. A header row
 * holds a condition-count field and a combo box for how the conditions combine. Each condition
 * gets one row: a condition button, two input buttons and an operation combo. The widgets are
 * created hidden and are only placed and shown while painting. Changing the count or the combining
 * operation, or removing a condition, tears down every widget, changes the model and rebuilds the
 * arrays from the model's new count. An input button opens a dialog and records its choice in the
 * shared view array, and closing that dialog passes the input's source info to
 * ComputeThread.addInput.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.FsmEmulator.FsmCondition;
import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmMultipleConditions;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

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

@SuppressWarnings("serial")
public class ConditionsPanel extends JPanel
    {
    //
    // Conditions
    //
	private JLabel nCondsLabel = new JLabel("Number Of Conditions");
    private JLabel condOperLabel = new JLabel("Conditions Are");
    /**
     * Parsed only when the user presses Enter, through nConditionsActionPerformed; non-numeric
     * text makes Integer.parseInt throw NumberFormatException.
     */
    private JTextField nCondsField = new JTextField();
    /**
     * Operations are 1-based in the model, so selected index i stands for operation i+1.
     */
    private JComboBox condOperBox = new JComboBox(FsmDefinitions.MOPERATION_NAMES);

    //
    // Conditions
    //
    private JButton[] conditionButtons = null;
    /**
     * Holds two entries per condition, stored at index 2*condition+input, so condition 3 uses
     * slots 6 and 7.
     */
    private JButton[] inputButtons = null;
    /**
     * Each combo's component name is its condition index, which boxActionPerformed parses back to
     * find the condition.
     */
    private JComboBox[] operationBoxes = null;
    
    //
    // Attributes
    //
    private int[] view = null;
    
    private boolean isEditable = false;
    public int width = 0;
    public int height = 0;
    
    public FsmBuilder fsmBuilder = null;
    public FsmMultipleConditions fsmConditions = null;
    
    public ConditionsPanel()
        {
        super();
        }
    
    /**
     * The view array is shared with the caller and is written in place when an input button is
     * pressed; the model must be non-null because setupConditions reads it at once.
     */
    public ConditionsPanel(FsmBuilder fsmBuilder, FsmMultipleConditions fsmConditions, int view[], boolean isEditable, int width, int height)
        {
        this.fsmBuilder = fsmBuilder;
        this.fsmConditions = fsmConditions;
        this.view = view;
        this.isEditable = isEditable;
        this.width = width;
        this.height = height;
        setupConditions();
        }
    
    private void setupConditions()
        {
        // Null layout: every child is placed with setBounds, here for the header and in
        // drawConditions for the condition rows.
        this.setLayout(null);
        
    	nCondsLabel.setBounds(5,5,170,15);
        nCondsField.setBounds(180,5,50,15);
    	condOperLabel.setBounds(240,5,150,15);
        condOperBox.setBounds(410,5,80,20);
        
        nCondsField.setText(""+fsmConditions.getNconditions());
        nCondsField.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent evt)
                { nConditionsActionPerformed(evt); }
            });
            
        // Assumes the model's operation is at least 1, since it is turned into a 0-based combo
        // index.
        condOperBox.setSelectedIndex(fsmConditions.getOperation()-1);
        condOperBox.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent evt)
                { condBoxActionPerformed(evt); }
            });
        
        this.add(nCondsLabel);
        this.add(nCondsField);
        this.add(condOperLabel);
        this.add(condOperBox);
        this.setPreferredSize(new Dimension(width,height));
        
        addAllConditions();
        }
    
    /**
     * The widget arrays must already be sized by addAllConditions before this runs. Widgets start
     * hidden and stay invisible until drawConditions gives them bounds.
     */
    private void addCondition(int condition)
        {
        conditionButtons[condition] = new JButton("Condition "+(condition+1));
        conditionButtons[condition].setVisible(false);
        // Condition buttons use mnemonics from 0x0400 upward and input buttons use
        // 2*condition+input, which lets buttonActionPerformed tell the two kinds apart; the split
        // only holds while there are fewer than 512 conditions.
        conditionButtons[condition].setMnemonic(0x0400+condition);
        conditionButtons[condition].addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent evt)
                { buttonActionPerformed(evt); }
            });
        this.add(conditionButtons[condition]);
        
        for(int input=0 ; input<2 ; input++)
            {   
            int index = 2*condition+input;
            
            inputButtons[index] = new JButton(fsmConditions.getCondition(condition).getInput(input).getDesc());
            inputButtons[index].setVisible(false);
            inputButtons[index].setMnemonic(index);
            inputButtons[index].addActionListener(new ActionListener()
                {
                public void actionPerformed(ActionEvent evt)
                    { buttonActionPerformed(evt); }
                });
            this.add(inputButtons[index]);
            }
        operationBoxes[condition] = new JComboBox(FsmDefinitions.OPERATION_NAMES);
        operationBoxes[condition].setVisible(false);
        operationBoxes[condition].setName(""+condition);
        operationBoxes[condition].addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent evt)
                { boxActionPerformed(evt); }
            });
        this.add(operationBoxes[condition]);
        }
    
    /**
     * Assumes the widgets for this index exist; it drops them from the panel and nulls the slots.
     */
    private void removeCondition(int condition)
        {
        conditionButtons[condition].setVisible(false);
        this.remove(conditionButtons[condition]);
        conditionButtons[condition] = null;
            
        for(int input=0 ; input<2 ; input++)
            {   
            int index = 2*condition+input;
            
            inputButtons[index].setVisible(false);
            this.remove(inputButtons[index]);
            inputButtons[index] = null;
            }
        operationBoxes[condition].setVisible(false);
        this.remove(operationBoxes[condition]);
        operationBoxes[condition] = null;
        }
    
    private void addAllConditions()
        {
        // Always makes new arrays sized to the model's current count, which drops any earlier
        // references.
        conditionButtons = new JButton[fsmConditions.getNconditions()];
        inputButtons = new JButton[2*fsmConditions.getNconditions()];
        operationBoxes = new JComboBox[fsmConditions.getNconditions()];
        
        for(int condition=0 ; condition<fsmConditions.getNconditions() ; condition++)
            addCondition(condition);
        }
    
    /**
     * Walks the model's current count, so callers must run it before they change that count;
     * otherwise it would index past the arrays or leave widgets behind.
     */
    private void removeAllConditions()
        {
        for(int condition=0 ; condition<fsmConditions.getNconditions() ; condition++)
            removeCondition(condition);
        }
    
    public void paintComponent(Graphics g)
        {
        // Painting is skipped entirely while the builder reports work in progress.
        if((fsmBuilder!=null)&&(fsmBuilder.isInProgress()))
            return;
        
        super.paintComponent(g);
        drawConditions(g);
        }
    
    /**
     * Lays out and shows one row per condition on every paint, and refreshes input labels and
     * operation selections from the model. Columns fall at x = 5, 150, 300 and 360, with the first
     * input in column 1, the operation in column 2 and the second input in column 3. Rows start at
     * y = 45 below a separator at y = 40 and are 20 apart, so condition 2 sits at y = 65.
     */
    private void drawConditions(Graphics g)
        {
        Graphics2D g2 = (Graphics2D)g;
        
        int dY = 20;
        
        // Columns: condition button, first input, operation box, second input
        int[] x = new int[4];
        
        x[0] = 5;
        x[1] = x[0] + 145;
        x[2] = x[1] + 150;
        x[3] = x[2] + 60;
        
        int yorg = 40;
        int y = yorg+5;
        int xorg = 0;
        
        int wDraw = 140;
        int dDraw = 15;
        int cDraw = 50;
        
        g2.drawLine(xorg,yorg, xorg+width,yorg);
        
        for(int condition=0 ; condition<fsmConditions.getNconditions() ; condition++)
            {   
            conditionButtons[condition].setBounds(x[0],y,wDraw,dDraw);
            conditionButtons[condition].setVisible(true);
           
            for(int input=0 ; input<2 ; input++)
                {
                int index = 2*condition+input;
                inputButtons[index].setBounds(x[1+2*input],y,wDraw,dDraw);
                inputButtons[index].setText(fsmConditions.getCondition(condition).getInput(input).getDesc());
                inputButtons[index].setVisible(true);
                }
            
            operationBoxes[condition].setBounds(x[2],y,cDraw,dDraw);
            operationBoxes[condition].setSelectedIndex(fsmConditions.getCondition(condition).getOperation()-1);
            operationBoxes[condition].setVisible(true);
            
            y += dY;
            }
        }
    
    /**
     * Negative or zero targets are not rejected here. Growing appends conditions, and shrinking
     * deletes the trailing ones.
     */
    public void updateNconditions(int nConditions)
        {
        int delta = nConditions-fsmConditions.getNconditions();
        
        if(delta==0)
            return;
        
        // The old widgets are removed while the model still has its old count, because
        // removeAllConditions loops over that count.
        removeAllConditions();
        
        if(delta>0)
            {
            fsmConditions.addConditions(delta);
            }
        else
            {
            // Builds -delta consecutive indices starting at nConditions; going from 5 to 3
            // passes {3, 4}.
            int[] conditions = new int [-delta];
            for(int condition=0 ; condition<conditions.length ; condition++)
                conditions[condition] = nConditions+condition;
            fsmConditions.deleteConditions(conditions);
            }
        
        addAllConditions();
        }
    
    public void nConditionsActionPerformed(ActionEvent evt)
        {
        updateNconditions(Integer.parseInt(nCondsField.getText()));
        // Rebuilds the builder's tree after the count changes, then selects the field text so the
        // next entry replaces it.
        fsmBuilder.defineFsmTree();
        nCondsField.selectAll();
        repaint();
        }

    public void condBoxActionPerformed(ActionEvent evt)
        {
        int operation = condOperBox.getSelectedIndex()+1;
        
        // The remove, set and add steps run in this order so teardown uses the old count. The
        // field is then refreshed from the model's count after setOperation.
        removeAllConditions();
        
        fsmConditions.setOperation(operation);
        
        addAllConditions();
        
        nCondsField.setText(""+fsmConditions.getNconditions());
        repaint();
        }

    public void buttonActionPerformed(ActionEvent evt)
        {
        JButton button = (JButton)evt.getSource();
        
        Rectangle rect = button.getBounds();
        
        int x = rect.x + rect.width/2;
        int y = rect.y + rect.height;
        
        int m = button.getMnemonic();
        
        // Mnemonics below 0x0400 are input buttons. For example, mnemonic 5 decodes to condition
        // 2, input 1, while 0x0402 is the condition button for condition 2.
        if(m < 0x0400)
            {
            int condition = m/2;
            int input = m%2;
    
            fsmConditions.getCondition(condition).getInput(input);
            
            JDialog dialog = new JDialog();
            JScrollPane inputPane = new JScrollPane();
            // A negative model index selects view slots 5 and 6 for the condition and input;
            // otherwise the choice is written to slots 2 and 3.
            if(fsmConditions.getIndex()<0)
                {
                view[5] = condition;
                view[6] = input;
                }
            else
                {
                view[2] = condition;
                view[3] = input;
                }
            InputPanel panel = new InputPanel();
            x += getLocationOnScreen().x;
            y += getLocationOnScreen().y;
            
            inputPane.getViewport().add(panel);
            // Encodes the pair as 256*condition+input, so dialogWindowClosing can recover both
            // with /256 and %256; condition 1, input 1 gives 257.
            dialog.setName(""+(0x0100*condition+input));
            dialog.getContentPane().add(inputPane);
            dialog.pack();
            dialog.setLocation(x,y);
            dialog.addWindowListener(new WindowAdapter()
                {
                public void windowClosing(WindowEvent evt)
                    { dialogWindowClosing(evt); }
                });
            dialog.setVisible(true);
            }
        else
            {
            // Condition buttons open a popup menu instead of a dialog.
            FsmCondition fsmCondition = fsmConditions.getCondition(m-0x0400);
            
            popupConditionCommands(fsmCondition,x,y);
            }        
        }

    public void boxActionPerformed(ActionEvent evt)
        {
        JComboBox box = (JComboBox)evt.getSource();
        
        int condition = Integer.parseInt(box.getName());
        
        // Applies the combo choice to the model as soon as it is picked, mapping index i to
        // operation i+1.
        fsmConditions.getCondition(condition).setOperation(box.getSelectedIndex()+1);
        }

    /**
     * Menu item names carry their command: "Remove" plus the condition's index, or "Copy" plus
     * 256*source+target. The copy submenu leaves out the condition itself.
     */
    private void popupConditionCommands(FsmCondition fsmCondition, int x, int y)
        {
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem removeConditionItem = new JMenuItem("Remove Condition");
        JMenu copyConditionMenu = new JMenu("Copy Condition To");
        
        removeConditionItem.setName("Remove"+fsmCondition.getIndex());
        removeConditionItem.addActionListener(new ActionListener()
           {
           public void actionPerformed(ActionEvent evt)
               {
               itemActionPerformed(evt);
               }
           });
        
        popupMenu.add(removeConditionItem);
        popupMenu.add(copyConditionMenu);

        for(int c=0 ; c<fsmConditions.getNconditions() ; c++)
            {
            if(c==fsmCondition.getIndex())
                continue;
            
            JMenuItem menuItem = new JMenuItem("Condition "+(c+1));
            menuItem.setName("Copy"+(256*fsmCondition.getIndex()+c));
            menuItem.addActionListener(new ActionListener()
                {
                public void actionPerformed(ActionEvent evt)
                    {
                    itemActionPerformed(evt);
                    }
                });
                
            copyConditionMenu.add(menuItem);
            }
               
        popupMenu.show(this,x,y);
        }
    
    public void itemActionPerformed(ActionEvent evt)
        {
        JMenuItem item = (JMenuItem)evt.getSource();
        
        // Selected removeCondition
        
        String commandString = item.getName();
        if(commandString.startsWith("Remove"))
            {       
            // Strips the six-character "Remove" prefix to get the condition index.
            int index = Integer.parseInt(commandString.substring(6));
            int indices[] = {index};

            // Widgets are torn down before deleteConditions for the same count-ordering reason as
            // in updateNconditions.
            removeAllConditions();
            fsmConditions.deleteConditions(indices);
            addAllConditions();
            fsmBuilder.defineFsmTree();
            repaint();
            }
        
        // Selected copyCondition
        
        else if(commandString.startsWith("Copy"))
            {   
            // Decodes 256*source+target. For example, "Copy514" gives source 2 and target 2? No:
            // 514/256 = 2 and 514%256 = 2 only when they match; "Copy513" gives source 2, target
            // 1. Targets must stay below 256 for this to decode.
            int copyIndices = Integer.parseInt(commandString.substring(4));
            
            int source = copyIndices/256;
            int target = copyIndices%256;
            
            FsmCondition fsmCondition = fsmConditions.getCondition(source);
            
            // The target condition takes over the source's contents; the widgets are not rebuilt
            // and pick up the change on the next paint.
            fsmConditions.getCondition(target).copy(fsmCondition);
            }
        }
    
    public void dialogWindowClosing(WindowEvent evt)
        {
        JDialog dialog = (JDialog)evt.getSource();
        
        int mnemonic = Integer.parseInt(dialog.getName());
        int condition = mnemonic/256;
        int input = mnemonic%256;
        
        // Passes the chosen input's source info, together with the builder's cache, to
        // ComputeThread.addInput; this happens when the user closes the dialog, not through a
        // confirm button.
        ComputeThread.addInput(fsmConditions.getCondition(condition).getInput(input).getSourceInfo(),fsmBuilder.getCache());
        
        repaint();
        }
    }
