/*
 * Defines the app's server endpoints as constants: base URLs, a small list of excluded product
 * pairs, the REAUTH_RESTRICTED_URL path list, and, in the nested APIName classes, relative paths
 * grouped by feature area. There are no methods, so the only code that runs is class
 * initialization. In textual order it builds EXCLUDED_PRODUCTS, runs the static block that assigns
 * five base URLs and calls DebugMode.print, and then creates the path array. Many path strings
 * appear under more than one constant, each as its own literal, so changing a path means editing
 * every copy.
 */
package com.eltelor.prabhupay.contracts;

import android.util.Pair;

import com.eltelor.contracts.IBaseAPIContract;
import com.eltelor.prabhupay.others.DebugMode;

import java.util.Arrays;
import java.util.List;

/**
 * Every member is static, so callers use the class name and need no instance. The only code that
 * runs is the static initializer. It is triggered the first time a member that is not a
 * compile-time constant is read, such as EXCLUDED_PRODUCTS, baseUrl or REAUTH_RESTRICTED_URL.
 */
@IBaseAPIContract
public class APIContracts {

    /**
     * Arrays.asList returns a fixed-size list backed by its array, so set works but add or remove
     * throws UnsupportedOperationException. The field is not final, so replacing the contents at
     * run time means assigning a new list. It holds one pair whose first is "Internet" and second
     * is "16". Pair.equals compares both elements, so contains(Pair.create("Internet", "16")) is
     * true, while a pair with "16" as first and "Internet" as second does not match.
     */
    public static List<Pair<String,String>> EXCLUDED_PRODUCTS = Arrays.asList(
            Pair.create("Internet", "16")
    );

    /**
     * These five fields are declared without a value and are static final, so Java requires the
     * static block to assign each exactly once. Because they are not given constant expressions,
     * reading any of them from another class initializes APIContracts first. Reading the
     * literal-initialized fields beside them does not.
     */
    public static final String baseUrl;
    public static final String votingBaseUrl;
    public static final String digitalAudtionbaseUrl;
    /**
     * This field is initialized with a string literal, which makes it a compile-time constant.
     * Reading it elsewhere therefore neither initializes APIContracts nor runs the static block.
     * Every base URL in this class ends with a slash and no APIName path begins with one, so
     * joining a base and a path directly gives exactly one separator.
     */
    public static final String appServerBaseUrl = "https://apps.walletapp.example/api/";
    public static final String ppWebAppUrl;

    public static final String hamroSammanUrl;
    /**
     * This holds the same text as the APIName constant of nearly the same name. The two are
     * separate literals, so changing one leaves the other unchanged.
     */
    public static final String API_CheckPrabhuTvOTTAccount = "CheckPrabhuTvOTTAccount";
    /**
     * The value is a bare action name with no controller segment, unlike the "Controller/Action"
     * form that most APIName values use.
     */
    public static final String API_UserLogin = "UserLogin";

    static {
        // Static initializers run in textual order: EXCLUDED_PRODUCTS is built before this block
        // and REAUTH_RESTRICTED_URL after it. Code placed in this block would therefore see that
        // array as null.
        baseUrl = "https://sys.walletapp.example/api/";
        votingBaseUrl = "https://voting.walletapp.example/Mobile/";
        digitalAudtionbaseUrl = "https://audition.walletapp.example/Mobile/api/";
        ppWebAppUrl = "https://apps.walletapp.example/pages/webapp/#/";
        hamroSammanUrl = "https://cms.contentvendor.example/api/";
        // This runs once, during class initialization, after the five assignments above. If
        // DebugMode's constructor or print throws, class initialization fails with
        // ExceptionInInitializerError, and later uses of APIContracts in the same class loader
        // raise NoClassDefFoundError.
        new DebugMode().print("APIContracts: static init");
    }

    /**
     * The entries are literals, not references to the APIName constants they equal: User.Login,
     * User.RefreshToken, Kyc.Register, User.ActivateCustomer and User.ResendActivation. Changing
     * one of those paths needs the same edit here. "Customer/ActivateCustomer" occurs twice, so
     * the length is 6 while there are 5 distinct paths; a containment test gives the same result
     * either way.
     */
    public static final String REAUTH_RESTRICTED_URL[] = {
            "Token/RequestTokenForCustomer",
            "Token/Refresh/refresh",
            "Kyc/REGISTER",
            "Customer/ActivateCustomer",
            "Customer/ActivateCustomer",
            "Customer/ResendActivationCode"
    };

    /**
     * Paths are grouped by feature area in nested static classes. Each field is a static final
     * String initialized with a literal and is therefore a compile-time constant, so reading one
     * initializes neither its class nor APIContracts. The values are relative "Controller/Action"
     * texts with no host or leading slash.
     */
    public static class APIName {

        /**
         * The value is the bare word, whereas Products.BillPayment is "BillPayment/BillPayment".
         * The two constants therefore resolve to different strings.
         */
        public static final String BillPayment = "BillPayment";

        public static final String CheckPrabhuTVOTTAccount = "CheckPrabhuTvOTTAccount";

