/*
 * Shows a modal list of strings, filled from an array or from a query on the "adbs" database
 * server, and lets the user pick one entry. Typing in the text field selects the first entry that
 * contains the typed text. A single click copies the chosen entry into the field and shows its
 * position. Pressing OK or double-clicking writes the first eight characters of the selection into
 * the parent window's division name field and calls its startAction. Every reset overload replaces
 * the shared listContent array that the listeners read, then shows the dialog.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class ListDialog extends JDialog implements DbServer.Constants{
	private static final long serialVersionUID = 1L;

	/**
	 * The parent frame must be a D80MainWindow, because the OK handler casts it to that type to
	 * hand back the selection.
	 */
	public ListDialog(JFrame parentFrame){
		super(parentFrame,true);
		this.parentFrame=parentFrame;
		init();
	}// end of constructor
	
	/**
	 * Builds the layout once. The inner panel stacks the search field, the scrolling list and the
	 * count label. That panel sits above an option pane whose OK and Cancel clicks reach
	 * PropertyListener.
	 */
	private void init(){
		list=new JList();
		scrollPane = new JScrollPane(list);
		scrollPane.setAutoscrolls(true);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addMouseListener(new ListMouseListener());
		this.setSize(new Dimension(280,400));
		this.setLocationRelativeTo(this.parentFrame);
		
		contentPane.setLayout(new GridBagLayout());
	  inputField.setMinimumSize(new Dimension(100,20));
	  inputField.addKeyListener(new InputKeyListener());
	  
	  contentPane.add(inputField,new GridBagConstraints(0,0,1,1,0,0,
						GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	  contentPane.add(scrollPane,new GridBagConstraints(0,1,1,1,1,1,
		 					GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(4,4,4,4),10,10));
	  contentPane.add(numberLabel,new GridBagConstraints(0,2,1,1,0,0,
						GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	  
		Object[] options = {"OK", "Cancel"};
		optionPane  = new JOptionPane(null, JOptionPane.DEFAULT_OPTION,
											JOptionPane.OK_CANCEL_OPTION,
											 null, options,options[0]);
        optionPane.setPreferredSize(new Dimension(200,40));
        getContentPane().setLayout(new GridBagLayout());
        getContentPane().add(contentPane,new GridBagConstraints(0,0,1,1,1,1,
                        GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(4,4,4,4),0,0));
        getContentPane().add(optionPane,new GridBagConstraints(0,1,1,1,0,0,
                        GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(4,4,4,4),0,0));
        optionPane.setBorder(BorderFactory.createEmptyBorder());
        optionPane.addPropertyChangeListener(propertyListener);
	}// end of init
	
	/**
	 * Runs on every property change of the option pane, so any value other than OK simply hides
	 * the dialog.
	 */
	class PropertyListener implements PropertyChangeListener{
		public void propertyChange(PropertyChangeEvent e){
			Object selObject=optionPane.getValue();
			// Putting the value back to UNINITIALIZED_VALUE lets a later click on the same button
			// change the value again and fire a new event. The change this line makes also comes
			// back through this listener, and that pass only hides the dialog.
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
			
			// The double-click path sets this same "OK" literal, so it is handled here too.
			if(selObject=="OK"){
				if(list.isSelectionEmpty()){
					setVisible(false);
					return;
				}
				// Entries longer than eight characters are cut to their first eight, and shorter
				// ones are trimmed. For example, "DIVA01234  Main" becomes "DIVA0123".
				String divName=((String) list.getSelectedValue()).length()<8?((String) list.getSelectedValue()).trim():((String) list.getSelectedValue()).substring(0,8);
				if(divName!=null){
					((D80MainWindow)parentFrame).divNameTf.setText(divName);
					((D80MainWindow)parentFrame).startAction();
				}		
			}
			// Reached on OK with a selection and on any other value, so the dialog is hidden in
			// every case.
			setVisible(false);
		}// end of propertyChange
	}// end of class PropertyListener
	
	
	class InputKeyListener extends KeyAdapter{
		/**
		 * keyTyped fires before the character reaches the field, so the typed character is
		 * appended by hand. For example, a field holding "ab" plus a typed "c" searches for "ABC".
		 */
		public void keyTyped(KeyEvent e){ 
			if (e.isActionKey() ) return; 
			String tmp=(inputField.getText().trim()+e.getKeyChar()).toUpperCase();
			String matchStr=null;
			
			// The search is a plain substring test in list order, so the first entry containing
			// the text wins, even if the text falls in the middle of the entry.
			for(int i=0;i<listContent.length;i++){
				if(((String)listContent[i]).indexOf(tmp)!=-1){
					matchStr=(String) listContent[i];
					break;
				}// end of if
			}// end of for
			
			if(matchStr!=null) list.setSelectedValue(matchStr,true);
			
		}// end of keyTyped
	}// end of class InputKeyListener
	
	/**
	 * Returns each entry cut to at most eight characters, without trimming, or null before any
	 * reset has loaded content.
	 */
	public String[] getOptionList(){
		if(listContent==null) return null;
		
		String[] tmpStr=new String[listContent.length];		
		for(int i=0;i<tmpStr.length;i++){
				tmpStr[i]=((String) listContent[i]).length()<8?(String) listContent[i]:((String) listContent[i]).substring(0,8);
		}// end of for
		
		return tmpStr;
	}// end of getOptionList
	
	class ListMouseListener extends MouseAdapter{
		public void mouseClicked(MouseEvent e){
			if(e.getClickCount()==2){
				// Setting the value fires the pane's property change. The direct call with a null
				// event also runs the OK handling, and it is allowed because propertyChange never
				// reads its event.
				optionPane.setValue("OK");
				propertyListener.propertyChange(null);
			}// end of getClickCount
			
			if(e.getClickCount()==1){
				inputField.setText(((String) list.getSelectedValue()).length()<8?
											((String) list.getSelectedValue()).trim():
											((String) list.getSelectedValue()).substring(0,8).trim());			
				// Shows a one-based position. For example, the third of ten entries reads "3 of
				// Total 10".
				numberLabel.setText(""+(list.getSelectedIndex()+1)+" of Total "+listContent.length);							
			}// end of if
			
		}// end of mouse clicked event
	}// end of class ListMouseListener
	
	/**
	 * Shows the given entries as they are. A null or empty array gives a message box instead and
	 * leaves the dialog hidden.
	 */
	public void reset(Object[] content,String title){
		if( (content==null) || (content.length<=0)){
			JOptionPane.showMessageDialog(null,"No record matching your query exists.");
			setVisible(false);
			return ;
		}// end of if
				
		setTitle(title);
		listContent=content;
		list.setListData(listContent);
		numberLabel.setText("Total of "+listContent.length);
		setVisible(true);
	}// end of reset
	
	/**
	 * Builds each entry from the first column, trimmed, followed by every other column, each after
	 * eight spaces. For example, a row ("D1 ", "Name", "X") becomes "D1        Name        X". If
	 * the query fails, the stack trace is printed and the dialog is not shown.
	 */
	public void reset(String query,String title){
		CachedResultSet rs=null;
		setTitle(title);
   
   try{
			rs=DbServer.getDbServer("adbs").executeQuery(query);	
			if( (rs==null) || (rs.size()<=0)){
				JOptionPane.showMessageDialog(null,"No record matching your query exists.");
				setVisible(false);
				return ;
			}
			
			// The array is sized from rs.size(), and each next() fills one slot.
			listContent=new Object[rs.size()];
			
			int i=0;
			int ncol=rs.getColumnCount();
			while(rs.next()){
				listContent[i]=rs.getString(1).trim();
				for(int j=1;j<ncol;j++)
						listContent[i]=(String) listContent[i]+"        "+rs.getString(j+1);
				i++;			
			}// end of while
			list.setListData(listContent);
			rs=null;
			numberLabel.setText("Total of "+listContent.length);
			setVisible(true);		
		}catch(Exception e){e.printStackTrace();}
	}// end of reset
	
	/**
	 * When ignoreFlag is false this delegates to the three-argument form, which shows only the key
	 * column. Otherwise the one-based key column pindex comes first, followed by the other columns
	 * in order. For example, pindex 2 over (A, B, C) gives "B        A        C".
	 */
	public void reset(String query,String title,int pindex,boolean ignoreFlag){
		if(!ignoreFlag){
			reset(query,title,pindex);
			return ;
		}// end of if
		
		CachedResultSet rs=null;
		setTitle(title);
   
   try{
			rs=DbServer.getDbServer("adbs").executeQuery(query);	
			if( (rs==null) || (rs.size()<=0)){
				JOptionPane.showMessageDialog(null,"No record matching your query exists.");
				setVisible(false);
				return ;
			}// end of if
			
			listContent=new Object[rs.size()];
			
			int i=0;
			int ncount=rs.getColumnCount();
			while(rs.next()){
				listContent[i]=rs.getString(pindex).trim();
				for(int j=0;j<ncount;j++){
						if((j+1)!=pindex)
							listContent[i]=(String) listContent[i]+"        "+rs.getString(j+1);
				}// end of for
				i++;			
			}// end of while
			list.setListData(listContent);
			rs=null;
			numberLabel.setText("Total of "+listContent.length);
			setVisible(true);		
		}catch(Exception e){e.printStackTrace();}
	}// end of reset
	
	/**
	 * Lists only column pindex, one-based, as the raw object from getObject, with no trimming or
	 * joining.
	 */
	public void reset(String query,String title,int pindex){
		CachedResultSet rs=null;
		setTitle(title);
   
   try{
			rs=DbServer.getDbServer("adbs").executeQuery(query);	
			if( (rs==null) || (rs.size()<=0)){
				JOptionPane.showMessageDialog(null,"No record matching your query exists.");
				setVisible(false);
				return ;
			}// end of if
			
			listContent=new Object[rs.size()];
			
			int i=0;
			while(rs.next()){
				listContent[i]=rs.getObject(pindex);
				i++;			
			}// end of while
			list.setListData(listContent);
			rs=null;
			numberLabel.setText("Total of "+listContent.length);
			setVisible(true);		
		}catch(Exception e){e.printStackTrace();}
	}// end of reset
	
	private JPanel contentPane= new JPanel();
	private JOptionPane optionPane;
	private JFrame parentFrame;
	private JList list;
	private JScrollPane scrollPane;
	private JTextField inputField=new JTextField(12);
	private JLabel numberLabel=new JLabel();
	/**
	 * Null until a reset succeeds. It is shared by the key, mouse and OK handlers.
	 */
	private Object[] listContent;
	protected PropertyListener propertyListener=new PropertyListener();

} //end of class ListDialog
