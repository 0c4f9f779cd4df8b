package com.caldaza.ads.views;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.nio.ByteBuffer;

/**
 * An ImageView that plays a GIF from its bytes.
 */
public class GifImageView extends ImageView {
    private byte[] bytes;

    public GifImageView(Context context) {
        super(context);
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Decodes the bytes and plays them; a GIF of one frame shows still.
     */
    public void startAnimation() {
        try {
            Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
            setImageDrawable(drawable);
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
