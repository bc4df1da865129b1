/*
 * Maps a device name to one of eight category folder names by prefix tests and creates those
 * folders under a given top directory.
 */
package gov.velvetro.controls.applications.osdaarchive;

import java.io.File;

public class D44DevClassification{

String[] devTypes={"TeVIntensities",
                   "TeVSyncLight",
		   "TeVSBD",
		   "TeVLuminosity",
		   "TeVLoss",
		   "TevMagnetPos",
		   "TeVMagnetCurrent",
		   "TeVMisc"};

public D44DevClassification(){}

public String assignClassification(String ACNETDevice){

  // Only names that start with "T:" or "C:" (case-sensitive) get a category; any other name
  // returns null.
  if(!(ACNETDevice.startsWith("T:") || ACNETDevice.startsWith("C:"))) return null;
  String dev=ACNETDevice.substring(2);
  // Only the part after the prefix is upper-cased, so "T:sbdpss" maps to "TeVSBD".
  dev=dev.toUpperCase();
  // The first matching prefix wins. For example, "C:SVTX" gives "TeVLuminosity" and "C:B0RAT1"
  // gives "TeVLoss".
  if(dev.startsWith("FBI"))return devTypes[0];
  if(dev.startsWith("IBEA"))return devTypes[0];
  if(dev.startsWith("SL"))return devTypes[1];
  if(dev.startsWith("SBD"))return devTypes[2];
  if(dev.startsWith("B0ILU"))return devTypes[3];
  if(dev.startsWith("SVT"))return devTypes[3];
  if(dev.startsWith("D0FZTL"))return devTypes[3];
  if(dev.startsWith("LOS"))return devTypes[4];
  if(dev.startsWith("B0RAT"))return devTypes[4];

  // Any name with an accepted prefix that matches no test falls to "TeVMisc".
  return devTypes[7];

}

/**
 * The top directory must already exist, because mkdir creates only one level. Folders that already
 * exist are left alone. The first folder that cannot be created returns false, and any created
 * before it remain.
 */
public boolean createAllDirectories(String path){
   boolean status=false;
   File fTop= new File(path);
   if(!fTop.exists()){
     System.out.println("D44DevClassification: Error, Top level Directory "+path+" does not exists");
     return false;
   }
   if(! fTop.isDirectory()) {
      System.out.println("D44DevClassification: Error, Top level Directory "+path+" is not a direcotry");
      return false;
   }

   for (int is = 0; is < devTypes.length ;is++ ){
         String fPathDir = path+ File.separator +devTypes[is];
         File fDevTop = new File(fPathDir);
         if(!fDevTop.exists()) {
             if(! fDevTop.mkdir()){
                 System.out.println("D44DevClassification: Error, Can not create the directory "+fPathDir);
                 return false;             
             }                    
         }
   }

   return true;


}



/**
 * Only tries to delete one fixed file and reports when the deletion succeeded.
 */
static public void main(String args[]){
  D44DevClassification dc = new D44DevClassification();
  File ff = new File("/home/archiver/sda/OSDAArkv1/prod1/stopNow");
  if(ff.delete()){
     System.out.println(" stop file deleted ");
  
  }

}

}
