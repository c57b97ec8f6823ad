/*
 * Static entry points that forward GET, POST and PUT calls to the HttpWorker singleton obtained
 * with the network layer's application context, each returning an RxJava Observable typed by the
 * responser passed in. The postJson to postEmptyBody family first builds a fresh NvwaURLBuilder,
 * sets its request type to a code from 1 to 7, and attaches it to the entity with builder before
 * posting. asynchronousDoObservable runs any of these Observables with the work on the IO
 * scheduler and the results on the Android main thread.
 */
package com.obronix.common.network.api;

import com.cyvozo.gift.spine.ui.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpWorker;
import com.quavatro.cyvozo.network.http.NetworkCallback;
import com.quavatro.cyvozo.network.http.ProgressListener;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.responser.AbstractResponser;
import com.quavatro.cyvozo.network.http.responser.RspInkeDefault;
import com.obronix.common.network.NetworkContext;

import okhttp3.Call;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HttpWorkerWrapper {

    /**
     * Passes requestType straight through and attaches no NvwaURLBuilder.
     */
    public static <T extends AbstractResponser> Observable<T> get(IParamEntity entity, T rsp, NetworkCallback<T> callback, byte requestType) {
        return HttpWorker.getInstace(NetworkContext.getAppContext()).get(entity, rsp, callback, requestType);
    }

    /**
     * Overload for RspInkeDefault so the payload type E is inferred at the call site; it forwards
     * exactly like the generic get.
     */
    public static <E> Observable<RspInkeDefault<E>> get(IParamEntity entity, RspInkeDefault<E> rsp, NetworkCallback<RspInkeDefault<E>> callback, byte requestType) {
        return HttpWorker.getInstace(NetworkContext.getAppContext()).get(entity, rsp, callback, requestType);
    }

    public static <T extends AbstractResponser> Observable<T> post(IParamEntity entity, T rsp, NetworkCallback<T> callback, byte requestType) {
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, rsp, callback, requestType);
    }

    /**
     * Uses request type 0, the same value a new NvwaURLBuilder gives itself in its constructor.
     */
    public static <T extends AbstractResponser> Observable<T> post(IParamEntity entity, T rsp, NetworkCallback<T> callback) {
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, rsp, callback, (byte) 0);
    }

    public static <T extends AbstractResponser> Observable<T> post(IParamEntity entity, T rsp, NetworkCallback<T> callback, ProgressListener listener) {
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, rsp, callback, listener);
    }

    public static <T extends AbstractResponser> Observable<T> put(IParamEntity entity, T rsp, NetworkCallback<T> callback, ProgressListener listener) {
        return HttpWorker.getInstace(NetworkContext.getAppContext()).put(entity, rsp, callback, listener);
    }

    /**
     * Unlike the rest, this is an instance method, so it needs a HttpWorkerWrapper object; the
     * returned OkHttp Call can be cancelled to stop the download.
     */
    public Call downLoad(String url, String filePath, final ProgressListener listener) {
        return HttpWorker.getInstace(NetworkContext.getAppContext()).downLoad(url, filePath, listener);
    }

    /**
     * subscribeOn moves the request onto the IO pool, and observeOn delivers to the subscriber on
     * the main thread, so the subscriber may update views; unsubscribe the returned Subscription
     * to stop delivery when the caller goes away.
     */
    public static <T> Subscription asynchronousDoObservable(Observable<T> obj, DefaultSubscriber<T> subscriber) {
        return obj
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The builder's request type 1 is independent of the requestType argument, which still reaches
     * HttpWorker.post unchanged.
     */
    public static <E> Observable<RspInkeDefault<E>> postJson(IParamEntity entity, RspInkeDefault<E> rsp, NetworkCallback<RspInkeDefault<E>> callback, byte requestType) {
        NvwaURLBuilder nvwaURLBuilder = new NvwaURLBuilder();
        nvwaURLBuilder.setRequestType((byte) 1);

        // Runs before post so the entity already carries this builder when it is posted; building
        // a new builder per call also reloads the atom parameters.
        entity.builder(nvwaURLBuilder);
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, rsp, callback, requestType);
    }

    /**
     * Same steps as postJson, with builder request type 2.
     */
    public static <E> Observable<RspInkeDefault<E>> postFormData(IParamEntity entity, RspInkeDefault<E> rsp, NetworkCallback<RspInkeDefault<E>> callback, byte requestType) {
        NvwaURLBuilder nvwaURLBuilder = new NvwaURLBuilder();
        nvwaURLBuilder.setRequestType((byte) 2);

        entity.builder(nvwaURLBuilder);
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, rsp, callback, requestType);
    }

    /**
     * Same as postJson, with builder request type 3.
     */
    public static <E> Observable<RspInkeDefault<E>> postStream(IParamEntity entity, RspInkeDefault<E> rsp, NetworkCallback<RspInkeDefault<E>> callback, byte requestType) {
        NvwaURLBuilder nvwaURLBuilder = new NvwaURLBuilder();
        nvwaURLBuilder.setRequestType((byte) 3);

        entity.builder(nvwaURLBuilder);
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, rsp, callback, requestType);
    }
    /**
     * Same as postJson, with builder request type 4.
     */
    public static <E> Observable<RspInkeDefault<E>> postByte(IParamEntity entity, RspInkeDefault<E> rsp, NetworkCallback<RspInkeDefault<E>> callback, byte requestType) {
        NvwaURLBuilder nvwaURLBuilder = new NvwaURLBuilder();
        nvwaURLBuilder.setRequestType((byte) 4);

        entity.builder(nvwaURLBuilder);
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, rsp, callback, requestType);
    }

    /**
     * Same as postJson, with builder request type 5.
     */
    public static <E> Observable<RspInkeDefault<E>> postArray(IParamEntity entity, RspInkeDefault<E> rsp, NetworkCallback<RspInkeDefault<E>> callback, byte requestType) {
        NvwaURLBuilder nvwaURLBuilder = new NvwaURLBuilder();
        nvwaURLBuilder.setRequestType((byte) 5);

        entity.builder(nvwaURLBuilder);
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, rsp, callback, requestType);
    }

    /**
     * Same as postJson, with builder request type 6.
     */
    public static <E> Observable<RspInkeDefault<E>> postJsonString(IParamEntity entity, RspInkeDefault<E> rsp, NetworkCallback<RspInkeDefault<E>> callback, byte requestType) {
        NvwaURLBuilder nvwaURLBuilder = new NvwaURLBuilder();
        nvwaURLBuilder.setRequestType((byte) 6);

        entity.builder(nvwaURLBuilder);
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, rsp, callback, requestType);
    }

    /**
     * Same as postJson, with builder request type 7.
     */
    public static <E> Observable<RspInkeDefault<E>> postEmptyBody(IParamEntity entity, RspInkeDefault<E> rsp, NetworkCallback<RspInkeDefault<E>> callback, byte requestType) {
        NvwaURLBuilder nvwaURLBuilder = new NvwaURLBuilder();
        nvwaURLBuilder.setRequestType((byte) 7);

        entity.builder(nvwaURLBuilder);
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, rsp, callback, requestType);
    }
}
