/*
 * Runs the main screen: three tabs (medications, history, tests) backed by a ViewPager whose
 * TabsPagerAdapter is rebuilt whenever data may have changed, so the pages reload. The floating
 * button creates an empty record for the visible tab and opens that tab's editor for a result;
 * onActivityResult and onResume then rebuild the adapter. The options menu opens the user screen,
 * posts a shopping-list notification, starts background PDF, export and import tasks, and opens
 * help or the tutorial. A national-code lookup goes from a dialog to the encontrandoElCN loader
 * and back, sharing codigoNacionalQueMeto, the list and the three flags through fields.
 */
package minovan.maangata.com.minovan;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
{
    private FloatingActionButton fabMain;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Medicamentos_DB medsdb;
    private Historial_DB histdb;
    private Pruebas_DB pruebasdb;
    private NotificationManager mNotificationManager;
    /**
     * Holds the activity itself so that anonymous listeners and the loader callbacks can pass it
     * to toasts and background tasks.
     */
    private Context mContext;

    // Variables relacionadas con LoaderCallbacks para backGround thread
    private int codigoNacionalQueMeto;                      // Código nacional que mete tras preguntarle al principio.
    private String enfermedad;                              // Nombre de la enfermedad
    private boolean flagParaEnfermedad = false;             // Hay que saber en el UI que la enfermedad venía: true
    /**
     * Copied back from the loader in onLoadFinished, and passed into the next loader's
     * constructor, so each lookup starts with the previous lookup's values.
     */
    private boolean flagParaLongitudCNMalIntroducido = false;
    /**
     * Set from the finished loader; when true, onLoadFinished shows a "not found" toast.
     */
    private boolean flagCNNoEncontrado = false;
    /**
     * List handed to the loader, with the typed code as element 0; if it holds a second element
     * after loading, onLoadFinished takes that element as the disease name.
     */
    private ArrayList<String> cargarElLoader_EncuentraElCN;

    // Variables para el tutorial
    private SharedPreferences prefsParaTutorial;
    /**
     * Read from and written back to the "CosasDelTutorial" preferences by mostrarTutorial,
     * together with vecesAbierta.
     */
    private boolean tutorialMostrado;
    /**
     * Number of earlier mostrarTutorial runs; the prompt appears when it reads 0 or 8.
     */
    private int vecesAbierta;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those calls find nothing.
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMain);
        setSupportActionBar(toolbar);

        // Mantiene la orientación
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Creo las bases de datos si no existen
        medsdb = Medicamentos_Metodos.crearDB(this);
        histdb = Historial_Metodos.crearDB(this);
        pruebasdb = Pruebas_Metodos.crearDB(this);

        // El contexto en que se situa el programa y que va a ser usado más adelante
        mContext = this;

        // TabLayout
        tabLayout = (TabLayout) findViewById(R.id.tabLayoutMain);
        // Scrollable mode lets the three titles scroll instead of being squeezed; fill gravity
        // spreads them when they fit.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.medicamentos));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.historial));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.pruebas));

        // ViewPager
        viewPager = (ViewPager) findViewById(R.id.viewPagerMain);
        // The page count is taken from the tab count (3 here), so pages and tabs stay one-to-one;
        // the adapter is final so the tab listener can reuse it.
        final PagerAdapter pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), getApplicationContext());
        viewPager.setAdapter(pagerAdapter);

        // Moves the tab indicator when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Listener
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Setting the adapter again makes the ViewPager drop and repopulate its pages
                // instead of only scrolling, so the chosen tab shows fresh data.
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
                // Tapping the tab that is already selected repeats the same reload.
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(tab.getPosition());
            }
        });

        // FAB
        fabMain = (FloatingActionButton) findViewById(R.id.fabMain);
        fabMain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Positions 0, 1 and 2 follow the order in which the tabs were added above;
                // reordering tabs means changing these checks and the ones in onActivityResult.
                if(viewPager.getCurrentItem() == 0)                     // La tab "Medicamentos"
                {
                    medNuevo();
                }

                else if(viewPager.getCurrentItem() == 1)           // La tab "Historial"
                {
                    fichaHistorial();
                }

                else if(viewPager.getCurrentItem() == 2)                // La tab "Pruebas"
                {
                    pruebasNuevo();
                }
            }
        });

        // Called last, after the tabs exist, so the tutorial dialog appears over a fully built
        // screen.
        mostrarTutorial();
    }

    // MÉTODO MEDICAMENTO_NUEVO
    public void medNuevo()
    {
        // The typed code is validated in the Ok handler: digits only, exactly 6 characters, and a
        // first digit of at least 6.
        final EditText entradaCN = new EditText(this);
        entradaCN.setHint("Introdúcelo aquí");

        // Primero si sabes el Código Nacional del medicamento que se lo metes y sino creas uno nuevo
        new AlertDialog.Builder(this).setTitle("Si sabes el código nacional del medicamento introdúcelo aquí.").setView(entradaCN)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Reset first, so a rejected entry leaves 0 instead of the previous
                        // lookup's code.
                        codigoNacionalQueMeto = 0;

                        // The pattern \d* also matches an empty string, so empty input passes here
                        // and is then rejected by the length check with the "6 digits" message.
                        if(!entradaCN.getText().toString().matches("\\d*"))
                        {
                            Toast.makeText(MainActivity.this, "El código nacional sólo admite números", Toast.LENGTH_SHORT).show();
                        }

                        else if(entradaCN.getText().toString().length() == 6)       // Está bien introducido
                        {
                            // Integer division by 100000 leaves the leading digit: "612345" gives
                            // 6 and passes, while "512345" gives 5 and is rejected.
                            if(Integer.parseInt(entradaCN.getText().toString()) / 100000 < 6 )  // Es menor que 600000
                            {
                                Toast.makeText(MainActivity.this, "Error: el código nacional está comprendido entre 600000 y 999999", Toast.LENGTH_SHORT).show();
                            }

                            else
                            {
                                codigoNacionalQueMeto = Integer.parseInt(entradaCN.getText().toString());
                                // restartLoader drops any earlier loader with this id, so
                                // onCreateLoader runs again and reads the new
                                // codigoNacionalQueMeto; forceLoad then starts the load.
                                getLoaderManager().restartLoader(Constantes.ENCUENTRA_EL_CN_LOADER_ID, null, encontrandoElCN).forceLoad();
                            }

                        }

                        else                                                        // Está mal introducido
                        {
                            Toast.makeText(MainActivity.this, "Error: el código nacional tiene 6 dígitos", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("No sé el código nacional", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Long id;
                // The empty record is created before the editor opens; its id and nuevo=true are
                // passed on, and the request code makes onActivityResult return the user to tab 0.
                id = (long) Medicamentos_Metodos.nuevoMedicamento();

                // Una vez que en la base de datos se ha creado un nuevo medicamento se tiene que ir a
                // otra actividad para meterle los valores.
                Intent i = new Intent(MainActivity.this, Medicamentos_Nuevo.class);
                i.putExtra("id", id);
                i.putExtra("nuevo",true);

                startActivityForResult(i, Constantes.REQUEST_CODE_MED_NUEVO);
            }
        }).show();
    }

    // MÉTODO HISTORIALNUEVO
    public void fichaHistorial()
    {
        Long id;
        // Same pattern as the medication path: create the record, pass its id, and let
        // REQUEST_CODE_HIST_NUEVO bring the user back to tab 1.
        id = (long) Historial_Metodos.nuevoHistorial();

        // Se crea el nuevo historial y se pasa a la ficha
        Intent fichaHistorial = new Intent(this, Historial_Nuevo.class);
        fichaHistorial.putExtra("id", id);
        fichaHistorial.putExtra("nuevo", true);

        startActivityForResult(fichaHistorial, Constantes.REQUEST_CODE_HIST_NUEVO);

    }

    //MÉTODO PRUEBASNUEVO
    public void pruebasNuevo()
    {
        Long id;
        // Creates the test record first; REQUEST_CODE_PRUEBA_NUEVO later selects tab 2.
        id = (long) Pruebas_Metodos.nuevaPrueba();

        // Una vez que en la base de datos se ha creado una nueva prueba se tiene que ir a
        // otra actividad para meterle los valores.
        Intent i = new Intent(MainActivity.this, Pruebas_Nuevo.class);
        i.putExtra("id", id);
        i.putExtra("nuevo",true);

        startActivityForResult(i, Constantes.REQUEST_CODE_PRUEBA_NUEVO);
    }

    //MÉTODO ONACTIVITYRESULT
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The refresh runs whatever resultCode is, so cancelling the editor still rebuilds the
        // pages and selects the matching tab.
        if(requestCode == Constantes.REQUEST_CODE_MED_NUEVO)        // Para el fragmento medicamentos
        {
            PagerAdapter pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), getApplicationContext());
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            viewPager.setCurrentItem(0);
        }

        else if(requestCode == Constantes.REQUEST_CODE_HIST_NUEVO)      // Para el fragmento historial
        {
            PagerAdapter pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), getApplicationContext());
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            viewPager.setCurrentItem(1);
        }

        else if(requestCode == Constantes.REQUEST_CODE_PRUEBA_NUEVO)      // Para el fragmento pruebas
        {
            PagerAdapter pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), getApplicationContext());
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            viewPager.setCurrentItem(2);
        }
    }

    //MÉTODO ONCREATEOPTIONSMENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    //METODO ONOPTIONSITEMSELECTED
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handled items still fall through to the super call at the end, whose result is returned.
        int id = item.getItemId();

        if(id == R.id.usuario)
        {
            Intent usuario = new Intent(MainActivity.this, Usuarios_Ficha.class);
            startActivity(usuario);
        }

        else if(id == R.id.notifListaDeLaCompra)
        {
            listaDeLaCompraNotificacion();
            Toast.makeText(MainActivity.this, "Pulsa en la notificación generada para ver la lista de compra", Toast.LENGTH_SHORT).show();
        }

        else if(id == R.id.generarListaDeLaCompra)
        {
            generarListaCompraPdf();
        }

        else if(id == R.id.generarInforme)
        {
            generarInformePdf();
        }

        else if(id == R.id.exportar)
        {
            new Async_Exportar(mContext).execute();
        }

        else if(id == R.id.importar)
        {
            // The import task runs in the background, while the refresh below runs at once on the
            // UI thread.
            new Async_Importar(MainActivity.this).execute();
            refrescaLaPantalla();

        }

        else if(id == R.id.ayuda)
        {
            irAAyuda();
        }

        else if(id == R.id.tutorial)
        {
            irATutorial();
        }

        // The returned value comes from the superclass, not from whether one of the branches above
        // matched.
        return super.onOptionsItemSelected(item);
    }

    //MÉTODO LISTADELACOMPRANOTIFICACION
    public void listaDeLaCompraNotificacion()
    {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id is used as the PendingIntent request code and as the notification id, so
        // posting again replaces the earlier notification; FLAG_UPDATE_CURRENT updates the earlier
        // pending intent instead of adding a second one.
        int notifID = Constantes.idPendingIntentListaCompra;

        Intent listaDeLaCompra = new Intent(this, Activity_ListaDeLaCompra.class);

        PendingIntent contentIntent = PendingIntent.getActivity(this, notifID, listaDeLaCompra, PendingIntent.FLAG_UPDATE_CURRENT);

        // The cast is needed because the chained setters return the parent builder type, not the
        // v7 one.
        NotificationCompat.Builder mBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                .setContentTitle("Farmacia - Lista de la compra")
                .setSmallIcon(R.drawable.bolsa_compra_blanco)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Pulsa para ir a la pantalla con las medicinas que necesitas"))
                .setContentText("Pulsa para ir a la pantalla con las medicinas que necesitas");

        mBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(notifID, mBuilder.build());
    }

    // MÉTODO GENERARLISTACOMPRAPDF
    public void generarListaCompraPdf()
    {
        new Async_ListaDeCompra(mContext).execute();
    }

    // MÉTODO GENERARINFORMEPDF
    public void generarInformePdf()
    {
        // El informe es de un usuario: se elige entre los guardados
        final String[] usuarios = Usuarios_Metodos.dameUsuariosEnArray().toArray(new String[0]);
        // which is an index into usuarios, so the chosen name is passed to the report task; if no
        // users are stored, the dialog shows an empty list.
        new AlertDialog.Builder(this).setTitle("Elige el usuario").setItems(usuarios, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                new Async_Informe(mContext, usuarios[which]).execute();
            }
        }).show();
    }

    public void irAAyuda()
    {
        Intent i = new Intent(this, Activity_Ayuda.class);
        startActivity(i);
    }

    // MÉTODO ONRESUME
    @Override
    protected void onResume()
    {
        super.onResume();
        // Rebuilds the pages on every return to this screen, including after the editors and other
        // screens close.
        refrescaLaPantalla();
    }

    public void refrescaLaPantalla()
    {
        // The selected tab is read before the adapter is replaced, so the same page is shown again
        // afterwards.
        int tab = tabLayout.getSelectedTabPosition();
        PagerAdapter pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), getApplicationContext());

        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setCurrentItem(tab);
    }

    public void irATutorial()
    {
        Intent i = new Intent(this, Tutorial.class);
        startActivity(i);
    }

    // MÉTODO MOSTRARTUTORIAL
    public void mostrarTutorial()
    {
        // CosasDelTutorial contiene un flag para saber si el tutorial ya ha sido mostrado y las veces que se ha abierto la app
        prefsParaTutorial = getApplicationContext().getSharedPreferences("CosasDelTutorial", MODE_PRIVATE);
        // The defaults false and 0 make the first run ever take the first-launch branch.
        tutorialMostrado = prefsParaTutorial.getBoolean("tutorialMostrado", false);
        vecesAbierta = prefsParaTutorial.getInt("vecesAbierta", 0);

        // Se le pregunta si quiere verlo la PRIMERA VEZ que abre la app
        if (tutorialMostrado == false && vecesAbierta == 0)
        {
            // Mensajita de ayuda para el usuario
            final TextView ayuda = new TextView(this);
            ayuda.setText("Puedes verlo más adelante, sólo busca Tutorial en el menú de opciones.");
            ayuda.setPadding(20, 0, 20, 8);


            new AlertDialog.Builder(this).setTitle("Es la primera vez que inicias la app. ¿Quieres ver el tutorial?").setView(ayuda)
                    .setPositiveButton("De acuerdo", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            Intent i = new Intent(MainActivity.this, Tutorial.class);
                            startActivity(i);

                            tutorialMostrado = true;
                        }
                    })
                    .setNegativeButton("Ahora no", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.dismiss();
                        }
                    }).show();
        }

        // Se le repite la pregunta cuando ya ha abierto la app ocho veces si no se lo ha visto
        if(tutorialMostrado == false && vecesAbierta == 8)
        {
            // Mensajita de ayuda para el usuario
            final TextView ayuda2 = new TextView(this);
            ayuda2.setText("Puedes verlo más adelante, sólo busca Tutorial en el menú de opciones.");
            ayuda2.setPadding(20, 0, 20, 8);

            new AlertDialog.Builder(this).setTitle("Todavía no has visto el tutorial ¿Quieres verlo ahora?").setView(ayuda2)
                    .setPositiveButton("De acuerdo", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            Intent i = new Intent(MainActivity.this, Tutorial.class);
                            startActivity(i);

                            tutorialMostrado = true;
                        }
                    })
                    .setNegativeButton("Ahora no", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.dismiss();
                        }
                    }).show();

        }

        // Saved on every call whether or not a dialog was shown; apply writes in the background,
        // without blocking onCreate.
        vecesAbierta++;
        SharedPreferences.Editor editor = prefsParaTutorial.edit();
        editor.putInt("vecesAbierta", vecesAbierta);
        editor.putBoolean("tutorialMostrado", tutorialMostrado);
        editor.apply();
    }

    // LoaderCallbacks ENCUENTRAELCN
    private LoaderManager.LoaderCallbacks<String[]> encontrandoElCN = new LoaderManager.LoaderCallbacks<String[]>()
    {
        @Override
        public Loader<String[]> onCreateLoader(int id, final Bundle args)
        {
            // A fresh list is built on each lookup, holding the code as its only element before
            // the loader runs.
            cargarElLoader_EncuentraElCN = new ArrayList<String>();

            // Convierto el CN introducido por el usuario de int a arraylist de String
            cargarElLoader_EncuentraElCN.add(String.valueOf(codigoNacionalQueMeto));

            return new Loader_EncuentraElCN(cargarElLoader_EncuentraElCN, getApplicationContext(), flagParaLongitudCNMalIntroducido, flagCNNoEncontrado, flagParaEnfermedad);
        }

        @Override
        public void onLoadFinished(Loader<String[]> loader, String[] CNEncontrado)
        {
            // The loader's result flags are copied back into the activity fields, which the next
            // onCreateLoader passes on again.
            flagCNNoEncontrado = ((Loader_EncuentraElCN) loader).flagCNNoEncontrado;
            flagParaLongitudCNMalIntroducido = ((Loader_EncuentraElCN) loader).flagParaLongitudCNMalIntroducido;
            flagParaEnfermedad = ((Loader_EncuentraElCN) loader).flagParaEnfermedad;
            // A second element in the shared list after loading is taken as the disease, and the
            // disease flag is forced on.
            if (cargarElLoader_EncuentraElCN.size() >= 2)
            {
                enfermedad = cargarElLoader_EncuentraElCN.get(1);
                flagParaEnfermedad = true;
            }

            // A non-null result holds the code at index 0 and an information string at index 1,
            // both passed to Medicamentos_Intermedio with a newly created record id.
            if(CNEncontrado != null)
            {
                Long id;
                id = (long) Medicamentos_Metodos.nuevoMedicamento();

                // Se crea un nuevo medicamento y se le pasa el CN encontrado.
                Intent i = new Intent(MainActivity.this, Medicamentos_Intermedio.class);
                i.putExtra("id", id);
                i.putExtra("nuevo",true);
                i.putExtra("codigoNacional", CNEncontrado[0]);
                i.putExtra("nuevoConInfo", true);
                i.putExtra("stringConInfo", CNEncontrado[1]);
                i.putExtra("tieneEnfermedad", true);
                i.putExtra("sinMeds", true);

                if(flagParaEnfermedad == true)
                {
                    // An empty disease name is replaced by "Indeterminada"; both branches still
                    // set añadeEnfAMano.
                    if(enfermedad.equals(""))              // Si no viene ninguna enfermedad
                    {
                        i.putExtra("enfermedad", "Indeterminada");
                        i.putExtra("añadeEnfAMano", true);
                    }

                    else
                    {
                        i.putExtra("enfermedad", enfermedad);
                        i.putExtra("añadeEnfAMano", true);
                    }

                }

                startActivity(i);
            }

            // Si el codigo nacional no está dado de alta en la BBDD se avisa
            if (flagCNNoEncontrado == true)
            {
                Toast.makeText(mContext, "El código nacional introducido no se ha encontrado.", Toast.LENGTH_SHORT).show();
            }

            // Si el código nacional no es de 6 digitos reprochar
            if(flagParaLongitudCNMalIntroducido == true)
            {
                Toast.makeText(mContext, "El código nacional debe tener 6 caracteres", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<String[]> loader)
        {

        }
    };
}
