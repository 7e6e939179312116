/*
 * Collects a driver's road-event report and uploads it as one multipart request. The screen
 * gathers a direction, an accident-or-jam type, optional accident flags, typed text or a voice
 * note, up to four photos or one video taken in Camera1Activity, and the located address.
 * reportData validates these, turns the selections into a DriverReportEvent serialized as JSON,
 * and posts it with the media files through ApiService. Media paths live in fields shared by the
 * capture, preview, delete and upload code, and the files are removed in onDestroy. Camera and
 * voice capture pass a runtime permission check, and its result callback resumes the capture that
 * was asked for, keyed by cameraType.
 */
package direction.vehicleroadcooperation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalridex.basestone.rest.ResponseObserver;
import com.zalridex.basestone.rest.ResponseThrowable;
import com.zalridex.basestone.rest.ServiceFactory;

import direction.framework.android.util.AppUtil;
import direction.framework.android.util.DateUtil;
import direction.framework.android.util.KeyboardWatcher;
import direction.framework.android.util.SharedPreferencesUtil;
import direction.vehicleroadcooperation.api.ApiService;
import direction.vehicleroadcooperation.api.DriverReportEvent;
import direction.vehicleroadcooperation.baidulocation.BaiduMapLocater;
import direction.vehicleroadcooperation.baidulocation.ILocationListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Every clickable view is wired to this activity itself, so onClick dispatches on view id.
 * REQ_PERMISSION_CODE tags the runtime permission request. REQ_RECORD_LIST_CODE tags the
 * Camera1Activity launch, whose result carries a file path.
 */
