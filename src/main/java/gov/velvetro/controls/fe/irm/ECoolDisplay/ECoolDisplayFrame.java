/*
 * A Swing frame that shows a map image of one selected device section, starts one DeviceData
 * acquisition job per node of that section, and opens readout and plot windows for devices picked
 * on a transparent overlay. Menu commands reach the frame through its action map: display names go
 * to setDisplay, and the other commands change rate, sample count, plotting or open windows.
 * setDisplay stops the running jobs, then calls setPanels before addDevices, because addDevices
 * draws on the messagePanel and uses the mapSize that setPanels creates. The devices, deviceData,
 * table and messagePanel fields are shared by the overlay callbacks, showDialog and plotData. New
 * rate and sample values only take effect on the next setDisplay.
 */
package gov.velvetro.controls.fe.irm.ECoolDisplay;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.swing.JControlsCheckMenuItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;

public class ECoolDisplayFrame extends JControlsFrame{

    static private final long serialVersionUID = 1L;  

    JLayeredPane               layeredPane;
    JLabel                     mapLabel;
    JScrollPane                scroll;
    Dimension                  mapSize;

    /**
     * Maps a grid location key, as built by getPosition, to a device name; it is filled from
     * devices.getTable() in addDevices.
     */
    Hashtable<String,String>            table;

    MonitorDevices             devices;
    /**
     * One acquisition job per node, indexed the same way as the node index that devices.search
     * returns; entries stay null when enabled is false.
     */
    DeviceData[]               deviceData;
    MessagePanel               messagePanel;     // tool tips come through this panel
    MessageDialog              dialog;
    PlotData                   plotData;
    Vector<PlotData>           plotVector = new Vector<PlotData>();

    String                     displayName=null;
    boolean                    enabled=true;
    /**
     * Static progress total; addDevices adds increase to it once per node.
     */
    static int                 bar=0;
    static int                 increase;
    /**
     * Sampling period in seconds; addDevices passes it to DeviceData as rate*1000 milliseconds.
     */
    int                        rate=5;
    int                        nSamples=20;
    boolean                    enablePlots=true;

    public ECoolDisplayFrame() {
        init();
    }
    

    void init() {
      System.out.println(System.getProperty("java.vm.version"));

      // If the cross-platform look and feel cannot be set, the exception is ignored and the
      // current look and feel stays.
      try {
          UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName()); 
      }
      catch (Exception localException) {
      }

      getContentPane().setLayout( new BorderLayout() );

      AbstractAction displayAction = new AbstractAction() {
      
        static private final long serialVersionUID = 1L;
      
        // The display actions pass the event's action command to setDisplay, so that command must
        // be one of the names setDisplay compares against.
        public void actionPerformed(ActionEvent e) {
          setDisplay(e.getActionCommand());
        } 
      };

      AbstractAction quadsAction = new AbstractAction() {
      
        static private final long serialVersionUID = 1L;
      
        public void actionPerformed(ActionEvent e) {
          setDisplay(e.getActionCommand());
        } 
      };

      AbstractAction l400Action = new AbstractAction() {
      
        static private final long serialVersionUID = 1L;
      
        public void actionPerformed(ActionEvent e) {
          setDisplay(e.getActionCommand());
        } 
      };

      AbstractAction eCoolAction = new AbstractAction() {
      
        static private final long serialVersionUID = 1L;
      
        public void actionPerformed(ActionEvent e) {
          setDisplay(e.getActionCommand());
        } 
      };

      AbstractAction hminusAction = new AbstractAction() {
      
        static private final long serialVersionUID = 1L;
      
        public void actionPerformed(ActionEvent e) {
          setDisplay(e.getActionCommand());
        } 
      };

      AbstractAction iminusAction = new AbstractAction() {
      
        static private final long serialVersionUID = 1L;
      
        public void actionPerformed(ActionEvent e) {
          setDisplay(e.getActionCommand());
        } 
      };

      AbstractAction samplesAction = new AbstractAction() {
          
        private static final long serialVersionUID = 1L;
      
        public void actionPerformed(ActionEvent e) {
          String value = JOptionPane.showInputDialog(null, "Enter number of samples.", (new Integer(nSamples)).toString());
          // A cancelled dialog returns null and leaves nSamples unchanged; text that does not
          // parse as an integer is also ignored.
          if(value == null) return;
           try {
             nSamples = (new Integer(value.trim())).intValue(); 
           }
           catch(NumberFormatException ex) {
             return;
           }
          JOptionPane.showMessageDialog(null, "Select Display Menu to start with new parameters!"); 
        } 
      };

