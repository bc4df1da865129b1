/*
 * Reads one channel from a front-end device and prints converted readings without end. It looks up
 * the channel's A/D full scale and offset and requests readings. On each receive it scales the
 * first raw value by fullScale/32768 and adds the offset.
 */
package gov.velvetro.controls.fe.irm.GetData;

import gov.velvetro.controls.fe.irm.Classic.Device.Descriptor;
import gov.velvetro.controls.fe.irm.Classic.Device.Device;

import java.util.Vector;

public class GetData {

    public GetData() {

        Vector channels = new Vector();
        channels.addElement("593A10");

        try {
            Device device = new Device("frontend-node.example");
            Descriptor ch0 = (Descriptor)device.getChannels(channels).elementAt(0);

            float adFullScale = ch0.adFullScale;
            float engOff = ch0.adOffset;

            int[] devices = new int[2];
            device.getReading(15,0);

            while (true) {
              device.receive();
              // For example, full scale 10, raw 16384 and offset 1 print 6.0.
              float v = (float)(adFullScale * device.rawReading[0]/32768.0) + engOff;
              System.out.println(v);
            }

        } catch (Exception ex) {
            System.err.println("Error: " + ex);
        }

    }

    public static void main(String args[]) {
        GetData gd = new GetData();
    }
}
