/*
 * Specializes the base viewer with DAE-specific parts: a job manager, source and destination
 * managers and a database repository, each created once per Viewer and returned by its getter.
 * createFrame builds the inner Frame lazily and must run before getFrame returns non-null or
 * setFrameSize works. The Frame maps named actions to Viewer methods and stops the running job
 * when its window closes.
 */
package gov.velvetro.controls.applications.fsmx.client;

import gov.velvetro.controls.applications.fsm.builder.components.destination.DestinationManager;
import gov.velvetro.controls.applications.fsm.builder.components.source.SourceManager;
import gov.velvetro.controls.applications.fsm.client.daq.JobManagerBase;
import gov.velvetro.controls.applications.fsm.repository.FsmRepository;
import gov.velvetro.controls.applications.fsmx.builder.components.destination.DaeDestinationManager;
import gov.velvetro.controls.applications.fsmx.builder.components.source.DaeSourceManager;
import gov.velvetro.controls.applications.fsmx.client.daq.DaeJobManager;
import gov.velvetro.controls.applications.fsmx.repository.DatabaseRepository;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class Viewer
extends gov.velvetro.controls.applications.fsm.client.Viewer {
    private static final Logger log = Logger.getLogger(Viewer.class.getName());
    /**
     * Created once per Viewer; the getter returns this same instance each time.
     */
    private JobManagerBase jobManager = new DaeJobManager();
    private DaeSourceManager sourceManager = new DaeSourceManager();
    private DaeDestinationManager destinationManager = new DaeDestinationManager();
    private FsmRepository fsmRepository = new DatabaseRepository();
    /**
     * Null until createFrame is called.
     */
    private JFrame frame;

    @Override
    public SourceManager getSourceManager() {
        return this.sourceManager;
    }

    @Override
    public DestinationManager getDestinationManager() {
        return this.destinationManager;
    }

    @Override
    public JobManagerBase getJobManager() {
        return this.jobManager;
    }

    @Override
    public FsmRepository getRepository() {
        return this.fsmRepository;
    }

    @Override
    public JFrame getFrame() {
        return this.frame;
    }

    @Override
    public void createFrame() {
        // An existing frame is reused, so repeated calls never open a second window.
        this.frame = this.frame == null ? new Frame() : this.frame;
    }

    /**
     * Call createFrame first; with frame still null, the cast passes but the method call throws
     * NullPointerException.
     */
    @Override
    public void setFrameSize(Dimension dimension) {
        ((Frame)this.frame).setFrameSize(dimension);
    }

    private class Frame
    extends JControlsFrame {
        public Frame() {
            // Closing disposes this frame without exiting the JVM.
            this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            // Stops the job as the window starts closing, before the dispose set above takes
            // effect.
            this.addWindowListener(new WindowAdapter(){

                @Override
                public void windowClosing(WindowEvent windowEvent) {
                    Viewer.this.stopJob();
                }
            });
            this.getContentPane().setLayout(new GridBagLayout());
        }

        @Override
        protected void jbInit() throws Exception {
            this.getActionMap().put("OpenAction", new AbstractAction(){

                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    Viewer.this.openFile();
                }
            });
            this.getActionMap().put("DownloadAction", new AbstractAction(){

                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    Viewer.this.openRepository();
                }
            });
            this.getActionMap().put("StartAction", new AbstractAction(){

                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    Viewer.this.start();
                }
            });
            this.getActionMap().put("StopAction", new AbstractAction(){

                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    Viewer.this.stopJob();
                }
            });
            this.getActionMap().put("CloseAction", new AbstractAction(){

                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    // Closes this frame alone, unlike QuitAction, which calls the Viewer's quit.
                    Frame.this.close();
                }
            });
            this.getActionMap().put("QuitAction", new AbstractAction(){

                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    Viewer.this.quit();
                }
            });
        }

        public void setFrameSize(Dimension dimension) {
            this.setSize(dimension);
        }
    }
}
