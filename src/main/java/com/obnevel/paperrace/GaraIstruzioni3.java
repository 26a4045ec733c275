/*
 * Draws a 25 by 25 grid with a shaded polygon, a fixed blue segment from grid point (2, 8) to (5,
 * 6) and a marker on (5, 6), and lets the user drag a new move out of (5, 6). A touch-down near
 * that point records it as the start. Each move event snaps the finger to the nearest grid point
 * and asks verificaDestinazione whether the jump keeps the speed within one of speed and turns by
 * at most 90 degrees. onDraw reads the indices idPuntoPartenza, idPuntoArrivo and idPuntoFinale to
 * draw either an accepted blue line with highlighted grid lines or a red line to the finger. A
 * valid release shows the arrow view held by istruzioni1.
 */
package com.obnevel.paperrace;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

public class GaraIstruzioni3 extends View {

    /**
     * giaVibrato is 1 once haptic feedback has fired for the grid point stored in
     * idPuntoVecchioPerVibrazione, so holding a finger on one valid point vibrates only once.
     */
    int idPuntoVecchioPerVibrazione, giaVibrato;
    Istruzioni1 istruzioni1;
    float dimxscreen, dimyscreen;
    Paint paintCircuito, pennaBlu, pennaErrore, paintPartenza, paintGriglia, paintGrigliaEvidenziata, paintTesto;
    Paint fillBianco, fillVerde;

    /**
     * Indices into elencoPunti, with -1 meaning no point; idPuntoFinale is set only when the
     * dragged-to point passes verificaDestinazione.
     */
    int idPuntoPartenza = -1;
    int idPuntoArrivo = -1;
    int idPuntoFinale;
    int idPuntoCliccato;
    /**
     * Assigned false on every touch-down and true once a move lands on a valid destination; onDraw
     * reads it only after a touch-down has set idPuntoPartenza, so it is assigned by then.
     */
    Boolean evidenziaGriglia;
    int idPuntoPrecedente;
    /**
     * Speed in cells; a move passes when its larger axis span is within one of it, so with speed
     * 3, spans of 2, 3 or 4 cells pass.
     */
    int speed;
    int nuovaSpeed;
    Path interno, esterno;
    int quadCircuitoVert, quadCircuitoOriz;

    PuntiPista[] elencoPunti;

    int type;
    int angolo;
    int idCircuito, contatTurni, cont;
    float m, q;
    float inizioX, inizioY;
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Pan offset and zoom applied by onDraw; calcolaDistanzaClickPunto applies the same values so
     * touches map onto the drawn points.
     */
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
    private int mActivePointerId = INVALID_POINTER_ID;
    private static final int INVALID_POINTER_ID = -1;
    int xStart1, yStart1, xStart2, yStart2;
    int scaricatoPartenza, scaricatoInterno, scaricatoEsterno;




    public GaraIstruzioni3(Context context, Istruzioni1 istruzioni1) {
        super(context);
        speed = 3;
        this.istruzioni1 = istruzioni1;
        giaVibrato = 0;
        CreaPaint();
        dimxscreen = istruzioni1.dimxscreen;
        dimyscreen = istruzioni1.dimyscreen;
        quadCircuitoVert = 25;
        quadCircuitoOriz = 25;
        // Cells are sized from the larger screen dimension, so the 25-cell grid fills it. For
        // example, 1080 by 2160 gives max(43.2, 86.4) = 86.4 pixels per cell, and the grid then
        // runs past the narrower side.
        latoQuadrato = Math.max(dimxscreen / quadCircuitoVert, dimyscreen / quadCircuitoOriz);
        elencoPunti = new PuntiPista[0];
        // Must run before any touch is handled, because the hit test and verificaDestinazione
        // index into elencoPunti.
        DisegnaPuntiAutomaticamente();
        interno = new Path();
        esterno = new Path();

    }

