package gov.velvetro.controls.applications.Booster.TuneBumps.DBInterface;

/**
 * One row of the ramp directory: its title, date and entry (file) number.
 */
public class DirEntry {

    private String description;
    private String date;
    private Integer aux;

    public String getDescription() {
        return description;
    }

    public void setDescription( String description ) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate( String date ) {
        this.date = date;
    }

    public Integer getAux() {
        return aux;
    }

    public void setAux( Integer aux ) {
        this.aux = aux;
    }

}
