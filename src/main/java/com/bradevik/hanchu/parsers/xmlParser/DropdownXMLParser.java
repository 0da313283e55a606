/*
 * Turns an XML string into GameDBModel entries in one pass over pull-parser events. Each Game
 * start tag creates and appends an entry, and any text inside it goes to the id, title or platform
 * setter according to the most recent tag name. Two locals carry state between events: an
 * inside-Game flag and the current tag name.
 */
package com.bradevik.hanchu.parsers.xmlParser;

import com.bradevik.hanchu.models.GameDBModel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This Class is used to parse the Data from xml response
 */

public class DropdownXMLParser {

    /**
     * Called to parse the data from response
     * @param content - content for the data
     * @return - List<GameDBModel>
     */
    public static List<GameDBModel> parseFeed(String content) {

        try {
            boolean inDataItemTag = false;
            String currentTagName = "";
            // The entry is appended as soon as its start tag is read, so a Game with no recognised
            // children still appears in the list, with those fields left unset.
            GameDBModel gameDropdown = null;
            List<GameDBModel> gameDropdownList = new ArrayList<>();

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        currentTagName = parser.getName();
                        if (currentTagName.equals("Game")) {
                            inDataItemTag = true;
                            gameDropdown = new GameDBModel();
                            gameDropdownList.add(gameDropdown);
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("Game")) {
                            inDataItemTag = false;
                        }
                        // Clearing the name on every end tag sends the whitespace between a
                        // closing tag and the next opening tag to the default case, so it cannot
                        // overwrite the last field.
                        currentTagName = "";
                        break;

                    case XmlPullParser.TEXT:
                        if (inDataItemTag && gameDropdown != null) {
                            // Tag names are matched case-sensitively, and a repeated tag
                            // overwrites the earlier one:
                            // <Platform>A</Platform><Platform>B</Platform> leaves B.
                            switch (currentTagName) {
                                case "id":
                                    // A non-numeric id makes parseInt throw, which abandons the
                                    // whole document: games already parsed are dropped and the
                                    // empty list below is returned.
                                    gameDropdown.setId(Integer.parseInt(parser.getText()));
                                    break;
                                case "GameTitle":
                                    gameDropdown.setGameTitle(parser.getText());
                                    break;
                                case "Platform":
                                    gameDropdown.setPlatform(parser.getText());
                                    break;

                                default:
                                    break;
                            }
                        }

                        break;
                }

                eventType = parser.next();
            }

            return gameDropdownList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Collections.emptyList();
    }

}
