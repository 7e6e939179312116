/*
 * Bean for one reported position: an entity id plus latitude and longitude.
 */
package direction.vehicleroadcooperation.location;

/**
 * 上报的司机轨迹点
 */
public class DirverTrack {

    private String entityId;
    /**
     * Primitive doubles default to 0.0, so a point whose setters were never called reads as 0,0
     * rather than as missing.
     */
    private double latitude;
    private double longitude;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
