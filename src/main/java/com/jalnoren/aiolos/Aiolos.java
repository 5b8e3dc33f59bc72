/*
 * Acts as the single public entry point of an analytics SDK. A process-wide singleton validates an
 * AiolosConfigBuild in startup, copies the key, channel and debug flag into the static Config, and
 * starts the native key code, DataStore, DeviceInitStore and Tracker in that order. Only after all
 * of these steps does it mark itself initialized. Most public methods first check that flag; the
 * data-collecting ones also require canICollectData and, for events, the event-id filter. They
 * then forward to Tracker or another manager, or return a default such as an empty string, 0, -1,
 * false or null. Three filter arrays, settable only after startup, drop whole channels, single
 * event ids or single tcs values on every later call.
 */
package com.jalnoren.aiolos;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.jalnoren.aiolos.data.DataStore;
import com.jalnoren.aiolos.data.DeviceInitStore;
import com.jalnoren.aiolos.header.HeaderUtil;
import com.jalnoren.aiolos.interfaces.ICreateNewSessionIdCallback;
import com.jalnoren.aiolos.interfaces.IGetAppLastUseDurationListener;
import com.jalnoren.aiolos.interfaces.IOnExitListener;
import com.jalnoren.aiolos.interfaces.Task;
import com.jalnoren.aiolos.push.MarkManager;
import com.jalnoren.aiolos.push.PushManager;
import com.jalnoren.aiolos.util.ContextUtil;
import com.jalnoren.aiolos.util.DeviceInfo;
import com.jalnoren.aiolos.util.LogUtil2;
import com.jalnoren.aiolos.util.ProcessUtil;
import com.jalnoren.aiolos.util.ThreadUtil;
import com.jalnoren.aiolos.util.TimeUtil;

import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Eager singleton that holds the only copy of the init flag and the three filter arrays, so every
 * caller shares them. The rest of the state is in the static Config.
 */
public class Aiolos {

    public interface AiolosConst {
        /**
         * 事件参数不限制长度
         */
        int EVENT_ARG_IS_NO_LIMIT_ON_LENGTH = -1;
    }

    /**
     * 性别
     */
    public interface Sex {
        int BOY = 1; //男
        int GIRL = 2; //女

    }

    /**
     * 设备类型
     */
    public interface DeviceType {
        /**
         * Device types are numeric strings, while Sex, PayType and AccountType use ints.
         */
        String PHONE = "1"; //手机
        String PAD = "2";//平板
        String TV = "3";//电视
        String SPEAKERS = "6";//音箱
    }

    /**
     * These values are numeric strings because isErrorConfig rejects a platform that does not
     * parse to a positive int. Each value here, for example "11" or "60", passes that check.
     */
    public interface Platform {
        String ANDROID_PHONE = "11"; // 手机
        String ANDROID_PAD = "12"; //平板
        String SPEAKERS = "50"; //音箱
        String GOOGLE = "60"; //GooglePlay
    }

    /**
     * The same positive-int rule applies to getPlatform2, and "2", "10" and "3" all satisfy
     * isErrorParameter.
     */
    public interface Platform2 {
        String ANDROID = "2"; // android 版本
        String SPEAKERS = "10";//音箱版
        String GOOGLE = "3";  //GooglePlay
    }

    /**
     * 付费类型
     */
    public interface PayType {
        /**
         * These are the same 1, 2 and 3 codes listed for CS.PAY_TYPE.
         */
        int WECHAT = 1;
        int ZIFUBAO = 2;
        int OTHER = 3; //其他
    }

    /**
     * 可以收集数据的标记：
     * 1、该渠道是否上传数据
     * 2、AppKey是否配置
     *
     * @return
     */
    private boolean canICollectData() {
        // Evaluated afresh on every data call, so it follows the current channel filter. Before
        // startup appKey is null and the result is false. After setChannelsForNoCollectData lists
        // a prefix of the channel, it turns false even though isInited stays true, and the guarded
        // event calls return without logging anything.
        return isChannelUploadData() && (appKey != null && !"".equals(appKey));
    }

    /**
     * 配置文件提供的appKey
     */
    private String appKey;

    /**
     * 配置文件提供的channel
     */
    private String channel;

    /**
     * Filled lazily in startup from ContextUtil when still null. Once set, it is kept for later
     * startup attempts and for the delayed library check.
     */
    private Application context;

    /**
     * Set to true only at the end of a successful startup and never cleared in this class. A
     * second startup therefore returns early, and every isInited-guarded method is a no-op until
     * the first success.
     */
    private boolean isInited;

    //控制是否继续收集数据的开关
    private String[] channelsForNoCollect;
    // 控制是否记录某个EventId
    private String[] eventIdsForNoCollect;
    // 控制是否记录某个trackProperty
    private String[] propertiesForNoCollect;

    /**
     * 初始化出错返回true
     */
    @SuppressWarnings("squid:S3776")
    private boolean isErrorConfig(AiolosConfigBuild configBuild) {
        // The checks run in order and stop at the first failure, so each call logs one error. A
        // true result makes startup return before appKey, channel or Config are written. The key
        // and channel tests use TextUtils.isEmpty, so a value made only of spaces passes here but
        // becomes empty after the trim in startup.
        if (configBuild == null) {
            LogUtil2.error(context, "configBuild不能为空");
            return true;
        }
        if (TextUtils.isEmpty(configBuild.getAppKey())) {
            LogUtil2.error(context, "经分key不能为空");
            return true;
        }
        if (TextUtils.isEmpty(configBuild.getChannel())) {
            LogUtil2.error(context, "渠道channel不能为空");
            return true;
        }
        // Each of the four numeric fields must parse as an int above zero; see isErrorParameter
        // for the failing cases.
        if (isErrorParameter(configBuild.getPlatform())) {
            LogUtil2.error(context, "Platform获取异常");
            return true;
        }
        if (isErrorParameter(configBuild.getPlatform2())) {
            LogUtil2.error(context, "Platform2获取异常");
            return true;
        }
        if (isErrorParameter(configBuild.getProductID())) {
            LogUtil2.error(context, "ProductID获取异常");
            return true;
        }
        if (isErrorParameter(configBuild.getProjectID())) {
            LogUtil2.error(context, "ProjectID获取异常");
            return true;
        }
        return false;
    }

