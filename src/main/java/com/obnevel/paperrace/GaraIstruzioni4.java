/*
 * Draws a racing circuit on a 25 by 25 grid and lets the player plot a race by dragging from point
 * to point. The constructor starts three background downloads whose JSON fills the inner boundary,
 * outer boundary and start line; when a start-line response arrives, the grid of selectable points
 * is generated. On touch-down a move may start on the start line for the first move, or near the
 * path's last point afterwards. Each drag event asks verificaDestinazione whether the hovered
 * point is legal, and lifting the finger appends a legal point, updates speed and turn count and
 * checks the finish. Drawing and hit testing share latoQuadrato, mScaleFactor, mPosX and mPosY, so
 * grid points map to the same screen positions in both.
 */
package com.obnevel.paperrace;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All game state lives in fields shared by touch handling, validation and drawing, and all of them
 * are read and written on the UI thread, including in the onPostExecute callbacks that fill the
 * point arrays.
 */
public class GaraIstruzioni4 extends View {

    /**
     * Supplies the screen size used for the square size, and the freccia view that is made visible
     * once the finish is crossed.
     */
    Istruzioni1 istruzioni1;
    float dimxscreen;
    float dimyscreen;
    int idCircuito;
    /**
     * Grid size in squares, used for the grid lines, the generated points and latoQuadrato.
     */
    int quadCircuitoVert;
    int quadCircuitoOriz;

    /**
     * Cumulative pinch zoom, clamped to 0.1–10 by ScaleListener; it multiplies grid positions both
     * in onDraw and in the hit tests, so the two stay aligned.
     */
    private float mScaleFactor = 1.f;
    private float scalePointX;
    private float scalePointY;
    private  ScaleGestureDetector mScaleDetector;

    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Pan offset in screen pixels, added after scaling: grid point (gx, gy) appears at
     * gx*latoQuadrato*mScaleFactor + mPosX, gy*latoQuadrato*mScaleFactor + mPosY.
     */
    private float mPosX;
    private float mPosY;

    /**
     * Pointer whose positions drive ACTION_MOVE; reset to INVALID_POINTER_ID after up or cancel.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    Paint paintCircuito;
    Paint pennaBlu;
    Paint pennaErrore;
    Paint paintPartenza;
    Paint paintGriglia;
    Paint paintGrigliaEvidenziata;
    Paint paintTesto;
    /**
     * Recomputed on every hit test as half a square at the current zoom.
     */
    private float tolleranzaClick;
    /**
     * Side of one grid square in unscaled pixels; grid coordinates are multiplied by it before the
     * canvas transform is applied.
     */
    private float latoQuadrato;
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Set to 1 by verificaTraguardo when an accepted move crosses the start line toward smaller y;
     * it switches the on-screen text to the arrival message.
     */
    int traguardo = 0;

    /**
     * Closed polylines of the inner and outer boundary and the start line, in grid units, filled
     * by DisegnaCircuito.
     */
    PuntiPista[] circuitoInterno;
    PuntiPista[] circuitoEsterno;
    PuntiPista[] lineaPartenza;
    /**
     * Selectable grid points; the touch code and every validator refer to points by their index in
     * this array.
     */
    PuntiPista[] elencoPunti;
    /**
     * Accepted path in grid units; slot 0 stays null until the first accepted move writes the
     * start point, and each later move appends one entry.
     */
    PuntiPista[] percorsoGara;
    /**
     * Index hovered during the current drag, or -1.
     */
    int idPuntoArrivo = -1;
    /**
     * Index where the current drag begins, or -1 when the touch did not land on an allowed
     * starting point.
     */
    int idPuntoPartenza = -1;
    /**
     * Start index of the last accepted move, used as the first vertex of the turn-angle check.
     */
    int idPuntoPrecedente;
    /**
     * speed is the committed speed; nuovaSpeed is what the hovered move would give, copied into
     * speed on ACTION_UP.
     */
    int speed;
    int angolo;
    int nuovaSpeed;
    /**
     * Index of the hovered point if verificaDestinazione accepts it, otherwise -1; ACTION_UP
     * commits a move only when it is set.
     */
    int idPuntoFinale;
    /**
     * Set to 1 when the matching download has been parsed; onDraw draws the boundaries only when
     * all three are 1.
     */
    int scaricatoInterno;
    int scaricatoEsterno;
    int scaricatoPartenza;
    /**
     * Endpoints of the start line: xStart1/yStart1 come from the first entry of the start-line
     * response and xStart2/yStart2 from its last.
     */
    int xStart1;
    int xStart2;
    int yStart1;
    int yStart2;
    int type;
    /**
     * 1 while the finger stays on a valid destination, so the haptic pulse fires once per arrival
     * instead of on every move event.
     */
    int giaVibrato;
    float clickX = 0;
    float clickY = 0;
    /**
     * Slope and intercept of the start line, recomputed at each touch-down during a new race.
     */
    float pendenza;
    float intercetta;
    int idPuntoCliccato;
    /**
     * A drag pans the view only while this is true; it is cleared at each touch-down.
     */
    Boolean scorrimentoAbilitato = false;
    /**
     * evidenziaGriglia highlights the row and column of a valid destination; nuovaGara stays true
     * until the first move is accepted; moveIniziato records that a drag happened since
     * touch-down.
     */
    Boolean evidenziaGriglia;
    Boolean nuovaGara = true;
    Boolean moveIniziato = false;
    int cont = 0;
    /**
     * Number of accepted moves, shown as the race time.
     */
    int contatTurni = 0;

    float inizioX;
    float inizioY;