        /**
         * This class holds payment-gateway, bank-transfer, linked-account and favourite-payment
         * paths. Its GetBankList and GetNchlServiceCharge differ in value from the Misc constants
         * with the same names, while GetBranchList is identical in both classes.
         */
        public static class Transaction {

            public static final String RequestPayment = "PaymentGateway/RequestPayment";
            public static final String CheckStatus = "PaymentGateway/CheckStatus";
            /**
             * The constant's name and the action in its value differ; callers receive the value.
             */
            public static final String LoadGateWays = "PaymentGateway/GetFundLoadGatewayDb";
            public static final String GetFundLoadNoteMessage = "PaymentGateway/GetFundLoadNoteMessage";
            /**
             * Misc.GetBankList has the same name but holds a different action under this
             * controller, so the two are not interchangeable.
             */
            public static final String GetBankList = "NchlTransaction/GetBankList";
            public static final String GetBranchList = "NchlTransaction/GetBranchList";
            public static final String GetNPSBankList = "NPSLinkAccount/GetNPSBankList";
            public static final String GetNchlServiceCharge = "NchlTransaction/GetServiceCharge";
            public static final String NchlInitiateTransaction = "NchlTransaction/InitiateTransaction";
            public static final String SctDoFundTransfer = "SCTTxn/DoFundTransfer";
            public static final String RegisterLinkAccount = "NPSLinkAccount/RegisterLinkAccount";
            public static final String NPSLinkAccountVerify = "NPSLinkAccount/NPSLinkAccountVerify";
            public static final String NPSLinkAccountResendOTP = "NPSLinkAccount/NPSLinkAccountResendOTP";
            public static final String NPSLinkAccountLists = "NPSLinkAccount/NPSLinkAccountLists";
            public static final String RemoveLinkAccount = "NPSLinkAccount/RemoveLinkAccount";
            public static final String NPSFundLoad = "NPSLinkAccount/NPSFundLoad";
            public static final String FavouritePaymentList = "FavouritePayment/FavouritePaymentList";
            public static final String UpdateFavouritePayment = "FavouritePayment/UpdateFavouritePayment";
            public static final String DeleteFavouritePayment = "FavouritePayment/DeleteFavouritePayment";
            public static final String AddFavouritePayment = "FavouritePayment/AddFavouritePayment";
            public static final String AddFavouritePaymentViaTrxnId = "FavouritePayment/AddFavouritePaymentViaTrxnId";


        }

        /**
         * This class holds account, session, PIN, device and profile paths. Login, RefreshToken,
         * Activation or ActivateCustomer, and ResendActivation also appear as literals in
         * REAUTH_RESTRICTED_URL.
         */
        public static class User {

            public static final String Login = "Token/RequestTokenForCustomer";
            public static final String RefreshToken = "Token/Refresh/refresh";
            public static final String Register = "Customer/Register";
            public static final String Logout = "Customer/Logout";
            /**
             * This is identical to ActivateCustomer on the next line, so either name yields
             * "Customer/ActivateCustomer".
             */
            public static final String Activation = "Customer/ActivateCustomer";
            public static final String ActivateCustomer = "Customer/ActivateCustomer";
            public static final String ResendActivation = "Customer/ResendActivationCode";
            public static final String UpdateMPin = "Customer/UpdateMPin";
            public static final String SetMPin = "Customer/SetMPin";
            public static final String ResetMpin = "Customer/ResetMpin";
            public static final String GetBalance = "Customer/Balance";
            /**
             * The controller segment is spelled "Recipt" in the value, so code that compares path
             * strings must use the value rather than the constant's name.
             */
            public static final String GetReceipt = "Recipt/GetReceipt";
            public static final String UpdatePassword = "Customer/UpdatePassword";
            public static final String ResetPassword = "Customer/ResetPassword";
            public static final String ChangeEmail = "Customer/ChangeEmail";
            public static final String ChangePhoneNumber = "Customer/ChangePhoneNumber";
            public static final String ChangePhoneNumberConfirmation = "Customer/ChangePhoneNumberConfirmation";
            /**
             * The action in the value is GetCustomerFullInfo, which is longer than the constant's
             * name suggests.
             */
            public static final String GetCustomerInfo = "Customer/GetCustomerFullInfo";
            public static final String AgentLists = "Agent/AgentLists";
            public static final String SetTrxnPin = "Customer/SetTrxnPin";
            public static final String ResetTrxnPin = "Customer/ResetTrxnPin";
            public static final String UpdateTrxnPin = "Customer/UpdateTrxnPin";
            public static final String CheckMPINNumber = "Customer/CheckMPINNumber";
            public static final String GetAllDevices = "Customer/GetAllDevices";
            public static final String RemoveDeviceInfo = "Customer/RemoveDeviceInfo";
            public static final String StoreDeviceToken = "Customer/StoreDeviceToken";
            public static final String NewDeviceActivation = "Customer/NewDeviceActivation";
            public static final String CheckCustomerRegisterEmailMobile = "Customer/CheckCustomerRegisterEmailMobile";
            public static final String ForceResetPassword = "Customer/ForceResetPassword";
        }

        /**
         * GetDetails and GetHistoryDetails are two names for "History/GetDetails". Only GetHistory
         * uses the Customer controller instead of History.
         */
        public static class History {

