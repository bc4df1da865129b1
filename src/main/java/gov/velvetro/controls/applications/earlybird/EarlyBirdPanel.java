/*
 * Shows numbered HTML notices fetched from a web server and lets the user step through them. The
 * constructor builds the navigation row and an HTML pane, then calls findLast. findLast refreshes
 * the listing and shows the last name in sorted order. updateDirListing fills fileNames with a
 * sorted merge of the archive listing, which is read once, and the current listing. The find
 * methods move currentFileNamesIndex and toggle the buttons, and displayFile fetches the chosen
 * page.
 */
package gov.velvetro.controls.applications.earlybird;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;

public class EarlyBirdPanel extends JPanel {
  private static final long serialVersionUID = 1L;
  JButton firstButton;
  JButton prevButton;
  JButton nextButton;
  JButton lastButton;
  /**
   * Shows the number of the current notice; pressing Enter in it jumps to the typed number.
   */
  JTextField numberField = new JTextField(6);
  JPanel buttonPanel = new JPanel();
  JEditorPane textPane = new JEditorPane();
  JScrollPane textScrollPane = new JScrollPane(textPane);
  String currentlyDisplayedFile;
  static final String EARLYBIRDDIR = "notify/earlybird";
  static final String EARLYBIRDCNT = "earlybird/lastcreatedbirdnumber";
  static final String EARLYBIRDDIRARCHIVE = "notify/earlybird/archive";
  static final String WWWSERVER = "http://notices.example/";
  static final int ONE_SECOND = 1000;
  private ProgressMonitor progressMonitor = null;
  private Timer timer;

  /**
   * Holds archive names, each prefixed with "archive/". Only the first archiveCnt slots are
   * filled, and a non-zero archiveCnt stops the archive listing from being read again.
   */
  String[] fileNamesArchive = null;
  int archiveCnt = 0;
  /**
   * Expected number of archive names. The archive array starts at this size and grows as needed;
   * the merge copies only the names actually read.
   */
  static final int ARCHIVECNT = 2154;
  int FILECNT = 0;
  /**
   * Sorted merge of archive and current names. Under String ordering every "archive/" entry comes
   * before the "earlybird" ones. currentFileNamesIndex is an index into this array.
   */
  String[] fileNames = null;
  int currentFileNamesIndex = 0;
  public int frameWidth = 500;
  public int frameHeight = 500;
    boolean done = true;
   Cursor waitCursor; 
   Cursor cursor; 

  public EarlyBirdPanel() {

    setLayout(new BorderLayout());
    try {
       firstButton = new JButton( new ImageIcon(new URL(WWWSERVER + "notify/images/earlybird/first.gif"), "First")); 
       prevButton = new JButton( new ImageIcon(new URL(WWWSERVER + "notify/images/earlybird/prev.gif"), "Prev")); 
       nextButton = new JButton( new ImageIcon(new URL(WWWSERVER + "notify/images/earlybird/next.gif"), "Next")); 
       lastButton = new JButton( new ImageIcon(new URL(WWWSERVER + "notify/images/earlybird/last.gif"), "Last")); 
    } catch (MalformedURLException mue) { System.out.println("Malformed! " + mue); }
    createButtonPanel();
    add(buttonPanel, "North");

    timer = new Timer(ONE_SECOND, new TimerListener());
    createHTMLPanel();
    add(textScrollPane, "Center");
    cursor = this.getCursor();
    waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    // Initial load: reads the listing and shows the last entry.
    findLast();
  }

