/*
 * Compound view that shows a stopwatch of the time elapsed since a start time saved under the
 * "startTimer" preference, where -1 means no timer. Tapping the text first shows the view and
 * starts the timer, and later taps toggle the reset and close buttons; reset restarts from now,
 * while close hides the view and clears the stored time. A java.util.Timer ticks every second on
 * its own thread and posts an empty message to a Handler created with the view, which updates the
 * text. Because the start time is persisted, the constructor resumes a timer started less than two
 * hours earlier, and the owner should call onDestroy to cancel ticking.
 */
package com.branero.plantillabikes.vistas;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branero.plantillabikes.R;
import com.branero.plantillabikes.log.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class DragTimer extends LinearLayout {

    private final static String DEBUG_TAG = "DragTimer";

    /**
     * Non-null only while ticking; every method here sets or clears it together with tarea.
     */
    private Timer theTimer;
    private tareaPeriodica tarea;

    TextView textoContador;
    ImageButton reset;
    LinearLayout contenedorBotones;

    ImageButton close;

    private static final long periodoUpdateMs=1000; //1000 miliseconds

    private myHandler theHandler;

    private long startTime;

    private SimpleDateFormat dateFormatGmt;


    /**
     * Reuses a stored start time, so showing the view again continues the earlier count; otherwise
     * it stores the current time. The first tick has delay 0, so the text updates at once.
     */
    private void startTimer() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        long tiempo = prefs.getLong("startTimer", -1);
        if(tiempo!=-1){
            startTime=tiempo;
        }else{
            startTime = System.currentTimeMillis();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("startTimer",startTime);
            editor.commit();
        }
        theTimer = new Timer();
        tarea = new tareaPeriodica();
        theTimer.schedule(tarea, 0, periodoUpdateMs);
    }

    private void restartTimer(){
        // stopTimer runs first so the old Timer is cancelled and its text reset before the new
        // start time is written.
        stopTimer();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        startTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("startTimer",startTime);
        editor.commit();

        theTimer = new Timer();
        tarea = new tareaPeriodica();
        theTimer.schedule(tarea, 0, periodoUpdateMs);
    }

    /**
     * The text is reset and -1 is stored even when no timer is running.
     */
    private void stopTimer() {
        textoContador.setText("00:00:00");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("startTimer", -1);
        editor.commit();

        if(theTimer!=null) {
            tarea.cancel();
            theTimer.cancel();
            theTimer = null;
            tarea = null;
        }
    }

    /**
     * Cancels ticking but keeps the stored start time, unlike stopTimer, so a recreated view can
     * resume the count.
     */
    public void onDestroy(){
        if(theTimer!=null) {
            tarea.cancel();
            theTimer.cancel();
            theTimer = null;
            tarea = null;
        }
    }

    public DragTimer(Context context, AttributeSet attrs){
        super(context, attrs);
        LinearLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        addView(inflate(context, R.layout.drag_timer, null),params);

        contenedorBotones = (LinearLayout) findViewById(R.id.layoutBotones);
        reset = (ImageButton) findViewById(R.id.bReset);
        close = (ImageButton) findViewById(R.id.bClose);

        textoContador = (TextView) findViewById(R.id.textoContador);

        // Hidden by default; the view becomes visible only if a recent timer is resumed below, or
        // when timePressed is called.
        setVisibility(GONE);
        contenedorBotones.setVisibility(GONE);


        reset.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                contenedorBotones.setVisibility(GONE);
                restartTimer();
            }
        });

        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                contenedorBotones.setVisibility(GONE);
                setVisibility(GONE);
                stopTimer();
            }
        });

        textoContador.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                timePressed();
            }
        });

        theHandler = new myHandler();


        // Elapsed milliseconds are formatted as a UTC date, so the offset from the epoch reads as
        // hours, minutes and seconds; for example, 3,725,000 ms gives 01:02:05.
        dateFormatGmt = new SimpleDateFormat("HH:mm:ss");
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));

        // resume a timer started less than 2 hours ago
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        long tiempo = prefs.getLong("startTimer", -1);
        // An older start time keeps the view hidden and is cleared,
        // so the timer button starts a new one.
        if(tiempo!=-1 && (System.currentTimeMillis()-tiempo)<(60*60*1000*2)){
            startTimer();
            setVisibility(VISIBLE);
        }else if(tiempo!=-1){
            prefs.edit().putLong("startTimer", -1).commit();
        }

        enmascarar();
    }



    /**
     * Three states: a hidden view is shown and the timer starts; a visible view without buttons
     * shows them; a visible view with buttons hides them.
     */
    public void timePressed(){
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
            startTimer();
        } else if (contenedorBotones.getVisibility() == GONE) {
            contenedorBotones.setVisibility(VISIBLE);
        } else {
            contenedorBotones.setVisibility(GONE);
        }
    }

    private class tareaPeriodica extends TimerTask {

        @Override
        public void run() {
            Log.d(DEBUG_TAG, "Tic!! ");
            // Runs on the Timer thread, so it only posts a message, and the text view is changed
            // in myHandler.
            theHandler.sendEmptyMessage(0);
        }
    }

    private class myHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Elapsed time is recomputed from startTime on each tick instead of counting ticks, so
            // late ticks do not make the display drift.
            long difference = System.currentTimeMillis() - startTime;
            Date date = new Date(difference);
            textoContador.setText(dateFormatGmt.format(date));

            super.handleMessage(msg);
        }
    }

    private void enmascarar() {
        LinearLayout l = (LinearLayout) findViewById(R.id.dragTimerLayout);
        Drawable dw = l.getBackground();
        // MULTIPLY multiplies each background pixel by the mascaraPrincipal colour to tint it.
        dw.setColorFilter(getResources().getColor(R.color.mascaraPrincipal),PorterDuff.Mode.MULTIPLY);
    }

}
