/*
 * Saves and restores one canvas page in a per-page cache folder, and routes touch, redraw and
 * view-transform requests between the current tool, the document and the Android view. saveToDisk
 * writes a folder named by pageNumber under the settings' cache path. It holds two PNG stroke
 * layers and one numbered .raw file per image sprite (width, height, then ARGB pixels), plus a
 * serialized sprites.raw outside editor mode. loadFromDisk reads the same files back and, once
 * every read succeeds, deletes the folder. In editor mode, sprites and history pass through the
 * persister made by the last editor save, and strokes parked in pendingStrokes during a load
 * return on the next editor save or are recycled by release.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AndroidRuntimeException;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Subclasses supply drawOverlay, and resetViewport casts this instance to CanvasContext, so a
 * subclass that is not one fails there.
 */
abstract class BaseCanvasController {
/**
 * Sprites taken out of the document by an editor-mode load when undo was possible; an editor-mode
 * save appends them back, release recycles them, and loadFromDisk drops them first.
 */
private LinkedList<SpriteObject> pendingStrokes;
protected SpriteSource defaultTool;
public TextSpriteFactory viewHelper;
public CanvasView.ChangeListener changeListener = null;
private boolean drawEnabled = true;
/**
 * Set only by an editor-mode save; until then an editor-mode load returns false.
 */
private CanvasEventListener persister = null;
public SpriteSource currentTool;
/**
 * Kept paired with inverseViewMatrix by setViewMatrix and resetViewport, which always invert right
 * after setting.
 */
Matrix viewMatrix = new Matrix();
Matrix inverseViewMatrix = new Matrix();
protected CanvasHost stateListener;
public int pageNumber = 0;
static final Matrix tmpMatrix = new Matrix();
/**
 * Reused by invalidateRect and also its lock, so concurrent callers cannot overwrite each other's
 * bounds before invalidate runs.
 */
Rect dirtyRect = new Rect();
public BrushParams settings;
public Document2 document;
public View view;
private boolean enabled = true;
/**
 * Does nothing without a tool; otherwise applies pending document changes, redraws through the
 * tool, then reports the new undo and redo availability.
 */
public final void notifyChanged() {
if(currentTool == null) {
return;
}
document.applyChanges();
currentTool.updateCanvas(document.controller,true);
invalidateView();
if(changeListener != null) {
changeListener.onUndoStateChanged(canUndo(),canRedo());
}
}
/**
 * Copies the matrix into every layer and into this controller, storing each inverse; a null matrix
 * or missing document leaves everything unchanged.
 */
final void setViewMatrix(Matrix matrix) {
if(document != null) {
if(matrix != null) {
float[] v = new float[10];
matrix.getValues(v);
for(Object item: document.layers) {
SpriteInfo spriteInfo = (SpriteInfo)item;
spriteInfo.matrix.set(matrix);
spriteInfo.matrix.invert(spriteInfo.inverseMatrix);
}
this.viewMatrix.set(matrix);
this.viewMatrix.invert(this.inverseViewMatrix);
this.viewMatrix.getValues(v);
return;
}
}
}
public abstract void drawOverlay(Rect rect);

/**
 * Rounds the rect outward, grows it one pixel per side, then shifts it by the canvas origin:
 * (10.2,5.5)-(20.1,8.0) rounds to (10,5)-(21,8), grows to (9,4)-(22,9), and with origin (100,50)
 * becomes (109,54)-(122,59).
 */
public final void invalidateRect(RectF rectF) {
if(this.view == null) {
return;
}
synchronized(this.dirtyRect) {
try {
if(this.drawEnabled) {
rectF.roundOut(this.dirtyRect);
this.dirtyRect.left--;
++this.dirtyRect.right;
--this.dirtyRect.top;
++this.dirtyRect.bottom;
Rect rect = this.settings.getCanvasRect();
this.dirtyRect.offset(rect.left, rect.top);
this.view.invalidate(this.dirtyRect);
}
}
catch(AndroidRuntimeException e) {
e.printStackTrace();
}
}
}
public final void handleTouch(MotionEvent event) {
if(this.currentTool == null) {
return;
}
this.currentTool.onTouch(this, event);
}
public final void setInputMethod(StrokeSprite.InputMethod inputMethod) {
if(this.settings == null) {
return;
}
this.settings.inputMethod = inputMethod;
}
/**
 * Returns true only when every required file was read; a short read or an IOException on a stroke
 * or sprite file returns false and keeps the folder, while an IOException on one .raw file just
 * skips that file.
 */
public final boolean loadFromDisk(boolean isEditor) {
if(isEditor && this.persister == null) {
return false;
}
if(this.pendingStrokes != null) {
this.pendingStrokes.clear();
this.pendingStrokes = null;
}
String s = this.settings.cachePath;
// The folder is the page number under the cache path, e.g. page 3 is cachePath/3.
File file = new File(s, String.valueOf(this.pageNumber));
if(!file.exists()) {
return false;
}
byte[] spriteData = null;
// Only the non-editor path reads sprites.raw; the editor path gets sprites and history from the
// persister.
if(!isEditor) {
FileInputStream spriteInput = null;
try {
spriteInput = new FileInputStream(new File(file, "sprites.raw"));
// The reported available size is read in one call, and a shorter read fails the load.
int available = spriteInput.available();
spriteData = new byte[available];
if(spriteInput.read(spriteData) != available) {
return false;
}
}
catch(IOException e) {
e.printStackTrace();
return false;
}
finally {
if(spriteInput != null) {
try {
spriteInput.close();
}
catch(IOException e) {
e.printStackTrace();
}
}
}
}
File fixedStrokeFile = new File(file, "fixedStroke.png");
byte[] fixedStroke = null;
FileInputStream fixedStrokeInput = null;
try {
fixedStrokeInput = new FileInputStream(fixedStrokeFile);
int length = (int)fixedStrokeFile.length();
fixedStroke = new byte[length];
if(fixedStrokeInput.read(fixedStroke) != length) {
return false;
}
}
catch(IOException e) {
e.printStackTrace();
return false;
}
finally {
if(fixedStrokeInput != null) {
try {
fixedStrokeInput.close();
}
catch(IOException e) {
e.printStackTrace();
}
}
}
File fixedStroke2File = new File(file, "fixedStroke2.png");
byte[] fixedStroke2 = null;
FileInputStream fixedStroke2Input = null;
try {
fixedStroke2Input = new FileInputStream(fixedStroke2File);
int length = (int)fixedStroke2File.length();
fixedStroke2 = new byte[length];
if(fixedStroke2Input.read(fixedStroke2) != length) {
return false;
}
}
catch(IOException e) {
e.printStackTrace();
return false;
}
finally {
if(fixedStroke2Input != null) {
try {
fixedStroke2Input.close();
}
catch(IOException e) {
e.printStackTrace();
}
}
}
// bitmaps of image sprites, one numbered .raw file each
File[] rawFiles = file.listFiles(new RawFileFilter());
Vector<ByteBuffer> bitmapBuffers = new Vector<>();
if(rawFiles != null) {
// The sort fixes the order in which image sprites are matched to buffers below.
Arrays.sort(rawFiles, new RawFileComparator());
for(File rawFile: rawFiles) {
FileInputStream rawInput = null;
try {
rawInput = new FileInputStream(rawFile);
// Each buffer is sized to its whole file, header included.
ByteBuffer byteBuffer = ByteBuffer.allocate(((int)rawFile.length()));
if(rawInput.read(byteBuffer.array()) == byteBuffer.array().length) {
bitmapBuffers.add(byteBuffer);
}
else {
return false;
}
}
catch(IOException e) {
e.printStackTrace();
}
finally {
if(rawInput != null) {
try {
rawInput.close();
}
catch(IOException e) {
e.printStackTrace();
}
}
}
}
}
if(!isEditor) {
new CanvasEventListener(this).loadAll(spriteData, fixedStroke, fixedStroke2, bitmapBuffers);
}
else {
// With undo history present, the document's current sprites are parked in pendingStrokes before
// the persisted sprites replace them.
if(this.canUndo()) {
this.persister.prepare();
this.pendingStrokes = new LinkedList<>();
LinkedList<SpriteObject> sprites = this.document.sprites;
if(sprites != null) {
for(SpriteObject sprite: sprites) {
this.pendingStrokes.add(sprite);
}
sprites.clear();
}
}
this.persister.loadFixedStrokes(fixedStroke, fixedStroke2);
LinkedList<SpriteObject> loadedSprites = this.persister.getSprites();
if(loadedSprites != null) {
SpriteDocument doc = this.document;
// An existing list is refilled in place; each ImageSprite takes the next buffer in order, and one
// with no buffer left is not added to the document.
if(doc.sprites != null) {
doc.sprites.clear();
Iterator<SpriteObject> iterator = loadedSprites.iterator();
int bitmapIndex = 0;
while(iterator.hasNext()) {
SpriteObject sprite = iterator.next();
if(sprite instanceof ImageSprite) {
if(bitmapIndex > bitmapBuffers.size() - 1) {
continue;
}
ByteBuffer byteBuffer = bitmapBuffers.get(bitmapIndex);
byteBuffer.rewind();
// A buffer under 8 bytes cannot hold the header, so its sprite gets no bitmap but still uses up an
// index; a 2x3 bitmap's buffer is 8+24=32 bytes.
if(byteBuffer.remaining() >= 8) {
// the buffer starts with the bitmap's width and height
Bitmap bitmap = Bitmap.createBitmap(byteBuffer.getInt(), byteBuffer.getInt(), Bitmap.Config.ARGB_8888);
// The copy starts at the buffer's position, just past the two header ints read above.
bitmap.copyPixelsFromBuffer(byteBuffer);
((ImageSprite)sprite).setBitmap(bitmap);
}
++bitmapIndex;
}
this.document.sprites.add(sprite);
}
}
else {
doc.sprites = loadedSprites;
}
}
// An existing history list is refilled in place, so other holders of that list see the loaded
// actions.
LinkedList<HistoryAction> loadedUndo = this.persister.getUndoActions();
if(loadedUndo != null) {
SpriteDocument doc = this.document;
if(doc.undoActions == null) {
doc.undoActions = loadedUndo;
}
else {
doc.undoActions.clear();
for(HistoryAction action: loadedUndo) {
this.document.undoActions.add(action);
}
}
}
LinkedList<HistoryAction> loadedRedo = this.persister.getRedoActions();
if(loadedRedo != null) {
SpriteDocument doc = this.document;
if(doc.redoActions == null) {
doc.redoActions = loadedRedo;
}
else {
doc.redoActions.clear();
for(HistoryAction action: loadedRedo) {
this.document.redoActions.add(action);
}
}
}
this.updateTool(true);
}
// Deleting the files and then the folder makes each successful load consume the saved page.
File[] pageFiles = file.listFiles();
if(pageFiles != null) {
for(File pageFile: pageFiles) {
try {
pageFile.delete();
}
catch(Exception e) {
e.printStackTrace();
}
}
}
file.delete();
return true;
}
/**
 * The tool redraws twice, first with false and then with true, after the document is reset.
 */
public final void resetStrokes() {
if(this.currentTool == null) {
return;
}
if(this.document == null) {
return;
}
this.document.reset();
this.currentTool.updateCanvas(this, false);
this.currentTool.updateCanvas(this, true);
this.invalidateView();
}
public final void updateTool(boolean isEditor) {
if(this.currentTool == null) {
return;
}
this.currentTool.updateCanvas(this, isEditor);
}
public final void saveToDisk(boolean isEditor) {
SpriteDocument doc = this.document;
if(doc == null) {
return;
}
// A document whose oldest undo action is a ClearAction is not saved at all.
if(doc.undoActions.size() != 0 && this.document.undoActions.get(0) instanceof ClearAction) {
return;
}
String s = this.settings.cachePath;
File file = new File(s, String.valueOf(this.pageNumber));
try {
file.mkdirs();
}
catch(Exception exception) {
exception.printStackTrace();
}
try {
// The .nomedia marker keeps Android's media scanner from indexing the cached images.
new File(file, ".nomedia").createNewFile();
}
catch(IOException ioException) {
ioException.printStackTrace();
}
if(!isEditor) {
// The size is computed first so serialize can build the byte array for sprites, undo and redo in
// one pass.
int size = CanvasEventListener.computeSize(this.document.sprites, this.document.undoActions, this.document.redoActions);
Rect rect = this.settings.getCanvasRect();
byte[] spriteData = CanvasEventListener.serialize(size, this.document.sprites, this.document.undoActions, this.document.redoActions, rect);
FileOutputStream spriteOutput = null;
try {
spriteOutput = new FileOutputStream(new File(file, "sprites.raw"));
spriteOutput.write(spriteData);
}
catch(IOException ioException) {
ioException.printStackTrace();
}
finally {
if(spriteOutput != null) {
try {
spriteOutput.close();
}
catch(IOException ioException) {
ioException.printStackTrace();
}
}
}
}
Vector<ImageSprite> imageSprites = new Vector<>();
for(SpriteObject sprite: this.document.sprites) {
if(sprite instanceof ImageSprite) {
imageSprites.add(((ImageSprite)sprite));
}
}
// File n holds the n-th ImageSprite in document order, matching the sorted order used on load; a
// sprite without a bitmap still leaves an empty file, which load turns into a sprite with no
// bitmap.
for(int index = 0; index < imageSprites.size(); ++index) {
ImageSprite imageSprite = imageSprites.get(index);
if(imageSprite != null) {
FileOutputStream rawOutput = null;
try {
rawOutput = new FileOutputStream(new File(file, String.format("%d.raw", index)));
Bitmap bitmap = imageSprite.bitmap;
if(bitmap != null) {
// width and height first, then the pixels
ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4 + 8);
// Pixels go in after an 8-byte gap, then rewind returns to the start so the header fills that gap.
byteBuffer.position(8);
bitmap.copyPixelsToBuffer(byteBuffer);
byteBuffer.rewind();
byteBuffer.putInt(bitmap.getWidth());
byteBuffer.putInt(bitmap.getHeight());
rawOutput.write(byteBuffer.array());
}
}
catch(IOException ioException) {
ioException.printStackTrace();
}
finally {
if(rawOutput != null) {
try {
rawOutput.close();
}
catch(IOException ioException) {
ioException.printStackTrace();
}
}
}
}
}
if(isEditor) {
// A new persister is created on each editor save, and it becomes the one the next editor-mode load
// depends on.
this.persister = new CanvasEventListener(this);
this.persister.saveSprites();
this.persister.saveHistory();
if(this.pendingStrokes != null) {
LinkedList<SpriteObject> sprites = this.document.sprites;
for(SpriteObject sprite: this.pendingStrokes) {
sprites.add(sprite);
}
this.pendingStrokes.clear();
this.pendingStrokes = null;
}
}
try {
FileOutputStream fixedStrokeOutput = new FileOutputStream(new File(file, "fixedStroke.png"));
// PNG is lossless, so the quality value has no effect.
this.document.fixedStroke.compress(Bitmap.CompressFormat.PNG, 100, fixedStrokeOutput);
fixedStrokeOutput.close();
}
catch(IOException e) {
e.printStackTrace();
}
try {
FileOutputStream fixedStroke2Output = new FileOutputStream(new File(file, "fixedStroke2.png"));
this.document.fixedStroke2.compress(Bitmap.CompressFormat.PNG, 100, fixedStroke2Output);
fixedStroke2Output.close();
}
catch(IOException e) {
e.printStackTrace();
}
}
public final boolean isEnabled() {
return this.enabled;
}
/**
 * Parked strokes are recycled here because no later save will return them to the document.
 */
