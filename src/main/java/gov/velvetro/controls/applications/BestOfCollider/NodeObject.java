/*
 * Holds four strings set once in the constructor, with getters for three of them; toString returns
 * the subtitle, so any display that renders the object through toString shows that text.
 */
package gov.velvetro.controls.applications.BestOfCollider;

public class NodeObject {

   public NodeObject(String ow, String tt, String pp, String st) {
      owner = ow;
      title = tt;
      properties = pp;
      subTitle = st;
   }

   @Override
   public String toString() {
      return subTitle;
   }
   public String getOwner() {
      return owner;
   }

   public String getTitle() {
      return title;
   }

   public String getProperties() {
      return properties;
   }
   private String owner;
   private String title;
   private String properties;
   private String subTitle;
}
