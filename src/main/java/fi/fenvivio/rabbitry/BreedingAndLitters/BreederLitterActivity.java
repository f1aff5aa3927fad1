package fi.fenvivio.rabbitry.BreedingAndLitters;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import fi.fenvivio.rabbitry.BreedingAndLitters.Fragments.BreedingFragment;
import fi.fenvivio.rabbitry.BreedingAndLitters.Fragments.LittersFragment;
import fi.fenvivio.rabbitry.R;

/**
 * Hosts the breeding log form and, when a saved log ("doe_log") is opened, its litter's kits on a
 * second tab. The fragments read this intent, find their views and set the toolbar themselves.
 */
public class BreederLitterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are rebuilt from the intent every time, so no saved fragment is restored.
        super.onCreate(null);
        setContentView(R.layout.activity_breeder_litter);

        final Fragment breeding = new BreedingFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.pages, breeding).commit();
        // LittersFragment needs the log, so a new log gets the breeding page only.
        if (getIntent().getParcelableExtra("doe_log") == null)
            return;

        final Fragment litters = new LittersFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.pages, litters).hide(litters).commit();
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setVisibility(View.VISIBLE);
        tabs.addTab(tabs.newTab().setText(R.string.breeding));
        tabs.addTab(tabs.newTab().setText(R.string.kits));
        // A hidden fragment adds no menu items, so each tab shows its own page's menu.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                boolean kits = tab.getPosition() == 1;
                getSupportFragmentManager().beginTransaction()
                        .show(kits ? litters : breeding).hide(kits ? breeding : litters).commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
}