            public static final String GetHistory = "Customer/GetHistory";
            public static final String GetDetails = "History/GetDetails";
            public static final String GetHistoryDetails = "History/GetDetails";
            public static final String GetBillPaymentHistoryDetails = "History/GetBillPaymentHistoryDetails";
            public static final String GetFundTransferHistoryDetails = "History/GetFundTransferHistoryDetails";
            public static final String GetCOOPHistoryDetails = "History/GetCOOPHistoryDetails";
            public static final String GetFundLoadHistoryDetails = "History/GetFundLoadHistoryDetails";

        }

        /**
         * This is the largest group, mostly BillPayment actions, plus the Credit actions from
         * Repayment through GetCreditPaymentHisotry. Names follow three styles: GetX, plain
         * PascalCase, and UPPER_SNAKE_CASE. The style carries no meaning here; only the value is
         * passed on.
         */
        public static class Products {

            /**
             * Unlike its neighbours, this value is a single lowercase word with no controller
             * segment and no slash.
             */
            public static final String GetDashProductVisibility = "ncellfwa";
            public static final String BillPayment = "BillPayment/BillPayment";
            public static final String GetProductDenomination = "BillPayment/GetProductDenomination";
            public static final String RechargePins = "BillPayment/RechargePins";
            public static final String GetProductPackage = "BillPayment/GetProductPackage";
            public static final String MobileTopUp = "BillPayment/MobileTopUp";
            public static final String NcellFwaSaveInterestedBooking = "BillPayment/NcellFwaSaveInterestedBooking";
            public static final String NcellFwaSaveNotInterested = "BillPayment/NcellFwaSaveNotInterested";
            public static final String GetMeroTvBill = "BillPayment/GetMeroTvBill";
            public static final String GetMaxTvBill = "BillPayment/GetMaxTvBill";
            public static final String GetDishHomeBill = "BillPayment/GetDishHomeBill";
            public static final String GetKUKLBillDetails = "BillPayment/GetKUKLBillDetails";
            public static final String GetLoopNetworkBill = "BillPayment/GetLoopNetworkBill";
            public static final String GetWebSurferBill = "BillPayment/GetWebSurferBill";
            public static final String GetKUKLCounter = "BillPayment/GetKUKLCounter";
            public static final String GetDishHomeBillTypePackage = "BillPayment/GetDishHomeBillTypePackage";
            public static final String GetPrabhuTvOTTBill = "BillPayment/GetPrabhuTvOTTBill";
            public static final String GetKuklSCharge = "BillPayment/GetKuklSCharge";
            public static final String GetPathivaraNetworkPackageBill = "BillPayment/GetPathivaraNetworkPackageBill";
            public static final String GetPrimeNetBill = "BillPayment/GetPrimeNetBill";
            public static final String GetCosmicNetPackageBill = "BillPayment/GetCosmicNetPackageBill";
            public static final String GetTechmindsBill = "BillPayment/GetTechmindsBill";
            public static final String GetChitrawanUniqueNetBill = "BillPayment/GetChitrawanUniqueNetBill";
            public static final String GetClassicTechBill = "BillPayment/GetClassicTechBill";
            public static final String GetArrowNetBill = "BillPayment/GetArrowNetBill";
            public static final String GetLifeNetPackageBill = "BillPayment/GetLifeNetPackageBill";
            public static final String GetBroadBandPackageBill = "BillPayment/GetBroadBandPackageBill";
            public static final String GetUltranetCommunicationBill = "BillPayment/GetUltranetCommunicationBill";
            public static final String GetAlishaCommunicationPackageBill = "BillPayment/GetAlishaCommunicationPackageBill";
            /**
             * The constant's name drops the Get and Bill wording that its value contains.
             */
            public static final String PrabhuTv = "BillPayment/GetPrabhuTvBill";
            public static final String GetSimTvBill = "BillPayment/GetSimTvBill";
            public static final String GetMomoTv = "BillPayment/GetMoMoTvBill";
            public static final String GetSkyCableBill = "BillPayment/GetSkyCableBill";
            public static final String GetSkyCableInternetBill = "BillPayment/GetSkyCableInternetBill";
            /**
             * This equals Event.BuyEvents, and GetEvents on the next line equals Event.GetEvents.
             * The values are repeated as literals, so a change must be made in both classes.
             */
            public static final String BuyEvents = "Event/Buy";
            public static final String GetEvents = "Event/EventList";
            public static final String GetNeaOfficeCodes = "BillPayment/GetNeaOfficeCodes";
            public static final String GetNeaBill = "BillPayment/GetNeaBill";

