/*
 * Answers auxiliary requests on a connection by switching on the first payload byte. The second
 * byte and any later fields select options: look up a task by name or id, list or count tasks,
 * report per-task traffic counters and totals, or read and write the node address table of a
 * trunk. Every handled request gets exactly one reply, built in an AcnetMessage and sent at once;
 * unknown types get error -8959. Unsolicited messages of type 11, subtype 2 run killer for each
 * trunk and node pair they list.
 */
package gov.velvetro.controls.acnet.impl.java;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.acnet.AcnetReplier;
import gov.velvetro.controls.acnet.Rad50;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.List;

public class AcnauxReplier extends AcnetReplier {

    /**
     * The process id sent by request 4; it stays 0 if the runtime name does not start with a
     * number before '@'.
     */
    int pid = 0;

    AcnauxReplier(AcnetConnection con) {
        super(con);
        try {
            String name = ManagementFactory.getRuntimeMXBean().getName();
            String[] fields = name.split("@");
            pid = Integer.valueOf(fields[0]);
        } catch (Exception e) {
        }
    }

    @Override
        public AcnetReplier newAcnetRequest(AcnetConnection connection, AcnetHeader acnetHeader, byte[] payload, int payloadSize, boolean endOfBundle) {

       AcnetMessage msg = new AcnetMessage(payload, payloadSize);

       // Payloads shorter than two bytes get no reply at all.
       if (payloadSize >= 2) {
           switch (payload[0]) {
               case 0:
                   {
                       connection.sendReply(acnetHeader, 0, null, 0, 0, true);
                       break;
                   }
               case 1: {
                           try {
                               AcnetMessage reply = new AcnetMessage(2);
                               // skip the trunk/node field
                               msg.getNextShort();

                               // The next four bytes are a Rad50 code; toString trims trailing
                               // blanks so the name matches the task name used for the lookup.
                               Rad50 radix50 = new Rad50(msg.getNextInt());
                               JavaAcnetConnection connection50 = JavaAcnetConnection.getAcnetConnection(radix50.toString());
                               if (connection50 != null) {
                                   // The task id goes back as one 16-bit value; a missing task
                                   // gets ACNET_NO_TASK, and any exception gets -8959.
                                   reply.putNextShort((short)connection50.getTaskId());
                                   connection.sendReply(acnetHeader, 0, reply.getMessage(), reply.getMessageSize(), 0, true);
                               } else {
                                   connection.sendReply(acnetHeader, AcnetErrors.ACNET_NO_TASK, null, 0, 0, true);
                               }
                           }
                           catch (Exception ex) {
                               connection.sendReply(acnetHeader,  -8959, null, 0, 0, true);
                           }
                           break;
                       }
               case 2: {
                           AcnetMessage reply = new AcnetMessage(4);
                           // The second payload byte is the task id; it is sign-extended, so a
                           // byte of 0x80 looks up id -128.
                           JavaAcnetConnection connection50 = JavaAcnetConnection.getAcnetConnection((short)payload[1]);
                           if (connection50 == null) {
                               connection.sendReply(acnetHeader, AcnetErrors.ACNET_NO_TASK, null, 0, 0, true);
                               break;
                           }
                           Rad50 radix50 = new Rad50(connection50.getTaskName());
                           // The reply is the 4-byte little-endian Rad50 image of the task name.
                           byte rawImage[] = radix50.toByteArray();
                           reply.putNextBytes(rawImage, 4);
                           connection.sendReply(acnetHeader, 0, reply.getMessage(), reply.getMessageSize(), 0, true);
                           break;
                       }
               case 3: {
                           AcnetMessage reply = new AcnetMessage(6);
                           // Each of the three values is 1*256 + 1 = 257, i.e. both bytes 0x01.
                           reply.putNextShort((short)(1*256 + 1));
                           reply.putNextShort((short)(1*256 + 1));
                           reply.putNextShort((short)(1*256 + 1));
                           connection.sendReply(acnetHeader, 0, reply.getMessage(), reply.getMessageSize(), 0, true);
                           break;
                       }
               case 4: {
                           // A second byte of 1 is passed on as the filter flag; a value of 2
                           // swaps the names for pids below.
                           List<JavaAcnetConnection> clients = JavaAcnetConnection.activeConnections(payload[1] == 1);
                           // The content is a 2-byte count, 4 bytes per task and one id byte per
                           // task, 5n+2 bytes; the extra byte lets makeEven pad, e.g. 3 tasks give
                           // 17 bytes, padded to 18.
                           AcnetMessage reply = new AcnetMessage(clients.size()*5+3);
                           byte tyTasks[] = new byte[clients.size()];
                           reply.putNextShort((short)clients.size());
                           int index = 0;
                           boolean sendPids = (payload[1] == 2);
                           for (JavaAcnetConnection com : clients) {
                               tyTasks[index++] = (byte)com.getTaskId();
                               if (sendPids)
                                   reply.putNextInt(pid);
                               else {
                                   Rad50 radix50 = new Rad50(com.getTaskName());
                                   byte rawImage[] = radix50.toByteArray();
                                   reply.putNextBytes(rawImage, 4);
                               }
                           }
                           // The task ids, each cut to a byte, follow all of the 4-byte entries in
                           // the same order.
                           reply.putNextBytes(tyTasks, tyTasks.length);
                           connection.sendReply(acnetHeader, 0, reply.getMessage(), reply.makeEven(), 0, true);
                           break;
                       }
               case 7:    // Collect connection statistics.
                       {
                           List<JavaAcnetConnection> clients = JavaAcnetConnection.activeConnections(false);
                           // An 8-byte header (6-byte stat time, count byte, then 9) plus 18 bytes
                           // per task: id, Rad50 name and six counters.
                           AcnetMessage reply = new AcnetMessage(clients.size() * 18 + 8);
                           reply.putNextLong(JavaAcnetConnection.getAllStatTime(), 6);
                           reply.putNextByte((byte)clients.size());
                           reply.putNextByte((byte)9);
                           for (JavaAcnetConnection conn : clients) {
                               reply.putNextShort((short)conn.getTaskId());
                               Rad50 radix50 = new Rad50(conn.getTaskName());
                               byte rawImage[] = radix50.toByteArray();
                               reply.putNextBytes(rawImage, 4);
                               // Counters saturate at 65535 before the cast, so 70000 is sent as
                               // 0xFFFF instead of wrapping to 4464.
                               reply.putNextShort((short)Math.min(conn.numSentUsms, 65535));
                               reply.putNextShort((short)Math.min(conn.numSentRequests, 65535));
                               reply.putNextShort((short)Math.min(conn.numSentReplies, 65535));
                               reply.putNextShort((short)Math.min(conn.numReceivedUsms, 65535));
                               reply.putNextShort((short)Math.min(conn.numReceivedRequests, 65535));
                               reply.putNextShort((short)Math.min(conn.numReceivedReplies, 65535));
                           }
                           connection.sendReply(acnetHeader, 0, reply.getMessage(), reply.makeEven(), 0, true);
                           // Counters are reset only after the reply is sent, and only when bit 0
                           // of the second byte is set.
                           if ((payload[1] & 1) != 0)
                               JavaAcnetConnection.clearAcnetStatistics();
                           break;
                       }
               case 9: {
                           AcnetMessage reply = new AcnetMessage(10);
                           // Packets read and written are summed into one 4-byte total, followed
                           // by the 6-byte uptime: 10 bytes in all.
                           reply.putNextInt(AcnetWrite.getTotalPacketsWritten() + AcnetReadThread.getTotalPacketsRead());
                           reply.putNextLong(JavaAcnetConnection.getUptime(), 6);
                           connection.sendReply(acnetHeader, 0, reply.getMessage(), 10, 0, true);
                           break;
                       }
                case 17: { 
                                    // The node table is only served here while no daemon runs;
                                    // otherwise the request is refused with -8959.
                                    if (AcnetDaemonConnection.daemonIsRunning())
                                            connection.sendReply(acnetHeader,  -8959, null, 0, 0, true);
                                    else {
                                            // skip the request type byte
                                            msg.getNextByte();
                                            byte flags = msg.getNextByte();
                                            // The low nibble is the trunk minus 9, bit 7 selects
                                            // writing and bit 6 says the next short is a start
                                            // node; e.g. flags 0x83 write trunk 12 starting at
                                            // node 0.
                                            int trunk = (flags & 0x0F) + 9;
                                            boolean singleNode = ((flags & 0x80) != 0);
                                            boolean atOffset = ((flags & 0x40) != 0);
                                            if (!singleNode) {
                                                    int start = 0;
                                                int count = 1;
                                                // For a read, a payload of just the type and flags
                                                // bytes lists all 256 nodes from node 0; otherwise
                                                // one short gives either the start (one node) or the
                                                // count (from node 0).
                                                if (payloadSize >= 4) {
                                                       if (atOffset)
                                                            start = msg.getNextShort();
                                                    else
                                                            count = msg.getNextShort();
                                                } else
                                                    count = 256;

                                                AcnetMessage reply = new AcnetMessage(count * 4);
                                                       for (int i = 0; i < count; i++) {
                                                            InetAddress address = AcnetNodeTables.getInetAddress((short)trunk, (short)(i + start));
                                                            // Nodes with no known address are sent as 0, so the
                                                            // reply always holds count four-byte entries.
                                                            if (address == null)
                                                               reply.putNextInt(0);
                                                            else
                                                               reply.putNextInt(OpenAccessClientData.getRawInt(address.getAddress()));
                                                        }
                                               connection.sendReply(acnetHeader, 0, reply.getMessage(), reply.getMessageSize(), 0, true);
                                            } else {
                                                    int start = 0;
                                                int count = 1;
                                                // The same single short decides start or count;
                                                // count then sets how many 4-byte addresses are read
                                                // from the payload.
                                                if (atOffset)
                                                   start = msg.getNextShort();
                                                else
                                                       count = msg.getNextShort();
                       
                                                byte addressBuffer[] = new byte[4];
                                                for (int i = 0; i < count; i++) {
                                                msg.getNextBytes(addressBuffer, 4);
                                                try {
                                                        // A failure is only logged; the loop goes on with
                                                        // the next node and the reply still reports success.
                                                        AcnetNodeTables.setInetAddress((short)trunk, (short)(i + start), InetAddress.getByAddress(addressBuffer));
                                                }
                                                catch (Exception ex) {
                                                        System.out.println("ACNAUX: error setting address for trunk: " + trunk + " node: " + (i + start));
                                                }
                                              }
                                                connection.sendReply(acnetHeader, 0, null, 0, 0, true);
                                            }
                                    }
                                    break;
                           }
                   default: 
                            // Request types without a case here are refused with -8959.
                            connection.sendReply(acnetHeader,  -8959, null, 0, 0, true);
                            break;
            }
        }
        // A fresh replier on the same connection is returned after every request, whether a reply
        // went out or not.
        return new AcnauxReplier(connection);
    } 

    @Override
        public void newAcnetUSM(AcnetConnection con, AcnetHeader acnetHeader, byte[] payload, int payloadSize) {
        // Layout: type, subtype, count, one unused byte, then a node byte and a trunk byte per
        // entry.
        if (payloadSize >= 6) {
            int ty = payload[0];
            int sub = payload[1];
            if (ty == 11 && sub == 2) {
                byte count = payload[2];
                // count is a signed byte, so 128 or more reads as negative and nothing runs; e.g.
                // count 2 needs at least 8 bytes, with entries at offsets 4 and 6.
                if (count > 0 && payloadSize >= count * 2 + 4) {
                    for (int i = 0; i < count; i++) {
                        int offset = i * 2 + 4;
                        short node = (short)(payload[offset] & 0xFF);
                        short trunk = (short)(payload[offset + 1] & 0xFF);
                        System.out.println("Executing KILLER for " + trunk + ":" + node);
                        ((JavaAcnetConnection)con).killer(trunk, node);
                    }
                }
            }
        }
    }

    /**
     * No state is kept per request, so there is nothing to release.
     */
    @Override
        public void cancelAcnetRequest(AcnetConnection connection, AcnetHeader acnetHeader) {
        }

}
