/*
 * Shows the charge-calculation parameters of the current group in a window. jbInit takes the group
 * from CRG, titles the window with its name, and adds a title label above the group's own
 * CalcParamPanel. An action stored in the action map under "ReadDbAction" rereads the parameters
 * from the database through the group and then refreshes the window.
 */
package gov.velvetro.controls.applications.crg;

import gov.velvetro.controls.applications.tevmtn.JFloatField;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import gov.velvetro.controls.tools.UserInterface.PackedGridLayout.PackedGridLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** 
    Allows user to see calculation constants for a group.
    **/
public class GroupCalcConstantsFrame extends JSimpleControlsFrame {

    private static final long serialVersionUID = 1L;

    public static final boolean  DEBUG=true;

    public static final int DEFAULT_FIELD_LENGTH=6;
    private Group g;
    private JFloatField paramF[];
    
    private ArrayList<Double> paramList=g.getCalcParamList();

    public GroupCalcConstantsFrame(){
	updateWindow();
    }

    /** Initialization of GUI */
    protected void jbInit(){
	g=CRG.getCurrentGroup();
	setTitle(g.getName()+" Calc Parameters");

	// The array length follows getNumCalcParams(), so a group with zero parameters gets an empty
	// array and the loop creates no fields.
	paramF=new JFloatField[g.getNumCalcParams()];
	for (int j=0;j<g.getNumCalcParams();j++) paramF[j]=makeFloatField();
	
	getContentPane().setLayout(new PackedGridLayout(0,1,0,15,3));
	((JPanel)getContentPane()).setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	
	JLabel titleLabel=new JLabel(this.getTitle(),JLabel.CENTER);
	titleLabel.setForeground(Color.BLUE);
	getContentPane().add(titleLabel);
	// getCalcParamPanel keeps one panel per group, removes its old components and rebuilds them,
	// so the values shown are those in the group's parameter list at this call.
	getContentPane().add(g.getCalcParamPanel());
	createActions();
    }

    private void createActions(){
	Action readDbAction=new AbstractAction(){

	    private static final long serialVersionUID = 1L;

	    public void actionPerformed(ActionEvent e){
		// readCalcDb logs a query error instead of throwing, so the window is refreshed even when
		// the read fails.
		g.readCalcDb();
		paramList=g.getCalcParamList();
		updateWindow();
	    }
	};
	getActionMap().put("ReadDbAction",readDbAction);
    }


    

    /** 
	Create a new read-only JFloatField widget holding the given value
	@return JFloatField
     */
    protected static JFloatField makeFloatField(Double value){
	JFloatField field=makeFloatField();
	field.setText(value.floatValue());
	return field;
    }

    /** 
	Create a new read-only JFloatField widget of the default field length
	@return JFloatField
     */
    protected static JFloatField makeFloatField(){
	JFloatField field=new JFloatField(DEFAULT_FIELD_LENGTH);
	field.setEditable(false);
	return field;
    }


    /**
     * getCalcParamPanel has already rebuilt the panel from the current list before updatePanel
     * runs, which does nothing in the base panel; pack then resizes the window to the new
     * contents.
     */
    private void updateWindow(){
	g.getCalcParamPanel().updatePanel();
	pack();
    }
    
}
