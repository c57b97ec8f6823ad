// Stand-in for the RongCloud push SDK's PushType (io.rong.push), which no public registry serves:
// the vendor channels a push token comes from.
package io.rong.push;

public enum PushType {
    HUAWEI("HUAWEI"), HONOR("HONOR"), XIAOMI("XIAOMI"), OPPO("OPPO"), VIVO("VIVO");

    private final String name;

    PushType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
