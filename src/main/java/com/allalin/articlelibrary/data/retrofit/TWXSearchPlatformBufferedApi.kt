/*
 * Downloads a project's search database as a raw body, which Retrofit buffers fully into memory,
 * with extra options sent as query parameters.
 */
package com.allalin.articlelibrary.data.retrofit

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface TWXSearchPlatformBufferedApi {

    @GET("download/{project_id}")
    fun downloadSearchDb(
            @Path("project_id") projectId: String,
            @QueryMap options: Map<String, String>

    ): Call<ResponseBody>


}