    /**
     * Takes the screen size from istruzioni1 and starts the three circuit downloads; elencoPunti
     * stays empty until the start-line response is parsed, so touches before then find no point.
     */
    public GaraIstruzioni4(Context context, Istruzioni1 istruzioni1) {
        super(context);
        this.istruzioni1 = istruzioni1;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        CreaPaint();


        dimxscreen = istruzioni1.dimxscreen; //personalizzabile
        dimyscreen = istruzioni1.dimyscreen; //personalizzabile
        idCircuito = 0;
        quadCircuitoVert = 25;
        quadCircuitoOriz = 25;
        // The larger of the two per-square sizes, so the grid fills the screen in both directions
        // and overflows the shorter one. Example: 1080 by 1920 pixels gives max(43.2, 76.8) =
        // 76.8, making the grid 1920 pixels wide.
        latoQuadrato = Math.max(dimxscreen / quadCircuitoOriz, dimyscreen / quadCircuitoVert);

        circuitoInterno = new PuntiPista[0];
        circuitoEsterno = new PuntiPista[0];
        lineaPartenza = new PuntiPista[0];
        elencoPunti = new PuntiPista[0];
        // One empty slot reserved for the start point, so the first accepted move makes the array
        // two long.
        percorsoGara = new PuntiPista[1]; //ha solo il primo punto

        // Requests with type 0, 1 and 2 ask for inner boundary, outer boundary and start line.
        // They run independently and may finish in any order; each onPostExecute picks the array
        // to fill from the tipoSegmento of its entries, not from this field.
        type = 0;
        String stringaScarica = "https://game-server.example/paperrace/disegnaCircuito.asp?pwd=PASSWORD_PLACEHOLDER&type=" + type + "&idCircuit=" + idCircuito;
        new DisegnaCircuito().execute(stringaScarica);
        type = 1;
        stringaScarica = "https://game-server.example/paperrace/disegnaCircuito.asp?pwd=PASSWORD_PLACEHOLDER&type=" + type + "&idCircuit=" + idCircuito;
        new DisegnaCircuito().execute(stringaScarica);
        type = 2;
        stringaScarica = "https://game-server.example/paperrace/disegnaCircuito.asp?pwd=PASSWORD_PLACEHOLDER&type=" + type + "&idCircuit=" + idCircuito;
        new DisegnaCircuito().execute(stringaScarica);

    }


    /**
     * Creates the paints read by onDraw; the constructor calls it before any drawing. Red is
     * shared by the boundaries and invalid-move lines, blue by the path and texts, green by the
     * start line.
     */
    public void CreaPaint(){
        paintCircuito = new Paint();
        paintCircuito.setColor(Color.RED);
        paintCircuito.setStrokeWidth(10);

        pennaBlu = new Paint();
        pennaBlu.setColor(Color.BLUE);
        pennaBlu.setStrokeWidth(12);
        pennaBlu.setTextSize(45);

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
        paintGrigliaEvidenziata.setStrokeWidth(4);

        paintTesto = new Paint();
        paintTesto.setTextSize(30);
        paintTesto.setColor(Color.GRAY);
    }

