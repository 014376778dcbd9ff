/*
 * Estimates frames per second over a sliding window of the last three periods, each at least one
 * second long. Update counts a frame and UpdateJustTime only checks the clock. Either one closes a
 * period once a second has passed, stores its count and duration in a ring, and sets the rate to
 * total frames over total seconds. reset empties the ring and restarts timing but keeps the last
 * rate.
 */
package com.samsung.ipolis;

public class FpsCalc {

	// FPS 계산
	public static final int MAX_COUNT = 3;
	
	int miFrameCount = 0;
	float mfFps = 0;
	long mlLastTime;
	int miCountIndex;
	int miSumCount;
	int [] mariCount;
	float [] marfSecond;
	
	public FpsCalc()
	{
		reset();
	}
	
	public void reset() 
	{
		mlLastTime = System.currentTimeMillis();
		miSumCount = 0;
		mariCount = new int[MAX_COUNT];
		marfSecond = new float[MAX_COUNT];
		for(int i = 0; i < mariCount.length; i++)
		{
			mariCount[i] = 0;
			marfSecond[i] = 0;
		}
		miCountIndex = 0;
		
		miFrameCount = 0;
	}
	
	public float GetFps()
	{
		return mfFps;
	}
	
	void UpdateCount(int iCount, float fSecond)
	{
		mariCount[miCountIndex] = iCount;
		marfSecond[miCountIndex] = fSecond;
		miCountIndex++;
		miCountIndex %= mariCount.length;
		// Unused slots hold zero, so the sums stay correct before the ring fills.
		if(miSumCount < mariCount.length) miSumCount++;
	}
	
	int SumCount()
	{
		int iSum = 0;
		int len = mariCount.length;
		for(int i = 0; i < len; i++)
			iSum += mariCount[i];
		return iSum;
	}
	
	float SumSecond()
	{
		float fSum = 0;
		int len = marfSecond.length;
		for(int i = 0; i < len; i++)
			fSum += marfSecond[i];
		return fSum;
	}
	
	public void Update()
	{
		long lCurTime = System.currentTimeMillis();
		float fTimeDelta = (lCurTime - mlLastTime) * 0.001f;
		miFrameCount++;
		if(fTimeDelta >= 1.0f)
		{
			UpdateCount(miFrameCount, fTimeDelta);
			// Example: periods of 30 frames in 1.0 s and 28 in 1.2 s give 58 / 2.2, about 26.36
			// fps.
			mfFps = SumCount() / SumSecond();
			miFrameCount = 0;
			mlLastTime = lCurTime;
		}
	}
	
	public void UpdateJustTime()
	{
		long lCurTime = System.currentTimeMillis();
		float fTimeDelta = (lCurTime - mlLastTime) * 0.001f;
		if(fTimeDelta >= 1.0f)
		{
			UpdateCount(miFrameCount, fTimeDelta);
			mfFps = SumCount() / SumSecond();
			miFrameCount = 0;
			mlLastTime = lCurTime;
		}
	}
}
