/*
 * Holds one project's settings and moves them three ways. Room maps the annotated fields to
 * columns of the projects table. writeToParcel and the Parcel constructor copy every column field
 * through a Parcel in one fixed order. The filter-log methods keep the one field that lives
 * outside the table in a file named after the id. Of the public constructors, only the full one is
 * open to Room, since the id-only one is marked Ignore. A field added later has to appear in that
 * constructor, its accessors and, at the same position, both parcel methods, or a parcel written
 * by one is misread by the other.
 */
package com.allalin.articlelibrary.data.room.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Room entity for the `projects` table and the `project` object of the application JSON. The
 * fields follow the column order of TWXProjectsDao_Impl, which binds and reads them by position;
 * the JSON keys are the field names. lastVisit, lastRecievedUri, resourceEtag, nextFullReload and
 * showUnpublished are local state that ApplicationCalls carries over from the stored project.
 * Written in Java so that Kotlin callers can use both `project.id` and `project.getId()`.
 */
@Entity(tableName = "projects")
public class TWXProject implements Parcelable {
    /**
     * Room requires a String primary key to be NonNull, so the column becomes NOT NULL and no row
     * can be stored without an id.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    private String id;

    @ColumnInfo(name = "title_font_id")
    private String titleFontId;

    /**
     * Primitive booleans become NOT NULL INTEGER columns holding 1 or 0, so these flags can never
     * be NULL in the table.
     */
    @ColumnInfo(name = "is_favourite")
    private boolean isFavourite;

    /**
     * Room has no built-in column type for Date, so this column and next_full_reload rely on a
     * type converter registered for the database.
     */
    @ColumnInfo(name = "last_visit")
    private Date lastVisit;

    /**
     * The field and its column are named differently, so SQL that reads this value must use
     * qrCodeUri.
     */
    @ColumnInfo(name = "qrCodeUri")
    private String lastRecievedUri;

    @ColumnInfo(name = "name")
    private String name;

    @ColumnInfo(name = "mode")
    private String mode;

    @ColumnInfo(name = "json_etag")
    private String jsonEtag;

    @ColumnInfo(name = "resource_etag")
    private String resourceEtag;

    @ColumnInfo(name = "title")
    private String title;

    @ColumnInfo(name = "subscription_type")
    private String subscriptionType;

    @ColumnInfo(name = "summary")
    private String summary;

    @ColumnInfo(name = "logo_url")
    private String logoUrl;

    @ColumnInfo(name = "nav_bar_foreground_color")
    private String navBarForegroundColor;

    @ColumnInfo(name = "nav_bar_background_color")
    private String navBarBackgroundColor;

    @ColumnInfo(name = "nav_bar_tint_color")
    private String navBarTintColor;

    @ColumnInfo(name = "app_tint_color")
    private String appTintColor;

    @ColumnInfo(name = "support_email")
    private String supportEmail;

    @ColumnInfo(name = "prompt_for_app_store_rating")
    private boolean promptForAppStoreRating;

    @ColumnInfo(name = "allow_social_sharing")
    private boolean allowSocialSharing;

    @ColumnInfo(name = "google_analytics_key")
    private String googleAnalyticsKey;

    /**
     * Nullable like lastVisit, and the parcel uses the same flag-then-milliseconds layout for it.
     */
    @ColumnInfo(name = "next_full_reload")
    private Date nextFullReload;

    @ColumnInfo(name = "supported_orientations")
    private String supportedOrientations;

    @ColumnInfo(name = "entitlements_url")
    private String entitlementsUrl;

    @ColumnInfo(name = "entitlements_url_style")
    private String entitlementsUrlStyle;

    @ColumnInfo(name = "entitlements_auto_logout")
    private boolean entitlementsAutoLogout;

    @ColumnInfo(name = "entitlements_login_title")
    private String entitlementsLoginTitle;

    @ColumnInfo(name = "entitlements_logout_title")
    private String entitlementsLogoutTitle;

    @ColumnInfo(name = "entitlement_token")
    private String entitlementToken;

    /**
     * Primitive floats are NOT NULL REAL columns. A project built from an id alone has 0 here, and
     * the same holds for the two hamburger menu sizes.
     */
    @ColumnInfo(name = "title_font_size")
    private float titleFontSize;

    @ColumnInfo(name = "offline_mode")
    private boolean offlineMode;

    @ColumnInfo(name = "privacy_policy_button_title")
    private String privacyPolicyButtonTitle;

