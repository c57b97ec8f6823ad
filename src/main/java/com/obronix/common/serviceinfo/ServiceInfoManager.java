/*
 * Singleton that resolves service URLs by key from two caches, one for nvwa entries and one
 * general, picked by the environment flag stored in ServiceInfoStorage. Each cache is a
 * ServiceInfoStore over a preference string whose default is a bundled asset file. getUrl and
 * refresh first sync the environment, which rebuilds both stores when it has changed. refresh asks
 * the primary endpoint with each store's md5, falls back to the backup URL, and updates the store
 * with the first successful result. Public methods synchronize on the instance, while the network
 * work runs in Rx streams.
 */
package com.obronix.common.serviceinfo;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.io.IOUtils;
import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.quavatro.cyvozo.network.http.responser.RspInkeDefault;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ServiceInfoManager {

    private static final ServiceInfoManager instance = new ServiceInfoManager();
    /**
     * Feeds Contract.ENABLE_CONTRACT; while it is false, no contract check runs.
     */
    static final boolean VALIDATE_CONTRACT = false;
    private static final String TAG = "ServiceInfoManager";
    ServiceInfoStateCallback mServiceInfoStateCallback;
    /**
     * refresh copies both stores into locals, so its Rx callbacks update the stores that existed
     * when the request began, even if setEnv replaces them meanwhile.
     */
    private volatile ServiceInfoStore mServiceInfoStore;
    private volatile ServiceInfoStore mNvwaServiceStore;

    private Environment mEnv = null;

    private ServiceInfoManager() {
    }

    public void setEnvCallback(ServiceInfoStateCallback callback) {
        this.mServiceInfoStateCallback = callback;
    }

    public static ServiceInfoManager getInstance() {
        return instance;
    }

    /**
     * Does nothing when the environment is unchanged. Otherwise it clears the previous general
     * store and builds new general and nvwa stores from the environment's cache keys.
     */
    public synchronized void setEnv(Environment env) {
        if (this.mEnv != env) {

            this.mEnv = env;
            if (mServiceInfoStore != null) {
                mServiceInfoStore.clear();
            }
            // The bundled asset text is passed as the preference's default value.
            mServiceInfoStore = new ServiceInfoStore(PreferenceStore.ofString(env.getLocalCacheKey(), this.mEnv.getBuiltInServiceInfoConfig()));
            mNvwaServiceStore = new ServiceInfoStore(PreferenceStore.ofString(env.getNvwaLocalCacheKey(), this.mEnv.getNvwaBuiltInServiceInfoConfig()));
        }
    }

    public synchronized String getUrl(String key) {
        makeSureEnvExists();
        String value = mNvwaServiceStore.getUrl(key);
        if (TextUtils.isEmpty(value)) {
            value = mServiceInfoStore.getUrl(key);
        }
        //相对路径补全host
        if (!TextUtils.isEmpty(value) && !value.startsWith("http")) {
            // Flag 2 means test; any other value, including the default 1, means public.
            if (ServiceInfoStorage.getPublicEnv() == 2) {

                value = ServiceInfoStorage.getTestHost() + value;
            } else {
                value = ServiceInfoStorage.getPublicHost() + value;
            }

        }
        return value;
    }

    private synchronized void makeSureEnvExists() {
        // Uses the same mapping as getUrl: only 2 selects TestEnv. Because setEnv is a no-op for
        // the current environment, this is cheap on every call.
        if (ServiceInfoStorage.getPublicEnv() != 2) {
            setEnv(Environment.PublicEnv);
        } else {
            setEnv(Environment.TestEnv);
        }
    }

    public synchronized void refresh() {

        makeSureEnvExists();

        if (mEnv == null) {
            throw new IllegalStateException("还没有设置环境");
        }

        final ServiceInfoStore serviceInfoStore = mServiceInfoStore;
        // Each update concatenates the primary request and the backup request. takeFirst stops at
        // the first non-null, successful response with a result entity, so the backup is fetched
        // only when the primary fails that test. If neither passes, nothing is updated, and errors
        // go to an empty handler, so the store keeps its data. Both updates use the same backup
        // URL.
        final ServiceInfoStore nvwaServiceStore = mNvwaServiceStore;

        //普通provider更新
        Observable.concat(WebService.reqServiceInfo(false, mServiceInfoStore.getMd5()),
                WebService.reqServiceInfoFromBackupHost(mEnv.getBackupUpdateUrl()))
                  .takeFirst(rid -> rid != null && rid.isSuccess() && rid.getResultEntity() != null)
                  .observeOn(Schedulers.io())
                  .subscribe(
                          rid -> serviceInfoStore.update(rid.getResultEntity()),
                          e -> {
                          });

        //nvwaProvider更新
        Observable.concat(WebService.reqServiceInfo(true, mNvwaServiceStore.getMd5()),
                WebService.reqServiceInfoFromBackupHost(mEnv.getBackupUpdateUrl()))
                  .takeFirst(rid -> rid != null && rid.isSuccess() && rid.getResultEntity() != null)
                  .observeOn(Schedulers.io())
                  .subscribe(
                          rid -> nvwaServiceStore.update(rid.getResultEntity()),
                          e -> {
                          });

    }

    private static <T> String getRawResult(RspInkeDefault<T> rid) {
        return rid == null ? "response == null" : rid.getRawResult();
    }

    /**
     * Each environment supplies its backup update URL, its two preference keys and its two bundled
     * config files.
     */
    public enum Environment {

        TestEnv {

            @Override
            String getBackupUpdateUrl() {
                // A non-empty URL saved in ServiceInfoStorage overrides the built-in backup URL.
                if (!TextUtils.isEmpty(ServiceInfoStorage.getTestUrl())) {
                    return ServiceInfoStorage.getTestUrl();
                } else {
                    return "http://testapi.provider.example/api/v2/base/serviceinfo/info";
                }
            }

            @Override
            String getLocalCacheKey() {
                return "service-info-cache-test-env-s";
            }

            @Override
            String getNvwaLocalCacheKey() {
                // Appending "-nvwa" keeps the two stores in separate preference entries.
                return getLocalCacheKey() + "-nvwa";
            }

            @Override
            String getBuiltInServiceInfoConfig() {
                return readAsserts("test_host.json");
            }

            @Override
            String getNvwaBuiltInServiceInfoConfig() {
                return readAsserts("test_host_nvwa.json");
            }
        },

        PublicEnv {

            @Override
            String getBackupUpdateUrl() {
                if (!TextUtils.isEmpty(ServiceInfoStorage.getPublicUrl())) {
                    return ServiceInfoStorage.getPublicUrl();
                } else {
                    return "https://service.provider.example/api/v1/base/serviceinfo/info";
                }
            }

            @Override
            String getLocalCacheKey() {
                return "service-info-cache-public-env-s";
            }

            @Override
            String getNvwaLocalCacheKey() {
                return getLocalCacheKey() + "-nvwa";
            }

            @Override
            String getBuiltInServiceInfoConfig() {
                return readAsserts("public_host.json");
            }

            @Override
            String getNvwaBuiltInServiceInfoConfig() {
                return readAsserts("public_host_nvwa.json");
            }
        };

        /**
         * Reads the whole asset in 1024-char chunks with the platform default charset. On an
         * IOException, such as a missing file, it returns "" after closing the reader. A null app
         * context throws a NullPointerException, which is not caught.
         */
        private static String readAsserts(String filename) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(ServiceInfoContext.getAppContext().getAssets().open(filename)));
                StringBuilder sb = new StringBuilder();
                int c;
                char[] data = new char[1024];
                while ((c = reader.read(data)) != -1) {
                    sb.append(data, 0, c);
                }
                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(reader);
            }
            return "";
        }

        abstract String getBackupUpdateUrl();

        abstract String getLocalCacheKey();

        abstract String getNvwaLocalCacheKey();

        abstract String getBuiltInServiceInfoConfig();

        abstract String getNvwaBuiltInServiceInfoConfig();
    }
}
