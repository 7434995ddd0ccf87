package minovan.maangata.com.minovan;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Binds rows of medicamentos_db to list items, reading columns by index: 1 nombreComercial, 6
 * nComprxToma, 8 to 11 mañana/comida/cena/noche, 16 enfermedad, 30 fechaFinEnvase, 31
 * aparecerEnNotifCompra and 33 usuario. These follow the column order in Medicamentos_DB, so
 * reordering columns there breaks this class.
 */
public class MedicamentosCursorAdapter extends CursorAdapter {
    //VARIABLES
    private LayoutInflater inflater;
    /**
     * These fields hold only the views of the last row bound. bindView looks each one up again,
     * and preparandoFecha relies on fechaFinEnvase being assigned first.
     */
    private TextView enfermedad, fechaFinEnvase, usuario, nomComercial, mañana, comida, cena,noche;
    private ImageView iconoCompra;
    private Context mContext;

    /**
     * The false flag turns off automatic requery. mC is only used to read string resources in
     * preparandoFecha.
     */
    public MedicamentosCursorAdapter(Context context, Cursor c,Context mC) {
        super(context, c, false);
        mContext = mC;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the ListView adds the row itself. The parent is still
        // passed so the layout params are kept.
        return inflater.inflate(R.layout.medicamentos_elemento_listview,parent,false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

     nomComercial= (TextView) view.findViewById(R.id.nombreComercial) ;

     nomComercial.setText(cursor.getString(1));
     nomComercial.setTextColor(Color.BLACK);//declaramos que el color siempre sera negro

     //Declaramos variable con el valor nComprxToma para comprobar si es un double:
        double nComprxToma = cursor.getDouble(6);

        // Truncating to long tests for a fractional part. For 2.0 the cast gives 2 and the
        // difference is 0, so the row shows "2" rather than "2.0". For 1.5 the cast gives 1 and
        // the difference is 0.5, so it shows "1.5".
        double evitarFalloDoble = (long) nComprxToma;

         // Each slot sets its text in both cases because rows are recycled; a skipped setText
         // would leave the previous row's value. Only a 1 in the slot column shows the dose, and
         // any other value shows "0".
         if (nComprxToma - evitarFalloDoble== 0) {//si el nun tiene 0 decimales es simple

             //para resetear la UI cuando se haga un setText, hay que asignar el id con findViewById
             mañana = (TextView) view.findViewById(R.id.mañana);

             // y el if condicional que activara el valor si se iportante o no mostararlo al usuario(en este caso = 0l), se colocará tambien:
             if (cursor.getInt(8) == 1) {
                 mañana.setText(String.valueOf((int) nComprxToma));
             }
             else {
                 mañana.setText("0");
             }

             //repetimos lo mismo para todas las demas tomas:
             comida = (TextView) view.findViewById(R.id.comida);
             if (cursor.getInt(9) == 1) {
                 comida.setText(String.valueOf((int) nComprxToma));
             }
             else {
                 comida.setText("0");
             }

             cena = (TextView) view.findViewById(R.id.cena);
             if (cursor.getInt(10) == 1) {
                 cena.setText(String.valueOf((int) nComprxToma));
             }
             else {
                 cena.setText("0");
             }

             noche = (TextView) view.findViewById(R.id.noche);
             if (cursor.getInt(11) == 1) {
                 noche.setText(String.valueOf((int) nComprxToma));
             }
             else {
                 noche.setText("0");
             }
         }else{//si es double

             mañana = (TextView) view.findViewById(R.id.mañana);
             if(cursor.getInt(8)==1){//0 = no se toma en la manaña
                mañana.setText(String.valueOf(nComprxToma));
             }else{
                 mañana.setText("0");
             }
             comida = (TextView) view.findViewById(R.id.comida);
             if(cursor.getInt(9)==1){//0 = no se toma en la comida
                 comida.setText(String.valueOf(nComprxToma));
             }else {
                 comida.setText("0");
             }
             cena = (TextView) view.findViewById(R.id.cena);
             if(cursor.getInt(10)==1){//0 = no se toma en la cena
                 cena.setText(String.valueOf(nComprxToma));
             }else{
                 cena.setText("0");
             }
             noche = (TextView) view.findViewById(R.id.noche);
             if(cursor.getInt(11)==1){//0 = no se toma en la noche
                 noche.setText(String.valueOf(nComprxToma));
             }else{
                 noche.setText("0");
             }

         }

         enfermedad = (TextView) view.findViewById(R.id.enfermedadElemListView);
         enfermedad.setText(cursor.getString(16));

         fechaFinEnvase = (TextView) view.findViewById(R.id.fechaFindeEnvaseListView);
         // preparandoFecha writes to the fechaFinEnvase field, so the lookup above must stay
         // first. The column value must be non-null, since it is parsed and compared with equals.
         preparandoFecha(cursor.getString(30));

         iconoCompra = (ImageView) view.findViewById(R.id.imagenCompraListView);
         int checkCompra = cursor.getInt(31);
         // The icon is changed only from API 21 on; below that the layout's own image stays. A 0
         // means not on the shopping list, and any other value shows the buy icon.
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
             if (checkCompra == 0) {
                 iconoCompra.setImageResource(R.drawable.bolsa_no_comprar);
             } else {
                 iconoCompra.setImageResource(R.drawable.bolsa_comprar);
             }
         }

         usuario = (TextView) view.findViewById(R.id.usuarioElementoMedicamento);
         usuario.setText(cursor.getString(33));

    }