  private void createButtonPanel() {
    buttonPanel.setLayout(new FlowLayout());
    //first
    firstButton.addActionListener ( new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         findFirst();
      }
    }
                                );
    //previous
    prevButton.addActionListener ( new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         findPrev();
      }
    }
                               );
    //next
    nextButton.setEnabled(false);
    nextButton.addActionListener ( new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         findNext();
      }
    }
                             );

    //last
    lastButton.addActionListener ( new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         findLast();
      }
    }
                              );
    //number
    numberField.addActionListener ( new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         findNumber(numberField.getText());
      }
    }
                                  );
    buttonPanel.add(firstButton);
    buttonPanel.add(prevButton);
    buttonPanel.add(nextButton);
    buttonPanel.add(lastButton);
    buttonPanel.add(numberField);
  }

  private void createHTMLPanel() {
    textPane.setEditable(false);
    textPane.setContentType("text/html");
    textScrollPane.getVerticalScrollBar().setUnitIncrement(15);
    textScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
  }

  /**
   * Fetches the page relative to the current directory URL, so "archive/" names resolve under the
   * archive subdirectory, and shows it scrolled to the top. Each line is prefixed with a newline.
   * If a read fails, whatever was read so far, possibly nothing, is shown. The number field is
   * filled from currentFileNamesIndex rather than from fileName, so callers must set the index
   * first.
   */
  private void displayFile(String fileName) {
    Object doc = null;
    StringBuffer sb = new StringBuffer();
    try {
      URL aURL = new URL(WWWSERVER + EARLYBIRDDIR + "/" +fileName);
      InputStream in  = aURL.openStream();
      InputStreamReader isr = new InputStreamReader(in);
      BufferedReader br = new BufferedReader(isr);
      String s;
      while((s = br.readLine()) != null) {
        sb.append("\n");
        sb.append(s);
      }
      in.close();
      br.close();
    } catch (MalformedURLException mue) { System.out.println("Malformed! " + mue);
    } catch (IOException ioe) { System.out.println("IO :"  + ioe); }
    String s = sb.toString();
    textPane.setText(s);
    textPane.setCaretPosition(0);
    String currentNumber = getNumberOfCurrent();
    numberField.setText(currentNumber);
  }

  /**
   * Jumps to index 0; fileNames must hold at least one name here.
   */
  private void findFirst() {
   firstButton.setEnabled(false);
   prevButton.setEnabled(false);
   nextButton.setEnabled(true);
   currentFileNamesIndex = 0;
   String currentFile = fileNames[0];
   displayFile(currentFile);
  }

  /**
   * Re-reads the listing so newly published notices appear, then shows the last sorted name. With
   * an empty listing it returns before changing the index or the buttons.
   */
  private void findLast() {
   updateDirListing();
   if (fileNames.length == 0) return;
   String currentFile = fileNames[fileNames.length - 1];
   currentFileNamesIndex = fileNames.length -1;
   displayFile(currentFile);
   nextButton.setEnabled(false);
   if (!firstButton.isEnabled()) firstButton.setEnabled(true);
   if (!prevButton.isEnabled()) prevButton.setEnabled(true);
  }

  /**
   * Advances one entry. Reaching the last index reloads the listing: with 5 names, moving from 3
   * to 4 triggers a reload, and if a sixth name has appeared, Next stays enabled. An index past
   * the end is pulled back to the last entry.
   */
  private void findNext() {
   if (!prevButton.isEnabled()) prevButton.setEnabled(true);  
   if (!firstButton.isEnabled()) firstButton.setEnabled(true);
   currentFileNamesIndex++;
   if (currentFileNamesIndex == (fileNames.length -1 )) {
	 updateDirListing();
     if (currentFileNamesIndex == (fileNames.length -1 )) nextButton.setEnabled(false);  
   }
   if (currentFileNamesIndex > (fileNames.length -1 )) {
    currentFileNamesIndex = fileNames.length - 1;
	nextButton.setEnabled(false);  
   }
   displayFile(fileNames[currentFileNamesIndex]);
  }

  /**
   * Looks the number up first as a current name, then as an archive name, by binary search, which
   * needs fileNames sorted. Text that is not an integer makes parseInt throw
   * NumberFormatException. An unmatched number is only printed.
   */
  private void findNumber(String number) {
   if (number == null) { 
     System.out.println("Invalid number - null");
     return;
   }
   // Any number other than 1 is treated as having entries before it, so Prev and First are
   // enabled.
   if (Integer.parseInt(number) != 1) {
     if (!prevButton.isEnabled()) prevButton.setEnabled(true);  
     if (!firstButton.isEnabled()) firstButton.setEnabled(true);
   }
   String fileName = "earlybird-" + number + ".html";
   int foundMe = java.util.Arrays.binarySearch(fileNames, fileName);
   if (foundMe >= 0) {
     currentFileNamesIndex = foundMe;
     if (currentFileNamesIndex < (fileNames.length - 1)) {
       if (!nextButton.isEnabled()) nextButton.setEnabled(true);  
     }
     displayFile(fileName);
   } else {
     fileName = "archive/earlybird-" + number + ".html";
     foundMe = java.util.Arrays.binarySearch(fileNames, fileName);
     if (foundMe >= 0) {
       currentFileNamesIndex = foundMe;
       if (currentFileNamesIndex < (fileNames.length - 1)) {
         if (!nextButton.isEnabled()) nextButton.setEnabled(true);  
       }
       displayFile(fileName);
     } else { 
        System.out.println("Didn't find '" + fileName + "'"); 
     }
   }
  }

  /**
   * Steps back one entry. Moving from index 1 to 0 disables Prev and First, and an index below 0
   * is clamped to 0.
   */
  private void findPrev() {
   if (!nextButton.isEnabled()) nextButton.setEnabled(true);  
   currentFileNamesIndex--;
   if (currentFileNamesIndex == 0) { 
	prevButton.setEnabled(false);  
	firstButton.setEnabled(false);  
   }
   if (currentFileNamesIndex < 0) { 
	currentFileNamesIndex = 0;
	prevButton.setEnabled(false);  
	firstButton.setEnabled(false);  
   }
   displayFile(fileNames[currentFileNamesIndex]);
  }

  /**
   * On each tick it closes the monitor and stops the timer once the user cancels or archiveCnt
   * reaches ARCHIVECNT. Otherwise it reports archiveCnt as the progress value.
   */
  class TimerListener implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
      System.out.println("In timeerlisterner");
      if (progressMonitor.isCanceled() || isUpdateDone()) {
        progressMonitor.close();
        timer.stop();
        if (isUpdateDone()) {
        }
      } else {
        progressMonitor.setNote(getMessage());
        progressMonitor.setProgress(archiveCnt);
      }
    }
  }

   public int getLengthOfTask() { return ARCHIVECNT; }
   private String getMessage() { 
			System.out.println("In getMEssage returning string with count of '" + archiveCnt + "'");
			return("archive completed " + archiveCnt + " out of " + ARCHIVECNT); }
  private boolean isUpdateDone() {
			if (archiveCnt >= ARCHIVECNT) {
			   System.out.println("IN update is done");
                return true;
			}
			return false; }

  /**
   * Takes the text between the first dash and the first dot of the current name.
   * "earlybird-42.html" gives "42", and so does "archive/earlybird-42.html", because the prefix
   * has neither a dash nor a dot. Returns "0" if either is missing.
   */
  private String getNumberOfCurrent() {
    String fileName = fileNames[currentFileNamesIndex];
    String currentNumber = "0";
    int dash = fileName.indexOf("-");
    int dot = fileName.indexOf(".");
    if ((dash == -1) || (dot == -1)) {
         System.out.println("Have a problem with the file name '" + fileName + "'");
         return "0";
    }
    currentNumber = fileName.substring(dash + 1, dot);
    return currentNumber;
  }

  /**
   * Rebuilds fileNames from two server listings while showing a wait cursor. It is synchronized so
   * that two calls on this panel cannot interleave.
   */
  private synchronized void updateDirListing() {
    this.setCursor(waitCursor);
    int lastBirdNumber = 0;
    int fileCount = 0;
    String strLastBirdNumber = "";
    ArrayList v = new ArrayList();
    ArrayList fileNamesToday = null;
    int fileCountToday = 0;
    done = false;
    try {
    // the archive listing is only read the first time through
    if (archiveCnt == 0) {
      fileNamesArchive = new String[ARCHIVECNT];
      URL aURL = new URL (WWWSERVER + EARLYBIRDDIRARCHIVE);
      BufferedReader br = new BufferedReader (new InputStreamReader(aURL.openStream()));
      String line;
      while ( (line = br.readLine()) != null) {
        // Each line is cut from the first "earlybird" through the first "html". For example, a
        // line containing earlybird-7.html yields "earlybird-7.html". Lines missing either word
        // are skipped.
        int spot = line.indexOf("earlybird");
        if (spot < 0) continue;
        int spot2 = line.indexOf("html");
        if (spot2 < 0) continue;
        String fileName = line.substring(spot,spot2 + "html".length());
        // Doubles the array when it is full; for example, 2154 slots grow to 4308.
        if (archiveCnt == fileNamesArchive.length) {
          fileNamesArchive = java.util.Arrays.copyOf(fileNamesArchive, archiveCnt * 2);
        }
        fileNamesArchive[archiveCnt++] = "archive/" + fileName;
      }
      br.close();
    }
      URL aURL = new URL (WWWSERVER + EARLYBIRDDIR);
      BufferedReader br = new BufferedReader (new InputStreamReader(aURL.openStream()));
      String line;
      while ( (line = br.readLine()) != null) {
        int spot = line.indexOf("earlybird");
        if (spot < 0) continue;
        int spot2 = line.indexOf("html");
        if (spot2 < 0) continue;
        String fileName = line.substring(spot,spot2 + "html".length());
        fileCountToday++;
        v.add(fileName);
      }
      br.close();
    } catch (MalformedURLException mue) { System.out.println("Caught creating a url " + mue);
    } catch (IOException ioe) { System.out.println("Caught io " + ioe); }
    // Archive names fill the first archiveCnt slots and current names follow, then the whole array
    // is sorted. After a failed read, only names already collected are counted, so the copy stays
    // in bounds.
    fileCount = archiveCnt + fileCountToday;
    fileNames = new String[fileCount];
    System.arraycopy(fileNamesArchive,0 , fileNames, 0, archiveCnt);
    int counter = 0;
    for (int i = archiveCnt; i < fileCount; i++) {
      fileNames[i] = (String) v.get(counter++);
    }
    java.util.Arrays.sort(fileNames);
    done = true;
    this.setCursor(cursor);
  }
  
  public static void main(String[] argv) {
    new EarlyBirdPanel();
  }
}
