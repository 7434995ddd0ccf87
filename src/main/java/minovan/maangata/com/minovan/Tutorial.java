/*
 * Shows the tutorial layout and, each time the screen is created, sets "tutorialMostrado" to true
 * in the "CosasDelTutorial" preferences. apply() writes the flag asynchronously.
 */
package minovan.maangata.com.minovan;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Tutorial extends AppCompatActivity {

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_activity);
        SharedPreferences prefs = this.getApplicationContext().
                                    getSharedPreferences("CosasDelTutorial", MODE_PRIVATE);
        prefs.edit().putBoolean("tutorialMostrado", true).apply();
    }

}
