/*
 * Checks the two games-database XML parsers. DropdownXMLParser turns a title search into one model
 * per Game element, and GameProfileXMLParser reads a single game's profile. They differ on bad
 * input: the search parser returns an empty list for malformed XML or a document with no games,
 * while the profile parser returns null for a null or malformed document.
 */
package com.bradevik.hanchu.parsers;

import com.bradevik.hanchu.models.GameDBModel;
import com.bradevik.hanchu.models.GameProfileDetailsModel;
import com.bradevik.hanchu.parsers.xmlParser.DropdownXMLParser;
import com.bradevik.hanchu.parsers.xmlParser.GameProfileXMLParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The games-database XML parsers on good, partial and broken documents. */
@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

    @Test
    public void titleSearchListsEachGameAndIsEmptyOnBrokenXml() {
        // The second game has no Platform element, so its platform stays null rather than empty.
        List<GameDBModel> games = DropdownXMLParser.parseFeed("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
                + "<Data>\n<Game><id>32076</id><GameTitle>Uncharted 4: A Thief's End</GameTitle>"
                + "<ReleaseDate>05/10/2016</ReleaseDate><Platform>Sony Playstation 4</Platform></Game>\n"
                + "<Game><id>140</id><GameTitle>Halo 3</GameTitle></Game>\n</Data>");
        assertEquals(2, games.size());
        // The id element is parsed into an int.
        assertEquals(32076, games.get(0).getId());
        assertEquals("Uncharted 4: A Thief's End", games.get(0).getGameTitle());
        assertEquals("Sony Playstation 4", games.get(0).getPlatform());
        assertEquals("Halo 3", games.get(1).getGameTitle());
        assertNull(games.get(1).getPlatform());

        // Mismatched tags give an empty list, not a partial one.
        assertTrue(DropdownXMLParser.parseFeed("<Data><Game><id>1</Game></Data>").isEmpty());
        assertTrue(DropdownXMLParser.parseFeed("<Data></Data>").isEmpty());
    }

    @Test
    public void gameProfileReadsItsFieldsAndIsNullOnFailure() {
        // The genre is read from the genre element nested inside Genres, and Rating is kept as the
        // text 9.1.
        List<GameProfileDetailsModel> game = GameProfileXMLParser.parseFeed("<?xml version=\"1.0\" ?>\n<Data>\n"
                + "<baseImgUrl>http://thegamesdb.net/banners/</baseImgUrl>\n<Game>\n<id>32076</id>\n"
                + "<GameTitle>Uncharted 4</GameTitle>\n<Platform>Sony Playstation 4</Platform>\n"
                + "<Overview>Drake is back.</Overview>\n<ESRB>T - Teen</ESRB>\n"
                + "<Genres><genre>Action</genre></Genres>\n<Publisher>Sony</Publisher>\n"
                + "<Rating>9.1</Rating>\n</Game>\n</Data>");
        assertEquals(1, game.size());
        GameProfileDetailsModel g = game.get(0);
        assertEquals("Uncharted 4", g.getGameTitle());
        assertEquals("Drake is back.", g.getOverview());
        assertEquals("T - Teen", g.getESRB());
        assertEquals("Action", g.getGenre());
        assertEquals("Sony", g.getPublisher());
        assertEquals("9.1", g.getRating());
        // The document has no Youtube element, so that field is null.
        assertNull(g.getYoutube());

        assertNull(GameProfileXMLParser.parseFeed(null));
        // A malformed profile gives null, unlike the empty list the search parser returns.
        assertNull(GameProfileXMLParser.parseFeed("<Data><Game><GameTitle>x</Game></Data>"));
    }
}
