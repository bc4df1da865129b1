/*
 * Collects the constants shared across the scopes program: its display name, two icon resource
 * paths, a named logger, a timestamp format and the SCOPES table. Each SCOPES row is six strings
 * in a fixed column order, so code reading a row must use index 1 for the manufacturer and index 5
 * for the host name or IPv4 address. OSDesktopPane loads SCOPE_ICON_FILE_PATH as the icon of each
 * frame it adds, and OSScopeLabel writes DATE_FORMAT_LARGE timestamps into its status text after a
 * successful image fetch. Only the logger and the formatter are built at run time, once, when the
 * interface is first initialized.
 */
package gov.velvetro.controls.applications.OperationsScopes;

import java.text.SimpleDateFormat;
import java.util.logging.Logger;

/**
 * Fields declared in an interface are implicitly public, static and final, so the explicit
 * modifiers change nothing and every referencing class sees the same single instances. The
 * manufacturer column of SCOPES matters to OSScopeLabel, which compares it case-sensitively with
 * exactly "Tektronix" (fetch over HTTP) or "Agilent" (fetch over a raw socket on port 5025); any
 * other spelling leaves the label without an image. The location column may be an empty string,
 * and scope names repeat across systems, e.g. "Injection Kickers" appears under both Main Injector
 * and Recycler, so a name alone does not identify a row.
 */
public interface OSConstants {
  public static final String PROGRAM_NAME = "Operations Scopes";
  /**
   * Both icon paths have no leading slash, so Class.getResource resolves them relative to the
   * package of the class that loads them; from OSDesktopPane that is the
   * gov/velvetro/controls/applications/OperationsScopes directory on the classpath.
   */
  public static final String PROGRAM_ICON_FILE_PATH = "Graphics/FermiIcon.gif";
  public static final String SCOPE_ICON_FILE_PATH = "Graphics/Chart18.gif";
  public static final String TEST_SCOPE_IMAGE_URL_PATH = "http://photos.example/members/user/Photos/IMG_0637.jpg";
  /**
   * Logger.getLogger returns the same logger for the same name, so any other lookup under this
   * package name shares this instance, its handlers and its level.
   */
  public static final Logger ERROR_LOGGER = Logger.getLogger("gov.velvetro.controls.applications.OperationsScopes");
  /**
   * One shared formatter for two-digit month and day, four-digit year and 24-hour time with
   * seconds. SimpleDateFormat keeps mutable state while formatting, so this instance must not be
   * used from two threads at once; OSScopeLabel calls it only in SwingWorker.done, which runs on
   * the event dispatch thread.
   */
  public static final SimpleDateFormat DATE_FORMAT_LARGE = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
  
