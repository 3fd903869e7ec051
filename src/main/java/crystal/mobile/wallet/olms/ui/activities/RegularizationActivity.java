/*
 * Shows a RegularizationFragment under the screen's own toolbar. The launching intent's "date"
 * string and "EmployeeId" int are copied into the fragment's arguments. A missing date arrives as
 * null, and a missing employee ID as -1.
 */
package crystal.mobile.wallet.olms.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.olms.ui.fragments.request.RegularizationFragment;

public class RegularizationActivity extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regularization_activity);
        toolbar = findViewById(R.id.reg_toolbar);
        // Pressing the toolbar's navigation icon behaves the same as the system back action.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Intent intent = getIntent();
        String data = intent.getStringExtra("date");
        int id=intent.getIntExtra("EmployeeId",-1);

        Bundle regularizationFragmentBundle = new Bundle();
        regularizationFragmentBundle.putString("date", data);
        regularizationFragmentBundle.putInt("EmployeeId", id);
        RegularizationFragment fragment = new RegularizationFragment();
        fragment.setArguments(regularizationFragmentBundle);

        // replace leaves only this fragment in the container. After a configuration change,
        // onCreate runs again and swaps the restored fragment for a new one built from the same
        // intent extras.
        getSupportFragmentManager().beginTransaction().replace(R.id.reg_container, fragment).commit();

    }
}
