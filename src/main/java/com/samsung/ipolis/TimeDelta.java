/*
 * Measures wall-clock seconds elapsed since construction or the last Reset.
 */
package com.samsung.ipolis;

public class TimeDelta 
{
	public long mlLastTime = 0;
	
	public TimeDelta()
	{		
		Reset();
	}
	
	public void Reset()
	{
		mlLastTime = System.currentTimeMillis();
	}
	
	public float GetTimeDelta()
	{
		// 1500 ms elapsed gives 1.5f.
		return (System.currentTimeMillis() - mlLastTime) * 0.001f;
	}
}
