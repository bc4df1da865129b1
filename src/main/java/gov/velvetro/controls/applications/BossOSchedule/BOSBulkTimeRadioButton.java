/*
 * A radio button that also carries the settings of one schedule change type: three independent
 * flags plus an absence type, a crew to cover as if on, and a crew whose chief is substituted.
 * Each getter returns what its setter last stored; flags start false and strings null until set.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import javax.swing.JRadioButton;

public class BOSBulkTimeRadioButton extends JRadioButton
{
    /**
     * The flags can be combined, e.g. summer shutdown has both absence and shift coverage set to
     * true.
     */
    private boolean isShiftCoverage;
    private boolean isAbsence;
    private boolean isSubCrewChief;
    private String crewChiefToSub;
    private String absenceType;
    private String coverAsIfOnCrew;
    private String coverAsIfCrewChief;

    public BOSBulkTimeRadioButton(String label)
    {
        super(label); 
    }

    public boolean isShiftCoverage()
    {
        return isShiftCoverage;
    }

    public void setShiftCoverage(boolean isShiftCoverage)
    {
        this.isShiftCoverage = isShiftCoverage;
    }

    public boolean isAbsence()
    {
        return isAbsence;
    }

    public void setAbsence(boolean isAbsence)
    {
        this.isAbsence = isAbsence;
    }

    public boolean isSubCrewChief()
    {
        return isSubCrewChief;
    }

    public void setSubCrewChief(boolean isSubCrewChief)
    {
        this.isSubCrewChief = isSubCrewChief;
    }

    public String getAbsenceType()
    {
        return absenceType;
    }

    public void setAbsenceType(String absenceType)
    {
        this.absenceType = absenceType;
    }

    public String getCoverAsIfOnCrew()
    {
        return coverAsIfOnCrew;
    }

    public void setCoverAsIfOnCrew(String coverAsIfOnCrew)
    {
        this.coverAsIfOnCrew = coverAsIfOnCrew;
    }

    public String getCrewChiefToSub()
    {
        return crewChiefToSub;
    }

    public void setCrewChiefToSub(String crewChiefToSub)
    {
        this.crewChiefToSub = crewChiefToSub;
    }
}
