/*
 * Builds and shows the main window: a toolbar over a scrollable RepositoryTree that is bound to
 * one fixed pserver root. The toolbar's first button reuses the tree's own "reload" action, and
 * the other two are inner actions that call back into the same tree. The window appears before the
 * working directory is set, so the tree is already on screen when it gets its first directory.
 * Action events from the tree only print the selected file to standard output.
 */
package gov.velvetro.controls.tools.cvsclient;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

public class CVSClientApp extends JFrame
{
  private final RepositoryTree tree = new RepositoryTree(":pserver:cvs.example:/export/cvs/artifacts", "test");
  private final JToolBar toolBar = new JToolBar();

  private CVSClientApp()
  {
    setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    getContentPane().setLayout(new BorderLayout());

    // The tree supplies its own "reload" action through its action map, so this button runs the
    // tree's reload code directly.
    toolBar.add(tree.getActionMap().get("reload"));
    toolBar.add(new WorkDirAction());
    toolBar.add(new ValidateAction());
    toolBar.setFloatable(false);

    JScrollPane scroll = new JScrollPane(tree);

    getContentPane().add(toolBar, BorderLayout.NORTH);

    getContentPane().add(scroll, BorderLayout.CENTER);

    pack();

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // This centers the packed window; for example, a 1920x1080 screen and a 400x300 window give a
    // location of (760, 390).
    setLocation((screenSize.width - getWidth()) / 2, (screenSize.height-getHeight()) / 2);

    tree.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        System.out.println("File To Open: " + tree.getSelectedFile());
      }
    });

    setVisible(true);

    try
    {
      tree.setWorkingDir(new File("/scratch/cvsclienttest"));
    }
    catch(IOException ex)
    {
      ex.printStackTrace();
    }
  }

  private class ValidateAction extends RepositoryAction
  {
    ValidateAction()
    {
      super("Validate Nodes", 'V');

      // Icons are set only when the resource is found, so a missing graphic leaves a text-only
      // button rather than failing.
      URL url = getClass().getResource("/toolbarButtonGraphics/general/Bookmarks16.gif");
      if(url != null)
        putValue(SMALL_ICON, new ImageIcon(url));


      // The key used to extract the image is the string
      // "SwingLargeIconKey".
      url = getClass().getResource("/toolbarButtonGraphics/general/Bookmarks24.gif");
      if(url != null)
        putValue(LARGE_ICON_KEY, new ImageIcon(url));
    }

    public void actionPerformed(ActionEvent e)
    {
      tree.validateNodes();
    }
  }

  private class WorkDirAction extends RepositoryAction
  {
    WorkDirAction()
    {
      super("Set Working Dir", 'R');

      URL url = getClass().getResource("/toolbarButtonGraphics/general/Preferences16.gif");
      if(url != null)
        putValue(SMALL_ICON, new ImageIcon(url));


      // The key used to extract the image is the string
      // "SwingLargeIconKey".
      url = getClass().getResource("/toolbarButtonGraphics/general/Preferences24.gif");
      if(url != null)
        putValue(LARGE_ICON_KEY, new ImageIcon(url));
    }

    public void actionPerformed(ActionEvent e)
    {
      File workDir = tree.getWorkingDir();

      // The current directory is offered as the default text; a null workDir gives an empty field.
      String res = JOptionPane.showInputDialog(CVSClientApp.this, "Working Dir:", workDir == null ? null : workDir.getAbsolutePath());
      // A null result means the user cancelled, so the working directory is left unchanged.
      if(res != null)
      {
        try
        {
          // An empty entry clears the working directory by passing null to the tree; any failure
          // is printed and does not close the application.
          if("".equals(res))
          {
            tree.setWorkingDir(null);
          }
          else
          {
            tree.setWorkingDir(new File(res));
          }
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
        }
      }
    }
  }

  public static void main(String[] args)
  {
    new CVSClientApp();
  }
}
