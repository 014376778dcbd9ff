package com.s1.camviewer.idis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.s1.camviewer.LoginSteps;
import com.s1.camviewer.R;
import com.s1.camviewer.activity.ConnItemListView;
import com.zennenor.android.sdk.util.DomainName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;

/**
 * The rules the IDIS and NVR jobs rest on: a refused login comes back to the list, search finds
 * only recorded times, the DVR's name resolves to IPv4, the frame views stretch to their size.
 */
@RunWith(RobolectricTestRunner.class)
public class IdisRulesTest {
	@Test
	public void wrongDevicePasswordShowsTheListsDialog() {
		Host host = IdisSteps.toIdisController("admin", "wrong");
		LoginSteps.press(host, R.id.btn_live);
		String invalid = RuntimeEnvironment.getApplication().getString(R.string.invalid_id_pwd);
		assertTrue(host.waitFor(() -> host.top() instanceof ConnItemListView && host.texts().contains(invalid), 20000));
	}

	@Test
	public void searchOffersOnlyRecordedDatesAndHours() {
		Host host = IdisSteps.toIdisController("admin", "idis1234");
		LoginSteps.press(host, R.id.btn_search);
		assertTrue(host.waitFor(() -> host.top() instanceof Act_SearchView_IDIS, 20000));

		// a date without recordings: "choose another time", and the date dialog again
		IdisSteps.chooseTime(host, 2026, 12, 2, 10);
		assertTrue(host.waitFor(() -> host.texts().contains("다른 시간을 선택해 주세요"), 10000));
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);

		// a recorded date at an hour without recordings: "no picture at that time"
		IdisSteps.chooseTime(host, 2026, 12, 1, 15);
		assertTrue(host.waitFor(() -> host.texts().contains("영상이 있는 시간으로 바로 이동합니다"), 10000));
	}

	@Test
	public void aNameOrAddressWithoutAnIpv4FormResolvesToNone() {
		assertEquals("127.0.0.1", DomainName.resolve("127.0.0.1"));
		assertEquals("", DomainName.resolve("::1"));
	}

	@Test
	public void frameViewsStretchTheShortSideOfATallViewAndDrawBeforeTheirSize() {
		Bitmap square = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
		byte[] raw = new byte[512 * 256 * 2];

		com.s1.camviewer.view.BitmapScreenView idis = new com.s1.camviewer.view.BitmapScreenView(RuntimeEnvironment.getApplication());
		idis.drawImage(raw);
		idis.setSize(100, 400);
		idis.drawImage(square);
		assertEquals(400, shown(idis).getWidth());

		com.dallaria.android.BitmapScreenView nvr = new com.dallaria.android.BitmapScreenView(RuntimeEnvironment.getApplication());
		nvr.drawImage(raw);
		nvr.setSize(100, 400);
		nvr.drawImage(square);
		assertEquals(400, shown(nvr).getWidth());
	}

	private static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}
}
