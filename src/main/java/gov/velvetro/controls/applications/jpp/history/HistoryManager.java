/*
 * Keeps a back/forward history of up to 25 bookmarks for a ParameterPageFrame. ix points at the
 * current entry, and -1 means the history is empty. Putting a different bookmark drops every
 * forward entry, and go moves ix and asks the owner to open the bookmark there.
 */
package gov.velvetro.controls.applications.jpp.history;

import gov.velvetro.controls.applications.jpp.ParameterPageFrame;

public class HistoryManager
{
	private static final int DEPTH = 25;

	private ParameterPageFrame owner;

	private ItemBookmark[] list = new ItemBookmark[DEPTH];
	private int ix = -1;

	public HistoryManager(ParameterPageFrame owner)
	{
		this.owner = owner;
	}

	public synchronized void put(ItemBookmark b)
	{
		if(b == null)
		{
			throw new NullPointerException();
		}
		ItemBookmark cur = getCurrent();
		if(cur == null || !cur.isSame(b))
		{
			// Makes room when the array is full: with ix at 24, entries shift left one place, ix
			// becomes 23, and the new bookmark lands at 24.
			push();
			list[++ix] = b;
			clearNext();
		}
		else if(b.isLastPage())
		{
			// Same page, but now with a position inside it, so the entry is replaced to keep that
			// position.
			list[ix] = b;
		}
		print();
	}

	public synchronized void clearIfOther(String pageName)
	{
		ItemBookmark cur = getCurrent();
		if(cur != null && !cur.getName().equals(pageName))
		{
			// Steps back and clears from the old current slot onward, so the entry for the other
			// page is removed.
			--ix;
			clearNext();
			print();
		}
	}

	public synchronized void go(int direction)
	{
		if(!isAllowed(direction))
		{
			return;
		}
		switch(direction)
		{
		case -1:
			owner.openPage(list[--ix]);
			break;
		case 1:
			owner.openPage(list[++ix]);
			break;
		case 0:
			owner.openPage(list[ix]);
			break;
		default:
			break;
		}
		print();
	}

	public boolean isAllowed(int direction)
	{
		switch(direction)
		{
		case -1:
			return ix > 0;
		case 1:
			return ix < DEPTH-1 && list[ix+1]!=null;
		case 0:
			return ix > -1;
		default:
			return false;
		}
	}

	public void free()
	{
		owner = null;
		list = null;
	}

	private ItemBookmark getCurrent()
	{
		return ix >= 0 ? list[ix] : null;
	}

	private void push()
	{
		if(ix == list.length - 1)
		{
			System.arraycopy(list, 1, list, 0, list.length - 1);
			list[list.length - 1] = null;
			--ix;
		}
	}

	private void clearNext()
	{
		for(int i = ix + 1; i < list.length; i++)
		{
			list[i] = null;
		}
	}

	private void print()
	{
	}
}
