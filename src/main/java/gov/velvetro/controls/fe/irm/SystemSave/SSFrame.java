/*
 * A Swing window for choosing nodes and a destination directory, then starting or cancelling a
 * background save of their system tables. When the window is built, it loads the node names of
 * project "All" from ProjectList into the list, lays out the components in a GridBag and picks a
 * look and feel from the OS name. Execute copies the selected names into a vector and passes them,
 * with this frame, to a SaveSystemThread. That thread copies `dirString` when it is constructed
 * and reports back through callback and setStatus. The same button then acts as Cancel, and
 * closing the window exits the JVM.
 */
package gov.velvetro.controls.fe.irm.SystemSave;

import gov.velvetro.controls.fe.irm.AccelProjects.ProjectList;
import gov.velvetro.controls.fe.irm.util.FermiMenuBar.FItemAction;
import gov.velvetro.controls.fe.irm.util.FermiMenuBar.FMenuBar;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

public class SSFrame extends JFrame implements WindowListener, FItemAction{
    GridBagLayout gridBagLayout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    FMenuBar menuBar = new FMenuBar(this);
    JMenu selectMenu = new JMenu("Select");
    JMenuItem rangeMenuItem = new JMenuItem("Range");
    JMenuItem allMenuItem = new JMenuItem("Select All");
    JLabel dirLabel = new JLabel("Directory Path");
    JLabel exampleLabel= new JLabel("example(c:\\temp\\)");
    JButton execButton = new JButton();
    JList nodeList;
    /**
     * Default destination. SaveSystemThread copies this field when it is constructed, so it has to
     * be current before the thread is created.
     */
    String dirString = new String("D:\\NodeTables\\");
    JTextField dirTextField = new JTextField(15);
    SaveSystemThread saveSystemThread;
    JTextField statusTextField = new JTextField();
    JLabel label2 = new JLabel();
    ProjectList projectList=new ProjectList(null);
    /**
     * Backing data for nodeList; selected list indices index straight into this vector.
     */
    Vector nodeNames = new Vector();
    /**
     * Selected rows captured when Execute is pressed; position i here matches position i in the
     * vector handed to the save thread, which is how callback(i) finds the row to deselect.
     */
    int[] indexes;