    /**
     * Shows or hides the end-of-pack line for the row just bound, and turns it red when the end
     * date is within 5 days of today. The date is expected as dd/MM/yyyy. A value that fails to
     * parse leaves timestamp3 at 0, so the difference counts from 1970.
     */
    public void preparandoFecha(String fechaFinEnvaseNoFormateada) {
        //Definimos 2 variables timestamp que seran las fechas en milisegundos
        // y las inicializamos a 0 para evitar errores.
        long timestamp3 = 0;
        long timestamp4 = 0;

        // Formateamos input del metodo que recibe por parametro la fecha de fin de envase en String
        Date date3;
        SimpleDateFormat sdf3 = new SimpleDateFormat("dd/MM/yyyy");


        try {
            date3 = sdf3.parse(fechaFinEnvaseNoFormateada);
            timestamp3 = date3.getTime();
        } catch (ParseException e3) {
            e3.printStackTrace();
        }

        // Se obtiene la fecha actual del sistema
        String time4 = sdf3.format(Calendar.getInstance().getTime());

        // Fecha acual obtenida la convertimos a long
        Date date4;
        try {
            date4 = sdf3.parse(time4);
            timestamp4 = date4.getTime();
        } catch (ParseException e4) {
            e4.printStackTrace();
        }
        //Aqui se calculan los dias entre ambas fechas; para que el resultado sea en dias y no en milisegundos se divide entre 1000x3600x24
        // Se usa Math.abs para que el resultado sea positivo sea cual sea el orden de las fechas
        long diferenciaDeDias = ((Math.abs(timestamp3 - timestamp4)) / 86400000);

        // Empty text and the clickAqui placeholder mean no date was set. The third test reads the
        // view's current text, not the input.
        if (fechaFinEnvaseNoFormateada.equals("") || fechaFinEnvaseNoFormateada.equals(" ")) {
            //sin fecha no se muestra el texto
            fechaFinEnvase.setVisibility(View.INVISIBLE);

            }else if(fechaFinEnvaseNoFormateada.equals(mContext.getString(R.string.clickAqui))){
                fechaFinEnvase.setVisibility(View.INVISIBLE);
            }  else if(fechaFinEnvase.getText().toString().equals(mContext.getString(R.string.elEnvaseTerminaElConPunto))){
                fechaFinEnvase.setVisibility(View.INVISIBLE);
            }       else {
                fechaFinEnvase.setVisibility(View.VISIBLE);
                fechaFinEnvase.setText(mContext.getString(R.string.elEnvaseTerminaEl) + " " + fechaFinEnvaseNoFormateada + ".");

                // Si quedan 5 dias o menos, el texto se muestra en rojo para avisar al usuario
                if (diferenciaDeDias <= 5) {
                    // Because of Math.abs, an end date up to 5 days in the past also turns red.
                    fechaFinEnvase.setTextColor(Color.RED);
                } else {
                    // The color is reset to black because the view may come from a row that was
                    // red.
                    fechaFinEnvase.setTextColor(Color.BLACK);
                }
            }

    }


}
