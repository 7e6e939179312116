/*
 * Presenter contract of paired subscribe and unsubscribe calls; both view bases call unsubscribe
 * on destroy.
 */
package com.zalridex.basestone;

public interface BasePresenter<T extends BaseView> {

    void subscribe();

    void unsubscribe();

}
