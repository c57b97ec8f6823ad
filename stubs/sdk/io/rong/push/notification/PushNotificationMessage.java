// Stand-in for the RongCloud push SDK's PushNotificationMessage (io.rong.push.notification): a push
// message handed to an activity as a Parcelable extra, with its app data and push id.
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class PushNotificationMessage implements Parcelable {
    private String pushData;
    private String pushId;

    public PushNotificationMessage() {
    }

    protected PushNotificationMessage(Parcel in) {
        pushData = in.readString();
        pushId = in.readString();
    }

    public String getPushData() {
        return pushData;
    }

    public void setPushData(String pushData) {
        this.pushData = pushData;
    }

    public String getPushId() {
        return pushId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushData);
        dest.writeString(pushId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
        @Override
        public PushNotificationMessage createFromParcel(Parcel in) {
            return new PushNotificationMessage(in);
        }

        @Override
        public PushNotificationMessage[] newArray(int size) {
            return new PushNotificationMessage[size];
        }
    };
}
