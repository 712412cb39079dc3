package network;

import enums.ChoiceMapper;

/**
 * Why a level download failed, kept as a choice number 1..7 (0 = unknown): 1-4 are network
 * failures (no connection, timeout, HTTP status, bad response), 5-6 storage failures (write
 * failed, no space), 7 the archive could not be unpacked.
 */
public final class FailReason {
    private static final String[] NAMES = {"noConnection", "timeout", "httpStatus", "badResponse", "storageWrite", "storageFull", "unpack"};

    private FailReason() {
    }

    public static int code(int reason) {
        return ChoiceMapper.code(reason);
    }

    public static String name(int reason) {
        return NAMES[ChoiceMapper.ordinal(reason)];
    }

    public static boolean isDownloadFailure(int reason) {
        return ChoiceMapper.ordinal(reason) <= 3;
    }
}
