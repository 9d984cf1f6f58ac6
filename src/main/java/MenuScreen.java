/*
 * Shows a timed splash before the menu. A timer task bumps frame and repaints, and paint draws one
 * logo per phase into an off-screen buffer and copies it to the screen. The splash ends when the
 * frame count passes 8 or on any key press. Ending it nulls the logos and buffer, sets the midlet
 * to its main-menu state and calls showMenu.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends Canvas {
    private GameMIDlet midlet;

    private Image logo1;
    private Image logo2;
    private Image logo3;
    private Image logo4;
    
    private int logoWidth;
    private int logoHeight;

    /**
     * FrameTask raises this on the timer thread, and paint reads it. Frames 0 to 3 show logo3
     * centred, frames 4 and up show logo4 at the top left, and frames above 8 end the splash.
     */
    private int frame;
    private Timer timer;
    
    private Image buffer;
    private Graphics bufferGraphics;
    private int width;
    private int height;
    
    public MenuScreen(GameMIDlet midlet) {
        setFullScreenMode(true);
        
        this.width = getWidth();
        this.height = getHeight();
        
        if (height < 208) {
            height = 208;
        }
        
        this.buffer = Image.createImage(width, height);
        this.bufferGraphics = buffer.getGraphics();
        
        this.logoWidth = 0;
        this.logoHeight = 0;
        this.frame = 0;
        
        this.midlet = midlet;
        
        try {
            // A failed load is caught and leaves that logo, and every later one in this list,
            // null.
            logo1 = Image.createImage("/logo1.png");
            logo2 = Image.createImage("/logo2.png");
            logo3 = Image.createImage("/logo3.png");
            logo4 = Image.createImage("/logo4.png");
        } catch (Exception e) {}
        
        if (logo1 != null) {
        	logoHeight = logo1.getHeight();
        	logoWidth = logo1.getWidth();
        }
        
        this.timer = new Timer();
        
        // The first tick comes after 1000 ms, then one every 500 ms, so frame reaches 9 at 5000 ms
        // and the paint after that ends the splash.
        timer.schedule(
            new FrameTask(this),
            1000,
            500
        );
    }
    
    /**
     * Nulls the timer after cancelling it, so a second call, from paint or keyPressed, does
     * nothing.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
    private static class FrameTask extends TimerTask {
    	private final MenuScreen owner;
        
        private FrameTask(MenuScreen owner) {
            this.owner = owner;
        }
        
        public void run() {
            ++owner.frame;
            owner.repaint();
        }
    }
        
    public void paint(Graphics g) {
    	bufferGraphics.setClip(0, 0, width, height);
    	bufferGraphics.setColor(0xFFFFFF);
    	bufferGraphics.fillRect(0, 0, width, height);
        
        if (frame < 4) {
        	bufferGraphics.drawImage(logo3, (width - logo3.getWidth()) / 2, (height - logo3.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        } else if (frame >= 4) {
        	bufferGraphics.drawImage(logo4, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (bufferGraphics != null) {
        	g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        
        if (frame > 8) {
            cancelTimer();
            finish();
        }
    }

    /**
     * Any key skips the rest of the splash.
     */
    protected void keyPressed(int keyCode) {
        cancelTimer();
        finish();
    }
    
    /**
     * Both callers cancel the timer first, so no tick follows. STATE_MAIN_MENU is set before
     * showMenu so the menu canvas opens the main menu.
     */
    private void finish() {
        if (logo1 != null) {
        	logo1 = null;
        }
        if (logo2 != null) {
        	logo2 = null;
        }
        if (logo3 != null) {
        	logo3 = null;
        }
        if (logo4 != null) {
        	logo4 = null;
        }
        if (buffer != null) {
        	buffer = null;
        }
        if (bufferGraphics != null) {
        	bufferGraphics = null;
        }
        System.gc();
        
        
        midlet.state = GameMIDlet.STATE_MAIN_MENU;
        midlet.showMenu();
    }
}
