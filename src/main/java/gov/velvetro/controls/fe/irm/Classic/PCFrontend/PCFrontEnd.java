/*
 * Runs a small front end that answers requests for one device at a time and logs what it does in a
 * Swing text area. At startup it builds a two-way map between four-character suffixes and channels
 * from 0x200 upward, signs on with NameServer so that packets reach callback and dataReq, and
 * starts a GetACNETData job. A list-type-19 request whose name matches a suffix makes "L:" plus
 * that name the current device and replies with its channel. The next list-type-90 request
 * restarts the data job for that device and saves the list number that sendReading replies under.
 * Description and alarm replies reuse that device name and the DeviceThread created by the channel
 * reply.
 */
package gov.velvetro.controls.fe.irm.Classic.PCFrontend;

import gov.velvetro.controls.daq.db.DeviceDescriptionNameIndex;
import gov.velvetro.controls.daq.db.DeviceNameUnits;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.fe.irm.Classic.Device.Ident;
import gov.velvetro.controls.fe.irm.Classic.NameServer.NameServer;
import gov.velvetro.controls.fe.irm.Classic.Protocol.MCClient;
import gov.velvetro.controls.fe.irm.DataServer.DisplayMemory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * This class represents a simple pc front end.  The program signs on
 * with the name server and listens for requests.  Channel, description,
 * alarm and reading requests are answered for the requested device,
 * which is read with an "L:" prefix.
 *
 */

public class PCFrontEnd extends WindowAdapter implements MCClient {

  JTextArea textArea = new JTextArea(30, 50);

  int count = 0;

  /**
   * Address of the last packet seen by callback; sendReading and sendAlarmFlg reply to it.
   */
  InetAddress sender;
  DeviceThread thread;
  DisplayMemory dm;
  GetACNETData acnet;

  byte[] buffer;
  byte[] tempBuffer;
  String prefix = "L:V";
  int systemNum = 1;

  /**
   * List number of the last type-90 request; sendReading sends every reading under it.
   */
  int listNum;
  /**
   * Kept across calls so a later alarm request without a usable list number can reuse it.
   */
  int alarmListNum;

  /**
   * Time in ms at which handling of the current list type began, used for the elapsed-time log
   * lines.
   */
  long start;

  boolean threadrun = false;
  /**
   * Set by a matched type-19 request and cleared by the next type-90 request, which restarts the
   * data job only while it is set.
   */
  boolean newName = false;
  /**
   * Makes sendReading dump the request bytes once after each restart of the data job.
   */
  boolean firstReading = false;

  /**
   * Device names handed to the data job; a matched type-19 request clears it first, so it holds at
   * most one name.
   */
  Vector<String> deviceNames = new Vector<String>();

  /**
   * A request's ident name, without its first two characters, must match an entry exactly,
   * trailing spaces included; an entry's channel is 0x200 plus its index here.
   */
  String[] suffixs = {
      "AQFF",
      "ARF ",
      "ASP ",
      "CTLG",
      "CDLY",
      "FDFW",
      "FFGN",
      "FFOF",
      "FTLT",
      "MODE",
      "QFB ",
      "QFBC",
      "QFO ",
      "QFOC",
      "QGN ",
      "QMNI",
      "QMQI",
      "QSYN",
      "QSET",
      "SAFF",
      "SFWD",
      "SFLT",
      "SGRD",
      "SMI ",
      "SMQ ",
      "SQ  ",
      "SQUA",
      "SQT ",
      "STKI",
      "STKQ",
      "TBAS",
      "TBAW",
      "TCHP",
      "TFRW",
      "T0DL",
      "THFR",
      "TSDA",
      "TSRD",
      "TSFA",
      "TSPS",
      "TSPW",
      "TSQF",
      "WDGA",
      "WDGB"
    };

  /**
   * Suffix to channel, e.g. "QSET" at index 18 maps to 0x212.
   */
  Hashtable<String,Integer> suffixHT = new Hashtable<String,Integer>();

  /**
   * Channel to suffix, the reverse of suffixHT.
   */
  Hashtable<Integer,String> channelHT = new Hashtable<Integer,String>();

  public PCFrontEnd() {
    init();
  }

