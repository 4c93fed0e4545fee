/*
 * Plain stand-in for the legacy interstitial's ad settings and report server (com.jalreza):
 * answers each app and ad spot with a dialog of a 300x250 web ad and an icon row, a full-screen
 * ad of the same spot with no mediation, and no show limit; takes impression reports.
 */
package standin;

import java.io.IOException;

public final class AdstirServer {
	static final String HOST = "ad.jalreza.example";

	private AdstirServer() {
	}

	public static void register() {
		StandIn.route(HOST, "/inter", new StandIn.Handler() {
			@Override
			public StandIn.Reply handle(StandIn.Request r) throws IOException {
				String media = r.param("app_id", "");
				String spot = r.param("ad_spot_no", "");
				if (media.isEmpty() || !spot.matches("[1-9][0-9]*")) {
					return new StandIn.Reply(400, "text/plain", new byte[0]);
				}
				String ad = "\"media\":\"" + media.replace("\"", "") + "\",\"spot\":" + spot;
				return StandIn.Reply.text("application/json", "{\"full\":{" + ad + ",\"mediation\":[]},"
						+ "\"webview\":{" + ad + ",\"width\":300,\"height\":250},\"icon\":{" + ad + "},"
						+ "\"show\":{\"limit\":0,\"rate\":100}}");
			}
		});
		StandIn.route(HOST, "/report", new StandIn.Handler() {
			@Override
			public StandIn.Reply handle(StandIn.Request r) {
				return new StandIn.Reply(200, "text/plain", new byte[0]);
			}
		});
	}
}