  // List of all accelerator scopes [system][manufacturer][model][location][scopename][ip]
  public static final String[][] SCOPES = new String[][]{
    {"PreAcc","Tektronix"   ,"TDS 3014B","PreAcc Control Room","Source A Arc"                     ,"host1.example"	   			    },
    {"PreAcc","Tektronix"   ,"TDS 3014C","PreAcc Pit"         ,"Source A Ground (Beam)"           ,"host2.example"			},	
    {"PreAcc","Tektronix"   ,"TDS 3014B","PreAcc Control Room","Source B Arc"                     ,"host3.example"				    },    
    {"PreAcc","Tektronix"   ,"TDS 3014B","PreAcc Pit"         ,"Source B Ground (Beam)"           ,"host4.example"   		} ,
    {"PreAcc","Tektronix"   ,"TDS 3014B","PreAcc Test Room"   ,"Test Bench Source"                ,"203.0.113.1"  			        },
    {"Linac",  "Tektronix"  ,"TDS 3014C","Linac LE Gallery"    ,"Buncher"                          ,"203.0.113.2" },
    {"Linac",  "Tektronix"  ,"TDS 3014C","Linac LE Gallery"    ,"LRF1"                             ,"203.0.113.3"  },
    {"Linac",  "Tektronix"  ,"TDS 3014C","Linac LE Gallery"    ,"LRF2"                             ,"203.0.113.4"  },
    {"Linac",  "Tektronix"  ,"TDS 3014C","Linac LE Gallery"    ,"LRF3"                             ,"203.0.113.5"  },
    {"Linac",  "Tektronix"  ,"TDS 3014C","Linac LE Gallery"    ,"LRF4"                             ,"203.0.113.6"  },
    {"Linac",  "Tektronix"  ,"TDS 3014C","Linac LE Gallery"    ,"LRF5"                             ,"203.0.113.7"  },
    {"Linac",  "Agilent"    ,"DSO5054A" ,"Linac HE Gallery"     ,"KRFB"                             ,"203.0.113.8" },
    {"Linac",  "Agilent"    ,"DSO5054A" ,"Linac HE Gallery"     ,"KRFV"                             ,"203.0.113.9" },
    {"Linac",  "Agilent"    ,"DSO5054A" ,"Linac HE Gallery"     ,"KRF1"                             ,"203.0.113.10"  },
    {"Linac",  "Agilent"    ,"DSO5054A" ,"Linac HE Gallery"     ,"KRF2"                             ,"203.0.113.11"  },
    {"Linac",  "Agilent"    ,"DSO5054A" ,"Linac HE Gallery"     ,"KRF3"                             ,"203.0.113.12"  },
    {"Linac",  "Agilent"    ,"DSO5054A" ,"Linac HE Gallery"     ,"KRF4"                             ,"203.0.113.13"  },
    {"Linac",  "Agilent"    ,"DSO5054A" ,"Linac HE Gallery"     ,"KRF5"                             ,"203.0.113.14" },
    {"Linac",  "Agilent"    ,"DSO5054A" ,"Linac HE Gallery"     ,"KRF6"                             ,"203.0.113.15" },
    {"Linac",  "Agilent"    ,"DSO5054A" ,"Linac HE Gallery"     ,"KRF7"                             ,"203.0.113.16" },
    {"Linac",  "Agilent"    ,"DSO5054A" ,"Booster West Gallery" ,"KRFD"                             ,"203.0.113.17" },
    {"Linac",  "Tektronix"  ,"TDS 3014B","Booster West Gallery" ,"400 MeV Velocity"                 ,"203.0.113.18" },
    {"Linac",  "Tektronix"  ,"TDS 3014B","Booster West Gallery" ,"400 MeV Bunch Length"             ,"203.0.113.19" },
    {"Booster","Tektronix"  ,"TDS 3014B","Main Control Room"    ,"CHG0"                             ,"203.0.113.20" },
    {"Booster","Tektronix"  ,"TDS 3014B","Booster West Gallery" ,"Chopper"                          ,"203.0.113.21" },
    {"Booster","Tektronix"  ,"TDS 3012B","Booster West Gallery" ,"Orbump"                           ,"203.0.113.22"  },
    {"Booster","Tektronix"  ,"TDS 3014B",""                     ,"Cogging"                          ,"203.0.113.23"  },
    {"Booster","Tektronix"  ,"TDS 3014B","Booster West Gallery" ,"MKS 5,6,7,8"                      ,"203.0.113.24" },
    {"Booster","Tektronix"  ,"TDS 3014B","Booster East Gallery" ,"MKS 4"                            ,"203.0.113.25" },
    {"Booster","Tektronix"  ,"TDS 3014B","Booster West Tower"   ,"MKS 9,10,11"                      ,"203.0.113.26"  },
    {"Booster","Tektronix"  ,"TDS 3014B","Booster West Tower"   ,"MP02"                            ,"203.0.113.27" },
    {"Booster","Tektronix"  ,"TDS 3012B","Booster West Tower"   ,"MP03"                            ,"203.0.113.28"  },
    {"Booster","Tektronix"  ,"TDS 3014B","Booster West Tower"   ,"Notcher"                          ,"203.0.113.29"  },
    {"Booster","Tektronix"  ,"TDS 3012B","Booster East Gallery" ,"Noker"                            ,"203.0.113.30"   },
    {"Booster","Tektronix"  ,"TDS 3014B","Booster West Gallery" ,"GMPS"                             ,"203.0.113.31"  },    
    {"Booster","Tektronix"  ,"TDS 3014B","Booster LLRF Room"    ,"Mode Dampers"                     ,"203.0.113.32" },
    {"Booster","Tektronix"  ,"TDS 3014B","Booster LLRF Room"    ,"Peak Detector"                    ,"203.0.113.33"   },
    {"Booster","Tektronix"  ,"TDS 3014B","Booster West Gallery" ,"APG Limit"                        ,"203.0.113.34"   },
    {"Booster","Tektronix"  ,"TDS 3014B","Booster West Gallery" ,"Correctors NW"                    ,"203.0.113.35"  },
    {"Booster","Tektronix"  ,"TDS 3014B","Booster East Gallery" ,"Correctors NE"                    ,"203.0.113.36"  },
    {"Booster","Tektronix"  ,"TDS 3014B","Booster West Gallery" ,"Correctors W"                     ,"203.0.113.37"  },
    {"Booster","Tektronix"  ,"TDS 3014B","Booster East Gallery" ,"Correctors E"                     ,"203.0.113.38"  },
    {"Booster","Tektronix"  ,"TDS 3014B","Booster West Tower"   ,"Correctors SW"                    ,"203.0.113.39"  },
    {"Booster","Tektronix"  ,"TDS 3014B","Booster East Gallery" ,"Correctors SE"                    ,"203.0.113.40"  },
    {"Booster","Tektronix"	,"TDS 3014B","Booster East Gallery" ,"East Anode"                       ,"203.0.113.41" },
    {"Booster","Agilent"	  ,"TDS 5054B","Main Control Room"    ,"MCR Scope"                        ,"203.0.113.42"   },
    {"Main Injector","Tektronix","TDS 3014B","MI-10"            ,"Injection Kickers"                ,"203.0.113.43"  },
    {"Main Injector","Tektronix","TDS 3014B","MI-40"            ,"Abort Kickers"                    ,"203.0.113.44"  },
    {"Main Injector","Tektronix","TDS 3014B","MI-52"            ,"P1 Extraction Kickers"            ,"203.0.113.45"  },
    {"Recycler","Tektronix"    ,"TDS 3054"  ,"MI-14"            ,"Injection Kickers"                ,"203.0.113.46" },
    {"Recycler","Tektronix"    ,"TDS 3014B" ,"MI-39"            ,"Abort Kickers"                    ,"203.0.113.47"  },
    {"Recycler","Tektronix"    ,"TDS 3054"  ,"MI-39"            ,"Gap Clearing Kickers"             ,"203.0.113.48" },
    {"Recycler","Tektronix"    ,"TDS 3014B" ,"MI-60N RF Gallery","Resistive Wall Monitor"          ,"203.0.113.49" },    
    {"Recycler","Tektronix"    ,"TDS 3014B" ,"MI-60 Control Room","Gating"                         ,"203.0.113.50" },
    {"Muon","Tektronix"        ,"TDS 3014B" ,"AP-30"            ,"Delivery Injection Kicker"        ,"host5.example"},
    {"Muon","Tektronix"        ,"TDS 3012B" ,""                 ,"Debuncher NMR"                    ,"203.0.113.51" },
    {"Muon","Tektronix"        ,"TDS 3014B" ,""                 ,"Debuncher TBT"                    ,"203.0.113.52" },
    {"Muon","Tektronix"        ,"TDS 3014B" ,"AP0"              ,"Lens/PMag"                        ,"203.0.113.53" },
    {"Muon","Tektronix"        ,"TDS 3014B" ,""                 ,"PBar 4"                           ,"203.0.113.54" },
    {"Muon","Tektronix"        ,"TDS 3014B" ,""                 ,"TOR704"                           ,"203.0.113.55"  },
    {"Muon","Tektronix"        ,"TDS 3014B" ,"AP-50"            ,"TOR724"                           ,"203.0.113.56" },
    {"Muon","Tektronix"        ,"TDS 3014B" ,""                 ,"TOR806"                           ,"203.0.113.57"  },
    {"TeVatron","Tektronix"    ,"TDS 3014B" ,""                 ,"TeV Scintillator"                 ,"203.0.113.58" },
    {"TeVatron","Tektronix"    ,"TDS 3014B" ,"Transfer Gallery" ,"TEL1"                             ,"203.0.113.59" },
    {"TeVatron","Tektronix"    ,"TDS 3014B" ,"Transfer Gallery" ,"TEL2"                             ,"203.0.113.60" },
    {"NuMI","Tektronix"    ,"TDS 3034B" ,"MI-60S Electronics Room" ,"Kicker"                        ,"203.0.113.61" },
    {"NuMI","Tektronix"    ,"TDS 3054B" ,""                 ,"Wall Current Monitor"                 ,"203.0.113.62" },
    {"FAST","Agilent"      ,"DSO5054A"  ,"NML Laser Lab"    ,"NML Laser Lab"                        ,"203.0.113.63" },
  }; 
  
}
