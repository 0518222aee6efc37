package hello;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.netbeans.microedition.lcdui.WaitScreen;
import org.netbeans.microedition.util.Executable;
import org.netbeans.microedition.util.SimpleCancellableTask;

/**
 * Single-screen MIDlet that sends the typed text through an HTTP GET while a WaitScreen is shown.
 * It then returns to the same form with a success or failure alert.
 */
public class GratisSMS extends MIDlet implements CommandListener {

    private boolean midletPaused = false;

    
    private Alert Fallido;
    private Alert Exitoso;
    private Form Compositor;
    private TextField mensaje;
    private TextField celular;
    private TextField remitente;
    
    private WaitScreen Enviando;
    private Command exitCommand;
    private Command okCommand;
    
    
    
    
    
    private Image image;
    private SimpleCancellableTask task;
    private Image image1;
    private Image image4;
    private Image image2;
    private Image image3;
    private Image image5;
    private Image image6;

    /**
     * Switches a current displayable in a display. The <code>display</code> instance is taken from <code>getDisplay</code> method. This method is used by all actions in the design for switching displayable.
     * @param alert the Alert which is temporarily set to the display; if <code>null</code>, then <code>nextDisplayable</code> is set immediately
     * @param nextDisplayable the Displayable to be set
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    /**
     * Called by a system to indicated that a command has been invoked on a particular displayable.
     * @param command the Command that was invoked
     * @param displayable the Displayable where the command was invoked
     */
    public void commandAction(Command command, Displayable displayable) {
        // Commands are routed by the screen they came from. Both alerts lead back to the same
        // Compositor instance, so the typed fields are kept.
        if (displayable == Compositor) {
            if (command == exitCommand) {
                exitMIDlet();
            } else if (command == okCommand) {
                switchDisplayable(null, getEnviando());
            }
        } else if (displayable == Enviando) {
            // The WaitScreen sends FAILURE_COMMAND when the task throws and SUCCESS_COMMAND when
            // it completes.
            if (command == WaitScreen.FAILURE_COMMAND) {
                switchDisplayable(getFallido(), getCompositor());
            } else if (command == WaitScreen.SUCCESS_COMMAND) {
                switchDisplayable(getExitoso(), getCompositor());
            }
        }
    }

    /**
     * Returns an initiliazed instance of Fallido component.
     * @return the initialized component instance
     */
    public Alert getFallido() {
        if (Fallido == null) {
            Fallido = new Alert("Error al enviar el mensaje", "Revisa la configuración WAP de tu teléfono", getImage2(), null);
            Fallido.setTimeout(Alert.FOREVER);
        }
        return Fallido;
    }

    /**
     * Returns an initiliazed instance of Exitoso component.
     * @return the initialized component instance
     */
    public Alert getExitoso() {
        if (Exitoso == null) {
            Exitoso = new Alert("Mensaje enviado!", "El mensaje ha sido enviado", getImage3(), null);
            Exitoso.setTimeout(Alert.FOREVER);
        }
        return Exitoso;
    }

    /**
     * Returns an initiliazed instance of Compositor component.
     * @return the initialized component instance
     */
    public Form getCompositor() {
        if (Compositor == null) {
            Compositor = new Form("!ENVIA TU MENSAJE GRATIS!", new Item[]{getRemitente(), getCelular(), getMensaje()});
            Compositor.addCommand(getOkCommand());
            Compositor.addCommand(getExitCommand());
            Compositor.setCommandListener(this);
        }
        return Compositor;
    }

    /**
     * Returns an initiliazed instance of celular component.
     * @return the initialized component instance
     */
    public TextField getCelular() {
        if (celular == null) {
            // The PHONENUMBER constraint limits input to phone-number characters, up to 32.
            celular = new TextField("Enviar A:", null, 32, TextField.PHONENUMBER);
        }
        return celular;
    }

