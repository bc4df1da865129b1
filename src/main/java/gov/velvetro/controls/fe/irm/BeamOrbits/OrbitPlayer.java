/*
 * Advances the frame's date in a background loop, about every 50 ms, by the frame's time step and
 * play direction, until stopThread is called or the thread is interrupted.
 */
package gov.velvetro.controls.fe.irm.BeamOrbits;

import gov.velvetro.controls.fe.irm.BeamOrbits.astro.ATime;

class OrbitPlayer extends Thread {
    BeamOrbitsFrame frame;
    boolean stop = false;

    public OrbitPlayer(BeamOrbitsFrame frame) {
        this.frame = frame;
    }

    public void run() {
        while (true) {
            // The flag is checked once per tick, so a stop takes effect within about one sleep
            // period.
            if (stop)
                return;

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }

            // Reads, steps and writes back the date each tick, so the frame always receives the
            // advanced date.
            ATime atime = frame.getAtime();
            atime.changeDate(frame.timeStep, frame.playDirection);
            frame.setNewDate(atime);
        }
    }

    public void stopThread() {
        stop = true;
    }
}
