/*
 * Draws line charts from data passed in the launching Intent and lets the user save each chart as
 * an image. When the boolean extra "tension" is true, it inflates a three-chart layout and fills
 * maximum pressure, minimum pressure and pulse charts from the extras "entradasTmax",
 * "entradasTmin" and "entradasPulso". Otherwise it fills one chart from "entradas" and titles it
 * with the "descripcion" extra. Every chart uses the same "labels" extra for its x axis. Each
 * floating button builds a timestamped file name and calls guardarGrafica, which saves the chart
 * and reports with a toast; a successful save closes the activity.
 */
package minovan.maangata.com.minovan;

import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;



public class Activity_Graficas extends AppCompatActivity {

    private LineChart lineChart;
    /**
     * Only assigned in the pressure branch, while lineChart above is only assigned in the
     * single-chart branch, so each stays null in the other mode.
     */
    private LineChart lineChartTmax, lineChartTmin, lineChartPulso;
    /**
     * Built in onCreate as FarmaMed/graficas under the external storage root, and handed to
     * guardarGrafica by every save button.
     */
    private String directorioDeGuardado;
    private FloatingActionButton fabGuardarGraficas, fabGuardarGraficasTmax, fabGuardarGraficasTmin,fabGuardarGraficasPulso;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() must be non-null here, so the launching Intent has to carry extras. A
        // missing description becomes the empty string, which single-chart mode uses both as the
        // chart description and as the file-name prefix.
        String descrip = getIntent().getExtras().getString("descripcion","");

        directorioDeGuardado = Environment.getExternalStorageDirectory().toString()+ File.separator+"FarmaMed"+File.separator+"graficas";

