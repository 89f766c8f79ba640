package com.ibm.slp;

import com.ibm.log.Level;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Enumeration;
import java.util.Vector;

/**
 * ServiceLocationEnumeratorStreamed is one of the implementations of the ServiceLocationEnumeration interface.
 * It asks the directory agents first and falls back to multicast or broadcast requests.
 */
public class ServiceLocationEnumeratorStreamed implements ServiceLocationEnumeration {

	/**
	 * Unused by the methods in this class; each dispatch opens and closes its own socket.
	 */
	DatagramSocket datagramsocket = null;
	boolean hasMoreElements = true;
	/**
	 * Count of resends, kept across calls so that every round of this enumerator shares one retry
	 * budget bounded by the multicast timeout list length.
	 */
	int retry = 0;
	
	// time spent waiting for responses, accumulated over the lifetime of this enumerator
	int elapsedTime;
	
	// the result set
	Vector resultSet = new Vector();

	boolean init = true;
	
	boolean closed = false;
	
	Enumeration	enumeration;
	Vector daList;
	ServiceLocationMessage requestMsg;
	InetAddress inetaddress;
	/**
	 * Sum of the numReplies header fields of accepted replies, not a count of messages; kept
	 * across calls and compared with maxResults.
	 */
	int totalResponses = 0;
	
	/**
	 * Create an empty ServiceLocationEnumeratorStreamed; the given vector is not used.
	 */
	
	ServiceLocationEnumeratorStreamed(Vector daList) {
	}


	/**
	 * Return the next Object as defined in interface Enumeration.
	 */
	public Object next() throws ServiceLocationException {
		return nextElement(); 
	}


	/**
	 * Tells if the enumeration contains still more elements as defined in interface Enumeration.
	 * 
	 * @return the end condition. 
	 */
	public boolean hasMoreElements() throws ServiceLocationException {
		ServiceLocationException e1 = null;	
		int[] timeouts = SLPConfig.getMulticastTimeouts();
		
	    // A network round runs only once the buffered results are used up; otherwise the buffered
	    // elements are served first.
	    if (hasMoreElements && (resultSet.size() == 0)) {
	    	if ( retry < timeouts.length ) {
				// Try to dispatch DA first.
				ServiceLocationException e = null; 
	        	// Directory agents are asked first; the datagram fallback runs only when they
	        	// report a non-zero error code.
	        	if ((daList != null) && (daList.size() > 0)) {
					e = MessageDispatcher.dispatchDAMsg(daList,requestMsg,resultSet, SLPConfig.getMaximumResults());
	    			if ((e != null) && (e.getErrorCode() != 0)) {
					    e1 = dispatchDatagramMsg(requestMsg, resultSet, SLPConfig.getMulticastTimeouts(), 
	    						           SLPConfig.getMaximumResults(), inetaddress, false);
	        		}
	        		else {
	                // A successful directory-agent answer ends the enumeration once its results
	                // have been handed out.
	                hasMoreElements = false;
	    			}
	    		}
	    	else {
	    			// Can't find any DA then try multicast
					e1 = dispatchDatagramMsg(requestMsg, resultSet, timeouts, SLPConfig.getMaximumResults(), inetaddress, false);
	    		}

	    	// Errors surface only when nothing was collected; if any results arrived they are
	    	// delivered and the error is dropped.
	    	if (resultSet.size() <= 0) {
		    	// the following error code are defined as valid return
		    	// of the hasMoreElement, so there is no need to re-throw
		    	// the exception to the user application
				if (e != null) {
		    		switch (e.getErrorCode()) {
		    			case ServiceLocationException.OK:
		    			case ServiceLocationException.VERSION_NOT_SUPPORTED:
		    			case ServiceLocationException.INTERNAL_ERROR:
		    			case ServiceLocationException.OPTION_NOT_SUPPORTED:
		    			case ServiceLocationException.REQUEST_NOT_SUPPORTED:
		    				break;
		    			default:
		    				throw e;
		   			}
		    	}

	    		if (e1 != null) {
	    			switch (e1.getErrorCode()) {
	    				case ServiceLocationException.OK:
	    				case ServiceLocationException.VERSION_NOT_SUPPORTED:
	    				case ServiceLocationException.INTERNAL_ERROR:
	    				case ServiceLocationException.OPTION_NOT_SUPPORTED:
	    				case ServiceLocationException.REQUEST_NOT_SUPPORTED:
	    					break;
	    				default:
	    					throw e1;
	    			}
	    		}
				}
	    }
	    }
		// The answer depends only on buffered results, so an empty round after the budget is spent
		// reports false.
		return (resultSet.size() > 0);
	}
	
