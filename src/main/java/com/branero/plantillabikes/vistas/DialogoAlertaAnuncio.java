/*
 * Announcement dialog with an accept button that closes it, a download button that closes it and
 * opens a fixed store link, and a "do not repeat" checkbox. The checkbox writes its state straight
 * into default preferences as the inverse flag MOSTRAR_ALERTA_ANUNCIO each time it is toggled. The
 * static mostrarAlerta reads that flag, which defaults to true, and does so only when the contract
 * reported by CarrilesData is Valence. As a result, the dialog keeps being offered to Valence
 * users until the box is ticked.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.branero.plantillabikes.R;
import com.branero.plantillabikes.data.CarrilesData;
import com.branero.plantillabikes.jcdCaux.JcdCauxConnector;

public class DialogoAlertaAnuncio extends Dialog {

    public static final String DEBUG_TAG = "DialogoAlertaInicial";
    /**
     * Preference key: true or absent means the dialog should be shown; false means the user ticked
     * "do not repeat".
     */
    protected static final String MOSTRAR_ALERTA_ANUNCIO = "alertaAnuncio";

    public DialogoAlertaAnuncio(Context context) {
        super(context);
        setContentView(R.layout.dialogo_alerta_anuncio);

        //ajustar el ancho del dialogo a la pantalla
        WindowManager.LayoutParams params = getWindow().getAttributes();
        float minimo =getContext().getResources().getDimensionPixelSize(R.dimen.minimoDialogo);
        float maximo=getContext().getResources().getDimensionPixelSize(R.dimen.maximoDialogo);
        DisplayMetrics displaymetrics = getContext().getResources().getDisplayMetrics();
        // Same width rule as the update dialog: MATCH_PARENT when either dimension is wider than
        // the screen, otherwise exactly maximoDialogo pixels.
        if(minimo>displaymetrics.widthPixels || maximo>displaymetrics.widthPixels){
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }else{
            params.width = (int) maximo;
        }
        getWindow().setAttributes(params);
        setTitle(getContext().getResources().getString(R.string.tituloAnuncio));

        final CheckBox c = (CheckBox) findViewById(R.id.checkBoxNoRepetir);

        findViewById(R.id.dialogo_aceptar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog leaves the preference unchanged; only the checkbox decides
                // whether it comes back.
                dismiss();
            }
        });

        findViewById(R.id.dialogoDescargar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The dialog is dismissed before the store view is launched, so it does not remain
                // behind it.
                i.setData(Uri.parse("market://details?id=com.example.metroapp"));
                getContext().startActivity(i);
            }
        });



        // The flag is written on every toggle rather than on dismiss, so unticking before closing
        // restores showing: checked stores false, unchecked stores true.
        c.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(getContext());

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(MOSTRAR_ALERTA_ANUNCIO, false);
                    // commit writes synchronously, so a later mostrarAlerta sees the new value
                    // straight away.
                    editor.commit();
                } else {
                    SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(MOSTRAR_ALERTA_ANUNCIO, true);
                    editor.commit();
                }
            }
        });

    }

    public static boolean mostrarAlerta(Context c){
        // For any contract other than Valence, the method returns false without reading
        // preferences.
        if(CarrilesData.getInstance(c).contract != JcdCauxConnector.Contract.Valence){
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // For Valence, the stored flag decides, and it is true when the box was never touched.
        return prefs.getBoolean(MOSTRAR_ALERTA_ANUNCIO, true);
    }




}