    @ColumnInfo(name = "privacy_policy_url")
    private String privacyPolicyUrl;

    @ColumnInfo(name = "keep_all_data_offline")
    private boolean keepAllDataOffline;

    @ColumnInfo(name = "entitlements_login_description")
    private String entitlementsLoginDescription;

    @ColumnInfo(name = "entitlements_logout_description")
    private String entitlementsLogoutDescription;

    @ColumnInfo(name = "search_cell_style_id")
    private String searchCellStyleId;

    @ColumnInfo(name = "search_collection_style_id")
    private String searchCollectionStyleId;

    @ColumnInfo(name = "downloads_cell_style_id")
    private String downloadsCellStyleId;

    @ColumnInfo(name = "downloads_collection_style_id")
    private String downloadsCollectionStyleId;

    @ColumnInfo(name = "use_hamburger_menu")
    private boolean useHamburgerMenu;

    @ColumnInfo(name = "hamburger_menu_width")
    private float hamburgerMenuWidth;

    @ColumnInfo(name = "hamburger_menu_height")
    private float hamburgerMenuHeight;

    @ColumnInfo(name = "owner")
    private String owner;

    @ColumnInfo(name = "show_unpublished")
    private boolean showUnpublished;

    @ColumnInfo(name = "blur_when_in_background")
    private boolean blurWhenInBackground;

    /**
     * Not stored in the table: the server's filter log for this project, written to a file by
     * saveAdvancedFilterLog when the application JSON is loaded.
     */
    @Ignore
    private String advancedFilterLog;

    /**
     * A project with only an id: the other strings and dates are null, flags false, sizes 0.
     */
    @Ignore
    public TWXProject(String id) {
        this.id = id;
    }

