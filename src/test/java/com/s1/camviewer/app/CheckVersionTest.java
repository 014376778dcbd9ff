package com.s1.camviewer.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The release check the ITX viewer's frame code branches on compares release numbers. */
@RunWith(RobolectricTestRunner.class)
public class CheckVersionTest {
	@Test
	public void comparesReleaseNumbersPartByPart() {
		ShadowBuild.setVersionRelease("15");
		assertTrue(UtilityClass.checkVersion("4"));
		assertTrue(UtilityClass.checkVersion("15"));
		assertFalse(UtilityClass.checkVersion("16"));
		ShadowBuild.setVersionRelease("2.3.6");
		assertFalse(UtilityClass.checkVersion("4"));
		ShadowBuild.setVersionRelease("4.0.3");
		assertTrue(UtilityClass.checkVersion("4"));
		assertFalse(UtilityClass.checkVersion("4.1"));
	}
}
