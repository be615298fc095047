/*
 * Holds one member's details as nine public string fields and passes them between components as a
 * Parcelable. writeToParcel and the Parcel constructor share one field order, and CREATOR rebuilds
 * instances from a Parcel. Because it implements Comparable<Contestant>, compareTo measures this
 * member's Name against a Contestant's Name, not against another MemberList. The text from
 * toString starts with the label "Contestant{".
 */
package com.eltelor.prabhupay.voice.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberList implements Parcelable, Comparable<Contestant> {
    public String MemberId;
    public String Name;
    public String Title;
    public String Profile;
    public String PhotoImg;
    public String FbProfile;
    public String TwitterProfile;
    public String IgProfile;
    public String YtProfile;

    /**
     * Field order here must match writeToParcel exactly; MemberId is first and YtProfile last.
     */
    public MemberList(Parcel in) {
        MemberId = in.readString();
        Name = in.readString();
        Title = in.readString();
        Profile = in.readString();
        PhotoImg = in.readString();
        FbProfile = in.readString();
        TwitterProfile = in.readString();
        IgProfile = in.readString();
        YtProfile = in.readString();
    }

    @Override
    public String toString() {
        return "Contestant{" +
                "MemberId='" + MemberId + '\'' +
                ", name='" + Name + '\'' +
                ", title='" + Title + '\'' +
                ", profile='" + Profile + '\'' +
                ", photoImg='" + PhotoImg + '\'' +
                ", fbProfile='" + FbProfile + '\'' +
                ", twitterProfile='" + TwitterProfile + '\'' +
                ", igProfile='" + IgProfile + '\'' +
                ", ytProfile='" + YtProfile + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(MemberId);
        dest.writeString(Name);
        dest.writeString(Title);
        dest.writeString(Profile);
        dest.writeString(PhotoImg);
        dest.writeString(FbProfile);
        dest.writeString(TwitterProfile);
        dest.writeString(IgProfile);
        dest.writeString(YtProfile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(Contestant contestant) {
        if(Name != null && contestant.Name != null)
        return Name.compareTo(contestant.Name);
        else return 0;
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns a MemberList[] of
     * the given size.
     */
    public static Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new MemberList(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new MemberList[i];
        }
    };
}