    public void CreaPaint() {
        fillBianco = new Paint();
        fillBianco.setStyle(Paint.Style.FILL);
        fillBianco.setColor(Color.parseColor("#ffffff"));
        fillBianco.setAntiAlias(true);
        fillBianco.setDither(true);
        fillBianco.setPathEffect(new CornerPathEffect(20));
        fillVerde = new Paint();
        fillVerde.setStyle(Paint.Style.FILL);
        fillVerde.setColor(Color.parseColor("#6058ed5a"));
        fillVerde.setAntiAlias(true);
        fillVerde.setDither(true);
        fillVerde.setPathEffect(new CornerPathEffect(20));
        paintCircuito = new Paint();
        paintCircuito.setColor(Color.RED);
        paintCircuito.setStrokeWidth(10);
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
        paintGrigliaEvidenziata = new Paint();
        paintGrigliaEvidenziata.setColor(Color.GRAY);
        paintGrigliaEvidenziata.setStrokeWidth(8);
        paintTesto = new Paint();
        paintTesto.setTextSize(60);
        paintTesto.setColor(Color.GRAY);
    }


    /**
     * Handles one drag at a time. Down picks the start, each move re-checks the destination and
     * redraws, and up either accepts the move or clears it. It always consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float y = event.getY();
                clickX = x;
                clickY = y;
                evidenziaGriglia = false;
                scorrimentoAbilitato = true;
                moveIniziato = false;
                idPuntoPartenza = -1;
                // Only grid point (5, 6), the end of the drawn blue segment, can start a drag. A
                // touch anywhere else leaves idPuntoPartenza at -1, so later move events only
                // redraw.
                idPuntoCliccato = calcolaDistanzaClickPunto(x, y);
                if (idPuntoCliccato > -1) {
                    if (elencoPunti[idPuntoCliccato].x == 5 && elencoPunti[idPuntoCliccato].y == 6) {
                        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                        idPuntoPartenza = idPuntoCliccato;
                    }
                }
                mLastTouchX = x;
                mLastTouchY = y;
                // Remembers the first pointer so that ACTION_MOVE keeps following the same finger
                // in a multi-touch gesture.
                mActivePointerId = event.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Find the index of the active pointer and fetch its position
                final int pointerIndex = event.findPointerIndex(mActivePointerId);
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);
                clickX = x;
                clickY = y;
                moveIniziato = true;
                // Both are cleared on every move so that a destination from an earlier finger
                // position is not drawn or accepted after the finger leaves it.
                idPuntoArrivo = -1;
                idPuntoFinale = -1;
                if (idPuntoPartenza > -1) {
                    idPuntoArrivo = calcolaDistanzaClickPunto(x, y);
                    if (idPuntoArrivo > -1) {
                        // Reaching a different grid point rearms the haptic pulse; leaving every
                        // point or landing on an invalid one also rearms it.
                        if (idPuntoVecchioPerVibrazione != idPuntoArrivo) {
                            giaVibrato = 0;
                        }
                        verificaDestinazione(idPuntoArrivo);
                        if (idPuntoFinale > -1) {
                            evidenziaGriglia = true;
                            if (giaVibrato == 0) {
                                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                                giaVibrato = 1;
                                idPuntoVecchioPerVibrazione = idPuntoArrivo;
                            }
                        } else {
                            giaVibrato = 0;
                        }
                    } else {
                        giaVibrato = 0;
                    }
                }

                invalidate();

                // Remember this touch position for the next move event
                mLastTouchX = x;
                mLastTouchY = y;

                break;
            }

            case MotionEvent.ACTION_UP: {
                // moveIniziato stops a plain tap from reusing an idPuntoFinale left over from an
                // earlier gesture, since only ACTION_MOVE clears that field.
                if (idPuntoFinale > -1 && moveIniziato) {
                    // Stores the accepted start in idPuntoPrecedente, which verificaDestinazione
                    // passes to calcolaAngolo.
                    idPuntoPrecedente = idPuntoPartenza;
                    istruzioni1.freccia.setVisibility(View.VISIBLE);
                    invalidate();
                } else {
                    // A release without a valid move drops the start, so onDraw stops drawing the
                    // drag line.
                    idPuntoPartenza = -1;
                    invalidate();
                }
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Extracts the index of the pointer that went up from the packed action value.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mLastTouchX = event.getX(newPointerIndex);
                    mLastTouchY = event.getY(newPointerIndex);
                    mActivePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        return true;
    }

    /**
     * Accepts the move from idPuntoPartenza to the given point only when both the distance check
     * and the angle check pass. The result goes into the field idPuntoFinale, which the parameter
     * shadows.
     */
    private void verificaDestinazione(int idPuntoFinale) {
        int verificaDistanza, verificaAngolo;
        verificaDistanza = 0;
        verificaAngolo = 0;
        // At speed 0 the angle check is waived.
        if (speed == 0) {
            verificaAngolo = 1;
        }
        // The new speed is the larger of |dx| and |dy|. From (5, 6) to (8, 4) that is max(3, 2) =
        // 3.
        nuovaSpeed = Math.max((int) Math.max(elencoPunti[idPuntoFinale].x - elencoPunti[idPuntoPartenza].x, elencoPunti[idPuntoPartenza].x - elencoPunti[idPuntoFinale].x), (int) Math.max(elencoPunti[idPuntoFinale].y - elencoPunti[idPuntoPartenza].y, elencoPunti[idPuntoPartenza].y - elencoPunti[idPuntoFinale].y));
        // The speed may change by at most one per move.
        if ((nuovaSpeed - 1 == speed || nuovaSpeed == speed || nuovaSpeed + 1 == speed)) {
            verificaDistanza = 1;
        }
        // A value of 90 or more means the path bends by at most 90 degrees away from straight on.
        if (calcolaAngolo(idPuntoPrecedente, idPuntoPartenza, idPuntoFinale) >= 90) {
            verificaAngolo = 1;
        }
        this.idPuntoFinale = -1; // resetto perche' solo ARRIVO puo' essere andato in ACTION_MOVE
        if (verificaDistanza == 1 && verificaAngolo == 1) {
            this.idPuntoFinale = idPuntoFinale;
        }
        invalidate();
    }