public final void release() {
if(this.pendingStrokes != null) {
for(SpriteObject sprite: this.pendingStrokes) {
sprite.recycle();
}
this.pendingStrokes.clear();
this.pendingStrokes = null;
}
if(this.persister != null) {
this.persister.release();
}
}
public final void setDrawEnabled(boolean enable) {
this.drawEnabled = enable;
}
public final void invalidateView() {
if(this.view == null) {
return;
}
try {
if(this.drawEnabled) {
this.view.invalidate();
}
}
catch(AndroidRuntimeException e) {
e.printStackTrace();
}
}
public final void setEnabled(boolean enable) {
this.enabled = enable;
}
public final boolean isDrawEnabled() {
return this.drawEnabled;
}
public final boolean canUndo() {
return this.document == null ? false : this.document.canUndo();
}
public final boolean canRedo() {
return this.document == null ? false : this.document.canRedo();
}
/**
 * Moves layers 0 to 4 back to the origin, then rebuilds the view matrix from layer 0's scale;
 * since its offset is now zero, a scale of 2 gives scale(2,2) with no translation, and no document
 * gives identity.
 */
public final void resetViewport() {
if(this.currentTool == null) {
return;
}
CanvasContext context = (CanvasContext)this;
if(context.document != null) {
FloatPoint origin = new FloatPoint(0.0f, 0.0f);
SpriteInfo info2 = context.document.layers.get(2);
info2.offset = new FloatPoint(origin);
info2.updateMatrix();
SpriteInfo info4 = context.document.layers.get(4);
info4.offset = new FloatPoint(origin);
info4.updateMatrix();
SpriteInfo info0 = context.document.layers.get(0);
info0.offset = new FloatPoint(origin);
info0.updateMatrix();
SpriteInfo info3 = context.document.layers.get(3);
info3.offset = new FloatPoint(origin);
info3.updateMatrix();
SpriteInfo info1 = context.document.layers.get(1);
info1.offset = new FloatPoint(origin);
info1.updateMatrix();
}
float scale = context.document == null ? 1.0f : context.document.layers.get(0).scale;
PointF offset = context.document == null ? new FloatPoint() : new FloatPoint(context.document.layers.get(0).offset);
(context.viewMatrix = new Matrix()).setScale(scale, scale);
context.viewMatrix.postTranslate(-offset.x, -offset.y);
context.viewMatrix.invert(context.inverseViewMatrix);
SpriteSource tool = this.currentTool;
new Rect();
// The tool is told last, after the matrices are consistent.
tool.onViewportReset(this);
}
}
