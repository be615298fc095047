package com.eltelor.contracts;

/**
 * Classes that Reflect dispatches into: each names a class whose static methods carry
 * {@code @RepoGet("<key>")}.
 */
public class UriContracts {

    private static final String REPO = "com.eltelor.prabhupay.core.repo.";

    public static final String URI_USER_REPO = REPO + "UserRepo";
    public static final String URI_TRANSACTION_REPO = REPO + "TransactionRepo";
    public static final String URI_PRODUCTS_REPO = REPO + "ProductsRepo";
    public static final String URI_KYC_REPO = REPO + "KycRepo";
    public static final String URI_MOVIES_REPO = REPO + "MoviesRepo";
    public static final String URI_FLIGHT_REPO = REPO + "FlightRepo";
    public static final String URI_EVENT_TICKETING = REPO + "EventTicketRepo";
    public static final String URI_VOTING_REPO = REPO + "VotingRepo";
    public static final String URI_NOTIFICATION_REPO = REPO + "NotificationRepo";
    public static final String URI_DYNAMIC_REPO = REPO + "DynamicRepo";
    public static final String URI_FORM_POLICIES = "com.eltelor.prabhupay.contracts.FormPolicies";
    public static final String URI_STARTER_ACT = "com.eltelor.prabhupay.StarterActivity";
    /**
     * Form metadata for the legacy dynamicform TransactionActivity, looked up by
     * {@code @RepoGetter(name = "formMeta")}; no class in the app provides it.
     */
    public static final String URI_TRANSACTION_FORM_CONTRACT = "com.eltelor.prabhupay.contracts.TransactionFormContracts";
}
