package gov.velvetro.controls.daq.oac.clients.mitune.Client.Charts;

import cern.jdve.scale.ImageCategoryStepsDefinition;
import cern.jdve.utils.DoubleArray;

import java.awt.FontMetrics;
import java.awt.Rectangle;

/**
 * Category scale that labels only as many categories as fit in half the plot width, and makes the
 * rest sub steps.
 */
@SuppressWarnings ( "serial" )
public class MITUNEClientDynamicCategoryStepsDefinition extends ImageCategoryStepsDefinition {

    // --------------------------------
    // Private Data
    // --------------------------------
    private String[] labels;

    // --------------------------------
    // Public Constructors
    // --------------------------------
    public MITUNEClientDynamicCategoryStepsDefinition () {
        this ( new String[5], false );
    }

    public MITUNEClientDynamicCategoryStepsDefinition ( String[] labels ) {
        this ( labels, false );
    }

    // st is passed straight to the parent constructor.
    public MITUNEClientDynamicCategoryStepsDefinition ( String[] labels, boolean st ) {
        super ( st );

        this.labels = labels;
    }

    // --------------------------------
    // Private Methods
    // --------------------------------
    private int getMaxLabelWidth () {
        int width = 0;
        FontMetrics fm = getScale ().getChart ().getFontMetrics ( getScale ().getLabelFont () );
        for ( String label : labels ) {
            if ( label != null ) {
                width = Math.max ( width, fm.stringWidth ( label ) );
            }
        }
        return ( width );
    }

    // --------------------------------
    // Public Methods
    // --------------------------------

    /**
     * Labels and break points remain contant of the life span of the instance. This behavior can be overrided in inherited classes. Returns: the distribution of break points to be put on a scale's axis
     */
    public int getDivisions () {
        // Falls back to 4 when there is no plot area yet, when no label has a width or when the quotient is 0.
        int res = 4; // default

        Rectangle plot = getScale ().getChart ().getArea ().getPlotRect ();
        int w = ( plot != null ) ? getMaxLabelWidth () : 0;
        if ( w > 0 ) {
            // half of plot width divided by width of the longest category name
            res = plot.width / ( 2 * w );
        }
        return ( res > 0 ) ? res : 4;
    }

    /**
     * {@inheritDoc}
     */
    public void update () {

        DoubleArray steps = super.getSteps ();
        steps.clear ();

        DoubleArray subSteps = super.getSubSteps ();
        subSteps.clear ();

        int divisions = getDivisions ();

        // Example: 20 labels and 6 divisions give a modulo of 3, so categories 0, 3, 6 and so on
        // get labels. When there are fewer labels than divisions, the modulo becomes 1.
        int modulo = ( labels.length / divisions > 0 ) ? labels.length / divisions : 1;

        for ( int i = 0; i < labels.length; i++ ) {

            // Categories outside the visible range go to the sub steps even when they fall on the
            // modulo.
            if ( i % modulo == 0 && ( getScale ().getAxis ().getVisibleRange ().contains ( i ) ) ) {
                steps.add ( i );
            } else {
                subSteps.add ( i );
            }
        }
    }

    // The names given here are ignored; the labels stay those passed to the constructor.
    public void setCategoryNames ( String[] categoryName ) {
        return;
    }

    /**
     * {@inheritDoc}
     */
    public String computeLabel ( double position ) {

        String label = null;

        Double key = new Double ( position );
        label = getCachedLabel ( key );
        // Positions at or above labels.length, and negative ones, return null; negative ones are
        // never cached.
        if ( ( label == null ) && ( position < labels.length ) ) {

            if ( position < 0 )
                return ( label );

            // A fractional position is truncated, so 2.7 shows labels[2], cached under the key
            // 2.7.
            label = labels[Double.valueOf ( position ).intValue ()];
            addLabelToCache ( key, label );
        }
        return ( label );
    }

}
