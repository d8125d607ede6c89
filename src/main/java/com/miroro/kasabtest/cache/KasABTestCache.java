/*
 * Holds the module list in memory, filled from the abtest_module table when constructed, and
 * mirrors later additions and removals into that table, while per-module info records go to the
 * abtest_info table. Every method takes the same lock, so list changes and database writes happen
 * one at a time. Constructing it opens the database through DBManager_ABModule, which needs the
 * manager's config, so it can only be built after KasABTest.initialize.
 */
package com.miroro.kasabtest.cache;

import android.content.Context;
import android.text.TextUtils;

import com.miroro.kasabtest.bean.KasABTestInfo;
import com.miroro.kasabtest.datebase.DBManager_ABModule;
import com.miroro.kasabtest.module.KasABTestManager;
import com.miroro.kasabtest.module.KasABTestModule;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * ABTest 本地缓存
 */
public class KasABTestCache {
    // KasABTestCache 管理类
    private KasABTestManager manager=null;
    // 内存缓存
    private ArrayList<KasABTestModule> modules=null;
    //同时并发上报的个数
    private final int limit=10;
    private final Object lock = new Object();
    private Context context=null;


    public KasABTestCache(KasABTestManager manager, Context context){
        this.manager=this.manager;
        this.context=context;
        //每次启动时加载内存缓存
        modules=loadModules();
    }

    /**
     * 保存ABTest Module信息
     * @param info
     */
    public void saveInfo(final KasABTestInfo info) {
        synchronized (lock) {
            DBManager_ABModule manager = (DBManager_ABModule) DBManager_ABModule.getInstance();
            //如果表不存在，则去创建
            if (!manager.hasTable("abtest_info")) {
                manager.createTable("abtest_info");
            }
            // Keyed by module name: an existing row is updated in place, since the name is the
            // table's primary key and a second insert would be rejected.
            if(manager.queryInfo(info.module)==null){
                manager.insertInfo(info);
            }else{
                manager.updateInfo(info);
            }
        }
    }


    /**
     * The stored info of a module, or null when none was saved.
     */
    public KasABTestInfo getInfo(String module) {
        synchronized (lock) {
            return ((DBManager_ABModule) DBManager_ABModule.getInstance()).queryInfo(module);
        }
    }

    /**
     * 应用启动时，首先从缓存中加载ABTest Module信息
     */
    public ArrayList<KasABTestModule> loadModules() {
        synchronized (lock) {
            ArrayList<KasABTestModule> modulesTemp = ((DBManager_ABModule) DBManager_ABModule.getInstance()).queryModules();
            // A missing table or no usable rows gives null from the query; replacing it with an
            // empty list keeps later iteration over modules from failing.
            if (modulesTemp == null)
                modulesTemp = new ArrayList<KasABTestModule>();
            return modulesTemp;
        }
    }

    public ArrayList<KasABTestModule> getPendingModules() {
        synchronized (lock) {
            int count = 0;
            ArrayList<KasABTestModule> cacheModules = new ArrayList<KasABTestModule>();
            Iterator<KasABTestModule> iterator = modules.iterator();
            // Looks at no more than limit entries and counts reporting ones too: if the first 10
            // are all reporting, the result is empty even when an 11th is free. The returned
            // entries are the cached objects themselves.
            while (iterator.hasNext() && count++ < limit) {
                KasABTestModule m = iterator.next();
                //只有没有发起上报的ModuleUnit才可以使用
                if (!m.isReporting()) {
                    cacheModules.add(m);
                }
            }
            return cacheModules;
        }
    }

    public void addModule(final KasABTestModule module) {
        synchronized (lock) {
            if (module == null)
                return;

            for (KasABTestModule m : modules) {
                // A module whose uid is already cached is ignored; TextUtils.equals treats two
                // null uids as equal.
                if (TextUtils.equals(module.getUid(), m.getUid())) {
                    return;
                }
            }

            // A module with an empty value is kept out of both memory and the database.
            if(!TextUtils.isEmpty(module.getValue())){
                modules.add(module);
            }else{
                return;
            }

            //没有标签单元时不写入数据库
            if(module.tagUnits.size()==0){
                return;
            }

            DBManager_ABModule manager = (DBManager_ABModule) DBManager_ABModule.getInstance();
            //如果表不存在，则去创建
            if (!manager.hasTable("abtest_module")) {
                manager.createTable("abtest_module");
            }
            manager.setTableName("abtest_module");
            manager.insertModule(module);
        }
    }

    public void removeModule(final KasABTestModule module) {
        synchronized (lock) {
            if (module == null)
                return;
            // The list removal matches by the module's equals, while the database row is deleted
            // by uid.
            modules.remove(module);
            ((DBManager_ABModule) DBManager_ABModule.getInstance()).deleteModule(module);
        }
    }
}