    /**
     * Parameters follow the field declaration order, and each argument is stored by reference, so
     * the two Date objects stay shared with the caller: changing one afterwards changes the
     * project. advancedFilterLog is not a parameter and starts null.
     */
    public TWXProject(String id,
                      String titleFontId,
                      boolean isFavourite,
                      Date lastVisit,
                      String lastRecievedUri,
                      String name,
                      String mode,
                      String jsonEtag,
                      String resourceEtag,
                      String title,
                      String subscriptionType,
                      String summary,
                      String logoUrl,
                      String navBarForegroundColor,
                      String navBarBackgroundColor,
                      String navBarTintColor,
                      String appTintColor,
                      String supportEmail,
                      boolean promptForAppStoreRating,
                      boolean allowSocialSharing,
                      String googleAnalyticsKey,
                      Date nextFullReload,
                      String supportedOrientations,
                      String entitlementsUrl,
                      String entitlementsUrlStyle,
                      boolean entitlementsAutoLogout,
                      String entitlementsLoginTitle,
                      String entitlementsLogoutTitle,
                      String entitlementToken,
                      float titleFontSize,
                      boolean offlineMode,
                      String privacyPolicyButtonTitle,
                      String privacyPolicyUrl,
                      boolean keepAllDataOffline,
                      String entitlementsLoginDescription,
                      String entitlementsLogoutDescription,
                      String searchCellStyleId,
                      String searchCollectionStyleId,
                      String downloadsCellStyleId,
                      String downloadsCollectionStyleId,
                      boolean useHamburgerMenu,
                      float hamburgerMenuWidth,
                      float hamburgerMenuHeight,
                      String owner,
                      boolean showUnpublished,
                      boolean blurWhenInBackground) {
        this.id = id;
        this.titleFontId = titleFontId;
        this.isFavourite = isFavourite;
        this.lastVisit = lastVisit;
        this.lastRecievedUri = lastRecievedUri;
        this.name = name;
        this.mode = mode;
        this.jsonEtag = jsonEtag;
        this.resourceEtag = resourceEtag;
        this.title = title;
        this.subscriptionType = subscriptionType;
        this.summary = summary;
        this.logoUrl = logoUrl;
        this.navBarForegroundColor = navBarForegroundColor;
        this.navBarBackgroundColor = navBarBackgroundColor;
        this.navBarTintColor = navBarTintColor;
        this.appTintColor = appTintColor;
        this.supportEmail = supportEmail;
        this.promptForAppStoreRating = promptForAppStoreRating;
        this.allowSocialSharing = allowSocialSharing;
        this.googleAnalyticsKey = googleAnalyticsKey;
        this.nextFullReload = nextFullReload;
        this.supportedOrientations = supportedOrientations;
        this.entitlementsUrl = entitlementsUrl;
        this.entitlementsUrlStyle = entitlementsUrlStyle;
        this.entitlementsAutoLogout = entitlementsAutoLogout;
        this.entitlementsLoginTitle = entitlementsLoginTitle;
        this.entitlementsLogoutTitle = entitlementsLogoutTitle;
        this.entitlementToken = entitlementToken;
        this.titleFontSize = titleFontSize;
        this.offlineMode = offlineMode;
        this.privacyPolicyButtonTitle = privacyPolicyButtonTitle;
        this.privacyPolicyUrl = privacyPolicyUrl;
        this.keepAllDataOffline = keepAllDataOffline;
        this.entitlementsLoginDescription = entitlementsLoginDescription;
        this.entitlementsLogoutDescription = entitlementsLogoutDescription;
        this.searchCellStyleId = searchCellStyleId;
        this.searchCollectionStyleId = searchCollectionStyleId;
        this.downloadsCellStyleId = downloadsCellStyleId;
        this.downloadsCollectionStyleId = downloadsCollectionStyleId;
        this.useHamburgerMenu = useHamburgerMenu;
        this.hamburgerMenuWidth = hamburgerMenuWidth;
        this.hamburgerMenuHeight = hamburgerMenuHeight;
        this.owner = owner;
        this.showUnpublished = showUnpublished;
        this.blurWhenInBackground = blurWhenInBackground;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected TWXProject(Parcel in) {
        // Reads must consume values in writeToParcel's exact sequence. A Parcel carries no field
        // names, so one missing or extra read shifts every later field onto the wrong value.
        // advancedFilterLog is not among them, so a rebuilt project holds null there.
        id = in.readString();
        titleFontId = in.readString();
        // Booleans travel as ints: writeToParcel sends 1 or 0, and any non-zero int read back
        // counts as true.
        isFavourite = in.readInt() != 0;
        // A date is a presence flag (0 = null) followed by the time in milliseconds.
        lastVisit = in.readInt() == 0 ? null : new Date(in.readLong());
        // The presence flag decides whether a long follows. For a null lastVisit the writer put
        // only 0, so the reader skips readLong and this readString lands on lastRecievedUri rather
        // than inside a timestamp.
        lastRecievedUri = in.readString();
        name = in.readString();
        mode = in.readString();
        jsonEtag = in.readString();
        resourceEtag = in.readString();
        title = in.readString();
        subscriptionType = in.readString();
        summary = in.readString();
        logoUrl = in.readString();
        navBarForegroundColor = in.readString();
        navBarBackgroundColor = in.readString();
        navBarTintColor = in.readString();
        appTintColor = in.readString();
        supportEmail = in.readString();
        promptForAppStoreRating = in.readInt() != 0;
        allowSocialSharing = in.readInt() != 0;
        googleAnalyticsKey = in.readString();
        // Uses the same flag-then-long layout as lastVisit, read right after googleAnalyticsKey.
        nextFullReload = in.readInt() == 0 ? null : new Date(in.readLong());
        supportedOrientations = in.readString();
        entitlementsUrl = in.readString();
        entitlementsUrlStyle = in.readString();
        entitlementsAutoLogout = in.readInt() != 0;
        entitlementsLoginTitle = in.readString();
        entitlementsLogoutTitle = in.readString();
        entitlementToken = in.readString();
        // Floats go through writeFloat and readFloat, so the value comes back exactly as written,
        // and the two hamburger sizes below work the same way.
        titleFontSize = in.readFloat();
        offlineMode = in.readInt() != 0;
        privacyPolicyButtonTitle = in.readString();
        privacyPolicyUrl = in.readString();
        keepAllDataOffline = in.readInt() != 0;
        entitlementsLoginDescription = in.readString();
        entitlementsLogoutDescription = in.readString();
        searchCellStyleId = in.readString();
        searchCollectionStyleId = in.readString();
        downloadsCellStyleId = in.readString();
        downloadsCollectionStyleId = in.readString();
        useHamburgerMenu = in.readInt() != 0;
        hamburgerMenuWidth = in.readFloat();
        hamburgerMenuHeight = in.readFloat();
        owner = in.readString();
        showUnpublished = in.readInt() != 0;
        // This last read pairs with the last write in writeToParcel, so a new field must be added
        // after both, at the same position.
        blurWhenInBackground = in.readInt() != 0;
    }

    /**
     * Android looks up this public static CREATOR by name to rebuild a TWXProject from a Parcel,
     * so unparcelling fails without it.
     */
    public static final Creator<TWXProject> CREATOR = new Creator<TWXProject>() {
        @Override
        public TWXProject createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, which reads the fields back in order.
            return new TWXProject(in);
        }

        @Override
        public TWXProject[] newArray(int size) {
            // Returns an array of the requested length with every slot null, for the Parcel to
            // fill.
            return new TWXProject[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 says the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Field order here is the parcel format and must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so null strings need no
        // presence flag, unlike the Dates.
        dest.writeString(id);
        dest.writeString(titleFontId);
        dest.writeInt(isFavourite ? 1 : 0);
        // The flag goes first so the reader knows whether a long follows. For a null date,
        // getTime() is never called and no long is written.
        if (lastVisit == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeLong(lastVisit.getTime());
        }
        dest.writeString(lastRecievedUri);
        dest.writeString(name);
        dest.writeString(mode);
        dest.writeString(jsonEtag);
        dest.writeString(resourceEtag);
        dest.writeString(title);
        dest.writeString(subscriptionType);
        dest.writeString(summary);
        dest.writeString(logoUrl);
        dest.writeString(navBarForegroundColor);
        dest.writeString(navBarBackgroundColor);
        dest.writeString(navBarTintColor);
        dest.writeString(appTintColor);
        dest.writeString(supportEmail);
        dest.writeInt(promptForAppStoreRating ? 1 : 0);
        dest.writeInt(allowSocialSharing ? 1 : 0);
        dest.writeString(googleAnalyticsKey);
        if (nextFullReload == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeLong(nextFullReload.getTime());
        }
        dest.writeString(supportedOrientations);
        dest.writeString(entitlementsUrl);
        dest.writeString(entitlementsUrlStyle);
        dest.writeInt(entitlementsAutoLogout ? 1 : 0);
        dest.writeString(entitlementsLoginTitle);
        dest.writeString(entitlementsLogoutTitle);
        dest.writeString(entitlementToken);
        dest.writeFloat(titleFontSize);
        dest.writeInt(offlineMode ? 1 : 0);
        dest.writeString(privacyPolicyButtonTitle);
        dest.writeString(privacyPolicyUrl);
        dest.writeInt(keepAllDataOffline ? 1 : 0);
        dest.writeString(entitlementsLoginDescription);
        dest.writeString(entitlementsLogoutDescription);
        dest.writeString(searchCellStyleId);
        dest.writeString(searchCollectionStyleId);
        dest.writeString(downloadsCellStyleId);
        dest.writeString(downloadsCollectionStyleId);
        dest.writeInt(useHamburgerMenu ? 1 : 0);
        dest.writeFloat(hamburgerMenuWidth);
        dest.writeFloat(hamburgerMenuHeight);
        dest.writeString(owner);
        dest.writeInt(showUnpublished ? 1 : 0);
        // A parcel from this method holds 46 values plus one long for each non-null Date: 48 with
        // both dates set and 46 with neither.
        dest.writeInt(blurWhenInBackground ? 1 : 0);
    }

    /**
     * True when the server handed out an entitlement token; an empty token counts as none.
     */
    public boolean hasEntitlementToken() {
        // Reads the field rather than getEntitlementToken, yet both agree: null and "" give false,
        // while "abc" gives true.
        return entitlementToken != null && !entitlementToken.isEmpty();
    }

    /**
     * True when the project has an entitlements server to sign in to.
     */
    public boolean supportsEntitlements() {
        // Only the length is checked: null and "" give false, but a URL made of a single space
        // gives true.
        return entitlementsUrl != null && !entitlementsUrl.isEmpty();
    }

    /**
     * One file per project under the app's files directory.
     */
    public String getAdvancedFilterLogPath(Context context) {
        // Rebuilt on every call from the current id: with id abc the path is the files directory
        // followed by /advanced-filter-log/abc.txt. Concatenating a File uses its toString, which
        // is its path.
        return context.getFilesDir() + "/advanced-filter-log/" + id + ".txt";
    }

    public boolean hasAdvancedFilterLog(Context context) {
        // Checks only that something exists at the path, so an empty log file still counts as a
        // log.
        return new File(getAdvancedFilterLogPath(context)).exists();
    }

    /**
     * Writes the log the server sent, or removes the stored one when it sent none.
     */
    public void saveAdvancedFilterLog(Context context) {
        // The path is built before the null check because both the delete and the write need it.
        File file = new File(getAdvancedFilterLogPath(context));
        if (advancedFilterLog == null) {
            // delete returns false when there is nothing to delete, and the result goes unchecked,
            // so a project that never had a log passes through quietly.
            file.delete();
            return;
        }
        // getParentFile is the advanced-filter-log directory and is never null, since the path
        // always names it. mkdirs creates the directory on the first save and merely returns false
        // once it exists.
        file.getParentFile().mkdirs();
        // try-with-resources closes the stream whether or not write throws. FileOutputStream opens
        // the file for overwrite, not append, so a shorter new log fully replaces a longer old
        // one.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The text is stored as UTF-8 bytes, so whatever reads the file has to decode it as
            // UTF-8.
            out.write(advancedFilterLog.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Logged under the tag TWXProject and not rethrown, so the method returns normally
            // whether or not the write succeeded.
            Log.e("TWXProject", "advanced filter log not saved", e);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Changes only this object, not the stored row. Because the log path is built from id on
        // each call, the filter-log methods then point at a different file, and the old file is
        // left where it was.
        this.id = id;
    }

    public String getTitleFontId() {
        return titleFontId;
    }

    public void setTitleFontId(String titleFontId) {
        this.titleFontId = titleFontId;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing it changes the project.
     */
    public Date getLastVisit() {
        return lastVisit;
    }

    public void setLastVisit(Date lastVisit) {
        this.lastVisit = lastVisit;
    }

    public String getLastRecievedUri() {
        return lastRecievedUri;
    }

    public void setLastRecievedUri(String lastRecievedUri) {
        this.lastRecievedUri = lastRecievedUri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getJsonEtag() {
        return jsonEtag;
    }

    public void setJsonEtag(String jsonEtag) {
        this.jsonEtag = jsonEtag;
    }

    public String getResourceEtag() {
        return resourceEtag;
    }

    public void setResourceEtag(String resourceEtag) {
        this.resourceEtag = resourceEtag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getNavBarForegroundColor() {
        return navBarForegroundColor;
    }

    public void setNavBarForegroundColor(String navBarForegroundColor) {
        this.navBarForegroundColor = navBarForegroundColor;
    }

    public String getNavBarBackgroundColor() {
        return navBarBackgroundColor;
    }

    public void setNavBarBackgroundColor(String navBarBackgroundColor) {
        this.navBarBackgroundColor = navBarBackgroundColor;
    }

    public String getNavBarTintColor() {
        return navBarTintColor;
    }

    public void setNavBarTintColor(String navBarTintColor) {
        this.navBarTintColor = navBarTintColor;
    }

    public String getAppTintColor() {
        return appTintColor;
    }

    public void setAppTintColor(String appTintColor) {
        this.appTintColor = appTintColor;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public boolean getPromptForAppStoreRating() {
        return promptForAppStoreRating;
    }

    public void setPromptForAppStoreRating(boolean promptForAppStoreRating) {
        this.promptForAppStoreRating = promptForAppStoreRating;
    }

    public boolean getAllowSocialSharing() {
        return allowSocialSharing;
    }

    public void setAllowSocialSharing(boolean allowSocialSharing) {
        this.allowSocialSharing = allowSocialSharing;
    }

    public String getGoogleAnalyticsKey() {
        return googleAnalyticsKey;
    }

    public void setGoogleAnalyticsKey(String googleAnalyticsKey) {
        this.googleAnalyticsKey = googleAnalyticsKey;
    }

    public Date getNextFullReload() {
        return nextFullReload;
    }

    public void setNextFullReload(Date nextFullReload) {
        this.nextFullReload = nextFullReload;
    }

    public String getSupportedOrientations() {
        return supportedOrientations;
    }

    public void setSupportedOrientations(String supportedOrientations) {
        this.supportedOrientations = supportedOrientations;
    }

    public String getEntitlementsUrl() {
        return entitlementsUrl;
    }

    public void setEntitlementsUrl(String entitlementsUrl) {
        this.entitlementsUrl = entitlementsUrl;
    }

    public String getEntitlementsUrlStyle() {
        return entitlementsUrlStyle;
    }

    public void setEntitlementsUrlStyle(String entitlementsUrlStyle) {
        this.entitlementsUrlStyle = entitlementsUrlStyle;
    }

    public boolean getEntitlementsAutoLogout() {
        return entitlementsAutoLogout;
    }

    public void setEntitlementsAutoLogout(boolean entitlementsAutoLogout) {
        this.entitlementsAutoLogout = entitlementsAutoLogout;
    }

    public String getEntitlementsLoginTitle() {
        return entitlementsLoginTitle;
    }

    public void setEntitlementsLoginTitle(String entitlementsLoginTitle) {
        this.entitlementsLoginTitle = entitlementsLoginTitle;
    }

    public String getEntitlementsLogoutTitle() {
        return entitlementsLogoutTitle;
    }

    public void setEntitlementsLogoutTitle(String entitlementsLogoutTitle) {
        this.entitlementsLogoutTitle = entitlementsLogoutTitle;
    }

    /** "" when the reader is not signed in, as hasEntitlementToken takes it. */
    public String getEntitlementToken() {
        return entitlementToken == null ? "" : entitlementToken;
    }

    public void setEntitlementToken(String entitlementToken) {
        // Stores null as given. Only getEntitlementToken turns null into "", so writeToParcel and
        // hasEntitlementToken, which read the field, still see null.
        this.entitlementToken = entitlementToken;
    }

    public float getTitleFontSize() {
        return titleFontSize;
    }

    public void setTitleFontSize(float titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    public boolean getOfflineMode() {
        return offlineMode;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public String getPrivacyPolicyButtonTitle() {
        return privacyPolicyButtonTitle;
    }

    public void setPrivacyPolicyButtonTitle(String privacyPolicyButtonTitle) {
        this.privacyPolicyButtonTitle = privacyPolicyButtonTitle;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public boolean getKeepAllDataOffline() {
        return keepAllDataOffline;
    }

    public void setKeepAllDataOffline(boolean keepAllDataOffline) {
        this.keepAllDataOffline = keepAllDataOffline;
    }

    public String getEntitlementsLoginDescription() {
        return entitlementsLoginDescription;
    }

    public void setEntitlementsLoginDescription(String entitlementsLoginDescription) {
        this.entitlementsLoginDescription = entitlementsLoginDescription;
    }

    public String getEntitlementsLogoutDescription() {
        return entitlementsLogoutDescription;
    }

    public void setEntitlementsLogoutDescription(String entitlementsLogoutDescription) {
        this.entitlementsLogoutDescription = entitlementsLogoutDescription;
    }

    public String getSearchCellStyleId() {
        return searchCellStyleId;
    }

    public void setSearchCellStyleId(String searchCellStyleId) {
        this.searchCellStyleId = searchCellStyleId;
    }

    public String getSearchCollectionStyleId() {
        return searchCollectionStyleId;
    }

    public void setSearchCollectionStyleId(String searchCollectionStyleId) {
        this.searchCollectionStyleId = searchCollectionStyleId;
    }

    public String getDownloadsCellStyleId() {
        return downloadsCellStyleId;
    }

    public void setDownloadsCellStyleId(String downloadsCellStyleId) {
        this.downloadsCellStyleId = downloadsCellStyleId;
    }

    public String getDownloadsCollectionStyleId() {
        return downloadsCollectionStyleId;
    }

    public void setDownloadsCollectionStyleId(String downloadsCollectionStyleId) {
        this.downloadsCollectionStyleId = downloadsCollectionStyleId;
    }

    public boolean getUseHamburgerMenu() {
        return useHamburgerMenu;
    }

    public void setUseHamburgerMenu(boolean useHamburgerMenu) {
        this.useHamburgerMenu = useHamburgerMenu;
    }

    public float getHamburgerMenuWidth() {
        return hamburgerMenuWidth;
    }

    public void setHamburgerMenuWidth(float hamburgerMenuWidth) {
        this.hamburgerMenuWidth = hamburgerMenuWidth;
    }

    public float getHamburgerMenuHeight() {
        return hamburgerMenuHeight;
    }

    public void setHamburgerMenuHeight(float hamburgerMenuHeight) {
        this.hamburgerMenuHeight = hamburgerMenuHeight;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public boolean getShowUnpublished() {
        return showUnpublished;
    }

    public void setShowUnpublished(boolean showUnpublished) {
        this.showUnpublished = showUnpublished;
    }

    public boolean getBlurWhenInBackground() {
        return blurWhenInBackground;
    }

    /**
     * Like every setter here, it stores the value without checks and changes only this object,
     * leaving the projects row untouched.
     */
    public void setBlurWhenInBackground(boolean blurWhenInBackground) {
        this.blurWhenInBackground = blurWhenInBackground;
    }

}
