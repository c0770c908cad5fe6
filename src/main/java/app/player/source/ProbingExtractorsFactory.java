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

import p.h.a.b.a1;
import p.h.a.b.p2.g0.f;
import p.h.a.b.p2.h;
import p.h.a.b.p2.h0.g;
import p.h.a.b.p2.i;
import p.h.a.b.p2.k0.h0;
import p.h.a.b.p2.k0.l_2;
import p.h.a.b.t2.x0.j;
import p.h.a.b.t2.x0.m_2;
import p.h.a.b.t2.x0.q_2;
import p.h.a.b.t2.x0.s_2;

/**
 * Picks one extractor per chunk by sniffing. The first whose sniff accepts the input wins, and if
 * none does, the TS extractor is used.
 */
public class ProbingExtractorsFactory implements j {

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
     * UNKNOWN and duplicates are skipped, so each type keeps its first position.
     */
    public static void addFileTypeIfPresent(int fileType, List<Integer> fileTypes) {
        if (fileType != FileTypes.UNKNOWN && !fileTypes.contains(fileType)) {
            fileTypes.add(fileType);
        }
    }

    @Override
    public m_2 a(
            Uri uri, a1 format, List<a1> muxedCaptionFormats, TimestampAdjuster timestampAdjuster, Map<String, List<String>> responseHeaders, i input)
    throws IOException {

        @FileTypes.Type int fileType = FileTypes.inferFileTypeFromMimeType(format.l);
        @FileTypes.Type
        int responseHeadersInferredFileType =
                FileTypes.inferFileTypeFromResponseHeaders(responseHeaders);
        @FileTypes.Type int uriInferredFileType = FileTypes.inferFileTypeFromUri(uri);

        // The capacity is only a hint, since inferred types can add up to three more.
        List<Integer> fileTypes = new ArrayList<>(defaultFileTypes.length);

        addFileTypeIfPresent(fileType, fileTypes);
        addFileTypeIfPresent(responseHeadersInferredFileType, fileTypes);
        addFileTypeIfPresent(uriInferredFileType, fileTypes);

        for (int defaultFileType : defaultFileTypes) {
            addFileTypeIfPresent(defaultFileType, fileTypes);
        }

        // The TS extractor tried last; used when no extractor recognises the input.
        h previousAttemptMatch = null;

        ((p.h.a.b.p2.e)input).f = 0;

        // The finally block runs after every attempt, including a match and an EOFException.
        for (int i = 0; i < fileTypes.size(); i++) {
            int detectedFileType = fileTypes.get(i);

            h extractor;
            // Unlisted types get a TS extractor here, but only the TS case is kept as the
            // fallback.
            switch (detectedFileType) {
                case FileTypes.AC3:
                    extractor = new p.h.a.b.p2.k0.f();
                    break;
                case FileTypes.AC4:
                    extractor = new p.h.a.b.p2.k0.h();
                    break;
                case FileTypes.ADTS:
                    extractor = new p.h.a.b.p2.k0.j(0);
                    break;
                case FileTypes.FLAC:
                    extractor = new p.h.a.b.p2.c0.d_2(0);
                    break;
                case FileTypes.FLV:
                    extractor = new p.h.a.b.p2.d0.c();
                    break;
                case FileTypes.MP3:
                    // Unlike DefaultExtractorsFactory, the MP3 extractor here gets 0L.
                    extractor = new f(0, 0L);
                    break;
                case FileTypes.MP4:
                    // flag 4 when the track metadata lists variants
                    int mp4Flags = 0;
                    p.h.a.b.r2.a metadata = format.j;
                    if (metadata != null) {
                        for (p.h.a.b.r2.a.b entry : metadata.a) {
                            if (entry instanceof q_2) {
                                // The first q_2 entry decides; the loop stops there even if it is
                                // empty.
                                if (!((q_2) entry).c.isEmpty()) {
                                    mp4Flags = 4;
                                }
                                break;
                            }
                        }
                    }
                    extractor = new g(mp4Flags, timestampAdjuster, null,
                            muxedCaptionFormats != null ? muxedCaptionFormats : Collections.<a1>emptyList());
                    break;
                case FileTypes.TS:
                    extractor = createTsExtractor(0,true,format,muxedCaptionFormats,timestampAdjuster);
                    break;
                case FileTypes.WEBVTT:
                    extractor = new s_2(format.c, timestampAdjuster);
                    break;
                case FileTypes.JPEG:
                    extractor = new p.h.a.b.p2.e0.a();
                    break;
                default:
                    extractor = createTsExtractor(0,true,format,muxedCaptionFormats,timestampAdjuster);
                    break;
            }

            try {
                // A false sniff or an EOFException moves on to the next type. Other IOExceptions
                // leave a().
                if (extractor.c(input)) {
                    return new p.h.a.b.t2.x0.e(extractor, format, timestampAdjuster);
                }
            } catch (EOFException e) {
                // Do nothing.
            } finally {
                ((p.h.a.b.p2.e)input).f = 0;
            }

            if (detectedFileType == FileTypes.TS) {
                previousAttemptMatch = extractor;
            }
        }
        // TS is always in defaultFileTypes, so the fallback is set whenever no sniff matched. It
        // is then used even though its own sniff failed.
        return new p.h.a.b.t2.x0.e(Assertions.checkNotNull(previousAttemptMatch), format, timestampAdjuster);
    }

    public static h0 createTsExtractor(
            int defaultTsPayloadReaderFlags,
            boolean timestampAdjustersInitializedWithFirstPtsInCurrentJoiningInterval,
            final a1 format,
            List<a1> muxedCaptionFormats,
            final TimestampAdjuster timestampAdjuster) {
        // Bit 0x10 is always set. Example: codecs "avc1.4d401f" with no AAC gives 0x10 | 2 = 0x12,
        // and muxed caption formats make it 0x32.
        int payloadReaderFactoryFlags =
                defaultTsPayloadReaderFlags | 0x10;
        List<a1> closedCaptionFormats;
        if (muxedCaptionFormats != null) {
            // Given caption formats replace the default and add 0x20.
            payloadReaderFactoryFlags |= 0x20;
            closedCaptionFormats = muxedCaptionFormats;
        } else if (timestampAdjustersInitializedWithFirstPtsInCurrentJoiningInterval) {
            // No caption formats given: expose a default CEA-608 channel.
            a1.b closedCaptionFormatBuilder = new a1.b();
            closedCaptionFormatBuilder.k = MimeTypes.APPLICATION_CEA608;
            closedCaptionFormats = Collections.singletonList(closedCaptionFormatBuilder.a());
        } else {
            closedCaptionFormats = Collections.emptyList();
        }

        String codecs = format.i;
        // Null or empty codecs leave bits 2 and 4 clear.
        if (!TextUtils.isEmpty(codecs)) {
            if (!MimeTypes.containsCodecsCorrespondingToMimeType(codecs, MimeTypes.AUDIO_AAC)) {
                payloadReaderFactoryFlags |= 2;
            }
            if (!MimeTypes.containsCodecsCorrespondingToMimeType(codecs, MimeTypes.VIDEO_H264)) {
                payloadReaderFactoryFlags |= 4;
            }
        }

        l_2 payloadReaderFactory = new l_2(payloadReaderFactoryFlags, closedCaptionFormats);

        // mode 2 with a 112800-byte buffer
        return new h0(2, timestampAdjuster, payloadReaderFactory, 112800);
    }
}
