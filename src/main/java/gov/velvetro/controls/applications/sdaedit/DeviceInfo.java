/*
 * Plain holder for one device row: system, type and machine keys, location, name, description and
 * an index, all public and filled by the constructor.
 */
package gov.velvetro.controls.applications.sdaedit;

//FIXME : device names should be ints
public class DeviceInfo  {

    public int sys_key;
    public int type_key;
    public int machine_key;
    public String location;
    public String name;
    public String description;
    public int di;

    public DeviceInfo(int s_key, int t_key, int m_key, String loc, String d_name, String desc, int d_ind) {
        sys_key = s_key;
        type_key = t_key;
        machine_key = m_key;
        location = loc;
        name = d_name;
        description = desc;
        di = d_ind;
    }

}
