/*
 * Shows rows of a privilege_pool database table in a Swing panel and lets an authorized user edit
 * them or add new ones. Four search combos each build a select statement that reloadTable runs and
 * installs as the table's model, remembering it in lastTableSql. Clicking a row copies its flags,
 * timeouts and names into the radio buttons, checkboxes, combos and text fields of the edit area
 * below. Update and Add New read those controls back into an update or insert statement, run it
 * once SecurityConsoleFrame.securityCheck passes, then clear the form and rerun the last search.
 * The combo lists and the consoleUsers name-to-id map are filled once, during construction, before
 * the action listeners are attached.
 */
package gov.velvetro.controls.daq.security;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Implementing DbServer.Constants makes that interface's constants usable here without
 * qualification.
 */
public class AccountEditor extends JPanel implements DbServer.Constants {
	   private static final long serialVersionUID = 1L;

	   /**
	    * Field initializers, including every component declared at the end of the class, run
	    * before this body, so init can lay them out and wire them up directly.
	    */
	   public AccountEditor() {
	       
	       init();
	   }
	   /**
	    * Order matters here: components are sized and placed first, then item listeners are
	    * attached, then loadComboBoxItems fills the lists, and only after that are the action
	    * listeners registered.
	    */
	   private void init() {
	       setPreferredSize(new Dimension(600, 400));
	       setVisible(true);
	       setLayout(new GridBagLayout());
	       // Vertical split: the result table sits on top and the editor underneath, with the
	       // divider starting 100 pixels down; the one-touch arrows let either side be collapsed.
	       splitPane.setPreferredSize(new Dimension(600, 400));
	       splitPane.setMinimumSize(new Dimension(10, 10));
	       splitPane.setDividerLocation(100);
	       splitPane.setOneTouchExpandable(true);
	       splitPane.setLeftComponent(scrollPane);
	       splitPane.setRightComponent(editPane);
	       add(splitPane,new GridBagConstraints(0,0,
	               1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
	       
	       
	       // Kept short so the editor below gets most of the starting height.
	       scrollPane.setPreferredSize(new Dimension(560, 60));
	       
	       // With auto-resize off, each result column keeps its own width and the always-on
	       // horizontal scroll bar is used instead of squeezing every column into the viewport.
	       table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	       // Any mouse click on the table, even one on the row already selected, reloads the edit
	       // area from the selected row through selectRowAction.
	       table.addMouseListener(new TableMouseListener());
	       try {
	           // Registered for Object, so CellRender draws every column whose reported class has
	           // no more specific default renderer; the checked exception from the class lookup is
	           // only printed, leaving the default look.
	           table.setDefaultRenderer(Class.forName("java.lang.Object"),new CellRender());
	       } catch (Exception e) {
	           e.printStackTrace();
	       }
	       
	       // editPane grid: radioPane and checkboxPane side by side across rows 0 to 1, infoPane
	       // spanning both columns in row 2.
	       editPane.setPreferredSize(new Dimension(600, 300));
	       editPane.setMinimumSize(new Dimension(10, 10));
	       infoPane.setPreferredSize(new Dimension(600, 150));
	       radioPane.setPreferredSize(new Dimension(300, 150));
	       checkboxPane.setPreferredSize(new Dimension(300, 150));
	       editPane.add(radioPane,new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0,
	           GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	       editPane.add(checkboxPane,new GridBagConstraints(1, 0, 1, 2, 1.0, 1.0,
	               GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	       editPane.add(infoPane,new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0,
	               GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	       
	       infoPane.setBorder(BorderFactory.createEtchedBorder());
	       radioPane.setBorder(BorderFactory.createLoweredBevelBorder());
	       checkboxPane.setBorder(BorderFactory.createLoweredBevelBorder());
	       // d1 sizes the labels and d2 the fields and combos; aa (navy) is the resting text
	       // color, the same one SelectAction restores when a button is deselected.
	       Dimension d1=new Dimension(100,18);
	       Dimension d2=new Dimension(100,18);
	       Color aa=new Color(0,0,128);
	       lbId.setPreferredSize(d1);
	       tfId.setPreferredSize(d2);
	       // Not typed into: tfId is filled by cbNameAction from the consoleUsers map or by
	       // selectRowAction from a clicked row, and both statements read it back as
	       // console_user_id, with blank written as 0.
	       tfId.setEditable(false);
	       tfId.setForeground(aa);
	       lbName.setPreferredSize(d1);
	       cbName.setPreferredSize(d2);
	       cbName.setMaximumRowCount(16);
	       cbName.setForeground(aa);
	       // Editable so a name missing from the list can be typed in; cbNameAction turns an
	       // unknown name into id 0.
	       cbName.setEditable(true);
	       lbNode.setPreferredSize(d1);
	       tfNode.setPreferredSize(d2);
	       tfNode.setForeground(aa);
	       lbAccount.setPreferredSize(d1);
	       tfAccount.setPreferredSize(d2);
	       tfAccount.setForeground(aa);
	       lbType.setPreferredSize(d1);
	       cbType.setPreferredSize(d2);
	       cbType.setForeground(aa);
	       lbEntry.setPreferredSize(d1);
	       tfEntry.setPreferredSize(d2);
	       tfEntry.setForeground(aa);
	       // Read-only: only selectRowAction fills tfEntry, and updateAction uses it as entry_id
	       // in its where clause, so an update applies to the row last clicked.
	       tfEntry.setEditable(false);
	       cbActive.setPreferredSize(new Dimension(60,18));
	       cbActive.setForeground(aa);
	       // bb (dark green) sets the four search combos apart from the editing fields.
	       Color bb=new Color(0,64,0);
	       selectId.setPreferredSize(d2);
	       selectAccount.setPreferredSize(d2);
	       selectUser.setPreferredSize(d2);
	       selectNode.setPreferredSize(d2);
	       selectId.setForeground(bb);
	       selectAccount.setForeground(bb);
	       selectUser.setForeground(bb);
	       selectNode.setForeground(bb);
	       selectId.setMaximumRowCount(20);
	       selectAccount.setMaximumRowCount(20);
	       selectUser.setMaximumRowCount(20);
	       selectNode.setMaximumRowCount(20);
	       btUpdate.setPreferredSize(new Dimension(50, 18));
	       btInsert.setPreferredSize(new Dimension(50, 18));
	       btClear.setPreferredSize(new Dimension(50, 18));
	       // infoPane grid: column 0 holds the labels and column 1 their fields for rows 0 to 5;
	       // the search combos span columns 2 to 3 in rows 0 to 3; row 4 holds the Deleted box and
	       // Update, and row 5 holds Clear and Add New.
	       infoPane.add(lbId,new GridBagConstraints(0,0,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(1,2,0,0),0,0));
	       infoPane.add(tfId,new GridBagConstraints(1,0,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(1,2,0,0),0,0));
	       infoPane.add(lbName,new GridBagConstraints(0,1,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(1,2,0,0),0,0));
	       infoPane.add(cbName,new GridBagConstraints(1,1,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(1,2,0,0),0,0));
	       infoPane.add(lbNode,new GridBagConstraints(0,2,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(1,2,0,0),0,0));
	       infoPane.add(tfNode,new GridBagConstraints(1,2,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(1,2,0,0),0,0));
	       infoPane.add(lbAccount,new GridBagConstraints(0,3,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(1,2,0,0),0,0));
	       infoPane.add(tfAccount,new GridBagConstraints(1,3,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(1,2,0,0),0,0));
	       infoPane.add(lbType,new GridBagConstraints(0,4,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(1,2,0,0),0,0));
	       infoPane.add(cbType,new GridBagConstraints(1,4,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(1,2,0,0),0,0));	       
	       infoPane.add(lbEntry,new GridBagConstraints(0,5,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(1,2,0,0),0,0));
	       infoPane.add(tfEntry,new GridBagConstraints(1,5,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(1,2,0,0),0,0));
	       infoPane.add(cbActive,new GridBagConstraints(2,4,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(1,2,0,0),0,0));
	       infoPane.add(btUpdate,new GridBagConstraints(3,4,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(1,2,0,0),0,0));
	       infoPane.add(btClear,new GridBagConstraints(2,5,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(1,2,0,0),0,0));
	       infoPane.add(btInsert,new GridBagConstraints(3,5,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(1,2,0,0),0,0));	       
	       infoPane.add(selectId,new GridBagConstraints(2,0,2,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(1,2,0,0),0,0));
	       infoPane.add(selectAccount,new GridBagConstraints(2,1,2,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(1,2,0,0),0,0));
	       infoPane.add(selectUser,new GridBagConstraints(2,2,2,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(1,2,0,0),0,0));
	       infoPane.add(selectNode,new GridBagConstraints(2,3,2,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(1,2,0,0),0,0));
	       // All visible radio buttons share one group, so at most one is selected at a time. rb20
	       // joins the group but is never added to a panel: selecting it turns every visible radio
	       // button off, which a ButtonGroup offers no other way to do.
	       radioGroup.add(rb1);
	       radioGroup.add(rb2);
	       radioGroup.add(rb3);
	       radioGroup.add(rb4);
	       radioGroup.add(rb5);
	       radioGroup.add(rb6);
	       radioGroup.add(rb7);
	       radioGroup.add(rb8);
	       radioGroup.add(rb9);
	       radioGroup.add(rb10);
	       radioGroup.add(rb11);
	       radioGroup.add(rb12);
	       radioGroup.add(rb13);
	       radioGroup.add(rb14);
	       radioGroup.add(rb15);
	       radioGroup.add(rb16);
	       radioGroup.add(rb20);
	       // rbd gives every radio button, checkbox and timeout control the same 140x18 cell so
	       // the two-column grids line up.
	       Dimension rbd=new Dimension(140,18);
	       rb1.setPreferredSize(rbd);
	       rb2.setPreferredSize(rbd);
	       rb3.setPreferredSize(rbd);
	       rb4.setPreferredSize(rbd);
	       rb5.setPreferredSize(rbd);
	       rb6.setPreferredSize(rbd);
	       rb7.setPreferredSize(rbd);
	       rb8.setPreferredSize(rbd);
	       rb9.setPreferredSize(rbd);
	       rb10.setPreferredSize(rbd);
	       rb11.setPreferredSize(rbd);
	       rb12.setPreferredSize(rbd);
	       rb13.setPreferredSize(rbd);
	       rb14.setPreferredSize(rbd);
	       rb15.setPreferredSize(rbd);
	       rb16.setPreferredSize(rbd);
	       rb1.setForeground(aa);
	       rb2.setForeground(aa);
	       rb3.setForeground(aa);
	       rb4.setForeground(aa);
	       rb5.setForeground(aa);
	       rb6.setForeground(aa);
	       rb7.setForeground(aa);
	       rb8.setForeground(aa);
	       rb9.setForeground(aa);
	       rb10.setForeground(aa);
	       rb11.setForeground(aa);
	       rb12.setForeground(aa);
	       rb13.setForeground(aa);
	       rb14.setForeground(aa);
	       rb15.setForeground(aa);
	       rb16.setForeground(aa);
	       // The timeout label and combo pairs take rows 8 and 9 of radioPane, beneath the sixteen
	       // radio buttons.
	       lbApTimeout.setPreferredSize(rbd);
	       lbUnlockTime.setPreferredSize(rbd);
	       apTimeoutCombo.setPreferredSize(rbd);
	       unlocktimeCombo.setPreferredSize(rbd);
	       cb1.setPreferredSize(rbd);
	       cb2.setPreferredSize(rbd);
	       cb3.setPreferredSize(rbd);
	       cb4.setPreferredSize(rbd);
	       cb5.setPreferredSize(rbd);
	       cb6.setPreferredSize(rbd);
	       cb7.setPreferredSize(rbd);
	       cb8.setPreferredSize(rbd);
	       cb9.setPreferredSize(rbd);
	       cb10.setPreferredSize(rbd);
	       cb11.setPreferredSize(rbd);
	       cb12.setPreferredSize(rbd);
	       cb13.setPreferredSize(rbd);
	       cb14.setPreferredSize(rbd);
	       cb15.setPreferredSize(rbd);
	       cb16.setPreferredSize(rbd);
	       cb17.setPreferredSize(rbd);
	       cb18.setPreferredSize(rbd);
	       cb19.setPreferredSize(rbd);
	       cb20.setPreferredSize(rbd);
	       cb1.setForeground(aa);
	       cb2.setForeground(aa);
	       cb3.setForeground(aa);
	       cb4.setForeground(aa);
	       cb5.setForeground(aa);
	       cb6.setForeground(aa);
	       cb7.setForeground(aa);
	       cb8.setForeground(aa);
	       cb9.setForeground(aa);
	       cb10.setForeground(aa);
	       cb11.setForeground(aa);
	       cb12.setForeground(aa);
	       cb13.setForeground(aa);
	       cb14.setForeground(aa);
	       cb15.setForeground(aa);
	       cb16.setForeground(aa);
	       cb17.setForeground(aa);
	       cb18.setForeground(aa);
	       cb19.setForeground(aa);
	       cb20.setForeground(aa);
	       // radioPane grid: rb1 to rb16 fill two columns over rows 0 to 7, odd numbers on the
	       // left and even numbers on the right.
	       radioPane.add(rb1,new GridBagConstraints(0,0,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       radioPane.add(rb2,new GridBagConstraints(1,0,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       radioPane.add(rb3,new GridBagConstraints(0,1,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       radioPane.add(rb4,new GridBagConstraints(1,1,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       radioPane.add(rb5,new GridBagConstraints(0,2,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       radioPane.add(rb6,new GridBagConstraints(1,2,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       radioPane.add(rb7,new GridBagConstraints(0,3,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       radioPane.add(rb8,new GridBagConstraints(1,3,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       radioPane.add(rb9,new GridBagConstraints(0,4,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       radioPane.add(rb10,new GridBagConstraints(1,4,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       radioPane.add(rb11,new GridBagConstraints(0,5,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       radioPane.add(rb12,new GridBagConstraints(1,5,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       radioPane.add(rb13,new GridBagConstraints(0,6,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       radioPane.add(rb14,new GridBagConstraints(1,6,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       radioPane.add(rb15,new GridBagConstraints(0,7,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       radioPane.add(rb16,new GridBagConstraints(1,7,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       radioPane.add(lbApTimeout,new GridBagConstraints(0,8,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       radioPane.add(apTimeoutCombo,new GridBagConstraints(1,8,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       radioPane.add(lbUnlockTime,new GridBagConstraints(0,9,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       radioPane.add(unlocktimeCombo,new GridBagConstraints(1,9,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       // checkboxPane grid: cb1 to cb20 fill two columns over rows 0 to 9, in the same left
	       // and right order as the radio buttons.
	       checkboxPane.add(cb1,new GridBagConstraints(0,0,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       checkboxPane.add(cb2,new GridBagConstraints(1,0,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       checkboxPane.add(cb3,new GridBagConstraints(0,1,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       checkboxPane.add(cb4,new GridBagConstraints(1,1,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       checkboxPane.add(cb5,new GridBagConstraints(0,2,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       checkboxPane.add(cb6,new GridBagConstraints(1,2,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       checkboxPane.add(cb7,new GridBagConstraints(0,3,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       checkboxPane.add(cb8,new GridBagConstraints(1,3,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       checkboxPane.add(cb9,new GridBagConstraints(0,4,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       checkboxPane.add(cb10,new GridBagConstraints(1,4,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       checkboxPane.add(cb11,new GridBagConstraints(0,5,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       checkboxPane.add(cb12,new GridBagConstraints(1,5,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       checkboxPane.add(cb13,new GridBagConstraints(0,6,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       checkboxPane.add(cb14,new GridBagConstraints(1,6,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       checkboxPane.add(cb15,new GridBagConstraints(0,7,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       checkboxPane.add(cb16,new GridBagConstraints(1,7,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       checkboxPane.add(cb17,new GridBagConstraints(0,8,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       checkboxPane.add(cb18,new GridBagConstraints(1,8,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       checkboxPane.add(cb19,new GridBagConstraints(0,9,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       checkboxPane.add(cb20,new GridBagConstraints(1,9,1,1,0.5,0.5,
	               GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	       
	       // A single SelectAction recolors each registered button on every state change, cbActive
	       // included; rb20 gets no listener since it is never shown.
	       SelectAction selectAction=new SelectAction();
	       cbActive.addItemListener(selectAction);
	       rb1.addItemListener(selectAction);
	       rb2.addItemListener(selectAction);
	       rb3.addItemListener(selectAction);
	       rb4.addItemListener(selectAction);
	       rb5.addItemListener(selectAction);
	       rb6.addItemListener(selectAction);
	       rb7.addItemListener(selectAction);
	       rb8.addItemListener(selectAction);
	       rb9.addItemListener(selectAction);
	       rb10.addItemListener(selectAction);
	       rb11.addItemListener(selectAction);
	       rb12.addItemListener(selectAction);
	       rb13.addItemListener(selectAction);
	       rb14.addItemListener(selectAction);
	       rb15.addItemListener(selectAction);
	       rb16.addItemListener(selectAction);
	       cb1.addItemListener(selectAction);
	       cb2.addItemListener(selectAction);
	       cb3.addItemListener(selectAction);
	       cb4.addItemListener(selectAction);
	       cb5.addItemListener(selectAction);
	       cb6.addItemListener(selectAction);
	       cb7.addItemListener(selectAction);
	       cb8.addItemListener(selectAction);
	       cb9.addItemListener(selectAction);
	       cb10.addItemListener(selectAction);
	       cb11.addItemListener(selectAction);
	       cb12.addItemListener(selectAction);
	       cb13.addItemListener(selectAction);
	       cb14.addItemListener(selectAction);
	       cb15.addItemListener(selectAction);
	       cb16.addItemListener(selectAction);
	       cb17.addItemListener(selectAction);
	       cb18.addItemListener(selectAction);
	       cb19.addItemListener(selectAction);
	       cb20.addItemListener(selectAction);
	       setVisible(true);
	    
	       // Filled before the action listeners below are attached: adding the first item to an
	       // empty combo selects it and fires an action event, which would otherwise run the
	       // search handlers and cbNameAction during construction.
	       loadComboBoxItems();
	       
	       // One EditorActionListener serves all eight sources and dispatches on which component
	       // raised the event.
	       EditorActionListener editActionListener=new EditorActionListener();
	       selectId.addActionListener(editActionListener);
	       selectAccount.addActionListener(editActionListener);
	       selectNode.addActionListener(editActionListener);
	       selectUser.addActionListener(editActionListener);
	       cbName.addActionListener(editActionListener);
	       btInsert.addActionListener(editActionListener);
	       btUpdate.addActionListener(editActionListener);
	       btClear.addActionListener(editActionListener);
	   }
	   /**
	    * Fills cbName, the four search combos and cbType from the database and builds
	    * consoleUsers. Each search combo gets a prompt string at index 0, which the select
	    * handlers treat as no choice. All the queries share one try block, so an exception in any
	    * of them stops loading there: combos filled by earlier queries keep their items, and the
	    * rest hold only their prompt, or nothing at all in cbType's case.
	    */
	   private void loadComboBoxItems() {
	       String sql="select console_user_id,name from accdb.console_user where inactive=0 order by name";
	       // A fresh map on each call; keys are trimmed, lower-cased names so that cbNameAction
	       // can match typed text regardless of case or surrounding spaces.
	       consoleUsers=new HashMap<String,Integer>();
	       // The blank name maps to 0 to pair with the blank first item added to cbName on the
	       // next line, which clearGUI selects.
	       consoleUsers.put("",(Integer)0);
	       cbName.addItem("");
	       selectAccount.addItem("Search by Account");
	       selectNode.addItem("Search by Node");
	       selectId.addItem("Search by Console Id");
	       selectUser.addItem("Search by Console User");
	       try {
               CachedResultSet set=DbServer.getDbServer("adbs").executeQuery(sql);
               for(int i=0;i<set.size();i++) {
               	// If two active users share a name after trimming and lower-casing, the later row
               	// in name order overwrites the earlier id; cbName still lists each name as stored.
               	consoleUsers.put(set.get(i,"name").toString().trim().toLowerCase(), (Integer)set.get(i,"console_user_id"));
               	cbName.addItem(set.get(i,"name"));
               }
               // Ids come from privilege_pool itself, so every id offered here matches at least
               // one row that selectIdAction can find.
               set=DbServer.getDbServer("adbs").executeQuery("select distinct console_user_id from zyuan.privilege_pool order by console_user_id");
               while(set.next()) {
            	   selectId.addItem(String.valueOf(set.getInt("console_user_id")));
               }
               // Blank node names are excluded so the list holds only values worth searching; the
               // account and user queries below use the same filter.
               set=DbServer.getDbServer("adbs").executeQuery("select distinct node_name from zyuan.privilege_pool where node_name<>'' order by node_name");
               while(set.next()) {
            	   selectNode.addItem(set.getString("node_name"));
               }
               set=DbServer.getDbServer("adbs").executeQuery("select distinct account_name from zyuan.privilege_pool where account_name<>'' order by account_name");
               while(set.next()) {
            	   selectAccount.addItem(set.getString("account_name"));
               }
               set=DbServer.getDbServer("adbs").executeQuery("select distinct name from zyuan.privilege_pool where name<>'' order by name");
               while(set.next()) {
            	   selectUser.addItem(set.getString("name"));
               }
               // cbType's only items are the types already present in privilege_pool, and since
               // the combo is not editable, a new row must use one of them.
               set=DbServer.getDbServer("adbs").executeQuery("select distinct privilege_type from zyuan.privilege_pool order by privilege_type");
               while(set.next()) {
            	   cbType.addItem(set.getString("privilege_type"));
               }
	       } catch(Exception e) {
	    	   e.printStackTrace();
	       }
	       pt("end load comboBox");
	   }	   
	   class EditorActionListener implements ActionListener {
		   public void actionPerformed(ActionEvent e) {
		       Object o=e.getSource();
		       // Components use identity equality, so each branch matches exactly one control; an
		       // event from any other source falls through and does nothing.
		       if(o.equals(selectId)) {
		    	   selectIdAction();
		       } else if(o.equals(selectUser)) {
		    	   selectUserAction();
		       } else if(o.equals(selectAccount)) {
		    	   selectAccountAction();
		       } else if(o.equals(selectNode)) {
		    	   selectNodeAction();
		       } else if(o.equals(cbName)) {
		    	   // cbName raises this event not only on a user's choice but whenever code
		    	   // selects an item, as clearGUI and selectRowAction both do.
		    	   cbNameAction();
		       } else if(o.equals(btUpdate)) {
		    	   updateAction();
		       } else if(o.equals(btInsert)) {
		    	   insertAction();
		       } else if(o.equals(btClear)) {
		    	   clearGUI();
		       }		    	   
           }
	   }
	   /**
	    * Puts the form back to a blank entry. Each button switched off here raises SelectAction,
	    * so the colors return to navy along with the state.
	    */
	   private void clearGUI() {
		   // Selecting the hidden rb20 clears every visible radio button at once.
		   rb20.setSelected(true);
		   cb1.setSelected(false);
		   cb2.setSelected(false);
		   cb3.setSelected(false);
		   cb4.setSelected(false);
		   cb5.setSelected(false);
		   cb6.setSelected(false);
		   cb7.setSelected(false);
		   cb8.setSelected(false);
		   cb9.setSelected(false);
		   cb10.setSelected(false);
		   cb11.setSelected(false);
		   cb12.setSelected(false);
		   cb13.setSelected(false);
		   cb14.setSelected(false);
		   cb15.setSelected(false);
		   cb16.setSelected(false);
		   cb17.setSelected(false);
		   cb18.setSelected(false);
		   cb19.setSelected(false);
		   cb20.setSelected(false);
		   // Index 0 is "0" in both timeout combos.
		   apTimeoutCombo.setSelectedIndex(0);
		   unlocktimeCombo.setSelectedIndex(0);
		   tfId.setText("");
		   // This selection fires cbName's action, so cbNameAction runs after tfId was blanked
		   // above and refills it with the empty name's id, 0.
		   cbName.setSelectedIndex(0);
		   tfNode.setText("");
		   tfAccount.setText("");
		   cbType.setSelectedIndex(0);
		   tfEntry.setText("");
	   }
	   /**
	    * The four search handlers share one pattern: index 0 or -1 (the prompt, or no selection)
	    * returns without touching the table; otherwise they build a query ordered by deleted, then
	    * a name column, and hand it to reloadTable.
	    */
	   private void selectIdAction() {
		   pt("1.select id action ");
		   if(selectId.getSelectedIndex()<=0) {
			   pt("no id selected");
			   return;
		   }
		   String id=(String)selectId.getSelectedItem();
		   // The id text came from getInt in loadComboBoxItems, so it is placed unquoted; ordering
		   // by deleted ascending lists rows flagged 0 before rows flagged 1.
		   String sql="select * from zyuan.privilege_pool where console_user_id="+id+" order by deleted,name";
		   reloadTable(sql);
	   }
	   private void selectAccountAction() {
		   pt("2.select account action");
		   if(selectAccount.getSelectedIndex()<=0) {
			   pt("no account selected");
			   return;
		   }
		   String account=(String)selectAccount.getSelectedItem();
		   // Text values go through DbServer.PQLQuote before being joined into the statement;
		   // account searches sort by node name within each deleted group.
		   String sql="select * from zyuan.privilege_pool where account_name="+DbServer.PQLQuote(account)+" order by deleted,node_name";
		   reloadTable(sql);
	   }
	   private void selectNodeAction() {
		   pt("3.select node action");
		   if(selectNode.getSelectedIndex()<=0) {
			   pt("no node selected");
			   return;
		   }
		   String node=(String)selectNode.getSelectedItem();
		   // Node searches sort by user name within each deleted group.
		   String sql="select * from zyuan.privilege_pool where node_name="+DbServer.PQLQuote(node)+" order by deleted,name";
		   reloadTable(sql);
	   }
	   private void selectUserAction() {
		   pt("4.select user action");
		   if(selectUser.getSelectedIndex()<=0) {
			   pt("no selected user");
			   return;
		   }
		   String name=(String)selectUser.getSelectedItem();
		   // User searches sort by node name within each deleted group, like the account search.
		   String sql="select * from zyuan.privilege_pool where name="+DbServer.PQLQuote(name)+" order by deleted,node_name";
		   reloadTable(sql);		   
	   }	   
	   /**
	    * Remembers the statement so that insert and update can rerun the same search afterwards.
	    */
	   private void reloadTable(String sql) {
		   this.lastTableSql=sql;
		   reloadTable();
	   }
	   /**
	    * Runs lastTableSql and installs the returned CachedResultSet itself as the table model,
	    * which replaces the columns with those of the result. A failing query is only printed, and
	    * the previous rows stay on screen.
	    */
	   private void reloadTable() {
		   try{
			   CachedResultSet set=DbServer.getDbServer("adbs").executeQuery(lastTableSql);
			   table.setModel(set);
			   table.validate();
		   } catch (Exception ex) {
			   ex.printStackTrace();
		   }
	   }
	   /**
	    * Writes every control back to the row whose entry_id is in tfEntry. On failure the form is
	    * kept for another try; on success the form is cleared and the last search is rerun.
	    */
	   private void updateAction() {
		  pt("5.update action");
		  // The permission check comes before any statement is built; when it fails, a dialog says
		  // so and nothing is written.
		  if(!SecurityConsoleFrame.securityCheck()) {
			  JOptionPane.showMessageDialog(this, "You have no permission to change privileges."); 
			  return;
		  }
		  // Because the radio buttons share a group, at most one of the sixteen exclusive columns
		  // gets 1, and with rb20 selected all of them get 0. The timeout combos write their
		  // label, except "Forever" (index 8 for ap_timeout, index 5 for unlock_time), which
		  // writes Integer.MAX_VALUE, 2147483647. A blank tfId is written as 0, and deleted takes
		  // cbActive, so checking "Deleted" sets it to 1.
		  String sql="update appdb.zyuan.privilege_pool set "+
			  " mcr_1="+(rb1.isSelected()?1:0)+
			  ", remotemcr_2="+(rb2.isSelected()?1:0)+
			  ", chl_3="+(rb3.isSelected()?1:0)+
			  ", mcrcc_4="+(rb4.isSelected()?1:0)+
			  ", dzero_5="+(rb5.isSelected()?1:0)+
			  ", cdf_6="+(rb6.isSelected()?1:0)+
			  ", webuser_7="+(rb7.isSelected()?1:0)+
			  ", minimal_8="+(rb8.isSelected()?1:0)+
			  ", operations_9="+(rb9.isSelected()?1:0)+
			  ", ktev_10="+(rb10.isSelected()?1:0)+
			  ", accelprgmmer_11="+(rb11.isSelected()?1:0)+
			  ", meson_12="+(rb12.isSelected()?1:0)+
			  ", proton_13="+(rb13.isSelected()?1:0)+
			  ", centralother_14="+(rb14.isSelected()?1:0)+
			  ", centralserv_15="+(rb15.isSelected()?1:0)+
			  ", pbar_16="+(rb16.isSelected()?1:0)+
			  ", ap_timeout="+(apTimeoutCombo.getSelectedIndex()==8?String.valueOf(Integer.MAX_VALUE):
				  apTimeoutCombo.getSelectedItem().toString())+
			  ", unlock_time="+(unlocktimeCombo.getSelectedIndex()==5?String.valueOf(Integer.MAX_VALUE):
				  unlocktimeCombo.getSelectedItem().toString())+
			  ", fswriteok_17="+(cb1.isSelected()?1:0)+
			  ", development_18="+(cb2.isSelected()?1:0)+
			  ", collider_19="+(cb3.isSelected()?1:0)+
			  ", linac_20="+(cb4.isSelected()?1:0)+
			  ", booster_21="+(cb5.isSelected()?1:0)+
			  ", maininjector_22="+(cb6.isSelected()?1:0)+
			  ", switchyard_23="+(cb7.isSelected()?1:0)+
			  ", tevatron_24="+(cb8.isSelected()?1:0)+
			  ", numi_25="+(cb9.isSelected()?1:0)+
			  ", boone_26="+(cb10.isSelected()?1:0)+
			  ", rf_27="+(cb11.isSelected()?1:0)+
			  ", frig_28="+(cb12.isSelected()?1:0)+
			  ", rpc_29="+(cb13.isSelected()?1:0)+
			  ", remoteset_30="+(cb14.isSelected()?1:0)+
			  ", manager_31="+(cb15.isSelected()?1:0)+
			  ", unused_0="+(cb16.isSelected()?1:0)+
			  ", default_unlocked="+(cb17.isSelected()?1:0)+
			  ", is_unlocked="+(cb18.isSelected()?1:0)+
			  ", off_site_allowed="+(cb19.isSelected()?1:0)+
			  ", allow_unlock="+(cb20.isSelected()?1:0)+
			  ", console_user_id="+(tfId.getText().equals("")?"0":tfId.getText())+
			  ", name="+DbServer.PQLQuote(cbName.getSelectedItem().toString())+
			  ", "+
			  " node_name="+DbServer.PQLQuote(tfNode.getText())+
			  ", "+
			  " account_name="+DbServer.PQLQuote(tfAccount.getText())+
			  ",  privilege_type="+DbServer.PQLQuote(cbType.getSelectedItem().toString())+
			  ",  deleted="+(cbActive.isSelected()?1:0)+
			  " where entry_id="+tfEntry.getText();
		  // Printed only while classBugs is true.
		  pt("update sql = "+sql);
		  try {
		      // Sent through ADBS; if it throws, the exception's message is shown to the user
		      // below.
		      ADBS.executeUpdate(sql);
		  } catch(Exception e) {
			  e.printStackTrace();
			  // Returns before clearGUI so the edited values stay on screen for correction.
			  JOptionPane.showMessageDialog(this, "Update failed: "+e.getMessage());
			  return;
		  }
		  // Clearing before reloading empties tfEntry, so another Update needs a fresh row click
		  // to have an entry_id to target.
		  clearGUI();
		  reloadTable();
	   }
	   /**
	    * Builds an insert from the same controls, with the same conversions, as updateAction, but
	    * leaves entry_id out of the column list. The permission check, the error dialog and the
	    * clear-then-reload sequence match updateAction.
	    */
	   private void insertAction() {
		   if(!SecurityConsoleFrame.securityCheck()) {
				  JOptionPane.showMessageDialog(this, "You have no permission to change privileges."); 
				  return;
			  }
		   // The column list and the value list below must stay in the same order, 44 entries
		   // each; a new column has to be added at the matching position in both.
		   pt("6.insert action");
		   // insert new entry into privilege_pool
		   String sql="insert into zyuan.privilege_pool (mcr_1,remotemcr_2,chl_3,mcrcc_4,dzero_5,cdf_6,webuser_7,minimal_8,operations_9,ktev_10,"+
		   		"accelprgmmer_11,meson_12,proton_13,centralother_14,centralserv_15,pbar_16,ap_timeout,unlock_time,"+
		   		"fswriteok_17,development_18,collider_19,linac_20,booster_21,maininjector_22,switchyard_23,tevatron_24,numi_25,boone_26,rf_27,frig_28,"+
		   		"rpc_29,remoteset_30,manager_31,unused_0,default_unlocked,is_unlocked,off_site_allowed,allow_unlock,console_user_id,"+
		   		"name,node_name,account_name,privilege_type,deleted) values "+
		   		"("+
		   		(rb1.isSelected()?1:0)+","+
		   		(rb2.isSelected()?1:0)+","+
		   		(rb3.isSelected()?1:0)+","+
		   		(rb4.isSelected()?1:0)+","+
		   		(rb5.isSelected()?1:0)+","+
		   		(rb6.isSelected()?1:0)+","+
		   		(rb7.isSelected()?1:0)+","+
		   		(rb8.isSelected()?1:0)+","+
		   		(rb9.isSelected()?1:0)+","+
		   		(rb10.isSelected()?1:0)+","+
		   		(rb11.isSelected()?1:0)+","+
		   		(rb12.isSelected()?1:0)+","+
		   		(rb13.isSelected()?1:0)+","+
		   		(rb14.isSelected()?1:0)+","+
		   		(rb15.isSelected()?1:0)+","+
                (rb16.isSelected()?1:0)+","+
		   		(apTimeoutCombo.getSelectedIndex()==8?String.valueOf(Integer.MAX_VALUE):
					  apTimeoutCombo.getSelectedItem().toString())+","+		   		
                (unlocktimeCombo.getSelectedIndex()==5?String.valueOf(Integer.MAX_VALUE):
					  unlocktimeCombo.getSelectedItem().toString())+","+
		   		(cb1.isSelected()?1:0)+","+		   		
		   		(cb2.isSelected()?1:0)+","+		   				   		
		   		(cb3.isSelected()?1:0)+","+		   				   		
		   		(cb4.isSelected()?1:0)+","+		   				   		
		   		(cb5.isSelected()?1:0)+","+		   				   		
		   		(cb6.isSelected()?1:0)+","+		   				   		
		   		(cb7.isSelected()?1:0)+","+		   				   		
		   		(cb8.isSelected()?1:0)+","+		   				   		
		   		(cb9.isSelected()?1:0)+","+		   				   		
		   		(cb10.isSelected()?1:0)+","+		   				   		
		   		(cb11.isSelected()?1:0)+","+		   				   		
		   		(cb12.isSelected()?1:0)+","+		   				   		
		   		(cb13.isSelected()?1:0)+","+		   				   		
		   		(cb14.isSelected()?1:0)+","+		   				   		
                (cb15.isSelected()?1:0)+","+
		   		(cb16.isSelected()?1:0)+","+
		   		(cb17.isSelected()?1:0)+","+
		   		(cb18.isSelected()?1:0)+","+
		   		(cb19.isSelected()?1:0)+","+
		   		(cb20.isSelected()?1:0)+","+
                (tfId.getText().equals("")?"0":tfId.getText())+","+
		   		DbServer.PQLQuote(cbName.getSelectedItem().toString())+","+
                DbServer.PQLQuote(tfNode.getText())+","+
		   		DbServer.PQLQuote(tfAccount.getText())+","+
		   		DbServer.PQLQuote(cbType.getSelectedItem().toString())+","+
		   		(cbActive.isSelected()?1:0)+")";
		   // Printed only while classBugs is true.
		   pt("insert sql = "+sql);
		   try {
		       // Goes through DbServer.getDbServer("adbs"), the same server the searches read
		       // from.
		       DbServer.getDbServer("adbs").executeUpdate(sql);
		   } catch(Exception e) {
			   e.printStackTrace();
			   JOptionPane.showMessageDialog(this, "Insert failed: "+e.getMessage());
			   return;
		   }
		   // The new row shows up in the table only if it matches the search remembered in
		   // lastTableSql.
		   clearGUI();
		   reloadTable();
	   }
	   /**
	    * Fills tfId from the chosen or typed name. For example, typing " Ops " looks up the key
	    * "ops"; a name absent from the map gives "0", and so does the blank first item through its
	    * own map entry.
	    */
	   private void cbNameAction() {
		   String consoleUser=((String)cbName.getSelectedItem()).trim().toLowerCase();
		   pt("8.cbname action cbName="+consoleUser);
		   // use a hashmap to find the console_user_id
		   String id=consoleUsers.get(consoleUser)==null?""+"0":consoleUsers.get(consoleUser).toString();
		   tfId.setText(id);
	   }
	   /**
	    * Shows the state of each registered button by color: red (192,0,0) when it is selected,
	    * navy (0,0,128) otherwise, the same navy that init starts them with.
	    */
	   class SelectAction implements ItemListener {
		 public void itemStateChanged(ItemEvent e) {
			// Every source registered with this listener is a JRadioButton or JCheckBox, so the
			// cast holds.
			AbstractButton ab=(AbstractButton)e.getSource();
			if(ab.isSelected()) {
			    ab.setForeground(new Color(192,0,0));	
			} else {
				ab.setForeground(new Color(0,0,128));
			}
		 }
	   }
	   /**
	    * Colors every cell of a row by that row's deleted flag, bold green for 0 and gray
	    * otherwise, on a white background, with the selected row shown light gray.
	    */
	   class CellRender extends DefaultTableCellRenderer {
		   	   private static final long serialVersionUID = 8292904707062955394L;
			   public Component getTableCellRendererComponent(
			    JTable table, Object value, boolean isSelected,
			    boolean hasFocus, int row, int column) {
	           // super resets the font and colors on each call, so the bold set for one cell does
	           // not carry into the next one drawn with the same reused component.
	           Component comp=super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
	           // Overrides the selection background that super chose; selection is marked again at
	           // the end.
	           comp.setBackground(Color.white);
			   // column 44 holds the "deleted" flag; active rows are drawn bold green
			   if(value!=null&&((Integer)table.getValueAt(row,44)).intValue()==0) {
		        	comp.setForeground(new Color(0,128,0));
		        	comp.setFont(new Font("Dialog",Font.BOLD,12));
			   } else {
				   // Also reached for null cells, so an empty value in a row flagged 0 is drawn
				   // gray and plain.
				   comp.setForeground(Color.gray);
			   }
			   // Applied after the white fill above so selection stays visible on every cell of
			   // the row.
			   if(isSelected) {
				   comp.setBackground(new Color(192,192,192)); 
			   }
			   return comp;
		   }
	   }
	   /**
	    * Adapts table clicks to selectRowAction.
	    */
	   class TableMouseListener extends MouseAdapter {
		   	public void mouseClicked(MouseEvent e) {
		       selectRowAction();
		   	}
	   }
	   /**
	    * Copies the selected row into the edit area, so it can be changed with Update or used as
	    * the starting point for Add New.
	    */
	   private void selectRowAction() {
		pt("selectRowAction");
		int row=table.getSelectedRow();
		// getSelectedRow returns -1 when nothing is selected.
		if(row<=-1) {
			pt("no row selected");
			return;
		}
		// Before the first search the table still holds its empty 20x45 placeholder model, which
		// is not a CachedResultSet, so the click is ignored. The view row is then used directly as
		// the model row, which holds while no sorter is set on the table.
		CachedResultSet set=table.getModel() instanceof CachedResultSet?(CachedResultSet)table.getModel():null;
        if(set==null) {
        	pt("resultset is null");
        	return;
        }
		// Any exception, such as a missing column or a value that is not an Integer, is printed
		// and stops the fill there, leaving the controls changed so far as they are. The radio
		// chain checks flags 1 to 16 in order and selects the first one equal to 1, so if a row
		// had several set, the lowest-numbered one wins.
		try{ 
			// step 1. find all the selected table cells and select the corresponding GUI elements.
			if(((Integer)set.get(row,"mcr_1")).intValue()==1) {
				rb1.setSelected(true);
			} else if(((Integer)set.get(row,"remotemcr_2")).intValue()==1) {
				rb2.setSelected(true);
			} else if(((Integer)set.get(row,"chl_3")).intValue()==1) {
				rb3.setSelected(true);
			} else if(((Integer)set.get(row,"mcrcc_4")).intValue()==1) {
				rb4.setSelected(true);
			} else if(((Integer)set.get(row,"dzero_5")).intValue()==1) {
				rb5.setSelected(true);
			} else if(((Integer)set.get(row,"cdf_6")).intValue()==1) {
				rb6.setSelected(true);
			} else if(((Integer)set.get(row,"webuser_7")).intValue()==1) {
				rb7.setSelected(true);
			} else if(((Integer)set.get(row,"minimal_8")).intValue()==1) {
				rb8.setSelected(true);
			} else if(((Integer)set.get(row,"operations_9")).intValue()==1) {
				rb9.setSelected(true);
			} else if(((Integer)set.get(row,"ktev_10")).intValue()==1) {
				rb10.setSelected(true);
			} else if(((Integer)set.get(row,"accelprgmmer_11")).intValue()==1) {
				rb11.setSelected(true);
			} else if(((Integer)set.get(row,"meson_12")).intValue()==1) {
				rb12.setSelected(true);
			} else if(((Integer)set.get(row,"proton_13")).intValue()==1) {
				rb13.setSelected(true);
			} else if(((Integer)set.get(row,"centralother_14")).intValue()==1) {
				rb14.setSelected(true);
			} else if(((Integer)set.get(row,"centralserv_15")).intValue()==1) {
				rb15.setSelected(true);
			} else if(((Integer)set.get(row,"pbar_16")).intValue()==1) {
                rb16.setSelected(true);
            } else {
				// No exclusive flag is 1, so rb20 clears every visible radio button.
				rb20.setSelected(true);
			}
			
			// Maps the stored value onto the combo's bins: 0 or less shows "0", 1 to 59 shows
			// "30", 60 to 119 shows "60", then doubling up to 1920 to 9999, which shows "1920";
			// 10000 and up, including the Integer.MAX_VALUE written for "Forever", shows
			// "Forever". For example, 100 shows "60", and a later Update would save it as 60.
			int ap_timeout=(Integer)set.get(row,"ap_timeout");
			if(ap_timeout<=0) {
				apTimeoutCombo.setSelectedIndex(0);
			} else if(ap_timeout<60&&ap_timeout>0) {
				apTimeoutCombo.setSelectedIndex(1);
			} else if(ap_timeout<120&&ap_timeout>=60) {
				apTimeoutCombo.setSelectedIndex(2);
			} else if(ap_timeout<240&&ap_timeout>=120) {
				apTimeoutCombo.setSelectedIndex(3);
			} else if(ap_timeout<480&&ap_timeout>=240) { 
				apTimeoutCombo.setSelectedIndex(4);
			} else if(ap_timeout<960&&ap_timeout>=480) { 
				apTimeoutCombo.setSelectedIndex(5);
			} else if(ap_timeout<1920&&ap_timeout>=960) { 
				apTimeoutCombo.setSelectedIndex(6);
			} else if(ap_timeout<10000&&ap_timeout>=1920) { 
				apTimeoutCombo.setSelectedIndex(7);
			} else {
				apTimeoutCombo.setSelectedIndex(8);
			}
			
			// Same scheme with other bins: below 10 shows "0", 10 to 59 "10", 60 to 479 "60", 480
			// to 1919 "480", 1920 to 9999 "1920", and 10000 and up "Forever". For example, 300
			// shows "60".
			int unlock_time=(Integer)set.get(row,"unlock_time");
			if(unlock_time<10) {
				unlocktimeCombo.setSelectedIndex(0);
			} else if(unlock_time<60&&unlock_time>=10) {
				unlocktimeCombo.setSelectedIndex(1);
			} else if(unlock_time<480&&unlock_time>=60) {
				unlocktimeCombo.setSelectedIndex(2);
			} else if(unlock_time<1920&&unlock_time>=480) {
				unlocktimeCombo.setSelectedIndex(3);
			} else if(unlock_time<10000&&unlock_time>=1920) { 
				unlocktimeCombo.setSelectedIndex(4);
			} else {
				unlocktimeCombo.setSelectedIndex(5);
			}
			
			// Each checkbox mirrors its column: exactly 1 checks it and any other value unchecks
			// it, so no state from the previously clicked row survives.
			if(((Integer)set.get(row,"fswriteok_17")).intValue()==1) { 
				cb1.setSelected(true);
			}else { cb1.setSelected(false); }
			if(((Integer)set.get(row,"development_18")).intValue()==1) { 
				cb2.setSelected(true);
			}else { cb2.setSelected(false); }
			if(((Integer)set.get(row,"collider_19")).intValue()==1) { 
				cb3.setSelected(true);
			}else { cb3.setSelected(false); }
			if(((Integer)set.get(row,"linac_20")).intValue()==1) { 
				cb4.setSelected(true);
			}else { cb4.setSelected(false); }
			if(((Integer)set.get(row,"booster_21")).intValue()==1) { 
				cb5.setSelected(true);
			}else { cb5.setSelected(false); }
			if(((Integer)set.get(row,"maininjector_22")).intValue()==1) { 
				cb6.setSelected(true);
			}else { cb6.setSelected(false); }
			if(((Integer)set.get(row,"switchyard_23")).intValue()==1) { 
				cb7.setSelected(true);
			}else { cb7.setSelected(false); }
			if(((Integer)set.get(row,"tevatron_24")).intValue()==1) { 
				cb8.setSelected(true);
			}else { cb8.setSelected(false); }
			if(((Integer)set.get(row,"numi_25")).intValue()==1) { 
				cb9.setSelected(true);
			}else { cb9.setSelected(false); }
			if(((Integer)set.get(row,"boone_26")).intValue()==1) { 
				cb10.setSelected(true);
			}else { cb10.setSelected(false); }
			if(((Integer)set.get(row,"rf_27")).intValue()==1) { 
				cb11.setSelected(true);
			}else { cb11.setSelected(false); }
			if(((Integer)set.get(row,"frig_28")).intValue()==1) { 
				cb12.setSelected(true);
			}else { cb12.setSelected(false); }
			if(((Integer)set.get(row,"rpc_29")).intValue()==1) { 
				cb13.setSelected(true);
			}else { cb13.setSelected(false); }
			if(((Integer)set.get(row,"remoteset_30")).intValue()==1) { 
				cb14.setSelected(true);
			}else { cb14.setSelected(false); }
			if(((Integer)set.get(row,"manager_31")).intValue()==1) { 
				cb15.setSelected(true);
			}else { cb15.setSelected(false); }
			if(((Integer)set.get(row,"unused_0")).intValue()==1) { 
				cb16.setSelected(true);
			}else { cb16.setSelected(false); }
			if(((Integer)set.get(row,"default_unlocked")).intValue()==1) { 
				cb17.setSelected(true);
			}else { cb17.setSelected(false); }
			if(((Integer)set.get(row,"is_unlocked")).intValue()==1) { 
				cb18.setSelected(true);
			}else { cb18.setSelected(false); }
			if(((Integer)set.get(row,"off_site_allowed")).intValue()==1) { 
				cb19.setSelected(true);
			}else { cb19.setSelected(false); }
			if(((Integer)set.get(row,"allow_unlock")).intValue()==1) { 
				cb20.setSelected(true);
			}else { cb20.setSelected(false); }

			// set the text field bar value.
			cbName.setSelectedItem(set.get(row,"name"));
			// Set after cbName's selection has fired cbNameAction, so the row's own id replaces
			// the one looked up by name; since cbName is editable, a name missing from its list is
			// still shown.
			tfId.setText(set.get(row,"console_user_id").toString());
			tfNode.setText(set.get(row,"node_name").toString());
			tfAccount.setText(set.get(row,"account_name").toString());
			// cbType is not editable, so a type missing from its list leaves the previous
			// selection showing.
			cbType.setSelectedItem(set.get(row,"privilege_type"));
			// Supplies the where clause of a later Update.
			tfEntry.setText(set.get(row,"entry_id").toString());
			// A deleted value of 1 checks the box labeled "Deleted"; any other value unchecks it.
			if(((Integer)set.get(row,"deleted")).intValue()==1) {
				cbActive.setSelected(true);
			} else {
				cbActive.setSelected(false); 
			}
			if(((Integer)set.get(row,"deleted")).intValue()==1) {
				cbActive.setSelected(true);
			} else {
				cbActive.setSelected(false);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	   /**
	    * Debug print helper used throughout the class; it writes to standard output only while
	    * classBugs is true.
	    */
	   public static void pt(String s){ if(classBugs) System.out.println(s); }
       /**
        * Static, so switching it affects every AccountEditor at once; it starts out false.
        */
       public static boolean classBugs=false;
	   
	   // field definitions
	   JTable table=new JTable(20,45);
	   /**
	    * The table above starts with an empty 20x45 default model, which reloadTable replaces on
	    * the first search; CellRender reads column 44, the last of those 45. Both scroll bars are
	    * always shown.
	    */
	   JScrollPane scrollPane=new JScrollPane(table,
         JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	   /**
	    * The second argument turns continuous layout off, so the panes are laid out again only
	    * when a divider drag ends.
	    */
	   JSplitPane splitPane=new JSplitPane(JSplitPane.VERTICAL_SPLIT,false);
	   JPanel editPane=new JPanel(new GridBagLayout());
	   JPanel radioPane=new JPanel(new GridBagLayout());
	   JPanel checkboxPane=new JPanel(new GridBagLayout());
	   JPanel infoPane=new JPanel(new GridBagLayout());
	   /**
	    * Holds rb1 to rb16 and the hidden rb20, keeping the exclusive flags mutually exclusive.
	    */
	   ButtonGroup radioGroup=new ButtonGroup();
	   JRadioButton rb1=new JRadioButton("1.MCR");
	   JRadioButton rb2=new JRadioButton("2.RemoteMCR");
	   JRadioButton rb3=new JRadioButton("3.CHL");
	   JRadioButton rb4=new JRadioButton("4.MCRCC");
	   JRadioButton rb5=new JRadioButton("5.DZero");
	   JRadioButton rb6=new JRadioButton("6.CDF");
	   JRadioButton rb7=new JRadioButton("7.WebUser");
	   JRadioButton rb8=new JRadioButton("8.Minimal");
	   JRadioButton rb9=new JRadioButton("9.Operations");
	   JRadioButton rb10=new JRadioButton("10.KTev");
	   JRadioButton rb11=new JRadioButton("11.AccelPrgmmer");
	   JRadioButton rb12=new JRadioButton("12.Meson");
	   JRadioButton rb13=new JRadioButton("13.Proton");
	   JRadioButton rb14=new JRadioButton("14.CentralOther");
	   JRadioButton rb15=new JRadioButton("15.CentralServ");
       JRadioButton rb16=new JRadioButton("16.PBar");
	   /**
	    * Has no text and is never shown; it serves only as the "no exclusive flag" member of
	    * radioGroup.
	    */
	   JRadioButton rb20=new JRadioButton();
	   JLabel lbApTimeout=new JLabel("AP Timeout");
	   JLabel lbUnlockTime=new JLabel("Max Unlock Time");
	   /**
	    * Index 8, "Forever", is written as Integer.MAX_VALUE; the other labels are written as the
	    * numbers they spell.
	    */
	   JComboBox apTimeoutCombo=new JComboBox(new String[]{"0","30","60","120","240","480","960","1920","Forever"});
	   /**
	    * Index 5, "Forever", is likewise written as Integer.MAX_VALUE.
	    */
	   JComboBox unlocktimeCombo=new JComboBox(new String[]{"0","10","60","480","1920","Forever"});
	   JCheckBox cb1=new JCheckBox("17.FSWriteOK");
	   JCheckBox cb2=new JCheckBox("18.Development");
	   JCheckBox cb3=new JCheckBox("19.Collider");
	   JCheckBox cb4=new JCheckBox("20.Linac");
	   JCheckBox cb5=new JCheckBox("21.Booster");
	   JCheckBox cb6=new JCheckBox("22.Main Injector");
	   JCheckBox cb7=new JCheckBox("23.Switch Yard");
	   JCheckBox cb8=new JCheckBox("24.Tevatron");
	   JCheckBox cb9=new JCheckBox("25.NuMI");
	   JCheckBox cb10=new JCheckBox("26.Boone");
	   JCheckBox cb11=new JCheckBox("27.RF");
	   JCheckBox cb12=new JCheckBox("28.Frig");
	   JCheckBox cb13=new JCheckBox("29.RPC");
	   JCheckBox cb14=new JCheckBox("30.RemoteSet");
	   JCheckBox cb15=new JCheckBox("31.Manager");
	   JCheckBox cb16=new JCheckBox("0.Unused");
	   JCheckBox cb17=new JCheckBox("Default Unlocked");
	   JCheckBox cb18=new JCheckBox("Current Unlocked");
	   JCheckBox cb19=new JCheckBox("Offsite Allowed");
	   JCheckBox cb20=new JCheckBox("Allow Unlock");

	   JLabel lbId=new JLabel("Console User Id",JLabel.RIGHT);
	   JTextField tfId=new JTextField();
	   JLabel lbName=new JLabel("Console User Name",JLabel.RIGHT);
	   /**
	    * Items are the active user names from loadComboBoxItems, preceded by a blank entry.
	    */
	   JComboBox cbName=new JComboBox();
	   JLabel lbNode=new JLabel("Node Name",JLabel.RIGHT);
	   JTextField tfNode=new JTextField();
	   JLabel lbAccount=new JLabel("Account Name",JLabel.RIGHT);
	   JTextField tfAccount=new JTextField();
	   JLabel lbType=new JLabel("Privilege Type",JLabel.RIGHT);
	   JComboBox cbType=new JComboBox();
	   JLabel lbEntry=new JLabel("Entry Id",JLabel.RIGHT);
	   JTextField tfEntry=new JTextField();
	   /**
	    * Labeled "Deleted": when checked, deleted=1 is written, and CellRender draws such rows
	    * gray.
	    */
	   JCheckBox cbActive=new JCheckBox("Deleted");
	   /**
	    * Each search combo's index 0 holds a prompt string added by loadComboBoxItems.
	    */
	   JComboBox selectId=new JComboBox();
	   JComboBox selectAccount=new JComboBox();
	   JComboBox selectUser=new JComboBox();
	   JComboBox selectNode=new JComboBox();
	   /**
	    * Null until loadComboBoxItems builds it during init.
	    */
	   HashMap<String,Integer> consoleUsers;

	   JButton btUpdate=new JButton("Update");
	   JButton btInsert=new JButton("Add New");
	   JButton btClear=new JButton("Clear");
	   /**
	    * Null until the first search; set by reloadTable(String) and rerun after each successful
	    * insert or update.
	    */
	   String lastTableSql;

}