    /**
     * Down chooses where a move may start, move evaluates the point under the finger and pans, up
     * commits a valid move. Returning true keeps the view receiving the rest of each gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int pointerIndex;

        // Masking drops the pointer index bits so ACTION_POINTER_UP is recognised for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float y = event.getY();
                clickX = x;
                clickY = y;
                // Clear per-gesture state so a destination, highlight or start point from the
                // previous gesture is neither drawn nor committed.
                evidenziaGriglia = false;
                scorrimentoAbilitato = false;
                moveIniziato = false;
                idPuntoPartenza = -1;

                // Grid index under the finger, or -1; without a hit no move can start.
                idPuntoCliccato = calcolaDistanzaClickPunto(x, y);
                if (idPuntoCliccato > -1) {
                    // Before the first accepted move the drag must start on the start line, and
                    // speed and angle start from zero.
                    if (nuovaGara) {
                        speed = 0;
                        angolo = 0;
                        // With a vertical start line a point qualifies when it shares the line's x
                        // and its y lies strictly between the endpoints, so the endpoints
                        // themselves cannot be chosen.
                        if (xStart1 == xStart2) { //partenza dritta
                            if ((elencoPunti[idPuntoCliccato].x == xStart1) && ((((elencoPunti[idPuntoCliccato].y < yStart1) && (elencoPunti[idPuntoCliccato].y > yStart2)) || ((elencoPunti[idPuntoCliccato].y > yStart1) && (elencoPunti[idPuntoCliccato].y < yStart2))))) { //cliccato punto sulla partenza
                                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                                idPuntoPartenza = idPuntoCliccato;
                                scorrimentoAbilitato = false;
                            }
                        } else {
                            // For any other start line the point must satisfy y = pendenza*x +
                            // intercetta exactly and lie strictly between the endpoints in x.
                            // Example: line (2,10)-(6,10) gives pendenza 0 and intercetta
                            // (10*6-10*2)/4 = 10, so (4,10) qualifies and (2,10) does not.
                            pendenza = (float) (yStart2 - yStart1) / (xStart2 - xStart1);
                            intercetta = (float) (yStart1 * xStart2 - yStart2 * xStart1) / (xStart2 - xStart1);
                            if (((elencoPunti[idPuntoCliccato].y == pendenza * elencoPunti[idPuntoCliccato].x + intercetta) // la retta passa per il punto di controllo
                                    && (((elencoPunti[idPuntoCliccato].x < xStart1) && (elencoPunti[idPuntoCliccato].x > xStart2)) || ((elencoPunti[idPuntoCliccato].x > xStart1) && (elencoPunti[idPuntoCliccato].x < xStart2))))) { //cliccato punto sulla partenza
                                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                                idPuntoPartenza = idPuntoCliccato;
                                scorrimentoAbilitato = false;
                            }
                        }
                    } else {
                        // Later in the race a move may start only near the path's last point: the
                        // touch must be within 2*latoQuadrato pixels of that point's screen
                        // position, a radius that does not change with zoom, and must also have
                        // hit some grid point above.
                        if ((float) Math.sqrt((x - latoQuadrato * percorsoGara[percorsoGara.length-1].x*mScaleFactor - mPosX) * (x - latoQuadrato * percorsoGara[percorsoGara.length-1].x*mScaleFactor - mPosX) + (y - latoQuadrato * percorsoGara[percorsoGara.length-1].y*mScaleFactor - mPosY) * (y - latoQuadrato * percorsoGara[percorsoGara.length-1].y*mScaleFactor - mPosY)) < latoQuadrato*2) { //cliccato vicino all'ultimo punto del percorso
                            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                            scorrimentoAbilitato = false;
                            // Maps the last path point back to its grid index; on the generated
                            // grid exactly one index matches.
                            for (int i = 0; i < elencoPunti.length; i++) {
                                if ((elencoPunti[i].x == percorsoGara[percorsoGara.length-1].x) && (elencoPunti[i].y == percorsoGara[percorsoGara.length-1].y)) {
                                    idPuntoPartenza = i;
                                }
                            }
                        }
                    }
                }


                // Remember where we started (for dragging)
                mLastTouchX = x;
                mLastTouchY = y;
                // Save the ID of this pointer (for dragging): ACTION_MOVE tracks it.
                mActivePointerId = event.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Index of the tracked finger in this event; it can differ from 0 once another
                // finger has lifted.
                pointerIndex = event.findPointerIndex(mActivePointerId);
                final float x = event.getX(pointerIndex); // Find the index of the active pointer and fetch its position
                final float y = event.getY(pointerIndex);
                clickX = x;
                clickY = y;

                // ACTION_UP commits only when this is set, so a tap without a drag adds nothing.
                moveIniziato = true;
                // Cleared on every move event so leaving a valid point withdraws it before
                // ACTION_UP.
                idPuntoArrivo = -1;
                idPuntoFinale = -1;
                if (idPuntoPartenza > -1) { //se ci connettiamo da un punto
                    idPuntoArrivo = calcolaDistanzaClickPunto(clickX, clickY); //valutiamo se al passaggio del mouse/dito vicino ad un altro punto e ne assegnamo l'id
                    if (idPuntoArrivo > -1) { //se c'è un altro punto vicino
                        // Sets idPuntoFinale to idPuntoArrivo when the move is legal, and updates
                        // nuovaSpeed either way.
                        verificaDestinazione(idPuntoArrivo);
                        if (idPuntoFinale > -1) { //se abbiamo trovato un punto d'arrivo valido
                            evidenziaGriglia = true;
                            // One haptic pulse per arrival on a valid point; giaVibrato is reset
                            // over an invalid or empty spot, so re-entering a valid point pulses
                            // again.
                            if (giaVibrato == 0) {
                                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                                giaVibrato = 1;
                            }
                        } else {
                            giaVibrato = 0;
                        }
                    } else {
                        giaVibrato = 0;
                    }
                }

                // Calculate the distance moved
                if (!mScaleDetector.isInProgress() && scorrimentoAbilitato) {
                    final float dx = x - mLastTouchX;
                    final float dy = y - mLastTouchY;

                    mPosX += dx;
                    mPosY += dy;
                }
                // Redraw on every move so the preview line follows the finger.
                invalidate();

                // Remember this touch position for the next move event. It is stored after use, so
                // the next dx and dy are measured from this event.
                mLastTouchX = x;
                mLastTouchY = y;
                break;
            }

            case MotionEvent.ACTION_UP: {
                // Commit only if a drag ended on a destination that the last move event accepted.
                if (idPuntoFinale > -1 && moveIniziato) {
                    if (nuovaGara) { //nuova gara. aggiungiamo il punto di partenza
                        // The first move also records its start point in the reserved slot 0.
                        percorsoGara[0] = new PuntiPista();
                        percorsoGara[0].x = elencoPunti[idPuntoPartenza].x;
                        percorsoGara[0].y = elencoPunti[idPuntoPartenza].y;

                    }
                    nuovaGara = false;
                    // Append the destination; the path grows by one entry per accepted move.
                    percorsoGara = Arrays.copyOf(percorsoGara, percorsoGara.length + 1);
                    percorsoGara[percorsoGara.length - 1] = new PuntiPista();
                    percorsoGara[percorsoGara.length - 1].x = elencoPunti[idPuntoFinale].x;
                    percorsoGara[percorsoGara.length - 1].y = elencoPunti[idPuntoFinale].y;


                    // The start of this move becomes the previous point for the next angle check,
                    // and this move's speed becomes the speed the next move is compared with.
                    idPuntoPrecedente = idPuntoPartenza;
                    speed = nuovaSpeed;
                    contatTurni++;

                    evidenziaGriglia = false;
                    // Checked on this move's segment alone; when it returns 1 the onDraw text
                    // changes and the freccia view is shown.
                    traguardo = verificaTraguardo(idPuntoPartenza, idPuntoFinale);
                    if (traguardo == 1) {
                        istruzioni1.freccia.setVisibility(View.VISIBLE);
                    }
                    invalidate();

                } else {
                    // A touch that did not end in a valid move leaves no start point, which also
                    // removes the preview line.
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


                // Extract the index of the lifted finger from the action bits.
                final int pointerIndexVecchio = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndexVecchio);
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndexVecchio == 0 ? 1 : 0;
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
     * Returns 1 when the move from partenza to arrivo crosses the start line toward smaller y, and
     * 0 otherwise. ACTION_UP calls it once per accepted move; it reads only the start-line fields
     * set by DisegnaCircuito.
     */
    public int verificaTraguardo(int partenza, int arrivo) {
        boolean tagliaTraguardo = false;
        // A vertical move counts if its x lies strictly between the line's endpoints and it goes
        // from y > yStart1 to y <= yStart1.
        if (elencoPunti[partenza].x == elencoPunti[arrivo].x) { // percorso verticale
            if (((elencoPunti[partenza].x < xStart1) && (elencoPunti[partenza].x > xStart2)) || ((elencoPunti[partenza].x > xStart1) && (elencoPunti[partenza].x < xStart2))) {
                if ((elencoPunti[partenza].y > yStart1) && (elencoPunti[arrivo].y <= yStart1)) { //taglia asse x del traguardo
                    tagliaTraguardo = true;
                }
            }
        } else {
            // Only yStart1 is used, so the line is taken as horizontal. Example: line
            // (2,10)-(6,10) and move (4,12) to (5,9): slope (9-12)/(5-4) = -3, intercept
            // (12*5-4*9)/1 = 24, crossing x = (10-24)/-3 ≈ 4.67, which lies between 2 and 6, so
            // the finish is crossed.
            if ((elencoPunti[partenza].y > yStart1) && (elencoPunti[arrivo].y <= yStart1)) { // tagliamo la linea
                float pendenzaPercorso = (float) ((elencoPunti[arrivo].y - elencoPunti[partenza].y) / (elencoPunti[arrivo].x - elencoPunti[partenza].x));
                float interceptPercorso = (float) ((elencoPunti[partenza].y * elencoPunti[arrivo].x - elencoPunti[partenza].x * elencoPunti[arrivo].y) / (elencoPunti[arrivo].x - elencoPunti[partenza].x));
                float intersezioneFloat = (yStart1 - interceptPercorso) / pendenzaPercorso;
                if (((intersezioneFloat < xStart1) && (intersezioneFloat > xStart2)) || ((intersezioneFloat > xStart1) && (intersezioneFloat < xStart2))) {// taglia davvero in senso orizzontale
                    tagliaTraguardo = true;
                }
            }
        }
        if (tagliaTraguardo) {
            return 1;
        } else {
            return 0;
        }
    }


