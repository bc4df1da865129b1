/*
 * Builds an undecorated window whose panel paints a classpath background image behind a single
 * column of labels and a thin custom progress bar. The labels show the application title,
 * application version and framework version read from the application properties, with placeholder
 * text when a property is absent. Callers set a maximum first, then set or increment progress, and
 * the bar stays blank until the maximum is positive and the position is in range. The constructor
 * packs the window and places it at the default location given by the persistence helper.
 */
package gov.velvetro.controls.framework.dialogs;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.helpers.GUIPersistencyManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.net.URL;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

/** Splash Screen implementation. */

public class SplashScreen extends JWindow {

    private static final String BG_IMAGE = "/gov/velvetro/controls/framework/images/Splash-bg.gif";

    private static final Font TITLE_FONT   = new Font("SansSerif", Font.PLAIN, 16);
    private static final Font VERSION_FONT = new Font("SansSerif", Font.PLAIN,  12);

    private static final Color TITLE_COLOR    = Color.BLACK;
    private static final Color VERSION_COLOR  = Color.BLACK;
    private static final Color PROGRESS_COLOR = new Color(81, 118, 192);

    private static final int DEF_PROG_WIDTH  = 240;
    private static final int DEF_PROG_HEIGHT =  9;

    /** Application title label */
    private final JLabel title = new JLabel();

    /** Application version label */
    private final JLabel appVersionLabel = new JLabel();

    /** Framework version label */
    private final JLabel frameworkVersionLabel = new JLabel();

    /** Progress bar */
    private final ProgressBar progress = new ProgressBar();

    /**
     * Constructs the SplashScreen instance.
     */
    public SplashScreen() {
        // loadBgImage may return null, and the panel then gets no preferred size and sizes itself
        // from its children.
        JPanel bgPanel = new BgPanel(loadBgImage());

        Properties props = ApplicationManager.getProperties();
        String appTitle = props.getProperty("application.title");
        String appVer = props.getProperty("application.version");
        String frameworkVer = props.getProperty("framework.version");

        title.setForeground(TITLE_COLOR);
        title.setFont(TITLE_FONT);
        title.setText((appTitle != null) ? appTitle : "Unknown Application");
        appVersionLabel.setForeground(VERSION_COLOR);
        appVersionLabel.setFont(VERSION_FONT);
        appVersionLabel.setText("Version " + ((appVer != null) ? appVer : "?"));
        frameworkVersionLabel.setForeground(VERSION_COLOR);
        frameworkVersionLabel.setFont(VERSION_FONT);
        frameworkVersionLabel.setText("Using Application Framework ver. " + ((frameworkVer != null) ? frameworkVer : "?"));

        // All four components share column 0 in rows 0 to 3, and the 42-pixel top inset leaves
        // room above the title over the image.
        bgPanel.add(title, new GridBagConstraints(
            0, 0, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(42, 6, 3, 6), 0, 0)
        );
        bgPanel.add(appVersionLabel, new GridBagConstraints(
            0, 1, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(3, 6, 3, 6), 0, 0)
        );
        bgPanel.add(frameworkVersionLabel, new GridBagConstraints(
            0, 2, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(3, 6, 6, 6), 0, 0)
        );
        // A horizontal weight of 1 with HORIZONTAL fill stretches the bar across the panel, minus
        // 24 pixels on each side.
        bgPanel.add(progress, new GridBagConstraints(
            0, 3, 1, 1, 1, 0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(6, 24, 6, 24), 0, 0)
        );

        // Add the panel to window's content pane
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(bgPanel, BorderLayout.CENTER);
        // Packing sizes the window to the panel's preferred size, which is the image size when the
        // image loaded.
        pack();

        // Finally set proper window location
        setLocation(GUIPersistencyManager.getDefaultLocation(this));
    }

    private Image loadBgImage() {
        // Load the splash screen image.
        // If it cannot be found, null is returned
        // and the window is shown without any image.

        Image img = null;
        // The leading slash makes the path resolve from the classpath root rather than from this
        // class's package.
        URL imgURL = getClass().getResource(BG_IMAGE);

        if(imgURL != null)
            img = new ImageIcon(imgURL).getImage();

        return img;
    }

    private class BgPanel extends JPanel {

        final Image image;

        BgPanel(Image img) {
            super(new GridBagLayout());

            image = img;

            if(image != null) {
                // ImageIcon waits for the image to load, so these dimensions are known here.
                int width  = image.getWidth (null);
                int height = image.getHeight(null);

                setPreferredSize(new Dimension(width, height));
            }
        }

        @Override
        public void paintChildren(Graphics g) {
            if (image != null)
                g.drawImage(image, 0, 0, null);

            super.paintChildren(g);
        }
    }

    private class ProgressBar extends JComponent {

        int max;
        int pos;

        ProgressBar() {
            setPreferredSize(new Dimension(DEF_PROG_WIDTH, DEF_PROG_HEIGHT));
        }

        @Override
        public void paint(Graphics g) {
            // Copying to float keeps the fraction pos / max; integer division would give 0 for any
            // pos below max.
            float max = this.max;
            float pos = this.pos;

            // Nothing is painted while max is 0 (its default), pos is 0, or pos lies beyond max.
            if((max <= 0) || (pos <= 0) || (pos > max)) return;

            int width  = getWidth()  - 1;
            int height = getHeight() - 1;

            // For example, a 240-pixel bar gives width 239, and with pos 3 and max 12 this yields
            // 239 * 3 / 12 = 59.75, truncated to 59.
            width = (int) (width * pos / max);

            g.setColor(PROGRESS_COLOR);
            g.fillRect(0, 0, width, height);
        }

        /**
         * pos is not clamped here, so lowering max below pos hides the bar until pos is in range
         * again.
         */
        void setMaximum(int max) {
            this.max = max;
            repaint();
        }

        void setProgress(final int pos) {
            // Out-of-range values are dropped, so any positive progress set before setMaximum is
            // ignored.
            if((pos < 0) || (pos > max)) return;

            this.pos = pos;
            repaint();
        }

        void incProgress() {
            // Once pos equals max, further increments fail the range check and change nothing.
            setProgress(pos + 1);
        }
    }

    /**
     * Sets maximum value for progress bar.
     * By default maximum value is 0.
     * Progress becomes visible only when
     * the maximum value is greater than zero.
     * @param max - maximum progress value
     */
    public void setMaximum(int max) {
        progress.setMaximum(max);
    }

    /**
     * Sets progress value.
     * Method affects on progress bar only
     * if the value lies between zero and the maximum value.
     * @param pProgress - progress to set
     */
    public void setProgress(final int pProgress) {
        progress.setProgress(pProgress);
    }

    /** Increments progress. */
    public void incProgress() {
        progress.incProgress();
    }
}
