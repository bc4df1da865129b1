package gov.velvetro.controls.applications.studies;

/**
 * Hash key of a device output: device name and array index, and a type that keeps the traces of
 * an actuator (100) and of a responder (200) of the same device apart. The two-argument form has
 * type 0.
 */
public class Key {
	public String name;
	public int index;
	public int type;

	public Key(String aName, int anIndex) {
		this(aName, anIndex, 0);
	}

	public Key(String aName, int anIndex, int aType) {
		name = aName;
		index = anIndex;
		type = aType;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Key)) {
			return false;
		}
		Key k = (Key)o;
		return index == k.index && type == k.type && (name == null ? k.name == null : name.equals(k.name));
	}

	@Override
	public int hashCode() {
		return ((name == null ? 0 : name.hashCode()) * 31 + index) * 31 + type;
	}

	@Override
	public String toString() {
		return name + "[" + index + "]";
	}
}