    /**
     * Judges the move from idPuntoPartenza to the hovered point and stores the answer in
     * idPuntoFinale, also leaving the move's speed in nuovaSpeed for display and for ACTION_UP.
     * Four checks must all pass: speed change, turn angle, no boundary crossing and no wrong-way
     * start-line crossing.
     */
    private void verificaDestinazione(int idPuntoArrivo) {
        int angoloOk;
        int velocitaOk = 0;
        int interno = 0;
        int lineaOk;

        boolean fermo = false;
        // Zero speed means the car is stopped, so any direction passes the angle check.
        if (speed == 0) {fermo = true;}

        double incX = (elencoPunti[idPuntoArrivo].x - elencoPunti[idPuntoPartenza].x);
        double decX = (elencoPunti[idPuntoPartenza].x - elencoPunti[idPuntoArrivo].x);
        double incY = (elencoPunti[idPuntoArrivo].y - elencoPunti[idPuntoPartenza].y);
        double decY = (elencoPunti[idPuntoPartenza].y - elencoPunti[idPuntoArrivo].y);
        // The max of both signs gives the absolute difference on each axis, and nuovaSpeed is the
        // larger one: (4,12) to (5,9) gives 1 and 3, so 3.
        int deltaX = (int) Math.max(incX, decX);
        int deltaY = (int) Math.max(incY, decY);
        nuovaSpeed = Math.max(deltaX, deltaY);
        // The new speed may differ from the current one by at most 1: at speed 2, new speeds 1, 2
        // and 3 pass.
        if (nuovaSpeed - 1 == speed || nuovaSpeed == speed || nuovaSpeed + 1 == speed) {
            velocitaOk = 1;
        }

        // calcolaAngolo returns 180 for straight on and 90 for a right angle, so this allows turns
        // of up to 90 degrees.
        if (calcolaAngolo(idPuntoPrecedente, idPuntoPartenza, idPuntoArrivo) >= 90 || fermo) {
            angoloOk = 1;
        } else {
            angoloOk = 0;
        }

        interno = verificaInternoPista(idPuntoPartenza, idPuntoArrivo);

        lineaOk = controllaLineaDiPartenza(idPuntoPartenza, idPuntoArrivo);

        // Reset before deciding, so a rejected point leaves -1.
        idPuntoFinale = -1;

        if (nuovaGara) {
            // alla partenza ci si puo' muovere solo verso l'alto
            if (elencoPunti[idPuntoArrivo].y >= elencoPunti[idPuntoPartenza].y) {
                // This overrides the stopped-car exemption, so a sideways or downward first move
                // is rejected.
                angoloOk = 0;
            }
        }

        // The result is delivered through idPuntoFinale rather than a return value.
        if ((velocitaOk == 1)
                && (angoloOk == 1)
                && (interno == 1)
                && (lineaOk == 1)) {
            idPuntoFinale = idPuntoArrivo;
        }
        invalidate();
    }


    /**
     * Mirror of verificaTraguardo: it rejects moves crossing y = yStart1 toward larger y within
     * the line's x range, so the line can only be crossed in the finishing direction. Example:
     * with line (2,10)-(6,10), (4,9) to (4,11) returns 0, while (4,11) to (4,9) returns 1.
     */
    public int controllaLineaDiPartenza(int partenza, int arrivo) { // restituisce 1 se percorso valido, ossia se non ha intersezioni con la linea di partenza (escluso quella di partenza)
        if (elencoPunti[partenza].x == elencoPunti[arrivo].x) { // percorso verticale
            if (((elencoPunti[partenza].x < xStart1) && (elencoPunti[partenza].x > xStart2)) || ((elencoPunti[partenza].x > xStart1) && (elencoPunti[partenza].x < xStart2))) {
                if ((elencoPunti[partenza].y < yStart1) && (elencoPunti[arrivo].y >= yStart1)) {
                     return 0;
                }
            }
        } else {
            if ((elencoPunti[partenza].y < yStart1) && (elencoPunti[arrivo].y >= yStart1)) { // tagliamo la linea

                float pendenzaPercorso = (float) ((elencoPunti[arrivo].y - elencoPunti[partenza].y) / (elencoPunti[arrivo].x - elencoPunti[partenza].x));
                float interceptPercorso = (float) ((elencoPunti[partenza].y * elencoPunti[arrivo].x - elencoPunti[partenza].x * elencoPunti[arrivo].y) / (elencoPunti[arrivo].x - elencoPunti[partenza].x));
                float intersezioneFloat = (yStart1 - interceptPercorso) / pendenzaPercorso;
                if (((intersezioneFloat < xStart1) && (intersezioneFloat > xStart2)) || ((intersezioneFloat > xStart1) && (intersezioneFloat < xStart2))) {
                    return 0;
                }
            }
        }
        return 1;
    }


