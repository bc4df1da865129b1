/*
 * Builds a scrollable Swing dialog that either lists one FSM's input and output descriptions or
 * sets two FSMs side by side, and lets the user replace either FSM by picking a repository name or
 * a local file. setupDialog rebuilds the whole grid from the shared fsms and dsps arrays. The
 * combo box callback loads a new emulator and display into one slot of those arrays and then calls
 * setupDialog again. The two FSM-name boxes carry their slot number as their component name, which
 * the callback parses to decide which slot to replace.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/*
 * Displays dynamically created panels with unknown content.
 * They also need to be scrolled. ==> Decoration panel ScrollPane/GridLayout.
 * The who, what, when are stored in fsms[] and dsps[].
 */
public class CompareFsmDialog extends JDialog {	
	// Dynamic Dialog Fields
	public static final int COMPARE_OPERATION = 1;
	public static final int NEST_FSM_OPERATION = 2;
	public static final int DISPLAY_OPERATION = 3;
	/**
	 * Only DISPLAY_OPERATION switches to the two-column layout; COMPARE_OPERATION alone puts Local
	 * File System at the top of the name lists, and any other value puts Empty there.
	 */
	private int operation = COMPARE_OPERATION;
	/**
	 * Slot 0 is the left FSM and slot 1 the right; dsps holds the matching display data at the
	 * same index.
	 */
	private FsmEmulator fsms[] = null;
	private FsmDisplay   dsps[] = null;
	/**
	 * Refreshed on each setupDialog call from slot 1, so it reflects the last rebuild.
	 */
	private String fsmName = null;
	
	private final JFileChooser fileChooser = new JFileChooser();
	private AbstractAction action = null;
	private Font font = null;
	
	// Dynamic Dialog Constructors
	public CompareFsmDialog(){}
	public CompareFsmDialog(int operation, FsmEmulator[] fsms, FsmDisplay[] dsps){		
		this.operation = operation;
		this.fsms = fsms;
		this.dsps = dsps;
		setupDialog();
	}
	/**
	 * Slot 1 starts null, so its column shows empty lists until the user picks an FSM there.
	 */
	public CompareFsmDialog(int operation, FsmEmulator fsm){		
		this.operation = operation;
    	this.fsms = new FsmEmulator[2];
    	this.dsps = new FsmDisplay[2];
    	fsms[0] = fsm;
    	dsps[0] = new FsmDisplay();
    	dsps[0].init(fsm.getNstates());
		setupDialog();
	} 
	
	// Setup Dynamic Dialog
	private void setupDialog(){
		// Must be set before box and field run, since both apply it to every widget.
		font = new Font(getFont().getName(),Font.BOLD,10);
		action = new AbstractAction(){public void actionPerformed(ActionEvent e){ action(e); }};
		
		boolean display = (operation == DISPLAY_OPERATION);
		// With zero rows the grid grows downward and fills row by row, so every group of add calls
		// below must supply exactly one component per column, e.g. box, label, box in compare
		// mode.
		JPanel vp = new JPanel(new GridLayout( 0, (display? 2 : 3) )); // do not bound number of rows
		JScrollPane pane = new JScrollPane(vp);

		// setup state names
		if(!display) vp.add(box("0",fsms[0].getName(),getItems(fsms[0],dsps[0],false,-1),"",200,20));
		// The label is enabled and listens too, but action ignores any source that is not a combo
		// box.
		if(!display) vp.add(field("field","Selected Fsms","",200,20));
		if(!display) vp.add(box("1",(fsms[1] == null? "" : fsms[1].getName()),getItems(fsms[1],dsps[1],false,-2),"",200,20));
		if(fsms[1] != null) fsmName = fsms[1].getName();
		
		// setup inputs
		String[] t = FsmDefinitions.INPUT_NAMES;
		for(int n = 0; n < t.length; n++){
			// Named -1, which falls outside the 0..1 range action uses for repository loads.
			vp.add(box("-1","",getItems(fsms[0],dsps[0],true,n),"",200,20));
			vp.add(field("field",t[n] + " Inputs","",200,20));
			if(!display) vp.add(box("-1","",getItems(fsms[1],dsps[1],true,n),"",200,20));
		}

		// setup outputs
		t = FsmDefinitions.OUTPUT_NAMES;
		for(int n = 0; n < t.length; n++){
			vp.add(box("-1","",getItems(fsms[0],dsps[0],false,n),"",200,20));
			vp.add(field("field",t[n] + " Outputs","",200,20));
			if(!display) vp.add(box("-1","",getItems(fsms[1],dsps[1],false,n),"",200,20));
		}
		
		// removeAll before adding means each rebuild replaces the old grid rather than stacking
		// under it, and pack resizes to the new content.
		setTitle(title());
        getContentPane().removeAll();
		getContentPane().add(pane);
        pack();
	}
	private String title(){
		String s = "";
		try{
			// Any exception here leaves the title empty.
			s = (operation == DISPLAY_OPERATION)? "Contents Of " + (fsms[0] == null? "Empty" : fsms[0].getName()) :
			"Compare " + (fsms[0] == null? "Empty" : fsms[0].getName()) + " And " + (fsms[1] == null? "Empty" : fsms[1].getName());
		} catch(Exception e){}
		
		return s;
	}

