/*
 * Shows one user's readings of a single measurement type as a list, with edit, delete and chart
 * actions. onCreate reads the active user from preferences and starts the cargandoUI loader. That
 * loader's onLoadFinished walks the returned cursor and keeps the rows whose value for the chosen
 * type is nonzero. It fills parallel lists that share one index per shown row: display text,
 * record id, chart value or values, and column 11 as a label. A long press stores the row's id and
 * position, which the context menu uses to open the edit screen or start the delete chain, and the
 * floating button turns the value lists into chart entries for Activity_Graficas.
 */
package minovan.maangata.com.minovan;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.github.mikephil.charting.data.Entry;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored readings of one measurement type for the active user. The boolean extra that is
 * true picks the type, checked in a fixed order (tension, glucemia, hbgli, colesterol,
 * trigliceridos, peso, temperatura, dolor, otros), and the first true one wins. The "valores"
 * extra gives the cursor column or columns to read.
 */
public class Pruebas_Lista extends AppCompatActivity
{
    private Pruebas_DB pruebasdb;
    /**
     * Record id of the row last long-pressed, copied from arrayLongParaId. The edit and delete
     * menu actions read it, so it stays null until the first long press on a row.
     */
    private Long longId;
    /**
     * List position of that same long-pressed row. The delete path removes this index from every
     * parallel list so that they stay aligned with the rows on screen.
     */
    private int posicionEnArrayI;
    /**
     * Display text of each shown row and the backing list of the ArrayAdapter. Index i here
     * matches index i of arrayLongParaId, arrayFechas and whichever value list the current type
     * fills.
     */
    private List<String> arrayPruebasFechaYHora;
    /**
     * Record id from cursor column 0 for each shown row, so a list position can be turned back
     * into the id that the edit and delete actions send.
     */
    private List<Long> arrayLongParaId;
    /**
     * Values for the integer types (glucemia, colesterol, trigliceridos, dolor). For any one
     * screen only the list that matches the selected type gets filled.
     */
    private List<Integer> arrayIntegers;
    /**
     * Values for the decimal types (hbgli, peso, temperatura, otros). These are read with
     * getDouble and later converted to float for the chart.
     */
    private List<Double> arrayDoubles;
    /**
     * Tension rows only: the three values as text, joined with the same "  //  " separator that
     * the valores extra uses.
     */
    private List<String> arrayString;
    /**
     * Tension maximum, minimum and pulse per shown row. These become three separate chart series,
     * one for each list.
     */
    private List<Integer> arrayTensionMax, arrayTensionMin, arrayPulso;
    /**
     * Names with heights from element 0 of the cargandoUI result. The peso branch searches it by
     * name to compute IMC.
     */
    private ArrayList<UsuarioYEstatura> arrayUsuarioYEstatura;
    /**
     * Holds the loaded record, with the deleted reading set to zero, between
     * actualizarLaListaTrasBorrar and the creation of the actualizandoPruebas loader.
     */
    private Pruebas pruebasGeneral;
    /**
     * Column 11 of each shown row, in list order. preparandoParaElLineChart sends these as the
     * chart labels.
     */
    private List<String> arrayFechas;
    private FloatingActionButton fabAGraficas;
    /**
     * Name read by obtenerUsuarioActivo. Both the chart button's visibility and the cargandoUI
     * loader depend on it.
     */
    private String usuarioActivo;

