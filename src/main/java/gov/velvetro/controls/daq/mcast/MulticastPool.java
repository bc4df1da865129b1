/*
 * Connects the multicast monitor thread to pool message decoding: initiateMulticastPool registers
 * one instance as an observer, and each datagram then reaches update, which constructs an
 * MCPoolMessage that decodes and applies it. getMulticastSocket runs that setup before returning
 * the monitor's socket.
 */
package gov.velvetro.controls.daq.mcast;

import gov.velvetro.controls.daq.events.AcceleratorMulticastMonitor;
import gov.velvetro.controls.daq.events.AcceleratorMulticastObserver;
import gov.velvetro.controls.daq.pool.DaqPool;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;

public class MulticastPool implements AcceleratorMulticastObserver
{
static AcceleratorMulticastMonitor monitorThread = new AcceleratorMulticastMonitor();
static boolean classBugs = false;
static boolean initialized = false;

public void update(DataInputStream dis, DatagramPacket dp)
{
    if(classBugs)
        System.out.println("MulicastPool update ");
    try
    {
    // The constructor does all the work; the object is not kept.
    new MCPoolMessage(dis, dp);
    }
    catch(Exception e)
    {
    System.out.println("MulticastPool update " + e);
    }
}

public static MulticastSocket getMulticastSocket() throws IOException
{
MulticastPool.initiateMulticastPool();
return monitorThread.getSocket();
}

/**
 * Sets initialized even when registration fails, so a failed attempt is never retried.
 */
public static synchronized void initiateMulticastPool()
{
if(initialized)
    return;

if(classBugs)
    System.out.println("initiateMulicastPool");

DaqPool.initializeStatics();

try
{
    monitorThread.addObserver(new MulticastPool(), 3);
}
catch(IOException ioe)
{
    System.out.println("MulticastPool: unable to get pool multicast socket: exception = " + ioe);
}

    initialized = true;
}

public static void setClassBugs(boolean bugs)
{
classBugs = bugs;
}

public static boolean isClassBugs()
{
return classBugs;
}
}
