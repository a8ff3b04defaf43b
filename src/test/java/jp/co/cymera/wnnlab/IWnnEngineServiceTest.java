/*
 * Tests the engine service from another app's side. The service's intent must resolve to an
 * exported service. Then, through EngineServiceProxy over the binder that onBind returns, one
 * client name goes through prediction, clause conversion, learning and user-dictionary editing.
 * Each step relies on the engine state the previous step left under that name.
 */
package jp.co.cymera.wnnlab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another app's use of the engine: bind the declared service and call it through the binder. */
@RunWith(RobolectricTestRunner.class)
public class IWnnEngineServiceTest {
    @Test
    public void clientPredictsConvertsLearnsAndEditsWords() throws Exception {
        Intent intent = new Intent("jp.co.cymera.wnnlab.IEngineService").setPackage("jp.co.cymera.wnnlab");
        // resolveService returns null when nothing matches, so a missing service declaration fails
        // on the next line.
        ResolveInfo declared = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        assertTrue(declared.serviceInfo.exported);

        IBinder binder = Robolectric.buildService(IWnnEngineService.class, intent).create().get().onBind(intent);
        EngineServiceProxy engine = new EngineServiceProxy(binder);
        engine.init("ja", "", 0);

        // More than one prediction for きょ is required, and 今日 must be the first one fetched.
        assertTrue(engine.predict("client", "きょ", 0, 0) > 1);
        assertEquals("今日", engine.getNextCandidate("client", 1).getStringArray("candidate")[0]);

        Bundle clauses = engine.convert("client", "わたしはがくせいです", 0);
        assertArrayEquals(new String[] {"私", "は", "学生", "です"}, clauses.getStringArray("candidate"));
        assertArrayEquals(new String[] {"わたし", "は", "がくせい", "です"}, clauses.getStringArray("stroke"));
        // Fetches up to 10 candidates of the first clause, わたし. The test expects ワタシ last and
        // passes that index to learnCandidate, so learning it makes ワタシ the first choice for わたし
        // in a later conversion.
        String[] first = engine.getNextCandidate("client", 10).getStringArray("candidate");
        assertEquals("ワタシ", first[first.length - 1]);
        assertTrue(engine.learnCandidate("client", first.length - 1));
        assertEquals("ワタシ", engine.convert("client", "わたしは", 0).getStringArray("candidate")[0]);

        assertEquals(0, engine.addWord("client", "ぴよ", "ピヨ"));
        // The search uses the prefix ぴ and finds the one word just added. The next
        // getNextCandidate then returns it.
        assertEquals(1, engine.searchWords("client", "ぴ"));
        assertEquals("ピヨ", engine.getNextCandidate("client", 5).getStringArray("candidate")[0]);
        assertTrue(engine.deleteWord("client", "ぴよ", "ピヨ"));
        // An empty reading searches every user word, so 0 shows that the deletion left none.
        assertEquals(0, engine.searchWords("client", ""));
    }
}
