package gov.velvetro.controls.applications.RealTimePlotterTest;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
* Instances of RTPPlot hold an RTPPlotChart along with its header
* and scale components.
*/

@SuppressWarnings("serial")
public class RTPPlot
extends JPanel
{
	/** The sub-panels that comprise the plot. */
	private RTPPlotChart chart;
    private RTPPlotHeader header;
    private RTPPlotYScale yScale;
    private RTPPlotXScale xScale;
	
	/** Parent plot frame of this plot panel. */
	private RTPPlotFrame plotFrame;
	
	/** Plot Type */
	private int plotType = ONCE_PLUS;
	
	/**
	 * Plot type codes held in plotType. setPlotType stores any int without checking it against
	 * these.
	 */
	public static final int ONCE_PLUS = 0;
	public static final int ONCE = 1;
	public static final int EVENT = 2;
	public static final int DEVICE = 3;
    
    /** Constructors. */
    
    /**
     * Generates a basic plot chart with the specified parent frame.
     */
    
    public RTPPlot(RTPPlotFrame plotFrame){
		
		/** Spacer panel on the right side of the chart. */
		JPanel blank;
		
		/** Assign and initialize the parent frame for this plot panel. */
		this.plotFrame = plotFrame;
		// All sub-panels are placed on one GridBagLayout through addPlotItem.
		setLayout(new GridBagLayout());
        setBackground(Constants.COLOR_PRIMARY);

        /** Add all sub-panels to the plot panel. */
        header = new RTPPlotHeader();
        addPlotItem(header, 2, 0, 8, 1, 100, 0, GridBagConstraints.HORIZONTAL);
		blank = new JPanel();
		// The panel is not laid out yet, so getHeight() returns 0 here. Only the 50 pixel width
		// matters, and VERTICAL fill supplies the height.
		blank.setPreferredSize(new Dimension(50, getHeight()));
		blank.setBackground(null);
		// Non-opaque, so the plot's background shows through the spacer.
		blank.setOpaque(false);
        addPlotItem(blank, 9, 0, 1, 9, 0, 100, GridBagConstraints.VERTICAL);
        yScale = new RTPPlotYScale(this);
        addPlotItem(yScale, 0, 0, 2, 10, 0, 100, GridBagConstraints.VERTICAL);
        xScale = new RTPPlotXScale(this);
        addPlotItem(xScale, 2, 9, 8, 1, 100, 0, GridBagConstraints.HORIZONTAL);
        chart = new RTPPlotChart(this);
        // Only the chart has weight on both axes with BOTH fill, so it takes all spare space. Each
        // scale grows only along its own axis.
        addPlotItem(chart, 2, 1, 7, 8, 100, 100, GridBagConstraints.BOTH);
	}
	
	/** Generic accessors. */
	
	public RTPPlotHeader getHeader(){
		return header;
	}
	
	public RTPPlotYScale getYScale(){
		return yScale;
	}

	public RTPPlotXScale getXScale(){
		return xScale;
	}
	
	public RTPPlotChart getChart(){
		return chart;
	}
	
	public RTPPlotFrame getPlotFrame(){
		return plotFrame;
	}
	
	/** Generic mutators. */
	
	public void clearScales(){
		getXScale().clearXScale();
		getYScale().clearYScale();
	}
	
	/**
	 * Return the opposing color to the current plots selected background color.
	 */
	
	public Color getSecondaryColor(){

		// Compares the plain sum of the channels to 255, not luminance. White (765) gives black,
		// and (100, 50, 50), summing to 200, gives white.
		if(getBackground().getRed() + getBackground().getGreen() + getBackground().getBlue() >= 255 )
			return Color.BLACK;
		else
			return Color.WHITE;
	}
	
	/** Private methods */
	
	/**
	 * Adds a component to the current plot dialog using the specified constraint values.
	 */
	
	private void addPlotItem(
		JComponent item, int gridx, int gridy, int gridwidth, int gridheight,
		double weightx, double weighty, int fill){
			
		// A fresh constraints object per item keeps settings from one component from carrying over
		// to the next.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = gridx;
		c.gridy = gridy;
		c.gridwidth = gridwidth;
		c.gridheight = gridheight;
		c.weightx = weightx;
		c.weighty = weighty;
		c.fill = fill;
		add(item, c);
    }

    public void setPlotType(int plotType) {this.plotType = plotType;}
    public int getPlotType() {return plotType;}
}
