/*
 * Stand-in for the QR campaign's log site (qrlog.example, the reads and start logs) and its
 * promotion file (promo-log.example, and localhost for the local origin). The campaign comes from
 * stubs/standin/qrlog.tsv and the promotion file from stubs/standin/promo.txt. The request id is
 * encrypted and is not decoded here: a read is answered by its path (qr_read.asp for QR codes,
 * bc_read2.asp for barcodes) from the campaign's entry of that kind; a kind the campaign has no
 * entry for is answered "NO QR". Every request is kept in the log, in order.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class QRLogServer {
	/** Paths of the requests served, in the order they came. */
	public static final List<String> log = new CopyOnWriteArrayList<>();
	private static final Map<String, String> campaign = new HashMap<>();

	private QRLogServer() {
	}

	public static void register() throws IOException {
		for (String line : Files.readAllLines(StandIn.data("qrlog.tsv"), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				String[] f = line.split("\t", 2);
				// status message, the 13 fields, status code: the 15 lines of a read's reply
				campaign.put(f[0], "OK\n" + f[1].replace('\t', '\n') + "\n0\n");
			}
		}
		final byte[] promo = Files.readAllBytes(StandIn.data("promo.txt"));
		StandIn.Handler file = r -> {
			log.add(r.path);
			return new StandIn.Reply(200, "text/plain; charset=utf-8", promo);
		};
		StandIn.route("promo-log.example", "/SQC20$PRE_X/PROMO_DATE_Android.TXT", file);
		StandIn.route("promo-log.example", "/SQC20$PRE_X/PROMO_DATE_DEBUG.TXT", file);
		StandIn.route("localhost", "/SR/PROMO_DATE_DEBUG.TXT", file);
		StandIn.route("qrlog.example", "/start.asp", r -> read(r, null));
		StandIn.route("qrlog.example", "/bm_read.asp", r -> read(r, null));
		StandIn.route("qrlog.example", "/qr_read.asp", r -> read(r, "qr"));
		StandIn.route("qrlog.example", "/bc_read2.asp", r -> read(r, "bc"));
	}

	private static StandIn.Reply read(StandIn.Request r, String kind) {
		log.add(r.path);
		String body = kind == null ? "OK\n" : campaign.get(kind);
		if (body == null) {
			body = "NO QR\n" + "\n".repeat(13) + "101\n";
		}
		return StandIn.Reply.text("text/plain; charset=utf-8", body);
	}
}
