package com.s1.camviewer.view;

/**
 * 컨트롤러 리스트 한 줄 (설치위치, 기기종류)
 */
public class Struct_ListText {
	private String name;
	private String type;

	public Struct_ListText(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
