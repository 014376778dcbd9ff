/*
 * Least-squares line fit over only the last n (x, y) samples. A ring buffer plus running sums of
 * x, y, x² and xy lets each sample be added in constant time.
 */
package com.gardarel.mediasync;

public class WindowedRegressionEstimator {

	class Sample
	{
		public long x;
		public long y;
		public double x2;
		public double xy;
		
		public Sample()
		{
			Clear();
		}
		
		public void Clear()
		{
			x = 0;
			y = 0;
			x2 = 0;
			xy = 0;			
		}
	}
	
	Sample mWindow[];
	Sample mTotal = new Sample();
	
	int mSamples;
	int mWindowOffset;
	
	public WindowedRegressionEstimator(int n)
	{
		mWindow = new Sample[n];
		Reset();
	}
		
	public void Reset()
	{
		mSamples = 0;
		mWindowOffset = 0;
		mTotal.Clear();
		
		for(int i=0; i<mWindow.length; i++)
			mWindow[i] = new Sample();
	}
	
	public void AddSample(long x, long y)
	{
		Sample sa = mWindow[mWindowOffset];
		
		try {
			// Once full, the count stays at n and the oldest slot's sums are subtracted before it
			// is overwritten.
			if ((++mSamples > mWindow.length))
			{
				mSamples--;
				mTotal.x -= sa.x;
				mTotal.y -= sa.y;
				mTotal.x2 -= sa.x2;
				mTotal.xy -= sa.xy;
				
			}
	
			double x2  = (double)x*x;
			
			sa.x  = x;
			sa.y  = y;
			sa.x2 = x2;
			sa.xy = (double)x*y;
			
			mTotal.x  += sa.x;
			mTotal.y  += sa.y;
			mTotal.x2 += sa.x2;
			mTotal.xy += sa.xy;
	
			mWindow[mWindowOffset] = sa;
			
			if (++mWindowOffset >= mWindow.length)
				mWindowOffset = 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
 	public double GetSlope()
	{
	    double dSlope;

		// Returns NaN until the window is full; callers test isNaN before using it.
		if (mSamples < mWindow.length)
			dSlope = Double.NaN;
		else
		{
			double x = mTotal.x;
			
			double y = mTotal.y;

			double x2 = mTotal.x2;
					
			double xy = mTotal.xy;

			double n = mSamples;
	
			dSlope = ((n*xy)-(x*y))/((n*x2)-(x*x));
		}
		
		return dSlope;
	}

	public double GetXIntercept(double slope)
	{
		double dXIntercept = (mTotal.x - mTotal.y/slope)/mSamples;		
		
		return dXIntercept;
	}
	
	public double GetYIntercept(double slope)
	{
		// Mean y minus slope times mean x, so the line passes through the window's centroid; pass
		// the slope from GetSlope.
		double dYIntercept = (mTotal.y - mTotal.x*slope)/mSamples;
		
		return dYIntercept;
	}
}