  void init() {

    // All setup shares one try, so a failure in any step skips every later step; for example, if
    // building the frame fails, the data job never starts.
    try {

      for (int i = 0; i < suffixs.length; i++) {
        suffixHT.put(suffixs[i], new Integer(0x200+i));
        channelHT.put(new Integer(0x200+i), suffixs[i]);
      }

      // NameServer signon and start waiting for messages
      new NameServer().listen(this, "249");

      // Create frame
      JFrame frame = new JFrame("PC Frontend");

      JPanel root = new JPanel(new GridBagLayout());
      GridBagConstraints con = new GridBagConstraints();
      con.gridx = 0;
      JPanel panel = new JPanel();

      JButton button = new JButton("Clear");
      button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          textArea.setText("");
        }
      });
      panel.add(button, con);

      root.add(panel);
      root.add(new JScrollPane(textArea), con);
      frame.getContentPane().add(root);
      frame.addWindowListener(this);
      frame.pack();
      frame.setVisible(true);

      // Builds a descriptor for the fixed device G:S593SR, in the same way as sendDesc, and prints
      // it to standard output.
      DeviceDescriptionNameIndex ddni = new DeviceDescriptionNameIndex("G:S593SR");
      Descriptors desc = new Descriptors();
      desc.setName(new String("G:S593SR").substring(2));
      desc.setTitle(ddni.getDeviceDescription());
      desc.setUnits(DeviceNameUnits.getUnits("G:S593SR", 12));
      // A scaling failure is only logged, so the descriptor is still printed without ADFS and
      // ADOFF.
      try {
        ReadSetScaling rss = new ReadSetScaling("G:S593SR", 12);
        double[] constants = rss.getConstants();
        desc.setADFS(constants[0]);
        desc.setADOFF(constants[2]);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      System.out.println(desc.toString());

      acnet = new GetACNETData(this);

      // deviceNames is still empty here; it is filled only when a type-19 request matches a
      // suffix.
      acnet.setDevices(deviceNames);
      acnet.startJob();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
  * Callback for packets received from the name server.
  */

  public void callback(DatagramPacket dp) {
    // Saved so that later readings and alarm replies go back to this sender.
    sender = dp.getAddress();
    int len = dp.getLength();
    int j = 0;
    buffer = dp.getData();

    if (buffer[7] == 0) {
      // Cancel packet
      return;
    }

    // Create message
    Message msg = new Message(buffer, len);
    Vector v = msg.getIdents();
    for (int i = 0; i < v.size(); i++) {
      Ident id = (Ident) v.elementAt(i);
      append(id.name + " ch: " + id.channel);
    }
    // The first ident supplies the name, node and channel used for every list type below.
    Ident id = (Ident) v.elementAt(0);

    // dumps buffer as HEX Data
    displayBuffer(buffer, j, msg.size(0));
    for (int i = 0; i < msg.numOfMsgs; i++) {
      try {
        // A message with no list types ends handling of the whole packet, including any messages
        // after it.
        if (msg.numOfLtyp[i] == 0) {
          System.out.println("Cancel");
          return;
        }
        else {
          append("Request");
        }
        j = j + msg.size(i);
        for (int t = 0; t < msg.numOfLtyp[i]; t++) {
          start = System.currentTimeMillis();
          append("listtype = " + msg.listTypes[i][t]
            + " index = " + i
            + " size = " + msg.size(i)
            + " len = " + len);
          switch (msg.getListType(i, t)) {
            case 1:
              break;
            case 0:
              break;
            case 90:
              listNum = msg.listNum[i];
              if (newName) {
                // Must do refresh connection
                if (acnet != null) acnet.disconnect();
                acnet.setDevices(deviceNames);
                acnet.startJob();
                newName = false;
                firstReading = true;
              }
              break;
            case 19:
              // Drops the first two characters of the name; a name whose remaining characters are
              // "QSET" is answered with channel 0x212.
              String suffix = new String(id.name).substring(2);
              if (suffixHT.containsKey(suffix)) {
                newName = true;
                // The channel reply always goes under the list number of the first message.
                sendChannel(dp, msg.listNum[0], suffixHT.get(suffix).intValue());
                // Replaces any previous device, so only one device is served at a time.
                deviceNames.removeAllElements();
                deviceNames.addElement(new String("L:" + id.name));
                append("time = " + (System.currentTimeMillis()-start));
              append(id.name);
              }
              break;
            case 8:
              // Needs a device name from an earlier type-19 request, since sendDesc reads
              // deviceNames.elementAt(0).
              sendDesc(dp, msg.listNum[i]);
              break;
            case 91:
              break;
            case 92:
              break;
            case 93:
              break;
            case 2:
              sendAlarmFlg(msg.listNum[i]);
              break;
            case 3:
              break;
            case 4:
              break;
            case 5:
              break;
            default:
              // For list types not handled above, only the node and channel are logged, in hex.
              append(new String("ident=" + Integer.toHexString(id.node) + ":" + Integer.toHexString(id.channel)));
              break;
          }
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Copies index bytes from buffer, starting at j, into a new array followed by 8 zero bytes, then
   * logs display rows every 8 bytes; e.g. index 20 gives a 28-byte array and rows at offsets 0, 8
   * and 16.
   */
  public void displayBuffer(byte[] buffer, int j, int index) {
    tempBuffer = new byte[index + 8];
    for (int i = 0; i < index; i++) tempBuffer[i] = buffer[j + i];
    dm = new DisplayMemory(0, 0L, tempBuffer);
    for (int i = 0; i < index; i += 8) append(dm.display(i));
  }

  /**
  * Sends channel to start sending data for the channel.
  */

  public void sendChannel(DatagramPacket dp, int index, int ch) {
    if (thread == null) thread = new DeviceThread(this);
    thread.sendChannel(dp.getAddress(), index, ch);
    if (!threadrun) threadrun = true;
  }

  /**
   * Looks up title, units and the scaling constants at indexes 0 and 2 for the current device and
   * sends the descriptor bytes to the packet's sender under the given list number.
   */
  public void sendDesc(DatagramPacket dp, int index) {
    String name = deviceNames.elementAt(0);
    DeviceDescriptionNameIndex ddni = new DeviceDescriptionNameIndex(name);
    Descriptors desc = new Descriptors();
    desc.setName(name.substring(2));
    desc.setTitle(ddni.getDeviceDescription());
    desc.setUnits(DeviceNameUnits.getUnits(name, 12));
    try {
      ReadSetScaling rss = new ReadSetScaling(name, 12);
      double[] constants = rss.getConstants();
      desc.setADFS(constants[0]);
      desc.setADOFF(constants[2]);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    thread.sendData(dp.getAddress(), index, desc.getBuf());
    append("time = " + (System.currentTimeMillis()-start));
  }

  /**
   * Sends a 16-byte block that is all zeros except byte 12, which is 16, to the last sender.
   */
  public void sendAlarmFlg(int num) {
    byte[] flgs = new byte[16];
    // A non-positive list number reuses the last alarm list
    if (num > 0) alarmListNum = num;
    flgs[12] = 16;
    thread.sendData(sender, alarmListNum, flgs);
  }

  /**
   * Forwards the data to the last sender under listNum; the first call after a restart also logs
   * the first 20 bytes of the device request.
   */
  public void sendReading(byte[] data) {
    thread.sendData(sender, listNum, data);
    if (firstReading) {
      append("Reading");
      displayBuffer(thread.device.req, 0, 20);
      firstReading = false;
    }
  }

  public void append(String text) {
    textArea.append(text + "\n");
  }

  /**
   * Logs the sender's host and the whole packet in rows of 8 bytes, then stops the data job only
   * when the first list type is -1.
   */
  public void dataReq(DatagramPacket dp) {
    Message msg = new Message(dp.getData(), dp.getLength());
    append("gothere");
    append(dp.getAddress().getHostName());
    dm = new DisplayMemory(0, 0L, dp.getData());
    for (int i = 0; i < dp.getLength();) {
      append(dm.display(i));
      i += 8;
    }
    int lt = msg.getListType(0, 0);
    append("listtype = " + lt);

    try {
      if (lt == -1) {
        if (acnet != null) {
          acnet.job.stop();
          System.out.println("job stop");
        }
      }
    }
    catch (Exception e) {
        e.printStackTrace();
    }
  }

  /**
   * Disconnects the data job before ending the process.
   */
  public void windowClosing(WindowEvent e) {
    if (acnet != null) acnet.disconnect();
    System.exit(0);
  }

}
