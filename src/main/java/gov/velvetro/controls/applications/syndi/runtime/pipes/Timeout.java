/*
 * Delays a signal. A value on the Start input (pin 1) arms a one-shot timer, and when the timer
 * expires the configured timeout data is sent to the outputs; with transmit set, the start value
 * itself is forwarded at once. A start that arrives while a timer is pending is ignored. A value
 * on Reset (pin 2) cancels any armed timer and re-arms it at once, as if that value were a start.
 * Timers run on one daemon scheduler thread shared by every instance, so task and future are
 * written on the caller's thread while the completion flag is written on that scheduler thread.
 */
package gov.velvetro.controls.applications.syndi.runtime.pipes;

import gov.velvetro.controls.applications.syndi.markup.DisplayElement;
import gov.velvetro.controls.applications.syndi.markup.Pin;
import gov.velvetro.controls.applications.syndi.markup.Property;
import gov.velvetro.controls.applications.syndi.property.PropertyCollection;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

@DisplayElement(name = "Timeout",
                description = "Generates a timeout signal after a give period of time",
                group = "Converters",
                designTimeView = "gov.velvetro.controls.applications.syndi.builder.element.variant.PipeComponent",
                helpUrl = "/Timeout",
                properties = { @Property(caption = "Width",
                                         name = "width",
                                         value = "60",
                                         type = Integer.class),
                               @Property(caption = "Height",
                                         name = "height",
                                         value = "50",
                                         type = Integer.class),
                               @Property(caption = "Timeout, ms",
                                         name = "timeout",
                                         value = "1000",
                                         type = Integer.class),
                               @Property(caption = "Timeout data",
                                         name = "dataout",
                                         value = "0.0",
                                         type = String.class),
                               @Property(caption = "Transmit Start",
                                         name = "transmit",
                                         value = "true",
                                         type = Boolean.class),
                               @Property(caption = "Data Tag",
                                         name = "tag",
                                         value = "",
                                         required = false) },
                minInputs = 2,
                maxInputs = 2,
                minOutputs = 1,
                maxOutputs = 64,
                inputs = {
                           @Pin(number = 1,
                                 x = 0.0,
                                 y = 0.33,
                                 name = "Start"),
                           @Pin(number = 2,
                                 x = 0.0,
                                 y = 0.66,
                                 name = "Reset")
                           },
                outputs = { @Pin(number = 3, x = 1.0, y = 0.50) }
                )
public class Timeout extends AbstractPipe {
    
    // Static and single-threaded, so the expiries of all Timeout elements run one after another on
    // one thread.
    private final static ScheduledExecutorService exec = 
            new ScheduledThreadPoolExecutor(1, new DaemonThreadFactory());
    
    private int timeout;
    private boolean transmit;
    // Set by isFirstError once an error has arrived on pin 1 or pin 2 respectively; nothing in the
    // class clears them.
    private boolean isFirstError1;
    private boolean isFirstError2;
    // Value sent on expiry: the parsed timeout data, or an error value when that text is not a
    // number.
    private TimedNumber dataout;
    // The current or last armed delivery. It is null before the first start and briefly during
    // reset, and start checks it to decide whether a timer is still pending.
    private DeliverTask task;
    
    // Handle of the scheduled delivery, kept so reset can cancel it.
    private ScheduledFuture<?> future;
    
    @Override
    protected void init(PropertyCollection properties) throws Exception {
        super.init(properties);
        // Each property falls back to the default given here, which matches the annotation.
        timeout = properties.getValue(Integer.class, "timeout", 1000);
        transmit = properties.getValue(Boolean.class, "transmit", true);
        String value = properties.getValue(String.class, "dataout", "0.0");
        try {
            // Surrounding spaces are trimmed; text such as "abc" makes parseDouble throw, and the
            // catch stores TimedError(1, 1) instead.
            dataout = new TimedDouble(Double.parseDouble(value.trim()));
        } catch (Exception x) {
            dataout = new TimedError(1, 1);
        }
    }
    
    @Override
    public void offer(TimedNumber value, int pin) {
        // A value on any pin other than 1 or 2 is ignored.
        if(!isFirstError(value, pin)) {
            if(pin == 1) {
                start(value);
            } else if(pin == 2) {
                reset(value);
            }
        }
    }

    // True only for the first error received on each input; later errors pass through.
    private boolean isFirstError(TimedNumber value, int pin) {
        boolean isError = false;
        if(value instanceof TimedError) {
            // && binds tighter than ||, so this is true only when the error is on a pin whose flag
            // is still clear. Example: the first error on pin 1 returns true and is dropped, while
            // a second error on pin 1 returns false and goes on to start.
            isError = !isFirstError1 && pin == 1 || !isFirstError2 && pin == 2;
            // The flags are updated after the result is computed, so the current error still
            // counts as the first one.
            isFirstError1 = pin == 1? true : isFirstError1;
            isFirstError2 = pin == 2? true : isFirstError2;
        }
        return isError;
    }

    private void start(TimedNumber value) {
        // A start does nothing while a task exists and has not run; a start after expiry re-arms
        // the timer.
        if(task == null || task.isCompleted) {
            try {
                if(transmit) {
                    // Forwarding comes before arming, so the start value leaves ahead of the
                    // delayed data.
                    deliver(value);
                }
                // A fresh task is needed each time, since a completed task keeps isCompleted true.
                task = new DeliverTask(dataout);
                // Exceptions from deliver or from scheduling are caught and ignored; if deliver
                // throws, no new timer is armed.
                future = exec.schedule(task, timeout, TimeUnit.MILLISECONDS);
            } catch (Exception x) {
            }
        }
    }
    
    private void reset(TimedNumber value) {
        // Before the first start there is nothing to reset, so a Reset value at that point is
        // ignored.
        if(task != null) {
            try {
                // cancel(false) lets a delivery that is already running finish. Clearing task
                // makes start's check pass, so the countdown restarts from now, and with transmit
                // set the reset value is forwarded like a start.
                future.cancel(false);
                task = null;
                start(value);
            } catch (Exception x) {
            }
        }
    } 
    
    // One scheduled delivery of a fixed value; start reads isCompleted to tell a pending timer
    // from an expired one.
    private class DeliverTask implements Runnable {
    
        final TimedNumber data;
        public boolean isCompleted = false;
        
        DeliverTask(TimedNumber data) {
            this.data = data;
        }

        @Override
        public void run() {
            if(!isCompleted) {
                // The delivered value is derived from the stored one, using the current time in
                // milliseconds.
                deliver(data.derive(System.currentTimeMillis()));
            }
            // Set only after delivering, so a start that arrives during delivery still sees the
            // timer as pending.
            isCompleted = true;
        }
    }
    
    // Threads are daemons, so the scheduler does not keep the JVM running, and every thread gets
    // the same name.
    private static class DaemonThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            thread.setName("Timeout Thread");
            return thread;
        }
    }
}