    // the incoming direction is measured from the fixed point (2, 8)
    private float calcolaAngolo(int idPuntoPartenzaPrecedente, int idPuntoPartenza, int idPuntoFinale) {
        // A is the incoming vector from (2, 8) to the start, and B is the outgoing vector from the
        // start to the destination.
        float angolo = 0;
        float xA, yA;
        float xB, yB;
        xA = (float) (elencoPunti[idPuntoPartenza].x - 2);
        yA = (float) (elencoPunti[idPuntoPartenza].y - 8);
        xB = (float) (elencoPunti[idPuntoFinale].x - elencoPunti[idPuntoPartenza].x);
        yB = (float) (elencoPunti[idPuntoFinale].y - elencoPunti[idPuntoPartenza].y);
        // The result is 180 minus the angle between A and B, so going straight on gives 180. From
        // (5, 6), A = (3, -2). To (8, 4), B = (3, -2), the cosine is 1 and the result is 180. To
        // (5, 9), B = (0, 3), the cosine is -6 / (3.606 * 3) ≈ -0.555 and the result is ≈ 56.3,
        // which fails. If the destination equals the start, |B| is 0, giving NaN, and the
        // comparison is false.
        angolo = (float) (180 - Math.acos((xA * xB + yA * yB) / ((float) Math.sqrt(xA * xA + yA * yA) * (float) Math.sqrt(xB * xB + yB * yB))) / Math.PI * 180);
        // Kept so onDraw can print the latest angle, including the angle for a rejected
        // destination.
        this.angolo = (int) angolo;
        return angolo;
    }

