/*
 * Builds, for each bill-payment, insurance or top-up service, the ordered list of FormPolicy steps
 * that the dyform contracts carry: every builder creates one or two policies, sets read/write
 * flags and a fragment class name, fills string-keyed instruction Bundles, and returns the steps
 * in display order. getFormNameByOpCode turns a numeric operation code into a form name, and each
 * name it returns is also the RepoGet key of a builder here. Most lookup flows pair a text-field
 * write step, whose request_name. equals the builder's own key, with a read-and-write step that
 * shows the response and collects the amount or plan. The builders share no mutable state; the
 * only outside object changed is the JsonObject that RechargePins is given.
 */
package com.eltelor.prabhupay.contracts;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;

import com.google.gson.JsonObject;
import com.eltelor.dyform.contracts.FormContracts;
import com.eltelor.dyform.contracts.FormContracts.FormPolicy;
import com.eltelor.utils.annotations.RepoGet;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds only static members. Every builder allocates a new ArrayList and new FormPolicy objects on
 * each call, so a caller may change a returned list or policy without affecting later calls.
 */
public class FormPolicies {


    /**
     * Fully qualified fragment class names kept as plain strings and assigned to readFragmentClass
     * or writeFragmentClass. Because nothing refers to these classes directly, the compiler does
     * not catch a misspelled or renamed class.
     */
    public static final String GENERIC_READ_FRAGMENT = "com.eltelor.dyform.readforms.GenericReadFormFragment";
    public static final String WATER_F = "com.eltelor.dyform.writeforms.WaterFragment";
    public static final String TEXT_FIELD_WRITE_FRAGMENT = "com.eltelor.dyform.writeforms.TextFieldsWriteFragment";
    /**
     * Used only by RechargePins; CONTACT_FRAGMENT on the next line is used only by MobileTopUp.
     */
    private static final String SPINNERS_FRAGMENT = "com.eltelor.dyform.writeforms.SpinnersFragment";
    private static final String CONTACT_FRAGMENT = "com.eltelor.dyform.writeforms.ContactFragment";
    public static final String BASIC_SPINNER_WRITE_FRAGMENT = "com.eltelor.dyform.writeforms.BasicSpinnerWriteFragment";
    public static final String TYPED_SPINNER_WRITE_FRAGMENT = "com.eltelor.dyform.writeforms.TypedSpinnerWriteFragment";

    public static final String RENEWAL_PLANS_WRITE_FRAGMENT = "com.eltelor.dyform.writeforms.RenewalPlansWriteFragment";
    /**
     * Shared submit captions. SEE_PAYMENT_DETAILS is used on first steps that look a bill up
     * before paying, and PAY_NOW on steps that complete a payment.
     */
    private static final String SEE_PAYMENT_DETAILS = "See Payment Details";
    private static final String PAY_NOW = "Pay Now";


    /**
     * Resolves an operation code to a form name through fall-through cases. For example "40"
     * shares its branch with "23" and gives "GetNepalWaterSupplyBill", while "11" gives
     * "RechargePins". A null opCode makes the String switch throw NullPointerException. Any other
     * unlisted code, such as "6", throws java.lang.Error, which a catch (Exception) block does not
     * intercept.
     */
    @RepoGet("GetFormName")
    public static String getFormNameByOpCode(String opCode) {
        // Seven codes share the RechargePins form. A new code that reuses an existing form needs
        // only another case label in the matching group.
        switch (opCode) {
            case "5":
            case "7":
            case "8":
            case "11":
            case "12":
            case "35":
            case "38":
                return "RechargePins";
            case "19":
                return "GetDishHomeBill";
            case "22":
                return "SUBISUPayment";
            case "23":
            case "40":
                return "GetNepalWaterSupplyBill";
            case "41":
                return "UpabhoktaKhanepaniBill";
        }
        throw new Error("Opcode not specified in form policies");
    }