            /**
             * From here to the next blank-separated group, the values are BillPayment actions
             * ending in PaymentDetails or Details. In one of them the constant's name carries a
             * Get prefix that its value lacks.
             */
            public static final String DishHomeFiberDetails = "BillPayment/DishHomeFiberDetails";
            public static final String WorldLinkPaymentDetails = "BillPayment/WorldLinkPaymentDetails";
            public static final String PalsNetworkPaymentDetails="BillPayment/PalsNetworkPaymentDetails";
            public static final String GetBarahiInternetPaymentDetails="BillPayment/BarahiInternetPaymentDetails";
            public static final String FirstLinkInternetCommunicationDetails="BillPayment/FirstLinkInternetCommunicationDetails";
            public static final String PalsNetworkPackageDetails="BillPayment/PalsNetworkPackageDetails";
            public static final String VianetPaymentDetails="BillPayment/VianetPaymentDetails";
            public static final String BroadLinkPaymentDetails="BillPayment/BroadLinkPaymentDetails";
            public static final String ReliantTechnoPaymentDetails="BillPayment/ReliantTechnoPaymentDetails";
            public static final String AskinaCableNetworkPaymentDetails="BillPayment/AskinaCableNetworkPaymentDetails";


            public static final String GetSLRECBill = "BillPayment/GetSLRECBill";

            /**
             * The Credit controller actions start here. GetTransactionStatus among them is
             * "Credit/GetTransactionStatus", which differs from the Misc constant with the same
             * name.
             */
            public static final String Repayment = "Credit/Repayment";
            public static final String GetCreditorList = "Credit/GetCreditorList";
            public static final String GetCreditDetail = "Credit/GetCreditDetail";
            public static final String GetCreditScore = "Credit/GetCreditScore";
            public static final String RequestCredit = "Credit/RequestCredit";
            public static final String GetTransactionStatus = "Credit/GetTransactionStatus";
            public static final String GetCreditPaymentHisotry = "Credit/GetCreditPaymentHisotry";
            public static final String GetSubisuAccount = "BillPayment/CheckSubisuAccount";
            public static final String SUBISUPayment = "BillPayment/SUBISUPayment";
            public static final String GetComplainceSetupList = "ComplainceSetup/GetComplainceSetupList";
            public static final String GetDematDetail = "BillPayment/GetDematDetail";
            public static final String DematPayment = "BillPayment/DematPayment";
            public static final String BrokerPayment = "BillPayment/BrokerPayment";
            public static final String GetBrokerList = "BillPayment/GetBrokerList";
            public static final String GetBrokerPaymentSCharge = "BillPayment/GetBrokerPaymentSCharge";
            /**
             * This constant and the next two are named ...Bill or PayInsurance, but their values
             * are Check...Premium or Pay...Premium actions. Match on the values.
             */
            public static final String GetNlicInsuranceBill = "BillPayment/CheckInsurancePremium";
            public static final String GetPrabhuInsuranceBill = "BillPayment/CheckPrabhuInsurancePremium";
            public static final String PayInsurance = "BillPayment/PayPrabhuInsurancePremium";
            public static final String CheckInsurancePolicy = "BillPayment/CheckInsurancePolicy";
            public static final String CheckNlgInsurance = "BillPayment/CheckNlgInsurance";
            public static final String CheckGeneralInsurance = "BillPayment/CheckGeneralInsurance";
            public static final String CheckSiddharthaInsurance = "BillPayment/CheckSiddharthaInsurance";
            public static final String CheckHimalayanGeneralInsurance = "BillPayment/CheckHimalayanGeneralInsurance";
            public static final String CheckAjodInsuranceInsurance = "BillPayment/CheckAjodInsuranceInsurance";
            public static final String CheckSagarmathaInsurance = "BillPayment/CheckSagarmathaInsurance";
            public static final String CheckPremierInsuranceInsurance = "BillPayment/CheckPremierInsuranceInsurance";

            /**
             * These upper-snake-case constants map to PascalCase actions. The third one, named as
             * a list, maps to an Info action.
             */
            public static final String GET_SHIKHAR_NET_PACKAGE = "BillPayment/GetShikharNetPackage";

            public static final String GET_NET_TV_PACKAGE = "BillPayment/GetNetTvPackages";

            public static final String GET_NET_TV_STB_LIST = "BillPayment/GetNetTvStblInfo";

            public static final String GetMSecurityPackage = "BillPayment/GetMSecurityPackage";

            public static final String GetDishHomeComboDetails = "BillPayment/GetDishHomeComboDetails";

            public static final String GetDishHomePPVDetails = "BillPayment/GetDishHomePPVDetails";

            /**
             * The action in this value has no Get prefix, unlike the office-code lookup two
             * constants below.
             */
            public static final String UpabhoktaKhanepaniBill = "BillPayment/UpabhoktaKhanepaniBill";

            public static final String GetUpabhoktaOfficeCode = "BillPayment/GetUpabhoktaOfficeCode";

            public static final String GetWebsurferCustomerInfo = "BillPayment/GetWebsurferCustomerInfo";

            public static final String GetNepalWaterSupplyBill = "BillPayment/GetNepalWaterSupplyBill";

            public static final String GetNepalWaterSupplyOfficeCode = "BillPayment/GetNepalWaterSupplyOfficeCode";

            /**
             * The value writes GetBillpayCode with a lowercase p, while the constant's name uses
             * an uppercase P. String comparisons are case-sensitive.
             */
            public static final String GetBillPayCode = "BillPayment/GetBillpayCode";

        }

        /**
         * These are Event controller paths. GetEvents and BuyEvents repeat the Products values.
         * GetEventsList here is "Event/GetEventsList", which differs from
         * EventTicketing.GetEventsList.
         */
        public static class Event {

