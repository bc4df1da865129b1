/*
 * Mail command: parsing fills the user, subject and file name from qualifiers or plain arguments,
 * requires a user and a subject, and uses the NOFILE marker when no file is given. Running it
 * sends one message from the process's user.name through a fixed SMTP host, attaching the file
 * unless the marker is set, with a single-space body. Any send error becomes a RuntimeException
 * tied to the command token.
 */
package gov.velvetro.controls.tools.acl;

import gov.velvetro.controls.tools.email.MailMessage;

import java.io.File;
import java.io.IOException;

import javax.mail.internet.AddressException;

public class MailCommand extends Command
{
  String user = null;
  String fileName = null;
  String subject = null;
  /**
   * A file name spelled the same as this marker is treated as no file.
   */
  final static String NOFILE = "nofile";

  void parse(Parser parser) throws ParseException, IOException
  {
    user = null;
    fileName = null;
    subject = null;

    while (!endOfCommand(scan))
    {
      // When lookAheadAndEat(1) consumes a token, the next token names a qualifier and is passed
      // to parseQualifier.
      if (scan.lookAheadAndEat(1))
      {
        parseQualifier(scan.nextToken());
      }
      else
      {
        // Only the argument's start token text is kept; for example "mail notes.txt ops" sets the
        // file to notes.txt and the user to ops.
        Expression exp = new Expression(scan, true);
        // the first plain argument is the file name, later ones the user name
        if (fileName == null)
        {
          fileName = exp.getStartToken().text;
        }
        else
        {
          user = exp.getStartToken().text;
        }
      }
    }

    // The user is checked before the subject; both errors point at the command token.
    if (user == null)
    {
      throw new ParseException("Need a user name", token);
    }

    if (subject == null)
    {
      throw new ParseException("Need a subject", token);
    }

    if (fileName == null)
    {
      fileName = NOFILE;
    }

  }// parse()

  private void outputToMail(String to, String subject, String fileName)
      throws RuntimeException
  {
    try
    {
      // Sender, recipient and subject are echoed to standard output before sending.
      System.out.println("from '" + System.getProperty("user.name") + "'"
          + "\nto: '" + to + "'" + "\nabout: '" + subject + "'");

      MailMessage msg;
      msg = new MailMessage(System.getProperty("user.name"), to, subject);
      msg.setHost("smtp.mailhost.example");
      if (!fileName.equals(MailCommand.NOFILE))
        msg.add(new File(fileName));
      // The body is a single space.
      msg.add(" ");
      msg.send();
    }
    catch (AddressException e)
    {
      e.printStackTrace();
      // Address errors map to "Can't send mail", and every other failure, including a failed send,
      // maps to "Can't create file object".
      throw new RuntimeException("Can't send mail", token);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new RuntimeException("Can't create file object", token);
    }
  }

  public void parseQualifier_file() throws ParseException, IOException
  {
    // Token type 8 is '=', so the qualifier form is name=value, and the token after '=' is taken
    // as it is; otherwise the next token is consumed and reported.
    if (scan.lookAheadAndEat(8))
    {
      Token file = scan.nextToken();
      fileName = file.text;
    }
    else
    {
      throw new ParseException("Bad file qualifier format", scan.nextToken());
    }
  }

  public void parseQualifier_subj() throws ParseException, IOException
  {
    // Short alias for the subject qualifier.
    parseQualifier_subject();
  }

  public void parseQualifier_subject() throws ParseException, IOException
  {
    if (scan.lookAheadAndEat(8))
    {
      Token subj = scan.nextToken();
      subject = subj.text;
      System.out.println("subject '" + subject + "'");
    }
    else
    {
      throw new ParseException("Bad subject qualifier format", scan
          .nextToken());
    }
  }

  public void parseQualifier_user() throws ParseException, IOException
  {
    if (scan.lookAheadAndEat(8))
    {
      Token u = scan.nextToken();
      user = u.text;
      System.out.println("user '" + user + "'");
    }
    else
    {
      throw new ParseException("Bad user name qualifier format", scan
          .nextToken());
    }
  }

  void execute(Runtime runtime) throws RuntimeException
  {
    // Uses the values parse stored; the runtime is not consulted.
    outputToMail(user, subject, fileName);
  }
}
