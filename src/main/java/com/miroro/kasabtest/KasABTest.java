/*
 * Static entry point of the SDK: initialize hands a built config to the shared KasABTestManager,
 * and getModule and addModule forward module lookups and registrations to that manager.
 * KasABTestConfig is assembled through its Builder, whose build() checks the report mode, picks a
 * base URL from the environment mode and creates the KasABTestAbstractReport used for reporting.
 * The config also decides through isEnabled whether KasABTestLog writes anything, and it supplies
 * the Context that DBManager_ABModule uses to open its database.
 */
package com.miroro.kasabtest;

import android.content.Context;
import android.text.TextUtils;

import com.miroro.kasabtest.bean.KasABTestInfo;
import com.miroro.kasabtest.module.KasABTestManager;
import com.miroro.kasabtest.module.KasABTestModule;
import com.miroro.kasabtest.report.KasABTestAbstractReport;
import com.miroro.kasabtest.report.KasABTestHttpBridge;
import com.miroro.kasabtest.report.KasABTestModuleCallback;
import com.miroro.kasabtest.report.KasABTestReport;
import com.miroro.kasabtest.report.KasABTestReportCallback;

import java.util.HashMap;

import okhttp3.OkHttpClient;

/**
 *
 * 注意：使用前必须先初始化
 */

public class KasABTest {
   //初始化信息是否返回回调
    public interface InfoCallback {
        void onInfo(KasABTestInfo info);
    }

    /**
     * KasABTestLog and DBManager_ABModule read the debug switch and the context from the manager's
     * config, so this must run before either of them is used.
     */
    public static void initialize(KasABTestConfig config){
        KasABTestManager.getInstance().initialize(config);
    }

    /**
     * Uses the fixed value "-1" as the delivery value; the two-argument overload passes the value
     * to the manager ahead of the name.
     */
    public static KasABTestModule getModule(String moduleName) {
         return getModule(moduleName,"-1");
    }

    public static KasABTestModule getModule(String moduleName, String value) {
        return KasABTestManager.getInstance().getModule(value, moduleName);
    }


    /**
     * 增加ABTest Module
     * @param module
     * @param value 投放的指定值，为空表示正常流程走标签值判断是否投放
     */
    public static void addModule(KasABTestModule module,String value) {
        // A non-empty value is set with setSingleClick on a new module built from the given one,
        // so the caller's object is not the one registered; an empty or null value registers the
        // module exactly as given.
        if(!TextUtils.isEmpty(value)){
            KasABTestModule module1=new KasABTestModule(module);
            module1.setSingleClick(value);
            KasABTestManager.getInstance().addModule(module1);
        }else {
            KasABTestManager.getInstance().addModule(module);
        }
    }


    /**
     * Outside this package it can only be created through Builder.build(), because its constructor
     * is package-private, and it has no setters.
     */
    public static class KasABTestConfig {
        /**
         * 0上报方式：在SDK里面自己上报
         * 1上报方式:APP层统一处理
         */
        private int reportMode=0;
        //1开发环境 2测试环境 其他为正式环境
        private int mode=0;
        //超时时间 默认是2秒
        private int timeout=2000;
        //重传次数
        private int retryCount=0;
        //版本
        private int version=1;
        //渠道
        private String channel="100";
        //参数
        private HashMap<String,String> params=null;
        /**
         * Read back through getContext by DBManager_ABModule to open the local database.
         */
        private Context context=null;
        private OkHttpClient httpClient =null;
        private KasABTestHttpBridge httpBridge =null;
        private KasABTestReportCallback reportCallback=null;
        //调试开关
        private boolean debug = false;

        private KasABTestAbstractReport report=null;

        /**
         * Derived from mode in the constructor and passed only to the SDK-side report of mode 0.
         */
        private String baseUrl="";


        /**
         * 得到Module标签时回调
         */
        private KasABTestModuleCallback moduleCallback = null;
        
        /**
         * Only the setters shown here can change the defaults. Parameters keep the values below.
         */
        public static class Builder {
            /**
             * Defaults match the config's own field initialisers; because reportMode starts at 0,
             * new Builder(context).build() throws unless both setHttpClient and setReportCallback
             * were called.
             */
            int reportMode=0;
            int mode=0;
            int timeout=2000;

            int retryCount=0;
            int version=1;
            String channel="100";
            HashMap<String,String> params=null;

            Context context=null;
            OkHttpClient httpClient =null;
            KasABTestReportCallback reportCallback=null;
            KasABTestHttpBridge httpBridge =null;
            boolean debug = false;
            KasABTestAbstractReport report=null;

