/*
 * Feeds synthetic camera frames to the QR1242 scanner and checks what RecipeSearchPhoneActivity
 * does with each decoded code: it opens a WeberView page, starts a search list with a banner row,
 * or shows an alert. QRLogServer.log records request paths, and logged counts them. Tests compare
 * these counts with a count taken just before acting, because the StandIn server and its log last
 * for the whole class. setUp builds a new activity for each test. Tests that replace a route
 * restore it with QRLogServer.register in finally.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import jp.co.quadevel.RecipeSearchLib.MiscClass;
import jp.co.quadevel.RecipeSearchLib.QRLog;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPopupMenu;
import standin.QRLogServer;
import standin.StandIn;

/** QR codes and barcodes shown to the scanner, the QR log stand-in's answers, and the promotion file. */
@RunWith(RobolectricTestRunner.class)
public class QRScanTest {
	/**
	 * The controller is kept so a test can run the activity through pause, stop, restart and
	 * resume.
	 */
	private ActivityController<RecipeSearchPhoneActivity> ctl;
	private RecipeSearchPhoneActivity main;

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Before
	public void setUp() {
		ctl = Robolectric.buildActivity(RecipeSearchPhoneActivity.class).setup();
		main = ctl.get();
	}

	private void waitFor(BooleanSupplier done) throws Exception {
		// Up to 500 rounds of idling plus 10 ms, about five seconds, then asserts.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private Fragment top() {
		return main.getFragmentManager().findFragmentById(R.id.screens);
	}

	private static int logged(String path) {
		// Counts exact matches of the path across the whole log.
		return Collections.frequency(QRLogServer.log, path);
	}

