/*
 * Handles each pass-through payload from the push SDK. It parses the JSON into a PushMessage and
 * works out the expiry time. It then posts the message on the default EventBus, shows a
 * notification and hands it to voice broadcasting, in that order. Any parse failure drops the
 * message before any of these steps run.
 */
package direction.push;

import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.TimeUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;

import direction.framework.android.util.DateUtil;
import direction.vehicleroadcooperation.push.VoiceBroadcastPushMessageHandler;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 接收个推透传的消息：发布到EventBus，显示通知，并语音播报
 */
public class GeTuiIntentService extends GTIntentService {
    private static final String TAG = "GeTuiIntentService";

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The payload bytes are decoded with the platform default charset.
        String payload = new String(msg.getPayload());
        PushMessage message;
        String deadDate;
        try {
            message = PushMessage.fromJson(payload);
            // 过期时间 = 创建时间 + expires秒
            JSONObject jobj = new JSONObject(payload);
            Date createTime = TimeUtils.string2Date(jobj.getString("createTime"));
            // The 1000L keeps the product in long arithmetic: expires of 3000000 gives 3000000000
            // ms, which would overflow an int.
            deadDate = DateUtil.dateToStr(new Date(createTime.getTime() + jobj.getInt("expires") * 1000L), DateUtil.DEFAULT_PATTERN);
        } catch (Exception e) {
            Log.e(TAG, "推送消息解析失败：" + payload, e);
            return;
        }
        EventBus.getDefault().post(message);
        String type = message.getType().getType();
        new SimpleNotification().notify(context, message.getTitle(), message.getContent(), type, message.get("id"));
        new VoiceBroadcastPushMessageHandler().onMessage(type, deadDate, message.getMsg());
    }
}
