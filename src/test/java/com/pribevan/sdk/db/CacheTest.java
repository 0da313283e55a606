/*
 * Feeds Cache.load sync documents written as single-quoted JSON and checks what comes out. SCREEN
 * and DOC mix shapes on purpose: a numeric element id, bounds given as a string, a bounds list of
 * five numbers, a null desc, a markup step with no audioId and a group naming an unknown question.
 * The first test checks that screens, questions and groups are linked and asset ids collected; the
 * second that a later load replaces content while pref and events absent from it stay.
 */
package com.pribevan.sdk.db;

import com.pribevan.sdk.models.Question;
import com.pribevan.sdk.models.Screen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Cache.load reading a sync document as the help cloud sends it. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    /**
     * elementIds mixes a string and a number, the '_' bounds has five numbers, and '#add' gives
     * its bounds as a string.
     */
    private static final String SCREEN = "{'id':'s1','activity':'a.Main','imageId':'s1.png',"
            + "'trigger':{'elementIds':['#add',5]},'_':{'bounds':[0,0,360,640,9],'rotation':0},"
            + "'paths':{'#add':{'bounds':'[10,20,30,40]','cls':'Button'},'#help':{'bounds':[1,2,3,4],'cls':'Button'}}}";
    private static final String DOC = "{'results':{'screens':[" + SCREEN + "],"
            + "'questions':[{'id':'q1','name':'Add','desc':null,'trigger':{'ALL':[]},"
            + "'wfScreens':[{'screenId':'s1','markup':[{'path':'#add','title':'T','text':'x','audioId':'a1.wav'},"
            + "{'path':'#help','title':'T2','text':'y'}]}],'screenIds':['s1']}],"
            + "'qGroups':[{'id':'g1','name':'Start','questions':['q1','gone']}],"
            + "'pref':{'hideFab':false,'enableLiveWF':true},'events':[{'evt':'E'}]}}";

    @Test
    public void aSyncDocumentBecomesLinkedScreensQuestionsGroupsAndAssetIds() throws Exception {
        Cache cache = new Cache();
        cache.load(new JSONObject(DOC));

        Screen screen = cache.getScreensByGroup("a.Main").get(0);
        // The numeric id 5 is kept as the string "5".
        assertEquals(Arrays.asList("#add", "5"), screen.elements.elementIds);
        assertEquals(4, screen.bounds.bounds.size());
        // The string bounds "[10,20,30,40]" is parsed, giving right 30.
        assertEquals(30, screen.paths.get("#add").right);
        Question q = cache.getQuestion("q1");
        // A JSON null desc is read as the text "null".
        assertEquals("null", q.desc);
        assertSame(screen, q.wfScreens.get(0).screen);
        assertSame(q, screen.questions.get(0));
        assertEquals("", q.wfScreens.get(0).markup.get(1).audioId);

        List<Question> group = cache.getQuestions(cache.getQuestionGroups().get(0).questions);
        assertSame(q, group.get(0));
        // The unknown "gone" comes back as null, keeping its place in the list.
        assertNull(group.get(1));
        // Asset ids are the screen image and the one audio file named.
        assertEquals(new HashSet<>(Arrays.asList("s1.png", "a1.wav")), new HashSet<>(cache.getAssetIds()));
        assertFalse(cache.getPreferences().hideFab);
        assertTrue(cache.getScreensByGroup("a.Other").isEmpty());
    }

    @Test
    public void aLaterSyncReplacesContentButKeepsPrefAndEventsItLacks() throws Exception {
        Cache cache = new Cache();
        // A fresh cache already has preferences, with hideFab true.
        assertTrue(cache.getPreferences().hideFab);
        cache.load(new JSONObject(DOC));
        // The second document has null questions and no pref or events.
        cache.load(new JSONObject("{'results':{'screens':[" + SCREEN + "],'questions':null}}"));

        assertNull(cache.getQuestion("q1"));
        assertTrue(cache.getQuestionGroups().isEmpty());
        assertTrue(cache.getPreferences().enableLiveWF);
        assertEquals("E", cache.getEvents().getJSONObject(0).getString("evt"));
    }
}
