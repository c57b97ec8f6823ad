// Stand-in for the RongCloud push SDK's PushRequestManager (io.rong.push.pushconfig): the app only
// names the type.
package io.rong.push.pushconfig;

public class PushRequestManager {
}