            public static final String GetEventsList = "Event/GetEventsList";
            public static final String GetEvents = "Event/EventList";

            public static final String BuyEvents = "Event/Buy";
        }

        /**
         * The constant GetAllNotifications maps to the NotificationLogs action, not to an action
         * with a matching name.
         */
        public static class Notifications {

            public static final String UpdatePushNotificationStatus = "PushNotification/UpdatePushNotificationStatus";
            public static final String GetAllNotifications = "PushNotification/NotificationLogs";

        }

        public static class Apps {

            /**
             * Although the constant is named CheckUpdate, its value names the AppVersion
             * controller's GetList action.
             */
            public static final String CheckUpdate = "AppVersion/GetList";

        }

        /**
         * These names start lowercase. Three of the four values also appear in Misc: getAgent
         * equals Misc.GetAgents, getServiceCharge equals Misc.GetCoopServiceCharge, and
         * sendTransaction equals Misc.SendCoopTransaction.
         */
        public static class Coop {

            public static final String getAgent = "Coop/GetAgents";
            public static final String getServiceCharge = "Coop/GetServiceCharge";
            public static final String sendTransaction = "Coop/SendTransaction";
            public static final String checkCoopTransactionStatus = "Coop/CheckCoopTransactionStatus";

        }

        /**
         * Register's value "Kyc/REGISTER" has an uppercase action and is also listed literally in
         * REAUTH_RESTRICTED_URL, so the two copies must be kept in step.
         */
        public static class Kyc {

            public static final String Register = "Kyc/REGISTER";
            public static final String GetDisabilityTypes = "Kyc/GetDisabilityTypes";
            public static final String GetProvinceByCountryCode = "Kyc/GetProvinceByCountryCode";
            public static final String GetOtpForIndianKyc = "Kyc/GetOtpForIndianKyc";
            public static final String GetKycDetail = "Kyc/GetKycDetail";
            public static final String CheckCustomerKYCEmailMobile = "Kyc/CheckCustomerKYCEmailMobile";

        }

        /**
         * These are EventTicketing controller paths, apart from the nested DigitalApplication
         * group. ReserveTicket here ends in ReserveTicket, while DynamicEvent.ReserveTicket ends
         * in ReserveEventTicket. GetEventsList is identical in both classes.
         */
        public static class EventTicketing {

            public static final String GetEventsList = "EventTicketing/GetEventsList";
            public static final String GetEventTicketList = "EventTicketing/GetEventTicketList";
            /**
             * The constant is named GetEventSeat, but the action in its value is GetSeatLayout.
             */
            public static final String GetEventSeat = "EventTicketing/GetSeatLayout";
            public static final String HoldSeat = "EventTicketing/HoldSeat";
            public static final String ReleaseSeat = "EventTicketing/ReleaseSeat";
            public static final String IssueTicket = "EventTicketing/IssueTicket";
            public static final String ReserveTicket = "EventTicketing/ReserveTicket";
            public static final String GetEvents = "EventTicketing/GetEvents";


            /**
             * This group mixes two controllers: the first three paths use EventTicketing and the
             * last four use DigitalAudition. ConfirmApplication and ConfirmApplicationAll share an
             * action name and differ only by controller.
             */
            public static class DigitalApplication{

                public static final String GetApplicationForms = "EventTicketing/GetApplicationForms";
                public static final String CheckApplicationFormStatus = "EventTicketing/CheckApplicationFormStatus";
                public static final String ConfirmApplication = "EventTicketing/ConfirmApplication";



                /**
                 * From here on the values use the DigitalAudition controller rather than
                 * EventTicketing.
                 */
                public static final String GetCountryList = "DigitalAudition/GetCountryList";
                public static final String GetAuditionLocation = "DigitalAudition/GetAuditionLocation";
                public static final String GetAllDigitalAudition = "DigitalAudition/GetAllDigitalAudition";
                public static final String ConfirmApplicationAll = "DigitalAudition/ConfirmApplication";

            }

        }

        /**
         * These paths also use the EventTicketing controller. GetEventsList matches
         * EventTicketing's, but ReserveTicket points at ReserveEventTicket, so the two
         * ReserveTicket constants are not interchangeable.
         */
        public static class DynamicEvent {

            public static final String GetEventsList = "EventTicketing/GetEventsList";
            public static final String ReserveTicket = "EventTicketing/ReserveEventTicket";
            public static final String ConfirmTicket = "EventTicketing/ConfirmTicket";
            public static final String ConfirmPrediction = "EventTicketing/ConfirmPrediction";
            public static final String CheckPredictionStatus = "EventTicketing/CheckPredictionStatus";
            public static final String GetTeams = "EventTicketing/GetTeams";
            public static final String GetTieSheet = "EventTicketing/GetTieSheet";
            public static final String GetPointTable = "EventTicketing/GetPointTable";

        }

        /**
         * The fields are declared "final static" rather than "static final"; modifier order has no
         * effect in Java. The first two paths use BillPayment and the last two use CardManage.
         */
        public static class Card {

