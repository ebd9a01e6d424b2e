package com.obroria.playerxtreme.model.bl;

import android.util.Log;

import com.obroria.playerxtreme.model.bo.Subtitle;
import com.obroria.playerxtreme.model.bo.SubtitleLanguage;
import com.obroria.playerxtreme.presentation.interfaces.HttpResponseInterface;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser {
    private static XmlParser ourInstance = new XmlParser();

    public static XmlParser getInstance() {
        return ourInstance;
    }

    private XmlParser() {
    }


    /**
     * Returns the value of the first member named "token", or null when none is found or the XML
     * fails to parse.
     */
    public String getToken(String response){
        try {

            XmlPullParserFactory xmlPullFactory= null;
            xmlPullFactory= XmlPullParserFactory.newInstance();

            xmlPullFactory.setNamespaceAware(true);

            XmlPullParser xmlPullParser = xmlPullFactory.newPullParser();

            xmlPullParser.setInput( new StringReader( response ) );

            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if(eventType == XmlPullParser.START_TAG) {

                    String tagName = xmlPullParser.getName();

                    if("member".equals(tagName)){
                        String[] keyValuePair = parseMember(xmlPullParser);

                        // parseMember returns null for QueryParameters members and a null name
                        // when the name tag is missing, so both are skipped.
                        if(keyValuePair != null && keyValuePair[0] != null) {
                            String name = keyValuePair[0];
                            String value = keyValuePair[1];

                            if(name.equals("token")){
                                return value;
                            }
                        }
                    }

                }

                eventType = xmlPullParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


   /**
    * Results are delivered only through the callback; the return value is always null.
    */
   public ArrayList<Subtitle> getSubtitleList(String response, HttpResponseInterface httpResponseInterface){
        try {

            XmlPullParserFactory xmlPullFactory= null;
            xmlPullFactory= XmlPullParserFactory.newInstance();

            xmlPullFactory.setNamespaceAware(true);

            XmlPullParser xmlPullParser = xmlPullFactory.newPullParser();

            xmlPullParser.setInput( new StringReader( response ) );

            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if(eventType == XmlPullParser.START_TAG) {

                    String tagName = xmlPullParser.getName();

                    if("member".equals(tagName)){
                        String[] keyValuePair = parseMember(xmlPullParser);

                        if(keyValuePair != null && keyValuePair[0] != null) {
                            String name = keyValuePair[0];
                            String value = keyValuePair[1];

                            // A non-"200 OK" status reports failure and ends the parse, so
                            // onSuccess never fires for the same response.
                            if(name.equals("status") && (value.equals("200 OK") == false)){
                                httpResponseInterface.onFailure("status not 200 ok");
                                return null;
                            }

                            if(name.equals("data")){
                                // parseStructArray reads to the end of the document, so this is
                                // the last member handled.
                                httpResponseInterface.onSuccess(parseStructArray(xmlPullParser));
                                return null;
                            }
                        }
                    }

                }

                eventType = xmlPullParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A reply that ends or breaks off before its data is answered too.
        httpResponseInterface.onFailure("subtitle search failed");
        return null;
    }


    /**
     * Collects one language per TEXT node equal to "SubLanguageID"; on a parse error, the entries
     * read so far are returned.
     */
    public ArrayList<SubtitleLanguage> getLanguagesList(String response){
        ArrayList<SubtitleLanguage> subtitleLanguages = new ArrayList<>();

        try {

            XmlPullParserFactory xmlPullFactory= null;
            xmlPullFactory= XmlPullParserFactory.newInstance();

            xmlPullFactory.setNamespaceAware(true);

            XmlPullParser xmlPullParser = xmlPullFactory.newPullParser();

            xmlPullParser.setInput( new StringReader( response ) );

            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.TEXT) {
                    String text = xmlPullParser.getText();

                    if(text.equals("SubLanguageID"))
                        subtitleLanguages.add(parseLanguageStruct(xmlPullParser));
                }

                eventType = xmlPullParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return subtitleLanguages;
    }


    /**
     * Expects two <string> elements after the current position: the first becomes the value, the
     * second the key. The loops have no end-of-document check, so a missing <string> throws at
     * END_DOCUMENT, where getName is null.
     */
    public SubtitleLanguage parseLanguageStruct(XmlPullParser parser) throws IOException, XmlPullParserException {

        SubtitleLanguage subtitleLanguage = new SubtitleLanguage();

        int eventType = parser.next();

        while (! (eventType == XmlPullParser.START_TAG && parser.getName().equals("string"))) {

            eventType = parser.next();
        }

        // read the text inside <string>
        String value = parser.nextText();

        subtitleLanguage.setValue(value);

        // nextTag throws if non-whitespace text sits between the closing </string> and the next
        // tag.
        eventType = parser.nextTag();

        while (! (eventType == XmlPullParser.START_TAG && parser.getName().equals("string"))) {

            eventType = parser.next();
        }

        String key = parser.nextText();

        subtitleLanguage.setKey(key);

        return subtitleLanguage;
    }


    /**
     * Returns the raw text of the data string, still Base64-encoded; the caller decodes it.
     */
    public String getBase64FileContents(String response, HttpResponseInterface httpResponseInterface){

        try {

            XmlPullParserFactory xmlPullFactory= null;
            xmlPullFactory= XmlPullParserFactory.newInstance();

            xmlPullFactory.setNamespaceAware(true);

            XmlPullParser xmlPullParser = xmlPullFactory.newPullParser();

            xmlPullParser.setInput( new StringReader( response ) );

            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if(eventType == XmlPullParser.START_TAG) {

                    String tagName = xmlPullParser.getName();

                    if("member".equals(tagName)){
                        String[] keyValuePair = parseMember(xmlPullParser);

                        if(keyValuePair != null && keyValuePair[0] != null) {
                            String name = keyValuePair[0];
                            String value = keyValuePair[1];

                            if(name.equals("status") && (value.equals("200 OK") == false)){
                                httpResponseInterface.onFailure("status not 200 ok");
                                return null;
                            }

                            if(name.equals("data")){
                                return parseFileData(xmlPullParser);
                            }
                        }
                    }

                }

                eventType = xmlPullParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
            return null;
    }


    /**
     * Searches forward for a TEXT node reading "data", then the next <string>, then its text. It
     * relies on the document containing all three, or getText/getName hit null at the end.
     */
    public String parseFileData(XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();

        while (! (eventType == XmlPullParser.TEXT && parser.getText().equals("data"))) {

            eventType = parser.next();
        }

        while (! (eventType == XmlPullParser.START_TAG && parser.getName().equals("string"))) {

            eventType = parser.next();
        }

        while (eventType != XmlPullParser.TEXT) {

            eventType = parser.next();
        }

        return parser.getText();
    }


    /**
     * Returns {name, value} for the first <name> inside the member, or null if an end tag comes
     * first. It leaves the parser past the member's closing tags.
     */
    public String[] parseMember( XmlPullParser parser) throws IOException, XmlPullParserException {

        // go to 'name' tag of member and parse its value
        // after getting 'name'(i.e token, status, data etc) tag's value, we'll be at other start_tag therefore next tag in the value
        int eventType = parser.next();

        while (! (eventType == XmlPullParser.END_TAG)) {

            if(eventType == XmlPullParser.START_TAG && parser.getName().equals("name")){

                String name = parseName(parser);

                Log.w("tokeName", name);

                // after reaching 'name' tag's value, we'll be at end named tag before we proceed we'll
                // go to next tag because that next tag's value is the data we are seeking.
                parser.nextTag();
                // if we are parsing method parameters, we will return null here because
                // method parameters are consumed by parseQueryParameters()
                if(name.equals("QueryParameters")){
                    parseQueryParameters(parser);
                    return null;
                }

                String value = parseValue(parser);

                // Steps over the closing </value> and </member> tags, so the caller's next()
                // continues after this member.
                parser.nextTag();
                parser.nextTag();
                return new String[]{name, value};
            }

            eventType = parser.next();
        }
        return null;
    }


    public String parseName(XmlPullParser parser) throws IOException, XmlPullParserException{
        // go to the string tag of 'name'
        int eventType = parser.next();

        // Returns the first text inside <name>, or null if the name is empty.
        while (! (eventType == XmlPullParser.END_TAG)) {

            if(eventType == XmlPullParser.TEXT){

                return parser.getText();
            }

            eventType = parser.next();
        }
        return null;
    }


    public String parseValue(XmlPullParser parser) throws IOException, XmlPullParserException{

        int eventType = parser.next();

        while (! (eventType == XmlPullParser.END_TAG)) {

            if(eventType == XmlPullParser.START_TAG && parser.getName().equals("value")){

                // nextTag lands on the type tag, for example <string> or <int>.
                eventType = parser.nextTag();//go inside int,string,i4Double boolean

                while(eventType != XmlPullParser.TEXT){
                    // an end tag before any text means the value is empty
                    if(eventType == XmlPullParser.END_TAG){
                        // A type tag that closes with no text, such as <string></string>, yields
                        // an empty string, not null.
                        return "";
                    }
                    eventType = parser.next();
                }

                return parser.getText();
            }
            eventType = parser.next();
        }
        return null;
    }


    /**
     * Reads to the end of the document, not just the data array. Every <name> whose text is
     * IDSubtitleFile starts one Subtitle.
     */
    private ArrayList<Subtitle> parseStructArray(XmlPullParser parser) throws IOException, XmlPullParserException {

        ArrayList<Subtitle> subtitles = new ArrayList<>();

        // data has value of type array, its children are 'struct's
        int eventType = parser.next();

        while(! (eventType == XmlPullParser.END_DOCUMENT)){

            if(eventType == XmlPullParser.START_TAG && parser.getName().equals("name")){

                while(! (eventType == XmlPullParser.TEXT))
                    eventType = parser.next();

                String name = parser.getText();

                if(name.equals("IDSubtitleFile")){
                    Subtitle subtitle = parseSubTitle(parser);
                    subtitles.add(subtitle);
                }
            }

            eventType = parser.next();
        }
        return subtitles;
    }


    /**
     * Assumes the first two <string> elements after IDSubtitleFile hold the id and then the name,
     * whatever member names they carry.
     */
    private Subtitle parseSubTitle(XmlPullParser parser) throws IOException, XmlPullParserException {

        Subtitle subtitle = new Subtitle();

        // got inside struct therefore next tag in our name tag's value
        int eventType = parser.next();

        while(! (eventType == XmlPullParser.START_TAG && parser.getName().equals("string"))){
            eventType = parser.next();
        }

//        Reached here? means <name>IDSubtitleFile</name> passed
//                and now we are at the <string> holding the subtitle id.
//        Proceeding to its text i.e actual data

        while(! (eventType == XmlPullParser.TEXT)){
            eventType = parser.next();
        }

        subtitle.setSubtitleId(parser.getText());

        // move on to the next <string> in the struct
        eventType = parser.next();

        while(! (eventType == XmlPullParser.START_TAG && parser.getName().equals("string"))){
            eventType = parser.next();
        }

//        Reached here? means we are at the next <string>, holding the subtitle name.
//        Proceeding to its text i.e actual data

        while(! (eventType == XmlPullParser.TEXT)){
            eventType = parser.next();
        }

        subtitle.setSubtitleName(parser.getText());

        Log.i("Subtitle", subtitle.getSubtitleId() + " " +subtitle.getSubtitleName());

        return subtitle;
    }


    public void parseQueryParameters(XmlPullParser parser) throws IOException, XmlPullParserException {
        // parse every member of the query parameters until the enclosing end tag
        int eventType = parser.next();

        while (! (eventType == XmlPullParser.END_TAG && parser.getName().equals("struct"))) {

            if(eventType == XmlPullParser.START_TAG && parser.getName().equals("member")){

                parseMember(parser);
            }

            eventType = parser.next();
        }

        // From the struct's end tag, two nextTag calls step out past the enclosing value/member
        // end tags; a different nesting depth would misalign the caller.
        parser.nextTag();
        parser.nextTag();
    }
}
