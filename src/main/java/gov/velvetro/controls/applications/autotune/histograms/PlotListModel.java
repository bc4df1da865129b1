/*
 * Backs a Swing list with an ordered list of HistogramProperties and shows each entry by the
 * display name of the class stored under its "class" key. Edits go through the add, delete and
 * replace methods. Each one changes the list and then fires the matching list event for that one
 * index, so attached views refresh. getKnownClassIndexAt maps an entry's class to its position in
 * the known-class array.
 */
package gov.velvetro.controls.applications.autotune.histograms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;

class PlotListModel extends AbstractListModel<Object>
{
	static final long serialVersionUID = 4843237854532992369L;

	//
	// List of histogram properties
	//
	private final List<HistogramProperties> properties;

	//
	// Plot list model constructors
	//
	public PlotListModel(HistogramProperties p)
	{
		properties = new ArrayList<HistogramProperties>();
		properties.add(p);
	}
	public PlotListModel(HistogramProperties[] pp)
	{
		properties = new ArrayList<HistogramProperties>(Arrays.asList(pp));
	}

	//
	// Implementation of ListModel methods
	//
	public Object getElementAt(int index)
	{
		// Asks HistogramEditPanel for the name tied to the entry's "class" value, so the list
		// shows a plot type rather than the properties object.
		return HistogramEditPanel.getDisplayName(getPropertiesAt(index).getClass("class"));
	}
	static public Class<?>[] getKnownHistogramClasses()
	{
		return HistogramEditPanel.getKnownHistogramClasses();
	}
	public int getSize()
	{
		return properties.size();
	}

	//
	// Accessors
	//
	public HistogramProperties[] getProperties()
	{
		return properties.toArray(new HistogramProperties[0]);
	}
	public HistogramProperties getPropertiesAt(int index)
	{
		return properties.get(index);
	}
	public void addProperties(int index, HistogramProperties p)
	{
		properties.add(index, p);
		fireIntervalAdded(this, index, index);
	}
	public void delProperties(int index)
	{
		properties.remove(index);
		fireIntervalRemoved(this, index, index);
	}
	public void replaceProperties(int index, HistogramProperties p)
	{
		properties.set(index, p);
		fireContentsChanged(this, index, index);
	}
	public int getKnownClassIndexAt(int i)
	{
		Class<?>[] classes = getKnownHistogramClasses();
		Class<?> c = getPropertiesAt(i).getClass("class");
		for (int ci = 0; ci < classes.length; ci++)
			if (c == classes[ci])
				return ci;
		// Reached only when the entry's class is not among the known classes. With assertions
		// enabled this throws; otherwise the caller gets -1.
		assert (false);
		return -1;
	}
}
