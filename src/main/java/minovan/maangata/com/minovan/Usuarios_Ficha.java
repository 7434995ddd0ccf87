package minovan.maangata.com.minovan;

import android.app.DatePickerDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The form of one user (extra "id"; "nuevo" for the placeholder row made by
 * Usuarios_Metodos.nuevoUsuario). Saving returns RESULT_OK; leaving a new user unsaved deletes it.
 */
public class Usuarios_Ficha extends AppCompatActivity {

    private EditText nombre;
    private EditText apellidos;
    private TextView fechaNacimiento;
    private EditText peso;
    private EditText estatura;
    private EditText sexo;
    private EditText emailFarmacia;
    private EditText emailMedico;
    private EditText extra;

    private Usuario usuario;
    // El nombre tal como se cargó: Loader_ActualizarUsuario pasa al nuevo nombre lo que tenía este
    private String nombreAntiguo;
    private long id;
    private boolean nuevo;
    private final SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.logo_farma);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        setContentView(R.layout.usuarios_ficha);
        setTitle(R.string.fichaDeUsuario);

        // Guardar un cambio de nombre usa las cuatro bases: se crean por si la app se abre aquí
        Medicamentos_Metodos.crearDB(getApplicationContext());
        Historial_Metodos.crearDB(getApplicationContext());
        Pruebas_Metodos.crearDB(getApplicationContext());
        Usuarios_Metodos.crearDB(getApplicationContext());

        id = getIntent().getLongExtra("id", -1);
        nuevo = getIntent().getBooleanExtra("nuevo", false);

        nombre = (EditText) findViewById(R.id.nombreUsuarioFicha);
        apellidos = (EditText) findViewById(R.id.apellidosUsuarioFicha);
        fechaNacimiento = (TextView) findViewById(R.id.fechaNacimientoUsuarioFicha);
        peso = (EditText) findViewById(R.id.pesoUsuarioFicha);
        estatura = (EditText) findViewById(R.id.estaturaUsuarioFicha);
        sexo = (EditText) findViewById(R.id.sexoUsuarioFicha);
        emailFarmacia = (EditText) findViewById(R.id.emailFarmaciaUsuarioFicha);
        emailMedico = (EditText) findViewById(R.id.emailMedicoUsuarioFicha);
        extra = (EditText) findViewById(R.id.extraUsuarioFicha);

        fechaNacimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                muestraSelectorFecha();
            }
        });

        getLoaderManager().restartLoader(Constantes.CARGA_USUARIO_EXISTENTE_LOADER_ID, null, cargandoUsuario).forceLoad();
    }

    public void muestraSelectorFecha() {
        DialogoSelectorFecha dialogo = new DialogoSelectorFecha();
        try {
            Bundle args = new Bundle();
            args.putLong("fecha", formateador.parse(fechaNacimiento.getText().toString()).getTime());
            dialogo.setArguments(args);
        } catch (ParseException e) {
            // Sin fecha todavía ("Click aquí"): el selector abre en el día de hoy
        }
        dialogo.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendario = Calendar.getInstance();
                calendario.set(year, month, dayOfMonth);
                fechaNacimiento.setText(formateador.format(calendario.getTime()));
            }
        });
        dialogo.show(getSupportFragmentManager(), "fechaNacimiento");
    }

    private LoaderManager.LoaderCallbacks<Usuario> cargandoUsuario = new LoaderManager.LoaderCallbacks<Usuario>() {
        @Override
        public Loader<Usuario> onCreateLoader(int i, Bundle bundle) {
            if (nuevo) {
                return new Loader_UsuarioNuevoYCargandoUI(Usuarios_Ficha.this, id);
            }
            return new Loader_CargaUsuario(Usuarios_Ficha.this, id);
        }

        @Override
        public void onLoadFinished(Loader<Usuario> loader, Usuario u) {
            // Sin fila con ese id (MainActivity abre la ficha sin "id") no hay nada que editar
            if (u == null) {
                finish();
                return;
            }
            usuario = u;
            nombreAntiguo = u.getNombre();

            nombre.setText(u.getNombre());
            apellidos.setText(u.getApellidos());
            // Una fecha sin poner se guarda como el texto "Click aquí" (un usuario nuevo trae "")
            if (u.getFechaNacimiento().equals("")) {
                fechaNacimiento.setText(getString(R.string.clickAqui));
            } else {
                fechaNacimiento.setText(u.getFechaNacimiento());
            }
            peso.setText(u.getPeso());
            estatura.setText(u.getEstatura());
            sexo.setText(u.getSexo());
            emailFarmacia.setText(u.getEmailFarmacia());
            emailMedico.setText(u.getEmailMedico());
            extra.setText(u.getExtra());
        }

        @Override
        public void onLoaderReset(Loader<Usuario> loader) {

        }
    };

    public void guardaCambios() {
        if (usuario == null) {
            return;
        }
        String nombreNuevo = nombre.getText().toString().trim();

        // The name is the key medications, history and readings carry: not empty, not "Todos",
        // not another user's, in any letter case (the history matches users with COLLATE NOCASE)
        boolean deOtro = false;
        for (String otro : Usuarios_Metodos.dameUsuariosEnArray()) {
            deOtro |= otro.equalsIgnoreCase(nombreNuevo) && !otro.equals(nombreAntiguo);
        }
        if (nombreNuevo.equals("") || nombreNuevo.equals(getString(R.string.todos)) || deOtro) {
            Toast.makeText(this, getString(R.string.nombreDeUsuarioNoValido), Toast.LENGTH_SHORT).show();
            return;
        }

        usuario.setNombre(nombreNuevo);
        usuario.setApellidos(apellidos.getText().toString());
        usuario.setFechaNacimiento(fechaNacimiento.getText().toString());
        usuario.setPeso(peso.getText().toString());
        usuario.setEstatura(estatura.getText().toString());
        usuario.setSexo(sexo.getText().toString());
        usuario.setEmailFarmacia(emailFarmacia.getText().toString());
        usuario.setEmailMedico(emailMedico.getText().toString());
        usuario.setExtra(extra.getText().toString());

        getLoaderManager().restartLoader(Constantes.ACTUALIZA_USUARIO_LOADER_ID, null, actualizandoUsuario).forceLoad();
    }

    private LoaderManager.LoaderCallbacks<Void> actualizandoUsuario = new LoaderManager.LoaderCallbacks<Void>() {
        @Override
        public Loader<Void> onCreateLoader(int i, Bundle bundle) {
            // The records left by "keep" deletions carry user "": a user without a name yet (a new
            // one) must not take them over, so its own new name goes as old name
            String antiguo = nombreAntiguo.equals("") ? usuario.getNombre() : nombreAntiguo;
            return new Loader_ActualizarUsuario(Usuarios_Ficha.this, id, usuario, antiguo);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void aVoid) {
            // Si era el usuario activo, el activo pasa al nuevo nombre
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("prefsUsuarioActivo", Context.MODE_PRIVATE);
            if (!nombreAntiguo.equals("") && nombreAntiguo.equals(prefs.getString("usuarioActivo", ""))) {
                prefs.edit().putString("usuarioActivo", usuario.getNombre()).apply();
            }
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };

    /**
     * A new user left without saving is deleted; the screen closes once that is done.
     */
    public void saleSinGuardar() {
        if (nuevo) {
            Bundle mBundle = new Bundle();
            mBundle.putLong("id", id);
            getLoaderManager().restartLoader(Constantes.ELIMINAR_USUARIO_LOADER_ID, mBundle, eliminandoUsuarioNuevo).forceLoad();
        } else {
            finish();
        }
    }

    private LoaderManager.LoaderCallbacks<Void> eliminandoUsuarioNuevo = new LoaderManager.LoaderCallbacks<Void>() {
        @Override
        public Loader<Void> onCreateLoader(int i, Bundle bundle) {
            // Selector 0 is neither 20 nor 21: only the user row is deleted (it has no records yet)
            return new Loader_EliminarUsuario(Usuarios_Ficha.this, bundle.getLong("id"), "", 0);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void aVoid) {
            finish();
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };

    @Override
    public void onBackPressed() {
        saleSinGuardar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.usuarios_ficha_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.aceptarUsuario) {
            guardaCambios();
            return true;
        } else if (itemId == R.id.cancelarUsuario) {
            saleSinGuardar();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
