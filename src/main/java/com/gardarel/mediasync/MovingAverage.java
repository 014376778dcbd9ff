/*
 * Averages the last N values kept in a circular array. The first value fills the whole window, so
 * early averages start at that value rather than being pulled toward zero.
 */
package com.gardarel.mediasync;

public class MovingAverage {
    protected double[] mArray;
    int m_uiN;
    protected int mPos = 0;
    protected double mSum = 0;
    protected boolean mbInited = false;

    public MovingAverage(int nN) {
        m_uiN = nN;
        mArray = new double[nN];
        for(int i = 0; i < nN; i++)
            mArray[i] = 0;
    }

    public double Get(double v) {
        if(!mbInited) {
            for(int i = 0; i < m_uiN; i++)
                mArray[i] = v;
            mbInited = true;
            // Example with N=3: Get(6) fills the array with [6,6,6] and returns 6. A following
            // Get(0) stores 0 at position 0 and returns (0+6+6)/3 = 4.
            return v;
        } else {
            mArray[mPos] = v;
            mPos++;
            if(mPos>=m_uiN)
            {
                mPos = 0;
            }
            return Get();
        }
    }

    /**
     * Recomputes the sum over the whole window on every call.
     */
    public double Get() {
        double dAvg = 0;

        double sum = 0;

        for(int i = 0; i < m_uiN; i++)
            sum+=mArray[i];

        dAvg = 1.0*sum/m_uiN;
        return dAvg;
    }

}
