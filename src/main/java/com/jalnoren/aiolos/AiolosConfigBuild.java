/*
 * Holds the app's settings as a fluent builder: each setter stores one value and returns this, so
 * calls can be chained. Tracker and HeaderUtil read the built object through
 * Config.getConfigBuild. Tracker.init copies platform into Config once, so a later setPlatform has
 * no effect on headers. platform2, productID and projectID are read afresh for every header.
 */
package com.jalnoren.aiolos;

/**
 * The SDK's configuration, built by the app before startup.
 */
public class AiolosConfigBuild {

    /**
     * The headers take appKey and channel from Config.appKey and Config.channel, not from these
     * fields.
     */
    private String appKey;
    private String channel;
    private String platform;
    private String platform2;
    private String productID;
    private String projectID;
    private String serverUrl;
    private boolean debug;
    /**
     * Defaults to true, so an app that never calls setEnableToInit keeps init enabled.
     */
    private boolean enableToInit = true;
    /**
     * Tracker.init reads this flag. False registers the SDK's own activity lifecycle callbacks;
     * true leaves them unregistered.
     */
    private boolean lifeCycleFromApp;

    public String getAppKey() {
        return appKey;
    }

    public AiolosConfigBuild setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public AiolosConfigBuild setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getPlatform() {
        return platform;
    }

    public AiolosConfigBuild setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    public String getPlatform2() {
        return platform2;
    }

    public AiolosConfigBuild setPlatform2(String platform2) {
        this.platform2 = platform2;
        return this;
    }

    public String getProductID() {
        return productID;
    }

    public AiolosConfigBuild setProductID(String productID) {
        this.productID = productID;
        return this;
    }

    public String getProjectID() {
        return projectID;
    }

    public AiolosConfigBuild setProjectID(String projectID) {
        this.projectID = projectID;
        return this;
    }

    /**
     * The analytics server, e.g. http://localhost:8765
     */
    public String getServerUrl() {
        return serverUrl;
    }

    public AiolosConfigBuild setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public AiolosConfigBuild setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * False keeps the device ids and headers from the app ("" or null).
     */
    public boolean isEnableToInit() {
        return enableToInit;
    }

    public AiolosConfigBuild setEnableToInit(boolean enableToInit) {
        this.enableToInit = enableToInit;
        return this;
    }

    /**
     * True when the app reports its lifecycle through Aiolos.onCreate()...onDestroy(); false when
     * the SDK follows the activities itself.
     */
    public boolean isLifeCycleFromApp() {
        return lifeCycleFromApp;
    }

    public AiolosConfigBuild setLifeCycleFromApp(boolean lifeCycleFromApp) {
        this.lifeCycleFromApp = lifeCycleFromApp;
        return this;
    }
}
