package gov.velvetro.controls.daq.callback;

/**
 * An <code>ExtraInfoCallback</code> interface is used to return additional
 * information common to the either the {@link ReadingCallback} interface
 * or information common to the {@link ReadingArrayCallback} interface.
 * <p>
 * This risks a type cast to the callee.
 *
 */
public interface ExtraInfoCallback 
{
}
