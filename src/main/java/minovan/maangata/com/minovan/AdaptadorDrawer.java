/*
 * Feeds a RecyclerView with one header row followed by one row per string in mArray.
 * getItemViewType marks position 0 as the header and every other position as an item, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills item rows, shifting the
 * position back by one to index mArray. Clicking an item's text stores its adapter position in
 * posicionPulsada.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdaptadorDrawer extends RecyclerView.Adapter<AdaptadorDrawer.ViewHolder> {

    private ArrayList<String> mArray ;
    /**
     * posicionPulsada receives the adapter position of the last clicked item. That position is
     * offset by one because of the header.
     */
    private int posicionPulsada;
    private Context context;


    /**
     * View-type codes returned by getItemViewType and stored by each ViewHolder in HolderId.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public AdaptadorDrawer (Context context,ArrayList<String> mArray, int posicionPulsada){
        this.context = context;
        this.mArray=mArray;
        this.posicionPulsada = posicionPulsada;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Para inflar el layout de cada elemento


        View layoutParaInflar;
        ViewHolder viewHolder;

        if(viewType==TYPE_ITEM){
            layoutParaInflar = LayoutInflater.from(parent.getContext()).inflate(R.layout.elemento_drawer, parent, false);
            viewHolder = new ViewHolder(layoutParaInflar,viewType,context);
            return viewHolder;
        }
        else if (viewType==TYPE_HEADER){
            layoutParaInflar = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_drawer, parent, false);
            viewHolder = new ViewHolder(layoutParaInflar,viewType,context);
            return viewHolder;
        }


        // getItemViewType only returns TYPE_HEADER or TYPE_ITEM, so this null is reached only for
        // a view type the adapter never produces.
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        //Rellena cada elemento con su texto; la posición 0 es la cabecera
        if(holder.HolderId == TYPE_ITEM){
            // The header occupies position 0, so item position p shows mArray.get(p - 1); with
            // three names, positions 1 to 3 show indexes 0 to 2.
            holder.textElementoDrawerUsuarios.setText(mArray.get(position-1));
            holder.imagenElementoDrawer.setImageResource(R.drawable.ic_menu_camera);
            holder.textElementoDrawerUsuarios.setClickable(true);
            holder.textElementoDrawerUsuarios.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    posicionPulsada = position;
                }
            });
        }

    }


    @Override
    public int getItemCount() {
        // One extra row for the header: three names give a count of 4, and an empty list still
        // shows the header alone.
        return mArray.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        if(isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    private boolean isPositionHeader (int position){
        return position == 0;
    }

    //La clase ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imagenElementoDrawer;
        TextView textElementoDrawerUsuarios;
        Context context;
        /**
         * Header holders leave imagenElementoDrawer and textElementoDrawerUsuarios null, which is
         * why onBindViewHolder checks HolderId before touching them.
         */
        int HolderId;

        //El constructor
        public ViewHolder(View layoutParaInflar, int viewType, Context context) {
            //Pasa el layout inflado al constructor del padre
            super(layoutParaInflar);
            this.context = context;

            if (viewType == TYPE_ITEM){
                imagenElementoDrawer = (ImageView) layoutParaInflar.findViewById(R.id.imagenElementoDrawer);
                textElementoDrawerUsuarios = (TextView) layoutParaInflar.findViewById(R.id.textoElementoDrawer);
                HolderId = TYPE_ITEM;
            }
            else {
                HolderId = TYPE_HEADER;
            }
        }
    }







}
