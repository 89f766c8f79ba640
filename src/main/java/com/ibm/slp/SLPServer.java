package com.ibm.slp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The service agent. It holds the services registered with it, listens for
 * SLP datagrams on port 427 of each configured interface and accepts TCP
 * connections on port 427; the thread pool answers each request.
 */
public class SLPServer {

    /**
     * The registrations, as the SLPServiceRegistration messages that made
     * them: URL with its lifetime, language, scopes and attributes. Lock it
     * to read or change it.
     */
    Vector registrations = new Vector();

    /**
     * Start the service agent.
     */
    public static void main(String[] args) throws IOException {
	ServerSocket serverSocket =
	    new ServerSocket(SLPDefaults.SLP_PORT, SLPConfig.getServerSocketQueueLength());
	SLPServer server = new SLPServer();
	for (Enumeration e = SLPConfig.getInterfaces().elements(); e.hasMoreElements(); )
	    new SLPDatagramServer((InetAddress)e.nextElement()).start();
	SLPConfig.theSLPServer = server;
	while (true)
	    ThreadPool.getInstance().execute(new SLPRequestHandler(serverSocket.accept()));
    }
}
