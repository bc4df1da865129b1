package gov.velvetro.controls.applications.boosterMonitor;

 /**
   * This class is used to obtain the original parms from the main method when requested by  
   * static context methods.  It is setup when the main runs and the reference is stored statically
   */
  public class StaticParms {

      /**
       * Static, so every instance shares the array from the most recent one-argument construction;
       * it is null until then.
       */
      private static String[] argv = null;   
      
      public StaticParms(String[] a) {
          argv = a;
      }
      
      public  StaticParms() {
      }
      
      public String[] getArgv() {
          return argv;
      }
      /**
       * With no arguments this prints nothing.
       */
      public static void main(String[] argv) {
          
          StaticParms b = new StaticParms(argv);
          
          String[] x = b.getArgv();
          for (int i = 0; i < x.length; ++i) {
              System.out.println(x[i]);
          }
      }
  }
