package co.kr.s1.viewerserver.lib.file;

import java.security.InvalidKeyException;

import com.s1.camviewer.app.UtilityClass;

/*
 * Viewer Server 패킷용 Big Endian 변환, CRC16, 바이트 비교 (com.s1.camviewer.app.UtilityClass 사용)
 */
public class UtilityClass_ViewerServer {

	/* Big Endian 입력 (음수는 256^n 을 더해서 처리) */
	public static void BidEndian_input(int num, byte[] b, int start, int n) {
		// Each method only passes its arguments unchanged to UtilityClass; ranges, null input and
		// results are all as UtilityClass gives them.
		UtilityClass.BidEndian_input(num, b, start, n);
	}

	/* Big Endian 출력 */
	public static int BidEndian_output(byte[] b, int start, int n) {
		return UtilityClass.BidEndian_output(b, start, n);
	}

	/* CRC16 계산 */
	public static int CalcCRC16(byte[] d, int len) throws InvalidKeyException {
		// InvalidKeyException only passes through from UtilityClass.CalcCRC16.
		return UtilityClass.CalcCRC16(d, len);
	}

	/* 바이트 배열 비교 */
	public static boolean byte_compare(byte[] a, byte[] b) {
		return UtilityClass.byte_compare(a, b);
	}
}
