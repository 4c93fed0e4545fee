package jp.co.quadevel.RecipeSearchLib;

import static org.junit.Assert.*;

import android.content.ContentValues;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseHTMLTest {

	@Test
	public void resultPageGivesRowsAndNextPage() {
		String html = "<html><head></head><body><div id=resultStats>About 1,230 results<nobr> (0.1s)</nobr></div>\n"
				+ "<div data-hveid=\"1\"><div><div><h3 class=\"r\"><a href=\"https://cookpad.com/recipe/1\" ping=\"/x\">Curry A</a></h3><div class=\"f kv\"><cite>cookpad.com/recipe/1 </cite><span class=gl></span></div><div><span class=\"st\">Tasty curry</span></div><img class=\"x\" src=\"https://img.example/1.jpg\" border=\"0\"></div></div></div></div>\n"
				+ "<a href=\"/search?q=curry&start=10\" id=\"pnnext\">Next</a></body></html>";
		ParseHTML ph = new ParseHTML(RuntimeEnvironment.getApplication());
		ContentValues[] rows = ph.LetParse(html);
		ContentValues row = rows[0];
		assertEquals("https://cookpad.com/recipe/1", row.getAsString("url"));
		assertEquals("Curry A", row.getAsString("title"));
		assertEquals("Tasty curry", row.getAsString("description"));
		assertEquals("https://img.example/1.jpg", row.getAsString("image"));
		assertNull(rows[1]);
		assertTrue(ph.isNextNavi());
		assertFalse(ph.isEOF());
	}
}
