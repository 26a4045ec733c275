package com.obnevel.paperrace;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Tutorial board of step 2: the speed rule. The previous move from (5,14) to (5,11) has speed 3,
 * so the next one, dragged from (5,11), may be 2, 3 or 4 squares long.
 */
public class GaraIstruzioni2 extends GaraIstruzioni1 {

    public GaraIstruzioni2(Context context, Istruzioni1 istruzioni1) {
        super(context, istruzioni1);
        speed = 3;
        nuovaGara = false;
    }

    @Override
    boolean puntoDiPartenza(int idPunto) {
        return elencoPunti[idPunto].x == 5 && elencoPunti[idPunto].y == 11;
    }

    @Override
    void disegnaEsercizio(Canvas canvas) {
        canvas.drawLine(5 * latoQuadrato, 14 * latoQuadrato, 5 * latoQuadrato, 11 * latoQuadrato, pennaBlu);
        canvas.drawCircle(5 * latoQuadrato, 11 * latoQuadrato, 10, pennaErrore);
    }
}
