/*
 * Holds one payment record: ids, campaign and offer names, long amounts, bank keys and return
 * code, tracking codes, two dates, a score and a location. The record can pass between Android
 * components as a Parcel. writeToParcel and the Parcel constructor walk the fields in one fixed
 * order, and CREATOR hands Parcel readers to that constructor. That order differs from declaration
 * order: the two dates come after Lat and Long, and OfferName and OfferDesc come last.
 */
package com.android.app.tikenik.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

/**
 * Implements both Serializable and Parcelable. Only the Parcelable path is hand-written, and it
 * carries every field. Its only constructor takes a Parcel, so there
 * is no no-arg constructor.
 */
public class UserTransaction implements Serializable, Parcelable {
    public int TransactionId;
    public String CampaignOfferRelationId;
    public String OfferId;
    public String CampaignId;
    public String CampaignName;
    public String UserId;
    public long PaymentAmount;
    /**
     * This is java.sql.Date, which is Serializable, and that is how the Parcel path carries both
     * dates.
     */
    public Date PaymentDate;
    public long InitialPrice;
    public String BankKey1;
    public String BankKey2;
    public String BankReturnCode;
    public long DiscountValue;
    public long DonateValue;
    public String TransactionMode;
    /**
     * A null list is written by writeStringList as null and read back as null by
     * createStringArrayList, so null survives the round trip.
     */
    public ArrayList<String> TrackingCodeList;
    public int offerCount;
    public String OfferName;
    public String OfferDesc;
    public boolean isCheckedIn;
    public Date ExpireTime;
    public long PaymentScore;
    public double Lat;
    /**
     * Inside this class, the name Long in an expression means this double field, which obscures
     * java.lang.Long. A call such as Long.valueOf here therefore needs java.lang.Long written out.
     */
    public double Long;

    /**
     * Accessors read and write the public fields directly. OfferName, OfferDesc, Lat and Long have
     * none.
     */
    public int getTransactionId() {
        return TransactionId;
    }

    public void setTransactionId(int transactionId) {
        this.TransactionId = transactionId;
    }

    public String getCampaignOfferRelationId() {
        return CampaignOfferRelationId;
    }

    public void setCampaignOfferRelationId(String campaignOfferRelationId) {
        this.CampaignOfferRelationId = campaignOfferRelationId;
    }

    public String getOfferId() {
        return OfferId;
    }

    public void setOfferId(String offerId) {
        this.OfferId = offerId;
    }

    public String getCampaignId() {
        return CampaignId;
    }

    public void setCampaignId(String campaignId) {
        this.CampaignId = campaignId;
    }

    public String getCampaignName() {
        return CampaignName;
    }

    public void setCampaignName(String campaignName) {
        this.CampaignName = campaignName;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        this.UserId = userId;
    }

    public long getPaymentAmount() {
        return PaymentAmount;
    }

    public void setPaymentAmount(long paymentAmount) {
        this.PaymentAmount = paymentAmount;
    }

    public Date getPaymentDate() {
        return PaymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.PaymentDate = paymentDate;
    }

    public long getInitialPrice() {
        return InitialPrice;
    }

    public void setInitialPrice(long initialPrice) {
        this.InitialPrice = initialPrice;
    }

    public String getBankKey1() {
        return BankKey1;
    }

    public void setBankKey1(String bankKey1) {
        this.BankKey1 = bankKey1;
    }

    public String getBankKey2() {
        return BankKey2;
    }

    public void setBankKey2(String bankKey2) {
        this.BankKey2 = bankKey2;
    }

    public String getBankReturnCode() {
        return BankReturnCode;
    }

    public void setBankReturnCode(String bankReturnCode) {
        this.BankReturnCode = bankReturnCode;
    }

    public long getDiscountValue() {
        return DiscountValue;
    }

    public void setDiscountValue(long discountValue) {
        this.DiscountValue = discountValue;
    }

    public long getDonateValue() {
        return DonateValue;
    }

    public void setDonateValue(long donateValue) {
        this.DonateValue = donateValue;
    }

    public String getTransactionMode() {
        return TransactionMode;
    }

    public void setTransactionMode(String transactionMode) {
        this.TransactionMode = transactionMode;
    }

    public ArrayList<String> getTrackingCodeList() {
        return TrackingCodeList;
    }

