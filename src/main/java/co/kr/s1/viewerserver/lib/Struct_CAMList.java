/*
 * Holds one camera entry of a controller: its ID, PTZ value and display name.
 * Packet_ViewerServer.setCamInfo fills it through the setters. Struct_CNTList.setStruct duplicates
 * it with setStrucCamList.
 */
package co.kr.s1.viewerserver.lib;

public class Struct_CAMList {
	
	private static final int DEFAULT_NAME_LENGTH=30;
	
	private int ID; 			/*!< camera's ID */
	private int PTZ; 			/*!< camera's PTZ available */
	private String CameraName; 	/*!< 카메라 이름 */
	
	public Struct_CAMList(){
		ID=0;
		PTZ=0;
		CameraName=new String();
	}
	
	/**
	 * Copies the three field values into this object, so this camera can be changed later without
	 * affecting temp_camlist.
	 */
	public void setStrucCamList(Struct_CAMList temp_camlist){
		this.ID=temp_camlist.ID;
		this.PTZ=temp_camlist.PTZ;
		this.CameraName=temp_camlist.CameraName;
	}
	
	public void setID(int temp_id){
		this.ID=temp_id;
	}
	
	public void setPTZ(int temp_PTZ){
		this.PTZ=temp_PTZ;
	}
	
	public void setCamName(String temp_name){
		this.CameraName=temp_name;
	}
	
	public  int getID(){
		return this.ID;
	}
	
	public int getPTZ(){
		return this.PTZ;
	}
	
	public String getCamName(){
		return this.CameraName;
	}
}
