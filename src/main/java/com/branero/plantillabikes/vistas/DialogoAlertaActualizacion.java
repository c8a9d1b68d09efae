/*
 * Dialog that asks the user to update the app: its "later" button only closes it, and its "update"
 * button closes it and opens the store URL from resources. The constructor fits the dialog's width
 * to the screen. The static mostrarAlerta decides whether the dialog should appear by keeping a
 * countdown of calls in default preferences, so that after a fixed start date the alert comes up
 * on one call in every ten.
 */
package com.branero.plantillabikes.vistas;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.branero.plantillabikes.R;

import java.util.Date;

public class DialogoAlertaActualizacion extends Dialog {

    /**
     * Length of the countdown cycle kept by mostrarAlerta.
     */
    private static final int NUMERO_APERTURAS_ALERTA = 10;
    public static final String DEBUG_TAG = "DialogoAlertaActualizacion";
    /**
     * Preference key for the remaining-calls counter; it reads as 0 when absent, so the first call
     * after the start date shows the alert.
     */
    protected static final String APERTURAS_HASTA_ALERTA = "alertaActualizacion";


    public DialogoAlertaActualizacion(Context context) {
        super(context);
        setContentView(R.layout.dialogo_alerta_actualizar);

        //ajustar el ancho del dialogo a la pantalla
        WindowManager.LayoutParams params = getWindow().getAttributes();
        float minimo =getContext().getResources().getDimensionPixelSize(R.dimen.minimoDialogo);
        float maximo=getContext().getResources().getDimensionPixelSize(R.dimen.maximoDialogo);
        DisplayMetrics displaymetrics = getContext().getResources().getDisplayMetrics();
        // The dialog fills the screen width when either dimension exceeds it, otherwise it is
        // fixed at maximoDialogo.
        if(minimo>displaymetrics.widthPixels || maximo>displaymetrics.widthPixels){
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }else{
            // Example: with maximoDialogo at 400 px the dialog is MATCH_PARENT on a 360 px wide
            // screen and exactly 400 px wide on a 720 px screen.
            params.width = (int) maximo;
        }
        getWindow().setAttributes(params);
        setTitle(getContext().getResources().getString(R.string.tituloActualizacion));

        findViewById(R.id.dialogoMasTarde).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.dialogoActualizar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The URL is opened with ACTION_VIEW from the dialog's context after the dialog
                // has been dismissed.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getContext().getString(R.string.marketURL)));
                getContext().startActivity(i);
            }
        });

    }

    public static boolean mostrarAlerta(Context c){
        Date actual = new Date();
        Date limite = new Date(113,5,15);
        // Before the fixed limit date, the method returns false without reading or writing the
        // counter.
        if(actual.compareTo(limite)<0){
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        int numeroActual = prefs.getInt(APERTURAS_HASTA_ALERTA, 0);
        boolean showAlert=false;
        // Trace: stored 0 shows the alert, resets to 10 and stores 9; the next nine calls store 8
        // down to 0 without showing; the eleventh call reads 0 and shows again.
        if (numeroActual == 0) {
            showAlert = true;
            numeroActual = NUMERO_APERTURAS_ALERTA;
        }

        numeroActual--;


        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(APERTURAS_HASTA_ALERTA, numeroActual);
        // The counter is committed on every counted call, not only when the alert is shown.
        editor.commit();

        return showAlert;
    }




}
