package gov.velvetro.controls.applications.syndi.runtime;

import gov.velvetro.controls.applications.syndi.repository.DisplaySource;
import gov.velvetro.controls.applications.syndi.runtime.daq.DaqInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.DefaultFocusTraversalPolicy;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

/**
 * Superclass for displays and display components that show real-time data. A
 * viewer holds a display view. The relationship between display and view is
 * similar to the one between document and editor that exists in some
 * text-editing GUIs.
 *
 * <p>The class is intended to hold the common setup elements of the viewer
 * engine to be reused across specific types of synoptic viewers. These
 * different types may all be based on SYNDI views but differ on their specific
 * deployment context, either as stand-alone displays or as components
 * integrated into a larger-scale device-specific visualization framework. In
 * the case of a stand-alone viewer, the {@code ViewerPanel} is the content pane
 * in a windowed application. The component, by itself, does not implement any
 * window behavior such as moving or minimizing.
 *
 */
public class ViewerPanel extends JPanel {
    public static String DISPLAY_NAME = "Synoptic";
    private static final Logger log = Logger.getLogger(ViewerPanel.class.getName());
    /**
     * A single set of options is shared by every panel; each display reads the current values when
     * it is opened.
     */
    private static final ViewOptions viewOptions = new ViewOptions(ViewerPanel.class);

    private final JScrollPane scroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    private Component placeholder;
    /**
     * Volatile so the getters see the latest display from any thread; writes happen in the
     * synchronized open and reset methods.
     */
    private volatile RootComponent display;
    private volatile DisplaySource displaySrc;
    private final ViewerStatusBar statusBar;

    /**
     * Creates an instance of {@code ViewerPanel}.
     *
     */
    public ViewerPanel(ViewerStatusBar statusBar) {
        this.statusBar = statusBar;

        // This policy supplies no default component, so nothing takes focus automatically.
        setFocusTraversalPolicy(new Pokus());
        setLayout(new BorderLayout());

        try {
            placeholder = new DisplayPlaceholder();
            add(placeholder, BorderLayout.CENTER);
        } catch (IOException e) {
            this.add(scroll, BorderLayout.CENTER);
            log.log(Level.WARNING, "Cannot create placeholder component", e);
        }

        resetDisplay();
    }

    private void addComponent(Component component) {
        int len = this.getComponentCount();
        for (int i = 0;i < len;i++)
            try {
                this.remove(this.getComponent(i));
            } catch (Exception e) {}
        // The panel is revalidated and repainted because its contents change after it is shown.
        this.add(component, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }

    public void dispose() {
        setVisible(false);
        resetDisplay();
    }

    public final void openDisplay(DisplaySource source) {

        if (source == null) {
            throw new NullPointerException();
        }

        // The wait cursor is always restored in the finally block, whether or not the open
        // succeeds.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            openDisplayImpl(source);
            // The name changes only after a successful open.
            setName(source.getName());
        } catch (FileNotFoundException ex) {
            // A missing file is reported in a dialog but not logged.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "File Not Found", JOptionPane.ERROR_MESSAGE);
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Cannot open " + source + ": " + ex.getMessage(), ex);
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Cannot Open Display", JOptionPane.ERROR_MESSAGE);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    protected synchronized void openDisplayImpl(DisplaySource source) throws Exception {
        assert source != null;
        // The document is loaded and initialized before the old display is closed, so a failure
        // here leaves the current display open.
        Element el = source.loadDocument().getDocumentElement();

        RootComponent d = new RootComponent();
        d.init(el);

        resetDisplayImpl(); // close any open display
        // The placeholder task queued by resetDisplayImpl runs first, then this one, so the new
        // display ends up shown. The fields below are set immediately, so getDisplay can return
        // the display before it is on screen.
        SwingUtilities.invokeLater(new SetDisplayTask(d));

        display = d;
        displaySrc = source;
        display.setTextAntialias(viewOptions.getTextAntialias());
        display.setLineAntialias(viewOptions.getLineAntialias());
        display.setStatusBar(statusBar);
    }

    private void resetDisplay() {
        resetDisplayImpl();
        setName(null);
    }

    protected synchronized void resetDisplayImpl() {
        // The placeholder is queued even when no display is open.
        SwingUtilities.invokeLater(new SetDisplayTask(placeholder));

        if (display != null) {
            // The status bar is detached before disposal.
            display.setStatusBar(null);
            display.dispose();
        }

        display = null;
        displaySrc = null;
    }

    protected RootComponent getDisplay() {
        return display;
    }

    protected DisplaySource getDisplaySource() {
        return displaySrc;
    }

    /**
     * Does nothing in this class.
     */
    public void openLink(URI link, boolean newWindow) {
    }

    private class SetDisplayTask implements Runnable {
        private final Component comp;

        SetDisplayTask(Component c) {
            comp = c;
        }

        public void run() {

            assert SwingUtilities.isEventDispatchThread();
            // Runs only on the event dispatch thread, where Swing components may be changed.
            addComponent(comp);

            Component cw = getControlWidget(comp);

            // The status bar widget changes only when the new component supplies one; switching to
            // the placeholder leaves the previous widget in place.
            if (cw != null) {
                statusBar.getWidgetWrapper().setWidget(cw);
                statusBar.revalidate();
                statusBar.repaint();
            }
        }

        private Component getControlWidget(Component comp) {

            if (!(comp instanceof RootComponent)) return null;
            DaqInterface daqInterface = ((RootComponent) comp).getDaqInterface();
            if (daqInterface == null) return null;
            return daqInterface.getControlWidget();
        }
    }

    private static class Pokus extends DefaultFocusTraversalPolicy {

        @Override
        public Component getDefaultComponent(Container c) {
            return null;
        }
    }
}
