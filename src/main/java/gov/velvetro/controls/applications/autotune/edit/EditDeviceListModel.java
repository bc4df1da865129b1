package gov.velvetro.controls.applications.autotune.edit;

import gov.velvetro.controls.applications.autotune.DeviceName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * Swing list model over device names. Each mutator changes the list first and then fires a
 * ListDataEvent whose range covers every row that moved, was added or was removed.
 */
public class EditDeviceListModel extends AbstractListModel<DeviceName> {
	static final long serialVersionUID = -869435597183813570L;
	
	private final SmartDeviceNameList items;
	
	/**
	 * The array is copied into a private list, so later edits never touch the caller's array.
	 */
	public EditDeviceListModel(DeviceName items[]) {
		this.items = new SmartDeviceNameList(items);
	}
	
	public DeviceName getElementAt(int i) {
		return getDeviceNameAt(i);
	}
	
	public DeviceName getDeviceNameAt(int i) {
		return items.get(i);
	}
	
	public int getSize() {
		return items.getSize();
	}
	
	/**
	 * Moves rows i..j up one place. The row that was at i-1 lands at j, so rows i-1..j all change.
	 * Requires i > 0.
	 */
	public void shiftUp(int i, int j) {
        items.shiftUp(i, j);
        fireContentsChanged(this, i - 1, j);
	}
	
	/**
	 * Moves rows i..j down one place. The row that was at j+1 lands at i, so rows i..j+1 all
	 * change. Requires j < size - 1.
	 */
	public void shiftDown(int i, int j) {
        items.shiftDown(i, j);
        fireContentsChanged(this, i, j + 1);
	}
	
	/**
	 * Both i and j are inclusive.
	 */
	public void remove(int i, int j) {
        items.remove(i, j);
        fireIntervalRemoved(this, i, j);
	}
	
	/**
	 * Fires an event only when the item was inserted. A duplicate returns -1 and leaves the list
	 * unchanged.
	 */
	public void add(DeviceName item) {
		int j = items.add(item);
		if (j >= 0)
			fireIntervalAdded(this, j, j);
	}
	
	public void remove(DeviceName item) {
		int i = items.remove(item);
		if (i >= 0)
			fireIntervalRemoved(this, i, i);
	}
	
	public DeviceName[] toArray() {
		return items.toArray();
	}
	
	public boolean contains(DeviceName item) {
		return items.contains(item);
	}
	
	private static class SmartDeviceNameList {
		private final DeviceNameList items;
		
	    public SmartDeviceNameList(DeviceName items[]) {
	    	this.items = new DeviceNameList(items);
	    }
	    
	    public DeviceName get(int i) {
	    	return items.get(i);
	    }
	    
	    public int getSize() {
	    	return items.size();
	    }
	    
	    /**
	     * move items [i, j] up by one position
	     * @param i start index, must be > 0
	     * @param j end index, must be < size
	     */
	    public void shiftUp(int i, int j) {
	    	// With [A,B,C,D] and shiftUp(1, 2), removing index 0 gives [B,C,D], and inserting A at
	    	// 2 gives [B,C,A,D].
	    	items.add(j, items.remove(i - 1));
	    }
	    
	    /**
	     * move items [i, j] down by one position
	     * @param i start index, must be >= 0
	     * @param j end index, must be < size - 1
	     */
	    public void shiftDown(int i, int j) {
	    	// With [A,B,C,D] and shiftDown(1, 2), removing index 3 gives [A,B,C], and inserting D
	    	// at 1 gives [A,D,B,C].
	    	items.add(i, items.remove(j + 1));
	    }
	    
	    /**
	     * remove items [i, j]
	     * @param i start index, must be >= 0
	     * @param j end index, must be < size
	     */
	    public void remove(int i, int j) {
	    	// The end index of subList is exclusive, hence j + 1. Clearing the view removes the
	    	// rows from the backing list.
	    	items.subList(i, j + 1).clear();
	    }

		/**
		 * insert the item into the list in sorted position
		 * <p>
		 * Callers should call fireIntervalAdded(int start, int end)
		 * @param item
		 * @return index of item added or -1 if already in list
		 */
		public int add(DeviceName item) {
			final int size = items.size();
			int j = size;
			// The scan runs from the end downward, so j ends at the lowest index whose element
			// sorts after the item. If no element does, j stays at size and the item is appended.
			for (int i = size - 1; i >= 0; --i ) {
				final int n = item.compareTo(items.get(i));
				// Duplicates are found with compareTo, while remove and contains below match with
				// equals.
				if (n == 0)
					return -1; // already in list
				if (n < 0)
					j = i;
			}
			items.add(j, item);
			return j;
		}

		/**
		 * remove the item from the list
		 * <p>
		 * Callers should call fireIntervalRemoved(int start, int end)
		 * @param item
		 * @return index of item removed or -1 if not in list
		 */
		public int remove(DeviceName item) {
			// Only the first equal element is removed.
			final int i = items.indexOf(item);
			if (i >= 0)
				items.remove(i);
			return i;
		}

		public DeviceName[] toArray() {
			return items.toArray();
		}

		public boolean contains(DeviceName item) {
			return items.contains(item);
		}
	}
	
	private static class DeviceNameList {
	    private final List<DeviceName> list;

	    public DeviceNameList(DeviceName items[]) {
	    	this.list = new ArrayList<>(Arrays.asList(items));
	    }
	    
	    /**
	     * Wraps the given list without copying. subList relies on this, so that clear() on the
	     * view edits the parent list.
	     */
	    private DeviceNameList(List<DeviceName> list) {
	    	this.list = list;
	    }
	    
	    public DeviceName get(int i) {
	    	return list.get(i);
	    }
	    
	    public int size() {
	    	return list.size();
	    }
	    
	    public DeviceName remove(int i) {
	    	return list.remove(i);
	    }
	    
	    public void add(int i, DeviceName item) {
	    	list.add(i, item);
	    }

		public DeviceNameList subList(int i, int j) {
			return new DeviceNameList(list.subList(i, j));
		}

		public void clear() {
			list.clear();
		}

		public int indexOf(DeviceName item) {
			return list.indexOf(item);
		}

		public DeviceName[] toArray() {
			// A zero-length array only fixes the runtime type. An empty list yields an empty
			// array.
			return list.toArray(new DeviceName[0]);
		}

		public boolean contains(DeviceName item) {
			return list.contains(item);
		}
	}
}
