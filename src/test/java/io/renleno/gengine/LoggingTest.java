package io.renleno.gengine;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LoggingTest {
    final PrintStream stderr = System.err;

    String captured(Runnable r) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            r.run();
        } finally {
            System.setErr(stderr);
        }
        return out.toString();
    }

    @AfterEach
    void reset() {
        Gengine.setVModule("");
        Gengine.setVerbosity(3);
    }

    @Test
    void levelsFollowTheVerbosity() {
        String out = captured(() -> {
            Gengine.error("e1");
            Gengine.warn("w2");
            Gengine.info("i3");
            Gengine.debug("d4");
            Gengine.setVerbosity(5);
            Gengine.trace("t5");
        });
        assertTrue(out.matches("(?s)ERROR \\[.*\\] e1\nWARN \\[.*\\] w2\nINFO \\[.*\\] i3\nTRACE \\[.*\\] t5\n"), out);
    }

    @Test
    void vmoduleOverridesTheVerbosity() {
        String out = captured(() -> {
            Gengine.setVModule("gen*=1,bad,other=5");
            Gengine.warn("hidden");
            Gengine.error("shown");
            Gengine.setVModule("x=1,g?ngine=4");
            Gengine.debug("debug shown");
        });
        assertTrue(out.contains("bad") && out.contains("shown") && out.contains("debug shown"), out);
        assertFalse(out.contains("hidden"), out);
    }
}
