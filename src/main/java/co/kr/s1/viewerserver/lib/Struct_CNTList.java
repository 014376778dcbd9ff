/*
 * Holds one controller (name, MAC, service type, IP, port) and its array of cameras. CamSize
 * bounds every camera loop, and the array must be built in order: setCamSize, then newCamArray,
 * then Init_cam_struct for each index before its camera is filled. Packet_ViewerServer.setCamInfo
 * follows exactly that order. setStruct instead rebuilds the whole camera array from another
 * controller.
 */
package co.kr.s1.viewerserver.lib;

public class Struct_CNTList {
	private Struct_CAMList struct_cam_list[] = null; /*!< 카메라정보 구조체 */
	private String ControllerName; /*!< 컨트롤러이름 */
	private String MAC; /*!< MAC */
	private int ServiceType; /*!< 서비스타입 */
	private String IP; /*!< IP */
	private int Port; /*!< PORT */
	private int CamSize; /*!< 카메라 수 */
	
	public Struct_CNTList(){
		ControllerName=new String();
		MAC=new String();
		ServiceType=-1;
		IP=new String();
		Port=0;
		CamSize=0;
	}
	
	/**
	 * Linear search by camera ID over the first CamSize entries. When nothing matches it returns
	 * 0, the same value as a match in the first slot.
	 */
	public int getIndex(int ID){
		
		for(int i =0; i <CamSize; i++){
			if(struct_cam_list[i].getID()==ID){
				return i;
			}
		}
		return 0;
	}
	/**
	 * When no camera has the requested ID, the first camera in the array is returned instead.
	 */
	public Struct_CAMList getCamList(int ID){
		for(int i =0; i <CamSize; i++){
			if(struct_cam_list[i].getID()==ID){
				return struct_cam_list[i];
			}
		}
		return struct_cam_list[0];
	}
	
	public void Init_cam_struct(int index){
		struct_cam_list[index] = new Struct_CAMList();
	}
	
	public Struct_CAMList getCamStruct(int index){
		return struct_cam_list[index];
	}
	// 카메라 목록까지 새 객체로 복사
	public void setStruct(Struct_CNTList str){
		this.ControllerName=str.ControllerName;
		this.MAC=str.MAC;
		this.ServiceType=str.ServiceType;
		this.IP=str.IP;
		this.Port=str.Port;
		this.CamSize=str.CamSize;
		
		this.struct_cam_list = new Struct_CAMList[CamSize];
		for(int i = 0 ; i < str.CamSize; i++){
			this.struct_cam_list[i]=new Struct_CAMList();
			this.struct_cam_list[i].setStrucCamList(str.getCamStruct(i));
			
		}
	}
	
	public void setCamSize(int cnt){
		
		this.CamSize = cnt;
	}
	
	/**
	 * With a CamSize of zero or less the existing array is kept, which is still null on a newly
	 * constructed controller.
	 */
	public void newCamArray(){
		if(CamSize > 0){
			this.struct_cam_list = new Struct_CAMList[CamSize];
		}
	}
	
	public void setControllerName(String data){
		this.ControllerName = data;
	}
	
	public void setMAC(String data){
		this.MAC=data;
	}
	public void setServiceType(int data){
		this.ServiceType=data;
	}
	public void setIP(String data){
		this.IP=data;
	}
	
	public void setPort(int data){
		this.Port=data;
	}
	
	public int getCamSize(){
		return this.CamSize;
	}
	
	public String  getMAC(){
		return this.MAC;
	}
	public String getControllerName(){
		return this.ControllerName ;
	}
	
	public int getServiceType(){
		return this.ServiceType;
	}
	
	public String getIP(){
		return this.IP;
	}
	public int getPort(){
		return this.Port;
	}
	
	
	
	
}
