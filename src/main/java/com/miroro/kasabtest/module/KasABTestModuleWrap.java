/*
 * Batches finished modules of a single module name for one report and turns them into the JSON
 * array that is sent. The first module added fixes the name: later modules with another name are
 * passed over, and the batch never grows past the config's getVersion() value. getVersion and
 * getModuleName read the first module, and toJson holds one object for each module value that
 * parses. KasABTestReport fills the list, reads it while sending and clears it when done; every
 * method but clear holds lock.
 */
package com.miroro.kasabtest.module;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KasABTestModuleWrap {

    private ArrayList<KasABTestModule> modules = new ArrayList<>();

    private Object lock = new Object();

    public String getVersion() {
        synchronized (lock) {
            if (modules.size() > 0) {
                return modules.get(0).getVersionName();
            }
            return null;
        }
    }

    public String getModuleName() {
        synchronized (lock) {
            if (modules.size() > 0) {
                return modules.get(0).getModuleName();
            }
            return null;
        }
    }

    public void addModule(KasABTestModule module) {
        synchronized (lock) {
            // getModuleName takes lock again, which this thread already holds.
            if (modules.size() == 0 || TextUtils.equals(getModuleName(), module.getModuleName())) {
                // Example: with a cap of 5 and five modules already batched, a sixth is not added
                // and stays in the cache for a later pass.
                if (modules.size() < KasABTestManager.getInstance().getConfig().getVersion())
                    modules.add(module);
            }

        }
    }

    /**
     * Takes modules from list in order until the cap is reached. Modules whose name differs from
     * the batch's are skipped but left in list.
     */
    public void addModules(ArrayList<KasABTestModule> list) {
        synchronized (lock) {
            Iterator<KasABTestModule> iterator = list.iterator();
            while (modules.size() < KasABTestManager.getInstance().getConfig().getVersion() && iterator.hasNext()) {
                KasABTestModule module = iterator.next();
                if (modules.size() == 0 || TextUtils.equals(getModuleName(), module.getModuleName())) {
                    modules.add(module);
                }
            }
        }
    }

    public void clear() {
        modules.clear();
    }

    /**
     * 同步成功后删除本地
     */
    public void reportSuccess() {
        synchronized (lock) {
            for (KasABTestModule module : modules) {
                module.reportSuccess();
            }
        }
    }

    public int size() {
        synchronized (lock) {
            return modules.size();
        }
    }

    /**
     * Returns the live list itself rather than a copy, and the lock is released once it is
     * returned.
     */
    public ArrayList<KasABTestModule> getModules() {
        synchronized (lock) {
            return modules;
        }
    }

    /**
     * Each module's value is parsed back into an object. An empty value throws JSONException and
     * is skipped, so the result can be "[]" even when the batch holds modules.
     */
    public String toJson() {
        synchronized (lock) {
            if (modules.size() == 0) {
                return "";
            }
            JSONArray ar = new JSONArray();
            for (int i = 0; i < modules.size(); i++) {
                try {
                    JSONObject object = new JSONObject(modules.get(i).getValue());
                    ar.put(object);
                } catch (JSONException e) {
                }
            }
            return ar.toString();
        }
    }
}