	// Dialog elements
	public JTextField field(String name, String val, String toolTip, int width, int height){
		JTextField book = new JTextField(val);
		// An empty name disables the field and skips attaching the listener.
		boolean enabled = !"".equals(name)? true : false;
		book.setFont(font);
		book.setEnabled(enabled);
	    book.setPreferredSize(new Dimension(width,height));
	    book.setName(name);
		book.setToolTipText(toolTip);
		if(enabled) book.addActionListener(action);
		return book;
	}
	public JComboBox box(String name, String sel, String[] items, String toolTip, int width, int height){
		JComboBox book = items == null? new JComboBox() : new JComboBox(items);
		book.setFont(font);
	    book.setPreferredSize(new Dimension(width,height));
		book.setName(name);
		book.setSelectedItem(sel);
		book.setToolTipText(toolTip);
		// The listener is attached after the initial selection, so building the dialog does not
		// itself trigger a load.
		book.addActionListener(action);
		book.setEnabled(!"".equals(name)? true : false);
		return book;
	}
	
	private void action(ActionEvent e){
		if(!(e.getSource() instanceof JComboBox)) return;
		
		JComboBox book = (JComboBox)e.getSource();
		// Only combo boxes reach this parse, and all of them are named with integers.
		int index = Integer.parseInt(book.getName().trim());
		String st = (String)book.getSelectedItem(); 
		
		// Build FsmEmulator and FsmDisplay
		if(st.startsWith("Local File System")){
			try{
				if(fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
					File file = fileChooser.getSelectedFile(); 
					
					// Choose type of scratch file
					if(file.getName().endsWith(".txt")){
						FileInputStream is = new FileInputStream(file);
						FsmParseDialog fd = new FsmParseDialog();
						int nc = 0;
						// The whole file is read into one string in 16-byte chunks before parsing.
						byte[] buff = new byte[16];
						StringBuffer sb = new StringBuffer(); 
						while((nc = is.read(buff)) != -1) sb.append(new String(buff, 0, nc));
						String scratch = sb.toString();
						is.close();

						FsmEmulator afsm = fd.parseFsm(scratch);			
		                FsmDisplay adsp = new FsmDisplay();
		                adsp.init(afsm.getNstates());
		        
						fsms[index] = afsm;
						dsps[index] = adsp;

					} else {
	    				XmlParser parser = new XmlParser();		
	    				FsmEmulator	afsm = new FsmEmulator();
	    				FsmDisplay bfdsp = new FsmDisplay();    							
	    				afsm.init();
	    				bfdsp.init();
	    				parser.read(file, afsm, bfdsp);
	    				fsms[index] = afsm;
	    				dsps[index] = bfdsp;
					}
				}
			} catch(Exception ex){ JOptionPane.showMessageDialog(this,ex); }
			// Runs whether or not a file was chosen, reapplying names to whatever the slot now
			// holds, then rebuilds the grid.
			setupDisplayNames(fsms[index],dsps[index]);
			setupDialog();
			return;
		} else if(index >= 0 && index <= 1){
			// Build FsmEmulator and FsmDisplay
			try{
				// The repository returns two rows: row 0 expands into the emulator and row 1 into
				// its display, both from offset 0.
				double[][] memory = (double[][])FsmEmulator.serverInterface.getFsmData("Fsm:All:" + st);
				FsmEmulator afsm = new FsmEmulator();
				afsm.expand(memory[0],0);
				afsm.setName(st);
                FsmDisplay adsp = new FsmDisplay();
                adsp.expand(memory[1],0);
				fsms[index] = afsm;
				dsps[index] = adsp;
				
			} catch(Exception ex){ JOptionPane.showMessageDialog(this,ex); }
			setupDisplayNames(fsms[index],dsps[index]);
			setupDialog();
			return;
		} 
	}

	private String[] getItems(FsmEmulator afsm, FsmDisplay adsp, boolean bInput, int index){
		String[] items = new String[0]; 

		// Build items
		if(afsm == null || adsp == null || (index < 0 && operation == DISPLAY_OPERATION)) return items;
		try{
			switch(index){
			case -2: // All Fsm Names
			case -1: // Local File Option
				// Read off Fsm names already stored in the repository
				String[] names = (String[])FsmEmulator.serverInterface.queryRepository("Fsm Names",null);
				items = new String[names.length + 1];
				// The first entry is the local-file choice in compare mode, and Empty otherwise.
				items[0] = operation == COMPARE_OPERATION? "Local File System" : "Empty";
				for(int n = 0; n < names.length; n++) items[n + 1] = names[n].trim();		
				break;
			default:
				// Read off Input/Output description 	
				items = getTypes(afsm,adsp,bInput,-1 - index);				
			}
		} catch(Exception e){ }  		
		return items;
	}
	
