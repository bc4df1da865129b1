/*
 * Base for label constraints identified by a side and an index. Equality, hashing and ordering use
 * only those two fields, so labels sort with LEFT first and then by ascending index.
 */
package gov.velvetro.controls.tools.plot;

abstract class PlotLayoutConstraintLabel
                                    extends PlotLayoutConstraint
                                    implements SideConstants, Comparable
{
    private Side position;
    private int  index;


    public boolean equals(Object o)
    {
	if(!(o instanceof PlotLayoutConstraintLabel)) return false;
	PlotLayoutConstraintLabel l = (PlotLayoutConstraintLabel)o;
	return l.position == this.position && l.index == this.index;
    }


    public int hashCode()
    {
	// The index is shifted left and the low bit records LEFT, so equal indexes on different sides
	// still hash apart: index 3 gives 7 on LEFT and 6 otherwise.
	return (this.index << 1) | (this.position == LEFT ? 1 : 0);
    }


    public int compareTo(Object o)
    {
	PlotLayoutConstraintLabel l = (PlotLayoutConstraintLabel)o;
	if(this.position != l.position)
	   return this.position == LEFT ? -1 : 1;
	if(this.index != l.index)
	   return this.index < l.index ? -1 : 1;
	return 0;
    }


    public Side getPosition()
    {
	return this.position;
    }


    public void setPosition(Side position)
    {
	this.position = position;
    }


    public int getIndex()
    {
	return this.index;
    }


    public void setIndex(int index)
    {
	this.index = index;
    }
}
