/*
 * Draws a 25 by 25 practice grid and checks one dragged move against the race rules. The
 * constructor sizes a square and builds the grid points. A press keeps the point under the finger
 * only if puntoDiPartenza accepts it. Each drag event picks the point under the finger again and
 * lets verificaDestinazione decide whether it is a legal end. A release after a legal drag shows
 * the Istruzioni1 arrow. onDraw draws a blue line for a legal move and a red line towards the
 * finger otherwise. Subclasses change speed, nuovaGara, the start test and the drawn exercise.
 */
package com.obnevel.paperrace;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/**
 * Tutorial board of step 1 on a 25 x 25 grid: the first move. A drag starts from a point of the
 * start line from (3,12) to (8,12) and, from speed 0, may end one square up.
 */
public class GaraIstruzioni1 extends View {

    Istruzioni1 istruzioni1;
    float dimxscreen, dimyscreen;
    Paint pennaBlu, pennaErrore, paintPartenza, paintGriglia;

    /**
     * These are indexes into elencoPunti, and -1 means no point. That covers no valid start
     * pressed, no grid point under the finger, or no legal end yet.
     */
    int idPuntoPartenza = -1;
    int idPuntoArrivo = -1;
    int idPuntoFinale = -1;
    int idPuntoCliccato;
    int speed;
    int nuovaSpeed;
    int quadCircuitoVert, quadCircuitoOriz;
    /**
     * When nuovaGara is true, the move is a race's first, and verificaDestinazione accepts it only
     * upwards. moveIniziato tells a drag apart from a plain tap.
     */
    Boolean nuovaGara = true, moveIniziato = false;

    PuntiPista[] elencoPunti;

    float latoQuadrato;
    private float tolleranzaClick;   // tolleranza cerchio cliccato
    float clickX = 0;
    float clickY = 0;

    public GaraIstruzioni1(Context context, Istruzioni1 istruzioni1) {
        super(context);
        this.istruzioni1 = istruzioni1;
        CreaPaint();
        dimxscreen = istruzioni1.dimxscreen;
        dimyscreen = istruzioni1.dimyscreen;
        quadCircuitoVert = 25;
        quadCircuitoOriz = 25;
        // The larger fit is used, so the squares fill the longer side. For example, a 1080 x 1920
        // screen gives max(43.2, 76.8) = 76.8 px, and the grid then runs past the shorter side.
        latoQuadrato = Math.max(dimxscreen / quadCircuitoVert, dimyscreen / quadCircuitoOriz);
        elencoPunti = new PuntiPista[0];
        DisegnaPuntiAutomaticamente();
    }

    public void CreaPaint() {
        pennaBlu = new Paint();
        pennaBlu.setColor(Color.BLUE);
        pennaBlu.setStrokeWidth(12);
        pennaErrore = new Paint();
        pennaErrore.setColor(Color.RED);
        pennaErrore.setStrokeWidth(6);
        paintPartenza = new Paint();
        paintPartenza.setColor(Color.GREEN);
        paintPartenza.setStrokeWidth(20);
        paintGriglia = new Paint();
        paintGriglia.setColor(Color.GRAY);
        paintGriglia.setStrokeWidth(2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                clickX = event.getX();
                clickY = event.getY();
                moveIniziato = false;
                idPuntoPartenza = -1;
                // A click can be within half a square of at most one grid point, because
                // neighbouring points are a whole square apart. Between points the result is -1,
                // and no start is taken.
                idPuntoCliccato = calcolaDistanzaClickPunto(clickX, clickY);
                if (idPuntoCliccato > -1 && puntoDiPartenza(idPuntoCliccato)) {
                    idPuntoPartenza = idPuntoCliccato;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                clickX = event.getX();
                clickY = event.getY();
                moveIniziato = true;
                // Both are reset on every drag event, so the line drawn depends only on the
                // finger's latest position.
                idPuntoArrivo = -1;
                idPuntoFinale = -1;
                if (idPuntoPartenza > -1) {
                    idPuntoArrivo = calcolaDistanzaClickPunto(clickX, clickY);
                    if (idPuntoArrivo > -1) {
                        verificaDestinazione(idPuntoArrivo);
                    }
                }
                invalidate();
                break;
            }

            case MotionEvent.ACTION_UP: {
                // A press and release with no drag never counts, even over a legal point, because
                // only ACTION_MOVE sets moveIniziato.
                if (idPuntoFinale > -1 && moveIniziato) {
                    istruzioni1.freccia.setVisibility(View.VISIBLE);
                } else {
                    idPuntoPartenza = -1;
                }
                invalidate();
                break;
            }
        }
        return true;
    }

