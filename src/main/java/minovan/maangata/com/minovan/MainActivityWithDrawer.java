/*
 * Main screen that ties together three swipeable tabs, a navigation drawer that lists users, a
 * floating button, and an options menu. The active user is stored in the "prefsUsuarioActivo"
 * preferences. generaLaUI reads it, a tap in the drawer's user list rewrites it, and closing the
 * drawer rebuilds the pager on the remembered tab. The floating button starts a new record for
 * whichever tab is showing. For the first tab it first asks for a six-digit national code and runs
 * a lookup loader, whose result opens a prefilled screen. Every child screen is started for a
 * result, and onActivityResult rebuilds the pager on the tab that matches the request code. A
 * launch counter kept in separate preferences decides when to offer the tutorial.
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
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The fields are shared by generaLaUI, the button and menu handlers, and the three loader callback
 * objects, so generaLaUI must have filled them before any of those callbacks can run.
 */
public class MainActivityWithDrawer extends AppCompatActivity {

    // propiedades
    // drawer
    private SharedPreferences prefsUsuarioActivo;
    private String usuarioActivo;
    private DrawerLayout drawer;
    private ListView mListViewForTheDrawer;

    // tabs
    private TabLayout tabLayout;
    /**
     * Read by the button handler and by onActivityResult to decide which kind of record to create
     * or which page to show.
     */
    private ViewPager viewPager;
    private FloatingActionButton fabMain;
    /**
     * Position of the last tab chosen through the tab listener; onDrawerClosed moves the pager
     * back to it after rebuilding.
     */
    private int tabSelected;
    /**
     * Set to this activity in generaLaUI and used later for toasts, the async tasks and the report
     * loader.
     */
    private Context mContext;

    //db
    private Medicamentos_DB medsdb;
    private Historial_DB histdb;
    private Pruebas_DB pruebasdb;
    private Usuarios_DB usuariosdb;

    // encuentraElCN
    private int codigoNacionalQueMeto;
    /**
     * Recreated for each lookup with the code as text at index 0; after loading, an entry at index
     * 1, if present, is taken as the disease.
     */
    private ArrayList<String> cargarElLoader_EncuentraElCN;
    /**
     * Overwritten in onLoadFinished from the loader's own fields; the values passed to the loader
     * constructor are whatever the previous lookup left here.
     */
    private boolean flagParaLongitudCNMalIntroducido, flagCNNoEncontrado, flagParaEnfermedad;
    private String enfermedad;

    // notificación
    private NotificationManager mNotificationManager;

    // tutorial
    private SharedPreferences prefsParaTutorial;
    private boolean tutorialMostrado;
    /**
     * How many times mostrarTutorial has run, persisted under the key vecesAbierta in the tutorial
     * preferences.
     */
    private int vecesAbierta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be inflated before generaLaUI, because every findViewById call there
        // looks up views in this layout.
        setContentView(R.layout.activity_main_with_drawer);
        // iniciando la variable tabSelected
        tabSelected = 0;


