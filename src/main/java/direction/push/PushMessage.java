/*
 * Holds one push message parsed from JSON. `fromJson` is the only way to build one, since the
 * constructor is private, and it fills every field from required keys before callers read them
 * through the getters. String parameters live in `bundle` and can be read as text or as integers.
 * The `data` payload stays a JSON value until `getData` maps it onto a class with Jackson. A
 * handler can mark the message with `abort`, and `isExpirbes` compares the creation time with the
 * lifetime in seconds.
 */
package direction.push;

import android.support.annotation.NonNull;

import com.blankj.utilcode.util.TimeUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息的基础类
 *
 */
public class PushMessage implements Serializable {

    /**
     * 普通
     */
    public static final int SHOW_WAY_NORMAL = 0;
    /**
     * 调到最前层
     */
    public static final int SHOW_WAY_BRING_TO_FRONT = 1;
    /**
     * 启动app
     */
    public static final int SHOW_WAY_START_APP = 2;

    private static final long serialVersionUID = 1L;
    /**
     * 消息类型
     */
    private MsgType type;
    private String msg;
    private String title, content;
    /**
     * 消息ID
     */
    private PushMsgId msgId;
    /**
     * 创建时间
     */
    private Date createTime;
    /**
     * 过期时间，以秒计
     */
    private int expires;
    /**
     * 消息体数据
     */
    private Object data;

    /**
     * 携带的参数
     */
    private HashMap<String, String> bundle = new HashMap<String, String>();
    /**
     * 显示方式
     */
    private int showWay = SHOW_WAY_NORMAL;

    /**
     * Set by `abort` and never cleared, so once true it stays true for this message.
     */
    private boolean abort;

    /**
     * Private so that instances come only from `fromJson`.
     */
    private PushMessage() {

    }

    public void put(String k, String v) {
        bundle.put(k, v);
    }

    public String get(String k) {
        return bundle.get(k);
    }

    /**
     * Returns the parameter parsed as an int, or `def` when the key is absent or the text is not a
     * number; for example "12" gives 12 and "12a" gives `def`.
     */
    public int getInt(String k, int def) {
        String v = null;
        try {
            v = bundle.get(k);
            if (v == null)
                return def;
            else {
                return Integer.parseInt(v);
            }
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @NonNull
    public MsgType getType() {
        return type;
    }

    public void setType(MsgType type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @NonNull
    public PushMsgId getMsgId() {
        return msgId;
    }

    public void setMsgId(PushMsgId msgId) {
        this.msgId = msgId;
    }

    public int getShowWay() {
        return showWay;
    }

    public void setShowWay(int showWay) {
        this.showWay = showWay;
    }

    /**
     * A `data` value that is not a `JSONObject`, such as a `JSONArray`, string or number from
     * `fromJson`, is returned as it is. Because the cast to T is unchecked, a mismatched type
     * fails only where the caller uses the result.
     */
    public <T> T getData(Class<T> clazz) {
        if (data == null)
            return null;
        if (data instanceof JSONObject) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(
                        DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES,
                        false);// 忽略尚未定义的字段
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                        false);// 忽略异常属性
                String str = data.toString();
                // The converted object replaces data, so later calls return it without parsing
                // again, whatever class they pass. If parsing fails, null is returned.
                data = mapper.readValue(str, clazz);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return (T) data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * The lifetime is in seconds, so it is turned into milliseconds with a long literal to keep
     * large values from overflowing int. For example, `expires` 60 means the message is expired
     * once more than 60000 ms have passed since `createTime`.
     */
    public boolean isExpirbes() {
        return System.currentTimeMillis() - createTime.getTime() > expires * 1000L;
    }

    public boolean isAbort() {
        return abort;
    }

    public void abort() {
        abort = true;
    }

    /**
     * Every key read here must be present with the right kind of value, or the matching get call
     * throws `JSONException` and no message is returned.
     */
    public static PushMessage fromJson(String json) throws JSONException {

        JSONObject jobj = new JSONObject(json);
        PushMessage pm = new PushMessage();

        MsgType type;
        type = MsgType.createMsgType(jobj.getString("type"));
        // A type string with no matching `MsgType` gives null, which becomes `UNKNOW`, so
        // `getType` does not return null for parsed messages.
        pm.type = type == null ? MsgType.UNKNOW : type;

        pm.msg = jobj.getString("msg");
        pm.title = jobj.getString("title");
        pm.content = jobj.getString("content");

        PushMsgId msgId = PushMsgId.findByValue(jobj.getString("msgId"));
        // Same fallback for the message id: an unrecognised value maps to `PushMsgId.UNKNOW`.
        pm.msgId = msgId == null ? PushMsgId.UNKNOW : msgId;
        pm.createTime = TimeUtils.string2Date(jobj.getString("createTime"));
        pm.expires = jobj.getInt("expires");
        // Kept as the raw JSON value; `getData` converts it later, once the target class is known.
        pm.data = jobj.get("data");

        //bundle
        HashMap<String, String> bundle = new HashMap<>();
        JSONObject bundleJobj = jobj.getJSONObject("bundle");
        Iterator<String> keys = bundleJobj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = bundleJobj.getString(key);
            bundle.put(key, value);
        }

        // The map read from the JSON replaces the default empty one, and `get`, `getInt` and `put`
        // then work on it.
        pm.bundle = bundle;


        return pm;

    }
}
