/*
 * Fetches resources and content-item downloads as raw response bodies. Without a streaming
 * annotation, Retrofit reads each body fully into memory before handing it over, and the caller
 * parses it.
 */
package com.allalin.articlelibrary.data.retrofit

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface TWXDistributionPlatformBufferedApi {

    @GET("resources/{project_id}")
    fun resources(
            @Path("project_id") projectId: String,
            @QueryMap options: Map<String, String>,
    ): Call<ResponseBody>


    @GET("download/{project_id}/{content_item_id}")
    fun uriForDownload(
            @Path("project_id") projectId: String,
            @Path("content_item_id") contentItemId: String,
            @QueryMap options: Map<String, String>,
    ): Call<ResponseBody>
}
