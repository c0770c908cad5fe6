/*
 * Shared header callback for ImageDecoder that asks every decode for a mutable bitmap at half the
 * source width and height. A sample size of 2 keeps one pixel in two along each side.
 */
package app.camera.util;

import android.graphics.ImageDecoder;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class ImageDecoderListener implements ImageDecoder.OnHeaderDecodedListener {
    public static final ImageDecoderListener INSTANCE = new ImageDecoderListener();

    @Override // android.graphics.ImageDecoder.OnHeaderDecodedListener
    public final void onHeaderDecoded(@NotNull ImageDecoder imageDecoder, @NotNull ImageDecoder.ImageInfo imageInfo, @NotNull ImageDecoder.Source source) {
        Intrinsics.checkNotNullParameter(imageDecoder, "decoder");
        Intrinsics.checkNotNullParameter(imageInfo, "<anonymous parameter 1>");
        Intrinsics.checkNotNullParameter(source, "<anonymous parameter 2>");
        imageDecoder.setTargetSampleSize(2);
        imageDecoder.setMutableRequired(true);
    }
}
