/*
 * Runs a Swing window that loads synoptic displays from display sources and arranges them with a
 * LayoutManager in one of four layouts: standard, tabbed, split 2x1 or split 2xn. Menu and toolbar
 * actions lead to openDisplay, which calls openDisplayImpl to parse the source's XML into a
 * RootComponent and dispose the previous display. openDisplayImpl then queues a SetDisplayTask on
 * the event thread, which hands the component to the layout manager and rebuilds and packs the
 * frame. Each opened source is pushed onto a history buffer, whose listener enables Back and
 * Forward. The application context and view options are static and shared by every window: the
 * constructor registers with the context and dispose unregisters. Layouts can be written to and
 * restored from XML files through LayoutXMLSource.
 */
package gov.velvetro.controls.applications.syndi.runtime;

import gov.velvetro.controls.applications.syndi.ApplicationContext;
import gov.velvetro.controls.applications.syndi.SynopticFrame;
import gov.velvetro.controls.applications.syndi.SynopticFrameAction;
import gov.velvetro.controls.applications.syndi.repository.DisplayAddressSource;
import gov.velvetro.controls.applications.syndi.repository.DisplaySource;
import gov.velvetro.controls.applications.syndi.repository.LayoutXMLSource;
import gov.velvetro.controls.applications.syndi.repository.RepositoryFile;
import gov.velvetro.controls.applications.syndi.repository.RepositoryFileView;
import gov.velvetro.controls.applications.syndi.repository.RepositoryView;
import gov.velvetro.controls.applications.syndi.runtime.daq.DaqInterface;
import gov.velvetro.controls.applications.syndi.util.DisplayFilter;
import gov.velvetro.controls.applications.syndi.util.HistoryBuffer;
import gov.velvetro.controls.applications.syndi.util.HistoryListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

/**
 * Main viewer frame; the constructor fully builds the menus, toolbar and content pane, so an
 * instance is ready to show as soon as it is created.
 */
@SuppressWarnings("serial")
public class ViewerWithLayout extends SynopticFrame {
    
    /**
     * Fixed part of the window title; setName appends it after the display name.
     */
    private static final String TITLE = "Synoptic Viewer";
    
    /**
     * Static, so it holds the name most recently passed to setName by any window of this class; a
     * null name leaves it unchanged.
     */
    public static String DISPLAY_NAME = "Synoptic";

    private static final Logger log = Logger.getLogger(ViewerWithLayout.class.getName());

    
    /**
     * Shared by all windows; the second argument is true only when the system property
     * Synoptic.viewer-exits is set to true, and QuitAction's enabled state comes from
     * context.isAutoClose().
     */
    private static final ApplicationContext context = new ApplicationContext(Viewer.class, Boolean.getBoolean("Synoptic.viewer-exits"));
    /**
     * Shared antialiasing preferences; the checkbox menu items write them and openDisplayImpl
     * applies them to every newly loaded display.
     */
    private static final ViewOptions viewOptions = new ViewOptions( Viewer.class );
    
    /**
     * One status bar per window; the layout manager and the current display both write to it, and
     * SetDisplayTask fills its widget wrapper.
     */
    private final ViewerStatusBar statusBar = new ViewerStatusBar();
    
    protected final FrameMenuBar menuBar = new FrameMenuBar();
    protected final FrameToolBar toolBar = new FrameToolBar();
    
    protected final JMenu mnuFile = new FrameMenu("File", 'f');
    protected final JMenu mnuLout = new FrameMenu("Layout",'l');
    protected final JMenu mnuEdit = new FrameMenu("Edit", 'e');
    protected final JMenu mnuView = new FrameMenu("View", 'v');
    protected final JMenu mnuHelp = new FrameMenu("Help", 'h');
    
    private final Action openLayoutAction = new OpenLayoutAction();
    private final Action saveLayoutAction = new SaveLayoutAction();
    
    /**
     * The integer passed to each LayoutAction is the layout code that setLayoutSelection,
     * openLinkInThisWindow, saveLayout and the restored-layout entries all use: 0 standard, 1
     * tabbed, 2 split 2x1, 3 split 2xn.
     */
    private final Action standardAction = new LayoutAction("Standard", 0, "/toolbarButtonGraphics/general/JPanel16.gif"); 
    private final Action tabbedAction = new LayoutAction("Tabbed Pane", 1, "/toolbarButtonGraphics/general/JTabbedPane16.gif"); 
    private final Action splitAction = new LayoutAction("Split Pane 2x1", 2, "/toolbarButtonGraphics/general/JSplitPane16.gif"); 
    private final Action split2Action = new LayoutAction("Split Pane 2xn", 3, "/toolbarButtonGraphics/general/JSplitPane216.gif");
    
