/*
 * Chooses the extractor for each HLS media segment by sniffing the segment's bytes.
 * createExtractor() builds a list of candidate types without duplicates, taken from the format's
 * sample MIME type, then the response headers, then the URI, then the fixed defaults. It tries
 * them in that order and returns the first extractor whose sniff() accepts the input, wrapped in a
 * BundledHlsMediaChunkExtractor. If none matches, it falls back to the TS extractor built during
 * the loop. createTsExtractor() derives the TS payload reader flags and caption formats from the
 * segment's format.
 */
package app.player.source;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.FileTypes;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.TimestampAdjuster;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.analytics.PlayerId;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.hls.BundledHlsMediaChunkExtractor;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaChunkExtractor;
import com.google.android.exoplayer2.source.hls.HlsTrackMetadataEntry;
import com.google.android.exoplayer2.source.hls.WebvttExtractor;

public class ProbingExtractorsFactory implements HlsExtractorFactory {

    // File types tried after the inferred ones, in this order.
    public static final int[] defaultFileTypes =
            new int[] {
                    /* MP4 */ 8,
                    /* WEBVTT */ 13,
                    /* TS */ 11,
                    /* ADTS */ 2,
                    /* AC3 */ 0,
                    /* AC4 */ 1,
                    /* MP3 */ 7
            };

    /**
     * Keeps first-come order: UNKNOWN or a type already listed is ignored, so the earliest source
     * that names a type fixes its position.
     */
    public static void addFileTypeIfPresent(int fileType, List<Integer> fileTypes) {
        if (fileType != FileTypes.UNKNOWN && !fileTypes.contains(fileType)) {
            fileTypes.add(fileType);
        }
    }

    @Override
    public HlsMediaChunkExtractor createExtractor(
            Uri uri, Format format, List<Format> muxedCaptionFormats, TimestampAdjuster timestampAdjuster, Map<String, List<String>> responseHeaders, ExtractorInput input, PlayerId playerId)
    throws IOException {

        // If the format's MIME type maps to MP4 and the URI ends in .ts, MP4 is sniffed before TS.
        @FileTypes.Type int fileType = FileTypes.inferFileTypeFromMimeType(format.sampleMimeType);
        @FileTypes.Type
        int responseHeadersInferredFileType =
                FileTypes.inferFileTypeFromResponseHeaders(responseHeaders);
        @FileTypes.Type int uriInferredFileType = FileTypes.inferFileTypeFromUri(uri);

        List<Integer> fileTypes = new ArrayList<>(defaultFileTypes.length);

        addFileTypeIfPresent(fileType, fileTypes);
        addFileTypeIfPresent(responseHeadersInferredFileType, fileTypes);
        addFileTypeIfPresent(uriInferredFileType, fileTypes);

        // TS (11) is among the defaults, so it is always in the list, exactly once.
        for (int defaultFileType : defaultFileTypes) {
            addFileTypeIfPresent(defaultFileType, fileTypes);
        }

        // The TS extractor tried last; used when no extractor recognises the input.
        Extractor previousAttemptMatch = null;

        // Each sniff must start at the segment's beginning; the finally block below restores that
        // position after every attempt.
        input.resetPeekPosition();

        for (int i = 0; i < fileTypes.size(); i++) {
            int detectedFileType = fileTypes.get(i);

            Extractor extractor;
            // A type without a case here, such as a header-inferred FLV or JPEG that is not one of
            // these, still gets a TS extractor from the default branch.
            switch (detectedFileType) {
                case FileTypes.AC3:
                    extractor = new com.google.android.exoplayer2.extractor.ts.Ac3Extractor();
                    break;
                case FileTypes.AC4:
                    extractor = new com.google.android.exoplayer2.extractor.ts.Ac4Extractor();
                    break;
                case FileTypes.ADTS:
                    extractor = new com.google.android.exoplayer2.extractor.ts.AdtsExtractor(0);
                    break;
                case FileTypes.FLAC:
                    extractor = new com.google.android.exoplayer2.extractor.flac.FlacExtractor(0);
                    break;
                case FileTypes.FLV:
                    extractor = new com.google.android.exoplayer2.extractor.flv.FlvExtractor();
                    break;
                case FileTypes.MP3:
                    extractor = new Mp3Extractor(0, 0L);
                    break;
                case FileTypes.MP4:
                    // flag 4 when the track metadata lists variants
                    int mp4Flags = 0;
                    Metadata metadata = format.metadata;
                    if (metadata != null) {
                        for (int mi = 0; mi < metadata.length(); mi++) {
                            Metadata.Entry entry = metadata.get(mi);
                            if (entry instanceof HlsTrackMetadataEntry) {
                                // The first HlsTrackMetadataEntry decides; the loop stops there
                                // even if it is empty.
                                if (!((HlsTrackMetadataEntry) entry).variantInfos.isEmpty()) {
                                    mp4Flags = 4;
                                }
                                break;
                            }
                        }
                    }
                    // A null caption list becomes an empty one; the same timestamp adjuster is
                    // passed on to the chunk extractor returned below.
                    extractor = new FragmentedMp4Extractor(mp4Flags, timestampAdjuster, null,
                            muxedCaptionFormats != null ? muxedCaptionFormats : Collections.<Format>emptyList());
                    break;
                case FileTypes.TS:
                    // true means a default CEA-608 caption format is added when no caption formats
                    // are given.
                    extractor = createTsExtractor(0,true,format,muxedCaptionFormats,timestampAdjuster);
                    break;
                case FileTypes.WEBVTT:
                    extractor = new WebvttExtractor(format.language, timestampAdjuster);
                    break;
                case FileTypes.JPEG:
                    extractor = new com.google.android.exoplayer2.extractor.jpeg.JpegExtractor();
                    break;
                default:
                    extractor = createTsExtractor(0,true,format,muxedCaptionFormats,timestampAdjuster);
                    break;
            }

            try {
                // A false sniff or an EOFException moves on to the next type. Other IOExceptions
                // leave createExtractor().
                if (extractor.sniff(input)) {
                    // The same extractor instance that sniffed the input is returned, wrapped with
                    // the format and the adjuster.
                    return new BundledHlsMediaChunkExtractor(extractor, format, timestampAdjuster);
                }
            } catch (EOFException e) {
                // Do nothing.
            } finally {
                // This runs after success, EOF or any other IOException alike, so no attempt
                // leaves the peek position advanced.
                input.resetPeekPosition();
            }

            // Only the extractor created for TS is remembered; one built by the default branch is
            // not.
            if (detectedFileType == FileTypes.TS) {
                previousAttemptMatch = extractor;
            }
        }
        // checkNotNull holds here, because TS is always listed and every earlier match would have
        // returned, so the loop built and kept a TS extractor.
        return new BundledHlsMediaChunkExtractor(Assertions.checkNotNull(previousAttemptMatch), format, timestampAdjuster);
    }

