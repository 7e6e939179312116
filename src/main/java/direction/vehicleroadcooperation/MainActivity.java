/*
 * Starts a web-app container activity and runs its native startup chain in order. First it waits
 * for storage permission. Once that is granted, it starts the push SDK, checks GPS and location
 * permission, fetches the tracking config from the server and starts location tracking, and
 * registers the push client ID with the server. Every retry and re-check is a delayed post on the
 * one shared Handler, so onDestroy can cancel all of them at once. Results reach the web pages by
 * finding an IWebview whose URL contains a page name and calling a JavaScript function in it: push
 * messages, phone numbers and finished event reports.
 */
package direction.vehicleroadcooperation;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.igexin.sdk.PushManager;
import com.zalridex.basestone.rest.ResponseObserver;
import com.zalridex.basestone.rest.ResponseThrowable;
import com.zalridex.basestone.rest.ServiceFactory;

import direction.framework.android.util.AppUtil;
import direction.framework.android.util.SharedPreferencesUtil;
import direction.push.GeTuiIntentService;
import direction.push.GeTuiPushService;
import direction.push.MsgType;
import direction.push.PushMessage;
import direction.vehicleroadcooperation.api.ApiService;
import direction.vehicleroadcooperation.api.LtspContact;
import direction.vehicleroadcooperation.location.LocateInitData;
import direction.vehicleroadcooperation.location.TrackLocationConfig;
import direction.vehicleroadcooperation.location.TransportationLocater;
import direction.vehicleroadcooperation.location.UserMark;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends PandoraEntryActivity {

    /**
     * Cached by notifyJs on its first successful lookup and never cleared, so later messages go to
     * that same view without searching again.
     */
    private IWebview mainHtmlView = null;
    /**
     * Set only when the config request succeeds; onResume restarts tracking only once this is
     * non-null, and startLocateOnStart reads the tracking interval from it.
     */
    private TrackLocationConfig trackConfig = null;
    /**
     * Created with the activity on the main thread, so every delayed retry below runs on the UI
     * thread.
     */
    private Handler handler = new Handler();
    private static String tag = MainActivity.class.getSimpleName();
    /**
     * The request codes let onRequestPermissionsResult tell storage (101), location (100) and
     * phone-state (103) requests apart.
     */
    private final static int REQUEST_EXTERNAL_STORAGE = 101;
    private static final int REQUEST_LOCATION = 100;
    private static final int REQUEST_PHONE_STATE = 103;
    private static final int PRIVATE_CODE = 1315;
    /**
     * 上报事件
     */
    public static final int REQ_REPORT_CODE = 0x1011;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Needed for onPushMessage to receive events; it is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        AppUtil.initUtil(this);
        showPermissionAsk();
    }

    /**
     * 特殊权限申请
     */
    public void showPermissionAsk() {
        try {
            // Runtime permissions exist only from API 23; below that they are granted at install,
            // so startup proceeds directly.
            if (Build.VERSION.SDK_INT >= 23) {
                String[] perms = {android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                int permsRequestCode = REQUEST_EXTERNAL_STORAGE;
                int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int hasReadStoragePermission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
                // Both permissions must be granted; if either is missing, both are requested
                // together.
                if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED
                        && hasReadStoragePermission == PackageManager.PERMISSION_GRANTED) {
                    afterGetPermission();
                }else{
                    // The answer arrives in onRequestPermissionsResult, which re-runs this check
                    // after 2 s whatever the user chose, so startup waits here until storage is
                    // granted.
                    ActivityCompat.requestPermissions(this,perms, permsRequestCode);
                }
            } else {
                afterGetPermission();
            }
        }
        catch (Exception e){
            // Any failure is only logged, and the startup chain does not continue.
            e.printStackTrace();
        }
    }

    /**
     * 获取存储权限后执行
     */
    private void afterGetPermission(){
        // The push SDK is initialized before updateClientId asks it for a client ID.
        PushManager.getInstance().initialize(this,GeTuiPushService.class);
        PushManager.getInstance().registerPushIntentService(this, GeTuiIntentService.class);
        // Initialized before the GPS chain, which reads LtspContact.isSimulateCoord and
        // getApiBaseUrl.
        LtspContact.init();
        showGPSContacts();
        updateClientId();
    }

    /**
     * The push client ID can be null until the SDK finishes registering, so this polls every
     * second until it has a value and then sends it once.
     */
    public void updateClientId() {
        String clientId = PushManager.getInstance().getClientid(this);
        if(clientId==null) {
            delayUpdateClientId();
        }else{
            updateClientIdImedity();
        }
    }

    /**
     * Sends the stored device UUID, the push client ID and the saved phone number (null if none
     * was saved under "phoneNu") to the server. The result and any error are ignored, so a failed
     * upload is not retried.
     */
    private void updateClientIdImedity(){
        String clientId = PushManager.getInstance().getClientid(this);
        String phoneMark = getClientId();
        UserMark userMark = new UserMark();
        userMark.setEntityId(phoneMark);
        userMark.setClientId(clientId);
        userMark.setPhoneNumber(SharedPreferencesUtil.getString("phoneNu",null));
        ResponseObserver<UserMark> resultObserver = new ResponseObserver<UserMark>() {
            @Override
            protected void onError(@NonNull ResponseThrowable throwable) {
            }

            @Override
            protected void onResult(UserMark usermark) {
            }
        };
        // The request runs on the IO scheduler, and its callbacks run on the main thread.
        ServiceFactory.getDafault().create(ApiService.class)
                .insertUserMark(userMark)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultObserver);
    }

    /**
     * There is no retry limit; polling stops only when onDestroy clears the handler.
     */
    public void delayUpdateClientId() {
        // 推送客户端ID尚未获取到，稍后重试
        handler.postDelayed(new Runnable() {
            public void run() {
                updateClientId();
            }
        }, 1000);
    }

    private void getLocationConfigAndStart(){
        //判断是否模拟测试
        if (!LtspContact.isSimulateCoord) {
            try {
                getLocationConfig();
            }
            catch (Exception ex){
                delayedGetLocationConfig();
                Toast.makeText(this,"获取定位参数失败",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 获取GPS权限
     */
    private void delayGetGPSContacts(int seconds) {
        handler.postDelayed(new Runnable() {
            public void run() {
                showGPSContacts();
            }
        }, seconds* 1000);
    }


    @Override
    protected void onRuntimeCreate(Bundle savedInstanceState) {
        super.onRuntimeCreate(savedInstanceState);


    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Pending retries and polls go with the activity; tracking stops with it.
        handler.removeCallbacksAndMessages(null);
        TransportationLocater.getInstance().stopLocate();
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * The first call saves a random UUID under "phoneMark", and later calls return that saved
     * value, so the ID stays stable across launches. It is synchronized so two first callers
     * cannot create and save different UUIDs.
     */
    public synchronized String getClientId() {
        String phoneMark = SharedPreferencesUtil.getString("phoneMark",null);
        if(phoneMark!=null){
            return  phoneMark;
        }else{
            String phoneId = UUID.randomUUID().toString();
            SharedPreferencesUtil.saveString("phoneMark",phoneId);
            return phoneId;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Storage is checked again after 2 s whether the request was granted or denied.
            case REQUEST_EXTERNAL_STORAGE:
                showPermission(2);
                break;
            case REQUEST_LOCATION:
                // showGPSContacts runs again after 2 s and asks again if still denied.
                delayGetGPSContacts(2);
                break;
            case REQUEST_PHONE_STATE:
                // An empty grantResults array (a cancelled request) is treated as a denial.
                if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    getPhoneNumber();
                }else{
                    // On denial the page is still called, with null, so the login page gets an
                    // answer.
                    notifyPhoneNumberJs(null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Despite its name, this re-runs the storage permission check after the delay.
     */
    private void showPermission(int seconds) {
        handler.postDelayed(new Runnable() {
            public void run() {
                showPermissionAsk();
            }
        }, seconds* 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user is returning from the location settings screen opened by openGPSSettings; GPS
        // is checked again after 4 s.
        if (requestCode == GPS_REQUEST_CODE) {
            delayGetGPSContacts(4);
        }
        if(requestCode == REQ_REPORT_CODE){
            // The page is notified only when the report screen returns a "report" extra; leaving
            // it without a result does nothing.
            if(data!=null){
                String resultData = data.getStringExtra("report");
                if(resultData!=null){
                    notifyAfterReportEvent();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs on the main thread, and only SENDMESSAGE messages are passed to the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onPushMessage(PushMessage message) {

        if(message.getType() == MsgType.SENDMESSAGE) {
            this.notifyJs(MsgType.SENDMESSAGE.getType(),message.getMsg());
        }
    }

    private synchronized void notifyJs(String type,String message) {
        // The lookup takes the first webview whose original URL contains "main.html". If none
        // exists yet, the message is dropped and the next message searches again.
        if(mainHtmlView==null) {
            ArrayList<IWebview> allIWebviews = SDK.obtainAllIWebview();
            for (int i = 0; i < allIWebviews.size(); i++) {
                if(allIWebviews.get(i).getOriginalUrl().contains("main.html")) {
                    mainHtmlView = allIWebviews.get(i);
                    break;
                }
            }
        }
        if(mainHtmlView!=null) {
            try {
                // A null message becomes the JavaScript text 'null', because escapeJs returns null
                // and string concatenation turns it into that word.
                mainHtmlView.evalJS("javascript:notifyNotification('"+escapeJs(type)+"','" + escapeJs(message) + "')");
            }
            catch (Exception e){
                e.printStackTrace();
                Toast.makeText(this,"打开通知失败",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 转义字符串，使其可安全放入单引号JS字符串字面量中
     */
    private static String escapeJs(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes are not doubled again;
        // for example, a'b\c becomes a\'b\\c.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private void getLocationConfig(){
        ResponseObserver<TrackLocationConfig> resultObserver = new ResponseObserver<TrackLocationConfig>() {
            @Override
            protected void onResult(TrackLocationConfig trackConfig) {
                // Stored before startLocateOnStart, which reads the location period from it.
                MainActivity.this.trackConfig = trackConfig;
                startLocateOnStart();
            }
            @Override
            protected void onError(@NonNull ResponseThrowable throwable) {
                // Retries every 2 s with no limit until the config arrives or onDestroy clears the
                // handler.
                delayedGetLocationConfig();
            }
        };
        ServiceFactory.getDafault().create(ApiService.class)
                .getTrackLocationConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultObserver);
    }

    private void delayedGetLocationConfig(){
        handler.postDelayed(new Runnable() {
            public void run() {
                getLocationConfig();
            }
        }, 2000);
    }

    private int GPS_REQUEST_CODE = 10;
    private LocationManager lm;//定位管理器
    /**
     * Both coarse and fine location are requested, but only fine location is checked before
     * asking.
     */
    private static final String[] LOCATIONGPS = {
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * If the GPS provider is off, a dialog sends the user to settings, and onActivityResult checks
     * again after 4 s. If permission is missing, it is requested, and the result triggers another
     * check after 2 s. Only with both in place is the config fetched.
     */
    public void showGPSContacts(){
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);//GPS定位是否开启
        if (ok) {
            //6.0以上需要动态申请权限
            if (Build.VERSION.SDK_INT >= 23) {
                //先判断有没有权限 ，没有就在这里进行权限的申请
                if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    //没有权限，则申请权限
                    ActivityCompat.requestPermissions(MainActivity.this, LOCATIONGPS, REQUEST_LOCATION);
                } else {
                    getLocationConfigAndStart();
                }
            } else {
                getLocationConfigAndStart();
            }
        }else{
            openGPSSettings();
        }
    }

    private void openGPSSettings() {
        // The dialog cannot be cancelled, so the only way out is to open the location settings.
        new MaterialDialog.Builder(this).title("提示").content("请打开GPS").
                positiveText("确认").cancelable(false).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent,GPS_REQUEST_CODE);
            }
        }).show();
    }

    /**
     * The tracker gets the device UUID, the server's location period as its interval, and the API
     * base URL from LtspContact.
     */
    private void startLocateOnStart(){
        String clientId = getClientId();
        if(clientId!=null) {
            LocateInitData initData = new LocateInitData();
            initData.setClientId(clientId);
            initData.setTrackInterval(trackConfig.getLoactionPeroid());
            initData.setServerUrl(LtspContact.getInstance().getApiBaseUrl());
            TransportationLocater.getInstance().startLocateNotify(initData);
        }else{
            delayedStartLocation();
        }
    }

    private void delayedStartLocation(){
        handler.postDelayed(new Runnable() {
            public void run() {
                startLocateOnStart();
            }
        }, 2000);
    }

    @Override
    public void onResume(){
        super.onResume();
        //当服务没启动时启动服务
        if(!isServiceRunning(AppUtil.getBaseContext(), "direction.vehicleroadcooperation.location.LocateServiceNotify") && trackConfig!=null) {
            startLocateOnStart();
        }
    }

    public boolean isServiceRunning(Context context, String ServicePackage) {
        // On newer Android versions getRunningServices reports only the caller's own services,
        // which is enough to find this app's service.
        ActivityManager mAM = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> mList = mAM.getRunningServices(Integer.MAX_VALUE);
        boolean isService = false;
        for(RunningServiceInfo item: mList) {
            if(item.service.getClassName().equals(ServicePackage)) {
                isService = true;
                break;
            }
        }
        return isService;
    }

    private String readPhoneType;
    /**
     * The name picks the page that gets the answer: "login" selects login.html, and any other
     * value selects loginremind.html. It is kept in a field because the permission answer may
     * arrive later.
     */
    public void readPhoneNumber(String name) {

        this.readPhoneType = name;

        if(Build.VERSION.SDK_INT>=23){
            String[] perms={android.Manifest.permission.READ_PHONE_STATE};
            int permsRequestCode = REQUEST_PHONE_STATE;
            if(ActivityCompat.checkSelfPermission(this, perms[0]) == PackageManager.PERMISSION_GRANTED){
                getPhoneNumber();
            }else{
                ActivityCompat.requestPermissions(this, perms, permsRequestCode);
            }
        }else{
            getPhoneNumber();
        }
    }

    private void getPhoneNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String imeiStr = tm.getDeviceId();
            String phoneNum = tm.getLine1Number();
            String iccid = tm.getSimSerialNumber();
            String imsi = tm.getSubscriberId();
            // The line number is passed as the telephony service returns it.
            notifyPhoneNumberJs(phoneNum);
        }
        catch (SecurityException ex){
            // Thrown when phone-state permission is missing; the page is still answered, with
            // null.
            notifyPhoneNumberJs(null);
        }

    }

    private void notifyPhoneNumberJs(String phoneNum) {

        String fileName = (readPhoneType.equals("login")) ? "login.html" : "loginremind.html";

        IWebview view = null;
        ArrayList<IWebview> allIWebviews = SDK.obtainAllIWebview();
        for (int i = 0; i < allIWebviews.size(); i++) {
            if(allIWebviews.get(i).getOriginalUrl().contains(fileName)) {
                view = allIWebviews.get(i);
                break;
            }
        }

        if(view!=null) {
            try {
                // A null number reaches the page as the text 'null'.
                view.evalJS("javascript:notifyPhoneNumber('"+phoneNum+"')");
            }
            catch (Exception e){
                e.printStackTrace();
                Toast.makeText(this,"传递手机号失败",Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * The up and down values go to the report screen as extras; its result comes back through
     * onActivityResult under REQ_REPORT_CODE.
     */
    public void startEventReportEvent(String up, String down) {
        Intent intent = new Intent();
        intent.putExtra("up",up);
        intent.putExtra("down",down);
        intent.setClass(getContext(), EventReportActivity.class);
        startActivityForResult(intent,REQ_REPORT_CODE);
    }

    /**
     * Returns true only when a main.html view was found and the call did not throw. Unlike
     * notifyJs, this searches every time and does not use the cached view.
     */
    private boolean notifyAfterReportEvent() {

        IWebview view = null;
        try {
            ArrayList<IWebview> allIWebviews = SDK.obtainAllIWebview();
            for (int i = 0; i < allIWebviews.size(); i++) {
                if(allIWebviews.get(i).getOriginalUrl().contains("main.html")) {
                    view = allIWebviews.get(i);
                    break;
                }
            }

            if(view!=null) {
                view.evalJS("javascript:notifyAfterReportEvent()");
                return true;
            }
            return false;
        }
        catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this,"notifyAfterReportEvent",Toast.LENGTH_LONG).show();
        }
        return false;
    }

}
