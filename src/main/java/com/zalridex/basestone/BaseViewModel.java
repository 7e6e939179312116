/*
 * Observable base for view models, so that data-binding layouts can react to their change
 * notifications.
 */
package com.zalridex.basestone;

import android.databinding.BaseObservable;

public class BaseViewModel extends BaseObservable {

}
