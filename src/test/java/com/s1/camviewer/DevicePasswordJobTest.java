package com.s1.camviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.s1.camviewer.activity.ConnItemListView;
import com.s1.camviewer.activity.ItemInfoView;
import com.s1.camviewer.activity.S1CamView;

import standin.Host;

/** J4: a controller's device ID and password, saved in ItemInfoView and used by the next connect. */
@RunWith(RobolectricTestRunner.class)
public class DevicePasswordJobTest {
	@Before
	public void freshInstall() {
		LoginSteps.freshApp();
	}

	@Test
	public void savedDeviceLoginIsHandedBackAndUsedByTheNextConnect() {
		Host host = LoginSteps.login("user01", "pass01");
		host.row(0);
		host.click(R.id.btn_setting);
		assertTrue(host.top() instanceof ItemInfoView);
		host.type(R.id.item_id_edit_text, "admin");
		host.type(R.id.item_pwd_edit_text, "1234");
		host.click(R.id.confirm_button);
		assertTrue(host.waitFor(() -> host.top() instanceof ConnItemListView, 5000));
		assertTrue(new File(Host.DATA_DIR, "mobilezoom.ini").length() > 2);

		host.click(R.id.btn_live);
		host.dialogButton(DialogInterface.BUTTON_POSITIVE); // 모바일 데이터 사용
		assertTrue(host.waitFor(() -> host.top() instanceof S1CamView, 20000));
		assertEquals("admin", host.top().getIntent().getStringExtra("ID"));
		assertEquals("1234", host.top().getIntent().getStringExtra("PASS"));
	}
}
