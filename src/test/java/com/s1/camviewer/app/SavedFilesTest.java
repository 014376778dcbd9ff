package com.s1.camviewer.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

/** The SEED the saved files rest on, the device ID/password files, and a saved login too short to hold one. */
@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {
	@Test
	public void seedIsCbcOverTheSeedBlockWithTheBlankKeyZeroFilledAndAFullPadBlock() {
		SEEDEngine seed = new SEEDEngine();
		int[] rk = new int[32];
		seed.SeedRoundKey(rk, new byte[] {});
		byte[] plain = new byte[16];
		for (int i = 0; i < 16; i++) {
			plain[i] = (byte) i;
		}
		byte[] cipher = new byte[32];
		assertEquals(32, seed.SeedEncryptExecute(plain, 16, rk, new byte[] {}, cipher, 0, true));
		assertEquals("5EBAC6E0054E166819AFF1CC6D346CDB", UtilityClass.HexToString(java.util.Arrays.copyOf(cipher, 16)));
		byte[] back = new byte[32];
		seed.SeedDecryptExecute(cipher, 32, rk, new byte[] {}, back, 0, true);
		assertArrayEquals(plain, java.util.Arrays.copyOf(back, 16));
	}

	@Test
	public void deviceLoginsSurviveInTheEncryptedFileAlignedOrNot() throws Exception {
		Host.DATA_DIR.mkdirs();
		File file = new File(Host.DATA_DIR, "mobilezoom.ini");
		file.delete();
		FileUtil save = new FileUtil();
		save.Init_New();
		save.FileWrite_SavePass("00-1A-2B-00-00-01", "operator", "12345"); // 32 bytes: the pad block is not stored
		assertEquals(2 + 32, file.length());
		save.FileWrite_SavePass("00-1A-2B-00-00-03", "admin", "idis1234");
		assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("admin"));

		FileUtil read = new FileUtil();
		read.Init_New();
		assertArrayEquals(new String[] { "operator", "12345" }, read.getNewIDPW("00-1A-2B-00-00-01"));
		assertArrayEquals(new String[] { "admin", "idis1234" }, read.getNewIDPW("00-1A-2B-00-00-03"));
		assertArrayEquals(new String[] { "", "" }, read.getNewIDPW("00-1A-2B-00-00-02"));
	}

	@Test
	public void oneEntryLeavesTheOlderIdAndPasswordListsAndTheOthersStay() {
		Host.DATA_DIR.mkdirs();
		new File(Host.DATA_DIR, "secu.ini").delete();
		new File(Host.DATA_DIR, "secu_id.ini").delete();
		FileUtil save = new FileUtil();
		save.Init();
		for (String name : new String[] { "현관", "매장" }) {
			save.FileWrite_SavePass(name, "id-" + name, false);
			save.FileWrite_SavePass(name, "pw-" + name, true);
		}
		FileUtil delete = new FileUtil();
		delete.Init();
		delete.FileWrite_DeletePass("현관", false);
		delete.FileWrite_DeletePass("현관", true);

		FileUtil read = new FileUtil();
		read.Init();
		assertEquals("", read.getID("현관"));
		assertEquals("", read.getPassword("현관"));
		assertEquals("id-매장", read.getID("매장"));
		assertEquals("pw-매장", read.getPassword("매장"));
	}

	@Test
	public void aSavedLoginShorterThanItsLengthFieldReadsAsNone() throws Exception {
		File empty = new File(Host.DATA_DIR, "login_id_new.ini");
		Host.DATA_DIR.mkdirs();
		Files.write(empty.toPath(), new byte[0]);
		assertNull(UtilityClass.FileDecRead(empty));
		empty.delete();
	}
}
