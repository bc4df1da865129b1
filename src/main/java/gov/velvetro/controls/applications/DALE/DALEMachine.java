/*
 * Holds one machine's id, name and array of named locations, each with a numeric position, and
 * answers lookups over that array. Name lookups compare ignoring case, while a position lookup
 * first finds the location whose range contains the position and then fetches that location by
 * name. Two machines are equal when their ids are equal, and toString yields the name, so combo
 * boxes listing machines show and match them by these.
 */
package gov.velvetro.controls.applications.DALE;

import java.sql.Timestamp;
import java.util.ArrayList;

public class DALEMachine {
	
	private Integer id;
	private String name;
	private DALELocation[] locations;
	private Timestamp creationDate;
	private Timestamp modificationDate;
	
	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public DALELocation[] getLocations() {
		return locations;
	}

	public void setLocations(DALELocation[] locations) {
		this.locations = locations;
	}
	
	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public Timestamp getModificationDate() {
		return modificationDate;
	}

	public void setModificationDate(Timestamp modificationDate) {
		this.modificationDate = modificationDate;
	}

	public String toString() {
		return getName();
	}
	
	/**
	 * The survey dialog's setSelectedItem relies on this id comparison to reselect a stored
	 * survey's machine.
	 */
	public boolean equals(Object other) {
		if (other instanceof DALEMachine) {
			return this.getId().equals(((DALEMachine)other).getId());
		}
		
		return false;
	}
	
	/**
	 * Returns the first location whose name matches ignoring case, or null; a null name matches
	 * nothing.
	 */
	public DALELocation getLocation(String name) {
		for (DALELocation location : this.locations) {
			if (location.getName().equalsIgnoreCase(name)) {
				return location;
			}
		}
		
		return null;
	}
	
	/**
	 * Resolves the position to a location name and then to the location object, giving null when
	 * no range matches.
	 */
	public DALELocation getLocation(Double position) {
		return this.getLocation(this.getLocationName(position));
	}
	
	public String[] getLocationNames() {
		ArrayList<String> list = new ArrayList<String>();
		
		for (DALELocation location : this.locations) {
			list.add(location.getName());
		}
		
		return list.toArray(new String[list.size()]);
	}
	
	/**
	 * Matches the half-open range from location i's position up to location i+1's, so it depends
	 * on the locations being ordered by ascending position; with positions 0, 10 and 25, a
	 * position of 12 returns the second location's name.
	 */
	public String getLocationName(Double position) {
		Double maxLocationPosition = this.getMaxLocationPosition();
		for (int i = 0; i < this.locations.length - 1; i++) {
			if (position >= maxLocationPosition) {
				return this.locations[i].getName();
			}
			else if (position >= this.locations[i].getPosition() && position < this.locations[i + 1].getPosition()) {
				return this.locations[i].getName();
			}
		}		
		
		return null;
	}
	
	public Double getLocationPosition(String name) {
		for (DALELocation location : this.locations){
			if (location.getName().equalsIgnoreCase(name))
				return location.getPosition();
		}
		
		return null;
	}
	
	/**
	 * Seeds from the first position and then keeps the larger one, so an empty array returns null.
	 */
	public Double getMaxLocationPosition() {
		Double maxPosition = null;
		
		for (DALELocation location : this.locations) {
			if (maxPosition == null) {
				maxPosition = location.getPosition();
			}
			else {
				maxPosition = Math.max(maxPosition, location.getPosition());
			}
		}
		
		return maxPosition;
	}
	
	/**
	 * Same scan as the maximum, keeping the smaller position.
	 */
	public Double getMinLocationPosition() {
		Double minPosition = null;
		
		for (DALELocation location : this.locations) {
			if (minPosition == null) {
				minPosition = location.getPosition();
			}
			else {
				minPosition = Math.min(minPosition, location.getPosition());
			}
		}
		
		return minPosition;
	}
}
