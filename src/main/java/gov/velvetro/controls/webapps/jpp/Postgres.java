package gov.velvetro.controls.webapps.jpp;

/**
	<p>Title: Postgres</p>

	<p>Description: Flags selecting between the Sybase and
	Postgres forms of the queries.</p>
	<br>
*/

final class Postgres{
		
		/**
		 * These constants choose the query form: DO_SYBASE overrides DO_POSTGRES. The _MOD pair
		 * governs the DeviceServlet search query.
		 */
		public static final boolean DO_SYBASE = false;
		public static final boolean DO_POSTGRES = true;

		public static final boolean DO_SYBASE_MOD = false;
		public static final boolean DO_POSTGRES_MOD = true;
}
