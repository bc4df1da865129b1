/*
 * Opens a PServerConnection by first trying the credentials stored in .cvspass for a matching
 * root, and falls back to the modal dialog only when none are found or authentication fails. The
 * public openConnection drives the flow: loadPassword fills userName and password, the private
 * openConnection tries them, and showDialog blocks until actionPerformed hides the dialog. The
 * fields userName, password, con and failure are shared between those calls; con is set only while
 * a public call is running. A wrong password keeps the dialog open for another try, while any
 * other error closes it and is rethrown to the caller.
 */
package gov.velvetro.controls.tools.cvsclient;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.netbeans.lib.cvsclient.CVSRoot;
import org.netbeans.lib.cvsclient.connection.AuthenticationException;
import org.netbeans.lib.cvsclient.connection.PServerConnection;
import org.netbeans.lib.cvsclient.connection.PasswordsFile;
import org.netbeans.lib.cvsclient.connection.Scrambler;
import org.netbeans.lib.cvsclient.connection.StandardScrambler;

/**
 * Modal login dialog that opens a pserver connection, using the password
 * from .cvspass when available and asking for user name and password otherwise.
 */
public class PServerLoginHelper extends JDialog implements ActionListener
{
  private static final Logger log = Logger.getLogger(PServerLoginHelper.class.getName());

  private final Scrambler scrambler = StandardScrambler.getInstance();
  private final JTextField cvsRootF = new JTextField();
  private final JTextField userNameF = new JTextField();
  private final JPasswordField passwordF = new JPasswordField();
  private final JButton buOk = new JButton("Ok");
  private final JButton buCancel = new JButton("Cancel");
  private final JCheckBox storeF = new JCheckBox("Store The Password in .cvspass");
  private final JLabel failedL = new JLabel(" ");
  private final CVSRoot cvsRoot;

  private String userName;
  private String password;
  private PServerConnection con;
  private Exception failure;
  private boolean passwordLoaded = false;

