package gov.velvetro.controls.applications.RealTimePlotter;

import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Main window of the real time plotter: a desktop holding one PlotterInternalFrame per plot and,
 * below it, a status bar with one button per plot. The desktop, the status bar and the logger are
 * static, so the plot frames reach them through this class.
 */
public class RealTimePlotter extends JFrame {

    private static final long serialVersionUID = 1L;

    //the desktop that holds the internal plot frames
    public static JDesktopPane plotterDesktop;
    //the status bar panel that holds the buttons of the plot frames
    public static PlotterStatusBarWidgets plotterStatusBarWidgetsPanel;
    //log of the plot frames and charts
    public static final Logger plotterLogger = Logger.getLogger(RealTimePlotter.class.getName());

    public RealTimePlotter() {
        super("Real Time Plotter");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setLayout(new BorderLayout(0, 0));

        plotterDesktop = new JDesktopPane();
        plotterDesktop.setBackground(Color.WHITE);
        add(plotterDesktop, BorderLayout.CENTER);

        plotterStatusBarWidgetsPanel = new PlotterStatusBarWidgets();
        plotterStatusBarWidgetsPanel.setBorder(new LineBorder(Color.GRAY, 1));
        plotterStatusBarWidgetsPanel.setPreferredSize(new Dimension(25, 22));
        add(plotterStatusBarWidgetsPanel, BorderLayout.SOUTH);

        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        JMenuItem newPlot = new JMenuItem("New Plot");
        newPlot.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newPlot();
            }
        });
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });
        fileMenu.add(newPlot);
        fileMenu.addSeparator();
        fileMenu.add(exit);
        menuBar.add(fileMenu);
        setJMenuBar(menuBar);

        setSize(new Dimension(1000, 750));
    }

    /**
     * Opens a new plot frame on the desktop. The desktop must be laid out, since the frame takes
     * its starting size from it.
     */
    public void newPlot() {
        PlotterInternalFrame frame = new PlotterInternalFrame();
        plotterDesktop.add(frame);
        frame.addComponents();
    }

    public static void main(String[] args) {
        ApplicationManager.init(args);
        try {
            MetalLookAndFeel.setCurrentTheme(new PlotterMetalLAFCustomTheme());
            UIManager.setLookAndFeel(new MetalLookAndFeel());
        } catch (Exception e) {
            plotterLogger.warning("Message: " + e.toString());
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                RealTimePlotter plotter = new RealTimePlotter();
                plotter.setVisible(true);
                plotter.validate();
                plotter.newPlot();
            }
        });
    }
}