	private String[] getTypes(FsmEmulator afsm, FsmDisplay adsp, boolean bInput, int index){
		double[][] t = new double[1024][];
		int nb = 0;		
		Object[] items = FsmDefinitions.queryObject(afsm,bInput,index);
		String[] none = new String[]{"Empty"};

		String[] desc = new String[items.length];
	    for(int n = 0; n < items.length; n++){
	    	// Each item is treated as an FsmInput, or else as an FsmOutput, and its description
	    	// becomes the list entry.
	    	desc[n] = items[n] instanceof FsmInput? 
	    			((FsmInput)items[n]).getDesc() : ((FsmOutput)items[n]).getDesc();
	    }	    	
		// The empty case is handled here because unique reads its first element.
		return desc.length == 0? none : unique(desc);
	}
	private void setupDisplayNames(FsmEmulator fsm, FsmDisplay dsp){
		// Use indices to restore names 		
		try{
			// Restore output and input names
			for(int n = 0; n < fsm.getNstates(); n++){ 
				FsmState state = fsm.getState(n);
				String[] name = dsp.getStateDisplay(n).getOutputNames();
			    int[] nameIndex = dsp.getStateDisplay(n).getOuputNameIndex();
			    for(int m = 0; name != null && m < name.length; m++){
			    	// Each output name has a triple: action index, output index, alias index; an
			    	// alias index of -1 sets the plain name.
			    	int[] index = new int[]{nameIndex[3*m+0],nameIndex[3*m+1],nameIndex[3*m+2]};
			    	if(index[2] == -1) state.getAction(index[0]).getOutput(index[1]).setName(name[m]); // Regular COL alias
			    	else state.getAction(index[0]).getOutput(index[1]).setName(index[2],name[m]);  // Indexed   COL alias
			    }
				name = dsp.getStateDisplay(n).getInputNames();
			    nameIndex = dsp.getStateDisplay(n).getInputNameIndex();
			    for(int m = 0; name != null && m < name.length; m++){
			    	// Each input name has five values: transition, condition, action, output and
			    	// input index. The first non-negative of transition and condition picks the
			    	// target, e.g. {-1, 2, 4, 0, 1} names input 1 of condition 2 of action 4.
			    	int[] index = new int[]{nameIndex[5*m+0],nameIndex[5*m+1],nameIndex[5*m+2],nameIndex[5*m+3],nameIndex[5*m+4]};
			    	if(index[0] >= 0) 			state.getTransition(index[0]).getMultipleConditions().getCondition(index[1]).getInput(index[4]).setName(name[m]);  // Transition inputs
			    	else if(index[1] >= 0) 		state.getAction(index[2]).getMultipleConditions().getCondition(index[1]).getInput(index[4]).setName(name[m]);   // Action Condition inputs 
			    	else						state.getAction(index[2]).getOutput(index[3]).getFunction().getInput(index[4]).setName(name[m]);                // Action Expression inputs
			    }
			}
		} catch(Exception ex){ ex.printStackTrace(); }	
	}
	
	private String[] unique(String[] s){
		Vector v = new Vector();
		// Keeps the first occurrence of each entry in its original order before sorting.
		for(int n = 0; n < s.length; n++) if(!v.contains(s[n])) v.add(s[n]);
		
		// Sorts by the integer inside the parentheses unless the first entry starts with Random or
		// lacks a usable pair of parentheses. For example, numeric order puts Gate (9) before Gate
		// (10), where plain string order would reverse them.
		if(s[0].startsWith("Random") || s[0].indexOf("(") < 0 || s[0].indexOf(")") < 1){
		    Collections.sort(v);
		} else {
			Collections.sort(v,new Comparator(){
				public int compare(Object o1, Object o2) {
					String[] s = new String[]{(String)o1,(String)o2};
					int[] index = new int[]{s[0].indexOf("("),s[0].indexOf(")"),s[1].indexOf("("),s[1].indexOf(")")};
					int c[] = new int[]{0,0};
					try{
						c[0] = Integer.parseInt(s[0].substring(index[0] + 1,index[1]).trim());
						c[1] = Integer.parseInt(s[1].substring(index[2] + 1,index[3]).trim());
					}catch(Exception e){}
					return c[0] - c[1];
				}
			});
		}
		
		// No blanks
		s = new String[v.size()];
		for(int n = 0; n < s.length; n++) s[n] = ((String)v.get(n)).trim();		
		return s;
	}
	
	/**
	 * Returns slot 1's name as of the last rebuild, or null if slot 1 has never been filled.
	 */
	public String getNextFsm(){
		return fsmName;
	}
}