    public SSFrame() {
        try {
            init();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    private void init() throws Exception {
        this.setTitle("Save System");
        this.addWindowListener(this);
        selectMenu.add(rangeMenuItem);
        selectMenu.add(allMenuItem);
        menuBar.add(selectMenu);
        dirTextField.setText(dirString);
        // Enter updates dirString, and Execute also rereads the field, so an edit made without
        // pressing Enter still takes effect.
        dirTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dirString = dirTextField.getText();
            }
        });
        execButton.setBackground(Color.green);
        execButton.setFont(new java.awt.Font("Dialog", 1, 12));
        execButton.setText("Execute");
        execButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                execButtonActionPerformed(e);
            }
        });
        label2.setText("Status");
        this.getContentPane().setLayout(gridBagLayout);
        c.gridwidth = c.REMAINDER;
        nodeList = new JList();
        nodeList.setBorder(new BevelBorder(BevelBorder.RAISED));
        nodeList.setVisibleRowCount(15);
        JScrollPane jsp = new JScrollPane(nodeList);
        // The scroll pane takes one column and four rows and is the only component given vertical
        // weight, so it absorbs extra height; each later component uses REMAINDER and so ends its
        // own row.
        c.gridwidth = 1;
        c.gridheight=4;
        c.weighty=1.0;
        this.getContentPane().add(jsp,c);
        c.weighty=0.0;
        c.gridwidth=c.REMAINDER;
        c.gridheight=1;
        dirLabel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        this.getContentPane().add(dirLabel, c);
        this.getContentPane().add(dirTextField, c);
        this.getContentPane().add(exampleLabel, c);
        this.getContentPane().add(execButton, c);
        c.gridwidth = c.REMAINDER;
        this.getContentPane().add(label2, c);
        statusTextField.setColumns(25);
        this.getContentPane().add(statusTextField, c);
        menuBar.setAuthor("J. Doe");
        // File actions are switched off; the matching fileOpen/fileSave handlers below have empty
        // bodies.
        menuBar.enableItem("Save", false);
        menuBar.enableItem("Open", false);
        menuBar.enableItem("Close", false);
        menuBar.enableItem("Save As", false);
        menuBar.enableItem("Print", false);
        this.setJMenuBar(menuBar);
        projectList.setProject("All");
        nodeNames = projectList.getNodeNames();
        nodeList.setListData(nodeNames);
        try {
            final String windows = new String(
                "com.sun.java.swing.plaf.windows.WindowsLookAndFeel" );
            final String metal = UIManager.getCrossPlatformLookAndFeelClassName();
            System.getProperty("os.name");
            String laf;
            // The Windows look and feel is chosen when os.name contains "Windows", otherwise the
            // cross-platform one; any failure is printed and the current look and feel stays.
            if( System.getProperty( "os.name" ).indexOf( "Windows" ) != -1 )
              laf = windows;
            else
              laf = metal;

            UIManager.setLookAndFeel( laf );
            // The components already exist, so their UI delegates must be refreshed for the new
            // look and feel to show.
            SwingUtilities.updateComponentTreeUI( this );
        }
        catch ( Exception e ) {
            System.err.println( e.toString() );
        }
        this.getContentPane().setBackground(new java.awt.Color(220, 220, 250));
    }
    /**
     * Chooses between start and cancel by the button text. Only the exact text "Execute" starts a
     * run, so the "Cancel " label (with its trailing space) always leads to the cancel branch. For
     * example, selected rows {2,5} send [nodeNames[2], nodeNames[5]] to the thread.
     */
    void execButtonActionPerformed(ActionEvent e) {
        indexes = nodeList.getSelectedIndices();
        if(execButton.getText().compareTo("Execute")==0) {
            execButton.setText("Cancel ");
            execButton.setBackground(Color.yellow);
            Vector v = new Vector();
            for(int i=0;i<indexes.length;i++)
                v.addElement(nodeNames.elementAt(indexes[i]));
            // Refreshed before the thread is built, because the thread constructor copies
            // dirString once.
            dirString = dirTextField.getText();
            saveSystemThread = new SaveSystemThread(v,this);
            saveSystemThread.start();
        }
        else {
            execButton.setText("Execute");
            execButton.setBackground(Color.green);
            // Only sets a flag; the node currently being saved finishes, and the thread stops
            // before the next one.
            saveSystemThread.cancel();
        }

    }
    /**
     * Called from the save thread just before node i is saved, and it deselects that node's row.
     * When i is the last position, the button text goes back to "Execute" and the status field is
     * cleared.
     */
    public void callback(int i) {
        nodeList.removeSelectionInterval(indexes[i], indexes[i]);
        if(i==indexes.length-1) {
            execButton.setText("Execute");
            statusTextField.setText("");
        }
    }
    /**
     * The background is green by default and turns pink when the text contains "Err", which
     * matches the "SaveSystem Err" messages from the thread.
     */
    public void setStatus(String string) {
        statusTextField.setBackground(new Color(100,250,100));
        if(string.indexOf("Err")!=-1)
            statusTextField.setBackground(new Color(250,150,150));
        statusTextField.setText(string);
    }
    /**
     * Dispatches on the menu action command: "Exit" ends the JVM and "Select All" selects rows 0
     * through size-1.
     */
    public void menuItemSelected(ActionEvent e) {
        String ss;
        ss = e.getActionCommand();
        if(ss.compareTo("Exit")==0)
              System.exit(0);
        if(ss.compareTo("Select All")==0)
              nodeList.setSelectionInterval(0,nodeNames.size()-1);
    }
    public void menuMouseEvent(MouseEvent e) {

    }
    public void fileOpenSelected(File file) {

    }

    public void fileSaveSelected(File file) {

    }
    public void fileSaveAsSelected(File file) {

    }
    public void windowActivated(WindowEvent e) {}
    /**
     * Both close events dispose of the frame and end the JVM.
     */
    public void windowClosed(WindowEvent e) {
        dispose();
        System.exit(0);
    }
    public void windowClosing(WindowEvent e) {
        dispose();
        System.exit(0);
    }
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}

}
