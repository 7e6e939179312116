/*
 * Base observer for calls that return a ServerResult. Each item is unwrapped: a successful
 * result's data goes to onResult, and a failed result or a stream error goes to
 * onError(ResponseThrowable). It keeps the upstream Disposable for dispose and isDisposed, and
 * also adds it to the DisposableContainer given by join, which separate takes out again when the
 * stream ends.
 */
package com.zalridex.basestone.rest;

import com.blankj.utilcode.util.LogUtils;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.EndConsumerHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 扩展的Observer
 * 在实现添加自定义的观察者时，请使用此基类，不要再次实现Observable
 * */
public abstract class ResponseObserver<T> implements Observer, Disposable {
    private final static String TAG="ResponseObserver";
    private AtomicReference<Disposable> disposable=new AtomicReference<>();
    /**
     * 观察事件的标识,便于区分
     */
    private String name;

    private  DisposableContainer disposableContainer;

    /**
     * The default name is the stack frame just above this constructor, usually the subclass
     * constructor that called it, followed by the current thread name.
     */
    public ResponseObserver(){
        //默认监听名称
        name=new Throwable().getStackTrace()[1] + "@" + Thread.currentThread().getName();
    }

    public ResponseObserver(String name){
        this.name=name;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        // setOnce rejects a second Disposable, so only the first is stored and added to the group;
        // join has to be called before subscribing or nothing is added.
        if (EndConsumerHelper.setOnce(this.disposable, d, getClass()) && disposableContainer!=null) {
            disposableContainer.add(d);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onNext(@NonNull Object o) {
        ServerResult<T> serverResult;
        //将内容转换为ServerResult
        try {
            serverResult = (ServerResult<T>) o;
        } catch (ClassCastException e) {
            LogUtils.e(TAG,name+e);
            // This call and the server-error call below resolve to the abstract ResponseThrowable
            // overload, so they skip the final onError(Throwable) and its separate step.
            this.onError(new ResponseThrowable(e,e.getMessage(),ResponseThrowable.OTHER_ERROR));
            return;
        }
        if (serverResult.isOk()) {
            //如果成功向下层转发
            this.onResult(serverResult.getData());
        } else {
            //否则调用异常
            this.onError(
                    new ResponseThrowable(null, serverResult.getMsg(), ResponseThrowable.SERVER_ERROR, serverResult.getCode()));
        }
    }

    /**
     * 运行中的结果
     * */
    protected abstract void onResult(T data);

    @Override
    public final void onError(@NonNull Throwable e) {
        // parse has no branch for ResponseThrowable, so one arriving here is wrapped again with
        // type UNKNOWN.
        this.onError( ResponseThrowable.parse(e));
        this.separate();
    }

    /**
     * 异常
     * */
    protected abstract void onError(@NonNull ResponseThrowable e);


    /**
     * 在接收完成情况下，子类覆写该方法实现处理
     * */
    @Override
    public void onComplete() {
        // A subclass that overrides onComplete has to call super, or the Disposable stays in the
        // joined container.
        this.separate();
    }

    @Override
    public final boolean isDisposed() {
        return this.disposable.get()== DisposableHelper.DISPOSED;
    }

    @Override
    public final void dispose() {
        DisposableHelper.dispose(this.disposable);
    }

    /**
     * 加入到组容器下进行统一停止
     * */
    public ResponseObserver<T> join(DisposableContainer group){
        this.disposableContainer=group;
        return this;
    }
    /**
     * delete takes the Disposable out of the container without disposing it; clearing the field
     * turns a second terminal event into a no-op.
     */
    private synchronized void separate(){

        if(this.disposableContainer != null) {
            Disposable d = this.disposable.get();
            if (d != null) {
                //移除回收器
                this.disposableContainer.delete(d);
            }
            this.disposableContainer=null;
        }

    }

}
