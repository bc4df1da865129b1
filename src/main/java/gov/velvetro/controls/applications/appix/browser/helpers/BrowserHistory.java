/*
 * Keeps a back/forward history of at most HISTORY_LENGTH catalog items, like a web browser.
 * pointer indexes the current entry and is -1 while the history is empty; slots after pointer hold
 * forward entries until the first null. addNext records a visit and drops forward entries, while
 * getPrevious and getNext only move pointer.
 */
package gov.velvetro.controls.applications.appix.browser.helpers;

import gov.velvetro.controls.applications.appix.browser.catalog.AbstractCatalogItem;

public class BrowserHistory
{
    public static final int HISTORY_LENGTH = 16;
    
    private AbstractCatalogItem[] history = new AbstractCatalogItem[HISTORY_LENGTH];
    private int pointer;
    
    public BrowserHistory()
    {
        reset();
    }
    
    public void reset()
    {
        reset(0);
        pointer = -1;
    }
    
    /**
     * Nulls every slot from offset to the end without moving pointer, which is how forward entries
     * are discarded.
     */
    public void reset(int offset)
    {
        for (int i = offset; i < history.length; ++i)
            history[i] = null;
    }
    
    public boolean hasPrevious()
    {
        // At pointer 0 or -1 there is no earlier entry to go back to.
        return pointer > 0;
    }
    
    public boolean hasNext()
    {
        return pointer < history.length-1 && history[pointer+1] != null;
    }
    
    public void addNext(AbstractCatalogItem item)
    {
        if (item == null)
            return;
        // Visiting the current item again is ignored so it does not appear twice in a row; with
        // pointer -1 the item is compared with null.
        if (item.equals((pointer >= 0) ? history[pointer] : null))
            return;
        // When full, everything shifts left and the oldest entry is lost, e.g. pointer 15 becomes
        // 14 and the new item lands in slot 15.
        if (pointer == history.length-1) {
            for (int i = 1; i < history.length; ++i)
                history[i-1] = history[i];
            --pointer;
        }
        history[++pointer] = item;
        // A new visit discards the forward history, as in a browser.
        reset(pointer+1);
    }
    
    public AbstractCatalogItem getPrevious()
    {
        if (!hasPrevious())
            return null;
        return history[--pointer];
    }
    
    public AbstractCatalogItem getNext()
    {
        if (!hasNext())
            return null;
        return history[++pointer];
    }
}