    private final Action newAction = new NewAction();
    private final Action openAction = new OpenAction();
    private final Action downloadAction = new DownloadAction();
    private final Action printAction = new PrintAction();
    private final Action pageSetupAction = new PageSetupAction();
    private final Action closeAction = new CloseAction();
    private final Action quitAction = new QuitAction();
    
    private final Action cutAction = new CutAction();
    private final Action copyAction = new CopyAction();
    private final Action pasteAction = new PasteAction();
    
    private final Action backwardAction = new BackwardAction();
    private final Action forwardAction = new ForwardAction();
    private final Action reloadAction = new ReloadAction();
    
    private final Action helpAction = new SynopticFrame.HelpAction();
    private final Action aboutAction = new SynopticFrame.AboutAction();
    
    private final Action dataChannelsAction = new DataChannelsAction();
    
    private final JMenuItem miTextAntialias = new TextAntialiasMenuItem();
    private final JMenuItem miLineAntialias = new LineAntialiasMenuItem();
    
    /**
     * Sources pushed by every successful openDisplay; Back and Forward move through it, and its
     * listener drives their enabled state.
     */
    private final HistoryBuffer<DisplaySource> history = new HistoryBuffer<DisplaySource>();
    
    /**
     * Created lazily on first use and then reused, so the last directory browsed is kept between
     * dialogs.
     */
    private JFileChooser fileDialog;
    private JFileChooser repoDialog;

    
    /**
     * Obtained on the first web link only, so windows that never open one never touch the desktop
     * integration.
     */
    private Desktop desktop;
    /**
     * Shown whenever no display is loaded; stays null if its creation fails, in which case
     * SetDisplayTask passes null to the layout manager.
     */
    private Component placeholder;
    /**
     * Both fields are written under the object lock by openDisplayImpl and resetDisplayImpl, but
     * actions read them without the lock, so they are volatile to make the latest values visible.
     */
    private volatile RootComponent display;
    private volatile DisplaySource displaySrc;
    private final LayoutManager layoutManager = new LayoutManager(context);
    /**
     * Set by dispose before the final reset, so SetDisplayTask runs still waiting on the event
     * queue return without touching the frame.
     */
    private volatile boolean disposed;
    
    
    /**
     * @deprecated  Use the no-args constructor.
     */
    @Deprecated
    public ViewerWithLayout(boolean standalone) {
        // The argument is ignored; the result is the same as calling the no-args constructor.
        this();
    }
    
