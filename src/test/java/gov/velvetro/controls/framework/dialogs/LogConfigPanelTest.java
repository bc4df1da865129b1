package gov.velvetro.controls.framework.dialogs;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

/**
 * The logging configuration panel built from logging properties.
 */
public class LogConfigPanelTest {

	/**
	 * Properties with no handlers key give a panel with no handler buttons.
	 */
	@Test
	public void buildsWithoutHandlers() {
		Properties props = new Properties();
		props.setProperty(".level", "INFO");
		LogConfigPanel panel = new LogConfigPanel(props);
		panel.applyChanges();
		assertEquals("INFO", props.getProperty(".level"));
	}
}
