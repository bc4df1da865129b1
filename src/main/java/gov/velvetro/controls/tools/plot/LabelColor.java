/*
 * Defines a closed set of named label colour choices that keep their identity through
 * serialization. Each constant is built by createLabelColor and recorded in a static map by id.
 * readResolve replaces any deserialized copy with the recorded instance, so == comparisons hold.
 * main prints the three constants and checks that readResolve maps equal ids to the same instance
 * and keeps different ids apart.
 */
package gov.velvetro.controls.tools.plot;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LabelColor implements Serializable {
	static final long serialVersionUID = 4538484943265019528L;
	
	/**
	 * The map must be initialised before the constants below, since their initializers put into
	 * it.
	 */
	private static final Map<String, LabelColor> instances =
		new HashMap<String, LabelColor>();
	
	/**
	 * A second call with the same id would replace the earlier map entry.
	 */
	private static LabelColor createLabelColor(final String id) {
		instances.put(id, new LabelColor(id));
		return instances.get(id);
	}

	public static final LabelColor BACKGROUND = createLabelColor("Background");
	public static final LabelColor FOREGROUND = createLabelColor("Foreground");
	public static final LabelColor NONE = createLabelColor("None");
	
	private final String id;
	
	private LabelColor(final String id) {
		this.id = id;
	}
	
	public String toString() {
		return id;
	}
	
	private Object readResolve() throws ObjectStreamException {
		// Subclass instances and ids with no registered constant both fail deserialization.
		if (getClass() != LabelColor.class) {
			throw new InvalidObjectException("subclass didn't correctly implement readResolve");
		}
		final Object obj = instances.get(id);
		if (obj == null) {
			throw new InvalidObjectException("unknown LabelColor instance");
		}
		return obj;
	}
	
	public static void main(final String[] args) {
		// test serializability
		java.lang.System.out.println();
		java.lang.System.out.println(LabelColor.BACKGROUND);
		java.lang.System.out.println(LabelColor.FOREGROUND);
		java.lang.System.out.println(LabelColor.NONE);
		try {
			java.lang.System.out.println(LabelColor.BACKGROUND ==
					LabelColor.BACKGROUND.readResolve()); // t
			java.lang.System.out.println(LabelColor.BACKGROUND ==
					new LabelColor("Background").readResolve()); // t
			java.lang.System.out.println(LabelColor.BACKGROUND ==
					LabelColor.FOREGROUND.readResolve()); // f
		} catch (final Exception e) {
			java.lang.System.out.println("Failed: " + e);
		}
	}
}
