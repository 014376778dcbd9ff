/*
 * Process-wide static store for the parsed controller list, filled by Packet_ViewerServer.getList
 * and read through getStr_CNTList. cnt_size is the count of valid entries, and it can be smaller
 * than the array length. getList allocates the array for the announced count and later lowers
 * cnt_size with setCNTSize to the number of records it actually kept. Because the store is static
 * and unsynchronised, each new list parse replaces what every other reader sees.
 */
package co.kr.s1.viewerserver.lib;

public class Main_Structure {
	private static Struct_CNTList st_cntList[];
	
	private static int cnt_size = 0 ;

	public static void initStrArray_CntList(int cnt) {
		st_cntList = new Struct_CNTList[cnt];
		cnt_size=cnt;
	}
	
	public static void setCNTSize(int size){
		cnt_size=size;
	}
	
	public static int getCNTSize(){
		return cnt_size;
	}
	/**
	 * A negative controller index yields false without touching the array. Cameras match on their
	 * stored ID, which setCamInfo has already lowered by one from the value the server sent.
	 */
	public static boolean checkCamAvaliable(int cnt_num, int camID){
		
		boolean result = false;
		if(cnt_num >= 0){
			for(int i = 0 ; i < st_cntList[cnt_num].getCamSize(); i++){
				if(st_cntList[cnt_num].getCamStruct(i).getID() == camID){
						result= true;
					return result;
				}
			}
			return result;
		}
		return result;
		
		
	}
	
	public static void free_struct(){
		
		
		for(int i =0 ; i <cnt_size; i++){
			st_cntList[i]=null;
		}
		st_cntList = null;
	}
	
	/**
	 * The array is allocated only when none exists yet. The given element references are stored
	 * directly rather than copied.
	 */
	public static void copyStruct( Struct_CNTList[] temp_array_struct , int cnt){
		if(st_cntList == null){
			initStrArray_CntList(cnt);
		}
		
		for(int i = 0; i < cnt; i++){
			st_cntList[i]=temp_array_struct[i];
		}
	}
	
	/**
	 * Any index outside 0 to cnt_size-1 returns a new, unattached empty controller, so setters
	 * called on that result change nothing in the store.
	 */
	public static Struct_CNTList getStr_CNTList(int index){
		if(index >=cnt_size || index < 0){
			return new Struct_CNTList();	
		}
		return st_cntList[index];
	}
	
	public static void initStr_CNTList(int index){
		
		st_cntList[index]= new Struct_CNTList();
	
	}
}
