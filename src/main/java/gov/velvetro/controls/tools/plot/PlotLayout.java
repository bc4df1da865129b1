/*
 * Lays out a container holding one plot panel and its text pieces: name labels in grids above the
 * plot's left and right edges, y-axis labels beside the plot at a fractional height, x-axis labels
 * below it at a fractional width, and a units stack past its lower-right corner. Each added
 * component's constraint is cloned, bound to the component and filed into a list for its kind. The
 * first size query or layout after any change runs doLayout, which builds Blocks that place
 * constraints around an anchor, shifts them to absolute positions and caches the three sizes.
 * layoutContainer then copies each constraint's bounds onto its component.
 */
package gov.velvetro.controls.tools.plot;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class PlotLayout implements LayoutManager2, SideConstants, Serializable
{
    static final long serialVersionUID = 4962149224125024411L; 

    /**
     * Bucket width for axis positions: labels whose positions fall in the same 0.001-wide
     * interval, such as 0.4561 and 0.4569, are stacked into one block.
     */
    public static final double MIN_EPSILON = 0.001;

    /**
     * Every constraint in add order; layoutContainer walks this list, while the per-kind lists
     * below hold the same objects for doLayout.
     */
    private final List<PlotLayoutConstraint> children = new ArrayList<PlotLayoutConstraint>();
    private final Dimension preferredSize = new Dimension();
    private final Dimension minimumSize = new Dimension();
    private final Dimension maximumSize = new Dimension();
    /**
     * Set by each change to constraints or settings and by invalidateLayout; cleared by doLayout
     * so later size queries reuse the cached results.
     */
    private boolean stale = true;
    /**
     * Constraint of the plot area; doLayout casts its child to PlotPanel. A later panel constraint
     * replaces this reference, though the earlier one stays in children.
     */
    private PlotLayoutConstraintPanel plotPanel = null;
    /**
     * Names and y-labels whose position is LEFT go to the left lists; any other position goes to
     * the right ones.
     */
    private final List<PlotLayoutConstraint> leftNamesList = new ArrayList<PlotLayoutConstraint>();
    private final List<PlotLayoutConstraint> rightNamesList = new ArrayList<PlotLayoutConstraint>();
    private final List<PlotLayoutConstraint> leftYLabelsList = new ArrayList<PlotLayoutConstraint>();
    private final List<PlotLayoutConstraint> rightYLabelsList = new ArrayList<PlotLayoutConstraint>();
    private final List<PlotLayoutConstraint> xLabelsList = new ArrayList<PlotLayoutConstraint>();
    private final List<PlotLayoutConstraint> unitsList = new ArrayList<PlotLayoutConstraint>();

    /**
     * Maximum rows in a name or y-label grid; columns are added as needed, e.g. five names with
     * height 2 give three columns.
     */
    private int stackHeight = 2;
    /**
     * How many name columns sit over the plot rather than beside it, counted from the columns
     * nearest the plot's centre.
     */
    private int nameColumns = 2;

    /**
     * Gap in pixels between the plot and each block around it, added to an offset only when that
     * offset is non-zero; it is also the margin on each container edge.
     */
    private static final int SEPARATION = 5;
    /**
     * Used as the leading term of each size sum, where it equals the two SEPARATION margins, and
     * as the smallest plot dimension in the minimum size.
     */
    private static final int MIN_PANEL_SIZE = 10;

    public void setStackHeight(int h)
    {
        if ( h < 1 ) throw new IllegalArgumentException("Stack height less than one");
        stackHeight = h;
        setInvalid(true);
    }

    public void setNameColumns(int n)
    {
        // Zero is allowed and puts every name column beside the plot.
        if ( n < 0 ) throw new IllegalArgumentException("# columns less than zero");
        nameColumns = n;
        setInvalid(true);
    }

    public int getStackHeight()
    {
        return stackHeight;
    }

    public int getNameColumns()
    {
        return nameColumns;
    }

    @Override
    @Deprecated
    public void addLayoutComponent(final String name, final Component component)
    {
        // A string key cannot carry a PlotLayoutConstraint, so this form of add is refused.
        throw new UnsupportedOperationException("Use addLayoutComponent(Component, Object): " + name);
    }

    @Override
    public void addLayoutComponent(final Component component, final Object layoutKey)
    {
        if ( !(layoutKey instanceof PlotLayoutConstraint) )
            throw new IllegalArgumentException("invalid layout key " + layoutKey);

        setInvalid(true);
    
        // The layout stores the clone, giving it the child and a fresh Rectangle that doLayout
        // later fills in.
        PlotLayoutConstraint constraint = (PlotLayoutConstraint)((PlotLayoutConstraint)layoutKey).clone();
        constraint.setChild(component);
        constraint.setBounds(new Rectangle());
        children.add(constraint);

        // Routes the constraint to the list doLayout reads for its kind.
        if ( constraint instanceof PlotLayoutConstraintPanel ) 
            plotPanel = (PlotLayoutConstraintPanel)constraint;
        else if ( constraint instanceof PlotLayoutConstraintName ) 
        {
            if ( ((PlotLayoutConstraintName)constraint).getPosition() == LEFT )
                leftNamesList.add(constraint);
            else
                rightNamesList.add(constraint);
        }
        else if ( constraint instanceof PlotLayoutConstraintYLabel )
        {
            if ( ((PlotLayoutConstraintYLabel)constraint).getPosition() == LEFT )
                leftYLabelsList.add(constraint);
            else
                rightYLabelsList.add(constraint);
        }
        else if ( constraint instanceof PlotLayoutConstraintXLabel ) 
            xLabelsList.add(constraint);
        else if ( constraint instanceof PlotLayoutConstraintUnits )
            unitsList.add(constraint);
        else
            throw new IllegalArgumentException("invalid layout key " + layoutKey);
    }

    @Override
    public void removeLayoutComponent(final Component component)
    {
        setInvalid(true);

        // Matches by component identity, so every constraint registered for this component is
        // dropped from each list.
        for ( final Iterator<PlotLayoutConstraint> it = children.iterator() ; it.hasNext() ; )
            if ( it.next().getChild() == component ) it.remove();

        for ( final Iterator<PlotLayoutConstraint> it = leftNamesList.iterator() ; it.hasNext() ; )
            if ( it.next().getChild() == component ) it.remove();

        for ( final Iterator<PlotLayoutConstraint> it = rightNamesList.iterator() ; it.hasNext() ; )
            if ( it.next().getChild() == component ) it.remove();

        for ( final Iterator<PlotLayoutConstraint> it = leftYLabelsList.iterator() ; it.hasNext() ; )
            if ( it.next().getChild() == component ) it.remove();

        for ( final Iterator<PlotLayoutConstraint> it = rightYLabelsList.iterator() ; it.hasNext() ; )
            if ( it.next().getChild() == component ) it.remove();

        for ( final Iterator<PlotLayoutConstraint> it = xLabelsList.iterator() ; it.hasNext() ; )
            if ( it.next().getChild() == component ) it.remove();

        for ( final Iterator<PlotLayoutConstraint> it = unitsList.iterator() ; it.hasNext() ; )
            if ( it.next().getChild() == component ) it.remove();

        if ( plotPanel != null && component == plotPanel.getChild() ) plotPanel = null;
    }

    @Override
    public Dimension preferredLayoutSize(final Container container)
    {
        if ( isInvalid() ) doLayout(container);

        // Returns a new Dimension so callers cannot change the cached size.
        return new Dimension(preferredSize.width, preferredSize.height);
    }

    @Override
    public Dimension minimumLayoutSize(final Container container)
    {
        if ( isInvalid() ) doLayout(container);

        return new Dimension(minimumSize.width, minimumSize.height);
    }

    @Override
    public Dimension maximumLayoutSize(final Container container)
    {
        if ( isInvalid() ) doLayout(container);

        return new Dimension(maximumSize.width, maximumSize.height);
    }

    @Override
    public float getLayoutAlignmentX(final Container container)
    {
        return 0.5F;
    }

    @Override
    public float getLayoutAlignmentY(final Container container)
    {
        return 0.5F;
    }

    @Override
    public void invalidateLayout(final Container container)
    {
        setInvalid(true);
    }

    private void setInvalid(final boolean state)
    {
        stale = state;
    }

    private boolean isInvalid()
    {
        return stale;
    }

    @Override
    public void layoutContainer(final Container container)
    {
        // Bounds depend on the container's current width and height, so a resize must reach
        // invalidateLayout before this runs; Container.invalidate does that for a LayoutManager2.
        if ( isInvalid() ) doLayout(container);

        for ( final PlotLayoutConstraint constraint : children )
            constraint.getChild().setBounds(constraint.getBounds());
    }

    private void doLayout(final Container container)
    {
        // Marks the cached sizes and bounds current; the next change to settings or components
        // sets the flag again.
        setInvalid(false);

        int left, top, right, bottom, overflow;
        int plotWidth, plotHeight, labelsWidth, unitsWidth;
        int plotX, plotY;

        int topNameHeight;
        int leftYLabelWidth, leftAxisOffset, leftAxisHeight;
        int rightAxisOffset, rightAxisHeight;
        int ylabelRightWidth, unitsHeight, unitsYOffset;
        int xlabelHeight, bottomXLabelOffset;


        /*
         * Set the preferred sizes.
         */          
        for ( final PlotLayoutConstraint constraint : children )
            constraint.setPreferredSize(constraint.getChild().getPreferredSize());

        /* 
         * Build all of the block arrays
         */          
        final Block leftNames = new LeftNameBlock(leftNamesList, stackHeight, nameColumns);
        // These block constructors read the preferred sizes copied just above, so that copy must
        // come first; each writes relative coordinates into its constraints' bounds.
        final Block rightNames = new RightNameBlock(rightNamesList, stackHeight, nameColumns);
        // Y-labels are grouped by axis position, one block per group.
        final Block[] leftAxisBlocks = sortLeftAxisBlocks(leftYLabelsList, stackHeight);
        final Block[] rightAxisBlocks = sortRightAxisBlocks(rightYLabelsList, stackHeight);
        final Block[] xAxisBlocks = sortXAxisBlocks(xLabelsList);
        final Block units = new UnitsBlock(unitsList);

        if ( plotPanel == null ) {
            overflow = top = bottom = left = right = 0;
        } else {
            // The plot's overflow width plus its insets form inner margins; axis labels are placed
            // within the plot size minus these margins.
            overflow = ((PlotPanel)plotPanel.getChild()).getOverflowWidth();
            final Insets insets = ((PlotPanel)plotPanel.getChild()).getInsets();
            top = overflow + insets.top;
            bottom = overflow + insets.bottom;
            left = overflow + insets.left;
            right = overflow + insets.right;
        }

        
        /*
         * Get sizes from blocks
         */          
        leftAxisOffset = 0;
        // Height needed for all left-axis blocks stacked without overlap, plus the inner margins;
        // the widest left extent becomes the left-axis column width.
        leftAxisHeight = top + bottom;
        for ( int i = 0 ; i < leftAxisBlocks.length ; i++ ) {
            leftAxisOffset = Math.max(leftAxisOffset, leftAxisBlocks[i].getLeftOffset());
            leftAxisHeight += leftAxisBlocks[i].getTotalHeight();
        }
        // The 5 px gap is added only when there is something to separate from the plot.
        if ( leftAxisOffset > 0 ) leftAxisOffset += SEPARATION;

        rightAxisOffset = 0;
        rightAxisHeight = top + bottom;
        for ( int i = 0 ; i < rightAxisBlocks.length ; i++ ) {
            rightAxisOffset = Math.max(rightAxisOffset, rightAxisBlocks[i].getRightOffset());
            rightAxisHeight += rightAxisBlocks[i].getTotalHeight();
        }
        if ( rightAxisOffset > 0 ) rightAxisOffset += SEPARATION;

        bottomXLabelOffset = 0;
        // Same for x-labels, summing block widths along the bottom.
        int xlabelWidth = left + right;
        for ( int i = 0 ; i < xAxisBlocks.length ; i++ ) {
            bottomXLabelOffset = Math.max(bottomXLabelOffset, xAxisBlocks[i].getBottomOffset());
            xlabelWidth += xAxisBlocks[i].getTotalWidth();
        }
        if ( bottomXLabelOffset > 0 ) bottomXLabelOffset += SEPARATION;

        // The units stack adds its full width to the right column and its height to the bottom
        // row.
        ylabelRightWidth = units.getRightOffset();      
        if ( ylabelRightWidth > 0 ) ylabelRightWidth += SEPARATION;
        unitsYOffset = units.getBottomOffset();
        if ( unitsYOffset > 0 ) unitsYOffset += SEPARATION;

        // The left column must hold whichever is wider: names hanging left of the plot or
        // left-axis labels.
        leftYLabelWidth = Math.max(leftNames.getLeftOffset(), leftAxisOffset);
        unitsWidth = Math.max(ylabelRightWidth, 
            Math.max(rightNames.getRightOffset(), rightAxisOffset));
        // The plot must fit the x-label blocks side by side, and the parts of left and right names
        // that sit over it with 20 px between them.
        labelsWidth = Math.max(xlabelWidth, leftNames.getRightOffset() + rightNames.getLeftOffset() + 20);
        topNameHeight = Math.max(leftNames.getTopOffset(), rightNames.getTopOffset());
        if ( topNameHeight > 0 ) topNameHeight += SEPARATION;

        xlabelHeight = Math.max(unitsYOffset, bottomXLabelOffset);
        // unitsHeight holds the taller of the two y-axis stacks and becomes the floor on plot
        // height.
        unitsHeight = Math.max(leftAxisHeight, rightAxisHeight);

        /*
         * Fill in overall sizes for the container
         */  
        minimumSize.width = MIN_PANEL_SIZE + leftYLabelWidth + unitsWidth + 
            Math.max(MIN_PANEL_SIZE, labelsWidth);
        // Each size is the 10 px of margins, the side columns and a plot area of at least 10
        // (minimum) or 300 by 200 (preferred). E.g. left column 40, right column 30, labelsWidth
        // 120: minimum width 10+40+30+120 = 200, preferred 10+40+30+300 = 380.
        preferredSize.width = MIN_PANEL_SIZE + leftYLabelWidth + unitsWidth +
            Math.max(300, labelsWidth);
        maximumSize.width = Integer.MAX_VALUE;
        minimumSize.height = MIN_PANEL_SIZE + topNameHeight + xlabelHeight +
            Math.max(MIN_PANEL_SIZE, unitsHeight);
        preferredSize.height = MIN_PANEL_SIZE + topNameHeight + xlabelHeight +
            Math.max(200, unitsHeight);
        maximumSize.height = Integer.MAX_VALUE;

        /*
         * Get the actual container sizes for the panel and position the name blocks
         */
        plotX = SEPARATION + leftYLabelWidth;
        plotY = SEPARATION + topNameHeight;
        // The plot fills what the container leaves after the margins and side columns; the
        // container's own insets are not subtracted. With width 400, left 40, right 30: plotX =
        // 45, plotWidth = 400-5-30-45 = 320.
        plotWidth = container.getWidth() - SEPARATION - unitsWidth - plotX;
        plotHeight = container.getHeight() - SEPARATION - xlabelHeight - plotY;
        if ( plotPanel != null ) {
            plotPanel.getBounds().x = plotX;
            plotPanel.getBounds().y = plotY;
            plotPanel.getBounds().width = plotWidth;
            plotPanel.getBounds().height = plotHeight;
        }

        // Name blocks are anchored 5 px above the plot, the left one at its left edge and the
        // right one at its right edge; each block's horizontal offset decides how far it hangs
        // outside.
        leftNames.setAbsolutePosition(plotX, plotY - SEPARATION);
        rightNames.setAbsolutePosition(plotX + plotWidth, plotY - SEPARATION);

        for ( int i = 0 ; i < leftAxisBlocks.length ; i++ ) {
            // Position 1 maps to the top of the inner area and 0 to its bottom. E.g. inner height
            // 200 with top = bottom = 10 and position 0.25: ypos = 150, anchor y = plotY + 160.
            int ypos = (int)((1.0 - leftAxisBlocks[i].getAxisPosition()) * (plotHeight - top - bottom));
            // The clamps keep the block within the plot's full height; at position 1.0 with a top
            // offset of 16, ypos 0 gives 0 - 16 < -10, so ypos becomes 6 and the block's top lands
            // on plotY.
            if ( ypos - leftAxisBlocks[i].getTopOffset() < -top) 
                ypos = leftAxisBlocks[i].getTopOffset() - top;
            if ( ypos + leftAxisBlocks[i].getBottomOffset() > plotHeight - bottom ) 
                ypos = plotHeight - bottom - leftAxisBlocks[i].getBottomOffset();
            // Anchored 5 px left of the plot; AxisLeftBlock right-aligns its labels to this point
            // and centres them vertically.
            leftAxisBlocks[i].setAbsolutePosition(plotX - SEPARATION, plotY + top + ypos);
        }

        for ( int i = 0 ; i < rightAxisBlocks.length ; i++ ) {
            // Mirrors the left side, anchored 5 px right of the plot.
            int ypos = (int)((1.0 - rightAxisBlocks[i].getAxisPosition()) * (plotHeight - top - bottom));
            if ( ypos - rightAxisBlocks[i].getTopOffset() < -top) 
                ypos = rightAxisBlocks[i].getTopOffset() - top;
            if ( ypos + rightAxisBlocks[i].getBottomOffset() > plotHeight - bottom ) 
                ypos = plotHeight - bottom - rightAxisBlocks[i].getBottomOffset();
            rightAxisBlocks[i].setAbsolutePosition(plotX + plotWidth + SEPARATION, plotY + top + ypos);
        }

        for ( int i = 0 ; i < xAxisBlocks.length ; i++ ) {
            // Position 0 maps to the inner left edge and 1 to the inner right; the clamps keep the
            // centred block within the plot's full width.
            int xpos = (int)(xAxisBlocks[i].getAxisPosition() * (plotWidth - left - right));
            if ( xpos - xAxisBlocks[i].getLeftOffset() < -left ) 
                xpos = xAxisBlocks[i].getLeftOffset() - left;
            if ( xpos + xAxisBlocks[i].getRightOffset() > plotWidth - right ) 
                xpos = plotWidth - right - xAxisBlocks[i].getRightOffset();
            xAxisBlocks[i].setAbsolutePosition(plotX + left + xpos, plotY + plotHeight + SEPARATION);
        }
        // The units stack hangs below and right of the plot's lower-right corner, 5 px off on each
        // axis.
        units.setAbsolutePosition(plotX + plotWidth + SEPARATION, plotY + plotHeight + SEPARATION);
    }

    @SuppressWarnings("unchecked")
    private Block[] sortLeftAxisBlocks(final List<PlotLayoutConstraint> array, final int stackHeight)
    {
        final Map<Double,List<PlotLayoutConstraint>> map = new HashMap<Double,List<PlotLayoutConstraint>>();
        Double key;

        // addLayoutComponent files only YLabel constraints in these lists, which this unchecked
        // cast depends on.
        for ( final PlotLayoutConstraintYLabel ylabel : (List<PlotLayoutConstraintYLabel>)(List)array ) {
            // Rounds the position down to a multiple of MIN_EPSILON: 0.4567 / 0.001 = 456.7, floor
            // 456, key 0.456. Labels with equal keys share a block.
            key = new Double(MIN_EPSILON * Math.floor(ylabel.getAxisPosition() / MIN_EPSILON));
            List<PlotLayoutConstraint> list = map.get(key);
            if ( list == null ) {
                list = new ArrayList<PlotLayoutConstraint>();
                map.put(key, list);
            }
            list.add(ylabel);
        }

        // HashMap iteration gives the blocks no set order; doLayout only takes maxima and sums
        // over them and places each one on its own, so the order does not change the result.
        final Block[] blocks = new Block[map.size()];
        int i = 0;
        for ( final Map.Entry<Double,List<PlotLayoutConstraint>> entry : map.entrySet() ) {
            // The group's key, not each label's exact position, becomes the block's axis position.
            blocks[i] = new AxisLeftBlock(entry.getValue(), entry.getKey().doubleValue(), stackHeight);
            i++;
        }

        return blocks;
    }

    /**
     * Same grouping as sortLeftAxisBlocks, building AxisRightBlock groups.
     */
    @SuppressWarnings("unchecked")
    private Block[] sortRightAxisBlocks(final List<PlotLayoutConstraint> array, final int stackHeight)
    {
        final Map<Double,List<PlotLayoutConstraint>> map = new HashMap<Double,List<PlotLayoutConstraint>>();
        Double key;

        for ( final PlotLayoutConstraintYLabel ylabel : (List<PlotLayoutConstraintYLabel>)(List)array ) {
            key = new Double(MIN_EPSILON * Math.floor(ylabel.getAxisPosition() / MIN_EPSILON));
            List<PlotLayoutConstraint> list = map.get(key);
            if ( list == null ) {
                list = new ArrayList<PlotLayoutConstraint>();
                map.put(key, list);
            }
            list.add(ylabel);
        }

        final Block[] blocks = new Block[map.size()];
        int i = 0;
        for ( final Map.Entry<Double,List<PlotLayoutConstraint>> entry : map.entrySet() ) {
            blocks[i] = new AxisRightBlock(entry.getValue(), entry.getKey().doubleValue(), stackHeight);
            i++;
        }

        return blocks;
    }

    /**
     * Same grouping for x-labels; XAxisBlock takes no stack height because its labels form one
     * column.
     */
    @SuppressWarnings("unchecked")
    private Block[] sortXAxisBlocks(final List<PlotLayoutConstraint> array)
    {
        final Map<Double,List<PlotLayoutConstraint>> map = new HashMap<Double,List<PlotLayoutConstraint>>();
        Double key;

        for ( final PlotLayoutConstraintXLabel xlabel : (List<PlotLayoutConstraintXLabel>)(List)array ) {
            key = new Double(MIN_EPSILON * Math.floor(xlabel.getAxisPosition() / MIN_EPSILON));
            List<PlotLayoutConstraint> list = map.get(key);
            if ( list == null ) {
                list = new ArrayList<PlotLayoutConstraint>();
                map.put(key, list);
            }
            list.add(xlabel);
        }

        final Block[] blocks = new Block[map.size()];
        int i = 0;
        for ( final Map.Entry<Double,List<PlotLayoutConstraint>> entry : map.entrySet() ) {
            blocks[i] = new XAxisBlock(entry.getValue(), entry.getKey().doubleValue());
            i++;
        }

        return blocks;
    }

    /**
     * A class of Label blocks
     */
    private static abstract class Block
    {
        /**
         * Constraints in this block; their bounds hold coordinates relative to the block's anchor
         * until setAbsolutePosition shifts them.
         */
        protected PlotLayoutConstraint[] names;
        protected int totalHeight;
        protected int totalWidth;
        /**
         * Width of the block lying left of its anchor; the rest lies right of it.
         */
        protected int horizontalOffset;
        /**
         * Minus the block's extent below its anchor, so totalHeight + verticalOffset is the extent
         * above.
         */
        protected int verticalOffset;

        public int getLeftOffset() 
        {
                return horizontalOffset;
        }

        public int getRightOffset() 
        {
                return totalWidth - horizontalOffset;
        }

        public int getTopOffset() 
        {
                return totalHeight + verticalOffset;
        }

        public int getBottomOffset() 
        {
                return -verticalOffset;
        }

        public int getTotalWidth() 
        {
                return totalWidth;
        }

        public int getTotalHeight() 
        {
                return totalHeight;
        }

        public double getAxisPosition()
        {
            // Only axis blocks override this, and doLayout calls it only on them.
            throw new UnsupportedOperationException("Wrong constraint type");
        }

        /**
         * Adds rather than assigns, so it must run once per build; each constructor first rewrites
         * the relative coordinates, which keeps the reused Rectangles from drifting across
         * layouts.
         */
        public void setAbsolutePosition(final int x, final int y)
        {
            for ( int i = 0 ; i < names.length ; i++ ) {
                names[i].getBounds().x = names[i].getBounds().x + x;
                names[i].getBounds().y = names[i].getBounds().y + y;
            }
        }
    }

    /**
     * Lays names out in a grid of at most stackHeight rows, then shifts them by offsets the
     * subclass chooses.
     */
    private static abstract class AbstractNameBlock extends Block
    {
        protected final int stackHeight;
        protected final int nameColumns;
        private final PlotLayoutConstraint[][] grid;

        /**
         * The constructor calls the abstract methods below, so overrides run before subclass
         * fields are assigned and may rely only on Block's fields and the arguments.
         */
        public AbstractNameBlock(final List<PlotLayoutConstraint> list, final int stackHeight, final int nameColumns)
        {
            this.names = list.toArray(new PlotLayoutConstraint[0]);
            this.stackHeight = stackHeight;
            this.nameColumns = nameColumns;
            // Sorted by the constraints' natural order, which fixes each one's place in the grid.
            Arrays.sort(names);

            /* Get the grid for this configuration. */
            grid = getGrid(names);

            /*
             * Calculate the total height and move heights to grid.
             */
            totalHeight = 0;
            // Rows stack upward: row 0 is nearest the anchor, each row's y is minus the running
            // height, and rows are 1 px apart and as tall as their tallest entry.
            for ( int i = 0 ; i < grid.length ; i++ ) {
                int h = 0;
                for ( int j = 0 ; j < grid[i].length ; j++ ) {
                    if ( grid[i][j] != null ) h = Math.max(h, grid[i][j].getPreferredSize().height);
                }
                totalHeight += h;
                if ( i > 0 ) totalHeight += 1;
                for ( int j = 0 ; j < grid[i].length ; j++ ) {
                    if ( grid[i][j] != null ) {
                    grid[i][j].getBounds().height = h;
                    grid[i][j].getBounds().y = -totalHeight;
                    }
                }
            }

            /*
             * Calculate the total width.
             */
            totalWidth = 0;
            for ( int j = 0 ; j < (grid.length == 0 ? 0 : grid[0].length) ; j++ ) {
                int w = 0;
                for ( int i = 0 ; i < grid.length ; i++ ) {
                    if ( grid[i][j] != null )  w = Math.max(w, grid[i][j].getPreferredSize().width);
                }
                totalWidth += w;
                // Columns are separated by half the row-0 height of the column being added, e.g. 7
                // px for 14 px names.
                if ( j > 0 ) totalWidth += grid[0][j].getBounds().height / 2;
                for ( int i = 0 ; i < grid.length ; i++ ) {
                    if ( grid[i][j] != null ) {
                        grid[i][j].getBounds().width = w;
                        // Entries in a column take its widest width and start at the column's left
                        // edge.
                        grid[i][j].getBounds().x = totalWidth - w;
                    }
                }
            }

            /*
             * Calculate the offsets.
             */
            horizontalOffset = getHorizontalOffset(grid);
            verticalOffset = getVerticalOffset(grid);

            /*
             * Set the names positions.
             */
            for ( int i = 0 ; i < names.length ; i++ ) {
                // Moves the anchor to horizontalOffset from the block's left edge and
                // -verticalOffset above its bottom edge.
                names[i].getBounds().x = names[i].getBounds().x - horizontalOffset;
                names[i].getBounds().y = names[i].getBounds().y - verticalOffset;
            }
        }

        public abstract PlotLayoutConstraint[][] getGrid(PlotLayoutConstraint[] array);
        public abstract int getHorizontalOffset(PlotLayoutConstraint[][] grid);
        public abstract int getVerticalOffset(PlotLayoutConstraint[][] grid);
    }

    private static class LeftNameBlock extends AbstractNameBlock
    {
        public LeftNameBlock(final List<PlotLayoutConstraint> list, final int stackHeight, final int nameColumns)
        {
            super(list, stackHeight, nameColumns);
        }

        @Override
        public PlotLayoutConstraint[][] getGrid(final PlotLayoutConstraint[] array) 
        {
                // m columns of at most stackHeight entries, then as few rows as m columns need: 5
                // names with stackHeight 2 give m = 3, n = 2. For an empty list 0.0/0 is NaN,
                // which casts to 0, so the grid is empty.
                final int m = (int)Math.ceil((double)array.length / stackHeight);  // # columns
                final int n = (int)Math.ceil((double)array.length / m); // # rows
                final PlotLayoutConstraint[][] grd = new PlotLayoutConstraint[n][]; // # rows by # columns

                /* initialize */
                for ( int i = 0 ; i < n ; i++ )
                    grd[i] = new PlotLayoutConstraint[m];

            // Fills from the last, plot-side column back, each column taking the ceiling share of
            // what is left from row 0 upward. For a0..a4 and m = 3: column 2 gets a4 in row 0 and
            // a3 above, column 1 a2 and a1, column 0 a0.
            int k = array.length - 1; 
            for (int i = m-1 ; i >= 0 && k >= 0 ; i--) {
                final int l = (int)Math.ceil((double)(k+1) / (i+1));
                for (int j = 0 ; j < l && k >= 0 ; j++) {
                    grd[j][i] = array[k];
                    k--;
                }
            }

            return grd;
        }

        @Override
        public int getHorizontalOffset(final PlotLayoutConstraint[][] grid) 
        {
            final int m = grid.length == 0 ? 0 : grid[0].length;

            // More columns requested than exist puts the whole block over the plot, zero puts it
            // wholly left of the plot, otherwise the last nameColumns columns start at the plot's
            // left edge.
            if ( nameColumns > m )
                return 0;
            else if ( nameColumns == 0 )
                return totalWidth;
            else
                return grid[0][m-nameColumns].getBounds().x;
        }

        public int getVerticalOffset(final PlotLayoutConstraint[][] grid) 
        {
            return 0;
        }
    }


    private static class RightNameBlock extends AbstractNameBlock
    {
        public RightNameBlock(final List<PlotLayoutConstraint> list, final int stackHeight, final int nameColumns)
        {
            super(list, stackHeight, nameColumns);
        }

        @Override
        public PlotLayoutConstraint[][] getGrid(final PlotLayoutConstraint[] array) 
        {
            final int m = (int)Math.ceil((double)array.length / stackHeight);  // # columns
            final int n = (int)Math.ceil((double)array.length / m); // # rows
            final PlotLayoutConstraint[][] grd = new PlotLayoutConstraint[n][]; // # rows by # columns

            /* initialize */
            for ( int i = 0 ; i < n ; i++ )
                grd[i] = new PlotLayoutConstraint[m];

            // Mirror of the left grid: the first m-1 columns take ceiling shares from the front,
            // top row first, and the last column gets the rest. For a0..a4 and m = 3: column 0
            // holds a0 above a1, column 1 a2 above a3, column 2 a4.
            int kk = 0;
            for ( int i = 0 ; i < m-1 ; i++ ) {
                int k = (int)Math.ceil((double)(array.length-kk)/(m-i));
                for ( int j = k-1 ; j >= 0 ; j-- ) {
                    grd[j][i] = array[kk];
                    kk++;
                }
            }

            for (int i = array.length-kk-1 ; i >= 0 ; i--) {
                grd[i][m-1] = array[kk];
                kk++;
            }

            return grd;
        }

        @Override
        public int getHorizontalOffset(final PlotLayoutConstraint[][] grid) 
        {
                final int m = grid.length == 0 ? 0 : grid[0].length;

                // Mirror rule: more columns requested than exist keeps the block over the plot,
                // zero puts it wholly right of the plot's edge, otherwise the first nameColumns
                // columns end at that edge.
                if ( nameColumns > m )
                        return totalWidth;
                else if ( nameColumns == 0 )
                        return 0;
                else
                         return grid[0][nameColumns-1].getBounds().x + grid[0][nameColumns-1].getBounds().width;
        }

        public int getVerticalOffset(final PlotLayoutConstraint[][] grid) 
        {
                return 0;
        }
    }


    private static class AxisLeftBlock extends LeftNameBlock
    {
        private final double axisPosition;

        public AxisLeftBlock(final List<PlotLayoutConstraint> list, final double axisPosition, 
                final int stackHeight) 
        {
                // The nameColumns argument has no effect because getHorizontalOffset is overridden
                // below.
                super(list, stackHeight, 0);
                this.axisPosition = axisPosition;
        }

        @Override
        public int getHorizontalOffset(final PlotLayoutConstraint[][] grid) 
        {
                // The whole block lies left of the anchor, so labels end 5 px short of the plot.
                return totalWidth;
        }

        @Override
        public int getVerticalOffset(final PlotLayoutConstraint[][] grid) 
        {
                // Centres the block on the anchor; for totalHeight 31 this is -15, giving 15 below
                // and 16 above.
                return -totalHeight / 2;
        }

        @Override
        public double getAxisPosition() 
        {
                return axisPosition;
        }
    } 


    private static class AxisRightBlock extends RightNameBlock
    {
        private final double axisPosition;

        public AxisRightBlock(final List<PlotLayoutConstraint> list, final double axisPosition, 
            final int stackHeight) 
        {
                super(list, stackHeight, 0);
                this.axisPosition = axisPosition;
        }


        @Override
        public int getHorizontalOffset(final PlotLayoutConstraint[][] grid) 
        {
                // The whole block lies right of the anchor.
                return 0;
        }

        @Override
        public int getVerticalOffset(final PlotLayoutConstraint[][] grid)
        {
                return -totalHeight / 2;
        }

        @Override
        public double getAxisPosition() 
        {
                return axisPosition;
        }
    } 


    private static class XAxisBlock extends Block
    {
        private final double axisPosition;

        public XAxisBlock(final List<PlotLayoutConstraint> list, final double axisPosition) 
        {
            this.axisPosition = axisPosition;
            names = list.toArray(new PlotLayoutConstraint[list.size()]);
            Arrays.sort(names);

            totalHeight = 0;
            totalWidth = 0;
            // Labels stack downward from the anchor, 1 px apart, each as tall as its preferred
            // height.
            for ( int i = 0 ; i < names.length ; i++ ) {
                if ( i > 0 ) totalHeight += 1;
                names[i].getBounds().y = totalHeight;
                names[i].getBounds().height = (names[i]).getPreferredSize().height;
                totalWidth = Math.max(totalWidth, names[i].getPreferredSize().width);
                totalHeight += names[i].getBounds().height;
            }
            for ( int i = 0 ; i < names.length ; i++ ) {
                // Every label takes the widest width and is centred on x = 0; with totalWidth 51
                // they span -25 to 26, giving left offset 25 and right offset 26.
                names[i].getBounds().x = -totalWidth / 2;
                names[i].getBounds().width = totalWidth;
            }
            horizontalOffset = totalWidth / 2;
            // The top edge sits at the anchor: the extent above is 0 and the extent below is
            // totalHeight.
            verticalOffset = -totalHeight;
        }

        @Override
        public double getAxisPosition() 
        {
                return axisPosition;
        }
    }

    private static class UnitsBlock extends Block
    {
        public UnitsBlock(final List<PlotLayoutConstraint> list) 
        {
                names = list.toArray(new PlotLayoutConstraint[list.size()]);
                Arrays.sort(names);

                totalHeight = 0;
                totalWidth = 0;
                // Units stack downward from the anchor, left-aligned at it, each keeping its own
                // preferred width.
                for ( int i = 0 ; i < names.length ; i++ ) {
                        if ( i > 0 ) totalHeight += 1;
                        names[i].getBounds().x = 0;
                        names[i].getBounds().y = totalHeight;
                        names[i].getBounds().height = (names[i]).getPreferredSize().height;
                        names[i].getBounds().width = (names[i]).getPreferredSize().width;
                        totalWidth = Math.max(totalWidth, names[i].getBounds().width);
                        totalHeight += names[i].getBounds().height;
                }
                // The anchor is the block's top-left corner, so everything lies right of and below
                // it.
                horizontalOffset = 0;
                verticalOffset = -totalHeight;
        }
    }

}
