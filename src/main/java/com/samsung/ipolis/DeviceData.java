/*
 * Holds one device's connection settings and makes them Parcelable so they can be passed through a
 * Parcel. writeToParcel writes the fields in a fixed order, and CREATOR reads them back in that
 * same order into the constructor. Adding or reordering a field requires changing both together.
 */
package com.samsung.ipolis;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceData implements Parcelable {
	public String mStrName;			// Device 명
	public String mStrModel;		// Device Model
	public String mStrHost;
	public int miHTTPPort;
	public int miRTSPPort;
	public String mStrProfile;
	public String mStrCamera;
	public String mStrID;
	public String mStrPassword;

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mStrName);
		dest.writeString(mStrModel);
		dest.writeString(mStrHost);
		dest.writeInt(miHTTPPort);
		dest.writeInt(miRTSPPort);
		dest.writeString(mStrProfile);
		dest.writeString(mStrCamera);
		dest.writeString(mStrID);
		dest.writeString(mStrPassword);
	}
	
	public static final Parcelable.Creator<DeviceData> CREATOR = new Parcelable.Creator<DeviceData>() {
		public DeviceData createFromParcel(Parcel in) {
			// Reads must follow writeToParcel's order exactly, since a mismatch shifts every later
			// field; swapping the two port reads, for example, would swap the HTTP and RTSP ports.
			String strName = in.readString();
			String strModel = in.readString();
			String strHost = in.readString();
			int iHTTPPort = in.readInt();
			int iRTSPPort = in.readInt();
			String strProfile = in.readString();
			String strCamera = in.readString();
			String strID = in.readString();
			String strPassword = in.readString();
			
			return new DeviceData(strName, strModel, strHost, iHTTPPort, iRTSPPort, strProfile, strCamera, strID, strPassword); 
		}

		// Used when unparceling to build a typed array of devices.
		public DeviceData[] newArray(int size) {
			return new DeviceData[size];
		}
	};
	
	public DeviceData(String strName, String strModel, String strHost, int iHTTPPort, int iRTSPPort, String strProfile, String strCamera, String strID, String strPassword) {
		mStrName=strName;
		mStrModel=strModel;
		mStrHost=strHost;
		miHTTPPort=iHTTPPort;
		miRTSPPort=iRTSPPort;
		mStrProfile = strProfile;
		mStrCamera = strCamera;
		mStrID = strID;
		mStrPassword = strPassword;
	}
}