	/** Opens the scanner from the menu and gives it one camera frame (NV21) showing the code. */
	private void scan(String text, BarcodeFormat format) throws Exception {
		main.findViewById(R.id.btnMenu).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.string.menu_qr));
		shadowOf(Looper.getMainLooper()).idle();
		if (!(top() instanceof QR1242)) { // the first pick asks for the camera; allowed, the scanner opens
			// Both the shadow application grant and the result callback are given, with the same
			// request code 2 that the activity asked with.
			assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
			main.onRequestPermissionsResult(2, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
			shadowOf(Looper.getMainLooper()).idle();
		}
		Camera cam = Camera.open();
		Camera.Parameters p = cam.getParameters();
		// The preview size is set to the frame's 320×240, so the camera's parameters match the
		// buffer built below.
		p.setPreviewSize(320, 240);
		cam.setParameters(p);
		BitMatrix m = new MultiFormatWriter().encode(text, format, 320, 240);
		// NV21 holds a full 320×240 luma plane followed by an interleaved chroma plane of half
		// that size: 76800 + 38400 = 115200 bytes. 128 leaves the chroma neutral.
		byte[] nv21 = new byte[320 * 240 * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int i = 0; i < 320 * 240; i++) {
			// Pixel i sits at column i % 320 and row i / 320; a set module becomes black luma 0
			// and any other pixel white 255.
			nv21[i] = m.get(i % 320, i / 320) ? 0 : (byte) 255;
		}
		((QR1242) top()).onPreviewFrame(nv21, cam);
	}

	/** Waits for the page the scan opens and gives the URL its browser loads. */
	private String page() throws Exception {
		// Waits for the page screen, then idles so its WebView has issued the load.
		waitFor(() -> top() instanceof WeberView);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((WebView) top().getView().findViewById(R.id.webberView)).getLastLoadedUrl();
	}

	@Test
	public void campaignQRCodeOpensItsPageAndIsLoggedOnce() throws Exception {
		// A baseline, since other tests in the class also hit this path.
		int reads = logged("/qr_read.asp");
		scan("2026121501", BarcodeFormat.QR_CODE);
		assertTrue(page().startsWith("https://www.recipe-shop.example/qr/nabe.html?qck_recipe_pid="));
		assertEquals(reads + 1, logged("/qr_read.asp"));
		// a second read sends itself alone, not the first again
		main.unloadAll();
		scan("2026121501", BarcodeFormat.QR_CODE);
		assertTrue(page().contains("/qr/nabe.html"));
		assertEquals(reads + 2, logged("/qr_read.asp"));
	}

	@Test
	public void aCampaignPageOpensOnADeviceWithoutWiFi() throws Exception {
		((ShadowContextImpl) Shadow.extract(main.getBaseContext())).removeSystemService(Context.WIFI_SERVICE);
		scan("2026121501", BarcodeFormat.QR_CODE);
		assertTrue(page().matches("https://www\\.recipe-shop\\.example/qr/nabe\\.html\\?qck_recipe_pid=\\d{40}"));
	}

	@Test
	public void searchingCampaignsListComesBackWithItsBanner() throws Exception {
		// a campaign of origin 1: its keyword is searched and its image is the list's banner row
		StandIn.route("qrlog.example", "/qr_read.asp", r -> StandIn.Reply.text("text/plain; charset=utf-8",
				"OK\nカレー祭り\nhttps://www.recipe-shop.example/qr/nabe.png\n2\n0\n0\n1\ncurry\n\n"
						+ "https://www.recipe-shop.example/qr/soon.html\nhttps://www.recipe-shop.example/qr/ended.html\n"
						+ "https://www.recipe-shop.example/qr/error.html\n2020/01/01\n2099/12/31\n0\n"));
		try {
			// With the replaced reply this code leads to a search list rather than a page; the
			// wait also needs aryList to be non-empty.
			scan("2026121502", BarcodeFormat.QR_CODE);
			waitFor(() -> top() instanceof listView && !main.aryList.isEmpty());
			main.findViewById(R.id.btnMenu).performClick();
			PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
			shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.string.lblInfo));
			shadowOf(Looper.getMainLooper()).idle();
			// Back from the info screen is consumed and returns to the list, which still has only
			// one header, the banner.
			assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(top() instanceof listView);
			assertEquals(1, ((ListView) main.findViewById(R.id.listView1)).getHeaderViewsCount());
			// leaving the app and coming back starts the same list again: still one banner row
			ctl.pause().stop().restart().start().resume();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, ((ListView) main.findViewById(R.id.listView1)).getHeaderViewsCount());
		} finally {
			// Restores the log's usual reply for later tests.
			QRLogServer.register();
		}
	}

	@Test
	public void barcodeAndNonCampaignQRCode() throws Exception {
		// An EAN-13 barcode decodes but is answered with the unsupported-barcode alert.
		scan("4901234567894", BarcodeFormat.EAN_13);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("現在、このバーコードは対応しておりません",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// a QR code whose text is no campaign code (the log takes digits only) is not logged
		int reads = logged("/qr_read.asp");
		scan("https://www.example.com/", BarcodeFormat.QR_CODE);
		waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("レシピサーチ非対応"));
		// The count is unchanged and no page opened for a non-digit QR text.
		assertEquals(reads, logged("/qr_read.asp"));
		assertFalse(top() instanceof WeberView);
	}

	@Test
	public void savedQREntryOpensAgainFromPavView() throws Exception {
		scan("2026121501", BarcodeFormat.QR_CODE);
		page();
		// btnFav on the opened page saves the entry that the list below shows first.
		top().getView().findViewById(R.id.btnFav).performClick();
		main.unloadAll();
		// A plain View carrying the btnPavView id is passed to the activity's bookmark click
		// handler.
		View btn = new View(main);
		btn.setId(R.id.btnPavView);
		main.onBtnBookMarkClick(btn);
		shadowOf(Looper.getMainLooper()).idle();
		// Taken after the list opens, so only the tap below can raise it.
		int reads = logged("/bm_read.asp");
		ListView list = top().getView().findViewById(R.id.listView1);
		list.getAdapter().getView(0, null, list).performClick();
		assertTrue(page().startsWith("https://www.recipe-shop.example/qr/nabe.html?qck_recipe_pid="));
		// Opening the saved entry logs /bm_read.asp exactly once.
		waitFor(() -> logged("/bm_read.asp") == reads + 1);
	}

	@Test
	public void promotionFileTermAndSettingsAreStored() throws Exception {
		// The promotion file is fetched when the activity starts; its dates and settings land in
		// the stored values read through MiscClass.GetXXX.
		waitFor(() -> !MiscClass.GetXXX("promotionToDate", "", main).isEmpty());
		assertEquals("2020/01/01", MiscClass.GetXXX("promotionFromDate", "", main));
		assertEquals("2099/12/31", MiscClass.GetXXX("promotionToDate", "", main));
		// With the range 2020/01/01 to 2099/12/31, the current date lies inside the promotion
		// term.
		assertTrue(QRLog.isQrPromotionTerm(main));
		assertEquals("10", MiscClass.GetXXX("DEF_COUNTPARQUERY", "", main));
		// the local origin (settings) takes the local file
		Libs.setOriginLocal(true, main);
		int local = logged("/SR/PROMO_DATE_DEBUG.TXT");
		// After the local origin is set, a new activity requests /SR/PROMO_DATE_DEBUG.TXT one more
		// time.
		Robolectric.buildActivity(RecipeSearchPhoneActivity.class).setup();
		waitFor(() -> logged("/SR/PROMO_DATE_DEBUG.TXT") == local + 1);
	}
}
