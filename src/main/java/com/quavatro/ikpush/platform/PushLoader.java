package com.quavatro.ikpush.platform;

import android.content.Context;

/**
 * One push channel (vendor SDK or the long connection), driven by PushFacade: init once, then
 * register the token for a user or for the device, and drop it again.
 */
public abstract class PushLoader {

    public abstract void init(Context context);

    public abstract void register(Context context, int uid);

    public abstract void unRegister(Context context, int uid);

    public abstract void registerByDeviceId(Context context);

    public abstract void unRegisterByDeviceId(Context context);
}
