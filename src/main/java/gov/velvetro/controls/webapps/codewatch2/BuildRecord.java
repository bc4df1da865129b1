/*
 * Immutable record of one build with start and finish times, a type and a result, identified
 * solely by its integer id: equals, hashCode and compareTo all use only the id, so records sort by
 * ascending id and two records with the same id count as the same in sets and maps.
 */
package gov.velvetro.controls.webapps.codewatch2;

import java.util.Date;

// POJO
public class BuildRecord implements Comparable<BuildRecord>
{
    private final int id;
    private final Date start;
    private final Date finish;
    private final String type;
    private final String result;

    public BuildRecord(int id, Date start, Date finish, String type, String result)
    {
        this.id = id;
        this.start = start;
        this.finish = finish;
        this.type = type;
        this.result = result;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof BuildRecord)
            return id == ((BuildRecord)o).id;
        return false;
    }

    // Consistent with equals(), which compares only the id.
    @Override
    public int hashCode()
    {
        return id;
    }

    @Override
    // Order by ascending id.
    public int compareTo(BuildRecord o)
    {
        return Integer.compare(id, o.id);
    }

    public Date getStart()
    {
        return start;
    }

    public Date getFinish()
    {
        return finish;
    }

    public String getType()
    {
        return type;
    }

    public String getResult()
    {
        return result;
    }

    /**
     * The tag is the id with a fixed prefix, e.g. id 42 gives "PR-42".
     */
    public String getTag()
    {
        return "PR-" + id;
    }
}