    /**
     * The first argument seeds the payload reader flags, and the boolean matters only when
     * muxedCaptionFormats is null.
     */
    public static TsExtractor createTsExtractor(
            int defaultTsPayloadReaderFlags,
            boolean timestampAdjustersInitializedWithFirstPtsInCurrentJoiningInterval,
            final Format format,
            List<Format> muxedCaptionFormats,
            final TimestampAdjuster timestampAdjuster) {
        // 0x10 is always added to the given flags: 0 becomes 0x10, then 0x30 once caption formats
        // are passed.
        int payloadReaderFactoryFlags =
                defaultTsPayloadReaderFlags | 0x10;
        List<Format> closedCaptionFormats;
        // Given caption formats are used as they are, even an empty list, and they also set 0x20.
        if (muxedCaptionFormats != null) {
            payloadReaderFactoryFlags |= 0x20;
            closedCaptionFormats = muxedCaptionFormats;
        } else if (timestampAdjustersInitializedWithFirstPtsInCurrentJoiningInterval) {
            // No caption formats given: expose a default CEA-608 channel.
            Format.Builder closedCaptionFormatBuilder = new Format.Builder();
            closedCaptionFormatBuilder.setSampleMimeType(MimeTypes.APPLICATION_CEA608);
            closedCaptionFormats = Collections.singletonList(closedCaptionFormatBuilder.build());
        } else {
            // With no captions given and no default requested, there are no caption channels.
            closedCaptionFormats = Collections.emptyList();
        }

        String codecs = format.codecs;
        // A null or empty codecs string sets neither flag 2 nor flag 4.
        if (!TextUtils.isEmpty(codecs)) {
            // Flag 2 is added when the codecs string lists no AAC codec, and flag 4 when it lists
            // no H.264 codec. For example, codecs "avc1.64001f" alone adds only 2, giving 0x12
            // with 0x10.
            if (!MimeTypes.containsCodecsCorrespondingToMimeType(codecs, MimeTypes.AUDIO_AAC)) {
                payloadReaderFactoryFlags |= 2;
            }
            if (!MimeTypes.containsCodecsCorrespondingToMimeType(codecs, MimeTypes.VIDEO_H264)) {
                payloadReaderFactoryFlags |= 4;
            }
        }

        // A new factory is built on each call, so the flags and caption formats apply to this
        // segment only.
        DefaultTsPayloadReaderFactory payloadReaderFactory = new DefaultTsPayloadReaderFactory(payloadReaderFactoryFlags, closedCaptionFormats);

        // mode 2 with a 112800-byte buffer
        return new TsExtractor(2, timestampAdjuster, payloadReaderFactory, 112800);
    }
}