    public void setTrackingCodeList(ArrayList<String> trackingCodeList) {
        this.TrackingCodeList = trackingCodeList;
    }

    public int getOfferCount() {
        return offerCount;
    }

    public void setOfferCount(int offerCount) {
        this.offerCount = offerCount;
    }

    /**
     * Because the getter uses the is prefix, bean tools see a boolean property named checkedIn,
     * not isCheckedIn.
     */
    public boolean isCheckedIn() {
        return isCheckedIn;
    }

    public void setCheckedIn(boolean checkedIn) {
        isCheckedIn = checkedIn;
    }

    /**
     * Reads must match writeToParcel field for field, in the same order and with the same types;
     * one mismatch shifts every later value.
     */
    protected UserTransaction(Parcel in) {

        this.TransactionId = in.readInt();
        this.CampaignOfferRelationId = in.readString();
        this.OfferId = in.readString();
        this.CampaignId = in.readString();
        this.CampaignName = in.readString();
        this.UserId = in.readString();
        this.PaymentAmount = in.readLong();
        this.InitialPrice = in.readLong();
        this.BankKey1 = in.readString();
        this.BankKey2 = in.readString();
        this.BankReturnCode = in.readString();
        this.DiscountValue = in.readLong();
        this.DonateValue = in.readLong();
        this.TransactionMode = in.readString();
        this.TrackingCodeList = in.createStringArrayList();
        this.offerCount = in.readInt();
        // Any nonzero byte becomes true, matching the 1 or 0 written for isCheckedIn.
        this.isCheckedIn = in.readByte() != 0;
        this.PaymentScore = in.readLong();
        this.Lat = in.readDouble();
        this.Long = in.readDouble();
        // readSerializable returns Object, so the cast restores the java.sql.Date type. A null
        // date is written as null and read back as null.
        this.PaymentDate = (Date) in.readSerializable();
        this.ExpireTime = (Date) in.readSerializable();
        this.OfferName = in.readString();
        this.OfferDesc = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.TransactionId);
        parcel.writeString(this.CampaignOfferRelationId);
        parcel.writeString(this.OfferId);
        parcel.writeString(this.CampaignId);
        parcel.writeString(this.CampaignName);
        parcel.writeString(this.UserId);
        // PaymentAmount, InitialPrice, DiscountValue, DonateValue and PaymentScore are longs, so
        // each holds whole numbers only.
        parcel.writeLong(this.PaymentAmount);
        parcel.writeLong(this.InitialPrice);
        parcel.writeString(this.BankKey1);
        parcel.writeString(this.BankKey2);
        parcel.writeString(this.BankReturnCode);
        parcel.writeLong(this.DiscountValue);
        parcel.writeLong(this.DonateValue);
        parcel.writeString(this.TransactionMode);
        parcel.writeStringList(this.TrackingCodeList);
        parcel.writeInt(this.offerCount);
        parcel.writeByte(this.isCheckedIn ? ((byte) 1) :  ((byte) 0));
        parcel.writeLong(this.PaymentScore);
        parcel.writeDouble(this.Lat);
        parcel.writeDouble(this.Long);
        // PaymentDate goes before ExpireTime. Swapping these two writes alone would raise no
        // error, but it would exchange the dates on read, since both have the same type.
        parcel.writeSerializable(this.PaymentDate);
        parcel.writeSerializable(this.ExpireTime);
        parcel.writeString(this.OfferName);
        parcel.writeString(this.OfferDesc);
    }

    /**
     * Android looks this field up by the name CREATOR when unparceling, so it must stay public,
     * static and final under that name. createFromParcel delegates to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<UserTransaction> CREATOR = new Parcelable.Creator<UserTransaction>() {
        public UserTransaction createFromParcel(Parcel parcel) {
            return new UserTransaction(parcel);
        }

        // Returns an array of i null slots for the caller to fill.
        public UserTransaction[] newArray(int i) {
            return new UserTransaction[i];
        }
    };

    public Date getExpireTime() {
        return ExpireTime;
    }

    public void setExpireTime(Date expireTime) {
        ExpireTime = expireTime;
    }

    public long getPaymentScore() {
        return PaymentScore;
    }

    public void setPaymentScore(long paymentScore) {
        PaymentScore = paymentScore;
    }
}
