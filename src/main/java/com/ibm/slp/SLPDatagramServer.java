/*
 * Listens for SLP datagrams on the SLP port for one interface as a daemon thread, handing each
 * received packet, with that interface address, to the thread pool as an SLPRequestHandler. In
 * broadcast-only mode every instance shares one static socket bound to the broadcast address,
 * reused while it is open. Otherwise each instance opens its own multicast socket, sets its TTL
 * and interface, and joins the SLP multicast group.
 */
package com.ibm.slp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

public class SLPDatagramServer extends Thread {
  DatagramSocket datagramSocket;
  InetAddress inetaddress;
  int packetSize;

  /**
   * Shared by all instances in broadcast-only mode; getMulticastSocket replaces it once it is
   * closed.
   */
  static DatagramSocket broadcastSocket = null;

  public SLPDatagramServer(InetAddress inetaddress) {
    setDaemon(true);
    // Receive buffers are sized to the configured MTU, so DatagramSocket.receive truncates any
    // longer datagram.
    packetSize = SLPConfig.getMTU();
    this.datagramSocket = getMulticastSocket(inetaddress);
    this.inetaddress = inetaddress;

    if (this.datagramSocket instanceof MulticastSocket) {
      MulticastSocket multicastSocket = (MulticastSocket) this.datagramSocket;
      try {
        multicastSocket.joinGroup(SLPConfig.getMulticastAddress());
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * A failure while creating or configuring the socket is printed, and the result can then be null
   * or a socket whose TTL or interface was not set.
   */
  private DatagramSocket getMulticastSocket(InetAddress inetaddress) {
    DatagramSocket acceptSocket = null;
    if (SLPConfig.isBroadcastOnly()) {
      try {
        if (broadcastSocket != null && !broadcastSocket.isClosed()) {
          acceptSocket = broadcastSocket;
        } else {
        acceptSocket = new DatagramSocket(SLPDefaults.SLP_PORT,
              SLPConfig.getBroadcastAddress());

          broadcastSocket = acceptSocket;
        }
      } catch (SocketException e) {
        e.printStackTrace();
      }
    } else {
      MulticastSocket multicastSocket = null;
      try {
        multicastSocket = new MulticastSocket(SLPDefaults.SLP_PORT);
        multicastSocket.setTimeToLive(SLPConfig.getMulticastRadius());
        multicastSocket.setInterface(inetaddress);
      } catch (IOException e) {
        e.printStackTrace();
      }
      acceptSocket = multicastSocket;
    }

    return acceptSocket;
  }

  public void run() {
    setName("SLP "
        + (SLPConfig.isBroadcastOnly() ? "Broadcast" + "Multicast" : "Multicast")
        + " Datagram Listener:" + datagramSocket.getLocalAddress() + '/'
        + datagramSocket.getLocalPort());

    while (true) {
      // A new buffer is made for each packet because the packet is handed to another thread, and
      // reusing one buffer would overwrite data that a handler may still be reading.
      byte buffer[] = new byte[packetSize];
      DatagramPacket packet = new DatagramPacket(buffer, packetSize);
      try {
        datagramSocket.receive(packet);
        ThreadPool.getInstance().execute(
            new SLPRequestHandler(packet, inetaddress));
      } catch (IOException e) {
        // Reopen the socket and keep listening
        // On a receive error the socket is rebuilt and the loop goes on; a closed shared broadcast
        // socket is replaced by a new one.
        datagramSocket.close();
        try {
          datagramSocket = getMulticastSocket(inetaddress);
          if (datagramSocket instanceof MulticastSocket) {
            ((MulticastSocket) datagramSocket).joinGroup(SLPConfig
                .getMulticastAddress());
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }

      }

    }
  }
}
