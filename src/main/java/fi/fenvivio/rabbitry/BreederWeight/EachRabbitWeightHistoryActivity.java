package fi.fenvivio.rabbitry.BreederWeight;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import fi.fenvivio.rabbitry.BreedingAndLitters.LitterWeightHistoryActivity;
import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;

/**
 * One rabbit's weights (extras "weight" ObjectWeight and "rabbit" RabbitModel): the litter weight
 * screen's chart, list and deletes, read from users/<uid>/weights/<rabbitKey>, plus adding a
 * weight through AddBreederWeightActivity.
 */
public class EachRabbitWeightHistoryActivity extends LitterWeightHistoryActivity {
    {
        weightsPath = "/weights/";
        objectName = "rabbit";
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.rabbit_weight_history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void addWeight(MenuItem item) {
        Intent intent = new Intent(this, AddBreederWeightActivity.class);
        intent.putExtra("rabbit", (RabbitModel) getIntent().getParcelableExtra("rabbit"));
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AddBreederWeightActivity answers with result code 0, the date in seconds and the weight
        // in kg; leaving it without saving gives no data.
        if (data != null && data.hasExtra("date")) {
            weight.add(data.getLongExtra("date", 0), data.getDoubleExtra("weight", 0));
            loadData();
        }
    }
}