    /**
     * 判断参数是否获取异常
     *
     * @param parameter
     */
    private boolean isErrorParameter(String parameter) {
        // A true result means the parameter is invalid. Null or "" fails the isEmpty test and
        // returns true without parsing. "11" parses to 11 and gives false. "0" and "-5" parse but
        // are not above zero, so they give true. "12a" or " 11" make parseInt throw
        // NumberFormatException, which is caught and also gives true.
        try {
            return !(!TextUtils.isEmpty(parameter) && Integer.parseInt(parameter) > 0);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * 判断该channel是否需要上传数据
     *
     * @return
     */
    private boolean isChannelUploadData() {
        // A null or empty filter lets every channel through.
        if (channelsForNoCollect == null || channelsForNoCollect.length <= 0) {
            return true;
        }
        for (String channelFN : channelsForNoCollect) {
            // Each non-null entry is trimmed and compared as a prefix, so an entry "abc" blocks
            // the channels "abc" and "abc_01". The first match decides the result.
            if (channelFN != null && channel != null && channel.startsWith(channelFN.trim())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断eventId是否需要上传数据
     *
     * @param eventId
     * @return
     */
    private boolean isEventidUploadData(String eventId) {
        // With no filter set, every event id is collected.
        if (eventIdsForNoCollect == null || eventIdsForNoCollect.length <= 0) {
            return true;
        }
        for (String eventIdFN : eventIdsForNoCollect) {
            // Unlike the channel filter, this is an exact, case-sensitive comparison without
            // trimming. A null eventId never matches, so it is let through to Tracker.
            if (eventIdFN != null && eventId != null && eventId.equals(eventIdFN)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 判断SDK是否已初始化，未初始化时打印日志
     *
     * @param methodName 调用方法的描述
     */
    private boolean isInited(String methodName) {
        // On rejection it logs the caller's label, which is why callers pass a descriptive string.
        // Callers build that string with concatenation even when the check passes.
        if (isInited) {
            return true;
        }
        LogUtil2.info(methodName + ",SDK未初始化成功！！！");
        return false;
    }

    /**
     * 判断trackProperty是否需要上传数据
     *
     * @param property
     * @return
     */
    private boolean isTrackPropertyUploadData(String property) {
        // Uses the same exact-match rule as the event filter. It is applied only to the tcs value
        // that the map forms of startTrack take from their map.
        if (propertiesForNoCollect == null || propertiesForNoCollect.length <= 0) {
            return true;
        }
        for (String propertyFN : propertiesForNoCollect) {
            if (propertyFN != null && property != null && property.equals(propertyFN)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 延迟检查so库是否已加载，未加载时再次加载
     */
    private void loadSoAgain(final Context context) {
        // Called once per successful startup. ThreadUtil runs the check one second later, so the
        // scan sees libraries that loaded during init.
        LogUtil2.info("load so");
        ThreadUtil.postDelayed(new Task() {
            @Override
            public void run() {
                // Scans the names of the libraries the process has loaded. A name containing the
                // SQLCipher library marks it present; otherwise a name containing the SDK's native
                // library marks that one.
                List<String> libraries = ProcessUtil.getLoadedLibraries();
                boolean hasNativeLib = false;
                boolean hasSqlCipher = false;
                for (int index = 0; index < libraries.size(); index++) {
                    if (libraries.get(index).contains("libsqlcipher.so")) {
                        hasSqlCipher = true;
                    } else if (libraries.get(index).contains("libaiolos-native-lib.so")) {
                        hasNativeLib = true;
                    }
                }
                // If the native library was not found in the list, CodeKey loads it again.
                if (!hasNativeLib) {
                    CodeKey.loadLibrary();
                    LogUtil2.debug("load so CodeKey");
                }
                // SQLCipher's native libraries are loaded again only when neither the library list
                // nor DataStore reports them as loaded. This avoids a second loadLibs once
                // DataStore has done it.
                if (!hasSqlCipher && !DataStore.getInstance().isLibraryLoaded()) {
                    SQLiteDatabase.loadLibs(context);
                    LogUtil2.info("load so SqlCipherSo");
                }
                LogUtil2.info("load so 2");
            }
        }, 1000L);
    }

    //单例模式
    private Aiolos() {

    }

    /**
     * Built when the class loads, so getInstance always returns this same non-null object.
     */
    private static final Aiolos INSTANCE = new Aiolos();

    public static synchronized Aiolos getInstance() {
        return INSTANCE;
    }

    /**
     * 是否处于debug模式
     */
    public boolean isDebug() {
        // Reads the static Config flag, which startup overwrites from the config build.
        return Config.debug;
    }

    /**
     * 设置debug模式
     */
    public void setDebug(boolean isDebug) {
        // Writes only the static flag. startup calls this too, so a value set before startup is
        // replaced by configBuild.isDebug().
        Config.debug = isDebug;
    }

    /**
     * 主动查询当前时间
     *
     * @return 当前的时间戳
     */
    public long getTimeStamp() {
        // Returns 0 before startup, so a 0 from here means the SDK is not initialized.
        if (!isInited("getTimeStamp")) {
            return 0L;
        }
        return TimeUtil.getTimeStamp();
    }

    /**
     * 已废弃，仅打印提示，请使用startup(AiolosConfigBuild config)
     */
    @Deprecated
    public void startup(Application context, String appKey, String channel) {
        // The arguments are ignored; this only logs an error and initializes nothing.
        LogUtil2.error(ContextUtil.getApplication(), "该方法以废弃，使用startup(AiolosConfigBuild config)进行SDK初始化");
    }

    /**
     * 初始化方法，不会抛出异常
     *
     * @param configBuild 配置文件
     * @see AiolosConfigBuild
     */
    public void startup(AiolosConfigBuild configBuild) {
        //防止重复添加,并且在子进程中不进行初始化操作
        if (isInited) {
            // Returns without touching any state once initialized, so repeated calls do no harm
            // and cannot swap in a different config.
            LogUtil2.info("sdk已初始化");
            return;
        }
        LogUtil2.info("SDK startup");
        LogUtil2.info("11.0.3.33");
        // Falls back to ContextUtil's application. If that is also null, startup stops before the
        // config is read.
        if (context == null) {
            context = ContextUtil.getApplication();
        }
        if (context == null) {
            LogUtil2.info("context不能为空");
            return;
        }
        // Only the main process initializes. Other processes keep isInited false, so every guarded
        // call there does nothing.
        if (!ProcessUtil.isMainProcess(context)) {
            LogUtil2.info("非主进程，不进行初始化");
            return;
        }
        //校验配置文件，发生异常直接return
        if (isErrorConfig(configBuild)) {
            return;
        }
        //设置debug模式
        setDebug(configBuild.isDebug());
        //获取appKey
        appKey = Config.appKey = configBuild.getAppKey().trim();
        //获取渠道号
        channel = Config.channel = configBuild.getChannel().trim();
        //判断该渠道数据是否需要收集
        if (canICollectData()) {
            // Reached only if the trimmed key is non-empty and the channel is not filtered; the
            // filter is still null on the first run, so in practice only the key decides. appKey,
            // channel and the debug flag are already written even when this branch is skipped, and
            // isInited stays false, so a later startup can retry.
            LogUtil2.debug("startup 111");
            // Order matters here. Config.configBuild is assigned before Tracker.init, so it is in
            // place when the tracker starts and when the getters below call getConfigBuild.
            // isInited is set only after every init call returns.
            CodeKey.init();
            DataStore.getInstance().init(this.context);
            DeviceInitStore.getInstance().init(this.context);
            Config.configBuild = configBuild;
            Tracker.getInstance().init(this.context);
            // From here on, the guarded public methods forward to Tracker.
            isInited = true;

            //若so库没有加载成功，再次执行load so操作
            loadSoAgain(this.context);
            LogUtil2.debug("startup 222");
        }
    }

    /**
     * 设置渠道配置，过滤部分渠道，配置的渠道不收集统计数据
     *
     * @param channelsForNoCollect 要过滤的渠道列表
     */
    public void setChannelsForNoCollectData(String[] channelsForNoCollect) {
        // Filters can only be set after startup. canICollectData reads this array on every call,
        // so a matching prefix turns off collection for all later calls without undoing init.
        if (!isInited("setChannelsForNoCollectData")) {
            return;
        }
        // Stores the caller's array itself, so later edits to that array also change the filter.
        this.channelsForNoCollect = channelsForNoCollect;
    }

    /**
     * 设置不收集的eventId
     *
     * @param eventIdsForNoCollect 不收集的eventId列表
     */
    public void setEventidForNoCollectData(final String[] eventIdsForNoCollect) {
        if (!isInited("setEventidForNoCollectData")) {
            return;
        }
        // Replaces any earlier list. A null or empty array collects every event again, as
        // setEventidKeepCollectData does.
        this.eventIdsForNoCollect = eventIdsForNoCollect;
    }

    /**
     * 清空不收集的eventId，恢复收集所有eventId
     */
    public void setEventidKeepCollectData() {
        if (!isInited("setEventidKeepCollectData")) {
            return;
        }
        this.eventIdsForNoCollect = null;
    }

    /**
     * 设置不收集的trackProperty
     *
     * @param propertiesForNoCollect 不收集的trackProperty列表
     */
    public void setTrackPropertyForNoCollectData(final String[] propertiesForNoCollect) {
        if (!isInited("setTrackPropertyForNoCollectData")) {
            return;
        }
        // Only the tcs value inside the startTrack maps is tested against this list.
        this.propertiesForNoCollect = propertiesForNoCollect;
    }

    /**
     * 清空不收集的trackProperty，恢复收集所有trackProperty
     */
    public void setTrackPropertyKeepCollectData() {
        if (!isInited("setTrackPropertyKeepCollectData")) {
            return;
        }
        this.propertiesForNoCollect = null;
    }

    /**
     * 设置是否允许广告跟踪
     * 该方法需要在startup()方法调用后使用
     *
     * @param allowAdTracking 是否允许基于广告跟踪投放
     */
    public void setAllowAdTracking(boolean allowAdTracking) {
        if (!isInited("setAllowAdTracking")) {
            return;
        }
        // Stored in the static Config and ignored when called before startup.
        Config.allowAdTracking = allowAdTracking;
    }

    /**
     * 设置是否主动捕捉异常
     * 该方法需要在startup()方法调用后使用
     *
     * @param handleException true主动捕获代码异常，false不主动捕获异常
     */
    public void setHandleException(boolean handleException) {
        if (!isInited("setHandleException")) {
            return;
        }
        Config.handleException = handleException;
    }

    /**
     * 设置平台
     * 该方法需要在startup()方法调用后使用
     *
     * @param platform 平台
     */
    public void setPlatform(String platform) {
        if (!isInited("setPlatform")) {
            return;
        }
        // Overwrites Config.platform without the positive-number check that startup applies to the
        // config build's platform.
        Config.platform = platform;
    }

    /**
     * 设置用户标签
     *
     * @param tagKey   标签名称
     * @param tagValue 标签值
     */
    public void setUserTagParams(String tagKey, String tagValue) {
        if (!isInited("setUserTagParams,tag,value")) {
            return;
        }
        // Unlike setTag, only init is checked, so user tags are forwarded even when
        // canICollectData is false. The map overload, updateUserTag and loginAction follow the
        // same rule.
        Tracker.getInstance().setUserTagParams(tagKey, tagValue);
    }

    /**
     * 设置用户标签
     * 该方法需要在startup()方法调用后使用
     *
     * @param userTagMap 用户标签
     */
    public void setUserTagParams(Map<String, String> userTagMap) {
        if (!isInited("setUserTagParams,map")) {
            return;
        }
        Tracker.getInstance().setUserTagParams(userTagMap);
    }

    /**
     * 更新会员信息
     */
    public void updateUserTag(long timeStamp, String uct, Map<String, String> other) {
        if (!isInited("updateUserTag")) {
            return;
        }
        Tracker.getInstance().updateUserTag(timeStamp, uct, other);
    }

    /**
     * 登录上报
     */
    public void loginAction(long timeStamp, String uco, int uct, long pat, long ret) {
        if (!isInited("loginAction")) {
            return;
        }
        Tracker.getInstance().loginAction(timeStamp, uco, uct, pat, ret);
    }

    /**
     * 功能模块自定义标签设置
     *
     * @param tagKey   参数名称
     * @param tagValue 参数值
     */
    public void setTag(String tagKey, String tagValue) {
        // canICollectData is tested first, so when collection is off, the isInited log line is not
        // written.
        if (canICollectData() && isInited("setTag")) {
            Tracker.getInstance().setTag(tagKey, tagValue);
        }
    }

    /**
     * 设置AB实验结果
     *
     * @param expId      实验ID
     * @param branchName 分支名称
     */
    public void setTofKey(String expId, String branchName) {
        if (canICollectData() && isInited("setTofKey")) {
            Tracker.getInstance().setTofKey(expId, branchName);
        }
    }

    public void requestABTest(String key, String value) {
        if (isInited("requestABTest")) {
            // The boolean passed to Tracker selects the new A/B variant. It is false here and true
            // in requestABTestNew; the getters below use the same flag.
            Tracker.getInstance().requestABTest(key, value, false);
        }
    }

    public void requestABTestNew(String key, String value) {
        if (isInited("requestABTestNew")) {
            Tracker.getInstance().requestABTest(key, value, true);
        }
    }

    public String getABTestResult(String key, String value) {
        if (!isInited("getABTestResult")) {
            // An empty string is returned before startup.
            return "";
        }
        return Tracker.getInstance().getABTestResult(key, value, false);
    }

    public String getABTestResultNew(String key, String value) {
        if (!isInited("getABTestResultNew")) {
            return "";
        }
        return Tracker.getInstance().getABTestResult(key, value, true);
    }

    public boolean isABTestNeedReportNew(String key, String value) {
        if (!isInited("isABTestNeedReportNew")) {
            return false;
        }
        // Gives false before startup, so a caller that skips reporting on false also skips it when
        // the SDK is not initialized.
        return Tracker.getInstance().isABTestNeedReport(key, value, true);
    }


    //Cs相关的数据
    public interface CS {
        /**
         * 注册时间
         */
        String REGIST_TIME = "ret";
        /**
         * 是否付款
         */
        String PAID = "pay";
        /**
         * 用户标签
         */
        String USER_TAG = "tag";
        /**
         * 用户id
         */
        String ACCOUNT = "uco";
        /**
         * These keys are short codes passed to setCS as they are. ACCOUNT_TYPE and USER_ACT share
         * the value "uct", so setCS with either constant writes the same key.
         */
        String ACCOUNT_POWER = "pow";
        /**
         * 账户类型
         */
        String ACCOUNT_TYPE = "uct";
        /**
         * 付费方式   1 微信 2 支付宝 3 其他
         */
        String PAY_TYPE = "pap";
        /**
         * 付费时间
         */
        String PAY_TIME = "pat";
        /**
         * 电话号码
         */
        String PHONE = "pho";
        /**
         * startTrack looks up this key in its map and checks its value against the property
         * filter.
         */
        String TRACK_CS = "tcs";
        /**
         * 订阅状态
         */
        String SUBSCRIPTION = "cls";
        /**
         * 用户类型
         */
        String USER_ACT = "uct";

        String USER_TEN = "ten";
        /**
         * 性别
         */
        String SEX = "sex";
        /**
         * 孩子的性别
         */
        String BABY_SEX = "bsx";
        /**
         * 孩子的生日
         */
        String BABY_BIRTHDAY = "bym";
        /**
         * 孩子的昵称
         */
        String BABY_NICK_NAME = "bna";
        /**
         * 年龄段
         */
        String BABY_AGE = "bag";
        /**
         * 入睡时间段
         */
        String BABY_SLEEP_TIME = "nst";
        /**
         * 起床时间段
         */
        String BABY_WEAKUP_TIME = "net";
        String BABY_PLAY_DURATION = "eut";
        String BABY_REST_DURATION = "ert";
        /**
         * 年份
         */
        String BABY_YEAR = "yea";
        /**
         * 月
         */
        String BABY_MONTH = "mon";
    }


    /**
     * 设置cs相应的数据 已提供的key
     *
     * @see CS
     */
    public void setCS(String key, String value) {
        // This method passes any key through to Tracker unchecked; the CS constants are only named
        // keys.
        if (canICollectData() && isInited("setCS")) {
            Tracker.getInstance().setCS(key, value);
        }
    }

    /**
     * 清除cs的参数
     *
     * @param key
     */
    public void cleanCS(String key) {
        if (!isInited("cleanCS")) {
            return;
        }
        // Clearing needs only init, not canICollectData, so values can be removed while collection
        // is switched off.
        Tracker.getInstance().cleanCS(key);
    }

    /**
     * 功能模块停留时间，启动模块的时候调用
     *
     * @param module 模块名称
     */
    public void enterModule(String module) {
        if (canICollectData() && isInited("enterModule:" + module)) {
            // The module name is part of the log label, so a rejected call shows which module it
            // concerned.
            Tracker.getInstance().enterModule(module);
        }
    }


    /**
     * 功能模块停留时间，退出模块的时候调用
     *
     * @param module 模块名称
     */
    public void exitModule(String module) {
        if (canICollectData() && isInited("exitModule:" + module)) {
            Tracker.getInstance().exitModule(module);
        }
    }

    /**
     * 页面激活时调用
     *
     * @param targetPic 用户自定义，进入的活动名称
     */
    public void viewActivating(String targetPic) {
        if (canICollectData() && isInited("viewActivating:" + targetPic)) {
            // After its own checks this calls the two-argument form with an empty type, which
            // repeats the same checks before forwarding.
            viewActivating(targetPic, "");
        }
    }

    /**
     * 页面激活时调用
     *
     * @param targetPic 用户自定义，进入的活动名称
     * @param type      页面的运营标记
     */
    public void viewActivating(String targetPic, String type) {
        if (canICollectData() && isInited("viewActivating:" + targetPic + "," + type)) {
            Tracker.getInstance().viewActivating(targetPic, type);
        }
    }

    /**
     * 该方法已经废弃，仅打印提示
     */
    public void onExit() {
        // Only logs a warning; no exit work is done.
        if (canICollectData() && (isInited("onExit"))) {
            LogUtil2.warn("该方法已经废弃");
        }
    }

    /**
     * 退出程序时调用
     * 不能收集数据或未初始化时直接回调
     */
    public void onExit(IOnExitListener iOnExitListener) {
        // A null listener ends the call with no work, even when initialized.
        if (iOnExitListener == null) {
            return;
        }
        if (canICollectData() && (isInited("onExit"))) {
            Tracker.getInstance().onExit(iOnExitListener);
        } else {
            // Called synchronously on the caller's thread when the SDK cannot collect or is not
            // ready, so the caller's exit flow still gets its callback.
            iOnExitListener.onExit();
        }
    }

    public void onGetAppLastUseDurationListener(IGetAppLastUseDurationListener listener) {
        if (!isInited("onGetAppLastUseDurationListener")) {
            return;
        }
        // Needs only init; the listener is handed to Tracker.
        Tracker.getInstance().setAppLastUseDurationListener(listener);
    }

    /**
     * 初始化设备
     */
    public void initDevice() {
        if (isInited("initDevice")) {
            // Needs only init; it does not check canICollectData.
            Tracker.getInstance().initDevice();
        }
    }

    /**
     * 记录累计有效点击和重要事件
     *
     * @param eventId 目标事件id
     */
    public synchronized void recordEvent(String eventId) {
        // The event methods are synchronized on the singleton, so event calls from several threads
        // run one at a time. Overloads that call each other re-enter the same lock. An id in the
        // no-collect list returns after the init check.
        if (canICollectData() && (isInited("recordEvent" + eventId) && isEventidUploadData(eventId))) {
            Tracker.getInstance().recordEvent(eventId);
        }
    }

    /**
     * 开始计时有效点击和重要事件
     *
     * @param eventId 目标事件id
     */
    public synchronized void startEvent(String eventId) {
        // Delegates to the overload below with showToast false.
        startEvent(eventId, false);
    }

    /**
     * 结束计时-对应开始计时
     *
     * @param eventId 目标事件id
     */
    @Deprecated
    public synchronized void endEvent(String eventId) {
        if (canICollectData() && (isInited("endEvent") && isEventidUploadData(eventId))) {
            Tracker.getInstance().endEvent(eventId);
        }
    }

    /**
     * 返回当前的sessionId
     */
    public String getCurrentSessionId() {
        if (!isInited("getCurrentSessionId")) {
            return "";
        }
        // Gives an empty string before startup.
        return Tracker.getInstance().getCurrentSessionId();
    }

    public void setICreateNewSessionIdCallback(ICreateNewSessionIdCallback callback) {
        if (!isInited("setICreateNewSessionIdCallback")) {
            return;
        }
        // The callback is stored on Tracker only after startup; an earlier call is dropped.
        Tracker.getInstance().setCreateNewSessionIdCallback(callback);
    }

    public String getDeviceInitInfo() {
        if (!isInited("getDeviceInitInfo")) {
            return "";
        }
        // Read straight from DeviceInitStore rather than through Tracker.
        return DeviceInitStore.getInstance().getDeviceInitInfo();
    }

    /**
     * 设置GoogleAppInstanceId
     *
     * @param googleAppInstanceId
     */
    public void setGoogleAppInstanceId(String googleAppInstanceId) {
        if (!isInited("setGoogleAppInstanceId")) {
            return;
        }
        Tracker.getInstance().setGoogleAppInstanceId(googleAppInstanceId);
    }

    public void setAppSetId(String appSetId) {
        // A null or empty id is ignored.
        if (isInited("setAppSetId") && !TextUtils.isEmpty(appSetId)) {
            Tracker.getInstance().setAppSetId(appSetId);
        }
    }

    /**
     * 计算事件时长
     *
     * @param eventId
     */
    public synchronized void calculateEvent(String eventId) {
        // Passes a count of 0 when none is given.
        calculateEvent(eventId, 0);
    }

    /**
     * 计算事件时长和次数
     *
     * @param eventId
     * @param num
     */
    public synchronized void calculateEvent(String eventId, int num) {
        // The label includes the id and count, so a rejected call logs both.
        if (canICollectData() && (isInited("calculateEvent:" + eventId + ",count:" + num) && isEventidUploadData(eventId))) {
            Tracker.getInstance().calculateEvent(eventId, num);
        }
    }

    /**
     * 结束事件计数
     *
     * @param eventId
     * @param endTime
     * @deprecated 使用{@link #endEventAction(String, String)}代替
     */
    @Deprecated
    public synchronized void endEvent(String eventId, String endTime) {
        if (canICollectData() && (isInited("endEvent:" + eventId + "," + endTime) && isEventidUploadData(eventId))) {
            Tracker.getInstance().endEvent(eventId, endTime);
        }
    }


    /**
     * 结束事件计数
     *
     * @param eventId
     * @param endTime
     * @param step
     */
    @SuppressWarnings("unused")
    public synchronized void endEventAction(String eventId, String endTime, String step) {
        // Forwards the end time and step to Tracker's three-argument endEventAction.
        if (canICollectData() && (isInited("endEventAction:" + eventId + "," + endTime + "," + step) && isEventidUploadData(eventId))) {
            Tracker.getInstance().endEventAction(eventId, endTime, step);
        }
    }

    /**
     * 结束事件计数
     *
     * @param eventId
     * @param endTime
     * @param step
     */
    @Deprecated
    @SuppressWarnings("unused")
    public synchronized void endEvent(String eventId, String endTime, String step) {
        if (canICollectData() && (isInited("endEvent:" + eventId + "," + endTime + "," + step) && isEventidUploadData(eventId))) {
            Tracker.getInstance().endEvent(eventId, endTime, step);
        }
    }

    /**
     * 结束事件计数
     *
     * @param eventId
     */
    public synchronized void endEventAction(String eventId) {
        // The log label omits the event id, unlike the overloads with an end time.
        if (canICollectData() && (isInited("endEventAction") && isEventidUploadData(eventId))) {
            Tracker.getInstance().endEventAction(eventId);
        }
    }

    /**
     * 结束事件计数
     *
     * @param eventId
     * @param endTime
     */
    public synchronized void endEventAction(String eventId, String endTime) {
        if (canICollectData() && (isInited("endEventAction:" + eventId + "," + endTime) && isEventidUploadData(eventId))) {
            Tracker.getInstance().endEventAction(eventId, endTime);
        }
    }

    /**
     * 开始事件计数
     *
     * @param eventId
     * @param showToast 是否打印toast日志
     */
    @SuppressWarnings("unused")
    public synchronized void startEvent(String eventId, boolean showToast) {
        // The log label omits the event id; the id is still filtered.
        if (canICollectData() && (isInited("startEvent ") && isEventidUploadData(eventId))) {
            Tracker.getInstance().startEvent(eventId, showToast);
        }
    }

    /**
     * 开始事件计数
     *
     * @param eventId
     * @param startTime
     */
    public synchronized void startEvent(String eventId, String startTime) {
        // Delegates with showToast false.
        startEvent(eventId, startTime, false);
    }

    /**
     * 开始事件计数
     *
     * @param eventId
     * @param startTime
     * @param showToast - 是否打印toast日志
     */
    public synchronized void startEvent(String eventId, String startTime, boolean showToast) {
        if (canICollectData() && (isInited("startEvent：" + eventId + "," + startTime) && isEventidUploadData(eventId))) {
            // Passes an empty string as the second argument and startTime as the third.
            Tracker.getInstance().startEvent(eventId, "", startTime, showToast);
        }
    }

    /**
     * 开始事件计数，不做收集和初始化判断
     */
    public synchronized void startEvent(String eventId, String step, String properties) {
        // Neither the event-id filter nor the channel filter applies here.
        Tracker.getInstance().startEvent(eventId, step, properties, false);
    }

    /**
     * 开始事件计数
     *
     * @param eventId
     * @param step
     * @param properties
     * @param showToast - 是否打印toast日志
     */
    public synchronized void startEvent(String eventId, String step, String properties, boolean showToast) {
        // All three strings appear in the log label when the call is rejected.
        if (canICollectData() && (isInited("startEvent：" + eventId + "," + step + "," + properties) && isEventidUploadData(eventId))) {
            Tracker.getInstance().startEvent(eventId, step, properties, showToast);
        }
    }

    /**
     * 开始事件计数
     *
     * @param eventId
     * @param startTime
     * @param step
     */
    public synchronized void startTrack(String eventId, String startTime, String step) {
        // No startTrack form applies the event-id filter; only the map forms apply the property
        // filter.
        if (canICollectData() && (isInited("startTrack：" + eventId + "," + startTime + "," + step))) {
            Tracker.getInstance().startTrack(eventId, startTime, step);
        }
    }

    /**
     * 开始事件计数
     * Map中tcs的值被过滤时，移除tcs后上报
     *
     * @param eventId
     * @param startTimeMap 存放功能属性
     */
    public synchronized void startTrack(String eventId, Map<String, String> startTimeMap) {
        // A null or empty map is skipped entirely, as is any call before init or with collection
        // off.
        if (canICollectData() && (isInited("startTrack：,Map") && startTimeMap != null && startTimeMap.size() > 0)) {
            if (startTimeMap.containsKey(CS.TRACK_CS)) {
                if (isTrackPropertyUploadData(startTimeMap.get(CS.TRACK_CS))) {
                    Tracker.getInstance().startTrack(eventId, "", startTimeMap);
                } else {
                    // Removes tcs from the caller's own map and then reports the rest, so the
                    // caller sees the map changed. For example, {tcs=x, a=1} with x filtered is
                    // sent as {a=1}.
                    startTimeMap.remove(CS.TRACK_CS);
                    Tracker.getInstance().startTrack(eventId, "", startTimeMap);
                }
            } else {
                // A map without tcs is sent unchanged.
                Tracker.getInstance().startTrack(eventId, "", startTimeMap);
            }
        }

    }

    /**
     * 开始事件计数
     * Map中tcs的值被过滤时，移除tcs后上报
     *
     * @param eventId
     * @param step
     * @param startTimeMap 存放功能属性
     */
    public synchronized void startTrack(String eventId, String step, Map<String, String> startTimeMap) {
        // Works like the two-argument map form, but forwards the given step instead of an empty
        // string.
        if (canICollectData() && (isInited("startTrack：" + eventId + "," + step + ",Map") && startTimeMap != null && startTimeMap.size() > 0)) {
            if (startTimeMap.containsKey(CS.TRACK_CS)) {
                if (isTrackPropertyUploadData(startTimeMap.get(CS.TRACK_CS))) {
                    Tracker.getInstance().startTrack(eventId, step, startTimeMap);
                } else {
                    startTimeMap.remove(CS.TRACK_CS);
                    Tracker.getInstance().startTrack(eventId, step, startTimeMap);
                }
            } else {
                Tracker.getInstance().startTrack(eventId, step, startTimeMap);
            }
        }

    }

    /**
     * 开始事件计数
     *
     * @param eventId
     * @param step
     */
    public synchronized void startTrack(String eventId, String step) {
        if (canICollectData() && (isInited("startTrack：" + eventId + "," + step))) {
            // Passes an empty string as the second argument and step as the third.
            Tracker.getInstance().startTrack(eventId, "", step);
        }
    }

    /**
     * 记录累计有效点击和重要事件
     *
     * @param eventId
     */
    public synchronized void recordEvent(final String eventId, final String step) {
        if (canICollectData() && (isInited("recordEvent" + eventId + "," + step) && isEventidUploadData(eventId))) {
            // Follows the same layout: an empty string second and step third.
            Tracker.getInstance().recordEvent(eventId, "", step);
        }
    }

    /**
     * 记录累计有效点击和重要事件
     * {@link #recordEvent(String, String)}
     *
     * @param eventId
     * @param step
     * @param properties
     */
    public synchronized void recordEvent(final String eventId, final String step, final String properties) {
        if (canICollectData() && (isInited("recordEvent" + eventId + "," + step + "," + properties) && isEventidUploadData(eventId))) {
            Tracker.getInstance().recordEvent(eventId, step, properties);
        }
    }

    /**
     * 计算事件时长和次数
     *
     * @param eventId
     * @param step
     */
    public synchronized void calculateEvent(String eventId, String step) {
        // Delegates with a count of 0.
        calculateEvent(eventId, step, 0);
    }

    /**
     * 计算事件时长和次数
     *
     * @param eventId
     * @param step
     * @param num
     */
    public synchronized void calculateEvent(String eventId, String step, int num) {
        if (canICollectData() && (isInited("calculateEvent:" + eventId + ",arg:" + step + ",count:" + num) && isEventidUploadData(eventId))) {
            // Passes an empty string second, step third and num as the count.
            Tracker.getInstance().calculateEvent(eventId, "", step, num);
        }
    }

    /**
     * 计算事件时长和次数
     *
     * @param eventId
     * @param step
     * @param propertiesMap
     */
    public synchronized void calculateEvent(String eventId, String step, String propertiesMap) {
        // The count defaults to 0.
        calculateEvent(eventId, step, propertiesMap, 0);
    }

    /**
     * 计算事件时长和次数
     * {@link #calculateEvent(String, String)}
     *
     * @param eventId
     * @param step
     * @param propertiesMap
     * @param num
     */
    public synchronized void calculateEvent(String eventId, String step, String propertiesMap, int num) {
        // Forwards step and propertiesMap in their own slots, unlike the three-argument form
        // above.
        if (canICollectData() && (isInited("calculateEvent:" + eventId + ",arg1:" + step + ",arg2:" + propertiesMap + ",count:" + num) && isEventidUploadData(eventId))) {
            Tracker.getInstance().calculateEvent(eventId, step, propertiesMap, num);
        }
    }


    /**
     * 设置msa数据，必须在初始化之后调用
     */
    public void setMsaData(String oaid, String vaid, String aaid) {
        if (!isInited("setMsaData")) {
            // Logs an extra ordering message beyond the one from isInited, then drops the ids.
            LogUtil2.info("setMsaData调用顺序错误，必须在初始化之后进行！！！");
            return;
        }
        Tracker.getInstance().setMsaData(oaid, vaid, aaid);
    }


    /**
     * 获取Aaid
     */
    @Deprecated
    public String getAaid() {
        if (isInited("getAaid")) {
            // Returns the stored id only after startup and when the config allows init; otherwise
            // it returns an empty string.
            if (Config.getConfigBuild().isEnableToInit()) {
                return Config.aaid;
            }
        }
        return "";
    }

    /**
     * 设置Oaid
     *
     * @param oaid
     */
    @SuppressWarnings("squid:S1166")
    public void setOaid(String oaid) {
        if (!isInited("setOaid")) {
            return;
        }
        // An empty oaid ends the call. Otherwise the oaid is sent through setMsaData with empty
        // vaid and aaid.
        if (TextUtils.isEmpty(oaid)) {
            return;
        }
        Tracker.getInstance().setMsaData(oaid, "", "");
    }

    /**
     * 获取Oaid
     */
    @Deprecated
    public String getOaid() {
        if (isInited("getOaid")) {
            if (Config.getConfigBuild().isEnableToInit()) {
                // Uses the same two conditions as getAaid.
                return Config.oaid;
            }
        }
        return "";
    }

    /**
     * 获取Vaid
     */
    @Deprecated
    public String getVaid() {
        if (isInited("getVaid")) {
            if (Config.getConfigBuild().isEnableToInit()) {
                return Config.vaid;
            }
        }
        return "";
    }

    public Map<String, String> getAiolosBaseHeader() {
        // Returns null, not an empty map, when the SDK is not ready, so callers must null-check.
        // Both header getters log under the same label.
        if (isInited("getAiolosHeader") && Config.getConfigBuild().isEnableToInit()) {
            return HeaderUtil.getBaseHeader();
        }
        return null;
    }

    public Map<String, String> getAiolosHeader() {
        if (isInited("getAiolosHeader") && Config.getConfigBuild().isEnableToInit()) {
            return HeaderUtil.getHeader();
        }
        return null;
    }

    public String getPushToken() {
        if (!isInited("getPushToken")) {
            return "";
        }
        // Reads the token from PushManager's current token info.
        return PushManager.getInstance().getTokenInfo().getToken();
    }

    public int getPushTokenPlatform() {
        if (!isInited("getPushTokenPlatform")) {
            // -1 means the SDK is not initialized.
            return -1;
        }
        return PushManager.getInstance().getTokenInfo().getPlatform();
    }

    public void submitPushToken(String token, int platform) {
        if (!isInited("submitPushToken")) {
            return;
        }
        // Needs only init; the token and platform go to Tracker.
        Tracker.getInstance().submitPushToken(token, platform);
    }

    public boolean isMarked(Context context) {
        if (!isInited("isMarked")) {
            return false;
        }
        // Gives false before startup.
        return MarkManager.getInstance().isMarked(context);
    }

    public void reportCrashFromOutside(String arg1, String arg2, String arg3, String arg4) {
        if (!isInited("reportCrashFromOutside")) {
            return;
        }
        // The four values are forwarded in the same order.
        Tracker.getInstance().reportCrashFromOutside(arg1, arg2, arg3, arg4);
    }

    public void setHuaweiPromoteInfo(String arg1, String arg2, String arg3) {
        // Supplies an empty fourth value.
        setHuaweiPromoteInfo(arg1, arg2, arg3, "");
    }

    public void setHuaweiPromoteInfo(String arg1, String arg2, String arg3, String arg4) {
        // Forwards straight to Tracker without the init or collection checks used elsewhere.
        Tracker.getInstance().setHuaweiPromoteInfo(arg1, arg2, arg3, arg4);
    }

    /**
     * These int codes have the same type as the uct argument of loginAction.
     */
    public interface AccountType {
        int WECHAT = 1;
        int QQ = 2;
        int SINAWEIBO = 3;
        int PHONE = 4;
        int EMAIL = 5;
        int DINGDING = 6;
        int GOOGLE = 7;
        int FACEBOOK = 8;
        int TWITTER = 9;
        int KAKAO = 10;
        int LINKEDLIN = 11;
        int WHATSAPP = 12;
    }


    /**
     * 获取设备id
     */
    public String getDeviceid(Context context) {
        // Returns Config.deviceId only after startup and when the config allows init.
        if (isInited("getDeviceid")) {
            if (Config.getConfigBuild().isEnableToInit()) {
                return Config.deviceId;
            }
        }
        return "";
    }


    /**
     * 生命周期，仅在生命周期由App管理时生效
     */
    public void onCreate() {
        // Each no-argument lifecycle method delegates to its String overload with a null extra.
        onCreate(null);
    }

    public void onPause() {
        onPause(null);
    }

    public void onStop() {
        onStop(null);
    }

    /**
     * Both spellings end in onDestroy(String).
     */
    public void onDestory() {
        onDestory(null);
    }

    public void onDestroy() {
        onDestroy(null);
    }

    public void onResume() {
        onResume(null);
    }


    public void onStart() {
        onStart(null);
    }

    public interface Module {
        /**
         * 所有模块的根节点
         */
        String PARENT = "parent";
    }


    /**
     * EventType 设置属性
     */
    public interface EventType {
        /**
         * 普通事件
         */
        String COUNT = "0";
        /**
         * 计时事件
         */
        String TIMING = "10";
        /**
         * 计算事件
         */
        String CALCULATION = "20";

    }

    /**
     * @param extra --扩展参数
     */
    public void onCreate(String extra) {
        if (isInited("onCreate")) {
            // Forwarded only when the config says the app drives the lifecycle; otherwise the call
            // does nothing.
            if (Config.getConfigBuild().isLifeCycleFromApp()) {
                Tracker.getInstance().onCreate(extra);
            }
        }
    }

    /**
     * @param extra -扩展参数
     */
    public void onDestory(String extra) {
        onDestroy(extra);
    }

    public void onDestroy(String extra) {
        if (isInited("onDestroy")) {
            if (Config.getConfigBuild().isLifeCycleFromApp()) {
                Tracker.getInstance().onDestroy(extra);
            }
        }
    }

    @SuppressWarnings("squid:S4144")
    public void onPause(String extra) {
        if (isInited("onPause")) {
            if (Config.getConfigBuild().isLifeCycleFromApp()) {
                Tracker.getInstance().onPause(extra);
            }
        }
    }

    @SuppressWarnings("squid:S4144")
    public void onResume(String extra) {
        if (isInited("onResume")) {
            if (Config.getConfigBuild().isLifeCycleFromApp()) {
                Tracker.getInstance().onResume(extra);
            }
        }
    }

    /**
     * @param extra
     */
    @SuppressWarnings("squid:S4144")
    public void onStart(String extra) {
        if (isInited("onStart")) {
            if (Config.getConfigBuild().isLifeCycleFromApp()) {
                // Tracker.onStart takes a second value, passed here as an empty string; onStop
                // does the same.
                Tracker.getInstance().onStart(extra, "");
            }
        }
    }

    /**
     * @param extra -扩展参数
     */
    @SuppressWarnings("squid:S4144")
    public void onStop(String extra) {
        if (isInited("onStop")) {
            if (Config.getConfigBuild().isLifeCycleFromApp()) {
                Tracker.getInstance().onStop(extra, "");
            }
        }
    }

    /**
     * 获取MAC地址
     *
     * @param context
     * @return
     */
    @Deprecated
    public String getMac(Context context) {
        if (isInited("getMac")) {
            if (Config.getConfigBuild().isEnableToInit()) {
                // DeviceInfo reads this with the passed context, not the one stored at startup.
                return DeviceInfo.getMac(context);
            }
        }
        return "";
    }

    /**
     * 获取IMEI
     *
     * @param context
     * @return
     */
    @Deprecated
    public String getImei(Context context) {
        if (isInited("getImei")) {
            if (Config.getConfigBuild().isEnableToInit()) {
                return DeviceInfo.getImei(context);
            }
        }
        return "";
    }

    /**
     * 获取序列号
     *
     * @param context
     * @return
     */
    @Deprecated
    public String getSerial(Context context) {
        if (isInited("getSerial")) {
            if (Config.getConfigBuild().isEnableToInit()) {
                return DeviceInfo.getSerial(context);
            }
        }
        return "";
    }

    /**
     * 获取AndroidId
     *
     * @param context
     * @return
     */
    @Deprecated
    public String getAndroidid(Context context) {
        if (isInited("getAndroidid")) {
            if (Config.getConfigBuild().isEnableToInit()) {
                String androidId = DeviceInfo.getAndroidId(context);
                if (!TextUtils.isEmpty(androidId)) {
                    // A value equal to this marker string is reported as empty, the same as a
                    // missing id.
                    if (TextUtils.equals("IS_ALREADY", androidId)) {
                        return "";
                    }
                    return androidId;
                }
            }
        }

        return "";
    }

    /**
     * 获取OpenID
     *
     * @return
     */
    @Deprecated
    public String getOpenID() {
        if (isInited("getOpenID")) {
            if (Config.getConfigBuild().isEnableToInit()) {
                // Gives Config.openId under the same two conditions as the other id getters.
                return Config.openId;
            }
        }
        return "";
    }

    public void caughtU3dError(String appid) {

    }

    public void caughtFlutterError(String appid) {

    }

    public void cppCrashPath(String uuid, String path) {

    }

    public void caughtLuaError(String appid) {

    }

    public String getAppUserType() {
        return "";
    }

    public String getDeviceUserType() {
        return "";
    }

}
