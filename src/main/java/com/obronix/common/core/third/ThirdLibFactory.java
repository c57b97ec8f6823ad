/*
 * Holds one process-wide set of connection, atom and service-info implementations. Each starts as
 * its default class, and callers can swap any of them through the setters.
 */
package com.obronix.common.core.third;

public class ThirdLibFactory {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static   ThirdLibFactory factory=new ThirdLibFactory();

    public static ThirdLibFactory getInstance() {
        return factory;
    }
    private void ThirdLibFactory() {
    }

    private ConnectionInterface connectionInterface = new DefaultConnectionImpl();

    private AtomInterface atomInterface=new DefaultAtomImpl();

    private ServiceInfoInterface serviceInfoInterface=new ServiceInfoImpl();

    /**
     * Affects only later getConnectionInterface calls; code that already fetched the previous
     * object keeps using it.
     */
    public void setConnectionInterface(ConnectionInterface connectionInterface) {
        this.connectionInterface = connectionInterface;
    }

    public ConnectionInterface getConnectionInterface() {
        return connectionInterface;
    }

    public AtomInterface getAtomInterface() {
        return atomInterface;
    }

    public void setAtomInterface(AtomInterface atomInterface) {
        this.atomInterface = atomInterface;
    }

    public ServiceInfoInterface getServiceInfoInterface() {
        return serviceInfoInterface;
    }

    public void setServiceInfoInterface(ServiceInfoInterface serviceInfoInterface) {
        this.serviceInfoInterface = serviceInfoInterface;
    }
}
