package udk.android.reader.view.pdf.draw;

/**
 * 그림을 그리는 기능이 있는 브러시.
 */
public abstract class DrawBrush extends Brush{
}
