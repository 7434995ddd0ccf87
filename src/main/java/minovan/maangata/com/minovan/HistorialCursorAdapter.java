package minovan.maangata.com.minovan;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

    /**
     * Binds historial_db rows to list items. It relies on the table's column order: index 1 is
     * enfermedad and index 7 is usuario.
     */
    public class HistorialCursorAdapter extends CursorAdapter {
    private LayoutInflater layoutInflater;
    private TextView nombreEnf, medicacion, usuario;
    private String usuarioActivo;
    private Cursor cMeds;

    public HistorialCursorAdapter(Context context, Cursor c) {
        // autoRequery is false, so new data only arrives through changeCursor.
        super(context, c, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.historial_elemento_lista, parent, false);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        nombreEnf = (TextView) view.findViewById(R.id.nombreEnfermedad);
        nombreEnf.setTextColor(Color.BLACK);
        nombreEnf.setText(cursor.getString(1)); //nombre de la enfermedad

        //medicacion
        cMeds = Medicamentos_Metodos.dameLosMedicamentosPorEnfermedad(nombreEnf.getText().toString());
        String medicacionConSeparadores = ""; //medicacionConSeparadores es temporal, medicacion definitiva va con saltos de linea en vez de separadores
        String separadores = "  //  ";

        //formateo los nombres de la medicacion
        while(cMeds.moveToNext()){
            // Each name is followed by the separator, e.g. "A  //  B  //  ". The replace below
            // turns that into "A\nB\n", with a trailing line break. No medications gives empty
            // text.
            medicacionConSeparadores = medicacionConSeparadores + cMeds.getString(1);
            medicacionConSeparadores = medicacionConSeparadores + separadores;
        }
        cMeds.close();
        medicacion = (TextView) view.findViewById(R.id.medicacion); //lo parseo de medicacionConSeparadores para crear string con saltos de linea
        medicacion.setTypeface(null, Typeface.ITALIC);
        medicacion.setText(medicacionConSeparadores.replace(separadores, System.getProperty("line.separator")));

        //nombre de la persona enferma o a la que cuida
        usuario = (TextView) view.findViewById(R.id.usuarioTextFragmentEnfermedad);
        // Index 7 is the usuario column.
        usuario.setText(cursor.getString(7));
    }
}