    /**
     * Assigned in cargandoUI's onLoadFinished, so it stays null until the first load finishes.
     * onActivityResult and the delete path pass it on as the view to refresh.
     */
    private ListView listViewPruebasLista;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.logo_farma);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        setContentView(R.layout.pruebas_lista);

        // Tension gets its own fixed title. Every other type builds the title from valoresDe plus
        // the etiquetas extra, which the caller has to supply.
        if (getIntent().getExtras().getBoolean("tension"))
        {
            this.setTitle(getApplicationContext().getString(R.string.valoresDeTension));
        }
        else
        {
            this.setTitle(getApplicationContext().getString(R.string.valoresDe) + " " +
                    getIntent().getExtras().getString("etiquetas"));
        }

        // The lists are created only once, here. Later reloads clear these same objects in place,
        // and cargandoUI only appends to them.
        arrayPruebasFechaYHora = new ArrayList<>();
        arrayLongParaId = new ArrayList<>();
        arrayIntegers = new ArrayList<>();
        arrayDoubles = new ArrayList<>();

        arrayString = new ArrayList<>();

        arrayTensionMax = new ArrayList<>();
        arrayTensionMin = new ArrayList<>();
        arrayPulso = new ArrayList<>();

        arrayFechas = new ArrayList<>();

        // This has to run before the visibility check below and before generaLaVista, because both
        // of them read usuarioActivo.
        obtenerUsuarioActivo();

        fabAGraficas = (FloatingActionButton) findViewById(R.id.fabAGraficas);

        if (usuarioActivo.equals(getApplicationContext().getString(R.string.todos)))
        {
            fabAGraficas.setVisibility(View.GONE);
        }
        else
        {
            fabAGraficas.setVisibility(View.VISIBLE);
        }

        fabAGraficas.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                preparandoParaElLineChart();
            }
        });

        generaLaVista();
    }

    public void generaLaVista()
    {
        // restartLoader drops any earlier loader under this id and asks cargandoUI for a new one,
        // and forceLoad makes it load now. Results are appended to the lists, so every reload must
        // clear them first, as both post-edit paths do; onCreate starts with empty lists.
        getLoaderManager().restartLoader(Constantes.CARGANDO_UI_PRUEBAS_LISTA_LOADER_ID, null, cargandoUI).forceLoad();
    }

    // IMC = peso (kg) / altura (m)^2
    public double getMeTheIMC(int alturaCm, double pesoKg)
    {
        // Dividing by 100.0 keeps the fraction. For example, 175 cm gives 1.75 m, and 70 kg /
        // 1.75² = 70 / 3.0625 ≈ 22.86. A height of 0 yields Infinity, or NaN when the weight is
        // also 0, because this is double arithmetic and throws no exception.
        double alturaM = alturaCm / 100.0;

        return pesoKg/Math.pow( alturaM, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only results from the edit screen opened through the context menu are handled. RESULT_OK
        // sends the record through an update loader before reloading. RESULT_CANCELED, which
        // Android also returns when that screen is left with Back and no result set, rebuilds the
        // list at once without that loader.
        if (requestCode == Constantes.REQUEST_TRAS_EDITAR_UN_REGISTRO)
        {
            if (resultCode == RESULT_OK)
            {
                actualizarListaTrasEditar(longId, listViewPruebasLista,
                        arrayPruebasFechaYHora, arrayDoubles, arrayIntegers, arrayLongParaId,
                        arrayString, arrayFechas, arrayTensionMax, arrayTensionMin, arrayPulso);
            }
            else
            if(resultCode == RESULT_CANCELED)
            {
                trasBorrarDesdeEditar(longId, listViewPruebasLista,
                        arrayPruebasFechaYHora, arrayDoubles, arrayIntegers, arrayLongParaId,
                        arrayString, arrayFechas, arrayTensionMax, arrayTensionMin, arrayPulso);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The menu with the edit and delete entries is inflated only for the readings list; any
        // other view gets just the default menu.
        if (v.getId() == R.id.listViewPruebasLista)
        {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.menu_popup_pruebas_lista, menu);
        }
    }

    // ------------------ Menú contextual. ------------------------------

    @Override
    public boolean onContextItemSelected(MenuItem elementoSeleccionado)
    {
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) elementoSeleccionado.getMenuInfo();

        switch (elementoSeleccionado.getItemId())
        {
            case R.id.editarRegistro:
            {
                // Opens Pruebas_Nuevo on the record picked by the last long press, with
                // editarDesdeLista set. Its result comes back to onActivityResult under
                // REQUEST_TRAS_EDITAR_UN_REGISTRO.
                Intent intent = new Intent(this, Pruebas_Nuevo.class);
                intent.putExtra("id", longId);
                intent.putExtra("editarDesdeLista", true);
                startActivityForResult(intent, Constantes.REQUEST_TRAS_EDITAR_UN_REGISTRO);
                return true;
            }
            case R.id.eliminarRegistro:
            {
                // Deleting starts by fetching the record. creandoPruebaNueva's loader receives the
                // id, and its onLoadFinished sets this type's field to zero and continues in
                // actualizarLaListaTrasBorrar.
                Bundle bundle = new Bundle();
                bundle.putLong("id", longId);
                getLoaderManager().restartLoader(Constantes.CREANDO_PRUEBA_NUEVA_LOADER_ID, bundle, creandoPruebaNueva).forceLoad();
                return true;
            }
            default:
                return super.onContextItemSelected(elementoSeleccionado);
        }
    }

    /**
     * Finishes a delete. It passes the zeroed record to the actualizandoPruebas loader, then
     * removes the row at posicion from the display list and the id list. creandoPruebaNueva has
     * already trimmed the value and date lists, so every list loses the same index. A fresh
     * adapter is set on the shortened list, and removing the last row closes the activity.
     */
    public void actualizarLaListaTrasBorrar(long id, Pruebas pruebas, List<String> lista, int posicion,
                                            ListView listView)
    {
        // Must be assigned before restartLoader, because onCreateLoader reads pruebasGeneral rather
        // than the bundle.
        pruebasGeneral = pruebas;

        Bundle bundle = new Bundle();
        bundle.putLong("id", id);

        // The update loader is given only pruebasGeneral and the id from the bundle, so the list
        // removals after this call do not change what it receives.
        getLoaderManager().restartLoader(Constantes.ACTUALIZAR_PRUEBAS_LOADER_ID, bundle, actualizandoPruebas).forceLoad();

        // For example, with rows A, B, C and posicion 1, B leaves both lists, and A and C end up
        // at positions 0 and 1. This matches the value lists the caller has already trimmed.
        lista.remove(posicion);
        arrayLongParaId.remove(posicion);

        ArrayAdapter arrayAdapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, lista);

        listView.setAdapter(arrayAdapter);

        // Closing on an empty list matches cargandoUI, which also finishes the activity when no
        // row passes its filter.
        if (lista.size() == 0)
        {
            finish();
        }
    }

    /**
     * Runs when the edit screen returns RESULT_CANCELED. Every parallel list is emptied before
     * generaLaVista because cargandoUI appends to them; without the clears each reading would
     * appear twice. The adapter set here shows the emptied list until cargandoUI's onLoadFinished
     * installs its own adapter.
     */
    public void trasBorrarDesdeEditar(long id, ListView listView, List<String> listaPruebas,
                                      List<Double> listaDoubles, List<Integer> listaIntegers,
                                      List<Long> listaLongParaId,List<String> listaString,
                                      List<String> listaFechas, List<Integer> listaTensionMax,
                                      List<Integer> listaTensionMin, List<Integer> listaPulso)
    {
        listaPruebas.clear();
        listaDoubles.clear();
        listaIntegers.clear();
        listaLongParaId.clear();
        listaString.clear();
        listaFechas.clear();
        listaTensionMax.clear();
        listaTensionMin.clear();
        listaPulso.clear();

        generaLaVista();

        ArrayAdapter arrayAdapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, listaPruebas);

        listView.setAdapter(arrayAdapter);
    }

    /**
     * Runs on RESULT_OK from the edit screen. The lists are cleared first, then the record id goes
     * to the ACTUALIZAR_PRUEBAS_TRAS_EDITAR loader. Only when that loader finishes does
     * actualizandoTrasEditar call generaLaVista, so the reload comes after that loader's work and
     * not alongside it.
     */
    public void actualizarListaTrasEditar(long id, ListView listView, List<String> listaPruebas,
                                          List<Double> listaDoubles, List<Integer> listaIntegers,
                                          List<Long> listaLongParaId, List<String> listaString,
                                          List<String> listaFechas, List<Integer> listaTensionMax,
                                          List<Integer> listaTensionMin, List<Integer> listaPulso)
    {
        listaPruebas.clear();
        listaDoubles.clear();
        listaIntegers.clear();
        listaLongParaId.clear();
        listaString.clear();
        listaFechas.clear();
        listaTensionMax.clear();
        listaTensionMin.clear();
        listaPulso.clear();

        Bundle bundle = new Bundle();
        bundle.putLong("id", id);

        getLoaderManager().restartLoader(Constantes.ACTUALIZAR_PRUEBAS_TRAS_EDITAR_LOADER_ID, bundle, actualizandoTrasEditar).forceLoad();

        // Until the reload finishes, this adapter shows the now empty list. cargandoUI then
        // replaces it with an adapter over the refilled list.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, listaPruebas);

        listView.setAdapter(arrayAdapter);
    }

    /**
     * Builds the chart intent from the value lists that cargandoUI filled. The value at index i
     * becomes an Entry with index i, and arrayFechas.get(i) becomes label i, so values and labels
     * line up only while the lists stay parallel.
     */
    public void preparandoParaElLineChart()
    {
        // This intent is replaced in every branch, one for each type flag.
        Intent intentLineChart = new Intent(this, Activity_Graficas.class);

        List<Entry> entradas = new ArrayList<>();

        // Tension sends three series under separate keys, together with a tension flag. Every
        // other type sends a single series under entradas.
        if (getIntent().getExtras().getBoolean("tension"))
        {
            List<Entry> entradasTmax = new ArrayList<>();
            List<Entry> entradasTmin = new ArrayList<>();
            List<Entry> entradasPulso = new ArrayList<>();

            // For example, maxima of 120 and 130 become Entry(120, 0) and Entry(130, 1); the
            // minimum and pulse loops below follow the same pattern.
            for (int i = 0; i < arrayTensionMax.size(); i++)
            {
                int tmax = arrayTensionMax.get(i);
                Entry entrada = new Entry(tmax, i);
                entradasTmax.add(entrada);
            }

            for (int i = 0; i < arrayTensionMin.size(); i++)
            {
                int tmin = arrayTensionMin.get(i);
                Entry entrada = new Entry(tmin, i);
                entradasTmin.add(entrada);
            }

            for (int i = 0; i < arrayPulso.size(); i++)
            {
                int pulso = arrayPulso.get(i);
                Entry entrada = new Entry(pulso, i);
                entradasPulso.add(entrada);
            }

            intentLineChart = new Intent(this, Activity_Graficas.class);
            intentLineChart.putExtra("tension", true);
            intentLineChart.putExtra("entradasTmax", (Serializable) entradasTmax);
            intentLineChart.putExtra("entradasTmin", (Serializable) entradasTmin);
            intentLineChart.putExtra("entradasPulso", (Serializable) entradasPulso);
            intentLineChart.putExtra("descripcion",
                    getApplicationContext().getString(R.string.tensionYPulso));
        }
        else
        if (getIntent().getExtras().getBoolean("glucemia"))
        {
            // Integer readings are widened to float when each Entry is built, so whole values keep
            // their exact size.
            for (int i = 0; i < arrayIntegers.size(); i++)
            {
                int glucemia = arrayIntegers.get(i);
                Entry entrada = new Entry(glucemia, i);
                entradas.add(entrada);
            }

            intentLineChart = new Intent(this, Activity_Graficas.class);
            intentLineChart.putExtra("entradas", (Serializable) entradas);
            intentLineChart.putExtra("descripcion",
                    getApplicationContext().getString(R.string.glucemia));
        }
        else
        if (getIntent().getExtras().getBoolean("hbgli"))
        {
            // Doubles go through their decimal text, so the float is the one nearest that text.
            // For example, 6.5 becomes "6.5" and then 6.5f.
            for (int i = 0; i < arrayDoubles.size(); i++)
            {
                String stringHbgli = String.valueOf(arrayDoubles.get(i));
                Entry entrada = new Entry(Float.valueOf(stringHbgli), i);
                entradas.add(entrada);
            }

            intentLineChart = new Intent(this, Activity_Graficas.class);
            intentLineChart.putExtra("entradas", (Serializable) entradas);
            intentLineChart.putExtra("descripcion",
                    getApplicationContext().getString(R.string.hbGlicosilada));
        }
        else
        if (getIntent().getExtras().getBoolean("colesterol"))
        {
            for (int i = 0; i < arrayIntegers.size(); i++)
            {
                int colesterol = arrayIntegers.get(i);
                Entry entrada = new Entry(colesterol, i);
                entradas.add(entrada);
            }

            intentLineChart = new Intent(this, Activity_Graficas.class);
            intentLineChart.putExtra("entradas", (Serializable) entradas);
            intentLineChart.putExtra("descripcion",
                    getApplicationContext().getString(R.string.colesterol));
        }
        else
        if (getIntent().getExtras().getBoolean("trigliceridos"))
        {
            for (int i = 0; i < arrayIntegers.size(); i++)
            {
                int trigliceridos = arrayIntegers.get(i);
                Entry entrada = new Entry(trigliceridos, i);
                entradas.add(entrada);
            }

            intentLineChart = new Intent(this, Activity_Graficas.class);
            intentLineChart.putExtra("entradas", (Serializable) entradas);
            intentLineChart.putExtra("descripcion",
                    getApplicationContext().getString(R.string.trigliceridos));
        }
        else
        if (getIntent().getExtras().getBoolean("peso"))
        {
            for (int i = 0; i < arrayDoubles.size(); i++)
            {
                String stringPeso = String.valueOf(arrayDoubles.get(i));
                Entry entrada = new Entry(Float.valueOf(stringPeso), i);
                entradas.add(entrada);
            }

            intentLineChart = new Intent(this, Activity_Graficas.class);
            intentLineChart.putExtra("entradas", (Serializable) entradas);
            intentLineChart.putExtra("descripcion",
                    getApplicationContext().getString(R.string.peso));
        }
        else
        if (getIntent().getExtras().getBoolean("temperatura"))
        {
            for (int i = 0; i < arrayDoubles.size(); i++)
            {
                String stringTemperatura = String.valueOf(arrayDoubles.get(i));
                Entry entrada = new Entry(Float.valueOf(stringTemperatura), i);
                entradas.add(entrada);
            }

            intentLineChart = new Intent(this, Activity_Graficas.class);
            intentLineChart.putExtra("entradas", (Serializable) entradas);
            intentLineChart.putExtra("descripcion",
                    getApplicationContext().getString(R.string.temperatura));
        }
        else
        if (getIntent().getExtras().getBoolean("dolor"))
        {
            for (int i = 0; i < arrayIntegers.size(); i++)
            {
                int dolor = arrayIntegers.get(i);
                Entry entrada = new Entry(dolor, i);
                entradas.add(entrada);
            }

            intentLineChart = new Intent(this, Activity_Graficas.class);
            intentLineChart.putExtra("entradas", (Serializable) entradas);
            intentLineChart.putExtra("descripcion",
                    getApplicationContext().getString(R.string.dolor));
        }
        else
        if (getIntent().getExtras().getBoolean("otros"))
        {
            for (int i = 0; i < arrayDoubles.size(); i++)
            {
                String stringOtros = String.valueOf(arrayDoubles.get(i));
                Entry entrada = new Entry(Float.valueOf(stringOtros), i);
                entradas.add(entrada);
            }

            intentLineChart = new Intent(this, Activity_Graficas.class);
            intentLineChart.putExtra("entradas", (Serializable) entradas);
            intentLineChart.putExtra("descripcion",
                    getApplicationContext().getString(R.string.otros));
        }

        // The labels are a copy of arrayFechas in the same order. If no type flag is true, the
        // intent carries only these labels and no entries.
        List<String> labels = new ArrayList<>();

        for (int i = 0; i < arrayFechas.size(); i++)
        {
            String fecha = arrayFechas.get(i);
            labels.add(fecha);
        }

        intentLineChart.putExtra("labels", (Serializable) labels);
        startActivity(intentLineChart);
    }

    // ------------------ Loaders. ------------------------------

    private LoaderManager.LoaderCallbacks<Void> actualizandoPruebas = new LoaderManager.LoaderCallbacks<Void>()
    {
        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args)
        {
            return new Loader_ActualizarPruebas(Pruebas_Lista.this, pruebasGeneral, args.getLong("id"));
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {}

        @Override
        public void onLoaderReset(Loader<Void> loader) {}
    };

    private LoaderManager.LoaderCallbacks<Void> actualizandoTrasEditar = new LoaderManager.LoaderCallbacks<Void>()
    {
        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args)
        {
            return new Loader_ActualizaPruebasListaTrasEditar(Pruebas_Lista.this, args.getLong("id"));
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data)
        {
            generaLaVista();
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {}
    };

    private LoaderManager.LoaderCallbacks<Object[]> cargandoUI = new LoaderManager.LoaderCallbacks<Object[]>()
    {
        @Override
        public Loader<Object[]> onCreateLoader(int id, Bundle args)
        {
            // The loader is built with usuarioActivo, so obtenerUsuarioActivo has to run first.
            // onLoadFinished below expects a two-element array, with the height list at index 0
            // and the readings cursor at index 1.
            return new Loader_CargandoUIPruebasLista(Pruebas_Lista.this, usuarioActivo);
        }

        @Override
        public void onLoadFinished(Loader<Object[]> loader, Object[] data)
        {
            arrayUsuarioYEstatura = (ArrayList<UsuarioYEstatura>) data[0];
            Cursor cursor = (Cursor) data[1];

            ArrayAdapter arrayAdapter = null;

            // Each row is checked against the type flags in the same fixed order used everywhere
            // in the class. A row is kept only when the selected value is nonzero, so zero counts
            // as no reading for that type.
            while (cursor.moveToNext())
            {
                if (getIntent().getExtras().getBoolean("tension"))
                {
                    // Índices de columna de tensión máx., tensión mín. y pulso.
                    String cadena = getIntent().getExtras().getString("valores");
                    // The valores extra holds three column indices joined by "  //  "; for
                    // example, "1  //  2  //  3" splits into "1", "2" and "3". A row is kept if
                    // any one of those three columns is nonzero.
                    String[] array = cadena.split("  //  ");

                    if (cursor.getInt(Integer.parseInt(array[0])) != 0 ||
                            cursor.getInt(Integer.parseInt(array[1])) != 0 ||
                            cursor.getInt(Integer.parseInt(array[2])) != 0)
                    {
                        // The first line shows columns 11, 12 and 15 separated by tabs. The second
                        // line lists the three readings with units, for example "...: 120 mmHg;
                        // ...: 80 mmHg; ...: 70 lat/min.".
                        arrayPruebasFechaYHora.add(
                                cursor.getString(11) + "\t\t\t" +
                                        cursor.getString(12) + "\t\t\t\t" +
                                        cursor.getString(15) + System.getProperty("line.separator") +
                                        getApplicationContext().getString(R.string.tensionMax) + ": " +
                                        cursor.getInt(1) + " mmHg;\t\t" +
                                        getApplicationContext().getString(R.string.tensionMin) + ": " +
                                        cursor.getInt(2) + " mmHg;\t\t" +
                                        getApplicationContext().getString(R.string.pulso) + ": " +
                                        cursor.getInt(3) + " lat/min." +
                                        System.getProperty("line.separator"));

                        arrayString.add(
                                String.valueOf(cursor.getInt(1)) + "  //  " +
                                        String.valueOf(cursor.getInt(2)) + "  //  " +
                                        String.valueOf(cursor.getInt(3)));

                        // The id, the values and the date are appended together with the display
                        // text, so every list grows by one per kept row and the indices stay
                        // aligned.
                        arrayLongParaId.add(cursor.getLong(0));

                        arrayTensionMax.add(cursor.getInt(1));
                        arrayTensionMin.add(cursor.getInt(2));
                        arrayPulso.add(cursor.getInt(3));

                        arrayFechas.add(cursor.getString(11));
                    }
                }
                else
                if (getIntent().getExtras().getBoolean("glucemia"))
                {
                    // For every type except tension, valores is read as a single int column index
                    // rather than as a string.
                    int numeroValor = getIntent().getExtras().getInt("valores");

                    if (cursor.getInt(numeroValor) != 0)
                    {
                        arrayPruebasFechaYHora.add(
                                cursor.getString(11) + "\t\t\t" +
                                        cursor.getString(12) + "\t\t\t\t" +
                                        cursor.getString(15) + System.getProperty("line.separator") +
                                        getApplicationContext().getString(R.string.glucemia) + ": " +
                                        cursor.getInt(numeroValor) + " mg/dL." +
                                        System.getProperty("line.separator"));

                        arrayLongParaId.add(cursor.getLong(0));
                        arrayIntegers.add(cursor.getInt(numeroValor));

                        arrayFechas.add(cursor.getString(11));
                    }
                }
                else
                if (getIntent().getExtras().getBoolean("hbgli"))
                {
                    int numeroValor = getIntent().getExtras().getInt("valores");

                    if (cursor.getInt(numeroValor) != 0)
                    {
                        arrayPruebasFechaYHora.add(
                                cursor.getString(11) + "\t\t\t" +
                                        cursor.getString(12) + "\t\t\t\t" +
                                        cursor.getString(15) + System.getProperty("line.separator") +
                                        getApplicationContext().getString(R.string.hbGlicosilada) + ": " +
                                        cursor.getDouble(numeroValor) + " %." +
                                        System.getProperty("line.separator"));

                        arrayLongParaId.add(cursor.getLong(0));
                        arrayDoubles.add(cursor.getDouble(numeroValor));

                        arrayFechas.add(cursor.getString(11));
                    }
                }
                else
                if (getIntent().getExtras().getBoolean("colesterol"))
                {
                    int numeroValor = getIntent().getExtras().getInt("valores");

                    if (cursor.getInt(numeroValor) != 0)
                    {
                        arrayPruebasFechaYHora.add(
                                cursor.getString(11) + "\t\t\t" +
                                        cursor.getString(12) + "\t\t\t\t" +
                                        cursor.getString(15) + System.getProperty("line.separator") +
                                        getApplicationContext().getString(R.string.colesterol) + ": " +
                                        cursor.getInt(numeroValor) + " mg/dL." +
                                        System.getProperty("line.separator"));

                        arrayLongParaId.add(cursor.getLong(0));
                        arrayIntegers.add(cursor.getInt(numeroValor));

                        arrayFechas.add(cursor.getString(11));
                    }
                }
                else
                if (getIntent().getExtras().getBoolean("trigliceridos"))
                {
                    int numeroValor = getIntent().getExtras().getInt("valores");

                    if (cursor.getInt(numeroValor) != 0)
                    {
                        arrayPruebasFechaYHora.add(
                                cursor.getString(11) + "\t\t\t" +
                                        cursor.getString(12) + "\t\t\t\t" +
                                        cursor.getString(15) + System.getProperty("line.separator") +
                                        getApplicationContext().getString(R.string.trigliceridos) + ": " +
                                        cursor.getInt(numeroValor) + " mg/dL." +
                                        System.getProperty("line.separator"));

                        arrayLongParaId.add(cursor.getLong(0));
                        arrayIntegers.add(cursor.getInt(numeroValor));

                        arrayFechas.add(cursor.getString(11));
                    }
                }
                else
                if (getIntent().getExtras().getBoolean("peso"))
                {
                    int numeroValor = getIntent().getExtras().getInt("valores");

                    UsuarioYEstatura usuarioYEstatura = null;

                    // Searches the height list for the name in column 15. The loop never stops
                    // early, so if a name appears twice, the last match wins.
                    for (int i = 0; i < arrayUsuarioYEstatura.size(); i++) {
                        if (cursor.getString(15).equals(arrayUsuarioYEstatura.get(i).getNombre())) {
                            usuarioYEstatura = arrayUsuarioYEstatura.get(i);
                        }
                    }

                    int estatura;

                    // The value 10 marks a missing height. It is used when no name matched or the
                    // stored height is an empty string, and a stored height of exactly 10 is
                    // treated the same way. A non-numeric height makes Integer.valueOf throw
                    // NumberFormatException.
                    if (usuarioYEstatura != null && !usuarioYEstatura.getEstatura().equals(""))
                    {
                        estatura = Integer.valueOf(usuarioYEstatura.getEstatura());
                    }
                    else
                    {
                        estatura = 10;
                    }

                    String status;

                    if (estatura != 10)
                    {
                        // IMC is computed before the zero check below, so a row with weight 0
                        // computes it and is then dropped. "##.##" prints at most two decimals and
                        // no trailing zeros (22.857 becomes 22.86, 25.0 becomes 25), using the
                        // default locale's decimal separator.
                        double imc = getMeTheIMC(estatura, cursor.getDouble(numeroValor));
                        DecimalFormat ff = new DecimalFormat("##.##");
                        status = ff.format(imc);
                    }
                    else
                    {
                        status = getApplicationContext().getString(R.string.añadeTuEstaturaEnLaInformacionDeUsuario);
                    }

                    if (cursor.getDouble(numeroValor) != 0)
                    {
                        arrayPruebasFechaYHora.add(
                                cursor.getString(11) + "\t\t\t" +
                                        cursor.getString(12) + "\t\t\t\t" +
                                        cursor.getString(15) + System.getProperty("line.separator") +
                                        getApplicationContext().getString(R.string.peso) + ": " +
                                        cursor.getDouble(numeroValor) + " kg." +
                                        System.getProperty("line.separator") +
                                        getApplicationContext().getString(R.string.imc) + ": " +
                                        status + "." +
                                        System.getProperty("line.separator"));

                        arrayDoubles.add(cursor.getDouble(numeroValor));
                        arrayLongParaId.add(cursor.getLong(0));

                        arrayFechas.add(cursor.getString(11));
                    }
                }
                else
                if (getIntent().getExtras().getBoolean("temperatura"))
                {
                    int numeroValor = getIntent().getExtras().getInt("valores");

                    // Temperature and otros test the double value, so any nonzero fraction such as
                    // 0.5 counts as a reading.
                    if (cursor.getDouble(numeroValor) != 0)
                    {
                        arrayPruebasFechaYHora.add(
                                cursor.getString(11) + "\t\t\t" +
                                        cursor.getString(12) + "\t\t\t\t" +
                                        cursor.getString(15) + System.getProperty("line.separator") +
                                        getApplicationContext().getString(R.string.temperatura) + ": " +
                                        cursor.getDouble(numeroValor) + " ºC." +
                                        System.getProperty("line.separator"));

                        arrayDoubles.add(cursor.getDouble(numeroValor));
                        arrayLongParaId.add(cursor.getLong(0));

                        arrayFechas.add(cursor.getString(11));
                    }
                }
                else
                if (getIntent().getExtras().getBoolean("dolor"))
                {
                    int numeroValor = getIntent().getExtras().getInt("valores");

                    if (cursor.getInt(numeroValor) != 0)
                    {
                        arrayPruebasFechaYHora.add(
                                cursor.getString(11) + "\t\t\t" +
                                        cursor.getString(12) + "\t\t\t\t" +
                                        cursor.getString(15) + System.getProperty("line.separator") +
                                        getApplicationContext().getString(R.string.dolor) + ": " +
                                        cursor.getInt(numeroValor) + "." +
                                        System.getProperty("line.separator"));

                        arrayLongParaId.add(cursor.getLong(0));
                        arrayIntegers.add(cursor.getInt(numeroValor));

                        arrayFechas.add(cursor.getString(11));
                    }
                }
                else
                if (getIntent().getExtras().getBoolean("otros"))
                {
                    int numeroValor = getIntent().getExtras().getInt("valores");

                    if (cursor.getDouble(numeroValor) != 0)
                    {
                        arrayPruebasFechaYHora.add(
                                cursor.getString(11) + "\t\t\t" +
                                        cursor.getString(12) + "\t\t\t\t" +
                                        cursor.getString(15) + System.getProperty("line.separator") +
                                        getApplicationContext().getString(R.string.otros) + ": " +
                                        cursor.getDouble(numeroValor) + "." +
                                        System.getProperty("line.separator"));

                        arrayDoubles.add(cursor.getDouble(numeroValor));
                        arrayLongParaId.add(cursor.getLong(0));

                        arrayFechas.add(cursor.getString(11));
                    }
                }
            }
            // The cursor is closed after the walk. By this point the lists hold exactly one entry
            // per kept row.
            cursor.close();

            // With no kept rows, a toast asks for a record and the activity finishes. arrayAdapter
            // stays null, and setAdapter(null) below still runs, which ListView accepts.
            if (arrayPruebasFechaYHora.size() == 0)
            {
                Toast.makeText(Pruebas_Lista.this,
                        getApplicationContext().getString(R.string.tienesQueIntroducirAlgunRegistro),
                        Toast.LENGTH_SHORT).show();

                finish();
            }
            else
            {
                arrayAdapter = new ArrayAdapter(Pruebas_Lista.this,
                        android.R.layout.simple_list_item_1, arrayPruebasFechaYHora);
            }

            // The view is looked up here rather than in onCreate. Each reload sets a new adapter
            // and registers the context menu and the long-click listener again.
            listViewPruebasLista = (ListView) findViewById(R.id.listViewPruebasLista);
            listViewPruebasLista.setAdapter(arrayAdapter);

            registerForContextMenu(listViewPruebasLista);

            listViewPruebasLista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The listener stores the id and position, then returns false. That leaves the
                    // long press unconsumed, so the registered context menu still opens, and its
                    // actions read the values stored here.
                    longId = arrayLongParaId.get(position);

                    posicionEnArrayI = position;

                    return false;
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<Object[]> loader) {}
    };

    private LoaderManager.LoaderCallbacks<Pruebas> creandoPruebaNueva = new LoaderManager.LoaderCallbacks<Pruebas>()
    {
        @Override
        public Loader onCreateLoader(int id, Bundle args)
        {
            // The bundle's id is the one saved by the last long press. The loader's finished
            // record arrives below as a Pruebas.
            return new Loader_CreandoUnaPruebaNueva(Pruebas_Lista.this, args.getLong("id"));
        }

        @Override
        public void onLoadFinished(Loader loader, Pruebas data)
        {
            // The loaded record gets the field for the selected type set to 0. Because cargandoUI
            // hides zero values, this is how a reading leaves the list; the record's other fields
            // keep their loaded values.
            Pruebas pruebaActual = data;

            if (getIntent().getExtras().getBoolean("tension"))
            {
                pruebaActual.setTension_max(0);
                pruebaActual.setTension_min(0);
                pruebaActual.setPulso(0);

                // Only the value and date lists are trimmed here. actualizarLaListaTrasBorrar
                // trims the display and id lists, so every list loses the same index.
                arrayTensionMax.remove(posicionEnArrayI);
                arrayTensionMin.remove(posicionEnArrayI);
                arrayPulso.remove(posicionEnArrayI);

                arrayFechas.remove(posicionEnArrayI);

                actualizarLaListaTrasBorrar(longId, pruebaActual, arrayPruebasFechaYHora,
                        posicionEnArrayI, listViewPruebasLista);
            }
            else
            if (getIntent().getExtras().getBoolean("glucemia"))
            {
                // Each of the following branches follows the tension pattern: it zeroes one field
                // and removes posicionEnArrayI from that type's value list and from arrayFechas.
                pruebaActual.setAzucar(0);

                arrayIntegers.remove(posicionEnArrayI);

                arrayFechas.remove(posicionEnArrayI);

                actualizarLaListaTrasBorrar(longId, pruebaActual, arrayPruebasFechaYHora, posicionEnArrayI,
                        listViewPruebasLista);
            }
            else
            if (getIntent().getExtras().getBoolean("hbgli"))
            {
                pruebaActual.setHbGlicosilada(0.0);

                arrayDoubles.remove(posicionEnArrayI);

                arrayFechas.remove(posicionEnArrayI);

                actualizarLaListaTrasBorrar(longId, pruebaActual, arrayPruebasFechaYHora, posicionEnArrayI,
                        listViewPruebasLista);
            }
            else
            if (getIntent().getExtras().getBoolean("colesterol"))
            {
                pruebaActual.setColesterol(0);

                arrayIntegers.remove(posicionEnArrayI);

                arrayFechas.remove(posicionEnArrayI);

                actualizarLaListaTrasBorrar(longId, pruebaActual, arrayPruebasFechaYHora, posicionEnArrayI,
                        listViewPruebasLista);
            }
            else
            if (getIntent().getExtras().getBoolean("trigliceridos"))
            {
                pruebaActual.setTrigliceridos(0);

                arrayIntegers.remove(posicionEnArrayI);

                arrayFechas.remove(posicionEnArrayI);

                actualizarLaListaTrasBorrar(longId, pruebaActual, arrayPruebasFechaYHora, posicionEnArrayI,
                        listViewPruebasLista);
            }
            else
            if (getIntent().getExtras().getBoolean("peso"))
            {
                pruebaActual.setPeso(0);

                arrayDoubles.remove(posicionEnArrayI);

                arrayFechas.remove(posicionEnArrayI);

                actualizarLaListaTrasBorrar(longId, pruebaActual, arrayPruebasFechaYHora, posicionEnArrayI,
                        listViewPruebasLista);
            }
            else
            if (getIntent().getExtras().getBoolean("temperatura"))
            {
                pruebaActual.setTemperatura(0);

                arrayDoubles.remove(posicionEnArrayI);

                arrayFechas.remove(posicionEnArrayI);

                actualizarLaListaTrasBorrar(longId, pruebaActual, arrayPruebasFechaYHora, posicionEnArrayI,
                        listViewPruebasLista);
            }
            else
            if (getIntent().getExtras().getBoolean("dolor"))
            {
                pruebaActual.setDolor(0);

                arrayIntegers.remove(posicionEnArrayI);

                arrayFechas.remove(posicionEnArrayI);

                actualizarLaListaTrasBorrar(longId, pruebaActual, arrayPruebasFechaYHora, posicionEnArrayI,
                        listViewPruebasLista);
            }
            else
            if (getIntent().getExtras().getBoolean("otros"))
            {
                pruebaActual.setOtros(0);

                arrayDoubles.remove(posicionEnArrayI);

                arrayFechas.remove(posicionEnArrayI);

                actualizarLaListaTrasBorrar(longId, pruebaActual, arrayPruebasFechaYHora, posicionEnArrayI,
                        listViewPruebasLista);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {}
    };

    public void obtenerUsuarioActivo()
    {
        SharedPreferences sharedPreferences =	getApplicationContext().getSharedPreferences(
                "prefsUsuarioActivo", MODE_PRIVATE);
        usuarioActivo = sharedPreferences.getString("usuarioActivo", getApplicationContext()
                .getString(R.string.todos));
    }
}
