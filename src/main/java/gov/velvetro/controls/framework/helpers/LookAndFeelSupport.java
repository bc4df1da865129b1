package gov.velvetro.controls.framework.helpers;

import javax.swing.UIManager;

/**
 * Helper Look And Feel class
 * Supports Java look and fill styles
 */
public abstract class LookAndFeelSupport {

  /**
   * Sets look and feel. The name is matched, ignoring case, against the
   * names of the installed look and feels; unknown names are ignored.
   * @param lookAndFeel Name of the look and fill
   */
  public static void setLookAndFeel(String lookAndFeel) {
	if(lookAndFeel == null) return;
	UIManager.LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
	String lfClassName = null;
	for(int lf = 0; lf < infos.length; lf++) {
	  if(infos[lf].getName() != null &&
	  infos[lf].getName().compareToIgnoreCase(lookAndFeel) == 0) {
	    lfClassName = infos[lf].getClassName();
	    break;
	  }
	}
	if(lfClassName != null) {
	  try {
        UIManager.setLookAndFeel(lfClassName);
	  } catch(Exception exc) {
	  }
	}
  }

  /**
   * Returns the name of the current look and fill
   */
  public static String getLookAndFeel() {
	return UIManager.getLookAndFeel().getName();
  }
}
