/*
 * Lets Android unmarshal PressFlowDot: each parcel is read by the PressFlowDot(Parcel)
 * constructor, and newArray returns an array of nulls.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

class PressFlowDotCreator implements Parcelable.Creator<PressFlowDot> {
	@Override
	public PressFlowDot createFromParcel(Parcel source) {
		return new PressFlowDot(source);
	}

	@Override
	public PressFlowDot[] newArray(int size) {
		return new PressFlowDot[size];
	}
}
