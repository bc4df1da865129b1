/*
 * Entry point. The first "-ppage" (any case) or "-plot" sets the mode, and later options are
 * skipped. The first other non-blank argument is the file. With no mode given, a parameter page
 * frame opens for that file.
 */
package gov.velvetro.controls.applications.jpp;

import gov.velvetro.controls.framework.ApplicationManager;

public class JPP {

  private static final int VOID  = 0;
  private static final int PPAGE = 1;
  private static final int PLOT  = 2;
  
  public static void main(String[] args) {

    ApplicationManager.init(args);

    String file = null;
    int mode = VOID;
    String s, t;
    
    for (int i = 0, imax = args.length; i < imax; i++) {
      t = args[i];
      
      if (t != null) {
        t = t.trim();
        if (t.length() == 0)
          t = null;
      }
      
      if (t == null)
        continue;
      
      if (t.startsWith("-")) {
        if (mode != VOID)
          continue;
        
        s = t.substring(1);
        if ("ppage".equalsIgnoreCase(s))
          mode = PPAGE;
        else if ("plot".equals(s))
          mode = PLOT;
      } else {        
        if (file == null)
          file = t;
      }      
    }
    
    if (mode == VOID)
      mode = PPAGE;
    
    new JPP(mode, file);
  }
  
  public JPP(int mode, String file) {

    switch (mode) {
      case PPAGE:
        new ParameterPageFrame(file);      
        break;
      
      default:
        // Any mode other than PPAGE, including PLOT, exits with status −1.
        System.exit(-1);
        break;
    }    
  }

}
