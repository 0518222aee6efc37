/*
 * Tests the GratisSMS MIDlet end to end. A local WAP-push gateway stub is started once per class,
 * and the JVM's HTTP proxy properties point at it. Before each test the MIDlet is relaunched
 * headless. Tests fill the form's text fields directly, dispatch commands through the emulator's
 * display access, and poll the current screen's title to wait out asynchronous screen changes. The
 * gateway's output is captured so each delivered line is recorded with the title of the screen
 * showing at that moment.
 */
package hello;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import gateway.WapPushGateway;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Runs the MIDlet in MicroEmulator headless and drives it as the emulator does. */
public class GratisSMSTest {

    private static HttpServer gateway;
    private static GratisSMS midlet;
    // each line the gateway delivers, after the title of the screen shown while it came in
    private static final List<String> delivered = new Vector<String>();

    @BeforeClass
    public static void startGateway() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address
        // for the proxy setting. Only println is overridden, and it is the one call the gateway
        // makes on this stream.
        gateway = WapPushGateway.start(0, new PrintStream(new ByteArrayOutputStream()) {
            public void println(String line) {
                // current() reads the static midlet, so this relies on a test having launched it.
                // It runs on the gateway's thread while the MIDlet is still waiting for the reply,
                // so the title is that of the sending screen.
                delivered.add(current().getTitle() + " " + line);
            }
        });
        System.setProperty("java.awt.headless", "true");
        // HTTP that the JVM makes through its standard proxy settings goes to the local stub,
        // whatever host the request names.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop(0);
    }

    @Before
    public void startMIDlet() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "hello.GratisSMS"});
        midlet = (GratisSMS) MIDletBridge.getCurrentMIDlet();
        // await gives the form up to about ten seconds, 100 polls of 100 ms, to appear.
        await("!ENVIA TU MENSAJE GRATIS!");
    }

    @Test
    public void startShowsTheForm() {
        Form form = (Form) current();
        assertEquals("Tu Nombre:", form.get(0).getLabel());
        assertEquals("Enviar A:", form.get(1).getLabel());
        assertEquals("Mensaje:", form.get(2).getLabel());
        assertEquals(3, form.size());
        List<String> commands = new Vector<String>();
        for (Object command : MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrentUI().getCommandsUI()) {
            commands.add(((CommandUI) command).getCommand().getLabel());
        }
        // The form must carry exactly these two commands and no others.
        assertTrue(commands.contains("Ok") && commands.contains("Salir") && commands.size() == 2);
    }

    @Test
    public void salirEndsTheMIDlet() throws Exception {
        press(midlet.getExitCommand());
        // Polls for up to about ten seconds until the bridge reports a MIDlet other than this one.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(100);
        }
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void resumeKeepsTheFormAsTyped() throws Exception {
        Displayable form = current();
        type("X", "5512345678", "hola");
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        // Gives the resumed MIDlet time to switch screens, so the check below can show that it did
        // not.
        Thread.sleep(300);
        assertSame(form, current());
        assertTyped("X", "5512345678", "hola");
    }

    @Test
    public void urlEncoderRules() {
        assertEquals("De:+X+hola+1", GratisSMS.urlEncoder("De: X hola 1"));
        assertEquals(",-./09:;AZaz_?", GratisSMS.urlEncoder(",-./09:;AZaz_?"));
        assertEquals("a%26b", GratisSMS.urlEncoder("a&b"));
        // Each of these characters becomes one byte in lowercase hex. For example, a newline
        // becomes %0a and é becomes %e9.
        assertEquals("%0a%e9%21%2b%3d%7e", GratisSMS.urlEncoder("\n\u00e9!+=~"));
        assertNull(GratisSMS.urlEncoder(null));
    }

    @Test
    public void okSendsThroughTheGatewayEachTime() throws Exception {
        delivered.clear();
        send("X", "5512345678", "hola 1", "Mensaje enviado!");
        // The '&' in the name and the text must be percent-encoded, or the gateway would split the
        // query on it. The recorded line shows it decoded back, as "De: X & Y pan & vino".
        send("X & Y", "+525512345678", "pan & vino", "Mensaje enviado!");
        assertEquals("Enviando mensaje... shortcode=1005 telefono=5512345678 mensaje=De: X hola 1", delivered.get(0));
        assertEquals("Enviando mensaje... shortcode=1005 telefono=+525512345678 mensaje=De: X & Y pan & vino", delivered.get(1));
    }

    @Test
    public void refusedSendShowsTheFailure() throws Exception {
        // With an empty number the gateway answers 400, and the MIDlet shows its failure alert.
        send("X", "", "hola", "Error al enviar el mensaje");
    }

    @Test
    public void noGatewayShowsTheFailure() throws Exception {
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // connection to the proxy fails.
        ServerSocket free = new ServerSocket(0);
        free.close();
        System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
        try {
            send("X", "5512345678", "hola", "Error al enviar el mensaje");
        } finally {
            // Restored in finally so that later tests reach the gateway even if this send fails.
            System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
        }
    }

    /** Types the fields, presses Ok, waits for the alert titled so, dismisses it and expects the form as typed. */
    private void send(String name, String number, String text, String alert) throws Exception {
        Displayable form = current();
        type(name, number, text);
        press(midlet.getOkCommand());
        await(alert);
        press(Alert.DISMISS_COMMAND);
        await("!ENVIA TU MENSAJE GRATIS!");
        assertSame(form, current());
        assertTyped(name, number, text);
    }

    private void type(String name, String number, String text) {
        midlet.getRemitente().setString(name);
        midlet.getCelular().setString(number);
        midlet.getMensaje().setString(text);
    }

    private void assertTyped(String name, String number, String text) {
        assertEquals(name, midlet.getRemitente().getString());
        assertEquals(number, midlet.getCelular().getString());
        assertEquals(text, midlet.getMensaje().getString());
    }

    private void press(Command command) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(command, current());
    }

    private static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    private void await(String title) throws InterruptedException {
        // Checks for null because right after launch the display may have no current screen yet.
        for (int i = 0; i < 100 && (current() == null || !title.equals(current().getTitle())); i++) {
            Thread.sleep(100);
        }
        assertEquals(title, current().getTitle());
    }
}
