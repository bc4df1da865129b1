/*
 * Sends an email whose text body can carry attachments: a JPEG snapshot of a Swing component, a
 * file from disk, and any number of named text attachments. Constructors and setters store the
 * component, image name and file name. send() builds a multipart message from whichever of these
 * are set and hands it to JavaMail, or uses the inherited plain-text send when none are. Text
 * attachments build up across calls in a shared list.
 */
package gov.velvetro.controls.tools.email;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.imageio.ImageIO;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JComponent;

public class SendJPEG extends TextMessage {


  
  public SendJPEG() {
    super("");
  }
  
  public SendJPEG(String from, String text) {
    super(text);
    this.from = from;
  }
  
  public SendJPEG(String from, String text, String host) {
    super(text);
    this.from = from;
    this.host = host;
  }
  
  public SendJPEG(String from, String text, String host, JComponent jc) {
    super(text);
    this.from = from;
    this.host = host;
    this.jc = jc;
  }

  /**
   * Each entry is {attachment name, content}. Entries stay queued after send, so a later send
   * attaches them again.
   */
  ArrayList<String[]> textFiles = new ArrayList<String[]>();
  public void attachTextFile(String fileName, String text) {
    textFiles.add(new String[]{fileName, text});
  }
  
  
  
 public void setJComponent(JComponent jc) {
    this.jc = jc;
  }
  JComponent jc = null;
 public JComponent getJComponent() {
  return jc;
 }
  
 public void setImageName(String s) {
   imageName = s;
 }
  /**
   * Default name for the snapshot attachment. getImageName falls back to the component's name, or
   * to an empty string when there is no component, only if this is set to null.
   */
  String imageName =  "test.jpg";
  public String getImageName() {
    if(imageName == null) {
      return jc != null ? jc.getName() : "";
    } else return imageName;
  }
  
  public void setFileName(String s) {
    fileName = s;
  }
  String fileName = null;
  public String getFileName() {
    return fileName;
  }
  
  public void send(JComponent jc) {
    this.jc = jc;
    send();
  }
  
  public void send() {
    // With no component, file or queued text there is nothing to attach, so the inherited send
    // delivers the text alone.
    if(jc == null && fileName == null && textFiles.size() == 0) {
      super.send();
      return;
    }
    
    // The SMTP host is written into the JVM-wide system properties that the mail session is built
    // from.
    Properties properties = System.getProperties();
    properties.put("mail.smtp.host", host);
    Session session = Session.getDefaultInstance(properties, null);
    
    try {
      MimeMessage message = new MimeMessage(session);
      message.setFrom(new InternetAddress(from));
      
      // Splits the comma-separated recipient list. Tokens that InternetAddress rejects are dropped
      // silently, and if none are left the method returns without sending.
      StringTokenizer st = new StringTokenizer(to, ",");
      ArrayList<InternetAddress> recipients = new ArrayList<InternetAddress> ();
      
      while(st.hasMoreTokens()) {
        try {
          recipients.add(new InternetAddress(st.nextToken()));
        }
        catch(Exception e) {
        }
      }
      if(recipients.size() == 0) return;
      
      InternetAddress[] address = new InternetAddress[recipients.size()];
      for(int i = 0; i < recipients.size(); i++) address[i] = recipients.get(i);
      
      message.setRecipients(Message.RecipientType.TO, address);
      message.setSubject(subject);
      MimeBodyPart mbp1 = new MimeBodyPart();
      mbp1.setText(msgText.toString());

      MimeBodyPart att = null;
      if(jc != null) {
        att = new MimeBodyPart();
        
        // Paints the whole component tree into an offscreen image of the component's current size.
        // Component.createImage yields an image only while the component is displayable.
        BufferedImage bi = (BufferedImage) jc.createImage(jc.getWidth(), jc.getHeight());
        Graphics db = bi.getGraphics();
        db.setClip(0,0,jc.getWidth(), jc.getHeight());
        jc.paintAll(db);
        
        File f;
        // If the temp file can't be created, the whole send is abandoned. A failed JPEG write is
        // only printed, and the file is still attached.
        try {
          f = File.createTempFile("tim", "jpg");
          try {            
            ImageIO.write(bi, "JPEG", f);          
          }
          catch(IOException e) {
            System.out.println("" + e);
          }
        }
        catch(IOException e) {
          System.out.println("" + e);
          return;
        }
       
        FileDataSource fds = new FileDataSource(f);
        DataHandler dh = new DataHandler(fds);
        att.setDataHandler(dh);
        att.setFileName(imageName != null ? imageName : jc.getName());
      }
      
      MimeBodyPart fileData = null;
      if(fileName != null) {
        fileData = new MimeBodyPart();
        FileDataSource fds2 = new FileDataSource(new File(fileName));
        fileData.setDataHandler(new DataHandler(fds2));
        fileData.setFileName(fileName);        
      }

      
      
      // Parts go into the message in a fixed order: text body, snapshot, disk file, then the text
      // attachments in the order they were queued.
      Multipart mmp = new MimeMultipart();
      mmp.addBodyPart(mbp1);
      if(att != null) {
        mmp.addBodyPart(att);
      }
      
      if(fileData != null) {
        mmp.addBodyPart(fileData);
      }

      for(int i = 0; i < textFiles.size(); i++) {
        String[] s = textFiles.get(i);
        
        File f;
        
        try {
          // Each text attachment is written to its own temp file so FileDataSource can serve it.
          // An I/O failure here abandons the send.
          f = File.createTempFile("tim", "txt");
          PrintStream ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(f.getPath())));
          ps.print(s[1]);
          ps.close();

        }
        catch(IOException e) {
          System.out.println("" + e);
          return;
        }
        MimeBodyPart mbp = new  MimeBodyPart();
        FileDataSource fds = new FileDataSource(f);
        DataHandler dh = new DataHandler(fds);
        mbp.setDataHandler(dh);
        mbp.setFileName(s[0]);
        mmp.addBodyPart(mbp);
        
      }
      
      
      
      
      message.setContent(mmp);
      message.setSentDate(new Date());
      
      Transport.send(message);
    }
    catch(MessagingException e) {
      e.printStackTrace();
    }  
  }
}
