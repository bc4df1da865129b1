/*
 * Abstract panel base for pickers: subclasses take their entries through setItems and keep them in
 * theData. The inner iterator walks a fixed array of objects in order, throws
 * NoSuchElementException once it is exhausted and refuses removal.
 */
package gov.velvetro.controls.tools.UserInterface.PickerBeans;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.JPanel;

public abstract class Picker extends JPanel
{
    Collection theData;

    public abstract void setItems(Collection items);

    class PickerIterator implements Iterator
    {
	int currentIndex; 

	Object[] selObj;

	public PickerIterator(Object[] obj)
	{
	    selObj = obj;
	    currentIndex = 0;
	}

	public boolean hasNext()
	{
	    return (currentIndex < selObj.length);
	}
	
	public Object next()
	{
	    if (!hasNext()) throw new NoSuchElementException();
	    return selObj[currentIndex++];
	}
	
	public void remove()
	{
	    throw new UnsupportedOperationException();
	}
    }
}
