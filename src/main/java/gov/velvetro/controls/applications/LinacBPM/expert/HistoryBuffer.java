/*
 * An integer list capped at maxSize that drops its oldest entries from the front after appends, so
 * it works as a rolling history; hex strings can be added directly.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import java.util.ArrayList;
import java.util.Collection;

public class HistoryBuffer extends ArrayList<Integer> {
    private static final long serialVersionUID = 3170405307858402816L;

    private int maxSize;

    public HistoryBuffer(int maxSize) {
        super(maxSize);
        this.maxSize = maxSize;
    }

    public HistoryBuffer(Collection<? extends Integer> arg0) {
        // Copying from a collection is not supported and always throws.
        throw new RuntimeException("Not implemented");
    }

    /**
     * Lets the cap differ from the starting capacity.
     */
    public HistoryBuffer(int maxSize, int initialCapacity) {
        super(initialCapacity);
        this.maxSize = maxSize;
    }

    @Override
    public boolean add(Integer e) {
        Boolean b = super.add(e);
        resize();
        return b;
    }

    public boolean add(String hexValue) {
        try {
            // Parses in base 16; any parse failure, null included, returns false without adding
            // anything.
            return add(Integer.parseInt(hexValue, 16));
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void add(int index, Integer o) {
        // Inserting at an index skips the trim, so the size can exceed maxSize until the next
        // append.
        super.add(index, o);
    }

    @Override
    public boolean addAll(Collection<? extends Integer> c) {
        Boolean b = super.addAll(c);
        resize();
        return b;
    }

    @Override
    public boolean addAll(int index, Collection<? extends Integer> c) {
        Boolean b = super.addAll(index, c);
        resize();
        return b;
    }

    /**
     * Sets the size of this buffer back to it's setting, if it is larger!
     */
    private void resize() {
        // With maxSize 3 holding [1,2,3], adding 4 gives [1,2,3,4], and then index 0 is removed,
        // leaving [2,3,4].
        while (size() > maxSize)
            remove(0);
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        // Lowering the cap trims the list at once.
        resize();
    }
}
