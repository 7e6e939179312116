/*
 * Filters an incoming push message and, if it passes, plays a ping sound and then speaks the text.
 * Messages are dropped when they have no deadline or an expired one, when the user config disables
 * that message type (enabled by default), or when the silent-period option is on and the current
 * hour falls in the configured range.
 */
package direction.vehicleroadcooperation.push;

import android.media.MediaPlayer;
import android.util.Log;

import direction.framework.android.tts.TTSUtil;
import direction.framework.android.util.AppUtil;
import direction.framework.android.util.DateUtil;
import direction.framework.android.util.EasyToast;
import direction.framework.android.util.PlayAudioUtil;
import direction.pub.userconfig.util.UserConfigUtil;
import direction.vehicleroadcooperation.R;

import java.util.Calendar;
import java.util.Date;

public class VoiceBroadcastPushMessageHandler {
    private final String tag = "VoiceBroadcastPush";

    public VoiceBroadcastPushMessageHandler() {
    }

    public void onMessage(final String msgType, String deadDate, final String msg) {
        Date dtDeadDate;
        if (deadDate == null || "".equals(deadDate.trim())) {
            return;
        }
        dtDeadDate = DateUtil.strToDate(deadDate);
        if (dtDeadDate.before(Calendar.getInstance().getTime())) {
            log("消息已过期：" + msgType + "@" + deadDate);
            return;
        }
        if (!UserConfigUtil.getUserConfig(msgType, "true").getBooleanValue()) {
            log("用户不接收该类型消息：" + msgType);
            return;
        }
        if (UserConfigUtil.getUserConfig("silentPeriod", "false").getBooleanValue()
                && isDuringMute()) {
            log("当前处于静音期间：" + UserConfigUtil.getUserConfig("silentPeriodTimes", "23-6"));
            return;
        }
        // Speech starts from either callback, so the text is still spoken if the ping fails;
        // returning true from onError marks the error handled, which keeps MediaPlayer from also
        // calling onCompletion and speaking twice.
        PlayAudioUtil.getInstance().play(R.raw.ping, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                TTSUtil.spakeWithOutPlayStatus(msg);
            }
        }, new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                TTSUtil.spakeWithOutPlayStatus(msg);
                return true;
            }
        });
    }

    /**
     * Reads an "H-H" hour range, default 23-6, and compares whole hours inclusively: 23-6 wraps
     * past midnight so hours 23 and 0 to 6 mute, 12-14 mutes hours 12 to 14, and equal ends such
     * as 8-8 mute all day.
     */
    private boolean isDuringMute() {
        String occurPeriod = UserConfigUtil.getUserConfig("silentPeriodTimes", "23-6").getParamValue();
        String[] times = occurPeriod.split("-");
        int start = Integer.parseInt(times[0]);
        int end = Integer.parseInt(times[1]);
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (start < end) {
            if (hour >= start && hour <= end) {
                return true;
            }
        } else if (start > end) {
            if (hour >= start || hour <= end) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    private void log(String msg) {
        if (AppUtil.isDevelop()) {
            EasyToast.showMsgShort(msg);
        }
        Log.i(tag, msg);
    }
}