    /**
     * Everything is drawn in grid units times latoQuadrato inside a translate and scale, so
     * panning and zooming move the grid and the drag lines together.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        canvas.translate(mPosX, mPosY);
        canvas.scale(mScaleFactor, mScaleFactor);

        // Vertices are given in cell units and multiplied by latoQuadrato, so the polygon scales
        // with the grid.
        esterno.reset();
        esterno.moveTo(3.5f * latoQuadrato, 4.5f * latoQuadrato);
        esterno.lineTo(2 * latoQuadrato, 1.5f * latoQuadrato);
        esterno.lineTo(9.5f * latoQuadrato, 1.5f * latoQuadrato);
        esterno.lineTo(9.5f * latoQuadrato, 10.5f * latoQuadrato);
        esterno.lineTo(7.5f * latoQuadrato, 10.5f * latoQuadrato);
        esterno.lineTo(6 * latoQuadrato, 7.5f * latoQuadrato);
        esterno.lineTo(6.5f * latoQuadrato, 7.5f * latoQuadrato);
        esterno.lineTo(6.5f * latoQuadrato, 4.5f * latoQuadrato);
        esterno.close();
        canvas.drawPath(esterno, fillVerde);

        for (int x = 1; x < quadCircuitoOriz; ++x) {
            canvas.drawLine(x * latoQuadrato, 0, x * latoQuadrato, quadCircuitoVert * latoQuadrato, paintGriglia);
        }
        for (int y = 1; y < quadCircuitoVert; ++y) {
            canvas.drawLine(0, y * latoQuadrato, quadCircuitoOriz * latoQuadrato, y * latoQuadrato, paintGriglia);
        }
        // This fixed segment is the incoming move from (2, 8) to (5, 6) that calcolaAngolo
        // measures against, and the red circle marks the only point where a drag can start.
        canvas.drawLine(2 * latoQuadrato, 8 * latoQuadrato, 5 * latoQuadrato, 6 * latoQuadrato, pennaBlu);
        canvas.drawCircle(5 * latoQuadrato, 6 * latoQuadrato, 10, pennaErrore);


        if (idPuntoPartenza > -1) {
            if (idPuntoFinale > -1) {
                // idPuntoArrivo equals idPuntoFinale here, because verificaDestinazione sets the
                // latter only to the former.
                canvas.drawLine((float) elencoPunti[idPuntoPartenza].x * latoQuadrato, (float) elencoPunti[idPuntoPartenza].y * latoQuadrato, (float) elencoPunti[idPuntoArrivo].x * latoQuadrato, (float) elencoPunti[idPuntoArrivo].y * latoQuadrato, pennaBlu);
                if (evidenziaGriglia == true) {
                    canvas.drawLine((float) elencoPunti[idPuntoArrivo].x * latoQuadrato, 0, (float) elencoPunti[idPuntoArrivo].x * latoQuadrato, quadCircuitoVert * latoQuadrato, paintGrigliaEvidenziata);
                    canvas.drawLine(0, (float) elencoPunti[idPuntoArrivo].y * latoQuadrato, quadCircuitoOriz * latoQuadrato, (float) elencoPunti[idPuntoArrivo].y * latoQuadrato, paintGrigliaEvidenziata);
                }
            } else {
                // Without a valid destination, a red line follows the finger. The touch point is
                // converted back to canvas units by undoing the translate and scale.
                canvas.drawLine((float) elencoPunti[idPuntoPartenza].x * latoQuadrato, (float) elencoPunti[idPuntoPartenza].y * latoQuadrato, (clickX - mPosX) / mScaleFactor, (clickY - mPosY) / mScaleFactor, pennaErrore);
            }
            canvas.drawText("Angle: " + angolo + " degrees", clickX, clickY - 10, paintTesto);
        }
        canvas.restore();

    }

    /**
     * Returns the index of the grid point under a screen touch, or -1 when the touch falls between
     * points.
     */
    public int calcolaDistanzaClickPunto(float x, float y) {
        // The radius is half a scaled cell, so the circles around neighbouring points, one cell
        // apart, cannot overlap, and at most one index can match.
        tolleranzaClick = (float) (latoQuadrato / 2. * mScaleFactor);
        double d;
        int contPunto = -1;
        for (int contp = 0; contp < elencoPunti.length; ++contp) {
            // Each point is mapped to screen space as cell * latoQuadrato * mScaleFactor + offset,
            // which is the same transform onDraw applies.
            d = Math.sqrt((x - elencoPunti[contp].x * latoQuadrato * mScaleFactor - mPosX) * (x - elencoPunti[contp].x * latoQuadrato * mScaleFactor - mPosX) + (y - elencoPunti[contp].y * latoQuadrato * mScaleFactor - mPosY) * (y - elencoPunti[contp].y * latoQuadrato * mScaleFactor - mPosY));
            if ((float) d < tolleranzaClick) {
                contPunto = contp;
            }
        }
        return contPunto;
    }

    /**
     * Grows the array one slot per point, giving 625 entries. y varies fastest, so grid point (x,
     * y) sits at index x * 25 + y; for example, (5, 6) is at 131.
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
