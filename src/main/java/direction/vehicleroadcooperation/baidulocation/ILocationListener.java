/*
 * Callback receiving a fix result: success flag, longitude, latitude, address.
 */
package direction.vehicleroadcooperation.baidulocation;

public  interface ILocationListener {
    public abstract  void onLocate(boolean isLocateSuccess, double lng, double lat, String address);
 }