    /**
     * Translating then scaling puts a grid point at position*latoQuadrato*mScaleFactor plus the
     * pan offset, the same mapping the hit tests use. Drawing order puts the grid over the
     * boundaries and the path over the grid.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Save the current canvas state
        canvas.save();

        // Translate the coordinate system. This moves the canvas where the next draw will start.
        canvas.translate(mPosX, mPosY);
        // Scale the coordinate system. This scales the canvas starting from its point of origin
        canvas.scale(mScaleFactor, mScaleFactor);



        // Boundaries are drawn only when all three flags are set, since each block reads element 0
        // and the last element of its array.
        if ((scaricatoEsterno == 1) && (scaricatoInterno == 1) && (scaricatoPartenza == 1)) {
            //le spezzate sono state caricate
            for (int i = 0; i < (circuitoInterno.length - 1); i++) {
                canvas.drawLine((float) circuitoInterno[i].x * latoQuadrato, (float) circuitoInterno[i].y * latoQuadrato, (float) circuitoInterno[i + 1].x * latoQuadrato, (float) circuitoInterno[i + 1].y * latoQuadrato, paintCircuito);
            }
            // Closing segment from the last vertex back to the first, so the boundary is a closed
            // loop as the crossing checks also treat it.
            canvas.drawLine((float) circuitoInterno[0].x * latoQuadrato, (float) circuitoInterno[0].y * latoQuadrato, (float) circuitoInterno[circuitoInterno.length - 1].x * latoQuadrato, (float) circuitoInterno[circuitoInterno.length - 1].y * latoQuadrato, paintCircuito);


            for (int i = 0; i < (circuitoEsterno.length - 1); i++) {
                canvas.drawLine((float) circuitoEsterno[i].x * latoQuadrato, (float) circuitoEsterno[i].y * latoQuadrato, (float) circuitoEsterno[i + 1].x * latoQuadrato, (float) circuitoEsterno[i + 1].y * latoQuadrato, paintCircuito);
            }
            canvas.drawLine((float) circuitoEsterno[0].x * latoQuadrato, (float) circuitoEsterno[0].y * latoQuadrato, (float) circuitoEsterno[circuitoEsterno.length - 1].x * latoQuadrato, (float) circuitoEsterno[circuitoEsterno.length - 1].y * latoQuadrato, paintCircuito);


            for (int i = 0; i < (lineaPartenza.length - 1); i++) {
                canvas.drawLine((float) lineaPartenza[i].x * latoQuadrato, (float) lineaPartenza[i].y * latoQuadrato, (float) lineaPartenza[i + 1].x * latoQuadrato, (float) lineaPartenza[i + 1].y * latoQuadrato, paintPartenza);
            }
            canvas.drawLine((float) lineaPartenza[0].x * latoQuadrato, (float) lineaPartenza[0].y * latoQuadrato, (float) lineaPartenza[lineaPartenza.length - 1].x * latoQuadrato, (float) lineaPartenza[lineaPartenza.length - 1].y * latoQuadrato, paintPartenza);



        }
        canvas.drawCircle(3 * latoQuadrato, 7* latoQuadrato, 15, pennaErrore); //punto da schivare
        canvas.drawCircle(4 * latoQuadrato, 7* latoQuadrato, 15, pennaErrore); //punto da schivare

        // Before the finish the time is the count of accepted moves; the new speed shown belongs
        // to the hovered move, legal or not.
        if (traguardo != 1) {
            canvas.drawText("Time: " + contatTurni, latoQuadrato, latoQuadrato, pennaBlu);
            canvas.drawText("Speed: " + speed + "   (New Speed: " + nuovaSpeed + ")", latoQuadrato, 2 * latoQuadrato, pennaBlu);
        } else {
            canvas.drawText("Arrived! Your Time: " + contatTurni, latoQuadrato, latoQuadrato, pennaBlu);
        }

        // Interior grid lines only, from 1 to 24; points at index 0 sit on the edge without a
        // drawn line.
        for (int i = 1; i < quadCircuitoOriz; i++) {
            canvas.drawLine(i * latoQuadrato, 0, i * latoQuadrato, quadCircuitoVert * latoQuadrato, paintGriglia);
        }
        for (int i = 1; i < quadCircuitoVert; i++) {
            canvas.drawLine(0, i * latoQuadrato, quadCircuitoOriz * latoQuadrato, i * latoQuadrato, paintGriglia);
        }



        // Drawn only once slot 0 has been filled by the first accepted move; before then the
        // single slot is null.
        if (percorsoGara.length > 1) {
            for (int i = 0; i < (percorsoGara.length - 1); i++) {
                canvas.drawLine((float) percorsoGara[i].x * latoQuadrato, (float) percorsoGara[i].y * latoQuadrato, (float) percorsoGara[i + 1].x * latoQuadrato, (float) percorsoGara[i + 1].y * latoQuadrato, pennaBlu);
            }


        }

        // Preview of the move being dragged: blue to a valid destination with its row and column
        // highlighted, otherwise red to the finger.
        if (idPuntoPartenza > -1) {
            if (idPuntoFinale > -1) { //finale
                canvas.drawLine((float) elencoPunti[idPuntoPartenza].x * latoQuadrato, (float) elencoPunti[idPuntoPartenza].y * latoQuadrato, (float) elencoPunti[idPuntoArrivo].x * latoQuadrato, (float) elencoPunti[idPuntoArrivo].y * latoQuadrato, pennaBlu);
                if (evidenziaGriglia) {
                    canvas.drawLine((float) elencoPunti[idPuntoArrivo].x * latoQuadrato, 0, (float) elencoPunti[idPuntoArrivo].x * latoQuadrato, quadCircuitoVert * latoQuadrato, paintGrigliaEvidenziata);
                    canvas.drawLine(0, (float) elencoPunti[idPuntoArrivo].y * latoQuadrato, quadCircuitoOriz * latoQuadrato, (float) elencoPunti[idPuntoArrivo].y * latoQuadrato, paintGrigliaEvidenziata);
                }
            } else {
                // The touch position is brought back to canvas units by undoing the translate and
                // scale, (clickX - mPosX)/mScaleFactor.
                canvas.drawLine((float) elencoPunti[idPuntoPartenza].x * latoQuadrato, (float) elencoPunti[idPuntoPartenza].y * latoQuadrato, (clickX - mPosX)/mScaleFactor, (clickY - mPosY)/mScaleFactor, pennaErrore);
            }

        }

        canvas.restore(); // Restore the canvas position
    }




    /**
     * Returns 1 when the segment from idStart to idArrivo touches no edge of the inner or outer
     * boundary, and 0 otherwise. Each boundary is treated as a closed polygon and every edge is
     * tested, with separate cases for a vertical move, a vertical edge and parallel lines.
     */
    private int verificaInternoPista(int idStart, int idArrivo) {
        int segmentiInternoPercorsi = 0;
        int nextIndex = 0;
        // Non-vertical move: it is written as y = slope*x + intercept and compared with every
        // edge, including the wrap-around edge.
        if (elencoPunti[idArrivo].x != elencoPunti[idStart].x) { // E UNA RETTA NON VERTICALE - INDIPENDENZA DA y
            float pendenzaPercorso = (float) ((elencoPunti[idArrivo].y - elencoPunti[idStart].y) / (elencoPunti[idArrivo].x - elencoPunti[idStart].x));
            float interceptPercorso = (float) ((elencoPunti[idStart].y * elencoPunti[idArrivo].x - elencoPunti[idStart].x * elencoPunti[idArrivo].y) / (elencoPunti[idArrivo].x - elencoPunti[idStart].x));
            for (int i = 0; i < circuitoInterno.length; i++) {
                nextIndex = i + 1;
                // Wrap so the last vertex connects back to the first.
                if (i == circuitoInterno.length - 1) {
                    nextIndex = 0;
                }
                if ((circuitoInterno[nextIndex].x != circuitoInterno[i].x)) { // E' UNA RETTA NON VERTICALE
                    float pendenzaSegmentoLinea = (float) ((circuitoInterno[nextIndex].y - circuitoInterno[i].y) / (circuitoInterno[nextIndex].x - circuitoInterno[i].x));
                    float interceptSegmentoLinea = (float) ((circuitoInterno[nextIndex].x * circuitoInterno[i].y - circuitoInterno[i].x * circuitoInterno[nextIndex].y) / (circuitoInterno[nextIndex].x - circuitoInterno[i].x));
                    // Non-parallel: solve for the x where the two lines meet and require it inside
                    // both segments' x ranges.
                    if ((pendenzaSegmentoLinea != pendenzaPercorso)) { // le rette danno un punto di intersezione unico, ossia non parallele
                        // Rounding to three decimals absorbs float error at shared vertices.
                        // Example: move (4,12)-(5,9) has slope -3 and intercept 24; edge
                        // (3,10)-(7,10) has slope 0 and intercept 10; x = (10-24)/(-3-0) ≈ 4.667,
                        // inside [4,5] and [3,7], so the move is blocked.
                        float intersezioneFloat = (float) (Math.round(((interceptSegmentoLinea - interceptPercorso) / (pendenzaPercorso - pendenzaSegmentoLinea)) * 1000) / 1000.0);
                        if ((((intersezioneFloat <= elencoPunti[idArrivo].x) && (intersezioneFloat >= elencoPunti[idStart].x)) || ((intersezioneFloat <= elencoPunti[idStart].x) && (intersezioneFloat >= elencoPunti[idArrivo].x))) && // intersezione compresa nei due punti che costituiscono il segmento percorso
                                (((intersezioneFloat <= circuitoInterno[nextIndex].x) && (intersezioneFloat >= circuitoInterno[i].x)) || ((intersezioneFloat <= circuitoInterno[i].x) && (intersezioneFloat >= circuitoInterno[nextIndex].x)))) { // intersezione compresa nei due punti che costituiscono il segmento di quadrato
                            segmentiInternoPercorsi = 1;
                        }
                    } else { //rette parallele
                        // Parallel lines: the move is blocked when its arrival point lies within
                        // the x and y range of the edge.
                        if (((circuitoInterno[nextIndex].x <= elencoPunti[idArrivo].x) && (circuitoInterno[i].x >= elencoPunti[idArrivo].x)) || ((circuitoInterno[i].x <= elencoPunti[idArrivo].x) && (circuitoInterno[nextIndex].x >= elencoPunti[idArrivo].x))) {
                            if (((circuitoInterno[nextIndex].y <= elencoPunti[idArrivo].y) && (circuitoInterno[i].y >= elencoPunti[idArrivo].y)) || ((circuitoInterno[i].y <= elencoPunti[idArrivo].y) && (circuitoInterno[nextIndex].y >= elencoPunti[idArrivo].y))) { //parallel linea che incrocia l'arrivo
                                segmentiInternoPercorsi = 1;
                            }
                        }
                    }
                } else { //e' verticale
                    // Vertical edge: evaluate the move's line at the edge's x, and block when the
                    // move spans that x and the resulting y lies within the edge.
                    double yIncrocioPistaConLaRetta = (float) (pendenzaPercorso * circuitoInterno[i].x + interceptPercorso);
                    if (((elencoPunti[idStart].x <= circuitoInterno[i].x) && (elencoPunti[idArrivo].x >= circuitoInterno[i].x)) || ((elencoPunti[idArrivo].x <= circuitoInterno[i].x) && (elencoPunti[idStart].x >= circuitoInterno[i].x))) {  // passa dal valore di X
                        if (((yIncrocioPistaConLaRetta <= circuitoInterno[i].y) && (yIncrocioPistaConLaRetta >= circuitoInterno[nextIndex].y)) || ((yIncrocioPistaConLaRetta <= circuitoInterno[nextIndex].y) && (yIncrocioPistaConLaRetta >= circuitoInterno[i].y))) { // passa dal valore di Y
                            //possibile conflitto
                            segmentiInternoPercorsi = 1;
                        }
                    }
                }
            }


        } else {
            // con percorso verticale si controllano solo i segmenti non verticali
            for (int i = 0; i < circuitoInterno.length; i++) {
                nextIndex = i + 1;
                if (i == circuitoInterno.length - 1) {
                    nextIndex = 0;
                }
                // Vertical move: vertical edges are skipped; for other edges the edge's line is
                // evaluated at the move's x, and the move is blocked when that x lies within the
                // edge and the resulting y lies between start and arrival.
                if ((circuitoInterno[nextIndex].x != circuitoInterno[i].x)) { // E' UNA RETTA NON VERTICALE
                    float pendenzaSegmentoLinea = (float) ((circuitoInterno[nextIndex].y - circuitoInterno[i].y) / (circuitoInterno[nextIndex].x - circuitoInterno[i].x));
                    float interceptSegmentoLinea = (float) ((circuitoInterno[nextIndex].x * circuitoInterno[i].y - circuitoInterno[i].x * circuitoInterno[nextIndex].y) / (circuitoInterno[nextIndex].x - circuitoInterno[i].x));

                    double yIncrocioPistaConLaRetta = (float) (pendenzaSegmentoLinea * elencoPunti[idStart].x + interceptSegmentoLinea);
                    if (((elencoPunti[idStart].x <= circuitoInterno[i].x) && (elencoPunti[idArrivo].x >= circuitoInterno[nextIndex].x)) || ((elencoPunti[idArrivo].x <= circuitoInterno[nextIndex].x) && (elencoPunti[idStart].x >= circuitoInterno[i].x))) {  // passa dal valore di X
                        if (((yIncrocioPistaConLaRetta <= elencoPunti[idStart].y) && (yIncrocioPistaConLaRetta >= elencoPunti[idArrivo].y)) || ((yIncrocioPistaConLaRetta >= elencoPunti[idStart].y) && (yIncrocioPistaConLaRetta <= elencoPunti[idArrivo].y))) { // passa dal valore di Y
                            //possibile conflitto
                            segmentiInternoPercorsi = 1;
                        }
                    }
                }
            }
        }


        // ora uguale con la generazione dall'esterno

        int segmentiPistaPercorsi = 0;
        if (elencoPunti[idArrivo].x != elencoPunti[idStart].x) { // E UNA RETTA NON VERTICALE - INDIPENDENZA DA y
            float pendenzaPercorso = (float) ((elencoPunti[idArrivo].y - elencoPunti[idStart].y) / (elencoPunti[idArrivo].x - elencoPunti[idStart].x));
            float interceptPercorso = (float) ((elencoPunti[idStart].y * elencoPunti[idArrivo].x - elencoPunti[idStart].x * elencoPunti[idArrivo].y) / (elencoPunti[idArrivo].x - elencoPunti[idStart].x));
            for (int i = 0; i < circuitoEsterno.length; i++) {
                nextIndex = i + 1;
                if (i == circuitoEsterno.length - 1) {
                    nextIndex = 0;
                }
                if ((circuitoEsterno[nextIndex].x != circuitoEsterno[i].x)) { // E' UNA RETTA NON VERTICALE
                    float pendenzaSegmentoLinea = (float) ((circuitoEsterno[nextIndex].y - circuitoEsterno[i].y) / (circuitoEsterno[nextIndex].x - circuitoEsterno[i].x));
                    float interceptSegmentoLinea = (float) ((circuitoEsterno[nextIndex].x * circuitoEsterno[i].y - circuitoEsterno[i].x * circuitoEsterno[nextIndex].y) / (circuitoEsterno[nextIndex].x - circuitoEsterno[i].x));
                    if ((pendenzaSegmentoLinea != pendenzaPercorso)) { // le rette danno un punto di intersezione unico, ossia non parallele
                        float intersezioneFloat = (float) (Math.round(((interceptSegmentoLinea - interceptPercorso) / (pendenzaPercorso - pendenzaSegmentoLinea)) * 1000) / 1000.0);
                        if ((((intersezioneFloat <= elencoPunti[idArrivo].x) && (intersezioneFloat >= elencoPunti[idStart].x)) || ((intersezioneFloat <= elencoPunti[idStart].x) && (intersezioneFloat >= elencoPunti[idArrivo].x))) && // intersezione compresa nei due punti che costituiscono il segmento percorso
                                (((intersezioneFloat <= circuitoEsterno[nextIndex].x) && (intersezioneFloat >= circuitoEsterno[i].x)) || ((intersezioneFloat <= circuitoEsterno[i].x) && (intersezioneFloat >= circuitoEsterno[nextIndex].x)))) { // intersezione compresa nei due punti che costituiscono il segmento di quadrato
                            segmentiPistaPercorsi = 1;
                        }
                    } else { //rette parallele
                        if (((circuitoEsterno[nextIndex].x <= elencoPunti[idArrivo].x) && (circuitoEsterno[i].x >= elencoPunti[idArrivo].x)) || ((circuitoEsterno[i].x <= elencoPunti[idArrivo].x) && (circuitoEsterno[nextIndex].x >= elencoPunti[idArrivo].x))) {
                            if (((circuitoEsterno[nextIndex].y <= elencoPunti[idArrivo].y) && (circuitoEsterno[i].y >= elencoPunti[idArrivo].y)) || ((circuitoEsterno[i].y <= elencoPunti[idArrivo].y) && (circuitoEsterno[nextIndex].y >= elencoPunti[idArrivo].y))) { //la parallela e' contenuta nell'arrivo
                                segmentiPistaPercorsi = 1;
                            }
                        }
                    }
                } else { //e' verticale
                    double yIncrocioPistaConLaRetta = (float) (pendenzaPercorso * circuitoEsterno[i].x + interceptPercorso);
                    if (((elencoPunti[idStart].x <= circuitoEsterno[i].x) && (elencoPunti[idArrivo].x >= circuitoEsterno[i].x)) || ((elencoPunti[idArrivo].x <= circuitoEsterno[i].x) && (elencoPunti[idStart].x >= circuitoEsterno[i].x))) {  // passa dal valore di X
                        if (((yIncrocioPistaConLaRetta <= circuitoEsterno[i].y) && (yIncrocioPistaConLaRetta >= circuitoEsterno[nextIndex].y)) || ((yIncrocioPistaConLaRetta <= circuitoEsterno[nextIndex].y) && (yIncrocioPistaConLaRetta >= circuitoEsterno[i].y))) { // passa dal valore di Y
                            //possibile conflitto
                            segmentiPistaPercorsi = 1;
                        }
                    }
                }
            }


        } else {
            // con percorso verticale si controllano solo i segmenti non verticali
            for (int i = 0; i < circuitoEsterno.length; i++) {
                nextIndex = i + 1;
                if (i == circuitoEsterno.length - 1) {
                    nextIndex = 0;
                }
                if ((circuitoEsterno[nextIndex].x != circuitoEsterno[i].x)) { // E' UNA RETTA NON VERTICALE
                    float pendenzaSegmentoLinea = (float) ((circuitoEsterno[nextIndex].y - circuitoEsterno[i].y) / (circuitoEsterno[nextIndex].x - circuitoEsterno[i].x));
                    float interceptSegmentoLinea = (float) ((circuitoEsterno[nextIndex].x * circuitoEsterno[i].y - circuitoEsterno[i].x * circuitoEsterno[nextIndex].y) / (circuitoEsterno[nextIndex].x - circuitoEsterno[i].x));

                    double yIncrocioPistaConLaRetta = (float) (pendenzaSegmentoLinea * elencoPunti[idStart].x + interceptSegmentoLinea);
                    if (((elencoPunti[idStart].x <= circuitoEsterno[i].x) && (elencoPunti[idArrivo].x >= circuitoEsterno[nextIndex].x)) || ((elencoPunti[idArrivo].x <= circuitoEsterno[nextIndex].x) && (elencoPunti[idStart].x >= circuitoEsterno[i].x))) {  // passa dal valore di X
                        if (((yIncrocioPistaConLaRetta <= elencoPunti[idStart].y) && (yIncrocioPistaConLaRetta >= elencoPunti[idArrivo].y)) || ((yIncrocioPistaConLaRetta >= elencoPunti[idStart].y) && (yIncrocioPistaConLaRetta <= elencoPunti[idArrivo].y))) { // passa dal valore di Y
                            //possibile conflitto
                            segmentiPistaPercorsi = 1;
                        }
                    }
                }
            }
        }


        // One crossing of either boundary makes the move illegal; an empty boundary array
        // contributes no crossings.
        if (segmentiPistaPercorsi == 1 || segmentiInternoPercorsi == 1) {
            return 0;
        } else {
            return 1;
        }
    }




