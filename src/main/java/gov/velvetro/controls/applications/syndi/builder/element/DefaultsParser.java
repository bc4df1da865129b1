/*
 * Collects the parameter elements found inside a defaults element into a name-to-value map. When
 * the closing defaults tag arrives, it marks itself done and passes the map to the owning
 * container's setDefaultParameters. After that, any further start tag throws.
 */
package gov.velvetro.controls.applications.syndi.builder.element;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.xml.sax.Attributes;

/**
 * Parses the display's default start-up parameters and
 * hands them to the owning container.
 */
public class DefaultsParser extends AbstractParser<Map<String,String>> {
	private static final Logger log = Logger.getLogger(DefaultsParser.class.getName());

	private final GenericContainer owner;
	
	public DefaultsParser(GenericContainer c) {
		// A null owner is rejected here, so apply never has to check it.
		if (c == null)
			throw new NullPointerException();
		owner = c;
	}

	@Override
	public void startElement(String uri, String local, String qName, Attributes atts) {
		if (done)
			throw new IllegalStateException("Parsing is completed");
		
		// The map is created only for the first defaults element, so a repeated opening tag does
		// not discard parameters already read.
		if ("defaults".equals(local) && result == null) {
			result = new HashMap<String,String>();
		} else if ("parameter".equals(local)) {
			String s = atts.getValue("name");
			// Parameters without a name or with an empty name are skipped; a missing value
			// attribute is stored as null, and a repeated name keeps its last value.
			if (s == null || s.isEmpty())
				return;
			result.put(s, atts.getValue("value"));
		} else {
			log.warning("Invalid element: " + this);
		}
	}

	@Override
	public void endElement(String uri, String local, String qName) {
		// Other closing tags are ignored, and the done check ensures the map is handed over at
		// most once.
		if (!("defaults".equals(local)) || done)
			return;
		
		done = true;
		apply();
	}

	private void apply() {
		owner.setDefaultParameters(result);
	}

	@Override
	public int getOriginAdjustmentCount() {
		return 0;
	}
	
	@Override
	public int getRemovedInvisibleCount() {
		return 0;
	}
}
