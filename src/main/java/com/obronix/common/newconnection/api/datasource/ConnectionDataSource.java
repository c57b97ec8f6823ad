/*
 * Base for handlers that receive every message from the connection interface and pass on only
 * those whose type equals the subclass's getType. The constructor takes the interface from
 * ConnImplManager. setListener stores the listener and then registers this object, so messages can
 * reach onHandleMessage only after a listener is present.
 */
package com.obronix.common.newconnection.api.datasource;

import com.obronix.common.newconnection.api.ConnImplManager;
import com.obronix.common.newconnection.api.ConnectionInterface;
import com.obronix.common.newconnection.api.entity.MsgItemResEntity;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;

public abstract class ConnectionDataSource implements ConnMsgListener {
    protected ConnectionInterface connectionInterface;
    private ConnectionDataSourceListener listener;

    public void setConnectionInterface(ConnectionInterface connectionInterface) {
        this.connectionInterface = connectionInterface;
    }

    /**
     * No field is assigned yet when this runs, so the interface always comes from ConnImplManager;
     * another one takes effect only if set before setListener.
     */
    public ConnectionDataSource() {
        if (connectionInterface == null) {
            connectionInterface = ConnImplManager.getInstance().getConnectionInterface();
        }
    }

    public void setListener(ConnectionDataSourceListener listener) {
        this.listener = listener;
        if (connectionInterface != null) {
            connectionInterface.registerConnection(this);
        }
    }

    @Override
    public void onHandleMessage(String message, MsgItemResEntity msgItemResEntity) {
        if (matchEventType(msgItemResEntity)) {
            listener.onNewConnectionMsg(msgItemResEntity.body.toString());
        }
    }

    protected boolean matchEventType(MsgItemResEntity msgItemResEntity) {
        return getType().equals(msgItemResEntity.type);
    }

    public abstract String getType();

    public interface ConnectionDataSourceListener {
        void onNewConnectionMsg(String msg);
    }
}