    /**
     * Returns 180 minus the angle between the incoming vector (puntoIniziale to puntoFissato) and
     * the outgoing vector (puntoFissato to puntoArrivo), from their dot product. Straight on gives
     * 180, a right-angle turn 90, a full reversal 0. Example: in (0,-1), out (1,-1): arg =
     * 1/(1*1.414) ≈ 0.707, acos is 45 degrees, result 135.
     */
    private float calcolaAngolo(int puntoIniziale, int puntoFissato, int puntoArrivo) {
        float h1 = (float) (elencoPunti[puntoFissato].x - elencoPunti[puntoIniziale].x);
        float v1 = (float) (elencoPunti[puntoFissato].y - elencoPunti[puntoIniziale].y);
        float h2 = (float) (elencoPunti[puntoArrivo].x - elencoPunti[puntoFissato].x);
        float v2 = (float) (elencoPunti[puntoArrivo].y - elencoPunti[puntoFissato].y);
        float arg = (h1 * h2 + v1 * v2) / ((float) Math.sqrt(h1 * h1 + v1 * v1) * (float) Math.sqrt(h2 * h2 + v2 * v2));
        // Clamps float rounding above 1 so acos does not give NaN for a straight-on move.
        if (arg > 1) {
            arg = 1;
        }
        return (float) (180 - Math.acos(arg) / (Math.PI) * 180);
    }


