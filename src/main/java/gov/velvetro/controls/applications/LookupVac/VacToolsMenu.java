/*
 * Holds label arrays for a tool menu, with kbdTools rows sharing the caut, ctdata and ipiglog
 * arrays. The constructor fills their first two slots from the caution and plotting flags, so
 * every row sharing an array sees the change.
 */
package gov.velvetro.controls.applications.LookupVac;

class VacToolsMenu 
{
  static String cautOn = "Caution", cautOff = "No Caution", plotOn = "Start Plot", plotOff = "End Plot",
                scale = "Scale", ipglog = "IP,IG Logger";

  String caut[] = {null};
  String ctdata[] = {null, null, scale};
  String ipiglog[] = {null, null, scale, ipglog};
    
  
  String kbdTools[][] = {
      null, ctdata, ctdata, caut, caut, caut, caut, ipiglog, ctdata, ctdata, ctdata, ctdata
      };
  
  public VacToolsMenu (boolean caution, boolean plotting)
  {
    if (caution)
      ipiglog[0] = ctdata[0] = caut[0] = cautOff;
    else
      ipiglog[0] = ctdata[0] = caut[0] = cautOn;
    if (plotting)
      ipiglog[1] = ctdata[1] = plotOn;
    else
      ipiglog[1] = ctdata[1] = plotOff;
  }
    
}
