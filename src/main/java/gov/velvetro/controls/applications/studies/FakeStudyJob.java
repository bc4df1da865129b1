/*
 * Simulates a study run on the calling thread for its observers. For each point it reports every
 * actuator's function value under code 1 and current setting under code 2, waits the study delay,
 * then reports every responder with value 0 under code 0. Each report is a StudyPoint carrying the
 * point number twice and the time since the run began.
 */
package gov.velvetro.controls.applications.studies;

import java.util.Observable;
import java.util.Vector;

public class FakeStudyJob extends Observable {
		private Study study;
		private long beginStudyTime;


		public FakeStudyJob(Study aStudy) {
			study = aStudy;
		}


		public void run() {
			Log.debug("=== Fake job running ===");
			beginStudyTime = System.currentTimeMillis();

			for(int i = 0; i < study.getPoints(); i++) {
				Vector<Actuator> actuators = study.getActuators();
				for(int j = 0; j < actuators.size(); j++) {
					// Observable notifies only after setChanged, and clears the flag after each
					// notification, so every event needs its own call.
					setChanged();
					notifyObservers(new StudyPoint(1,
							(actuators.elementAt(j)).getName(), (actuators.elementAt(j)).getACNETDevice().getArrayElement(),
							(actuators.elementAt(j)).getFunctionValue(i),
							System.currentTimeMillis(),
							System.currentTimeMillis() - beginStudyTime,
							i, i));

					setChanged();
					notifyObservers(new StudyPoint(2,
							(actuators.elementAt(j)).getName(), (actuators.elementAt(j)).getACNETDevice().getArrayElement(),
							(actuators.elementAt(j)).getSetting(),
							System.currentTimeMillis(),
							System.currentTimeMillis() - beginStudyTime,
							i, i));
				}

				try {
					// An interruption is ignored and the loop goes on to the responders and the
					// next point.
					Thread.sleep(study.getDelay());					
				} catch(InterruptedException e) { }

				Vector<Responder> responders = study.getResponders();
				for(int j = 0; j < responders.size(); j++) {
					setChanged();
					notifyObservers(new StudyPoint(0, (responders.elementAt(j)).getName(), (responders.elementAt(j)).getACNETDevice().getArrayElement(), new Double(0),
							System.currentTimeMillis(),
							System.currentTimeMillis() - beginStudyTime,
							i, i));
				}
				
				Log.debug("Iteration " + i);
			}
			Log.debug("=== Fake job done ===");
		}
}
