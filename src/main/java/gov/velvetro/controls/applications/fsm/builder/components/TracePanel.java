/*
 * Shows a running FSM emulator's activity as a fixed-size Swing trace table. fsmStatistics writes
 * rows into preallocated cells: one row per run of outputs from the same action, then one row for
 * a transition. Each row holds a clock time, a "State N" label, an "Action N" or "Trans T to S"
 * label, and output results. Hovering a cell parses those labels back into zero-based indices and
 * builds an id string to fetch the emulator object. The What and Desc fields then show its name,
 * its conditions or its output expression. The Pause and Resume buttons forward their command to
 * the global action.
 */
package gov.velvetro.controls.applications.fsm.builder.components;

import gov.velvetro.controls.applications.fsm.client.display.FsmDisplay;
import gov.velvetro.controls.applications.fsm.emulator.FsmBase;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.emulator.FsmStatistics;
import gov.velvetro.controls.applications.fsm.emulator.FsmUtilities;
import gov.velvetro.controls.applications.fsm.emulator.action.FsmAction;
import gov.velvetro.controls.applications.fsm.emulator.condition.CompareData;
import gov.velvetro.controls.applications.fsm.emulator.condition.FsmCondition;
import gov.velvetro.controls.applications.fsm.emulator.condition.FsmMultipleConditions;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmOutput;
import gov.velvetro.controls.applications.fsm.emulator.transition.FsmTransition;
import gov.velvetro.controls.applications.fsm.interfaces.FsmClientInterface;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class TracePanel extends BasePanel implements FsmClientInterface
{
  /**
   * Fixed capacity of the table model; rows are never added, so shift frees space when a batch
   * would go past this count.
   */
  public final int MAX_ROWS = 4096;
  
  /**
   * Index of the next free row; fsmStatistics advances it and shift resets it to MAX_ROWS/2.
   */
  private int      rowCount = 0;
  private long     lastTime = -1;

  private final FsmEmulator fsm;
  private final FsmDisplay  dsp;

  private final JTable table;

  public TracePanel(FsmEmulator fsm, FsmDisplay dsp, AbstractAction global)
  {
    this.fsm    = fsm;
    this.dsp    = dsp;
    this.global = global;

    map   = new HashMap<>();

    Object[] os = setupTable();

    // setupTable returns the row array and the header together, unpacked here by position.
    table = new JTable((Object[][])os[0], (String[])os[1]);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // Hovering, not clicking, fills the What and Desc fields.
    table.addMouseMotionListener(new MouseMotionAdapter() { public void mouseMoved(MouseEvent e) { moved(e); } } );

    action  = new AbstractAction() { public void actionPerformed(ActionEvent e) { action(e); }  };

    setupPanel();
  }
  
  private void setupPanel()
  {
    setLayout(new BorderLayout() ); 

    GridBagConstraints constraints = new GridBagConstraints();

    JPanel bp = new JPanel(); bp.setLayout(new GridBagLayout());

    constraints.fill    = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;

    bp.add(button("Pause"  , "Pause", "", 100, 20, Color.black, Color.red)   , grid(constraints,  0, 2, 0));
    bp.add(button("Resume" , "Resume", "", 100, 20, Color.black, Color.green), grid(constraints,  2, 2, 0));

    constraints.weightx = 0.5;

    bp.add(field("What",  "", "", 450, 20, Color.black, Color.white), grid(constraints,  4, 9, 0));
    bp.add(field("Desc",  "", "", 650, 20, Color.black, Color.white), grid(constraints,  0, 13, 1));

    add(bp, BorderLayout.NORTH); 

    add(new JScrollPane(table), BorderLayout.CENTER);

    table.setFillsViewportHeight(true);

    revalidate();
    repaint();    
  }

  private Object[] setupTable()
  {
    int maxOutputs = 0;

    // The widest action sets how many Output columns exist; the 8 here matches the leading 8 of
    // the action ids built in what and description.
    for(FsmBase action: FsmUtilities.query(fsm, 8))
    {
      maxOutputs = Math.max(maxOutputs, ((FsmAction)action).getNoutputs());
    }

    String[]   header = new String[3+maxOutputs];
    String[][] rows   = new String[MAX_ROWS][header.length];

    header[0] = "Time";
    header[1] = "State";
    header[2] = "What";

    for(int col=0; col < maxOutputs; col++)
    {
      header[3+col] = "Output "+(col+1);
    }

    // Every cell starts as an empty string so value() can cast and trim any cell, and hovering an
    // unused row yields empty text.
    for(int row=0; row < rows.length; row++)
    for(int col=0; col < rows[row].length; col++)
    {
      rows[row][col] = "";
    }

    return(new Object[] { rows, header });
  }

  private void action(ActionEvent e)
  {
    Object source = e.getSource();

    // The button's name, not its label, picks the global command.
    if( source instanceof JButton)
    {
      String name = ((JButton)source).getName().trim();
      if(name.startsWith("Pause"))
      {
	global("Pause"); 
      }
      else if(name.startsWith("Resume"))
      {
	global("Resume");
      }
    }    
  }

  /**
   * Only fsmStatistics writes to the trace; these callbacks leave the table untouched.
   */
  public void fsmStarted(int job)
  {
  }

  public void fsmEnded(int job)
  {
  }

  public void fsmTransition(int job, int transition)
  {
  }

  public void fsmOutput(String what, MatrixData matrix)
  {
  }

  public void fsmStatistics(FsmStatistics stats)
  {
    try
    {
      // This first pass only counts rows: for outputs whose action indices are 0,0,1, delta is 1,
      // so the outputs need 2 rows, plus 1 if there is a transition.
      int    prevOut = -1;
      int    delta   =  0;
      int    n       = rowCount;

      for(FsmStatistics.Output output: stats.getOutputs())
      {
	int out[] = FsmUtilities.resolve(output.id);

	delta += (prevOut == -1 || out[3] == prevOut ? 0 : 1);

	prevOut = out[3];
      }

      if(!stats.getOutputs().isEmpty())
      {
	n += (delta +1);
      }

      if(!stats.getTransition().isEmpty())
      {
	n += 1;
      }

      // A single shift keeps the newer half and frees MAX_ROWS/2 rows before anything is written.
      if(n > MAX_ROWS)
      {
        shift();
      }

      prevOut = -1;

      for(FsmStatistics.Output output: stats.getOutputs())
      {
	int out[] = FsmUtilities.resolve(output.id);
	    
	// A non-empty error text wins, then a non-zero error code shown in hex, else the result value.
	String errorText = !"".equals(output.errorText) ? output.errorText : 
	  output.error != 0 ? "0x"+Integer.toHexString(output.error) : ""+output.result;

	// Outputs stay on one row while the action index out[3] repeats; a new action moves down one
	// row, and each output lands in column 3 + out[4].
	rowCount += (prevOut == -1 || out[3] == prevOut ? 0 : 1);

	prevOut = out[3];

	table.getModel().setValueAt(time(output.time), rowCount, 0);
	table.getModel().setValueAt("State "+(out[2]+1), rowCount, 1);
	table.getModel().setValueAt("Action "+(out[3]+1), rowCount, 2);
	table.getModel().setValueAt(errorText, rowCount, 3+out[4]);
      }

      // Steps past the last output row so the transition gets a row of its own.
      rowCount += stats.getOutputs().isEmpty() ? 0 : 1;
      
      if(!stats.getTransition().isEmpty())
      {
	// Only the first transition of the batch is recorded.
	FsmStatistics.Transition transition = stats.getTransition().get(0);

	int out[] = FsmUtilities.resolve(transition.id);

	table.getModel().setValueAt(time(transition.time), rowCount, 0);
	table.getModel().setValueAt("State "+(out[2]+1), rowCount, 1);
	// This label is later split on spaces: word 1 is the transition number and word 3 is the
	// target state.
	table.getModel().setValueAt("Trans "+(out[3]+1)+" to "+(transition.nextState+1), rowCount, 2);

	rowCount += 1;
      }
    }
    catch(Exception e)
    {
    }
  }

  private String time(long t)
  {
    // t is moved to the local time zone, then split as milliseconds, so 3,723,000 in UTC gives
    // s = 3, m = 2, h = 1.
    t += java.util.TimeZone.getDefault().getOffset(t);
    long s  = (t/1000) % 60;
    long m  = ((t/1000)/60) % 60;
    long h  = (((t/1000)/60)/60) % 24;

    return(digits2(h)+":"+digits2(m)+":"+digits2(s));
  }

  private String digits2(long x)
  {
    // Pads to two digits, so 7 gives "07" and 12 stays "12".
    return(x < 10 ? "0"+x : ""+x);
  }

  private void moved(MouseEvent e)
  {
    String what = "";
    String desc = "";

    try
    {
      // Any failure in lookup or parsing below is caught, leaving both strings empty, so the
      // fields clear.
      int row    = table.rowAtPoint(e.getPoint());
      int column = table.columnAtPoint(e.getPoint());

      String value = value(row, column);

      what = what(row, column, value);
      desc = description(row, column, value);
    }
    catch(Exception ex)
    {
    }

    ((JTextField)map.get("What")).setText(what);
    ((JTextField)map.get("Desc")).setText(desc);
  }

  private String what(int row, int column, String value)
  {
    String what = "";

    if(!"".equals(value))
    {
      if(column == 1)
      {
	// "State 3".substring(5) gives " 3", so i is 3; labels are 1-based, so the list index is 2.
	int i = Integer.parseInt(value.substring(5).trim());    
	what = dsp.getStates().get(i-1).getName();
      }
      else if(column == 2 && value.startsWith("Action"))
      {
	int i = Integer.parseInt(value(row, 1).substring(5).trim());    
	// "Action 4".substring(6) gives " 4", so j is 4.
	int j = Integer.parseInt(value(row, 2).substring(6).trim());    

	// Positions 2, 3 and 4 of the id hold the zero-based state, action and output indices, the
	// same fields resolve returns in out[2] to out[4].
	String id = "8:8:"+(i-1)+":"+(j-1)+":"+0+":"+0;

	FsmAction action = (FsmAction)FsmUtilities.getBase(fsm, id);

	// getWhen is 1-based, hence the minus one into the WHEN labels.
	String what_when = CompareData.WHEN[action.getConditions().getWhen()-1]; 

 	what = "Action "+what_when;
      }
      else if(column == 2)
      {
	// "Trans 2 to 5" splits into Trans, 2, to, 5, so word 3 gives target state 5.
	int i = Integer.parseInt(value.trim().split(" ")[3].trim());   
        what = "Transition to "+dsp.getStates().get(i-1).getName();
      }
      else
      {
	int i = Integer.parseInt(value(row, 1).substring(5).trim());    
	int j = Integer.parseInt(value(row, 2).substring(6).trim());    

	String id = "64:8:"+(i-1)+":"+(j-1)+":"+(column-3)+":"+0;

	FsmOutput output = (FsmOutput)FsmUtilities.getBase(fsm, id);

	// Shows the output's destination assigned the logged result.
	what = output.getDestination().toString()+" = "+value;
      }
    }

    return(what);
  }

  private String description(int row, int column, String value)
  {
    String description = "";

    if(!"".equals(value))
    {
      if(column == 1)
      {
      }
      else if(column == 2 && value.startsWith("Action"))
      {
	int i = Integer.parseInt(value(row, 1).substring(5).trim());    
	int j = Integer.parseInt(value(row, 2).substring(6).trim());    

	String id = "8:8:"+(i-1)+":"+(j-1)+":"+0+":"+0;

	FsmAction action = (FsmAction)FsmUtilities.getBase(fsm, id);

	description = description(action.getConditions());
      }
      else if(column == 2)
      {
	int i = Integer.parseInt(value(row, 1).substring(5).trim());    
	// Word 1 of "Trans 2 to 5" is the transition number, here 2.
	int j = Integer.parseInt(value(row, 2).split(" ")[1].trim());    

	String id = "4:4:"+(i-1)+":"+(j-1)+":"+0+":"+0;
        
	FsmTransition transition = (FsmTransition)FsmUtilities.getBase(fsm, id);

	description = description(transition.getConditions());
      }
      else
      {
	int i = Integer.parseInt(value(row, 1).substring(5).trim());    
	int j = Integer.parseInt(value(row, 2).substring(6).trim());    

	String id = "64:8:"+(i-1)+":"+(j-1)+":"+(column-3)+":"+0;

	FsmOutput output = (FsmOutput)FsmUtilities.getBase(fsm, id);

	// The output's expression text, with input placeholders then swapped for the names of their
	// sources.
	description = output.getFunction().getExpression().trim();

	for(int k=0; k < output.getFunction().getNinputs(); k++)
	{
	  // Placeholder x.1 becomes the first input's source, x.2 the second, and so on up to
	  // getNinputs.
	  description = description.replace("x."+(k+1), output.getFunction().getInputs().get(k).getSource().toString());
	}

	String text = "";

	// Join the expression lines, skipping comment lines
	for(String line: description.split("\n"))
	{
	  // The separator is added only once text is non-empty, so "a\n// c\nb" becomes "a ; b".
	  String separator = "".equals(text) ? "" : " ; ";
	  text += (line.trim().startsWith("//") ? "" : separator + line);
	}

	description = text;
      }
    }

    return(description);
  }

  private String description(FsmMultipleConditions conditions)
  {
    // With one condition or none, no operation word is shown; with two or more, the 1-based
    // operation picks a word from OPERATIONS.
    String like = conditions.getConditions().size() <= 1 ? "" : " "+CompareData.OPERATIONS[conditions.getOperation()-1];

    // Operation 1 prints "( TRUE )" before any listed conditions.
    String description = "IF"+(conditions.getOperation() == 1 ? " ( TRUE ) " : like);

    for(FsmCondition c: conditions.getConditions())
    {
      // Each condition is shown as its first input's source, the comparison from OPERATION, then
      // its second input's source.
      description += (" ( "+c.getInputs().get(0).getSource().toString()+
		      CompareData.OPERATION[c.getOperation()-1]+" "+
		      c.getInputs().get(1).getSource().toString()+" ) ");
    }

    return(description);
  }

  private String value(int row, int col)
  {
    // The cast relies on every cell holding a String, which setupTable and the writers keep.
    return(((String)(table.getModel().getValueAt(row, col))).trim());    
  }
  
  // Moves the newer half of the rows to the top and clears the rest
  private void shift()
  {
    int cols = table.getColumnCount();

    // Row 2048 moves to row 0 and row 4095 to row 2047, keeping the newest half in order.
    for(int row=0; row < MAX_ROWS/2; row++)
    for(int col=0; col < cols; col++)
    {
      String value = value(row+MAX_ROWS/2, col);

      table.getModel().setValueAt(value, row, col);
      // Cleared cells hold a space, which value() trims to "", so hovering treats them as empty.
      table.getModel().setValueAt(" "  , row+MAX_ROWS/2, col);
    }

    rowCount = MAX_ROWS/2;
  }
}
