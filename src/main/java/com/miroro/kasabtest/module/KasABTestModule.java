/*
 * Records one user path through a module as a list of tagged timestamps and turns it into a JSON
 * value of actions and the gaps between them. configStart and configEnd set the tags that open and
 * close a path, and markAdd needs both: without them it logs an error and drops the tag. When a
 * closing tag ends a recorded path, markAdd appends it and copies the module with a fresh uid. It
 * passes the copy to the config's module callback, if one is set, and to
 * KasABTestManager.addModule, then empties its own list. reportSuccess on the copy later removes
 * it from the cache.
 */
package com.miroro.kasabtest.module;

import android.text.TextUtils;

import com.miroro.kasabtest.common.KasABTestLog;
import com.miroro.kasabtest.report.KasABTestModuleCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * KasABTest 模块
 */
public class KasABTestModule implements Serializable {

    private static final long serialVersionUID = 1741683497107540877L;

    /**
     * Copies the name, the version and the list's entries, though the unit objects themselves are
     * shared. A new uid is drawn, so each reported copy is distinct from the module it came from.
     */
    public KasABTestModule(KasABTestModule module) {
        mName = module.getModuleName();
        mVersion = module.getVersionName();
        tagUnits.addAll(module.tagUnits);
        uid = UUID.randomUUID().toString();
    }

    public KasABTestModule(String version, String name) {
        this(version, name, null);
    }

    public KasABTestModule(String version, String name, ArrayList<KasABTestUnit> list) {
        super();
        mName = name;
        mVersion = version;
        if (list != null) {
            tagUnits.addAll(list);
        }
        uid = UUID.randomUUID().toString();
    }

    /**
     * 版本
     */
    private String mVersion;
    /**
     * 代表模块名称
     */
    private String mName;

    /**
     * Transient fields are not serialized and come back as null or false after deserialization,
     * because field initializers do not run then; markAdd's null checks cover that case.
     */
    private transient final String actionsKey = "actions";
    private transient final String durationsKey = "durations";

    public void setVersion(String version) {
        mVersion = version;
    }

    /**
     * Set by KasABTestReport while the module is part of a report being sent, and cleared when the
     * reply is handled.
     */
    private transient boolean reporting = false;

    private String uid;

    private transient HashSet<String> startTags = new HashSet<>();
    private transient HashSet<String> endTags = new HashSet<>();

    /**
     * Units in arrival order; getValue derives durations from the timestamps of neighbouring
     * units.
     */
    public ArrayList<KasABTestUnit> tagUnits = new ArrayList<>();

    /**
     * When set, getValue reports only this click name and ignores tagUnits. Empty or null names
     * are ignored, so an earlier value is kept.
     */
    private String mSingleClick = null;

    public void setSingleClick(String clickName) {
        if (!TextUtils.isEmpty(clickName)) {
            mSingleClick = clickName;
        }
    }

    public boolean isReporting() {
        return reporting;
    }

    public void setReporting(boolean r) {
        this.reporting = r;
    }

    public String getModuleName() {
        return mName;
    }

    public String getVersionName() {
        return mVersion;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Example: units A@1000, B@1500 and C@1800 give actions "A,B,C" and durations "500,300", since
     * the first unit has no gap. No units and no click give "", which the wrap's toJson then
     * skips.
     */
    public String getValue() {
        if (!TextUtils.isEmpty(mSingleClick)) {
            JSONObject ob = new JSONObject();
            try {
                ob.put("actions", mSingleClick);
            } catch (JSONException e) {
                return "";
            }
            return ob.toString();
        }
        if (tagUnits.size() == 0) {
            return "";
        }
        StringBuffer action = new StringBuffer();
        StringBuffer durations = new StringBuffer();
        for (int i = 0; i < tagUnits.size(); i++) {
            action.append(tagUnits.get(i).mTag + ",");
            // With a single unit there is no gap, so this lone comma keeps durations non-empty and
            // the trim below yields "" instead of throwing on an empty buffer.
            if (tagUnits.size() == 1) {
                durations.append(",");
            }
            if (i > 0) {
                durations.append(tagUnits.get(i).mTimeStamp - tagUnits.get(i - 1).mTimeStamp + ",");
            }
        }
        // Both trims drop the trailing comma; durations always has one at this point, either the
        // lone-unit comma or the one after the last gap.
        action.deleteCharAt(action.length() - 1);
        durations.deleteCharAt(durations.length() - 1);
        JSONObject object = new JSONObject();
        try {
            object.put(actionsKey, action);
            object.put(durationsKey, durations);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return object.toString();
    }

    /**
     * Called through the wrap once the server has accepted the report, so this copy is not sent
     * again.
     */
    public void reportSuccess() {
        KasABTestManager.getInstance().removeModule(this);
    }

    /**
     * Replaces the set of tags that may open a path.
     */
    public void configStart(String... tags) {
        startTags.clear();
        for (String tag : tags) {
            startTags.add(tag);
        }
    }

    /**
     * Replaces the set of closing tags. The config's channel is always added as a closing tag too,
     * so this call needs the manager to be initialized.
     */
    public void configEnd(String... tags) {
        endTags.clear();
        endTags.add(KasABTestManager.getInstance().getConfig().getChannel());
        for (String tag : tags) {
            endTags.add(tag);
        }
    }

    public void markAdd(String tag) {
        if (startTags == null || startTags.size() == 0) {
            KasABTestLog.error("未配置起点");
            return;
        }
        if (endTags == null || endTags.size() == 0) {
            KasABTestLog.error("未配置终点");
            return;
        }
        // A closing tag while a path is in progress. If only the opening unit is recorded and the
        // closing tag contains its text, the path is dropped as empty: start "play" followed by
        // end "play_end" clears it. Otherwise the path is finished and reported.
        if (endTags.contains(tag) && tagUnits.size() > 0) {
            if (tagUnits.size() == 1 && tag.contains(tagUnits.get(0).mTag)) {
                tagUnits.clear();
            } else {
                KasABTestUnit unit = new KasABTestUnit();
                unit.mTimeStamp = System.currentTimeMillis();
                unit.mTag = tag;
                tagUnits.add(unit);
                // The copy is what gets cached and reported, so the clear below leaves it
                // untouched.
                KasABTestModule module = new KasABTestModule(this);
                KasABTestModuleCallback mc = KasABTestManager.getInstance().getConfig().getModuleCallback();
                if (mc != null) {
                    mc.onModule(module);
                }
                KasABTestManager.getInstance().addModule(module);
                tagUnits.clear();
            }
        }

        // The block above may have just emptied the list, so a tag that both closes and opens a
        // path starts a new one straight away. With at most one unit, an opening tag restarts the
        // path at that tag. Any other tag is kept only as the second unit after an opening one and
        // is dropped on an empty path. With two or more units, every tag is appended.
        if (tagUnits.size() <= 1) {
            if (startTags.contains(tag)) {
                if (tagUnits.size() == 1) {
                    tagUnits.clear();
                }
                KasABTestUnit unit = new KasABTestUnit();
                unit.mTimeStamp = System.currentTimeMillis();
                unit.mTag = tag;
                tagUnits.add(unit);
            } else {
                if (tagUnits.size() == 1) {
                    KasABTestUnit unit = new KasABTestUnit();
                    unit.mTimeStamp = System.currentTimeMillis();
                    unit.mTag = tag;
                    tagUnits.add(unit);
                }
            }
        } else {
            KasABTestUnit unit = new KasABTestUnit();
            unit.mTimeStamp = System.currentTimeMillis();
            unit.mTag = tag;
            tagUnits.add(unit);
        }
    }
}
