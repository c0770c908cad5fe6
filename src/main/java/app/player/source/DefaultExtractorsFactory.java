package app.player.source;

import android.net.Uri;

import com.google.android.exoplayer2.util.FileTypes;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import p.h.a.b.p2.h;
import p.h.a.b.p2.h0.g;
import p.h.a.b.p2.h0.i;
import p.h.a.b.p2.k0.b0;
import p.h.a.b.p2.k0.f;
import p.h.a.b.p2.k0.h0;
import p.h.a.b.p2.k0.j;
import p.h.a.b.p2.l_2;

/**
 * Extractors come in this order: the type from the headers, then the type from the uri, then the
 * rest of fileTypeOrder. Each type is added at most once.
 */
public final class DefaultExtractorsFactory implements l_2 {


    /**
     * Fallback order. Types with no case in addExtractorForType add nothing.
     */
    public static final int[] fileTypeOrder =
            new int[] {5,4,12,8,3,10,9,11,6,2,0,1,7,14};

    public static final Constructor<? extends h>
            flacExtractorConstructor;

    // uses the FLAC extension's extractor when its native library is available
    static {
        Constructor<? extends h> flacExtractorConstructor1;
        try {
            // Reflection keeps the FLAC extension optional. If it is absent, the built-in
            // extractor is used. Any other failure here breaks class initialisation.
            boolean isFlacAvailable =
                    true
                            && Boolean.TRUE.equals(Class.forName("com.google.android.exoplayer2.ext.flac.FlacLibrary").getMethod("isAvailable").invoke(null));

            if (isFlacAvailable) {
                flacExtractorConstructor1 = Class.forName("com.google.android.exoplayer2.ext.flac.FlacExtractor").asSubclass(h.class).getConstructor(int.class);
            } else {
                flacExtractorConstructor1 = null;
            }
        } catch (ClassNotFoundException e) {
            flacExtractorConstructor1 = null;
        } catch (Exception e) {
            throw new RuntimeException("Error instantiating FLAC extension", e);
        }
        flacExtractorConstructor = flacExtractorConstructor1;
    }

    // Extractor-specific flags.

    public int tsMode = 1;
    public int tsFlags;
    public int mp4Flags;
    public int matroskaFlags;

    @Override
    public synchronized h[] a() {
        // With no uri and no headers, neither type is inferred, so the result is just
        // fileTypeOrder.
        return b(Uri.EMPTY, new HashMap<>());
    }

    @Override
    public synchronized h[] b(Uri uri, Map<String, List<String>> responseHeaders) {
        List<h> extractors = new ArrayList<>(/* initialCapacity= */ 14);

        @FileTypes.Type
        int responseHeadersFileType = FileTypes.inferFileTypeFromResponseHeaders(responseHeaders);
        if (responseHeadersFileType != FileTypes.UNKNOWN) {
            addExtractorForType(responseHeadersFileType, extractors);
        }

        @FileTypes.Type int uriFileType = FileTypes.inferFileTypeFromUri(uri);
        // This is skipped when it matches the header type, so no extractor is added twice.
        if (uriFileType != FileTypes.UNKNOWN && uriFileType != responseHeadersFileType) {
            addExtractorForType(uriFileType, extractors);
        }

        for (int fileType : fileTypeOrder) {
            // Excludes the two types already added up front.
            if (fileType != responseHeadersFileType && fileType != uriFileType) {
                addExtractorForType(fileType, extractors);
            }
        }

        // A new array with new extractors on every call.
        return extractors.toArray(new h[extractors.size()]);
    }

    public final void addExtractorForType(@FileTypes.Type int fileType, List<h> extractors) {
        switch (fileType) {
            case FileTypes.AC3:
                extractors.add(new f());
                break;
            case FileTypes.AC4:
                extractors.add(new p.h.a.b.p2.k0.h());
                break;
            case FileTypes.ADTS:
                extractors.add(new j(0));
                break;
            case FileTypes.AMR:
                extractors.add(new p.h.a.b.p2.b0.b(0));
                break;
            case FileTypes.FLAC:
                // Without the extension, the built-in FLAC extractor is used. A failed reflective
                // construction is fatal.
                if (flacExtractorConstructor != null) {
                    try {
                        extractors.add(flacExtractorConstructor.newInstance(0));
                    } catch (Exception e) {
                        throw new IllegalStateException("Unexpected error creating FLAC extractor", e);
                    }
                } else {
                    extractors.add(new p.h.a.b.p2.c0.d_2(0));
                }
                break;
            case FileTypes.FLV:
                extractors.add(new p.h.a.b.p2.d0.c());
                break;
            case FileTypes.MATROSKA:
                extractors.add(new p.h.a.b.p2.f0.e(0));
                break;
            case FileTypes.MP3:
                // -9223372036854775807 is Long.MIN_VALUE + 1, the library's unset time.
                extractors.add(new p.h.a.b.p2.g0.f(0, -9223372036854775807L));
                break;
            case FileTypes.MP4:
                extractors.add(new g(matroskaFlags));
                extractors.add(new i(mp4Flags));
                break;
            case FileTypes.OGG:
                extractors.add(new p.h.a.b.p2.i0.d_2());
                break;
            case FileTypes.PS:
                extractors.add(new b0());
                break;
            case FileTypes.TS:
                // 112800 bytes is 600 TS packets of 188 bytes.
                extractors.add(new h0(tsMode, tsFlags, 112800));
                break;
            case FileTypes.WAV:
                extractors.add(new p.h.a.b.p2.l0.b());
                break;
            case FileTypes.JPEG:
                extractors.add(new p.h.a.b.p2.e0.a());
                break;
            default:
                // Do nothing.
                break;
        }
    }
}
