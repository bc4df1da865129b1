package gov.velvetro.controls.applications.autotune.histograms;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * a panel to display a histogram.
 */
public class BeamPositionPanel1D extends AbstractHistogramPanel {

    static final long serialVersionUID = 2309594308672000492L;

    /**
     * the device
     */
    private int device;
    /**
     * the global insets
     */
    private Insets insets;
    /**
     * the number of major ticks in the x axis.  Default is computed at draw time.
     */
    private int numMajorTicks;
    /**
     * the number of y ticks.
     */
    private int yNumTicks;
    /**
     * number of minor ticks. default is 4*xNumTicks.
     */
    private int numMinorTicks;
    /**
     * the major tick length.
     */
    private int majorTickLength;
    /**
     * the minor tick length.
     */
    private int minorTickLength;
    /**
     * the y tick length.
     */
    private int yTickLength;
    /**
     * the max x value.
     */
    private double max;
    /**
     * the min x value.
     */
    private double min;
    /**
     * the font size for the tick labels.
     */
    private float fontSize;
    /**
     * the font size for the y labels.
     */
    private float yFontSize;
    /**
     * the font size for the x axis labels.
     */
    private float labelFontSize;
    /**
     * the gap between the x ticks and the tick labels.
     */
    private int labelGap;
    /**
     * the gap between the y ticks and the y labels.
     */
    private int yLabelGap;
    /**
     * the gap above the device label.
     */
    private int deviceLabelGap;
    /**
     * the gap between the slider and the device label.
     */
    private int sliderGap;
    /**
     * the center of tolerance band.
     */
    private double center;    
    /**
     * the radius of tolerance band.
     */
    private double radius;
    /**
     * the format for the tick labels.
     */
    private NumberFormat format;
    /**
     * the format for the y labels.
     */
    private NumberFormat yFormat;
    /**
     * the maximum time range.
     */
    private final int maxDeltaTime;
    /**
     * the max timestamp.
     */
    private long maxTime;
    /**
     * the current time range.
     */
    private int deltaTime;
    /**
     * the slider step in ms.
     */
    private final int sliderRes;
    /**
     * the number of bins.
     */
    private int numBins;
    /**
     * the histogram summary font size.
     */
    private float sumFontSize;
    /**
     * the font style.
     */
    private int sumFontStyle;
    /**
     * the histogram summary format.
     */
    private NumberFormat sumFormat;
    /**
     * the histogram summary insets.
     */
    private Insets sumInsets;
    /**
     * the mean font size.
     */
    private float meanFontSize;
    /**
     * the font style.
     */
    private int meanFontStyle;
    /**
     * the mean format.
     */
    private NumberFormat meanFormat;
    /**
     * the mean insets.
     */
    private Insets meanInsets;
    /**
     * the deviation font size.
     */
    private float devFontSize;
    /**
     * the font style.
     */
    private int devFontStyle;
    /**
     * the deviation format.
     */
    private NumberFormat devFormat;
    /**
     * the deviation insets.
     */
    private Insets devInsets;
    /**
     * the needsLayout flag.
     */
    private boolean needsLayout;
    /**
     * the current drawables.
     */
    private final Drawables drawables;
    /**
     * the array of bins.
     */
    private final Bin[] bins; 
    /**
     * the index name.
     */
    private String name;
    /**
     * the index nominal.
     */
    private double nominal;
    /**
     * the index tolerance.
     */
    private double tolerance;
    /**
     * the computed number of major x ticks.
     */
    private int tickCtComputed;

    /**
     * the computed x axis maximum value.
     */
    private double maxComputed;

    /**
     * the computed x axis minimum value.
     */
    private double minComputed;

    /**
     * the axis integer multiplier.
     */
    private int multiplier;
    /**
     * the optional child component.
     */
    private Component child;
    /**
     * the computed y axis maximum value.
     */
    private double yMax;
    /**
     * the computed number of y ticks.
     */
    private int yTickCtComputed;
    /**
     * the computed y axis tick labels.
     */
    private String[] yLabels;
    /**
     * the computed x axis tick labels.
     */
    private String[] labels;
    /**
     * the device label size.
     */
    private Dimension deviceLabelSize;
    /**
     * the y axis tick label sizes.
     */
    private Dimension[] yLabelSizes;
    /**
     * the x axis tick label sizes.
     */
    private Dimension[] labelSizes;
    /**
     * the maximum y tick label width.
     */
    private int yLabelSizesMaxWidth;
    /**
     * the maximum x tick label height.
     */
    private int labelSizesMaxHeight;
    /**
     * the device label font.
     */
    private Font deviceLabelFont;
    /**
     * the y tick label font.
     */
    private Font yLabelFont;
    /**
     * the x tick label font.
     */
    private Font labelFont;
    
