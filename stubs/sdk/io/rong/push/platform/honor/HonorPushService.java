// Stand-in for the RongCloud push SDK's HonorPushService (io.rong.push.platform.honor): its Honor
// message service, on which the app builds its own.
package io.rong.push.platform.honor;

import com.hihonor.push.sdk.HonorMessageService;

public class HonorPushService extends HonorMessageService {
}
