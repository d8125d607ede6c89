/*
 * Checks CSFeedbackMgr's AB-test module handling against a local server built from
 * AbTestEndpoints, started fresh before each test. restartAndFetch builds a new manager and waits
 * until the MODULE_APP module's version name no longer equals the module id. The tests then
 * compare that version with the copy in the DBManager_ABModule database and with the GET and route
 * requests the endpoints recorded.
 */
package tv.miroro.nike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miroro.kasabtest.KasABTest;
import com.miroro.kasabtest.datebase.DBManager_ABModule;
import com.miroro.kasabtest.module.KasABTestModule;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AbTestEndpoints;
import standin.ApiServer;
import tv.miroro.basis.StandInSetup;

@RunWith(RobolectricTestRunner.class)
public class CSFeedbackMgrTest {

    /**
     * Records the requests the server receives; a new one is made for each test.
     */
    private final AbTestEndpoints ab = new AbTestEndpoints();
    private ApiServer server;

    @Before
    public void startStandIn() throws Exception {
        server = StandInSetup.start(ab);
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    private static DBManager_ABModule db() {
        return (DBManager_ABModule) DBManager_ABModule.getInstance();
    }

    /** Builds the manager again, as a new start does: KasABTest.initialize with nike's bridge. */
    private void restartAndFetch() {
        // The manager is only constructed here; the await below shows when its asynchronous fetch
        // has finished.
        new CSFeedbackMgr();
        // Until the fetch lands, the version name equals the module id, so a different value means
        // the server's answer has been applied.
        StandInSetup.await(() -> !KasABTest.getModule(CSFeedbackDef.MODULE_APP).getVersionName().equals(CSFeedbackDef.MODULE_APP));
    }

    @Test
    public void moduleInfoIsFetchedStoredAndReadBackAfterARestart() {
        restartAndFetch();
        String version = KasABTest.getModule(CSFeedbackDef.MODULE_APP).getVersionName();
        // The version must be "1003A" or "1003B"; the actual value is the failure message.
        assertTrue(version, version.matches("1003[AB]"));
        assertEquals(version, db().queryInfo(CSFeedbackDef.MODULE_APP).version);

        // The second start must keep the same version.
        restartAndFetch();
        assertEquals(version, KasABTest.getModule(CSFeedbackDef.MODULE_APP).getVersionName());
        List<String> gets = ab.gets();
        // the second start tells the server the module's info was stored (isNew 0)
        assertTrue(gets.toString(), gets.contains("1003 0"));
    }

    @Test
    public void markedRoutesAreReportedAndClearedFromTheCacheWhenTheServerAnswers0() {
        restartAndFetch();
        String version = KasABTest.getModule(CSFeedbackDef.MODULE_APP).getVersionName();
        // Two markDot calls and one markSingleDot are expected to give two route reports, after
        // which queryModules returns null, meaning the cache was emptied.
        CSFeedbackMgr.getInstance().markDot("5");
        CSFeedbackMgr.getInstance().markDot("9");
        CSFeedbackMgr.markSingleDot("1003", "1003", "112");

        StandInSetup.await(() -> ab.routes().size() == 2 && db().queryModules() == null);
        List<String> routes = ab.routes();
        // The durations value differs from run to run, so it is read back from the recorded route
        // before the comparison.
        assertTrue(routes.toString(), routes.contains("1003 " + version + " {\"actions\":\"5,9\",\"durations\":\"" + durationOf(routes) + "\"}"));
        assertTrue(routes.toString(), routes.contains("1003 1003 {\"actions\":\"112\"}"));
    }

    private static String durationOf(List<String> routes) {
        for (String route : routes) {
            int at = route.indexOf("\"durations\":\"");
            if (at >= 0) {
                // 13 is the length of "durations":" with its quotes, so the substring runs from
                // the value's first character to its closing quote.
                return route.substring(at + 13, route.indexOf('"', at + 13));
            }
        }
        // When no route has durations, an empty string is returned, and the assert above then
        // fails.
        return "";
    }
}
