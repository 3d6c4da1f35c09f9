/*
 * A Parcelable holder for a Bluetooth device's name, address and connection result. The
 * constructors, setters and readFromParcel all assign the shared static fields, so the most recent
 * write wins for every instance.
 */
package com.welbelio.app.xbt701.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 블루투스 connection 연결 중에 사용되는 클래스
 * Holds the name, address and result of the current connection.
 */
public class CrDeviceItem implements Parcelable {

    public static String deviceName;
    public static String deviceAddress;
    public static int connectResult;

    public CrDeviceItem() {
    }

    /**
     * 블루투스 연결 정보를 저장하는 생성자.
     * The values are kept in static fields shared by all instances.
     *
     * @param name:
     * @param address:
     * @param connectResult:
     */
    public CrDeviceItem(String name, String address,
                        int connectResult) {
        this.deviceName = name;
        this.deviceAddress = address;
        this.connectResult = connectResult;
    }

    /**
     * Unparceling overwrites the current shared values, not only this object's view of them.
     */
    public CrDeviceItem(Parcel src) {
        this.readFromParcel(src);
    }

    public int getConnectResult() {
        return connectResult;
    }

    public void setConnectResult(int connectResult) {
        this.connectResult = connectResult;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel: name, then address, then result.
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceAddress);
        dest.writeInt(this.connectResult);

    }

    /**
     * A raw Creator that the platform uses to rebuild items; createFromParcel reads into the
     * static fields through readFromParcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public CrDeviceItem createFromParcel(Parcel in) {
            return new CrDeviceItem(in);
        }

        public CrDeviceItem[] newArray(int size) {
            return new CrDeviceItem[size];
        }
    };

    public void readFromParcel(Parcel src) {
        this.deviceName = src.readString();
        this.deviceAddress = src.readString();
        this.connectResult = src.readInt();

    }

}