	/**
	 * Returns the next element of this enumeration as defined in interface Enumeration.
	 * 
	 * @return the next element. 
	 */
	public Object nextElement() {
		// Elements are taken from the front, so each is returned once; an empty buffer yields
		// null.
		if ((resultSet != null) && (resultSet.size() > 0))
			return resultSet.remove(0);
		return null;
	}

	/**
	 * Compute which timeout value to wait for based on the following
	 * @param upperBound is the maximum time period to wait after the last timeout value
	 * @param elapsed is the time spent so far
	 * @return time to wait
	 */
	private static int getNextTimeoutValue(int elapsed, int upperBound, int[] timeouts) {
		
		// Worked example: timeouts {1000,2000,3000}, upperBound 5000. elapsed 1500 falls in the
		// second interval (ends at 3000), giving 1500. elapsed 4500 falls in the third (ends at
		// 6000) but is capped to 5000 - 4500 = 500. elapsed 5000 gives 0, and elapsed past 6000
		// gives -1; callers stop on either.
		if (upperBound < elapsed)
			return -1;

		int i = 0;
		int totalTime = 0;
		for ( i = 0 ; i < timeouts.length; i ++) {
			// accumulate the total timeout period
			totalTime += timeouts[i];
			// calculate the period of time from the current timestamp to the end of the current timeout period
			int periodAdjustedWithElapsedTime = totalTime - elapsed;
			// is the elapsed time is within the period, that includes current data point, then give them the time
			if (elapsed < totalTime) {
				if (upperBound - periodAdjustedWithElapsedTime < elapsed ) {
					// to make sure not to execeed the maximum value		
					return upperBound - elapsed;
				}else {
					return periodAdjustedWithElapsedTime;
				}
			}
		}
		return -1;
	}
		
