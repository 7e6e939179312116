package io.dcloud.application;

import android.app.Application;

/**
 * Stand-in for the DCloud web runtime's application class (host program, not rebuilt): a plain
 * Application the app's own application extends.
 */
public class DCloudApplication extends Application {
}
