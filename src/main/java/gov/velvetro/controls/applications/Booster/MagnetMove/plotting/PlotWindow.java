package gov.velvetro.controls.applications.Booster.MagnetMove.plotting;

import gov.velvetro.controls.framework.AbstractControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PlotWindow extends AbstractControlsFrame {

	private static final long serialVersionUID = 1L;

	private boolean scrollableWindow;

    private int visiblePanels;

    private String windowTitle;

    private BorderLayout borderLayout1 = new BorderLayout();

    private JPanel contentPanel = new JPanel();

    private GridLayout gridLayout1 = new GridLayout();

    private java.awt.Dimension windowSize;
    
    private JPanel contentPane;

    /**
     * Constructs a scrollable plot window showing any number of
     * individual plots.
     *
     * @param title title of the window
     * @param numberVisiblePanels number of panels visible vertically at once
     */
    public PlotWindow(String title, int numberVisiblePanels)
    {
        // Scrolling mode: each added panel gets a fixed preferred height so that
        // numberVisiblePanels of them fill the window.
        scrollableWindow = true;
        visiblePanels = numberVisiblePanels;
        plotWindow(title);
    }

    /**
     * Constructs a default plot window showing any number of individual
     * plots. It cannot be scrolled, but dynamically adjusts to the
     * number of panes.
     *
     * @param title title of the window
     */
    public PlotWindow(String title)
    {
        // No preferred size is set on panels, so the grid divides the window height among all of
        // them.
        scrollableWindow = false;
        visiblePanels = 1;
        plotWindow(title);
    }

    /**
     * Left empty; the layout is built by plotWindow from the constructors.
     */
    @Override
    protected void jbInit() throws Exception 
    {	
    }
    
    /**
     * Get the default window size.
     * 
     * @return the dimension of the window.
     */
    @Override
    public Dimension getDefaultSize()
    {
    	return windowSize;
    }
    
    // Window creation and layout utilities
    private void plotWindow(String title)
    {
        windowTitle = title;

        gridLayout1.setColumns(1);
        gridLayout1.setHgap(4);
        // Zero rows with one column lets GridLayout grow by one row per added panel.
        gridLayout1.setRows(0);
        gridLayout1.setVgap(4);

        // Get standard frame window
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(borderLayout1);
        
        // Add content panel to scroll pane
        contentPanel.setLayout(gridLayout1);
        contentPanel.setBackground(Color.white);
        JScrollPane scrollPane = new JScrollPane(contentPanel);
        contentPane.add(scrollPane);

        // Compute window size in pixels as 4:3 with width 95% of the screen width
        final int standardWindowWidth = 4, standardWindowHeight = 3;
        double activeAreaAsPercent = 0.95;
        // The larger ratio term divides the width, so width governs: on a 1920-pixel screen,
        // 0.95*1920/4 = 456, giving a 1824 by 1368 window.
        int pixelsPerAxis = (int)((activeAreaAsPercent * Toolkit.getDefaultToolkit()
            .getScreenSize().width)/Math.max(standardWindowWidth, standardWindowHeight));
        windowSize = new Dimension(pixelsPerAxis*standardWindowWidth,
            pixelsPerAxis*standardWindowHeight);
        setSize(windowSize);
        
        this.setTitle(windowTitle);
    }
    
    /**
     * Construct a new plot panel without axes.
     *
     * @param titleOfPlot title appearing at top of plot window
     *
     * @return reference to new plot window object
     */
    public PlotPanel addEmptyPanel(String titleOfPlot)
    {
        return addPlotPanel(titleOfPlot,null,null);
    }
    
    /**
     * Construct a new plot panel showing one or more active or static series.
     * If the window is in scrolling mode, the number of visible
     * panels set in the constructor is the number visible in the vertical direction.
     *
     * @param titleOfPlot title appearing at top of plot window
     * @param xAxis independent horizontal variable
     * @param yAxis dependent vertical variable
     *
     * @return reference to new plot window object
     */
    public PlotPanel addPlotPanel(String titleOfPlot, PlotAxis xAxis, PlotAxis yAxis)
    {
    	// Container.add returns the component it was given, so the cast always succeeds.
    	PlotPanel plotPanel = (PlotPanel)contentPanel.add(new PlotPanel(windowSize, 
            titleOfPlot, xAxis, yAxis));
        // Example: a 1368-pixel-high window with 2 visible panels gives (1368-64)/2 = 652 pixels
        // per panel, and width 1824-26 = 1798.
        if (scrollableWindow)
            plotPanel.setPreferredSize(new Dimension(
                (int)(windowSize.getWidth()-13-13),
                (int)((windowSize.getHeight()-4*16)/visiblePanels)));
        
        return plotPanel;
    }
}
