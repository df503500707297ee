/*
 * Listens for gateway server events and, on the first start event only, prints START followed by
 * the listening port and logs at FINEST. setGatewayServer must be called first, because
 * serverStarted reads the stored server.
 */
package com.ibm.storage.hsg.ess;

import java.util.logging.Level;
import java.util.logging.Logger;

import py4j.DefaultGatewayServerListener;
import py4j.GatewayServer;

class ESSNIConnectionListiener extends DefaultGatewayServerListener {

    /**
     * Set to 1 after the first start, so later start events print nothing.
     */
    private int first_flg = 0;
    private GatewayServer gateServer;
    public void serverStarted(){
        if (first_flg ==0) {
            System.out.println("START"+ this.gateServer.getListeningPort());
            Logger.getLogger(ESSNIConnectionListiener.class.getName()).log(Level.FINEST, "ESSNIGatewayServer started.");
            first_flg =1 ;
        }
    }
    
    public void setGatewayServer(GatewayServer gs){
        this.gateServer = gs;
    }
    
}
