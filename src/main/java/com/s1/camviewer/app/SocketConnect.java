/*
 * Opens a TCP socket while bounding how long the caller waits. createSocket starts a daemon thread
 * running run, then joins it for at most the timeout given to the constructor. The threads share
 * socket, error, err and isTimeOut. With no socket after the wait, the caller gets the connect
 * exception or a time-out IOException. A connection completing later is closed by run.
 */
package com.s1.camviewer.app;

import java.io.IOException;
import java.net.Socket;

public class SocketConnect implements Runnable {

    Socket socket=null;
    String hostname ;
    int port;
    boolean isTimeOut = false;
    public int error = 0;    
    Exception err;
    long timeout; 

    public SocketConnect(long timeout) {
        this.timeout = timeout;
    }

    public Socket createSocket(String hostname, int port) throws Exception {
        this.hostname = hostname;
        this.port = port;
        socket = null;
        isTimeOut = false;
        error = 0;
        err = null;
        
        Thread t = new Thread( this );
        
        t.setDaemon(true); //스레드 루프로 인해 프로세스가 종료되지 않도록 setDeamon true설정  
        t.start();
        try {
            // join(0) waits without limit, so a timeout of 0 lets the connect finish however long
            // it takes.
            t.join( timeout );
        } catch (InterruptedException e1) {
            t.interrupt();
        }
        
        if (socket==null) {
            isTimeOut=true;
            if (error==0) throw new java.io.IOException("socket time out");
            throw err;
        }
        
        return socket;
    }    

    public void run() {
        try {
            socket = new Socket(hostname, port);

        } catch (java.io.IOException ioe) {
            error = 2;
            err = ioe;
        }

        if (isTimeOut) {
            try {
                if (socket != null)
                    socket.close();
            } catch (java.io.IOException ioee) {}
            socket = null;
        }
    }
}
