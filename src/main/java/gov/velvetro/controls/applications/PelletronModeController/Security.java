/*
 * Tracks the current user's name, password and numeric level, starting as Guest at level 99.
 * verify looks the user up through Database.getSecurity and replaces all three only on success.
 * Lower levels grant more access, since every check passes when the level is at or below the
 * required one.
 */
package gov.velvetro.controls.applications.PelletronModeController;

public class Security
{
	private  int    level    = 99;
	private  String name     = "Guest";
	private  String password = "Guest";

	//
	// Public Methods
	//
	// 1) Validate the user information
	// 2) Get user level
	// 3) Get user name
	// 4) Get user password
	// 5) Check user permission level against supplied level
	//
	public Security () {}

	public boolean verify ( final String  check         ,
							final String  checkPassword ,
							final int     checkLevel    )
	{
		boolean isVerified = false;

		try {
			// Index 0 holds the level as text and index 1 the password. Any exception is caught,
			// which leaves the state unchanged and returns false.
			String[] security = Database.getSecurity(check);
			// Example: a stored level of "2" with checkLevel 5 verifies, because 2 <= 5.
			isVerified = (security[1].equals(checkPassword) && Integer.parseInt(security[0]) <= checkLevel);

			name     = ( isVerified ?   check       : name     ) ;
			password = ( isVerified ?   checkPassword   : password ) ;
			level    = ( isVerified ?   Integer.parseInt(security[0]) : level    ) ;

		} catch ( Exception ex ) { ex.printStackTrace(); }

		return isVerified;
	}

	public int getLevel ()
	{
		return level;
	}

	public String getName ()
	{
		return name;
	}

	public String getPassword ()
	{
		return password;
	}

	/**
	 * Uses the same rule as verify: level 3 passes a check of 5 but fails a check of 1.
	 */
	public boolean isVerified ( final int checkLevel )
	{
		return (level <= checkLevel);
	}
}
