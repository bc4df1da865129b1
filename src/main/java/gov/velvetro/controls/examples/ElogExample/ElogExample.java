/*
 * A Swing form for composing one electronic log entry and submitting it through the shared
 * ElogClient. The form takes credentials, a log, a category, a user, an optional attached file
 * with a caption, the entry text and two flags. jbInit creates the widgets, lays them out with
 * SpringLayout and registers the frame as their listener. The three combo boxes start empty and
 * are refilled from the client each time their popup opens: the log choices depend on the typed
 * username, and the category choices depend on the selected log. Clicking the file field opens a
 * chooser that stores an absolute path, and actionPerformed later opens that path when it builds
 * and submits the Entry.
 */
package gov.velvetro.controls.examples.ElogExample;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.webapps.Elog.Category;
import gov.velvetro.controls.webapps.Elog.ElogClient;
import gov.velvetro.controls.webapps.Elog.Entry;
import gov.velvetro.controls.webapps.Elog.File;
import gov.velvetro.controls.webapps.Elog.Log;
import gov.velvetro.controls.webapps.Elog.User;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Example application for adding entries to the elog
 */

public class ElogExample extends JControlsFrame implements ActionListener, PopupMenuListener, MouseListener {
   
   /**
    * Obtained from ElogClient.getInstance in jbInit; used both to load combo choices and to submit
    * entries, so it must be set before any popup opens or the button is pressed.
    */
   private ElogClient elogClient;
   
   private JTextField userNameTextField;
   /**
    * Holds the JPasswordField created in jbInit, so typed characters are masked; the password is
    * still read through getText when submitting.
    */
   private JTextField passWordTextField;
   private JTextArea  entryTextTextArea;
   
   /**
    * None of the three combos has a model of real data until its popup first opens; until then
    * getSelectedItem returns null.
    */
   private JComboBox logsComboBox;
   private JComboBox categoriesComboBox;
   private JComboBox usersComboBox;
   
   private JFileChooser filesChooser;
   /**
    * Holds the path to attach; an empty field means the entry gets no file.
    */
   private JTextField filesTextField;
   private JCheckBox isHiddenCheckBox;
   private JCheckBox isImportantCheckBox;
   
   private JTextField filesCaptionTextField;

   
   public static void main(String[] args) {
      
      // These UIManager defaults are read when Swing components install their look and feel, so
      // they are set before the frame and its tabbed pane are constructed below.
      UIManager.put("TabbedPane.tabAreaBackground",new Color(238,238,238));
      UIManager.put("TabbedPane.lightHighlight", Color.GRAY);
      UIManager.put("TabbedPane.shadow", Color.GRAY);
      UIManager.put("TabbedPane.darkShadow", Color.GRAY);
      UIManager.put("TabbedPane.contentBorderInsets", new Insets(1,0,0,0));
      UIManager.put("TabbedPane.selected", new Color(238,238,238));
      UIManager.put("TabbedPane.contentAreaColor", new Color(238,238,238));
      
      // Initialises the application framework with the command-line arguments before the frame is
      // created.
      ApplicationManager.init(args);
      new ElogExample();
      
   }


