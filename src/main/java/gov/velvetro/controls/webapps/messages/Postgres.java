package gov.velvetro.controls.webapps.messages;

/**
	<p>Title: Postgres</p>

	<p>Description: Flags selecting between the Sybase and
	Postgres forms of the queries.</p>
	<br>
*/

final class Postgres{
		
		/**
		 * These constants choose the query form: DO_SYBASE overrides DO_POSTGRES, and the _MOD
		 * pair does the same for its queries.
		 */
		public static final boolean DO_SYBASE = false;
		public static final boolean DO_POSTGRES = true;

		public static final boolean DO_SYBASE_MOD = false;
		public static final boolean DO_POSTGRES_MOD = true;
}
