/*
 * Builds a Swing menu bar with File and Help menus whose items each get an ItemActionListener that
 * calls back into menuActionEvent. That method dispatches on the action command: it runs the file
 * choosers, help set, debug toggle, About box and printing itself, then forwards the event to the
 * owning FItemAction frame. Menus added later are placed ahead of the last menu, and mouse presses
 * and releases go to the frame too. Setters store the chooser directory, filter options, help URL,
 * author text and printable object that those actions read, so call them before the user picks an
 * item.
 */
package gov.velvetro.controls.fe.irm.util.FermiMenuBar;

import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

//---------------------------------------------------
//  Standard Fermi JMenuBar.
// Sets the apps default Menus to File Help.
//
// File: (New|Open|Close|Save|Save As|Print|Exit|)
// Help: (About|Fermi Help|API|Debug|)
//
// Menus added afterwards are placed before the
// Help menu.
//---------------------------------------------------
public class FMenuBar extends JMenuBar implements MouseListener{
 private static final long serialVersionUID = 1L;

 /**
  * Receives every menu event after the built-in handling, plus mouse presses and releases.
  */
 FItemAction           actionFrame;
 // file menu
 JMenu                 fileMenu     = new JMenu("File");
 JMenuItem             newMenuItem = new JMenuItem("New");
 JMenuItem             openMenuItem    = new JMenuItem("Open");
 JMenuItem             closeMenuItem = new JMenuItem("Close");
 JMenuItem             saveMenuItem = new JMenuItem("Save");
 JMenuItem             saveAsMenuItem   = new JMenuItem("Save As");
 JMenuItem             printMenuItem   = new JMenuItem("Print");
 JMenuItem             exitMenuItem = new JMenuItem("Exit");
 JFileChooser          fileChooser;
// help menu
 JMenu                 helpMenu     = new JMenu("Help");
 JMenuItem             aboutMenuItem  = new JMenuItem("About");
 JMenuItem             fermiMenuItem  = new JMenuItem("Fermi Help");
 JMenuItem             apiMenuItem    = new JMenuItem("API");
 JMenuItem             debugMenuItem    = new JMenuItem("Debug");
// utility variables
 File chooserPath=null,chooserFile=null;
 /**
  * chooserExtensions and chooserDescription feed a new SimpleFileFilter each time a chooser opens,
  * and are null until setChooserOptions.
  */
 String[] chooserExtensions;
 String chooserDescription;
 File helpDir;
 URL helpURL;
 HelpBroker helpBroker;
 HelpSet helpSet;
 ClassLoader loader;
 Object hsObject;
 Object printableObject = null;
 String aboutAuthor = new String("No Author");
 /**
  * Shown in the About box; finit may replace it with the class file's modification time.
  */
 String lastMod = new String("00/00/00 00:00");
 String hsFile;

 public FMenuBar(FItemAction parentFrame){
  actionFrame = parentFrame;
  // hsFile is the sixth dot-separated token of the frame's toString(). For
  // "gov.velvetro.controls.fe.irm.App[...]" that token is "App[...]". With fewer than six tokens the
  // constructor throws.
  StringTokenizer toke = new StringTokenizer((parentFrame.toString()),".");
  toke.nextToken(); toke.nextToken(); toke.nextToken();
  toke.nextToken(); toke.nextToken(); hsFile = toke.nextToken();
  finit();
 }

 void finit(){
  try {
   // UIManager.setLookAndFeel is global, so components created later also use it; only this bar's
   // tree is refreshed, and a failure is printed and ignored.
   UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
   SwingUtilities.updateComponentTreeUI(this);
  } catch (Exception e) { 
   System.err.println(e.toString());
  }
  addMouseListener(this);
  // Each item gets its own listener, and all of them forward to menuActionEvent, which identifies
  // the item by its action command, that is, its text.
  newMenuItem.addActionListener(new ItemActionListener(this));
  openMenuItem.addActionListener(new ItemActionListener(this));
  closeMenuItem.addActionListener(new ItemActionListener(this));
  saveMenuItem.addActionListener(new ItemActionListener(this));
  saveAsMenuItem.addActionListener(new ItemActionListener(this));
  printMenuItem.addActionListener(new ItemActionListener(this));
  exitMenuItem.addActionListener(new ItemActionListener(this));
  fileMenu.add(newMenuItem);
  fileMenu.add(openMenuItem);
  fileMenu.add(closeMenuItem);
  fileMenu.add(saveMenuItem);
  fileMenu.add(saveAsMenuItem);
  fileMenu.add(printMenuItem);
  fileMenu.add(exitMenuItem);
  fileMenu.addMouseListener(this);
  // This add goes through the override below, but with fewer than two menus it is a plain add, so
  // File and Help items keep just the listeners attached above.
  add(fileMenu);
  aboutMenuItem.addActionListener(new ItemActionListener(this));
  fermiMenuItem.addActionListener(new ItemActionListener(this));
  apiMenuItem.addActionListener(new ItemActionListener(this));
  debugMenuItem.addActionListener(new ItemActionListener(this));
  helpMenu.add(aboutMenuItem);
  helpMenu.add(fermiMenuItem);
  helpMenu.add(apiMenuItem);
  helpMenu.add(debugMenuItem);
  helpMenu.addMouseListener(this);
  add(helpMenu);
  Class c = actionFrame.getClass();
  c.getClassLoader();
  String className = c.getName();
  // If a class file exists at user.dir plus the class name with dots turned to backslashes, its
  // modification time replaces lastMod.
  String name = className.replace('.','\\');
  File src = new File(System.getProperty("user.dir")+name+".class");
  if (src.exists()){lastMod = new Date(src.lastModified()).toString();}
 }

