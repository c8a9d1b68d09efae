/*
 * ProgressBar drawn as a bicycle: a frame bitmap is stretched across the full width, and two white
 * stroked arcs over the wheels sweep further as progress grows. All positions are proportions of
 * the current width and height and are recomputed on each draw. The sweep is progress divided by
 * max times 360, so 25 of 100 gives 90 degrees.
 */
package com.branero.plantillabikes.vistas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.branero.plantillabikes.R;

public class ProgressBarTuneada extends ProgressBar {
    String DEBUG_TAG = "ProgressBar_EsferaMetro";

    final private int anguloI=0;


    Bitmap bCuadro;
    Bitmap bGuardabarros;
    Rect full;
    RectF ruedaD;
    RectF ruedaT;

    Paint paint;



    public ProgressBarTuneada(Context context, AttributeSet attrs) {
        super(context, attrs);


        // The frame bitmap is decoded once here and reused on every draw.
        bCuadro = BitmapFactory.decodeResource(getResources(),
                R.drawable.cuadro);
        full = new Rect();
        ruedaD = new RectF();
        ruedaT = new RectF();

        paint = new Paint();
        paint.setColor(Color.WHITE);

        // Arcs are drawn as 8-pixel outlines, not filled sectors.
        paint.setStrokeWidth(8);

        paint.setStyle(Paint.Style.STROKE);

    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Progreso en las ruedas
        int ancho = getWidth();
        int alto = getHeight();
        float progreso = (float)getProgress() / (float)getMax();

        //Posición superior del cuadro
        float uI = alto * 0.671f * 0.5f;

        float angulo = progreso*360;

        double tamanoCuadro = 0.578;
        full.set(0, (int) uI, ancho, (int) (uI+alto*tamanoCuadro));
        canvas.drawBitmap(bCuadro, null, full, null);
        // Example with ancho 300 and alto 200: radius 48, wheel centres at x 240 and 55.8, both at
        // y 144.1.
        int radio = (int) (ancho * 0.16);
        // Both wheels have a radius of 16% of the width, centred at 80% and 18.6% of the width on
        // the line uI + alto*0.671*0.578.
        ruedaT.set(ancho*0.8f-radio,uI + (int) (alto * 0.671 * tamanoCuadro)-radio,ancho*0.8f+ radio, uI + (int) (alto * 0.671 * tamanoCuadro)+ radio);
        ruedaD.set(ancho*0.186f-radio,uI + (int) (alto * 0.671 * tamanoCuadro)-radio,ancho*0.186f+ radio, uI + (int) (alto * 0.671 * tamanoCuadro)+ radio);

        // Arcs start at 0 degrees, the right-hand side of each wheel, and sweep clockwise by
        // angulo, so both wheels show the same progress.
        canvas.drawArc(ruedaD,0,angulo,false,paint);
        canvas.drawArc(ruedaT,0,angulo,false,paint);


    }


}
