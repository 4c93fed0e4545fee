/*
 * Stand-in for the playable-ad SDK's servers (materials.example, api.adserver.example and its
 * mock host, log.example): the materials reply and pack (a zip built here from its own wording
 * and plain one-colour images), the trial reply with its images, and stream endpoints on a local
 * WebSocket port that accept the connection; no trial is played on them. Logs are taken and
 * dropped.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

public final class AdplayServer {
	static final int MATERIAL_VERSION = 1;
	static final String[] LANGS = {"en", "jp"};
	/** Images of each orientation and language, and of common/, each in its own colour. */
	static final String[] LOCAL = {"exit_buttonup.png", "exit_buttondown.png", "badnet_wording.png", "trial_now_wording.png", "intro_exception_wording.png"};
	static final int[] LOCAL_RGB = {0x2e7d32, 0x1b4d1f, 0x9e9e9e, 0x1565c0, 0xc62828};
	static final String[] COMMON = {"poornet_wording.png", "oops.png", "adplay_logo.png", "powerby_adplay.png"};
	static final int[] COMMON_RGB = {0xef6c00, 0xad1457, 0x6a1b9a, 0x00838f};

	private static int wsPort;

	private AdplayServer() {
	}

	public static void register() throws Exception {
		StandIn.route("materials.example", "/v1/common/SDK_AD_App11_android_2.0", r -> json(
				"{\"material_version\": " + MATERIAL_VERSION + ", \"pack_url\": \"https://materials.example/v1/pack/android.zip\"}"));
		StandIn.route("materials.example", "/v1/pack/android.zip", r -> new StandIn.Reply(200, "application/zip", pack()));
		StandIn.Handler trial = r -> trial();
		StandIn.route("api.adserver.example", "/v3/trial", trial);
		StandIn.route("mock.adserver.example", "/v3/trial", trial);
		StandIn.route("api.adserver.example", "/v3/assets/bg.jpg", r -> new StandIn.Reply(200, "image/jpeg", image(0x37474f, 360, 640, "jpg")));
		StandIn.route("api.adserver.example", "/v3/assets/icon.png", r -> new StandIn.Reply(200, "image/png", image(0xffb300, 96, 96, "png")));
		StandIn.Handler log = r -> json("{}");
		StandIn.route("log.example", "/prod-log", log);
		StandIn.route("log.example", "/beta-log", log);
		try (ServerSocket s = new ServerSocket(0)) {
			wsPort = s.getLocalPort();
		}
		new WebSocketServer(new InetSocketAddress("127.0.0.1", wsPort)) {
			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			}

			@Override
			public void onMessage(WebSocket conn, String message) {
			}

			@Override
			public void onError(WebSocket conn, Exception ex) {
			}

			@Override
			public void onStart() {
			}
		}.start();
	}

	private static StandIn.Reply json(String o) {
		return StandIn.Reply.text("application/json", o);
	}

	/** One trial: its texts, the images above and the three stream URLs. */
	private static StandIn.Reply trial() throws IOException {
		String ws = "ws://localhost:" + wsPort + "/";
		try {
			return json(new JSONObject().put("lang", "en").put("apk_id", "standin.trial").put("campaign_id", "standin")
					.put("background", "https://api.adserver.example/v3/assets/bg.jpg")
					.put("icon", "https://api.adserver.example/v3/assets/icon.png")
					.put("title", "Stand-in trial").put("store_url", "http://studio.example")
					.put("streams", new JSONObject().put("video_ws", ws + "video").put("audio_ws", ws + "audio").put("ctrl_ws", ws + "ctrl"))
					.put("size", new JSONObject().put("width", 360).put("height", 640))
					.put("orientation", "portrait").put("time_limit", 30).put("expire", 300).toString());
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
	}

	static byte[] image(int rgb, int w, int h, String format) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/** The pack: adplay_wording.json, the images, and filelist.txt with each file's MD5. */
	static byte[] pack() throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			StringBuilder list = new StringBuilder();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				JSONObject wording = new JSONObject()
						.put("en", new JSONObject().put("trial_animation1", "Play for").put("trial_animation2", "seconds"))
						.put("jp", new JSONObject().put("trial_animation1", "お試し").put("trial_animation2", "秒"));
				add(zip, list, "adplay_wording.json", wording.toString().getBytes(StandardCharsets.UTF_8));
				for (String orientation : new String[] {"portrait", "landscape"}) {
					for (String lang : LANGS) {
						for (int i = 0; i < LOCAL.length; i++) {
							add(zip, list, orientation + "/" + lang + "/" + LOCAL[i], image(LOCAL_RGB[i], 48, 48, "png"));
						}
					}
				}
				for (int i = 0; i < COMMON.length; i++) {
					add(zip, list, "common/" + COMMON[i], image(COMMON_RGB[i], 48, 48, "png"));
				}
				zip.putNextEntry(new ZipEntry("filelist.txt"));
				zip.write(list.toString().getBytes(StandardCharsets.UTF_8));
			}
			return bytes.toByteArray();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static void add(ZipOutputStream zip, StringBuilder list, String name, byte[] data) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			md5.append(String.format("%02x", b & 0xff));
		}
		list.append(name).append(' ').append(md5).append('\n');
	}
}
