package gov.velvetro.controls.applications.Booster.BooApScanViewer.DBInterface;

/**
 * One row of a data set or period directory: its description, date and an extra text (for
 * periods, the section name "Long" or "Short").
 */
public class DirEntry
{
   private String description;
   private String date;
   private String aux;

   public String getDescription()
   {
      return description;
   }

   public void setDescription(String description)
   {
      this.description = description;
   }

   public String getDate()
   {
      return date;
   }

   public void setDate(String date)
   {
      this.date = date;
   }

   public String getAux()
   {
      return aux;
   }

   public void setAux(String aux)
   {
      this.aux = aux;
   }
}
