/*
 * Base for report channels. A subclass sets reporting while a send is in flight, and the manager
 * holds back new sends while it is set.
 */
package com.miroro.kasabtest.report;

import com.miroro.kasabtest.module.KasABTestModuleWrap;

public abstract class KasABTestAbstractReport {
    protected boolean reporting = false;

    public boolean isReporting() {
        return reporting;
    }

    public abstract void report(KasABTestModuleWrap wrap);
}
