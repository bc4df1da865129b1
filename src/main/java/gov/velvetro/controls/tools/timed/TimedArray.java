/*
 * Contract for timestamped sequences: element type, size, raw iteration, and iteration that wraps
 * each element in its own timed value.
 */
package gov.velvetro.controls.tools.timed;

import java.util.Iterator;

public interface TimedArray<T> extends Iterable<T>
{
    public Class<T> getArrayType();
    
    @Override
    public Iterator<T> iterator();
    
    public Iterator<? extends TimedNumber> timedNumberIterator();
    
    public int getArraySize();
}
