/*
 * Keeps running sums of x, y, x² and xy over added samples for a least-squares line fit. The slope
 * and both intercepts are computed from those sums on request, and nothing is stored per sample.
 */
package com.gardarel.mediasync;

public class MediaRateEstimator {
    protected long mlX;
    protected long mlY;
    protected double mdX2;
    protected double mdXY;
    protected int miSamples;

    public MediaRateEstimator() {
        Reset();
    }

    public void Reset() {
        mlX = 0;
        mlY = 0;
        mdX2 = 0;
        mdXY = 0;
        miSamples = 0;
    }

    public void AddSample(long x, long y) {
        miSamples++;
        // x is cast to double before squaring so the product cannot overflow a long.
        double x2 = ((double)x)*x;

        mlX += x;
        mdX2 += x2;
        mlY += y;
        mdXY += ((double)x)*y;
    }

    public int GetCount() {
        return miSamples;
    }

    /**
     * Example: samples (0,0), (1,2), (2,4), (3,6) give n=4, Σx=6, Σy=12, Σx²=14 and Σxy=28. The
     * slope is then (112-72)/(56-36) = 2. If every x is equal, the denominator is 0.
     */
    public double GetSlope() {
        double slope = Double.NaN;

        //
        // if we don't have at least 4 samples, there's not much point.
        //
        if(miSamples<4)
            return slope;

        double x = (double)mlX;
        double y = (double)mlY;
        double x2 = mdX2;
        double xy = mdXY;
        double n = (double)miSamples;

        slope = (n*xy - x*y)/(n*x2 - x*x);
        return slope;
    }

    public double GetXIntercept(double slope) {
        // This is mean(x) minus mean(y)/slope, the x where the fitted line crosses y=0. For the
        // samples above, (6 - 12/2)/4 = 0.
        double dXIntercept = ((double)mlX) - (((double)mlY)/slope);
        dXIntercept /= miSamples;
        return dXIntercept;
    }

    public double GetYIntercept(double slope) {
        // This is mean(y) minus slope times mean(x). For the samples above, (12 - 6*2)/4 = 0.
        double dYIntercept = ((double)mlY) - (((double)mlX)*slope);
        dYIntercept /= miSamples;
        return dYIntercept;
    }
}
