package minovan.maangata.com.minovan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the drawer's users list. The row equal to usuarioActivo is shown highlighted. The layout
 * must be a single TextView (elemento_usuario_no_activo_drawer).
 */
public class Usuarios_ArrayAdapter extends ArrayAdapter<String> {

    private String usuarioActivo;

    public Usuarios_ArrayAdapter(Context context, int resource, ArrayList<String> nombres, String usuarioActivo) {
        super(context, resource, nombres);
        this.usuarioActivo = usuarioActivo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView fila = (TextView) super.getView(position, convertView, parent);

        // Las filas se reciclan, así que cada una se pone resaltada o normal
        if (getItem(position).equals(usuarioActivo)) {
            fila.setTypeface(null, Typeface.BOLD);
            //Verde claro, el texto negro se sigue leyendo
            fila.setBackgroundColor(0xFFC8E6C9);
        } else {
            fila.setTypeface(null, Typeface.NORMAL);
            fila.setBackgroundColor(Color.TRANSPARENT);
        }
        return fila;
    }
}
