/*
 * Defines CSV and XML as serializable singleton file types, each with a key, an extension and a
 * description. Only the key is serialized because the other fields are transient, and the base
 * class's readResolve restores the shared instance. Constants exposes the two private constants
 * publicly.
 */
package gov.velvetro.controls.applications.autotune;

public class FileType extends EnumeratedConstants
{
	static final long serialVersionUID =-792176533401164756L;

	public interface Constants
	{
		public static final FileType XML = FileType.XML;
		public static final FileType CSV = FileType.CSV;
	}

	private static final FileType CSV = new FileType("csv",".csv","CSV files (Excel, comma delimited)");
	private static final FileType XML = new FileType("xml",".xml","XML files");

	private final transient String name;
	private final transient String ext;
	private final transient String desc;

	private FileType(String key, String ext, String desc)
	{
		super(key);
		this.name = key;
		this.ext = ext;
		this.desc = desc;
	}

	public String toString()
	{
		return name;
	}

	public String getExtension()
	{
		return ext;
	}

	public String getDescription()
	{
		return desc;
	}

	public static void main(String ... args)
	{
		FileType f1 = XML;
		FileType f2 = (FileType)deserialize(serialize(f1));
		System.out.println("Instances "+(f1 == f2 ? "equal" : "not equal"));
	}
}