    public BeamPositionPanel1D(HistogramData controlFile, HistogramProperties properties) {
        super(controlFile);
        this.drawables = new Drawables();
        this.maxTime = Long.MIN_VALUE;
        this.sliderRes = 60000;
        this.maxDeltaTime = controlFile.getSaveTime();
        this.deltaTime = maxDeltaTime/2;
        extractProperties(properties);
        // extractProperties() must run first, because it sets numBins.
        this.bins = new Bin[numBins];
        // The slider counts whole minutes: sliderRes is 60000 ms per tick. It starts at half the
        // save time.
        final SliderPanel slider = new SliderPanel(maxDeltaTime/sliderRes, deltaTime/sliderRes);
        slider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                sliderMoved(slider.getValue(), slider.getValueIsAdjusting());
            }
        });
        add(slider);
        this.needsLayout = false;
    }
    
    /**
     * reset deltaTime when the slider moves.
     * @param tick the slider tick.
     * @param adjusting true if still adjusting.
     */
    private void sliderMoved(int tick, boolean adjusting) {
        // Every bin is re-windowed because a longer range must bring back points that purge()
        // already dropped.
        this.deltaTime = tick*sliderRes;
        for(Bin bin: bins) {
            if(bin != null) {
                bin.resetDelta();
            }
        }
        redraw();
    }

    /**
     * scan and initialize the config template.
     * @param properties the config template.
     */
    private void extractProperties(HistogramProperties properties) {
        this.device = properties.getInt("xDevice");
        this.insets = properties.getInsets("insets");
        this.numMajorTicks = properties.getInt("xNumMajorTicks");
        this.yNumTicks = properties.getInt("yNumMajorTicks");
        this.numMinorTicks = properties.getInt("xNumMinorTicks");
        this.majorTickLength = properties.getInt("xMajorTickLength");
        this.minorTickLength = properties.getInt("xMinorTickLength");
        this.yTickLength = properties.getInt("yMajorTickLength");
        this.max = properties.getDouble("xMax");
        this.min = properties.getDouble("xMin");
        this.yFontSize = (float)properties.getDouble("yFontSize");
        this.fontSize = (float)properties.getDouble("xFontSize");
        this.labelFontSize = (float)properties.getDouble("xLabelFontSize");
        this.yLabelGap = properties.getInt("yLabelGap");
        this.labelGap = properties.getInt("xLabelGap");
        this.deviceLabelGap = properties.getInt("xDeviceLabelGap");
        this.sliderGap = properties.getInt("sliderGap");
        this.center = properties.getDouble("xCenter");
        this.radius = properties.getDouble("xRadius");
        this.yFormat = properties.getDecimalFormat("yFormat");
        this.format = properties.getDecimalFormat("xFormat");
        this.numBins = properties.getInt("xNumBins");
        this.sumFontSize = (float)properties.getDouble("sumFontSize");
        this.sumFontStyle = properties.getInt("sumFontStyle");
        this.sumFormat = properties.getDecimalFormat("sumFormat");
        this.sumInsets = properties.getInsets("sumInsets");
        this.meanFontSize = (float)properties.getDouble("xMeanFontSize");
        this.meanFontStyle = properties.getInt("xMeanFontStyle");
        this.meanFormat = properties.getDecimalFormat("xMeanFormat");
        this.meanInsets = properties.getInsets("xMeanInsets");
        this.devFontSize = (float)properties.getDouble("xDevFontSize");
        this.devFontStyle = properties.getInt("xDevFontStyle");
        this.devFormat = properties.getDecimalFormat("xDevFormat");
        this.devInsets = properties.getInsets("xDevInsets");
    }
    
    @Override
    public Properties getProperties() {
        Properties properties = new Properties();
        properties.setProperty("class", getClass().getName());
        properties.setProperty("xDevice", String.valueOf(device));
        properties.setProperty("xMax", String.valueOf(max));
        properties.setProperty("xMin", String.valueOf(min));
        properties.setProperty("xNumBins", String.valueOf(numBins));
        return properties;
    }

    /**
     * initialize after config file set.
     */
    private void initialize() {
        this.name = getIndexName(device);
        this.nominal = getIndexNominal(device);
        this.tolerance = getIndexTolerance(device);
        // These are the fallback axis settings, used when neither the configured values nor the
        // device index give a center and radius.
        tickCtComputed = 5;
        maxComputed = 5;
        minComputed = -5;
        multiplier = 1;
        if(Double.isNaN(getCenter())) {
            return;
        }
        if(Double.isNaN(getRadius()) || getRadius() <= 0) {
            return;
        }
        final double diffComputed = getRadius()*8;
        multiplier = 1;
        // The multiplier scales the axis so it spans more than 2 whole units. For example, center
        // 0 and radius 0.1 give a span of 0.8, so the multiplier is 10 and the scaled span is 8.
        while(multiplier*diffComputed <= 2) {
            multiplier *= 10;
        }
        minComputed = multiplier*(getCenter() - diffComputed/2);
        if(minComputed != (int) minComputed) {
            // (int) truncates toward zero, so subtracting 1 first makes this a floor for negative
            // values. For example, -3.5 becomes -4, not -3.
            minComputed = (int) (minComputed > 0 ? minComputed : minComputed - 1);
        }
        // This adds 1 so the axis covers the span even after the minimum was floored. Continuing
        // the example, 8 becomes 9.
        double diffMax = (int) (multiplier*diffComputed) + 1;
        int step = 1;
        // Steps double until there are at most 6 ticks (10 when unscaled). For 9 units the step
        // becomes 2, which gives 4 ticks.
        while(((int)diffMax/step) > (multiplier > 1 ? 6 : 10)) {
            step *= 2;
        }
        tickCtComputed = (int)diffMax/step;
        // The tick count is rounded up so ticks fall on whole steps. The example becomes 5 ticks
        // over 10 units, so the axis runs from -0.4 to 0.6 after dividing by 10.
        if(diffMax != tickCtComputed*step) {
            tickCtComputed++;
            diffMax = tickCtComputed*step;
        }
        maxComputed = minComputed + diffMax;
        minComputed /= multiplier;
        maxComputed /= multiplier;
    }

    /**
     * @return the device name.
     */
    private String getXName() {
        return name;
    }

    /**
     * @return the device center.
     */
    private double getCenter() {
        // A NaN configured center falls back to the device index nominal. getRadius, getMax and
        // getMin use the same NaN rule.
        return Double.isNaN(center) ? nominal : center;
    }

    /**
     * @return the device tolerance.
     */
    private double getRadius() {
        return Double.isNaN(radius) ? tolerance : radius;
    }

    /**
     * @return the max x value.
     */
    private double getMax() {
        return Double.isNaN(max) ? maxComputed : max;
    }
    
    /**
     * @return the min x value.
     */
    private double getMin() {
        return Double.isNaN(min) ? minComputed : min;
    }
    
    /**
     * @return the max y value.
     */
    private double getYMax() {
        return yMax;
    }
    
    /**
     * @return the number of major x ticks.
     */
    private int getNumMajorTicks() {
        // -1 means use the count computed in initialize(); getYNumTicks and getNumMinorTicks
        // follow the same rule.
        return numMajorTicks == -1 ? tickCtComputed : numMajorTicks;
    }

    /**
     * @return the number of y ticks.
     */
    private int getYNumTicks() {
        return yNumTicks == -1 ? yTickCtComputed : yNumTicks;
    }

    /**
     * @return the number of minor x ticks.
     */
    private int getNumMinorTicks() {
        return numMinorTicks == -1 ? 4*getNumMajorTicks() : numMinorTicks;
    }

    /**
     * @return the x number format.
     */
    private NumberFormat getFormat() {
        return getFormat(format);
    }

    /**
     * @return the x number format.
     */
    private NumberFormat getFormat(NumberFormat format) {
        if(format != null) {
            return format;
        }
        final StringBuilder builder = new StringBuilder();
        // One zero is added per power of ten in the multiplier: 1 gives "0.#" and 10 gives "0.0#".
        for(int i = 1; i < multiplier; i *= 10) {
            builder.append("0");
        }
        return new DecimalFormat("0." + builder + "#");
    }

    /**
     * @return the y number format.
     */
    private NumberFormat getYFormat() {
        return getYFormat(yFormat);
    }

    /**
     * @return the y number format.
     */
    private NumberFormat getYFormat(NumberFormat format) {
        if(format != null) {
            return format;
        }
        return new DecimalFormat("0");
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Drawing happens on a copy, so the rendering hints do not leak to the caller's Graphics.
        final Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Layout is deferred to painting because the text measurements need a Graphics. doLayout()
        // only sets this flag.
        if(needsLayout ) {
            doLayoutImpl();
        }
        this.needsLayout = false;
        g2.setPaint(getForeground());
        this.drawables.draw(g2);
        g2.dispose();
    }

    @Override
    public Dimension getMinimumSize() {
        return isMinimumSizeSet() ? super.getMinimumSize() : new Dimension(
                getOffsetLeft() + getOffsetRight() + 10, 
                getOffsetTop() + getOffsetBottom() + 10);
    }

    @Override
    public Dimension getPreferredSize() {
        return isPreferredSizeSet() ? super.getPreferredSize() : new Dimension(
                getOffsetLeft() + getOffsetRight() + 200, 
                getOffsetTop() + getOffsetBottom() + 200);
    }

    /**
     * save the heavy computed data to avoid recompute on every paint().
     */
    private void cacheLayoutData() {
        int yUpper = 10;
        for(int i = 0; i < bins.length; i++) {
            if(bins[i] != null) {
                // Bins whose points all passed the save time are dropped, so a later reading
                // creates a fresh Bin.
                if(bins[i].isEmpty()) {
                    bins[i] = null;
                }
                else {
                    yUpper = Math.max(bins[i].getCount(), yUpper);
                }
            }
        }
        double yMaxComputed = 10;
        // This picks a power of ten so that at most 10 of its steps reach yUpper. For example, 237
        // uses a scale of 100, which gives 3 steps and yMax 300.
        while(Math.ceil(yUpper/yMaxComputed) > 10) {
            yMaxComputed *= 10;
        }
        this.yTickCtComputed = (int) Math.ceil(yUpper/yMaxComputed);
        this.yMax = yTickCtComputed*yMaxComputed;
        // The tick count is doubled until there are more than 5 ticks. For 300 that gives 6 ticks
        // of 50. The floor of 10 on yUpper keeps yMax >= 10, so m/getYMax() in calcPositions never
        // divides by zero.
        while(yTickCtComputed <= 5 ) {
            yTickCtComputed *= 2;
        }
        // The child is read before the sizes are computed because getOffsetBottom() uses it for
        // the slider space.
        this.child = getComponentCount() > 0 ? getComponent(0) : null;
        calcDeviceLabelSizes();
        calcYLabelSizes();
        calcLabelSizes();
    }

    /**
     * compute the size of a string in the current font.
     * @param s the string.
     * @param font the font.
     * @return the size.
     */
    private Dimension StringSize(String s, Font font) {
        // This needs a displayable component, since getGraphics() returns null otherwise. The
        // height is the ascent only, which is -y of the bounds, rounded.
        final Rectangle2D bounds = font.getStringBounds(s, ((Graphics2D)getGraphics()).getFontRenderContext());
        return new Dimension((int) (bounds.getWidth() + 0.5), (int)(-bounds.getY() + 0.5));
    }
    
    /**
     * compute the device label size.
     */
    private void calcDeviceLabelSizes() {
        this.deviceLabelFont = getFont().deriveFont(labelFontSize);
        final String deviceLabel = getXName();
        this.deviceLabelSize = deviceLabel == null ? null : StringSize(deviceLabel, deviceLabelFont);        
        
    }
    /**
     * compute the y axis tick labels and their sizes.
     */
    private void calcYLabelSizes() {
        final NumberFormat format = getYFormat();
        this.yLabelFont = getFont().deriveFont(yFontSize);
        this.yLabelSizesMaxWidth = 0;
        this.yLabelSizes = new Dimension[getYNumTicks()+1];
        this.yLabels = new String[getYNumTicks()+1];
        for(int i = 0; i < yLabelSizes.length; i++) {
            // Label i is yMax*i/ticks. For example, yMax 300 with 6 ticks gives 0, 50, ..., 300.
            yLabels[i] = format.format(getYMax()*(i/(double)getYNumTicks()));
            yLabelSizes[i] = StringSize(yLabels[i], yLabelFont);
            yLabelSizesMaxWidth = Math.max(yLabelSizesMaxWidth, yLabelSizes[i].width);
        }
    }
    
    /**
     * compute the x axis tick labels and their sizes.
     */
    private void calcLabelSizes() {
        final NumberFormat format = getFormat();
        this.labelFont = getFont().deriveFont(fontSize);
        this.labelSizesMaxHeight = 0;
        this.labelSizes = new Dimension[getNumMajorTicks()+1];
        this.labels = new String[getNumMajorTicks()+1];
        for(int i = 0; i < labelSizes.length; i++) {
            // The labels are spaced evenly from getMin() to getMax(), inclusive of both ends.
            labels[i] = format.format((getMax()-getMin())*(i/(double)getNumMajorTicks()) + getMin());
            labelSizes[i] = StringSize(labels[i], labelFont);
            labelSizesMaxHeight = Math.max(labelSizesMaxHeight, labelSizes[i].height);
        }
    }
    
    @Override
    public void doLayout() {
        // Layout only marks the panel dirty; the work runs in the next paintComponent.
        this.needsLayout  = true;
    }

    /**
     * layout the panel after the heavy data is computed.
     */
    private void doLayoutImpl() {
        // Sizes must be cached first, because the offsets passed to calcPositions depend on the
        // label sizes and the child.
        cacheLayoutData();
        // The area is clamped to at least 1 pixel, so the scale factors stay positive on a tiny
        // panel.
        calcPositions(new Rectangle(getOffsetLeft(), getOffsetTop(), 
                Math.max(getWidth()-(getOffsetLeft()+getOffsetRight()), 1), Math.max(getHeight()-(getOffsetTop()+getOffsetBottom()), 1)));
    }

    /**
     * compute the drawables after the heavy data is computed.
     * @param clip the graph area.
     */
    private void calcPositions(Rectangle clip) {
        this.drawables.clear();
        // draw a bounding box around the graph area
        this.drawables.add(new Rectangle(clip.x-1, clip.y-1, clip.width+1, clip.height+1));
        if(!Double.isNaN(getCenter())) {
            // Values map linearly from [getMin(), getMax()] onto the clip widened by the one-pixel
            // border.
            final double x = clip.x-1 + (clip.getWidth()+1)*(getCenter()-getMin())/(getMax()-getMin());
            // draw tolerance center
            this.drawables.add(new Line2D.Double(x, clip.y, x, clip.y+clip.height));
            if(!Double.isNaN(getRadius())) {
                double x1 = clip.x-1 + (clip.getWidth()+1)*(getCenter()-getRadius()-getMin())/(getMax()-getMin());
                double x2 = clip.x-1 + (clip.getWidth()+1)*(getCenter()+getRadius()-getMin())/(getMax()-getMin());
                // draw tolerance band
                this.drawables.add(new Line2D.Double(x1, clip.y, x1, clip.y+clip.height));
                this.drawables.add(new Line2D.Double(x2, clip.y, x2, clip.y+clip.height));
            }
        }
        // compute the histogram bin outlines and the summary sums
        final double dx = (clip.getWidth()+1)/bins.length;
        int n = 0;
        double sum = 0;
        double sum2 = 0;
        double[] px = new double[bins.length];
        double[] py = new double[bins.length];
        for(int i = 0; i < bins.length; i++) {
            int m = 0;
            if(bins[i] != null) {
                m = bins[i].getCount();
                sum += bins[i].getSum();
                sum2 += bins[i].getSumSq();
                n += m;
            }
            px[i] = clip.x-1 + i*dx;
            py[i] = clip.y-1+(clip.height+1)*(1-m/getYMax());
        }
        for(int i = 0; i < bins.length-1; i++) {
            // connect histogram bins with horizontal and vertical lines
            this.drawables.add(new Line2D.Double(px[i], py[i], px[i+1], py[i]));
            this.drawables.add(new Line2D.Double(px[i+1], py[i], px[i+1], py[i+1]));
        }
        this.drawables.add(new Line2D.Double(px[bins.length-1], py[bins.length-1], clip.x+clip.width, py[bins.length-1]));
        final FontRenderContext rc = ((Graphics2D)getGraphics()).getFontRenderContext();
        final String n_s = "N = " + sumFormat.format(n);
        final Font fN = getFont().deriveFont(sumFontStyle, sumFontSize);
        final Rectangle2D bN = fN.getStringBounds(n_s, rc);

        final String mean_s = "x\u0304 = " + meanFormat.format(sum/n);
        final Font fMean = getFont().deriveFont(meanFontStyle, meanFontSize);
        final Rectangle2D bMean = fMean.getStringBounds(mean_s, rc);

        // sample standard deviation from the sum and the sum of squares
        final double dev = Math.sqrt((sum2-sum*sum/n)/(n-1));
        final String dev_s = "\u03c3 = " + devFormat.format(dev);
        final Font fDev = getFont().deriveFont(devFontStyle, devFontSize);
        final Rectangle2D bDev = fDev.getStringBounds(dev_s, rc);
        // compute text positions from bottom to top right justified
        final double maxWidth = Math.max(Math.max(bN.getWidth(), bMean.getWidth()), bDev.getWidth());
        // All three summary lines start at the same column, set by the widest text. Each line is
        // then shifted left by its own right inset.
        final double xMin = clip.getX() + clip.getWidth() - (int) (0.5 + maxWidth);
        final double yMax = clip.getY() + clip.getHeight() - devInsets.bottom;
        // Subtracting height plus the negative top, which is the descent, keeps the σ text's
        // descenders above the bottom inset.
        this.drawables.add(dev_s, xMin-devInsets.right, yMax  - (int) (bDev.getHeight() + bDev.getY() + 0.5), fDev);

        // The lines are stacked upward: σ at the bottom, then x̄, then N. Each gap is the previous
        // line's height plus the two insets between them.
        final double yOffsetMean = yMax - (meanInsets.bottom + devInsets.top + (int) (bDev.getHeight() + 0.5));
        this.drawables.add(mean_s, xMin-meanInsets.right, yOffsetMean  - (int) (bMean.getHeight() + bMean.getY() + 0.5), fMean);

        final double yOffsetN = yOffsetMean - (sumInsets.bottom + meanInsets.top + (int) (bMean.getHeight() + 0.5));
        this.drawables.add(n_s, xMin-sumInsets.right, yOffsetN  - (int) (bN.getHeight() + bN.getY() + 0.5), fN);

        calcYLabelPositions(clip);
        calcLabelPositions(clip);
        calcYTickPositions(clip);
        calcMinorTickPositions(clip);
        calcMajorTickPositions(clip);
        calcDeviceLabelPosition(clip);
        calcChildPosition(clip);
    }
    
    /**
     * compute the y tick label positions.
     * @param clip the clip.
     */
    private void calcYLabelPositions(Rectangle clip) {
        final double dy = (clip.getHeight()+1)/getYNumTicks();
        for(int i = 0; i < yLabelSizes.length; i++) {
            final double xMin = clip.x-1 - yTickLength - yLabelGap - yLabelSizes[i].width;
            // The y value is clamped so the top label stays below the clip top and the bottom
            // label stays above the clip bottom. Between those limits, each label is centered on
            // its tick.
            final double yMax = clip.y-1 + Math.min(Math.max((clip.height+1.0) - i*dy + (yLabelSizes[i].height/2.0)-1, yLabelSizes[i].height), clip.getHeight()+1);
            this.drawables.add(yLabels[i], xMin, yMax, yLabelFont);
        }
    }

    /**
     * compute the x tick label positions.
     * @param clip the clip.
     */
    private void calcLabelPositions(Rectangle clip) {
        final double dx = (clip.getWidth()+1)/getNumMajorTicks();
        for(int i = 0; i < labelSizes.length; i++) {
            // The label is centered under its tick. The width / 2 is integer division.
            final double xMin = clip.x + i*dx - labelSizes[i].width/2 - 1;
            final double yMax = clip.y + clip.height + 1 + majorTickLength + labelGap + labelSizes[i].height;
            this.drawables.add(labels[i], xMin, yMax, labelFont);
        }
    }
    
    /**
     * compute the y axis tick mark positions.
     * @param clip the clip.
     */
    private void calcYTickPositions(Rectangle clip) {
        final double dy = (clip.getHeight()+1)/getYNumTicks();
        final double x = clip.x-1;
        for(int i = 0, imax = getYNumTicks(); i <= imax; i++) {
            final double y = clip.y + clip.height+1 - i*dy - 1;
            this.drawables.add(new Line2D.Double(x, y, x - yTickLength, y));
        }
    }

    /**
     * compute the minor x axis tick mark positions.
     * @param clip the clip.
     */
    private void calcMinorTickPositions(Rectangle clip) {
        final double dx = (clip.getWidth()+1)/getNumMinorTicks();
        final double y = clip.y + clip.height+1;
        for(int i = 0, imax = getNumMinorTicks(); i <= imax; i++) {
            final double x = clip.x + i*dx - 1;
            this.drawables.add(new Line2D.Double(x, y, x, y + minorTickLength));
        }
    }
    
    /**
     * compute the major x axis tick mark positions.
     * @param clip the clip.
     */
    private void calcMajorTickPositions(Rectangle clip) {
        final double dx = (clip.getWidth()+1)/getNumMajorTicks();
        final double y = clip.y + clip.height+1;
        for(int i = 0, imax = getNumMajorTicks(); i <= imax; i++) {
            final double x = clip.x + i*dx - 1;
            this.drawables.add(new Line2D.Double(x, y, x, y + majorTickLength));
        }
    }    

    /**
     * compute the device name position after all other items are done.
     * @param clip the clip.
     */
    private void calcDeviceLabelPosition(Rectangle clip) {
        if(deviceLabelSize != null) {
            // The device name is right-aligned with the graph, below the tick labels.
            final double xMax = clip.x + (clip.width - deviceLabelSize.width); 
            final double yMax = clip.y + clip.height + 1 + majorTickLength + labelGap + labelSizesMaxHeight + deviceLabelGap + deviceLabelSize.height;
            this.drawables.add(getXName(), xMax, yMax, deviceLabelFont);
        }
    }

    /**
     * compute the child position after all other items are done.
     * @param clip the clip.
     */
    private void calcChildPosition(Rectangle clip) {
        if(child != null) {
            final int labelOffset = deviceLabelSize == null ? 0 : deviceLabelSize.height + deviceLabelGap;
            final int x = clip.x;
            // This must match the space reserved in getOffsetBottom(), or the slider overlaps the
            // labels or leaves a gap.
            final int y = clip.y + clip.height + 1 + majorTickLength + labelGap + labelSizesMaxHeight + labelOffset + sliderGap;
            child.setBounds(x, y, clip.width, child.getPreferredSize().height);
            child.validate();
        }
    }
    
    /**
     * @return the offset to the graph area left edge.
     */
    private int getOffsetLeft() {
        // The +1 leaves room for the box drawn one pixel outside the graph area. The same applies
        // to the other offsets.
        return getInsets().left + yLabelSizesMaxWidth + insets.left + yLabelGap + yTickLength + 1;
    }

    /**
     * @return the offset to the graph area top edge.
     */
    private int getOffsetTop() {
        return getInsets().top + insets.top + 1; 
    }

    /**
     * @return the offset to the graph area right edge.
     */
    private int getOffsetRight() {
        return getInsets().right + insets.right + 1;
    }

    /**
     * @return the offset to the graph area bottom edge.
     */
    private int getOffsetBottom() {
        final int labelOffset = deviceLabelSize == null ? 0 : deviceLabelSize.height + deviceLabelGap;
        final int childOffset = child == null ? 0 : child.getPreferredSize().height + sliderGap;
        // Reserves, from the graph down: the tick length, label gap, tick label height, device
        // label, and slider. Calling this before the first layout gives zero label sizes.
        return getInsets().bottom + labelOffset + childOffset + labelSizesMaxHeight + insets.bottom + labelGap + majorTickLength + 1;
    }

    @Override
    protected void newControlFile() {
        initialize();
        this.maxTime = Long.MIN_VALUE;
        // Old bins are discarded because initialize() may have changed the axis they were binned
        // against.
        Arrays.fill(bins, null);
        this.needsLayout = true;
        repaint();        
    }

    @Override
    protected void newPoints(HistogramPoint[] controlPoints) {
        // The bounds are read once, so every point in this batch is binned against the same axis.
        final double max = getMax();
        final double min = getMin();
        if(controlPoints.length > 0) {
            // sorted in time order, so get latest timestamp
            this.maxTime = controlPoints[controlPoints.length-1].getTime();
        }
        for(HistogramPoint point: controlPoints) {
            final float reading = point.getReading(device);
            if(!Double.isNaN(reading)) {
                // add the reading to the correct bin
                final int binIndex = Math.min(Math.max((int) (((reading-min)/(max-min))*numBins), 0), bins.length-1);
                if(bins[binIndex] == null) {
                    bins[binIndex] = new Bin();
                }
                bins[binIndex].add(point.getTime(), reading);
            }
        }
        // time to redraw
        this.needsLayout = true;
        repaint();
    }

    @Override
    protected void stalePoints(HistogramPoint[] now) {
        // time to redraw
        this.needsLayout = true;
        repaint();
    }
    
    /**
     * re-layout and repaint the panel.
     */
    private void redraw() {
        this.needsLayout = true;
        repaint();
    }

    @Override
    public String toString() {
        return displayName();
    }

    /**
     * @return the display name of this panel.
     */
    public static String displayName() {
        return "Simple 1D Histogram";
    }

    /**
     * @param controlFile the control file.
     * @param properties a configuration.
     * @return a property edit panel.
     */
    public static JComponent getEditor(HistogramData controlFile, final HistogramProperties properties) {
        return new Simple1DHistogramEditPanel(controlFile, properties);
    }
    
    /**
     * contains the statistics necessary to plot a histogram bin and compute its mean.
     */
    private class Bin {
        /**
         * the time stamps of the bin points.
         */
        private long[] times;
        /**
         * the reading values of the bin points.
         */
        private float[] values;
        /**
         * the index of the oldest point within the save time.
         */
        private int minIndex;
        /**
         * the index of the oldest point within the current time range.
         */
        private int deltaIndex;
        /**
         * the index past the latest point.
         */
        private int maxIndex;
        /**
         * the reading sum.
         */
        private double sum;
        /**
         * the reading square sum.
         */
        private double sumSq;

        /**
         * create an instance.
         */
        public Bin() {
            this.times = new long[10];
            this.values = new float[10];
            this.minIndex = 0;
            this.deltaIndex = 0;
            this.maxIndex = 0;
            this.sum = 0;
            this.sumSq = 0;
        }
        
        /**
         * add the given time-value pair to this bin.
         * @param time the time stamp (must be later than previous time stamp).
         * @param value the value.
         */
        public void add(long time, float value) {
            // no room to add a value
            if(maxIndex == this.times.length) {
                long[] times;
                float[] values;
                // reuse current arrays when at most 80% in use
                if(maxIndex - minIndex <= this.times.length*0.8) {
                    times = this.times;
                    values = this.values;
                }
                else {
                    // grow by 20%
                    times = new long[(int)(this.times.length*1.2)];
                    values = new float[times.length];
                }
                // System.arraycopy behaves as if through a temporary copy when source and
                // destination overlap, so shifting within one array keeps the order.
                System.arraycopy(this.times, minIndex, times, 0, maxIndex-minIndex);
                System.arraycopy(this.values, minIndex, values, 0, maxIndex-minIndex);
                // record new begin
                maxIndex -= minIndex;
                deltaIndex -= minIndex;
                minIndex = 0;
                this.times = times;
                this.values = values;
            }
            // Times must be non-decreasing: purge(), isEmpty() and the binary search in
            // resetDelta() all depend on sorted times.
            times[maxIndex] = time;
            values[maxIndex++] = value;
            sum += value;
            // The square is formed in float and then widened. purge() and resetDelta() form it the
            // same way, so adding and removing a value cancel.
            sumSq += value*value;
        }
        
        /**
         * @return true when this bin is empty.
         */
        public boolean isEmpty() {
            // This has a side effect: points at or before maxTime - maxDeltaTime are expired for
            // good by advancing minIndex. Those points never come back, unlike the slider window.
            while(minIndex < maxIndex && times[minIndex] <= maxTime - maxDeltaTime) {
                minIndex++;
            }
            return minIndex == maxIndex;
        }
        
        /**
         * purge points out of current range of interest.
         */
        private void purge() {
            // This drops points at or before maxTime - deltaTime from the count and the sums. It
            // runs lazily on every read, so the window follows the latest maxTime.
            while(deltaIndex < maxIndex && times[deltaIndex] <= maxTime - deltaTime) {
                sum -= values[deltaIndex];
                sumSq -= values[deltaIndex]*values[deltaIndex];
                deltaIndex++;
            }
        }
        
        /**
         * @return the number of points in this bin.
         */
        public int getCount() {
            purge();
            return maxIndex - deltaIndex;
        }
        
        /**
         * @return the sum of values in this bin.
         */
        public double getSum() {
            purge();
            return sum;
        }
        
        /**
         * @return the sum of squared values in this bin.
         */
        public double getSumSq() {
            purge();
            return sumSq;
        }
        
        /**
         * reset the delta index and recompute the sum and sum squared.
         */
        public void resetDelta() {
            // An expired bin keeps its stale deltaIndex. cacheLayoutData() removes such bins
            // before they are drawn.
            if(isEmpty()) {
                return;
            }
            Arrays.fill(times, 0, minIndex, Long.MIN_VALUE);
            Arrays.fill(times, maxIndex, times.length, Long.MAX_VALUE);
            // The live slice is sorted by time, and the slots outside it are filled with MIN_VALUE
            // before and MAX_VALUE after. That makes the whole array sorted, so binarySearch can
            // run over it without range arguments.
            deltaIndex = Arrays.binarySearch(times, maxTime - deltaTime);
            if(deltaIndex < 0) {
                // binarySearch returns -(insertion point)-1 when there is no match, so this
                // recovers the first index whose time is later than the threshold. On an exact
                // match the index may point at a time equal to the threshold; the next purge()
                // drops that point, because purge cuts times <= threshold.
                deltaIndex = -deltaIndex-1;
            }
            // The sums are rebuilt from scratch because a wider slider range brings back points
            // that purge() had already subtracted. purge() only moves deltaIndex forward.
            sum = sumSq = 0;
            for(int i = deltaIndex; i < maxIndex; i++) {
                sum += values[i];
                sumSq += values[i]*values[i];
            }            
        }
    }

}
