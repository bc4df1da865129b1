/*
 * Holds one saved beam line record (name, phase space name, mass, kinetic value, date and comment)
 * as plain mutable fields, and turns a list of such records into a menu lookup. The full
 * constructor routes each argument through its setter, and menuHashMapList builds display keys
 * from name, mass and kinetic with the bare name as the value.
 */
package gov.velvetro.controls.applications.beamline;

import java.util.Date;
import java.util.List;
import java.util.ListIterator;

public class BeamLinesTableEntry 
{
	/**
	 * Fields start as empty strings, zero and the construction time, so the no-argument
	 * constructor yields a usable blank record.
	 */
	private String name= "";
	private String phaseSpaceName = "";
	private double mass = 0;
	private double kinetic = 0;
	private Date date = new Date();
	private String comment = "";
	
	public BeamLinesTableEntry()
	{
		
	}
	
	public BeamLinesTableEntry(String name, String phaseSpaceName, double mass, double kinetic,Date date, String comment)
	{
		setName(name);
		setPhaseSpaceName(phaseSpaceName);
		setMass(mass);
		setKinetic(kinetic);
		setDate(date);
		setComment(comment);
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	public void setPhaseSpaceName(String phaseSpaceName)
	{
		this.phaseSpaceName = phaseSpaceName;
	}

	public void setMass(double mass)
	{
		this.mass = mass;
	}

	public void setKinetic(double kinetic)
	{
		this.kinetic = kinetic;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public String getName()
	{
		return name;
	}

	public String getPhaseSpaceName()
	{
		return phaseSpaceName;
	}

	public double getMass()
	{
		return mass;
	}

	public double getKinetic()
	{
		return kinetic;
	}

	public Date getDate()
	{
		return date;
	}

	public String getComment()
	{
		return comment;
	}
	
	/**
	 * For name L1, mass 938.27 and kinetic 2.5 the key reads "L1  Mass = 938.27  Kinetic = 2.5"
	 * and the value is L1; the instanceof check skips null list entries.
	 */
	public static HashMapList<String,String> menuHashMapList(List<BeamLinesTableEntry> list)
	{
		HashMapList<String,String> hml = new HashMapList<String,String>();
		ListIterator<BeamLinesTableEntry> iter = list.listIterator();
		while (iter.hasNext())
		{
			Object object = iter.next();
			if (object instanceof BeamLinesTableEntry)
			{
				BeamLinesTableEntry entry = (BeamLinesTableEntry)object;
				String key = entry.getName() + "  Mass = " + entry.getMass() + "  Kinetic = " + entry.getKinetic();
				String value = entry.getName();
                hml.put(key, value);
			}
		}
		return hml;
	}
}
