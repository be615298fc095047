/*
 * Plain data holder for one entry emitted by EventRepo.getEvents. It keeps text, dates, images and
 * merchant data as strings, and ticket options and extra form fields as typed lists.
 */
package com.eltelor.prabhupay.event.models;

import java.util.List;

public class IEvent {

    /**
     * Values compared with eventType. EventListFragment keeps only entries whose eventType equals
     * EVENT exactly.
     */
    public static final String EVENT = "Event";
    public static final String BANNER  = "Banner";
    public static final String NEWSPAPER = "Newspaper";
    public static final String SUBSCRIPTION = "Subscription";
    public static final String SCHOOL = "School";
    public static final String CARD_PAYMENT = "Card Payment";
    public static final String DIGITAL_SIGNATURE = "Digital Signature";

    public String id;
    public String title;
    public String description;
    public String subTitle;
    public String location;
    public String eventType;
    public String androidLink;
    public String startDate;
    public String endDate;
    public String createdDate;
    public String eventBanner;
    public String eventImg1;
    public String eventImg1Blob;
    public String eventImg2Blob;
    public String eventBannerBlob;
    public String eventImg2;
    public String eventImg3;
    public String eventImg3Blob;
    public String subCategory;
    /**
     * Ticket options as ITicket objects, kept alongside the string field amountFormatViewModel.
     */
    public List<ITicket> amountFormat;
    public String amountFormatViewModel;
    public String merchant;
    public String merchantId;
    public String eventTime;
    public String eventEndTime;
    public String cashback;
    public String cashbackType;
    public String lat;
    public String lon;
    /**
     * Extra input fields as IExtraField objects, kept alongside the string fields
     * extraFieldViewModel and extraFields.
     */
    public List<IExtraField> extraField;
    public String extraFieldViewModel;
    public String categories;
    public String subCategories;
    public String arrayList;
    public String extraFields;
    /**
     * Chooses the availability badge colour in the event list row.
     */
    public boolean isActive;
    public boolean isHidden;
}
