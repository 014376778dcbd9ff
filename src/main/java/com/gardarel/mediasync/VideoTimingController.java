/*
 * Smooths raw video timestamps into a steady timeline of near-nominal frame steps. Init must run
 * first with the frame rate; then each frame calls Run with its raw time, then PostUpdate with the
 * frame-count error. A proportional term in Run and an integral term in PostUpdate both adjust
 * mdProjectionRate, which scales every step.
 */
package com.gardarel.mediasync;

public class VideoTimingController {

	protected long mlFirstTime;
	protected long mlAccumTime;
	protected long mlLastTime;
	protected long mlPeriodInt;
	protected double mdPeriod;
	protected double mdInvPeriod;
	protected long mlDropThreshold;
	protected double mdOffsetErrorAverage;
	protected int miProfileOffsetError;
	protected int miProfileResampleRate;
	protected double mdProjectedTime;
	protected double mdProjectionRate;
	protected int miProportionalControllerKillTime;
	protected int miIntegralControllerKillTime;
	protected double mdPeriodAverage;
	
	static final double Kp = -0.05;
	static final double Ki = -0.001;
	
	public void Init(double fps) {
		
		mlAccumTime = -1;
		mlLastTime = -1;
		mdPeriod = 1000000.0/fps;
		mlPeriodInt = Math.round(mdPeriod);
		mdInvPeriod = fps/1000000.0;
		// Example: 25 fps gives a 40000 period and a 30000 threshold.
		mlDropThreshold = (mlPeriodInt * 3)/4;
		miIntegralControllerKillTime = 0;
		miProportionalControllerKillTime = 0;
		mdProjectedTime = 0;
		mdProjectionRate = 1.0;
		mdPeriodAverage = 1.0;
		mdOffsetErrorAverage = 0;
		
		miProfileResampleRate = -1;
	}
	
	public long Run(long t) {
		long new_time;
		
		// The first call anchors mlFirstTime at t and returns 0, so outputs are relative to it.
		if (mlLastTime < 0)
		{
			mlLastTime = 0;
			mlFirstTime = t;
			mlAccumTime = 0;
			mdProjectedTime = 0;
			new_time = 0;
		}
		else
		{
			long es, ts;
				
			long time_alt = t - mlFirstTime;
				
			es = time_alt - (mlLastTime + mlPeriodInt);
							
			// Jitter under the threshold is replaced by 1/32 of the gap between elapsed and
			// accumulated time; a larger jump is taken whole and pauses proportional control for 8
			// frames.
			if (Math.abs(es) < mlDropThreshold)
			{
				es = ((time_alt - mlPeriodInt - mlAccumTime)/32);
			}
			else
			{
				miProportionalControllerKillTime = 8;
			}
			
			ts = mlPeriodInt + es;
			
			mlAccumTime += ts;
			
			mlLastTime = time_alt;
	
			double tsd = ts*mdProjectionRate;
		
			mdProjectedTime += tsd;
			
			new_time = Math.round(mdProjectedTime);
			
			if (miProportionalControllerKillTime == 0)
			{
				mdPeriodAverage += (ts * mdInvPeriod - mdPeriodAverage)*0.001;
			}
			double pv;
			
			pv = mdPeriodAverage*mdProjectionRate - 1.0;
			
			// Kp is negative, so the rate moves toward 1/mdPeriodAverage.
			if (miProportionalControllerKillTime != 0)
				miProportionalControllerKillTime--;						
			else
				mdProjectionRate += Kp*pv;				
		}
		return new_time;
	}
	
	public void PostUpdate(double offsetError) {
		mdOffsetErrorAverage += (offsetError - mdOffsetErrorAverage)*0.1;

		mdProjectionRate += Ki*mdOffsetErrorAverage;
		
		// Clamped to 0.8–1.2 after the integral step.
		if (mdProjectionRate < 0.8)
			mdProjectionRate = 0.8;
		if (mdProjectionRate > 1.2)
			mdProjectionRate = 1.2;
	}	
	
	public double GetProjectionRate() {
		return mdProjectionRate;
	}
}
