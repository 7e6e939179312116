/*
 * Serializable set of settings that a location run starts with, carried in a Bundle inside the
 * start Intent.
 */
package direction.vehicleroadcooperation.location;

import java.io.Serializable;

/**
 * 实时定位的初始化数据，随启动定位服务的Intent传递
 */
public class LocateInitData implements Serializable {
    /**
     * A fixed serialVersionUID keeps the serialized form readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 终端标识
     */
    private String clientId;
    /**
     * 定位间隔，毫秒
     */
    private int trackInterval;
    /**
     * 上报轨迹的服务地址
     */
    private String serverUrl;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * LocateService passes this straight to setScanSpan; when it was never set, it reads 0.
     */
    public int getTrackInterval() {
        return trackInterval;
    }

    public void setTrackInterval(int trackInterval) {
        this.trackInterval = trackInterval;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
