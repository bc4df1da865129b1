/*
 * Runs health checks described by an XML configuration loaded from a URL. Each class element names
 * a class that is instantiated with its no-argument constructor, and each nested test element
 * names a public method called reflectively with String arguments taken from its attributes. A
 * non-null return or an exception counts as a failure: its text goes into one report and the email
 * addresses listed on the failing element are collected, then a single message goes to all of
 * them. An optional second argument names a state file holding an accumulated failure count or a
 * remaining skip count, so repeated runs can pause after too many failures.
 */
package gov.velvetro.controls.applications.heartbeats;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ReflectionChecker {
  /**
   * Sends from the default sender address.
   */
  protected static void send(Iterator<String> it, String strBody) {
    send(it, strBody, "checker-admin@mail.example");
  }

  /**
   * Builds one plain-text message to every address the iterator yields. Addresses that fail to
   * parse are printed and skipped, and if none remain nothing is sent. Messaging errors are
   * printed, not thrown, so callers cannot tell whether delivery happened.
   */
  protected static void send(Iterator<String> it, String strBody, String from) {
    Properties props = new Properties();
    props.put("mail.smtp.host", "smtp.mail.example");

    // Session.getDefaultInstance returns the JVM-wide default session, so the SMTP host set here
    // applies only if no default session existed yet.
    Session session = Session.getDefaultInstance(props, null);        

    try {
        Message msg = new MimeMessage(session);
        msg.setFrom(new InternetAddress(from));


        ArrayList<InternetAddress> ia = new ArrayList<InternetAddress>();
        while(it.hasNext()) {
         try {
           InternetAddress temp = new InternetAddress(it.next());
           ia.add(temp);
         } catch(Exception e) {
              System.out.println(e);
         }
        }
        if(ia.size() == 0) return;
        InternetAddress[] address = new InternetAddress[ia.size()];
        for(int k=0; k<ia.size(); k++) {
          address[k] = ia.get(k);
        }
        
        msg.setRecipients(Message.RecipientType.TO, address);
        msg.setSubject("checker message");
        msg.setSentDate(new Date());

        msg.setText(strBody);
             
        Transport.send(msg);

    } catch (MessagingException mex) {
        mex.printStackTrace();
    }
  }

  /**
   * Collects the to attribute of each direct email child of el.
   */
  private static void addEmailsToSet(Element el, Set<String> emails) {
    Iterator iter = el.getChildren("email").iterator();
    while(iter.hasNext()) {
      emails.add(((Element)iter.next()).getAttributeValue("to"));
    }
  }

  /**
   * Runs one test element against instance o. It looks up a public method by name with
   * parameters_number String parameters and passes parameter_0, parameter_1 and so on as
   * arguments. A non-null return is treated as a failure message. A lookup failure is reported
   * here and returns, while an exception from the invocation propagates to the caller.
   */
  protected static void checkFunction(Class<?> cl, Object o, Element el, 
                Set<String> emails, StringBuffer sb) throws Exception  {
      System.out.println("Checking "+el.getAttributeValue("name"));
      // For example, parameters_number="2" looks up name(String, String). A missing attribute
      // makes parseInt throw.
      Class[] parameterTypes = new Class[Integer.parseInt(el.getAttributeValue("parameters_number"))];
      if(parameterTypes.length > 0) {
        Arrays.fill(parameterTypes, String.class);
      }
      
      Method m = null;
      try {
        m = cl.getMethod(el.getAttributeValue("name"), parameterTypes);
      } catch(Exception exc) {
        exc.printStackTrace();
        sb.append('\n').append(el.getText());
        sb.append('\n').append(el.getAttributeValue("name")).append('\n');
        sb.append(exc.toString()).append('\n');
        addEmailsToSet(el, emails);
        return;
      }
      
      Object[] params = new Object[parameterTypes.length];
      if(params.length > 0) {
        Arrays.fill(params, null);
      }

      // An absent parameter_i attribute passes null for that argument.
      for(int i=0; i<params.length; i++) {
        params[i] = el.getAttributeValue("parameter_"+i);
      }

      Object retval = m.invoke(o, params);
      // The failure entry holds the test's text, the method name and the returned value, followed
      // by the test's recipients.
      if(retval != null) {
        sb.append('\n').append(el.getText());
        sb.append('\n').append(el.getAttributeValue("name")).append('\n');
        sb.append(retval).append('\n');
        addEmailsToSet(el, emails);
      } else {
        System.out.println(el.getAttributeValue("name")+" OK");
      }      
  }

  /**
   * Appends a heading, loads the named class, creates an instance, then runs each test child in
   * order. Any exception stops the remaining tests of this class and is handled in main.
   */
  protected static void checkClass(Element el, Set<String> emails, StringBuffer sb) throws Exception {
      sb.append("checking class ").append(el.getAttributeValue("name"));
      Class<?> theClass = Class.forName(el.getAttributeValue("name"));

      Object theObject = theClass.newInstance();

      Iterator iter = el.getChildren("test").iterator();
      while(iter.hasNext()) {
         Element test = (Element)iter.next();
         checkFunction(theClass, theObject, test, emails, sb);
      }
  }

  public static void main(String[] argv)  {
     if(argv.length == 0) {
       System.out.println("Configuration file is not specified, exiting");
       System.exit(1);
     } else {
       System.out.println("Configuration file "+argv[0]);
     }

     int failCount = 0;
     int skipCount = 0;

     // The state file has two lines, a keyword and an integer. With skipCount, each run decrements
     // it and exits without checking while it stays above zero. A stored 3 becomes 2, is saved and
     // the run exits; a stored 1 becomes 0 and the checks run with failCount starting at zero. An
     // unreadable file is ignored.
     if(argv.length>1) {
        try {
          LineNumberReader lnr = new LineNumberReader(new FileReader(argv[1]));
          String state = lnr.readLine();
          if("failCount".equalsIgnoreCase(state)) {
            failCount = Integer.parseInt(lnr.readLine().trim());
            lnr.close();
          } else if("skipCount".equalsIgnoreCase(state)) {
            skipCount = Integer.parseInt(lnr.readLine().trim());
            lnr.close();
            if(--skipCount>0) {
              FileWriter fw = new FileWriter(argv[1]);
              fw.write("skipCount\n"+skipCount+"\n");
              fw.close();
              System.exit(0);
            }
          } else {
            lnr.close();
          }
        }catch(Exception exc) {
        }
     }

     Element root = null;
     try {
       SAXBuilder builder = new SAXBuilder();
       // do not resolve external entities from the configuration document
       builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
       builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
       // argv[0] is parsed as a URL, so a local file needs a file: URL.
       Document doc = builder.build(new URL(argv[0]));
       root = doc.getRootElement();
     }catch(Exception exc) {
         exc.printStackTrace();
         System.exit(1);
     }


     Set<String> emails = new HashSet<String>();
     StringBuffer sb = new StringBuffer("ReflectionChecker errors generated at ");
     sb.append(new Date()).append('\n');
     // When a class element throws, its own recipients and those of every test are notified,
     // because the exception may come from any of its tests.
     Iterator iter = root.getChildren("class").iterator();
     while(iter.hasNext()) {
        Element el = (Element)iter.next();
        try {
          checkClass(el, emails, sb);
        } catch(Exception exc) {
          exc.printStackTrace();
          sb.append('\n').append(exc.toString()).append('\n');
          addEmailsToSet(el, emails);
          Iterator tests = el.getChildren("test").iterator();
          while(tests.hasNext()) {
            addEmailsToSet((Element)tests.next(), emails);
          }
        }
     }
     
     // Mail goes out only when at least one recipient was collected, and only then does failCount
     // grow; failures on elements that list no email are not counted.
     if(emails.size()>0) {
       String from = "checker-admin@mail.example";
       // The sender is the from attribute of a top-level mail element, or else the default.
       Element el = root.getChild("mail");
       if(el != null)  {
           if(el.getAttributeValue("from") != null) {
               from = el.getAttributeValue("from");
           }
       }

       send(emails.iterator(), sb.toString(), from);
       failCount++;
     }

     // State is written only when a stop element has failNumber. Once failCount reaches
     // failNumber, skipCount is stored (the for attribute, default 10); otherwise the updated
     // failCount is stored. For example, failNumber=3 with two earlier failures plus one now gives
     // 3, so skipCount 10 is written.
     if(argv.length>1) {
        try {
          Element el = root.getChild("stop");
          if(el != null && el.getAttributeValue("failNumber") != null) {
             int failToStop = Integer.parseInt(el.getAttributeValue("failNumber"));
             int skip = (el.getAttributeValue("for") == null ) ? 10: 
                                  Integer.parseInt(el.getAttributeValue("for")); 
             
             java.io.File f = null;
             // Creates the parent directories when the path has a directory part after its first
             // character.
             if(argv[1].lastIndexOf(File.separatorChar)>0) {
                String dirs = argv[1].substring(0, argv[1].lastIndexOf(File.separatorChar));
                f = new java.io.File(dirs);
                f.mkdirs();
             }
         
             FileWriter fw = new FileWriter(argv[1]);
             if(failCount>=failToStop ) {
               fw.write("skipCount\n"+skip+"\n");
             } else {
               fw.write("failCount\n"+failCount+"\n");
             }
             fw.close();

          }
         } catch(Exception exc) {
            exc.printStackTrace();
         }
     }
     // Exits with status 0 whether or not any check failed.
     System.exit(0);
  }
}
