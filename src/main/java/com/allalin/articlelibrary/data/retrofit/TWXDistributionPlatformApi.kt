/*
 * Declares the Retrofit endpoints of the distribution platform, each returning an unexecuted Call
 * that the caller must execute or enqueue. Most endpoints merge a shared map of base parameters
 * with their own named fields, and the project ID fills a path segment.
 */
package com.allalin.articlelibrary.data.retrofit

import com.allalin.articlelibrary.data.retrofit.model.RegisterModel
import com.allalin.articlelibrary.data.room.models.relation.TWXProjectWithRelations

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface TWXDistributionPlatformApi {

    /**
     * The base field map is nullable here, unlike in the other POST endpoints.
     */
    @POST("register-test-device/{project_id}")
    @FormUrlEncoded
    fun registerTestDevice(
            @FieldMap base: Map<String, String>?,
            @Path("project_id") projectId: String
    ): Call<RegisterModel>


    /**
     * Takes only the project ID and requests the ".json" path, with no base or token parameters.
     */
    @GET("application/{id}.json")
    fun application(
            @Path("id") projectId: String
    ): Call<TWXProjectWithRelations>


    /**
     * Overload on the path without ".json" that adds the base query map; Retrofit leaves out the
     * entitlement token when it is null.
     */
    @GET("application/{id}")
    fun application(
            @Path("id") projectId: String,
            @QueryMap base: HashMap<String, String>,
            @Query("entitlement_token") entitlementToken: String?,
            @Query("omit_raw_data") omitRawData: Int
    ): Call<TWXProjectWithRelations>


    /**
     * The transactions travel as one form field string, so the caller must serialise them first;
     * Call<Void> reports only success or failure.
     */
    @POST("purchase/{id}")
    @FormUrlEncoded
    fun purchase(
            @FieldMap base: Map<String, String>,
            @Field("transactions") transactions: String,
            @Path("id") projectId: String,
            @Field("app_key") appKey: String
    ): Call<Void>

    @POST("report-a-problem")
    @FormUrlEncoded
    fun reportAProblem(
            @FieldMap base: Map<String, String>,
            @Field("support_email") supportEmail: String,
            @Field("email") email: String,
            @Field("report_text") reportText: String,
            @Field("log") log: String,
            @Field("use_zendesk") useZenDesk: String,
            @Field("support_ticket_id") supportTicketId: String,
            @Field("subject") subject: String
    ): Call<Void>


    /**
     * Sends the push token as a form field and expects a RegisterModel back, the same response
     * type as test-device registration.
     */
    @POST("register-push-token/{id}")
    @FormUrlEncoded
    fun registerPushToken(
            @FieldMap base: Map<String, String>,
            @Field("token") token: String,
            @Path("id") projectId: String,
            @Field("app_key") appKey: String
    ): Call<RegisterModel>
}