    /**
     * Returns the index of the point whose on-screen position is within half a zoomed square of
     * the touch, or -1. Example: latoQuadrato 76.8, zoom 1, no pan: point (3,7) sits at (230.4,
     * 537.6), and a touch within 38.4 pixels returns its index. Neighbours on the generated grid
     * are one square apart and the test is strict, so at most one point matches.
     */
    public int calcolaDistanzaClickPunto(float x1, float y1) {
        tolleranzaClick = (float) ((latoQuadrato / 2.0) * mScaleFactor);
        int posizioneTrovata = -1; // valore se non trova nessun punto vicino
        for (int i = 0; i < elencoPunti.length; i++) {


            if ((float) Math.sqrt((x1 - latoQuadrato * elencoPunti[i].x*mScaleFactor - mPosX) * (x1 - latoQuadrato * elencoPunti[i].x*mScaleFactor - mPosX) + (y1 - latoQuadrato * elencoPunti[i].y*mScaleFactor - mPosY) * (y1 - latoQuadrato * elencoPunti[i].y*mScaleFactor - mPosY)) < tolleranzaClick) {
                // cliccato in un punto
                posizioneTrovata = i;
            }
        }
        return posizioneTrovata;
    }

    /**
     * Fills elencoPunti with every integer point of the grid, x in the outer loop; starting from
     * an empty array, point (i, j) lands at index i*25 + j, so (3,7) is at 82. The array grows by
     * one per point, 625 in all.
     */
    public void DisegnaPuntiAutomaticamente() { //invece che scaricarli dal server
        int cont = 0;
        for (int i = 0; i < quadCircuitoOriz; i++) {
            for (int j = 0; j < quadCircuitoVert; j++) {
                elencoPunti = Arrays.copyOf(elencoPunti, elencoPunti.length + 1);
                elencoPunti[cont] = new PuntiPista();
                elencoPunti[cont].x = i;
                elencoPunti[cont].y = j;
                cont++;
            }
        }
    }



