/*
 * Builds the one application-wide contact that holds the server address, taking protocol, host and
 * server name from fixed values or, in develop builds, from properties, and registers it as the
 * default contact. init must run before getInstance, which otherwise returns null; later init
 * calls keep the first instance.
 */
package direction.vehicleroadcooperation.api;

import com.zalridex.basestone.context.AppContact;

import direction.framework.android.util.PropertieUtils;

/**
 * Description: <应用契约信息><br>
 */

public class LtspContact extends AppContact {
    private static final String API_BASE_PATH = "/services/rest/api/v1/";
    private static final String PICTURES_BASE_PATH = "/p";
    private static LtspContact instance;

    private String pictureBaseUrl;

    private String pictureDir;

    /**
     * True only when both the isdevelop and simulateCoord properties read "true"; set as a side
     * effect of init.
     */
    public static boolean isSimulateCoord = false;

    public static synchronized LtspContact getInstance() {
        return instance;
    }

    public static void init() {
        if (instance == null) {
            instance = initContact();
            setDefaultContact(instance);
        }
    }

    public String getPictureDir() {
        return pictureDir;
    }

    public String getPictureBaseUrl() {
        return pictureBaseUrl;
    }

    private static LtspContact initContact() {
        LtspContact contact = new LtspContact();

        contact.setProtocol("http");
        PropertieUtils propertieUtils = new PropertieUtils();
        boolean isDevelop = propertieUtils.getPropertie("isdevelop", "false").trim().equals("true");
        isSimulateCoord = isDevelop ? propertieUtils.getPropertie("simulateCoord", "false").trim().equals("true") : false;
        contact.setHost(
                isDevelop ?
                        propertieUtils.getPropertie("host", "vehicle-server.example:2011")
                        : "vehicle-server.example:2011");
        contact.setServer("VehicleRoadCooperationServer");
        contact.setApiBaseUrl(contact.getServerUrl() + API_BASE_PATH);
        return contact;
    }

    @Override
    public String getServerUrl() {
        return getProtocol() + "://" + getHost() + "/" + getServer();
    }


}