        generaLaUI();
    }

    /**
     * Builds the toolbar, tabs, pager, button and drawer, then starts the first users load and the
     * tutorial check. The order matters: tabs are added before the pager adapter is sized from
     * their count, and the drawer header is added before the users loader installs its adapter.
     */
    public void generaLaUI() {
        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMain);
        // getSupportActionBar below depends on this toolbar having been installed as the action
        // bar first.
        setSupportActionBar(toolbar);
        // fija la orientación a portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setHomeButtonEnabled(true);


        //recupera preferencia usuario activo
        prefsUsuarioActivo = getApplicationContext().getSharedPreferences("prefsUsuarioActivo", Context.MODE_PRIVATE);
        usuarioActivo = prefsUsuarioActivo.getString("usuarioActivo",getApplicationContext().getString(R.string.todos));


        // se crean todas las bases de datos
        medsdb = Medicamentos_Metodos.crearDB(this);
        histdb = Historial_Metodos.crearDB(this);
        pruebasdb = Pruebas_Metodos.crearDB(this);
        usuariosdb = Usuarios_Metodos.crearDB(this);

        // contexto
        mContext = this;

        // tabs
        tabLayout = (TabLayout) findViewById(R.id.tabLayoutMain);
        // Scrollable mode lets the tab labels keep their natural width instead of being squeezed
        // to fit the screen.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Tab order 0, 1, 2 is the order the button handler and onActivityResult assume when they
        // compare page indexes.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.medicamentos));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.historial));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.pruebas));

        // viewPager
        viewPager = (ViewPager) findViewById(R.id.viewPagerMain);
        // The adapter is sized from tabLayout.getTabCount(), which is 3 here only because the tabs
        // were added just above.
        final TabsPagerAdapter pagerAdapter = new TabsPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount(),getApplicationContext());
        viewPager.setAdapter(pagerAdapter);
        // Keeps the selected tab indicator in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Setting the adapter again makes the pager discard its current pages and request
                // them from the adapter anew, so the chosen tab is rebuilt rather than reused.
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(tab.getPosition());
                tabSelected = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselection follows the same path as selection, so tapping the tab already shown
                // also rebuilds its page.
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(tab.getPosition());
                tabSelected = tab.getPosition();
            }
        });

        // FAB
        fabMain= (FloatingActionButton) findViewById(R.id.fabMain);
        fabMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page index picks the action: 0 asks for a national code, 1 starts a history
                // entry, and 2 starts a test.
                if (viewPager.getCurrentItem() == 0) {
                    medNuevo();
                } else if (viewPager.getCurrentItem() == 1) {
                    fichaHistorial();
                } else if (viewPager.getCurrentItem() == 2) {
                    pruebasNuevo();
                }
            }
        });

        // drawer
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle draws the hamburger icon on the toolbar and opens or closes the drawer when
        // that icon is tapped.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // This second listener runs alongside the toggle: it reloads users when the drawer opens
        // and rebuilds the pager when it closes.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {}

            // restartLoader throws away any earlier loader under this id and forceLoad starts the
            // new one at once, so the user list is queried again on every opening, picking up
            // users added elsewhere.
            @Override
            public void onDrawerOpened(View view) {
                // Hay que hacer que vaya a cargar el Loadmanager
                getLoaderManager().
                        restartLoader(Constantes.DAME_USUARIOS_LOADER_ID,
                                null,
                                dandomeUsuarios)
                        .forceLoad();
            }

            @Override
            public void onDrawerClosed(View view) {
                // se vuelve a cargar el viewPager en la página seleccionada
                viewPager.removeAllViews();
                // A fresh adapter is installed and the pager jumps to tabSelected; this is how a
                // user choice made in the drawer, which closes it, gets the pages rebuilt.
                TabsPagerAdapter pagerAdapter = new TabsPagerAdapter
                        (getSupportFragmentManager(), tabLayout.getTabCount(),getApplicationContext());
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(tabSelected);

            }

            @Override
            public void onDrawerStateChanged(int i) {}
        });
        // Aligns the toggle icon with the drawer's current open or closed state.
        toggle.syncState();
        // ListView para el Drawer (es el top)
        mListViewForTheDrawer = (ListView) findViewById(R.id.left_drawer);
        // This non-clickable text view becomes the list header, which sits at list position 0 and
        // shifts every user row down by one; the click handler relies on that offset.
        TextView txtMargen = new TextView(this);
        txtMargen.setClickable(false);
        txtMargen.setTextSize(TypedValue.COMPLEX_UNIT_DIP,25);
        txtMargen.setTextColor(Color.BLACK);
        // setPadding takes pixel values, unlike the text size, which is given in dp.
        txtMargen.setPadding(16,32,0,8);
        // para subrayar
        String textoParaSubrayar=getString(R.string.usuarios);
        SpannableString mUnderlinedText=new SpannableString(textoParaSubrayar+":");
        // The underline spans the whole text, including the trailing colon.
        mUnderlinedText.setSpan(new UnderlineSpan(),0,mUnderlinedText.length(),0);
        txtMargen.setText(mUnderlinedText);
        // The header is added here, before the users loader sets the list adapter in
        // onLoadFinished.
        mListViewForTheDrawer.addHeaderView(txtMargen);
        // Se carga el Loadmanager para dar los usuarios
        getLoaderManager().
                restartLoader(Constantes.DAME_USUARIOS_LOADER_ID,
                        null,
                        dandomeUsuarios)
                .forceLoad();


        // Tutorial
        mostrarTutorial();

    }


    // para cerrar el drawer cuando se está abierto
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer is anchored at the start edge, so the check covers both the LEFT and START
        // gravities.
        if (drawer.isDrawerOpen(Gravity.LEFT|Gravity.START)) {
            // Back closes an open drawer first; only when the drawer is closed does back go on to
            // the default behaviour.
            drawer.closeDrawer(Gravity.LEFT|Gravity.START);
        } else {
            super.onBackPressed();
        }
    }



    // navegación FAB
    public void medNuevo() {

        // Shows a dialog where the user can either type a national code, which starts the lookup,
        // or skip straight to an empty medicine form.
        final EditText entradaCN = new EditText(this);
        entradaCN.setHint(getApplicationContext().getString(R.string.introduceloAqui));
        // Brings up a numeric keyboard; the checks below still validate the text itself.
        entradaCN.setInputType(InputType.TYPE_CLASS_NUMBER);

        // se crea el AlertDialog y se le establecen los métodos a usar
        new AlertDialog.Builder(this)
                .setTitle(getApplicationContext().getString(R.string.siSabesElCNIntroduceloAqui))
                .setView(entradaCN)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    // The checks run in order and the first failure wins: any letter, then a
                    // length other than 6, then a first digit below 6. For example, "712345" /
                    // 100000 gives 7, so it is accepted and starts the lookup, while "512345"
                    // gives 5 and is rejected. The code field is reset to 0 first, so a rejected
                    // entry never leaves the previous code in place.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // método para cuando pulsan ok
                        codigoNacionalQueMeto = 0;

                        // .* al principio y al final le indica que cualquier cosa puede ser lo que sea
                        // justo antes del + y lo que venga justo después
                        if (entradaCN.getText().toString().matches(".*[a-zA-Z]+.*")) {
                            // The regex matches if a letter appears anywhere in the text.
                            Toast.makeText(MainActivityWithDrawer.this, getApplicationContext()
                                    .getString(R.string.cNSoloAdmiteNumeros), Toast.LENGTH_SHORT).show();
                        } else if (entradaCN.getText().toString().length() != 6) {
                            // Length is counted in characters, so "12345" fails here before any
                            // number is parsed.
                            Toast.makeText(MainActivityWithDrawer.this, getApplicationContext()
                                    .getString(R.string.cN6Digitos), Toast.LENGTH_SHORT).show();
                        } else if (Integer.parseInt(entradaCN.getText().toString()) / 100000 < 6) {
                            // Integer division by 100000 keeps only the leading digit of a
                            // six-digit number.
                            Toast.makeText(MainActivityWithDrawer.this, getApplicationContext()
                                    .getString(R.string.cNComprendidoEntre), Toast.LENGTH_SHORT).show();
                        } else {
                            // aquí ya se recupera el código, lo pasa a entero y establece la variable "codigoNacionalQueMeto"
                            codigoNacionalQueMeto = Integer.parseInt(entradaCN.getText().toString());

                            // REINICIANDO EL LOADER
                            getLoaderManager().
                                    restartLoader(Constantes.ENCUENTRA_EL_CN_LOADER_ID,
                                            null,
                                            encontrandoElCN)
                                    .forceLoad();
                        }
                    }
                })

                .setNegativeButton("No sé el código nacional", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Skips the lookup: a new record id goes to the form with "nuevo" set to
                        // true, and REQUEST_CODE_MED_NUEVO makes onActivityResult return to tab 0.
                        Long id = (long) Medicamentos_Metodos.nuevoMedicamento();
                        Intent intent = new Intent(MainActivityWithDrawer.this, Medicamentos_Nuevo.class);
                        intent.putExtra("id", id);
                        intent.putExtra("nuevo", true);
                        startActivityForResult(intent, Constantes.REQUEST_CODE_MED_NUEVO);
                    }
                }).show();
    }


    public void fichaHistorial() {
        // Same pattern as the medicine path, but its request code makes onActivityResult return to
        // tab 1.
        Long id = (long) Historial_Metodos.nuevoHistorial();

        Intent intent = new Intent(this, Historial_Nuevo.class);
        intent.putExtra("id", id);
        intent.putExtra("nuevo", true);

        startActivityForResult(intent, Constantes.REQUEST_CODE_HIST_NUEVO);
    }

    public void pruebasNuevo() {
        // Same pattern again; REQUEST_CODE_PRUEBA_NUEVO makes onActivityResult return to tab 2.
        Long id = (long) Pruebas_Metodos.nuevaPrueba();

        Intent intent = new Intent(this, Pruebas_Nuevo.class);
        intent.putExtra("id", id);
        intent.putExtra("nuevo", true);

        startActivityForResult(intent, Constantes.REQUEST_CODE_PRUEBA_NUEVO);
    }


    // metodos de menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu id maps to one action; ids not listed fall through to the superclass call
        // unchanged.
        int id = item.getItemId();

        if (id == R.id.usuario) {
            Intent intent = new Intent(this, Usuarios_Lista.class);
            startActivity(intent);

        } else if (id == R.id.notifListaDeLaCompra) {
            // Posts the notification first, then tells the user to tap it to see the list.
            listaDeLaCompraNotificacion();
            Toast.makeText(this,
                        getApplicationContext().getString(R.string.pulsaEnLaNotifParaVerListaCompra),
                        Toast.LENGTH_SHORT)
                    .show();

        } else if (id == R.id.generarListaDeLaCompra) {
            generarListaCompraPdf();
        } else if (id == R.id.generarInforme) {
            generarInformePdf();
        } else if (id == R.id.exportar) {
            new Async_Exportar(mContext).execute();
        } else if (id == R.id.importar) {
            // The import task is started, and refrescaLaPantalla runs as soon as execute()
            // returns.
            new Async_Importar(this).execute();
            refrescaLaPantalla();
        } else if (id == R.id.ayuda) {
            irAAyuda();
        } else if (id == R.id.tutorial) {
            irATutorial();
        }

        // Every item, handled or not, also goes through the superclass handler.
        return super.onOptionsItemSelected(item);
    }


    public void listaDeLaCompraNotificacion() {
        // Posts one auto-cancelling notification that opens Activity_ListaDeLaCompra when tapped.
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The same constant serves as both the pending intent's request code and the notification
        // id, so posting again replaces the earlier notification instead of adding a second one.
        int notifID = Constantes.idPendingIntentListaCompra;

        // esta variable es la que arranca el Intent
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                notifID,
                new Intent(this, Activity_ListaDeLaCompra.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The same text fills the expanded big-text style and the collapsed content line, so both
        // views read the same.
        String notifDescription = getApplicationContext().getString(R.string.pulsaParaIrAPantallaConMedsQueNecesitas);
        NotificationCompat.Builder mBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                .setContentTitle(getApplicationContext().getString(R.string.farmaciaListaCompra))
                .setSmallIcon(R.drawable.bolsa_compra_blanco)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notifDescription))
                .setContentText(notifDescription);
        mBuilder.setContentIntent(resultPendingIntent);
        // With autoCancel set, the notification is removed once the user taps it.
        mNotificationManager.notify(notifID, mBuilder.build());

    }

    public void generarListaCompraPdf() {
        // The PDF work is handed to an async task built with this activity as its context.
        new Async_ListaDeCompra(mContext).execute();
    }

    public void generarInformePdf() {
        // Loads the user names first; the report itself starts only after a name is picked in
        // dameUsuariosParaInforme.
        getLoaderManager().restartLoader(Constantes.DAME_USUARIOS_PARA_INFORME_LOADER_ID,
                null,
                dameUsuariosParaInforme).forceLoad();
    }

    public void irAAyuda() {
        Intent intentAyuda = new Intent(this,Activity_Ayuda.class);
        startActivity(intentAyuda);
    }

    public void irATutorial() {
        Intent intentTutorial = new Intent(this,Tutorial.class);
        startActivity(intentTutorial);
    }

    // activity result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only the request code is checked; the pager is rebuilt even if the child screen returns
        // without saving.
        super.onActivityResult(requestCode, resultCode, data);

        // si se ha añadido
        if(requestCode == Constantes.REQUEST_CODE_MED_NUEVO){
            // Installs a fresh adapter and shows the tab where the new record belongs: medicines
            // go to 0, history to 1 and tests to 2.
            TabsPagerAdapter pagerAdapter = new TabsPagerAdapter
                    (getSupportFragmentManager(), tabLayout.getTabCount(),getApplicationContext());
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            viewPager.setCurrentItem(0);
        }

        // si se ha añadido un nuevo historial
        if(requestCode == Constantes.REQUEST_CODE_HIST_NUEVO){
            TabsPagerAdapter pagerAdapter = new TabsPagerAdapter
                    (getSupportFragmentManager(), tabLayout.getTabCount(),getApplicationContext());
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            viewPager.setCurrentItem(1);
        }

        // si se ha añadido una nueva prueba
        if(requestCode == Constantes.REQUEST_CODE_PRUEBA_NUEVO){
            TabsPagerAdapter pagerAdapter = new TabsPagerAdapter
                    (getSupportFragmentManager(), tabLayout.getTabCount(),getApplicationContext());
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            viewPager.setCurrentItem(2);
        }
    }

    public void refrescaLaPantalla() {

        // The position is read before the adapter is replaced, so the user stays on the same tab
        // after the refresh.
        int posicion = tabLayout.getSelectedTabPosition();

        TabsPagerAdapter pagerAdapter = new TabsPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount(),getApplicationContext());

        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setCurrentItem(posicion);
    }


    /**
     * Fills the drawer list with one row per user plus a final row for all users, and handles taps
     * on those rows.
     */
    private LoaderManager.LoaderCallbacks<ArrayList<UsuarioEID>> dandomeUsuarios =
            new LoaderManager.LoaderCallbacks<ArrayList<UsuarioEID>>() {

                @Override
                public Loader<ArrayList<UsuarioEID>> onCreateLoader(int id, Bundle args) {

                    // A new loader is built for each restart, so each drawer opening queries the
                    // users again.
                    return new Loader_DameUsuariosComoArrayListUsuarioEID(MainActivityWithDrawer.this);
                }

                @Override
                public void onLoadFinished(Loader<ArrayList<UsuarioEID>> loader, final ArrayList<UsuarioEID> data) {
                    // Creamos el arraylist con todos los nombres de los usuarios pero en orden
                    final ArrayList<String> arrayNombres = new ArrayList<>();
                    // Names keep the order the loader returned, so a name's row index minus one
                    // equals its index in data.
                    for(int i = 0;i < data.size() ;i++) {
                        arrayNombres.add(data.get(i).getUsuario());
                    }
                    // The extra entry goes last, so arrayNombres is one longer than data.
                    arrayNombres.add("Todos");
                    // The users screen may have renamed or deleted the active user meanwhile.
                    usuarioActivo = prefsUsuarioActivo.getString("usuarioActivo", getApplicationContext().getString(R.string.todos));


                    // The adapter receives the active user's name so it can mark that row in the
                    // list.
                    final Usuarios_ArrayAdapter adapter = new Usuarios_ArrayAdapter(
                            MainActivityWithDrawer.this,
                            R.layout.elemento_usuario_no_activo_drawer,
                            arrayNombres,
                            usuarioActivo);

                    // cargar los usuarios
                    mListViewForTheDrawer.setAdapter(adapter);
                    // establecer su escucha
                    mListViewForTheDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            // Si es la posición de 0 es que ha pulsado en la lista de usuarios
                            if(i == 0) {
                                Intent intent = new Intent(MainActivityWithDrawer.this,Usuarios_Lista.class);
                                startActivity(intent);

                            } // hay que verificar si es el último, el usuario al que selecciona es "Todos"
                            else if (arrayNombres.get(i - 1).equals(getApplicationContext().getString(R.string.todos))) {
                                usuarioActivo = getApplicationContext().getString(R.string.todos);
                                // y guarda la preferencia
                                SharedPreferences.Editor editorPrefs = prefsUsuarioActivo.edit();
                                editorPrefs.putString("usuarioActivo",usuarioActivo);
                                // apply writes the preference in the background without blocking
                                // the click handler.
                                editorPrefs.apply();
                                // y ahora, volvemos a cargar el adapter con el Todos resaltado
                                Usuarios_ArrayAdapter adapter = new Usuarios_ArrayAdapter(
                                        MainActivityWithDrawer.this,
                                        R.layout.elemento_usuario_no_activo_drawer,
                                        arrayNombres,
                                        usuarioActivo);
                                // A new adapter is needed so the highlight moves to the row just
                                // tapped.
                                mListViewForTheDrawer.setAdapter(adapter);
                                // para repintar
                                viewPager.removeAllViews();
                                // cierra el drawer
                                drawer.closeDrawers();
                            } else {

                                // Reached only for real user rows, so i - 1 is a valid index into
                                // data.
                                usuarioActivo = data.get(i - 1).getUsuario();
                                // y guarda la preferencia
                                SharedPreferences.Editor editorPrefs = prefsUsuarioActivo.edit();
                                editorPrefs.putString("usuarioActivo",usuarioActivo);

                                // Saved before the drawer closes, so the preference is already
                                // updated when onDrawerClosed rebuilds the pager.
                                editorPrefs.apply();
                                // y ahora, volvemos a cargar el adapter con el usuario resaltado
                                Usuarios_ArrayAdapter adapter = new Usuarios_ArrayAdapter(
                                        MainActivityWithDrawer.this,
                                        R.layout.elemento_usuario_no_activo_drawer,
                                        arrayNombres,
                                        usuarioActivo);
                                // Closing the drawer below fires onDrawerClosed, which installs a
                                // fresh pager adapter on tabSelected.
                                mListViewForTheDrawer.setAdapter(adapter);
                                // para repintar
                                viewPager.removeAllViews();
                                // cierra el drawer
                                drawer.closeDrawers();
                            }
                        }
                    });

                }


                @Override
                public void onLoaderReset(Loader<ArrayList<UsuarioEID>> loader) { }
            };


    // CARGADOR PARA ENCONTRAR EL CN
    // Loadmanager para el EncuentraCN
    private LoaderManager.LoaderCallbacks<String[]> encontrandoElCN = new LoaderManager.LoaderCallbacks<String[]>() {
        // Only the code string is put into the list; the three flags are primitives, so the loader
        // receives their current values, and its results are read back from its fields in
        // onLoadFinished.
        @Override
        public Loader<String[]> onCreateLoader(int id, Bundle args) {
            // como se van a pasar varios parámetros al Loader necesitamos
            // guardarlos en un ArrayList clase variable según los necesitemos
            // hay que pasar 5 parametros a Loader_EncuentraElCN -> el arraylist, el contexto,
            // el flag de longitud mal introducida, el de cn no encontrado y el flag de enfermedad

            // creamos el arraylist
            cargarElLoader_EncuentraElCN = new ArrayList<>();
            // codigoNacionalQueMeto was set by the dialog just before the restart, so this is the
            // code that was accepted.
            cargarElLoader_EncuentraElCN.add(String.valueOf(codigoNacionalQueMeto));

            // y simplemente creamos el Loader
            return new Loader_EncuentraElCN(cargarElLoader_EncuentraElCN,
                    getApplicationContext(),
                    flagParaLongitudCNMalIntroducido,
                    flagCNNoEncontrado,
                    flagParaEnfermedad);
        }

        @Override
        public void onLoadFinished(Loader<String[]> loader, String[] data) {
            // The loader's fields, not the constructor arguments, carry the lookup outcome, so
            // each flag is copied back here.
            flagCNNoEncontrado = ((Loader_EncuentraElCN) loader).flagCNNoEncontrado;
            flagParaLongitudCNMalIntroducido = ((Loader_EncuentraElCN) loader).flagParaLongitudCNMalIntroducido;
            flagParaEnfermedad = ((Loader_EncuentraElCN) loader).flagParaEnfermedad;
            // se coge la enfermedad (si existe)
            if (cargarElLoader_EncuentraElCN.size() >= 2) {
                // The list object was handed to the loader, so an entry appended at index 1 shows
                // up here as the disease.
                enfermedad = cargarElLoader_EncuentraElCN.get(1);
                // Having a disease string forces the flag on, whatever the loader reported.
                flagParaEnfermedad = true;
            }

            // se comprueba si se ha encontrado un CN válido, en cuyo caso data es
            // lo que se ha encontrado y no es NULL
            if (data != null) {
                // se crea el id para Medicamentos_Metodos
                Long id = (long) Medicamentos_Metodos.nuevoMedicamento();
                // A non-null result means the code was found: data[0] is the code and data[1] the
                // information returned for it, and both are forwarded to Medicamentos_Intermedio.
                Intent intent = new Intent(MainActivityWithDrawer.this, Medicamentos_Intermedio.class);
                intent.putExtra("id", id);
                // lo que está a TRUE es la condición, es decir nuevo = true
                intent.putExtra("nuevo", true);
                // se añade el código nacional
                intent.putExtra("codigoNacional", data[0]);
                // esto indica que se va a introducir el CN por nosotros,
                // el resto lo pondrá el usuario en otra pantalla
                intent.putExtra("nuevoConInfo", true);
                // se manda la info devuelta
                intent.putExtra("stringConInfo", data[1]);
                // al haberse encontrado el CN tiene enfermedad
                intent.putExtra("tieneEnfermedad", true);
                // lo que está a TRUE es la condición, es decir no tiene meds
                intent.putExtra("sinMeds", true);
                // y con esto, la enfermedad, si se puede obtener y es la indeterminada
                // se añadirá a mano
                if (flagParaEnfermedad) {
                    // An empty disease string is replaced by the indeterminada label; in both
                    // branches the next screen is told to let the disease be added by hand.
                    if (enfermedad.equals("")) {
                        intent.putExtra("enfermedad",
                                getApplicationContext().getString(R.string.indeterminada));
                        intent.putExtra("añadeEnfAMano", true);
                    } else {
                        intent.putExtra("enfermedad", enfermedad);
                        intent.putExtra("añadeEnfAMano", true);
                    }
                }
                // Uses the medicine request code, so onActivityResult brings the pager back to tab
                // 0.
                startActivityForResult(intent, Constantes.REQUEST_CODE_MED_NUEVO);

            }
            // These toasts depend only on the flags, independently of whether a form was opened
            // above.
            if (flagCNNoEncontrado) {
                Toast.makeText(mContext,
                        getApplicationContext().getString(R.string.codigoNacionalNoEncontrado),
                        Toast.LENGTH_SHORT).show();
            }
            if (flagParaLongitudCNMalIntroducido) {
                Toast.makeText(mContext,
                        getApplicationContext().getString(R.string.cN6Digitos),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<String[]> loader) {

        }
    };

    /**
     * Fetches all user names and asks which one the report should cover.
     */
    private LoaderManager.LoaderCallbacks<ArrayList<String>> dameUsuariosParaInforme =
            new LoaderManager.LoaderCallbacks<ArrayList<String>>() {
        // Builds a new loader on each restart, so every report request reads the current users.
        @Override
        public Loader<ArrayList<String>> onCreateLoader(int id, Bundle args) {
            // simplemente se carga el loader los usuarios de la DB
            return new Loader_DameUsuariosEnArrayList(mContext);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<String>> loader, final ArrayList<String> data) {
            // se crea un array para usar en el AlertDialog
            String[] items = new String[data.size()];
            // The dialog items come from data in the same order, so the item index i picks
            // data.get(i) directly.
            data.toArray(items);

            // se muestra un alertdialog
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityWithDrawer.this);
            builder.setTitle("Elige el usuario");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The chosen name goes straight to the report task, which runs with this
                    // activity as its context.
                    String usuarioParaInforme = data.get(i);
                    new Async_Informe(mContext,usuarioParaInforme).execute();
                }
            });
            // With no users the list is empty and the dialog shows only its title.
            builder.show();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<String>> loader) {
        }
    };

    // Método para mostrar el tutorial
    public void mostrarTutorial() {

        // para guardar si la vista fue mostrada o no
        prefsParaTutorial = getApplicationContext().getSharedPreferences("CosasDelTutorial", Context.MODE_PRIVATE);
        // Both values default to false and 0 when nothing has been stored yet, which is the
        // first-launch case.
        tutorialMostrado = prefsParaTutorial.getBoolean("tutorialMostrado", false);
        // For example, stored 0 triggers the first prompt and saves 1, stored 8 triggers the
        // second prompt and saves 9, and any later value matches neither check.
        vecesAbierta = prefsParaTutorial.getInt("vecesAbierta",0);

        // Si no se ha mostrado y está abierta por primera vez
        if(tutorialMostrado == false && vecesAbierta == 0) {
            // The message view is padded so its text lines up under the dialog title.
            TextView txtCosillas = new TextView(this);
            txtCosillas.setText(getApplicationContext().getString(R.string.verMasAdelante));
            txtCosillas.setPadding(20,0,20,8);
            // se crea el AlertDialog y se le establecen los métodos a usar
            new AlertDialog.Builder(this)
                    .setTitle(getApplicationContext().getString(R.string.primeraVezQueAbresAppQuieresTutorial))
                    .setView(txtCosillas)
                    .setPositiveButton(getApplicationContext().getString(R.string.deAcuerdo), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // método para cuando pulsan ok

                            Intent intent = new Intent(MainActivityWithDrawer.this, Tutorial.class);
                            startActivity(intent);
                            // This sets only the field; the preferences below have already been
                            // written by the time a button can be pressed.
                            tutorialMostrado = true;

                        }
                    })
                    .setNegativeButton(getApplicationContext().getString(R.string.ahoraNo), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }

        // ahora si ya está abierta 8 veces
        if(tutorialMostrado == false && vecesAbierta == 8) {
            // Same dialog as the first-launch one, but with a title that offers the tutorial
            // again.
            TextView txtCosillas = new TextView(this);
            txtCosillas.setText(getApplicationContext().getString(R.string.verMasAdelante));
            txtCosillas.setPadding(20,0,20,8);
            // se crea el AlertDialog y se le establecen los métodos a usar
            new AlertDialog.Builder(this)
                    .setTitle(getApplicationContext().getString(R.string.todaviaNoTutorialVerAhora))
                    .setView(txtCosillas)
                    .setPositiveButton(getApplicationContext().getString(R.string.deAcuerdo), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // método para cuando pulsan ok

                            Intent intent = new Intent(MainActivityWithDrawer.this, Tutorial.class);
                            startActivity(intent);
                            // As in the first dialog, only the in-memory field changes here.
                            tutorialMostrado = true;

                        }
                    })
                    .setNegativeButton(getApplicationContext().getString(R.string.ahoraNo), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }

        // Se aumenta la variable "vecesAbierta" y se guarda
        vecesAbierta++;
        // The save runs right after the dialog is shown, so it stores the counter and flag as they
        // stand at that moment.
        SharedPreferences.Editor editorPrefsParaTutorial = prefsParaTutorial.edit();
        editorPrefsParaTutorial.putInt("vecesAbierta", vecesAbierta);
        editorPrefsParaTutorial.putBoolean("tutorialMostrado", tutorialMostrado);
        // apply commits the values in the background without blocking the screen setup.
        editorPrefsParaTutorial.apply();

    }
}
