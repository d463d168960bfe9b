/*
 * Integer ids for the library's bindable properties and layout variables, numbered densely in
 * alphabetical order after _all, so adding a name shifts every later id.
 */
package com.allalin.articlelibrary;

/**
 * Binding property ids; convertBrIdToString maps each one back to its name, so the numbers and the
 * lookup table must stay in step.
 */
public class BR {
  /**
   * Id 0 is the catch-all id shared by every property.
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

  /**
   * With _all there are 16 ids, the capacity InnerBrLookup is created with.
   */
  public static final int vm = 15;
}
