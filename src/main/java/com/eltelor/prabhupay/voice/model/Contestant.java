/*
 * Holds one contestant's details as public string fields and passes them between Android
 * components as a Parcelable. writeToParcel writes the thirteen fields in a fixed order, and the
 * Parcel constructor reads them back in that same order through CREATOR. compareTo orders
 * contestants by Name, so lists of them can be sorted alphabetically.
 */
package com.eltelor.prabhupay.voice.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Contestant implements Parcelable, Comparable<Contestant> {
    public String ContestantId;
    public String Team;
    public String Name;
    public String Dob;
    public String Profile;
    public String District;
    public String VotingCode;
    public String PhotoImg;
    public String VotingStatus;
    public String FbProfile;
    public String TwitterProfile;
    public String IgProfile;
    public String YtProfile;

    /**
     * Reads each field in exactly the order writeToParcel writes it. A field added or moved in one
     * method must be matched at the same position in the other, or every value after it shifts
     * into the wrong field.
     */
    public Contestant(Parcel in) {
        ContestantId = in.readString();
        Team = in.readString();
        Name = in.readString();
        Dob = in.readString();
        Profile = in.readString();
        District = in.readString();
        VotingCode = in.readString();
        PhotoImg = in.readString();
        VotingStatus = in.readString();
        FbProfile = in.readString();
        TwitterProfile = in.readString();
        IgProfile = in.readString();
        YtProfile = in.readString();
    }

    @Override
    public String toString() {
        return "Contestant{" +
                "contestantId='" + ContestantId + '\'' +
                ", team='" + Team + '\'' +
                ", name='" + Name + '\'' +
                ", dob='" + Dob + '\'' +
                ", profile='" + Profile + '\'' +
                ", district='" + District + '\'' +
                ", votingCode='" + VotingCode + '\'' +
                ", photoImg='" + PhotoImg + '\'' +
                ", votingStatus='" + VotingStatus + '\'' +
                ", fbProfile='" + FbProfile + '\'' +
                ", twitterProfile='" + TwitterProfile + '\'' +
                ", igProfile='" + IgProfile + '\'' +
                ", ytProfile='" + YtProfile + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ContestantId);
        dest.writeString(Team);
        dest.writeString(Name);
        dest.writeString(Dob);
        dest.writeString(Profile);
        dest.writeString(District);
        dest.writeString(VotingCode);
        dest.writeString(PhotoImg);
        dest.writeString(VotingStatus);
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
     * Android rebuilds contestants through this static CREATOR: createFromParcel delegates to the
     * Parcel constructor, and newArray returns a Contestant[] of the requested size.
     */
    public static Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new Contestant(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new Contestant[i];
        }
    };
}
