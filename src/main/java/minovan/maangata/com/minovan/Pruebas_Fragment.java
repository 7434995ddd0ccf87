/*
 * Lists nine kinds of health measurement. When one is tapped, it starts Pruebas_Lista with extras
 * for that measurement: a boolean flag naming the kind, a label, and under valores the pruebas_db
 * column to read. The list is built in onActivityCreated and gets a fresh adapter when
 * Pruebas_Lista returns. The active user is loaded from shared preferences when the fragment is
 * created.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class Pruebas_Fragment extends Fragment implements AdapterView.OnItemClickListener {

    private Pruebas_DB pruebasDB;
    private List<String> arrayPruebas;
    private ListView listViewPruebas;
    /**
     * onActivityResult checks this request code to tell that the result came from Pruebas_Lista.
     */
    private final int REQUEST_CODE_VOLVER_A_MAIN = 1;
    private String usuarioActivo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);


        obtenerUsuarioActivo();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pruebas_fragment_layout, container, false);
        listViewPruebas = (ListView) view.findViewById(R.id.listViewPruebas);

        // Positions i here follow the order of arrayPruebas in onActivityCreated; reordering one
        // without the other sends the wrong extras.
        listViewPruebas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(getContext(), Pruebas_Lista.class);
                if (i == 0) {
                    // For tension, valores is a String naming columns 1, 2 and 3 (tension_max,
                    // tension_min and pulso in pruebas_db), while every other entry sends an int,
                    // so Pruebas_Lista must read it with the matching type; only this entry also
                    // sends nombreActivity.
                    intent.putExtra("tension", true);
                    intent.putExtra("valores", "1  //  2  //  3");
                    intent.putExtra("etiquetas", getContext().getString(R.string.tripleteDeTension));
                    intent.putExtra("nombreActivity", getContext().getString(R.string.tension));
                } else if (i == 1) {
                    intent.putExtra("glucemia", true);
                    // 4 is the position of azucar in pruebas_db. Each later entry sends its own
                    // column's position, up to 13 for otros.
                    intent.putExtra("valores", 4);
                    intent.putExtra("etiquetas", getContext().getString(R.string.glucemia));
                } else if (i == 2) {
                    intent.putExtra("hbgli", true);
                    intent.putExtra("valores", 5);
                    intent.putExtra("etiquetas", getContext().getString(R.string.hbGlicosilada));
                } else if (i == 3) {
                    intent.putExtra("colesterol", true);
                    intent.putExtra("valores", 6);
                    intent.putExtra("etiquetas", getContext().getString(R.string.colesterol));
                } else if (i == 4) {
                    intent.putExtra("trigliceridos", true);
                    intent.putExtra("valores", 7);
                    intent.putExtra("etiquetas", getContext().getString(R.string.trigliceridos));
                } else if (i == 5) {
                    intent.putExtra("peso", true);
                    intent.putExtra("valores", 8);
                    intent.putExtra("etiquetas", getContext().getString(R.string.peso));
                } else if (i == 6) {
                    intent.putExtra("temperatura", true);
                    intent.putExtra("valores", 9);
                    intent.putExtra("etiquetas", getContext().getString(R.string.temperatura));
                } else if (i == 7) {
                    intent.putExtra("dolor", true);
                    intent.putExtra("valores", 10);
                    intent.putExtra("etiquetas", getContext().getString(R.string.dolor));
                } else if (i == 8) {
                    intent.putExtra("otros", true);
                    intent.putExtra("valores", 13);
                    intent.putExtra("etiquetas", getContext().getString(R.string.otros));
                }
                // Calling startActivityForResult on the fragment routes the result back to this
                // fragment's onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_VOLVER_A_MAIN);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read again here, so usuarioActivo holds the saved preference as it is when the view is
        // ready.
        obtenerUsuarioActivo();

        arrayPruebas = new ArrayList<>();
        arrayPruebas.add(0, getString(R.string.tension));
        arrayPruebas.add(1, getString(R.string.glucemia));
        arrayPruebas.add(2, getString(R.string.hbGlicosilada));
        arrayPruebas.add(3, getString(R.string.colesterol));
        arrayPruebas.add(4, getString(R.string.trigliceridos));
        arrayPruebas.add(5, getString(R.string.peso));
        arrayPruebas.add(6, getString(R.string.temperatura));
        arrayPruebas.add(7, getString(R.string.dolor));
        arrayPruebas.add(8, getString(R.string.otros));

        ArrayAdapter<String> adaptadorPruebas = new ArrayAdapter<>(getContext(), R.layout.pruebas_lista_elemento, arrayPruebas);
        // Looks up the ListView again in the view returned by onCreateView, the same one stored
        // earlier.
        listViewPruebas = (ListView) getView().findViewById(R.id.listViewPruebas);
        listViewPruebas.setAdapter(adaptadorPruebas);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs on any return from Pruebas_Lista whatever the resultCode, and rebuilds the adapter
        // from the same list.
        if (requestCode == REQUEST_CODE_VOLVER_A_MAIN){
            ArrayAdapter<String> adaptadorPruebas = new ArrayAdapter<>(getContext(), R.layout.pruebas_lista_elemento, arrayPruebas);
            listViewPruebas.setAdapter(adaptadorPruebas);
        }
    }

    /**
     * List taps go to the listener set in onCreateView; this interface method does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }




    // Consultar, para saber qué usuario está seleccionado como activo para mostrar sus medicamentos o usuarioActivo = "Todos" si se muestran para todos:
    public void obtenerUsuarioActivo(){
        SharedPreferences prefs = getContext().getSharedPreferences("prefsUsuarioActivo", Context.MODE_PRIVATE);
        usuarioActivo = prefs.getString("usuarioActivo", getContext().getString(R.string.todos));
    }



}
