package gov.velvetro.controls.service.acnet;

import java.io.IOException;

public class Ping {

    public static void main(String args[])
            throws IOException, AcnetStatusException {
        final AcnetConnection c = AcnetConnection.open();
        if(args.length > 0) {
            System.nanoTime();

            // Each Pinger starts its own thread when constructed, and all of them share one
            // connection.
            for(int i = 0; i < args.length; i++)
                new Pinger(c, args[i]);

        } else {
            System.out.println("Usage: Ping node list");
        }
    }
}
