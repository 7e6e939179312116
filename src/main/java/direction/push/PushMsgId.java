/*
 * Lists the message ids a push can carry, each paired with the string used for it in the JSON, and
 * maps a string back to its constant.
 */
package direction.push;

public enum PushMsgId {

	COLLECT_RESULT("collectResult"),
	CAPTURE_ACTION("captureAction"),
	CAPTURE_RESULT("captureResult"),

	TRANSPORT_ROUTE_NEW("transportRouteNew"),
	TRANSPORT_ROUTE_UPDATE("transportRouteUpdate"),
	TRANSPORT_START("transportStart"),
	TRANSPORT_FINISH("transportFinish"),

	UNKNOW("unknow");

	private PushMsgId(String value) {
		this.value = value;
	}

	private String value;

	public String value() {
		return this.value;
	}

	/**
	 * Linear, case-sensitive search over all constants. A value with no match, including null,
	 * yields null, which `fromJson` turns into `UNKNOW`.
	 */
	public static PushMsgId findByValue(String value) {
		for (PushMsgId v : values())
			if (v.value.equals(value))
				return v;
		return null;
	}

}
