/*
 * Reads an out-of-band data element from a Smack XmlPullParser into an OutOfBandData by feeding
 * each recognized child element's text to an OutOfBandData.Builder. parse loops over parser events
 * until the end tag at initialDepth, which closes the element it started on, and then returns
 * build(). Unrecognized elements are skipped, but the loop keeps reading, so their nested children
 * are still seen and matched by name. A repeated element overwrites the earlier value.
 */
package oob;

import java.io.IOException;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.parsing.SmackParsingException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

public class OutOfBandDataProvider extends ExtensionElementProvider<OutOfBandData> {
    @Override
    public OutOfBandData parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment) throws XmlPullParserException, IOException, SmackParsingException {
        OutOfBandData.Builder outOfBandDataBuilder = new OutOfBandData.Builder();
        // The only normal exit is the END_ELEMENT check below; exceptions from the parser or from
        // an uncaught number parse propagate out of parse.
        while (true) {
            switch (parser.next()) {
                case START_ELEMENT:
                    String name = parser.getName();
                    switch (name) {
                        case "duration":
                            // Not wrapped in a try, so a malformed duration such as "1.5" throws
                            // NumberFormatException out of parse, unlike expiration and the media
                            // sizes.
                            outOfBandDataBuilder.setDuration(Integer.parseInt(parser.nextText()));
                            break;
                        case "destination":
                            outOfBandDataBuilder.setDestination(parser.nextText());
                            break;
                        case "expiration":
                            try {
                                // A malformed value leaves the builder's expiration unchanged: 0
                                // unless an earlier expiration element set it.
                                outOfBandDataBuilder.setExpiration(Integer.parseInt(parser.nextText()));
                            } catch (NumberFormatException numberFormatException) {
                                // malformed numbers are ignored
                            }
                            break;
                        case "media_height":
                            try {
                                outOfBandDataBuilder.setMediaHeight(Integer.parseInt(parser.nextText()));
                            } catch (NumberFormatException numberFormatException) {
                                // malformed numbers are ignored
                            }
                            break;
                        case "url":
                            outOfBandDataBuilder.setUrl(parser.nextText());
                            break;
                        case "desc":
                            outOfBandDataBuilder.setDesc(parser.nextText());
                            break;
                        case "size":
                            // Size becomes -1 when the text is not a long, for example "12kB"
                            // gives -1, and that -1 replaces any earlier size.
                            long size = -1;
                            try {
                                size = Long.parseLong(parser.nextText());
                            } catch (NumberFormatException numberFormatException) {
                                // keeps -1 for a malformed size
                            }
                            outOfBandDataBuilder.setSize(size);
                            break;
                        case "media_width":
                            try {
                                outOfBandDataBuilder.setMediaWidth(Integer.parseInt(parser.nextText()));
                            } catch (NumberFormatException numberFormatException) {
                                // malformed numbers are ignored
                            }
                            break;
                        case "playback_url":
                            outOfBandDataBuilder.setPlaybackUrl(parser.nextText());
                            break;
                        case "thumbnail_url":
                            outOfBandDataBuilder.setThumbnailUrl(parser.nextText());
                            break;
                        default:
                            break;
                    }
                    break;
                case END_ELEMENT:
                    // Depth equals initialDepth only at the end tag of the element parse was
                    // called on; end tags of children are deeper and fall through.
                    if (parser.getDepth() == initialDepth) {
                        return outOfBandDataBuilder.build();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
