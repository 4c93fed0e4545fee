/*
 * Stand-in for the app vendor's info hosts: the notice page (log.app-vendor.example/info/info.asp),
 * the shop page (www.recipe-shop.example/shop/), the daily keyword ranking
 * (log.app-vendor.example/dailyrank/dailyrank-Android.txt, sent as UTF-16) and the food news
 * (news.example/shoku-news/shoku-<lang>.txt, one route for each news-<lang>.txt here). The answers
 * are the data files of stubs/standin, read at each request.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class InfoServer {
	private InfoServer() {
	}

	public static void register() {
		StandIn.route("log.app-vendor.example", "/info/info.asp", r -> file("notice.html", "text/html; charset=utf-8", false));
		StandIn.route("www.recipe-shop.example", "/shop/", r -> file("shop.html", "text/html; charset=utf-8", false));
		StandIn.route("log.app-vendor.example", "/dailyrank/dailyrank-Android.txt", r -> file("rank.txt", "text/plain; charset=utf-16", true));
		File[] news = StandIn.data("").toFile().listFiles((d, n) -> n.matches("news-.+\\.txt"));
		for (File f : news == null ? new File[0] : news) {
			final String name = f.getName();
			StandIn.route("news.example", "/shoku-news/shoku-" + name.substring(5), r -> file(name, "text/plain; charset=utf-8", false));
		}
	}

	/** A data file (stored UTF-8), re-encoded as UTF-16 with a byte order mark when asked. */
	static StandIn.Reply file(String name, String type, boolean utf16) throws IOException {
		byte[] b = Files.readAllBytes(StandIn.data(name));
		return new StandIn.Reply(200, type, utf16 ? new String(b, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_16) : b);
	}
}
