package com.gardarel.mediasync;

public class PIDController {
    protected double mCV;
    protected int mPreload;
    protected double mCVPD;
    protected double mCVI;
    protected double mCVMin;
    protected double mCVMax;
    protected double mPV1;
    protected double mPV2;
    protected double mPHysteresis;
    protected double mPHysAccum;
    protected double mPHysBleed;
    protected double mPLimit;
    protected double mILimit;
    protected double mSP;
    protected double mKp;
    protected double mKi;
    protected double mKd;

    public PIDController() {
        Reset();
    }

    public void Reset() {
        // After Reset, two Run calls pass through unchanged before control starts.
        mPreload = 2;
        mCVPD = 0;
        // Min and max both start at 0, so Run returns 0 until SetControlValueRange widens the
        // range.
        mCVMin = 0;
        mCVMax = 0;
        mCVI = 0;
        mPHysteresis = 0;
        mPHysAccum = 0;
        mPHysBleed = 0;
        mPLimit = 1e20f;
        mILimit = 1e30f;
        mSP = 0;
        mKp = 0;
        mKd = 0;
        mKi = 0;
        mPV1 = 0;
        mPV2 = 0;
    }

    public void SetControlValueRange(double cvMin, double cvMax) {
        mCVMin = cvMin;
        mCVMax = cvMax;
    }

    /**
     * The whole value goes into the proportional/derivative part, and the integral part restarts
     * from zero.
     */
    public void SetControlValue(double cv) {
        mCVPD = mCV = cv;
        mCVI = 0;
    }

    public void SetSetPoint(double sp) {
        mSP = sp;
    }

    public void SetIntegralLimit() {
        mILimit = 1e30f;
    }

    public void SetIntegralLimit(double limit) {
        mILimit = limit;
    }

    public void SetProportionalHysteresis(double hys, double hysbleed) {
        mPHysteresis = hys;
        mPHysBleed = hysbleed;
    }

    public void SetProportionalLimit(double limit) {
        mPLimit = limit;
    }

    public void SetResponse(double p, double i, double d) {
        mKp = p;
        mKi = i;
        mKd = d;
    }

    /**
     * pv0 is the current process value and pvi the value compared with the set point for the
     * integral term. t is the period length and must not be zero, because the derivative divides
     * by it.
     */
    public double Run(double pv0, double pvi, double t)
    {
        double Pk, Dk, IToPD, Ik;

        // the first runs only report the current control value without updating it
        if (0 != mPreload)
        {
            --mPreload;
            return mCVPD + mCVI;
        }

        Pk = 0;
        double PLimit = mPLimit * t;    // total proportional limit for this period

        // The proportional term works on the change in process value, not on the error, and only
        // the part beyond ±mPHysteresis is applied. Example: hysteresis 2 and accumulator 5 give
        // Pk 3. With bleed 0.1, the leftover 2 adds 0.2 to Pk and the accumulator keeps 1.8.
        mPHysAccum += mPV1 - pv0;
        if (mPHysAccum < -mPHysteresis)
        {
            Pk = mPHysAccum + mPHysteresis;    // apply
            if (Pk < -PLimit)
            {
                // over limit: the overage stays in the accumulator
                Pk = -PLimit;
            }

        }
        else if (mPHysAccum > mPHysteresis)
        {
            Pk = mPHysAccum - mPHysteresis;    // apply
            if (Pk > PLimit)
            {
                // over limit: the overage stays in the accumulator
                Pk = PLimit;
            }
        }
        // remove the amount applied to the pulse and bleed a little back over later pulses
        mPHysAccum -= Pk;
        Pk += (mPHysAccum * mPHysBleed);
        mPHysAccum *= (1.0f - mPHysBleed);


        Pk *= mKp;
        Ik = mKi * t * (mSP - pvi);
        // Dk is driven by the second difference of the last three process values.
        Dk = (mKd / t) * (2.0f * mPV1 - (mPV2 + pv0));

        // save the PVs
        mPV2 = mPV1;
        mPV1 = pv0;

        // apply the changes
        mCVPD += (Pk + Dk);
        mCVI +=  Ik;

        // move 1% of the integral part over into the proportional/derivative part
        IToPD = mCVI * 0.01f;
        mCVPD += IToPD;
        mCVI -= IToPD;

        // limit to the min/max
        if (!(mCVPD >= mCVMin))
            mCVPD = mCVMin;
        // The negated tests also send a NaN to mCVMin, since NaN fails every comparison.
        if (!(mCVPD <= mCVMax))
            mCVPD = mCVMax;

        //
        // integrate limits
        //
        if( Math.abs(mCVI) > mILimit)
            mCVI = (mCVI<0) ? -mILimit : mILimit;

        // The sum is clamped again because the two parts, each within its own limit, can still
        // exceed the range together.
        mCV = mCVPD + mCVI;

        // limit it
        if (!(mCV >= mCVMin))
            mCV = mCVMin;
        if (!(mCV <= mCVMax))
            mCV = mCVMax;

        return mCV;
    }

    public double GetControlValue()
    {
        return mCV;
    }

}
