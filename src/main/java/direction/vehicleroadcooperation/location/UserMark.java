/*
 * Bean registering one install: its entity id, the push client id and a phone number, each a
 * String with no checks, so fields never set stay null.
 */
package direction.vehicleroadcooperation.location;

/**
 * 终端登记：安装标识、推送客户端ID及手机号
 */
public class UserMark {

    private String entityId;
    private String clientId;
    private String phoneNumber;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
