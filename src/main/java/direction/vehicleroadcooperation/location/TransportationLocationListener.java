/*
 * Receives location callbacks from the tracking service and reports each successful fix to the
 * server as a driver track. setData must be called first: it stores the init data that supplies
 * the entity id and points the shared service factory at the server URL from that data. Reporting
 * is throttled to one request at a time through a shared Disposable.
 */
package direction.vehicleroadcooperation.location;

import com.baidu.location.BDLocation;
import com.zalridex.basestone.rest.ServerResult;
import com.zalridex.basestone.rest.ServiceFactory;

import direction.vehicleroadcooperation.api.ApiService;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class TransportationLocationListener implements LocateServiceNotify.ILocationListener {


    private LocateInitData locateInitData;

    private Disposable trackReportDisposable = null;

    @Override
    public void setData(Object data) {
        locateInitData = (LocateInitData) data;
        // Changes the default base URL for every later create call on this factory, not only for
        // track reports.
        ServiceFactory.getDafault().setDefaultBaseUrl(locateInitData.getServerUrl());
    }

    @Override
    public void insertData() {
    }

    @Override
    public void onLocateSuccess(BDLocation bdLocation) {
        try {
            //上报轨迹
            reportTrace(bdLocation);
        } catch (Exception e) {
            // Clearing the field after a failed build lets the next fix try again instead of being
            // blocked.
            trackReportDisposable = null;
            e.printStackTrace();
        }
    }

    @Override
    public void onLocateFail(BDLocation bdLocation) {

    }

    /**
     * 上报轨迹
     */
    private void reportTrace(BDLocation bdLocation) {
        // A request that ended before subscribe returned leaves a disposed disposable behind.
        if (trackReportDisposable != null && !trackReportDisposable.isDisposed()) {
            // While a report is in flight, new fixes are dropped rather than queued.
            return;
        }
        DirverTrack dirverTrack = new DirverTrack();
        dirverTrack.setLatitude(bdLocation.getLatitude());
        dirverTrack.setLongitude(bdLocation.getLongitude());
        dirverTrack.setEntityId(locateInitData.getClientId());
        // There is no observeOn, so both callbacks run on an io thread and clear the field there;
        // the response body is ignored.
        trackReportDisposable = ServiceFactory.getDafault().create(ApiService.class)
                .insertDirverTrack(dirverTrack)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ServerResult<DirverTrack>>() {
                               @Override
                               public void accept(ServerResult<DirverTrack> dirverTrackServerResult) throws Exception {
                                   trackReportDisposable = null;
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                trackReportDisposable = null;
                            }
                        }
                );

    }


    /**
     * 停止定位
     */
    @Override
    public void onStopLocate() {

    }
}
