/*
 * Carries the login token between screens as a Parcelable. writeToParcel writes the single string,
 * the Parcel constructor reads it back, and the platform rebuilds the object through CREATOR.
 */
package com.valterix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The camera's answer to a login: the token that each request carries as access_token.
 */
public class TokenBean implements Parcelable {

    private String access_token;

    /**
     * Leaves access_token null; nothing in this class sets it except reading from a Parcel.
     */
    public TokenBean() {
    }

    protected TokenBean(Parcel in) {
        // Must read in the same order that writeToParcel writes; a field added to one needs the
        // matching read or write at the same place in the other.
        access_token = in.readString();
    }

    public String getAccess_token() {
        return access_token;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(access_token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TokenBean> CREATOR = new Creator<TokenBean>() {
        @Override
        public TokenBean createFromParcel(Parcel in) {
            return new TokenBean(in);
        }

        @Override
        public TokenBean[] newArray(int size) {
            return new TokenBean[size];
        }
    };
}