            public final static String GetCreditCardIssuerList = "BillPayment/GetCreditCardIssuerList";
            public final static String GetCreditCardServiceCharge = "BillPayment/GetCreditCardServiceCharge";
            public final static String AddCustomerCardDetails = "CardManage/AddCustomerCardDetails";
            /**
             * The constant is named CardList, but the action in its value is CustomerCardList.
             */
            public final static String CardList = "CardManage/CustomerCardList";

        }

        /**
         * MediFlow actions come first, then BillPayment health-care actions. GetDistrictList
         * equals Misc.GetDistrictList, and GetMunicipalityByDistrict equals
         * Misc.GetMunicipalityGetByDistrictId.
         */
        public static class Hospital {

            public static final String InitialDataLookup = "MediFlow/InitialLookupData";
            public static final String GetDistrictList = "MediFlow/GetDistrictList";
            public static final String GetMunicipalityByDistrict = "MediFlow/GetMunicipalityGetByDistrictId";
            public static final String GetUpdateDetails = "MediFlow/GetUpdateDetails";
            public static final String PostRegistration = "MediFlow/PostRegistration";
            public static final String GetDepartmentList = "MediFlow/GetDepartmentList";
            public static final String GetMediflowList = "MediFlow/GetMediflowList";
            public static final String GetPatientTypeList = "MediFlow/GetPatientTypeList";
            public static final String GetRateForBilling = "MediFlow/GetRateForBilling";
            public static final String GetBillingModeList = "MediFlow/GetBillingModelist";
            public static final String HoldConsultant = "MediFlow/HoldConsultant";
            /**
             * The action in this value is spelled GetConsaltantList, and the billing-mode action
             * above ends in a lowercase "list". Compare against these values exactly.
             */
            public static final String GetConsultantList = "MediFlow/GetConsaltantList";
            public static final String GetHealthCareCategory = "BillPayment/GetHealthCareCategory";
            public static final String GetHealthCareDistrict = "BillPayment/GetHealthCareDistrict";
            /**
             * In this value and the next two, the text differs from the constant's name, with
             * GeHealthCare... and Appiontment. Any string matching has to use the values as
             * written.
             */
            public static final String GetHealthCareLabList = "BillPayment/GeHealthCareLabList";
            public static final String GetHealthCareTestList = "BillPayment/GeHealthCareTestList";
            public static final String HealthCareBookLabAppiontment = "BillPayment/HealthCareBookLabAppiontment";

            public static final String GET_PATIENT_INFO = "BillPayment/GetPatientInfo";

            public static final String GET_TEKU_HOSPITAL_SERVICE_CHARGE = "BillPayment/GetTekuHospitalSCharge";

            public static final String GET_HOSPITAL_LOOK_UP = "BillPayment/GetHospitalLookUp";

            /**
             * The action in this value begins with a lowercase g.
             */
            public static final String GET_HOSPITAL_LOCAL_BODY = "BillPayment/getHospitalLocalBody";

        }

        /**
         * These are three BillPayment actions whose names and values correspond.
         */
        public static class Eshikshya {

            public static final String GetEshikshyaSchoolList = "BillPayment/GetEshikshyaSchoolList";
            public static final String GetEshikshyaStudentFeeAmount = "BillPayment/GetEshikshyaStudentFeeAmount";
            public static final String GetEshikshyaCheckPayment = "BillPayment/GetEshikshyaCheckPayment";

        }


        /**
         * This is a mixed group spanning many controllers. GetBranchList equals
         * Transaction.GetBranchList. GetDistrictList and GetMunicipalityGetByDistrictId equal the
         * Hospital paths. GetCoopServiceCharge, SendCoopTransaction and GetAgents equal Coop
         * values. GetBankList and GetNchlServiceCharge differ from Transaction's constants with
         * the same names.
         */
        public static class Misc {
            public static final String GetContactUs = "Customer/GetPrabhuPAYSupport";
            public static final String GetReferDetails = "Refer/GetReferDetails";
            public static final String GetNchlServiceCharge = "NchlTransaction/GetNchlIpsServiceCharge";
            public static final String GetBankList = "NchlTransaction/GetNchlIpsBankList";
            public static final String GetBranchList = "NchlTransaction/GetBranchList";
            public static final String CheckNchlIpsAccount = "NchlTransaction/CheckNchlIpsAccount";
            public static final String SendNchlIpsTransaction = "NchlTransaction/SendNchlIpsTransaction";
            public static final String GetSSFBillDetails = "BillPayment/GetSSFBillDetails";
            public static final String GetSSFBillerList = "BillPayment/GetSSFBillerList";
            public static final String GetCoopServiceCharge = "Coop/GetServiceCharge";
            public static final String GetBranches = "Coop/GetBranches";
            public static final String SendCoopTransaction = "Coop/SendTransaction";
            public static final String GetAgents = "Coop/GetAgents";
            public static final String GetDashboardImageUrl = "AppVersion/GetDashboardImageUrl";
            public static final String GetCustomerStatus = "InsuranceOffer/GetCustomerStatus";
            /**
             * The value spells the action GetRemmitanceGatewayList, which differs from the
             * constant's spelling.
             */
            public static final String GetRemittanceGatewayList = "Merchant/GetRemmitanceGatewayList";
            public static final String GetGatewayListForBanner = "Merchant/GetGatewayListForBanner";
            public static final String GetDistrictList = "MediFlow/GetDistrictList";
            public static final String GetMunicipalityGetByDistrictId = "MediFlow/GetMunicipalityGetByDistrictId";
            public static final String CheckQrCode = "FundTransfer/CheckQrCode";
            public static final String GetManakamanaCableCarPrice = "BillPayment/GetManakamanaCableCarPrice";
            public static final String BuyManakamanaCableCarTicket = "BillPayment/BuyManakamanaCableCarTicket";
            public static final String GetAnnapurnaCableCarPrice = "BillPayment/GetAnnapurnaCableCarPrice";
            public static final String BuyAnnapurnaCableCarTicket = "BillPayment/BuyAnnapurnaCableCarTicket";

