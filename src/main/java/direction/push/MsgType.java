/*
 * Maps the type string carried in a push message to an enum constant, and the constant back to its
 * string.
 */
package direction.push;

/**
 * 推送消息类型，type为消息中携带的字符串
 */
public enum MsgType {

    SENDMESSAGE("sendMessage"),

    UNKNOW("unknow");

    private String type;

    MsgType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * 未知的类型返回null
     */
    public static MsgType createMsgType(String type) {
        // Matching is exact and case-sensitive, so "SendMessage" or a null type matches nothing
        // and returns null.
        for (MsgType msgType : values()) {
            if (msgType.type.equals(type)) {
                return msgType;
            }
        }
        return null;
    }
}
