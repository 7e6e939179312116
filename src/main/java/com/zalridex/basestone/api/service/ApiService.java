/*
 * Retrofit interface of POST endpoints that each send their argument as the request body and
 * return an Rx Observable of a ServerResult.
 */
package com.zalridex.basestone.api.service;

import com.zalridex.basestone.pub.datasync.data.DataFeature;
import com.zalridex.basestone.pub.datasync.data.DataSync;
import com.zalridex.basestone.pub.log.error.data.LogAppError;
import com.zalridex.basestone.rest.ServerResult;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {

    @POST("datasync/check")
    Observable<ServerResult<DataFeature>> check(@Body DataFeature dataFeature);

    /**
     * This takes the same DataFeature as check but yields a DataSync.
     */
    @POST("datasync/fetch")
    Observable<ServerResult<DataSync>> fetch(@Body DataFeature dataFeature);


    /**
     * Crash reports are sent as a LogAppError, and the server answers with a string.
     */
    @POST("logAppError")
    Observable<ServerResult<String>> reportCrash(@Body LogAppError logAppError);

}