            public static final String GetEPFDetail = "BillPayment/GetEPFDetail";
            public static final String GetEPFDepositType = "BillPayment/GetEPFDepositType";
            public static final String GetEPFServiceCharge = "BillPayment/GetEPFServiceCharge";
            public static final String GetDOCBillerLists = "BillPayment/GetDOCBillerLists";
            public static final String GetDOCRegSerialLists = "BillPayment/GetDOCRegSerialLists";
            public static final String GetDOCServiceCharge = "BillPayment/GetDOCServiceCharge";
            public static final String GetCITBillerLists = "BillPayment/GetCITBillerLists";
            public static final String GetCITServiceCharge = "BillPayment/GetCITServiceCharge";
            public static final String GetFiscalYear = "BillPayment/GetFiscalYear";
            public static final String GetGoNRevenueDetail = "BillPayment/GetGoNRevenueDetail";
            public static final String GetDOCYearLists = "BillPayment/GetDOCYearLists";
            public static final String GetMECEntrancePaymentServiceCharge = "BillPayment/GetMECEntrancePaymentServiceCharge";
            public static final String GetTrafficProvinceCodes = "BillPayment/GetTrafficProvinceCodes";
            public static final String GetTrafficDistrictCodes = "BillPayment/GetTrafficDistrictCodes";
            public static final String GetTrafficFineDetail = "BillPayment/GetTrafficFineDetail";
            public static final String StoreInsuranceOfferDetail = "InsuranceOffer/StoreInsuranceOfferDetail";

            public static final String GetLocalBodyTaxOffice = "BillPayment/GetLocalBodyTaxOffice";
            public static final String GetLocalBodyTaxDetail = "BillPayment/GetLocalBodyTaxDetail";

            /**
             * These are FundTransfer paths. GetServiceCharge here is FundTransfer's own, distinct
             * from the other service-charge constants in this class.
             */
            public static final String SearchContacts = "FundTransfer/SearchContacts";
            public static final String GetServiceCharge = "FundTransfer/GetServiceCharge";
            public static final String SendMoney = "FundTransfer/SendMoney";
            public static final String GetBeemaSamitiBillerList = "BillPayment/GetBeemaSamitiBillerList";
            public static final String GetBeemaSamitiBillTypeDDLs = "BillPayment/GetBeemaSamitiBillTypeDDLs";
            public static final String GetBeemaSamitiInsuredTypeDDLs = "BillPayment/GetBeemaSamitiInsuredTypeDDLs";
            public static final String GetBeemaSamitiDetails = "BillPayment/GetBeemaSamitiDetails";
            public static final String GetSunfarmerBill = "BillPayment/GetSunFarmerBill";

            public static final String GetMenuItems = "MenuItem/Get";
            public static final String GetRestaurants = "MenuItem/GetRestaurants";

            /**
             * ReferHistory is just the controller name "Refer" with no action. ReferFriend adds
             * "/Request", and GetReferDetails above uses "Refer/GetReferDetails".
             */
            public static final String ReferHistory = "Refer";
            public static final String ReferFriend = "Refer/Request";

            public static final String OnlineStore = "OnlineStore/Get";
            public static final String CancelOrder = "Order/CancelOrder";
            public static final String ConfirmOrder = "Order/ConfirmOrder";

            /**
             * These are upper-snake-case names. GET_DOFE_PAYMENT_DETAIL maps to GetDOFEDetail, and
             * GET_DOFE_TERM_LIST maps to GetDOFETerms.
             */
            public static final String GET_DOFE_INSURANCE_COMPANY = "BillPayment/GetDOFEInsuranceCompany";

            public static final String GET_DOFE_PAYMENT_DETAIL = "BillPayment/GetDOFEDetail";

            public static final String GET_DOFE_WELFARE_PAYMENT_DETAIL = "BillPayment/GetDOFEWelfareDetail";

            public static final String GET_DOFE_TERM_LIST = "BillPayment/GetDOFETerms";
            public static final String PayTXNCheck = "PMT/PayTXNCheck";
            public static final String PayTXNConfirm = "PMT/PayTXNConfirm";

            /**
             * These are InsurancePolicyIssuance actions. GetTransactionStatus at the end of this
             * class uses that controller, whereas Products.GetTransactionStatus uses Credit.
             */
            public static final String GetComboData = "InsurancePolicyIssuance/GetComboData";

            /**
             * The constant's name is plural, but the action in its value is the singular
             * GetPolicyDetail.
             */
            public static final String GetPolicyDetails = "InsurancePolicyIssuance/GetPolicyDetail";

