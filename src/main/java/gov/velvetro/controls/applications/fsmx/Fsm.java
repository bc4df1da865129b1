/*
 * Starts the finite state machine application. main hands the raw arguments to
 * ApplicationManager.init, then builds an Fsm, whose constructor switches Swing to the
 * cross-platform look and feel, and then calls processArguments to choose what opens. That method
 * accepts at most one dash-prefixed mode and one other argument. It maps the mode to the viewer,
 * the builder or the usage text. The viewer and the builder are each created, set up, centred and
 * shown by their own open method, which logs any failure instead of passing it on.
 */
package gov.velvetro.controls.applications.fsmx;

import gov.velvetro.controls.applications.fsmx.builder.Builder;
import gov.velvetro.controls.applications.fsmx.client.Viewer;
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

public class Fsm extends gov.velvetro.controls.applications.fsm.Fsm
{
    private static final Logger log = Logger.getLogger(Fsm.class.getName());

    public Fsm()
    {
        try
        {
            // This runs before any viewer or builder frame exists, so frames created later get
            // this look and feel; a failure is only logged and construction goes on.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        }
        catch (Exception t)
        {
            log.log(Level.WARNING, "Cannot switch look and feel", t);
        }
    }

    public void openViewer()
    {
        try
        {
            Viewer viewer = new Viewer();
            viewer.setupFrame();
            // Passing null centres the frame on the screen.
            viewer.getFrame().setLocationRelativeTo(null);
            viewer.getFrame().setVisible(true);
        }
        catch (Exception e)
        {
            // Any exception from building, setting up or showing the viewer is logged and
            // swallowed, so the caller never sees it.
            log.log(Level.SEVERE, "Cannot open Viewer", e);
        }
    }

    public void openBuilder()
    {
        try
        {
            Builder builder = new Builder();
            builder.setupFrame();
            builder.getFrame().setLocationRelativeTo(null);
            builder.getFrame().setVisible(true);
        }
        catch (Exception e)
        {
            log.log(Level.SEVERE, "Cannot open Builder", e);
        }
    }

    public void showHelp()
    {
        System.out.println("\n" +
                "FINITE STATE MACHINE -- www.fsm-home.example/Fsm\n" +
                "\n" +
                "2001-2011 (c) Example Lab\n" +
                "\n" +
                "Authors: Jane Doe <jane.doe@mail.example>,\n" +
                "\n" +
                "Usage:\n" +
                "    Fsm [<mode>] [<file-uri>]\n" +
                "\n" +
                "Modes:\n" +
                "    -v or --viewer       Open display viewer (default)\n" +
                "    -b or --builder      Open display builder\n"+
                "    -h or --help         Show this message\n"+
                "\n" +
                "The second argument may specify a Fsm to display. The URI starts\n" +
                "with either 'file:/' or 'repo:/' to distinguish between a local\n" +
                "file system and the central repository.\n");

        // Exits the JVM with status 0 right after printing, even when help was forced by bad
        // arguments, so nothing after processArguments runs.
        System.exit(0);
    }

    protected void processArguments(String[] argv)
    {
        String mode = null;
        String file = null;
        for (String arg : argv)
        {
            if (arg == null)
            {
                // skip missing arguments
            }
            else if (arg.startsWith("-"))
            {
                // A dash argument also forces help when a file argument came before it, e.g.
                // "x.fsm -b" gives help while "-b x.fsm" opens the builder.
                if (mode != null || file != null)
                {
                    // only single mode allowed
                    mode = "-h";
                    break;
                }

                else
                {
                    mode = arg;
                }
            }
            else
            {
                if (file != null)
                {
                    // 1 file only
                    mode = "-h";
                    break;
                }
                else
                {
                    file = arg;
                }
            }
        }
        // No mode means the viewer; any dash argument other than the viewer and builder flags,
        // such as -x, falls through to help.
        if (mode == null || "-v".equals(mode) || "--viewer".equals(mode))
        {
            openViewer();
        }
        else if ("-b".equals(mode) || "--builder".equals(mode))
        {
            openBuilder();
        }
        else
        {
            showHelp();
        }
    }

    public static void main(String[] argv)
    {
        ApplicationManager.init(argv);

        Fsm window = new Fsm();

        window.processArguments(argv);
    }
}
