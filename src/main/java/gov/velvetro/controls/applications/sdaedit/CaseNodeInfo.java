package gov.velvetro.controls.applications.sdaedit;

/**
 * Tree node for one case of the case table, attached under its usage node. index is the case
 * number (case_no); the other fields are the case table's columns. The int flags of the table
 * (non-zero is true) are held as booleans.
 */
public class CaseNodeInfo extends NodeInfo
{

	private static final long serialVersionUID = 1L;

	public String trigger;
	public String case_title;
	public int num_of_subcases;
	public String arm1;
	public String arm2;
	public String disarm1;
	public String disarm2;
	public String end1;
	public String end2;
	public String set1;
	public String set2;
	public boolean multiple_collections;
	public boolean multiple_sets;
	public boolean concurrent_ok;
	public int usage_num;
	public int order_num;

	public CaseNodeInfo(int num, String caseName, String desc, String trigger,
			    String case_title, int num_of_subcases,
			    String arm1, String arm2, String disarm1, String disarm2,
			    String end1, String end2, String set1, String set2,
			    int mc, int ms, int con, int usage_num, int order_num)
	{
		super(num, caseName, desc);
		this.trigger = trigger;
		this.case_title = case_title;
		this.num_of_subcases = num_of_subcases;
		this.arm1 = arm1;
		this.arm2 = arm2;
		this.disarm1 = disarm1;
		this.disarm2 = disarm2;
		this.end1 = end1;
		this.end2 = end2;
		this.set1 = set1;
		this.set2 = set2;
		multiple_collections = mc != 0;
		multiple_sets = ms != 0;
		concurrent_ok = con != 0;
		this.usage_num = usage_num;
		this.order_num = order_num;
	}

	/**
	 * @return the case name
	 */
	public String name()
	{
		return name;
	}
}
