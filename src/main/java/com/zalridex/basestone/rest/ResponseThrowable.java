package com.zalridex.basestone.rest;

import android.net.ParseException;

import com.fasterxml.jackson.core.JsonParseException;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * 返回错误异常
<pre>
定义方式如下：
 UNKNOWN：未知错误
 NETWORD_ERROR : 网络错误
 HTTP_ERROR : 网络代码错误
 PARSE_ERROR : 接口请求成功，数据解析出错误
 SERVER_ERROR:服务端业务错误
</pre>
 */
public class ResponseThrowable extends Exception {

    /**
     * 未知错误
     */
    public static final int UNKNOWN = 1000;
    /**
     * 网络错误
     */
    public static final int  NETWORD_ERROR = 1001;
    /**
     * HTTP错误
     */
    public static final int HTTP_ERROR = 1002;
    /**
     * 接口请求成功，数据解析出错误
     */
    public static final int PARSE_ERROR = 1003;

    /**
     * 接口返回数据为错误
     */
    public static final int SERVER_ERROR = 1004;

    /**
     * 其他
     */
    public static final int OTHER_ERROR = 1005;

    //内容类型
    public final int type;
    //错误码
    public final int  code;

    public ResponseThrowable(Throwable cause, String message, int type){
        // Without a code, the code field is 0.
        this(cause,message,type,0);
    }

    public ResponseThrowable(Throwable cause, String message, int type, int code) {
        super(message,cause);
        this.type=type;
        this.code=code;
    }

    /**
     * Order matters. SocketTimeoutException and SocketException are both IOExceptions and must be
     * tested before the IOException branch, which leaves Jackson's JsonParseException (an
     * IOException too) to the parse branch. An incoming ResponseThrowable has no branch of its own
     * and is wrapped as UNKNOWN.
     */
    public static synchronized ResponseThrowable parse(Throwable e) {
        ResponseThrowable ex;
        if (e instanceof SocketTimeoutException){
            ex = new ResponseThrowable(e,"连接超时", NETWORD_ERROR );
        } else if ( e instanceof SocketException ){
            ex = new ResponseThrowable(e, "网络连接失败", NETWORD_ERROR);
        }  else if ( e instanceof IOException && !(e instanceof JsonParseException) ) {
            ex = new ResponseThrowable(e, "网络错误", NETWORD_ERROR );
        } else if ( e instanceof HttpException) {
            // The HTTP status is appended, for example "网络错误 404".
            ex = new ResponseThrowable(e, "网络错误 " + ((HttpException) e).code(), HTTP_ERROR );
        } else if (e instanceof JsonParseException || e instanceof JSONException
                || e instanceof ParseException) {
            ex = new ResponseThrowable(e, "数据解析错误", PARSE_ERROR);
        } else {
            ex = new ResponseThrowable(e, "未知错误", UNKNOWN);
        }
       return ex;
    }


}
