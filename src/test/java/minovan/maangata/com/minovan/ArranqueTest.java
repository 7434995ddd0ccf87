/*
 * Finds the launcher screen through the package manager instead of naming a class, so the test
 * follows whatever the manifest marks as launcher. After checking the tab bar, it forces a 480 by
 * 800 layout on the window's root view, paints that view into a bitmap and writes the bitmap out
 * as a PNG.
 */
package minovan.maangata.com.minovan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens the manifest's launcher activity as a device would, and saves a picture of its
 * first screen to target/pantalla-principal.png (README: mvn test -Dtest=ArranqueTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArranqueTest {

    @Test
    public void abreElLauncherConSusTresPestañas() throws Exception {
        // Limiting the query to the app's own package keeps launchers of other installed packages
        // out of the result.
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match and throws if the manifest declares no launcher.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(lanzador, 0).get(0);
        Class<? extends Activity> clase = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(clase, lanzador).setup().get();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabLayoutMain);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Medicamentos", tabs.getTabAt(0).getText().toString());

        View raiz = activity.getWindow().getDecorView();
        // Measured and laid out by hand at a fixed size, so the picture always has the same 480 by
        // 800 pixels whatever display is emulated.
        raiz.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 480, 800);
        Bitmap imagen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        // The relative path resolves against the working directory, which under Maven is the
        // project root.
        File png = new File("target/pantalla-principal.png");
        try (FileOutputStream salida = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 does not change the output.
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Pantalla principal: " + png.getAbsolutePath());
    }
}
