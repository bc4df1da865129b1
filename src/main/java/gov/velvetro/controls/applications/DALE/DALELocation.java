package gov.velvetro.controls.applications.DALE;

/**
 * A named location of a machine at a position along it. Two locations are equal when their ids
 * are equal.
 */
public class DALELocation {
	
	private Integer id;
	private String name;
	private Double position;
	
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

	public Double getPosition() {
		return position;
	}

	public void setPosition(Double position) {
		this.position = position;
	}

	public String toString() {
		return getName();
	}
	
	public boolean equals(Object other) {
		if (other instanceof DALELocation) {
			Integer otherId = ((DALELocation)other).getId();
			return this.getId() == null ? otherId == null : this.getId().equals(otherId);
		}
		
		return false;
	}

	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