    /**
     * Two steps. The first collects the CAS or chip id, names GetDishHomeBill as its request and
     * tags the id as subscriber under both map_to_name. and form_write_to_final. The second shows
     * the response under a Customer Details header and offers a fixed list of amounts.
     */
    @RepoGet("GetDishHomeBill")
    public static ArrayList<FormPolicy> getDishHomePolicy(Context context, JsonObject prevRes) {
        ArrayList<FormPolicy> policies = new ArrayList<>();
        FormPolicy fp = new FormPolicy();
        fp.title = "DishHome TopUp";
        fp.write = true;
        fp.writeFragmentClass = TEXT_FIELD_WRITE_FRAGMENT;
        // Assigning a new Bundle replaces anything writerInstructions held before, so every
        // instruction for this step has to be put after this assignment.
        fp.writerInstructions = new Bundle();
        fp.writerInstructions.putString("et1.title.", "CAS Id / Chip Id");
        fp.writerInstructions.putString("extra.res.", "instructions");
        fp.writerInstructions.putString("submit.title.", SEE_PAYMENT_DETAILS);
        fp.writerInstructions.putString("et1.map_to_name.", "subscriber");
        fp.writerInstructions.putString("request_name.", "GetDishHomeBill");
        fp.writerInstructions.putString("et1.form_write_to_final.", "subscriber");
        policies.add(fp);


        FormPolicy fp1 = new FormPolicy();
        fp1.title = "Payment Details";
        fp1.read = true;
        fp1.readFragmentClass = GENERIC_READ_FRAGMENT;
        fp1.readerInstructions = new Bundle();
        fp1.readerInstructions.putString("title.", "Payment Details");
        fp1.readerInstructions.putString("header1", "Customer Details");
        // rv_res. set to true appears on every read step in this class, each time next to the
        // header1 caption.
        fp1.readerInstructions.putBoolean("rv_res.", true);
        fp1.write = true;
        fp1.title = "Finalize Details";
        fp1.writeFragmentClass = FormPolicies.BASIC_SPINNER_WRITE_FRAGMENT;
        fp1.writerInstructions = new Bundle();
        // Fourteen fixed amounts, from 350 up to 10000. The spinner's choice is recorded under
        // amount through spinner.form_write_to_final. two lines below.
        fp1.writerInstructions.putStringArray("value.", new String[]{"350", "400", "500", "600", "700", "1000", "2000", "3000", "4000", "5000", "6000", "7000", "9000", "10000"});
        fp1.writerInstructions.putString("submit.title.", "Pay Bill");
        fp1.writerInstructions.putString("spinner.form_write_to_final.", "amount");
        fp1.writerInstructions.putBoolean("merge_perm_temp", true);
        policies.add(fp1);
        return policies;

    }

    /**
     * A single step that goes straight to payment. It has three text fields (username, contact
     * number and amount), no title and no request_name. Its phone field maps to phoneNumber, while
     * subisuInternet maps its phone field to consumerPhoneNumber.
     */
    @RepoGet("SUBISUPayment")
    public static ArrayList<FormContracts.FormPolicy> SUBISUPayment(Context context, JsonObject prevRes) {
        ArrayList<FormContracts.FormPolicy> policies = new ArrayList<>();
        FormPolicy fp = new FormPolicy();
        fp.write = true;
        fp.writeFragmentClass = TEXT_FIELD_WRITE_FRAGMENT;
        fp.writerInstructions.putString("et1.title.", "Username");
        fp.writerInstructions.putString("et2.title.", "Contact Number");
        fp.writerInstructions.putString("et3.title.", "Amount");
        fp.writerInstructions.putString("et1.map_to_name.", "subscriber");
        fp.writerInstructions.putString("et2.map_to_name.", "phoneNumber");
        fp.writerInstructions.putString("et3.map_to_name.", "amount");
        // et1 carries two numbered validation_type entries, .1 and .2, while et2 carries one
        // unnumbered entry. A further validation on et1 needs a new suffix such as .3, because
        // putting the same key twice keeps only the last value.
        fp.writerInstructions.putInt("et1.validation_type.1", 993);
        fp.writerInstructions.putInt("et1.validation_type.2", 1000);
        fp.writerInstructions.putInt("et2.validation_type.", 3);
        // TYPE_CLASS_NUMBER requests a numeric keyboard for the contact and amount fields. et1 is
        // given no input_type. entry.
        fp.writerInstructions.putInt("et2.input_type.", InputType.TYPE_CLASS_NUMBER);
        fp.writerInstructions.putInt("et3.input_type.", InputType.TYPE_CLASS_NUMBER);
        fp.writerInstructions.putString("submit.title.", PAY_NOW);
        fp.writerInstructions.putBoolean("merge_perm_temp", true);
        policies.add(fp);
        return policies;

    }

