package gov.velvetro.controls.applications.syndi.runtime;

import gov.velvetro.controls.applications.syndi.property.PropertyCollection;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;

/**
 * Base of the runtime components: keeps the links to the components on the
 * inputs and outputs, reads the properties of the XML element and delivers
 * values to the linked components.
 */
public abstract class AbstractRuntimeComponent implements RuntimeComponent {

	/** One end of a link: a component and its pin. */
	private static final class Link {
		final RuntimeComponent comp;
		final int index;

		Link(RuntimeComponent comp, int index) {
			this.comp = comp;
			this.index = index;
		}
	}

	private final Map<Integer, Link> inputs = new ConcurrentHashMap<Integer, Link>();
	/** An output may feed several inputs. */
	private final Map<Integer, List<Link>> outputs = new ConcurrentHashMap<Integer, List<Link>>();

	@Override
	public void init(Element xmlElem) throws Exception {
		init(PropertyCollection.create(xmlElem));
	}

	/** Initializes this component from the properties of its element. */
	protected abstract void init(PropertyCollection properties) throws Exception;

	@Override
	public void setInput(int inputIndex, RuntimeComponent source, int outputIndex) {
		inputs.put(inputIndex, new Link(source, outputIndex));
	}

	@Override
	public RuntimeComponent getInput(int index) {
		final Link l = inputs.get(index);
		return (l == null) ? null : l.comp;
	}

	@Override
	public void setOutput(int outputIndex, RuntimeComponent nextComp, int inputIndex) {
		outputs.computeIfAbsent(outputIndex, k -> new CopyOnWriteArrayList<Link>())
				.add(new Link(nextComp, inputIndex));
	}

	@Override
	public RuntimeComponent getOutput(int outputIndex) {
		final List<Link> l = outputs.get(outputIndex);
		return (l == null || l.isEmpty()) ? null : l.get(0).comp;
	}

	/** Sends a value out of every output. */
	public void deliver(TimedNumber value) {
		for (List<Link> links : outputs.values()) {
			for (Link l : links) {
				l.comp.offer(value, l.index);
			}
		}
	}

	/** Sends a value out of one output. */
	protected void deliver(TimedNumber value, int outputIndex) {
		final List<Link> links = outputs.get(outputIndex);
		if (links != null) {
			for (Link l : links) {
				l.comp.offer(value, l.index);
			}
		}
	}

	/** Returns the tag of the data coming in on the given input, or <code>null</code>. */
	@Override
	public String getDataTag(int index) {
		final Link l = inputs.get(index);
		return (l == null) ? null : l.comp.getDataTag(l.index);
	}

	@Override
	public boolean doesSetting() {
		return false;
	}
}