            KasABTestModuleCallback moduleCallback = null;


            public Builder(Context context) {
                this.context = context;
            }

            public Builder setReportMode(int reportMode) {
                this.reportMode = reportMode;
                return this;
            }

            /**
             * 1 and 2 select the development and test base URLs and also make isEnabled true; any
             * other value selects production.
             */
            public Builder setMode(int mode) {
                this.mode = mode;
                return this;
            }

            public Builder setVersion(int version) {
                this.version = version;
                return this;
            }

            /**
             * Stored as given and returned by getTimeout; the 2000 default matches the two-second
             * note, so the unit is milliseconds.
             */
            public Builder setTimeout(int timeout) {
                this.timeout = timeout;
                return this;
            }

            public Builder setChannel(String channel) {
                this.channel = channel;
                return this;
            }

            /**
             * Used only when reportMode is 1, where it is the sole input to the report.
             */
            public Builder setHttpBridge(KasABTestHttpBridge bridge) {
                this.httpBridge = bridge;
                return this;
            }

            public Builder setHttpClient(OkHttpClient httpClient) {
                this.httpClient = httpClient;
                return this;
            }

            public Builder setReportCallback(KasABTestReportCallback callback) {
                this.reportCallback = callback;
                return this;
            }
            public Builder setModuleCallback(KasABTestModuleCallback callback){
                this.moduleCallback=callback;
                return this;
            }

            public Builder setDebug(boolean debug){
                this.debug = debug;
                return this;
            }

            public KasABTestConfig build() {
                return new KasABTestConfig(this);
            }
        }

        /**
         * Copies every Builder value first, because the base URL and the report below depend on
         * mode, reportMode, httpClient and reportCallback already being set; any report carried in
         * from the Builder is replaced further down.
         */
        KasABTestConfig(Builder builder) {
            this.report=builder.report;
            this.timeout = builder.timeout;
            this.context = builder.context;
            this.httpClient = builder.httpClient;
            this.reportCallback = builder.reportCallback;
            this.report = builder.report;
            this.mode =builder.mode;
            this.reportMode =builder.reportMode;
            this.params=builder.params;
            this.retryCount=builder.retryCount;
            this.version=builder.version;
            this.channel=builder.channel;
            this.httpBridge = builder.httpBridge;
            this.debug=builder.debug;
            this.moduleCallback = builder.moduleCallback;
            
            
            //开发环境
            if(1==mode){
                baseUrl="http://203.0.113.10:8080";
            }else if(2==mode){
                //测试环境
                baseUrl="https://abtest-staging.example";
            }else{
                //正式环境
                baseUrl="https://abtest.example";
            }

            // Example: setReportMode(2) fails here, before any client or callback check runs.
            if(reportMode!=0&&reportMode!=1){
                throw new IllegalArgumentException("请设置上报模式");
            }
            // SDK reporting needs both an HTTP client and a result callback. If either is not set
            // on the Builder, mode 0 throws.
            if(reportMode==0 && (null==this.httpClient || reportCallback == null )){
                throw new IllegalArgumentException("SDK上报模式client和callback不能为空");
            }
            // Mode 1 hands reporting to the app through the bridge and leaves baseUrl unused; mode
            // 0 reports from the SDK with the client, the callback and the URL chosen above.
            if(reportMode==1){
                this.report = new KasABTestReport(builder.httpBridge);
            }else{
                this.report = new KasABTestReport(this.httpClient, this.reportCallback, baseUrl);
            }
            if(this.report==null){
                throw new IllegalArgumentException("APP上报模式client不能为空");
            }
        }

        /**
         * Example: mode 0 with debug false gives false, so KasABTestLog.debug and error print
         * nothing.
         */
        public boolean isEnabled() {
            //开发环境和测试环境默认都是打开的
            return mode == 1 || mode == 2 || debug;
        }

        public int getVersion(){
            return version;
        }

        public String getChannel(){
            return channel;
        }

        /**
         * Returns the stored map itself, not a copy, or null when none was set.
         */
        public HashMap<String,String> getParams(){
            return params;
        }

        /**
         * Never null after construction, since both branches of the constructor create a
         * KasABTestReport.
         */
        public KasABTestAbstractReport getReport() {
            return report;
        }
        public int getTimeout() {
            return timeout;
        }

        public Context getContext() {
            return context;
        }


        public KasABTestModuleCallback getModuleCallback() {
            return moduleCallback;
        }
     }
}
