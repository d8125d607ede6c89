/*
 * An abstract KasABTest HTTP bridge that keeps the CSFeedbackMgr it serves as owner, for
 * subclasses to report to.
 */
package tv.miroro.nike;

import com.miroro.kasabtest.report.KasABTestHttpBridge;

/**
 * KasABTest's HTTP bridge of one CSFeedbackMgr; module info fetched through it is registered on
 * the owner (HttpGetCallback).
 */
abstract class CSFeedbackMgrBridge implements KasABTestHttpBridge {
    final CSFeedbackMgr owner;

    CSFeedbackMgrBridge(CSFeedbackMgr owner) {
        this.owner = owner;
    }
}
