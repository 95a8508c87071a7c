package unnamed;

import android.Manifest;

public interface IRadioConstants {
    String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