    public ViewerWithLayout() {
        // Closing the window therefore goes through the overridden dispose, which saves geometry
        // and releases the display.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setFocusTraversalPolicy(new Pokus());
        setJMenuBar(menuBar);
        
        // Must be set before any display is placed, so that displays added by the layout manager
        // can report to this window's status bar.
        layoutManager.setStatusBar(statusBar);
        // Starts disabled, the same state that setLayoutSelection(0) produces for the standard
        // layout.
        standardAction.setEnabled(false);
         
        menuBar.add(mnuFile);
        mnuFile.add(newAction);
        mnuFile.add(openAction);
        mnuFile.add(downloadAction);
        mnuFile.add(mnuRecent);
        mnuFile.add(closeAction);
        mnuFile.addSeparator();
        mnuFile.add(printAction);
        mnuFile.add(pageSetupAction);
        mnuFile.addSeparator();
        mnuFile.add(quitAction);

        menuBar.add(mnuLout);
        mnuLout.add(openLayoutAction);
        mnuLout.add(saveLayoutAction);
        mnuLout.addSeparator();
        mnuLout.add(standardAction);
        mnuLout.add(tabbedAction);
        mnuLout.add(splitAction);
        mnuLout.add(split2Action);
        
        menuBar.add(mnuEdit);
        mnuEdit.add(cutAction);
        mnuEdit.add(copyAction);
        mnuEdit.add(pasteAction);
        
        menuBar.add(mnuView);
        mnuView.add(backwardAction);
        mnuView.add(forwardAction);
        mnuView.add(reloadAction);
        mnuView.addSeparator();
        mnuView.add(miTextAntialias);
        mnuView.add(miLineAntialias);
        mnuView.addSeparator();
        mnuView.add(dataChannelsAction);
        
        menuBar.add(mnuWindow);
        
        menuBar.add(mnuHelp);
        mnuHelp.add(helpAction);
        mnuHelp.add(aboutAction);
        
        toolBar.add(openAction);
        toolBar.add(downloadAction);
        toolBar.addSeparator();
        toolBar.add(printAction);
        toolBar.addSeparator();
        toolBar.add(cutAction);
        toolBar.add(copyAction);
        toolBar.add(pasteAction);
        toolBar.addSeparator();
        toolBar.add(reloadAction);
        toolBar.add(backwardAction);
        toolBar.add(forwardAction);
        toolBar.addSeparator();
        toolBar.add(helpAction);
        
        // setupViewer fills this grid with three stacked rows.
        getContentPane().setLayout(new GridBagLayout());
        setupViewer();
        
        // A failure here is only logged; the window still opens, just with no placeholder content.
        try {
            placeholder = new DisplayPlaceholder();
        } catch (IOException ex) {
            log.log(Level.WARNING, "Cannot create placeholder component", ex);
        }
        
        // Registered before resetDisplay, so history changes from then on reach the Back and
        // Forward actions.
        history.addHistoryListener(new HistoryListenerImpl());
        
        // Puts the placeholder in place, sets the bare title and disables Reload and Print until a
        // display is opened.
        resetDisplay();
        
        pack();
        
        // Registering last means the context only ever sees a fully built window.
        context.register(this);
        
    }
    
    
    /**
     * Rebuilds the content pane from scratch: toolbar in row 0 stretched horizontally, the layout
     * manager's component in row 1 taking all extra space, status bar in row 2; it is rerun after
     * every layout switch and every display change because the layout manager's component may have
     * been replaced.
     */
    private void setupViewer() {
        getContentPane().removeAll();
        getContentPane().add(toolBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        getContentPane().add(layoutManager.getComponent(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        getContentPane().add(statusBar, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
    
    /**
     * Order matters: hiding first avoids visible repaints, setting disposed before resetDisplay
     * makes the placeholder task it queues return early, and resetDisplay still saves the current
     * display's location and size before releasing it.
     */
    @Override
    public void dispose() {
        
        setVisible(false);
        disposed = true;
        layoutManager.dispose();
        
        resetDisplay();
        
        context.unregister(this);
        
        super.dispose();
        
    }
    
    
    
    
    /**
     * A null source throws before the cursor changes. On failure, history, title and actions are
     * left unchanged and the previous display stays shown, because openDisplayImpl throws before
     * it resets anything.
     */
    @Override
    public final void openDisplay(DisplaySource src) {
        
        if  (src == null) {
            throw new NullPointerException();
        }
        
        // The wait cursor is restored in the finally block whether loading succeeds or fails.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            openDisplayImpl(src);
            setName(src.getName());
            // Pushed only after a successful load, so failed sources never enter the history.
            history.push(src);
            reloadAction.setEnabled(true);
            printAction.setEnabled(true);
            
            // The context is told which address this window now shows, or null for sources that
            // are not addresses.
            if (src instanceof DisplayAddressSource) {
                context.using(this, (DisplayAddressSource) src);
            }
            else {
                context.using(this, null);
            }
            
            
        } catch (FileNotFoundException ex) { 
            JOptionPane.showMessageDialog(this, ex.getMessage(), "File Not Found", JOptionPane.ERROR_MESSAGE);
        } catch  (Exception ex) {
            log.log(Level.SEVERE,"Cannot open " + src + ": " + ex.getMessage(), ex);
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Cannot Open Display", JOptionPane.ERROR_MESSAGE);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
        
    }
    
    
    
    /**
     * Parses and initialises the new component before touching the current one, so a parse or init
     * exception leaves the old display intact.
     */
    protected synchronized void openDisplayImpl(final DisplaySource src) throws Exception {
        
        assert src != null;
        
        Element xml = src.loadDocument().getDocumentElement();
        
        final RootComponent candidate = new RootComponent();
        candidate.init(xml);
        
        // Queues the placeholder task before the candidate task below; invokeLater runs tasks in
        // order, so the event thread shows the placeholder briefly and then the new display.
        resetDisplayImpl();
        
        SwingUtilities.invokeLater(new SetDisplayTask(src, candidate));
        
        // The fields change right away on the calling thread, before SetDisplayTask has put the
        // component on screen.
        display = candidate;
        displaySrc = src;
        
        display.setTextAntialias(viewOptions.getTextAntialias());
        display.setLineAntialias(viewOptions.getLineAntialias());
        
        // The new display only gets the status bar after the old one has released it in
        // resetDisplayImpl.
        display.setStatusBar(statusBar);
        
    }
    
    
    
    /**
     * Adds the window-level effects of having no display: the bare title and disabled Reload and
     * Print.
     */
    private void resetDisplay() {
        resetDisplayImpl();
        setName(null);
        reloadAction.setEnabled(false);
        printAction.setEnabled(false);
    }
    

    
    /**
     * Synchronized with openDisplayImpl so the display fields never change halfway through a
     * replacement.
     */
    protected synchronized void resetDisplayImpl() {
        
        SwingUtilities.invokeLater(new SetDisplayTask(null, placeholder));
        
        if (display != null) {
            // Geometry is saved before the fields are cleared, because saveLocation and saveSize
            // read displaySrc to get the key.
            saveLocation();
            saveSize();
            display.setStatusBar(null);
            display.dispose();
        }
        
        display = null;
        displaySrc = null;
    
    }
    
    
    /**
     * Returns null while no display is loaded.
     */
    protected RootComponent getDisplay() {
        return display;
    }
    
    
    
    /**
     * A URI with no scheme, or with the file or repo scheme, is opened as a display address; any
     * other scheme, for example https, goes to the system browser. Failures are logged and shown
     * in a dialog rather than thrown.
     */
    public void openLink(URI uri, boolean newWindow) {
        
        if (uri == null) { 
            throw new NullPointerException();
        }
        
        String schema = uri.getScheme();
        
        try {
            
            if (schema == null || "file".equals(schema) || "repo".equals(schema))  {
                if (!newWindow) {
                    openLinkInThisWindow(new DisplayAddressSource(uri));
                }
                else {
                    openLinkInNewWindow(new DisplayAddressSource(uri));
                }
            }
            else {
                
                openWebPage(uri);
                
            }
            
        } catch (Exception ex) {
            log.log(Level.SEVERE,"Cannot open link: " + ex.getMessage(), ex);
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Cannot Open Link", JOptionPane.ERROR_MESSAGE); 
        }
        
    }
    
    
    
    /**
     * In the standard layout the link replaces the current display; in the other layouts it is
     * added next to the existing displays.
     */
    private void openLinkInThisWindow(DisplayAddressSource disp) {
        if(layoutManager.getLayout() == 0) { //standard
            openDisplay(disp);
        }
        else {
            layoutManager.addDisplay(disp);
        }
    }
    
    
    /**
     * Does not open a new frame: the display is always added to this window's layout manager,
     * whatever the layout.
     */
    private void openLinkInNewWindow(DisplayAddressSource disp) {
        layoutManager.addDisplay(disp);
    }
    
    
    /**
     * Desktop.getDesktop throws UnsupportedOperationException where desktop integration is
     * unavailable; openLink catches it.
     */
    private void openWebPage(URI uri) throws Exception {
        if  (desktop == null) {
            desktop = Desktop.getDesktop();
        }
        desktop.browse(uri);
    }
    
    /**
     * The first parsed entry has the form layout-code:display, for example "2:pump.xml", which
     * restores layout 2 and opens pump.xml. The list is stored in the layout manager before
     * openDisplay, so the queued SetDisplayTask can read the layout code from it.
     */
    private void openLayout(File file) {
        try {
            List<String> restoredLayout = new LayoutXMLSource().parse(file);
            String[] split = restoredLayout.get(0).split(":");
            layoutManager.setRestoredLayout(restoredLayout);
            openDisplay(split[1]);
        }
        catch (Exception ex) {
            
        }
    }
    
    /**
     * Only non-standard layouts are written; for layout 0 the user gets a message and no file is
     * created.
     */
    private void saveLayout(File file) {
        try {
            if (layoutManager.getLayout() == 0) { //standard
                JOptionPane.showMessageDialog(this, "Standard Layout can't be saved");
            }
            else {
                new LayoutXMLSource().write(file, "Synoptic Viewer", layoutManager.generateLayout(true));
            }
        }
        catch (Exception ex) {
            log.log(Level.SEVERE, "Cannot save layout " + file + ": " + ex.getMessage(), ex);
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Cannot Save Layout", JOptionPane.ERROR_MESSAGE);
        }
        
    }
    
    
    @Override
    public final void setName(String name) {
        String source = RepositoryFile.getDataSource();
        String add = "".equals(source) ? "" : "( @" + source + " )"; 
        if (name != null) {
            super.setName(name);
            setTitle(name +" - " + TITLE + add);
            DISPLAY_NAME = name;
        }
        else {
            super.setName("No Name");
            setTitle(TITLE + add);
        }
    }
    
    
    /**
     * Location is stored per display address, so only DisplayAddressSource displays remember where
     * their window was.
     */
    private void saveLocation() {
        DisplaySource src = displaySrc;
        if (src instanceof DisplayAddressSource) {
            context.saveLocation((DisplayAddressSource) src, getLocation());
        }
    }
    
    
    /**
     * Does nothing unless the current display is an address with a stored location; the stored
     * point passes through validateLocation before it is applied.
     */
    public void restoreLocation() {
        
        DisplaySource src = displaySrc;
        
        if  (src instanceof DisplayAddressSource) {
            Point p = context.getSavedLocation((DisplayAddressSource)src);
            if (p != null) {
                setLocation(validateLocation(p));
            }
        }
        
    }
        
    
    /**
     * Same keying as saveLocation, but for the window size.
     */
    private void saveSize() {
        DisplaySource src = displaySrc;
        if (src instanceof DisplayAddressSource) {
            context.saveSize((DisplayAddressSource) src, getSize());
        }
    }
    
    
    /**
     * Applies a stored size for the current address after validateSize, and otherwise leaves the
     * window size alone.
     */
    public void restoreSize() {
        
        DisplaySource src = displaySrc;
        
        if  (src instanceof DisplayAddressSource) {
            Dimension s = context.getSavedSize((DisplayAddressSource)src);
            if (s != null) {
                setSize(validateSize(s));
            }
        }

    }
    
    
    
    /**
     * One chooser serves Open Display, Open Layout and Save Layout, so the title is reset on every
     * call while filter and selection mode are set only once.
     */
    private JFileChooser initFileDialog(String title) {
        if (fileDialog == null) {
            fileDialog = new JFileChooser();
            fileDialog.setMultiSelectionEnabled(false);
            fileDialog.setFileFilter(new DisplayFilter());
        }
        fileDialog.setDialogTitle(title);
        return fileDialog;
    }
    
    /**
     * The repository chooser is built once, but RepositoryFile.invalidate runs on every call, so
     * each time the dialog opens it lists the repository afresh.
     */
    private JFileChooser initRepoDialog() {

        if (repoDialog == null) {
            repoDialog = new JFileChooser(new RepositoryView());
            repoDialog.setFileView(new RepositoryFileView());
            repoDialog.setMultiSelectionEnabled(false);
            repoDialog.setDialogTitle("Download & Open Display");
        }
        RepositoryFile.invalidate();
        return repoDialog;
    }
    
    
    /**
     * NewAction creates windows through this method, so a subclass that overrides it gets new
     * windows of its own type.
     */
    protected ViewerWithLayout newInstance() {
        return new ViewerWithLayout();
    }
    
    
    /**
     * Keeps the checkbox in step with the state and applies it to the current display; it reads
     * display into a local variable once, so a concurrent reset cannot null it between the check
     * and the call.
     */
    void setTextAntialias(boolean state) {
        miTextAntialias.setSelected(state);
        RootComponent disp = display;
        if (disp != null) {
            disp.setTextAntialias(state);
        }
    }
    
    
    void setLineAntialias(boolean state) {
        miLineAntialias.setSelected(state);
        RootComponent disp = display;
        if (disp != null) {
            disp.setLineAntialias(state);
        }
    }
    
    /**
     * Enables all four layout actions and then disables the one for the current code, so the
     * active layout can't be chosen again; a code outside 0 to 3 leaves all four enabled.
     */
    void setLayoutSelection(int layout) {
        
        standardAction.setEnabled(true);
        tabbedAction.setEnabled(true);
        splitAction.setEnabled(true);
        split2Action.setEnabled(true);
        
        if(layout == 0) { //standard
            standardAction.setEnabled(false);
        }
        else if(layout == 1) { //tabbed
            tabbedAction.setEnabled(false);
        }
        else if(layout == 2) { //split2x1
            splitAction.setEnabled(false);
        }
        else if(layout == 3) { //split2xn
           split2Action.setEnabled(false);
        }
    }
    
    //================================================================================
    
    private class SetDisplayTask implements Runnable {
        
        /**
         * A null src means comp is the placeholder; run uses this to skip positioning the layout.
         */
        private final DisplaySource src;
        private final Component comp;
        
        SetDisplayTask(DisplaySource src, Component comp)  { 
            this.src = src;
            this.comp = comp;
        }
        
        
        /**
         * Runs on the event thread. It clears the saved layout, hands the component to the layout
         * manager, updates the layout actions, rebuilds and packs the frame, and positions the
         * layout only for a real display.
         */
        @Override
        public void run() {
            
            assert SwingUtilities.isEventDispatchThread();
            
            if (disposed) {
                return;
            }
            
            layoutManager.setSavedLayout(null);
            layoutManager.setDisplay(src,comp);
            
            // A pending restored layout takes priority: for a first entry of "3:pump.xml", the
            // text before the colon parses to 3, so Split Pane 2xn is disabled.
            setLayoutSelection( layoutManager.getRestoredLayout() == null ? layoutManager.getLayout() 
                    : Integer.parseInt(layoutManager.getRestoredLayout().get(0).split(":")[0].trim()));
            
            setupViewer();
            
            // The status bar widget is cleared for the placeholder and for displays without a
            // data-acquisition control widget, so a widget never outlives its display.
            Component widget = getControlWidget(comp);
            
            if (widget != null) {
                statusBar.getWidgetWrapper().setWidget(widget);
            } else {
                statusBar.getWidgetWrapper().clearWidget();
            }
            
            pack();
            
            if (src != null) {
                layoutManager.positionLayout();
            }
            
        }
        
        
        /**
         * Returns null for anything other than a RootComponent and for a root with no DAQ
         * interface.
         */
        private Component getControlWidget(Component comp) {
            
            if (!(comp instanceof RootComponent)) {
                return null;
            }
            
            DaqInterface daq = ((RootComponent)comp).getDaqInterface();
            
            if (daq == null) {
                return null;
            }
            
            return daq.getControlWidget();
            
        }
        
        
    }
    
    
    /**
     * Reads a layout file chosen in the shared display chooser and hands it to openLayout.
     */
    private class OpenLayoutAction extends SynopticFrameAction {
        
        OpenLayoutAction() {
            super("Open...", KeyEvent.VK_O, "/toolbarButtonGraphics/general/Open16.gif");
        }
        
        
        @Override
        public void actionPerformed(ActionEvent e) {
            
            JFileChooser fc = initFileDialog("Open Layout");
            
            /*
             * showOpenDialog() does not return until the dialog is closed,
             * either by selecting a file or cancelling the dialog.
             * The return value of this method is an integer indicating
             * the user's action.
             */
            if (fc.showOpenDialog(ViewerWithLayout.this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            
            File file = fc.getSelectedFile();
            if (file != null) {
                openLayout(file);
            }
            
        }
        
    }
    
    
    /**
     * Writes the current arrangement to the chosen file through saveLayout; it does not ask before
     * overwriting an existing file.
     */
    private class SaveLayoutAction extends SynopticFrameAction {
        
        SaveLayoutAction() {
            super("Save...", KeyEvent.VK_S, "/toolbarButtonGraphics/general/Save16.gif");
        }
        
        
        @Override
        public void actionPerformed(ActionEvent e) {
            
            JFileChooser fc = initFileDialog("Save Layout");
            
            /*
             * showSaveDialog() does not return until the dialog is closed,
             * either by selecting a file or cancelling the dialog.
             * The return value of this method is an integer indicating
             * the user's action.
             */
            if (fc.showSaveDialog(ViewerWithLayout.this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            
            File file = fc.getSelectedFile();
            if (file != null) {
                saveLayout(file);
            }
            
        }
        
    }
    
    
    /**
     * All four layout actions share the mnemonic S and differ only in the layout code they switch
     * to.
     */
    private class LayoutAction extends SynopticFrameAction {
        
        private final int layout;
        
        LayoutAction(String text, int index, String icon) {
            super(text, 'S', icon);
            layout = index;           
        }

        
        @Override
        public void actionPerformed(ActionEvent e) {
            // Snapshots the current arrangement into the saved layout before switching;
            // SetDisplayTask clears it again the next time a display is set.
            layoutManager.setSavedLayout(layoutManager.generateLayout(false));
            setLayoutSelection(layout);
            layoutManager.switchLayout(layout);
            // The content pane is rebuilt because switchLayout may replace the layout manager's
            // component.
            setupViewer();
            pack();
            // Only the split layouts, codes 2 and 3, need positioning after the pack.
            if(layout == 2 || layout == 3) { //split2x1 or split2xn
                layoutManager.positionLayout();
            }
        }
        
    }
    
    
    /**
     * Opens an empty window of the same type, placed relative to this one.
     */
    private class NewAction extends SynopticFrameAction {
        
        NewAction() {
            super("New Window", 'N', "/toolbarButtonGraphics/general/New16.gif", KeyEvent.VK_N, KeyEvent.CTRL_MASK);
        }
        
        
        @Override
        public void actionPerformed(ActionEvent e) {
            ViewerWithLayout v = ViewerWithLayout.this.newInstance();
            v.setLocationRelativeTo(ViewerWithLayout.this);
            v.setVisible(true);
        }
        
    }
    
    
    private class OpenAction extends SynopticFrameAction {
        
        OpenAction() {
            super("Open...", 'O', "/toolbarButtonGraphics/general/Open16.gif", KeyEvent.VK_O, KeyEvent.CTRL_MASK);
        }
        
        
        @Override
        public void actionPerformed(ActionEvent e) {
            
            JFileChooser fc = initFileDialog("Load Display");
            
            /*
             * showOpenDialog() does not return until the dialog is closed,
             * either by selecting a file or cancelling the dialog.
             * The return value of this method is an integer indicating
             * the user's action.
             */
            if (fc.showOpenDialog(ViewerWithLayout.this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            
            File file = fc.getSelectedFile();
            if (file != null) {
                openDisplay(file);
            }
            
        }
        
    }
    
    
    /**
     * Enabled only when Synoptic.repository-root is set and Synoptic.repository-disabled is not
     * true (parsed case-insensitively); for example, a root with no disabled property gives an
     * enabled action.
     */
    private class DownloadAction extends SynopticFrameAction {
        
        DownloadAction() {
            super("Download & Open...", 'D', "/toolbarButtonGraphics/general/Import16.gif", KeyEvent.VK_D, KeyEvent.CTRL_MASK);
            setEnabled(
                    !Boolean.parseBoolean(System.getProperty("Synoptic.repository-disabled", "false"))
                    && System.getProperty("Synoptic.repository-root") != null
                    );
        }
        
        
        @Override
        public void actionPerformed(ActionEvent e) {
            
            JFileChooser fc = initRepoDialog();
            
            /*
             * showOpenDialog() does not return until the dialog is closed,
             * either by selecting a file or cancelling the dialog.
             * The return value of this method is an integer indicating
             * the user's action.
             */
            if (fc.showOpenDialog(ViewerWithLayout.this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            
            File file = fc.getSelectedFile();
            if (file != null) {
                openDisplay(file);
            }
            
        }
        
    }
    
    
    /**
     * Print is only enabled while a display is loaded, which is why a null display just returns.
     */
    private class PrintAction extends SynopticFrameAction {
        
        PrintAction() {
            super("Print", 'I', "/toolbarButtonGraphics/general/Print16.gif", KeyEvent.VK_P, KeyEvent.CTRL_MASK);
        }
        
        
        @Override
        public void actionPerformed(ActionEvent e) {
            
            RootComponent disp = display;
            
            if (disp == null) {
                return; // shouldn't happen
            }
            
            // The frame's page format is given to the display first, since the display then acts
            // as both the Pageable and the Printable for the job.
            PageFormat format = getPageFormat();
            disp.setPageFormat(format);
            
            PrinterJob job = getPrinterJob();
            
            try {
                job.setPageable(disp);
                job.setPrintable(disp, format);
                // Printing starts only if the user confirms the print dialog; on any exception the
                // job is cancelled and the message is shown.
                if (job.printDialog()) {
                    job.print();
                }
            } catch (Exception ex) {
                job.cancel();
                JOptionPane.showMessageDialog(ViewerWithLayout.this, ex.getMessage(), "Print Error", JOptionPane.ERROR_MESSAGE);
            }
            
        }
        
    }
    
    
    private class CloseAction extends SynopticFrameAction {
        
        CloseAction() {
            // Closing disposes this window only; other windows registered with the context stay
            // open.
            super("Close", 'c', null, KeyEvent.VK_W, KeyEvent.CTRL_MASK);
        }
        
        
        @Override
        public void actionPerformed(ActionEvent e) {
            dispose();
        }
        
    }

    
    private class QuitAction extends SynopticFrameAction {
        
        QuitAction() {
            super("Quit", 'q', null, KeyEvent.VK_Q, KeyEvent.CTRL_MASK);
            // Fixed when the action is created, from the context shared by all windows.
            setEnabled(context.isAutoClose());
        }
        
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // Quitting asks for confirmation first, because context.quit affects the whole
            // application and not only this window.
            int res = JOptionPane.showConfirmDialog(ViewerWithLayout.this, "Close the entire application?", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (res == JOptionPane.YES_OPTION) {
                context.quit();
            }
        }
        
    }
    
    
    private class CutAction extends SynopticFrameAction {
        
        CutAction() {
            super("Cut", 'T', "/toolbarButtonGraphics/general/Cut16.gif", KeyEvent.VK_X, KeyEvent.CTRL_MASK);
            setEnabled(false);
        }
        
        
        @Override
        public void actionPerformed(ActionEvent e) {
            /* TODO */
        }
        
    }
    
    
    private class CopyAction extends SynopticFrameAction {
        
        CopyAction() {
            super("Copy", 'C', "/toolbarButtonGraphics/general/Copy16.gif", KeyEvent.VK_C, KeyEvent.CTRL_MASK);
            setEnabled(false);
        }
        
        
        @Override
        public void actionPerformed(ActionEvent e) {
            /* TODO */
        }
        
    }
    
    
    private class PasteAction extends SynopticFrameAction {
        
        PasteAction() {
            super("Paste", 'P', "/toolbarButtonGraphics/general/Paste16.gif", KeyEvent.VK_V, KeyEvent.CTRL_MASK);
            setEnabled(false);
        }
        
        
        @Override
        public void actionPerformed(ActionEvent e) {
            /* TODO */
        }
        
    }
    
    
    /**
     * Starts disabled; HistoryListenerImpl enables it once the history buffer reports a step back
     * is possible.
     */
    private class BackwardAction extends SynopticFrameAction {
        
        BackwardAction() {
            super("Back", 'B', "/toolbarButtonGraphics/navigation/Back16.gif");
            setEnabled(false);
        }
        
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // A null result means there is nothing to move to, and the current display stays.
            DisplaySource disp = history.moveBackward();
            if (disp != null) {
                openDisplay(disp);
            }
        }
        
    }
    

    private class ForwardAction extends SynopticFrameAction {
        
        ForwardAction() {
            super("Forward", 'F', "/toolbarButtonGraphics/navigation/Forward16.gif");
            setEnabled(false);
        }


        @Override
        public void actionPerformed(ActionEvent e) {
            DisplaySource disp = history.moveForward();
            if (disp != null) {
                openDisplay(disp);
            }
        }


    }
    
    
    /**
     * Reads the current source again from scratch through openDisplay, with F5 and no modifier
     * keys as the shortcut.
     */
    private class ReloadAction extends SynopticFrameAction {
        
        ReloadAction() {
            super("Reload", 'R', "/toolbarButtonGraphics/general/Refresh16.gif", KeyEvent.VK_F5, 0);
        }
        
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // Read once into a local variable, so a reset on another thread cannot null it between
            // the check and the call.
            DisplaySource src = displaySrc;
            if (src != null) {
                openDisplay(src);
            }
        }
        
    }
    
    
    /**
     * Shows the channel list from the layout manager in a scrollable plain message dialog.
     */
    private class DataChannelsAction extends SynopticFrameAction {
        
        DataChannelsAction() {
            super("List Data Channels", 'L');
        }
        
        
        @Override
        public void actionPerformed(ActionEvent e) {
            JList list = layoutManager.getDataChannels();
            if (list == null) {
                return; // shouldn't happen
            }
            JScrollPane scroll = new JScrollPane(list);
            JOptionPane.showMessageDialog(ViewerWithLayout.this, scroll, "Data Channels", JOptionPane.PLAIN_MESSAGE);
        }
        
    }
    
    
    /**
     * Passes the history buffer's change notices directly to the enabled state of Back and
     * Forward.
     */
    private class HistoryListenerImpl implements HistoryListener {
        
        @Override
        public void canMoveBackwardChanged(boolean state) {
            backwardAction.setEnabled(state);
        }
        
        
        @Override
        public void canMoveForwardChanged(boolean state) {
            forwardAction.setEnabled(state);
        }
        
    }
    
    
    /**
     * A click stores the new checkbox state in the shared view options; setTextAntialias sets the
     * checkbox state from code.
     */
    private class TextAntialiasMenuItem extends JCheckBoxMenuItem implements ActionListener {
             
        TextAntialiasMenuItem() {
            super("Text Antialiasing");
            setMnemonic('T');
            addActionListener(this);
        }
        
        
        @Override
        public void actionPerformed(ActionEvent e) {
            viewOptions.setTextAntialias(isSelected());
        }
        
    }
    
    
    /**
     * Created disabled, so the user cannot toggle it from the menu; setLineAntialias can still
     * change its checked state.
     */
    private class LineAntialiasMenuItem extends JCheckBoxMenuItem implements ActionListener {
             
        LineAntialiasMenuItem() {
            super("Line Antialiasing");
            setMnemonic('L');
            addActionListener(this);
            setEnabled(false);
        }
        
        
        @Override
        public void actionPerformed(ActionEvent e) {
            viewOptions.setLineAntialias(isSelected());
        }
        
    }
    
    
    /**
     * Focus policy that returns null for every container, so it names no default component to
     * focus.
     */
    private static class Pokus extends DefaultFocusTraversalPolicy {
        
        @Override
        public Component getDefaultComponent(Container aContainer) {
            return null;
        }
        
    }
    
}
