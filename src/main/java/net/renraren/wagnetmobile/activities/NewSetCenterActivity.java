package net.renraren.wagnetmobile.activities;

import net.renraren.wagnetmobile.R;

/**
 * SetCenterActivity with NewSetCenterFragment, for Field Commander, Commander VP and Icon Link
 * units.
 */
public class NewSetCenterActivity extends SetCenterActivity {
    public NewSetCenterActivity() {
        layoutID = R.layout.activity_new_set_center;
    }
}
