/*
 * Carries an application AID and its version across Android process boundaries. It writes and
 * reads them as two Parcel strings in a fixed order, AID then version, and rebuilds instances
 * through CREATOR.
 */
package com.unionpay.tsmservice.mi;

import android.os.Parcel;
import android.os.Parcelable;

public class AppID implements Parcelable {
	String appAid = "";
	String appVersion = "";

	/**
	 * CREATOR is declared with the raw Creator type. Code that calls createFromParcel through this
	 * field gets back Object and must cast it to AppID.
	 */
	public final static Parcelable.Creator CREATOR = new Creator() {
		public AppID createFromParcel(Parcel source) {
			return new AppID(source);
		}

		public AppID[] newArray(int size) {
			return new AppID[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public AppID(String appAid, String appVersion) {
		this.appAid = appAid;
		this.appVersion = appVersion;
	}

	public AppID(Parcel par) {
		this.appAid = par.readString();
		this.appVersion = par.readString();
	}

	/**
	 * @return the appAid
	 */
	public String getAppAid() {
		return appAid;
	}

	/**
	 * @return the appVersion
	 */
	public String getAppVersion() {
		return appVersion;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must mirror the Parcel constructor's reads.
		dest.writeString(this.appAid);
		dest.writeString(this.appVersion);
	}

	/**
	 * @param appAid the appAid to set
	 */
	public void setAppAid(String appAid) {
		this.appAid = appAid;
	}

	/**
	 * @param appVersion the appVersion to set
	 */
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

}
