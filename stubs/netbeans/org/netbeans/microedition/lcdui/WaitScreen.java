/*
 * Stand-in for NetBeans' MIDP component WaitScreen, which no registry serves.
 * Written from how GratisSMS uses it: each time it is shown it draws its image and text, runs its
 * task off the UI thread, then hands SUCCESS_COMMAND or FAILURE_COMMAND to its command listener.
 */
package org.netbeans.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.netbeans.microedition.util.SimpleCancellableTask;

public class WaitScreen extends Canvas {

    public static final Command SUCCESS_COMMAND = new Command("Success", Command.OK, 0);
    public static final Command FAILURE_COMMAND = new Command("Failure", Command.STOP, 0);

    private final Display display;
    private CommandListener listener;
    private Image image;
    private String text;
    private SimpleCancellableTask task;

    public WaitScreen(Display display) {
        this.display = display;
    }

    public void setCommandListener(CommandListener listener) {
        super.setCommandListener(listener);
        this.listener = listener;
    }

    public void setImage(Image image) {
        this.image = image;
        repaint();
    }

    public void setText(String text) {
        this.text = text;
        repaint();
    }

    public void setTask(SimpleCancellableTask task) {
        this.task = task;
    }

    protected void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        int y = getHeight() / 2;
        if (image != null) {
            g.drawImage(image, getWidth() / 2, y, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if (text != null) {
            g.setColor(0x000000);
            g.drawString(text, getWidth() / 2, y + 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    // Display.setCurrent takes effect later, so the task starts once the screen is really shown.
    protected void showNotify() {
        new Thread() {
            public void run() {
                task.run();
                final Command command = task.hasFailed() ? FAILURE_COMMAND : SUCCESS_COMMAND;
                display.callSerially(new Runnable() {
                    public void run() {
                        listener.commandAction(command, WaitScreen.this);
                    }
                });
            }
        }.start();
    }
}
