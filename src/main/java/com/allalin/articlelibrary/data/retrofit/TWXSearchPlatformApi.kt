/*
 * Runs a server-side search for a project, with the query and device type sent as query parameters
 * that Retrofit leaves out when they are null.
 */
package com.allalin.articlelibrary.data.retrofit

import com.allalin.articlelibrary.data.retrofit.model.SearchModel

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface TWXSearchPlatformApi {

    @GET("search/{project_id}")
    fun search(
            @Path("project_id") username: String,
            @Query("q") query: String?,
            @Query("device_type") devicyType: String?
    ): Call<SearchModel>

}
