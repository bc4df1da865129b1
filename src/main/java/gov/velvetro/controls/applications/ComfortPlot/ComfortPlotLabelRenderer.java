/*
 * Measures and paints text labels that may span several lines, be turned by any angle and carry a
 * background fill and border. Sizes come from the font's text metrics plus the cached border
 * insets. A non-zero rotation replaces the box with the bounding box of its four turned corners.
 * drawLabel uses both sizes and the alignment settings to offset the box from the anchor, turns
 * the graphics, paints the fill, the border and one TextLayout per line in the box's own
 * coordinates, then restores the caller's transform. Scratch arrays, a Dimension and a Rectangle
 * are reused across calls, so the next call overwrites what those paths return.
 */
package gov.velvetro.controls.applications.ComfortPlot;

import cern.jdve.LabelRenderer;
import cern.jdve.utils.AssertUtils;
import cern.jdve.utils.TextMetrics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class ComfortPlotLabelRenderer extends LabelRenderer
{

    /**
     * Defaults are a white background, a black foreground and a black one-pixel LineBorder, so
     * both insets start at 1 + 1 = 2. Text and vertical alignment stay 0, which the shift methods
     * treat as CENTER. The horizontal argument is stored as given and is checked only when a label
     * is drawn.
     */
    public ComfortPlotLabelRenderer(int horizontalAlignment)
    {
        this.horizontalAlignment = 0;
        verticalAlignment = 0;
        // One-element arrays reused by the single-line measuring and layout paths, so no array is
        // allocated per call; each call overwrites their contents.
        ONE_STRING_ARRAY = new String[1];
        ONE_LAYOUT_ARRAY = new TextLayout[1];
        insetsWidth = 0;
        insetsHeight = 0;
        // Scratch size that getWidth and getHeight hand to getSize, so its contents change with
        // every such call.
        DEFAULT_DIM = new Dimension();
        setHorizontalAlignment(horizontalAlignment);
        // The font has to be set here because setFont also loads textMetrics, which every size
        // method reads.
        setFont(UIManager.getFont("Label.font"));
        setForeground(Color.black);
        setBackground(Color.white);
        setBorder(new LineBorder(Color.black));
    }

    /**
     * Horizontal alignment 0 is CENTER in computeXShift.
     */
    public ComfortPlotLabelRenderer() { this(0); }
    
    public int getHorizontalAlignment()
    {
        return horizontalAlignment;
    }
    
    /**
     * Any int is accepted. Values other than 0, 2, 4, 10 and 11 (the SwingConstants numbers for
     * CENTER, LEFT, RIGHT, LEADING and TRAILING) make computeXShift throw
     * IllegalArgumentException, but only once drawLabel runs.
     */
    public void setHorizontalAlignment(int horizontalAlignment)
    {
        this.horizontalAlignment = horizontalAlignment;
    }
    
    public int getVerticalAlignment()
    {
        return verticalAlignment;
    }

    /**
     * Only 0 (CENTER), 1 (TOP) and 3 (BOTTOM) are handled by computeYShift; any other value fails
     * at draw time.
     */
    public void setVerticalAlignment(int verticalAlignment)
    {
        this.verticalAlignment = verticalAlignment;
    }
    
    public int getTextAlignment()
    {
        return textAlignment;
    }
    
    /**
     * Places each line inside the box using the same numbers as horizontal alignment;
     * computeXTextShift checks it once per drawn line.
     */
    public void setTextAlignment(int textAlignment)
    {
        this.textAlignment = textAlignment;
    }

    public Color getBackground()
    {
        return background;
    }

    /**
     * A null background makes drawLabel skip the fill.
     */
    public void setBackground(Color background)
    {
        this.background = background;
    }

    public Border getBorder()
    {
        return border;
    }

    /**
     * The insets are measured once here against a throwaway JLabel and cached, so the size methods
     * add them without asking the border again; a null border counts as zero. drawLabel, by
     * contrast, asks for the top inset again with the real parent component.
     */
    public void setBorder(Border border)
    {
        this.border = border;
        if(this.border != null)
        {
            Insets borderInsets = this.border.getBorderInsets(new JLabel());
            insetsWidth = borderInsets.left + borderInsets.right;
            insetsHeight = borderInsets.top + borderInsets.bottom;
        }
        else
        {
            insetsWidth = 0;
            insetsHeight = 0;
        }
    }

    public Font getFont()
    {
        return font;
    }

    /**
     * Keeps font and metrics in step: every width, height, ascent, descent and leading comes from
     * textMetrics, while the TextLayouts in drawLabel use the font itself.
     */
    public void setFont(Font font)
    {
        AssertUtils.notNull("font", font);
        this.font = font;
        textMetrics = TextMetrics.getMetrics(font);
    }

    public Color getForeground()
    {
        return foreground;
    }

    public void setForeground(Color foreground)
    {
        this.foreground = foreground;
    }

    public double getRotation()
    {
        return rotation;
    }

    /**
     * Folds any angle into [0, 360): -90 gives -90 % 360 = -90, then 360 - 90 = 270, and 450 gives
     * 90. The rotation transform and its scratch buffers are built only here. This is also the
     * only place rotation can become non-zero, so the rotated branches that use them never run
     * before it.
     */
    public void setRotation(double rotation)
    {
        this.rotation = rotation;
        absoluteRotation = this.rotation % 360D;
        if(absoluteRotation < 0.0D)
            absoluteRotation = 360D + absoluteRotation;
        // Measuring turns by the positive angle while drawLabel turns by the negative one; a
        // rectangle's bounding box, w·|cos| + h·|sin| by h·|cos| + w·|sin|, is the same size
        // either way, up to pixel rounding.
        affineTransform = AffineTransform.getRotateInstance(Math.toRadians(getAbsoluteRotation()));
        transformPoints = new double[8];
        transformRect = new Rectangle();
    }

    /**
     * The cheap path, one metrics width plus insets, serves only single-line text that is not
     * measured rotated. A newline or a real rotation goes through getSize and reuses DEFAULT_DIM.
     */
    public int getWidth(String text, boolean rotated)
    {
        if(isEmpty(text))
            return 0;
        // Reads as (rotated && rotation != 0) || has a newline, so multi-line text takes the full
        // path even when rotated is false.
        if(rotated && rotation != 0.0D || text.indexOf('\n') >= 0)
            return getSize(text, rotated, DEFAULT_DIM).width;
        else
            return textMetrics.getWidth(text) + insetsWidth;
    }

    /**
     * Mirrors getWidth; a single unrotated line is one metrics height plus the vertical insets,
     * for example 15 + 2 = 17.
     */
    public int getHeight(String text, boolean rotated)
    {
        if(isEmpty(text))
            return 0;
        if(rotated && rotation != 0.0D || text.indexOf('\n') >= 0)
            return getSize(text, rotated, DEFAULT_DIM).height;
        else
            return textMetrics.getHeight() + insetsHeight;
    }
    
    /**
     * Fills dimOut, or a new Dimension if it is null, with the unrotated box. If asked and the
     * rotation is non-zero, it then overwrites that object with the rotated bounding box. For
     * empty text a fresh 0×0 Dimension comes back instead of dimOut.
     */
    public Dimension getSize(String text, boolean rotated, Dimension dimOut)
    {
        dimOut = getSize(text, dimOut);
        if(rotated && rotation != 0.0D)
            return transform(dimOut);
        else
            return dimOut;
    }

    public int getAscent()
    {
        return textMetrics.getAscent();
    }

    public int getDescent()
    {
        return textMetrics.getDescent();
    }

    public int getLeading()
    {
        return textMetrics.getLeading();
    }

    /**
     * (xPos, yPos) is the anchor the alignments refer to. The box's top-left corner is moved to
     * the computed offset from it and the graphics are turned there. The fill, border and text are
     * then painted in the box's unrotated coordinates, so none of them need rotated maths.
     */
    public void drawLabel(Graphics2D g2d, JComponent parent, String text, int xPos, 
                          int yPos)
    {
        if(isEmpty(text))
            return;
        TextLayout layouts[] = createLayouts(text);
        // Passing null makes getSize allocate, so these two sizes share no object with each other
        // or with DEFAULT_DIM.
        Dimension normal = getSize(text, false, null);
        Dimension rotated = getSize(text, true, null);
        // getTransform returns a copy, so keeping it lets the method put the caller's transform
        // back at the end.
        AffineTransform oldTransform = g2d.getTransform();
        AffineTransform newTransform = new AffineTransform();
        newTransform.translate(xPos + computeXShift(normal, rotated), yPos + computeYShift(normal, rotated));
        // In Java2D a negative angle turns counterclockwise on screen, because the y axis points
        // down.
        if(rotation != 0.0D)
            newTransform.rotate(Math.toRadians(-getAbsoluteRotation()));
        g2d.transform(newTransform);
        if(background != null)
        {
            g2d.setColor(getBackground());
            g2d.fillRect(0, 0, normal.width, normal.height);
        }
        int yPosLocal = 0;
        if(border != null)
        {
            border.paintBorder(parent, g2d, 0, 0, normal.width + 1, normal.height);
            // Text starts below the border's top inset, so the first line clears the border.
            yPosLocal = border.getBorderInsets(parent).top;
        }
        g2d.setColor(getForeground());
        
        for(int i = 0; i < layouts.length; i++)
        {
            // The baseline moves down by the ascent. After drawing, it moves down by the descent
            // plus half the leading.
            yPosLocal += (int)layouts[i].getAscent();
            // Each line is placed by its own advance, so lines of different lengths are aligned
            // one by one within the shared box width.
            layouts[i].draw(g2d, computeXTextShift(normal.width, (int)layouts[i].getAdvance()), yPosLocal);
            yPosLocal += (int)layouts[i].getDescent() + layouts[i].getLeading() / 2F;
        }
        
        if(oldTransform != null)
            g2d.setTransform(oldTransform);
    }

    double getAbsoluteRotation()
    {
        return absoluteRotation;
    }
    
    /**
     * Multi-line text is split; a single line goes through the shared one-element array.
     * String.split drops trailing empty strings, so "a\n" measures as one line.
     */
    private Dimension getSize(String text, Dimension dim)
    {
        if(isEmpty(text))
            return new Dimension(0, 0);
        if(text.indexOf('\n') >= 0)
            return getSize(text.split("\n"), dim);
        else
        {
            ONE_STRING_ARRAY[0] = text;
            return getSize(ONE_STRING_ARRAY, dim);
        }
    }
    
    /**
     * When dim is given it is written in place and returned.
     */
    private Dimension getSize(String text[], Dimension dim)
    {
        if(dim == null)
            dim = new Dimension();
        // The height is the line count times the metric height, plus the border insets.
        // For example, 3 lines of 15 with insets of 2 give 45 + 2 = 47. The width is the
        // widest line plus the border insets.
        dim.height = text.length * textMetrics.getHeight();
        dim.width = 0;
        for(int x = 0; x < text.length; x++)
            dim.width = Math.max(dim.width, textMetrics.getWidth(text[x]));

        dim.height += insetsHeight;
        dim.width += insetsWidth;
        return dim;
    }

    /**
     * With box width 52 and advance 40, CENTER gives (52 - 40) / 2 + 1 = 7, LEFT gives 1 and RIGHT
     * gives 52 - 40 - 1 = 11. Each keeps one pixel from the box edge.
     */
    private int computeXTextShift(int boxWidth, int textAdvance) {
        switch (textAlignment) {
        case 0: // CENTER
            return (boxWidth - textAdvance) / 2 + 1;
        case 2: // LEFT
        case 10: // LEADING
            return 1;
        case 4: // RIGHT
        case 11: // TRAILING
            return boxWidth - textAdvance - 1;
        }
        throw new IllegalArgumentException("Incorrect text alignment!");
    }

    /**
     * Returns how far from xPos the box's top-left corner must sit so the turned box lines up as
     * asked. The cases split by the quadrant of absoluteRotation because, with drawLabel turning
     * by the negative angle, a different part of the box ends up leftmost in each quadrant.
     */
    private int computeXShift(Dimension normal, Dimension rotated)
    {
        // From 0 to 90 degrees the corner is the leftmost point of the turned box, so LEFT needs
        // no shift and RIGHT moves by the whole rotated width. At 0 with width 52, CENTER gives
        // -26.
        if(absoluteRotation >= 0.0D && absoluteRotation <= 90D)
        {
            switch(horizontalAlignment)
            {
            case 0: // CENTER
                return -rotated.width / 2;

            case 2: // LEFT
            case 10: // LEADING
                return 0;

            case 4: // RIGHT
            case 11: // TRAILING
                return -rotated.width;
            }
            throw new IllegalArgumentException("Incorrect label alignment!");
        }
        // From 180 to 270 the corner is the rightmost point, so the roles swap: RIGHT needs no
        // shift and LEFT moves by the whole width.
        if(absoluteRotation >= 180D && absoluteRotation <= 270D)
        {
            switch(horizontalAlignment)
            {
            case 0: // CENTER
                return rotated.width / 2;

            case 2: // LEFT
            case 10: // LEADING
                return rotated.width;

            case 4: // RIGHT
            case 11: // TRAILING
                return 0;
            }
            throw new IllegalArgumentException("Incorrect label alignment!");
        }
        // Between 90 and 180 each case subtracts normal.height times cos(angle - 90), which equals
        // normal.height times sin(angle).
        if(absoluteRotation > 90D && absoluteRotation < 180D)
        {
            switch(horizontalAlignment)
            {
            case 0: // CENTER
                return rotated.width / 2 - (int)((double)normal.height * Math.cos(Math.toRadians(absoluteRotation - 90D)));

            case 2: // LEFT
            case 10: // LEADING
                return -1 * (int)((double)normal.height * Math.cos(Math.toRadians(absoluteRotation - 90D)));

            case 4: // RIGHT
            case 11: // TRAILING
                return rotated.width - (int)((double)normal.height * Math.cos(Math.toRadians(absoluteRotation - 90D)));
            }
            throw new IllegalArgumentException("Incorrect label alignment!");
        }
        // Above 270 the leftmost point is the corner at (0, height), normal.height·cos(angle -
        // 270) left of the origin, so LEFT moves right by that much. At 300 with height 20 that is
        // 20·cos 30° ≈ 17.3, cast to 17.
        switch(horizontalAlignment)
        {
        case 0: // CENTER
            return -1 * (rotated.width / 2 - (int)((double)normal.height * Math.cos(Math.toRadians(absoluteRotation - 270D))));

        case 2: // LEFT
        case 10: // LEADING
            return (int)((double)normal.height * Math.cos(Math.toRadians(absoluteRotation - 270D)));

        case 4: // RIGHT
        case 11: // TRAILING
            return -1 * (rotated.width - (int)((double)normal.height * Math.cos(Math.toRadians(absoluteRotation - 270D))));
        }
        throw new IllegalArgumentException("Incorrect label alignment!");
    }

    /**
     * Vertical counterpart, split by quadrant in the same way; 0 degrees gets its own case that
     * uses only the plain box height.
     */
    private int computeYShift(Dimension normal, Dimension rotated)
    {
        if(absoluteRotation == 0.0D)
        {
            switch(verticalAlignment)
            {
            case 0: // CENTER
                return -normal.height / 2;

            case 1: // TOP
                return 0;

            case 3: // BOTTOM
                return -normal.height;
            }
            throw new IllegalArgumentException("Incorrect label alignment!");
        }
        // In (0, 90] the bottom lies normal.height·cos(angle) below the corner, so BOTTOM shifts
        // up by that and TOP shifts down by the rest of the rotated height. At 90 cos is 0, so
        // BOTTOM gives 0 and TOP the full rotated height.
        if(absoluteRotation > 0.0D && absoluteRotation <= 90D)
        {
            switch(verticalAlignment)
            {
            case 0: // CENTER
                return (int)((double)(rotated.height / 2) - (double)normal.height * Math.cos(Math.toRadians(absoluteRotation)));

            case 1: // TOP
                return (int)((double)rotated.height - (double)normal.height * Math.cos(Math.toRadians(absoluteRotation)));

            case 3: // BOTTOM
                return (int)(-(double)normal.height * Math.cos(Math.toRadians(absoluteRotation)));
            }
            throw new IllegalArgumentException("Incorrect label alignment!");
        }
        // In [180, 270] the top lies normal.height·|cos(angle)| above the corner, which is the
        // amount TOP returns.
        if(absoluteRotation >= 180D && absoluteRotation <= 270D)
        {
            switch(verticalAlignment)
            {
            case 0: // CENTER
                return -1 * (int)(rotated.height / 2 - (double)normal.height * Math.cos(Math.toRadians(absoluteRotation - 180D)));

            case 1: // TOP
                return (int)((double)normal.height * Math.cos(Math.toRadians(absoluteRotation - 180D)));

            case 3: // BOTTOM
                return -1 * (int)((double)rotated.height - (double)normal.height * Math.cos(Math.toRadians(absoluteRotation - 180D)));
            }
            throw new IllegalArgumentException("Incorrect label alignment!");
        }
        // Between 90 and 180 the corner is the lowest point, so BOTTOM needs no shift.
        if(absoluteRotation > 90D && absoluteRotation < 180D)
        {
            switch(verticalAlignment)
            {
            case 0: // CENTER
                return rotated.height / 2;

            case 1: // TOP
                return rotated.height;

            case 3: // BOTTOM
                return 0;
            }
            throw new IllegalArgumentException("Incorrect label alignment!");
        }
        // Above 270 the corner is the highest point, so TOP needs no shift.
        switch(verticalAlignment)
        {
        case 0: // CENTER
            return -rotated.height / 2;

        case 1: // TOP
            return 0;

        case 3: // BOTTOM
            return -rotated.height;
        }
        throw new IllegalArgumentException("Incorrect label alignment!");
    }

    /**
     * Computes (w·cos + h·sin) / 2 - h·sin. The 0 and 90 degree returns, w/2 and -h/2, are what
     * that formula gives there, without sin and cos rounding; width 40 and height 20 give 20 at 0
     * and -10 at 90.
     */
    int getXDiff(int width, int height)
    {
        if(absoluteRotation == 0.0D)
            return width / 2;
        if(absoluteRotation == 90D)
            return -height / 2;
        double radians = Math.toRadians(absoluteRotation);
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        return (int)(((double)width * cos + (double)height * sin) / 2D - (double)height * sin);
    }

    /**
     * Piecewise by quadrant: w·sin + h·cos below 90, w·sin up to 180, 0 from just above 180
     * through 270, and h·cos above 270. The 0 and 90 returns match the first two formulas there;
     * 40×20 gives 20 at 0 and 40 at 90.
     */
    int getYDiff(int width, int height)
    {
        if(absoluteRotation == 0.0D)
            return height;
        if(absoluteRotation == 90D)
            return width;
        if(absoluteRotation > 180D && absoluteRotation <= 270D)
            return 0;
        double radians = Math.toRadians(absoluteRotation);
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        if(absoluteRotation < 90D)
            return (int)((double)width * sin + (double)height * cos);
        if(absoluteRotation <= 180D)
            return (int)((double)width * sin);
        else
            return (int)((double)height * cos);
    }
    
    private String[] breakString(String text)
    {
        if(isEmpty(text))
            return new String[0];
        else
            return text.split("\n");
    }

    /**
     * A single line comes back in the shared one-element array, so the next single-line call
     * overwrites it and callers must not keep it.
     */
    private TextLayout[] createLayouts(String text)
    {
        if(isEmpty(text))
            return new TextLayout[0];
        if(text == null || text.length() == 0)
            text = "-";
        if(text.indexOf('\n') >= 0)
        {
            return createLayouts(breakString(text));
        } else
        {
            ONE_LAYOUT_ARRAY[0] = new TextLayout(text, getFont(), FRC);
            return ONE_LAYOUT_ARRAY;
        }
    }
    
    /**
     * Empty lines, such as the middle of "a\n\nb", become one space because TextLayout rejects an
     * empty string. The space still takes up a line, just as getSize counts it.
     */
    private TextLayout[] createLayouts(String text[])
    {
        TextLayout ret[] = new TextLayout[text.length];
        for(int i = 0; i < text.length; i++)
            ret[i] = new TextLayout(text[i].length() <= 0 ? " " : text[i], getFont(), FRC);

        return ret;
    }

    /**
     * Turns the four corners by affineTransform and writes their axis-aligned bounding box back
     * into dimIn. The box starts as a 1×1 cell at the first corner, which rotation leaves at (0,
     * 0), and Rectangle rounds outward, so every result is at least 1×1. For example, 40×20 at 180
     * degrees spans x -40..1 and y -20..1, giving 41×21.
     */
    private Dimension transform(Dimension dimIn)
    {
        transformPoints[0] = 0.0D;
        transformPoints[1] = 0.0D;
        transformPoints[2] = dimIn.width;
        transformPoints[3] = 0.0D;
        transformPoints[4] = dimIn.width;
        transformPoints[5] = dimIn.height;
        transformPoints[6] = 0.0D;
        transformPoints[7] = dimIn.height;
        affineTransform.transform(transformPoints, 0, transformPoints, 0, 4);
        transformRect.setRect(0.0D, 0.0D, 0.0D, 0.0D);
        transformRect.x = (int)Math.ceil(transformPoints[0]);
        transformRect.y = (int)Math.ceil(transformPoints[1]);
        transformRect.height = 1;
        transformRect.width = 1;
        transformRect.add(transformPoints[2], transformPoints[3]);
        transformRect.add(transformPoints[4], transformPoints[5]);
        transformRect.add(transformPoints[6], transformPoints[7]);
        dimIn.width = transformRect.width;
        dimIn.height = transformRect.height;
        return dimIn;
    }

    private static boolean isEmpty(String str)
    {
        return str == null || str.length() == 0;
    }

    /**
     * One context shared by all instances: identity transform, antialiased and no fractional
     * metrics. Lines are laid out with it rather than with the target Graphics2D's own context.
     */
    private static final FontRenderContext FRC;
    private Font font;
    private Color foreground;
    private Color background;
    private Border border;
    /**
     * Kept as given; only its non-zero test decides whether rotated paths run.
     */
    private double rotation;
    /**
     * Rotation folded into [0, 360); the shift and diff methods branch on this value, not on
     * rotation.
     */
    private double absoluteRotation;
    private int textAlignment;
    private int horizontalAlignment;
    private int verticalAlignment;
    private final String ONE_STRING_ARRAY[];
    private final TextLayout ONE_LAYOUT_ARRAY[];
    private int insetsWidth;
    private int insetsHeight;
    private TextMetrics textMetrics;
    private final Dimension DEFAULT_DIM;
    /**
     * Built by setRotation, together with the two scratch buffers below; all three are null until
     * then.
     */
    private AffineTransform affineTransform;
    private double transformPoints[];
    private Rectangle transformRect;

    static 
    {
        FRC = new FontRenderContext(null, true, false);
    }
}
