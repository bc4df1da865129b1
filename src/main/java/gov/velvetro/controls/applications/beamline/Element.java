/*
 * Base class for beam line elements. Each element holds a name, group tag, comment and date, plus
 * two 6x6 transfer matrices: M1 up to the element's middle and M2 from the middle to the end.
 * Subclasses override calculateTransportMatrix and duplicateElement. step pushes an accumulated
 * matrix through both halves and keeps the midpoint result in R. Setters for displayed data call
 * notifyElementChange, which forwards to the owning BeamLine when one is set.
 */
package gov.velvetro.controls.applications.beamline;

import Jama.Matrix;

import java.util.Date;

public class Element
{
	static public String GROUP_DRIFT = "drift";
	static public String GROUP_SROT = "srot";
	static public String GROUP_QUAD = "quad";
	static public String GROUP_RBEND = "rbend";
	static public String GROUP_MARKER = "marker";
	static public String GROUP_MAGNET_MULT = "magnetmult";
	static public String GROUP_QUAD_MULT = "quadmult";
	static public String GROUP_RBEND_MULT = "rbendmult";
	
	/**
	 * A new array is built on each call, ordered quad, rbend, drift, srot, marker and then the
	 * three mult groups, so a caller's edits to it do not affect later calls.
	 */
	static public String[] getGroups()
	{
		String[] groups = new String[8];
		groups[0] = GROUP_QUAD;
		groups[1] = GROUP_RBEND;
		groups[2] = GROUP_DRIFT;
		groups[3] = GROUP_SROT;
		groups[4] = GROUP_MARKER;
		groups[5] = GROUP_MAGNET_MULT;
		groups[6] = GROUP_QUAD_MULT;
		groups[7] = GROUP_RBEND_MULT;
		return groups;
	}
	
	protected String name;
	protected String group;
	protected String subGroup;
	protected Matrix M1, M2, R;
	protected double pathlength, station;
	
	public Element()
	{
		this("", "");
	}
	
	public Element(String name, String group)
	{
		this.name = name;
		this.group = group;
		M1 = new Matrix(6,6);
		M2 = new Matrix(6,6);
		R = new Matrix(6,6);
		subGroup = "";
		station = 0.0;
	}
	
	/**
	 * R keeps M1 times the incoming matrix and is read later by getAccumToMiddle and
	 * getAccumToEnd, so those return meaningful values only after step has run; until then R is
	 * the zero matrix from the constructor.
	 */
	public Matrix step(Matrix A)
	{
		Matrix result = new Matrix(6,6);
		R = M1.times(A);
		result = M2.times(R);
		return result;
	}
	
	public void calculateTransportMatrix()
	{
		System.out.println("OVERRIDE ME!");
	}
	
	/**
	 * The station, beam line name and beam line setters send no change notification, unlike the
	 * subgroup, comment and date setters.
	 */
	public void setStation(double station)
	{
		this.station  = station;
	}
	
	public void setName(String name)
	{
		// The beam line receives the previous name, because this.name already holds the new one
		// when elementChangeName is called.
		String oldName = this.name;
		this.name = name;
		if (beamLine != null )
		{
			beamLine.elementChangeName(oldName);
		}
	}
	
	public void setSubGroup(String subGroup)
	{
		this.subGroup = subGroup;
		notifyElementChange();
	}
	
	public void setComment(String comment)
	{
		this.comment  = comment;
		notifyElementChange();
	}
	
	public void setBeamLineName(String beamLineName)
	{
		this.beamLineName  = beamLineName;
	}
	
	public void setBeamLine(BeamLine beamLine)
	{
		this.beamLine  = beamLine;
	}
	
	public void setDate(Date date)
	{
		this.date  = date;
		notifyElementChange();
	}
	
	public void notifyElementChange()
	{
		if (beamLine != null)
		{
			beamLine.elementChange();
		}
	}
	
	public double getStation()
	{
		return station;
	}
	
	public double getPathlength()
	{
		return pathlength;
	}
	
	public Matrix getAccumToMiddle()
	{
		return R;
	}
	
	public Matrix getAccumToEnd()
	{
		Matrix T = new Matrix(6,6);
	        T = M2.times(R);
	        return T;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getGroup()
	{
		return group;
	}
	
	public String getSubGroup()
	{
		return subGroup;
	}
	
	public String getComment()
	{
		return comment;
	}
	
	public String getBeamLineName()
	{
		return beamLineName;
	}
	
	public BeamLine getBeamLine()
	{
		return beamLine;
	}
	
	public Date getDate()
	{
		return date;
	}

	public void duplicateParameters(Element element)
	{
		if (element == null)
		{
			return;
		}
        // setName runs before setBeamLine, so a copy that has no beam line yet triggers no rename
        // callback, while the later comment and subgroup setters notify the newly copied beam
        // line; date, station and matrices are not copied.
        setName(element.getName());
        setBeamLine(element.getBeamLine());
        setBeamLineName(element.getBeamLineName());
        setComment(element.getComment());
        setSubGroup(element.getSubGroup());
	}
	
	public Element duplicateElement()
	{
		System.out.println("OVERRIDE ME!");
		return null;
	}
	
	private String comment = "";
	private Date date = new Date();
	private String beamLineName;
        private BeamLine beamLine = null;
}
