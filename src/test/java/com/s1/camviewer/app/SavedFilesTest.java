package com.s1.camviewer.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

/** The SEED the saved files rest on, and the device ID/password file round trip. */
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
}
