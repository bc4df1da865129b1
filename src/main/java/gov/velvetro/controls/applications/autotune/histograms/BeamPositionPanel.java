/*
 * Draws a square scatter plot of one device's values against another's, framed by ticks, numeric
 * tick labels, the two device names, an optional color bar on the right and an optional child
 * component below. When a control file arrives, newControlFile runs cacheLayoutData, which derives
 * axis limits and tick counts in initialize and measures every label, and then doLayout, which
 * creates the image and the device-to-pixel transform and rebuilds the frame, ticks and labels.
 * paintComponent asks the subclass to paint the data into the image only when newData is set, then
 * draws the image and the frame and labels over it. The label sizes must be measured before
 * layout, because every margin offset is built from them.
 */
package gov.velvetro.controls.applications.autotune.histograms;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Properties;

/**
 * Square scatter plot of one device against another, with tick labels, device names, an optional
 * color bar and an optional slider below it. NaN limits and -1 tick counts in the properties mean
 * "derive from the device's nominal and tolerance".
 */
public abstract class BeamPositionPanel extends AbstractHistogramPanel
    {
        /**
         * Device indices, passed to getIndexName, getIndexNominal and getIndexTolerance in
         * initialize and written back by getProperties.
         */
        private int xDevice;
        private int yDevice;
        /**
         * Extra margin from the properties, added on top of the Swing border insets by each
         * getOffset method.
         */
        private Insets insets;

        /**
         * Tick counts per axis; -1 selects the derived count in the matching getter.
         */
        private int xNumMajorTicks;
        private int yNumMajorTicks;
        private int xNumMinorTicks;
        private int yNumMinorTicks;
        private int xMajorTickLength;
        private int xMinorTickLength;
        private int yMajorTickLength;
        private int yMinorTickLength;
        /**
         * Axis limits in device units; NaN makes the getters return the limits derived in
         * initialize, and each limit falls back on its own.
         */
        private double xMax;
        private double xMin;
        private double yMax;
        private double yMin;

        /**
         * The first four sizes are for tick labels (yFontSize, xFontSize) and device names
         * (yLabelFontSize, xLabelFontSize). The gaps, in pixels, stack ticks, tick labels, device
         * names and the slider outward from the frame.
         */
        private float yFontSize;
        private float xFontSize;
        private float yLabelFontSize;
        private float xLabelFontSize;
        private int yLabelGap;
        private int xLabelGap;
        private int yDeviceLabelGap;
        private int xDeviceLabelGap;
        private int sliderGap;

        /**
         * Tolerance ellipse in device units; NaN falls back to the device nominal or tolerance in
         * the matching getter.
         */
        private double yCenter;
        private double xCenter;
        private double yRadius;
        private double xRadius;

        private NumberFormat yFormat;
        private NumberFormat xFormat;

        /**
         * May be null, in which case getImageForeground and getImageBackground use the component's
         * own colors.
         */
        private Color imageForegroundColor;
        private Color imageBackgroundColor;

        /**
         * colorWidth is the bar's pixel width, including its left frame column; colors are the
         * gradient stops from top to bottom.
         */
        private int colorWidth;
        private Color[] colors;

        /**
         * Set by doLayout, newPoints, stalePoints and redraw, and cleared by paintComponent. While
         * it is set, the next paint calls paintData before drawing the image.
         */
        private boolean newData;

        /**
         * Frame, ticks, labels and ellipse in image pixel coordinates, with the origin at the
         * image's top-left corner. calcPositions rebuilds the list, and paintComponent draws it
         * over the image.
         */
        private final Drawables drawables = new Drawables();
        /**
         * Both stay null until the first doLayout. Subclasses read them through getImage and
         * getTransform.
         */
        private BufferedImage image = null;
        private AffineTransform transform = null;

        /**
         * Filled by initialize from the device indices.
         */
        private String xName;
        private String yName;
        private double xNominal;
        private double yNominal;
        private double xTolerance;
        private double yTolerance;

        /**
         * Results of initialize. They are used only where the matching property is NaN or -1.
         */
        private int tickCtComputed;
        private double xMaxComputed;
        private double yMaxComputed;
        private double xMinComputed;
        private double yMinComputed;

        /**
         * A power of ten that scales small spans up before rounding to whole numbers. getFormat
         * also uses it to choose how many decimals to force.
         */
        private int multiplier;

        /**
         * First child component, placed under the plot as a slider; null when there is none.
         */
        private Component child;
 
       /**
        * Label text, sizes and fonts, measured by the calc*LabelSizes methods. The getOffset
        * methods and calcPositions read them, so they must be filled before any layout.
        */
       private String[] yLabels;
        private String[] xLabels;
        private Dimension yDeviceLabelSize;
        private Dimension xDeviceLabelSize;
        private Dimension[] yLabelSizes;
        private Dimension[] xLabelSizes;
        private int yLabelSizesMaxWidth;
        private int xLabelSizesMaxHeight;
        private Font yDeviceLabelFont;
        private Font xDeviceLabelFont;
        private Font yLabelFont;
        private Font xLabelFont;

        /**
         * Only the properties are read here. Values that come from the devices wait until
         * initialize runs from cacheLayoutData.
         */
        public BeamPositionPanel(final HistogramData histogramData,
                                 final HistogramProperties props)
            {
                super(histogramData);

                extractProperties(props);
                // No data is painted until layout has built the image.
                newData = false;
            }
        /**
         * Copies each named property as it is; the NaN and -1 fallbacks are applied later by the
         * getters.
         */
        private void extractProperties(final HistogramProperties props)
            {
                xDevice = props.getInt("xDevice");
                yDevice = props.getInt("yDevice");
                insets = props.getInsets("insets");

                xNumMajorTicks = props.getInt("xNumMajorTicks");
                yNumMajorTicks = props.getInt("yNumMajorTicks");
                xNumMinorTicks = props.getInt("xNumMinorTicks");
                yNumMinorTicks = props.getInt("yNumMinorTicks");
                xMajorTickLength = props.getInt("xMajorTickLength");
                xMinorTickLength = props.getInt("xMinorTickLength");
                yMajorTickLength = props.getInt("yMajorTickLength");
                yMinorTickLength = props.getInt("yMinorTickLength");
                xMax = props.getDouble("xMax");
                xMin = props.getDouble("xMin");
                yMax = props.getDouble("yMax");
                yMin = props.getDouble("yMin");

                yFontSize = (float)props.getDouble("yFontSize");
                xFontSize = (float)props.getDouble("xFontSize");
                yLabelFontSize = (float)props.getDouble("yLabelFontSize");
                xLabelFontSize = (float)props.getDouble("xLabelFontSize");
                yLabelGap = props.getInt("yLabelGap");
                xLabelGap = props.getInt("xLabelGap");
                yDeviceLabelGap = props.getInt("yDeviceLabelGap");
                xDeviceLabelGap = props.getInt("xDeviceLabelGap");
                sliderGap = props.getInt("sliderGap");

                yCenter = props.getDouble("yCenter");
                xCenter = props.getDouble("xCenter");
                yRadius = props.getDouble("yRadius");
                xRadius = props.getDouble("xRadius");

                yFormat = props.getDecimalFormat("yFormat");
                xFormat = props.getDecimalFormat("xFormat");

                imageForegroundColor = props.getColor("foregroundColor");
                imageBackgroundColor = props.getColor("backgroundColor");

                colorWidth = props.getInt("colorWidth");
                colors = props.getColorList("colors");
            }
        /**
         * Returns the class name, both device indices and the four raw limits, so the same panel
         * can be rebuilt from them.
         */
        public Properties getProperties()
            {
                final Properties props = new Properties();

                // Only the device indices and axis limits are saved; a derived limit is still NaN
                // here and is written as "NaN".
                props.setProperty("class", getClass().getName());
                props.setProperty("xDevice", String.valueOf(xDevice));
                props.setProperty("yDevice", String.valueOf(yDevice));

                props.setProperty("xMax", String.valueOf(xMax));
                props.setProperty("xMin", String.valueOf(xMin));
                props.setProperty("yMax", String.valueOf(yMax));
                props.setProperty("yMin", String.valueOf(yMin));

                return props;
            }

        /**
         * The image that paintData draws into; it is replaced on each doLayout.
         */
        protected BufferedImage getImage()
            {
                return image;
            }
        protected AffineTransform getTransform()
            {
                return transform;
            }

        /**
         * Color for the data and the ellipse. It falls back to the component foreground when the
         * property is absent.
         */
        protected Color getImageForeground()
            {
                return imageForegroundColor == null ? getForeground() : imageForegroundColor;
            }
        protected Color getImageBackground()
            {
                return imageBackgroundColor == null ? getBackground() : imageBackgroundColor;
            }

        /**
         * Derives limits and a major tick count for both axes from the center and radius. With
         * center 0 and radius 0.25, height is 2, multiplier is 10, the min is -10, diameter is 21,
         * div becomes 4, 21/4 gives 5, and the count rises to 6 with diameter 24. The result is
         * -1.0 to 1.4 in 6 ticks of 0.4.
         */
        protected void initialize()
            {
                xName = getIndexName(xDevice);
                yName = getIndexName(yDevice);

                xNominal = getIndexNominal(xDevice);
                yNominal = getIndexNominal(yDevice);
                xTolerance = getIndexTolerance(xDevice);
                yTolerance = getIndexTolerance(yDevice);

                // Fallback of -5..5 with 5 ticks when the center or radius is not known.
                tickCtComputed = 5;
                xMaxComputed = 5.0;
                yMaxComputed = 5.0;
                xMinComputed = -5.0;
                yMinComputed = -5.0;
                multiplier = 1;

                if (Double.isNaN(getYCenter())) return;
                if (Double.isNaN(getXCenter())) return;
                if (Double.isNaN(getYRadius())) return;
                if (Double.isNaN(getXRadius())) return;
                if (Math.max(getXRadius(), getYRadius()) <= 0.0) return;

                // The span is four radii each side of the center.
                final double height = 8.0 * Math.max(getXRadius(), getYRadius());

                // The check just above keeps height positive, so this loop ends. A height of 2
                // gives 10, and 0.05 gives 100, since 0.05 and 0.5 are both at most 2 and 5 is
                // not.
                multiplier = 1;
                while (multiplier * height <= 2.0) multiplier *= 10;

                xMinComputed = (getXCenter() - height / 2.0) * multiplier;
                // Rounds down to a whole number; for a negative value the truncation is pushed one
                // further down. Both -4.2 and -4.5 become -5, and 4.5 becomes 4.
                if (xMinComputed != (int)xMinComputed) xMinComputed = (int)((xMinComputed > 0.0)
                                                                                ? xMinComputed
                                                                                : xMinComputed - 1.0);
                yMinComputed = (getYCenter() - height / 2.0) * multiplier;
                if (yMinComputed != (int)yMinComputed) yMinComputed = (int)((yMinComputed > 0.0)
                                                                                ? yMinComputed
                                                                                : yMinComputed - 1.0);

                // Truncation plus one keeps the rounded range at least as wide as the span.
                double diameter = (int)(height * multiplier) + 1;

                // Doubles the tick step until there are at most 6 ticks when scaled, or 10 when
                // not. A diameter of 21 with multiplier 10 goes 21, then 10, then 5, so div is 4.
                int div = 1;
                while ((int)diameter / div > ((multiplier > 1) ? 6 : 10)) div *= 2;

                tickCtComputed = (int)diameter / div;
                // If the ticks do not divide the range evenly, one more tick is added and the
                // range is widened to fit it.
                if (diameter != tickCtComputed * div) diameter = ++tickCtComputed * div;

                // Both axes get the same width, so the circle stays round on the square image.
                // With center 0 and radius 1: height 8, min -4, diameter 9, 9 ticks, range -4..5.
                xMaxComputed = xMinComputed + diameter;
                yMaxComputed = yMinComputed + diameter;

                // Back to device units.
                xMinComputed /= multiplier;
                // The example from initialize goes from -10..14 to -1.0..1.4 here.
                yMinComputed /= multiplier;
                xMaxComputed /= multiplier;
                yMaxComputed /= multiplier;
            }

        /**
         * Index of the device on the horizontal axis, for subclasses that pick the x value out of
         * each point.
         */
        protected int getXDevice()
            {
                return xDevice;
            }
        protected int getYDevice()
            {
                return yDevice;
            }
        private String getXName()
            {
                return xName;
            }
        private String getYName()
            {
                return yName;
            }

        private double getYCenter()
            {
                // A NaN center or radius from the properties falls back to the device nominal or
                // tolerance.
                return Double.isNaN(yCenter) ? yNominal : yCenter;
            }
        private double getXCenter()
            {
                return Double.isNaN(xCenter) ? xNominal : xCenter;
            }
        private double getYRadius()
            {
                return Double.isNaN(yRadius) ? yTolerance : yRadius;
            }
        private double getXRadius()
            {
                return Double.isNaN(xRadius) ? xTolerance : xRadius;
            }
        /**
         * Ellipse in device units; calcPositions maps it to pixels with the layout transform.
         */
        private Shape getCircle()
            {
                // Without a full center and radius no tolerance ellipse is drawn.
                if (Double.isNaN(getYCenter())) return null;
                if (Double.isNaN(getXCenter())) return null;
                if (Double.isNaN(getYRadius())) return null;
                if (Double.isNaN(getXRadius())) return null;

                return new Ellipse2D.Double(getXCenter() - getXRadius(), getYCenter() - getYRadius(),
                                            getXRadius() * 2.0, getYRadius() * 2.0);
            }

        /**
         * Limit getters used for labels, the transform and, through subclasses, the data. An
         * explicit property wins over the derived value.
         */
        protected double getXMax()
            {
                return Double.isNaN(xMax) ? xMaxComputed : xMax;
            }
        protected double getXMin()
            {
                return Double.isNaN(xMin) ? xMinComputed : xMin;
            }
        protected double getYMax()
            {
                return Double.isNaN(yMax) ? yMaxComputed : yMax;
            }
        protected double getYMin()
            {
                return Double.isNaN(yMin) ? yMinComputed : yMin;
            }
        private int getXNumMajorTicks()
            {
                // -1 selects the derived count; a minor count of -1 gives four minor ticks per
                // major tick.
                return (xNumMajorTicks == -1) ? tickCtComputed : xNumMajorTicks;
            }
        private int getYNumMajorTicks()
            {
                return (yNumMajorTicks == -1) ? tickCtComputed : yNumMajorTicks;
            }
        private int getXNumMinorTicks()
            {
                return (xNumMinorTicks == -1) ? 4 * getXNumMajorTicks() : xNumMinorTicks;
            }
        private int getYNumMinorTicks()
            {
                return (yNumMinorTicks == -1) ? 4 * getYNumMajorTicks() : yNumMinorTicks;
            }
        private NumberFormat getXFormat()
            {
                return getFormat(xFormat);
            }
        private NumberFormat getYFormat()
            {
                return getFormat(yFormat);
            }
        /**
         * An explicit format wins. Otherwise, with multiplier 1 the loop does not run and the
         * pattern is "0.#".
         */
        private NumberFormat getFormat(final NumberFormat format)
            {
                if (format != null) return format;

                final StringBuilder buff = new StringBuilder();

                // One forced decimal per power of ten in the multiplier: 1 gives "0.#", 10 gives
                // "0.0#", 100 gives "0.00#".
                for (int i = 1; i < multiplier; i *= 10) buff.append("0");

                return new DecimalFormat("0." + buff + "#");
            }

        /**
         * A copy of the Graphics is used, so the translate and the antialiasing hint stay off the
         * caller's Graphics; it is disposed at the end.
         */
        protected void paintComponent(final Graphics g)
            {
                super.paintComponent(g);

                final Graphics2D g2d = (Graphics2D)g.create();

                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // The image is repainted only when data or layout changed. Otherwise the cached
                // image is reused.
                if (newData) paintData();
                newData = false;

                // The origin moves to the image's top-left corner; the frame, ticks and labels lie
                // at negative coordinates or past the image edges.
                g2d.translate(getOffsetLeft(), getOffsetTop());
                // The image sits inside the one-pixel frame that the offsets reserve.
                g2d.drawImage(image, 0, 0, null);
                g2d.setPaint(getForeground());

                drawables.draw(g2d);

                g2d.dispose();
            }

        /**
         * Without an explicit size set, the margins come from the cached label sizes, so this
         * value changes after a control file is loaded.
         */
        public Dimension getMinimumSize()
            {
                // Ten pixels of plot plus all the margins around it.
                return isMinimumSizeSet() ? super.getMinimumSize()
                                          : new Dimension(getOffsetLeft() + getOffsetRight() + 10,
                                                          getOffsetTop() + getOffsetBottom() + 10);
            }
        public Dimension getPreferredSize()
            {
                return isPreferredSizeSet() ? super.getPreferredSize()
                                            : new Dimension(getOffsetLeft() + getOffsetRight() + 200,
                                                            getOffsetTop() + getOffsetBottom() + 200);
            }

        /**
         * The child is captured first, because getOffsetBottom and calcChildPosition include its
         * height. The label measurements that follow depend on the limits and formats from
         * initialize.
         */
        private void cacheLayoutData()
            {
                child = (getComponentCount() > 0) ? getComponent(0) : null;

                // Must run before label sizing, since the labels depend on the derived limits and
                // tick counts.
                initialize();

                calcYDeviceLabelSizes();
                calcXDeviceLabelSizes();
                calcYLabelSizes();
                calcXLabelSizes();
            }

        /**
         * Width is rounded to the nearest pixel. Height is only the ascent above the baseline, so
         * descenders are not counted. The font render context comes from the component's current
         * Graphics.
         */
        private Dimension StringSize(final String str, final Font font)
            {
                final FontRenderContext fontRenderContext =
                    ((Graphics2D)getGraphics()).getFontRenderContext();

                final Rectangle2D bounds = font.getStringBounds(str, fontRenderContext);

                return new Dimension((int)(bounds.getWidth() + 0.5),
                                     (int)(-bounds.getY() + 0.5));
            }
        /**
         * A null device name leaves the size null; the offsets and positions then drop the name
         * and its gap.
         */
        private void calcYDeviceLabelSizes()
            {
                yDeviceLabelFont = getFont().deriveFont(yLabelFontSize);
                final String yName = getYName();

                yDeviceLabelSize = (yName  == null) ? null : StringSize(yName, yDeviceLabelFont);
            }
        private void calcXDeviceLabelSizes()
            {
                xDeviceLabelFont = getFont().deriveFont(xLabelFontSize);
                final String xName = getXName();

                xDeviceLabelSize = (xName == null) ? null : StringSize(xName, xDeviceLabelFont);
            }
        /**
         * Builds one label per major tick plus one. With -1.0..1.4, 6 ticks and "0.0#", the labels
         * run -1.0, -0.6, -0.2, 0.2, 0.6, 1.0, 1.4. The widest one sets the left margin.
         */
        private void calcYLabelSizes()
            {
                final NumberFormat format = getYFormat();

                yLabelFont = getFont().deriveFont(yFontSize);

                yLabelSizesMaxWidth = 0;

                yLabelSizes = new Dimension[getYNumMajorTicks() + 1];
                yLabels = new String[getYNumMajorTicks() + 1];

                for (int i = 0; i < yLabelSizes.length; i++)
                    {
                        // Label i is the value at fraction i/ticks of the range, from min to max.
                        yLabels[i] = format.format(((double)i / getYNumMajorTicks()) * (getYMax() - getYMin()) + getYMin());
                        yLabelSizes[i] = StringSize(yLabels[i], yLabelFont);

                        yLabelSizesMaxWidth = Math.max(yLabelSizesMaxWidth, yLabelSizes[i].width);
                    }
            }
        /**
         * Same as the y labels, but it keeps the tallest label, which sets the bottom margin.
         */
        private void calcXLabelSizes()
            {
                final NumberFormat format = getXFormat();

                xLabelFont = getFont().deriveFont(xFontSize);

                xLabelSizesMaxHeight = 0;

                xLabelSizes = new Dimension[getXNumMajorTicks() + 1];
                xLabels = new String[getXNumMajorTicks() + 1];

                for (int i = 0; i < xLabelSizes.length; i++)
                    {
                        xLabels[i] = format.format(((double)i / getXNumMajorTicks()) * (getXMax() - getXMin()) + getXMin());
                        xLabelSizes[i] = StringSize(xLabels[i], xLabelFont);

                        xLabelSizesMaxHeight = Math.max(xLabelSizesMaxHeight, xLabelSizes[i].height);
                    }
            }

        /**
         * With width 300 and left plus right offsets of 100, the free width is 200. The smaller of
         * that and the free height becomes the image side.
         */
        public void doLayout()
            {
                // The plot is a square that fits both free dimensions. It is never smaller than 1
                // pixel.
                final int size = Math.min(Math.max(getWidth() - (getOffsetLeft() + getOffsetRight()), 1),
                                          Math.max(getHeight() - (getOffsetTop() + getOffsetBottom()), 1));

                // The image size changes with the component, so the transform and all drawable
                // positions below are rebuilt too.
                image = (BufferedImage)createImage(size, size);

                // Maps device units to image pixels with y flipped, so yMin lands on the bottom
                // row. For a 200-pixel image over -4..5, x = -4 maps to 0 and x = 5 maps to 200.
                final double xFactor = (double)image.getWidth() / (getXMax() - getXMin());
                final double yFactor = (double)image.getHeight() / (getYMax() - getYMin());

                transform = new AffineTransform(xFactor, 0.0, 0.0, -yFactor,
                                                -xFactor * getXMin(),
                                                yFactor * getYMin() + image.getHeight());
                calcPositions();
                // A new image is blank, so the data must be painted again.
                newData = true;
            }

        /**
         * Every drawable is placed relative to the image's top-left corner. The frame runs from -1
         * to the image size on each axis, and the ticks are laid on it.
         */
        private void calcPositions()
            {
                // Rebuilt in full on each layout, because every position depends on the image
                // size.
                drawables.clear();

                // The frame sits one pixel outside the image on the left and top. It ends on the
                // image's last row and column.
                drawables.add(new Rectangle(-1, -1, image.getWidth() + 1, image.getHeight() + 1));

                if (doColorBar())
                    {
                        // Its left side lies on the frame's right column at the image width, and
                        // the gradient bands start one pixel to the right of it.
                        drawables.add(new Rectangle(image.getWidth(), -1, colorWidth, image.getHeight() + 1));

                        // Needs at least two colors. Each of the n bands fades from one color to
                        // the next, with colors[0] at the top.
                        final int n = colors.length - 1;

                        for (int c = 0; c < n; c++)
                            {
                                drawables.addFilled(new Rectangle2D.Double(image.getWidth() + 1, (double)(c * image.getHeight()) / n,
                                                                           colorWidth - 1, (double)image.getHeight() / n),
                                                    new GradientPaint(image.getWidth() + 1, (float)(c * image.getHeight()) / n,
                                                                      colors[c], image.getWidth() + 1, (float)((c + 1) * image.getHeight()) / n - 1,
                                                                      colors[c+1]));
                            }
                    }

                // Null when any center or radius is NaN; otherwise it is mapped to pixels and
                // drawn in the image foreground.
                final Shape circle = getCircle();

                if (circle != null)
                    drawables.add(transform.createTransformedShape(circle), getImageForeground());

                calcYLabelPositions();
                calcXLabelPositions();

                calcYMinorTickPositions();
                calcYMajorTickPositions();
                calcXMinorTickPositions();
                calcXMajorTickPositions();

                calcXDeviceLabelPosition();
                calcYDeviceLabelPosition();

                calcChildPosition();
            }
        /**
         * Each label is roughly centered on its tick, and the baseline is clamped so the labels
         * stay within the frame's height. With a 200-pixel image, 9 ticks and 10-pixel labels, the
         * bottom baseline is 200 (the frame line) and the top one is 9, so that text spans rows
         * -1..9.
         */
        private void calcYLabelPositions()
            {
                // Spacing spans the framed height, so tick 0 is on the bottom frame line and the
                // last tick is on the top one.
                final double delta = (image.getHeight() + 1.0) / getYNumMajorTicks();

                for (int i = 0; i < yLabelSizes.length; i++)
                    {
                        drawables.add(yLabels[i], -1.0 - yMajorTickLength - yLabelGap - yLabelSizes[i].width,
                                      Math.min(Math.max(image.getHeight() + 1 - i * delta + yLabelSizes[i].height / 2.0 - 1.0, yLabelSizes[i].height),
                                               image.getHeight() + 1) - 1.0,
                                      yLabelFont);
                     }
            }
        /**
         * Label i is centered under its tick at i*delta-1 and sits below the tick and xLabelGap.
         */
        private void calcXLabelPositions()
            {
                final double delta = (image.getWidth() + 1.0) / getXNumMajorTicks();

                for (int i = 0; i < xLabelSizes.length; i++)
                    {
                        drawables.add(xLabels[i],
                                      i * delta - xLabelSizes[i].width / 2 - 1.0,
                                      image.getHeight() + 1 + xMajorTickLength + xLabelGap + xLabelSizes[i].height,
                                      xLabelFont);
                    }
            }

        /**
         * Minor ticks are added before major ticks; the longer major ticks overlap them at shared
         * positions.
         */
        private void calcYMinorTickPositions()
            {
                // Tick i lies at row height-i*delta. Tick 0 lands on the bottom frame row at the
                // image height, and the last tick on the top frame row at -1. Ticks extend
                // leftward from the frame.
                final double delta = (image.getHeight() + 1.0) / getYNumMinorTicks();
                final int n = getYNumMinorTicks();

                for (int i = 0; i <= n; i++)
                    {
                        drawables.add(new Line2D.Double(-1.0,
                                                        image.getHeight() + 1 - i * delta - 1.0,
                                                        -1.0 - yMinorTickLength,
                                                        image.getHeight() + 1 - i * delta - 1.0));
                    }
            }
        /**
         * Same placement as the minor ticks, but longer and spaced per major tick, so every major
         * tick falls on a minor tick position when the minor count is a multiple of the major
         * count.
         */
        private void calcYMajorTickPositions()
            {
                final double delta = (image.getHeight() + 1.0) / getYNumMajorTicks();
                final int n = getYNumMajorTicks();

                for (int i = 0; i <= n; i++)
                    {
                        drawables.add(new Line2D.Double(-1.0,
                                                        image.getHeight() + 1 - i * delta - 1.0,
                                                        -1.0 - yMajorTickLength,
                                                        image.getHeight() + 1 - i * delta - 1.0));
                    }
            }
        /**
         * Tick i lies at column i*delta-1, from the left frame column at -1 to the right one at
         * the image width. Ticks hang down from just below the bottom frame row.
         */
        private void calcXMinorTickPositions()
            {
                final double delta = (image.getWidth() + 1.0) / getXNumMinorTicks();
                final int n = getXNumMinorTicks();

                for (int i = 0; i <= n; i++)
                    {
                        drawables.add(new Line2D.Double(i * delta - 1.0,
                                                        image.getHeight() + 1,
                                                        i * delta - 1.0,
                                                        image.getHeight() + 1 + xMinorTickLength));
                    }
            }
        /**
         * Major x ticks use the same spacing rule as the labels from calcXLabelPositions, so each
         * label is centered under its tick.
         */
        private void calcXMajorTickPositions()
            {
                final double delta = (image.getWidth() + 1.0) / getXNumMajorTicks();
                final int n = getXNumMajorTicks();

                for (int i = 0; i <= n; i++)
                    {
                        drawables.add(new Line2D.Double(i * delta - 1.0,
                                                        image.getHeight() + 1,
                                                        i * delta - 1.0,
                                                        image.getHeight() + 1 + xMajorTickLength));
                    }
            }
        /**
         * The baseline stacks the major tick, the label gap, the tallest tick label, the device
         * gap and the name's own ascent below the frame.
         */
        private void calcXDeviceLabelPosition()
            {
                // Placed below the tick labels and aligned to the plot's right edge.
                if (xDeviceLabelSize != null)
                    drawables.add(getXName(),
                                  image.getWidth() - xDeviceLabelSize.width,
                                  image.getHeight() + 1 + xMajorTickLength + xLabelGap + xLabelSizesMaxHeight + xDeviceLabelGap + xDeviceLabelSize.height,
                                  xDeviceLabelFont);
            }
        /**
         * The font is turned a quarter turn, so the text reads from bottom to top. The baseline
         * starting at y equal to the text width makes the name end at the plot's top edge. Glyphs
         * extend leftward from the baseline, which is why getOffsetLeft reserves the name's
         * height.
         */
        private void calcYDeviceLabelPosition()
            {
                if (yDeviceLabelSize != null)
                    drawables.add(getYName(),
                                  -1.0 - yMajorTickLength - yLabelGap - yLabelSizesMaxWidth - yDeviceLabelGap,
                                  yDeviceLabelSize.width,
                                  yDeviceLabelFont.deriveFont(new AffineTransform(0.0, -1.0,
                                                                                  1.0, 0.0,
                                                                                  0.0, 0.0)));
            }

        /**
         * These bounds are in component coordinates, so the offsets are added here. The child is
         * as wide as the image, at its preferred height, below the device name and sliderGap.
         */
        private void calcChildPosition()
            {
                if (child != null)
                    child.setBounds(getOffsetLeft(),
                                    getOffsetTop() + image.getHeight() + 1 + xMajorTickLength + xLabelGap + xLabelSizesMaxHeight + ((xDeviceLabelSize == null) ? 0 : xDeviceLabelSize.height + xDeviceLabelGap) + sliderGap,
                                    image.getWidth(),
                                    child.getPreferredSize().height);
            }

        /**
         * The y device name is rotated, so its text height adds to the width. These offsets must
         * match the positions computed in calcPositions.
         */
        private int getOffsetLeft()
            {
                // The final 1 makes room for the left frame column at -1. The other terms mirror
                // the horizontal stack that calcYLabelPositions and calcYDeviceLabelPosition place
                // left of the frame.
                return getInsets().left +
                       ((yDeviceLabelSize == null) ? 0 : yDeviceLabelSize.height + yDeviceLabelGap) +
                       yLabelSizesMaxWidth +
                       insets.left +
                       yLabelGap +
                       yMajorTickLength +
                       1;
            }
        /**
         * Only the top frame row needs room here, because the top y label is clamped to stay
         * within the frame height.
         */
        private int getOffsetTop()
            {
                return getInsets().top +
                    insets.top +
                    1;
            }
        /**
         * The 1 covers the right frame column at the image width. The color bar adds its full
         * width only when the subclass turns it on.
         */
        private int getOffsetRight()
            {
                return getInsets().right +
                    insets.right +
                    1 +
                    (doColorBar() ? colorWidth : 0);
            }
        /**
         * Mirrors the vertical stack in calcChildPosition: ticks, tick labels, device name, slider
         * and the bottom frame row.
         */
        private int getOffsetBottom()
            {
                return getInsets().bottom +
                    ((xDeviceLabelSize == null) ? 0 : xDeviceLabelSize.height + xDeviceLabelGap) +
                    ((child == null) ? 0 : child.getPreferredSize().height + sliderGap) +
                    xLabelSizesMaxHeight +
                    insets.bottom +
                    xLabelGap +
                    xMajorTickLength +
                    1;
            }

        /**
         * Read by both calcPositions and getOffsetRight, so its answer must not change between
         * measuring and laying out.
         */
        protected abstract boolean doColorBar();

        /**
         * Measures first and then lays out, so the margins used by doLayout already reflect the
         * new devices and labels.
         */
        protected void newControlFile()
            {
                cacheLayoutData();
                doLayout();

                // Set after doLayout, so no data is painted until points arrive.
                newData = false;
                repaint();
            }
        /**
         * Only flags and schedules a repaint. Several calls before one paint lead to a single
         * paintData.
         */
        protected void newPoints(final HistogramPoint[] points)
            {
                newData = true;
                repaint();
            }
        protected void stalePoints(final HistogramPoint[] points)
            {
                newData = true;
                repaint();
            }
        protected void redraw()
            {
                newData = true;
                repaint();
            }

        /**
         * Paints the data into getImage; paintComponent calls it only while newData is set, before
         * the image is drawn.
         */
        protected abstract void paintData();
    }
