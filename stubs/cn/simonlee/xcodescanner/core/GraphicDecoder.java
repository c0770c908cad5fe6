/*
 * Stand-in for XCodeScanner 1.1 (cn.simonlee.xcodescanner), not served by any registry: a plain scanner stand-in with no camera frames, so the decoder reports nothing found.
 */
package cn.simonlee.xcodescanner.core;

public abstract class GraphicDecoder {

    public interface DecodeListener {
        void decodeComplete(String result, int type, int quality, int requestCode);
    }

    protected DecodeListener mDecodeListener;

    public void setDecodeListener(DecodeListener listener) {
        mDecodeListener = listener;
    }

    /** Decodes one frame; with no frames in this stand-in, nothing is found. */
    public void decodeForResult(byte[] frameData, int width, int height, int requestCode) {
        if (mDecodeListener != null) mDecodeListener.decodeComplete(null, -1, 0, requestCode);
    }

    public void detach() {
        mDecodeListener = null;
    }
}
