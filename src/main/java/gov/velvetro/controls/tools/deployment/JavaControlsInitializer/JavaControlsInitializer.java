/*
 * Sets up the controls framework once: it initialises ApplicationManager with no arguments,
 * creates a hidden, disabled JControlsFrame, then loads Autotune.properties relative to the
 * Autotune class and copies every entry into system properties. initialize builds the single
 * instance on its first call only, and main runs it as a standalone step.
 */
package gov.velvetro.controls.tools.deployment.JavaControlsInitializer;

import gov.velvetro.controls.applications.autotune.Util;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.util.Enumeration;
import java.util.Properties;

public class JavaControlsInitializer {
	
	@SuppressWarnings("unused")
	private JControlsFrame aframe;

	private JavaControlsInitializer() throws ClassNotFoundException {
		ApplicationManager.init(new String[0]);
		aframe = new JControlsFrame();
		aframe.setEnabled(false);
		aframe.setVisible(false);
		
		Class<?> aclass = null;
		aclass = Class.forName("gov.velvetro.controls.applications.autotune.Autotune");
		
		Properties prop = Util.loadProperties(aclass,"Autotune.properties");
		Enumeration<?> kEnum = prop.keys();
		
		while (kEnum.hasMoreElements()) {
			String key = (String) kEnum.nextElement();
			// A key that is already a system property is overwritten with the file's value.
			System.setProperty(key, prop.getProperty(key));
		}
		
	}
	
	private static JavaControlsInitializer singleton = null;
	
	public static void initialize() throws ClassNotFoundException {
		if (singleton == null)
			singleton = new JavaControlsInitializer();
	}

	/**
	 * Exits with status 0 after success, or prints the failure and exits with 1.
	 */
	public static void main(String[] args) {
		try {
			initialize();
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		} finally {
			System.exit(0);
		}
	}

}
