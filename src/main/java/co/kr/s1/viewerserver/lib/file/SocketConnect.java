package co.kr.s1.viewerserver.lib.file;

import java.io.IOException;
import java.net.Socket;

/*Class
 *Socket Connect
 *
 *Connect Socket Time out 구현
 *
 */
public class SocketConnect implements Runnable{
	String hostname;
	int port;
	Socket socket=null;
	boolean isTimeOut=false;
	Exception err;
	public int error=0;
	long timeout;

	/* 
	 * 생성자 
	 * param timeout :  timeout 시간
	 */
	protected SocketConnect(long timeout){
		this.timeout=timeout;
	}
	
	/*	@function Name : createSocket
	 * 	@ Description  : Socket을 생성하고 Connect 시킨다.
	 *	@param : String hostname : 연결할 IP 주소 
	 *			 int port : 포트 번호
	 *	@return : 성공시 Socket 클래스 리턴
	 */
	protected Socket createSocket(String hostname, int port)throws Exception{
		this.hostname=hostname;
		this.port=port;
		this.socket=null;
		this.isTimeOut=false;
		this.error=0;
		this.err=null;
		
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
		try{
			t.join(this.timeout);
		}catch(InterruptedException e){
			t.interrupt();
		}
		if(socket==null){
			isTimeOut=true;
			if(error==0)
				throw new IOException("socket time out");
			else
				throw err;
		}
		return socket;
	}
	
	/* 
	 * Socket Connect Thread 
	 */
	public void run(){
		try{
			socket = new Socket(this.hostname, this.port);
		}catch(IOException ioe){

			error=2;
			err=ioe;
		}
		if(isTimeOut){
			try{
				if(socket!=null)
					socket.close();
			}catch(IOException e){

			}
			socket=null;
		}
	}
}
