// Stand-in for the RongCloud push SDK's HMSPushService (io.rong.push.platform.hms): its Huawei
// message service, on which the app builds its own.
package io.rong.push.platform.hms;

import com.huawei.hms.push.HmsMessageService;

public class HMSPushService extends HmsMessageService {
}
