package gov.velvetro.controls.applications.display400mevlinebpm.bpmdata;

public class BPMPlane {
   /**
    * Determine which plane.
    * @return true if horizontal
    */
   public static boolean isHorz(final String name)
   {
       // Case-insensitive prefix test, so "hp" also counts; a null name throws
       // NullPointerException.
       return name.toUpperCase().startsWith("HP");
   }

   /**
    * Determine which plane.
    * @return true if vertical
    */
   public static boolean isVert(final String name)
   {
       return name.toUpperCase().startsWith("VP");
   }

}
