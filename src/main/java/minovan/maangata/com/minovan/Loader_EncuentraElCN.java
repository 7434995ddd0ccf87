package minovan.maangata.com.minovan;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

/**
 * Busca en segundo plano el medicamento cuyo CN es el primer elemento de la lista recibida.
 */

public class Loader_EncuentraElCN extends AsyncTaskLoader<String[]> {

    private ArrayList<String> mCNYDemas;
    private Context mContext;
    private String[] arrayQuePasoConInfoDelMed, listaDeMedicamentos;
    public String enfermedad;
    public boolean flagParaLongitudCNMalIntroducido;    // para indicar que el usuario no ha metido bien el CN
    public boolean flagCNNoEncontrado;      // para indicar que no se a encontrado el CN en la lista de medicamentos
    public boolean flagParaEnfermedad;

    public Loader_EncuentraElCN(ArrayList<String> cnYDemas, Context context,
                                boolean noMetioBienElCN,
                                boolean noEncontroElCN, boolean seIntrodujoAlgunaEnfermedad) {
        super(context);
        this.mCNYDemas = cnYDemas;
        this.mContext = context;
        this.flagParaLongitudCNMalIntroducido = noMetioBienElCN;
        this.flagCNNoEncontrado = noEncontroElCN;
        this.flagParaEnfermedad = seIntrodujoAlgunaEnfermedad;
    }

    @Override
    public String[] loadInBackground() {
        // The flags passed to the constructor are always overwritten here, so they only describe
        // the latest load. "Not found" is the default until a match is made.
        flagCNNoEncontrado = true;
        flagParaEnfermedad = false;
        flagParaLongitudCNMalIntroducido = false;

        // An optional second element is the disease. Any further elements are ignored.
        if (mCNYDemas.size() >= 2) {
            enfermedad = mCNYDemas.get(1);
            flagParaEnfermedad = true;
        }

        // The first digit picks the resource list: 712345 / 100000 = 7. A non-numeric CN makes
        // parseInt throw, and a first digit other than 6 to 9 leaves no list.
        Resources res = mContext.getResources();

        // Primero hay que encontrar el medicamento........


        if((Integer.parseInt(mCNYDemas.get(0))/100000)==9) {
            listaDeMedicamentos = res.getStringArray(R.array.lista_medicamentos_con_9);
        }else {
            if ((Integer.parseInt(mCNYDemas.get(0)) / 100000) == 8) {
                listaDeMedicamentos = res.getStringArray(R.array.lista_medicamentos_con_8);
            }else {
                if((Integer.parseInt(mCNYDemas.get(0))/100000)==7){
                    listaDeMedicamentos = res.getStringArray(R.array.lista_medicamentos_con_7);
                }else{
                if((Integer.parseInt(mCNYDemas.get(0))/100000)==6) {
                    listaDeMedicamentos = res.getStringArray(R.array.lista_medicamentos_con_6);
                }
                }
            }
        }


        // The length is checked on the string, after the list is chosen. A CN like 9123456 gives
        // 91, so no list is picked, and it is flagged as badly entered.
        if (mCNYDemas.get(0).length() == 6) {   // El usario introducio bien el CN
            // Sin lista para ese primer dígito el CN no se encuentra
            if (listaDeMedicamentos != null) {
            for (int i = 0; i < listaDeMedicamentos.length; i++) {
                // Each entry starts with its CN, followed by " 00 ". The whole split array is
                // handed back, with the CN at index 0.
                String[] array = listaDeMedicamentos[i].split(" 00 ");
                int cnDelMed = Integer.parseInt(array[0]);


                if (Integer.parseInt(mCNYDemas.get(0)) == cnDelMed) {
                    arrayQuePasoConInfoDelMed = array;
                    flagCNNoEncontrado = false;

                    // The first matching entry wins.
                    break;
                }
            }
            }
        }else{      // Por lo tanto hay un CN mal introducido.
            flagParaLongitudCNMalIntroducido = true;
        }




        // Read the flags to tell a bad length from a CN that was not found.
        return arrayQuePasoConInfoDelMed;
    }
}
