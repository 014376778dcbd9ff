/*
 * Shows decoded frames in an ImageView, either from raw pixel bytes or from a ready Bitmap, and
 * stretches each frame using the size stored by setSize. onMeasure also reports that size once
 * both values are nonzero. Calling setSize before layout and drawing lets one size drive both the
 * measured view and the stretch.
 */
package com.dallaria.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BitmapScreenView extends ImageView {
    private static final boolean DEBUG_LOG = false;
    private static final String TAG = "BitmapScreenView";

    private int mScreenViewWidth = 0;
    private int mScreenViewHeight = 0;

    public BitmapScreenView(Context context) {
        super(context);
    }

    public void setSize(int width, int height)
    {
        mScreenViewWidth = width;
        mScreenViewHeight = height;
    }

    public void drawImage( byte[] image_data )
    {
        // Wrap image data
        ByteBuffer image_byte_buffer = ByteBuffer.wrap(image_data);
        ((Buffer) image_byte_buffer).position(0);

        // The raw bytes are always read as a 512x256 RGB_565 frame at 2 bytes per pixel, so
        // image_data must hold at least 262144 bytes. copyPixelsFromBuffer throws if the buffer is
        // shorter.
        Bitmap bitmap = Bitmap.createBitmap(512, 256, Bitmap.Config.RGB_565);
        if( bitmap != null ) {
            bitmap.copyPixelsFromBuffer(image_byte_buffer);

            // Vertical stretch so the frame fits the view height; for example a 1024x512 view
            // gives 512/1024/0.5 = 1.0, leaving the frame unscaled. Width is left as is, and
            // before setSize the frame is not scaled.
            float  scale_factor = mScreenViewWidth == 0 ? 1.0f : (float)mScreenViewHeight / (float) mScreenViewWidth / 0.5f;
            Matrix matrix = new Matrix();
            matrix.postScale(1.0f, scale_factor);

            // With filter set to true, the rows added by the vertical stretch are smoothed rather
            // than simply repeated.
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if( resizedBitmap != null ) {
                setImageBitmap(resizedBitmap);
            }
        }
    }

    public void reset() {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If either size is zero, measuring falls back to the parent's specs, so setSize(w, 0)
        // leaves the layout unchanged.
        if( mScreenViewWidth != 0 && mScreenViewHeight != 0 ) {
            setMeasuredDimension(mScreenViewWidth, mScreenViewHeight);
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void drawImage(Bitmap bitmap) {
        // Before setSize, both ratios are 0, and the scale computed below comes out as 1.0.
        float w_ratio = (float)mScreenViewWidth / (float)bitmap.getWidth();
        float h_ratio = (float)mScreenViewHeight / (float)bitmap.getHeight();

        Matrix matrix = new Matrix();

        // Only one axis grows, by the difference between the two ratios. For example, a 1000x500
        // view and a 500x500 bitmap give ratios 2 and 1, so the height is scaled by 1 + 1 = 2 and
        // the result is 500x1000.
        if (w_ratio > h_ratio) {
            matrix.postScale(1.0f, 1.0f + (w_ratio - h_ratio));
        } else {
            matrix.postScale(1.0f + (h_ratio - w_ratio), 1.0f);
        }
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if( resizedBitmap != null ) {
            setImageBitmap(resizedBitmap);
        }
    }

}