	public Vector dispatchMulticastMsg(InetAddress i, DatagramSocket d,
		ServiceLocationMessage msg, int[] msTimeOutsList,
		int maxResults,	boolean getFirstResult) throws ServiceLocationException {

		if (SLPConfig.logger != null) {
			SLPConfig.logger.entry(Level.INFO, ServiceLocationEnumeratorStreamed.class, "ServiceLocationEnumeratorStreamed");		
			SLPConfig.logger.text(Level.INFO, ServiceLocationEnumeratorStreamed.class, "ServiceLocationEnumeratorStreamed",
					"dispatchMulticastMsg(inetaddress="+ i + "\n" +
					"datagramsocket="+ d + "\n" +
					"request="+ msg + "\n" +
					"msTimeOutsList="+ msTimeOutsList + "\n" +
					"maxResults="+ maxResults + "\n" +
					"getFirstResult="+ getFirstResult+")"
					);
		}

		// set up a vector to store all the responses
		Vector responses = new Vector();
		// Upper bound on total waiting across all rounds of this enumerator, since elapsedTime
		// carries over between calls.
		int maximumWait = SLPConfig.getMulticastMaximumWait();

		// record the starting time
		long start = System.currentTimeMillis();
		int mtu = SLPConfig.getMTU();
		try {
			// construct the message
			byte[] requestBuffer = 
				MessageDispatcher.getBytes(msg, true, false);
			// send the request
			DatagramPacket requestPacket =	new DatagramPacket( requestBuffer,
				requestBuffer.length, i, SLPDefaults.SLP_PORT);
			// Requests go to the well-known SLP port 427.
			d.send(requestPacket);
			
			// receive responses
			while (totalResponses < maxResults){
				// use maximum MTU for response message
				byte[] buffer = new byte[mtu];
				DatagramPacket p = new DatagramPacket(buffer, buffer.length);
					
				// determine the appropriate time-out value, what is left of the window as of now:
				int timeOut = getNextTimeoutValue((int)(System.currentTimeMillis() - start + elapsedTime), maximumWait, msTimeOutsList);
				// exit the loop if there are no more response expected within the timeout period
				if (timeOut <= 0) {
					break;
				}
				
				// set the timeout on the socket
				d.setSoTimeout(timeOut);
	
				// try to receive a packet 
				try{
					d.receive(p);
				} catch (InterruptedIOException exc) {
					// Once any reply has arrived, a timeout ends collection instead of resending.
					if (responses.size()>0)
						break;
					int elapsed = (int)(System.currentTimeMillis() - start) + elapsedTime;
					// stop when the first result has arrived, the maximum wait is exceeded or no retries are left
					if ((getFirstResult && totalResponses > 0) || elapsed > maximumWait || retry >= msTimeOutsList.length) {
						if (SLPConfig.logger != null) {					
							SLPConfig.logger.text(Level.INFO, ServiceLocationEnumeratorStreamed.class, "dispatchMulticastMsg",
									"totalResponses="+ totalResponses + "\n" +
									"elapsed="+ elapsed +"\n" +
									"request="+ msg +"\n" +
									"maxTimeOut="+ maximumWait +"\n" +
									"retry="+ retry +"\n" +
									"msTimeOutsList.length="+ msTimeOutsList.length);
						}
						break;
					}
					
					if (SLPConfig.logger != null) {					
						SLPConfig.logger.text(Level.INFO, ServiceLocationEnumeratorStreamed.class, "dispatchMulticastMsg", "reattempting the operation request");
					}

					// resend the request
					d.send(requestPacket);

					// increase the number of retry
					retry++;
					
					// The resend reuses the same packet, so the request and its transaction id
					// stay the same.
					continue;
				}
				// parse the received packet
				DataInputStream msgStream = null;
				if (SLPConfig.logger != null) {
					msgStream = new DataInputStream(new DebugInputStream(new ByteArrayInputStream(p.getData()), System.out));
				}else {
					msgStream = new DataInputStream(new ByteArrayInputStream(p.getData()));
				}
				InetAddress responderInetAddress = p.getAddress();
				if (SLPConfig.logger != null) {
					SLPConfig.logger.text(Level.INFO, ServiceLocationEnumeratorStreamed.class, "dispatchMulticastMsg", "responderInetAddress=" + responderInetAddress);
				}
				
				ServiceLocationMessage svrMsg = null;
					try{
						// A PARSE_ERROR still records the sender as a previous responder;
						// VERSION_NOT_SUPPORTED is skipped; any other code leaves through the
						// outer catch.
						svrMsg = MessageDispatcher.parseMsg(msgStream); 
					} catch (ServiceLocationException e){
						if (SLPConfig.logger != null) {
							SLPConfig.logger.exception(Level.INFO, ServiceLocationEnumeratorStreamed.class, "dispatchMulticastMsg", e, "Error while parsing message...");
						}
						
						if(e.getErrorCode() == ServiceLocationException.PARSE_ERROR){
							// add the responderInetAddress to the previous responder list
							MessageDispatcher.addPreviousResponder(msg, responderInetAddress);
							// Ignore the VERSION_NOT_SUPPORTED error
						} else if (e.getErrorCode() != ServiceLocationException.VERSION_NOT_SUPPORTED) {
							throw e;
						}
						// ignore the situation, and go on;
						continue;
					}

					ServiceLocationHeader svrSrvRplyHeader = svrMsg.getHeader();
					// only handle replies to this request from responders not yet in the previous responder list
					if ((msg.getHeader().xid == svrSrvRplyHeader.xid) && MessageDispatcher.addPreviousResponder(msg, responderInetAddress)) {
					    // The datagram reply was truncated, so the request is repeated over a
					    // stream connection to that responder; a null result skips it.
					    if (svrSrvRplyHeader.overflow) {
					    	if (SLPConfig.logger != null) {
					    		SLPConfig.logger.text(Level.INFO, ServiceLocationEnumeratorStreamed.class, "dispatchMulticastMsg", "message overflow");
					    	}
					    	svrMsg = MessageDispatcher.dispatchStreamMsg(responderInetAddress, msg, false);
							if (svrMsg == null){
								if (SLPConfig.logger != null) {
									SLPConfig.logger.text(Level.INFO, ServiceLocationEnumeratorStreamed.class, "dispatchMulticastMsg", "no response received from TPC/IP request");
								}
								
								continue;
							}
							svrSrvRplyHeader = svrMsg.getHeader();
						}

						// Messages stored are capped at maxResults, but totalResponses still grows
						// for replies beyond the cap.
						if (responses.size() < maxResults) {
							if (SLPConfig.logger != null) {					
								SLPConfig.logger.text(Level.INFO, ServiceLocationEnumeratorStreamed.class, "dispatchMulticastMsg", "Adding responses to the list of results");
							}
							responses.addElement(svrMsg);
						} else {
							if (SLPConfig.logger != null) {					
								SLPConfig.logger.text(Level.INFO, ServiceLocationEnumeratorStreamed.class, "dispatchMulticastMsg", "The number of received responses exceed the maximum value of allowed response");
							}
						}
						
						// update the total responses
						if (SLPConfig.logger != null) {					
							SLPConfig.logger.text(Level.INFO, ServiceLocationEnumeratorStreamed.class, "dispatchMulticastMsg", "responses received: " + svrSrvRplyHeader.numReplies+ "\n"+
									"new total responses:" + totalResponses);
						}
						
						// Counted after the log line, so the logged total is the value before this
						// reply.
						totalResponses += svrSrvRplyHeader.numReplies;

						if (getFirstResult){
							if (SLPConfig.logger != null) {
								SLPConfig.logger.text(Level.INFO, ServiceLocationEnumeratorStreamed.class, "dispatchMulticastMsg", "returning first result...");
							}
							break;
						}
						}
					else
							continue;
				}
		} catch (ServiceLocationException e){
			if (SLPConfig.logger != null) {
				SLPConfig.logger.exception(Level.INFO, ServiceLocationEnumeratorStreamed.class, "dispatchMulticastMsg", e);
			}
				// This code ends collection and returns the replies gathered so far instead of
				// failing.
				if (e.getErrorCode() == ServiceLocationException.PREVIOUS_RESPONDER_OVERFLOW){
					if (SLPConfig.logger != null) {
						SLPConfig.logger.text(Level.INFO, ServiceLocationEnumeratorStreamed.class, "dispatchMulticastMsg", "Previous responder overflow");
					SLPConfig.logger.exit(Level.INFO, MessageDispatcher.class, "dispatchMulticastMsg", responses);
					}
					return responses;
				} else {
					if (SLPConfig.logger != null) {
					SLPConfig.logger.text(Level.INFO, ServiceLocationEnumeratorStreamed.class, "dispatchMulticastMsg", "propagating exception");
					}
				throw e;
			}

		} catch (IOException e) {
			if (SLPConfig.logger != null) {
				SLPConfig.logger.exception(Level.INFO, ServiceLocationEnumeratorStreamed.class, "dispatchMulticastMsg", e);
			}

			// Any other I/O failure, including a failed send or resend, is reported as
			// NETWORK_ERROR.
			throw new ServiceLocationException(ServiceLocationException.NETWORK_ERROR, e);
		} finally {			
			// Runs on every exit, including the early return, so elapsedTime always reflects the
			// whole call.
			elapsedTime += (System.currentTimeMillis() - start);
			
			if (SLPConfig.logger != null) {
				SLPConfig.logger.text(Level.INFO, ServiceLocationEnumeratorStreamed.class, "dispatchMulticastMsg", "new elapseTime="+ elapsedTime);
			}

		}
		
		if (SLPConfig.logger != null) {
			SLPConfig.logger.exit(Level.INFO, MessageDispatcher.class, "dispatchMulticastMsg", responses);
		}

		return responses;
	}

