/*
 * Forwards codec calls straight to a platform MediaCodec and bridges the buffer API change at SDK
 * 21. Below 21, the input and output buffer arrays are fetched up front and indexed directly; from
 * 21 on, each buffer is requested by index. variant picks which SDK source is read and how release
 * behaves. Output dequeues absorb buffer-change signals internally. Dequeues use a zero timeout,
 * so callers must poll.
 */
package mediacodec;

import codec.FrameRenderedCallback;
import codec.MediaCodecWrapper;
import codec.TrackFormat;
import common.DeviceInfo;
import core.SystemInfo;
import decoder.SampleCryptoInfo;
import video.FrameListener;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;

public final class DirectMediaCodecAdapter implements CodecAdapter, MediaCodecWrapper {
    // Selects which platform-info source is consulted for the SDK level.
    public final int variant;
    /**
     * The wrapped codec, which release() frees.
     */
    public final MediaCodec codec;
    /**
     * Filled only below SDK 21; set to null on release.
     */
    public ByteBuffer[] inputBuffers;
    public ByteBuffer[] outputBuffers;

    public DirectMediaCodecAdapter(MediaCodec mediaCodec, int variant) {
        this.variant = variant;
        this.codec = mediaCodec;
        // Below SDK 21 the buffer arrays are captured once here, because getInputBuffer and
        // getOutputBuffer index into them instead of asking the codec.
        if ((variant == 1 ? DeviceInfo.sdkInt : SystemInfo.sdkInt) < 21) {
            this.inputBuffers = mediaCodec.getInputBuffers();
            this.outputBuffers = mediaCodec.getOutputBuffers();
        }
    }

    @Override
    public boolean needsReconfiguration(TrackFormat format) {
        // Reports false whatever the format.
        return false;
    }

    @Override
    public void flush() {
        this.codec.flush();
    }

    @Override
    public void release() {
        // Both branches drop the cached arrays before releasing; only nonzero variants may stop
        // the codec first.
        switch (this.variant) {
            case 0:
                this.inputBuffers = null;
                this.outputBuffers = null;
                this.codec.release();
                return;
            default:
                this.inputBuffers = null;
                this.outputBuffers = null;
                try {
                    int i = DeviceInfo.sdkInt;
                    // stop is called only on SDK 30 through 32, and the finally makes release
                    // happen even if stop throws.
                    if (i >= 30 && i < 33) {
                        this.codec.stop();
                    }
                } finally {
                    this.codec.release();
                }
        }
    }

    @Override
    public int dequeueInputBuffer() {
        // Zero timeout: returns an index or a negative try-again value at once instead of
        // blocking.
        return this.codec.dequeueInputBuffer(0L);
    }

    @Override
    public void queueInputBuffer(int i, int i2, long j, int i3) {
        // The offset is fixed at 0, so data must start at the beginning of the buffer; i2 is the
        // size, j the presentation time and i3 the flags.
        this.codec.queueInputBuffer(i, 0, i2, j, i3);
    }

    @Override
    public void queueSecureInputBuffer(int i, SampleCryptoInfo cryptoBuffer, long j, int i2) {
        // Same shape as queueInputBuffer, passing the platform CryptoInfo held by cryptoBuffer.
        this.codec.queueSecureInputBuffer(i, 0, cryptoBuffer.frameworkCryptoInfo, j, i2);
    }

    @Override
    public int dequeueOutputBuffer(MediaCodec.BufferInfo bufferInfo) {
        int dequeueOutputBuffer;
        do {
            // -3 is MediaCodec's INFO_OUTPUT_BUFFERS_CHANGED. The loop retries until another
            // result arrives and refreshes the cached output array below SDK 21 so later indexes
            // stay valid. For example, -3 followed by 2 returns 2.
            dequeueOutputBuffer = this.codec.dequeueOutputBuffer(bufferInfo, 0L);
            if (dequeueOutputBuffer == -3 && (this.variant == 0 ? SystemInfo.sdkInt : DeviceInfo.sdkInt) < 21) {
                this.outputBuffers = this.codec.getOutputBuffers();
            }
        } while (dequeueOutputBuffer == -3);
        return dequeueOutputBuffer;
    }

    @Override
    public MediaFormat getOutputFormat() {
        return this.codec.getOutputFormat();
    }

    @Override
    public ByteBuffer getInputBuffer(int i) {
        // From SDK 21 the codec supplies the buffer; below it, the array captured in the
        // constructor is indexed.
        if ((this.variant == 0 ? SystemInfo.sdkInt : DeviceInfo.sdkInt) >= 21) {
            return this.codec.getInputBuffer(i);
        }
        return this.inputBuffers[i];
    }

    @Override
    public ByteBuffer getOutputBuffer(int i) {
        // Mirrors getInputBuffer, but below SDK 21 the array may have been replaced by
        // dequeueOutputBuffer.
        if ((this.variant == 0 ? SystemInfo.sdkInt : DeviceInfo.sdkInt) >= 21) {
            return this.codec.getOutputBuffer(i);
        }
        return this.outputBuffers[i];
    }

    @Override
    public void setOutputSurface(Surface surface) {
        // This platform call exists only from SDK 23.
        this.codec.setOutputSurface(surface);
    }

    @Override
    public void setVideoScalingMode(int i) {
        this.codec.setVideoScalingMode(i);
    }

    @Override
    public void releaseOutputBuffer(int i, boolean render) {
        // render true sends the buffer to the output surface, and false discards it.
        this.codec.releaseOutputBuffer(i, render);
    }

    @Override
    public void releaseOutputBuffer(int i, long j) {
        // Here j is the render timestamp in nanoseconds.
        this.codec.releaseOutputBuffer(i, j);
    }

    @Override
    public void setParameters(Bundle bundle) {
        this.codec.setParameters(bundle);
    }

    @Override
    public void setOnFrameRenderedListener2(FrameListener listener, Handler handler) {
        // Wraps the listener together with this adapter and the constant 1, then registers it to
        // run on the given handler.
        FrameRenderedDispatcher frameRenderedListener = new FrameRenderedDispatcher(this, listener, 1);
        this.codec.setOnFrameRenderedListener(frameRenderedListener, handler);
    }

    @Override
    public void setOnFrameRenderedListener(FrameListener listener, Handler handler) {
        // Same registration as setOnFrameRenderedListener2, but wrapped in FrameRenderedCallback
        // instead of FrameRenderedDispatcher.
        FrameRenderedCallback frameRenderedListener = new FrameRenderedCallback(this, listener, 1);
        this.codec.setOnFrameRenderedListener(frameRenderedListener, handler);
    }

    @Override
    public void queueSecureInputBuffer(int i, SampleCryptoInfo cryptoBuffer, long j) {
        // Overload without flags that forwards 0 as the flags value.
        this.codec.queueSecureInputBuffer(i, 0, cryptoBuffer.frameworkCryptoInfo, j, 0);
    }
}
