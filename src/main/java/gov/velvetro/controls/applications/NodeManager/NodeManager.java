/*
 * Edits two database tables in one Swing window: registration rows keyed by OAC name in the top
 * pane, and node info rows joined with acnet_node in the bottom pane, which can be swapped for a
 * sortable list of every registration. Every control sends a command string to one shared
 * ToolbarAction, which rewinds the two cached result sets and then dispatches to a field validator
 * or to a load, write, add or delete method. Loads keep the row in currentRS, through getOacnode
 * and packOacnode, or in currentD98, through packD98. Validators compare field text with those
 * rows to color each field black, blue or red. jbInit calls initD98, whose id-to-description maps
 * feed the combo boxes and the id lookups in the handlers and in writeD98Action, and each loaded
 * OAC name also goes into historyList for the back and forward buttons.
 */
package gov.velvetro.controls.applications.NodeManager;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.acnet.Rad50;
import gov.velvetro.controls.applications.D80.UnitDevice;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * The class is the frame, the owner of every widget and result-set field, and the home of all
 * handlers at once. The inner listener classes reach that state through the enclosing instance, so
 * each window has one set of fields. Queries and updates on T_REGISTRATION serve the top pane, and
 * those on T_ACNET serve the bottom pane.
 */
public class NodeManager extends JControlsFrame
    implements DbServer.Constants {
    private static final long serialVersionUID = 1L;

	/**
	 * Only the framework widgets are bound here. The two editor panes, their fields and the lookup
	 * maps are created in jbInit.
	 */
	public NodeManager() {
		
		getFrameWidget();

	}
	
	/**
	 * The framework's widgets are containers, and the label or button is their first child.
	 * status_field must be set here before any handler writes to it.
	 */
	void getFrameWidget() {

		 status_field = (JLabel) getWidget("Status").getComponents()[0];
	     // The start-up prompt is white. Handlers later rewrite the status line in black, blue or
	     // red, depending on whether a value was accepted, changed or rejected.
	     status_field.setText("Type an OAC name in node name field.");
	     status_field.setForeground(Color.white);
	     
	     // Only the enabled state of these two buttons is managed in this class, by
	     // checkBackForward, backAction and forwardAction. The steps themselves run when the
	     // backAction and forwardAction commands arrive.
	     bt_back=(JButton) getWidget("back").getComponents()[0];

	     bt_forward=(JButton) getWidget("forward").getComponents()[0];

	}
	
	/**
	 * Sets every top-pane field to one color. getOacnode resets them to black before loading a
	 * record.
	 */
	void setD92FieldColor(Color c){
		// tfGetOac is included, so a new lookup also clears an earlier red mark on the lookup
		// field. taAbstract and cbFront are left untouched because no handler ever colors them.
		tfGetOac.setForeground(c);
		tfOac.setForeground(c);
		tfRad50.setForeground(c);
		tfOasNode.setForeground(c);
		tfTestNode.setForeground(c);
		tfNode.setForeground(c);
		tfClassDecimal.setForeground(c);
		tfClassHex.setForeground(c);
		tfSubclassDecimal.setForeground(c);
		tfSubclassHex.setForeground(c);
		tfAlarm.setForeground(c);
		tfMailto.setForeground(c);
		tfFacility.setForeground(c);
	}

	/**
	 * One instance handles every button, field, combo box and check box in the frame. Dispatch is
	 * by action command string, so a command set in jbInit must match a branch here exactly, or
	 * the event does nothing. Text fields turn black when they equal the loaded record, blue when
	 * changed and accepted, and red when rejected. Labels and check boxes use lbGreen for
	 * unchanged and lbBlue for changed.
	 */
	class ToolbarAction extends AbstractAction {
	    private static final long serialVersionUID = 1L;

	    @Override
	    public void actionPerformed(ActionEvent event) {
	      // The command string decides the branch. Several fields share one command, and inside
	      // such a branch event.getSource() tells them apart, as in check_oac, check_node,
	      // check_class and check_subclass.
	      String actionCommand = event.getActionCommand();
	      pt("Action performed = " + actionCommand);
	      // Every action first moves both cached result sets back to their first row. The handlers
	      // read columns of the current row directly, and packD98 leaves currentD98 positioned by
	      // next().
	      if(currentRS!=null) currentRS.first();
	      if(currentD98!=null) currentD98.first();
	      
	      // All dispatching runs inside one try. An exception thrown by any handler, such as a
	      // parse error on a half-typed number or a missing row, is printed and ends the event.
	      // Colors and texts keep whatever the handler had already set before it threw.
	      try {
	              // Each matched branch returns at once, so one event runs at most one handler.
	              // The first group serves the buttons and named actions that act on a whole pane:
	              // switching the bottom view, modify, add, delete and detail.
	              if (actionCommand.equals("oacAction")) {
	                  oacAction();
	                  return;
	              }
	              if (actionCommand.equals("oacDetailAction")) {
	                  oacDetailAction();
	                  return;
	              }
	              if (actionCommand.equals("redirectionAction")) {
	                  redirectAction();
	                  return;
	              }
	              // Modify and add build their SQL from the current text of the top-pane fields
	              // and check the name for duplicates first; modify checks only when the name
	              // changed. Delete asks for confirmation instead.
	              if (actionCommand.equals("d92modify")) {
	                  actionD92Modify();
	                  return;
	              }
	              if (actionCommand.equals("d92add")) {
	                  actionD92Add();
	                  return;
	              }
	              if (actionCommand.equals("d92delete")) {
	                  actionD92Delete();
	                  return;
	              }
	              if (actionCommand.equals("d92detail")) {
	                  // This command comes both from the Show Detail button and from tf_nodeName.
	                  // The field looks the node up by its ACNET name; the button uses the OAC
	                  // name in tfOac.
	                  if(event.getSource()==tf_nodeName)
	                    oacD98DetailAction();
	                  else     
	                    oacDetailAction();
	                  return;
	              }
	              // Shows the registration list. The table is queried again on every request, even
	              // when the list is already visible.
	              if (actionCommand.equals("listAllAction")) {
	                  listAllAction();
	                  return;
	              }
	              // Read reloads the node whose name is typed in tf_nodeName. Unsaved bottom-pane
	              // edits are overwritten with the stored values, and the text colors go back to
	              // black.
	              if (actionCommand.equals("reloadD98")) {
	                  oacD98DetailAction();
	                  return;
	              }
	              // Write sends all bottom-pane values in one update and then reloads the node, so
	              // after a successful write every field shows the stored value again.
	              if (actionCommand.equals("writeD98")) {
	                  writeD98Action();
	                  return;
	              }
	              if(actionCommand.equals("webHelpD98")){
	                  // The browser window is created on the first Web Help request and kept in
	                  // simpleBrowser. Later requests reuse the same window and only reset its
	                  // address.
	                  if(simpleBrowser == null) simpleBrowser = new SimpleBrowser();
	                  // Opens the URL stored with the loaded node, not the text in tf_url, so an
	                  // unsaved URL edit is not followed. With no node loaded, currentD98 is null
	                  // and the exception goes to the catch below.
	                  simpleBrowser.resetURL(currentD98.getString("url"));
	                  return;
	              }
	              // check_oac keeps tfOac and tfRad50 in step. The field that fired is validated
	              // and converted, and the other field is rewritten from it. The resulting name is
	              // then looked up for duplicates before both fields are colored.
	              if (actionCommand.equals("check_oac")) {
	                  String s="";
	                  if (event.getSource() == tfOac) {
	                	  // Names are compared and encoded in upper case, so "abc" and "ABC" are
	                	  // the same name here and in the stored-name comparison below.
	                	  s = tfOac.getText().trim().toUpperCase();
	                	  // OAC names are capped at six characters. The cut text is written back
	                	  // so the field shows what was checked.
	                	  if(s.length() > 6){
	                		  s=s.substring(0,6);
	                		  tfOac.setText(s);
	                	  }
	                      // When the name is the loaded record's own, the stored Rad50 is restored
	                      // and both fields go black. Without this step checkExistingOAC would
	                      // find the record itself and report it as a duplicate.
	                      if(currentRS!=null &&
	                         s.equalsIgnoreCase(currentRS.getString("oafr_oacasc_name").trim()))
	                        {
	                    	  tfOac.setForeground(Color.BLACK);
	                    	  tfRad50.setForeground(Color.BLACK);
	                          tfRad50.setText(Integer.toHexString(currentRS.getInt("oafr_oacrname")).toUpperCase());
	                          return;
	                      }
	                      // Rad50 packs the text into the bytes read below. Only the first four
	                      // array entries are used to form the hex text.
	                      Rad50 rad=new Rad50(s);
	                      byte[] bb=rad.toByteArray();
	                      // The hex text lists the four Rad50 bytes from index 3 down to index 0.
	                      // Example: bytes {0x34, 0x12, 0x0B, 0x00} show as "000B1234".
	                      String s1 = Integer.toHexString(bb[3]&0xff);
	                      String s2 = Integer.toHexString(bb[2]&0xff);
	                      String s3 = Integer.toHexString(bb[1]&0xff);
	                      String s4 = Integer.toHexString(bb[0]&0xff);
	                      pt("s1=" + s1 + " s2=" + s2 + " s3=" + s3 + " s4=" + s4);
	                      // toHexString drops leading zeros, so one-digit bytes are padded to two
	                      // characters. Without the padding a byte such as 0x0B would print as "B"
	                      // and shift every byte after it.
	                      if (s1.length() == 1)
	                          s1 = "0" + s1;
	                      if (s2.length() == 1)
	                          s2 = "0" + s2;
	                      if (s3.length() == 1)
	                          s3 = "0" + s3;
	                      if (s4.length() == 1)
	                          s4 = "0" + s4;
	                      // The joined text always has eight digits, which is the only length the
	                      // hex path below converts back. A value written here can therefore be
	                      // entered again in tfRad50 unchanged.
	                      tfRad50.setText( (s1 + s2 + s3 + s4).toUpperCase());
	                      
	                  }
	                  else { // rad50 name
	                	  // Text from the hex field is trimmed and upper-cased, and only its first
	                	  // eight characters are kept.
	                	  s=tfRad50.getText().trim().toUpperCase();
	                	  // Eight hex digits make four bytes, the size the Rad50 constructor below
	                	  // takes.
	                	  if(s.length() > 8){
	                		  s=s.substring(0,8);
	                		  tfRad50.setText(s); 
	                	  }
	                	  if(!s.matches("(0x)?\\p{XDigit}{0,8}")) {
	                		  JOptionPane.showMessageDialog(NodeManager.this, s + " is not valid hexadecimal value!");
	                		  tfRad50.setForeground(Color.RED);
	                		  return;
	                	  }
	                	  // The same rule from the hex side: entering the stored value again
	                	  // restores the stored name and skips the duplicate check.
	                	  if(currentRS!=null &&
	                	     s.equalsIgnoreCase(Integer.toHexString(currentRS.getInt("oafr_oacrname")))){
	                		 tfRad50.setForeground(Color.BLACK);
	                		 tfOac.setText(currentRS.getString("oafr_oacasc_name"));
	                		 tfOac.setForeground(Color.BLACK);
	                    	 return;
	                	  }
	                	  // This needs exactly eight hex digits. With fewer, substring throws, the
	                	  // exception reaches the catch at the end of actionPerformed, and neither
	                	  // field changes. Digit pairs go to the constructor in reverse text order,
	                	  // last pair first, matching the byte order shown by the name path.
	                	  Rad50 rad50 = new Rad50((byte) Integer.parseInt(s.substring(6,8),16),
	                			                  (byte) Integer.parseInt(s.substring(4,6),16),
	                			                  (byte) Integer.parseInt(s.substring(2,4),16),
	                			                  (byte) Integer.parseInt(s.substring(0,2),16));
	                	  // rad50.toString gives the decoded name. It replaces the text of tfOac
	                	  // and becomes the name checked for duplicates below.
	                	  tfOac.setText(rad50.toString());
	                	  s=tfOac.getText().trim();	                  
	                  }
	                  // A hit means another registration already uses the name, so both fields
	                  // turn red and nothing else changes. Blue below marks a new value that
	                  // passed the check.
	                  if(checkExistingOAC(s)){
	                    JOptionPane.showMessageDialog(NodeManager.this, s+" is already existing!");
	                    status_field.setForeground(Color.RED);
	                    status_field.setText(s+" is already existing!");
	                    tfOac.setForeground(Color.RED);
	                    tfRad50.setForeground(Color.RED);
	                    return;
	                  }
	                  // Blue on both fields marks a new name that is not yet taken. The mark is
	                  // advisory: actionD92Modify and actionD92Add run the duplicate check again
	                  // when they write.
	                  tfOac.setForeground(Color.BLUE);
	                  tfRad50.setForeground(Color.BLUE);
                      return;
	              }
	              if(actionCommand.equals("check_node")){                  
                      // The three node fields share this command. The event source decides which
                      // stored column the text is compared against.
                      String s = ((JTextField)event.getSource()).getText().trim();
                      // Each node field is compared with its own stored column: tfNode with
                      // oafr_oacnode, tfOasNode with oafr_oasnode and tfTestNode with
                      // oafr_oastest. getAcnetNode turns the stored id into a name before the
                      // case-insensitive compare.
                      if(event.getSource()==tfNode && currentRS!=null &&
                    		  s.equalsIgnoreCase(getAcnetNode(currentRS.getInt("oafr_oacnode"))))
                      {
                    	  tfNode.setForeground(Color.BLACK);
                    	  return;
                      }
                      else if(event.getSource() == tfOasNode && currentRS!=null &&
                    		  s.equalsIgnoreCase(getAcnetNode(currentRS.getInt("oafr_oasnode")))){
                          tfOasNode.setForeground(Color.BLACK);
                    	  return; 
                      }else if(event.getSource() == tfTestNode && currentRS!= null &&
                    		  s.equalsIgnoreCase(getAcnetNode(currentRS.getInt("oafr_oastest")))){
                          tfTestNode.setForeground(Color.BLACK);
                    	  return; 
                      }
                      // A name unknown to AcnetNodeTables comes back with -1 in the trunk or node
                      // slot and is rejected.
                      short[] tn = AcnetNodeTables.getTrunkNode(s);
                      if(tn[0] == -1 || tn[1] == -1) {
                          JOptionPane.showMessageDialog(NodeManager.this, s + " is not a valid Acnet Node.");
                          status_field.setForeground(Color.RED);
	                   	  status_field.setText(s+" is not a ACnet Node.");
                          ((JTextField)event.getSource()).setForeground(Color.RED);
                          return;
                      }
                      ((JTextField)event.getSource()).setForeground(Color.BLUE);
                      clearStatus();

                      return;
                  }
                  // check_class pairs tfClassDecimal with tfClassHex. The fired field is
                  // validated, the partner is rewritten in the other base, and both fields then
                  // end in the same color.
                  if (actionCommand.equals("check_class")) {
                      String s = ((JTextField)event.getSource()).getText().trim();
                      if (event.getSource().equals(tfClassDecimal)) {
                          // "\\d*" also matches an empty field. parseInt then throws
                          // NumberFormatException, which the catch below prints, and the colors
                          // stay as they were.
                          if(!s.matches("\\d*")) {
                              JOptionPane.showMessageDialog(NodeManager.this,s + " is not valid class decimal value.");
                              tfClassDecimal.setForeground(Color.RED);
                              status_field.setForeground(Color.RED);
	                   		   status_field.setText("Class is not valid decimal value.");
                              return;
                          }
                          else if(currentRS!=null && 
                        	 Integer.parseInt(s)==currentRS.getInt("oafr_oacclass") ) {
                        	 tfClassDecimal.setForeground(Color.BLACK);
                        	 tfClassHex.setForeground(Color.BLACK);
                        	 tfClassHex.setText("0x"+Integer.toHexString(currentRS.getInt("oafr_oacclass")).toUpperCase());
                        	 return; 
                          }
                          else{
                            clearStatus();
                            // Example: "255" rewrites the hex field as "0xFF", and both fields
                            // then turn blue below.
                            tfClassHex.setText("0x"+Integer.toHexString(Integer.parseInt(s)).toUpperCase());
                          }
                      }
                      else {
                          // The pattern accepts an optional lower-case "0x" prefix followed by any
                          // number of hex digits. An empty field or a bare "0x" passes here, then
                          // fails in parseInt and throws into the outer catch.
                          if(!s.matches("(0x)?\\p{XDigit}*")) {
                              JOptionPane.showMessageDialog(NodeManager.this, s + " is not valid Hexadecimal value.");
                              tfClassHex.setForeground(Color.RED);
                              status_field.setForeground(Color.RED);
	                   		   status_field.setText("Class is not valid Hexadecimal value.");
                              return;
                          }
                          // parseInt with radix 16 does not accept a "0x" prefix, so the prefix is
                          // stripped first. Example: "0x1F" becomes "1F", then 31.
                          s = s.replaceFirst("^0x", "");
                          if(currentRS!=null && 
                          	 Integer.parseInt(s,16)==currentRS.getInt("oafr_oacclass") ) {
                          	 tfClassHex.setForeground(Color.BLACK);
                          	 tfClassDecimal.setForeground(Color.BLACK);
                          	 tfClassDecimal.setText(currentRS.getInt("oafr_oacclass")+"");
                          	 return; 
                          }
                          else{
                            clearStatus();
                            // Example: "0xff" becomes "ff", which parses to 255 and is written to
                            // the decimal field.
                            tfClassDecimal.setText(Integer.parseInt(s,16)+"");
                          }                          
                      }
                      // Reached only for a valid value that differs from the stored class, or when
                      // no record is loaded. Both fields turn blue together.
                      tfClassDecimal.setForeground(Color.BLUE);
                      tfClassHex.setForeground(Color.BLUE);

                      return;
                  }
                  // check_subclass follows the class rules against oafr_oacsubclass, with the same
                  // decimal and hex pairing and the same black-or-blue outcome.
                  if (actionCommand.equals("check_subclass")) {
                      String subclass = ((JTextField)event.getSource()).getText().trim();
                      if (event.getSource().equals(tfSubclassDecimal)) {
                          // The decimal subclass must be a single digit, 0 to 9. The hex field
                          // below has no length limit.
                          if (!subclass.matches("\\d")) {
                              tfSubclassDecimal.setForeground(Color.RED);
                              JOptionPane.showMessageDialog(NodeManager.this,subclass + " is not valid subclass decimal value.");
                              status_field.setText(subclass + " is not valid decimal value.");
                              status_field.setForeground(Color.RED);
                              return;
                          }
                          if(currentRS!=null && 
                        	   Integer.parseInt(subclass)==currentRS.getInt("oafr_oacsubclass") ){
                        	   tfSubclassDecimal.setForeground(Color.BLACK);
                        	   tfSubclassHex.setForeground(Color.BLACK);
                        	   // Example: subclass 10 shows as "0xA".
                        	   tfSubclassHex.setText("0x"+Integer.toHexString(Integer.parseInt(subclass)).toUpperCase());
                        	   return; 
                          }
                          // Example: "7" that differs from the stored subclass rewrites the hex
                          // field as "0x7", and both fields turn blue below.
                          tfSubclassHex.setText("0x"+Integer.toHexString(Integer.parseInt(subclass)).toUpperCase());
                      }
                      else {
                          if (!subclass.matches("(0x)?\\p{XDigit}*")) {
                              tfSubclassHex.setForeground(Color.RED);
                              JOptionPane.showMessageDialog(NodeManager.this,
                       		 		  subclass + " is not valid subclass Hexadecimal value.");
                              status_field.setText(subclass + " is not valid hexadecimal value.");
                              status_field.setForeground(Color.RED);
                              return;
                          }
                          subclass = subclass.replaceFirst("^0x", "");
                          if(currentRS!=null && 
                        	Integer.parseInt(subclass,16)==currentRS.getInt("oafr_oacsubclass") ){
                        	tfSubclassDecimal.setForeground(Color.BLACK);
                        	tfSubclassHex.setForeground(Color.BLACK);
                        	tfSubclassDecimal.setText(currentRS.getInt("oafr_oacsubclass") +"");
                        	return;
                          }
                          // Example: "0xA" writes "10" into the decimal field, and both fields
                          // turn blue.
                          tfSubclassDecimal.setText(Integer.parseInt(subclass,16)+"");
                          clearStatus();
                      }

                      tfSubclassDecimal.setForeground(Color.BLUE);
                      tfSubclassHex.setForeground(Color.BLUE);
                      return;
                  }
                  // The facility field is checked for form only. Its value is packed into one
                  // number when the record is written.
                  if(actionCommand.equals("check_facility")) {
                	  String s = tfFacility.getText().trim();
                	  // Accepts digits, optional spaces, an optional colon, then digits, for
                	  // example "12 : 3" or "12:3". An empty field also passes.
                	  // getErrByFacilityError needs the colon when the record is written.
                	  if(!s.matches("\\d*[ ]*[:]?[ ]*\\d*")) {
                		  JOptionPane.showMessageDialog(NodeManager.this, s+" is not in right formate.\\n\\rUsing pattern dd:dd as input.");
                          tfFacility.setForeground(Color.RED);
                          status_field.setForeground(Color.RED);
	                   	  status_field.setText("Facility input is wrong.");
                          return;
                	  }
                	  clearStatus();
                	  tfFacility.setForeground(Color.BLUE);
                	  
                	  return;
                  }
                  if (actionCommand.equals("check_alarm")) {
                      String s = tfAlarm.getText().trim();
                      // n receives the device name found for a numeric index. It stays null when a
                      // name is entered directly.
                      String n=null;
                      // An unchanged alarm device is left alone. currentRS is read without a null
                      // test, so with no record loaded the exception goes to the catch below.
                      if(UnitDevice.getDeviceNameByDi(currentRS.getInt("oafr_almdev")).equalsIgnoreCase(s)) return;
                      // A number of 1 to 7 digits is taken as a device index and replaced by its
                      // name. If no name is found, the field keeps the number and its color.
                      if (s.matches("[ ]*\\d{1,7}[ ]*")) {
                          // Example: typing " 1234 " looks up device index 1234. When a name comes
                          // back, it replaces the number and the field turns blue.
                          n = UnitDevice.getDeviceNameByDi(Integer.parseInt(s));
                          if(n!=null){
                            tfAlarm.setText(n);
                            tfAlarm.setForeground(Color.BLUE);
                            clearStatus();
                          }
                      }
                      else if(s.matches("[a-zA-Z]{1}[:_-]{1}[a-zA-Z0-9]{1,6}[ ]*")){
                          // A name is accepted by its form only and is not looked up, so a
                          // well-formed unknown name still turns blue.
                          tfAlarm.setForeground(Color.BLUE);
                          clearStatus();
                      }
                      else {
                          JOptionPane.showMessageDialog(NodeManager.this,s + " is not a valid device index or name.");
                          tfAlarm.setForeground(Color.RED);
                          status_field.setText("Alarm device is incorrect.");
                          status_field.setForeground(Color.RED);
                          return;
                      }
                      return;
                  }
                                   
                 // The history buttons send these commands. Both methods step through historyList
                 // relative to the loaded record.
                 if(actionCommand.equals("backAction")) {
                    backAction();
                    return;
                 }
                 if(actionCommand.equals("forwardAction")) {
                    forwardAction();
                    return;
                 }
                 // These fields are compared against the loaded bottom-pane row. With no row
                 // loaded, the field stays black.
                 if(actionCommand.equals("tf_desc")) {
                	 String s = tf_desc.getText().trim();
                	 // A field is blue only when a node is loaded and its trimmed text differs
                	 // from the stored column, ignoring case. Otherwise it goes back to black.
                	 if(currentD98!=null && currentD98.size()>0 &&
                         !s.equalsIgnoreCase(currentD98.getString("description").trim())) {
                		 tf_desc.setForeground(Color.BLUE);
                		 return;
                	 }
                	 tf_desc.setForeground(Color.BLACK);
                	 return;
                 }
                 if(actionCommand.equals("tf_location")) {
                	 String s = tf_location.getText().trim();
                	 if(currentD98!=null && currentD98.size()>0 &&
                        !s.equalsIgnoreCase(currentD98.getString("location").trim())) {
                		tf_location.setForeground(Color.BLUE);
                		return;
                	 }
                	 tf_location.setForeground(Color.BLACK);
                	 return;
                 }
                 if(actionCommand.equals("tf_name")) {
                	 String s = tf_name.getText().trim();
                	 if(currentD98!=null && currentD98.size()>0 &&
                	    !s.equalsIgnoreCase(currentD98.getString("keeper_name"))) {
                		 tf_name.setForeground(Color.BLUE);
                		 return;
                	 }
                	 tf_name.setForeground(Color.BLACK);
                	 return;
                 }
                 if(actionCommand.equals("tf_email")) {
                	 String s = tf_email.getText().trim();
                	 if(currentD98!=null && currentD98.size()>0 &&
                        !s.equalsIgnoreCase(currentD98.getString("keeper_email").trim())) {
                		 tf_email.setForeground(Color.BLUE);
                		 return;
                	 }
                	 tf_email.setForeground(Color.BLACK);
                	 return;
                 }
                 if(actionCommand.equals("tf_readable")) {
                	 String s = tf_readable.getText().trim();
                	 // A name that fails the pattern turns red and only warns in the status line.
                	 // writeD98Action does not look at the colors, so the text is still written.
                	 if(!s.matches("[a-zA-Z]{1}[:_-]{1}[a-zA-Z0-9]{1,6}[ ]*")) {
                		 tf_readable.setForeground(Color.RED);
                		 status_field.setText("Warning! Readable device is incorrect.");
                		 status_field.setForeground(Color.RED);
                		 return;
                	 }
                	 else if(currentD98!=null && currentD98.size()>0 &&
                		    !s.equalsIgnoreCase(currentD98.getString("devname_read").trim())) {
                		 tf_readable.setForeground(Color.BLUE);
                		 return;
                	 }
                	 tf_readable.setForeground(Color.BLACK);
                	 return;
                 }
                 // Same device-name rule as tf_readable, compared with devname_set.
                 if(actionCommand.equals("tf_settable")) {
                	 String s = tf_settable.getText().trim();
                	 if(!s.matches("[a-zA-Z]{1}[:_-]{1}[a-zA-Z0-9]{1,6}[ ]*")) {
                		 tf_settable.setForeground(Color.RED);
                		 status_field.setText("Warning! Settable device is incorrect.");
                		 status_field.setForeground(Color.RED);
                		 return;
                	 }
                	 else if(currentD98!=null && currentD98.size()>0 &&
                		    !s.equalsIgnoreCase(currentD98.getString("devname_set").trim())) {
                		 tf_settable.setForeground(Color.BLUE);
                		 return;
                	 }
                	 tf_settable.setForeground(Color.BLACK);
                	 return;
                 }
                 // Same device-name rule, compared with devname_tod.
                 if(actionCommand.equals("tf_day")) {
                	 String s = tf_day.getText().trim();
                	 if(!s.matches("[a-zA-Z]{1}[:_-]{1}[a-zA-Z0-9]{1,6}[ ]*")) {
                		 tf_day.setForeground(Color.RED);
                		 status_field.setForeground(Color.RED);
                		 status_field.setText("Warning! Day device name is incorrect.");
                		 return;
                	 }else if(currentD98!=null && currentD98.size()>0 &&
           		      !s.equalsIgnoreCase(currentD98.getString("devname_tod").trim())) {
           		     tf_day.setForeground(Color.BLUE);
           		     return;
                	 }
                	 tf_day.setForeground(Color.BLACK);
                	 return;
                 }
                 // Same device-name rule, compared with devname_uptime.
                 if(actionCommand.equals("tf_uptime")) {
                	 String s = tf_uptime.getText().trim();
                	 if(!s.matches("[a-zA-Z]{1}[:_-]{1}[a-zA-Z0-9]{1,6}[ ]*")) {
                		 tf_uptime.setForeground(Color.red);
                		 status_field.setForeground(Color.red);
                		 status_field.setText("Warning! Uptime device name is incorrect.");
                		 return;
                	 }else if(currentD98!=null && currentD98.size()>0 &&
              		      !s.equalsIgnoreCase(currentD98.getString("devname_uptime").trim())) {
                        tf_uptime.setForeground(Color.blue);
              		    return;
                	 }
                	 tf_uptime.setForeground(Color.black);
                	 return;
                 }
                 // Same device-name rule, compared with devname_download.
                 if(actionCommand.equals("tf_download")) {
                	 String s = tf_download.getText().trim();
                	 if(!s.matches("[a-zA-Z]{1}[:_-]{1}[a-zA-Z0-9]{1,6}[ ]*")) {
                		 tf_download.setForeground(Color.red);
                		 status_field.setForeground(Color.red);
                		 status_field.setText("Warning! Download device name is incorrect.");
                		 return;
                	 }else if(currentD98!=null &&
              		      !s.equalsIgnoreCase(currentD98.getString("devname_download").trim())) {
                        tf_download.setForeground(Color.blue);
              		    return;
                	 }
                	 tf_download.setForeground(Color.black);
                	 return;

                 }
                 if(actionCommand.equals("tf_url")) {
                	 String s=tf_url.getText().trim();
                	 if(currentD98!=null && currentD98.size()>0 &&
                	    ! s.equalsIgnoreCase(currentD98.getString("url").trim())) {
                		 tf_url.setForeground(Color.BLUE);
                		 return;
                	 }
                	 tf_url.setForeground(Color.BLACK);
                	 return;
                 }
                 // Same device-name rule with the branches the other way round: a valid name is
                 // compared with devname_reboot, and an invalid one turns red with a warning.
                 if(actionCommand.equals("tf_reboot")){
                	 String s = tf_reboot.getText().trim();
                	 if(s.matches("[a-zA-Z]{1}[:_-]{1}[a-zA-Z0-9]{1,6}[ ]*")){
                		 if(currentD98!=null && currentD98.size()>0 &&
                			!s.equalsIgnoreCase(currentD98.getString("devname_reboot").trim()) ) {
                			 tf_reboot.setForeground(Color.BLUE);
                			 return;
                		 }
                		 tf_reboot.setForeground(Color.BLACK);
                		 return;
                	 }else{
                		 tf_reboot.setForeground(Color.red);
                		 status_field.setForeground(Color.red);
                		 status_field.setText("Warning! Reboot device name is incorrect.");
                		 return;
                	 }
                 }
                 // The combo models hold descriptions only. packD98 and clearD98 select entries
                 // with setSelectedItem and setSelectedIndex, and JComboBox fires an action event
                 // for those calls too. These handlers therefore also run while a node is loaded
                 // or cleared, not only when the user picks an entry.
                 if(actionCommand.equals("cb_hardware")) {
                	 int i=0;
                	 Iterator<Integer> key=null;
                	 // Finds the id whose description matches the selected item, ignoring case.
                	 // With no match, i stays 0 and is compared as id 0.
                	 for(key=hardwareHm.keySet().iterator();key.hasNext();){
                		 Object k=key.next();
                		 if(hardwareHm.get(k).equalsIgnoreCase((String)cb_hardware.getSelectedItem())){
                			 i=(Integer)k;
                			 break;
                		 }
                	 }
                	 // An id that differs from the stored one turns the label lbBlue. A match, or
                	 // no loaded node, sets it to lbGreen.
                	 if(currentD98!=null && currentD98.size()>0 && i != currentD98.getInt("hardware_id")) {
                		 lb_hardware.setForeground(lbBlue);
                		 return;
                	 }
                     lb_hardware.setForeground(lbGreen);                
                     return;
                 }
                 // Same reverse lookup in the software map, compared with software_id.
                 if(actionCommand.equals("cb_software")) {
                	 Iterator<Integer> key=null;
                	 int i=0;
                	 for(key=softwareHm.keySet().iterator();key.hasNext();) {
                		 Object k=key.next();
                		 if(softwareHm.get(k).equalsIgnoreCase((String)cb_software.getSelectedItem())){
                			 i=(Integer)k;
                			 break;
                		 }
                	 }
                	 if(currentD98!=null && currentD98.size()>0 && i != currentD98.getInt("software_id") ) {
                		 lb_software.setForeground(lbBlue);
                		 return;
                	 }
                	 lb_software.setForeground(lbGreen);
                     return;
                 }
                 // Same reverse lookup in the system map, compared with system_id.
                 if(actionCommand.equals("cb_system")) {
                	 Iterator<Integer> key=null;
                	 int i=0;
                	 for(key=systemHm.keySet().iterator();key.hasNext();){
                		 Object k=key.next();
                		 if(systemHm.get(k).equalsIgnoreCase((String)cb_system.getSelectedItem())){
                			 i=(Integer)k;
                			 break;
                		 }
                	 }
                	 if(currentD98!=null && currentD98.size()>0 &&
                	     i != currentD98.getInt("system_id")) {
                		 lb_system.setForeground(lbBlue);
                		 return;
                	 }
                	 lb_system.setForeground(lbGreen);
                     return;
                 }
                 // Same reverse lookup in the status map, compared with status_id.
                 if(actionCommand.equals("cb_status")) {
                	 Iterator<Integer> key=null;
                	 int i=0;
                	 for(key=statusHm.keySet().iterator();key.hasNext();){
                		 Object k=key.next();
                		 if(statusHm.get(k).equalsIgnoreCase((String)cb_status.getSelectedItem())){
                			 i=(Integer)k;
                			 break;
                		 }
                	 }
                	 if(currentD98!=null && currentD98.size()>0 && currentD98.size()>0 && 
                	     i != currentD98.getInt("status_id") ) {
                		 lb_status.setForeground(lbBlue);
                		 return;
                	 }
                	 lb_status.setForeground(lbGreen);
                     return;
                 }
                 // Same reverse lookup in the operating-system map, compared with opsys_id.
                 if(actionCommand.equals("cb_os")) {
                	 Iterator<Integer> key=null;
                	 int i=0;
                	 for(key=opsysHm.keySet().iterator();key.hasNext();) {
                		 Object k=key.next();
                		 if(opsysHm.get(k).equalsIgnoreCase((String)cb_os.getSelectedItem())){
                			 i=(Integer)k;
                			 break;
                		 }
                	 }
                	 if(currentD98!=null && currentD98.size()>0 && i != currentD98.getInt("opsys_id")) {
                		 lb_os.setForeground(lbBlue);
                		 return;
                	 }
                	 lb_os.setForeground(lbGreen);
                     return;
                 }
                 // Same reverse lookup in the area map, compared with area_id.
                 if(actionCommand.equals("cb_area")) {
                	 Iterator<Integer> key=null;
                	 int i=0;
                	 for(key=areaHm.keySet().iterator();key.hasNext();) {
                		 Object k=key.next();
                		 if(areaHm.get(k).equalsIgnoreCase((String)cb_area.getSelectedItem())){
                			 i=(Integer)k;
                			 break;
                		 }
                	 }
                	 if(currentD98!=null && currentD98.size()>0 && i != currentD98.getInt("area_id")) {
                		 lb_area.setForeground(lbBlue);
                		 return;
                	 }
                	 lb_area.setForeground(lbGreen);
                     return;                    
                 }
                 // JCheckBox.setSelected does not fire an action event. The check box handlers
                 // therefore run only on user clicks, and packD98 sets the boxes without passing
                 // through here.
                 if(actionCommand.equals("cc_frontend")) {
                	 // The check box state becomes 1 or 0 so it can be compared with the integer
                	 // flag column.
                	 int i=(cc_frontend.isSelected())?1:0;
                	 if( currentD98!=null && i != currentD98.getInt("is_front_end") ) {
                		 cc_frontend.setForeground(lbBlue);
                		 return;
                	 }
                	 cc_frontend.setForeground(lbGreen);
                     return;
                 }
                 // Same 1-or-0 compare, against is_open_access.
                 if(actionCommand.equals("cc_oafe")) {
                	 int i = (cc_oafe.isSelected())?1:0;
                	 if(currentD98!=null && currentD98.size()>0 && i != currentD98.getInt("is_open_access")) {
                		 cc_oafe.setForeground(lbBlue);
                		 return;
                	 }
                	 cc_oafe.setForeground(lbGreen);
                     return;
                 }
                 // Same 1-or-0 compare, against is_console.
                 if(actionCommand.equals("cc_console")) {
                	 int i = (cc_console.isSelected())?1:0;
                	 if(currentD98!=null && currentD98.size()>0 && i != currentD98.getInt("is_console")) {
                		 cc_console.setForeground(lbBlue);
                		 return;
                	 }
                	 cc_console.setForeground(lbGreen);
                     return;
                 }
                 // Same 1-or-0 compare, against is_ftp_fe.
                 if(actionCommand.equals("cc_feftp")) {
                	 int i=(cc_feftp.isSelected())?1:0;
                	 if(currentD98!=null && currentD98.size()>0 && i != currentD98.getInt("is_ftp_fe")) {
                		 cc_feftp.setForeground(lbBlue);
                		 return;
                	 }
                     cc_feftp.setForeground(lbGreen);
                     return;
                 }
                 // Same 1-or-0 compare, against is_tclk_fe.
                 if(actionCommand.equals("cc_fetclk")) {
                	 int i= (cc_fetclk.isSelected())?1:0;
                	 if(currentD98!=null && currentD98.size()>0 && i != currentD98.getInt("is_tclk_fe")) {
                		 cc_fetclk.setForeground(lbBlue);
                		 return;
                	 }
                	 cc_fetclk.setForeground(lbGreen);
                     return;
                 }
                 // Same 1-or-0 compare, against is_central.
                 if(actionCommand.equals("cc_central")) {
                	 int i=(cc_central.isSelected())?1:0;
                	 if(currentD98!=null && currentD98.size()>0 && i != currentD98.getInt("is_central")) {
                		 cc_central.setForeground(lbBlue);
                		 return;
                	 }
                	 cc_central.setForeground(lbGreen);
                     return;
                 }
                 // Same 1-or-0 compare, against is_gets32_sets32.
                 if(actionCommand.equals("cc_subordinate")) {
                	 int i=(cc_subordinate.isSelected())?1:0;
                	 if(currentD98!=null && currentD98.size()>0 && i != currentD98.getInt("is_gets32_sets32")) {
                		 cc_subordinate.setForeground(lbBlue);
                		 return;
                	 }
                	 cc_subordinate.setForeground(lbGreen);
                     return;
                 }
                 // Same 1-or-0 compare, against is_alternate.
                 if(actionCommand.equals("cc_alternate")) {
                	 int i=(cc_alternate.isSelected())?1:0;
                	 if(currentD98!=null && currentD98.size()>0 && i != currentD98.getInt("is_alternate")) {
                		 cc_alternate.setForeground(lbBlue);
                		 return;
                	 }
                	 cc_alternate.setForeground(lbGreen);
                     return;
                 }
                 // Same 1-or-0 compare, against is_alarmer.
                 if(actionCommand.equals("cc_alarmer")) {
                	 int i=(cc_alarmer.isSelected())?1:0;
                	 if(currentD98!=null && currentD98.size()>0 && i != currentD98.getInt("is_alarmer")) {
                		 cc_alarmer.setForeground(lbBlue);
                		 return;
                	 }
                	 cc_alarmer.setForeground(lbGreen);
                     return;
                 }
                 if(actionCommand.equals("tf_subsystem")) {
                	 String s =tf_subsystems.getText().trim();
                	 if(!s.matches("[ ]*\\d{1,8}[ ]*")) {
                		 status_field.setForeground(Color.red);
                		 status_field.setText(s + " is not valid digit subsystem value.");
                	 }
                	 return;
                 }
                 if(actionCommand.equals("")) {
                	 
                 }
                 if(actionCommand.equals("")) {

                 }
                 if(actionCommand.equals("")) {

                 }
                 if(actionCommand.equals("")) {

                 }
                 if(actionCommand.equals("")) {

                 }
                 if(actionCommand.equals("")){

                 }
                 if(actionCommand.equals("")){

                 }
                 // Enter in tfGetOac loads the registration with exactly the typed name into the
                 // top pane.
                 if(actionCommand.equals("getOacnode")) {
                    getOacnode();
                    return;
                 }
	     }catch(Exception exp) {
	       exp.printStackTrace();
	     }
	  }	
	}
	
	/**
	 * Builds both panes and wires every control to one ToolbarAction. The command strings set here
	 * are the keys actionPerformed dispatches on.
	 */
	@Override
	public void jbInit() {
		
		   // One listener instance serves every control. It keeps no state of its own, so all
		   // shared state lives in the frame's fields.
		   ToolbarAction toolbarAction = new ToolbarAction();
			// Putting the shared action into the frame's ActionMap makes it reachable under these
			// keys. The fields, buttons, combo boxes and check boxes created below are wired
			// instead with addActionListener and setActionCommand.
			ActionMap am = getActionMap();
		    // The shared action is registered under the same names as the command strings it
		    // handles.
		    am.put("oacAction", toolbarAction);
		    am.put("listAllAction",toolbarAction);
		    am.put("oacDetailAction", toolbarAction);
		    am.put("redirectionAction", toolbarAction);
		    am.put("backAction",toolbarAction);
		    am.put("forwardAction",toolbarAction);
		    am.put("d92modify", toolbarAction);
		    am.put("d92add",toolbarAction);
		    am.put("d92delete",toolbarAction);
		    am.put("d92detail",toolbarAction);

		    // Each pane gets its own scroll pane, so either half can scroll when the split gives
		    // it less room than its preferred size.
		    d92Pane=new JPanel(new GridBagLayout());
		    d98Pane=new JPanel(new GridBagLayout());		    
		    scrollD92 = new JScrollPane(d92Pane);
		    scrollD98=new JScrollPane(d98Pane);
		    scrollD92.setAutoscrolls(true);
		    scrollD98.setAutoscrolls(true);
		    
		    // The top half is the D92 editor. oacDetailAction, listAllAction and oacAction switch
		    // the bottom half between scrollD98, the OAC list and nothing.
		    splitMainPane=new JSplitPane(JSplitPane.VERTICAL_SPLIT,false);
		    splitMainPane.setLeftComponent(scrollD92);
		    splitMainPane.setOneTouchExpandable(true);
		    
		    // The content pane holds only the split pane, which fills it in both directions with
		    // weight 1.0 and no insets.
		    JPanel pane=(JPanel)getContentPane();
		    pane.setLayout(new GridBagLayout());
		    pane.add(splitMainPane,new GridBagConstraints(0,0,1,1,1.0,1.0,
		    		                                      GridBagConstraints.CENTER,
		    		                                      GridBagConstraints.BOTH,
		    		                                      new Insets(0,0,0,0),0,0));
		    pane.setPreferredSize(new Dimension(1000,1000));
		    pane.setMinimumSize(new Dimension(100,100));
		    
		    splitMainPane.setPreferredSize(new Dimension(1000,1000));
		    splitMainPane.setAutoscrolls(true);

		    // The editor pane asks for 400 by 260. When the divider leaves less room, scrollD92
		    // shows scroll bars instead of squeezing the grid.
		    Dimension d=new Dimension(400,260);
		    d92Pane.setPreferredSize(d);
		    d92Pane.setMinimumSize(d);
		    
		    splitMainPane.setRightComponent(scrollD98);
		    splitMainPane.setDividerSize(10);
		    // The divider starts at DEFAULT_DIVIDER_LOCATION, 300 pixels from the top.
		    // listAllAction later moves it to 100 pixels when the list replaces the bottom half.
		    splitMainPane.setDividerLocation(DEFAULT_DIVIDER_LOCATION);
		    d=new Dimension(400,300);
		    d98Pane.setPreferredSize(d);
		    d98Pane.setMinimumSize(d);
		    
		    scrollD92.setPreferredSize(d);
		    scrollD98.setPreferredSize(d);

		    // Both colors have alpha 200 out of 255. Labels and check boxes use lbGreen for values
		    // equal to the stored row and lbBlue for changed ones, matching the black and blue
		    // used on text fields.
		    lbGreen=new Color(0,128,0,200);
		    lbBlue=new Color(0,0,128,200);
		    // Top-pane labels are right-aligned, so each one sits against its field in the next
		    // grid column.
		    lbGetOac=new JLabel("Get OAC Name",SwingConstants.RIGHT);

		    lbGetOac.setForeground(lbGreen);
		    lbOac=new JLabel("OAC Name",SwingConstants.RIGHT);
		    lbOac.setForeground(lbGreen);

		    lbRad50=new JLabel("RAD50 OAC Name",SwingConstants.RIGHT);
		    lbRad50.setForeground(lbGreen);

		    lbOasNode=new JLabel("OAS Node",SwingConstants.RIGHT);
		    lbOasNode.setForeground(lbGreen);

		    lbTestNode=new JLabel("OAS Test Node",SwingConstants.RIGHT);
		    lbTestNode.setForeground(lbGreen);

		    lbNode=new JLabel("OAC Node",SwingConstants.RIGHT);
		    lbNode.setForeground(lbGreen);

		    lbClassDecimal=new JLabel("OAC Class(Decimal)",SwingConstants.RIGHT);
		    lbClassDecimal.setForeground(lbGreen);

		    lbClassHex=new JLabel("OAC Class(Hex)",SwingConstants.RIGHT);
		    lbClassHex.setForeground(lbGreen);

		    lbSubclassDecimal=new JLabel("OAC Subclass(Decimal)",SwingConstants.RIGHT);
		    lbSubclassDecimal.setForeground(lbGreen);

		    lbSubclassHex=new JLabel("OAC Subclass(Hex)",SwingConstants.RIGHT);
		    lbSubclassHex.setForeground(lbGreen);

		    lbFacility=new JLabel("Facility",SwingConstants.RIGHT);
		    lbFacility.setForeground(lbGreen);

		    lbAbstract=new JLabel("Abstract",SwingConstants.CENTER);
		    lbAbstract.setForeground(lbGreen);
		    
		    // tpTotal shows the total row count and the highest class returned by each lookup
		    // query. packOacnode refills it on every successful lookup.
		    tpTotal=new JTextPane();

		    cbFront=new JCheckBox("Front-end Node");
		    cbFront.setForeground(lbGreen);

		    lbAlarm=new JLabel("Alarm Device",SwingConstants.RIGHT);

		    lbMailto=new JLabel("Mail to User",SwingConstants.RIGHT);

		    lbTime=new JLabel("",SwingConstants.RIGHT);

		    lbAlarm.setForeground(lbGreen);
		    lbMailto.setForeground(lbGreen);
		    lbTime.setForeground(lbGreen);

		    // The labels, tpTotal and cbFront share one 140 by 20 size, so the grid rows line up.
		    Dimension labeld=new Dimension(140,20);
		    lbGetOac.setPreferredSize(labeld);
		    lbOac.setPreferredSize(labeld);
		    lbRad50.setPreferredSize(labeld);
		    lbOasNode.setPreferredSize(labeld);
		    lbTestNode.setPreferredSize(labeld);
		    lbNode.setPreferredSize(labeld);
		    lbClassDecimal.setPreferredSize(labeld);
		    lbClassHex.setPreferredSize(labeld);
		    lbSubclassDecimal.setPreferredSize(labeld);
		    lbSubclassHex.setPreferredSize(labeld);
		    lbFacility.setPreferredSize(labeld);
		    lbAbstract.setPreferredSize(labeld);

		    tpTotal.setPreferredSize(labeld);
		    tpTotal.setEditable(false);
		    // A null font name makes Font use its default family; only the style and size are
		    // chosen here.
		    tpTotal.setFont(new Font(null,Font.BOLD,14));

		    // tpTotal is read-only, unfocusable and painted in the panel color so it reads as a
		    // label, while still allowing several colors in one line.
		    tpTotal.setBackground(UIManager.getColor("Panel.background"));
		    
		    tpTotal.setFocusable(false);
		    
		    cbFront.setPreferredSize(labeld);
		    lbAlarm.setPreferredSize(labeld);
		    lbMailto.setPreferredSize(labeld);
		    lbTime.setPreferredSize(labeld);

		    // tfGetOac is the lookup field: pressing Enter loads the registration with exactly
		    // this name.
		    tfGetOac=new JTextField();
		    tfGetOac.setActionCommand("getOacnode");
		    tfGetOac.addActionListener(toolbarAction);

		    tfOac=new JTextField();
		    tfOac.addActionListener(toolbarAction);
		    // tfOac and tfRad50 share "check_oac". The handler tells them apart by event source
		    // and converts one into the other.
		    tfOac.setActionCommand("check_oac");

		    tfRad50=new JTextField();
		    tfRad50.addActionListener(toolbarAction);
		    tfRad50.setActionCommand("check_oac");

		    tfOasNode=new JTextField();
		    tfOasNode.addActionListener(toolbarAction);
		    tfOasNode.setActionCommand("check_node");
		    

		    tfTestNode=new JTextField();
		    tfTestNode.addActionListener(toolbarAction);
		    tfTestNode.setActionCommand("check_node");

		    tfNode=new JTextField();
		    tfNode.addActionListener(toolbarAction);
		    tfNode.setActionCommand("check_node");
		    

		    // Each class and subclass pair shares one command, as tfOac and tfRad50 do, so the
		    // handler can rewrite the partner field.
		    tfClassDecimal=new JTextField();
		    tfClassDecimal.addActionListener(toolbarAction);
		    tfClassDecimal.setActionCommand("check_class");

		    tfClassHex=new JTextField();
		    tfClassHex.addActionListener(toolbarAction);
		    tfClassHex.setActionCommand("check_class");

		    tfSubclassDecimal=new JTextField();
		    tfSubclassDecimal.addActionListener(toolbarAction);
		    tfSubclassDecimal.setActionCommand("check_subclass");
		    
		    tfSubclassHex=new JTextField();
		    tfSubclassHex.addActionListener(toolbarAction);
		    tfSubclassHex.setActionCommand("check_subclass");
		    
		    tfFacility=new JTextField();
		    tfFacility.addActionListener(toolbarAction);
               tfFacility.setActionCommand("check_facility");
               
		    taAbstract=new JTextArea();
		    textAreaScroll=new JScrollPane(taAbstract,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

		    // Lines wrap at word boundaries, so a long abstract breaks between words within the
		    // ten visible rows.
		    taAbstract.setLineWrap(true);
		    taAbstract.setWrapStyleWord(true);
		    
		    tfAlarm=new JTextField();
		    tfAlarm.setActionCommand("check_alarm");
		    tfAlarm.addActionListener(toolbarAction);

		    // tfMailto has no listener and no check. Its text is read only when the record is
		    // added or modified.
		    tfMailto=new JTextField();

		    // The second-column fields share a 160 by 20 size.
		    labeld=new Dimension(160,20);
		    tfGetOac.setPreferredSize(labeld);
		    tfOac.setPreferredSize(labeld);
		    tfRad50.setPreferredSize(labeld);
		    tfOasNode.setPreferredSize(labeld);
		    tfTestNode.setPreferredSize(labeld);
		    tfNode.setPreferredSize(labeld);
		    tfClassDecimal.setPreferredSize(labeld);
		    tfClassHex.setPreferredSize(labeld);
		    tfSubclassDecimal.setPreferredSize(labeld);
		    tfSubclassHex.setPreferredSize(labeld);
		    tfFacility.setPreferredSize(labeld);

		    d=new Dimension(200,160);
		    taAbstract.setPreferredSize(d);
		    taAbstract.setMinimumSize(d);

		    textAreaScroll.setPreferredSize(d);
		    
		   
		    // lbAbstract becomes the column header of the text area's scroll pane, so it stays in
		    // view while the abstract scrolls.
		    lbAbstract.setPreferredSize(new Dimension(100,15));
		    lbAbstract.setBorder(BorderFactory.createEtchedBorder());
		    textAreaScroll.setColumnHeaderView(lbAbstract);
		    
		    taAbstract.setRows(10);
		    
		    tfAlarm.setPreferredSize(labeld);
		    tfMailto.setPreferredSize(labeld);
		    
		    
		    // The four buttons fill columns 2 and 3 of rows 11 and 12, below the abstract area.
		    btModify=new JButton("Modify");
		    btAdd=new JButton("Add");
		    btDelete=new JButton("Delete");
		    btDetail=new JButton("Show Detail");

		    labeld=new Dimension(160,20);
		    btModify.setPreferredSize(labeld);
		    btAdd.setPreferredSize(labeld);
		    btDelete.setPreferredSize(labeld);
		    btDetail.setPreferredSize(labeld);

		    btModify.setActionCommand("d92modify");
		    btAdd.setActionCommand("d92add");
		    btDelete.setActionCommand("d92delete");
		    btDetail.setActionCommand("d92detail");
		    btModify.addActionListener(toolbarAction);
		    btDelete.addActionListener(toolbarAction);
		    btAdd.addActionListener(toolbarAction);
		    btDetail.addActionListener(toolbarAction);

		    // k stays 0 throughout, so k+1, k+2 and k+3 are simply columns 1, 2 and 3.
		    int k=0;
		    // Row 0 holds the lookup label and field, with tpTotal spanning columns 2 and 3.
		    d92Pane.add(lbGetOac,new GridBagConstraints(0, 0, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE,new Insets(0, 4, 0, 4), 0, 0));
		    d92Pane.add(tfGetOac,new GridBagConstraints(k+1, 0, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(0, 4, 0, 4), 0, 0));
		    d92Pane.add(tpTotal,new GridBagConstraints(k+2, 0, 2, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(0, 4, 0, 4), 0, 0));

		    // Rows 1 to 12 pair a label in column 0 with its field in column 1. Row 1 also holds
		    // cbFront and the stored-time label lbTime.
		    d92Pane.add(lbOac,new GridBagConstraints(0, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE,new Insets(0, 4, 0, 4), 0, 0));
		    d92Pane.add(tfOac,new GridBagConstraints(k+1, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(0, 4, 0, 4), 0, 0));
		    d92Pane.add(cbFront,new GridBagConstraints(k+2, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(0, 4, 0, 4), 0, 0));
		    d92Pane.add(lbTime,new GridBagConstraints(k+3, 1, 2, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(0, 4, 0, 4), 0, 0));

		    // The abstract area spans columns 2 to 3 and rows 2 to 10, beside the column of
		    // fields.
		    d92Pane.add(textAreaScroll,new GridBagConstraints(k+2, 2, 2, 9, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.BOTH,new Insets(0, 4, 0, 4), 0, 0));

		    d92Pane.add(lbRad50,new GridBagConstraints(0, 2, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE,new Insets(0, 4, 0, 4), 0, 0));
		    d92Pane.add(tfRad50,new GridBagConstraints(k+1, 2, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(0, 4, 0, 4), 0, 0));

		    d92Pane.add(lbOasNode,new GridBagConstraints(0, 3, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE,new Insets(0, 4, 0, 4), 0, 0));
		    d92Pane.add(tfOasNode,new GridBagConstraints(k+1, 3, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(0, 4, 0, 4), 0, 0));

		    d92Pane.add(lbTestNode,new GridBagConstraints(0, 4, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE,new Insets(0, 4, 0, 4), 0, 0));
		    d92Pane.add(tfTestNode,new GridBagConstraints(k+1, 4, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(0, 4, 0, 4), 0, 0));

		    d92Pane.add(lbNode,new GridBagConstraints(0, 5, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE,new Insets(0, 4, 0, 4), 0, 0));
		    d92Pane.add(tfNode,new GridBagConstraints(k+1, 5, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(0, 4, 0, 4), 0, 0));

		    d92Pane.add(lbClassDecimal,new GridBagConstraints(0, 6, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE,new Insets(0, 4, 0, 4), 0, 0));
		    d92Pane.add(tfClassDecimal,new GridBagConstraints(k+1, 6, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(0, 4, 0, 4), 0, 0));

		    d92Pane.add(lbClassHex,new GridBagConstraints(0, 7, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE,new Insets(0, 4, 0, 4), 0, 0));
		    d92Pane.add(tfClassHex,new GridBagConstraints(k+1, 7, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(0, 4, 0, 4), 0, 0));

		    d92Pane.add(lbSubclassDecimal,new GridBagConstraints(0, 8, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE,new Insets(0, 4, 0, 4), 0, 0));
		    d92Pane.add(tfSubclassDecimal,new GridBagConstraints(k+1, 8, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(0, 4, 0, 4), 0, 0));

		    d92Pane.add(lbSubclassHex,new GridBagConstraints(0, 9, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE,new Insets(0, 4, 0, 4), 0, 0));
		    d92Pane.add(tfSubclassHex,new GridBagConstraints(k+1, 9, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(0, 4, 0, 4), 0, 0));

		    d92Pane.add(lbFacility,new GridBagConstraints(0, 10, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE,new Insets(0, 4, 0, 4), 0, 0));
		    d92Pane.add(tfFacility,new GridBagConstraints(k+1, 10, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(0, 4, 0, 4), 0, 0));

		    d92Pane.add(lbAlarm,new GridBagConstraints(0, 11, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE,new Insets(0, 4, 0, 4), 0, 0));
		    d92Pane.add(tfAlarm,new GridBagConstraints(k+1, 11, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(0, 4, 0, 4), 0, 0));

		    d92Pane.add(lbMailto,new GridBagConstraints(0, 12, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE,new Insets(0, 4, 0, 4), 0, 0));
		    d92Pane.add(tfMailto,new GridBagConstraints(k+1, 12, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(0, 4, 0, 4), 0, 0));

		    d92Pane.add(btModify,new GridBagConstraints(k+2, 11, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(0, 4, 0, 4), 0, 0));		    
		    d92Pane.add(btAdd,new GridBagConstraints(k+3, 11, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(0, 4, 0, 4), 0, 0));
		    d92Pane.add(btDelete,new GridBagConstraints(k+2, 12, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(0, 4, 0, 4), 0, 0));		    
		    d92Pane.add(btDetail,new GridBagConstraints(k+3, 12, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(0, 4, 0, 4), 0, 0));

		    // A plain 100-by-10 table until listAllAction installs an OACTableModel.
		    // ListTableListener and ColumnListener cast the model, so they work only after the
		    // list has been loaded.
		    oacTable=new JTable(100,10);
		    tableScroll=new JScrollPane(oacTable);

		    tableScroll.setPreferredSize(new Dimension(400,1000));		    
		    oacTable.setPreferredScrollableViewportSize(new Dimension(400,1000));
		    // Auto-resize is off, so the ten columns keep their widths and the table scrolls
		    // sideways.
		    oacTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		    // A double-click on a list row loads that registration into the top pane through
		    // ListTableListener.
		    oacTable.addMouseListener(new ListTableListener());

		    JTableHeader header=oacTable.getTableHeader();
		    // Real-time updating keeps the table body in step while a header column is dragged.
		    // Header clicks go to ColumnListener, which sorts the rows.
		    header.setUpdateTableInRealTime(true);
		    header.addMouseListener(new ColumnListener());
		    
		    // Bottom-pane labels are right-aligned like the top pane's. They get a 120 by 20 size
		    // and lbGreen further down.
		    lb_node=new JLabel("ACNET Nodename",SwingConstants.RIGHT);
		    lb_desc=new JLabel("Description",SwingConstants.RIGHT);
		    lb_location=new JLabel("Location",SwingConstants.RIGHT);
		    lb_name=new JLabel("Name",SwingConstants.RIGHT);
		    lb_email=new JLabel("E-mail address",SwingConstants.RIGHT);
		    lb_readable=new JLabel("Guaranteed-readable",SwingConstants.RIGHT);
		    lb_settable=new JLabel("Settable",SwingConstants.RIGHT);
		    lb_day=new JLabel("Time of Day",SwingConstants.RIGHT);
		    lb_uptime=new JLabel("Uptime",SwingConstants.RIGHT);
		    lb_download=new JLabel("Download",SwingConstants.RIGHT);
		    lb_reboot=new JLabel("Reboot",SwingConstants.RIGHT);
		    lb_system=new JLabel("System",SwingConstants.RIGHT);
		    lb_hardware=new JLabel("Hardware",SwingConstants.RIGHT);
		    lb_software=new JLabel("Software",SwingConstants.RIGHT);
		    lb_status=new JLabel("Status",SwingConstants.RIGHT);
		    lb_area=new JLabel("Area",SwingConstants.RIGHT);
		    lb_url=new JLabel("Web Help URL",SwingConstants.RIGHT);
		    lb_os=new JLabel("Operating System",SwingConstants.RIGHT);
		    URL url=this.getClass()
			.getResource("/gov/velvetro/controls/applications/NodeManager/images/collapsed.gif");
		    // lb_alternate is a note with an icon, placed beside the Alternate check box. It is
		    // drawn in white rather than lbGreen.
		    lb_alternate=new JLabel("applies only to dual_headed nodes",new ImageIcon(url),SwingConstants.LEFT);
		    lb_subsystem=new JLabel("Subsystem",SwingConstants.RIGHT);

		    
		    tf_nodeName=new JTextField();
		    tf_nodeName.addActionListener(toolbarAction);
		    // Enter here loads the typed node through the tf_nodeName branch of "d92detail".
		    tf_nodeName.setActionCommand("d92detail");
		    
		    // tf_nodeTrunk and tf_ip are read-only. packD98 fills them from the trunk, node and
		    // ip_name columns of the joined query.
		    tf_nodeTrunk=new JTextField();
		    tf_nodeTrunk.setEditable(false);

		    tf_ip=new JTextField();
		    tf_ip.setEditable(false);
		    // Each editable bottom-pane field uses its own name as action command. Its handler
		    // compares the text with the matching currentD98 column.
		    tf_desc=new JTextField();
		    tf_desc.addActionListener(toolbarAction);
		    tf_desc.setActionCommand("tf_desc");

		    tf_location=new JTextField();
		    tf_location.addActionListener(toolbarAction);
		    tf_location.setActionCommand("tf_location");

		    tf_name=new JTextField();
		    tf_name.addActionListener(toolbarAction);
		    tf_name.setActionCommand("tf_name");

		    tf_email=new JTextField();
		    tf_email.setActionCommand("tf_email");
		    tf_email.addActionListener(toolbarAction);

		    tf_readable=new JTextField();
		    tf_readable.setActionCommand("tf_readable");
		    tf_readable.addActionListener(toolbarAction);
		    tf_settable=new JTextField();
		    tf_settable.setActionCommand("tf_settable");
		    tf_settable.addActionListener(toolbarAction);
		    
		    tf_day=new JTextField();
		    tf_day.addActionListener(toolbarAction);
		    tf_day.setActionCommand("tf_day");

		    tf_uptime=new JTextField();
		    tf_uptime.addActionListener(toolbarAction);
		    tf_uptime.setActionCommand("tf_uptime");

		    tf_download=new JTextField();
		    tf_download.setActionCommand("tf_download");
		    tf_download.addActionListener(toolbarAction);
		    
		    tf_reboot=new JTextField();
		    tf_reboot.addActionListener(toolbarAction);
		    tf_reboot.setActionCommand("tf_reboot");
		    tf_url=new JTextField();
		    tf_url.addActionListener(toolbarAction);
		    tf_url.setActionCommand("tf_url");
		    
		    // The combo boxes start with empty models. initD98 replaces them with the descriptions
		    // from the six lookup tables.
		    cb_system=new JComboBox<>();
		    cb_system.addActionListener(toolbarAction);
		    cb_system.setActionCommand("cb_system");

		    cb_hardware=new JComboBox<>();
		    cb_hardware.setActionCommand("cb_hardware");
		    cb_hardware.addActionListener(toolbarAction);
		    
		    cb_software=new JComboBox<>();
		    cb_software.setActionCommand("cb_software");
		    cb_software.addActionListener(toolbarAction);
		    
		    cb_status=new JComboBox<>();
		    cb_status.setActionCommand("cb_status");
		    cb_status.addActionListener(toolbarAction);
		    
		    cb_os=new JComboBox<>();
		    cb_os.setActionCommand("cb_os");
		    cb_os.addActionListener(toolbarAction);
		    
		    cb_area=new JComboBox<>();
		    cb_area.setActionCommand("cb_area");
		    cb_area.addActionListener(toolbarAction);
		    
		    // Each check box handler turns the box state into 1 or 0 and compares it with one flag
		    // column of the loaded node.
		    cc_frontend=new JCheckBox("Front-end");
		    cc_frontend.setActionCommand("cc_frontend");
		    cc_frontend.addActionListener(toolbarAction);

		    cc_oafe=new JCheckBox("Open-Access Front-end");
		    cc_oafe.setActionCommand("cc_oafe");
		    cc_oafe.addActionListener(toolbarAction);

		    cc_console=new JCheckBox("Console");
		    cc_console.setActionCommand("cc_console");
		    cc_console.addActionListener(toolbarAction);
		    
		    cc_feftp=new JCheckBox("FE supports FTP");
		    cc_feftp.setActionCommand("cc_feftp");
		    cc_feftp.addActionListener(toolbarAction);
		    
		    cc_central=new JCheckBox("Central");
		    cc_central.setActionCommand("cc_central");
		    cc_central.addActionListener(toolbarAction);

		    
		    cc_fetclk=new JCheckBox("FE supports TCLK");
		    cc_fetclk.setActionCommand("cc_fetclk");
		    cc_fetclk.addActionListener(toolbarAction);

		    
		    cc_subordinate=new JCheckBox("Gets/Sets 32");
		    cc_subordinate.setActionCommand("cc_subordinate");
		    cc_subordinate.addActionListener(toolbarAction);

		    
		    cc_alternate=new JCheckBox("Alternate");
		    cc_alternate.setActionCommand("cc_alternate");
		    cc_alternate.addActionListener(toolbarAction);

		    
		    cc_alarmer=new JCheckBox("Alarmer");
		    cc_alarmer.setActionCommand("cc_alarmer");
		    cc_alarmer.addActionListener(toolbarAction);

		    tf_subsystems=new JTextField();
		    tf_subsystems.setActionCommand("tf_subsystems");
		    tf_subsystems.addActionListener(toolbarAction);
		    
		    // Read reloads the node named in tf_nodeName, Write updates the loaded node, and Web
		    // Help opens the URL stored with that node.
		    bt_reload=new JButton("Read");
		    bt_write=new JButton("Write");
		    bt_webHelp=new JButton("Web Help");
		    bt_reload.addActionListener(toolbarAction);
		    bt_write.addActionListener(toolbarAction);
		    bt_webHelp.addActionListener(toolbarAction);
		    bt_reload.setActionCommand("reloadD98");
		    bt_write.setActionCommand("writeD98");
		    bt_webHelp.setActionCommand("webHelpD98");
		    
		    // Bottom-pane labels, fields, combo boxes, check boxes and buttons share a 120 by 20
		    // size. lb_subsystem and tf_subsystems are narrower because they share one cell.
		    Dimension dd=new Dimension(120,20);
		    lb_node.setPreferredSize(dd);
		    lb_desc.setPreferredSize(dd);
		    lb_location.setPreferredSize(dd);
		    lb_name.setPreferredSize(dd);
		    lb_email.setPreferredSize(dd);
		    lb_readable.setPreferredSize(dd);
		    lb_settable.setPreferredSize(dd);
		    lb_day.setPreferredSize(dd);
		    lb_uptime.setPreferredSize(dd);
		    lb_download.setPreferredSize(dd);
		    lb_reboot.setPreferredSize(dd);
		    lb_system.setPreferredSize(dd);
		    lb_hardware.setPreferredSize(dd);
		    lb_software.setPreferredSize(dd);
		    lb_status.setPreferredSize(dd);
		    lb_area.setPreferredSize(dd);
		    lb_url.setPreferredSize(dd);
		    lb_os.setPreferredSize(dd);
		    lb_alternate.setPreferredSize(dd);
		    lb_subsystem.setPreferredSize(new Dimension(90,20));
		    
		    lb_node.setForeground(lbGreen);
		    lb_desc.setForeground(lbGreen);
		    lb_location.setForeground(lbGreen);
		    lb_name.setForeground(lbGreen);
		    lb_email.setForeground(lbGreen);
		    lb_readable.setForeground(lbGreen);
		    lb_settable.setForeground(lbGreen);
		    lb_day.setForeground(lbGreen);
		    lb_uptime.setForeground(lbGreen);
		    lb_download.setForeground(lbGreen);
		    lb_reboot.setForeground(lbGreen);
		    lb_system.setForeground(lbGreen);
		    lb_hardware.setForeground(lbGreen);
		    lb_software.setForeground(lbGreen);
		    lb_status.setForeground(lbGreen);
		    lb_area.setForeground(lbGreen);
		    lb_url.setForeground(lbGreen);
		    lb_os.setForeground(lbGreen);
		    lb_alternate.setForeground(Color.WHITE);
		    lb_subsystem.setForeground(lbGreen);
		    		    
		    tf_nodeName.setPreferredSize(dd);
		    tf_nodeTrunk.setPreferredSize(dd);
		    tf_ip.setPreferredSize(dd);
		    tf_desc.setPreferredSize(dd);
		    tf_location.setPreferredSize(dd);
		    tf_name.setPreferredSize(dd);
		    tf_email.setPreferredSize(dd);
		    tf_readable.setPreferredSize(dd);
		    tf_settable.setPreferredSize(dd);
		    tf_day.setPreferredSize(dd);
		    tf_uptime.setPreferredSize(dd);
		    tf_download.setPreferredSize(dd);
		    tf_reboot.setPreferredSize(dd);
		    tf_url.setPreferredSize(dd);
		    
		    cb_system.setPreferredSize(dd);
		    cb_hardware.setPreferredSize(dd);
		    cb_software.setPreferredSize(dd);
		    cb_status.setPreferredSize(dd);
		    cb_os.setPreferredSize(dd);
		    cb_area.setPreferredSize(dd);
		    
		    cc_frontend.setPreferredSize(dd);
		    cc_oafe.setPreferredSize(dd);
		    cc_console.setPreferredSize(dd);
		    cc_feftp.setPreferredSize(dd);
		    cc_central.setPreferredSize(dd);
		    cc_fetclk.setPreferredSize(dd);
		    cc_subordinate.setPreferredSize(dd);
		    cc_alternate.setPreferredSize(dd);
		    cc_alarmer.setPreferredSize(dd);

		    tf_subsystems.setPreferredSize(new Dimension(80,20));
		    
		    cc_frontend.setForeground(lbGreen);
		    cc_oafe.setForeground(lbGreen);
		    cc_console.setForeground(lbGreen);
		    cc_feftp.setForeground(lbGreen);
		    cc_central.setForeground(lbGreen);
		    cc_fetclk.setForeground(lbGreen);
		    cc_subordinate.setForeground(lbGreen);
		    cc_alternate.setForeground(lbGreen);
		    cc_alarmer.setForeground(lbGreen);
		    
		    // LEADING text puts each check box label before its box, and RIGHT alignment pushes
		    // both to the right edge of the cell, so the boxes line up in a column.
		    cc_frontend.setHorizontalTextPosition(SwingConstants.LEADING);
		    cc_oafe.setHorizontalTextPosition(SwingConstants.LEADING);
		    cc_console.setHorizontalTextPosition(SwingConstants.LEADING);
		    cc_feftp.setHorizontalTextPosition(SwingConstants.LEADING);
		    cc_central.setHorizontalTextPosition(SwingConstants.LEADING);
		    cc_fetclk.setHorizontalTextPosition(SwingConstants.LEADING);
		    cc_subordinate.setHorizontalTextPosition(SwingConstants.LEADING);
		    cc_alternate.setHorizontalTextPosition(SwingConstants.LEADING);
		    cc_alarmer.setHorizontalTextPosition(SwingConstants.LEADING);

		    cc_frontend.setHorizontalAlignment(SwingConstants.RIGHT);
		    cc_oafe.setHorizontalAlignment(SwingConstants.RIGHT);
		    cc_console.setHorizontalAlignment(SwingConstants.RIGHT);
		    cc_feftp.setHorizontalAlignment(SwingConstants.RIGHT);
		    cc_central.setHorizontalAlignment(SwingConstants.RIGHT);
		    cc_fetclk.setHorizontalAlignment(SwingConstants.RIGHT);
		    cc_subordinate.setHorizontalAlignment(SwingConstants.RIGHT);
		    cc_alternate.setHorizontalAlignment(SwingConstants.RIGHT);
		    cc_alarmer.setHorizontalAlignment(SwingConstants.RIGHT);
		    
		    bt_reload.setPreferredSize(dd);
		    bt_write.setPreferredSize(dd);
		    bt_webHelp.setPreferredSize(dd);

		    // k is reset to 0, so the bottom grid uses the same column offsets: label, field,
		    // label, field.
		    k=0;
		    // Row 0 holds the node name, then the read-only trunk-node and IP fields. Rows 1 to 9
		    // pair labels with fields in two label-field column pairs.
		    d98Pane.add(lb_node,new GridBagConstraints(0, 0, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(tf_nodeName,new GridBagConstraints(k+1, 0, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(tf_nodeTrunk,new GridBagConstraints(k+2, 0, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(tf_ip,new GridBagConstraints(k+3, 0, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));

		    d98Pane.add(lb_location,new GridBagConstraints(k+2, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(tf_location,new GridBagConstraints(k+3, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(lb_desc,new GridBagConstraints(0, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(tf_desc,new GridBagConstraints(k+1, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));

		    d98Pane.add(lb_name,new GridBagConstraints(0, 2, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(tf_name,new GridBagConstraints(k+1, 2, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(lb_email,new GridBagConstraints(k+2, 2, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(tf_email,new GridBagConstraints(k+3, 2, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));

		    d98Pane.add(lb_readable,new GridBagConstraints(0, 3, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(tf_readable,new GridBagConstraints(k+1, 3, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(lb_settable,new GridBagConstraints(k+2, 3, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(tf_settable,new GridBagConstraints(k+3, 3, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));

		    d98Pane.add(lb_day,new GridBagConstraints(0, 4, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(tf_day,new GridBagConstraints(k+1, 4, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(lb_uptime,new GridBagConstraints(k+2, 4, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(tf_uptime,new GridBagConstraints(k+3, 4, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));

		    d98Pane.add(lb_download,new GridBagConstraints(0, 5, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(tf_download,new GridBagConstraints(k+1, 5, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(lb_reboot,new GridBagConstraints(k+2, 5, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(tf_reboot,new GridBagConstraints(k+3, 5, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));

		    d98Pane.add(lb_system,new GridBagConstraints(0, 6, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(cb_system,new GridBagConstraints(k+1, 6, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(lb_hardware,new GridBagConstraints(k+2, 6, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(cb_hardware,new GridBagConstraints(k+3, 6, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));

		    d98Pane.add(lb_software,new GridBagConstraints(0, 7, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(cb_software,new GridBagConstraints(k+1, 7, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(lb_status,new GridBagConstraints(k+2, 7, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(cb_status,new GridBagConstraints(k+3, 7, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));

		    d98Pane.add(lb_area,new GridBagConstraints(0, 8, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(cb_area,new GridBagConstraints(k+1, 8, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(lb_os,new GridBagConstraints(k+2, 8, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(cb_os,new GridBagConstraints(k+3, 8, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));

		    d98Pane.add(lb_url,new GridBagConstraints(0, 9, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(tf_url,new GridBagConstraints(k+1, 9, 3, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));

		    // Check boxes fill columns 0 to 2 of rows 10 to 13, while the three buttons stack in
		    // column 3 of rows 10 to 12.
		    d98Pane.add(cc_frontend,new GridBagConstraints(0, 10, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(cc_oafe,new GridBagConstraints(0, 11, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(cc_feftp,new GridBagConstraints(k+1, 10, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(cc_central,new GridBagConstraints(k+1, 11, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(cc_console,new GridBagConstraints(k+2, 10, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(cc_subordinate,new GridBagConstraints(k+2, 11, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(cc_alternate,new GridBagConstraints(0, 12, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(lb_alternate,new GridBagConstraints(k+1, 12, 2, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(cc_alarmer,new GridBagConstraints(0, 13, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    // lb_subsystem and tf_subsystems share cell (1, 13). The WEST and EAST anchors put the
		    // label and the field at opposite ends of that cell.
		    d98Pane.add(lb_subsystem,new GridBagConstraints(k+1, 13, 1, 1, 1.0d, 1.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(tf_subsystems,new GridBagConstraints(k+1, 13, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
		    
		    d98Pane.add(bt_reload,new GridBagConstraints(k+3, 10, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(bt_write,new GridBagConstraints(k+3, 11, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    d98Pane.add(bt_webHelp,new GridBagConstraints(k+3, 12, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
		    
		    // The bottom half starts as scrollD98, so visibleFlag starts at SHOW_D98. initD98
		    // fills the maps and combo models that packD98, clearD98 and the combo handlers depend
		    // on.
		    visibleFlag=SHOW_D98;
		    initD98();

		    // Holds OAC names in first-visit order for the back and forward buttons.
		    historyList=new LinkedList<>();

	}
	
	/**
	 * Called after a value passes validation, so an earlier red warning does not stay on screen.
	 */
	void clearStatus() {
       status_field.setForeground(Color.BLACK);
       status_field.setText("");
	}

      
   /**
    * A double-click loads the OAC named in column 0 of the clicked row into the top pane.
    */
   class ListTableListener extends MouseAdapter {      
     @Override
     public void mouseClicked(MouseEvent e) {
       // A single click only selects the row; the second click of a double-click triggers the
       // load.
       if(e.getClickCount()==2) {
         int r=oacTable.getSelectedRow();
         pt("select = " + r);
         // The cast needs the OACTableModel that listAllAction installs. The placeholder table
         // from jbInit does not have one.
         tfGetOac.setText((String)((OACTableModel)oacTable.getModel()).getValueAt(r,0));
         // getOacnode reads tfGetOac, so the name is written there before the call.
         getOacnode();
       }
     }
   }
      
   /**
    * Clicking the sorted column again reverses the order. Clicking another column sorts it in the
    * current direction, because sort_asc is kept.
    */
   class ColumnListener extends MouseAdapter {
      public ColumnListener() {}
      
      @Override
      public void mouseClicked(MouseEvent e) {
         // All header renderers are reset first, so only the sorted column shows the arrow icon.
         clearColumnHeader();
         TableColumnModel colModel=oacTable.getColumnModel();
         // The x position of the click picks the column index in the current column order.
         int columnIndex=colModel.getColumnIndexAtX(e.getX());
         TableColumn column=colModel.getColumn(columnIndex);
         // Example: sort_col starts at 0, so the first click on column 0 sorts it descending.
         // Clicking column 2 next also sorts descending, because the direction is kept. A second
         // click on column 2 then sorts it ascending.
         if(sort_col==columnIndex){
           sort_asc = !sort_asc;
         }else {
           sort_col=columnIndex;  
         }
         
         Object[][] data = ((OACTableModel)oacTable.getModel()).getDataArray();
         // The comparator is built for the clicked column and the direction just chosen.
         TableComparator tc=new TableComparator(columnIndex,sort_asc);
         // Arrays.sort reorders the rows of the array returned by getDataArray in place. The table
         // is validated afterwards to redraw.
         Arrays.sort(data,tc);

         // A new renderer carries the arrow icon and a yellow background, and it is set only on
         // the clicked column.
         DefaultTableCellRenderer headerRender=new DefaultTableCellRenderer();
         URL url;
         // up.gif marks ascending order and down.gif descending order.
         if (sort_asc) {
            url=getClass().getResource(
                                 "/gov/velvetro/controls/applications/NodeManager/images/up.gif");
         }else {
            url=getClass().getResource(
                                 "/gov/velvetro/controls/applications/NodeManager/images/down.gif");
         }

         headerRender.setIcon(new ImageIcon(url));
         headerRender.setBackground(Color.YELLOW);
         column.setHeaderRenderer(headerRender);
            
         oacTable.validate();
      }      
   }

   /**
    * A null header renderer gives each column the default header again.
    */
   void clearColumnHeader() {
      TableColumnModel colModel=oacTable.getColumnModel();
      for(int i=0;i<colModel.getColumnCount();i++){
        colModel.getColumn(i).setHeaderRenderer(null);
      }
   }   

	/**
	 * Loads the registration row with exactly this name. The query also returns two computed
	 * columns, the total row count and the highest class, which packOacnode shows in tpTotal.
	 */
	void getOacnode() {
		// Colors are reset before the query. When the lookup finds nothing, packOacnode turns only
		// tfGetOac red, so the other fields stay black and keep the previous record's text.
		setD92FieldColor(Color.BLACK);
        String oac = tfGetOac.getText().trim();
        if(oac == null)return;
        // The two scalar subqueries count every row and take the highest class over the whole
        // table, not only over the matched row. They come back on the matched row as total and
        // maxclass. Example: the name O'K is sent as 'O''K'.
        String sql="select *,(select count(*) from " + T_REGISTRATION + 
                            ") as total,(select max(oafr_oacclass) from " + T_REGISTRATION +
                            ") as maxclass from " +
                   T_REGISTRATION + " where oafr_oacasc_name='" + sqlString(oac) + "'";
        try {
           
           currentRS = ADBS.executeQuery(sql);
           
        }catch(Exception e) {
           e.printStackTrace();
        }
        packOacnode(currentRS);
	}

	public String getAcnetNode(int tn) {
		// Node ids hold the trunk in the high byte and the node in the low byte. Example: 0x0A05
		// (2565) gives trunk 10, node 5.
		short trunk = (short)(tn>>8);
		short node = (short)(tn&(0xff));
		return AcnetNodeTables.getAcnetName(trunk,node);
	}

	 public int getIntTrunkNode(String nodeName) {
        short[] s = AcnetNodeTables.getTrunkNode(nodeName);
        int v = 0;
        // Example: an unknown name returned as {-1, -1} packs to (-1 << 8) | -1 = -1, because the
        // sign-extended low value sets every bit.
        if(s==null) return v;
	    // Reverse of getAcnetNode. Example: trunk 10, node 5 gives (10 << 8) | 5 = 2565. A null
	    // lookup yields 0.
	    v=(s[0]<<8)|(s[1]);
	    return v;
	 }

	/**
	 * Forward is enabled unless the OAC is the last history entry, and back is enabled from index
	 * 1 on. A name not in the list (index -1) disables back and enables forward whenever the list
	 * is non-empty.
	 */
	void checkBackForward(String oac) {
        int i=historyList.indexOf(oac);
        pt("history size=" + historyList.size() + " i=" + i);
       
        // Example: with history [A, B, C], B at index 1 enables both buttons, C at index 2 enables
        // only back, and A at index 0 enables only forward.
        if(i < historyList.size() -1) {
           bt_forward.setEnabled(true);   
        }else {
           bt_forward.setEnabled(false);
        }
        if(i >= 1) {
           bt_back.setEnabled(true);
        }else {
           bt_back.setEnabled(false);
        }
	}
	
	/**
	 * Fills the top pane from the lookup result, records the name in history, and shows the totals
	 * and the stored time. After the size test it reads currentRS rather than rs, so its caller
	 * passes currentRS.
	 */
	void packOacnode( CachedResultSet rs ) {

		// A null or empty result leaves the fields as they were and marks the looked-up name red.
		if (rs!=null && rs.size()>0) {
			status_field.setForeground(Color.BLUE);
			status_field.setText("Find OAC node " + tfGetOac.getText());
			tfGetOac.setForeground(Color.BLACK);
			
		    int tn = 0;
		    int err = 0;
		    try{		    	
		    	
				   // beforeFirst followed by next positions the set on its first row, whatever row
				   // earlier code left it on.
				   currentRS.beforeFirst();
				   currentRS.next();
				   
				   // The name is trimmed and upper-cased. backAction and forwardAction use the
				   // same form to find the loaded record in historyList.
				   String oacname=currentRS.getString("oafr_oacasc_name").trim().toUpperCase();
				   tfOac.setText(oacname);
	               // The Rad50 value is shown as unpadded upper-case hex, the form the check_oac
	               // handler compares against.
	               tfRad50.setText(Integer.toHexString(currentRS.getInt("oafr_oacrname")).toUpperCase());

	               // A name is added only on its first visit, so history keeps first-visit order.
	               // Visiting a name again does not move its entry.
	               if(!historyList.contains(oacname)) 
	                  historyList.add(oacname);

	               checkBackForward(oacname);
			       
			       // tn is reused for each integer column. Node ids are shown by name through
			       // getAcnetNode.
			       tn=currentRS.getInt("oafr_oacnode");
			       tfNode.setText(getAcnetNode(tn));

                   tn=currentRS.getInt("oafr_oasnode");
			       tfOasNode.setText(getAcnetNode(tn));
			      
			       tn=currentRS.getInt("oafr_oastest");
			       tfTestNode.setText(getAcnetNode(tn));

			       tn=currentRS.getInt("oafr_oacclass");
			       tfClassDecimal.setText(tn+"");
			       // Example: class 31 shows as "31" and "0x1F".
			       tfClassHex.setText("0x"+Integer.toHexString(tn).toUpperCase());

			       tn=currentRS.getInt("oafr_oacsubclass");
			       tfSubclassDecimal.setText(tn+"");
			       tfSubclassHex.setText("0x"+Integer.toHexString(tn).toUpperCase());

			       taAbstract.setText(currentRS.getString("oafr_oacabs"));
			       
			       // Device index 0 means no alarm device, shown as an empty field.
			       if(currentRS.getInt("oafr_almdev")!=0)
			         tfAlarm.setText(UnitDevice.getDeviceNameByDi(currentRS.getInt("oafr_almdev")));
			       else tfAlarm.setText("");

			       tfMailto.setText(currentRS.getString("oafr_mailto"));

			       err=currentRS.getInt("oafr_oacerr");
			       // Shown as "facility : error", the form getErrByFacilityError parses back.
			       tfFacility.setText(AcnetError.getFacilityCode(err)+" : "+AcnetError.getErrorNumber(err));

			       // The front-end box is checked only for a stored 1; any other value leaves it
			       // cleared.
			       cbFront.setSelected(currentRS.getInt("oafr_isoaf")==1);

			       /** total */
			       
			       tpTotal.setText("");
			       StyleContext sc=new StyleContext();
			       AttributeSet b=sc.getEmptySet();
			       DefaultStyledDocument doc=(DefaultStyledDocument)tpTotal.getDocument();
			       // addAttribute returns a new set with the foreground replaced, so each insert
			       // gets its own color: labels white, numbers dark green.
			       b=sc.addAttribute(b,StyleConstants.Foreground,Color.WHITE);
			       doc.insertString(0,"Total contribute = ",b);
			       b=sc.addAttribute(b,StyleConstants.Foreground,Color.GREEN.darker());
			       doc.insertString(tpTotal.getText().trim().length(),currentRS.getInt("total")+"",b);
			       b=sc.addAttribute(b,StyleConstants.Foreground,Color.WHITE);
			       doc.insertString(tpTotal.getText().trim().length()," Class Max = ",b);
			       b=sc.addAttribute(b,StyleConstants.Foreground,Color.GREEN.darker());
			       doc.insertString(tpTotal.getText().trim().length(),currentRS.getInt("maxclass")+"",b);

			       long t=currentRS.getLong("oafr_oactime");
			       // The stored time is read as seconds. It is scaled to milliseconds and
			       // VMS_TIME_OFFSET (21600000 ms) is added before formatting. Example: a stored
			       // 1000 becomes 1,000,000 + 21,600,000 = 22,600,000 ms after the Java epoch.
			       Date tt=new Date(t*1000+VMS_TIME_OFFSET);
			       // The formatter uses the JVM's default time zone and the 12-hour hour field of
			       // the pattern.
			       SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			       String s=f.format(tt);
			       lbTime.setText(s);
			       			       
		    }catch(Exception e) {
		       e.printStackTrace();
		    }
			
		}else {
			tfGetOac.setForeground(Color.RED);
			status_field.setForeground(Color.RED);
			status_field.setText(tfGetOac.getText() + " is not a OAC node");
		}

	}
	
	/**
	 * tfGetOac is not cleared, so the name that was looked up stays visible.
	 */
	void clearFields() {
		 // Only texts and the check box are reset. Field colors, tpTotal, lbTime, currentRS and
		 // historyList keep their values.
		 tfOac.setText("");
	     tfRad50.setText("");

	     tfOasNode.setText("");
	     tfTestNode.setText("");
	     tfNode.setText("");
	     tfClassDecimal.setText("");
	     tfClassHex.setText("");

	     tfSubclassDecimal.setText("");
	     tfSubclassHex.setText("");
	     tfFacility.setText("");
	     taAbstract.setText("");
	     tfAlarm.setText("");
	     tfMailto.setText("");
		 cbFront.setSelected(false);
	}
	
	private int getErrByFacilityError(String f) {
		// The facility is the trimmed text before the first colon, and the error is the trimmed
		// text after it. indexOf finds only the first colon.
		int facility=Integer.parseInt(f.substring(0,f.indexOf(':')).trim());  
        int err=Integer.parseInt(f.substring(f.indexOf(':')+1).trim());
		// Packs the "facility : error" text back into one int as facility + 256 * error, the
		// reverse of the split that packOacnode shows. Example: "12 : 3" gives 12 + 768 = 780. The
		// text must hold a colon with an integer on each side. Otherwise substring or parseInt
		// throws, and the caller's catch drops the whole insert or update.
		return facility+256*err;
	}
	

	  
	/**
	 * Writes every top-pane field to the loaded row. The where clause uses the name stored in
	 * currentRS, so a rename updates the old row. The duplicate check runs only when the name
	 * changed, because the unchanged name would match its own row.
	 */
	void actionD92Modify() {
        pt("action modify");
        try {
	        // Without a loaded row there is no stored name to key the update, so nothing is sent.
	        if(currentRS==null) {
	           status_field.setText("No data to modify");
	           return;
	        }
	        String newName = tfOac.getText().trim();
	        currentRS.first();
	        if( ! newName.equalsIgnoreCase(currentRS.getString("oafr_oacasc_name").trim()) ) {
	           if(checkExistingOAC(newName)) {
	             status_field.setText("Warning: " + tfOac.getText().trim() + " already exists.");
	             status_field.setForeground(Color.RED);
	             tfOac.setForeground(Color.RED);
                 return;
	           }
	 
	        }
	        
	        // Field colors are not consulted. Each value comes from the current field text, so
	        // every field must parse, even one that was never edited.
	        String sql="update " + T_REGISTRATION + 
	                   " set " + 
	                   "oafr_oacasc_name='" + sqlString(tfOac.getText().trim()) + "'," +
	                   "oafr_oacrname=0x" + Long.toHexString(Long.parseLong(tfRad50.getText().trim(), 16)) + "," +
	                   "oafr_oacnode=" + getIntTrunkNode(tfNode.getText().trim()) + "," +
	                   "oafr_oasnode=" + getIntTrunkNode(tfOasNode.getText().trim()) + "," +
	                   "oafr_oastest=" + getIntTrunkNode(tfTestNode.getText().trim()) + "," +
	                   "oafr_oacclass=" + Integer.parseInt(tfClassDecimal.getText().trim()) + "," +
	                   "oafr_oacsubclass=" + Integer.parseInt(tfSubclassDecimal.getText().trim())  + "," +
	                   "oafr_oacabs='" + sqlString(taAbstract.getText().trim()) + "'," +
	                   "oafr_almdev=" + UnitDevice.getDeviceDiByName(tfAlarm.getText().trim()) + "," +
	                   "oafr_mailto='" + sqlString(tfMailto.getText().trim()) + "'," +
	                   "oafr_oacerr=" + getErrByFacilityError(tfFacility.getText().trim()) + "," +
	                   "oafr_isoaf=" + (cbFront.isSelected()?1:0) + " " +
	                   "where oafr_oacasc_name='" + sqlString(currentRS.getString("oafr_oacasc_name")) + "'";
	        // The number of rows changed decides the outcome; 0 means no row had the stored name.
	        int bb = ADBS.executeUpdate(sql);
	        // On success the top pane reloads by the new name, so the fields, colors and history
	        // follow the renamed row.
	        if(bb > 0) {
	           status_field.setText("Modification succeed!");
	           tfGetOac.setText(tfOac.getText());
	           tfGetOac.setForeground(Color.BLACK);
	           getOacnode();
	        }else {
	           status_field.setForeground(Color.RED);
	           status_field.setText("Modification fail");
	        }
        }catch(Exception e){
           e.printStackTrace();
        }
	}
	
	// Escapes single quotes so the text can be embedded in an SQL string literal.
	private static String sqlString(String s) {
	  // A null passes through unchanged.
	  if(s == null) return s;
	  // Example: A'B becomes A''B, which the database reads back as A'B.
	  return s.replace("'", "''");
	}
	
	/**
	 * Returns true when at least one row has this name. If the query throws, the catch falls
	 * through to true, so callers treat a failed lookup as a name clash and stop.
	 */
	private boolean checkExistingOAC(String name) {
	  try {
		 // Any row whose oafr_oacasc_name equals the escaped name counts as a clash.
		 String sql="select * from " + T_REGISTRATION + " where oafr_oacasc_name='" + sqlString(name) + "'";
		 CachedResultSet rs = ADBS.executeQuery(sql);
		 if(rs.size()<=0) return false;
	  }catch(Exception e) {
		 e.printStackTrace(); 
	  }
	  return true;
	}

	/**
	 * Inserts a new registration built from the top-pane fields. oafr_tester is always 0, and the
	 * form is not reloaded afterwards.
	 */
	void actionD92Add() {
        pt("Action add");
		String name = tfOac.getText().trim();
	    // The duplicate check runs on the trimmed name before any field is parsed, so a taken name
	    // stops the add even when other fields are invalid.
	    if(checkExistingOAC(name)) {
	       status_field.setForeground(Color.RED);
	       status_field.setText("Warning : " + name + " already exists. Addition fails.");
		   tfOac.setForeground(Color.RED);
	       return;
	    }
		try{
			
			Date d = new Date();
			// Whole seconds since the Java epoch, with VMS_TIME_OFFSET (milliseconds) subtracted
			// before scaling, the reverse of packOacnode.
			long time = (d.getTime() - VMS_TIME_OFFSET)/1000;
			// The column list and the value list must stay in the same order, so adding or moving
			// a column means changing both.
			String sql = "insert into " + T_REGISTRATION + " (" 
			   	     + "oafr_oactime,"
				     + "oafr_oacrname,"
				     + "oafr_oacasc_name,"
				     + "oafr_oacabs,"
				     + "oafr_oacnode,"
				     + "oafr_oasnode,"
				     + "oafr_oastest,"
				     + "oafr_oacclass,"
				     + "oafr_oacsubclass,"
				     + "oafr_oacerr,"
				     + "oafr_isoaf,"
				     + "oafr_tester,"
				     + "oafr_mailto,"
				     + "oafr_almdev)"
			+ " values ("
			        + time + ","
			        + "0x" + Long.toHexString(Long.parseLong(tfRad50.getText().trim(), 16)) + ","
			        +"'"+sqlString(tfOac.getText().trim()) + "',"
			        +"'"+sqlString(taAbstract.getText().trim()) + "',"
			        + getIntTrunkNode(tfNode.getText().trim()) + ","
			        + getIntTrunkNode(tfOasNode.getText().trim()) + ","
			        + getIntTrunkNode(tfTestNode.getText().trim()) + ","
			        + Integer.parseInt(tfClassDecimal.getText().trim()) + ","
			        + Integer.parseInt(tfSubclassDecimal.getText().trim()) + ","
			        + getErrByFacilityError(tfFacility.getText().trim()) + ","
			        + (cbFront.isSelected()?1:0) + ","
			        + "0,"
			        + "'" + sqlString(tfMailto.getText().trim()) + "',"
			        + UnitDevice.getDeviceDiByName(tfAlarm.getText().trim()) + ")";
			pt("add sql = " + sql);
			int i=ADBS.executeUpdate(sql);
			// executeUpdate returns the number of rows changed; 0 means nothing was inserted.
			if(i==0) {
			   status_field.setForeground(Color.RED);
			   status_field.setText("Warning : No new OAC is added.");
			}else {
			   status_field.setForeground(Color.BLUE);
			   status_field.setText(i + "new OAC is added.");
			}
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the registration named in tfOac after a confirmation dialog, and clears the top pane
	 * when a row was removed.
	 */
	void actionD92Delete() {
      pt("actoipm delete test for list");

	  int answer=JOptionPane.showConfirmDialog(this, "Are you sure you want delete OAC "+tfOac.getText().trim() + " permanently ? ");
	  // showConfirmDialog returns 0 (YES_OPTION) only for Yes. No, Cancel or closing the dialog
	  // leaves the row in place.
	  if(answer!=0) return;
	  
	  // The row is chosen by the current text of tfOac. That text may differ from the loaded
	  // record if the field was edited.
	  String sql="delete from " + T_REGISTRATION + " where oafr_oacasc_name='" + sqlString(tfOac.getText()) + "'";
	  try {
	     int i=ADBS.executeUpdate(sql);
	     // When no row matched, the fields and the status line are left as they were.
	     if(i>0) {
	    	 status_field.setForeground(Color.BLUE);
		     status_field.setText(i+" OAC node is deleted!");
		     // The fields are cleared only when a row was actually deleted.
		     clearFields();
	     }
	  }catch(Exception e){
		 e.printStackTrace();
	  }

	}

	

	/**
	 * Hides the bottom half by removing its component and setting the divider width to 0.
	 */
	void oacAction() {
      pt("1.oac action ...");

      splitMainPane.setDividerSize(0);
	  splitMainPane.setRightComponent(null);

	}

	/**
	 * Shows the full registration list in the bottom half. The split is rebuilt only when the list
	 * is not already showing, but the table is queried again every time.
	 */
	void listAllAction() {
      pt("2.end action list all " + visibleFlag);

      if(visibleFlag != SHOW_LIST) {
    	  
         splitMainPane.setRightComponent(tableScroll);
         splitMainPane.setDividerSize(10);
         // The divider moves to 100 pixels, so most of the window goes to the list.
         splitMainPane.setDividerLocation(100);

         // validate lays out the frame again after the split's bottom component changed.
         validate();
         
      }

      String sql="select * from " + T_REGISTRATION;
	  try {
	     CachedResultSet currentList = ADBS.executeQuery(sql);
		 // One row per record, with ten columns in colNames order.
		 Object[][] data = new Object[currentList.size()][10];
		 int i=0,v;
		 // i counts filled rows. The array was sized from currentList.size(), so each next() has a
		 // slot to fill.
		 while(currentList.next()) {
			data[i][0]=currentList.getString("oafr_oacasc_name");
			// Node ids are shown as names, in colNames order: OAS node, OAS test node, then OAC
			// node.
			data[i][1]=getAcnetNode(currentList.getInt("oafr_oasnode"));
			data[i][2]=getAcnetNode(currentList.getInt("oafr_oastest"));
			data[i][3]=getAcnetNode(currentList.getInt("oafr_oacnode"));
			data[i][4]=new Integer(currentList.getInt("oafr_oacclass"));
			v=currentList.getInt("oafr_oacerr");
			// The stored error code is split into facility and error number for two columns, the
			// same split packOacnode shows in tfFacility.
			data[i][5]=new Integer(AcnetError.getFacilityCode(v));
			data[i][6]=new Integer(AcnetError.getErrorNumber(v));
			// The front-end flag is shown as the text "true" or "false", not as a Boolean.
			data[i][7]=(currentList.getInt("oafr_isoaf")==1)?"true":"false";
			data[i][8]=currentList.getString("oafr_mailto").trim();
			data[i][9]=UnitDevice.getDeviceNameByDi(currentList.getInt("oafr_almdev"));
			i++;
		 }
		 pt("using oacTableModel");
		 // Installing an OACTableModel lets ListTableListener and ColumnListener cast the model.
		 // It also replaces the rows shown before.
		 OACTableModel model=new OACTableModel(data,colNames);

		 oacTable.setModel(model);

		
	  }catch(Exception e) {
		 e.printStackTrace();
	  }
      // visibleFlag is set even when the query threw, so the next call still skips rebuilding the
      // split.
      visibleFlag=SHOW_LIST;
	}

	void oacDetailAction() {
         pt("3.oac detail action...");
         
         // The bottom pane is put back every time, even when it is already showing.
         splitMainPane.setRightComponent(scrollD98); 
         	 
         splitMainPane.setDividerSize(10);
      	 visibleFlag=SHOW_D98;
         validate();

         // The node is looked up by the OAC name in tfOac, so the info row must be stored under
         // the same name.
         String currentOac=tfOac.getText().trim();
         // With an empty OAC name the panel is shown without loading a node.
         if(currentOac.equals("")) return;
         packD98(currentOac);
 
	}

	void oacD98DetailAction() {
	  pt("4.oac detail from d98...");
	  // Unlike oacDetailAction, this does not put scrollD98 back into the split. It reloads the
	  // bottom pane from tf_nodeName and sets the flag. An empty name is still looked up, finds no
	  // row, and clears the pane.
	  String currentOac=tf_nodeName.getText().trim();
	  packD98(currentOac);
	  visibleFlag=SHOW_D98;	  
	}
	
	/**
	 * Writes the bottom pane to the loaded node, keyed by the name stored in currentD98 rather
	 * than by tf_nodeName. Each combo description is mapped back to its id, and an unmatched
	 * description writes 0. This matching is trimmed and case-sensitive, unlike the
	 * case-insensitive compare in the combo handlers.
	 */
	void writeD98Action() {
	  try {
		  pt("writeD98Action");
		  // With no node loaded there is no stored name to key the update, so nothing is written.
		  if(currentD98==null) return;
		  currentD98.first();
		  String nodeName=currentD98.getString("name").trim();
		  String system=(String)cb_system.getSelectedItem();
		  String hardware=(String)cb_hardware.getSelectedItem();
		  String software=(String)cb_software.getSelectedItem();
		  String status=(String)cb_status.getSelectedItem();
		  String area=(String)cb_area.getSelectedItem();
		  String os=(String)cb_os.getSelectedItem();
		  int iSystem=0,iHardware=0,iSoftware=0,iOs=0,iArea=0,iStatus=0;
		  Iterator<Integer> it=null;
		  for(it=systemHm.keySet().iterator();it.hasNext();) {
			  Object key=it.next();
			  // Example: a selected "Area A" matches a map value "Area A" and writes its key;
			  // "area a" would not match and writes 0.
			  if(systemHm.get(key).trim().equals(system)) {
				  iSystem=(Integer)key;
				  break;
			  }
		  }
		  for(it=hardwareHm.keySet().iterator();it.hasNext();) {
			  Object key=it.next();
			  if(hardwareHm.get(key).trim().equals(hardware)) {
				  iHardware=(Integer)key;
				  break;
			  }
		  }
		  for(it=softwareHm.keySet().iterator();it.hasNext();) {
			  Object key=it.next();
			  if(softwareHm.get(key).trim().equals(software)) {
				  iSoftware=(Integer)key;
				  break;
			  }
		  }
		  for(it=statusHm.keySet().iterator();it.hasNext();) {
			  Object key=it.next();
			  if(statusHm.get(key).trim().equals(status)) {
				  iStatus=(Integer)key;
				  break;
			  }
		  }
		  for(it=areaHm.keySet().iterator();it.hasNext();) {
			  Object key=it.next();
			  if(areaHm.get(key).trim().equals(area)) {
				  iArea=(Integer)key;
				  break;
			  }
		  }
		  for(it=opsysHm.keySet().iterator();it.hasNext();) {
			  Object key=it.next();
			  if(opsysHm.get(key).trim().equals(os)) {
				  iOs=(Integer)key;
				  break;
			  }
		  }
		  // Field colors are ignored, and each value comes straight from its field or check box. A
		  // blank or non-numeric subsystems field makes parseInt throw, so the whole update is
		  // skipped and nothing is reloaded.
		  String sql="update " + T_ACNET + " set " +
		              "description='" + sqlString(tf_desc.getText().trim()) + "'," +
		              "location='" + sqlString(tf_location.getText().trim()) + "'," +
		              "keeper_name='" + sqlString(tf_name.getText().trim()) + "'," +
		              "keeper_email='" + sqlString(tf_email.getText().trim()) + "'," +
		              "devname_read='" + sqlString(tf_readable.getText().trim()) + "'," +
		              "devname_set='" + sqlString(tf_settable.getText().trim()) + "'," +
		              "devname_tod='" + sqlString(tf_day.getText().trim()) + "'," +
		              "devname_uptime='" + sqlString(tf_uptime.getText().trim()) + "'," +
		              "devname_download='" + sqlString(tf_download.getText().trim()) + "'," +
		              "devname_reboot='" + sqlString(tf_reboot.getText().trim()) + "'," +
		              "system_id=" + iSystem + "," +
		              "status_id=" + iStatus + "," +
		              "hardware_id=" + iHardware + "," +
		              "software_id=" + iSoftware + "," +
		              "area_id=" + iArea + "," +
		              "opsys_id=" + iOs + "," +
		              "is_front_end=" + (cc_frontend.isSelected()?1:0) + "," +
		              "is_open_access=" + (cc_oafe.isSelected()?1:0) + "," +
		              "is_console=" + (cc_console.isSelected()?1:0) + "," +
		              "is_central=" + (cc_central.isSelected()?1:0) + "," +
		              "is_gets32_sets32=" + (cc_subordinate.isSelected()?1:0) + "," +
		              "is_alternate=" + (cc_alternate.isSelected()?1:0) + "," +
		              "is_alarmer=" + (cc_alarmer.isSelected()?1:0) + "," +
		              "is_ftp_fe=" + (cc_feftp.isSelected()?1:0) + "," +
		              "is_tclk_fe=" + (cc_fetclk.isSelected()?1:0) + "," +
		              "subsystems=" + Integer.parseInt(tf_subsystems.getText().trim()) + "," +
		              "url='" + sqlString(tf_url.getText().trim()) + "' " +
		              "where name='" + sqlString(nodeName) + "'";
		  // The count is only traced. The reload and the status message follow whatever it is.
		  int i=ADBS.executeUpdate(sql);
		  pt("update = " + i);
		  // Reloading sets every text field back to black from the stored row.
		  packD98(nodeName);
		  status_field.setForeground(Color.white);
		  status_field.setText(nodeName + " is updated!");
		
	  }catch(Exception e) {
		  e.printStackTrace();
	  }
	}

	/**
	 * Empties the bottom pane and resets its colors. setSelectedIndex(0) needs each combo model to
	 * have at least one entry, so every description table must have returned a row in initD98.
	 */
	void clearD98() {	
		tf_desc.setText("");tf_desc.setForeground(Color.black);		
		tf_location.setText("");tf_location.setForeground(Color.black);
		tf_name.setText("");tf_name.setForeground(Color.black);
		tf_email.setText("");tf_email.setForeground(Color.black);
		tf_day.setText("");tf_day.setForeground(Color.black);
		tf_download.setText("");tf_download.setForeground(Color.black);
		tf_ip.setText("");tf_ip.setForeground(Color.black);
		// tf_nodeTrunk is read-only, so only its text is cleared.
		tf_nodeTrunk.setText("");
		tf_readable.setText("");tf_readable.setForeground(Color.black);
		tf_reboot.setText("");tf_reboot.setForeground(Color.black);
		tf_settable.setText("");tf_settable.setForeground(Color.black);
		tf_subsystems.setText("");tf_subsystems.setForeground(Color.black);
		tf_uptime.setText("");tf_uptime.setForeground(Color.black);
		tf_url.setText("");tf_url.setForeground(Color.black);
		cc_alarmer.setSelected(false);cc_alarmer.setForeground(lbGreen);
		cc_alternate.setSelected(false);cc_alternate.setForeground(lbGreen);
		cc_central.setSelected(false);cc_central.setForeground(lbGreen);
		cc_console.setSelected(false);cc_console.setForeground(lbGreen);
		cc_feftp.setSelected(false);cc_feftp.setForeground(lbGreen);
		cc_fetclk.setSelected(false);cc_fetclk.setForeground(lbGreen);
		cc_frontend.setSelected(false);cc_frontend.setForeground(lbGreen);
		cc_oafe.setSelected(false);cc_oafe.setForeground(lbGreen);
		cc_subordinate.setSelected(false);cc_subordinate.setForeground(lbGreen);
		// setSelectedIndex fires each combo's action event, so the combo handlers run here as
		// well. The label colors are forced to lbGreen right after.
		cb_area.setSelectedIndex(0);
		cb_hardware.setSelectedIndex(0);
		cb_os.setSelectedIndex(0);
		cb_software.setSelectedIndex(0);
		cb_status.setSelectedIndex(0);
		cb_system.setSelectedIndex(0);
		lb_area.setForeground(lbGreen);
		lb_hardware.setForeground(lbGreen);
		lb_os.setForeground(lbGreen);
		lb_software.setForeground(lbGreen);
		lb_status.setForeground(lbGreen);
		lb_system.setForeground(lbGreen);


	}
	
	
	
	/**
	 * Loads one node by name, joining the info table with accdb..acnet_node for trunk, node and
	 * ip_name.
	 */
	void packD98(String nodeName) {
	  try {
		  String sql="select * from " + T_ACNET + " i,accdb..acnet_node n where i.name=n.node_name " +
				     "and i.name='" + sqlString(nodeName) + "'";
          // The result is stored in currentD98 even when it holds no row. The bottom-pane handlers
          // rely on size() > 0 to tell a loaded node from a failed lookup.
          currentD98 = ADBS.executeQuery(sql);		  
          // next() moves to the single expected row. No row means the name is not in both tables,
          // and the form is cleared.
          if(!currentD98.next()) {
            
        	status_field.setForeground(Color.red);
        	status_field.setText(nodeName + " is not a valid acnet node.");
        	clearD98();
        	return;
          }
          tf_nodeName.setText(currentD98.getString("name"));
          // Example: trunk 10 and node 5 show as "10 : 5".
          tf_nodeTrunk.setText(currentD98.getInt("trunk")+" : "+currentD98.getInt("node"));
          String ip=currentD98.getString("ip_name").trim();
          // A blank ip_name shows a note instead. Otherwise the host name is resolved to a dotted
          // address. A failed lookup throws into the catch, and the fields after this point keep
          // their old values.
          if(ip==null || ip.trim().equals("")) tf_ip.setText("Node " + nodeName + " is not on IP");
          else tf_ip.setText(InetAddress.getByName(ip).getHostAddress());

          
          tf_desc.setText(currentD98.getString("description").trim());
          tf_location.setText(currentD98.getString("location").trim());
          tf_name.setText(currentD98.getString("keeper_name").trim());
          tf_email.setText(currentD98.getString("keeper_email").trim());
          tf_readable.setText(currentD98.getString("devname_read").trim());
          tf_settable.setText(currentD98.getString("devname_set").trim());
          tf_day.setText(currentD98.getString("devname_tod").trim());
          tf_uptime.setText(currentD98.getString("devname_uptime").trim());
          tf_download.setText(currentD98.getString("devname_download").trim());
          tf_reboot.setText(currentD98.getString("devname_reboot").trim());
          tf_url.setText(currentD98.getString("url").trim());


          // The text fields now equal the stored row, so they all go black.
          tf_nodeName.setForeground(Color.BLACK);
	      tf_desc.setForeground(Color.BLACK);
	      tf_location.setForeground(Color.BLACK);
	      tf_name.setForeground(Color.BLACK);
	      tf_email.setForeground(Color.BLACK);
	      tf_readable.setForeground(Color.BLACK);
	      tf_settable.setForeground(Color.BLACK);
	      tf_day.setForeground(Color.BLACK);
	      tf_uptime.setForeground(Color.BLACK);
	      tf_download.setForeground(Color.BLACK);
	      tf_reboot.setForeground(Color.BLACK);
	      tf_url.setForeground(Color.BLACK);
	      
	      
          Object v = null;
          // The combo models hold descriptions only, so each stored id is mapped to its
          // description to select the entry.
          v=systemHm.get(new Integer(currentD98.getInt("system_id")));
          // setSelectedItem fires the cb_system action, whose handler compares the selection with
          // system_id and sets lb_system. The same happens for each combo below.
          cb_system.setSelectedItem(v);
          
          v=hardwareHm.get(new Integer(currentD98.getInt("hardware_id")));
	      cb_hardware.setSelectedItem(v);

	      v=softwareHm.get(new Integer(currentD98.getInt("software_id")));
  	      cb_software.setSelectedItem(v);

	      v=statusHm.get(new Integer(currentD98.getInt("status_id")));
	      cb_status.setSelectedItem(v);

	      v=areaHm.get(new Integer(currentD98.getInt("area_id")));
	      cb_area.setSelectedItem(v);

	      // opsys_id is read as text and parsed to an Integer for the map key.
	      v=opsysHm.get(new Integer(currentD98.getString("opsys_id")));
	      cb_os.setSelectedItem(v);
	       
	      // Each flag box is checked only for a stored 1.
	      cc_frontend.setSelected(currentD98.getInt("is_front_end")==1);
	      cc_oafe.setSelected(currentD98.getInt("is_open_access")==1);
	      cc_console.setSelected(currentD98.getInt("is_console")==1);
	      cc_central.setSelected(currentD98.getInt("is_central")==1);
	      cc_feftp.setSelected(currentD98.getInt("is_ftp_fe")==1);
	      cc_fetclk.setSelected(currentD98.getInt("is_tclk_fe")==1);
	      cc_subordinate.setSelected(currentD98.getInt("is_gets32_sets32")==1);
	      cc_alternate.setSelected(currentD98.getInt("is_alternate")==1);
	      cc_alarmer.setSelected(currentD98.getInt("is_alarmer")==1);

	      // subsystems is shown as a plain decimal number, the form writeD98Action parses back
	      // with parseInt.
	      tf_subsystems.setText(currentD98.getInt("subsystems")+"");
	      
	  }catch(Exception e) {
		  e.printStackTrace();
	  }	
	}
	
	/**
	 * Loads the six lookup tables into id-to-description maps and builds the combo models from
	 * them. LinkedHashMap keeps query order, so each list stays sorted by description.
	 * Descriptions are trimmed because later comparisons use trimmed text. A repeated id keeps its
	 * first position but takes the later description.
	 */
	void initD98() {
	   // All six queries run before any map is built. If one throws, none of the maps or models
	   // are created and the combo boxes stay empty.
	   try {
		  
	      CachedResultSet areaRs = ADBS.executeQuery(SQL_AREA);
	      CachedResultSet hardwareRs = ADBS.executeQuery(SQL_HARDWARE);
	      CachedResultSet softwareRs = ADBS.executeQuery(SQL_SOFTWARE);
	      CachedResultSet statusRs = ADBS.executeQuery(SQL_STATUS);
	      CachedResultSet systemRs = ADBS.executeQuery(SQL_SYSTEM);
	      CachedResultSet opsysRs = ADBS.executeQuery(SQL_OPSYS);
	      
	      pt("init linked list.........");
	      
	      areaHm = new LinkedHashMap<>();
	      statusHm = new LinkedHashMap<>();
	      hardwareHm = new LinkedHashMap<>();
	      softwareHm = new LinkedHashMap<>();
	      systemHm = new LinkedHashMap<>();
	      opsysHm = new LinkedHashMap<>();

	      // Example: rows (1, "East") and (3, "North ") in description order give the entries 1 to
	      // "East", then 3 to "North".
	      while(areaRs.next()) {
	    	  areaHm.put(new Integer(areaRs.getInt("area_id")),areaRs.getString("description").trim());
	      }
	      while(hardwareRs.next()) {
	    	  hardwareHm.put(new Integer(hardwareRs.getInt("hardware_id")), hardwareRs.getString("description").trim());
	      }
	      while(softwareRs.next()) {
	    	  softwareHm.put(new Integer(softwareRs.getInt("software_id")), softwareRs.getString("description").trim());
	      }
	      while(statusRs.next()) {
	    	  statusHm.put(new Integer(statusRs.getInt("status_id")), statusRs.getString("description").trim());
	      }
	      while(systemRs.next()) {
	    	  systemHm.put(new Integer(systemRs.getInt("system_id")), systemRs.getString("description").trim());
	      }
	      while(opsysRs.next()) {
	    	  opsysHm.put(new Integer(opsysRs.getInt("opsys_id")), opsysRs.getString("description").trim());
	      }
	      
	      DefaultComboBoxModel<Object> cbmodel=null;
	      // Only descriptions go into the models. Ids are recovered later by reverse lookup in the
	      // maps.
	      cbmodel = new DefaultComboBoxModel<>(areaHm.values().toArray());
	      cb_area.setModel(cbmodel);

	      cbmodel = new DefaultComboBoxModel<>(hardwareHm.values().toArray());
	      cb_hardware.setModel(cbmodel);

	      cbmodel = new DefaultComboBoxModel<>(softwareHm.values().toArray());
	      cb_software.setModel(cbmodel);
	      
	      cbmodel = new DefaultComboBoxModel<>(statusHm.values().toArray());
	      cb_status.setModel(cbmodel);

	      cbmodel = new DefaultComboBoxModel<>(systemHm.values().toArray());
	      cb_system.setModel(cbmodel);

	      cbmodel = new DefaultComboBoxModel<>(opsysHm.values().toArray());
	      cb_os.setModel(cbmodel);
	      
	   }catch(Exception e) {
		  e.printStackTrace();
	   }
	}
	
	void redirectAction() {
		pt("4.redirect action...");
	}
	
	/**
	 * Steps to the previous history entry relative to the loaded OAC. At index 0, get(-1) throws
	 * and is caught; checkBackForward keeps the back button disabled in that case.
	 */
	void backAction() {
	  pt("5.back action");
	  
	  // With no loaded record there is no current position in history, so both buttons are
	  // disabled.
	  if(currentRS == null) {
	     pt("no currentRS");
	     bt_back.setEnabled(false);
	     bt_forward.setEnabled(false);
	     return;
	  }
	  try {
		  currentRS.first();
		  // The current name comes from the loaded row, in the same upper-case form that
		  // packOacnode stored in history.
		  String oac=currentRS.getString("oafr_oacasc_name").trim().toUpperCase();

		  int i=historyList.indexOf(oac);
		  pt("current history index = " + i );
		  
		  // Example: history [A, B, C] with B loaded moves to A.
		  tfGetOac.setText(historyList.get(i-1));
		  // checkBackForward runs here, and again in packOacnode once the lookup succeeds.
		  checkBackForward(tfGetOac.getText());
		  // If the earlier name is no longer in the table, packOacnode turns tfGetOac red and
		  // reports it in the status line.
		  getOacnode();
	  }catch(Exception e) {
		  e.printStackTrace();
	  }
	  
	}
	
	/**
	 * Steps to the next history entry. At the last index, get(i + 1) throws and is caught;
	 * checkBackForward keeps the forward button disabled there.
	 */
	void forwardAction() {
	   pt("6.forward actoin");

		if(currentRS == null) {
		     pt("no currentRS");
		     bt_back.setEnabled(false);
		     bt_forward.setEnabled(false);
		     return;
		}
		try {
			  currentRS.first();
			  String oac=currentRS.getString("oafr_oacasc_name").trim().toUpperCase();
			  int i=historyList.indexOf(oac);
			  
			  // Example: history [A, B, C] with B loaded moves to C.
			  tfGetOac.setText(historyList.get(i+1));
			  checkBackForward(tfGetOac.getText());
			  getOacnode();
		}catch(Exception e) {
			  e.printStackTrace();
		}

	}
	
	
	
	/**
	 * The framework is initialized before the frame is built; any failure exits with status 1.
	 */
	public static void main(String[] args) {
	    try {
			ApplicationManager.init(args);
			new NodeManager();
		}
		catch (Exception e) {
			System.err.println(e);
			e.printStackTrace();
			System.exit(1);
		}

	}
	
	/**
	 * Debug trace, printed only while zongBug is true. zongBug starts as true.
	 */
	public static void pt(String msg) {
	 if(zongBug)
	   System.out.println(msg);
	}

	/**
	 * The top of the split is scrollD92. Its bottom is scrollD98, tableScroll or nothing,
	 * depending on the last view action.
	 */
	JSplitPane splitMainPane;
	JTable oacTable;
	JScrollPane tableScroll;
	JScrollPane textAreaScroll;
	JScrollPane scrollD98;
	JScrollPane scrollD92;

	JPanel d92Pane;
	JPanel d98Pane;

	JLabel lbGetOac;
	JLabel lbOac;
	JLabel lbRad50;
	JLabel lbOasNode;
	JLabel lbTestNode;
	JLabel lbNode;
	JLabel lbClassDecimal;
	JLabel lbClassHex;
	JLabel lbSubclassDecimal;
	JLabel lbSubclassHex;
	JLabel lbFacility;
	JLabel lbAbstract;
	JTextPane tpTotal;
	JCheckBox cbFront;
	JLabel lbAlarm;
	JLabel lbMailto;
	JLabel lbTime;

	/**
	 * Top-pane fields for one registration row. Modify and Add read each into an oafr_ column,
	 * except tfGetOac, which only names the row to load.
	 */
	JTextField tfGetOac;
	JTextField tfOac;
	JTextField tfRad50;
	JTextField tfOasNode;
	JTextField tfTestNode;
	JTextField tfNode;
	JTextField tfClassDecimal;
	JTextField tfClassHex;
	JTextField tfSubclassDecimal;
	JTextField tfSubclassHex;
	JTextField tfFacility;
	JTextArea taAbstract;
	JTextField tfAlarm;
	JTextField tfMailto;
	
	JButton btModify;
	JButton btAdd;
	JButton btDelete;
	JButton btDetail;


	
	JLabel lb_node;
	JLabel lb_desc;
	JLabel lb_location;
	JLabel lb_name;
	JLabel lb_email;
	JLabel lb_readable;
	JLabel lb_settable;
	JLabel lb_day;
	JLabel lb_uptime;
	JLabel lb_download;
	JLabel lb_reboot;
	JLabel lb_system;
	JLabel lb_hardware;
	JLabel lb_software;
	JLabel lb_status;
	JLabel lb_area;

	JLabel lb_os;
	JLabel lb_alternate;
	JLabel lb_subsystem;
	JLabel lb_url;
	
	/**
	 * Bottom-pane fields for one node row from T_ACNET joined with accdb..acnet_node.
	 */
	JTextField tf_nodeName;
	JTextField tf_nodeTrunk;
	JTextField tf_ip;
	JTextField tf_desc;
	JTextField tf_location;
	JTextField tf_name;
	JTextField tf_email;
	JTextField tf_readable;
	JTextField tf_settable;
	JTextField tf_day;
	JTextField tf_uptime;
	JTextField tf_download;
	JTextField tf_reboot;
	JTextField tf_url;
	
	/**
	 * Their models hold description strings from initD98, and the handlers cast the selected items
	 * to String.
	 */
	JComboBox cb_system;
	JComboBox cb_hardware;
	JComboBox cb_software;
	JComboBox cb_status;
	JComboBox cb_area;
	JComboBox cb_os;
	
	JCheckBox cc_frontend;
	JCheckBox cc_oafe;
	JCheckBox cc_console;
	JCheckBox cc_feftp;
	JCheckBox cc_central;
	JCheckBox cc_fetclk;
	JCheckBox cc_subordinate;
	JCheckBox cc_alternate;
	JCheckBox cc_alarmer;

	JTextField tf_subsystems;
	
	JButton bt_reload;
	JButton bt_write;
	JButton bt_webHelp;

	/**
	 * The registration row loaded in the top pane, null until the first lookup. Handlers compare
	 * field text against it to choose black or blue.
	 */
	private CachedResultSet currentRS=null;;
	/**
	 * The node row loaded in the bottom pane, null until the first node lookup.
	 */
	private CachedResultSet currentD98=null;
  
	/**
	 * Both table names are fully qualified as database.owner.table and are concatenated into every
	 * query and update.
	 */
	private static String T_REGISTRATION = "appdb.nodeowner.temp_registration";
	private static String T_ACNET="appdb.nodeowner.temp_acnet_node_info";
	
   /*********   panel declaration   *****/  
   private JLabel status_field;
   private JButton bt_back;
   private JButton bt_forward;
  
   public static boolean zongBug=true;
   
   /** sql */
   private static String SQL_AREA="select * from appdb.descowner.acnet_area_descr order by description";
   private static String SQL_HARDWARE="select * from appdb.descowner.acnet_hardware_descr order by description" ;
   private static String SQL_SOFTWARE="select * from appdb.descowner.acnet_software_descr order by description";
   private static String SQL_STATUS="select * from appdb.descowner.acnet_status_descr order by description";
   private static String SQL_SYSTEM="select * from appdb.descowner.acnet_system_descr order by description";
   private static String SQL_OPSYS="select * from appdb.descowner.acnet_opsys_descr order by description";
   
   /** collections for comboboxes */
   private LinkedHashMap<Integer,String> areaHm;
   private LinkedHashMap<Integer,String> hardwareHm;
   private LinkedHashMap<Integer,String> softwareHm;
   private LinkedHashMap<Integer,String> statusHm;
   private LinkedHashMap<Integer,String> systemHm;
   private LinkedHashMap<Integer,String> opsysHm;

   
   /**
    * 0 at construction, then SHOW_D98 (1) or SHOW_LIST (2) for what the bottom half shows.
    * listAllAction checks it to avoid rebuilding the split.
    */
   private int visibleFlag=0;
   private static final int SHOW_D98=1;
   private static final int SHOW_LIST=2;
   
   /**
    * The order must match the ten columns filled in listAllAction.
    */
   private String[] colNames=new String[]{
		"Name",
		"OAS Node",
	    "OAS Test",
	    "OAC Node",
	    "Class",
	    "Facility",
	    "Error",
	    "Is Front End",
	    "Mailto",
	    "Alarm device"
   };
   /**
    * The column last sorted and its direction, kept between header clicks.
    */
   private int sort_col=0;
   private boolean sort_asc=true;

   /**
    * In milliseconds; both time conversions use it.
    */
   public static long VMS_TIME_OFFSET=21600000L;
   /**
    * Names are only added, never removed, so a deleted registration stays in history.
    */
   LinkedList<String> historyList;
   /**
    * Divider position in pixels from the top of the split pane.
    */
   public static int DEFAULT_DIVIDER_LOCATION=300;
   /**
    * Created in jbInit and null before it runs.
    */
   private Color lbGreen;
   private Color lbBlue;
   /**
    * Created on the first Web Help request and reused afterwards.
    */
   private SimpleBrowser simpleBrowser;
}
