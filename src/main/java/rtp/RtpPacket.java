/*
 * Represents one RTP packet as an immutable value that is either parsed from raw bytes or
 * assembled through the Builder. parse reads the 12-byte fixed header, then the
 * contributing-source list, and takes every remaining byte as the payload. Sequence-number helpers
 * wrap within 16 bits, and equality compares only header fields.
 */
package rtp;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;
import com.google.common.math.IntMath;

public final class RtpPacket {

    /**
     * Shared zero-length array used as the default for CSRCs and payload, so those fields are
     * never null.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];
    public final byte csrcCount;
    public final byte[] contributingSources;
    public final byte[] payload;
    public final int sequenceNumber;
    public final int ssrc;
    public final long timestamp;
    public final byte version;
    public final boolean padding;
    public final boolean extension;
    public final boolean marker;
    public final byte payloadType;

    /**
     * Version is always 2 and extension always false whatever was parsed, and csrcCount is the
     * CSRC byte length divided by 4, so 8 bytes give a count of 2.
     */
    private RtpPacket(Builder builder) {
        version = 2;
        padding = builder.padding;
        extension = false;
        marker = builder.marker;
        payloadType = builder.payloadType;
        sequenceNumber = builder.sequenceNumber;
        timestamp = builder.timestamp;
        ssrc = builder.ssrc;
        contributingSources = builder.contributingSources;
        csrcCount = (byte) (contributingSources.length / 4);
        payload = builder.payload;
    }

    /**
     * Wraps 65535 to 0.
     */
    public static int nextSequenceNumber(int sequenceNumber) {
        return IntMath.mod(sequenceNumber + 1, 1 << 16);
    }

    /**
     * Wraps 0 back to 65535 because IntMath.mod returns a non-negative result.
     */
    public static int previousSequenceNumber(int sequenceNumber) {
        return IntMath.mod(sequenceNumber - 1, 1 << 16);
    }

    /** Parses an {@link RtpPacket}. */
    public static RtpPacket parse(ParsableByteArray data) {
        // Input shorter than the fixed header, or with a version other than 2, gives null instead
        // of an exception, so callers must check for null.
        if (data.bytesLeft() < 12) {
            return null;
        }

        // The top two bits are the version, bit 5 is padding and the low four bits are the CSRC
        // count; the extension bit is not read. For example, 0x80 gives version 2, no padding and
        // no CSRCs.
        int firstByte = data.readUnsignedByte();
        boolean padding = ((firstByte >> 5) & 0x1) == 1;
        byte csrcCount = (byte) (firstByte & 0xf);
        byte version = (byte) (firstByte >> 6);

        if (version != 2) {
            return null;
        }

        // The top bit is the marker and the low seven bits are the payload type: 0xE0 gives marker
        // true and type 96.
        int secondByte = data.readUnsignedByte();
        boolean marker = ((secondByte >> 7) & 0x1) == 1;
        byte payloadType = (byte) (secondByte & 0x7f);
        int sequenceNumber = data.readUnsignedShort();
        // Read into a long because the field is an unsigned 32-bit value.
        long timestamp = data.readUnsignedInt();
        int ssrc = data.readInt();
        byte[] contributingSources;
        if (csrcCount > 0) {
            // A CSRC list cut short by the end of the buffer gives null.
            if (data.bytesLeft() < csrcCount * 4) {
                return null;
            }
            contributingSources = new byte[csrcCount * 4];
            for (int i = 0; i < csrcCount; i++) {
                data.readBytes(contributingSources, i * 4, 4);
            }
        } else {
            contributingSources = RtpPacket.EMPTY_BYTES;
        }
        // All remaining bytes become the payload, including any padding bytes, because padding is
        // recorded but not removed.
        byte[] payload = new byte[data.bytesLeft()];
        data.readBytes(payload, 0, data.bytesLeft());
        return new RtpPacket.Builder()
                .setPadding(padding)
                .setMarker(marker)
                .setPayloadType(payloadType)
                .setSequenceNumber(sequenceNumber)
                .setTimestamp(timestamp)
                .setSsrc(ssrc)
                .setContributingSources(contributingSources)
                .setPayload(payload)
                .build();
    }

    /**
     * Payload, CSRCs and padding are not compared, so two packets with the same header fields are
     * equal even when their bodies differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RtpPacket rtpPacket = (RtpPacket) o;
        return payloadType == rtpPacket.payloadType
                && sequenceNumber == rtpPacket.sequenceNumber
                && marker == rtpPacket.marker
                && timestamp == rtpPacket.timestamp
                && ssrc == rtpPacket.ssrc;
    }

    /**
     * Hashes the same fields that equals compares, which keeps the two consistent.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + payloadType;
        result = 31 * result + sequenceNumber;
        result = 31 * result + (marker ? 1 : 0);
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + ssrc;
        return result;
    }

    @Override
    public String toString() {
        return Util.formatInvariant(
                "RtpPacket(payloadType=%d, seq=%d, timestamp=%d, ssrc=%x, marker=%b)",
                payloadType, sequenceNumber, timestamp, ssrc, marker);
    }

    /** A Builder for {@link RtpPacket}. */
    public static final class Builder {

        private boolean padding;
        private boolean marker;
        private byte payloadType;
        private byte[] contributingSources;
        private byte[] payload;
        private int sequenceNumber;
        private long timestamp;
        private int ssrc;

        public Builder() {
            contributingSources = RtpPacket.EMPTY_BYTES;
            payload = RtpPacket.EMPTY_BYTES;
        }

        public RtpPacket build() {
            return new RtpPacket(this);
        }

        /**
         * Null is rejected at once, so the built packet always has a non-null array.
         */
        public RtpPacket.Builder setContributingSources(byte[] contributingSources) {
            Assertions.checkNotNull(contributingSources);
            this.contributingSources = contributingSources;
            return this;
        }

        public RtpPacket.Builder setMarker(boolean marker) {
            this.marker = marker;
            return this;
        }

        public RtpPacket.Builder setPadding(boolean padding) {
            this.padding = padding;
            return this;
        }

        public RtpPacket.Builder setPayload(byte[] payload) {
            Assertions.checkNotNull(payload);
            this.payload = payload;
            return this;
        }

        public RtpPacket.Builder setPayloadType(byte payloadType) {
            this.payloadType = payloadType;
            return this;
        }

        public RtpPacket.Builder setSequenceNumber(int sequenceNumber) {
            // Values outside 0 to 65535 fail the argument check instead of being wrapped.
            Assertions.checkArgument(sequenceNumber >= 0 && sequenceNumber <= 0xffff);
            this.sequenceNumber = sequenceNumber & 0xffff;
            return this;
        }

        public RtpPacket.Builder setSsrc(int ssrc) {
            this.ssrc = ssrc;
            return this;
        }

        public RtpPacket.Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }
    }
}