    /**
     * Runs Connessione.ScaricaTesto on the address off the UI thread, then in onPostExecute on the
     * UI thread appends each entry to the array chosen by its tipoSegmento, sets the matching
     * loaded flag and redraws.
     */
    private class DisegnaCircuito extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // urls comes from the execute() call: urls[0] is the url.
            return new Connessione().ScaricaTesto(urls[0]);
        }

        // onPostExecute reads the downloaded points of the circuit.
        protected void onPostExecute(String result) {
            try {
                // Expects an object with a "dati" array whose entries carry x, y and tipoSegmento.
                JSONObject json = new JSONObject(result);

                JSONArray jsonArray = json.getJSONArray("dati");
                int type = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonDatiLoop = jsonArray.getJSONObject(i);
                    int x = jsonDatiLoop.getInt("x");
                    int y = jsonDatiLoop.getInt("y");
                    type = jsonDatiLoop.getInt("tipoSegmento");
                    if (type == 0) { //interno
                        // Each entry is stored at its JSON position i, so a response is expected
                        // to carry a single tipoSegmento.
                        circuitoInterno = Arrays.copyOf(circuitoInterno, circuitoInterno.length + 1);
                        circuitoInterno[i] = new PuntiPista();
                        circuitoInterno[i].x = x;
                        circuitoInterno[i].y = y;
                    }
                    if (type == 1) { //esterno
                        circuitoEsterno = Arrays.copyOf(circuitoEsterno, circuitoEsterno.length + 1);
                        circuitoEsterno[i] = new PuntiPista();
                        circuitoEsterno[i].x = x;
                        circuitoEsterno[i].y = y;
                    }
                    if (type == 2) { //partenza
                        lineaPartenza = Arrays.copyOf(lineaPartenza, lineaPartenza.length + 1);
                        lineaPartenza[i] = new PuntiPista();
                        lineaPartenza[i].x = x;
                        lineaPartenza[i].y = y;
                        // The first and last entries of the start-line response give its two
                        // endpoints.
                        if (i == 0) {
                            xStart1 = x;
                            yStart1 = y;
                        }
                        if (i == jsonArray.length() - 1) {
                            xStart2 = x;
                            yStart2 = y;
                        }
                    }
                }
                // The flag set follows the type of the last entry; an empty array leaves type 0
                // and marks the inner boundary as loaded.
                if (type == 0) {
                    scaricatoInterno = 1;
                }
                if (type == 1) {
                    scaricatoEsterno = 1;
                }
                if (type == 2) {
                    scaricatoPartenza = 1;
                }
                invalidate();
                if (type == 2) {
                    // The selectable grid is generated only after the start-line response, so
                    // touches before then find no point.
                    DisegnaPuntiAutomaticamente();

                }


            } catch (JSONException e) {
                // A malformed response is only logged; its flag stays unset and the boundaries are
                // not drawn.
                e.printStackTrace();
            }
            // Runs after every response, failed ones included: once inner points exist, the inner
            // flag is set.
            if (circuitoInterno.length > 0)
                scaricatoInterno = 1;
        }
    }


    /**
     * Loads the selectable points from a server response instead of generating them: each "dati"
     * entry's x and y becomes the point at the same index, so elencoPunti is expected to be empty
     * beforehand.
     */
    private class DisegnaPunti extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // urls comes from the execute() call: urls[0] is the url.
            return new Connessione().ScaricaTesto(urls[0]);
        }

        // onPostExecute reads the downloaded points of the grid.
        protected void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject(result);
                JSONArray jsonArray = json.getJSONArray("dati");
                for (int i = 0; i < jsonArray.length(); i++) {
                    elencoPunti = Arrays.copyOf(elencoPunti, elencoPunti.length + 1);
                    elencoPunti[i] = new PuntiPista();
                    JSONObject jsonDatiLoop = jsonArray.getJSONObject(i);
                    int x = jsonDatiLoop.getInt("x");
                    int y = jsonDatiLoop.getInt("y");
                    elencoPunti[i].x = x;
                    elencoPunti[i].y = y;


                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Grid coordinates held as doubles, so the slope and intercept divisions in the checks are
     * floating-point even for whole-number points.
     */
    class PuntiPista {
        double x;
        double y;
    }

    /**
     * Multiplies the zoom by each step's factor and clamps it to 0.1–10, so 8 × 1.5 = 12 becomes
     * 10. The focus point is stored, while onDraw scales about the translated origin.
     */
    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            scalePointX = detector.getFocusX();
            scalePointY = detector.getFocusY();
            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            invalidate();
            return true;
        }
    }



}
