/*
 * Gson-mapped payloads for room messages. The envelope holds a broadcast event name under "b", a
 * live id, and a business body under "bd". Parameter objects cover leaving or entering a room and
 * the forbid, kick-out and administrator operations. The SerializedName annotations fix the short
 * wire keys, so renaming a Java field leaves the JSON unchanged.
 */
package com.obronix.common.newconnection.api.entity;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;

public class ConnMessageEntity {


    @SerializedName("b")
    public Broadcast b;
    @SerializedName("liveid")
    public String liveid;
    /**
     * Declared as Object, so Gson writes it using the runtime type of whatever is passed in, such
     * as one of the parameter entities below.
     */
    @SerializedName("bd")
    public Object businessBody;

    public ConnMessageEntity(Broadcast b, String liveid, Object businessBody) {
        this.b = b;
        this.liveid = liveid;
        this.businessBody = businessBody;
    }

    public static class Broadcast {
        @SerializedName("ev")
        public String ev;

        public Broadcast(String ev) {
            this.ev = ev;
        }
    }

    public static class LeaveRoomEntity extends BaseDataEntity {

        @SerializedName("uid")
        public long uid;
        @SerializedName("creator_id")
        public long creator_id;
        @SerializedName("room_id")
        public String room_id;

        public LeaveRoomEntity(long uid, long creator_id, String room_id) {
            this.uid = uid;
            this.creator_id = creator_id;
            this.room_id = room_id;
        }
    }

    public static class EnterRoomEntity extends BaseDataEntity {
        @SerializedName("uid")
        public long uid;
        @SerializedName("creator_id")
        public long creator_id;
        @SerializedName("room_id")
        public String room_id;
        @SerializedName("first")
        public int first;
        @SerializedName("obj_id")
        public String obj_id;

        /**
         * Carries no SerializedName, so Gson maps it under its own field name, need_heartbeat.
         */
        public boolean need_heartbeat;

        public EnterRoomEntity(long uid, long creator_id, String room_id, int first, String obj_id, boolean need_heartbeat) {
            this.uid = uid;
            this.creator_id = creator_id;
            this.room_id = room_id;
            this.first = first;
            this.obj_id = obj_id;
            this.need_heartbeat = need_heartbeat;
        }
    }
    /**
     * The private no-arg constructor lets Gson create instances when reading JSON; the public
     * constructor leaves opType and time at 0, so a sender assigns them directly.
     */
    public static class ForbidParamEntity<E> extends BaseDataEntity<E> {
        @SerializedName("op_type")
        public int opType;
        @SerializedName("time")
        public long time;
        @SerializedName("uid")
        public long uid;
        @SerializedName("op_uid")
        public long opUid;
        @SerializedName("room_id")
        public String roomId;

        private ForbidParamEntity() {
        }

        public ForbidParamEntity(long uid, long opUid, String roomId) {
            this.uid = uid;
            this.opUid = opUid;
            this.roomId = roomId;
        }
    }

    /**
     * Same fields and constructors as ForbidParamEntity; opType and time also stay 0 unless
     * assigned after construction.
     */
    public static class KickOutParamEntity<E> extends BaseDataEntity<E> {
        @SerializedName("op_type")
        public int opType;
        @SerializedName("time")
        public long time;
        @SerializedName("uid")
        public long uid;
        @SerializedName("op_uid")
        public long opUid;
        @SerializedName("room_id")
        public String roomId;

        private KickOutParamEntity() {
        }

        public KickOutParamEntity(long uid, long opUid, String roomId) {
            this.uid = uid;
            this.opUid = opUid;
            this.roomId = roomId;
        }
    }

    /**
     * Same layout again; only the class, and so the business body a caller picks, differs from the
     * kick-out and forbid entities.
     */
    public static class SetUpAdministratorParamEntity<E> extends BaseDataEntity<E> {
        @SerializedName("op_type")
        public int opType;
        @SerializedName("time")
        public long time;
        @SerializedName("uid")
        public long uid;
        @SerializedName("op_uid")
        public long opUid;
        @SerializedName("room_id")
        public String roomId;

        private SetUpAdministratorParamEntity() {
        }

        public SetUpAdministratorParamEntity(long uid, long opUid, String roomId) {
            this.uid = uid;
            this.opUid = opUid;
            this.roomId = roomId;
        }
    }
}