   protected void jbInit() throws Exception {
      
      elogClient = ElogClient.getInstance();
      
      JButton addEntryButton = new JButton("Add Entry");
      // actionPerformed matches on this command string, so the two must stay identical.
      addEntryButton.setActionCommand("ADD_ENTRY");
      addEntryButton.addActionListener(this);
      
      // build ui components
      JLabel userNameLabel = new JLabel("Username:");
      userNameLabel.setFont(new java.awt.Font("Arial", 0, 12));
      userNameTextField = new JTextField(10);
      
      JLabel passWordLabel = new JLabel("Password:");
      passWordLabel.setFont(new java.awt.Font("Arial", 0, 12));
      passWordTextField = new JPasswordField(10);
      
      JLabel logsLabel = new JLabel("Log:");
      logsLabel.setFont(new java.awt.Font("Arial", 0, 12));
      logsComboBox = new JComboBox();
      logsComboBox.setFont(new java.awt.Font("Arial", 0, 12));
      // Each combo reports popup events to this frame, which reloads that combo's choices just
      // before the list is shown.
      logsComboBox.addPopupMenuListener(this);
      logsComboBox.setPreferredSize(new java.awt.Dimension(150, 20));
      logsComboBox.setBackground(Color.WHITE);
      
      JLabel categoriesLabel = new JLabel("Category:");
      categoriesLabel.setFont(new java.awt.Font("Arial", 0, 12));
      categoriesComboBox = new JComboBox();
      categoriesComboBox.setFont(new java.awt.Font("Arial", 0, 12));
      categoriesComboBox.addPopupMenuListener(this);
      categoriesComboBox.setPreferredSize(new java.awt.Dimension(150, 20));
      categoriesComboBox.setBackground(Color.WHITE);
      
      JLabel usersLabel = new JLabel("User:");
      usersLabel.setFont(new java.awt.Font("Arial", 0, 12));
      usersComboBox = new JComboBox();
      usersComboBox.setFont(new java.awt.Font("Arial", 0, 12));
      usersComboBox.addPopupMenuListener(this);
      usersComboBox.setPreferredSize(new java.awt.Dimension(150, 20));
      usersComboBox.setBackground(Color.WHITE);
      
      JLabel filesLabel = new JLabel("File:");
      filesLabel.setFont(new java.awt.Font("Arial", 0, 12));
      filesChooser = new JFileChooser();
      filesTextField = new JTextField();
      filesTextField.addMouseListener(this);
      
      JLabel filesCaptionLabel = new JLabel("File Caption:");
      filesCaptionLabel.setFont(new java.awt.Font("Arial", 0, 12));
      filesCaptionTextField = new JTextField();
      
      JLabel entryTextLabel = new JLabel("Text:");
      entryTextLabel.setFont(new java.awt.Font("Arial", 0, 12));
      entryTextTextArea = new JTextArea();
      // Borrows the border of a throwaway text field so the text area matches the look of the
      // single-line inputs.
      entryTextTextArea.setBorder(new JTextField().getBorder());
      
      // New entries start hidden and not important unless the user changes these boxes.
      isHiddenCheckBox = new JCheckBox("Hidden", true);
      isImportantCheckBox = new JCheckBox("Important", false);
      
      // build main panel
      SpringLayout addEntrySpringLayout = new SpringLayout();
      JPanel addEntryPanel = new JPanel();
      addEntryPanel.setLayout(addEntrySpringLayout);
      addEntryPanel.add(userNameLabel);
      addEntryPanel.add(userNameTextField);
      addEntryPanel.add(passWordLabel);
      addEntryPanel.add(passWordTextField);
      addEntryPanel.add(logsLabel);
      addEntryPanel.add(logsComboBox);
      addEntryPanel.add(categoriesLabel);
      addEntryPanel.add(categoriesComboBox);
      addEntryPanel.add(usersLabel);
      addEntryPanel.add(usersComboBox);
      addEntryPanel.add(filesLabel);
      addEntryPanel.add(filesTextField);
      addEntryPanel.add(filesCaptionLabel);
      addEntryPanel.add(filesCaptionTextField);
      addEntryPanel.add(entryTextLabel);
      addEntryPanel.add(entryTextTextArea);
      addEntryPanel.add(isHiddenCheckBox);
      addEntryPanel.add(isImportantCheckBox);
      addEntryPanel.add(addEntryButton);
      addEntryPanel.setPreferredSize(new java.awt.Dimension(750, 500));
      
      // put ui components in place
      addEntrySpringLayout.putConstraint(SpringLayout.EAST, userNameLabel, -5, SpringLayout.WEST, userNameTextField);
      addEntrySpringLayout.putConstraint(SpringLayout.NORTH, userNameLabel, 2, SpringLayout.NORTH, userNameTextField);
      // Every input's west edge sits 85 px from the panel edge, forming one column; each label is
      // right-aligned 5 px left of its input and lowered 2 px to line up with the input's text.
      addEntrySpringLayout.putConstraint(SpringLayout.WEST, userNameTextField, 85, SpringLayout.WEST, addEntryPanel);
      addEntrySpringLayout.putConstraint(SpringLayout.NORTH, userNameTextField, 15, SpringLayout.NORTH, addEntryPanel);

      addEntrySpringLayout.putConstraint(SpringLayout.EAST, passWordLabel, -5, SpringLayout.WEST, passWordTextField);
      addEntrySpringLayout.putConstraint(SpringLayout.NORTH, passWordLabel, 2, SpringLayout.NORTH, passWordTextField);
      addEntrySpringLayout.putConstraint(SpringLayout.WEST, passWordTextField, 85, SpringLayout.WEST, addEntryPanel);
      // Gaps are 5 px between rows of the same group and 15 px between groups (credentials, log
      // selection, file, text).
      addEntrySpringLayout.putConstraint(SpringLayout.NORTH, passWordTextField, 5, SpringLayout.SOUTH, userNameTextField);

      addEntrySpringLayout.putConstraint(SpringLayout.EAST, logsLabel, -5, SpringLayout.WEST, logsComboBox);
      addEntrySpringLayout.putConstraint(SpringLayout.NORTH, logsLabel, 2, SpringLayout.NORTH, logsComboBox);
      addEntrySpringLayout.putConstraint(SpringLayout.WEST, logsComboBox, 85, SpringLayout.WEST, addEntryPanel);
      addEntrySpringLayout.putConstraint(SpringLayout.NORTH, logsComboBox, 15, SpringLayout.SOUTH, passWordTextField);
      
      addEntrySpringLayout.putConstraint(SpringLayout.EAST, categoriesLabel, -5, SpringLayout.WEST, categoriesComboBox);
      addEntrySpringLayout.putConstraint(SpringLayout.NORTH, categoriesLabel, 2, SpringLayout.NORTH, categoriesComboBox);
      addEntrySpringLayout.putConstraint(SpringLayout.WEST, categoriesComboBox, 85, SpringLayout.WEST, addEntryPanel);
      addEntrySpringLayout.putConstraint(SpringLayout.NORTH, categoriesComboBox, 5, SpringLayout.SOUTH, logsComboBox);

      addEntrySpringLayout.putConstraint(SpringLayout.EAST, usersLabel, -5, SpringLayout.WEST, usersComboBox);
      addEntrySpringLayout.putConstraint(SpringLayout.NORTH, usersLabel, 2, SpringLayout.NORTH, usersComboBox);
      addEntrySpringLayout.putConstraint(SpringLayout.WEST, usersComboBox, 85, SpringLayout.WEST, addEntryPanel);
      addEntrySpringLayout.putConstraint(SpringLayout.NORTH, usersComboBox, 5, SpringLayout.SOUTH, categoriesComboBox);

      addEntrySpringLayout.putConstraint(SpringLayout.EAST, filesLabel, -5, SpringLayout.WEST, filesTextField);
      addEntrySpringLayout.putConstraint(SpringLayout.NORTH, filesLabel, 2, SpringLayout.NORTH, filesTextField);
      addEntrySpringLayout.putConstraint(SpringLayout.WEST, filesTextField, 85, SpringLayout.WEST, addEntryPanel);
      // Pinning the east edge 85 px inside the panel stretches the field; at the preferred panel
      // width of 750 it is 750 − 85 − 85 = 580 px wide.
      addEntrySpringLayout.putConstraint(SpringLayout.EAST, filesTextField, -85, SpringLayout.EAST, addEntryPanel);
      addEntrySpringLayout.putConstraint(SpringLayout.NORTH, filesTextField, 15, SpringLayout.SOUTH, usersComboBox);

      addEntrySpringLayout.putConstraint(SpringLayout.EAST, filesCaptionLabel, -5, SpringLayout.WEST, filesCaptionTextField);
      addEntrySpringLayout.putConstraint(SpringLayout.NORTH, filesCaptionLabel, 2, SpringLayout.NORTH, filesCaptionTextField);
      addEntrySpringLayout.putConstraint(SpringLayout.WEST, filesCaptionTextField, 85, SpringLayout.WEST, addEntryPanel);
      addEntrySpringLayout.putConstraint(SpringLayout.EAST, filesCaptionTextField, -85, SpringLayout.EAST, addEntryPanel);
      addEntrySpringLayout.putConstraint(SpringLayout.NORTH, filesCaptionTextField, 5, SpringLayout.SOUTH, filesTextField);

      addEntrySpringLayout.putConstraint(SpringLayout.EAST, entryTextLabel, -5, SpringLayout.WEST, entryTextTextArea);
      addEntrySpringLayout.putConstraint(SpringLayout.NORTH, entryTextLabel, 2, SpringLayout.NORTH, entryTextTextArea);
      addEntrySpringLayout.putConstraint(SpringLayout.WEST, entryTextTextArea, 85, SpringLayout.WEST, addEntryPanel);
      addEntrySpringLayout.putConstraint(SpringLayout.NORTH, entryTextTextArea, 15, SpringLayout.SOUTH, filesCaptionTextField);
      addEntrySpringLayout.putConstraint(SpringLayout.EAST, entryTextTextArea, -85, SpringLayout.EAST, addEntryPanel);
      // The text area is the only component bounded both above and below, so it absorbs any height
      // change. The bottom chain is built upward: button 10 px above the panel bottom, check boxes
      // 15 px above the button, text area 10 px above the Hidden box.
      addEntrySpringLayout.putConstraint(SpringLayout.SOUTH, entryTextTextArea, -10, SpringLayout.NORTH, isHiddenCheckBox);
      
      addEntrySpringLayout.putConstraint(SpringLayout.WEST, isHiddenCheckBox, 81, SpringLayout.WEST, addEntryPanel);
      addEntrySpringLayout.putConstraint(SpringLayout.SOUTH, isHiddenCheckBox, -15, SpringLayout.NORTH, addEntryButton);
      addEntrySpringLayout.putConstraint(SpringLayout.WEST, isImportantCheckBox, 15, SpringLayout.EAST, isHiddenCheckBox);
      addEntrySpringLayout.putConstraint(SpringLayout.SOUTH, isImportantCheckBox, -15, SpringLayout.NORTH, addEntryButton);
      
      addEntrySpringLayout.putConstraint(SpringLayout.WEST, addEntryButton, 85, SpringLayout.WEST, addEntryPanel);
      addEntrySpringLayout.putConstraint(SpringLayout.SOUTH, addEntryButton, -10, SpringLayout.SOUTH, addEntryPanel);
      
      // finally create tabbed pane for 'add entry', and add to content pane
      JTabbedPane tabbedPane = new JTabbedPane();
      tabbedPane.addTab("Add Entry", addEntryPanel);
      
      // A one-column GridLayout makes the single tabbed pane fill the whole content pane.
      getContentPane().setLayout(new GridLayout(0,1));
      getContentPane().add(tabbedPane);
      setTitle("Elog Example");
      // pack sizes the frame from the panel's 750 × 500 preferred size plus the tab header and
      // frame decorations.
      pack();
      setVisible(true);
      
   }

   
   public void actionPerformed(ActionEvent event) {
      
      // Only the Add Entry button is wired to this listener; any other command is ignored.
      if (event.getActionCommand().equals("ADD_ENTRY")) {
         
         // These casts rely on the combos holding Log, Category and User objects as loaded by
         // popupMenuWillBecomeVisible; a combo never opened yields null.
         Log log = (Log)logsComboBox.getSelectedItem();
         Category category = (Category)categoriesComboBox.getSelectedItem();
         User user = (User)usersComboBox.getSelectedItem();
         String text = entryTextTextArea.getText();
         File file = null;
         try {
            // A blank path leaves file null, so no stream is opened.
            if (filesTextField.getText() != null && filesTextField.getText().length() > 0) {
               // The attachment is named after the last path element, so "/data/run/plot.png" is
               // sent as "plot.png", and its content is read from the stream opened here.
               file = new File(new java.io.File(filesTextField.getText()).getName(),new FileInputStream(new java.io.File(filesTextField.getText())));
               file.setCaption(filesCaptionTextField.getText());
            }
         } catch (FileNotFoundException e) {
            e.printStackTrace();
         }
               
         Entry entry = new Entry(log,text);
         // Each setter receives a one-element array whose element is whatever the matching combo
         // or file step produced, null included.
         entry.setCategories(new Category[] {category});
         entry.setUsers(new User[] {user});
         entry.setFiles(new File[] {file});
         entry.setIsHidden(isHiddenCheckBox.isSelected());
         entry.setIsImportant(isImportantCheckBox.isSelected());
         
         try {
            // Credentials travel with each submission rather than being held in a session.
            // Failures are only printed, and the form keeps its contents either way.
            elogClient.addEntry(userNameTextField.getText(),passWordTextField.getText(),entry);
         }
         catch(Exception e) {
            e.printStackTrace();
         }
      }
   }
   