 public void setLookAndFeelClass(String lookClassName){
  try {
   UIManager.setLookAndFeel(lookClassName);
   SwingUtilities.updateComponentTreeUI(this);
  } catch (Exception e) { 
   System.err.println(e.toString());
  }
 }  

 public JMenu add(JMenu mainMenu){
  int itemMax = getMenuCount();
  JMenuItem myItem;
  JMenu lastMenu, subMenu;
  // Once File and Help exist, the new menu's items get listeners and the menu is added before the
  // current last menu.
  if(itemMax >= 2){
   // keep the last menu (Help) at the end of the bar
   lastMenu = super.getMenu(itemMax-1);
   for(int k=0;k<mainMenu.getItemCount();k++){
    myItem = mainMenu.getItem(k);
    // A javax.swing.JMenu's toString contains JMenu[, while a plain item's contains JMenuItem[;
    // one submenu level gets listeners on its items, and deeper levels get none.
    if(myItem.toString().indexOf("JMenu[") != -1){
     subMenu = (JMenu)myItem;
     for(int kk=0;kk<subMenu.getItemCount();kk++){ // menu of menu
      subMenu.getItem(kk).addActionListener(new ItemActionListener(this));
     }
    }
    else {   
     myItem.addActionListener(new ItemActionListener(this));
    }
   }
   mainMenu.addMouseListener(this);
   // Adding lastMenu again removes it from its old position first, so File and Help plus Tools
   // becomes File, Tools, Help.
   super.add(mainMenu); super.add(lastMenu);
  }
  else {super.add(mainMenu);}
  return mainMenu;
 }

 public void enableItem(String name, boolean state){
  JMenu myMenu;
  JMenuItem myItem;
  for(int i=0;i<getMenuCount();i++){
   myMenu = getMenu(i);
   for(int j=0;j<myMenu.getItemCount();j++){
    // getItem returns null for separators, so getText throws and the catch skips that slot.
    try{
     myItem = myMenu.getItem(j);
     // Text is matched in every menu; break leaves only the inner loop, so the first match in each
     // menu is changed.
     if(name.compareTo(myItem.getText()) == 0){
      myItem.setEnabled(state); break;
     }
    }
    catch(Exception e){};
   }
  }
 }
 public void setChooserDir(String path){
  chooserPath = new File(path);
 }
 public void setChooserDir(File path){
  chooserPath = path;
 }
 public void setChooserFile(File path){
  chooserFile = path;
 }
 public void setChooserOptions(String options[], String description){
  chooserExtensions = options;
  chooserDescription = description; 
 }
 public void setPrintObject(Object obj){
  printableObject = obj;
 }
 public void setHelpDir(File dir){
  helpDir = dir;
 }
 public void setHelpDir(URL url){
  helpURL = url;
 }
 public void setAuthor(String msg){
  aboutAuthor = msg;
 }
 public void setModified(String msg){
  lastMod = msg;
 }
 public void setObject(Object obj){
  hsObject = obj;
 }
 // utility for all.
 public void writeFile(File outfile, StringBuffer buff)throws Exception{
  // A null buffer writes nothing and opens no dialog.
  if(buff != null){
   try{
    int i;
    FileWriter fw;
    File file;
    fileChooser = new JFileChooser(chooserPath);
    fileChooser.setFileFilter(new SimpleFileFilter(chooserExtensions,chooserDescription));
    fileChooser.setSelectedFile(outfile);
    i = fileChooser.showSaveDialog(this);
    // Cancelling does not stop the write: the file goes to outfile as passed in.
    if(i != JFileChooser.CANCEL_OPTION){file = fileChooser.getSelectedFile();}
    else{file=outfile; }
    fw = new FileWriter(file);
    fw.write(buff.toString());
    fw.close();
   }
   catch(Exception e){
    // Any failure, including the chooser's, is rethrown as a plain Exception carrying the original
    // message.
    throw new Exception("File Write Err: "+e);
   }
  }
 }

