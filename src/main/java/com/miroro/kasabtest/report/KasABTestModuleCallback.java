/*
 * Receives each finished module copy before the manager caches and reports it.
 */
package com.miroro.kasabtest.report;

import com.miroro.kasabtest.module.KasABTestModule;

public interface KasABTestModuleCallback {
    void onModule(KasABTestModule module);
}
