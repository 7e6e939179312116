/*
 * Intent action and extra keys shared by the code that starts or stops location tracking and the
 * services receiving those intents.
 */
package direction.vehicleroadcooperation.location;

/**
 * Description: <位置传输的Intent配置类><br>
 */

public class LtspIntent {
     public static final String ACTION_START_LOCATE = "ltsp.intent.action.START_LOCATE";
    public static final String ACTION_STOP_LOCATE = "ltsp.intent.action.STOP_LOCATE";
    public static final String EXTRA_LOCATEINIT = "patrol.intent.extra.LOCATE_INIT";
    public static final String EXTRA_LOCATION_LISTENER = "ltsp.intent.extra.LOCATION_LISTENER";
    public static final String EXTRA_DATA = "ltsp.intent.extra.DATA";
}