public class EventReportActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int REQ_PERMISSION_CODE = 0x1000;
    public static final int REQ_RECORD_LIST_CODE = 0x1001;
    private ImageView backButton;
    private TextView positionText;
    private TextView selectedEventType;
    private ImageView eventTypeSelectImg;
    private EditText eventDescriptionEditText;
    private ImageView recordVoiceImg;
    private RelativeLayout captureVideoOrPicView;
    private RelativeLayout videoPreviewView;
    private RelativeLayout picturePreviewView;
    private ImageView videoPreview;

    private ImageView picture1;
    private ImageView picture2;
    private ImageView picture3;
    private ImageView picture4;

    private ImageView deletePicture1;
    private ImageView deletePicture2;
    private ImageView deletePicture3;
    private ImageView deletePicture4;

    private RelativeLayout picture1View;
    private RelativeLayout picture2View;
    private RelativeLayout picture3View;
    private RelativeLayout picture4View;

    private RelativeLayout takePic2View;
    private RelativeLayout takePic3View;
    private RelativeLayout takePic4View;

    private ImageView deleteVideo;

    private RelativeLayout startRecordVoiceView;
    private ImageView startRecordVoice;
    private RelativeLayout recordVoiceTimeView;
    private TextView recordVoiceTime;
    private TextView recordVoiceStop;
    private RelativeLayout finishVoiceView;
    private TextView finishVoiceTime;
    private ImageView deleteVoice;
    private RelativeLayout reportBt;
    private TextView accidentSelected;
    private TextView jamSelected;
    private RelativeLayout cameraTypeSelect;
    private TextView cancelCameraTypeSelect;
    private RelativeLayout recordVideo;
    private RelativeLayout recordPic;
    private TextView playVoice;
    private RelativeLayout loadingView;

    private TextView directionUpText;
    private TextView directionDownText;
    /**
     * Up and down are mutually exclusive. reportData refuses to send while both are false, and
     * getDriverReportEventData maps up to "1" and anything else to "2".
     */
    private boolean directionUpSelected = false;
    private boolean directionDownSelected = false;

    private TextView multipleVehicleCollisionText;
    private TextView rearEndText;
    private TextView unilateralAccidentText;
    private TextView rolloverText;
    private TextView haveLeakText;
    /**
     * These accident flags are tri-state: null means the user never tapped the option, and it is
     * sent as null. The first tap makes a flag true and later taps toggle it; true goes out as "1"
     * and false as "0".
     */
    private Boolean multipleVehicleCollisionSelected = null;
    private Boolean rearEndSelected = null;
    private Boolean unilateralAccidentSelected = null;
    private Boolean rolloverSelected = null;
    private Boolean haveLeakSelected = null;

    private RelativeLayout eventSelected;

    private BaiduMapLocater locater;
    private String locationText;
    /**
     * Set before any capture starts, to "video", "image" or "voice". checkPermission,
     * onRequestPermissionsResult and onActivityResult all read it, so it must be set before any of
     * them runs; onActivityResult also uses it to decide whether a returned path is the video or a
     * picture.
     */
    private String cameraType;
    private KeyboardWatcher keyboardWatcher;

    /**
     * Counts the granted entries in the latest permission callback and is reset at the start of
     * each callback.
     */
    private int mGrantedCount = 0;
    /**
     * A 4x5 ColorMatrix that subtracts 50 from red, green and blue and leaves alpha alone; it dims
     * the voice icon once a note exists. A pixel (200, 120, 30) becomes (150, 70, 0), since
     * channels clamp at zero.
     */
    public final float[] BT_SELECTED_DARK =
            new float[] {
                    1, 0, 0, 0, -50,
                    0, 1, 0, 0, -50,
                    0, 0, 1, 0, -50,
                    0, 0, 0, 1, 0
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_report);

        // Views must be bound before location() starts, because the location callback writes into
        // positionText.
        initalView();
        location();
    }

    /**
     * Starts the location lookup; onDestroy stops it and detaches the listener.
     */
    private void location() {
        locater = new BaiduMapLocater(this);
        locater.setLocationListener(new ILocationListener() {
            @Override
            public void onLocate(boolean success, double lng, double lat, String locationDescription) {
                // The success flag and coordinates are ignored. Only the description is shown, and
                // it is kept in locationText for the report; a description starting with "中国"
                // loses those two leading characters.
                String result = locationDescription;
                if (result!=null&&result.startsWith("中国")) {
                    result = result.substring(2);
                }
                positionText.setText(result);
                locationText = result;
            }
        });
        locater.startLocate(-1);
    }

    private void initalView() {
        // The two direction labels come from the launching intent's "up" and "down" extras and are
        // null when an extra is absent.
        String directionUp = getIntent().getStringExtra("up");
        String directionDown = getIntent().getStringExtra("down");

        // The watcher hides the report button while the soft keyboard is up (see
        // onKeyboardToggleListener).
        keyboardWatcher = new KeyboardWatcher(this);
        keyboardWatcher.setListener(onKeyboardToggleListener);
        backButton = (ImageView)this.findViewById(R.id.back_Button);
        positionText = (TextView)this.findViewById(R.id.positionText);
        selectedEventType = (TextView)this.findViewById(R.id.selectedEventType);
        eventTypeSelectImg = (ImageView)this.findViewById(R.id.eventTypeSelectImg);
        eventDescriptionEditText = (EditText)this.findViewById(R.id.eventDescriptionEditText);
        recordVoiceImg = (ImageView)this.findViewById(R.id.recordVoiceImg);
        captureVideoOrPicView = (RelativeLayout)this.findViewById(R.id.captureVideoOrPicView);
        reportBt = (RelativeLayout)this.findViewById(R.id.reportBt);

        directionUpText = (TextView)this.findViewById(R.id.directionUpText);
        directionUpText.setText(directionUp);
        directionDownText = (TextView)this.findViewById(R.id.directionDownText);
        directionDownText.setText(directionDown);

        multipleVehicleCollisionText = (TextView)this.findViewById(R.id.multipleVehicleCollisionText);
        rearEndText = (TextView)this.findViewById(R.id.rearEndText);
        unilateralAccidentText = (TextView)this.findViewById(R.id.unilateralAccidentText);
        rolloverText = (TextView)this.findViewById(R.id.rolloverText);
        haveLeakText = (TextView)this.findViewById(R.id.haveLeakText);

        eventSelected = (RelativeLayout)this.findViewById(R.id.eventSelected);
        accidentSelected = (TextView)this.findViewById(R.id.accidentSelected);
        jamSelected = (TextView)this.findViewById(R.id.jamSelected);
        cameraTypeSelect = (RelativeLayout)this.findViewById(R.id.cameraTypeSelect);
        cancelCameraTypeSelect = (TextView)this.findViewById(R.id.cancelCameraTypeSelect);
        recordVideo = (RelativeLayout)this.findViewById(R.id.recordVideo);
        recordPic = (RelativeLayout)this.findViewById(R.id.recordPic);

        captureVideoOrPicView = (RelativeLayout)this.findViewById(R.id.captureVideoOrPicView);
        videoPreviewView = (RelativeLayout)this.findViewById(R.id.videoPreviewView);
        picturePreviewView = (RelativeLayout)this.findViewById(R.id.picturePreviewView);
        picture1View = (RelativeLayout)this.findViewById(R.id.picture1View);
        picture2View = (RelativeLayout)this.findViewById(R.id.picture2View);
        picture3View = (RelativeLayout)this.findViewById(R.id.picture3View);
        picture4View = (RelativeLayout)this.findViewById(R.id.picture4View);
        picture1 = (ImageView)this.findViewById(R.id.picture1);
        picture2 = (ImageView)this.findViewById(R.id.picture2);
        picture3 = (ImageView)this.findViewById(R.id.picture3);
        picture4 = (ImageView)this.findViewById(R.id.picture4);
        deletePicture1 = (ImageView)this.findViewById(R.id.deletePicture1);
        deletePicture2 = (ImageView)this.findViewById(R.id.deletePicture2);
        deletePicture3 = (ImageView)this.findViewById(R.id.deletePicture3);
        deletePicture4 = (ImageView)this.findViewById(R.id.deletePicture4);

        videoPreview = (ImageView)this.findViewById(R.id.videoPreview);
        deleteVideo = (ImageView)this.findViewById(R.id.deleteVideo);

        takePic2View = (RelativeLayout)this.findViewById(R.id.takePic2View);
        takePic3View = (RelativeLayout)this.findViewById(R.id.takePic3View);
        takePic4View = (RelativeLayout)this.findViewById(R.id.takePic4View);

        startRecordVoiceView = (RelativeLayout)this.findViewById(R.id.startRecordVoiceView);
        startRecordVoice = (ImageView)this.findViewById(R.id.startRecordVoice);
        recordVoiceTimeView = (RelativeLayout)this.findViewById(R.id.recordVoiceTimeView);
        recordVoiceTime = (TextView)this.findViewById(R.id.recordVoiceTime);
        recordVoiceStop = (TextView)this.findViewById(R.id.recordVoiceStop);
        finishVoiceView = (RelativeLayout)this.findViewById(R.id.finishVoiceView);
        finishVoiceTime = (TextView)this.findViewById(R.id.finishVoiceTime);
        deleteVoice = (ImageView)this.findViewById(R.id.deleteVoice);
        playVoice = (TextView)this.findViewById(R.id.playVoice);

        loadingView = (RelativeLayout)this.findViewById(R.id.loadingView);

        // Each of these views routes to onClick. selectedEventType, positionText and the preview
        // containers take no clicks.
        eventTypeSelectImg.setOnClickListener(this);
        accidentSelected.setOnClickListener(this);
        jamSelected.setOnClickListener(this);
        directionUpText.setOnClickListener(this);
        directionDownText.setOnClickListener(this);
        multipleVehicleCollisionText.setOnClickListener(this);
        rearEndText.setOnClickListener(this);
        unilateralAccidentText.setOnClickListener(this);
        rolloverText.setOnClickListener(this);
        haveLeakText.setOnClickListener(this);
        captureVideoOrPicView.setOnClickListener(this);
        recordVoiceImg.setOnClickListener(this);
        reportBt.setOnClickListener(this);
        cancelCameraTypeSelect.setOnClickListener(this);
        recordVideo.setOnClickListener(this);
        recordPic.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deletePicture1.setOnClickListener(this);
        deletePicture2.setOnClickListener(this);
        deletePicture3.setOnClickListener(this);
        deletePicture4.setOnClickListener(this);
        deleteVideo.setOnClickListener(this);

        takePic2View.setOnClickListener(this);
        takePic3View.setOnClickListener(this);
        takePic4View.setOnClickListener(this);

        startRecordVoice.setOnClickListener(this);
        eventDescriptionEditText.setOnClickListener(this);
        recordVoiceStop.setOnClickListener(this);
        deleteVoice.setOnClickListener(this);
        playVoice.setOnClickListener(this);

        // Focusing the description closes the voice-record prompt, the same as tapping the field
        // in onClick, so typing and the record prompt are never shown together.
        eventDescriptionEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    startRecordVoiceView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The tick timer is stopped first: stopTime nulls timer, and the Handler then drops queued
        // ticks, so no tick reaches stopVoiceRecord after the recorder is released. The captured
        // files are then deleted; this also happens after a successful upload, because onResult
        // finishes the activity. Any exception is swallowed so that super.onDestroy still runs.
        try {
            stopTime();
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            deleteAllFile();
            locater.stopLocate();
            locater.setLocationListener(null);
            keyboardWatcher.destroy();
        } catch (Exception ex) {

        }
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        // Dispatches on view id. Each case only flips visibility or state, and the longer actions
        // live in the helper methods it calls.
        switch (v.getId()) {
            case R.id.back_Button:
                finish();
                break;
            case R.id.eventTypeSelectImg:
                // Toggles the event-type dropdown and swaps the arrow image to match.
                if (eventSelected.getVisibility() == View.VISIBLE) {
                    eventSelected.setVisibility(View.GONE);
                    eventTypeSelectImg.setImageResource(R.drawable.eventselect);
                } else {
                    eventSelected.setVisibility(View.VISIBLE);
                    eventTypeSelectImg.setImageResource(R.drawable.eventselect_up);
                }
                break;
            // Picking an option sets the label that getDriverReportEventData later compares. It
            // hides the picked option and shows the other one, so the dropdown only offers the
            // type not currently chosen.
            case R.id.accidentSelected:
                eventTypeSelectImg.setImageResource(R.drawable.eventselect);
                selectedEventType.setText("交通事故");
                accidentSelected.setVisibility(View.GONE);
                jamSelected.setVisibility(View.VISIBLE);
                eventSelected.setVisibility(View.GONE);
                break;
            case R.id.jamSelected:
                eventTypeSelectImg.setImageResource(R.drawable.eventselect);
                selectedEventType.setText("交通拥堵");
                jamSelected.setVisibility(View.GONE);
                accidentSelected.setVisibility(View.VISIBLE);
                eventSelected.setVisibility(View.GONE);
                break;
            case R.id.directionUpText:
                // Toggles this direction, and selecting it while the other is on turns the other
                // off, so at most one is ever selected. Example: with down on, tapping up makes up
                // true and resets down to false.
                directionUpSelected = !directionUpSelected;
                directionUpText.setBackgroundResource(directionUpSelected ? R.drawable.bg_item_selected_bt : R.drawable.bg_item_bt);
                if (directionUpSelected && directionDownSelected) {
                    directionDownSelected = false;
                    directionDownText.setBackgroundResource(R.drawable.bg_item_bt);
                }
                break;
            case R.id.directionDownText:
                directionDownSelected = !directionDownSelected;
                directionDownText.setBackgroundResource(directionDownSelected ? R.drawable.bg_item_selected_bt : R.drawable.bg_item_bt);
                if (directionDownSelected && directionUpSelected) {
                    directionUpSelected = false;
                    directionUpText.setBackgroundResource(R.drawable.bg_item_bt);
                }
                break;
            case R.id.multipleVehicleCollisionText:
                // The first tap on an untouched (null) flag sets it to true; after that it toggles
                // and never returns to null.
                if (multipleVehicleCollisionSelected == null) {
                    multipleVehicleCollisionSelected = true;
                } else {
                    multipleVehicleCollisionSelected = !multipleVehicleCollisionSelected;
                }
                multipleVehicleCollisionText.setBackgroundResource(multipleVehicleCollisionSelected ? R.drawable.bg_item_selected_bt : R.drawable.bg_item_bt);
                break;
            case R.id.rearEndText:
                if (rearEndSelected == null) {
                    rearEndSelected = true;
                } else {
                    rearEndSelected = !rearEndSelected;
                }
                rearEndText.setBackgroundResource(rearEndSelected ? R.drawable.bg_item_selected_bt : R.drawable.bg_item_bt);
                break;
            case R.id.unilateralAccidentText:
                if (unilateralAccidentSelected == null) {
                    unilateralAccidentSelected = true;
                } else {
                    unilateralAccidentSelected = !unilateralAccidentSelected;
                }
                unilateralAccidentText.setBackgroundResource(unilateralAccidentSelected ? R.drawable.bg_item_selected_bt : R.drawable.bg_item_bt);
                break;
            case R.id.rolloverText:
                if (rolloverSelected == null) {
                    rolloverSelected = true;
                } else {
                    rolloverSelected = !rolloverSelected;
                }
                rolloverText.setBackgroundResource(rolloverSelected ? R.drawable.bg_item_selected_bt : R.drawable.bg_item_bt);
                break;
            case R.id.haveLeakText:
                if (haveLeakSelected == null) {
                    haveLeakSelected = true;
                } else {
                    haveLeakSelected = !haveLeakSelected;
                }
                haveLeakText.setBackgroundResource(haveLeakSelected ? R.drawable.bg_item_selected_bt : R.drawable.bg_item_bt);
                break;
            // Opens the capture chooser sheet. Its video and picture buttons set cameraType and
            // launch the camera.
            case R.id.captureVideoOrPicView:
                cameraTypeSelect.setVisibility(View.VISIBLE);
                break;
            case R.id.cancelCameraTypeSelect:
                cameraTypeSelect.setVisibility(View.GONE);
                break;
            case R.id.recordVideo:
                cameraTypeSelect.setVisibility(View.GONE);
                cameraType = "video";
                startCameraActivity();
                break;
            case R.id.recordPic:
                cameraTypeSelect.setVisibility(View.GONE);
                cameraType = "image";
                startCameraActivity();
                break;
            case R.id.recordVoiceImg:
                // The record prompt only opens when no voice note exists; a finished note has to
                // be deleted first.
                if (voiceFilePath == null) {
                    startRecordVoiceView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.deleteVideo:
                deleteVideo();
                break;
            case R.id.deletePicture1:
                deletePicture(1);
                break;
            case R.id.deletePicture2:
                deletePicture(2);
                break;
            case R.id.deletePicture3:
                deletePicture(3);
                break;
            case R.id.deletePicture4:
                deletePicture(4);
                break;
            // The "add another picture" tiles skip the chooser and go straight to image capture.
            case R.id.takePic2View:
            case R.id.takePic3View:
            case R.id.takePic4View:
                cameraType = "image";
                startCameraActivity();
                break;
            // The timer panel appears before the permission check, so a refused permission makes
            // onRequestPermissionsResult hide it again.
            case R.id.startRecordVoice:
                startRecordVoiceView.setVisibility(View.GONE);
                recordVoiceTimeView.setVisibility(View.VISIBLE);
                startRecordVoiceClick();
                break;
            case R.id.recordVoiceStop:
                stopVoiceRecord();
                break;
            case R.id.deleteVoice:
                deleteVoiceClick();
                break;
            case R.id.reportBt:
                reportData();
                break;
            case R.id.eventDescriptionEditText:
                startRecordVoiceView.setVisibility(View.GONE);
                break;
            case R.id.playVoice:
                playRecordVoice();
                break;
            default:
                break;
        }
    }

    /**
     * Validates the form, then uploads it. It returns early without a request when no direction is
     * chosen, when a recording is under three seconds, or when the text is over 200 characters.
     */
    private void reportData() {
        if (!directionUpSelected && !directionDownSelected) {
            ToastUtils.showLong("请选择方向！");
            return;
        }
        // A voice note still being recorded is finished first, as the stop button does.
        if (mRecorder != null) {
            stopVoiceRecord();
            // stopVoiceRecord refuses to stop under three seconds and leaves mRecorder set, so a
            // recorder that is still non-null means the report has to wait.
            if (mRecorder != null) {
                return;
            }
        }
        String eventDescription = eventDescriptionEditText.getText().toString();
        if (eventDescription!=null&&eventDescription.length()>200) {
            ToastUtils.showLong("事件描述不能大于200字！");
            return;
        }
        // Any running playback is stopped before the upload starts.
        stopPlayRecordView();
        DriverReportEvent driverReportEvent = getDriverReportEventData();
        // Parts are added in this order: the optional voice note, the optional video, each
        // picture, and the JSON part last.
        List<MultipartBody.Part> parts = new ArrayList<>();
        if (voiceFilePath!=null) {
            File voiceFile = new File(voiceFilePath);
            MultipartBody.Part voiceBody =
                    MultipartBody.Part.createFormData("voice", "voice.mp4", RequestBody.create(MediaType.parse("multipart/form-data"), voiceFile));
            parts.add(voiceBody);
        }
        if (videoFilePath!=null) {
            File videoFile = new File(videoFilePath);
            MultipartBody.Part videoBody =
                    MultipartBody.Part.createFormData("video", "video.mp4", RequestBody.create(MediaType.parse("multipart/form-data"), videoFile));
            parts.add(videoBody);
        }

        int index = 0;
        // Pictures are named by their position in capture order. Example: two pictures give the
        // fields "image0" and "image1", with the file names "image0.jpg" and "image1.jpg".
        for (String filePath : pictureFilePaths) {
            File imageFile = new File(filePath);
            String name = "image"+index;
            RequestBody imageBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);
            MultipartBody.Part imageMultiBody = MultipartBody.Part.createFormData(name, name+".jpg", imageBody);
            parts.add(imageMultiBody);
            index++;
        }

        // The event fields are serialized with Jackson and sent as the "json" form field under a
        // fixed file name.
        ObjectMapper mapper = new ObjectMapper();
        String driverReportEventJson = null;
        try {
            driverReportEventJson = mapper.writeValueAsString(driverReportEvent);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), driverReportEventJson);
        MultipartBody.Part jsonBodyM = MultipartBody.Part.createFormData("json", "aa.json", jsonBody);
        parts.add(jsonBodyM);


        // The loading overlay stays up until one of the two callbacks hides it. The request runs
        // on the io scheduler and its callbacks arrive on the main thread, where they can touch
        // views.
        loadingView.setVisibility(View.VISIBLE);
        ServiceFactory.getDafault().create(ApiService.class).reportEventData(parts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<DriverReportEvent>() {
                    @Override
                    protected void onResult(DriverReportEvent response) {
                        loadingView.setVisibility(View.GONE);
                        Intent intent = new Intent();
                        intent.putExtra("report", "report");
                        // On success, MainActivity.REQ_REPORT_CODE goes back as the result code
                        // with a "report" extra, and the activity finishes; onDestroy then deletes
                        // the uploaded files.
                        setResult(MainActivity.REQ_REPORT_CODE, intent);
                        EventReportActivity.this.finish();
                    }

                    @Override
                    protected void onError(@NonNull ResponseThrowable ex) {
                        loadingView.setVisibility(View.GONE);
                        // On failure the form stays as it was filled, and another tap on the
                        // report button sends it again.
                        ToastUtils.showShort(ex.getMessage());
                    }
                });
    }

    /**
     * Deletes the files this screen recorded: the video, its preview image, the voice note and
     * every picture. The path fields and the list are left as they are.
     */
    private void deleteAllFile() {
        if (videoFilePath!=null) {
            deleteFileOnEx(videoFilePath);
        }
        if (videoRelatedImagePath!=null) {
            deleteFileOnEx(videoRelatedImagePath);
        }
        if (voiceFilePath!=null) {
            deleteFileOnEx(voiceFilePath);
        }
        for (String pictureFilePath : pictureFilePaths) {
            deleteFileOnEx(pictureFilePath);
        }
    }

    /**
     * Builds the upload DTO from the current UI state. Every flag goes out as "1" or "0", or as
     * null for an accident option never tapped.
     */
    private DriverReportEvent getDriverReportEventData() {
        DriverReportEvent driverReportEvent = new DriverReportEvent();
        driverReportEvent.setDescription(eventDescriptionEditText.getText().toString());
        // Only up and down exist, and reportData ensures one of them is set, so "2" here means
        // down.
        driverReportEvent.setDirection(directionUpSelected?"1":"2");
        if (haveLeakSelected==null) {
            driverReportEvent.setHaveLeak(null);
        } else {
            driverReportEvent.setHaveLeak(haveLeakSelected?"1":"0");
        }
        driverReportEvent.setLocationText(locationText);
        if (multipleVehicleCollisionSelected==null) {
            driverReportEvent.setMultipleVehicleCollision(null);
        } else {
            driverReportEvent.setMultipleVehicleCollision(multipleVehicleCollisionSelected?"1":"0");
        }
        // The phone number is read from shared preferences under "phoneNu" and may be null. The
        // reporter id comes from the running main activity, which must be a MainActivity for the
        // cast to succeed.
        String phoneNumber = SharedPreferencesUtil.getString("phoneNu", null);
        driverReportEvent.setPhoneNumber(phoneNumber);
        if (rearEndSelected==null) {
            driverReportEvent.setRearEnd(null);
        } else {
            driverReportEvent.setRearEnd(rearEndSelected?"1":"0");
        }
        String clientId = ((MainActivity) AppUtil.getMainActivity()).getClientId();
        driverReportEvent.setReportEntityId(clientId);
        if (rolloverSelected==null) {
            driverReportEvent.setRollover(null);
        } else {
            driverReportEvent.setRollover(rolloverSelected?"1":"0");
        }
        // Accident and jam are always opposite. A label equal to "交通事故" gives accident "1" and jam
        // "0"; any other label, including whatever the layout shows before a choice, gives
        // accident "0" and jam "1".
        String eventType = selectedEventType.getText().equals("交通事故")?"1":"0";
        driverReportEvent.setTafficAccident(eventType);
        driverReportEvent.setTafficJam(eventType.equals("1")?"0":"1");
        if (unilateralAccidentSelected==null) {
            driverReportEvent.setUnilateralAccident(null);
        } else {
            driverReportEvent.setUnilateralAccident(unilateralAccidentSelected?"1":"0");
        }
        return driverReportEvent;
    }

    private KeyboardWatcher.OnKeyboardToggleListener onKeyboardToggleListener = new KeyboardWatcher.OnKeyboardToggleListener() {
        @Override
        public void onKeyboardShown(int keyboardSize) {
            reportBt.setVisibility(View.GONE);
        }

        @Override
        public void onKeyboardClosed() {
            reportBt.setVisibility(View.VISIBLE);
        }
    };

    /**
     * When permissions are missing, the request is made and this returns at once;
     * onRequestPermissionsResult launches the camera once all of them are granted.
     */
    public void startCameraActivity() {
        if (!checkPermission()) {
            return;
        }
        stopPlayRecordView();
        Intent intent = new Intent();
        intent.setClass(this, Camera1Activity.class);
        intent.putExtra("type", cameraType);
        this.startActivityForResult(intent, REQ_RECORD_LIST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only camera results that come with a data intent and a "path" extra are used, so a
        // cancelled capture with no data changes nothing. cameraType still holds the value set
        // before the launch.
        if (requestCode==REQ_RECORD_LIST_CODE&&data!=null) {
            String result = data.getStringExtra("path");
            if (result!=null) {
                if (cameraType.equals("video")) {
                    // Both the video path and its preview image path come from Camera1Activity,
                    // and the preview image is what showVideo displays.
                    videoFilePath = result;
                    videoRelatedImagePath = data.getStringExtra("videoRelatedImagePath");
                    showVideo();
                } else {
                    pictureFilePaths.add(result);
                    showPicture();
                }
            }
        }
    }

    /**
     * The capture tile is hidden while a video is shown, so no pictures and no second video can be
     * added until deleteVideo restores the tile.
     */
    private void showVideo() {
        captureVideoOrPicView.setVisibility(View.GONE);
        videoPreviewView.setVisibility(View.VISIBLE);
        videoPreview.setImageBitmap(getLoacalBitmap(videoRelatedImagePath));
    }

    /**
     * Called after each new picture is appended: the list size picks the slot that gets the newest
     * image, and the add tile for the next slot appears. Example: a second picture makes the size
     * 2, so picture2 is filled, takePic2View hides and takePic3View shows. At size 4 no add tile
     * remains, and no fifth picture can be added.
     */
    private void showPicture() {
        captureVideoOrPicView.setVisibility(View.GONE);
        picturePreviewView.setVisibility(View.VISIBLE);
        int size = pictureFilePaths.size();
        String imageFilePath = pictureFilePaths.get(pictureFilePaths.size()-1);
        if (size==1) {
            picture1View.setVisibility(View.VISIBLE);
            picture1.setImageBitmap(getLoacalBitmap(imageFilePath));
            takePic2View.setVisibility(View.VISIBLE);
        } else if (size==2) {
            picture2View.setVisibility(View.VISIBLE);
            takePic2View.setVisibility(View.GONE);
            picture2.setImageBitmap(getLoacalBitmap(imageFilePath));
            takePic3View.setVisibility(View.VISIBLE);
        } else if (size==3) {
            picture3View.setVisibility(View.VISIBLE);
            takePic3View.setVisibility(View.GONE);
            picture3.setImageBitmap(getLoacalBitmap(imageFilePath));
            takePic4View.setVisibility(View.VISIBLE);
        } else if (size==4) {
            picture4View.setVisibility(View.VISIBLE);
            takePic4View.setVisibility(View.GONE);
            picture4.setImageBitmap(getLoacalBitmap(imageFilePath));
        }
    }

    /**
     * index is the 1-based slot number. The list shifts down after a removal, so the remaining
     * slots are redrawn from the list.
     */
    private void deletePicture(int index) {
        String imageFilePath = pictureFilePaths.remove(index-1);
        deleteFileOnEx(imageFilePath);
        if (pictureFilePaths.size()==0) {
            picture1View.setVisibility(View.GONE);
            takePic2View.setVisibility(View.GONE);
            picturePreviewView.setVisibility(View.GONE);
            captureVideoOrPicView.setVisibility(View.VISIBLE);
        } else {
            // All add tiles are hidden first. The loop redraws slots 1 to size from the list, and
            // at the first empty slot it shows that slot's add tile and hides every later picture
            // slot. Example: with three pictures, deleting slot 2 leaves size 2; i=1 and i=2
            // redraw picture1 and picture2, and i=3 shows takePic3View and hides picture3View and
            // picture4View. A removal leaves at most three paths, so slot four is only ever hidden
            // here.
            takePic2View.setVisibility(View.GONE);
            takePic3View.setVisibility(View.GONE);
            takePic4View.setVisibility(View.GONE);
            for (int i=1;i<5;i++) {
                if (i<=pictureFilePaths.size()) {
                    if (i==1) {
                        picture1View.setVisibility(View.VISIBLE);
                        picture1.setImageBitmap(getLoacalBitmap(pictureFilePaths.get(i-1)));
                    }
                    if (i==2) {
                        picture2View.setVisibility(View.VISIBLE);
                        picture2.setImageBitmap(getLoacalBitmap(pictureFilePaths.get(i-1)));
                    }
                    if (i==3) {
                        picture3View.setVisibility(View.VISIBLE);
                        picture3.setImageBitmap(getLoacalBitmap(pictureFilePaths.get(i-1)));
                    }
                    continue;
                } else {
                    if (i==2) {
                        takePic2View.setVisibility(View.VISIBLE);
                        picture2View.setVisibility(View.GONE);
                        picture3View.setVisibility(View.GONE);
                        picture4View.setVisibility(View.GONE);
                        break;
                    }
                    if (i==3) {
                        takePic3View.setVisibility(View.VISIBLE);
                        picture3View.setVisibility(View.GONE);
                        picture4View.setVisibility(View.GONE);
                        break;
                    }
                    if (i==4) {
                        takePic4View.setVisibility(View.VISIBLE);
                        picture4View.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Restores the capture tile, deletes the video and its preview image, and clears both paths so
     * that the report attaches no video.
     */
    private void deleteVideo() {
        captureVideoOrPicView.setVisibility(View.VISIBLE);
        videoPreviewView.setVisibility(View.GONE);
        deleteFileOnEx(videoFilePath);
        deleteFileOnEx(videoRelatedImagePath);
        videoFilePath = null;
        videoRelatedImagePath = null;
    }

    /**
     * A missing file is skipped, and the result of delete is not checked.
     */
    private void deleteFileOnEx(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Decodes the whole file at full size. An IO failure prints the trace and returns null, which
     * leaves the ImageView empty.
     */
    private Bitmap getLoacalBitmap(String url) {
        try (FileInputStream fis = new FileInputStream(url)) {
            return BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Below Android 6.0 (API 23) permissions are granted at install, so this returns true. From
     * 6.0 on it collects the permissions not yet granted for the current cameraType, requests them
     * and returns false, and the capture then resumes in onRequestPermissionsResult.
     */
    private boolean checkPermission(){
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            List<String> mPermissionList = new ArrayList<>();
            // Video needs the camera and the microphone, images need only the camera, and any
            // other type (voice) needs only the microphone.
            if (cameraType.equals("video")) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(Manifest.permission.CAMERA);                              //添加还未授予的权限
                }
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(Manifest.permission.RECORD_AUDIO);                              //添加还未授予的权限
                }
            } else if (cameraType.equals("image")) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(Manifest.permission.CAMERA);                              //添加还未授予的权限
                }
            } else {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(Manifest.permission.RECORD_AUDIO);                              //添加还未授予的权限
                }
            }
            if(mPermissionList.size()!=0) {
                String [] permissions = new String[mPermissionList.size ()];
                mPermissionList.toArray(permissions);                                  //将List转为数组
                ActivityCompat.requestPermissions(this,
                        permissions,REQ_PERMISSION_CODE);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // The capture resumes only when every requested permission is granted, which is checked by
        // comparing the granted count with the number requested.
        mGrantedCount = 0;
        if(requestCode==REQ_PERMISSION_CODE){                  //权限请求结果
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    mGrantedCount++;
                }
            }
            if (mGrantedCount == permissions.length) { //如果请求的权限都已经被允许了
                // Video and image relaunch the camera directly, repeating startCameraActivity
                // without a second permission check. Any other type is the voice note, which
                // starts recording without re-checking.
                if (cameraType.equals("video") || cameraType.equals("image")) {
                    stopPlayRecordView();
                    Intent intent = new Intent();
                    intent.setClass(this, Camera1Activity.class);
                    intent.putExtra("type", cameraType);
                    this.startActivityForResult(intent, REQ_RECORD_LIST_CODE);
                } else {
                    startRecordVoiceClickImmediately();
                }
            }else{                                              //如果请求的权限不是都已被允许
                // Nothing records, so the timer panel that the start tap opened closes again.
                if (mRecorder == null) {
                    recordVoiceTimeView.setVisibility(View.GONE);
                }
                ToastUtils.showLong("没有允许需要的权限");
            }
        }
    }

    /**
     * Capture state shared across the screen. mRecorder is non-null only while a voice note is
     * recording. The two video paths are set and cleared together. pictureFilePaths keeps capture
     * order. voiceFilePath is non-null from the start of a recording until it fails or is deleted.
     */
    private MediaRecorder mRecorder;
    private String videoFilePath = null;
    private String videoRelatedImagePath = null;
    private List<String> pictureFilePaths = new ArrayList<>();
    private String voiceFilePath = null;

    private Timer timer = null;
    private TimerTask task = null;
    /**
     * Seconds recorded so far, counted by timer ticks rather than measured time. The first tick
     * fires at once, so the count reads 1 right after the start.
     */
    private int recordVoiceSecond = 0;
    /**
     * TimerTask runs on a background thread, so each tick is posted to this Handler, which is
     * created on the main thread with the activity, before any view is touched. The timer != null
     * check drops ticks still queued after stopTime.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && timer != null) {
                updateRecordVoiceTime ();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Marks the capture as voice, so that checkPermission asks only for the microphone and
     * onRequestPermissionsResult knows to start recording.
     */
    private void startRecordVoiceClick() {
        cameraType = "voice";
        if (!checkPermission()) {
            return;
        }
        startRecordVoiceClickImmediately();
    }

    private void startRecordVoiceClickImmediately() {
        // Any earlier voice file is deleted, and a fresh timestamped path is taken.
        recordVoiceSecond = 0;
        if (voiceFilePath!=null) {
            deleteFileOnEx(voiceFilePath);
        }
        voiceFilePath = getVoiceFilePath();
        // MediaRecorder requires this order: audio source, then output format, then output file,
        // encoder and its parameters, and only then prepare and start. The note is mono AAC in an
        // MPEG-4 container at 44.1 kHz and 192 kbit/s.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(voiceFilePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioChannels(1);//只录制单声道。
        mRecorder.setAudioSamplingRate(44100);//采样频率。
        mRecorder.setAudioEncodingBitRate(192000);//编码比特率

        try {
            mRecorder.prepare();
            mRecorder.start();
            startTime();
        } catch (IOException e) {
            mRecorder.release();
            mRecorder = null;
            deleteFileOnEx(voiceFilePath);
            voiceFilePath = null;
            recordVoiceTimeView.setVisibility(View.GONE);
            ToastUtils.showLong("录制声音失败");
        }
    }

    /**
     * Discards the note and undoes what stopVoiceRecord did to the description field and the icon,
     * so the user can type again.
     */
    private void deleteVoiceClick() {
        stopPlayRecordView();
        finishVoiceView.setVisibility(View.GONE);
        finishVoiceTime.setText("");
        deleteFileOnEx(voiceFilePath);
        voiceFilePath = null;

        eventDescriptionEditText.setHint("如以上没有合适的描述，您可以输入事故具体情况、有无人员伤亡以及交通情况或事故进展");
        eventDescriptionEditText.setEnabled(true);
        recordVoiceImg.clearColorFilter();
    }

    /**
     * Refuses to stop before three ticks; recording keeps running and mRecorder stays set, and
     * reportData relies on that. Once stopped, the timer is cancelled and the duration shows as
     * 12' for twelve ticks. The text description is cleared and disabled, so a report carries
     * either typed text or a voice note.
     */
    private void stopVoiceRecord() {
        if (recordVoiceSecond<3) {
            ToastUtils.showLong("请稍后结束");
            return;
        }
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
        stopTime();
        recordVoiceTimeView.setVisibility(View.GONE);
        finishVoiceView.setVisibility(View.VISIBLE);
        finishVoiceTime.setText(recordVoiceSecond+"\'");

        eventDescriptionEditText.setText("");
        eventDescriptionEditText.setHint("");
        eventDescriptionEditText.setEnabled(false);
        recordVoiceImg.setColorFilter(new ColorMatrixColorFilter(BT_SELECTED_DARK));
    }

    /**
     * Runs once per tick on the main thread. It counts up and shows the seconds left of a
     * 60-second limit: the 15th tick shows 45, and the 60th shows 0 and stops the recording.
     */
    private void updateRecordVoiceTime() {
        recordVoiceSecond++;
        recordVoiceTime.setText((60-recordVoiceSecond)+"");
        if (recordVoiceSecond>=60) {
            stopVoiceRecord();
        }
    }

    /**
     * Notes go under cdrt/rc on external storage, and the folder is created when missing. Each
     * file is named by the current time to the second, following yyyy-MM-dd_HH-mm-ss_voice.mp4.
     */
    private String getVoiceFilePath() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/cdrt/rc/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path + DateUtil.dateToStr(new Date(), "yyyy-MM-dd_HH-mm-ss")+"_voice.mp4";
    }

    /**
     * Non-null only while a note is playing, and the play button toggles playback on this field.
     */
    private MediaPlayer playMediaPlayer;
    private void playRecordVoice() {
        if (playMediaPlayer!=null) {
            stopPlayRecordView();
        } else {
            playMediaPlayer = new MediaPlayer();
            playMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayRecordView();
                }
            });
            // Any failure while setting up or starting playback releases the player through
            // stopPlayRecordView, so the next tap starts fresh.
            try {
                playMediaPlayer.setDataSource(voiceFilePath);
                playMediaPlayer .prepare();
                playMediaPlayer.start();
            } catch (Exception ex) {
                stopPlayRecordView();
                ex.printStackTrace();
            }
        }
    }

    /**
     * stop() can throw when the player never reached the prepared or started state, so it is
     * guarded; release and the null reset always follow.
     */
    private void stopPlayRecordView() {
        if (playMediaPlayer!=null) {
            try {
                playMediaPlayer.stop();
            } catch (Exception ex) {}
            playMediaPlayer.release();
            playMediaPlayer = null;
        }
    }
    /**
     * Any running timer is cancelled first, so only one ever ticks. A delay of 0 with a period of
     * 1000 ms gives a tick right away and then one every second.
     */
    private void startTime() {
        stopTime();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * Nulling timer is what makes the Handler ignore ticks already queued. The method does nothing
     * when no timer is running.
     */
    private void stopTime() {
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(task != null){
            task.cancel();
            task = null;
        }
    }
}
