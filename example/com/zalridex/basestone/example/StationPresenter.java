/*
 * Presenter for the station screen. subscribe turns the shared synchronizer's events into
 * loading-dialog and text updates on the main thread. sync asks for confirmation, onClick starts
 * the Station sync, and check asks the server through ApiService whether station data exists.
 * Every subscription is added to the inherited disposable.
 */
package com.zalridex.basestone.example;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalridex.basestone.AbstractBasePresenter;
import com.zalridex.basestone.api.service.ApiService;
import com.zalridex.basestone.pub.datasync.TableDataSynchronizer;
import com.zalridex.basestone.pub.datasync.data.DataFeature;
import com.zalridex.basestone.pub.datasync.task.DataSyncEvent;
import com.zalridex.basestone.pub.datasync.task.DataSyncStatus;
import com.zalridex.basestone.rest.ResponseObserver;
import com.zalridex.basestone.rest.ResponseThrowable;
import com.zalridex.basestone.rest.ServiceFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class StationPresenter extends AbstractBasePresenter<StationActivity, StationViewModel>
        implements MaterialDialog.SingleButtonCallback {

    public StationPresenter(StationActivity view, StationViewModel viewModel) {
        super(view, viewModel);
    }

    /**
     * 同步进度显示在加载框中，全部停止后收起。
     */
    @Override
    public void subscribe() {
        // Events are observed on the main thread because they drive dialogs and the view model.
        disposable.add(TableDataSynchronizer.getInstance().getObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataSyncEvent>() {
                    @Override
                    public void accept(DataSyncEvent event) {
                        DataSyncStatus status = event.getStatus();
                        if (status == DataSyncStatus.STATUS_ALL_STOPED) {
                            view.hideLoading();
                        } else if (status == DataSyncStatus.STATUS_CHECKING || status == DataSyncStatus.STATUS_FETCHING) {
                            view.showLoading(event.getMsg());
                        } else {
                            // Any other status writes its message and count; for example, message
                            // m with count 2 gives "m 2".
                            viewModel.setText(event.getMsg() + " " + event.getCount());
                        }
                    }
                }));
    }

    public void sync() {
        // The presenter itself is the dialog callback, so the answer comes back through onClick.
        view.showQuestionDialog("是否同步站点数据？", this);
    }

    /**
     * 问题框的“确定”是 NEGATIVE。
     */
    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        // The same callback is handed to the error dialog in check, so NEGATIVE there also starts
        // a Station sync.
        if (which == DialogAction.NEGATIVE) {
            TableDataSynchronizer.getInstance().sync("Station");
        }
    }

    /**
     * 问服务端有没有站点数据。
     */
    public void check() {
        // The request carries a DataFeature whose group is Station, and genFeature is called after
        // the group is set.
        DataFeature feature = new DataFeature();
        feature.setGroup("Station");
        feature.genFeature();
        // The call runs on the io scheduler and answers on the main thread. join ties the observer
        // to the presenter's disposable.
        ServiceFactory.getDafault().create(ApiService.class).check(feature)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<DataFeature>() {
                    @Override
                    protected void onResult(DataFeature data) {
                        viewModel.setText(data.isNeedSync() ? "服务端有站点数据" : "服务端无站点数据");
                    }

                    @Override
                    protected void onError(@NonNull ResponseThrowable e) {
                        view.showMessageDialog(e.getMessage(), StationPresenter.this);
                    }
                }.join(disposable));
    }
}
