/*
 * Server-supplied location config carrying the interval between two position reports.
 */
package direction.vehicleroadcooperation.location;

public class TrackLocationConfig {

    /**
     * 两次位置上报的间隔
     */
    private int loactionPeroid;

    public int getLoactionPeroid() {
        return loactionPeroid;
    }

    public void setLoactionPeroid(int loactionPeroid) {
        this.loactionPeroid = loactionPeroid;
    }
}
