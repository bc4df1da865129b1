/*
 * Stand-in for javax.media.jai.InterpolationNearest of Java Advanced Imaging (not served by any
 * registry). Names nearest-neighbour interpolation, the one the "scale" operation of JAI here uses.
 */
package javax.media.jai;

public class InterpolationNearest {
}
