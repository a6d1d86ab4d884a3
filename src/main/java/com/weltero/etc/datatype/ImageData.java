/*
 * Carries an image's ID, URL, retry count and render pixel value, and lets Android pass it between
 * components as a Parcelable by writing and reading those four fields in one fixed order.
 */
package com.weltero.etc.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageData implements Parcelable {
    public String m_strID = null;
    public String m_strURL = null;
    public int m_iRetryCnt = 0;
    public int m_iRenderPixel = -1;

    /**
     * Reads the fields in the same order writeToParcel writes them (string, string, int, int);
     * changing either side alone would shift every later field.
     */
    public ImageData(Parcel srcParcel) {
        m_strID = srcParcel.readString();
        m_strURL = srcParcel.readString();
        m_iRetryCnt = srcParcel.readInt();
        m_iRenderPixel = srcParcel.readInt();
    }

    public ImageData(String strID, String strURL, int iRetryCnt, int iRenderPixel) {
        m_strID = strID;
        m_strURL = strURL;
        m_iRetryCnt = iRetryCnt;
        m_iRenderPixel = iRenderPixel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        outParcel.writeString(m_strID);
        outParcel.writeString(m_strURL);
        outParcel.writeInt(m_iRetryCnt);
        outParcel.writeInt(m_iRenderPixel);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<ImageData> CREATOR = new Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel parcel) {
            return new ImageData(parcel);
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };
}
