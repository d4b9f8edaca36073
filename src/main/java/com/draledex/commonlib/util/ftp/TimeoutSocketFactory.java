/*
 * Implements the Commons Net SocketFactory so every socket it creates carries a read timeout, set
 * in milliseconds through setSoTimeout: client sockets get clientTimeout and server sockets get
 * serverTimeout. Each Socket constructor here connects before the timeout is set, so the timeout
 * limits later blocking reads and accept calls, not connecting.
 */
package com.draledex.commonlib.util.ftp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.net.SocketFactory;

public class TimeoutSocketFactory implements SocketFactory {
    
    private int clientTimeout, serverTimeout;
    
    public TimeoutSocketFactory() {
        // The defaults are 100000 ms for client reads and 5000 ms for accept. A value of 0 means
        // no timeout, and a negative value makes setSoTimeout throw IllegalArgumentException.
        this(100000, 5000);
    }
    
    public TimeoutSocketFactory(int clientTimeout, int serverTimeout) {
        this.clientTimeout = clientTimeout;
        this.serverTimeout = serverTimeout;
    }
    
    public ServerSocket createServerSocket(int port) throws IOException {
        ServerSocket server = new ServerSocket(port);
        // accept on this socket throws SocketTimeoutException once serverTimeout ms pass with no
        // connection, and the server socket stays open.
        server.setSoTimeout(serverTimeout);
        return server;
    }
    
    public ServerSocket createServerSocket(int port, int backlog) throws IOException {
        ServerSocket server = new ServerSocket(port, backlog);
        server.setSoTimeout(serverTimeout);
        return server;
    }
    
    public ServerSocket createServerSocket(int port, int backlog, InetAddress bindAddr) throws IOException {
        ServerSocket server = new ServerSocket(port, backlog, bindAddr);
        server.setSoTimeout(serverTimeout);
        return server;
    }
    
    public Socket createSocket(String host, int port) throws UnknownHostException, IOException {
        Socket socket = new Socket(host, port);
        socket.setSoTimeout(clientTimeout);
        return socket;
    }

    public Socket createSocket(String host, int port, InetAddress localAddr, int localPort) throws UnknownHostException, IOException {
        Socket socket = new Socket(host, port, localAddr, localPort);
        socket.setSoTimeout(clientTimeout);
        return socket;
    }
    
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = new Socket(host, port);
        socket.setSoTimeout(clientTimeout);
        return socket;
    }

    public Socket createSocket(InetAddress host, int port, InetAddress localAddr, int localPort) throws IOException {
        Socket socket = new Socket(host, port, localAddr, localPort);
        socket.setSoTimeout(clientTimeout);
        return socket;
    }
}
