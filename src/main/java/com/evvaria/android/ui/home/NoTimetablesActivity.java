/*
 * Shows the screen used when no timetables are available, swapping in the all-expired title when
 * the launching intent's expired extra is true; when the extra is absent it defaults to false and
 * the layout's own title stays.
 */
package com.evvaria.android.ui.home;

import android.os.Bundle;
import android.widget.TextView;

import com.evvaria.android.R;
import com.evvaria.android.ui.AbstractStandardActivity;

public class NoTimetablesActivity extends AbstractStandardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_timetables);

        String location = getIntent().getStringExtra("title");
        boolean allExpired = getIntent().getBooleanExtra("expired", false);

        if (allExpired) {
            TextView txtTitle = (TextView) findViewById(R.id.no_timetables_title);

            txtTitle.setText(getString(R.string.all_timetables_expired));
        }
    }


}