    // the point lies strictly inside the start line
    boolean puntoDiPartenza(int idPunto) {
        // So (4,12) to (7,12) qualify, while the drawn ends (3,12) and (8,12) do not. The double
        // coordinates hold exact integers, so == compares them reliably.
        return elencoPunti[idPunto].y == 12 && elencoPunti[idPunto].x > 3 && elencoPunti[idPunto].x < 8;
    }

    /**
     * The move's length may differ from speed by at most 1; the first move of a race goes up.
     */
    void verificaDestinazione(int idPunto) {
        // The length is the larger of the horizontal and vertical distance, so a diagonal step
        // counts as one. From (5,12) to (6,11) the length is max(1,1) = 1.
        nuovaSpeed = (int) Math.max(Math.abs(elencoPunti[idPunto].x - elencoPunti[idPuntoPartenza].x), Math.abs(elencoPunti[idPunto].y - elencoPunti[idPuntoPartenza].y));
        idPuntoFinale = -1;
        // From speed 3 the lengths 2, 3 and 4 pass. From speed 0 the lengths 0 and 1 match, but on
        // a new race length 0 is not upwards, so only a one-square move remains.
        if (nuovaSpeed - 1 == speed || nuovaSpeed == speed || nuovaSpeed + 1 == speed) {
            if (!nuovaGara || elencoPunti[idPunto].y < elencoPunti[idPuntoPartenza].y) {
                idPuntoFinale = idPunto;
            }
        }
    }

    // what the step shows before the player's move: here the start line
    void disegnaEsercizio(Canvas canvas) {
        canvas.drawLine(3 * latoQuadrato, 12 * latoQuadrato, 8 * latoQuadrato, 12 * latoQuadrato, paintPartenza);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int x = 1; x < quadCircuitoOriz; ++x) {
            canvas.drawLine(x * latoQuadrato, 0, x * latoQuadrato, quadCircuitoVert * latoQuadrato, paintGriglia);
        }
        for (int y = 1; y < quadCircuitoVert; ++y) {
            canvas.drawLine(0, y * latoQuadrato, quadCircuitoOriz * latoQuadrato, y * latoQuadrato, paintGriglia);
        }
        disegnaEsercizio(canvas);
        if (idPuntoPartenza > -1) {
            if (idPuntoFinale > -1) {
                canvas.drawLine((float) elencoPunti[idPuntoPartenza].x * latoQuadrato, (float) elencoPunti[idPuntoPartenza].y * latoQuadrato, (float) elencoPunti[idPuntoFinale].x * latoQuadrato, (float) elencoPunti[idPuntoFinale].y * latoQuadrato, pennaBlu);
            } else {
                canvas.drawLine((float) elencoPunti[idPuntoPartenza].x * latoQuadrato, (float) elencoPunti[idPuntoPartenza].y * latoQuadrato, clickX, clickY, pennaErrore);
            }
        }
    }

    public int calcolaDistanzaClickPunto(float x, float y) {
        tolleranzaClick = (float) (latoQuadrato / 2.);
        double d;
        int contPunto = -1;
        // Every touch event scans all 625 points. The last point inside the tolerance wins, and
        // given the spacing it is the only one.
        for (int contp = 0; contp < elencoPunti.length; ++contp) {
            d = Math.sqrt((x - elencoPunti[contp].x * latoQuadrato) * (x - elencoPunti[contp].x * latoQuadrato) + (y - elencoPunti[contp].y * latoQuadrato) * (y - elencoPunti[contp].y * latoQuadrato));
            if ((float) d < tolleranzaClick) {
                contPunto = contp;
            }
        }
        return contPunto;
    }

    /**
     * Builds 625 points. Index i has x = i / 25 and y = i % 25.
     */
    public void DisegnaPuntiAutomaticamente() {
        int cont = 0;
        for (int x = 0; x < quadCircuitoOriz; ++x) {
            for (int y = 0; y < quadCircuitoVert; ++y) {
                // The array grows by one element per point, so point (x,y) lands at index x*25 +
                // y. For example, (5,11) is index 136.
                elencoPunti = Arrays.copyOf(elencoPunti, elencoPunti.length + 1);
                elencoPunti[cont] = new PuntiPista();
                elencoPunti[cont].x = x;
                elencoPunti[cont].y = y;
                ++cont;
            }
        }
    }

    /**
     * Grid coordinates are counted in squares, not pixels, and drawing multiplies them by
     * latoQuadrato.
     */
    class PuntiPista {
        double x;
        double y;
    }
}