	/**
	 * Dispatch the request by multicast or broadcast and add the responses to the given vector.
	 * The socket is closed before returning.
	 */	
	public ServiceLocationException dispatchDatagramMsg(ServiceLocationMessage msg, 
		Vector results, int[] msTimeOutsList, int maxResults,
		InetAddress i, boolean getFirstResult){

		DatagramSocket d = null;
		int maximumWait = SLPConfig.getMulticastMaximumWait();
		if (getFirstResult && (totalResponses > 0)) {
			return null; 
		}
		else if ((elapsedTime > maximumWait) || retry >= msTimeOutsList.length) {
			return null;
		}
		else {
			boolean broadcastOnly = SLPConfig.isBroadcastOnly();
			if (broadcastOnly) {
				// Broadcast mode replaces the caller's address with the configured broadcast
				// address.
				i = SLPConfig.getBroadcastAddress();
			}			
			try {
				// get the local ip address
				SLPConfig.getLocalHost();
				if (broadcastOnly) {
					d = new DatagramSocket();
				}
				else {	
					MulticastSocket m = null;						
					try {
						m = new MulticastSocket();
						// The TTL bounds how many router hops the multicast request travels.
						m.setTimeToLive(SLPConfig.getMulticastRadius());
						d = m;
					}
					catch(IOException ioex) {
						// d takes the socket, so the finally block closes it after this
						// failure.
						d = m;
						throw ioex;
					}
				}
				
				results.addAll(dispatchMulticastMsg(i, d, msg, msTimeOutsList, maxResults,
			    						    getFirstResult));							
			} catch (ServiceLocationException exp){
				if (exp.getErrorCode() != ServiceLocationException.DA_BUSY)
					return exp;
				else
					return null;
			} catch (Exception e) {
				// Socket creation failures and other unexpected exceptions are reported as
				// INTERNAL_SYSTEM_ERROR.
				return new ServiceLocationException(ServiceLocationException.INTERNAL_SYSTEM_ERROR, e);
			} finally {
				// The socket lives only for this one round.
				if(d != null)
					d.close();
			} 
		}
		
		return null;
	}
	
	public ServiceLocationEnumeratorStreamed(
		Vector daList,
		ServiceLocationMessage requestMsg,
		InetAddress inetaddress) {
		super();
		this.daList = daList;
		this.requestMsg = requestMsg;
		this.inetaddress = inetaddress;
	}
	
	/**
	 * Return and object that implements ServiceLocationEnumeration
	 */ 
	static Enumeration dispatchUAMsg(Vector daList,
		ServiceLocationMessage requestMsg,
		InetAddress inetaddress) throws ServiceLocationException {
		return new ServiceLocationEnumeratorStreamed(daList,requestMsg,inetaddress);
	} 
}
