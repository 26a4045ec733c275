/*
 * Draws a two-line word logo from straight blue strokes on an invisible grid of square cells.
 * onMeasure sets the cell side, latoQuadrato, from the space the view is offered and asks for a
 * redraw. onDraw multiplies fixed grid coordinates by that side, so the logo scales uniformly with
 * the view. Before the first measure the side is 0, and every stroke collapses to the origin.
 */
package com.obnevel.paperrace;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ScriviLogo extends View {
    /**
     * latoQuadrato is the cell side in pixels; every stroke coordinate is a multiple of it.
     */
    float x=0, dimxscreen, dimyscreen, latoQuadrato;
    int cont=0;
    Paint pennaBlu, pennaRossa, pennaGialla, pennaVerde;

    /**
     * Android calls this constructor when it inflates the view from XML; it only prepares the
     * pens, each with an 8-pixel stroke.
     */
    public ScriviLogo(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        pennaBlu = new Paint();
        pennaBlu.setColor(Color.BLUE);
        pennaBlu.setStrokeWidth(8);
        pennaRossa = new Paint();
        pennaRossa.setColor(Color.RED);
        pennaRossa.setStrokeWidth(8);
        pennaRossa.setTextSize(50);
        pennaGialla = new Paint();
        pennaGialla.setColor(Color.YELLOW);
        pennaGialla.setStrokeWidth(8);
        pennaVerde = new Paint();
        pennaVerde.setColor(Color.GREEN);
        pennaVerde.setStrokeWidth(8);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {

        super.onDraw(canvas);
        canvas.save();
        // Letters lean right: each stem rises one cell over six rows, from row 9 to row 3. The P's
        // bowl runs two cells right and down to row 5, then back to row 6, where the stem sits
        // half a cell right of its foot.
        canvas.drawLine(latoQuadrato*2,latoQuadrato*9,latoQuadrato*3,latoQuadrato*3,pennaBlu); //Prima P
        canvas.drawLine(latoQuadrato*3,latoQuadrato*3,latoQuadrato*5,latoQuadrato*5,pennaBlu);
        canvas.drawLine(latoQuadrato*5,latoQuadrato*5,(float)(latoQuadrato*2.5),latoQuadrato*6,pennaBlu);

        canvas.drawLine(latoQuadrato*6,latoQuadrato*9,latoQuadrato*7,latoQuadrato*3,pennaBlu); //A
        canvas.drawLine(latoQuadrato*7,latoQuadrato*3,latoQuadrato*8,latoQuadrato*9,pennaBlu);
        canvas.drawLine(latoQuadrato*6.5f,latoQuadrato*6,latoQuadrato*7.5f,latoQuadrato*6,pennaBlu);

        canvas.drawLine(latoQuadrato*9,latoQuadrato*9,latoQuadrato*10,latoQuadrato*3,pennaBlu); //Seconda P
        canvas.drawLine(latoQuadrato*10,latoQuadrato*3,latoQuadrato*12,latoQuadrato*5,pennaBlu);
        canvas.drawLine(latoQuadrato*12,latoQuadrato*5,(float) (latoQuadrato*9.5),latoQuadrato*6,pennaBlu);

        // The E's bars follow the slant: the middle bar starts half a cell right of the stem foot,
        // and the top bar a full cell right.
        canvas.drawLine(latoQuadrato*13,latoQuadrato*9,latoQuadrato*14,latoQuadrato*3,pennaBlu); //E
        canvas.drawLine(latoQuadrato*13,latoQuadrato*9,latoQuadrato*15,latoQuadrato*9,pennaBlu);
        canvas.drawLine(latoQuadrato*13.5f,latoQuadrato*6,latoQuadrato*15.5f,latoQuadrato*6,pennaBlu);
        canvas.drawLine(latoQuadrato*14,latoQuadrato*3,latoQuadrato*16,latoQuadrato*3,pennaBlu);

        canvas.drawLine(latoQuadrato*17,latoQuadrato*9,latoQuadrato*18,latoQuadrato*3,pennaBlu); //R
        canvas.drawLine(latoQuadrato*18,latoQuadrato*3,latoQuadrato*20,latoQuadrato*5,pennaBlu);
        canvas.drawLine(latoQuadrato*20,latoQuadrato*5,latoQuadrato*17.5f,latoQuadrato*6,pennaBlu);
        canvas.drawLine(latoQuadrato*17.5f,latoQuadrato*6,latoQuadrato*20,latoQuadrato*9,pennaBlu);

        // The second word occupies rows 10 to 16, just under the first word's baseline on row 9.
        canvas.drawLine(latoQuadrato*4,latoQuadrato*16,latoQuadrato*5,latoQuadrato*10,pennaBlu); //R
        canvas.drawLine(latoQuadrato*5,latoQuadrato*10,latoQuadrato*7,latoQuadrato*12,pennaBlu);
        canvas.drawLine(latoQuadrato*7,latoQuadrato*12,latoQuadrato*4.5f,latoQuadrato*13,pennaBlu);
        canvas.drawLine(latoQuadrato*4.5f,latoQuadrato*13,latoQuadrato*7,latoQuadrato*16,pennaBlu);

        canvas.drawLine(latoQuadrato*8,latoQuadrato*16,latoQuadrato*9,latoQuadrato*10,pennaBlu); //A
        canvas.drawLine(latoQuadrato*9,latoQuadrato*10,latoQuadrato*10,latoQuadrato*16,pennaBlu);
        canvas.drawLine(latoQuadrato*8.5f,latoQuadrato*13,latoQuadrato*9.5f,latoQuadrato*13,pennaBlu);

        canvas.drawLine(latoQuadrato*13,latoQuadrato*10,latoQuadrato*11,latoQuadrato*13,pennaBlu); //C
        canvas.drawLine(latoQuadrato*11,latoQuadrato*13,latoQuadrato*13,latoQuadrato*16,pennaBlu);
        canvas.drawLine(latoQuadrato*14,latoQuadrato*16,latoQuadrato*15,latoQuadrato*10,pennaBlu); //E

        canvas.drawLine(latoQuadrato*14,latoQuadrato*16,latoQuadrato*16,latoQuadrato*16,pennaBlu);
        canvas.drawLine(latoQuadrato*14.5f,latoQuadrato*13,latoQuadrato*16.5f,latoQuadrato*13,pennaBlu);
        canvas.drawLine(latoQuadrato*15,latoQuadrato*10,latoQuadrato*17,latoQuadrato*10,pennaBlu);

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) // TROVA DIMENSIONI FINESTRA
    {
        dimyscreen = MeasureSpec.getSize(heightMeasureSpec);
        dimxscreen = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A grid of 22 by 18 cells leaves a margin around strokes that reach column 20 and row 16.
        // The smaller ratio keeps both axes inside the view; for example, 1080 by 720 pixels gives
        // min(49.09, 40) = 40 pixels per cell.
        latoQuadrato=(float) Math.min(dimxscreen/22.,dimyscreen/18.);
        invalidate();
    }
}
