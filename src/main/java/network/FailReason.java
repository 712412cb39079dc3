package network;

import enums.ChoiceMapper;

import results.ResultCodes;

/**
 * Why a level download failed, kept as a choice number 1..7 (0 = unknown): 1-4 are network
 * failures (no connection, timeout, HTTP status, bad response), 5-6 storage failures (write
 * failed, no space), 7 the downloaded level was not taken into the game.
 */
public final class FailReason {
    private static final String[] NAMES = {"noConnection", "timeout", "httpStatus", "badResponse", "storageWrite", "storageFull", "notAccepted"};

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

    /**
     * The reason for a download's ResultCodes code; 0 for a code that names no failure.
     */
    public static int fromResultCode(int resultCode) {
        switch (resultCode) {
            case ResultCodes.NETWORK_ERROR:
                return 1;
            case ResultCodes.HTTP_ERROR:
                return 3;
            case ResultCodes.STORAGE_ERROR:
                return 5;
            case ResultCodes.NOT_ACCEPTED:
                return 7;
            default:
                return 0;
        }
    }
}
