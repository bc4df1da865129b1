/*
 * Builds and runs the FSM editing window. setupFrame creates the frame with its menu and tool bar,
 * a left tab pane for the component tree and repository browser, and a right tab pane whose scroll
 * pane hosts an FsmPanel for the current emulator and display pair. newFsm, openFile and
 * openRepository replace that pair and rebuild the panel through setupDisplay. The save methods
 * stamp name, path and dates on the display and write it through FileManager or RepositoryManager.
 * The side panels report back through compAction and repoAction as colon-separated strings in the
 * event source, and setupFrame must run before any load or save.
 */
package gov.velvetro.controls.applications.fsm.builder;

import gov.velvetro.controls.applications.fsm.FsmFrame;
import gov.velvetro.controls.applications.fsm.FsmFrameAction;
import gov.velvetro.controls.applications.fsm.builder.components.ComponentsPanel;
import gov.velvetro.controls.applications.fsm.builder.components.FsmPanel;
import gov.velvetro.controls.applications.fsm.builder.components.LaunchHistoryPanel;
import gov.velvetro.controls.applications.fsm.builder.components.RepositoryPanel;
import gov.velvetro.controls.applications.fsm.builder.components.destination.DestinationManager;
import gov.velvetro.controls.applications.fsm.builder.components.source.SourceManager;
import gov.velvetro.controls.applications.fsm.client.components.DisplayManager;
import gov.velvetro.controls.applications.fsm.client.daq.JobManager;
import gov.velvetro.controls.applications.fsm.client.daq.JobManagerBase;
import gov.velvetro.controls.applications.fsm.client.display.FsmDisplay;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.repository.CacheRepository;
import gov.velvetro.controls.applications.fsm.repository.FileManager;
import gov.velvetro.controls.applications.fsm.repository.FsmRepository;
import gov.velvetro.controls.applications.fsm.repository.RepositoryManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class Builder
{
    /**
     * Both actions are created with the object, so they already exist when setupFrame passes them
     * to the side panels and to each new FsmPanel.
     */
    public final AbstractAction compAction = new ComponentAction();
    public final AbstractAction repoAction = new RepositoryAction();

    private static final Logger log = Logger.getLogger( Builder.class.getName() );
    private static final String TITLE = "Fsm Builder";

    /**
     * The current emulator and its display; newFsm and setupDisplay(Object[]) always replace them
     * together.
     */
    private FsmEmulator fsm;
    private FsmDisplay dsp;
    /**
     * One repository instance is shared by the job manager, the RepositoryManager and the
     * RepositoryPanel, so all of them see the same content.
     */
    private FsmRepository fsmRepository = new CacheRepository();
    private JobManagerBase jobManager = new JobManager( fsmRepository );
    private SourceManager sourceManager = new SourceManager();
    private DestinationManager destinationManager = new DestinationManager();
    private FileManager fileManager;
    /**
     * Created lazily and then reused, so each chooser keeps its last directory between calls.
     */
    private JFileChooser fileDialog, repoDialog;
    private JFrame frame;
    /**
     * The panel for the current pair, rebuilt on every setupDisplay call.
     */
    private FsmPanel display;
    protected RepositoryManager repository;
    protected JSplitPane main;
    protected final JTabbedPane mainLeft = new JTabbedPane();
    protected final JTabbedPane mainRight = new JTabbedPane();
    protected final JScrollPane scroll = new JScrollPane();
    protected ComponentsPanel components;
    protected RepositoryPanel repositoryPanel;

    /**
     * The order matters: the frame comes first, then the managers that share the source and
     * destination managers, then the layout, and newFsm comes last because setupDisplay needs
     * main, scroll and the frame. A failure is logged and may leave the window partly built.
     */
    public void setupFrame()
    {
        try
        {
            createFrame();
            frame = getFrame();
            fileManager = new FileManager( getSourceManager(), getDestinationManager() );
            repository = new RepositoryManager( getRepository(), getSourceManager(), getDestinationManager() );
            repositoryPanel = new RepositoryPanel( 1, getRepository(), repoAction );
            components = new ComponentsPanel( getSourceManager(), getDestinationManager(), compAction );
            mainLeft.add( "Components", new JScrollPane( components ) );
            mainLeft.add( "Repository", new JScrollPane( repositoryPanel ) );
            mainRight.add( "Fsm", scroll );
            main = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, mainLeft, new JScrollPane( mainRight ) );
            main.setOneTouchExpandable( true );
            frame.getContentPane().add( main, BorderLayout.CENTER );
            newFsm();
        }
        catch ( Exception e ) { log.log( Level.SEVERE, "Failed to set up the builder window", e ); }
    }

    private void setupDisplay()
    {
        frame = getFrame();
        // Clears the viewport and empties the old panel's control before the new panel is created,
        // so the old panel's content is not shown alongside the new one.
        scroll.getViewport().removeAll();
        if ( display != null ) { display.getControl().removeAll(); }
        display = new FsmPanel( mainRight, getJobManager(), fsm, dsp, getSourceManager(), getDestinationManager(), compAction );
        scroll.getViewport().add( display );
        scroll.setViewportView( display );
        frame.pack(); // calls validate() but not repaint()
        frame.setTitle( TITLE + " : " + dsp.getName() );
        // The divider position and the 800x600 size are applied again on every load or New, so any
        // resizing by the user is reset.
        main.setDividerLocation( 200 );
        setFrameSize( new Dimension( 800, 600 ) ); // override Swing layout manager
    }

    /**
     * Expects the emulator at index 0 and the display at index 1, as the load methods return them.
     * A wrong type throws ClassCastException, which openFile and openRepository catch and show in
     * a dialog.
     */
    public void setupDisplay( Object[] objects )
    {
        fsm = (FsmEmulator) objects[0];
        dsp = (FsmDisplay) objects[1];
        setupDisplay();
    }

    public SourceManager getSourceManager() { return sourceManager; }

    public DestinationManager getDestinationManager() { return destinationManager; }

    public JobManagerBase getJobManager() { return jobManager; }

    public FsmRepository getRepository() { return fsmRepository; }

    public JFrame getFrame() { return frame; }

    public void createFrame()
    {
        // Idempotent. The inner Frame holds this Builder, so its actions call back into it.
        frame = frame == null ? new Frame() : frame;
    }

    /**
     * The cast holds only for frames made by createFrame.
     */
    public void setFrameSize( Dimension d ) { ((Frame) frame).setFrameSize( d ); }

    /**
     * Starts a blank 600x600 display named "New" with an empty path and a creation time in the
     * default locale format.
     */
    public void newFsm()
    {
        fsm = new FsmEmulator();
        dsp = DisplayManager.createDisplay( fsm, 600, 600 );
        dsp.setName( "New" );
        dsp.setPath( "" );
        dsp.setCreated( DateFormat.getDateTimeInstance().format( new Date() ) );
        setupDisplay();
    }

    /**
     * Open and save share this chooser, so the title is set again on every call.
     */
    public JFileChooser initFileDialog( String title )
    {
        if (fileDialog == null)
        {
            fileDialog = new JFileChooser();
            fileDialog.setMultiSelectionEnabled( false );
        }
        fileDialog.setDialogTitle( title );
        return fileDialog;
    }

    private JFileChooser initRepoDialog()
    {
        if ( repoDialog == null )
        {
            repoDialog = new JFileChooser();
            repoDialog.setMultiSelectionEnabled( false );
            repoDialog.setDialogTitle( "Download & Open Display" );
        }
        return repoDialog;
    }

    /**
     * Cancel or no selection returns with nothing changed. load runs before setupDisplay, so a
     * failed load leaves the current display in place and only shows the error.
     */
    public void openFile()
    {
        JFileChooser c = initFileDialog( "Load Display" );
        if ( c.showOpenDialog( frame ) != JFileChooser.APPROVE_OPTION ) { return; }
        File f = c.getSelectedFile();
        if ( f == null ) { return; }
        try { this.setupDisplay( fileManager.load( f ) ); } catch ( Exception e ) { JOptionPane.showMessageDialog( frame, e ); }
    }

    /**
     * An empty name means the Download action called this, so the user picks a file; a name from
     * the repository panel is used as given.
     */
    public void openRepository( String fileName )
    {
        if ( "".equals( fileName ) )
        {
            JFileChooser c = initRepoDialog();
            if ( c.showOpenDialog( frame ) != JFileChooser.APPROVE_OPTION ) { return; }
            File f = c.getSelectedFile();
            if ( f == null ) { return; }
            fileName = f.getPath();
        }
        try { this.setupDisplay( repository.load( fileName ) ); } catch ( Exception e ) { JOptionPane.showMessageDialog( frame, e ); }
    }

    public void saveFile()
    {
        JFileChooser c = initFileDialog( "Save Display" );
        if ( c.showSaveDialog( frame ) != JFileChooser.APPROVE_OPTION ) { return; }
        File f = c.getSelectedFile();
        if ( f == null ) { return; }
        try
        {
            String path = f.getPath();
            // The name is the text after the last backslash, or the whole path if there is none
            // because lastIndexOf gives -1. Example: "C:\fsm\pump.xml" gives "pump.xml".
            dsp.setName( path.substring( path.lastIndexOf( "\\" ) + 1 ) );
            dsp.setPath( path );
            dsp.setModified( DateFormat.getDateTimeInstance().format( new Date() ) );
            dsp.setOwner( "FileSystem" );
            fileManager.write( f, fsm, dsp );
        }
        catch ( Exception e ) { JOptionPane.showMessageDialog( frame, e ); }
    }

    /**
     * The name is the text after the last "/". Example: "lab/pumps/p1" gives "p1". The creation
     * time and owner are set only for a new entry or when the creation time is blank, so
     * overwriting keeps the original values.
     */
    public void saveRepository( boolean isNew, String fileName )
    {
        try
        {
            dsp.setName( fileName.substring( fileName.lastIndexOf( "/" ) + 1 ) );
            dsp.setPath( fileName );
            dsp.setModified( DateFormat.getDateTimeInstance().format( new Date() ) );
            if ( isNew || "".equals( dsp.getCreated().trim() ) )
            {
                dsp.setCreated( DateFormat.getDateTimeInstance().format( new Date() ) );
                dsp.setOwner( "Repository" );
            }
            repository.write( fileName, fsm, dsp );
        }
        catch ( Exception e ) { JOptionPane.showMessageDialog( frame, e ); }
    }

    /**
     * Both delegate to the current panel, which is replaced on every load.
     */
    public void start() { display.trace(); }

    public void simulate() { display.simulate(); }

    /**
     * Builds a new non-modal dialog on each call over the shared RepositoryManager.
     */
    public void displayHistory()
    {
        JDialog dialog = new JDialog();
        dialog.getContentPane().add( new LaunchHistoryPanel( repository ) );
        dialog.pack();
        dialog.setVisible( true ); 
    }

    /**
     * Disposes the frame and then ends the whole JVM.
     */
    public void close()
    {
        getFrame().dispose();
        System.exit( 0 );
    }

    public void quit()
    {
        // The exit happens only when Yes is chosen.
        if ( JOptionPane.showConfirmDialog( frame, "Close the entire application?", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE ) == JOptionPane.YES_OPTION ) { close(); }
    }

    /**
     * The builder's frame. Menu items and tool bar buttons reuse the same Action instances, so
     * each pair shares its text, icon and enabled state. The central split pane is added later by
     * setupFrame.
     */
    private class Frame
            extends FsmFrame
    {
        protected final FsmFrame.FrameMenuBar menuBar = new FsmFrame.FrameMenuBar();
        protected final FsmFrame.FrameToolBar toolBar = new FsmFrame.FrameToolBar();
        protected final JMenu mnuFile = new FsmFrame.FrameMenu( "File", 'f' );
        protected final JMenu mnuEdit = new FsmFrame.FrameMenu( "Edit", 'e' );
        protected final JMenu mnuView = new FsmFrame.FrameMenu( "View", 'v' );
        protected final JMenu mnuHelp = new FsmFrame.FrameMenu( "Help", 'h' );
        private final Action newAction = new NewAction();
        private final Action openAction = new OpenAction();
        private final Action downloadAction = new DownloadAction();
        private final Action saveAction = new SaveAction();
        private final Action startAction = new StartAction();
        private final Action simulateAction = new SimulateAction();
        private final Action historyAction = new LaunchHistoryAction();
        private final Action closeAction = new CloseAction();
        private final Action quitAction = new QuitAction();

        public Frame()
        {
            // The window close button only disposes the frame; the JVM is ended explicitly through
            // Close or Quit.
            this.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
            this.setJMenuBar( menuBar );
            menuBar.add( mnuFile );
            mnuFile.add( newAction );
            mnuFile.add( openAction );
            mnuFile.add( downloadAction );
            mnuFile.add( saveAction );
            mnuFile.addSeparator();
            mnuFile.add( closeAction );
            mnuFile.add( quitAction );
            menuBar.add( mnuEdit );
            menuBar.add( mnuView );
            mnuView.add( historyAction );
            mnuView.addSeparator();
            mnuView.add( simulateAction );
            menuBar.add( mnuHelp );
            toolBar.add( newAction );
            toolBar.add( openAction );
            toolBar.add( downloadAction );
            toolBar.add( saveAction );
            toolBar.addSeparator();
            toolBar.add( startAction );
            toolBar.add( simulateAction );
            // BorderLayout is set here because setupFrame later adds the split pane at CENTER
            // beneath this NORTH tool bar.
            this.getContentPane().setLayout( new BorderLayout() );
            this.getContentPane().add( toolBar, BorderLayout.NORTH );
        }

        public void setFrameSize( Dimension d ) {  this.setSize( this.validateSize( d ) ); }

        private class NewAction
                extends FsmFrameAction
        {
            NewAction() { super( "New", 'c', "icons/New16.png", KeyEvent.VK_W, KeyEvent.CTRL_MASK ); }

            public void actionPerformed( ActionEvent e ) { newFsm(); }
        }

        private class OpenAction
                extends FsmFrameAction
        {
            OpenAction() { super( "Open", 'c', "icons/Open16.gif", KeyEvent.VK_W, KeyEvent.CTRL_MASK ); }

            public void actionPerformed( ActionEvent e ) { openFile(); }
        }

        private class DownloadAction
                extends FsmFrameAction
        {
            DownloadAction() { super( "Download", 'c', "icons/download16.jpg", KeyEvent.VK_W, KeyEvent.CTRL_MASK ); }

            public void actionPerformed( ActionEvent e ) { openRepository( "" ); }
        }

        private class SaveAction
                extends FsmFrameAction
        {
            SaveAction() { super( "Save", 'c', "icons/Save16.gif", KeyEvent.VK_W, KeyEvent.CTRL_MASK ); }

            public void actionPerformed( ActionEvent e ) { saveFile(); }
        }

        private class StartAction
                extends FsmFrameAction
        {
            StartAction() { super( "Start", 'e', "icons/Start16.png", KeyEvent.VK_W, KeyEvent.CTRL_MASK ); }

            public void actionPerformed( ActionEvent e ) { start(); }
        }

        private class SimulateAction
                extends FsmFrameAction
        {
            SimulateAction()
            {
                super( "Simulate Readings", 'e', "icons/Simulate16.jpg", KeyEvent.VK_W, KeyEvent.CTRL_MASK );
            }

            public void actionPerformed( ActionEvent e ) { simulate(); }
        }

        private class LaunchHistoryAction
                extends FsmFrameAction
        {
            LaunchHistoryAction()
            {
                super( "Launch History", 'd', "", KeyEvent.VK_W, KeyEvent.CTRL_MASK );
            }

            public void actionPerformed( ActionEvent e ) { displayHistory(); }
        }

        private class CloseAction
                extends FsmFrameAction
        {
            CloseAction()
            {
                super( "Close", 'c', null, KeyEvent.VK_W, KeyEvent.CTRL_MASK );
            }

            public void actionPerformed( ActionEvent e ) { close(); }
        }

        private class QuitAction
                extends FsmFrameAction
        {
            QuitAction()
            {
                super( "Quit", 'q', null, KeyEvent.VK_W, KeyEvent.CTRL_MASK );
            }

            public void actionPerformed( ActionEvent e ) { quit(); }
        }
    }

    private class ComponentAction
            extends AbstractAction
    {
        public ComponentAction() { }

        /**
         * A source such as "TreeSelected: 2 : 5" calls setTreeLeaf(2, 5) after trimming. A source
         * starting with "TreeReset" resets the tree, and non-string sources are ignored.
         * Non-numeric fields throw NumberFormatException out of the listener.
         */
        public void actionPerformed( ActionEvent e )
        {
            Object src = e.getSource();
            if ( src instanceof String )
            {
                String[] info = ((String) src).split( ":" );
                if ( info[0].startsWith( "TreeSelected" ) )
                {
                    display.setTreeLeaf( Integer.parseInt( info[1].trim() ), Integer.parseInt( info[2].trim() ) );
                } else if ( info[0].startsWith( "TreeReset" ) ) { components.reset(); }
            }
        }
    }

    private class RepositoryAction
            extends AbstractAction
    {
        public RepositoryAction() { }

        /**
         * The source is split on ":"; field 1 is the command and field 4 the file name. "Open"
         * loads that entry, "OverWrite" saves over it keeping the creation data, and "Save New"
         * saves with a fresh creation time and owner.
         */
        public void actionPerformed( ActionEvent e )
        {
            Object src = e.getSource();
            if ( src instanceof String )
            {
                String[] info = ((String) src).split( ":" );
                if ( info[1].startsWith( "Open" ) ) { openRepository( info[4] ); }
                else if ( info[1].startsWith( "OverWrite" ) || info[1].startsWith( "Save New" ) )
                    { saveRepository( info[1].startsWith( "Save New" ), info[4] ); }
            }
        }
    }
}
