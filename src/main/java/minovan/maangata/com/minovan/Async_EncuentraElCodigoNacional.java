/*
 * Looks up a six-digit national code in string-array resources off the main thread and, when it is
 * found, creates a new medication and opens Medicamentos_Intermedio with its data. doInBackground
 * picks the array by the code's first digit and splits each entry at " 00 ". It returns the parts
 * of the entry whose leading number equals the code, setting flags for not-found and wrong-length
 * input. onPostExecute then starts the activity or shows the matching toasts. An optional second
 * parameter carries a disease name.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.Toast;

public class Async_EncuentraElCodigoNacional extends AsyncTask<String,Void,String[]>{

    private final Context mContext;
    private String[] listaDeMedicamentos;
    private String[] arrayQuePasoConInfoDelMed;
    private String enfermedad;
    private boolean flagParaEnfermedad, flagCNNoEncontrado, flagParaLongitudCNMalIntroducido;

    public Async_EncuentraElCodigoNacional(Context context) {
        mContext = context;
    }


    @Override
    protected String[] doInBackground(String... params) {
        flagCNNoEncontrado = true;
        flagParaEnfermedad = false;
        flagParaLongitudCNMalIntroducido = false;

        // A second argument means the caller supplied a disease; it may be empty, which
        // onPostExecute turns into "Indeterminada".
        if(params.length>=2){
            enfermedad = params[1];
            flagParaEnfermedad = true;
        }

        Resources res = mContext.getResources();

        //La lista a consultar depende del primer dígito del código nacional
        if (Integer.parseInt(params[0])/100000 == 9) {
            listaDeMedicamentos = res.getStringArray(R.array.lista_medicamentos_con_9);
        } else if(Integer.parseInt(params[0])/100000==8) {
            listaDeMedicamentos = res.getStringArray(R.array.lista_medicamentos_con_8);
        } else if(Integer.parseInt(params[0])/100000==7) {
            listaDeMedicamentos = res.getStringArray(R.array.lista_medicamentos_con_7);
        } else if(Integer.parseInt(params[0])/100000==6) {
            listaDeMedicamentos = res.getStringArray(R.array.lista_medicamentos_con_6);
        }
        if (params[0].length() == 6) {
            for (int i = 0; listaDeMedicamentos != null && i < listaDeMedicamentos.length; i++) {
                String[] medicina = listaDeMedicamentos[i].split(" 00 ");
                // Each entry begins with the code followed by " 00 ", so medicina[0] is the code
                // and medicina[1] the text later passed on as stringConInfo.
                int codNac = Integer.parseInt(medicina[0]);
                if (Integer.parseInt(params[0]) == codNac) {
                    arrayQuePasoConInfoDelMed = medicina;
                    flagCNNoEncontrado = false;
                    break;
                }
            }
        } else {
            flagParaLongitudCNMalIntroducido = true;

        }

        return arrayQuePasoConInfoDelMed;
    }






    @Override
    protected void onPostExecute(String[] s) {
        // s is non-null only when a matching entry was found, so this branch and the not-found
        // toast exclude each other.
        if (s!=null){
            // A new medication row is created before the activity opens, and its id is passed as
            // the "id" extra.
            Long rowMeds = (long) Medicamentos_Metodos.nuevoMedicamento();

            Intent activityNuevoMed = new Intent(mContext.getApplicationContext(), Medicamentos_Intermedio.class);
            activityNuevoMed.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityNuevoMed.putExtra("id", rowMeds);
            activityNuevoMed.putExtra("nuevo", true);
            activityNuevoMed.putExtra("codigoNacional", s[0]);
            activityNuevoMed.putExtra("nuevoConInfo", true);
            activityNuevoMed.putExtra("stringConInfo", s[1]);
            activityNuevoMed.putExtra("tieneEnfermedad", true);
            activityNuevoMed.putExtra("sinMeds", true);
            if (flagParaEnfermedad){
                if(enfermedad.equals("")){
                    activityNuevoMed.putExtra("enfermedad", "Indeterminada");
                    activityNuevoMed.putExtra("añadeEnfAMano", true);
                }else{
                    activityNuevoMed.putExtra("enfermedad",enfermedad);
                    activityNuevoMed.putExtra("añadeEnfAMano",true);
                }
            }

            mContext.startActivity(activityNuevoMed);

        }
        if(flagCNNoEncontrado) {

            Toast.makeText(mContext, mContext.getString(R.string.codigoNacionalNoEncontrado), Toast.LENGTH_SHORT).show();
        }
        if(flagParaLongitudCNMalIntroducido){

            Toast.makeText(mContext, mContext.getString(R.string.codigoNacional6), Toast.LENGTH_SHORT).show();
        }
    }


    }
