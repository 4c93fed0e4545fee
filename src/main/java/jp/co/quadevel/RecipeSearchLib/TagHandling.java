/*
 * Turns HTML fragments into plain text. DecodeURLEscapes replaces a fixed set of named entities
 * using case-insensitive regexes and then calls RemoveTags, which deletes each <...> span.
 * RemoveTagsWithAddingCRLF turns line-break tags into newlines before the same removal. Null or
 * empty input gives "".
 */
package jp.co.quadevel.RecipeSearchLib;

import java.util.regex.Pattern;

public class TagHandling {	
	/**
	 * Case-insensitive. &amp; is decoded first, so "&amp;lt;" also becomes "<". Tags are stripped
	 * after decoding, so an escaped "&lt;b&gt;" is removed as a tag.
	 */
	public String DecodeURLEscapes(String InputString){
		String ret="",tmp;
		if((InputString == null) || InputString.equals("")) return ret;
		tmp = Pattern.compile("&[aA][mM][pP];").matcher(InputString).replaceAll("&");
		tmp = Pattern.compile("&[gG][Tt];").matcher(tmp).replaceAll(">");
		tmp = Pattern.compile("&[Ll][Tt];").matcher(tmp).replaceAll("<");
		tmp = Pattern.compile("&[Qq][uU][Oo][Tt];").matcher(tmp).replaceAll("\"");
		tmp = Pattern.compile("&[Nn][Bb][sS][Pp];").matcher(tmp).replaceAll(" ");
		tmp = Pattern.compile("&[Ll][Tt];").matcher(tmp).replaceAll("<");
		tmp = Pattern.compile("&[Mm][iI][Dd][Dd][Oo][Tt];").matcher(tmp).replaceAll("・");
		tmp = Pattern.compile("&[Rr][Aa][Qq][uU][Oo];").matcher(tmp).replaceAll("\u226B");
		tmp = Pattern.compile("&[Ll][Aa][Qq][uU][Oo];").matcher(tmp).replaceAll("\u226A");
		tmp = Pattern.compile("&[Cc][oO][Pp][Yy];").matcher(tmp).replaceAll("(C)");
		tmp = Pattern.compile("&[Rr][Ee][Gg];").matcher(tmp).replaceAll("(R)");
		// &#39; is the only numeric reference handled.
		tmp = Pattern.compile("&#39;").matcher(tmp).replaceAll("'");
		ret = RemoveTags(tmp);
		return ret;
	}
	
	public String RemoveTags(String InputString){
		if((InputString == null) || InputString.equals("")) return "";
		String tmp;
		// Non-greedy, so "<a>x<b>y" becomes "xy"; ".+?" needs at least one character and does not
		// cross a line break, so "<>" and a tag split over two lines stay.
		tmp = Pattern.compile("<(.+?)>").matcher(InputString).replaceAll("");
		return tmp;
	}
	
	public String RemoveTagsWithAddingCRLF(String InputString){
		if((InputString == null) || InputString.equals("")) return "";	
		String tmp;
		// Matches <br>, <BR/> and <br />, with any whitespace before an optional slash.
		tmp = Pattern.compile("<[bB][Rr](\\s)*(/)?>").matcher(InputString).replaceAll("\n");
		tmp = RemoveTags(tmp);
		return tmp;
	}

}