   /**
    * No action is needed when the popup is cancelled or closed; loading happens only on opening.
    */
   public void popupMenuCanceled(PopupMenuEvent arg0) {}
   public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {}
   
   /**
    * Because the list is fetched at every opening, it reflects the server state at that moment,
    * and each opening costs one client call.
    */
   public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
      if (evt.getSource() instanceof JComboBox) {
         try {
            JComboBox comboBox = (JComboBox)evt.getSource();
            // The current choice is saved so it can be restored after the model is replaced.
            Object selected = comboBox.getSelectedItem();
            // The list stays empty when its precondition is missing: no username typed for logs,
            // or no log selected for categories.
            Object[] items = new Object[0];
            if (comboBox == logsComboBox) {
               if (userNameTextField.getText() != null && userNameTextField.getText().trim().length() > 0)
                  items = elogClient.getUserLogs(userNameTextField.getText());            
            }
            else if (comboBox == categoriesComboBox) {
               if (logsComboBox.getSelectedItem() != null)
                  items = elogClient.getLogCategories(((Log)logsComboBox.getSelectedItem()).getLogName());
            }
            else if (comboBox == usersComboBox) {
               items = elogClient.getUsers();
            }
            // DefaultComboBoxModel built from an array selects its first item when the array is
            // non-empty.
            DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(items);
            comboBox.setModel(comboBoxModel);
            // For a non-editable combo this reselects only an item in the new list that equals the
            // saved one; otherwise the model's first item stays selected.
            comboBox.setSelectedItem(selected);
         }
         catch(Exception e) {
            e.printStackTrace();
         }
      }
   }
   
   /**
    * Sets the enabled state of every descendant of the container, walking nested containers depth
    * first; the container passed in is not changed itself.
    */
   public void enableComponents(Container container, boolean enable) {
      Component[] components = container.getComponents();
      for (Component component: components) {
          component.setEnabled(enable);
          if (component instanceof Container) {
              enableComponents((Container)component, enable);
          }
      }
   }
   
   /**
    * Any click on the file field opens the chooser, whatever the click count or button.
    */
   public void mouseClicked(MouseEvent evt) {
      
      if (evt.getSource() == filesTextField) {

         // The dialog is modal and centred on this frame; cancelling leaves the field unchanged.
         int returnVal = filesChooser.showOpenDialog(this);
         if(returnVal == JFileChooser.APPROVE_OPTION) {
            // An absolute path is stored so actionPerformed can open the file regardless of the
            // working directory.
            filesTextField.setText(filesChooser.getSelectedFile().getAbsolutePath());
         }


      }
   }

   /**
    * Empty bodies are required by MouseListener; only clicks are used.
    */
   public void mouseEntered(MouseEvent arg0) {}
   public void mouseExited(MouseEvent arg0) {}
   public void mousePressed(MouseEvent arg0) {}
   public void mouseReleased(MouseEvent arg0) {}

}
