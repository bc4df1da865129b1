/*
 * Specialises the base builder by supplying its own repository, job manager, source manager and
 * destination manager through overridden getters, so inherited builder code works with these
 * instances. Its window is a private inner Frame, created lazily by createFrame and sized by
 * setFrameSize, whose action map binds named actions to builder operations. Two extra operations
 * are added: loading a legacy display file through Mapping, and loading a stored machine by id
 * from the repository, showing it and starting it. Both report errors in a message dialog instead
 * of throwing them.
 */
package gov.velvetro.controls.applications.fsmx.builder;

import gov.velvetro.controls.applications.fsm.builder.components.destination.DestinationManager;
import gov.velvetro.controls.applications.fsm.builder.components.source.SourceManager;
import gov.velvetro.controls.applications.fsm.client.daq.JobManagerBase;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.repository.FsmRepository;
import gov.velvetro.controls.applications.fsmx.builder.components.destination.DaeDestinationManager;
import gov.velvetro.controls.applications.fsmx.builder.components.source.DaeSourceManager;
import gov.velvetro.controls.applications.fsmx.client.daq.DaeJobManager;
import gov.velvetro.controls.applications.fsmx.repository.DatabaseRepository;
import gov.velvetro.controls.applications.fsmx.repository.Mapping;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Builder extends gov.velvetro.controls.applications.fsm.builder.Builder
{
    private static final Logger log = Logger.getLogger(Builder.class.getName());

    /**
     * These instances are created with the builder and never replaced, so every getter call
     * returns the same object.
     */
    private FsmRepository fsmRepository = new DatabaseRepository();
    private JobManagerBase jobManager = new DaeJobManager();
    private DaeSourceManager sourceManager = new DaeSourceManager();
    private DaeDestinationManager destinationManager = new DaeDestinationManager();

    private JFrame frame;


    public SourceManager getSourceManager()
    {
        return sourceManager;
    }

    public DestinationManager getDestinationManager()
    {
        return destinationManager;
    }

    public JobManagerBase getJobManager()
    {
        return jobManager;
    }

    public FsmRepository getRepository()
    {
        return fsmRepository;
    }

    public JFrame getFrame()
    {
        return frame;
    }

    public void createFrame()
    {
        // Builds the window only on the first call; later calls keep the existing one, so setup
        // code may call this more than once.
        frame = frame == null ? new Frame() : frame;
    }

    /**
     * Casts to the inner Frame, so createFrame must have run first; with no frame yet the call
     * fails with a NullPointerException.
     */
    public void setFrameSize(Dimension size)
    {
        ((Frame) frame).setFrameSize(size);
    }

    private void openLegacyFile()
    {
        JFileChooser fc = initFileDialog("Load Legacy Display");

        int ret = fc.showOpenDialog(frame);

        // Cancelling or closing the dialog leaves the current display untouched.
        if (ret != JFileChooser.APPROVE_OPTION)
        {
            return;
        }

        File file = fc.getSelectedFile();

        if (file == null)
        {
            return;
        }

        try
        {
            // Mapping is given this builder's source and destination managers; the array it
            // returns is passed unchanged to setupDisplay.
            Object[] fsm = (new Mapping(getSourceManager(), getDestinationManager())).load(file);

            setupDisplay(fsm);
        }
        catch (Exception e)
        {
            // The exception object itself is the dialog message, and nothing is rethrown.
            JOptionPane.showMessageDialog(frame, e);
        }
    }

    private void viewPersistentFsm(int id)
    {
        try
        {
            // Element 0 of the loaded array must be an FsmEmulator so the id can be attached;
            // otherwise the ClassCastException goes to the dialog below.
            Object[] fsm = repository.load(id);
            ((FsmEmulator) fsm[0]).setPersisentID(id);
            setupDisplay(fsm);
            // start only runs once the display has been set up, and a failure in either step skips
            // the rest.
            start();
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(frame, e);
        }
    }

    private void viewPersistentFsm()
    {
        // Always loads id 1; this is the only route from the Persistent action.
        viewPersistentFsm(1);
    }

    private class Frame extends JControlsFrame
    {
        public Frame()
        {
            // Closing disposes this window only, without ending the application.
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            getContentPane().setLayout(new BorderLayout());
        }

        /**
         * Registers one action per string key, and each calls a method of the enclosing builder,
         * so anything that looks an action up must use exactly these keys.
         */
        protected void jbInit() throws Exception
        {
            getActionMap().put("NewAction", new AbstractAction()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    newFsm();
                }
            });
            getActionMap().put("OpenAction", new AbstractAction()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    openFile();
                }
            });
            getActionMap().put("OpenLegAction", new AbstractAction()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    openLegacyFile();
                }
            });
            getActionMap().put("DownloadAction", new AbstractAction()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    openRepository("");
                }
            });
            getActionMap().put("SaveAction", new AbstractAction()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    saveFile();
                }
            });
            getActionMap().put("StartAction", new AbstractAction()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    start();
                }
            });
            getActionMap().put("PersistentAction", new AbstractAction()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    viewPersistentFsm();
                }
            });
            getActionMap().put("SimulationAction", new AbstractAction()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    simulate();
                }
            });
            getActionMap().put("HistoryAction", new AbstractAction()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    displayHistory();
                }
            });
            getActionMap().put("CloseAction", new AbstractAction()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    close();
                }
            });
            getActionMap().put("QuitAction", new AbstractAction()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    quit();
                }
            });
        }

        public void setFrameSize(Dimension size)
        {
            setSize(size);
        }
    }
}
