/*
 * Modeless dialog that builds a function-style FsmAction for one state and action of an
 * FsmEmulator. A combo box picks one of three function kinds, and each pick rebuilds the parameter
 * panel with that kind's labelled integer fields. Pressing Enter in a field stores its value as
 * the offset, entry count, rows or columns. The text area supplies the user expression used by two
 * of the output kinds. The caller attaches an action to OK with add, and that action can call
 * setupFunction, which copies the current action and appends outputs built by setOutput from the
 * stored parameters.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.tools.FsmEmulator.FsmAction;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.FsmFunction;
import gov.velvetro.controls.tools.FsmEmulator.FsmOutput;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class CreateFunctionDialog extends JDialog
    {
    private FsmEmulator fsmEmulator = null;
    private int stateIndex = 0;
    private int actionIndex = 0;
    
    private int functionId = 0;
    private int offset = 0;
    /**
     * The parameter fields start by showing 0 for the offset and 1 for the others, matching these
     * defaults.
     */
    private int nEntries = 1;
    private int nRows = 1;
    private int nCols = 1;
    private AbstractAction action = null;
    
    //
    // Dialog Elements
    //
    private JLabel label = new JLabel("Function");
    private JComboBox box = null;
    
    private JPanel parameterPanel = null;
    private JScrollPane scrollPane = null;
    
    private JTextArea area = null;
    
    private JButton okButton = null;
    private JButton cancelButton = null;
    
    /**
     * The list order sets functionId: 0, 1 and 2 select the cases in setupParameterPanel and
     * setupFunction.
     */
    public String[] names = {"Y[m x n] (i) = F( X )","Y = F( X[m x n] (i) )","Running Average"};
    
    public CreateFunctionDialog()
        {
        super();
        }
    
    /**
     * Builds and shows the dialog right away; JDialog() is modeless, so control returns and the
     * caller can then attach the OK action with add.
     */
    public CreateFunctionDialog(FsmEmulator fsmEmulator, int stateIndex, int actionIndex)
        {
        super();
        
        this.fsmEmulator = fsmEmulator;
        this.stateIndex = stateIndex;
        this.actionIndex = actionIndex;
        
        setupDialog();
        }
    
    private void setupDialog()
        {
        JPanel topPanel = new JPanel();
        
        topPanel.setLayout(null);
        
        box = new JComboBox(names);
        box.addActionListener(new ActionListener()
             {
             public void actionPerformed(ActionEvent evt)
                 { boxActionPerformed(evt); }
             });
        
        topPanel.setPreferredSize(new Dimension(400,30));
        label.setBounds(5,5,200,20);
        box.setBounds(205,5,150,20);
        topPanel.add(label);
        topPanel.add(box);
        
        setupParameterPanel();
        
        //
        // Y=F(x)
        //
        
        area = new JTextArea("y = (x.1 + x.2)");
        scrollPane = new JScrollPane(area);
        scrollPane.setPreferredSize(new Dimension(400,40));
        
        JPanel bottomPanel = new JPanel();
        
        bottomPanel.setLayout(new BorderLayout());
        okButton = new JButton("OK");
        okButton.setName("OK");
        cancelButton = new JButton("CANCEL");
        cancelButton.setName("CANCEL");
        // Only CANCEL gets a listener here; OK does nothing until add supplies an action.
        cancelButton.addActionListener(new ActionListener()
		    {
		    public void actionPerformed(ActionEvent evt)
		        { buttonActionPerformed(evt); }
		    });
        
        bottomPanel.add(okButton,BorderLayout.WEST);
        bottomPanel.add(cancelButton,BorderLayout.EAST);
        
        getContentPane().setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));
        getContentPane().add(topPanel);
        getContentPane().add(parameterPanel);
        getContentPane().add(scrollPane);
        getContentPane().add(bottomPanel);
        
        pack();
        setVisible(true);
        }
    
    /**
     * The local names array hides the public combo labels. Any functionId outside 0 to 2 yields an
     * empty panel.
     */
    private void setupParameterPanel()
        {
        String[] names = null;
        
        JLabel labels[] = null;
        JTextField fields[] = null;
        
        switch(functionId)
            {
            case 0: // Y[m x n] (i) = F( X )
        	    names = new String[]{"ScratchPad Offset","Number Of Entries","Number Of Output Rows","Number Of Output Columns"};
        	    break;
        		
            case 1: // Y = F( X[m x n] (i) )
        	    names = new String[]{"ScratchPad Offset","Number Of Entries","Number Of Input Rows","Number Of Input Columns"};
        	    break;
        		
            case 2: // Running Average
        	    names = new String[]{"ScratchPad Offset","Number Of Entries"};
                break;
        	
            default:
        	    break;
            	
            }
        
        int itemCount = (names==null?0:names.length);
        
        // After the first call the same panel instance is cleared and refilled, so the reference
        // already placed in the content pane stays valid.
        boolean setupItems = (parameterPanel!=null);
        
        if(!setupItems)
            parameterPanel = new JPanel();
        
        parameterPanel.removeAll();
        parameterPanel.setLayout(null);
        // The height grows 20 per field plus a margin: 90 for four fields and 50 for two.
        parameterPanel.setPreferredSize(new Dimension(400,10+itemCount*20));
        
        labels = new JLabel[itemCount];
        fields = new JTextField[itemCount];
        
        for(int l=0 ; l<labels.length ; l++)
            {
            labels[l] = new JLabel(names[l]);
            labels[l].setBounds(5,5+l*20,200,20);
            fields[l] = new JTextField();
            fields[l].setBounds(205,5+l*20,50,20);
            // The field's name is its parameter slot, which fieldActionPerformed maps to offset,
            // entries, rows or columns.
            fields[l].setName(""+l);
            fields[l].setText(""+Math.min(l,1));
            fields[l].addActionListener(new ActionListener()
                 {
                 public void actionPerformed(ActionEvent evt)
                     { fieldActionPerformed(evt); }
                 });
            parameterPanel.add(labels[l]);
            parameterPanel.add(fields[l]);
            }
        }
    
    /**
     * Overloads add for an action rather than a component, and wires it to OK. It must run after
     * construction because okButton is created in setupDialog.
     */
    public void add(AbstractAction action)
        {
        this.action = action;
        okButton.addActionListener(action);
        }
    
    public void buttonActionPerformed(ActionEvent evt)
        {
        setVisible(false);
        dispose();
        }

    public void boxActionPerformed(ActionEvent evt)
        {
        JComboBox box = (JComboBox)evt.getSource();
        
        functionId = box.getSelectedIndex();
        
        setupParameterPanel();
        parameterPanel.repaint();
        // Re-packs so the dialog resizes to the new panel height.
        pack();
        }
    
    public void fieldActionPerformed(ActionEvent evt)
        {
        JTextField field = (JTextField)evt.getSource();
        
        int parameterId = Integer.parseInt(field.getName());
        // A value takes effect only on Enter; typing without pressing Enter leaves the stored
        // parameter unchanged.
        int parameterValue = Integer.parseInt(field.getText());
        
        field.selectAll();
        
        switch(parameterId)
            {
            case 0: 
            	offset = parameterValue;
            	break;
            case 1:
            	nEntries = parameterValue;
            	break;
            case 2:
            	nRows = parameterValue;
            	break;
            case 3:
            	nCols = parameterValue;
            	break;
            default:
            	break;
            }
        }
    
    /**
     * Works on a copy of the emulator's action, so the stored action is unchanged unless the
     * caller installs the result. New outputs are appended after the existing ones, starting at
     * index oIndex. Kind 0 uses setOutput templates 0 and 1, kind 1 uses 2 and 3, and running
     * average uses 0, 1 and 4.
     */
    public FsmAction setupFunction()
        {
        FsmAction thisAction = fsmEmulator.getState(stateIndex).getAction(actionIndex);
        FsmAction thatAction = new FsmAction(thisAction.getIndex());
        
        thatAction.init();
        thatAction.copy(thisAction);
        
        int oIndex = thatAction.getNoutputs();
        
        switch(functionId)
            {
            case 0: // Y[m x n] (i) = F( X )
            	thatAction.addOutputs(2);
            	thatAction.getOutput(oIndex).copy(setOutput(0,oIndex));
            	thatAction.getOutput(oIndex+1).copy(setOutput(1,oIndex+1));
            	break;
            case 1: // Y = F( X[m x n] (i) )
            	thatAction.addOutputs(2);
            	thatAction.getOutput(oIndex).copy(setOutput(2,oIndex));
            	thatAction.getOutput(oIndex+1).copy(setOutput(3,oIndex+1));
            	break;
            case 2: // Running Average
            	thatAction.addOutputs(3);
            	thatAction.getOutput(oIndex).copy(setOutput(0,oIndex));
            	thatAction.getOutput(oIndex+1).copy(setOutput(1,oIndex+1));
            	thatAction.getOutput(oIndex+2).copy(setOutput(4,oIndex+2));
            	break;
            default:
            	break;
            }
        
        return(thatAction);
        }
    
    private FsmOutput setOutput(int index, int outIndex)
        {
        FsmOutput thatOutput = new FsmOutput(outIndex);
        thatOutput.init();
        
        FsmFunction thatFunction = thatOutput.getFunction();
        
        String[] expressions = null;
        double[][] sourceInfo = null;
        double[] destinationInfo = null;
        
        // The offset plus the total element count. For example, offset 0, entries 2, rows 3 and
        // cols 4 give 24.
        int elementsToLastDestination = offset+nEntries*nRows*nCols;
        
        switch(index)
            {
            case 0:
        	// The limit goes into the expression text and the source and destination info; case 2
        	// reassigns this same variable, since all cases of a switch share one scope.
        	int limit = 5;
               
        	expressions = new String[]
                {
                "a = (((^ x.1) * x.1) eq 0)",
                "b = (tall (0 - (a * "+limit+")) (a * "+nRows+") (a * "+nCols+") ("+nRows+" * "+nCols+"))",
                "c = (tall 1 1 1 ("+nRows+" * "+nCols+" * "+nEntries+"))",
                "y = ((x.1 + b) % c)"
                };
            
            sourceInfo = new double[][]{{-limit,limit-1,1,elementsToLastDestination}};
            destinationInfo = new double[]{-(limit-1),limit-1,1, elementsToLastDestination};
            break;
            
            case 1:
            // Cases 1 and 3 use the user's text area expression and set only destination info, so
            // their functions get no inputs from this method.
            expressions = new String[]{area.getText()};
        	destinationInfo = new double[]{-5,nRows,nCols, elementsToLastDestination};
        	break;
            case 2:
            limit = 8;
        	expressions = new String[]
	            {
	            "a = (((^ x.1) * x.1) eq 0)",
	            "b = (tall (0 - (a * "+limit+")) (a * "+nRows+") (a * "+nCols+") ("+nRows+" * "+nCols+"))",
	            "c = (tall 1 1 1 ("+nRows+" * "+nCols+" * "+nEntries+"))",
	            "y = ((x.1 + b) % c)"
	            };
	        
            // Unlike case 0, the source and destination info here are fixed literals rather than
            // values derived from the limit.
            sourceInfo = new double[][]{{-5,4,1,elementsToLastDestination}};
            destinationInfo = new double[]{-4,4,1, elementsToLastDestination};
	        break;
            case 3:
            expressions = new String[]{area.getText()};
        	destinationInfo = new double[]{-8,nRows,nCols, elementsToLastDestination};
        	break;
            case 4:
            // Both the source extent and the divisor b use the element count N =
            // rows*cols*entries; with the example above, b is 24.
            sourceInfo = new double[][]{{-5,nRows*nCols*nEntries,1, elementsToLastDestination}};
            destinationInfo = new double[]{-4,1,1, elementsToLastDestination};
            expressions = new String[]
                {
                "a = ( mtx 1 "+(nRows*nCols*nEntries)+" 1 )",
      		    "b = ( 0 + "+(nRows*nCols*nEntries)+" )",
                "y = ( ( a * x.1 ) / b )"
                };
        	break;
            default:
        	    break;
            }
        
        // Adds only the shortfall between the wanted and existing expression counts, never a
        // negative number; a null list adds nothing.
        thatFunction.addExpressions((expressions==null?0:Math.max(expressions.length-thatFunction.getNexpressions(),0)));
        for(int ex=0 ; (expressions!=null)&&(ex<expressions.length) ; ex++)
            thatFunction.setExpression(ex,expressions[ex]);
        
        // Inputs are grown the same way, then each gets its source info row.
        thatFunction.addInputs((sourceInfo==null?0:Math.max(sourceInfo.length-thatFunction.getNinputs(),0)));
        for(int ix=0 ; (sourceInfo!=null)&&(ix<sourceInfo.length) ; ix++)
            thatFunction.getInput(ix).setSourceInfo(sourceInfo[ix]);
        
        thatOutput.setDestinationInfo(destinationInfo);
        
        return(thatOutput);
        }

    }