        // The layout is chosen before any findViewById, because the chart and button ids exist
        // only in the layout inflated by the matching branch.
        if(getIntent().getExtras().getBoolean("tension",false)){
            setContentView(R.layout.graficas_activity_tension);
            lineChartTmax = (LineChart)findViewById(R.id.lineChartTensionMax);
            lineChartTmin = (LineChart)findViewById(R.id.lineChartTensionMin);
            lineChartPulso = (LineChart)findViewById(R.id.lineChartPulso);


            // Unchecked casts: each extra must have been put as a serializable ArrayList of Entry,
            // or the cast throws ClassCastException.
            ArrayList<Entry> yValsTmax = (ArrayList<Entry>) getIntent().getSerializableExtra("entradasTmax");
            ArrayList<Entry> yValsTmin = (ArrayList<Entry>) getIntent().getSerializableExtra("entradasTmin");
            ArrayList<Entry> yValsPulso = (ArrayList<Entry>) getIntent().getSerializableExtra("entradasPulso");

            LineDataSet dataSetTmax = new LineDataSet(yValsTmax,"Tensión Máxima");
            LineDataSet dataSetTmin = new LineDataSet(yValsTmin,"Tensión Mínima");
            LineDataSet dataSetPulso = new LineDataSet(yValsPulso,"Pulso");

            // One labels list serves all three LineData objects, so the three series share the
            // same x-axis labels.
            ArrayList<String> labels = (ArrayList<String>) getIntent().getSerializableExtra("labels");

            LineData dataTmax = new LineData(labels,dataSetTmax);
            LineData dataTmin = new LineData(labels,dataSetTmin);
            LineData dataPulso = new LineData(labels,dataSetPulso);

            lineChartTmax.setData(dataTmax);
            // Both axes animate over 2000 ms, so the chart grows in over two seconds after
            // opening.
            lineChartTmax.animateY(2000);
            lineChartTmax.animateX(2000);


            lineChartTmin.setData(dataTmin);
            lineChartTmin.animateY(2000);
            lineChartTmin.animateX(2000);

            lineChartPulso.setData(dataPulso);
            lineChartPulso.animateY(2000);
            lineChartPulso.animateX(2000);


            dataSetTmax.setColors(ColorTemplate.PASTEL_COLORS);
            dataSetTmax.setDrawFilled(true);
            dataSetTmin.setColors(ColorTemplate.PASTEL_COLORS);
            dataSetTmin.setDrawFilled(true);
            dataSetPulso.setColors(ColorTemplate.PASTEL_COLORS);
            dataSetPulso.setDrawFilled(true);

            fabGuardarGraficasTmax = (FloatingActionButton)findViewById(R.id.fabGraficasGuardarTMax);
            fabGuardarGraficasTmax.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();

                    // The pattern gives a two-digit day, month, hour and minute and a four-digit
                    // year, joined by underscores with a colon between hour and minute; a new
                    // formatter is built on every click.
                    SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd_MM_yyyy__HH:mm");

                    String currentDateAndTime = formatoDelTexto.format(calendar.getTimeInMillis());

                    // The timestamp has minute resolution, so two saves of the same chart within
                    // one minute produce the same name.
                    String nombreArchivo = "tension_maxima"+"_"+currentDateAndTime;

                    // A saved chart closes the screen, so only one chart is saved per visit.
                    if (guardarGrafica(nombreArchivo, directorioDeGuardado,lineChartTmax))
                        finish();
                }
            });

            fabGuardarGraficasTmin = (FloatingActionButton)findViewById(R.id.fabGraficasGuardarTMin);
            fabGuardarGraficasTmin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();

                    SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd_MM_yyyy__HH:mm");

                    String currentDateAndTime = formatoDelTexto.format(calendar.getTimeInMillis());

                    String nombreArchivo = "tension_minima"+"_"+currentDateAndTime;

                    if (guardarGrafica(nombreArchivo, directorioDeGuardado,lineChartTmin))
                        finish();
                }
            });

            fabGuardarGraficasPulso = (FloatingActionButton)findViewById(R.id.fabGraficasGuardarPulso);
            fabGuardarGraficasPulso.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();

                    SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd_MM_yyyy__HH:mm");

                    String currentDateAndTime = formatoDelTexto.format(calendar.getTimeInMillis());

                    String nombreArchivo = "pulso"+"_"+currentDateAndTime;

                    if (guardarGrafica(nombreArchivo, directorioDeGuardado,lineChartPulso))
                        finish();
                }
            });


        } else{
            setContentView(R.layout.graficas_activity);
            lineChart = (LineChart)findViewById(R.id.lineChart);
            
            ArrayList<Entry> yVals1 = (ArrayList<Entry>) getIntent().getSerializableExtra("entradas");

            LineDataSet dataSet = new LineDataSet(yVals1,"Entradas");

            ArrayList<String> labels = (ArrayList<String>) getIntent().getSerializableExtra("labels");

            LineData data = new LineData(labels,dataSet);
            lineChart.setData(data);

            // Only single-chart mode sets a description; the three pressure charts never call
            // setDescription.
            lineChart.setDescription(descrip);
            dataSet.setColors(ColorTemplate.PASTEL_COLORS);


            lineChart.setData(data);
            lineChart.animateY(2000);
            lineChart.animateX(2000);

            dataSet.setDrawFilled(true);
            fabGuardarGraficas = (FloatingActionButton)findViewById(R.id.fabGraficasGuardar);
            fabGuardarGraficas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd_MM_yyyy__HH:mm");
                    String currentDateAndTime = formatoDelTexto.format(calendar.getTimeInMillis());

                    // The description is lower-cased for the file name, so a description "Glucosa"
                    // yields "glucosa_" followed by the timestamp.
                    String nombreArchivo = descrip.toLowerCase()+"_"+currentDateAndTime;

                    if (guardarGrafica(nombreArchivo, directorioDeGuardado,lineChart))
                        finish();
                }
            });
        }

    }

    /**
     * Guarda la gráfica en la galería con el nombre indicado
     * @param nombre nombre del archivo
     * @param directorioDeGuardado no se usa, la gráfica va a la galería
     * @param lineChart gráfica a guardar
     * @return si se guardó
     */
    public boolean guardarGrafica(String nombre, String directorioDeGuardado, LineChart lineChart){

        boolean guardada = lineChart.saveToGallery(nombre, 85); // 85 is the quality of the image


        // The toast reports both outcomes, and the same boolean is returned so the calling button
        // decides whether to finish.
        Toast.makeText(this, guardada ? "Gráfica guardada" : "No se pudo guardar la gráfica", Toast.LENGTH_SHORT).show();

        return guardada;
    }

}
