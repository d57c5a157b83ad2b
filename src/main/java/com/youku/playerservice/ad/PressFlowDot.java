/*
 * Carries a string and an int across Android Parcels; writeToParcel and the Parcel constructor
 * must keep the same order, string first and then int.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

public class PressFlowDot implements Parcelable{
	public String SCEID;
	public int STA;
	public static final Parcelable.Creator<PressFlowDot> CREATOR = new PressFlowDotCreator();

	public PressFlowDot() {}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(SCEID);
		dest.writeInt(STA);
    }

    public PressFlowDot(Parcel source){
    	SCEID = source.readString();
    	STA = source.readInt();
    }
}
