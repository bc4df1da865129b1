package gov.velvetro.controls.tools.font;

import java.awt.Font;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * MonospacedFont creates the standard monospaced font on demand.
 *
 */
public class MonospacedFont extends Font {

	private static final String DIR_NAME = "http://fonts.example/release/jars/";

	private static final String FONT_NAME = "fonts/LucidaTypewriterRegular.ttf";

	/**
	 * SPARE, the default Monospaced font, is returned if the custom font cannot be created.
	 *
	 */
	private static final Font SPARE = new Font("Monospaced", Font.PLAIN, 1);

	private static final Logger log = Logger.getLogger("gov.velvetro.controls.tools.font");

	private static Font INSTANCE = null;

	/**
	 * getInstance.
	 *
	 * @param pointSize
	 * @return The monospaced font derived to the given size.
	 */
	public static synchronized Font getInstance(final int pointSize) {

		// The font is loaded once and cached. Later calls only derive a new size, and
		// synchronization keeps the load from running twice.
		if (INSTANCE == null) {
			final String name = DIR_NAME + FONT_NAME;
			try {
				final InputStream ins = new URL(name).openStream();
				try {
					INSTANCE = Font.createFont(Font.TRUETYPE_FONT, ins);
					log.info("Monospaced font created");
				} finally {
					ins.close();
				}
			} catch (final Exception e) {
				log.log(Level.WARNING, "Failed to create monospaced font", e);
				// After any failure the fallback is cached, so the load is never retried.
				INSTANCE = SPARE;
			}
		}
		// The float overload of deriveFont sets the point size; the int overload would set the
		// style instead.
		return INSTANCE.deriveFont((float)pointSize);
	}

	/**
	 * Not to be instantiated.
	 *
	 */
	private MonospacedFont() {
		// This constructor is never called; the class only exposes the static factory.
		super((Map)null);
	}
}
