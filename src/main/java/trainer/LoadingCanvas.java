/*
 * Full-screen loading display: each paint draws a progress bar with title and label text, then
 * calls advanceStep on the midlet, so repainting itself moves loading forward.
 */
package trainer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LoadingCanvas extends Canvas {

 private PMIDlet midlet;

 public LoadingCanvas(PMIDlet m) {
  setFullScreenMode(true);
  midlet = m;
 }

 protected final void paint(Graphics g) {
  g.setColor(0);
  g.fillRect(-50, -50, 340, 420);
  g.setColor(11184810);
  // The fill is 40 pixels per step against a 200-pixel outline, so step 5 fills it exactly.
  g.fillRect(20, 160, 40 * midlet.step, 7);
  g.setColor(16777215);
  g.drawRect(20, 160, 200, 7);
  g.drawString("Super Mind Trainer", 120, 80, 17);
  g.setColor(13421772);
  g.drawString("LOADING...", 120, 240, 17);
  g.setClip(0, 320, 240, 320);
  g.setColor(0);
  g.fillRect(0, 320, 240, 320);
  g.setClip(0, 0, 240, 50);
  midlet.advanceStep();
 }
}