 public void menuActionEvent(ActionEvent event) {
  String cmd = event.getActionCommand();
  if(cmd.compareTo("Fermi Help") == 0){
   if(helpURL != null){System.out.println(helpURL.getPath());}
   helpSet = null;
   if(helpURL != null){
    // The help set is loaded from helpURL with a null class loader; on any failure only an error
    // is printed and no window opens.
    try{helpSet = new HelpSet(null,helpURL);}
    catch(HelpSetException hse){System.err.println("Error loading help URL");}
   }
   else{System.err.println("Error loading help URL");}
   if(helpSet != null){
    helpBroker = helpSet.createHelpBroker();
    helpBroker.setDisplayed(true); 
    new CSH.DisplayHelpFromSource(helpBroker);
   }
  }
  if(cmd.compareTo("About") == 0){
   JOptionPane.showMessageDialog(this,"Fermilab\nBatavia, Il. 60510\n"+aboutAuthor+
   "\nLast Modified "+lastMod+"\n","About",JOptionPane.INFORMATION_MESSAGE);
    actionFrame.menuItemSelected(event);
  }
  if(cmd.compareTo("Debug") == 0){
   // Flips the shared debug flag; while it is on, Open and Save print the chosen path.
   ClassBugs.setClassBugs(!ClassBugs.isClassBugs());
  }
  if(cmd.compareTo("Open") == 0){
   File infile;
   fileChooser = new JFileChooser(chooserPath);
   fileChooser.setFileFilter(new SimpleFileFilter(chooserExtensions,chooserDescription));
   int i=fileChooser.showOpenDialog(this);
   if(i != JFileChooser.CANCEL_OPTION){
    infile = fileChooser.getSelectedFile();
    if(ClassBugs.isClassBugs()){System.out.println(infile.toString());}
    actionFrame.fileOpenSelected(infile);
   }
  }
  if(cmd.compareTo("Save") == 0 || cmd.compareTo("Save As") == 0){
   File outfile;
   int i;
   fileChooser = new JFileChooser(chooserPath);
   // The chooser directory itself is preselected, and the chosen file goes to fileSaveAsSelected
   // or fileSaveSelected according to the command.
   fileChooser.setSelectedFile(chooserPath);
   fileChooser.setFileFilter(new SimpleFileFilter(chooserExtensions,chooserDescription));
   i = fileChooser.showSaveDialog(this);
   if(i != JFileChooser.CANCEL_OPTION){
    outfile = fileChooser.getSelectedFile();
    if(ClassBugs.isClassBugs()){System.out.println(outfile.toString());}
    if(cmd.compareTo("Save As") == 0){
     actionFrame.fileSaveAsSelected(outfile);
    }
    else{
     actionFrame.fileSaveSelected(outfile);
    }
   }
  }
  // printableObject must implement Printable; a cast failure or print error is caught and printed.
  if(cmd.compareTo("Print") == 0 && printableObject != null){
// use java.awt.print, Book
   try{
    PrinterJob job = PrinterJob.getPrinterJob();
    // If the page dialog is cancelled, the default page format is used.
    PageFormat pf = job.pageDialog(job.defaultPage());
    Book JTextArea1Book = new Book(); //create an empty Book
    JTextArea1Book.append((Printable)printableObject,pf,5);
        // add the printable for 5 pages.
    job.setPageable(JTextArea1Book);
    if(job.printDialog()){
     job.print();
    }
   }
   catch(Exception e){System.err.println("Print err: "+e);}
  }
  actionFrame.menuItemSelected(event);
 }

 public void mouseClicked(MouseEvent event){
 }
 public void mouseEntered(MouseEvent event){
 }
 public void mouseExited(MouseEvent event){
 }
 /**
  * Only presses and releases reach the frame; click, enter and exit are ignored.
  */
 public void mousePressed(MouseEvent event){
  actionFrame.menuMouseEvent(event);
 }
 public void mouseReleased(MouseEvent event){
  actionFrame.menuMouseEvent(event);
 }
}
