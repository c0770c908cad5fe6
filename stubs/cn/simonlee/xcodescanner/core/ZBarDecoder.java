/*
 * Stand-in for XCodeScanner 1.1 (cn.simonlee.xcodescanner), not served by any registry: a plain scanner stand-in with no camera frames, so the decoder reports nothing found.
 * The ZBar decoder for the given code types.
 */
package cn.simonlee.xcodescanner.core;

public class ZBarDecoder extends GraphicDecoder {

    private final int[] mCodeTypes;

    public ZBarDecoder(DecodeListener listener) {
        this(listener, null);
    }

    public ZBarDecoder(DecodeListener listener, int[] codeTypes) {
        setDecodeListener(listener);
        mCodeTypes = codeTypes;
    }

    public int[] getCodeTypes() {
        return mCodeTypes;
    }
}
