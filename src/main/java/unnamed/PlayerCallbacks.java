package unnamed;

public interface PlayerCallbacks {
    /**
     * Recording writes the stream into the storage folder.
     */
    String[] RECORD_PERMISSION = IRadioConstants.STORAGE_PERMISSIONS;
}
