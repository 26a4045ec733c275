/*
 * Draws a fixed, non-interactive picture on a 25 by 25 grid: two thick green strokes on row 3, a
 * three-step blue polyline and a three-step green polyline. All coordinates are in cells and are
 * multiplied by latoQuadrato. The constructor sizes the cells from the screen dimensions held by
 * istruzioni1 and fills elencoPunti with every grid point. onDraw applies the pan offset and zoom
 * before drawing anything.
 */
package com.obnevel.paperrace;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Arrays;

public class GaraIstruzioni5 extends View {

    Istruzioni1 istruzioni1;
    float dimxscreen, dimyscreen;
    Paint paintCircuito, pennaBlu, pennaVerde, pennaErrore, paintPartenza, paintGriglia, paintGrigliaEvidenziata, paintTesto;

    Boolean evidenziaGriglia;
    int idPuntoPrecedente;
    int idPuntoVecchioPerVibrazione;
    int speed;
    int nuovaSpeed;
    int quadCircuitoVert, quadCircuitoOriz;

    PuntiPista[] elencoPunti;


    int angolo;
    int contatTurni, cont;
    float m, q;
    float inizioX, inizioY;
    private float mLastTouchX;
    private float mLastTouchY;
    private float mPosX;
    private float mPosY;
    private float latoQuadrato;
    private float scalePointX;
    private float scalePointY;
    private float mScaleFactor = 1.f;
    Boolean scorrimentoAbilitato = false, nuovaGara = true, moveIniziato = false;
    private float tolleranzaClick;   // tolleranza cerchio cliccato
    float clickX = 0;
    float clickY = 0;
    int xStart1, yStart1, xStart2, yStart2;




    public GaraIstruzioni5(Context context, Istruzioni1 istruzioni1) {
        super(context);
        speed = 3;
        this.istruzioni1 = istruzioni1;
        CreaPaint();
        dimxscreen = istruzioni1.dimxscreen;
        dimyscreen = istruzioni1.dimyscreen;
        quadCircuitoVert = 25;
        quadCircuitoOriz = 25;
        // The cell side comes from the larger screen dimension, so the grid fills that side and
        // may run past the other.
        latoQuadrato = Math.max(dimxscreen / quadCircuitoVert, dimyscreen / quadCircuitoOriz);
        elencoPunti = new PuntiPista[0];
        // Fills elencoPunti with 625 points, with grid point (x, y) at index x * 25 + y.
        DisegnaPuntiAutomaticamente();
    }

    public void CreaPaint() {
        paintCircuito = new Paint();
        paintCircuito.setColor(Color.RED);
        paintCircuito.setStrokeWidth(10);
        pennaBlu = new Paint();
        pennaBlu.setColor(Color.BLUE);
        pennaBlu.setStrokeWidth(8);
        pennaVerde = new Paint();
        pennaVerde.setColor(Color.GREEN);
        pennaVerde.setStrokeWidth(8);
        pennaErrore = new Paint();
        pennaErrore.setColor(Color.RED);
        pennaErrore.setStrokeWidth(6);
        paintPartenza = new Paint();
        paintPartenza.setColor(Color.GREEN);
        paintPartenza.setStrokeWidth(20);
        paintGriglia = new Paint();
        paintGriglia.setColor(Color.GRAY);
        paintGriglia.setStrokeWidth(2);
        paintGrigliaEvidenziata = new Paint();
        paintGrigliaEvidenziata.setColor(Color.GRAY);
        paintGrigliaEvidenziata.setStrokeWidth(8);
        paintTesto = new Paint();
        paintTesto.setTextSize(60);
        paintTesto.setColor(Color.GRAY);
    }

    /**
     * Draws only constant geometry; nothing here depends on touch state.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(mPosX, mPosY);
        canvas.scale(mScaleFactor, mScaleFactor);

        for (int x = 1; x < quadCircuitoOriz; ++x) {
            canvas.drawLine(x * latoQuadrato, 0, x * latoQuadrato, quadCircuitoVert * latoQuadrato, paintGriglia);
        }
        for (int y = 1; y < quadCircuitoVert; ++y) {
            canvas.drawLine(0, y * latoQuadrato, quadCircuitoOriz * latoQuadrato, y * latoQuadrato, paintGriglia);
        }
        // The thick green strokes cover columns 2 to 6 and columns 8 to 11 on row 3, leaving a gap
        // between 6 and 8.
        canvas.drawLine(2 * latoQuadrato, 3 * latoQuadrato, 6 * latoQuadrato, 3 * latoQuadrato, paintPartenza);
        canvas.drawLine(8 * latoQuadrato, 3 * latoQuadrato, 11 * latoQuadrato, 3 * latoQuadrato, paintPartenza);
        // The blue path runs (2, 10) → (5, 7) → (4, 5) → (4, 2); its steps span 3, 2 and 3 cells
        // on their larger axis.
        canvas.drawLine(2 * latoQuadrato, 10 * latoQuadrato, 5 * latoQuadrato, 7 * latoQuadrato, pennaBlu);
        canvas.drawLine(5 * latoQuadrato, 7 * latoQuadrato, 4 * latoQuadrato, 5 * latoQuadrato, pennaBlu);
        canvas.drawLine(4 * latoQuadrato, 5 * latoQuadrato, 4 * latoQuadrato, 2 * latoQuadrato, pennaBlu);
        // The green path runs (8, 10) → (9, 7) → (8, 4) → (11, 1); each step spans 3 cells on its
        // larger axis. The last endpoint's y of latoQuadrato is row 1.
        canvas.drawLine(8 * latoQuadrato, 10 * latoQuadrato, 9 * latoQuadrato, 7 * latoQuadrato, pennaVerde);
        canvas.drawLine(9 * latoQuadrato, 7 * latoQuadrato, 8 * latoQuadrato, 4 * latoQuadrato, pennaVerde);
        canvas.drawLine(8 * latoQuadrato, 4 * latoQuadrato, 11 * latoQuadrato, latoQuadrato, pennaVerde);

        canvas.restore();
    }

    /**
     * Grows the array by one slot per point with Arrays.copyOf, with y as the inner loop.
     */
    public void DisegnaPuntiAutomaticamente() {
        int cont = 0;
        for (int x = 0; x < quadCircuitoOriz; ++x) {
            for (int y = 0; y < quadCircuitoVert; ++y) {
                elencoPunti = Arrays.copyOf(elencoPunti, elencoPunti.length + 1);
                elencoPunti[cont] = new PuntiPista();
                elencoPunti[cont].x = x;
                elencoPunti[cont].y = y;
                ++cont;
            }
        }
    }

    /**
     * Grid coordinates in whole cells, not pixels.
     */
    class PuntiPista {
        double x;
        double y;
    }
}
