/*
 * Builds the ordered list of container extractors that ExoPlayer sniffs when probing a progressive
 * stream. createExtractors() puts first a type inferred from the response headers, then a
 * different type inferred from the URI, then every remaining type from fileTypeOrder.
 * addExtractorForType() turns each type into one extractor, or two for MP4. A static initializer
 * picks the FLAC extension's extractor by reflection when that library reports itself available.
 */
package app.player.source;

import android.net.Uri;

import com.google.android.exoplayer2.util.FileTypes;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.extractor.ts.PsExtractor;
import com.google.android.exoplayer2.extractor.ts.Ac3Extractor;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.extractor.ts.AdtsExtractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {


    /**
     * Fallback order used after the inferred types; the values are FileTypes constants handed to
     * addExtractorForType().
     */
    public static final int[] fileTypeOrder =
            new int[] {5,4,12,8,3,10,9,11,6,2,0,1,7,14};

    /**
     * Null when the extension classes are absent or report their native library unavailable; FLAC
     * then uses the built-in extractor.
     */
    public static final Constructor<? extends Extractor>
            flacExtractorConstructor;

    // uses the FLAC extension's extractor when its native library is available
    static {
        Constructor<? extends Extractor> flacExtractorConstructor1;
        try {
            // isAvailable() is invoked reflectively as a static method; only a Boolean TRUE
            // counts, so a null or false result leaves the constructor null.
            boolean isFlacAvailable =
                    true
                            && Boolean.TRUE.equals(Class.forName("com.google.android.exoplayer2.ext.flac.FlacLibrary").getMethod("isAvailable").invoke(null));

            if (isFlacAvailable) {
                flacExtractorConstructor1 = Class.forName("com.google.android.exoplayer2.ext.flac.FlacExtractor").asSubclass(Extractor.class).getConstructor(int.class);
            } else {
                flacExtractorConstructor1 = null;
            }
        } catch (ClassNotFoundException e) {
            flacExtractorConstructor1 = null;
        } catch (Exception e) {
            // Any failure other than a missing class, such as no isAvailable() method or no int
            // constructor, aborts class initialisation instead of silently disabling FLAC.
            throw new RuntimeException("Error instantiating FLAC extension", e);
        }
        // The value is assigned through a local so the static final field is set exactly once on
        // every path.
        flacExtractorConstructor = flacExtractorConstructor1;
    }

    // Extractor-specific flags.

    public int tsMode = 1;
    /**
     * The flag fields default to 0 and are read on each call, so a change affects only extractors
     * created afterwards.
     */
    public int tsFlags;
    public int mp4Flags;
    public int matroskaFlags;

    @Override
    public synchronized Extractor[] createExtractors() {
        // With an empty URI and no headers, both inferences give UNKNOWN, so the list is just
        // fileTypeOrder.
        return createExtractors(Uri.EMPTY, new HashMap<>());
    }

    @Override
    public synchronized Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
        List<Extractor> extractors = new ArrayList<>(/* initialCapacity= */ 14);

        @FileTypes.Type
        int responseHeadersFileType = FileTypes.inferFileTypeFromResponseHeaders(responseHeaders);
        // Headers win over the URI: a Content-Type naming MP4 on a .ts URL tries the MP4
        // extractors before TS.
        if (responseHeadersFileType != FileTypes.UNKNOWN) {
            addExtractorForType(responseHeadersFileType, extractors);
        }

        @FileTypes.Type int uriFileType = FileTypes.inferFileTypeFromUri(uri);
        // Skipped when equal to the header type, so that type is not added twice.
        if (uriFileType != FileTypes.UNKNOWN && uriFileType != responseHeadersFileType) {
            addExtractorForType(uriFileType, extractors);
        }

        for (int fileType : fileTypeOrder) {
            // Types already placed above are left out, so each type appears once in the list.
            if (fileType != responseHeadersFileType && fileType != uriFileType) {
                addExtractorForType(fileType, extractors);
            }
        }

        return extractors.toArray(new Extractor[extractors.size()]);
    }

    /**
     * Appends nothing for an unhandled type, so callers may pass any value.
     */
    public final void addExtractorForType(@FileTypes.Type int fileType, List<Extractor> extractors) {
        switch (fileType) {
            case FileTypes.AC3:
                extractors.add(new Ac3Extractor());
                break;
            case FileTypes.AC4:
                extractors.add(new com.google.android.exoplayer2.extractor.ts.Ac4Extractor());
                break;
            case FileTypes.ADTS:
                extractors.add(new AdtsExtractor(0));
                break;
            case FileTypes.AMR:
                extractors.add(new com.google.android.exoplayer2.extractor.amr.AmrExtractor(0));
                break;
            case FileTypes.FLAC:
                if (flacExtractorConstructor != null) {
                    try {
                        // The constructor was resolved at class load, so a failure here is
                        // unexpected and is rethrown as IllegalStateException.
                        extractors.add(flacExtractorConstructor.newInstance(0));
                    } catch (Exception e) {
                        throw new IllegalStateException("Unexpected error creating FLAC extractor", e);
                    }
                } else {
                    extractors.add(new com.google.android.exoplayer2.extractor.flac.FlacExtractor(0));
                }
                break;
            case FileTypes.FLV:
                extractors.add(new com.google.android.exoplayer2.extractor.flv.FlvExtractor());
                break;
            case FileTypes.MATROSKA:
                extractors.add(new com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor(matroskaFlags));
                break;
            case FileTypes.MP3:
                extractors.add(new com.google.android.exoplayer2.extractor.mp3.Mp3Extractor(0, -9223372036854775807L));
                break;
            case FileTypes.MP4:
                // Fragmented MP4 is sniffed before plain MP4, and only the plain extractor takes
                // mp4Flags.
                extractors.add(new FragmentedMp4Extractor(0));
                extractors.add(new Mp4Extractor(mp4Flags));
                break;
            case FileTypes.OGG:
                extractors.add(new com.google.android.exoplayer2.extractor.ogg.OggExtractor());
                break;
            case FileTypes.PS:
                extractors.add(new PsExtractor());
                break;
            case FileTypes.TS:
                // tsMode and tsFlags come from the public fields; the third argument is fixed.
                extractors.add(new TsExtractor(tsMode, tsFlags, 112800));
                break;
            case FileTypes.WAV:
                extractors.add(new com.google.android.exoplayer2.extractor.wav.WavExtractor());
                break;
            case FileTypes.JPEG:
                extractors.add(new com.google.android.exoplayer2.extractor.jpeg.JpegExtractor());
                break;
            default:
                // Do nothing.
                break;
        }
    }
}
