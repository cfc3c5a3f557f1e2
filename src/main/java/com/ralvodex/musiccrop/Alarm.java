package com.ralvodex.musiccrop;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recording task: its id in Alarms' store and the time it fires, in milliseconds.
 */
public class Alarm implements Parcelable {
	public int id;
	public long time;

	public Alarm(int id, long time) {
		this.id = id;
		this.time = time;
	}

	public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
		@Override
		public Alarm createFromParcel(Parcel in) {
			return new Alarm(in.readInt(), in.readLong());
		}

		@Override
		public Alarm[] newArray(int size) {
			return new Alarm[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeLong(time);
	}
}
