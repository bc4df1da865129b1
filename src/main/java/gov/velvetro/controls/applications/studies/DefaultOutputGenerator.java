/*
 * Handles a flush check by removing the buckets stored under the name and index from points and
 * logging each one as a warning.
 */
package gov.velvetro.controls.applications.studies;

import java.util.Vector;

public class DefaultOutputGenerator extends OutputGenerator {

	protected void checkFlush(String name, int index) {
		Key key = new Key(name, index);

		if(points.containsKey(key)) {
			Vector buckets = points.remove(key);

			for(int i = 0; i < buckets.size(); i++) {
				Bucket bucket = (Bucket)buckets.elementAt(i);
				Log.warning(key + " >> " + bucket);
			}
		}
	}

}
