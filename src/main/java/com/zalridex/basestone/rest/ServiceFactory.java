/*
 * Builds Retrofit service proxies that read JSON through Jackson and return RxJava 2 types.
 * getDafault hands out one lazily created shared instance, and every create call builds a new
 * Retrofit and a new OkHttpClient from the current base URL, so a changed base URL applies to
 * services created afterwards.
 */
package com.zalridex.basestone.rest;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalridex.basestone.context.AppContact;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * 对Retrofit进行封装，统一对外使用
 * */
public final class ServiceFactory {
    private static ServiceFactory defaultFactory;
    private String baseUrl;

    public synchronized  <T> T create(Class<T> service){
        return this.createRetrofit().create(service);
    }

    public synchronized  Retrofit createRetrofit(){
        return  this.createRetrofit(this.createJsonConverterFactory());
    }
    
    public synchronized  Retrofit createRetrofit(Converter.Factory factory){
        return new Retrofit.Builder()
                .baseUrl(this.getBaseUrl())
                .callFactory(this.getDefaultClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(factory)
                .build();
    }

    private Converter.Factory createJsonConverterFactory(){
        ObjectMapper objectMapper=new ObjectMapper();
        // JSON fields with no matching property are skipped instead of failing the parse.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return JacksonConverterFactory.create(objectMapper);
    }

    private synchronized OkHttpClient getDefaultClient(){
        // A connect beyond 8 s or a read beyond 30 s ends in a SocketTimeoutException, which
        // ResponseThrowable.parse reports as NETWORD_ERROR.
        return  new OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build();
    }

    public static synchronized ServiceFactory getDafault(){
        if(defaultFactory==null){
            defaultFactory=new ServiceFactory();
        }
        return defaultFactory;
    }

    public String getBaseUrl(){
        // The URL is read from AppContact once and cached; while no default contact exists, an
        // empty string is returned and nothing is cached, so a later call reads AppContact again.
        if(this.baseUrl==null){
            if(AppContact.getDefaultContact()==null){
                Log.e("","you must set AppContact's DefaultContact first");
              return "";
            }else{
                this.baseUrl=AppContact.getDefaultContact().getApiBaseUrl();
            }
        }

        return  this.baseUrl;
    }

    /**
     * A value set here wins over AppContact because getBaseUrl reads AppContact only while the
     * field is null; setting null makes the next call read it again.
     */
    public synchronized void setDefaultBaseUrl(String baseUrl){
        this.baseUrl = baseUrl;
    }
}