  public PServerLoginHelper(Component owner, String cvsRoot)
  {
    // A null owner yields a dialog with no owner window; otherwise the dialog is owned by the
    // window that contains the component.
    super(owner == null ? null : SwingUtilities.windowForComponent(owner));
    if(cvsRoot == null)
      throw new NullPointerException();

    // The parsed root is what .cvspass entries are matched against and what storePassword rebuilds
    // a root string from.
    this.cvsRoot = CVSRoot.parse(cvsRoot);

    setModal(true);
    setTitle("CVS Login");

    JLabel cvsRootL = new JLabel("CVS Root:");
    cvsRootL.setDisplayedMnemonic('R');
    cvsRootL.setLabelFor(cvsRootF);

    JLabel userNameL = new JLabel("User Name:");
    userNameL.setDisplayedMnemonic('U');
    userNameL.setLabelFor(userNameF);

    JLabel passwordL = new JLabel("Password:");
    passwordL.setDisplayedMnemonic('P');
    passwordL.setLabelFor(passwordF);

    cvsRootF.setText(cvsRoot);
    cvsRootF.setEditable(false);
    cvsRootF.setFocusable(false);
    failedL.setForeground(Color.RED);
    failedL.setHorizontalAlignment(SwingConstants.CENTER);

    // Making Ok the default button lets Enter submit the credentials.
    getRootPane().setDefaultButton(buOk);
    buOk.addActionListener(this);
    buCancel.addActionListener(this);

    Dimension d1 = buOk.getPreferredSize();
    Dimension d2 = buCancel.getPreferredSize();

    // Both buttons get the wider of the two preferred widths, so they line up at the same size.
    Dimension btSize = new Dimension(Math.max(d1.width, d2.width), d1.height);

    buOk.setPreferredSize(btSize);
    buCancel.setPreferredSize(btSize);


    // Each edit of the user name or password re-runs checkFields, so Ok is enabled only while both
    // hold text.
    DocumentListener dl = new DocumentListener()
    {
      public void changedUpdate(DocumentEvent e)
      {
        checkFields();
      }

      public void insertUpdate(DocumentEvent e)
      {
        checkFields();
      }

      public void removeUpdate(DocumentEvent e)
      {
        checkFields();
      }
    };

    userNameF.getDocument().addDocumentListener(dl);
    passwordF.getDocument().addDocumentListener(dl);

    //******************************** assemble

    JPanel buPanel = new JPanel(new GridBagLayout());
    buPanel.add(buOk, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,3), 0, 0));
    buPanel.add(buCancel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,3,0,0), 0, 0));

    getContentPane().setLayout(new GridBagLayout());
    // The invisible 250-pixel strut in column 1 sets a minimum width for the text-field column.
    getContentPane().add(Box.createHorizontalStrut(250), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));

    getContentPane().add(cvsRootL, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12,12,0,0), 0, 0));
    getContentPane().add(cvsRootF, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12,11,0,11), 0, 0));

    getContentPane().add(userNameL, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11,12,0,0), 0, 0));
    getContentPane().add(userNameF, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11,11,0,11), 0, 0));

    getContentPane().add(passwordL, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11,12,0,0), 0, 0));
    getContentPane().add(passwordF, new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11,11,0,11), 0, 0));

    getContentPane().add(storeF, new GridBagConstraints(0, 4, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11,12,0,11), 0, 0));

    getContentPane().add(failedL, new GridBagConstraints(0, 5, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11,12,0,11), 0, 0));

    getContentPane().add(buPanel, new GridBagConstraints(0, 6, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(17,12,11,11), 0, 0));

    pack();

    setResizable(false);
    setLocationRelativeTo(owner);
  }

  /**
   * Scans .cvspass only once until reset clears passwordLoaded. The loop stops at the first entry
   * whose root matches and that has a password. A matching entry without a password still leaves
   * its user name in userName.
   */
  private void loadPassword()
  {
    if(passwordLoaded)
      return;

    passwordLoaded = true;

    Collection c = PasswordsFile.listRoots("");
    if(c == null)
      return;

    for(Object o : c)
    {
      try
      {
        CVSRoot cvsRoot = CVSRoot.parse((String)o);
        // The match ignores the user name, so an entry stored for any user on the same method,
        // host, repository and port is accepted.
        if(!equals(this.cvsRoot, cvsRoot))
          continue;

        userName = cvsRoot.getUserName();
        password = PasswordsFile.findPassword((String)o);
        if(password == null)
          continue;

        log.fine("Loaded CVS password for " + userName);
        break;
      }
      catch(IllegalArgumentException ex)
      {
        log.info("Can't parse CVS root: " + o);
      }
    }
  }

  private void storePassword()
  {
    // Nothing is written unless both a user name and a scrambled password are known, which is the
    // case after a successful dialog login.
    if(userName == null || password == null)
      return;

    String cvsRoot = getCVSRoot(userName, this.cvsRoot.getHostName(), this.cvsRoot.getPort(), this.cvsRoot.getRepository());

    try
    {
      PasswordsFile.storePassword(cvsRoot, password);
      log.fine("Stored CVS password for " + userName);
    }
    catch(IOException ex)
    {
      log.log(Level.WARNING, "Can't store CVS password", ex);
    }
  }

  /**
   * Clears the credentials and the loaded flag, so the next openConnection reads .cvspass again
   * and the dialog starts empty.
   */
  public void reset()
  {
    userNameF.setText(null);
    userName = null;
    passwordF.setText(null);
    password = null;
    passwordLoaded = false;
    storeF.setSelected(false);
  }

  public boolean openConnection(final PServerConnection con) throws Exception
  {
    // An already open connection needs no login, and the method returns before checking con.
    if(con.isOpen())
      return true;

    // The field con is set only for the length of a call, so this rejects a nested call, for
    // example one made from the modal dialog's event loop.
    if(this.con != null)
      throw new IllegalStateException("CVS connection is progress");

    loadPassword();

    this.con = con;
    try
    {
      failedL.setText(" ");
      failure = null;

      // The dialog is skipped only when stored credentials exist and open without error. After a
      // non-authentication failure, failure is set, so no dialog is shown and the exception is
      // rethrown.
      if((userName == null || password == null) || !openConnection())
      {
        if(failure == null)
        {
          showDialog();

          // The password is stored only when the dialog led to an open connection and the user
          // ticked the checkbox.
          if(con.isOpen() && storeF.isSelected())
            storePassword();
        }

        if(failure != null)
          throw failure;

        // After a cancel, the connection is still closed, so the caller receives false.
        return con.isOpen();
      }

      return true;
    }
    finally
    {
      this.con = null;
    }
  }

  /**
   * Tries the current userName and password against con. A rejected login only updates the red
   * label and leaves failure null, so the dialog stays up for another try. Any other exception is
   * recorded in failure, which ends the login attempt.
   */
  private boolean openConnection()
  {
    failedL.setText(" ");
    failure = null;

    if(con.isOpen())
      return true;

    con.setUserName(userName);
    con.setEncodedPassword(password);

    try
    {
      con.open();
      return con.isOpen();
    }
    catch(AuthenticationException ex)
    {
      failedL.setText("Invalid User Name or Password");
    }
    catch(Exception ex)
    {
      failedL.setText(ex.getMessage());
      failure = ex;
    }

    return false;
  }

  private void showDialog()
  {
    passwordF.setText(null);

    // With no known user name, focus goes to the user name field; with a known user name (for
    // example, one from .cvspass), only the password needs typing.
    if(userName == null || userName.length() == 0)
    {
      userNameF.setText(null);
      userNameF.requestFocus();
    }
    else
    {
      userNameF.setText(userName);
      passwordF.requestFocus();
    }

    // The dialog is modal, so this blocks until actionPerformed hides it.
    setVisible(true);
  }

  private String getUserName()
  {
    String s = userNameF.getText();
    // An empty text returns null, and a non-empty text is returned as is, so checkFields and the
    // login treat an empty field as no user name.
    return (s == null || s.length() != 0) ? s : null;
  }

  private String getPassword()
  {
    char[] pass = passwordF.getPassword();

    try
    {
      // The password is scrambled before it is kept, so the password field and the .cvspass value
      // are handled in the same form. The char array is zeroed afterwards.
      return pass == null ? null : scrambler.scramble(new String(pass));
    }
    finally
    {
      if(pass != null)
        Arrays.fill(pass, '\0');
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    if(e.getSource() == buOk)
    {
      userName = getUserName();
      password = getPassword();

      // The dialog closes on success or on a non-authentication error; after a rejected login it
      // stays open and refocuses the password field.
      if(openConnection() || failure != null)
        setVisible(false);
      else
        passwordF.requestFocus();
    }
    else
    {
      // A cancel drops the password, so nothing is stored and the caller gets a closed connection.
      password = null;
      setVisible(false);
    }

    passwordF.setText(null);
  }

  private void checkFields()
  {
    char[] pass = passwordF.getPassword();

    // The password is read as a char array only to check its length and is then zeroed.
    buOk.setEnabled(getUserName() != null && pass != null && pass.length > 0);

    if(pass != null)
      Arrays.fill(pass, '\0');

  }

  public static String getCVSRoot(PServerConnection con)
  {
    return getCVSRoot(con.getUserName(), con.getHostName(), con.getPort(), con.getRepository());
  }

  /**
   * Rebuilds a pserver root string; a port of 0 is left out. For user u, host h and repository
   * /cvs, port 0 gives ":pserver:u@h:/cvs" and port 2401 gives ":pserver:u@h:2401/cvs".
   */
  private static String getCVSRoot(String userName, String hostName, int port, String repository)
  {
    StringBuilder sb = new StringBuilder();

    sb.append(":pserver:");
    sb.append(userName);
    sb.append("@");
    sb.append(hostName);
    sb.append(":");

    if(port != 0)
      sb.append(port);

    sb.append(repository);

    return sb.toString();
  }

  private static boolean equals(String s1, String s2)
  {
    // Two nulls count as equal; a null and a non-null never do.
    return (s1 == null && s2 == null) || (s1 != null && s1.equals(s2));
  }

  private static boolean equals(CVSRoot cvsRoot1, CVSRoot cvsRoot2)
  {
    if(cvsRoot1 == null && cvsRoot2 == null)
      return true;

    if(cvsRoot1 != null && cvsRoot2 != null)
    {
      if(!equals(cvsRoot1.getMethod(), cvsRoot2.getMethod()))
        return false;

      if(!equals(cvsRoot1.getHostName(), cvsRoot2.getHostName()))
        return false;

      if(!equals(cvsRoot1.getRepository(), cvsRoot2.getRepository()))
        return false;

      // A port of 0 is treated as 2401, so a root with no port matches one that names 2401
      // explicitly.
      int port1 = cvsRoot1.getPort();
      if(port1 == 0)
        port1 = 2401;

      int port2 = cvsRoot2.getPort();
      if(port2 == 0)
        port2 = 2401;

      return port1 == port2;
    }

    return false;
  }
}
