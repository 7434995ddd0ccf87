/*
 * Shows each shopping-list cursor row as a name and a checkbox. newView inflates the row layout,
 * and bindView fills the name from column 1 and sets the checkbox from the marcados set, keyed by
 * the id in column 0, so the checks survive view recycling.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class ListaDeLaCompraCursorAdapter extends CursorAdapter {

	private CheckBox mCheckBox;
	private TextView nomComercial;
	private LayoutInflater inflater;
	// Ids de los medicamentos marcados: la fila reciclada toma la marca de su medicamento
	private Set<Long> marcados = new HashSet<>();
	
	public ListaDeLaCompraCursorAdapter(Context context, Cursor c) {
		super(context, c, false);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		return inflater.inflate(R.layout.lista_compra_elemento, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		//El textview con el nombre comercial
        nomComercial = (TextView) view.findViewById(R.id.nombreMedListaCompra);
        nomComercial.setText(cursor.getString(1));
        
        //El CheckBox del elemento
		mCheckBox = (CheckBox) view.findViewById(R.id.checkElementoListaCompra);
		// Kept final so this row's listener captures this row's id, not whichever row the view
		// shows later.
		final long id = cursor.getLong(0);
		// The listener is cleared before setChecked. Otherwise the previous row's listener would
		// fire and add or remove that old id while the state is restored.
		mCheckBox.setOnCheckedChangeListener(null);
		mCheckBox.setChecked(marcados.contains(id));
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton boton, boolean marcado) {
				if (marcado) marcados.add(id); else marcados.remove(id);
			}
		});
	}
}