      AbstractAction rateAction = new AbstractAction() {
      
        private static final long serialVersionUID = 1L;
      
        public void actionPerformed(ActionEvent e) {
          // Commands are matched exactly; any command not listed leaves rate as it was, for
          // example "Min5" gives 300 seconds.
          String value = e.getActionCommand();
          if(value.compareTo("Sec1") == 0) rate = 1;
          if(value.compareTo("Sec5") == 0) rate = 5;
          if(value.compareTo("Sec15") == 0) rate = 15;
          if(value.compareTo("Sec30") == 0) rate = 30;
          if(value.compareTo("Min1") == 0) rate = 60;
          if(value.compareTo("Min5") == 0) rate = 300;
          JOptionPane.showMessageDialog(null, "Select Display Menu to start with new parameters!");
        } 
      };

      AbstractAction resetAction = new AbstractAction() {
      
        static private final long serialVersionUID = 1L;
      
        public void actionPerformed(ActionEvent e) {
          for(int i=0; i<deviceData.length; i++)
             deviceData[i].reset(); 
        } 
      };

      AbstractAction clearAction = new AbstractAction() {
      
        static private final long serialVersionUID = 1L;
      
        public void actionPerformed(ActionEvent e) {
          // Removes the overlay buttons, then disposes every open plot window and empties the list
          // so later plots start a new list.
          messagePanel.clearButtons();
          for(int i=0; i<plotVector.size(); i++) 
          {
            plotVector.elementAt(i).dispose();
          }
          plotVector.setSize(0);
        } 
      };

      AbstractAction locateAction = new AbstractAction() {
      
        static private final long serialVersionUID = 1L;
      
        public void actionPerformed(ActionEvent e) {
          messagePanel.locateButtons();
        } 
      };

      AbstractAction plotsAction = new AbstractAction() {
      
        static private final long serialVersionUID = 1L;
      
        public void actionPerformed(ActionEvent e) {
          // The event source is the check menu item, and its checked state becomes the new value
          // of enablePlots.
          JControlsCheckMenuItem item = (JControlsCheckMenuItem) e.getSource();
          enablePlots = item.getState();
        } 
      };

      // Each key is the command name that the handler receives; all six rate commands share one
      // handler, which tells them apart by the command string.
      ActionMap map = getActionMap();

      map.put("L750",displayAction); 
      map.put("LQUADS",quadsAction); 
      map.put("L400",l400Action); 
      map.put("ECool",eCoolAction); 
      map.put("Hminus",hminusAction); 
      map.put("Iminus",iminusAction); 

      map.put("samples",samplesAction); 

      map.put("Sec1",rateAction); 
      map.put("Sec5",rateAction); 
      map.put("Sec15",rateAction); 
      map.put("Sec30",rateAction); 
      map.put("Min1",rateAction); 
      map.put("Min5",rateAction); 

      map.put("Reset",resetAction); 
      map.put("Clear",clearAction); 
      map.put("Locate",locateAction); 
      map.put("EnablePlots",plotsAction); 
  
      MessageViewer.setAutoOpen(false);


      layeredPane = new JLayeredPane();
      mapLabel = new JLabel();
      scroll = new JScrollPane(layeredPane);

      // Shows the default image with no device jobs until a section is chosen.
      setDisplay("default");

