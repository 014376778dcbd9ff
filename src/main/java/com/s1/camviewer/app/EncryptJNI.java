package com.s1.camviewer.app;

// 암호화 알고리즘 구현을 위한 JNI 클래스
public class EncryptJNI {
	//DES 대칭암호화 알고리즘으로 암호화 된 정보를 생성하기 위해서 사용됨 
	public native byte[] desMain(int em_mode, byte[] strHostname, byte[] strInData); // des 
	
	
	static {
		System.loadLibrary("encrypt_jni");
	}
}
