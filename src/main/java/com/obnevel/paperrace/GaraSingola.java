/*
 * Runs a single-player grid racing game: the player drags the car between grid points around a
 * downloaded track, under speed, turning, boundary and start-line rules, and the finish time is
 * compared with stored records. The constructor starts downloads; DatiCircuito sizes the grid and
 * requests the inner boundary, outer boundary and start line through DisegnaCircuito, and the
 * start line's arrival builds the grid points. onTouchEvent picks a start point on ACTION_DOWN,
 * checks candidate destinations with verificaDestinazione on ACTION_MOVE and commits on ACTION_UP,
 * where verificaTraguardo can end the lap through Arrivato. Coordinates are kept in cell units and
 * turned into pixels with latoQuadrato, mScaleFactor, mPosX and mPosY.
 */
package com.obnevel.paperrace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.text.DecimalFormat;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GaraSingola extends View {

    /**
     * Fed every touch event first in onTouchEvent; while a pinch is in progress, panning is
     * suspended.
     */
    private ScaleGestureDetector mScaleDetector;
    /**
     * Zoom factor applied on top of latoQuadrato; ScaleListener keeps it within 0.1 to 10.
     */
    private float mScaleFactor = 1.f;
    /**
     * latoQuadrato is the pixel size of one grid cell at zoom 1, set once the circuit dimensions
     * arrive; until then it is 0, so every point converts to pixel 0.
     */
    private float scalePointX, scalePointY, latoQuadrato;
    /**
     * mPosX and mPosY are the pan offset in screen pixels, applied before the zoom; ACTION_MOVE
     * keeps both at or below 0. mLastTouchX and mLastTouchY hold the previous pointer position for
     * computing drag deltas.
     */
    private float mPosX, mPosY, mLastTouchX, mLastTouchY;
    /**
     * Grid size in cells, read from the circuit data; grid points run from 0 to one less than
     * each.
     */
    int quadCircuitoOriz, quadCircuitoVert;
    float inizioX, inizioY, dimxscreen, dimyscreen;
    /**
     * Several of these are sentinels: WRperConsole starts at 100000 to mean no world record found,
     * idPuntoArrivo and idPuntoPartenza use -1 for no point, and the scaricato flags become 1 when
     * the matching track part is loaded. contatTurni counts moves and brake presses and is the
     * integer part of the lap time.
     */
    int contatTurni, speed, xStart1, xStart2, yStart1, yStart2, nuovaSpeed, type, WRperConsole = 100000, WRExtraPerConsole,
            recordPerConsole, extraPerConsole, idPuntoCliccato, idPuntoPrecedente, scaricatoInterno,
            scaricatoEsterno, scaricatoPartenza, idCircuito, colore, idPuntoArrivo = -1, idPuntoPartenza = -1,
            idPuntoFinale, idUser, giaVibrato, traguardo, extraGara, cont, angolo, idRecord;
    private float tolleranzaClick;
    int shortAnimationDuration;
    /**
     * Times are turns plus a tenth digit; 100000 is the starting value, so the first lower time
     * for this circuit replaces it.
     */
    double worldRecordTime = 100000, recordTime;
    /**
     * pendenza and intercetta hold the slope and y-intercept of the start line while ACTION_DOWN
     * tests a tapped start point.
     */
    float clickX = 0, clickY = 0, pendenza, intercetta;
    /**
     * okDisegnoGriglia gates grid-line drawing; nuovaGara stays true until the first move is
     * committed, and it changes how ACTION_DOWN chooses the start point.
     */
    Boolean evidenziaGriglia, scorrimentoAbilitato = false, nuovaGara = true, 
            moveIniziato = false, okDisegnoGriglia = true;
    /**
     * Boundary and start-line points in cell units, grown one element at a time as downloads are
     * parsed.
     */
    PuntiPista[] circuitoInterno = new PuntiPista[0];
    PuntiPista[] circuitoEsterno = new PuntiPista[0];
    PuntiPista[] lineaPartenza = new PuntiPista[0];
    /**
     * Every grid point, built column by column so point (i, j) sits at index i * quadCircuitoVert
     * + j.
     */
    PuntiPista[] elencoPunti = new PuntiPista[0];
    /**
     * The committed path. It starts with one empty slot that ACTION_UP fills with the start point
     * on the first move; each later move appends one point.
     */
    PuntiPista[] percorsoGara = new PuntiPista[1];
    Path interno = new Path();
    Path esterno = new Path();
    Path perimetro = new Path();
    Paint paintCircuito;
    Paint pennaBlu;
    Paint pennaErrore;
    Paint paintPartenza, paintTesto;
    Paint fillPerimetro, fillInterno, fillAsfalto;
    Paint paintGriglia, paintGrigliaEvidenziata;
    Drawable imageBackground;
    Context c0;
    SharedPreferences sharedPreferences;
    final DecimalFormat formatter_perc;
    /**
     * Pointer whose coordinates drive dragging; INVALID_POINTER_ID when no gesture is active.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    private final static int INVALID_POINTER_ID = -1;

    SingleRaceActivity singleRaceActivity;

    /**
     * Copies screen size, circuit id and user id from the activity and reads the chosen path
     * colour before building the paints, because CreaPaint depends on colore.
     */
    public GaraSingola(Context c, SingleRaceActivity g) {
        super(c);
        singleRaceActivity = g;
        c0 = c;
        formatter_perc = new DecimalFormat("#,###,###,###.##");
        imageBackground  = getResources().getDrawable(R.drawable.prato);
        mScaleDetector = new ScaleGestureDetector(c, new ScaleListener());
        dimxscreen = singleRaceActivity.dimxscreen;
        dimyscreen = singleRaceActivity.dimyscreen;
        idCircuito = singleRaceActivity.idCircuito;
        idUser = singleRaceActivity.idUser;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(singleRaceActivity);
        colore = sharedPreferences.getInt("colore", 1);
        CreaPaint();

        // Both downloads run in the background and their onPostExecute handlers run on the UI
        // thread in whichever order they finish; the track is not drawn until DatiCircuito and the
        // requests it starts have completed.
        new DatiCircuito().execute("https://game-server.example/paperrace/datiCircuito.asp?pwd=YOUR_PASSWORD&idCircuit=" + idCircuito);
        new TrovaRecord().execute("https://game-server.example/paperrace/record.asp?pwd=YOUR_PASSWORD");
    }

    /**
     * Builds every Paint once; onDraw reuses them instead of allocating per frame.
     */
    public void CreaPaint(){
        paintCircuito = new Paint();
        paintCircuito.setColor(Color.RED);
        paintCircuito.setStrokeWidth(12f);
        paintCircuito.setStyle(Paint.Style.STROKE);
        // Rounds the corners of the track outlines with a 10 pixel radius.
        paintCircuito.setPathEffect(new CornerPathEffect(10));
        // pennaBlu draws the committed path and the accepted preview segment, while pennaErrore
        // marks reached points and the free preview line that follows the finger.
        pennaBlu = new Paint();
        // colore values 1 to 5 pick the path colour; any other value leaves pennaBlu at the
        // Paint's default colour.
        if(colore == 1)
            pennaBlu.setColor(Color.BLUE);
        if(colore == 2)
            pennaBlu.setColor(Color.GREEN);
        if(colore == 3)
            pennaBlu.setColor(Color.BLACK);
        if(colore == 4)
            pennaBlu.setColor(Color.YELLOW);
        if(colore == 5)
            pennaBlu.setColor(Color.rgb(255, 140, 0));
        pennaBlu.setStrokeWidth(8f);
        pennaErrore = new Paint();
        pennaErrore.setColor(Color.RED);
        pennaErrore.setStrokeWidth(6f);
        paintPartenza = new Paint();
        paintPartenza.setColor(Color.BLACK);
        paintPartenza.setStrokeWidth(20f);
        paintGriglia = new Paint();
        paintGriglia.setColor(Color.GRAY);
        paintGriglia.setStrokeWidth(2f);
        paintGrigliaEvidenziata = new Paint();
        paintGrigliaEvidenziata.setColor(Color.GRAY);
        paintGrigliaEvidenziata.setStrokeWidth(6f);
        paintTesto = new Paint();
        paintTesto.setTextSize(30);
        paintTesto.setColor(Color.GRAY);
        fillPerimetro = new Paint();
        fillPerimetro.setStyle(Paint.Style.FILL);
        fillPerimetro.setColor(Color.parseColor("#006400"));
        fillPerimetro.setAntiAlias(true);
        fillPerimetro.setDither(true);
        fillPerimetro.setPathEffect(new CornerPathEffect(10));
        fillAsfalto = new Paint();
        fillAsfalto.setStyle(Paint.Style.FILL);
        fillAsfalto.setColor(Color.WHITE);
        fillAsfalto.setAntiAlias(true);
        fillAsfalto.setDither(true);
        fillAsfalto.setPathEffect(new CornerPathEffect(10));
        fillInterno = new Paint();
        fillInterno.setStyle(Paint.Style.FILL);
        fillInterno.setColor(Color.GRAY);
        fillInterno.setAntiAlias(true);
        fillInterno.setDither(true);
        fillInterno.setPathEffect(new CornerPathEffect(10));
    }

    /**
     * Shows the world and personal records in the activity's labels. The world label first gets
     * the raw time and, once WRperConsole has left its 100000 starting value, is overwritten with
     * turns and the extra digit; a personal record of 0 turns means none was found and shows N/A.
     */
    public void ScriviRecord(){
        singleRaceActivity.wrecordTime.setText(String.valueOf(worldRecordTime));
        if(WRperConsole < 100000) {
            singleRaceActivity.wrecordTime.setText(String.valueOf(WRperConsole));
            singleRaceActivity.wrecordExtra.setText(String.valueOf(WRExtraPerConsole));
        }else
            singleRaceActivity.wrecordExtra.setText("");
        if(recordPerConsole > 0) {
            singleRaceActivity.recordTime.setText(String.valueOf(recordPerConsole));
            singleRaceActivity.recordExtra.setText(String.valueOf(extraPerConsole));
        }
        else {
            singleRaceActivity.recordTime.setText("N/A");
            singleRaceActivity.recordExtra.setText("");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first so a pinch can set isInProgress before
        // ACTION_MOVE decides whether to pan.
        mScaleDetector.onTouchEvent(event);
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = event.getX();
                final float y = event.getY();
                clickX = x; clickY = y;
                // Each new touch clears the previous selection and re-enables panning; only
                // grabbing a valid start point turns panning off, so the drag moves the car
                // instead of the map.
                evidenziaGriglia = false;
                scorrimentoAbilitato = true;
                moveIniziato = false;
                idPuntoPartenza = -1;
                idPuntoCliccato = calcolaDistanzaClickPunto(x, y);
                if(idPuntoCliccato > -1){
                    // Before the first move the car may start on any grid point lying strictly
                    // between the two start-line endpoints; the endpoints themselves are excluded.
                    if(nuovaGara) {
                        speed = 0;
                        angolo = 0;
                        // A vertical start line needs a matching x and a y strictly between
                        // yStart1 and yStart2: with endpoints (5,10) and (5,14), the point (5,12)
                        // qualifies and (5,10) does not.
                        if (xStart1 == xStart2) {
                            if (elencoPunti[idPuntoCliccato].x == xStart1 && (elencoPunti[idPuntoCliccato].y < yStart1 && elencoPunti[idPuntoCliccato].y > yStart2 ||
                                    elencoPunti[idPuntoCliccato].y > yStart1 && elencoPunti[idPuntoCliccato].y < yStart2)) {
                                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                                idPuntoPartenza = idPuntoCliccato;
                                scorrimentoAbilitato = false;
                            }
                        } else {
                            // The line through the endpoints as y = pendenza * x + intercetta. For
                            // endpoints (2,10) and (6,10): pendenza = 0 and intercetta = (10*6 -
                            // 10*2)/4 = 10, so (4,10) lies on it and between the x bounds.
                            pendenza = (float) (yStart2 - yStart1) / (xStart2 - xStart1);
                            intercetta = (float) (yStart1 * xStart2 - yStart2 * xStart1) / (xStart2 - xStart1);
                            if (elencoPunti[idPuntoCliccato].y == pendenza * elencoPunti[idPuntoCliccato].x + intercetta) {
                                if (elencoPunti[idPuntoCliccato].x < xStart1 && elencoPunti[idPuntoCliccato].x > xStart2 || elencoPunti[idPuntoCliccato].x > xStart1 && elencoPunti[idPuntoCliccato].x < xStart2) {
                                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                                    idPuntoPartenza = idPuntoCliccato;
                                    scorrimentoAbilitato = false;
                                }
                            }
                        }
                    }else{
                        // Once racing, the drag must begin within two cell sizes, in screen pixels
                        // and not scaled by zoom, of the last point in percorsoGara, converted to
                        // screen coordinates the same way calcolaDistanzaClickPunto does.
                        if((float) Math.sqrt((x - percorsoGara[percorsoGara.length -1].x * latoQuadrato * mScaleFactor - mPosX) *
                                (x - percorsoGara[percorsoGara.length -1].x * latoQuadrato * mScaleFactor - mPosX)
                                + (y - percorsoGara[percorsoGara.length -1].y * latoQuadrato * mScaleFactor - mPosY) *
                                (y - percorsoGara[percorsoGara.length -1].y * latoQuadrato * mScaleFactor - mPosY)) < latoQuadrato * 2){
                            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                            scorrimentoAbilitato = false;
                            // The last path point is mapped back to its index in elencoPunti by
                            // matching coordinates, because the path stores coordinates rather
                            // than indices.
                            for(int i = 0; i < elencoPunti.length; i++){
                                if(elencoPunti[i].x == percorsoGara[percorsoGara.length -1].x &&
                                        elencoPunti[i].y == percorsoGara[percorsoGara.length -1].y)
                                    idPuntoPartenza = i;
                            }
                        }
                    }
                }
                // Starting values for the drag deltas computed in ACTION_MOVE.
                mLastTouchX = x;
                mLastTouchY = y;
                // Save the ID of this pointer
                mActivePointerId = event.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A destination is committed only if a drag happened after this touch began and
                // verificaDestinazione accepted the last point under the finger; moveIniziato
                // stops a plain tap from reusing idPuntoFinale left over from the previous drag.
                if(idPuntoFinale > -1 && moveIniziato) {
                    // The path's first slot is empty until the first committed move, so it is
                    // filled with the start point before appending.
                    if(nuovaGara) {
                        percorsoGara[0] = new PuntiPista();
                        percorsoGara[0].x = elencoPunti[idPuntoPartenza].x;
                        percorsoGara[0].y = elencoPunti[idPuntoPartenza].y;
                    }
                    nuovaGara = false;
                    // Grows the path by one and stores the destination's coordinates in the new
                    // slot.
                    percorsoGara = Arrays.copyOf(percorsoGara, percorsoGara.length + 1);
                    percorsoGara[percorsoGara.length - 1] = new PuntiPista();
                    percorsoGara[percorsoGara.length - 1].x = elencoPunti[idPuntoFinale].x;
                    percorsoGara[percorsoGara.length - 1].y = elencoPunti[idPuntoFinale].y;
                    // The start of this move becomes the previous point, so the next
                    // verificaDestinazione measures the turn from it through this destination to
                    // the next one.
                    idPuntoPrecedente = idPuntoPartenza;
                    // The accepted move's length becomes the current speed.
                    speed = nuovaSpeed;
                    contatTurni++;
                    evidenziaGriglia = false;
                    singleRaceActivity.speedText.setText(String.valueOf(speed));
                    singleRaceActivity.nuovaSpeedText.setText("");
                    singleRaceActivity.scoreTextView.setText(String.valueOf(contatTurni));
                    // 1 when this move crosses the start line toward smaller y, which finishes the
                    // lap.
                    traguardo = verificaTraguardo(idPuntoPartenza, idPuntoFinale);
                    // How many rows the car ended beyond the line: yStart1 minus the destination
                    // y. For yStart1 = 10 and a finish at y = 8, extraGara = 2.
                    extraGara = (int) (0 - (elencoPunti[idPuntoFinale].y - yStart1));
                    if(traguardo == 1) {
                        // Exceptions from the finish handling are printed and otherwise ignored,
                        // so the touch still completes and the view redraws.
                        try {
                            Arrivato();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    invalidate();
                }else {
                    // A released drag with no accepted destination drops the selection, so onDraw
                    // stops showing the preview line.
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
                // Index of the pointer that went up, taken from the action bits.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                // If the dragging pointer lifted, another pointer takes over and the last-touch
                // position jumps to it so the next delta does not leap.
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
            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = event.findPointerIndex(mActivePointerId);
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);
                clickX = x;
                clickY = y;
                // Any motion marks the gesture as a drag; the candidate destination is recomputed
                // from scratch on every move event.
                moveIniziato = true;
                idPuntoArrivo = -1;
                idPuntoFinale = -1;
                if(idPuntoPartenza > -1){
                    idPuntoArrivo = calcolaDistanzaClickPunto(x, y);
                    if(idPuntoArrivo > -1) {
                        // Shows nuovaSpeed in brackets as a preview beside the current speed.
                        singleRaceActivity.nuovaSpeedText.setText("(" + nuovaSpeed + ")");
                        verificaDestinazione(idPuntoArrivo);
                        if(idPuntoFinale > -1) {
                            evidenziaGriglia = true;
                            // giaVibrato makes the haptic pulse fire once when the finger enters
                            // an accepted point; moving onto a rejected or empty spot resets it so
                            // the next accepted point pulses again.
                            if(giaVibrato == 0) {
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
                // Panning happens only when no pinch is running and the touch did not grab the
                // car. The offsets are clamped at 0 so the grid's top-left corner cannot be
                // dragged inside the screen.
                if (!mScaleDetector.isInProgress() &&  scorrimentoAbilitato) {
                    final float dx = x - mLastTouchX;
                    final float dy = y - mLastTouchY;
                    mPosX += dx;
                    mPosY += dy;
                    if(mPosX > 0)
                        mPosX = 0;
                    if(mPosY > 0)
                        mPosY = 0;
                }
                invalidate();
                // The last position updates even when panning is off, so later deltas start from
                // the current finger position.
                mLastTouchX = x;
                mLastTouchY = y;
                break;
            }
        }
        return true;
    }

    /**
     * Handles a completed lap: requests an interstitial ad and shows it once loaded, turns the lap
     * into a time, saves it to the server if it is the first or a better one, and shows the finish
     * panel with a message.
     */
    public void Arrivato() throws Exception{
        String messaggio = " ";
        String stringa = " ";
        float temp;
        singleRaceActivity.mInterstitialAd.loadAd((new AdRequest.Builder()).build());
        singleRaceActivity.mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                singleRaceActivity.mInterstitialAd.show();
            }
        });
        // Turns plus a tenth digit, where ending farther past the line lowers the time: 12 turns
        // with extraGara 3 give 12 + (9 - 3)/10 = 12.6. TrovaRecord reverses this: floor gives 12
        // and round(9 - 0.6*10) gives 3.
        temp = (float) (contatTurni + (9 - extraGara) / 10d);
        // recordPerConsole of 0 means TrovaRecord found no personal record for this user and
        // circuit, so a new row is inserted instead of updated.
        if(recordPerConsole == 0) {
            stringa = "insert into record (id_utente, id_circuito, tempo) values (" + idUser + ", " + idCircuito + ", " + temp + ")";
            messaggio = "Congratulations, you finished the circuit for the first time!\n" + "Lap time: " + contatTurni + "." + extraGara;
            new eseguiStringa().execute("https://game-server.example/paperrace/eseguistringa.asp?pwd=YOUR_PASSWORD&stringa=" + stringa);
            // Here the world-record test compares turns first, then the extra digit, where a
            // larger digit is better.
            if(WRperConsole > contatTurni || WRperConsole == contatTurni && WRExtraPerConsole <= extraGara)
                messaggio = "World Record!!!\n" + "Lap time: " + contatTurni + "." + extraGara;
        }else {
            messaggio = "Lap time: " + contatTurni + "." + extraGara;
            // A lower time is better; recordTime and idRecord come from TrovaRecord.
            if(recordTime > temp) {
                stringa = "update record set tempo=" + temp + " where id=" + idRecord;
                messaggio = "New personal record!\n" + "Lap time: " + contatTurni + "." + extraGara;
                new eseguiStringa().execute("https://game-server.example/paperrace/eseguistringa.asp?pwd=YOUR_PASSWORD&stringa=" + stringa);
            }
            // Checked after the personal-record test so the world-record message wins; a tie with
            // the world record also counts.
            if(worldRecordTime >= temp)
                messaggio = "World Record!!!\n" + "Lap time: " + contatTurni + "." + extraGara;
        }
        // Hides ics and shows the finish layout with the message.
        singleRaceActivity.ics.setVisibility(View.INVISIBLE);
        singleRaceActivity.layoutArrivo.setVisibility(View.VISIBLE);
        singleRaceActivity.testoArrivo.setText(messaggio);
    }

    /**
     * Decides whether grid point idPunto1 is a legal destination from idPuntoPartenza, storing it
     * in idPuntoFinale or leaving -1. It also sets nuovaSpeed, which ACTION_UP copies into speed.
     */
    private void verificaDestinazione(int idPunto1){ //Questa funzione riceve l'id del punto di destinazione
        Boolean speedOk = false, angOk = false;
        int pistaOk, traguardoOk;
        if(speed == 0)        //Se è fermo l'angolo non conta
            angOk = true;
        // Speed is the larger of |dx| and |dy|: from (3,5) to (5,1) it is max(2, 4) = 4.
        nuovaSpeed = (int) Math.max(Math.max( elencoPunti[idPunto1].x - elencoPunti[idPuntoPartenza].x, elencoPunti[idPuntoPartenza].x - elencoPunti[idPunto1].x), Math.max(elencoPunti[idPunto1].y - elencoPunti[idPuntoPartenza].y, elencoPunti[idPuntoPartenza].y - elencoPunti[idPunto1].y));
        // Speed may change by at most one per move and never exceed 10; with speed 3, lengths 2, 3
        // and 4 pass.
        if(nuovaSpeed - 1 == speed || nuovaSpeed == speed || nuovaSpeed + 1 == speed)
            if(nuovaSpeed < 11) //La velocità massima è 10
                speedOk = true;
        // calcolaAngolo returns 180 for going straight and 90 for a right-angle turn, so this
        // rejects turns sharper than 90 degrees.
        if(calcolaAngolo(idPuntoPrecedente, idPuntoPartenza, idPunto1) >= 90)
            angOk = true;
        pistaOk = verificaInternoPista(idPuntoPartenza, idPunto1);     // Controllo se sono uscito dall'interno della pista
        traguardoOk = controllaLineaDiPartenza(idPuntoPartenza, idPunto1);
        idPuntoFinale = -1;
        // On the first move the destination must have a smaller y than the start, so the car
        // leaves the line toward decreasing y.
        if(nuovaGara && (elencoPunti[idPunto1].y >= elencoPunti[idPuntoPartenza].y)) {
            angOk = false;
        }
        // All four checks must pass for the point to be accepted.
        if(speedOk && angOk && pistaOk == 1 && traguardoOk == 1){
            idPuntoFinale = idPunto1;
        }
        invalidate();
    }

    /**
     * Returns 0 when the move from p1 to p2 crosses the start line backward, from a y below
     * yStart1 to one at or above it, at an x strictly between the endpoints; 1 otherwise. Only
     * yStart1 sets the line's height, so the line is treated as horizontal.
     */
    public int controllaLineaDiPartenza(int p1, int p2){
        float pendenza, intercetta, xTrovato;
        if( elencoPunti[p1].x == elencoPunti[p2].x){
            //Linea verticale
            if((elencoPunti[p1].x < xStart1 && elencoPunti[p1].x > xStart2 || elencoPunti[p1].x > xStart1 && elencoPunti[p1].x < xStart2) &&
                    elencoPunti[p1].y < yStart1 && elencoPunti[p2].y >= yStart1)
                return 0;
        }else{
            //retta normale
            if(elencoPunti[p1].y < yStart1 && elencoPunti[p2].y >= yStart1) {
                // The y condition above rules out horizontal moves, so pendenza is non-zero where
                // it divides. Example: p1 (3,8), p2 (5,12), yStart1 10 give pendenza 2, intercetta
                // (40 - 36)/2 = 2 and xTrovato (10 - 2)/2 = 4.
                pendenza = (float) ((elencoPunti[p2].y - elencoPunti[p1].y) / (elencoPunti[p2].x - elencoPunti[p1].x));
                intercetta = (float) ((elencoPunti[p2].x * elencoPunti[p1].y - elencoPunti[p1].x * elencoPunti[p2].y) / (elencoPunti[p2].x - elencoPunti[p1].x));
                xTrovato = (yStart1 - intercetta) / pendenza;
                if (xTrovato < xStart1 && xTrovato > xStart2 || xTrovato > xStart1 && xTrovato < xStart2)
                    return 0;
            }
        }
        return 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // save and restore bracket the pan and zoom; translate comes before scale so mPosX and
        // mPosY stay in screen pixels while everything drawn after uses cell units times
        // latoQuadrato.
        canvas.save();
        canvas.translate(mPosX, mPosY);
        canvas.scale(mScaleFactor, mScaleFactor);
        // Paths are rebuilt every frame from the point arrays.
        interno.reset();
        esterno.reset();
        perimetro.reset();
        // The track is drawn only after all three parts have been downloaded, since each part's
        // drawing reads its first element.
        if(scaricatoEsterno == 1 && scaricatoInterno == 1 && scaricatoPartenza == 1){
            interno.moveTo((float) circuitoInterno[0].x * latoQuadrato, (float) circuitoInterno[0].y * latoQuadrato);
            for(int i = 1; i < circuitoInterno.length; i++)
                interno.lineTo((float) circuitoInterno[i].x * latoQuadrato, (float) circuitoInterno[i].y * latoQuadrato);
            interno.close();
            esterno.moveTo((float) circuitoEsterno[0].x * latoQuadrato, (float) circuitoEsterno[0].y * latoQuadrato);
            for(int i = 1; i < circuitoEsterno.length; i++)
                esterno.lineTo((float) circuitoEsterno[i].x * latoQuadrato, (float) circuitoEsterno[i].y * latoQuadrato);
            esterno.close();
            perimetro.moveTo(0, 0);
            perimetro.lineTo(quadCircuitoOriz * latoQuadrato, 0);
            perimetro.lineTo(quadCircuitoOriz * latoQuadrato, quadCircuitoVert*latoQuadrato);
            perimetro.lineTo(0, quadCircuitoVert*latoQuadrato);
            perimetro.close();
            // Order matters: the outer boundary is filled as asphalt, the inner fill is painted
            // over it leaving only the ring white, then both outlines go on top.
            canvas.drawPath(esterno, fillAsfalto);
            canvas.drawPath(interno, fillInterno);
            canvas.drawPath(esterno, paintCircuito);
            canvas.drawPath(interno, paintCircuito);
            // Interior grid lines only; the lines at 0 and at the full width and height are not
            // drawn.
            if(okDisegnoGriglia) {
                for (int i = 1; i < quadCircuitoOriz; i++)
                    canvas.drawLine(i * latoQuadrato, 0, i * latoQuadrato, quadCircuitoVert * latoQuadrato, paintGriglia);
                for (int i = 1; i < quadCircuitoVert; i++)
                    canvas.drawLine(0, i * latoQuadrato, quadCircuitoOriz * latoQuadrato, i * latoQuadrato, paintGriglia);
            }
            float xp1, xp2, yp1, yp2;
            // Connects consecutive start-line points, then draws one segment straight from the
            // first point to the last.
            for(int i = 0; i < lineaPartenza.length - 1; i++){
                xp1 = (float) lineaPartenza[i].x * latoQuadrato;
                yp1 = (float) lineaPartenza[i].y * latoQuadrato;
                xp2 = (float) lineaPartenza[i + 1].x * latoQuadrato;
                yp2 = (float) lineaPartenza[i + 1].y * latoQuadrato;
                canvas.drawLine(xp1, yp1, xp2, yp2, paintPartenza);
            }
            xp1 = (float) lineaPartenza[0].x * latoQuadrato;
            yp1 = ((float) lineaPartenza[0].y * latoQuadrato);
            xp2 = (float) lineaPartenza[lineaPartenza.length - 1].x * latoQuadrato;
            yp2 = (float) lineaPartenza[lineaPartenza.length - 1].y * latoQuadrato;
            canvas.drawLine(xp1, yp1, xp2, yp2, paintPartenza);
        }
        // Each committed step is a segment plus a circle at its end; while only the empty first
        // slot exists, nothing is drawn.
        if(percorsoGara.length > 1) {
            for (int i = 0; i < percorsoGara.length - 1; i++) {
                canvas.drawLine((float) percorsoGara[i].x * latoQuadrato, (float) percorsoGara[i].y * latoQuadrato, (float) percorsoGara[i + 1].x * latoQuadrato, (float) percorsoGara[i + 1].y * latoQuadrato, pennaBlu);
                canvas.drawCircle((float) percorsoGara[i + 1].x * latoQuadrato, (float) percorsoGara[i + 1].y * latoQuadrato, 10, pennaErrore);
            }
        }
        // Preview of the current drag: an accepted destination shows a path-coloured segment and a
        // highlighted row and column through the target; otherwise a red line follows the finger.
        if(idPuntoPartenza > -1){
            if(idPuntoFinale > -1) {
                canvas.drawLine((float) elencoPunti[idPuntoPartenza].x * latoQuadrato, (float) elencoPunti[idPuntoPartenza].y * latoQuadrato, (float) elencoPunti[idPuntoArrivo].x * latoQuadrato, (float) elencoPunti[idPuntoArrivo].y * latoQuadrato, pennaBlu);
                canvas.drawCircle((float) elencoPunti[idPuntoArrivo].x * latoQuadrato, (float) elencoPunti[idPuntoArrivo].y * latoQuadrato, 10, pennaErrore);
                if(evidenziaGriglia) {
                    canvas.drawLine((float) elencoPunti[idPuntoArrivo].x * latoQuadrato, 0, (float) elencoPunti[idPuntoArrivo].x * latoQuadrato, quadCircuitoVert * latoQuadrato, paintGrigliaEvidenziata);
                    canvas.drawLine(0, (float) elencoPunti[idPuntoArrivo].y * latoQuadrato, quadCircuitoOriz * latoQuadrato, (float) elencoPunti[idPuntoArrivo].y * latoQuadrato, paintGrigliaEvidenziata);
                }
            }else
                canvas.drawLine((float) elencoPunti[idPuntoPartenza].x * latoQuadrato, (float) elencoPunti[idPuntoPartenza].y * latoQuadrato, (clickX-mPosX)/mScaleFactor, (clickY-mPosY)/mScaleFactor, pennaErrore);
        }
        canvas.restore();
    }

    /**
     * Returns 1 when the segment from grid point p1 to p2 touches neither the inner nor the outer
     * boundary, 0 otherwise. Each boundary is a closed polygon whose edges run from point i to p3,
     * the next point or point 0 after the last. Comparisons are inclusive, so touching an edge or
     * a vertex counts as a crossing.
     */
    private int verificaInternoPista(int p1, int p2){
        //1 = ok!
        float pendenza, intercetta, pendenza1, intercetta1, yTrovato;
        int p3;
        int retta = 1;
        // Non-vertical move: written as y = pendenza * x + intercetta and tested against every
        // edge.
        if(elencoPunti[p2].x != elencoPunti[p1].x ) {
            pendenza = (float) ((elencoPunti[p2].y - elencoPunti[p1].y) / (elencoPunti[p2].x - elencoPunti[p1].x));
            intercetta = (float) ((elencoPunti[p2].x * elencoPunti[p1].y - elencoPunti[p1].x * elencoPunti[p2].y) / (elencoPunti[p2].x - elencoPunti[p1].x));
            for(int i = 0; i < circuitoInterno.length; i++) {
                if(i == circuitoInterno.length - 1)
                    p3 = 0;
                else
                    p3 = i + 1;
                if (circuitoInterno[p3].x != circuitoInterno[i].x) {
                    pendenza1 = (float) ((circuitoInterno[p3].y - circuitoInterno[i].y) / (circuitoInterno[p3].x - circuitoInterno[i].x));
                    intercetta1 = (float) ((circuitoInterno[p3].x * circuitoInterno[i].y - circuitoInterno[i].x * circuitoInterno[p3].y) / (circuitoInterno[p3].x - circuitoInterno[i].x));
                    // Parallel edge: counts only if p2 lies on the edge's line within its x span.
                    if(pendenza1 == pendenza){
                        if(elencoPunti[p2].y == pendenza1 * elencoPunti[p2].x + intercetta1 && ((circuitoInterno[p3].x <= elencoPunti[p2].x && circuitoInterno[i].x >= elencoPunti[p2].x) || (circuitoInterno[i].x <= elencoPunti[p2].x && circuitoInterno[p3].x >= elencoPunti[p2].x))) {
                            retta = 0;
                            break;
                        }
                    }else {
                        // Intersection x of the two lines, rounded to three decimals to absorb
                        // float error before the range tests. Example: move (1,1)-(3,3) gives
                        // pendenza 1, intercetta 0; edge (0,4)-(4,0) gives pendenza1 -1,
                        // intercetta1 4, so x = (4 - 0)/(1 + 1) = 2, inside both spans.
                        double xTrovato = (float) (Math.round((intercetta1 - intercetta) / (pendenza - pendenza1) * 1000) / 1000.0);
                        if ((xTrovato <= elencoPunti[p2].x && xTrovato >= elencoPunti[p1].x || xTrovato <= elencoPunti[p1].x && xTrovato >= elencoPunti[p2].x) && (xTrovato <= circuitoInterno[p3].x && xTrovato >= circuitoInterno[i].x || xTrovato <= circuitoInterno[i].x && xTrovato >= circuitoInterno[p3].x)) {
                            retta = 0;
                            break;
                        }
                    }
                }else{ //linea verticale del circuitoInterno
                    // Vertical edge: the move's line is evaluated at the edge's x and that y is
                    // checked against the edge's y span.
                    yTrovato = (float) (pendenza * circuitoInterno[i].x + intercetta);
                    if((elencoPunti[p1].x <= circuitoInterno[i].x && elencoPunti[p2].x >= circuitoInterno[i].x) || (elencoPunti[p2].x <= circuitoInterno[i].x && elencoPunti[p1].x >= circuitoInterno[i].x)) {
                        if (yTrovato <= circuitoInterno[i].y && yTrovato >= circuitoInterno[p3].y || yTrovato <= circuitoInterno[p3].y && yTrovato >= circuitoInterno[i].y) {
                            retta = 0;
                            break;
                        }
                    }
                }
            }
        }else{      //linea verticale
            // Vertical move: each non-vertical edge is evaluated at the move's x and that y is
            // checked against the move's y span.
            for(int i = 0; i < circuitoInterno.length; i++) {
                if(i == circuitoInterno.length - 1)
                    p3 = 0;
                else
                    p3 = i + 1;
                if (circuitoInterno[p3].x != circuitoInterno[i].x) {
                    pendenza1 = (float) ((circuitoInterno[p3].y - circuitoInterno[i].y) / (circuitoInterno[p3].x - circuitoInterno[i].x));
                    intercetta1 = (float) ((circuitoInterno[p3].x * circuitoInterno[i].y - circuitoInterno[i].x * circuitoInterno[p3].y) / (circuitoInterno[p3].x - circuitoInterno[i].x));
                    yTrovato = (float) ( pendenza1 * elencoPunti[p1].x + intercetta1);
                    // With p1 and p2 sharing x, this holds when that x lies within the edge's x
                    // span.
                    if((elencoPunti[p1].x <= circuitoInterno[i].x && elencoPunti[p2].x >= circuitoInterno[p3].x) || (elencoPunti[p2].x <= circuitoInterno[p3].x && elencoPunti[p1].x >= circuitoInterno[i].x)) {
                        if (yTrovato <= elencoPunti[p1].y && yTrovato >= elencoPunti[p2].y || yTrovato >= elencoPunti[p1].y && yTrovato <= elencoPunti[p2].y) {
                            retta = 0;
                            break;
                        }
                    }
                }
            }
        }
        // The same tests against the outer boundary; retta is only ever lowered to 0, so a hit on
        // the inner boundary stays a hit.
        if(elencoPunti[p2].x != elencoPunti[p1].x ) {
            pendenza = (float) ((elencoPunti[p2].y - elencoPunti[p1].y) / (elencoPunti[p2].x - elencoPunti[p1].x));
            intercetta = (float) ((elencoPunti[p2].x * elencoPunti[p1].y - elencoPunti[p1].x * elencoPunti[p2].y) / (elencoPunti[p2].x - elencoPunti[p1].x));
            for(int i = 0; i < circuitoEsterno.length; i++) {
                if(i == circuitoEsterno.length - 1)
                    p3 = 0;
                else
                    p3 = i + 1;
                if (circuitoEsterno[p3].x != circuitoEsterno[i].x) {
                    pendenza1 = (float) ((circuitoEsterno[p3].y - circuitoEsterno[i].y) / (circuitoEsterno[p3].x - circuitoEsterno[i].x));
                    intercetta1 = (float) ((circuitoEsterno[p3].x * circuitoEsterno[i].y - circuitoEsterno[i].x * circuitoEsterno[p3].y) / (circuitoEsterno[p3].x - circuitoEsterno[i].x));
                    if(pendenza1 == pendenza){
                        if(elencoPunti[p2].y == pendenza1 * elencoPunti[p2].x + intercetta1 && ((circuitoEsterno[p3].x <= elencoPunti[p2].x && circuitoEsterno[i].x >= elencoPunti[p2].x) || (circuitoEsterno[i].x <= elencoPunti[p2].x && circuitoEsterno[p3].x >= elencoPunti[p2].x))) {
                            retta = 0;
                            break;
                        }
                    }else {
                        double xTrovato = (float) (Math.round((intercetta1 - intercetta) / (pendenza - pendenza1) * 1000) / 1000.0);
                        if ((xTrovato <= elencoPunti[p2].x && xTrovato >= elencoPunti[p1].x || xTrovato <= elencoPunti[p1].x && xTrovato >= elencoPunti[p2].x) && (xTrovato <= circuitoEsterno[p3].x && xTrovato >= circuitoEsterno[i].x || xTrovato <= circuitoEsterno[i].x && xTrovato >= circuitoEsterno[p3].x)) {
                            retta = 0;
                            break;
                        }
                    }
                }else{
                    //linea verticale del circuitoEsterno
                    yTrovato = (float) (pendenza * circuitoEsterno[i].x + intercetta);
                    if((elencoPunti[p1].x <= circuitoEsterno[i].x && elencoPunti[p2].x >= circuitoEsterno[i].x) || (elencoPunti[p2].x <= circuitoEsterno[i].x && elencoPunti[p1].x >= circuitoEsterno[i].x)) {
                        if (yTrovato <= circuitoEsterno[i].y && yTrovato >= circuitoEsterno[p3].y || yTrovato <= circuitoEsterno[p3].y && yTrovato >= circuitoEsterno[i].y) {
                            retta = 0;
                            break;
                        }
                    }
                }
            }
        }else{
            //linea verticale dritta
            for(int i = 0; i < circuitoEsterno.length; i++) {
                if(i == circuitoEsterno.length - 1)
                    p3 = 0;
                else
                    p3 = i + 1;
                if (circuitoEsterno[p3].x != circuitoEsterno[i].x) {
                    pendenza1 = (float) ((circuitoEsterno[p3].y - circuitoEsterno[i].y) / (circuitoEsterno[p3].x - circuitoEsterno[i].x));
                    intercetta1 = (float) ((circuitoEsterno[p3].x * circuitoEsterno[i].y - circuitoEsterno[i].x * circuitoEsterno[p3].y) / (circuitoEsterno[p3].x - circuitoEsterno[i].x));
                    yTrovato = (float) ( pendenza1 * elencoPunti[p1].x + intercetta1);
                    if((elencoPunti[p1].x <= circuitoEsterno[i].x && elencoPunti[p2].x >= circuitoEsterno[p3].x) || (elencoPunti[p2].x <= circuitoEsterno[p3].x && elencoPunti[p1].x >= circuitoEsterno[i].x)) {
                        if (yTrovato <= elencoPunti[p1].y && yTrovato >= elencoPunti[p2].y || yTrovato >= elencoPunti[p1].y && yTrovato <= elencoPunti[p2].y) {
                            retta = 0;
                            break;
                        }
                    }
                }
            }
        }
        return (retta);
    }

    //calcola singleRaceActivity angoli della curva alla partenza

    private float calcolaAngolo(int pa1, int pa2, int pa3){
        // Turn angle at pa2 on the path pa1, pa2, pa3, in degrees: the cosine between the two step
        // vectors gives their angle, and the result is 180 minus it, so 180 for straight, 90 for a
        // right-angle turn and 0 for reversing.
        float ab12 = (float) (elencoPunti[pa2].x - elencoPunti[pa1].x);
        float ab12b = (float) (elencoPunti[pa2].y - elencoPunti[pa1].y);
        float ab23 = (float) (elencoPunti[pa3].x - elencoPunti[pa2].x);
        float ab23b = (float) (elencoPunti[pa3].y - elencoPunti[pa2].y);
        float ang = (ab12 * ab23 + ab12b * ab23b) / ((float) Math.sqrt(ab12 * ab12 + ab12b * ab12b) * (float) Math.sqrt(ab23 * ab23 + ab23b * ab23b));
        // Rounding can push the cosine of parallel vectors just over 1, outside the domain of
        // acos.
        if(ang > 1)
            ang = 1;
        return (float) (180 - (Math.acos(ang))/(Math.PI)*180);
    }

    /**
     * Mirror of controllaLineaDiPartenza: returns 1 when the move goes from a y above yStart1 to
     * one at or below it, at an x strictly between the endpoints. Horizontal moves again cannot
     * meet the y condition, so the slope used in the division is non-zero.
     */
    public int verificaTraguardo(int p1, int p2){
        float pendenza, intercetta, xTrovato;
        if( elencoPunti[p1].x == elencoPunti[p2].x){
            //Linea verticale
            if((elencoPunti[p1].x < xStart1 && elencoPunti[p1].x > xStart2 || elencoPunti[p1].x > xStart1 && elencoPunti[p1].x < xStart2) &&
                    elencoPunti[p1].y > yStart1 && elencoPunti[p2].y <= yStart1)
                return 1;
        }else{
            //retta normale
            if(elencoPunti[p1].y > yStart1 && elencoPunti[p2].y <= yStart1) {
                pendenza = (float) ((elencoPunti[p2].y - elencoPunti[p1].y) / (elencoPunti[p2].x - elencoPunti[p1].x));
                intercetta = (float) ((elencoPunti[p2].x * elencoPunti[p1].y - elencoPunti[p1].x * elencoPunti[p2].y) / (elencoPunti[p2].x - elencoPunti[p1].x));
                xTrovato = (yStart1 - intercetta) / pendenza;
                if (xTrovato < xStart1 && xTrovato > xStart2 || xTrovato > xStart1 && xTrovato < xStart2) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the index of the grid point whose on-screen position lies within half a scaled cell
     * of (x, y), or -1. With latoQuadrato 40 and zoom 1.5 the radius is 30 pixels and point (2,3)
     * sits at (120 + mPosX, 180 + mPosY). Points are a whole cell apart and the test is strict, so
     * at most one matches.
     */
    public int calcolaDistanzaClickPunto(float x, float y){
        int puntoCliccato = -1;
        tolleranzaClick = (float) (latoQuadrato / 2.0 *  mScaleFactor);
        for(int i =0; i < elencoPunti.length; i++){
            if((float) Math.sqrt((x - elencoPunti[i].x * latoQuadrato * mScaleFactor - mPosX) *
                    (x - elencoPunti[i].x * latoQuadrato * mScaleFactor - mPosX)
                    + (y - elencoPunti[i].y * latoQuadrato * mScaleFactor - mPosY) *
                    (y - elencoPunti[i].y * latoQuadrato * mScaleFactor - mPosY)) < tolleranzaClick)
                puntoCliccato = i;
        }
        return puntoCliccato;
    }

    /**
     * Creates one point per grid corner from (0,0) to (quadCircuitoOriz - 1, quadCircuitoVert -
     * 1), column by column; in a 3 by 2 grid, index 4 is (2,0). Points are appended to the
     * existing array.
     */
    public void DisegnaPuntiAutomaticamente(){
        int cont = 0;
        for(int i = 0; i < quadCircuitoOriz; i++){
            for(int j = 0; j < quadCircuitoVert; j++) {
                elencoPunti = Arrays.copyOf(elencoPunti, elencoPunti.length + 1);
                elencoPunti[cont] = new PuntiPista();
                elencoPunti[cont].x = i;
                elencoPunti[cont].y = j;
                cont++;
            }
        }
    }

    /**
     * The brake costs a turn and drops speed to 0, so the next move may have length 0 or 1 in any
     * direction; the previous point is left unchanged.
     */
    public void emergencyBrakePremuto(){
        contatTurni ++;
        speed = 0;
        singleRaceActivity.speedText.setText(String.valueOf(0));
        singleRaceActivity.nuovaSpeedText.setText("");
        singleRaceActivity.scoreTextView.setText(String.valueOf(contatTurni));
        appari();
        invalidate();
    }

    /**
     * Fades the brake image in over the system's short animation time, then chains into scompari,
     * which reuses the shortAnimationDuration read here.
     */
    private void appari(){
        shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        singleRaceActivity.brakeBig.setAlpha(0f);
        singleRaceActivity.brakeBig.setVisibility(VISIBLE);
        singleRaceActivity.brakeBig.animate()
                .alpha(1f)
                .setDuration(shortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        scompari();
                    }
                });
    }

    /**
     * Fades out and then sets GONE so the hidden image no longer takes layout space.
     */
    private void scompari(){
        singleRaceActivity.brakeBig.animate()
                .alpha(0f)
                .setDuration(shortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        singleRaceActivity.brakeBig.setVisibility(GONE);
                    }
                });
    }

    /**
     * Coordinates in cell units, not pixels.
     */
    class PuntiPista{
        double x; double y;
    }

    /**
     * Sends one request and ignores the reply; Arrivato uses it to save lap records.
     */
    private class eseguiStringa extends AsyncTask<String, Void, String> {
        protected String doInBackground(final String... url) {
            return new Connessione().ScaricaTesto(url[0]);
        }
        protected void onPostExecute(String result) {}
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Zoom accumulates across scale events and is clamped to 0.1 to 10; the focus point is
            // kept in scalePointX and scalePointY.
            mScaleFactor *= detector.getScaleFactor();
            scalePointX = detector.getFocusX();        //Punto centrale zoom
            scalePointY = detector.getFocusY();
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            invalidate();
            return true;
        }
    }

    /**
     * Parses the record list: keeps the lowest time on this circuit as the world record and this
     * user's entry on this circuit as the personal record, splitting each into turns and extra
     * digit. ScriviRecord runs even when parsing fails, showing whatever was set before.
     */
    private class TrovaRecord extends AsyncTask<String, Void, String> {
        protected String doInBackground(final String... url) {
            return new Connessione().ScaricaTesto(url[0]);
        }
        protected void onPostExecute(String result) {
            double tempo;
            try {
                JSONObject jsonObj = new JSONObject(result);
                JSONArray ja0 = jsonObj.getJSONArray("dati");
                for(int i = 0; i < ja0.length(); i++){
                    JSONObject jo0 = ja0.getJSONObject(i);
                    tempo = jo0.getDouble("tempo");
                    if(tempo < worldRecordTime && idCircuito == jo0.getInt("idCircuito")){
                        worldRecordTime = (float) jo0.getDouble("tempo");
                        WRperConsole = (int) Math.floor(worldRecordTime);
                        // Example: 8.9 gives WRperConsole 8 and round(9 - 0.9*10) = 0.
                        WRExtraPerConsole = (int) Math.round(9 - (worldRecordTime - WRperConsole)*10);
                    }
                    // If more than one entry matches, the last one read wins.
                    if(idUser == jo0.getInt("idUtente") && idCircuito == jo0.getInt("idCircuito")){
                        recordTime = jo0.getDouble("tempo");
                        recordPerConsole = (int) Math.floor(recordTime);
                        extraPerConsole = (int) Math.round(9 - (recordTime - recordPerConsole)*10);
                        idRecord = jo0.getInt("id");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ScriviRecord();
        }
    }

    /**
     * Reads the grid size of this circuit, chosen by position in the list: the entry at index
     * idCircuito - 1.
     */
    private class DatiCircuito extends AsyncTask<String, Void, String> {
        protected String doInBackground(final String... url) {
            return new Connessione().ScaricaTesto(url[0]);
        }
        protected void onPostExecute(String result) {
            int idScaricato;
            try {
                JSONObject jsonObj = new JSONObject(result);
                JSONArray ja0 = jsonObj.getJSONArray("dati");
                for(int i = 0; i < ja0.length(); i++){
                    idScaricato = i + 1;
                    if(idScaricato == idCircuito){
                        JSONObject jo0 = ja0.getJSONObject(i);
                        quadCircuitoOriz = jo0.getInt("quadOrizz");
                        quadCircuitoVert = jo0.getInt("quadVert");
                    }
                }
                okDisegnoGriglia = true;
                // The cell size makes the grid cover the screen in both directions at zoom 1,
                // overflowing one: a 1080 by 1920 screen and a 20 by 30 grid give max(54, 64) = 64
                // pixels, so the grid is 1280 pixels wide and can be panned.
                latoQuadrato = Math.max(dimxscreen / quadCircuitoOriz, dimyscreen / quadCircuitoVert);
                imageBackground.setBounds(0, 0, (int) latoQuadrato * quadCircuitoOriz, (int) latoQuadrato * quadCircuitoVert);
                // type is 0 before the first request, so the three requests fetch parts 0, 1 and
                // 2: inner boundary, outer boundary and start line. Each URL is built before the
                // next assignment, so every request carries its own type.
                new DisegnaCircuito().execute("https://game-server.example/paperrace/disegnaCircuito.asp?pwd=YOUR_PASSWORD&type=" + type + "&idCircuit=" + idCircuito);
                type = 1;
                new DisegnaCircuito().execute("https://game-server.example/paperrace/disegnaCircuito.asp?pwd=YOUR_PASSWORD&type=" + type + "&idCircuit=" + idCircuito);
                type = 2;
                new DisegnaCircuito().execute("https://game-server.example/paperrace/disegnaCircuito.asp?pwd=YOUR_PASSWORD&type=" + type + "&idCircuit=" + idCircuito);
                invalidate();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Marks the inner boundary as loaded whenever its points are already present.
            if(circuitoInterno.length > 0)
                scaricatoInterno = 1;
        }
    }

    /**
     * Parses one part of the track. Each entry's tipoSegmento picks the array, and the point is
     * written at index i, which is the newly added slot only while every entry in the reply shares
     * one tipoSegmento.
     */
    private class DisegnaCircuito extends AsyncTask<String, Void, String> {
        protected String doInBackground(final String... url) {
            return new Connessione().ScaricaTesto(url[0]);
        }
        protected void onPostExecute(String result) {
            int xp, yp, segmento = 0;
            try {
                JSONObject jsonObj = new JSONObject(result);
                JSONArray ja0 = jsonObj.getJSONArray("dati");
                for(int i = 0; i < ja0.length(); i++){
                    JSONObject jo0 = ja0.getJSONObject(i);
                    xp = jo0.getInt("x");
                    yp = jo0.getInt("y");
                    segmento = jo0.getInt("tipoSegmento");
                    if(segmento == 0){
                        circuitoInterno = Arrays.copyOf(circuitoInterno, circuitoInterno.length + 1);
                        circuitoInterno[i] = new PuntiPista();
                        circuitoInterno[i].x = xp;
                        circuitoInterno[i].y = yp;
                    }
                    if(segmento == 1){
                        circuitoEsterno = Arrays.copyOf(circuitoEsterno, circuitoEsterno.length + 1);
                        circuitoEsterno[i] = new PuntiPista();
                        circuitoEsterno[i].x = xp;
                        circuitoEsterno[i].y = yp;
                    }
                    if(segmento == 2){
                        lineaPartenza = Arrays.copyOf(lineaPartenza, lineaPartenza.length + 1);
                        lineaPartenza[i] = new PuntiPista();
                        lineaPartenza[i].x = xp;
                        lineaPartenza[i].y = yp;
                        // The first and last start-line points become the endpoints used by the
                        // start-point and crossing tests.
                        if(i == 0){
                            xStart1 = xp;
                            yStart1 = yp;
                        }
                        if(i == ja0.length() - 1){
                            xStart2 = xp;
                            yStart2 = yp;
                        }
                    }
                }
                // The flag set follows the type of the last entry read.
                if(segmento == 0)
                    scaricatoInterno = 1;
                if(segmento == 1)
                    scaricatoEsterno = 1;
                if(segmento == 2)
                    scaricatoPartenza = 1;
                invalidate();
                // Grid points are built once the start line arrives.
                if(segmento == 2)
                    DisegnaPuntiAutomaticamente();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(circuitoInterno.length > 0)
                scaricatoInterno = 1;
        }
    }
}
