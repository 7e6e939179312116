/*
 * Checks the rules applied to a push message. PushMessage.fromJson maps type and msgId to enums,
 * getInt reads bundle values with a fallback, and expiry is judged from createTime plus expires in
 * seconds. VoiceBroadcastPushMessageHandler decides whether to speak from a dead date, a per-type
 * preference and the silent-period preferences in SharedPreferencesUtil. Preferences saved in
 * voiceBroadcastSkips stay in force for the rest of that test, so the order of its steps matters.
 */
package direction.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import direction.framework.android.util.DateUtil;
import direction.framework.android.util.SharedPreferencesUtil;
import direction.vehicleroadcooperation.push.VoiceBroadcastPushMessageHandler;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    /**
     * Formats now plus that many seconds with the app's default pattern; negative values give past
     * times.
     */
    private static String time(long fromNowSeconds) {
        return DateUtil.dateToStr(new Date(System.currentTimeMillis() + fromNowSeconds * 1000), DateUtil.DEFAULT_PATTERN);
    }

    /**
     * createTime lies age seconds in the past. The bundle holds one numeric string and one
     * non-numeric string for the getInt cases.
     */
    private static PushMessage message(String type, String msgId, long age, int expires) throws Exception {
        return PushMessage.fromJson("{'type':'" + type + "','msg':'m','title':'t','content':'c','msgId':'" + msgId
                + "','createTime':'" + time(-age) + "','expires':" + expires + ",'data':null,'bundle':{'n':'12','bad':'12a'}}");
    }

    /** Unknown type and id fall back to UNKNOW; getInt falls back on absent and non-numeric values; expiry in seconds, long ones too. */
    @Test
    public void fromJsonTypesGetIntAndExpiry() throws Exception {
        // Created 120 s ago with a 60 s lifetime, so it has expired; the 600 s message below is
        // still live.
        PushMessage known = message("sendMessage", "transportStart", 120, 60);
        assertEquals(MsgType.SENDMESSAGE, known.getType());
        assertEquals(PushMsgId.TRANSPORT_START, known.getMsgId());
        PushMessage unknown = message("other", "other", 120, 600);
        assertEquals(MsgType.UNKNOW, unknown.getType());
        assertEquals(PushMsgId.UNKNOW, unknown.getMsgId());
        assertEquals(12, known.getInt("n", -1));
        assertEquals(-1, known.getInt("bad", -1));
        assertEquals(-1, known.getInt("none", -1));
        assertTrue(known.isExpirbes());
        assertFalse(unknown.isExpirbes());
        // 30 days is 2,592,000 s. In milliseconds that is 2,592,000,000, above Integer.MAX_VALUE,
        // so the message stays live only if the lifetime is not converted in int arithmetic.
        assertFalse(message("sendMessage", "x", 120, 30 * 24 * 3600).isExpirbes());
    }

    /**
     * The last spoken text is cleared first, so null means this call spoke nothing.
     */
    private static String spoken(String type, String deadDate) {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.clearLastSpokenText();
        new VoiceBroadcastPushMessageHandler().onMessage(type, deadDate, "m");
        return tts.getLastSpokenText();
    }

    /**
     * Newest entry under the handler's tag; it names the reason speech was skipped.
     */
    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("VoiceBroadcastPush");
        return logs.get(logs.size() - 1).msg;
    }

    /** The voice is skipped when expired, turned off for the type, or within the silent hours (same-day and across midnight, ends included). */
    @Test
    public void voiceBroadcastSkips() {
        // A dead date ten minutes ahead keeps every later call live, so only the preferences
        // decide.
        String live = time(600);
        assertEquals("m", spoken("sendMessage", live));
        // A dead date one minute past is refused and logged.
        assertNull(spoken("sendMessage", time(-60)));
        assertTrue(lastLog().startsWith("消息已过期"));
        // The per-type preference "false" mutes only sendMessage; type unknow still speaks.
        SharedPreferencesUtil.saveString("sendMessage", "false");
        assertNull(spoken("sendMessage", live));
        assertTrue(lastLog().startsWith("用户不接收该类型消息"));
        assertEquals("m", spoken("unknow", live));

        // Windows are built from the current hour. For h=14: "14-0" (across midnight), "13-14"
        // (ends now) and "0-13" (misses now). For h=0: "1-0", "0-1" and "1-23". Math.max keeps the
        // first window from becoming "0-0".
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String acrossMidnight = Math.max(h, 1) + "-0";
        String sameDayEndingNow = h == 0 ? "0-1" : (h - 1) + "-" + h;
        String sameDayElsewhere = h < 12 ? (h + 1) + "-23" : "0-" + (h - 1);
        // Silent times alone change nothing until the silentPeriod switch is "true".
        SharedPreferencesUtil.saveString("silentPeriodTimes", acrossMidnight);
        assertEquals("m", spoken("unknow", live));
        SharedPreferencesUtil.saveString("silentPeriod", "true");
        assertNull(spoken("unknow", live));
        assertTrue(lastLog().startsWith("当前处于静音期间"));
        // A window whose end is the current hour still silences, so the end hour counts as inside.
        SharedPreferencesUtil.saveString("silentPeriodTimes", sameDayEndingNow);
        assertNull(spoken("unknow", live));
        // A window that leaves out the current hour lets speech through again.
        SharedPreferencesUtil.saveString("silentPeriodTimes", sameDayElsewhere);
        assertEquals("m", spoken("unknow", live));
    }
}
