package unnamed;

import android.Manifest;

import com.talrevio.radiorelax.R;

public interface IRadioConstants {
    String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The member levels, the premium ids of PremiumConstants, and each level's badge.
     */
    int[] MEMBER_LEVELS = PremiumConstants.PREMIUM_IDS;
    int[] MEMBER_ICONS = {R.drawable.ic_member_1, R.drawable.ic_member_2, R.drawable.ic_member_3};
}
