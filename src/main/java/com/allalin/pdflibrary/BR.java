package com.allalin.pdflibrary;

/**
 * A data binding framework class containing constants for all the fields and methods used in
 * data binding expressions.
 */
public class BR {
  /**
   * Ids are fixed small integers; 0 is reserved for "all fields", so a notification with it
   * refreshes every binding expression rather than one named field.
   */
  public static final int _all = 0;

  public static final int analyticsEnabled = 1;

  public static final int copyrightInfo = 2;

  public static final int debug = 3;

  public static final int entitlementsDescription = 4;

  public static final int entitlementsTitle = 5;

  public static final int hasAdvancedFilterLog = 6;

  public static final int notificationEnabled = 7;

  public static final int onPurchaseOptionsClicked = 8;

  public static final int privacyPolicyTitle = 9;

  public static final int purchaseOption = 10;

  public static final int reviewer = 11;

  public static final int shouldSimulateAppPurchases = 12;

  public static final int twixlVersion = 13;

  public static final int versionInfo = 14;

  public static final int vm = 15;
}
