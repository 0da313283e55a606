/*
 * Walks an XML string once with a pull parser and builds a GameProfileDetailsModel for each Game
 * element, copying the text of eleven known child tags into the matching setters. State between
 * events lives in two locals: whether the parser is inside a Game, and the last start tag's name,
 * which every end tag clears. Any exception makes the method return null instead of a list, so
 * callers must check for null.
 */
package com.bradevik.hanchu.parsers.xmlParser;

import com.bradevik.hanchu.models.GameProfileDetailsModel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This Class is used parse the Game Details from xml
 */

public class GameProfileXMLParser {

    /**
     * This methods is used to parse the data from the server response
     *
     * @param content - response of the data
     * @return - List<GameProfileDetailsModel>
     */
    public static List<GameProfileDetailsModel> parseFeed(String content) {

        try {
            boolean inDataItemTag = false;
            String currentTagName = "";
            GameProfileDetailsModel gameProfileDetails = null;
            // Entries go into the list when their Game tag opens and are filled in place
            // afterwards, so the list follows document order.
            List<GameProfileDetailsModel> gameProfileDetailsModelList = new ArrayList<>();

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        currentTagName = parser.getName();
                        // A second Game start tag replaces the current entry, and later text goes
                        // to the new one. A document without any Game tag yields an empty list.
                        if (currentTagName.equals("Game")) {
                            inDataItemTag = true;
                            gameProfileDetails = new GameProfileDetailsModel();
                            gameProfileDetailsModelList.add(gameProfileDetails);
                        }


                        break;

                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("Game")) {
                            // Leaving a Game turns off field capture, so a same-named tag outside
                            // any Game, such as a top-level Platform, is ignored.
                            inDataItemTag = false;
                        }
                        currentTagName = "";
                        break;

                    case XmlPullParser.TEXT:
                        if (inDataItemTag && gameProfileDetails != null) {
                            // Matching is case-sensitive and ignores depth within a Game:
                            // lowercase genre is matched but Genre is not, and when a tag repeats,
                            // for example several genre elements, the last text wins.
                            switch (currentTagName) {
                                case "GameTitle":
                                    gameProfileDetails.setGameTitle(parser.getText());
                                    break;
                                case "Publisher":
                                    gameProfileDetails.setPublisher(parser.getText());
                                    break;
                                case "Platform":
                                    gameProfileDetails.setPlatform(parser.getText());
                                    break;
                                case "Overview":
                                    gameProfileDetails.setOverview(parser.getText());
                                    break;
                                case "ReleaseDate":
                                    gameProfileDetails.setReleaseDate(parser.getText());
                                    break;
                                case "ESRB":
                                    gameProfileDetails.setESRB(parser.getText());
                                    break;

                                case "genre":
                                    gameProfileDetails.setGenre(parser.getText());
                                    break;
                                case "Players":
                                    gameProfileDetails.setPlayers(parser.getText());
                                    break;
                                case "Youtube":
                                    gameProfileDetails.setYoutube(parser.getText());
                                    break;
                                case "Developer":
                                    gameProfileDetails.setDeveloper(parser.getText());
                                    break;
                                case "Rating":
                                    gameProfileDetails.setRating(parser.getText());
                                    break;

                                default:
                                    break;
                            }
                        }

                        break;
                }

                // next() moves to the following event, and the loop ends at END_DOCUMENT.
                // Malformed XML throws here into the catch below.
                eventType = parser.next();
            }
            return gameProfileDetailsModelList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached only after an exception. Null signals failure, unlike the empty list
        // returned for a document that has no Game.
        return null;
    }

}
