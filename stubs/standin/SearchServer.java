/*
 * Stand-in for the web search and video search hosts (www.google.co.jp/search,
 * www.google.com/search, www.googleapis.com/youtube/v3/search), for the recipe sites whose pages
 * they list, and for the video thumbnails. Pages and videos come from stubs/standin/search.tsv;
 * the answers are worked out from the query.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class SearchServer {
	/** One recipe page ("r": url, language) or video ("v": video id, channel) of the data file. */
	static final class Item {
		final String kind, url, lang, title, desc, text;
		final int n;

		Item(String[] f, int n) {
			kind = f[0];
			url = f[1];
			lang = f[2];
			title = f[3];
			desc = f[4];
			text = (f[3] + " " + f[4] + " " + (f.length > 5 ? f[5] : "")).toLowerCase();
			this.n = n;
		}

		String host() {
			return url.replaceFirst("^https?://", "").replaceFirst("/.*$", "");
		}

		String photo() {
			return "v".equals(kind) ? "https://i.ytimg.com/vi/" + url + "/default.jpg"
					: "https://" + host() + "/photo/" + url.replaceFirst("^.*/", "") + ".png";
		}
	}

	static final List<Item> items = new ArrayList<>();

	private SearchServer() {
	}

	public static void register() throws IOException {
		int n = 0;
		for (String line : Files.readAllLines(StandIn.data("search.tsv"))) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			final Item it = new Item(line.split("\t"), n++);
			items.add(it);
			StandIn.Handler photo = r -> image(it.n, r.path.endsWith(".jpg") ? "jpg" : "png");
			if ("v".equals(it.kind)) {
				// Every size name gets the same 48x48 image, whereas i.ytimg.com serves 120x90,
				// 320x180 and 480x360 images for default, mqdefault and hqdefault.
				for (String size : new String[] { "default", "mqdefault", "hqdefault" }) {
					StandIn.route("i.ytimg.com", "/vi/" + it.url + "/" + size + ".jpg", photo);
				}
			} else {
				StandIn.route(it.host(), it.url.replaceFirst("^https?://[^/]+", ""), r -> page(it));
				StandIn.route(it.host(), it.photo().replaceFirst("^https?://[^/]+", ""), photo);
			}
		}
		StandIn.route("www.google.co.jp", "/search", SearchServer::results);
		StandIn.route("www.google.com", "/search", SearchServer::results);
		StandIn.route("www.googleapis.com", "/youtube/v3/search", SearchServer::videos);
	}

	/** The items of a kind that match a query: words all present, "(a OR b)"/"(a|b)" any, site: by host/path, lr=lang_xx. */
	static List<Item> match(String kind, String q, String lr) {
		List<List<String>> terms = new ArrayList<>();
		Matcher m = Pattern.compile("\\(([^)]*)\\)").matcher(q);
		while (m.find()) {
			if (m.group(1).matches(".*(\\s+OR\\s+|\\|).*")) {
				terms.add(words(m.group(1).split("\\s+OR\\s+|\\|")));
			} else {
				for (String w : words(m.group(1).split("\\s+"))) {
					terms.add(List.of(w));
				}
			}
		}
		for (String w : words(m.replaceAll(" ").split("\\s+"))) {
			if (!w.equals("OR")) {
				terms.add(List.of(w));
			}
		}
		List<Item> out = new ArrayList<>();
		for (Item it : items) {
			boolean ok = it.kind.equals(kind) && (lr.isEmpty() || lr.equals("lang_" + it.lang));
			for (List<String> any : terms) {
				boolean hit = false;
				for (String t : any) {
					hit |= t.startsWith("site:") ? onSite(it.url, t.substring(5)) : it.text.contains(t.toLowerCase());
				}
				ok &= hit;
			}
			if (ok && !terms.isEmpty()) {
				out.add(it);
			}
		}
		return out;
	}

	private static List<String> words(String[] ws) {
		List<String> out = new ArrayList<>();
		for (String w : ws) {
			if (!w.trim().isEmpty()) {
				out.add(w.trim());
			}
		}
		return out;
	}

	private static boolean onSite(String url, String site) {
		String u = url.replaceFirst("^https?://", "") + "/";
		String host = u.substring(0, u.indexOf('/'));
		String sHost = site.replaceFirst("/.*$", "");
		return (host.equals(sHost) || host.endsWith("." + sHost)) && u.substring(host.length()).startsWith(site.substring(sHost.length()));
	}

	/** A result page: the matches from start, num of them, with a next link while more remain. */
	static StandIn.Reply results(StandIn.Request r) {
		String q = r.param("q", "");
		boolean ja = r.param("hl", "").equals("ja");
		List<Item> hits = match("r", q, r.param("lr", ""));
		int start = Math.max(0, Integer.parseInt(r.param("start", "0")));
		int num = Integer.parseInt(r.param("num", "10"));
		StringBuilder b = new StringBuilder("<html><head><title>").append(esc(q)).append("</title></head><body>\n");
		b.append("<div id=resultStats>").append(ja ? "約 " + hits.size() + " 件" : "About " + hits.size() + " results").append("<nobr> (0.1s)</nobr></div>\n");
		if (hits.isEmpty()) {
			b.append("<div id=\"topstuff\"><p>").append(esc(q)).append(ja ? " に一致する情報は見つかりませんでした。" : " did not match any documents.").append("</p></div>\n");
		}
		for (int i = start; i < Math.min(hits.size(), start + num); i++) {
			Item it = hits.get(i);
			b.append("<div data-hveid=\"").append(i).append("\"><div><div><div><h3 class=\"r\"><a href=\"").append(it.url)
					.append("\" ping=\"/url?sa=t\">").append(esc(it.title)).append("</a></h3><div class=\"f kv\"><cite>")
					.append(it.url.replaceFirst("^https?://", "")).append(" </cite><span class=gl></span></div><div><span class=\"st\">")
					.append(esc(it.desc)).append("</span></div><img class=\"th\" src=\"").append(it.photo())
					.append("\" border=\"0\"></div></div></div></div>\n");
		}
		if (start + num < hits.size()) {
			b.append("<div id=\"foot\"><a class=\"pn\" href=\"/search?q=").append(URLEncoder.encode(q, StandardCharsets.UTF_8))
					.append("&amp;start=").append(start + num).append("\" id=\"pnnext\">").append(ja ? "次へ" : "Next").append("</a></div>\n");
		}
		return StandIn.Reply.text("text/html; charset=utf-8", b.append("</body></html>\n").toString());
	}

	/** search.list JSON: the matching videos from the pageToken on, maxResults of them, nextPageToken while more remain. */
	static StandIn.Reply videos(StandIn.Request r) {
		// Answers without checking the part and key parameters, which the YouTube Data API's
		// search.list requires; the real service refuses a request that lacks them.
		List<Item> hits = match("v", r.param("q", ""), "");
		String token = r.param("pageToken", "");
		// Page tokens here are "P" plus the start index, and any other token quietly starts again
		// from the first match, whereas the real API hands out opaque tokens and rejects one it
		// did not issue.
		int start = token.matches("P\\d+") ? Integer.parseInt(token.substring(1)) : 0;
		// Any integer is taken as the page size, and a value that is not a number throws, giving a
		// 500; the real search.list accepts only 0 to 50 and answers a bad value with an error.
		int max = Integer.parseInt(r.param("maxResults", "5"));
		StringBuilder b = new StringBuilder("{\"kind\":\"youtube#searchListResponse\",");
		if (start + max < hits.size()) {
			b.append("\"nextPageToken\":\"P").append(start + max).append("\",");
		}
		b.append("\"pageInfo\":{\"totalResults\":").append(hits.size()).append(",\"resultsPerPage\":").append(max).append("},\"items\":[");
		for (int i = start; i < Math.min(hits.size(), start + max); i++) {
			Item it = hits.get(i);
			String th = "https://i.ytimg.com/vi/" + it.url + "/";
			b.append(i > start ? "," : "").append("{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":\"").append(it.url)
					.append("\"},\"snippet\":{\"title\":\"").append(json(it.title)).append("\",\"description\":\"").append(json(it.desc))
					.append("\",\"thumbnails\":{\"default\":{\"url\":\"").append(th).append("default.jpg\"},\"medium\":{\"url\":\"")
					.append(th).append("mqdefault.jpg\"},\"high\":{\"url\":\"").append(th).append("hqdefault.jpg\"}},\"channelTitle\":\"")
					.append(json(it.lang)).append("\"}}");
		}
		return StandIn.Reply.text("application/json; charset=utf-8", b.append("]}").toString());
	}

	/** A recipe page with the title, description and photo in OpenGraph and microdata. */
	static StandIn.Reply page(Item it) {
		String t = esc(it.title), d = esc(it.desc);
		return StandIn.Reply.text("text/html; charset=utf-8", "<html><head><title>" + t + "</title>"
				+ "<meta property=\"og:title\" content=\"" + t + "\"><meta property=\"og:description\" content=\"" + d + "\">"
				+ "<meta property=\"og:image\" content=\"" + it.photo() + "\"></head><body><div itemscope>"
				+ "<h1 itemprop=\"name\">" + t + "</h1><img itemprop=\"photo\" src=\"" + it.photo() + "\">"
				+ "<p itemprop=\"summary\">" + d + "</p></div></body></html>\n");
	}

	/** A small image of one solid colour, a different hue for each item. */
	static StandIn.Reply image(int n, String format) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((n * 0.13f) % 1f, 0.6f, 0.9f);
		for (int i = 0; i < 48 * 48; i++) {
			img.setRGB(i % 48, i / 48, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return new StandIn.Reply(200, "image/" + (format.equals("jpg") ? "jpeg" : "png"), out.toByteArray());
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String json(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