      pack();
    }


    void setRate(String devicePath) {
    }

    /////////////////////////////////////////////////////////////////////////////////////
    //
    // Set image panels.
    //
    /////////////////////////////////////////////////////////////////////////////////////
    
    public void setPanels(String device, int width, int height) {

      URL url = null;
      try {
        // A malformed address is only printed, and url stays null.
        url = new URL(device);
        if(url== null) return;
      }
      catch(Exception ex) {
        ex.printStackTrace();
      }

      try{
        layeredPane.remove(0);
        layeredPane.remove(1);
      }
      catch(Exception ex) { }

      // ImageIcon waits for the image to load, so the icon width and height are known when the
      // label and the overlay are sized.
      Image image = Toolkit.getDefaultToolkit().getImage( url );

      ImageIcon icon = new ImageIcon(image);
      mapLabel.setIcon(icon);
      mapLabel.setBounds(0,0,icon.getIconWidth(),icon.getIconHeight());
      // The map label is placed at index 0 and the message panel at index 1 of the layered pane;
      // addDevices later removes index 1 to swap in the final overlay.
      layeredPane.add(mapLabel,0);

      mapSize = new Dimension( icon.getIconWidth(), icon.getIconHeight());
      messagePanel = new MessagePanel();
      messagePanel.setPreferredSize(mapSize);
      messagePanel.setSize(mapSize);
      layeredPane.add(messagePanel,1); 
      layeredPane.setPreferredSize(mapSize);

      getWidget("Status").setText("   ");
      getContentPane().add(scroll);

      // adjust size
      
      if(width>0) setSize(width, height);
      // The frame is clamped to the screen size and then centred; for example, an 800x600 frame on
      // a 1920x1080 screen is placed at (560, 240).
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension frameSize = getSize();
      if (frameSize.height > screenSize.height) frameSize.height = screenSize.height;
      if (frameSize.width > screenSize.width) frameSize.width = screenSize.width;
      setLocation((screenSize.width - frameSize.width)/2, (screenSize.height - frameSize.height)/2);

    }


    /////////////////////////////////////////////////////////////////////////////////////
    //
    // Add devices to the display.
    //
    /////////////////////////////////////////////////////////////////////////////////////


    public void addDevices(int width, int height) {

      // The sleeps below run on the calling thread, so the wait message and the progress value are
      // drawn directly through the panel's Graphics object instead of by normal repainting.
      WaitThread waitThread = new WaitThread();
      Graphics g = messagePanel.getGraphics();
      drawMessage(g,true);

      table =  devices.getTable();    // get the tool tip table

      deviceData = new DeviceData[devices.getNodeList().length]; 
      // Each node adds an equal share of 100 to the progress value; with 7 nodes increase is 14,
      // so the shown value reaches 98 rather than exactly 100.
      increase = 100/deviceData.length;

      Cursor originalCursor = messagePanel.getCursor();
      messagePanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));

      // Only the first DeviceData is created with debug set to true.
      boolean debug=true;
      for(int i=0; i<deviceData.length; i++)
      {
        // Redrawing the title in yellow and then in green, with one-second pauses, makes the
        // waiting message blink once per node, about two seconds per node.
        drawMessage(g,false);
        if(enabled)
        {
          deviceData[i] = new DeviceData(this,(DaqUser)ApplicationManager.getDaqUser(), devices.getNodeDevices(i), devices.getNode(i), rate*1000,nSamples,debug);
          deviceData[i].start();
        }
        if(debug) debug=false;
        waitThread.gotoSleep(1000);
        drawMessage(g,true);
        waitThread.gotoSleep(1000);
        setProgressBar( bar += increase );
      }

      waitThread.gotoSleep(1500);  
      setProgressBar(0);           // reset progress bar
      // Replaces the temporary overlay at index 1 with a transparent, null-layout panel on the
      // palette layer, so that it sits above the map image and can hold tool tips.
      layeredPane.remove(1); 

      messagePanel = new MessagePanel();
      messagePanel.setLayout(null);
      messagePanel.setPreferredSize(mapSize);
      messagePanel.setSize(mapSize);
      messagePanel.setOpaque(false);
      layeredPane.add(messagePanel,JLayeredPane.PALETTE_LAYER);

      messagePanel.setCursor(originalCursor);

      Hashtable<String,String> table =  devices.getTable();

      if(enabled) {
        messagePanel.setToolTips(this,table);
      }
      else        // demonstration Panel
      {

        // With jobs disabled, clicks on the overlay go to getPosition, which finds the grid key
        // under the mouse and prints a table entry for it.
        messagePanel.setToolTips(this,table);

        messagePanel.addMouseListener(new MouseAdapter() {
          public void mouseReleased(MouseEvent e) {
             getPosition(e);
          }
        });

      }

      // resize to fit the contents
    
      pack();

      // The second pack applies only when no explicit size is given; with a positive width, the
      // chosen size is then packed again.
      if(width>0) setSize(width, height);
      pack();
      setVisible(true);
    }


    /////////////////////////////////////////////////////////////////////////////////////
    //
    // Select the display.
    //
    /////////////////////////////////////////////////////////////////////////////////////


    public void setDisplay(String name) {
      displayName = new String(name);
      // The old jobs are stopped before a new section starts new ones; on the first call
      // deviceData is still null.
      if(deviceData != null) stopJobs();

      // The branches are independent comparisons; a name that matches none of them only stops the
      // old jobs and leaves the current image.
      if(name.compareTo("L750") == 0)
      {
        devices = new L750Devices();
        setPanels("http://eng-images.example/Integrated_Eng/images/750line.gif",0,0);
        addDevices(0,0);
      }

      if(name.compareTo("LQUADS") == 0)
      {
        devices = new LQuadDevices();
        setPanels("http://eng-images.example/Integrated_Eng/images/LQuads.gif",0,0);
        addDevices(0,0);
      }

      if(name.compareTo("L400") == 0)
      {
        devices = new L400Devices();
        setPanels("http://eng-images.example/Integrated_Eng/images/400Mev2.gif",0,0);
        addDevices(0,0);
      }

      if(name.compareTo("ECool") == 0)
      {
        devices = new ECoolDevices();
        setPanels("http://eng-images.example/Integrated_Eng/images/ECoolDevices2.jpg",0,0);
        addDevices(0,0);
      }

      if(name.compareTo("Hminus") == 0)
      {
        devices = new HminusDevices();
        setPanels("http://eng-images.example/Integrated_Eng/images/Hminus.gif",0,0);
        addDevices(0,0);
      }

      if(name.compareTo("Iminus") == 0)
      {
        devices = new IminusDevices();
        setPanels("http://eng-images.example/Integrated_Eng/images/Iminus.gif",0,0);
        addDevices(0,0);
      }

      if(name.compareTo("default") == 0)
      {
        // Only the image is loaded here: devices and deviceData are not replaced, so no new jobs
        // start.
        setPanels("http://eng-images.example/Integrated_Eng/images/default.gif",0,0);
      }
    }

  /////////////////////////////////////////////////////////////////////////////////////
  //
  // Make sure to call stopJobs to stop all threads.
  //
  /////////////////////////////////////////////////////////////////////////////////////

    public void stopJobs() {
      for(int i=0; i<deviceData.length; i++)
      {
        // Null entries come from addDevices running with enabled set to false.
        if(deviceData[i]!=null)
          deviceData[i].stopJob();
      }
    }

    public void setProgressBar(int value) {
      getWidget("Progress").setText(new Integer(value).toString());
    }

    public void publish(String value) {
      MessageViewer.publish(value);
    }




  /////////////////////////////////////////////////////////////////////////////////////
  //
  // Draw messages to the screen while waiting for jobs to execute
  //
  /////////////////////////////////////////////////////////////////////////////////////

  void drawMessage(Graphics g, boolean draw) {
    Dimension fd = scroll.getSize();
    Color background = Color.lightGray;
    g.setColor(background);
    // Centres a 520x100 grey box in the scroll pane with a 500x80 black inset; with a 1000x700
    // scroll pane the box starts at (240, 300).
    int x = fd.width/2 - 260;
    int y = fd.height/2 - 50;
    g.fillRect( x, y, 520, 100);
    g.setColor(Color.black);
    g.fillRect( x + 10, y + 10, 500, 80);

    if(draw)
    {
      // draw selects green for the title line and false selects yellow; the two help lines are
      // always white.
      g.setColor(Color.green);
    }
    else
    {
       g.setColor(Color.yellow);
    }
    g.setFont(new Font("Courier", Font.BOLD,24));
    g.drawString("Waiting for jobs to start",x+80,y+40);
    g.setFont(new Font("Courier", Font.BOLD,16));
    g.setColor(Color.white);
    g.drawString("Select a device by moving cursor over the name.",x+20,y + 60);
    g.drawString("When tool tip appears click the mouse.",x+40,y + 80);
  }

  /////////////////////////////////////////////////////////////////////////////////////
  //
  // enter name into hash table
  //
  /////////////////////////////////////////////////////////////////////////////////////

  void getPosition(MouseEvent e)
  {
    int row;
    int column;
    char[] j = {' ',' ',' ',' '};

    // The overlay is read as a grid of 40-pixel columns and 20-pixel rows, labelled like
    // spreadsheet cells; for example, (100, 250) gives column 2 and row 12, which is "C12".
    column = e.getX()/40;
    if ((column/26) > 0)
    {
      // Columns 26 and above get a two-letter label; column 30 gives 'A' then 'A'+4, which is
      // "AE". For columns 52 and above the first letter still stays 'A'.
      j[0] = 'A';
      j[1] = (char)('A' + column%26);
    }
    else
    {
      j[0] = (char)('A' + column);
    }


    row = e.getY()/20;
    // Rows 10 and above take two digits; trim removes the unused trailing spaces from the
    // four-character buffer.
    if (row > 9)
    {
      if ((column/26) > 0)
      {
        j[2] = (char)('0' + row /10);
        j[3] = (char)('0' + row % 10);
      }
      else
      {
        j[1] = (char)('0' + row /10);
        j[2] = (char)('0' + row % 10);
      }
    }
    else
    {
      if ((column/26) > 0)
        j[2] = (char)('0' + row);
      else
        j[1] = (char)('0' + row);
    }   

    String location = new String(j).trim();

    String name;
    // A key already in the table shows its current reading; a new key asks for a name and prints a
    // ready-made table.put line for that key and name.
    if(table.get(location) != null)
    {
      JOptionPane.showMessageDialog(this, "Allready in table!");
      name = table.get(location); 

      int i = devices.search(name);
      if(i > -1)
      {
        JOptionPane optionPane = new JOptionPane();

        optionPane.setBackground(Color.black);
        optionPane.setForeground(Color.green);
        // The reading comes from the node's current dataIndex; with jobs disabled the pane has no
        // message.
        if(enabled) optionPane.setMessage(new String(name + " = " + deviceData[i].getReadings(name,deviceData[i].dataIndex)));
        optionPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
        optionPane.setVisible(true);
      }

      // A name in the table that devices.search cannot find is only printed.
      if(i == -1) System.out.println(name);
    }
    else
    {
      name = JOptionPane.showInputDialog(this,"Enter Name ") ;
      if (name == null) return;

      System.out.println("table.put(new String(\"" + new String(location) + "\"), new String(\"" + name + "\"));");
    }

  }


  /////////////////////////////////////////////////////////////////////////////////////
  //
  // show dialog
  //
  /////////////////////////////////////////////////////////////////////////////////////


  public void showDialog(String location) {

    String name1="";
    String name2="";
    String n1="";
    String n2="";
    // VI and XY tables pair a device name with a second, related device whose reading is shown
    // beside it.
    Hashtable vi =  devices.getVITable();
    Hashtable xy = devices.getXYTable();


    if(table.get(location) != null)
    {
      name1 = table.get(location); 
      int i = devices.search(name1);
      if(i == -1)  System.out.println("can not find " + name1);

      if(i > -1)
      {

        // Only one readout dialog stays open; a new one replaces the old.
        if(dialog != null) dialog.dispose();
        dialog = new MessageDialog(this);
        if(enabled)
        {
          // Both readings use the same dataIndex, so they come from the same sample slot.
          int j = deviceData[i].dataIndex;
          n1 = deviceData[i].getReadings(name1,j);

          // The VI pairing is used whenever that table exists, and the XY table is tried only when
          // the VI table is null.
          if(vi != null)
          {
            name2 = (String)vi.get(name1); 
            if(name2 != null)
              n2 = deviceData[i].getReadings(name2,j);
          }
          else if(xy != null)
          {
            name2 = (String)xy.get(name1); 
            if(name2 != null) 
              n2 = deviceData[i].getReadings(name2,j);
          }

          // With enabled false the dialog is created but never filled or shown.
          dialog.setText(this, name1, n1, name2, n2);
        }
      }
    }
  }

  // plot data

  PlotData plotData(String name1)
  {
    Point here = getLocation();
    // The first plot after none is open is placed 180,100 from the frame; every later one is
    // placed 10,10 from the frame, so later plots overlap each other.
    if(plotData != null) 
    {
      here.x = here.x + 10;
      here.y = here.y + 10;
    }
    else
    {
      here.x = here.x + 180;
      here.y = here.y + 100;
    }

    // name1 must be a device that devices.search finds and that the node's indexTable holds,
    // because the results are used as indexes without a check.
    int i = devices.search(name1);
    Integer i1 = deviceData[i].indexTable.get(name1);
    // The plot receives the device's data series and the job's current dataIndex.
    plotData = new PlotData(name1,deviceData[i].data[i1.intValue()],deviceData[i].dataIndex);
    plotData.setLocation(here);
    plotVector.addElement(plotData);

    return plotData;
  }


  /////////////////////////////////////////////////////////////////////////////////////
  //
  // a thread to wake up
  //
  /////////////////////////////////////////////////////////////////////////////////////


  class WaitThread extends Thread {
    public WaitThread() {
    }

    void gotoSleep(int ms) {
      try {
        // sleep is the static Thread.sleep, so it pauses whichever thread calls gotoSleep, not
        // this thread object; interruptions are swallowed.
        sleep(ms);
      }
      catch(Exception ex) {   }
    }
  } 


  /////////////////////////////////////////////////////////////////////////////////////
  //
  // Message dialog box
  //
  /////////////////////////////////////////////////////////////////////////////////////

  class MessageDialog extends JFrame 
  {

    static private final long serialVersionUID = 1L;  

    ECoolDisplayFrame displayFrame;

    /**
     * Plot windows opened from this dialog; the Close button disposes them along with the dialog.
     */
    PlotData plot1=null;
    PlotData plot2=null;

    public MessageDialog(ECoolDisplayFrame frame) {
       displayFrame = frame;
    }

    public void setText(JFrame frame, String name1, String n1, String name2, String n2) {
      setTitle(name1);
      StringBuffer sb = new StringBuffer();
      sb.append("<HTML>");
      sb.append("<BODY>");
      sb.append("<CENTER>");
      sb.append("<H2><FONT COLOR=#aaddff >" + name1 + "</FONT></H2>");
      sb.append("</CENTER><HR></HR>");
      sb.append(n1);
      // The second device's section is added only when a paired name exists.
      if(name2 != null)
      {
        sb.append("<HR></HR>");
        sb.append("<CENTER>");
        sb.append("<H3><FONT COLOR=#77ff77 >" + name2 + "</FONT></H3>");
        sb.append("</CENTER><HR></HR>");
        sb.append(n2);
        sb.append("</BODY>");
        sb.append("</HTML>");
      }

      JLabel label = new JLabel();
      label.setBackground(Color.black);
      label.setOpaque(true);
      label.setText(sb.toString());


      JButton button1 = new JButton("Close");
      button1.setBackground(new Color(255,120,120));
      button1.setForeground(Color.white);

      button1.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if(plot1 != null) plot1.dispose();
          if(plot2 != null) plot2.dispose();
          dispose();
        }
      });


      JButton button2 = new JButton("Plot");
      button2.setBackground(new Color(100,100,255));
      button2.setForeground(Color.white);

      button2.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {

          // Each click opens new plot windows and keeps only the latest pair in plot1 and plot2.
          plot1 = displayFrame.plotData(name1); 
          if(name2 != null) plot2 = displayFrame.plotData(name2);

        }
      });


      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(label,BorderLayout.NORTH);

      JPanel panel = new JPanel();
      panel.add(button2);
      panel.add(button1);
      getContentPane().add(panel,BorderLayout.SOUTH);

      Dimension fd = frame.getSize();
      Point frameLocation = frame.getLocation(); 


      // For SPC names other than the two excluded ones, an 8x4 table lists the eight matching X
      // and Y channels with their readings.
      if ((name1.indexOf("SPC") != -1) && 
         (name1.compareTo("R:SPC0AI") != 0) && (name1.compareTo("R:SPC0BI") != 0))
      {
        JTable table = new JTable( 8,4 );
        byte[]  bytes = name1.getBytes();
        for(int i=0; i< 8; i++)
        {
          // bytes[5]-0x30 turns the sixth character, an ASCII digit, into its number; if that
          // digit is '2', rows read "R:CXC21I" to "R:CXC28I" and "R:CYC21I" to "R:CYC28I".
          String n = new String("R:CXC" + (bytes[5]-0x30) + (i+1) + "I");
          table.setValueAt(n, i, 0);
          int j = devices.search(n);
          if(j != -1)
          {
            // A reading cell stays empty when the channel is not found.
            table.setValueAt(deviceData[j].getReading(n), i, 1);
          }
          n = new String("R:CYC" + (bytes[5]-0x30) + (i+1) + "I");
          table.setValueAt(n, i, 2);
          j = devices.search(n);
          if(j != -1)
          {
             table.setValueAt(deviceData[j].getReading(n), i, 3);
          }
        }
        // No layout constraint is given, so BorderLayout places the table in the centre, between
        // the label and the buttons.
        getContentPane().add(table);
      }

      pack();

      // Places the dialog near the middle of the main frame, shifted 100 pixels left and 150
      // pixels up.
      setLocation(frameLocation.x + fd.width/2 - 100, frameLocation.y + fd.height/2 - 150);
      setVisible(true);

    }


    public void dispose() {
      // Disposes the outer frame's most recent plot and clears it, so the next plotData call uses
      // the 180,100 offset again.
      if(plotData != null) plotData.dispose();
      plotData = null;
      super.dispose();
    }

  }
}