    /**
     * Two steps for an account identified by email. The first step sets no request_name. or
     * form_write_to_final. The second shows the response, then lists the renewalPlans entries in a
     * typed spinner with an amount field labelled Enter Amount.
     */
    @RepoGet("GetPrabhuTVBill")
    public static ArrayList<FormContracts.FormPolicy> GetPrabhuTVBill(Context context, JsonObject prevRes) {
        ArrayList<FormContracts.FormPolicy> policies = new ArrayList<>();
        FormContracts.FormPolicy fp = new FormPolicy();
        fp.title = "PrabhuTV OTT";
        fp.write = true;
        fp.writeFragmentClass = TEXT_FIELD_WRITE_FRAGMENT;
        fp.writerInstructions.putString("et1.title.", "Email");
        fp.writerInstructions.putString("et1.map_to_name.", "subscriber");
        fp.writerInstructions.putInt("et1.validation_type.1", 1000);
        // The same InputType email-variation constant is used both as et1's second validation
        // entry and as its input type.
        fp.writerInstructions.putInt("et1.validation_type.2", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        fp.writerInstructions.putInt("et1.input_type.", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        fp.writerInstructions.putString("submit.title.", SEE_PAYMENT_DETAILS);
        policies.add(fp);

        FormContracts.FormPolicy fp1 = new FormPolicy();
        fp1.title = "TV Payment Details";
        fp1.read = true;
        fp1.readFragmentClass = GENERIC_READ_FRAGMENT;
        fp1.readerInstructions.putString("header1", "Customer Details");
        fp1.readerInstructions.putBoolean("rv_res.", true);
        fp1.write = true;
        fp1.writeFragmentClass = TYPED_SPINNER_WRITE_FRAGMENT;
        fp1.writerInstructions.putString("header.", "Choose Payment Type");
        // rv1.res. points at the response field renewalPlans. MeroTv and SkyCable read the same
        // field name, so renaming it affects all three builders.
        fp1.writerInstructions.putString("rv1.res.", "renewalPlans");
        fp1.writerInstructions.putString("et1.title.", "Enter Amount");
        fp1.writerInstructions.putString("submit.title.", "Pay Bill");
        policies.add(fp1);
        return policies;

    }

    /**
     * Same shape as the DishHome flow: a customer-id lookup through GetSimTvBill, then a read step
     * with a basic amount spinner. Here the list holds seventeen amounts, from 5 to 10000, and the
     * caption is PAY_NOW.
     */
    @RepoGet("GetSimTvBill")
    public static ArrayList<FormContracts.FormPolicy> GetSimTvBill(Context context, JsonObject prevRes) {
        ArrayList<FormContracts.FormPolicy> policies = new ArrayList<>();
        FormContracts.FormPolicy fp = new FormPolicy();
        fp.write = true;
        fp.title = "Sim TV";
        fp.writeFragmentClass = TEXT_FIELD_WRITE_FRAGMENT;
        fp.writerInstructions.putString("et1.title.", "Customer Id");
        fp.writerInstructions.putString("et1.map_to_name.", "subscriber");
        fp.writerInstructions.putString("extra.res.", "instructions");
        fp.writerInstructions.putString("submit.title.", SEE_PAYMENT_DETAILS);
        fp.writerInstructions.putString("request_name.", "GetSimTvBill");
        fp.writerInstructions.putString("et1.form_write_to_final.", "subscriber");
        policies.add(fp);

        FormPolicy fp1 = new FormPolicy();
        fp1.read = true;
        fp1.title = "TV Payment Details";
        fp1.readFragmentClass = GENERIC_READ_FRAGMENT;
        fp1.readerInstructions.putString("header1", "Customer Details");
        fp1.readerInstructions.putBoolean("rv_res.", true);
        fp1.write = true;
        fp1.writeFragmentClass = BASIC_SPINNER_WRITE_FRAGMENT;
        // The selected value is written to the final record as amount, exactly as in the DishHome
        // flow.
        fp1.writerInstructions.putStringArray("value.", new String[]{"5", "10", "20", "50", "100", "250", "350", "395", "400", "500", "550", "1000", "2000", "5000", "7000", "9000", "10000"});
        fp1.writerInstructions.putString("submit.title.", PAY_NOW);
        fp1.writerInstructions.putString("spinner.form_write_to_final.", "amount");
        fp1.writerInstructions.putBoolean("merge_perm_temp", true);
        policies.add(fp1);
        return policies;

    }

    /**
     * The first step matches SimTv's apart from the smart card id label and the GetMeroTvBill
     * request. The second step picks a plan from renewalPlans with the typed spinner and sets no
     * fixed amount list and no form_write_to_final. entry.
     */
    @RepoGet("GetMeroTvBill")
    public static ArrayList<FormContracts.FormPolicy> GetMeroTvBill(Context context, JsonObject prevRes) {
        ArrayList<FormContracts.FormPolicy> policies = new ArrayList<>();
        FormContracts.FormPolicy fp = new FormPolicy();
        fp.write = true;
        fp.title = "Mero TV";
        fp.writeFragmentClass = TEXT_FIELD_WRITE_FRAGMENT;
        fp.writerInstructions.putString("et1.title.", "Smart Card Id");
        fp.writerInstructions.putString("et1.map_to_name.", "subscriber");
        fp.writerInstructions.putString("extra.res.", "instructions");
        fp.writerInstructions.putString("submit.title.", SEE_PAYMENT_DETAILS);
        fp.writerInstructions.putString("request_name.", "GetMeroTvBill");
        fp.writerInstructions.putString("et1.form_write_to_final.", "subscriber");
        policies.add(fp);

        FormPolicy fp1 = new FormPolicy();
        fp1.read = true;
        fp1.title = "TV Payment Details";
        fp1.readFragmentClass = GENERIC_READ_FRAGMENT;
        fp1.readerInstructions.putString("header1", "Customer Details");
        fp1.readerInstructions.putBoolean("rv_res.", true);
        fp1.write = true;
        fp1.writeFragmentClass = TYPED_SPINNER_WRITE_FRAGMENT;
        fp1.writerInstructions.putString("header.", "Select Renewal Plan");
        fp1.writerInstructions.putString("rv1.res.", "renewalPlans");
        fp1.writerInstructions.putString("submit.title.", PAY_NOW);
        policies.add(fp1);
        return policies;

    }

    /**
     * The first step mirrors SimTv's. The second step names MultiPlansWriteFragment as a string
     * literal rather than a constant, so renaming that fragment class also requires editing this
     * builder.
     */
    @RepoGet("GetSkyCableBill")
    public static ArrayList<FormContracts.FormPolicy> GetSkyCableBill(Context context, JsonObject prevRes) {
        ArrayList<FormContracts.FormPolicy> policies = new ArrayList<>();
        FormContracts.FormPolicy fp = new FormPolicy();
        fp.write = true;
        fp.title = "Sky Cable";
        fp.writeFragmentClass = TEXT_FIELD_WRITE_FRAGMENT;
        fp.writerInstructions.putString("et1.title.", "Customer Id");
        fp.writerInstructions.putString("et1.map_to_name.", "subscriber");
        fp.writerInstructions.putString("extra.res.", "instructions");
        fp.writerInstructions.putString("submit.title.", SEE_PAYMENT_DETAILS);
        fp.writerInstructions.putString("request_name.", "GetSkyCableBill");
        fp.writerInstructions.putString("et1.form_write_to_final.", "subscriber");
        policies.add(fp);

        FormPolicy fp1 = new FormPolicy();
        fp1.read = true;
        fp1.title = "Sky Payment Details";
        fp1.readFragmentClass = GENERIC_READ_FRAGMENT;
        fp1.readerInstructions.putString("header1", "Customer Details");
        fp1.readerInstructions.putBoolean("rv_res.", true);
        fp1.write = true;
        fp1.writeFragmentClass = "com.eltelor.dyform.writeforms.MultiPlansWriteFragment";
        fp1.writerInstructions.putString("header.", "Payment Details");
        fp1.writerInstructions.putString("rv1.res.", "renewalPlans");
        fp1.writerInstructions.putString("submit.title.", PAY_NOW);
        policies.add(fp1);
        return policies;

    }

    /**
     * A single payment step with no lookup request: the subscriber id and the bill amount are both
     * typed by the user and mapped to subscriber and amount.
     */
    @RepoGet("NTCADSLPayment")
    public static ArrayList<FormContracts.FormPolicy> NTCADSLPayment(Context context, JsonObject prevRes) {
        ArrayList<FormContracts.FormPolicy> policies = new ArrayList<>();
        FormContracts.FormPolicy fp = new FormPolicy();
        fp.write = true;
        fp.title = "NT ADSL";
        fp.writeFragmentClass = TEXT_FIELD_WRITE_FRAGMENT;
        fp.writerInstructions.putString("et1.title.", "Subscriber ID / ADSL No");
        fp.writerInstructions.putString("et1.map_to_name.", "subscriber");
        fp.writerInstructions.putString("et2.title.", "Bill Amount");
        fp.writerInstructions.putString("et2.map_to_name.", "amount");
        fp.writerInstructions.putString("extra.res.", "instructions");
        fp.writerInstructions.putString("submit.title.", PAY_NOW);
        fp.writerInstructions.putBoolean("merge_perm_temp", true);
        policies.add(fp);

        return policies;

    }

    /**
     * A single payment step like the NT ADSL one, with an extra phone field mapped to
     * consumerPhoneNumber before the amount field.
     */
    @RepoGet("subisuInternet")
    public static ArrayList<FormContracts.FormPolicy> subisuInternet(Context context, JsonObject prevRes) {
        ArrayList<FormContracts.FormPolicy> policies = new ArrayList<>();
        FormContracts.FormPolicy fp = new FormPolicy();
        fp.write = true;
        fp.title = "Subisu";
        fp.writeFragmentClass = TEXT_FIELD_WRITE_FRAGMENT;
        fp.writerInstructions.putString("et1.title.", "Subscriber ID");
        fp.writerInstructions.putString("et1.map_to_name.", "subscriber");
        fp.writerInstructions.putString("et2.title.", "Phone No");
        fp.writerInstructions.putString("et2.map_to_name.", "consumerPhoneNumber");
        fp.writerInstructions.putString("et3.title.", "Bill Amount");
        fp.writerInstructions.putString("et3.map_to_name.", "amount");
        fp.writerInstructions.putString("extra.res.", "instructions");
        fp.writerInstructions.putString("submit.title.", PAY_NOW);
        fp.writerInstructions.putBoolean("merge_perm_temp", true);
        policies.add(fp);

        return policies;

    }

    /**
     * The username is mapped to userIdentity for the lookup but written to the final record as
     * subscriber, so these two names differ in this flow. The second step shows the response and
     * then offers renewal plans.
     */
    @RepoGet("WorldLinkPaymentDetails")
    public static ArrayList<FormContracts.FormPolicy> WorldLinkPaymentDetails(Context context, JsonObject prevRes) {
        ArrayList<FormContracts.FormPolicy> policies = new ArrayList<>();
        FormPolicy fp = new FormPolicy();
        fp.write = true;
        fp.title = "WorldLink";
        fp.writeFragmentClass = TEXT_FIELD_WRITE_FRAGMENT;
        fp.writerInstructions.putString("et1.title.", "Username");
        fp.writerInstructions.putString("et1.map_to_name.", "userIdentity");
        fp.writerInstructions.putString("extra.res.", "instructions");
        fp.writerInstructions.putString("submit.title.", SEE_PAYMENT_DETAILS);
        fp.writerInstructions.putString("request_name.", "WorldLinkPaymentDetails");
        fp.writerInstructions.putString("et1.form_write_to_final.", "subscriber");
        policies.add(fp);

        FormPolicy fp1 = new FormPolicy();
        fp1.read = true;
        fp1.title = "World Link Payment Details";
        fp1.readFragmentClass = GENERIC_READ_FRAGMENT;
        fp1.readerInstructions.putString("header1", "Customer Details");
        // paymentMessage is named here as tv_specialres. and again in the rv_res.rv_reject. array
        // two lines below. Renaming that response field means changing both entries.
        fp1.readerInstructions.putString("tv_specialres.", "paymentMessage");
        fp1.readerInstructions.putBoolean("rv_res.", true);
        fp1.readerInstructions.putStringArray("rv_res.rv_reject.", new String[]{"paymentMessage"});

        fp1.write = true;
        // This step reads plans through the key rv.res. with the field name plans, whereas the TV
        // builders use rv1.res. with renewalPlans.
        fp1.writeFragmentClass = RENEWAL_PLANS_WRITE_FRAGMENT;
        fp1.writerInstructions.putString("header.", "Renewal Plans");
        fp1.writerInstructions.putString("rv.res.", "plans");
        fp1.writerInstructions.putString("special.res.", "");

        policies.add(fp1);
        return policies;

    }

    /**
     * The first step mirrors WorldLink's: the customer id is mapped to userIdentity for the
     * VianetPaymentDetails request and written to the final record as subscriber.
     */
    @RepoGet("VianetPaymentDetails")
    public static ArrayList<FormContracts.FormPolicy> VianetPaymentDetails(Context context, JsonObject prevRes) {
        ArrayList<FormContracts.FormPolicy> policies = new ArrayList<>();
        FormContracts.FormPolicy fp = new FormPolicy();
        fp.write = true;
        fp.writeFragmentClass = TEXT_FIELD_WRITE_FRAGMENT;
        fp.title = "Vianet";
        fp.writerInstructions.putString("et1.title.", "Customer Id");
        fp.writerInstructions.putString("et1.map_to_name.", "userIdentity");
        fp.writerInstructions.putString("extra.res.", "instructions");
        fp.writerInstructions.putString("submit.title.", SEE_PAYMENT_DETAILS);
        fp.writerInstructions.putString("request_name.", "VianetPaymentDetails");
        fp.writerInstructions.putString("et1.form_write_to_final.", "subscriber");
        policies.add(fp);

        FormPolicy fp1 = new FormPolicy();

        policies.add(fp1);
        return policies;

    }

    /**
     * Same single-step shape as NTADSLPayment; only the title and the id label differ.
     */
    @RepoGet("NTWiMaxPay")
    public static ArrayList<FormContracts.FormPolicy> NTWiMaxPay(Context context, JsonObject prevRes) {
        ArrayList<FormContracts.FormPolicy> policies = new ArrayList<>();
        FormContracts.FormPolicy fp = new FormPolicy();
        fp.write = true;
        fp.title = "NT WiMax Internet";
        fp.writeFragmentClass = TEXT_FIELD_WRITE_FRAGMENT;
        fp.writerInstructions.putString("et1.title.", "WiMax Subscriber Number");
        fp.writerInstructions.putString("et1.map_to_name.", "subscriber");
        fp.writerInstructions.putString("et2.title.", "Bill Amount");
        fp.writerInstructions.putString("et2.map_to_name.", "amount");
        fp.writerInstructions.putString("extra.res.", "instructions");
        fp.writerInstructions.putString("submit.title.", PAY_NOW);
        fp.writerInstructions.putBoolean("merge_perm_temp", true);
        policies.add(fp);

        return policies;

    }

    /**
     * The RepoGet key is "NT FTTH Internet", with spaces, which matches the title rather than the
     * method name. Any lookup by key must use that exact string.
     */
    @RepoGet("NT FTTH Internet")
    public static ArrayList<FormContracts.FormPolicy> NTFTTHPay(Context context, JsonObject prevRes) {
        ArrayList<FormContracts.FormPolicy> policies = new ArrayList<>();
        FormContracts.FormPolicy fp = new FormPolicy();
        fp.write = true;
        fp.title = "NT FTTH Internet";
        fp.writeFragmentClass = TEXT_FIELD_WRITE_FRAGMENT;
        fp.writerInstructions.putString("et1.title.", "Telephone Number");
        fp.writerInstructions.putString("et1.map_to_name.", "subscriber");
        fp.writerInstructions.putString("et2.title.", "Bill Amount");
        fp.writerInstructions.putString("et2.map_to_name.", "amount");
        fp.writerInstructions.putString("extra.res.", "instructions");
        fp.writerInstructions.putString("submit.title.", PAY_NOW);
        fp.writerInstructions.putBoolean("merge_perm_temp", true);

        policies.add(fp);

        return policies;

    }

    /**
     * The first step matches SimTv's apart from the title and the GetWebSurferBill request name.
     */
    @RepoGet("GetWebSurferBill")
    public static ArrayList<FormContracts.FormPolicy> GetWebSurferBill(Context context, JsonObject prevRes) {
        ArrayList<FormContracts.FormPolicy> policies = new ArrayList<>();
        FormContracts.FormPolicy fp = new FormPolicy();
        fp.write = true;
        fp.writeFragmentClass = TEXT_FIELD_WRITE_FRAGMENT;
        fp.title = "Websurfer";
        fp.writerInstructions.putString("et1.title.", "Customer Id");
        fp.writerInstructions.putString("et1.map_to_name.", "subscriber");
        fp.writerInstructions.putString("extra.res.", "instructions");
        fp.writerInstructions.putString("submit.title.", SEE_PAYMENT_DETAILS);
        fp.writerInstructions.putString("request_name.", "GetWebSurferBill");
        fp.writerInstructions.putString("et1.form_write_to_final.", "subscriber");
        policies.add(fp);

        FormPolicy fp1 = new FormPolicy();

        policies.add(fp1);
        return policies;

    }

    /**
     * The first step asks for a username, mapped to subscriber, and names GetArrowNetBill as its
     * request.
     */
    @RepoGet("GetArrowNetBill")
    public static ArrayList<FormContracts.FormPolicy> GetArrowNetBill(Context context, JsonObject prevRes) {
        ArrayList<FormContracts.FormPolicy> policies = new ArrayList<>();
        FormPolicy fp = new FormPolicy();
        fp.write = true;
        fp.title = "Arrownet";
        fp.writeFragmentClass = TEXT_FIELD_WRITE_FRAGMENT;
        fp.writerInstructions.putString("et1.title.", "Username");
        fp.writerInstructions.putString("et1.map_to_name.", "subscriber");
        fp.writerInstructions.putString("extra.res.", "instructions");
        fp.writerInstructions.putString("submit.title.", SEE_PAYMENT_DETAILS);
        fp.writerInstructions.putString("request_name.", "GetArrowNetBill");
        fp.writerInstructions.putString("et1.form_write_to_final.", "subscriber");
        policies.add(fp);

        FormPolicy fp1 = new FormPolicy();

        policies.add(fp1);
        return policies;
    }

    /**
     * Identical in shape to GetArrowNetBill except for the title and the GetTechmindsBill request
     * name.
     */
    @RepoGet("GetTechmindsBill")
    public static ArrayList<FormContracts.FormPolicy> GetTechmindsBill(Context context, JsonObject prevRes) {
        ArrayList<FormContracts.FormPolicy> policies = new ArrayList<>();
        FormPolicy fp = new FormPolicy();
        fp.write = true;
        fp.title = "Techminds";
        fp.writeFragmentClass = TEXT_FIELD_WRITE_FRAGMENT;
        fp.writerInstructions.putString("et1.title.", "Username");
        fp.writerInstructions.putString("et1.map_to_name.", "subscriber");
        fp.writerInstructions.putString("extra.res.", "instructions");
        fp.writerInstructions.putString("submit.title.", SEE_PAYMENT_DETAILS);
        fp.writerInstructions.putString("request_name.", "GetTechmindsBill");
        fp.writerInstructions.putString("et1.form_write_to_final.", "subscriber");
        policies.add(fp);

        FormPolicy fp1 = new FormPolicy();

        policies.add(fp1);
        return policies;
    }

    /**
     * Reached from opcode "41". WATER_F collects a customer id together with an office chosen from
     * a spinner whose request is GetUpabhoktaOfficeCode. The bill lookup is
     * UpabhoktaKhanepaniBill, and a second step shows filtered details and the payable amount.
     */
    @RepoGet("UpabhoktaKhanepaniBill")
    public static ArrayList<FormContracts.FormPolicy> UpabhoktaKhanepaniBill(Context context, JsonObject prevRes) {
        ArrayList<FormContracts.FormPolicy> policies = new ArrayList<>();
        FormContracts.FormPolicy fp = new FormPolicy();
        fp.write = true;
        fp.title = "Upabhokta";
        fp.writeFragmentClass = WATER_F;
        fp.writerInstructions.putString("et1.title.", "Customer Id");
        fp.writerInstructions.putString("et1.map_to_name.", "subscriber");
        fp.writerInstructions.putString("spinner.title.", "Select Office");
        fp.writerInstructions.putString("spinner.request_name.", "GetUpabhoktaOfficeCode");
        fp.writerInstructions.putString("spinner.map_to_name.", "officeCode");
        fp.writerInstructions.putString("extra.res.", "instructions");
        fp.writerInstructions.putString("submit.title.", SEE_PAYMENT_DETAILS);
        fp.writerInstructions.putString("request_name.", "UpabhoktaKhanepaniBill");
        fp.writerInstructions.putString("et1.form_write_to_final.", "subscriber");
        fp.writerInstructions.putString("spinner.form_write_to_final.", "officeCode");
        // Keys of the form form_write_to_final.res.<n> carry no widget prefix. The number only
        // keeps the keys distinct, so a second entry needs .2, as RechargePins does. Reusing .1
        // would replace this entry in the Bundle.
        fp.writerInstructions.putString("form_write_to_final.res.1", "operatorCode");
        // clear_prev_res. is set only on the first steps of the two water flows.
        fp.writerInstructions.putBoolean("clear_prev_res.", true);
        policies.add(fp);

        FormPolicy fp1 = new FormPolicy();
        fp1.read = true;
        fp1.title = "Water Payment Details";
        fp1.readFragmentClass = GENERIC_READ_FRAGMENT;
        fp1.readerInstructions.putString("header1", "Customer Details");
        fp1.readerInstructions.putBoolean("rv_res.", true);
        // Seven response field names are listed in rv_filter.; totalDueAmount and
        // totalServiceCharge are among them and are also copied to the final record further down.
        fp1.readerInstructions.putStringArrayList("rv_filter.", new ArrayList<>(Arrays.asList(new String[]{"area", "customerId", "customerName", "lagat", "office",
                "totalDueAmount", "totalServiceCharge"})));

        fp1.write = true;
        fp1.writeFragmentClass = TEXT_FIELD_WRITE_FRAGMENT;
        // A dotted path into the response, billDetails.payableAmount, fills the amount field, and
        // et1.disabled. keeps it read-only. GetNepalWaterSupplyBill uses details.payableAmount, so
        // the two builders cannot share this value.
        fp1.writerInstructions.putString("et1.res.", "billDetails.payableAmount");
        fp1.writerInstructions.putString("et1.title.", "Total Paying Amount (NPR)");
        fp1.writerInstructions.putBoolean("et1.disabled.", true);
        fp1.writerInstructions.putString("submit.title.", PAY_NOW);
        // Here the text after res. is a response field name rather than a number: totalDueAmount
        // is recorded as amount and totalServiceCharge as serviceCharge.
        fp1.writerInstructions.putString("form_write_to_final.res.totalDueAmount", "amount");
        fp1.writerInstructions.putString("form_write_to_final.res.totalServiceCharge", "serviceCharge");
        policies.add(fp1);

        return policies;

    }

    /**
     * Reached from opcodes "23" and "40". It matches UpabhoktaKhanepaniBill apart from the title,
     * the GetNepalWaterSupplyOfficeCode spinner request, the lookup request name and the
     * payable-amount path.
     */
    @RepoGet("GetNepalWaterSupplyBill")
    public static ArrayList<FormContracts.FormPolicy> GetNepalWaterSupplyBill(Context context, JsonObject prevRes) {
        ArrayList<FormContracts.FormPolicy> policies = new ArrayList<>();
        FormContracts.FormPolicy fp = new FormPolicy();
        fp.write = true;
        fp.title = "Nepal Water Supply";
        fp.writeFragmentClass = WATER_F;
        fp.writerInstructions.putString("et1.title.", "Customer Id");
        fp.writerInstructions.putString("et1.map_to_name.", "subscriber");
        fp.writerInstructions.putString("spinner.title.", "Select Office");
        fp.writerInstructions.putString("spinner.request_name.", "GetNepalWaterSupplyOfficeCode");
        fp.writerInstructions.putString("spinner.map_to_name.", "officeCode");
        fp.writerInstructions.putString("extra.res.", "instructions");
        fp.writerInstructions.putString("submit.title.", SEE_PAYMENT_DETAILS);
        fp.writerInstructions.putString("request_name.", "GetNepalWaterSupplyBill");
        fp.writerInstructions.putString("et1.form_write_to_final.", "subscriber");
        fp.writerInstructions.putString("spinner.form_write_to_final.", "officeCode");
        fp.writerInstructions.putString("form_write_to_final.res.1", "operatorCode");
        fp.writerInstructions.putBoolean("clear_prev_res.", true);
        policies.add(fp);

        FormPolicy fp1 = new FormPolicy();
        fp1.read = true;
        fp1.title = "Water Payment Details";
        fp1.readFragmentClass = GENERIC_READ_FRAGMENT;
        fp1.readerInstructions.putString("header1", "Customer Details");
        fp1.readerInstructions.putBoolean("rv_res.", true);
        fp1.readerInstructions.putStringArrayList("rv_filter.", new ArrayList<>(Arrays.asList(new String[]{"area", "customerId", "customerName", "lagat", "office",
                "totalDueAmount", "totalServiceCharge"})));

        fp1.write = true;
        fp1.writeFragmentClass = TEXT_FIELD_WRITE_FRAGMENT;
        // The path starts with details, not billDetails as in the Upabhokta flow. Change it only
        // together with the response shape for this provider.
        fp1.writerInstructions.putString("et1.res.", "details.payableAmount");
        fp1.writerInstructions.putString("et1.title.", "Total Paying Amount (NPR)");
        fp1.writerInstructions.putBoolean("et1.disabled.", true);
        fp1.writerInstructions.putString("submit.title.", PAY_NOW);
        fp1.writerInstructions.putString("form_write_to_final.res.totalDueAmount", "amount");
        fp1.writerInstructions.putString("form_write_to_final.res.totalServiceCharge", "serviceCharge");
        policies.add(fp1);

        return policies;

    }

    /**
     * A single lookup step: the policy number is used as policyNumber both for the
     * CheckInsurancePremium request and in the final record.
     */
    @RepoGet("CheckInsurancePremium")
    public static ArrayList<FormContracts.FormPolicy> CheckInsurancePremium(Context context, JsonObject jsonObject) {
        ArrayList<FormContracts.FormPolicy> policies = new ArrayList<>();
        FormContracts.FormPolicy f1 = new FormPolicy();
        f1.write = true;
        f1.writeFragmentClass = TEXT_FIELD_WRITE_FRAGMENT;
        f1.title = "NLIC";
        f1.writerInstructions.putString("et1.title.", "Policy Number");
        f1.writerInstructions.putString("extra.res.", "instructions");
        f1.writerInstructions.putString("submit.title.", SEE_PAYMENT_DETAILS);
        f1.writerInstructions.putString("request_name.", "CheckInsurancePremium");
        f1.writerInstructions.putString("et1.form_write_to_final.", "policyNumber");
        f1.writerInstructions.putString("et1.map_to_name.", "policyNumber");
        policies.add(f1);

        return policies;
    }

    /**
     * A single lookup step with two fields. The document and policy numbers keep the same names,
     * documentNumber and policyNumber, for the request and for the final record.
     */
    @RepoGet("CheckPrabhuInsurancePremium")
    public static ArrayList<FormContracts.FormPolicy> CheckPrabhuInsurancePremium(Context context, JsonObject jsonObject) {
        ArrayList<FormContracts.FormPolicy> policies = new ArrayList<>();
        FormContracts.FormPolicy f1 = new FormPolicy();
        f1.write = true;
        f1.writeFragmentClass = TEXT_FIELD_WRITE_FRAGMENT;
        f1.title = "CheckPrabhuInsurancePremium";
        f1.writerInstructions.putString("et1.title.", "Document Number");
        f1.writerInstructions.putString("et2.title.", "Policy Number");
        f1.writerInstructions.putString("extra.res.", "instructions");
        f1.writerInstructions.putString("submit.title.", SEE_PAYMENT_DETAILS);
        f1.writerInstructions.putString("request_name.", "CheckPrabhuInsurancePremium");
        f1.writerInstructions.putString("et1.map_to_name.", "documentNumber");
        f1.writerInstructions.putString("et2.map_to_name.", "policyNumber");
        f1.writerInstructions.putString("et1.form_write_to_final.", "documentNumber");
        f1.writerInstructions.putString("et2.form_write_to_final.", "policyNumber");
        policies.add(f1);

        return policies;
    }

    /**
     * The form for opcodes 5, 7, 8, 11, 12, 35 and 38: one spinner step whose options come from
     * the response key denotions and whose final request is MobileTopUp. jsonObject must hold a
     * string "name"; if it is missing, get returns null and getAsString throws
     * NullPointerException.
     */
    @RepoGet("RechargePins")
    public static ArrayList<FormContracts.FormPolicy> RechargePins(Context context, JsonObject jsonObject) {
        ArrayList<FormContracts.FormPolicy> policies = new ArrayList<>();
        FormContracts.FormPolicy f1 = new FormPolicy();
        f1.write = true;
        f1.writeFragmentClass = SPINNERS_FRAGMENT;
        f1.title = jsonObject.get("name").getAsString();
        f1.writerInstructions.putString("spinner1.title.", "Amount");
        f1.writerInstructions.putString("spinner1.res.", "denotions");
        f1.writerInstructions.putString("extra.res.", "instructions");
        f1.writerInstructions.putString("submit.title.", "Get Recharge Pin");
        f1.writerInstructions.putString("spinner1.form_write_to_final.", "amount");
        f1.writerInstructions.putString("form_write_to_final.res.1", "quantity");
        f1.writerInstructions.putString("form_write_to_final.res.2", "operatorCode");
        // The same value is set as final_request_name in MobileTopUp, and it is also the RepoGet
        // key of that builder.
        f1.writerInstructions.putString("final_request_name", "MobileTopUp");
        policies.add(f1);

        // Runs after the policy is built and changes the caller's object. addProperty replaces any
        // existing quantity with "1", and quantity is the name given to form_write_to_final.res.1
        // above.
        jsonObject.addProperty("quantity", "1");

        return policies;
    }

    /**
     * A single contact-entry step. name is optional: when missing, the title is "" and the caption
     * is "Enter ". isLandline is required: when absent, get returns null and getAsBoolean throws
     * NullPointerException.
     */
    @RepoGet("MobileTopUp")
    public static ArrayList<FormContracts.FormPolicy> MobileTopUp(Context context, JsonObject jsonObject) {
        ArrayList<FormContracts.FormPolicy> policies = new ArrayList<>();
        FormContracts.FormPolicy f1 = new FormPolicy();
        f1.write = true;
        f1.writeFragmentClass = CONTACT_FRAGMENT;
        f1.title = jsonObject.get("name") == null ? "" : jsonObject.get("name").getAsString();
        f1.writerInstructions.putBoolean("contact_type.", jsonObject.get("isLandline").getAsBoolean());
        // Built from f1.title, so the title must be set first. A name of "Mobile" gives the
        // caption "Enter Mobile".
        f1.writerInstructions.putString("contact.title.", "Enter " + f1.title);
        f1.writerInstructions.putString("et1.title.", "Amount");
        f1.writerInstructions.putString("extra.res.", "instructions");
        f1.writerInstructions.putString("submit.title.", "Top Up Now");
        // The contact value is recorded as topUpNumber and the et1 value as amount, while
        // final_request_name stays MobileTopUp, matching RechargePins.
        f1.writerInstructions.putString("contact.form_write_to_final.", "topUpNumber");
        f1.writerInstructions.putString("et1.form_write_to_final.", "amount");
        f1.writerInstructions.putString("final_request_name", "MobileTopUp");

        policies.add(f1);

        return policies;
    }


}
