/*
 * Describes one voting program, including its name, season, logo, free-vote rules, voting window
 * and coupon flag, as public strings passed between components as a Parcelable. writeToParcel
 * writes eleven fields and the Parcel constructor reads those eleven back in the same order
 * through CREATOR.
 */
package com.eltelor.prabhupay.voice.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VoteProgram implements Parcelable {

    public String ProgramId;
    public String Name;
    public String Season;
    public String Description;
    public String LogoImg;
    public String FreeVoteType;
    public String FreeVoteLimit;
    public String VotingStatus;
    public String VotingFrom;
    public String VotingTo;
    /**
     * Stored as a string, not a boolean. The Parcel constructor overwrites the initial "false"
     * with whatever value was written, which may be null.
     */
    public String GenerateCoupon = "false";
    /**
     * This field is not written to or read from the Parcel, so it is null on any instance rebuilt
     * from a Parcel.
     */
    public String isKycVerified;

    /**
     * Reads the eleven parcelled fields in the same order writeToParcel writes them, from
     * ProgramId to GenerateCoupon. A change to one method's order must be made in both.
     */
    protected VoteProgram(Parcel in) {
        ProgramId = in.readString();
        Name = in.readString();
        Season = in.readString();
        Description = in.readString();
        LogoImg = in.readString();
        FreeVoteType = in.readString();
        FreeVoteLimit = in.readString();
        VotingStatus = in.readString();
        VotingFrom = in.readString();
        VotingTo = in.readString();
        GenerateCoupon = in.readString();
    }


    @Override
    public String toString() {
        return "VoteProgram{" +
                "programId='" + ProgramId + '\'' +
                ", name='" + Name + '\'' +
                ", season='" + Season + '\'' +
                ", description='" + Description + '\'' +
                ", logoImg='" + LogoImg + '\'' +
                ", freeVoteType='" + FreeVoteType + '\'' +
                ", freeVoteLimit='" + FreeVoteLimit + '\'' +
                ", votingStatus='" + VotingStatus + '\'' +
                ", votingFrom='" + VotingFrom + '\'' +
                ", votingTo='" + VotingTo + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ProgramId);
        dest.writeString(Name);
        dest.writeString(Season);
        dest.writeString(Description);
        dest.writeString(LogoImg);
        dest.writeString(FreeVoteType);
        dest.writeString(FreeVoteLimit);
        dest.writeString(VotingStatus);
        dest.writeString(VotingFrom);
        dest.writeString(VotingTo);
        dest.writeString(GenerateCoupon);
    }

    /**
     * createFromParcel calls the protected Parcel constructor, and newArray returns a
     * VoteProgram[] of the given size.
     */
    public static final Creator<VoteProgram> CREATOR = new Creator<VoteProgram>() {
        @Override
        public VoteProgram createFromParcel(Parcel in) {
            return new VoteProgram(in);
        }

        @Override
        public VoteProgram[] newArray(int size) {
            return new VoteProgram[size];
        }
    };
}
