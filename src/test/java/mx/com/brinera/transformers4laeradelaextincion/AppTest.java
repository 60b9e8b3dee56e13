/*
 * Checks App's record. guardar writes the user fields and leer reads them back in the same order.
 * A record that is empty or only partly readable leaves the fields it cannot parse as they were.
 * The named-file helpers are checked too.
 */
package mx.com.brinera.transformers4laeradelaextincion;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppTest extends HostTestCase {

    @Test
    public void recordAndNamedFilesAreWrittenAndReadBack() {
        App app = app();
        app.userId = 12;
        app.email = "beto@example.com";
        app.v1 = 1;
        app.v3 = 1;
        app.pass360 = 1;
        app.guardar();
        // Each field is overwritten before leer, so the assertion can only pass if the values come
        // from the file.
        app.userId = 0;
        app.email = "nada";
        app.v1 = 0;
        app.v3 = 0;
        app.pass360 = 0;
        app.leer();
        // v2 is never set and stays 0; the expected line lists userId, email, v1, v2, v3 and
        // pass360 in record order.
        assertEquals("12 beto@example.com 1 0 1 1", app.userId + " " + app.email + " " + app.v1 + " " + app.v2 + " " + app.v3 + " " + app.pass360);
        app.guardarThisInThisFile("uno\ndos", "notas.txt");
        // Line breaks are dropped on reading, so the two lines come back joined.
        assertEquals("unodos", app.leerThisFile("notas.txt"));
        // A file that was never written reads as nothing rather than failing.
        assertEquals("", app.leerThisFile("ninguno.txt"));
    }

    @Test
    public void leerKeepsWhatItCannotRead() throws Exception {
        App app = app();
        app.userId = 3;
        saveRecord("");
        app.leer();
        assertEquals(3, app.userId);
        // A record with only three fields sets userId, email and v1, and v2 stays 0.
        saveRecord("5,a@example.com,1");
        app.leer();
        assertEquals("5 a@example.com 1 0", app.userId + " " + app.email + " " + app.v1 + " " + app.v2);
        // The expected values leave v2, v3 and pass360 at 0 although 4 and 1 follow the x, so
        // nothing after the bad field is taken.
        saveRecord("7,c@example.com,2,x,4,1");
        app.leer();
        assertEquals("7 c@example.com 2 0 0 0", app.userId + " " + app.email + " " + app.v1 + " " + app.v2 + " " + app.v3 + " " + app.pass360);
    }
}
