/*
 * Swing viewer that loads a state-machine emulator and its display from a file or from a
 * repository, shows the display in a scroll pane and runs it as a job. Loading goes through
 * FileManager or RepositoryManager, and either path replaces the shared fsm, dsp and display
 * fields. Each load then rebuilds the view in setupDisplay. Starting a job is two steps: start
 * opens a ContextDialog, and action hands context, display and emulator to the job manager once
 * the dialog reports Ok. setupFrame must run before any load, because it creates fileManager and
 * repository.
 */
package gov.velvetro.controls.applications.fsm.client;

import gov.velvetro.controls.applications.fsm.FsmFrame;
import gov.velvetro.controls.applications.fsm.FsmFrameAction;
import gov.velvetro.controls.applications.fsm.builder.components.RepositoryPanel;
import gov.velvetro.controls.applications.fsm.builder.components.destination.DestinationManager;
import gov.velvetro.controls.applications.fsm.builder.components.source.SourceManager;
import gov.velvetro.controls.applications.fsm.client.components.FsmComponent;
import gov.velvetro.controls.applications.fsm.client.daq.JobManager;
import gov.velvetro.controls.applications.fsm.client.daq.JobManagerBase;
import gov.velvetro.controls.applications.fsm.client.display.FsmDisplay;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.interfaces.FsmClientInterface;
import gov.velvetro.controls.applications.fsm.repository.CacheRepository;
import gov.velvetro.controls.applications.fsm.repository.FileManager;
import gov.velvetro.controls.applications.fsm.repository.FsmRepository;
import gov.velvetro.controls.applications.fsm.repository.RepositoryManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class Viewer {
  private static final Logger log = Logger.getLogger(Viewer.class.getName());
  private final static String TITLE = "Fsm Viewer";
  private javax.swing.JDialog repositoryDialog;
  /**
   * Given to each RepositoryPanel so that panel events come back to RepositoryAction.
   */
  public final AbstractAction repoAction = new RepositoryAction();
  private FsmEmulator fsm;
  private FsmDisplay dsp;
  /**
   * One repository instance is shared by the job manager, the RepositoryManager built in
   * setupFrame and each RepositoryPanel.
   */
  private FsmRepository fsmRepository = new CacheRepository();
  /**
   * Bound to fsmRepository here; trace replaces it with the caller's job manager.
   */
  private JobManagerBase jobManager = new JobManager(fsmRepository);
  private SourceManager sourceManager = new SourceManager();
  private DestinationManager destinationManager = new DestinationManager();
  private JFileChooser fileDialog, repoDialog;
  private JFrame frame;
  private FsmComponent display;
  private FileManager fileManager;
  /**
   * Shared by every job start; trace switches its mode to 2 before starting.
   */
  private FsmRuntimeContext context = new FsmRuntimeContext(
      1, 1000, 500);
  private ContextDialog contextDialog;
  /**
   * Created once and reused: setupDisplay swaps only its viewport content, and setupFrame places
   * it below the toolbar.
   */
  private final JScrollPane scroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  protected RepositoryManager repository;

  @SuppressWarnings("serial")
  private class Frame extends FsmFrame {
    protected final FrameMenuBar menuBar = new FrameMenuBar();
    protected final FrameToolBar toolBar = new FrameToolBar();
    protected final JMenu mnuFile = new FrameMenu("File", 'f');
    protected final JMenu mnuEdit = new FrameMenu("Edit", 'e');
    protected final JMenu mnuView = new FrameMenu("View", 'v');
    protected final JMenu mnuHelp = new FrameMenu("Help", 'h');
    private final Action openAction = new OpenAction();
    private final Action downloadAction = new DownloadAction();
    private final Action startAction = new StartAction();
    private final Action stopAction = new StopAction();
    private final Action quitAction = new QuitAction();
    private final Action closeAction = new CloseAction();
    private final Action helpAction = new HelpAction();
    private final Action aboutAction = new AboutAction();

    @SuppressWarnings("deprecation")
    public Frame() {
      super();
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      // Closing the window stops any running job before DISPOSE_ON_CLOSE releases the frame.
      addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent ev) {
          stopJob();
        }
      });

      setJMenuBar(menuBar);

      menuBar.add(mnuFile);
      mnuFile.add(openAction);
      mnuFile.add(downloadAction);

      mnuFile.add(closeAction);
      mnuFile.addSeparator();
      mnuFile.add(quitAction);
      menuBar.add(mnuEdit);
      menuBar.add(mnuView);
      menuBar.add(mnuHelp);
      mnuHelp.add(helpAction);
      mnuHelp.add(aboutAction);

      toolBar.add(openAction);
      toolBar.add(downloadAction);
      toolBar.addSeparator();
      toolBar.add(startAction);
      toolBar.add(stopAction);
      toolBar.addSeparator();
      toolBar.add(helpAction);

      getContentPane().setLayout(new GridBagLayout());

      // Toolbar sits in grid row 0 with zero vertical weight, so the scroll pane later added at
      // row 1 with weight 1 takes all extra height.
      getContentPane().add(toolBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(0, 0, 0, 0), 0, 0));
    }

    public void setFrameSize(Dimension size) {
      super.setSize(validateSize(size));
    }

    @SuppressWarnings("serial")
    private class OpenAction extends FsmFrameAction {
      OpenAction() {
        super("Open", 'c', "icons/Open16.gif", KeyEvent.VK_W, CTRL_MASK);
      }

      public void actionPerformed(ActionEvent ev) {
        openFile();
      }
    }

    @SuppressWarnings("serial")
    private class DownloadAction extends FsmFrameAction {
      DownloadAction() {
        super("Download", 'c', "icons/download16.jpg", KeyEvent.VK_W,
            CTRL_MASK);
      }

      public void actionPerformed(ActionEvent ev) {
        openRepository();
      }
    }

    @SuppressWarnings("serial")
    private class StartAction extends FsmFrameAction {
      StartAction() {
        super("Start", 'e', "icons/Start16.png", KeyEvent.VK_W, CTRL_MASK);
      }

      public void actionPerformed(ActionEvent ev) {
        start();
      }
    }

    @SuppressWarnings("serial")
    private class StopAction extends FsmFrameAction {
      StopAction() {
        super("Stop", 'e', "icons/Stop16.png", KeyEvent.VK_W, CTRL_MASK);
      }

      public void actionPerformed(ActionEvent ev) {
        stopJob();
      }
    }

    @SuppressWarnings("serial")
    private class CloseAction extends FsmFrameAction {
      CloseAction() {
        super("Close", 'c', null, KeyEvent.VK_W, CTRL_MASK);
      }

      public void actionPerformed(ActionEvent ev) {
        close();
      }
    }

    @SuppressWarnings("serial")
    private class QuitAction extends FsmFrameAction {
      QuitAction() {
        super("Quit", 'q', null, KeyEvent.VK_Q, CTRL_MASK);
        setEnabled(true);
      }

      public void actionPerformed(ActionEvent ev) {
        quit();
      }
    }
  }

  /**
   * Receives events whose source is a String command from a RepositoryPanel.
   */
  private class RepositoryAction extends AbstractAction {
    public RepositoryAction() {
    }

    /**
     * takes action when repository event occurs
     * 
     * @param event
     *          event to take action upon
     */
    public void actionPerformed(ActionEvent event) {
      Object object = event.getSource();
      String command;
      String[] tokens;
      if (object instanceof String) {
        command = (String) object;
        // A command whose second colon-separated field starts with "Open" must have at least five
        // fields; the fifth is used as the URN to load.
        tokens = command.split(":");
        if (tokens[1].startsWith("Open")) {
          openRepository(tokens[4]);
        }
      }
    }
  }

  public void setupFrame() {
    createFrame();
    frame = getFrame();
    // Fills grid row 1 and stretches both ways, under the toolbar added by the Frame constructor.
    this.frame.getContentPane().add(
        scroll,
        new GridBagConstraints(0, 1, 1, 1, 1.0, 1, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    fileManager = new FileManager(getSourceManager(), getDestinationManager());
    repository = new RepositoryManager(
        getRepository(), getSourceManager(), getDestinationManager());
    
    setupDisplay();
  }
  
  /**
   * Rebuilds the view from the current display and dsp; used at setup, after each load and by
   * trace.
   */
  private void setupDisplay() {
    frame = getFrame();
    // Clearing first keeps an earlier display from lingering; with no display the pane stays
    // empty.
    scroll.getViewport().removeAll();
    if (display != null) {
      scroll.getViewport().add(display);
      scroll.setViewportView(display);
    }
    // pack runs before the fixed 800x600 size is applied through Frame.setFrameSize, so the final
    // size is the validated one.
    frame.pack();
    // Title is "Fsm Viewer : " followed by the display name, or nothing before any display is
    // loaded.
    frame.setTitle(TITLE + " : " + (dsp == null ? "" : dsp.getName()));
    setFrameSize(new Dimension(800, 600));
  }

  public SourceManager getSourceManager() {
    return sourceManager;
  }

  public DestinationManager getDestinationManager() {
    return destinationManager;
  }

  public JobManagerBase getJobManager() {
    return jobManager;
  }

  public FsmRepository getRepository() {
    return fsmRepository;
  }

  public JFrame getFrame() {
    return frame;
  }

  public void createFrame() {
    // Creates the frame once and keeps it on later calls, so menus and listeners are not rebuilt.
    frame = (frame == null) ? new Frame() : frame;
  }

  /**
   * The cast requires the frame to have come from createFrame.
   */
  public void setFrameSize(Dimension dimension) {
    ((Frame)this.frame).setFrameSize(dimension);
  }

  /**
   * Shows a display supplied by a caller and starts it at once: the caller's job manager replaces
   * the current one, and start opens the context dialog.
   */
  public void trace(FsmClientInterface owner, FsmEmulator fsm, FsmDisplay dsp,
      JobManagerBase jobManager) {
    this.fsm = fsm;
    this.dsp = dsp;
    this.jobManager = jobManager;
    context.setMode(2);
    display = new FsmComponent(owner, jobManager, dsp);
    setupDisplay();
    start();
  }

  /**
   * One chooser is kept and reused; only its title is reset on each call.
   */
  private JFileChooser initFileDialog(String title) {
    if (fileDialog == null) {
      fileDialog = new JFileChooser();
      fileDialog.setMultiSelectionEnabled(false);
    }
    fileDialog.setDialogTitle(title);
    return fileDialog;
  }

  private JFileChooser initRepoDialog() {
    if (repoDialog == null) {
      repoDialog = new JFileChooser();
      repoDialog.setMultiSelectionEnabled(false);
      repoDialog.setDialogTitle("Download & Open Display");
    }
    return repoDialog;
  }

  public void openFile() {
    JFileChooser fileDialog = initFileDialog("Load Display");
    File file = null;
    Object[] objects;

    // Cancel, error or an empty selection returns without touching the current display.
    int rc = fileDialog.showOpenDialog(frame);
    if (rc != JFileChooser.APPROVE_OPTION) {
      return;
    }
    file = fileDialog.getSelectedFile();
    if (file == null) {
      return;
    }
    try {
      // The loaded array holds the emulator at index 0 and the display at index 1.
      objects = fileManager.load(file);
      this.fsm = (FsmEmulator)objects[0];
      this.dsp = (FsmDisplay)objects[1];
      this.display = new FsmComponent(getJobManager(), dsp);

    } catch (Exception ex) {
      // A load error is shown to the user, and setupDisplay still runs so the view matches
      // whatever state remains.
      JOptionPane.showMessageDialog(frame, ex);
    }
    setupDisplay();
  }

  public void openRepository() {
    try {
      // Disposes of any earlier repository dialog so only one is open at a time.
      if (this.repositoryDialog != null) {
        this.repositoryDialog.setVisible(false);
        this.repositoryDialog.dispose();
      }
      RepositoryPanel panel = new RepositoryPanel(2, getRepository(), this.repoAction);
      this.repositoryDialog = new JDialog(this.frame);
      this.repositoryDialog.getContentPane().add(panel);
      this.repositoryDialog.pack();
      this.repositoryDialog.setLocationRelativeTo(this.frame);
      this.repositoryDialog.setVisible(true);
      
    } catch (Exception ex) {
      return;
    }
  }
  
  private void openRepository(String urn) {
    try {
      // Hides the selection dialog before loading; this requires openRepository() to have created
      // it.
      this.repositoryDialog.setVisible(false);
      this.repositoryDialog.dispose();
      // Same array layout as FileManager.load: emulator first, display second.
      Object[] objects = this.repository.load(urn);
      this.fsm = (FsmEmulator)objects[0];
      this.dsp = (FsmDisplay)objects[1];
      this.display = new FsmComponent(getJobManager(), dsp);

    } catch (Exception ex) {
      JOptionPane.showMessageDialog(this.frame, ex);
    }
    setupDisplay();    
  }

  public void start() {
    // Each start discards the previous dialog. The job itself starts later in action, when the
    // dialog fires its event.
    if (contextDialog != null) {
      contextDialog.setVisible(false);
      contextDialog.dispose();
    }
    contextDialog = new ContextDialog(frame, context, new AbstractAction() {
      public void actionPerformed(ActionEvent event) {
        action(event);
      }
    });
  }

  private void action(ActionEvent event) {
    Object object = null;
    object = event.getSource();
    // Only String sources are handled; any String closes the dialog, and only one starting with
    // "Ok" goes on to start the job.
    if (!(object instanceof String)) {
      return;
    }
    this.contextDialog.setVisible(false);
    this.contextDialog.dispose();
    if (!((String)object).startsWith("Ok")) {
      return;
    }
    try {
      // Copies name and path from the display to the emulator before starting. With nothing
      // loaded, fsm or dsp is null and the resulting exception ends in the message below.
      this.fsm.setName(this.dsp.getName());
      this.fsm.setPath(this.dsp.getPath());
      getJobManager().startJob(this.context,
          this.display, this.fsm);
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(this.frame, "Unable to start Job : " + ex);
    }
  }

  public void stopJob() {
    try {
      // Any exception from the job manager is ignored, so window closing and close() go ahead even
      // if stopping fails.
      getJobManager().stopJob();
    } catch (Exception ex1) {
    }
  }

  public void close() {
    stopJob();
    this.frame.dispose();
    // Ends the whole process with status 0.
    System.exit(0);
  }

  public void quit() {
    // Only a Yes answer closes; No or dismissing the dialog leaves everything running.
    int rc = JOptionPane.showConfirmDialog(frame,
        "Close the entire application?", "Warning",
        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

    if (rc == JOptionPane.YES_OPTION) {
      close();
      System.exit(0);
    }
  }
}
