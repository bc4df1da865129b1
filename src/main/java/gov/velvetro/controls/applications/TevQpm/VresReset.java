/*
 * Reset dialog for Vres: send() calls resetVres() for all houses when tev is ticked, then for the
 * current house when current is ticked, then for each of the 24 houses whose checkbox is ticked.
 */
package gov.velvetro.controls.applications.TevQpm;

public class VresReset  extends ResetBox {

   private static final long serialVersionUID = 1L;

   public VresReset() {
      super(Qpm.tevQpm.getCircuit(),"Vres Reset");
   }

   @Override
   public void send() {
      if (tev.isSelected()) {
         System.out.println("reset of all tev");
         Qpm.tevQpm.resetVres();
      }
      if (current.isSelected()) {
         Qpm.tevQpm.resetVres(Qpm.tevQpm.getHouse());
      }
 
     for (int i=0; i<24; i++) {
         if (checkBox[i].isSelected()) {
            Qpm.tevQpm.resetVres(i);
         }
      }
   }
}
