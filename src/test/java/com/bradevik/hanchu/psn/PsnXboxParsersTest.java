/*
 * Feeds hand-written JSON strings, each passed through q first, into the app's PSN and Xbox
 * parsers. The tests check which fields each parser reads, that numbers come back as strings, and
 * when a parser returns null instead of a list.
 */
package com.bradevik.hanchu.psn;

import com.bradevik.hanchu.models.PSNModel;
import com.bradevik.hanchu.models.XboxModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.bradevik.hanchu.Helpers.q;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The PSN and Xbox bodies as the screens read them (Android's org.json, so under Robolectric). */
@RunWith(RobolectricTestRunner.class)
public class PsnXboxParsersTest {

    /**
     * One played title with a whole comparedUser block; its platform key is spelled Platfrom, as
     * the parser expects.
     */
    private static final String PLAYED = "{'trophyTitleName':'FIFA 17','trophyTitleIconUrl':'i','trophyTitlePlatfrom':'PS4',"
            + "'comparedUser':{'progress':48,'earnedTrophies':{'platinum':0,'gold':3,'silver':5,'bronze':14},"
            + "'lastUpdateDate':'2017-10-19T20:05:00Z'}}";

    @Test
    public void trophyTitlesNeedTheApiSpellingAndAWholeComparedUser() {
        // The second title has no comparedUser at all and still parses, with a null gold, so that
        // block is optional but must be complete when present.
        List<PSNModel> titles = JsonParser.parsePSN(q("{'trophyTitles':[" + PLAYED
                + ",{'trophyTitleName':'Lumines','trophyTitleIconUrl':'i','trophyTitlePlatfrom':'PSP'}]}"));
        assertEquals("PS4", titles.get(0).getTrophyTitlePlatfrom());
        assertEquals("48", titles.get(0).getProgress());
        assertEquals("14", titles.get(0).getBronze());
        assertEquals("PSP", titles.get(1).getTrophyTitlePlatfrom());
        assertNull(titles.get(1).getGold());

        // Spelling the key Platform, or dropping gold from comparedUser, makes the whole call
        // return null: one bad title voids the entire list.
        assertNull(JsonParser.parsePSN(q("{'trophyTitles':[" + PLAYED.replace("Platfrom", "Platform") + "]}")));
        assertNull(JsonParser.parsePSN(q("{'trophyTitles':[" + PLAYED.replace("'gold':3,", "") + "]}")));
    }

    @Test
    public void aRefusedPsnLoginParsesToNothingAndAGoodOneToItsProfileId() {
        // An error of true parses to null; an error of false gives a one-element list holding the
        // profile id.
        assertNull(JsonParser.parsePSNResponse(q("{'error':true,'message':'Invalid email or password'}")));
        assertEquals("rahul_psn", JsonParser.parsePSNResponse(q("{'error':false,'profileId':'rahul_psn'}"))
                .get(0).getProfileId());
        // The profile parser reads onlineId and avatarUrl into the first element.
        PSNModel profile = JsonParser.parsePSNProfile(q("{'onlineId':'rahul_psn','avatarUrl':'a.png'}")).get(0);
        assertEquals("rahul_psn", profile.getOnlineId());
        assertEquals("a.png", profile.getAvatarUrl());
    }

    @Test
    public void xboxTitlesNeedTheirTotals() {
        // A title with both totals parses, and totalGamerscore 1750 comes back as the string
        // "1750".
        List<XboxModel> games = JsonParser.parseXbox(q("{'titles':[{'lastPlayed':'2017-11-20T21:14:05Z',"
                + "'currentAchievements':32,'currentGamerscore':540,'titleId':1297287142,'name':'Halo 3',"
                + "'totalAchievements':79,'totalGamerscore':1750}],'pagingInfo':{'totalRecords':1}}"));
        assertEquals("Halo 3", games.get(0).getName());
        assertEquals("1750", games.get(0).getTotalGamerscore());
        // A title that lacks totalAchievements and totalGamerscore makes parseXbox return null,
        // even though it has other achievement and gamerscore fields.
        assertNull(JsonParser.parseXbox(q("{'titles':[{'lastUnlock':'2017-11-20T21:14:05Z','titleId':1,"
                + "'name':'Halo 5','earnedAchievements':12,'currentGamerscore':230,'maxGamerscore':1000}]}")));
    }
}
