/*
 * Plain holder of one crash report's fields, read and written only through getters and setters. It
 * has no logic, so whatever fills it decides every value and its format.
 */
package com.zalridex.basestone.pub.log.error.data;

/**
 * 崩溃日志，由ErrorReportSender从ACRA的报告转换而来
 */
public class LogAppError {

    /**
     * Null until set; no id is generated here.
     */
    private String id;
    /**
     * Defaults to 0 when unset, while the string fields default to null, so a zero cannot be told
     * apart from a missing value.
     */
    private int versionCode;
    private String versionName;
    private String packageName;
    /**
     * Kept as text, with no date format enforced here.
     */
    private String crashDate;
    /**
     * Stack trace and logcat are whole text blocks with no length limit applied here.
     */
    private String stackTrace;
    private String logcat;
    private String customData;
    private String deviceId;
    private String androidVersion;
    private String brand;
    private String model;
    private String build;
    /**
     * Both memory sizes are longs defaulting to 0. Nothing relates them, so available is not
     * checked against total.
     */
    private long totalMemSize;
    private long availableMemSize;
    /**
     * Build config, initial configuration, display, device features and environment are opaque
     * strings stored as given.
     */
    private String buildConfig;
    private String initialConfiguration;
    private String display;
    private String appStartDate;
    private String dumpsysMeminfo;
    /**
     * Defaults to false when never set.
     */
    private boolean silent;
    private String installationId;
    private String deviceFeatures;
    private String environment;

    public String getId() {
        return id;
    }

    /**
     * Setters store the argument as given, with no check; null is accepted for every object field.
     */
    public void setId(String id) {
        this.id = id;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCrashDate() {
        return crashDate;
    }

    public void setCrashDate(String crashDate) {
        this.crashDate = crashDate;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public String getLogcat() {
        return logcat;
    }

    public void setLogcat(String logcat) {
        this.logcat = logcat;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public long getTotalMemSize() {
        return totalMemSize;
    }

    public void setTotalMemSize(long totalMemSize) {
        this.totalMemSize = totalMemSize;
    }

    public long getAvailableMemSize() {
        return availableMemSize;
    }

    public void setAvailableMemSize(long availableMemSize) {
        this.availableMemSize = availableMemSize;
    }

    public String getBuildConfig() {
        return buildConfig;
    }

    public void setBuildConfig(String buildConfig) {
        this.buildConfig = buildConfig;
    }

    public String getInitialConfiguration() {
        return initialConfiguration;
    }

    public void setInitialConfiguration(String initialConfiguration) {
        this.initialConfiguration = initialConfiguration;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getAppStartDate() {
        return appStartDate;
    }

    public void setAppStartDate(String appStartDate) {
        this.appStartDate = appStartDate;
    }

    public String getDumpsysMeminfo() {
        return dumpsysMeminfo;
    }

    public void setDumpsysMeminfo(String dumpsysMeminfo) {
        this.dumpsysMeminfo = dumpsysMeminfo;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public String getInstallationId() {
        return installationId;
    }

    public void setInstallationId(String installationId) {
        this.installationId = installationId;
    }

    public String getDeviceFeatures() {
        return deviceFeatures;
    }

    public void setDeviceFeatures(String deviceFeatures) {
        this.deviceFeatures = deviceFeatures;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }
}