    /**
     * Returns an initiliazed instance of mensaje component.
     * @return the initialized component instance
     */
    public TextField getMensaje() {
        if (mensaje == null) {
            // 140 chars at most, before the "De: " prefix and the sender are added.
            mensaje = new TextField("Mensaje:", null, 140, TextField.ANY);
        }
        return mensaje;
    }

    /**
     * Returns an initiliazed instance of Enviando component.
     * @return the initialized component instance
     */
    public WaitScreen getEnviando() {
        if (Enviando == null) {
            Enviando = new WaitScreen(getDisplay());
            Enviando.setTitle("Enviando mensaje...");
            Enviando.setCommandListener(this);
            Enviando.setImage(getImage4());
            Enviando.setText("Realizando la conexión...");
            // The same task is reused on every send. It calls enviarSMS each time the WaitScreen
            // runs it.
            Enviando.setTask(getTask());
        }
        return Enviando;
    }

    /**
     * Returns an initiliazed instance of task component.
     * @return the initialized component instance
     */
    public SimpleCancellableTask getTask() {
        if (task == null) {
            task = new SimpleCancellableTask();
            task.setExecutable(new Executable() {
                public void execute() throws Exception {
                    enviarSMS();
                }
            });
        }
        return task;
    }

    /**
     * Returns an initiliazed instance of image component.
     * @return the initialized component instance
     */
    public Image getImage() {
        if (image == null) {
            try {
                image = Image.createImage("/hello/splash.gif");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image;
    }

    /**
     * Returns an initiliazed instance of image1 component.
     * @return the initialized component instance
     */
    public Image getImage1() {
        if (image1 == null) {
            // A blank 1x1 mutable image that needs no resource file.
            image1 = Image.createImage(1, 1);
        }
        return image1;
    }

    /**
     * Returns an initiliazed instance of image2 component.
     * @return the initialized component instance
     */
    public Image getImage2() {
        if (image2 == null) {
            try {
                image2 = Image.createImage("/hello/fallo.gif");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image2;
    }

    /**
     * Returns an initiliazed instance of image3 component.
     * @return the initialized component instance
     */
    public Image getImage3() {
        if (image3 == null) {
            try {
                image3 = Image.createImage("/hello/ok.gif");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image3;
    }

    /**
     * Returns an initiliazed instance of image4 component.
     * @return the initialized component instance
     */
    public Image getImage4() {
        if (image4 == null) {
            try {
                image4 = Image.createImage("/hello/reloj.gif");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image4;
    }

    /**
     * Returns an initiliazed instance of okCommand component.
     * @return the initialized component instance
     */
    public Command getOkCommand() {
        if (okCommand == null) {
            okCommand = new Command("Ok", Command.SCREEN, 0);
        }
        return okCommand;
    }

    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Salir", Command.EXIT, 0);
        }
        return exitCommand;
    }

    /**
     * Returns an initiliazed instance of remitente component.
     * @return the initialized component instance
     */
    public TextField getRemitente() {
        if (remitente == null) {
            remitente = new TextField("Tu Nombre:", "<null> ", 32, TextField.ANY);
        }
        return remitente;
    }

    /**
     * Returns an initiliazed instance of image5 component.
     * @return the initialized component instance
     */
    public Image getImage5() {
        if (image5 == null) {
            image5 = Image.createImage(1, 1);
        }
        return image5;
    }

    /**
     * Returns an initiliazed instance of image6 component.
     * @return the initialized component instance
     */
    public Image getImage6() {
        if (image6 == null) {
            try {
                image6 = Image.createImage("/hello/akt2.gif");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image6;
    }

    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        // Setting a null displayable asks the device to move the MIDlet to the background before
        // it is destroyed.
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Called when MIDlet is started. Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
     */
    public void startApp() {
        // startApp also runs on resume, so the flag keeps the form from being rebuilt and shown
        // again after a pause.
        if (midletPaused) {
            resumeMIDlet();
        } else {
            initialize();
            startMIDlet();
        }
        midletPaused = false;
    }

    /**
     * Called when MIDlet have been paused.
     */
    public void pauseApp() {
        // Nothing is released on pause. Only the flag changes, and startApp reads it.
        midletPaused = true;
    }

    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
    }

    private void initialize() {
    }

    public void startMIDlet() {
        switchDisplayable(null, getCompositor());
    }

    public void resumeMIDlet() {
    }

    /**
     * Runs on the WaitScreen's background task, not the UI thread. It reads the fields directly,
     * so the Compositor must already have been built; the okCommand on that form is the only way
     * to reach here.
     */
    private void enviarSMS() throws IOException {

        String telefono = celular.getString();
        String mensaje1 = mensaje.getString();
        String remite = remitente.getString();
        // Sender and text are joined before encoding. For example, sender "X" and text "hola 1"
        // become "De:+X+hola+1".
        String mensaje_codificado = urlEncoder("De: " + remite + " " + mensaje1);
        String shortcode = "1005";

        HttpConnection httpConn = null;

        // The number and the message part both pass through urlEncoder.
        String url = "http://www.sms-push.example/Lib/push/wappush.php?telefono=" + urlEncoder(telefono) + "&mensaje=" + mensaje_codificado + "&shortcode=" + shortcode;

        InputStream is = null;

        try {
            // Any IOException from here on propagates out of the task, and the WaitScreen then
            // fires FAILURE_COMMAND.
            httpConn = (HttpConnection) Connector.open(url);

            // Set Http Method to GET
            httpConn.setRequestMethod(HttpConnection.GET);

            httpConn.setRequestProperty("User-Agent",
                    "Profile/MIDP-1.0 Confirguration/CLDC-1.0");

            int respCode;
            // A non-200 code throws, so the WaitScreen fires FAILURE_COMMAND rather than success.
            if ((respCode = httpConn.getResponseCode()) == HttpConnection.HTTP_OK) {
                int chr;
                StringBuffer sb = new StringBuffer();
                is = httpConn.openDataInputStream();

                while ((chr = is.read()) != -1) { // if Connection established, read the stream
                    sb.append((char) chr); // store stream data in StringBuffer
                }

            } else { // else fail with the Connection Status
                throw new IOException("Error in opening HTTP Connection. Error#"
                        + respCode);
            }

        } finally { // release Connection resource
            if (is != null) {
                is.close();
            }
            if (httpConn != null) {
                httpConn.close();
            }
        }
    }
    
        /**
     * Encodes text for use in a URL query.
     *
     * Converting text data to ASCII hexadecimal equivalents, reduces problems
     * with special characters like (,\,&,ç etc) in non-ISO character sets.
     */
    public static String urlEncoder(String Url) {
        // A null input is returned as null rather than as an empty string.
        if (Url == null) {
            return Url;
        }

        int i;
        char c;
        // Sized for the worst case of every char taking three positions, as with "%e9". Kept chars
        // take one.
        StringBuffer sb = new StringBuffer(Url.length() * 3);
        try {
            for (i = 0; i < Url.length(); i++) {
                c = Url.charAt(i);

                // Unsave Chars
                if (c == ' ') {
                    sb.append('+');
                } // Chars kept as is
                else if (((c >= ',') && (c <= ';')) || ((c >= 'A') && (c <= 'Z'))
                        || ((c >= 'a') && (c <= 'z')) || (c == '_') || (c == '?')) {
                    sb.append(c);
                } // Chars with no one-byte code
                else if (c > 0xff) {
                    sb.append('?');
                } // Others Chars percent encoded
                else {
                    sb.append('%');
                    // Hex is lowercase, two digits. A control char such as 0x0a is padded
                    // to "%0a", and 0xe9 gives "%e9".
                    if (c > 0x0f) {
                        sb.append(Integer.toHexString(c));
                    } else {
                        sb.append("0" + Integer.toHexString(c));
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }

        return sb.toString();
    }
    
}
