/*
 * Mutable bean for one driver road report. Every field is a String with a plain getter and setter,
 * so the caller supplies the codes and any field never set stays null.
 */
package direction.vehicleroadcooperation.api;

/**
 * 司机上报的道路事件，以json部分随图片、视频、语音一起上传
 * 方向：1上行，2下行；事故明细：1是，0否，null未选
 */
public class DriverReportEvent {

    private String description;
    /**
     * Kept as text rather than a number, so an unset direction stays null instead of reading as 0.
     */
    private String direction;
    private String haveLeak;
    /**
     * Free-form text with no format enforced here.
     */
    private String locationText;
    private String multipleVehicleCollision;
    /**
     * As a String the number keeps leading zeros and a leading plus sign.
     */
    private String phoneNumber;
    private String rearEnd;
    private String reportEntityId;
    private String rollover;
    private String tafficAccident;
    private String tafficJam;
    private String unilateralAccident;

    public String getDescription() {
        return description;
    }

    /**
     * Setters store exactly what they are given, with no trimming or checks. An empty string
     * therefore stays distinct from null, and codes outside the documented ones are accepted as
     * they are.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getHaveLeak() {
        return haveLeak;
    }

    public void setHaveLeak(String haveLeak) {
        this.haveLeak = haveLeak;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public String getMultipleVehicleCollision() {
        return multipleVehicleCollision;
    }

    public void setMultipleVehicleCollision(String multipleVehicleCollision) {
        this.multipleVehicleCollision = multipleVehicleCollision;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getRearEnd() {
        return rearEnd;
    }

    public void setRearEnd(String rearEnd) {
        this.rearEnd = rearEnd;
    }

    public String getReportEntityId() {
        return reportEntityId;
    }

    public void setReportEntityId(String reportEntityId) {
        this.reportEntityId = reportEntityId;
    }

    public String getRollover() {
        return rollover;
    }

    public void setRollover(String rollover) {
        this.rollover = rollover;
    }

    public String getTafficAccident() {
        return tafficAccident;
    }

    public void setTafficAccident(String tafficAccident) {
        this.tafficAccident = tafficAccident;
    }

    public String getTafficJam() {
        return tafficJam;
    }

    public void setTafficJam(String tafficJam) {
        this.tafficJam = tafficJam;
    }

    public String getUnilateralAccident() {
        return unilateralAccident;
    }

    public void setUnilateralAccident(String unilateralAccident) {
        this.unilateralAccident = unilateralAccident;
    }
}