            public static final String IssuePolicy = "InsurancePolicyIssuance/IssuePolicy";

            public static final String GetTransactionStatus = "InsurancePolicyIssuance/GetTransactionStatus";
        }

        /**
         * This class holds three actions under one controller. In the first value the controller's
         * casing differs from the constant's name (Ott against OTT).
         */
        public static class OfferPrabhuTVOTT {

            public static final String AllowPrabhuTVOTTSubscription = "PrabhuTv/AllowPrabhuTvOttSubscription";
            public static final String ActivateFreeUser = "PrabhuTv/ActivateFreeUser";
            public static final String ReActivateUser = "PrabhuTv/ReActivateUser";

        }

        /**
         * GetMoviesNowShowing maps to GetMovieShows. GetMovieShowTime and GetMovieSeatLayout drop
         * the Get in their values.
         */
        public static class Movies {

            public static final String GetMoviesNowShowing = "BillPayment/GetMovieShows";
            public static final String GetMovieShowTime = "BillPayment/MovieShowTime";
            public static final String GetMovieSeatLayout = "BillPayment/MovieSeatLayout";
            public static final String HoldMovieSeat = "BillPayment/HoldMovieSeat";
            public static final String ReleaseMovieSeat = "BillPayment/ReleaseMovieSeat";
            public static final String ReleaseAllMovieSeats = "ReleaseAllMovieSeats";
            public static final String IssueMovieTicket  = "BillPayment/IssueMovieTicket";

        }

        /**
         * The values take two forms: bare segments, and "Voting/Action" paths. StageMemberList/,
         * VotingRateList/, ContestantList/ and ProgramVideos/ end with a slash, so text appended
         * to them follows a separator; for example, "StageMemberList/" + "5" gives
         * "StageMemberList/5".
         */
        public static class Voting {

            public static final String ProgramList = "ProgramList";
            public static final String StageMemberList = "StageMemberList/";
            /**
             * GetCoupons holds VotingRateList/, and GetContestants on the next line holds
             * ContestantList/.
             */
            public static final String GetCoupons = "VotingRateList/";
            public static final String GetContestants = "ContestantList/";
            public static final String CheckCoupon = "Voting/CheckCoupon";
            public static final String GetProgramVideos = "ProgramVideos/";
            public static final String VoteByCoupon = "Voting/VoteByCoupon";
            public static final String VoteByWallet = "Voting/VoteByWallet";
            public static final String CheckVotingStatus = "Voting/CheckVotingStatus";
            public static final String CheckFreeVoteLimit = "Voting/CheckFreeVoteLimit";
            public static final String GetPrograms = "Voting/GetPrograms";
            public static final String VotingCouponGenerator = "Voting/VotingCouponGenerator";

        }

        /**
         * All four values use the RedeemOption controller, and each action name matches its
         * constant.
         */
        public static class Redeem {

            public static final String RedeemOptionRequest = "RedeemOption/RedeemOptionRequest";
            public static final String RedeemHistory = "RedeemOption/RedeemHistory";
            public static final String GetAllRedeemOptions = "RedeemOption/GetAllRedeemOptions";
            public static final String GetRedeemHistoryDetail = "RedeemOption/GetRedeemHistoryDetail";
        }

        /**
         * These are four BillPayment actions whose constants carry the same names as the actions.
         */
        public static class Flight {

            public static final String GetFlightDetails = "BillPayment/GetFlightDetails";
            public static final String BookFlight = "BillPayment/BookFlight";
            public static final String PayFlight = "BillPayment/PayFlight";
            public static final String GetDomesticNationality = "BillPayment/GetDomesticNationality";
        }


        /**
         * This group uses two controllers. Routes, Trips, TicketBook and PassengerInfo use Bus
         * with different action names; for example, PassengerInfo holds Bus/BusTicketIssue and
         * Trips holds Bus/BusDetail. TicketQuery, PaymentConfirmation, RefreshTrip and CancelQueue
         * use BusSewa.
         */
        public static class BusSewa {

            public static final String Routes = "Bus/GetRoutes";
            public static final String Trips = "Bus/BusDetail";
            public static final String TicketQuery = "BusSewa/TicketQuery";
            public static final String PaymentConfirmation = "BusSewa/PaymentConfirmation";
            public static final String TicketBook = "Bus/BusTicketBook";
            public static final String PassengerInfo = "Bus/BusTicketIssue";
            public static final String RefreshTrip = "BusSewa/RefreshTrip";
            public static final String CancelQueue = "BusSewa/CancelQueue";

        }

        /**
         * These paths use the CMSCategory and CMSContent controllers, and each constant's name
         * matches its action.
         */
        public static class HamroSamman {

            public static final String GetCategoryList = "CMSCategory/GetCategoryList";
            public static final String GetCategoryDetail = "CMSCategory/GetCategoryDetail";
            public static final String GetSubCategoryList = "CMSCategory/GetSubCategoryList";
            public static final String GetContentByCategory = "CMSContent/GetContentByCategory";
            public static final String GetContentDetail = "CMSContent/GetContentDetail";
        }
    }

}
