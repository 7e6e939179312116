package direction.push;

import com.igexin.sdk.PushService;

/**
 * 个推的推送服务，推送SDK以此服务初始化
 */
public class GeTuiPushService extends PushService {
}
