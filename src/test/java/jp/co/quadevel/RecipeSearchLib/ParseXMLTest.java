/*
 * Drives ParseXML with a JSON search reply from the video API. It checks the rows it builds and
 * the page token it keeps in the preferences that MiscClass.GetXXX reads. The same parser instance
 * then takes a second reply with no token, which covers the end of results, where the stored token
 * is cleared.
 */
package jp.co.quadevel.RecipeSearchLib;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseXMLTest {

	@Test
	public void videoReplyGivesRowsAndKeepsThePageToken() {
		Context c = RuntimeEnvironment.getApplication();
		// The first item is a channel and gets no row. The video item becomes rows[0]: its URL is
		// a watch link built from videoId, and its image is the medium thumbnail rather than the
		// default one.
		String reply = "{\"nextPageToken\":\"CAUQAA\",\"items\":["
				+ "{\"id\":{\"kind\":\"youtube#channel\",\"channelId\":\"UC1\"},\"snippet\":{\"title\":\"A channel\"}},"
				+ "{\"id\":{\"kind\":\"youtube#video\",\"videoId\":\"abc123\"},\"snippet\":{\"title\":\"Curry\",\"description\":\"How to\","
				+ "\"thumbnails\":{\"default\":{\"url\":\"https://i.ytimg.com/vi/abc123/default.jpg\"},\"medium\":{\"url\":\"https://i.ytimg.com/vi/abc123/mqdefault.jpg\"}}}}]}";
		ParseXML px = new ParseXML(c);
		ContentValues[] rows = px.LetParse(reply, "");
		assertEquals("https://www.youtube.com/watch?v=abc123", rows[0].getAsString("url"));
		assertEquals("Curry", rows[0].getAsString("title"));
		assertEquals("How to", rows[0].getAsString("description"));
		assertEquals("https://i.ytimg.com/vi/abc123/mqdefault.jpg", rows[0].getAsString("image"));
		assertNull(rows[1]);
		assertFalse(px.isEOF());
		// nextPageToken from the reply is stored under DEFNEXTTOKEN, so a later call can continue
		// from it.
		assertEquals("CAUQAA", MiscClass.GetXXX("DEFNEXTTOKEN", "", c));

		// the last page has no token: the end, and the next search starts from the first page
		assertEquals(0, px.LetParse("{\"items\":[]}", "").length);
		// The empty items list gives a zero-length array, with no null slot as in the first reply.
		assertTrue(px.isEOF());
		assertEquals("", MiscClass.GetXXX("DEFNEXTTOKEN", "", c));
	}
}
